/*
 * Shows one of the parking-details screen's thumbnail images as a fragment and, when enabled,
 * opens that image in the activity's full-size pager. It takes its image index, scale type and a
 * click flag from its arguments, and reads the bitmap straight from the hosting
 * ParkableDetailsActivity. A tap sets the full pager to the same index, makes its wrapper visible,
 * and records a Mixpanel "view lot" event.
 */
package com.melnerio.consumer.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import app.support.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkableDetailsThumbFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.parkable_toolbar_image, container, false);
		// Binding must come before imgThumb is used below, because the generated binding is what
		// assigns that field.
		ButterKnife.bind(this, view);

		// The arguments must be set and must hold a serializable scale type. A missing index reads
		// as 0, and that index must fall inside activity.thumbBitmaps.
		final int index = getArguments().getInt("index");
		final ImageView.ScaleType scaleType = (ImageView.ScaleType) getArguments().getSerializable("scaleType");
		boolean onClick = getArguments().getBoolean("onClick");

		// The cast throws unless the fragment is hosted by a ParkableDetailsActivity.
		final ParkableDetailsActivity activity = (ParkableDetailsActivity) getActivity();

		imgThumb.setImageBitmap(activity.thumbBitmaps[index]);
		imgThumb.setScaleType(scaleType);

		if(onClick) {
			imgThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The full pager opens at the same index, so tapping thumbnail 2 shows page 2.
					// The activity's close handlers hide the wrapper again.
					activity.fullPager.setCurrentItem(index);
					activity.fullPagerWrapper.setVisibility(View.VISIBLE);

					try {
						JSONObject properties = new JSONObject();
						properties.put("action", "expand photo");
						properties.put("app client", AppConfig.getAppVersion());

						final MixpanelAPI mixpanel = MelnerioApplication.mixpanel;
						if(!mixpanel.hasOptedOutTracking()){
							mixpanel.track("view lot", properties);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		return view;
	}

	@BindView(R.id.img_thumb)
	public ImageView imgThumb;
}
