package app.parking.core.location;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.UpdateSpaceFragment;

import app.location.ToastUtils;

/**
 * Spoken input for a space report: the host starts the speech recognizer, and the words below
 * mark the number of spaces, the description and the submit command in what was said.
 */
public class VoiceHelper {

    public final String spacesKeyword = "spaces";
    public final String descriptionKeyword = "description";
    public final String submitKeyword = "submit";

    public final UpdateSpaceFragment fragment;
    public final Fragment host;

    public VoiceHelper(UpdateSpaceFragment fragment) {
        this.fragment = fragment;
        this.host = fragment;
    }

    public void onNotRecognized() {
        ToastUtils.showToast(R.string.voice_not_recognized, Toast.LENGTH_LONG);
    }
}
