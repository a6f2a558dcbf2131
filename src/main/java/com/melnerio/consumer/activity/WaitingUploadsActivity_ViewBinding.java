/*
 * Butter Knife binding for WaitingUploadsActivity: the constructor looks up the photo container
 * and the upload button, assigns them to the activity's fields and routes clicks to
 * onUploadNowClick through a debouncing listener. unbind undoes this once; a second call throws
 * IllegalStateException because target is already null.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;

public class WaitingUploadsActivity_ViewBinding implements Unbinder {
    public WaitingUploadsActivity target;
    /**
     * Kept so that unbind can remove the click listener after the activity's field has been
     * cleared.
     */
    public View uploadView;

    public WaitingUploadsActivity_ViewBinding(final WaitingUploadsActivity target, View view) {
        this.target = target;
        target.photos = Utils.findRequiredViewAsType(view, R.id.photos, "field 'photos'", LinearLayout.class);
        View uploadButtonView = Utils.findRequiredView(view, R.id.upload, "field 'upload' and method 'onUploadNowClick'");
        target.upload = Utils.castView(uploadButtonView, R.id.upload, "field 'upload'", Button.class);
        uploadView = uploadButtonView;
        uploadButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onUploadNowClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        WaitingUploadsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.photos = null;
        target.upload = null;
        uploadView.setOnClickListener(null);
        uploadView = null;
    }
}
