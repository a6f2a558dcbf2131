/*
 * Binds UpdateImagesFragment's views in the ButterKnife style: the constructor looks up imagesPool
 * and applyBtn in the inflated view. Tapping apply sends the fragment's three lists to its target
 * fragment and pops the back stack; unbind nulls those fields and the listener.
 */
package com.melnerio.consumer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;

public class UpdateImagesFragment_ViewBinding implements Unbinder {
    public UpdateImagesFragment target;

    public View viewApplyChanges;

    /**
     * Both lookups are required, so a layout without either id makes construction throw.
     */
    public UpdateImagesFragment_ViewBinding(final UpdateImagesFragment target, View source) {
        this.target = target;

        target.imagesPool = Utils.findRequiredViewAsType(source, R.id.images_pool, "field 'imagesPool'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.apply_changes, "field 'applyBtn' and method 'onApplyClick'");
        target.applyBtn = Utils.castView(view, R.id.apply_changes, "field 'applyBtn'", Button.class);
        viewApplyChanges = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // These are the same keys UpdateSpaceFragment_ViewBinding uses when it opens the
                // fragment, so the caller gets back its own lists minus any removed images.
                b.putParcelableArrayList("images", target.images);
                b.putStringArrayList("originalImagesPaths",target.originalImagesPaths);
                b.putStringArrayList("thumbImagesPaths",target.thumbImagesPaths);
                intent.putExtras(b);
                // Calls onActivityResult on the target directly with the request code it
                // registered (126 from the opener), always as RESULT_OK.
                target.getTargetFragment().onActivityResult(target.getTargetRequestCode(), Activity.RESULT_OK , intent);
                
                target.getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void unbind() {
        UpdateImagesFragment target = this.target;
        // A second unbind throws instead of clearing the fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.imagesPool = null;
        target.applyBtn = null;

        viewApplyChanges.setOnClickListener(null);
        viewApplyChanges = null;

    }
}
