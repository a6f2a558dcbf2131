/*
 * Looks up the three rate-box views in the inflated layout and stores them in the matching
 * AssignmentsActivity fields; findRequiredViewAsType throws if an id is missing or its view has
 * another type.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import butterknife.internal.Utils;

public class AssignmentsActivity_ViewBinding implements Unbinder {
	public AssignmentsActivity target;

	public AssignmentsActivity_ViewBinding(AssignmentsActivity target, View view) {
		this.target = target;

		target.rateBoxWrapper = Utils.findRequiredViewAsType(view, R.id.rate_box_wrapper,
				"field 'rateBoxWrapper'", RelativeLayout.class);
		target.rateBoxProgress = Utils.findRequiredViewAsType(view, R.id.rate_box_progress,
				"field 'rateBoxProgress'", ProgressBar.class);
		target.rateBox = Utils.findRequiredViewAsType(view, R.id.rate_box,
				"field 'rateBox'", LinearLayout.class);
	}

	@Override
	public void unbind() {
		AssignmentsActivity target = this.target;
		// A second unbind call throws, because the first one cleared target.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.rateBoxProgress = null;
		target.rateBox = null;
	}
}
