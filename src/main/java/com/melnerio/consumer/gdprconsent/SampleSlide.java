/*
 * Fragment for one consent page. newInstance packs the layout id, the policy HTML and a
 * show-preferences flag into the arguments, and onCreate unpacks them into fields. onCreateView
 * then inflates the layout, binds views with ButterKnife, renders the HTML in a WebView and sets
 * up the spot-collecting switch. The switch starts from ConfigPrefs.jalterenSpotsCollectEnabled,
 * which onCreate reloads first, and the generated binding saves each change to it.
 */
package com.melnerio.consumer.gdprconsent;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerio.abm.R;

import app.parkings.ConfigPrefs;

/**
 * A simple {@link Fragment} subclass.
 */
public class SampleSlide extends Fragment {

    /**
     * The values travel in the arguments Bundle because arguments survive fragment re-creation,
     * unlike constructor parameters.
     */
    public static SampleSlide newInstance(int layoutResId, String policyString, boolean preferenceShown) {
        SampleSlide sampleSlide = new SampleSlide();

        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        args.putString("gdprPolicyString", policyString);
        args.putBoolean("gdprPreferenceShown", preferenceShown);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    public int layoutResId;
    public String policyString;
    public boolean preferenceShown;

    @BindView(R.id.preferences)
    public View preferencesBlock;

    @BindView(R.id.spot_collecting_switch)
    public Switch preferencesSpotCollectSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigPrefs.loadPreferences(getContext(), false);

        // Without arguments or the layoutResId key, the fields keep their defaults of 0, null and
        // false.
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            layoutResId = getArguments().getInt("layoutResId");
            policyString = getArguments().getString("gdprPolicyString");
            preferenceShown = getArguments().getBoolean("gdprPreferenceShown");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(layoutResId, container, false);

        // Must run before preferencesBlock and preferencesSpotCollectSwitch are used below,
        // because it assigns them.
        ButterKnife.bind(this, view);

        WebView tvDescription = (WebView) view.findViewById(R.id.tv_description);

        // The HTML is base64-encoded and loaded with the "base64" encoding argument, so characters
        // such as # or % are not read as URL-encoded data. getBytes uses the platform default
        // charset.
        String base64html = Base64.encodeToString(policyString.getBytes(), Base64.NO_PADDING);
        tvDescription.loadData(base64html, "text/html", "base64");
        // A fully transparent background lets the slide's own background show through the WebView.
        tvDescription.setBackgroundColor(Color.parseColor("#00000000"));

        // The block is only ever made visible here; when the flag is false, its visibility is
        // whatever the inflated layout sets.
        if (preferenceShown) {
            preferencesBlock.setVisibility(View.VISIBLE);
        }

        preferencesSpotCollectSwitch.setChecked(ConfigPrefs.jalterenSpotsCollectEnabled);

        return view;
    }
}
