/*
 * Binds UpdateSpaceFragment's views and click handlers in the ButterKnife style. The constructor
 * looks up each required view, stores the ones the fragment uses as fields, and keeps each view
 * that gets a listener here so unbind can detach it. Most handlers forward to fragment methods
 * such as submitUpdate, onCheckBoxClicked, choosePicker and the construction helpers. Others work
 * inline: they open UpdateImagesFragment or SegmentMarkerFragment over update_wrapper with request
 * codes 126 and 123, start speech recognition, or build the permit and construction dialogs.
 * unbind nulls the fragment's fields and these listeners, and may run only once.
 */
package com.melnerio.consumer.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.ui.fragments.PermitCheckListener;
import app.ui.fragments.PermitDialogCancelListener;
import app.ui.fragments.SegmentMarkerFragment;
import app.ui.fragments.UpdateSpaceItemSelectListener;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.ui.CollapseLinearView;
import com.melnerio.consumer.ui.MelnerioNumberPicker;

import java.util.Arrays;

public class UpdateSpaceFragment_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind; a second unbind throws because of that.
	 */
	public UpdateSpaceFragment target;

	/**
	 * Each view field below holds a view that got a click listener and exists only so unbind can
	 * remove it.
	 */
	public View viewUploadViaWifi;

	public View viewUpload;

	public View viewParkingAllowed;

	public View viewParkingNotAllowed;

	public View viewViewAllImages;

	public View viewVoiceUpdate;

	public View viewClearDescription;

	public View viewPricing;

	public View viewTimeDayWeek;

	public View viewMaxParkingDuration;

	public View viewNextBlockMissing;

	public View viewPositionOrLength;

	public View viewPermit;

	public View viewConstruction;

	public View viewAddPhoto;

	public View viewTakePhoto;

	/**
	 * source is the fragment's inflated root; every lookup is required, so a layout missing any of
	 * these ids, or holding the wrong view type, throws here.
	 */
	public UpdateSpaceFragment_ViewBinding(final UpdateSpaceFragment target,
			View source) {
		this.target = target;

		View view;
		// The two upload buttons share submitUpdate: the wifi button passes false and the plain
		// upload button passes true.
		view = Utils.findRequiredView(source, R.id.update_lot_via_wifi_btn, "field 'uploadViaWifiBtn' and method 'onUploadViaWifiClick'");
		target.uploadViaWifiBtn = Utils.castView(view,
				R.id.update_lot_via_wifi_btn, "field 'uploadViaWifiBtn'",
				Button.class);
		viewUploadViaWifi = view;
		// DebouncingOnClickListener drops taps that arrive before the previous one has been
		// handled, so a fast double tap runs the handler once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.submitUpdate(false);
			}
		});
		view = Utils.findRequiredView(source, R.id.upload_btn, "field 'uploadBtn' and method 'onUploadClick'");
		target.uploadBtn = Utils.castView(view, R.id.upload_btn, "field 'uploadBtn'",
				Button.class);
		viewUpload = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.submitUpdate(true);
			}
		});
		// The collapse views, address text, number picker and checkboxes are only looked up and
		// stored, with no listener.
		target.collapseAddressView = Utils.findRequiredViewAsType(source,R.id.address_collapse_view, "field 'collapseAddressView'",
				CollapseLinearView.class);
		target.collapseDescriptionView = Utils.findRequiredViewAsType(source,
				R.id.description_collapse_view, "field 'collapseDescriptionView'",
				CollapseLinearView.class);
		target.collapseMeterPointsView = Utils.findRequiredViewAsType(source,
				R.id.meter_details_point, "field 'collapseMeterPointsView'",
				CollapseLinearView.class);
		target.collapsePhotosView = Utils.findRequiredViewAsType(source, R.id.photos_collapse_view,
				"field 'collapsePhotosView'", CollapseLinearView.class);
		target.spaceAddress = Utils.findRequiredViewAsType(source, R.id.space_address,
				"field 'spaceAddress'", TextView.class);
		target.availableSpacesNumbpick = Utils.findRequiredViewAsType(source, R.id.available_spaces_numbpick,
				"field 'availableSpacesNumbpick'", MelnerioNumberPicker.class);
		// Both parking rows pass the clicked row itself to onCheckBoxClicked, as the pricing,
		// time, duration and next-block rows do further down.
		view = Utils.findRequiredView(source, R.id.parking_allowed, "field 'parkingAllowedLayout' and method 'onCheckBoxClicked'");
		target.parkingAllowedLayout = Utils.castView(view,R.id.parking_allowed, 
				"field 'parkingAllowedLayout'", LinearLayout.class);
		viewParkingAllowed = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onCheckBoxClicked(clicked);
			}
		});
		target.parkingAllowedChckbx = Utils.findRequiredViewAsType(source,
				R.id.parking_allowed_chk, "field 'parkingAllowedChckbx'",
				CheckBox.class);
		view = Utils.findRequiredView(source, R.id.parking_not_allowed, "field 'parkingNotAllowedLayout' and method 'onCheckBoxClicked'");
		target.parkingNotAllowedLayout = Utils.castView(view, R.id.parking_not_allowed,
				"field 'parkingNotAllowedLayout'", LinearLayout.class);
		viewParkingNotAllowed = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onCheckBoxClicked(clicked);
			}
		});
		target.parkingNotAllowedChckbx = Utils.findRequiredViewAsType(source,
				R.id.parking_not_allowed_chk, "field 'parkingNotAllowedChckbx'",
				CheckBox.class);
		target.positionLengthChkbx = Utils.findRequiredViewAsType(source,
				R.id.position_length_chk, "field 'positionLengthChkbx'",
				CheckBox.class);
		target.pricingChkbx = Utils.findRequiredViewAsType(source, R.id.pricing_chk,
				"field 'pricingChkbx'", CheckBox.class);
		target.timeDayWeekChkbx = Utils.findRequiredViewAsType(source, R.id.time_day_week_chk,
				"field 'timeDayWeekChkbx'", CheckBox.class);
		target.maxParkingDurationChkbx = Utils.findRequiredViewAsType(source,
				R.id.max_parking_duration_chk, "field 'maxParkingDurationChkbx'",
				CheckBox.class);
		target.permitChkbx = Utils.findRequiredViewAsType(source, R.id.permit_chk,
				"field 'permitChkbx'", CheckBox.class);
		target.nextBlockMissingChkbx = Utils.findRequiredViewAsType(source,
				R.id.next_block_missing_chk, "field 'nextBlockMissingChkbx'",
				CheckBox.class);
		target.constructionChkbx = Utils.findRequiredViewAsType(source, R.id.construction_chk,
				"field 'constructionChkbx'", CheckBox.class);
		// Opens the image editor and passes the fragment's three lists under the keys
		// UpdateImagesFragment reads.
		view = Utils.findRequiredView(source, R.id.view_all_images, "field 'viewAllImagesBtn' and method 'onAllPhotosViewClick'");
		target.viewAllImagesBtn = Utils.castView(view, R.id.view_all_images,
				"field 'viewAllImagesBtn'", Button.class);
		viewViewAllImages = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
		        
		        UpdateImagesFragment fragment = new UpdateImagesFragment();
		        
		        Bundle b = new Bundle();
		        b.putParcelableArrayList("images",target.chosenImages);
		        b.putStringArrayList("originalImagesPaths", target.originalImagePaths);
		        b.putStringArrayList("thumbImagesPaths", target.thumbImagePaths);
		        fragment.setArguments(b);
		        // Request code 126 comes back through onActivityResult on target when apply is
		        // tapped in UpdateImagesFragment.
		        fragment.setTargetFragment(target, 126);
		        
		        FragmentTransaction transaction = target.getActivity().getSupportFragmentManager().beginTransaction();
		        // add rather than replace places the new fragment over the current one in
		        // update_wrapper, and the back-stack entry lets apply or back pop it.
		        transaction.add(R.id.update_wrapper, fragment, null);
		        transaction.addToBackStack(UpdateImagesFragment.TAG);
		        transaction.commit();
		       
				
			}
		});
		target.descriptionTxt = Utils.findRequiredViewAsType(source, R.id.description,
				"field 'descriptionTxt'", TextView.class);
		LinearLayout checkBoxesBlockLayout = Utils.findRequiredViewAsType(source, R.id.checkboxes_layout, "field 'checkBoxesBlockLayout'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.voice_update_btn, "field 'voiceUpdateBtn' and method 'onVoiceUpdateClicked'");
		ImageButton voiceUpdateBtn = Utils.castView(view, R.id.voice_update_btn,
				"field 'voiceUpdateBtn'", ImageButton.class);
		viewVoiceUpdate = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				// This is the standard speech-recognition intent with the free-form language
				// model. Its result arrives at voiceHelper.host with request code 10101,
				// which that result handling must match.
				Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
				intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
				target.voiceHelper.host.startActivityForResult(intent, 10101);
			}
		});
		target.mapLayout = Utils.findRequiredViewAsType(source, R.id.map_wrapper, "field 'mapLayout'",
				LinearLayout.class);
		// clear_desc_txt gets no field, only a listener that empties descriptionTxt.
		view = Utils.findRequiredView(source, R.id.clear_desc_txt, "method 'clearDescription'");
		viewClearDescription = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.descriptionTxt.setText("");
			}
		});
		view = Utils.findRequiredView(source, R.id.pricing, "method 'onCheckBoxClicked'");
		viewPricing = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onCheckBoxClicked(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.time_day_week, "method 'onCheckBoxClicked'");
		viewTimeDayWeek = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onCheckBoxClicked(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.max_parking_duration, "method 'onCheckBoxClicked'");
		viewMaxParkingDuration = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onCheckBoxClicked(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.next_block_missing, "method 'onCheckBoxClicked'");
		viewNextBlockMissing = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onCheckBoxClicked(clicked);
			}
		});
		// Flips the checkbox. If that leaves it checked, SegmentMarkerFragment opens with request
		// code 123; otherwise the selected segment's polylines are restored from originalSegments.
		// Either way the box is cleared at the end.
		view = Utils.findRequiredView(source, R.id.position_or_length, "method 'suggestSegmentMarkers'");
		viewPositionOrLength = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				
				target.positionLengthChkbx.setChecked(!target.positionLengthChkbx.isChecked());			
				if(target.positionLengthChkbx.isChecked()){
		            
					SegmentMarkerFragment fragment = new SegmentMarkerFragment();
					Bundle b = new Bundle();
					// Passes the space as a bundle, plus the meter and segment ids under
					// "pk_meter" and "pk_segment".
					b.putBundle("space", target.space.getBundle());
					b.putString("pk_meter", target.meterId);
					b.putString("pk_segment", target.segmentId);
					fragment.setArguments(b);
					fragment.setTargetFragment(target, 123);
		            FragmentTransaction transaction = target.getActivity().getSupportFragmentManager().beginTransaction();
		            transaction.add(R.id.update_wrapper, fragment, null);
		            transaction.addToBackStack(SegmentMarkerFragment.TAG);
		            transaction.commit();
		        }
		        else {
		            ((Meter) target.space).getSelectedSegment().polylines = target.originalSegments;
		        }
				
		        // Clearing after both branches means the next click starts again from unchecked.
		        target.positionLengthChkbx.setChecked(false);
		        
			}
		});
		view = Utils.findRequiredView(source, R.id.permit, "method 'onPermitClick'");
		viewPermit = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				
				// The permit dialog appears only when this click checks the box; unchecking just
				// clears it without a dialog.
				target.permitChkbx.setChecked(!target.permitChkbx.isChecked());			
				if(target.permitChkbx.isChecked()){
					View v = LayoutInflater.from(target.activity).inflate(R.layout.permits_dialog, null);
					Spinner mySpinner = (Spinner) v.findViewById(R.id.permits_dropdown);
					ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(target.activity,
							R.array.permits_array, android.R.layout.simple_spinner_dropdown_item);
					mySpinner.setAdapter(adapter);
					// The spinner shows R.array.permits_array, and selections go to
					// UpdateSpaceItemSelectListener with the fragment.
					mySpinner.setOnItemSelectedListener(new UpdateSpaceItemSelectListener(target));
					// The stored permit is matched against the same string array the adapter
					// shows, so its index in that array is its spinner position.
					if (target.permits != null) {
						mySpinner.setSelection(Arrays.asList(
								target.getResources().getStringArray(R.array.permits_array))
								.indexOf(target.permits));
		            }

					AlertDialog.Builder builder = new AlertDialog.Builder(target.getActivity());
					builder.setTitle(target.getString(R.string.select_permit_title))
							.setMessage(target.getString(R.string.select_permits))
							.setView(v)
							.setPositiveButton(target.getString(android.R.string.ok), new PermitCheckListener(target))
							.setNegativeButton(target.getString(android.R.string.cancel), new PermitDialogCancelListener(target))
							.create().show();
					
		        }
				
			}
		});
		view = Utils.findRequiredView(source, R.id.construction, "method 'onConstructionClick'");
		viewConstruction = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				
				// Same pattern as the permit row: the construction dialog is built only when this
				// click checks the box.
				target.constructionChkbx.setChecked(!target.constructionChkbx.isChecked());		
				
				if(target.constructionChkbx.isChecked()){
					View v = LayoutInflater.from(target.activity).inflate(R.layout.update_construction_dialog, null);
					final View whenEnds = v.findViewById(R.id.construction_ends_date_layout);
		            final View whenEndsText = v.findViewById(R.id.update_construction_ends);
		            CheckBox whenEndsChk = (CheckBox) v.findViewById(R.id.construction_end_when_chk);
		            final TextView whenEndsDate = ((TextView) v.findViewById(R.id.construction_end_date));

		            View unknownEnds = v.findViewById(R.id.update_construction_end_unknown);
		            CheckBox unknownEndsChk = (CheckBox) v.findViewById(R.id.construction_end_unknown_chk);

		            View hasEnded = v.findViewById(R.id.update_construction_ended);
		            CheckBox hasEndedChk = (CheckBox) v.findViewById(R.id.construction_ended_chk);

		            // The three checkboxes start from the fragment's stored flags, so reopening
		            // the dialog shows the earlier choices.
		            whenEndsChk.setChecked(target.constructionEndDateSet);
		            unknownEndsChk.setChecked(target.constructionEndUnknown);
		            hasEndedChk.setChecked(target.constructionEnded);
					
					// Tapping a row hands its checkbox and related views to a fragment toggle
					// method; the end-date row opens showEndDatePicker, which writes into
					// whenEndsDate.
					whenEndsText.setOnClickListener(clickedView -> target.toggleConstructionEndDate(whenEndsChk,
							whenEnds,
							whenEndsDate,
							clickedView
					));
					whenEnds.setOnClickListener(clickedView -> target.showEndDatePicker(whenEndsDate, clickedView));
					unknownEnds.setOnClickListener(clickedView -> target.toggleConstructionUnknown(unknownEndsChk, clickedView));
					hasEnded.setOnClickListener(clickedView -> target.toggleConstructionEnded(hasEndedChk, clickedView));

					// OK passes the date view to appendConstructionNote, and cancel goes to the
					// static onConstructionDialogCancel.
					new AlertDialog.Builder(target.getActivity())
					        .setTitle(target.getString(R.string.construction))
					        .setMessage(target.getString(R.string.update_constrution_rule))
					        .setView(v)
					        .setPositiveButton(target.getString(android.R.string.ok), (dialog1, which) -> target.appendConstructionNote(whenEndsDate, dialog1, which))
					        .setNegativeButton(target.getString(android.R.string.cancel), UpdateSpaceFragment::onConstructionDialogCancel).create().show();
					
				}
				
		        
			}
		});
		view = Utils.findRequiredView(source, R.id.add_photo, "method 'onAddPhotoClick'");
		viewAddPhoto = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				
		        // The add and take photo buttons share choosePicker and differ only in PickerType.
		        target.choosePicker(UpdateSpaceFragment.PickerType.TYPE_IMAGE);  
				
			}
		});
		view = Utils.findRequiredView(source, R.id.take_photo, "method 'onTakePhotoClick'");
		viewTakePhoto = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				
		        target.choosePicker(UpdateSpaceFragment.PickerType.TYPE_PHOTO);  
				
			}
		});
	}

	/**
	 * Nulls every field the constructor set on target, then detaches each stored listener, and
	 * throws IllegalStateException if called again.
	 */
	@Override
	public void unbind() {
		UpdateSpaceFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.uploadViaWifiBtn = null;
		target.uploadBtn = null;
		target.collapseAddressView = null;
		target.collapseDescriptionView = null;
		target.collapseMeterPointsView = null;
		target.collapsePhotosView = null;
		target.spaceAddress = null;
		target.availableSpacesNumbpick = null;
		target.parkingAllowedLayout = null;
		target.parkingAllowedChckbx = null;
		target.parkingNotAllowedLayout = null;
		target.parkingNotAllowedChckbx = null;
		target.positionLengthChkbx = null;
		target.pricingChkbx = null;
		target.timeDayWeekChkbx = null;
		target.maxParkingDurationChkbx = null;
		target.permitChkbx = null;
		target.nextBlockMissingChkbx = null;
		target.constructionChkbx = null;
		target.viewAllImagesBtn = null;
		target.descriptionTxt = null;
		target.mapLayout = null;

		// Setting the listeners to null stops the views from keeping the handlers alive, and with
		// them the fragment they capture.
		viewUploadViaWifi.setOnClickListener(null);
		viewUploadViaWifi = null;
		viewUpload.setOnClickListener(null);
		viewUpload = null;
		viewParkingAllowed.setOnClickListener(null);
		viewParkingAllowed = null;
		viewParkingNotAllowed.setOnClickListener(null);
		viewParkingNotAllowed = null;
		viewViewAllImages.setOnClickListener(null);
		viewViewAllImages = null;
		viewVoiceUpdate.setOnClickListener(null);
		viewVoiceUpdate = null;
		viewClearDescription.setOnClickListener(null);
		viewClearDescription = null;
		viewPricing.setOnClickListener(null);
		viewPricing = null;
		viewTimeDayWeek.setOnClickListener(null);
		viewTimeDayWeek = null;
		viewMaxParkingDuration.setOnClickListener(null);
		viewMaxParkingDuration = null;
		viewNextBlockMissing.setOnClickListener(null);
		viewNextBlockMissing = null;
		viewPositionOrLength.setOnClickListener(null);
		viewPositionOrLength = null;
		viewPermit.setOnClickListener(null);
		viewPermit = null;
		viewConstruction.setOnClickListener(null);
		viewConstruction = null;
		viewAddPhoto.setOnClickListener(null);
		viewAddPhoto = null;
		viewTakePhoto.setOnClickListener(null);
		viewTakePhoto = null;

	}
}
