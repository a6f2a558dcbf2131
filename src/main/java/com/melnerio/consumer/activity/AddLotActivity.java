/*
 * Lets a signed-in user gather photos for a new parking lot at a location passed in the launching
 * intent, then either submits the lot to a server or saves it locally for a later Wi-Fi upload.
 * Images come from a camera or gallery picker into a directory under external storage, are
 * compressed into thumbnails, shown as views in imagesPool, and tracked in three parallel lists
 * (chosenImages, originalImagesPaths, thumbImagesPaths) that share index positions. Online
 * submission runs in a fixed order: SubmitLotTask posts the lot description on a pool thread, and
 * its response handler stores the returned lot id in lotId. onPostExecute then starts uploadImage
 * for the first image, and each successful upload removes that image from the head of all three
 * lists and starts the next one. The uploading flag keeps image files from being deleted on back
 * navigation and blocks removal dialogs while this chain runs.
 */
package com.melnerio.consumer.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.BaseUploadBean;
import com.melnerio.consumer.beans.ChosenImage;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.FacilityUploadBean;
import com.melnerio.consumer.permission.Rationale;

import cz.msebera.android.httpclient.Header;

import app.ui.fragments.PermissionRequestFragment;
import app.parkings.ParkingStore;
import app.util.MiscUtilsKt;
import app.location.AnalyticsTracker;
import app.location.ConnectivityUtils;
import app.location.CoordinateFormatter;
import app.location.LocationTracker;
import app.location.SslSocketFactoryProvider;
import app.location.ToastUtils;
import app.permission.LocationPermissions;
import app.facility.WifiDataLoader;
import app.support.AppConfig;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.constant.ImageProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddLotActivity extends MelnerioActivity {

	public static final Logger LOG = LoggerFactory.getLogger(AddLotActivity.class);
	@BindView(R.id.add_lot_btn) public Button addLotBtn;
	@BindView(R.id.add_lot_btn_via_wifi) public Button addLotBtnViaWifi;
	@BindView(R.id.sign_in_for_credit) public Button signinBtn;
	@BindView(R.id.add_lot_map_screenshot) public ImageView addLotMapScreenshot;
	@BindView(R.id.images_pool) public LinearLayout imagesPool;
	@BindView(R.id.add_lot_description) public EditText addLotDescription;
	@BindView(R.id.thumb_image) public ImageView thumbImage;
	@BindView(R.id.address_txt) public TextView addressTxt;
	public MelnerioActivity activityRef; // Activity context
	/**
	 * Caps both the list capacity and the picker: once this many original paths are stored,
	 * pickImage shows the limit message instead of opening a picker.
	 */
	public static int maxImageCount = 20; // Maximum amount of original images
	/**
	 * Index i here matches index i of thumbImagesPaths and chosenImages; the three lists are
	 * appended and removed from together, and only the two path lists are written to saved
	 * instance state.
	 */
	public ArrayList<String> originalImagesPaths = new ArrayList<>();
	public ArrayList<String> thumbImagesPaths = new ArrayList<>();
	/**
	 * Long-click removal uses a thumbnail's position in imagesPool as its index here, so thumbnail
	 * order in imagesPool must match the order of this list.
	 */
	public List<ChosenImage> chosenImages = new ArrayList<>(maxImageCount);
	public AnalyticsTracker responseLogger;
	public String deviceId;
	public String pubId;
	/**
	 * Stays 0 until the description response supplies a non-zero Lot_id; every image upload then
	 * sends this value as f_id to link the photo to the lot.
	 */
	public int lotId = 0;
	/**
	 * Built in onCreate from external storage and formattedAddress; camera output is saved here,
	 * gallery picks are copied here, and compressed thumbnails are written here.
	 */
	public File photoFile; // Directory for captured and copied images

	public LatLng lotLatLng;
	public String formattedAddress, city, state;
	public String description;
	public User user;
	/**
	 * Set to true in SubmitLotTask just before the description post; cleared on any failure or
	 * once the last image has uploaded.
	 */
	public boolean uploading;
	/**
	 * Kept because the picked file arrives later in onActivityResult, which needs the type to
	 * decide whether to copy the file and whether to write GPS tags; it is also kept across
	 * recreation through instance state.
	 */
	public PickerType pickerType; // Picker type. possible values - TYPE_IMAGE, TYPE_PHOTO

	/**
	 * Checks permissions, creates the image directory and launches selected chooser
	 * @param pickerType - possible values - TYPE_IMAGE, TYPE_PHOTO
	 */
	public void pickImage(PickerType pickerType) {
		// The limit is checked before any permission work, so at maxImageCount stored paths no
		// picker and no permission dialog appear.
		if (originalImagesPaths.size() >= maxImageCount) {
			showMaxImageMessage();
		} else {
			// Save picker mode
			this.pickerType = pickerType;
			// Check permissions
			ArrayList<String> permissions = new ArrayList<>();
			// Both checks run on every call; after a permission result the method calls itself
			// again, and that second pass goes straight to launching once everything needed is
			// granted.
			int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Location permissions (only for camera)
			if (cameraPermission != PackageManager.PERMISSION_GRANTED && pickerType == PickerType.TYPE_PHOTO) {
				// Location permissions are requested together with the camera; only camera photos
				// are tagged with the last known location in onActivityResult.
				permissions.add(Manifest.permission.CAMERA);
				permissions.addAll(Arrays.asList(LocationPermissions.LOCATION_PERMISSIONS));
			}
			if (readPermission != PackageManager.PERMISSION_GRANTED) {
				// Storage access is requested for either picker type because every image ends up
				// in photoFile.
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			// When anything is missing, the request goes to PermissionRequestFragment with code
			// 111 and a rationale dialog; the picker is then launched only from the result
			// callback.
			if (permissions.size() != 0) {
				// Request permissions
				PermissionRequestFragment.request(activityRef, 111,
						permissions.toArray(new String[permissions.size()]),
						new Rationale(getString(R.string.permissions_dialog_title_denied),
								getString(R.string.permissions_camera_card_warning), getString(android.R.string.yes),
								getString(android.R.string.no), false, true, new Rationale.OnPermissionResult() {
							@Override
							public void onResult(boolean result) {
									// Storage must be granted here, and camera too when the photo
									// picker was requested. pickImage is re-entered with the saved
									// pickerType and checks the permissions again.
									int cameraGranted = ContextCompat.checkSelfPermission(activityRef, Manifest.permission.CAMERA);
									int readGranted = ContextCompat.checkSelfPermission(activityRef, Manifest.permission.WRITE_EXTERNAL_STORAGE);
									// Launch chooser
									if ((cameraGranted == PackageManager.PERMISSION_GRANTED
											|| AddLotActivity.this.pickerType != PickerType.TYPE_PHOTO)
											&& readGranted == PackageManager.PERMISSION_GRANTED) {
										// Re-entry also repeats the image count check, so a limit
										// reached meanwhile still blocks the picker.
										pickImage(AddLotActivity.this.pickerType);
									} else {
										ToastUtils.showToast(
												getString(R.string.permissions_dialog_title_denied)
														+ ": "
														+ getString(R.string.permissions_camera_card_warning),
												Toast.LENGTH_LONG);
									}
							}
						}));
			} else {
				// Create image directory
				photoFile.mkdirs();
				// Camera output is saved straight into photoFile; the gallery picker gets no
				// directory, so its file is copied there later in onActivityResult.
				if (pickerType == PickerType.TYPE_PHOTO) {
					new ImagePicker.Builder(this).provider(ImageProvider.CAMERA).saveDir(photoFile).start();
				} else if (pickerType == PickerType.TYPE_IMAGE) {
					new ImagePicker.Builder(this).provider(ImageProvider.GALLERY).start();
				}
			}
		}
	}

	/**
	 * Deletes the original and thumbnail files of all chosen images
	 */
	public void deleteChosenImageFiles() {
		// Runs on back navigation when no upload is running and from the failure handlers when the
		// activity is finishing; only images still in chosenImages are deleted, so files already
		// removed from the list are left alone.
		for (ChosenImage image : chosenImages) {
			new File(image.getThumbnailPath()).delete();
			new File(image.getOriginalPath()).delete();
		}
	}

	/**
	 * Show max images limit message
	 */
	public void showMaxImageMessage() {
		// The limit text is formatted with maxImageCount, for example 20.
		ToastUtils.showToast(String.format(getString(R.string.add_lot_maximum_limit), maxImageCount), Toast.LENGTH_LONG);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three outcomes are handled: an OK result, the picker's error code 64 carrying its
		// message in "extra.error", and anything else, which is reported as a cancelled task.
		if (resultCode == RESULT_OK) {
			// Image picker request code
			if (requestCode == 2404) {
				// Only request code 2404 is processed here; OK results with any other code go only
				// to the super call at the end.
				ChosenImage image = new ChosenImage();
				File file = ImagePicker.Companion.getFile(data);
				try {
					if (pickerType == PickerType.TYPE_IMAGE) {
						// Gallery files lie outside photoFile, so a copy with a random name is
						// made there; from here on, file points at the copy and the gallery
						// original is left in place.
						File file_new = new File(photoFile + "/" + MiscUtilsKt.randomFileName(file));
						MiscUtilsKt.copyFile(file, file_new);
						file = file_new;
					}
					// The compressed copy becomes the thumbnail path, while the uncompressed file
					// stays the original path that is uploaded.
					File compressFile = MiscUtilsKt.compressImage(file, photoFile);
					image.setOriginalPath(file.getPath());
					image.setThumbnailPath(compressFile.getPath());
					// Remove Thumb for next appends
					imagesPool.removeView(thumbImage);
					// pickImage already refuses a pick at maxImageCount paths; this check returns
					// before anything is added only when the list already holds more than that.
					if (originalImagesPaths.size() > maxImageCount) {
						showMaxImageMessage();
						return;
					}
					// Try to set last known location
					Location location = LocationTracker.getLastLocation();
					// GPS tags are written only for camera photos; gallery images keep whatever
					// EXIF they had, which getLatLngFromExif reads at upload time.
					if (location != null && pickerType == PickerType.TYPE_PHOTO) {
						try {
							ExifInterface imageExif = new ExifInterface(image.getOriginalPath());
							// The hemisphere goes into the separate ref tags: a latitude of -33.9
							// gets ref S, and a longitude of 151.2 gets ref E.
							imageExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
									CoordinateFormatter.formatDms(location.getLatitude()));
							imageExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
									location.getLatitude() < 0 ? "S" : "N");
							imageExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
									CoordinateFormatter.formatDms(location.getLongitude()));
							imageExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
									location.getLongitude() < 0 ? "W" : "E");
							imageExif.saveAttributes();
						} catch (IOException exception) {
							// A failed EXIF write is only logged; the image is still added, just
							// without a location tag.
							exception.printStackTrace();
						}
					}
					// addImageThumb appends to imagesPool and chosenImages, and the two path lists
					// get the same entry right after, which keeps all three aligned.
					addImageThumb(image);
					originalImagesPaths.add(image.getOriginalPath());
					thumbImagesPaths.add(image.getThumbnailPath());
				}
				catch (IOException e) {
					// A failed copy or compression shows the error message and adds nothing to the
					// lists or the view.
					ToastUtils.showToast(e.getLocalizedMessage(), Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			}
		} else if (resultCode == 64) { // Image picker error result
			// The error intent may be null, in which case a generic message is shown.
			String error = data != null ? data.getStringExtra("extra.error") : null;
			ToastUtils.showToast(error == null ? "Unknown Error!" : error, Toast.LENGTH_SHORT);
		} else {
			ToastUtils.showToast("Task Cancelled", Toast.LENGTH_SHORT);
		}
		// super receives every result, including the picker results handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick(R.id.add_lot_btn)
	public void onAddLotClick(View view) {
		// At least one image is required before a server submission can start.
		if (originalImagesPaths.size() == 0) {
			ToastUtils.showToast(R.string.update_lot_photo_required, Toast.LENGTH_LONG);
		} else {
			// The description is read on the UI thread before the background task uses it in the
			// request.
			description = addLotDescription.getText().toString();
			new SubmitLotTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	@OnClick(R.id.add_lot_btn_via_wifi)
	public void onAddLotViaWifiClick(View view) {
		if (originalImagesPaths.size() == 0) {
			ToastUtils.showToast(R.string.update_lot_photo_required, Toast.LENGTH_LONG);
		} else {
			description = addLotDescription.getText().toString();
			// Builds a record for a later upload over Wi-Fi, with a locally generated lot id,
			// instead of contacting the server now.
			FacilityUploadBean lot = new FacilityUploadBean();
			lot.isNewLot = true;
			lot.deviceId = this.deviceId;
			lot.pubId = this.pubId;
			lot.setCreatedTime(new Date());
			lot.user = this.user.primaryKey;
			lot.desc = description;
			lot.lat = this.lotLatLng.latitude;
			lot.lng = this.lotLatLng.longitude;
			lot.formatted_address = this.formattedAddress;
			lot.lotId = ConnectivityUtils.generateLotId();
			lot.imagesPathList = new ArrayList<String>();
			lot.imagesPathThumbList = new ArrayList<String>();
			lot.imagesPathsUploadFailedList = new ArrayList<Boolean>();
			lot.imagesPathsUploadedList = new ArrayList<Boolean>();
			lot.imagesLatLngList = new ArrayList<BaseUploadBean.LatLon>();
			lot.imagesUploadProgressList = new ArrayList<Integer>();
			// The loop runs to the size of originalImagesPaths but reads from chosenImages, which
			// relies on the lists being aligned; each image starts as neither uploaded nor failed.
			for (int i = 0; i < originalImagesPaths.size(); i++) {
				lot.imagesPathList.add(chosenImages.get(i).getOriginalPath());
				lot.imagesPathThumbList.add(chosenImages.get(i).getThumbnailPath());
				lot.imagesPathsUploadFailedList.add(false);
				lot.imagesPathsUploadedList.add(false);
				// If the EXIF data cannot be opened, imageExif stays null and getLatLngFromExif
				// falls back to lotLatLng for this image.
				ExifInterface imageExif = null;
				try {
					imageExif = new ExifInterface(chosenImages.get(i).getOriginalPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				LatLng latLng = getLatLngFromExif(imageExif);
				lot.imagesLatLngList.add(new BaseUploadBean.LatLon(latLng.latitude, latLng.longitude));
			}
			WifiDataLoader.saveLot(lot);
			WifiDataLoader.pendingLots.clear();
			ToastUtils.showToast(R.string.lot_saved_to_storage, Toast.LENGTH_LONG);
			// Only the in-memory list is cleared; the image files stay on disk because the saved
			// record refers to their paths.
			this.chosenImages.clear();
			supportFinishAfterTransition();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBackPressed() {
		// Files are kept while an upload chain is running, because that chain still reads them
		// from disk.
		if (!uploading) {
			deleteChosenImageFiles();
		}
		supportFinishAfterTransition();
	}

	@OnClick(R.id.choose_image)
	public void onChooseImageClick(View view) {
		pickImage(PickerType.TYPE_IMAGE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		responseLogger = new AnalyticsTracker();
		setContentView(R.layout.add_lot_layout);

		ToastUtils.setupActionBar(getSupportActionBar(), R.string.add_spot, true);
		ToastUtils.setStatusBarColor(this, R.color.status_panel, false);

		// Location tracking starts here, stops in onPause and resumes in onResume; its last
		// location is what camera photos are tagged with.
		LocationTracker.start(this, true);

		// The Wi-Fi save button is shown only when the device is not on Wi-Fi.
		if (!ConnectivityUtils.isWifiConnected(this)) {
			addLotBtnViaWifi.setVisibility(View.VISIBLE);
		}

		Intent extraIntent = getIntent();
		if (extraIntent != null && extraIntent.getExtras() != null) {
			// The map screenshot is optional; without a file name a bundled drawable is shown, and
			// with no extras at all the view is left unchanged.
			String mapScreenshotFileName = extraIntent.getExtras().getString("mapScreenshotFileName");
			if (mapScreenshotFileName != null) {
				File mapScreenshotFile = new File(mapScreenshotFileName);
				addLotMapScreenshot.setImageURI(Uri.parse(mapScreenshotFile.getAbsolutePath()));
			} else {
				addLotMapScreenshot.setImageResource(R.drawable.abm_parking_services);
			}
		}

		Intent latLngIntent = getIntent();
		if (latLngIntent != null && latLngIntent.getExtras() != null) {
			// Every submission path reads lotLatLng, so missing coordinates end the activity with
			// a message.
			LatLng latLng = (LatLng) latLngIntent.getExtras().getParcelable("latLngData");
			if (latLng != null) {
				lotLatLng = latLng;
			} else {
				ToastUtils.showToast(R.string.transmission_of_location_data_problem, Toast.LENGTH_LONG);
				supportFinishAfterTransition();
			}
		}

		// The address is sent with the lot and also names the image directory set up below, so
		// each address gets its own folder.
		formattedAddress = getIntent().getStringExtra("formatted_address");

		pubId = AppConfig.publisherId;
		// ANDROID_ID identifies the device in each server request and in the locally saved record.
		deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		user = new User();
		activityRef = this;
		photoFile = new File(Environment.getExternalStorageDirectory(), "MelneRio/new/" + formattedAddress);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		LOG.trace("Destroy called");
		super.onDestroy();
	}

	@OnClick(R.id.thumb_image)
	public void onImageThumbClick(View view) {
		pickImage(PickerType.TYPE_IMAGE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is handled like the back button, so the same file cleanup rule applies; false is
		// returned in every case.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return false;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		LocationTracker.stop();
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring the two path lists and calling addImageThumb for each pair rebuilds both the
		// thumbnail views and chosenImages, which keeps all three lists aligned with the views.
		if (savedInstanceState != null ) {
			super.onRestoreInstanceState(savedInstanceState);
			// Restore picker type
			if (savedInstanceState.containsKey("chooser_type")) {
				pickerType = (PickerType) savedInstanceState.get("chooser_type");
			}
			// Reset images arrays
			if (savedInstanceState.containsKey("original_images_paths")) {
				originalImagesPaths = savedInstanceState.getStringArrayList("original_images_paths");
				thumbImagesPaths = savedInstanceState.getStringArrayList("thumb_images_paths");
				// Remove default image thumb
				imagesPool.removeView(thumbImage);
				for (int i = 0; i < originalImagesPaths.size(); i++) {
					// Each image is rebuilt in its own try block, so one failing entry is skipped
					// while the rest are still shown.
					try {
						ChosenImage image = new ChosenImage();
						image.setOriginalPath(originalImagesPaths.get(i));
						image.setThumbnailPath(thumbImagesPaths.get(i));
						addImageThumb(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The user is built again on every resume, so the login state is re-read after returning
		// from LoginActivity or AccountActivity.
		user = new User();
		LocationTracker.resume();
		// Both submit buttons are enabled only for a logged-in user, and the sign-in button shows
		// the account email.
		if (user.loggedIn) {
			addLotBtn.setEnabled(true);
			addLotBtnViaWifi.setEnabled(true);
			signinBtn.setText(getString(R.string.signed_in_as) + " " + user.email);
		} else {
			addLotBtn.setEnabled(false);
			addLotBtnViaWifi.setEnabled(false);
			signinBtn.setText(R.string.sign_in_to_submit_and_receive_credit);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save picker type
		outState.putSerializable("chooser_type", pickerType);
		// Save images arrays
		outState.putStringArrayList("original_images_paths", originalImagesPaths);
		outState.putStringArrayList("thumb_images_paths", thumbImagesPaths);
		super.onSaveInstanceState(outState);
	}


	@OnClick(R.id.take_picture)
	public void onTakePictureClick(View view) {
		pickImage(PickerType.TYPE_PHOTO);
	}

	@OnClick(R.id.sign_in_for_credit)
	public void signIn(View view) {
		// The same button opens the account screen when logged in and the login screen otherwise.
		if (user.loggedIn) {
			startActivity(new Intent(this, AccountActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	public class ImageLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(final View view) {
			// Removal is refused while uploading, because the upload chain takes images from
			// position 0 of the lists.
			if (!uploading) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddLotActivity.this);
				builder.setTitle(getString(R.string.lot_image_remove_title));
				builder.setMessage(getString(R.string.lot_image_remove_message));

				String positiveText = getString(R.string.lot_image_remove_yes);
				builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Remove the image, its thumb and its files
						int viewIndex = imagesPool.indexOfChild(view);
						// The view's position in imagesPool indexes all three lists; this lines up
						// because the placeholder thumbImage is removed from imagesPool when the
						// first image is added.
						ChosenImage image = chosenImages.remove(viewIndex);
						imagesPool.removeView(view);
						originalImagesPaths.remove(viewIndex);
						thumbImagesPaths.remove(viewIndex);
						new File(image.getOriginalPath()).delete();
						new File(image.getThumbnailPath()).delete();
					}
				});

				String negativeText = getString(R.string.lot_image_remove_no);
				builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog dialog = builder.create();
				// Display the alert dialog on interface
				dialog.show();
			}

			// Returning true consumes the long click, so no regular click is delivered for it.
			return true;
		}
	}

	/**
	 * Add image thumb to Viewgroup and the image to the list of chosen images
	 * @param image - content image object
	 */
	public void addImageThumb(ChosenImage image) {
		// 200 dp converted to pixels; on a display with density 3.0 each thumbnail is 600 by 600
		// px.
		int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				200, getResources().getDisplayMetrics()));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
		ImageView imageThumb = new ImageView(this);
		imageThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageThumb.setLayoutParams(params);
		imageThumb.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_border));
		// The compressed thumbnail file, not the original, is loaded into the view.
		imageThumb.setImageURI(Uri.parse(new File(image.getThumbnailPath()).toString()));
		imageThumb.setPadding(3, 3, 3, 3);
		imageThumb.setOnLongClickListener(new ImageLongClickListener());
		imagesPool.addView(imageThumb);
		chosenImages.add(image);
	}

	/**
	 * Needs all four GPS tags: ref N or E keeps the parsed value and any other ref negates it, so
	 * S with 33.9 gives -33.9. Values pass through float, which cuts precision before widening
	 * back to double. A null EXIF or a missing tag returns lotLatLng instead.
	 */
	public LatLng getLatLngFromExif(ExifInterface exifInterface) {
		if (exifInterface != null) {
			String latitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
			String latitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
			String longitude = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			String longitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

			if ((latitude != null) && (latitudeRef != null) && (longitude != null) && (longitudeRef != null)) {
				double latitudeFinal = latitudeRef.equals("N")
						? ConnectivityUtils.parseCoordinate(latitude).floatValue()
						: 0.0F - ConnectivityUtils.parseCoordinate(latitude).floatValue();
				double longitudeFinal = longitudeRef.equals("E")
						? ConnectivityUtils.parseCoordinate(longitude).floatValue()
						: 0.0F - ConnectivityUtils.parseCoordinate(longitude).floatValue();
				return new LatLng(latitudeFinal, longitudeFinal);
			}
		}
		return lotLatLng;
	}

	public void uploadImage(String filePath) {
		// Each image gets its own progress dialog, which is handed to the response handler to
		// update and dismiss.
		ProgressDialog progressDialog = new ProgressDialog(this);
		File file = new File(filePath);
		ExifInterface imageExif = null;
		try {
			imageExif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each image is posted with its own EXIF position, or with the lot position when it has
		// none.
		LatLng latLng = getLatLngFromExif(imageExif);
		RequestParams params = new RequestParams();
		try {
			params.put("lot_image", file);
			params.put("pub_id", pubId);
			params.put("device_id", deviceId);
			params.put("f_id", lotId);
			params.put("lot_asset_type", "Lot");
			params.put("desc", description);
			params.put("user", user.primaryKey);
			params.put("f_lat", String.valueOf(latLng.latitude));
			params.put("f_lon", String.valueOf(latLng.longitude));

			// The dialog is shown only while the activity is not finishing; the handler checks
			// isShowing before touching it.
			if (!isFinishing()) {
				progressDialog.setMessage(getString(R.string.uploading_photo));
				progressDialog.setIndeterminate(false);
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			// Each image request gets a 30 second timeout, half of the 60 seconds given to the
			// description post.
			client.setTimeout(30 * 1000);
			client.setSSLSocketFactory(new SslSocketFactoryProvider().createSocketFactory());
			client.post(AppConfig.getAssetUrl(), params, new UploadResponseHandler(progressDialog, filePath));
		} catch (FileNotFoundException e) {
			// If the file cannot be attached, the error is only logged: no request is sent for
			// this image and no handler callback runs.
			e.printStackTrace();
		}
	}

	/**
	 * Filled in by DescriptionResponseHandler during the blocking post and read by doInBackground
	 * once the post returns.
	 */
	public class SubmitResult {
		public boolean success;
		public String message;
	}

	public class SubmitLotTask extends AsyncTask<Void, Void, Boolean> {

		public ProgressDialog progressDialog;

		public SubmitLotTask(Context context) {}

		@Override
		public Boolean doInBackground(Void... params) {
			LatLng pickedLatLng = lotLatLng;
			Geocoder geocoder = new Geocoder(getBaseContext(), Locale.ENGLISH);
			try {
				List<Address> listAddresses = geocoder.getFromLocation(pickedLatLng.latitude, pickedLatLng.longitude, 1);
				String address = "";
				if (listAddresses.size() > 0) {
					Address currentAddress = listAddresses.get(0);
					int maxIndex = currentAddress.getMaxAddressLineIndex();
					for (int index = 0; index < maxIndex; index++) {
						address = address + currentAddress.getAddressLine(index) + '\n';
					}
					city = currentAddress.getLocality();
					state = currentAddress.getAdminArea();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Set before the request so that back navigation during the submission no longer
			// deletes the image files.
			uploading = true;
			SubmitResult result = new SubmitResult();
			// SyncHttpClient blocks this thread until the response handler has run, which is why
			// result can be read right after post returns.
			AsyncHttpClient client = new SyncHttpClient();
			client.setTimeout(60 * 1000);
			RequestParams requestParams = new RequestParams();
			// An empty address is sent as UNKNOWN.
			if (formattedAddress.isEmpty()) {
				formattedAddress = "UNKNOWN";
			}
			requestParams.put("address", formattedAddress);
			requestParams.put("city", city);
			requestParams.put("state", state);
			requestParams.put("lat", String.valueOf(lotLatLng.latitude));
			requestParams.put("lng", String.valueOf(lotLatLng.longitude));
			requestParams.put("pub_id", pubId);
			requestParams.put("device_id", deviceId);
			// This f_id is a locally generated id; the Lot_id in the server response later
			// replaces lotId for the image uploads.
			requestParams.put("f_id", ConnectivityUtils.generateLotId());
			requestParams.put("lot_asset_type", "Lot");
			requestParams.put("desc", description);
			requestParams.put("user", user.primaryKey);
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						MelnerioApplication.instance.getPackageName(), 0);
				// If the package lookup fails, the source field is simply left out of the request.
				requestParams.put("source", "Android " + pInfo.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				LOG.trace("Can`t get app version");
			}
			client.setSSLSocketFactory(new SslSocketFactoryProvider().createSocketFactory());
			client.post(AppConfig.getServerHost() + "/admin/pep/lot", requestParams, new DescriptionResponseHandler(result));
			return result.success;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// Dismisses the submit dialog, then on success starts the image chain with the first
			// chosen image; on failure the message depends on whether an active network exists.
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result != null) {
				if (result) {
					if (originalImagesPaths.size() > 0 ) {
						ChosenImage image = chosenImages.get(0);
						uploadImage(image.getOriginalPath());
					} else {
						ToastUtils.showToast(R.string.new_lot_created, Toast.LENGTH_LONG);
					}
				} else {
					if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
						ToastUtils.showToast(R.string.lot_not_created, Toast.LENGTH_LONG);
					} else {
						ToastUtils.showToast(R.string.outcome_network_error, Toast.LENGTH_LONG);
					}
				}
			}
		}

		@Override
		public void onPreExecute() {
			// dialog stays null if creating or showing it throws, and onPostExecute checks for
			// null before dismissing.
			ProgressDialog dialog = null;
			try {
				ProgressDialog submitDialog = new ProgressDialog(AddLotActivity.this);
				submitDialog.setMessage(getString(R.string.submitting_lot));
				submitDialog.setIndeterminate(true);
				submitDialog.setCancelable(false);
				submitDialog.show();
				dialog = submitDialog;
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog = dialog;
		}
	}

	public class DescriptionResponseHandler extends AsyncHttpResponseHandler {

		public final Logger logger = LoggerFactory.getLogger(DescriptionResponseHandler.class);
		public final SubmitResult result;

		public DescriptionResponseHandler(SubmitResult result) {
			super(true);
			this.result = result;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

			// Clears uploading and deletes the image files only if the activity is already
			// finishing, since onBackPressed skips deletion while uploading; the response body
			// text becomes the message.
			uploading = false;
			if (isFinishing()) {
				deleteChosenImageFiles();
			}
			logger.error("Lot not submitted");
			result.success = false;
			if (responseBody != null) {
				String RespJson;
				try {
					RespJson = new String(responseBody, "UTF-8");
					result.message = RespJson;
				} catch (Exception e1) {
					result.message = "Request failure.";
				}
			}

		}

		@Override
		public void onFinish() {
			logger.trace("Description upload finish");
		}

		@Override
		public void onStart() {
			logger.trace("Description upload begin");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			logger.trace("Lot submitted");
			// Success needs status 200 and a JSON body with a non-zero Lot_id, for example
			// {"Lot_id": 57} sets lotId to 57 and records it through ParkingStore.
			if (statusCode == 200) {
				if (responseBody != null) {
					try {
						String RespJson = new String(responseBody, "UTF-8");
						JSONObject obj = new JSONObject(RespJson);
						if (obj.has("Lot_id")) {
							lotId = obj.getInt("Lot_id");
						}
						if (lotId != 0) {
							result.success = true;
							result.message = RespJson;
							ParkingStore.addParking(activityRef, "Facility", String.valueOf(lotId));
							ParkingStore.saveParkings(activityRef);
						} else {
							result.success = false;
							// A missing or zero Lot_id counts as failure and ends the upload
							// state.
							uploading = false;
							result.message = RespJson;
						}
					} catch (Exception e) {
						// Bodies that are not JSON, or whose Lot_id cannot be read as an int, end
						// up here as failures.
						result.success = false;
						uploading = false;
						result.message = "Problems with data conversion";
					}
				}
			} else {
				try {
					// A non-200 status in the success callback is still treated as failure.
					result.success = false;
					uploading = false;
					if (responseBody != null) {
						String RespJson = new String(responseBody, "UTF-8");
						result.message = RespJson;
					}
				} catch (Exception e1) {
					result.success = false;
					result.message = "Problems with data conversion";
				}
			}

		}

	}

	public class UploadResponseHandler extends AsyncHttpResponseHandler {

		public ProgressDialog progressDialog;
		public String imagePath;

		public UploadResponseHandler(ProgressDialog progressDialog, String imagePath) {
			this.progressDialog = progressDialog;
			this.imagePath = imagePath;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

			uploading = false;
			// If the user has already left, the image files are removed here, because
			// onBackPressed skipped them while uploading.
			if (isFinishing()) {
				deleteChosenImageFiles();
			}
			responseLogger.logResponse(responseBody, statusCode);
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Show status code message when network is available
			if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
				ToastUtils.showToast(getString(R.string.upload_failed) + " " + getString(R.string.status_code) + " " + statusCode, Toast.LENGTH_SHORT);
			} else {
				ToastUtils.showToast(R.string.outcome_network_error, Toast.LENGTH_LONG);
			}

		}

		@Override
		public void onFinish() {
			LOG.trace("Asset upload finish");
			// Buttons are disabled in onStart and re-enabled here after each image request,
			// whatever its outcome.
			addLotBtn.setEnabled(true);
			addLotBtnViaWifi.setEnabled(true);
			MelnerioApplication.mixpanel.track("Uploading photo");
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			super.onProgress(bytesWritten, totalSize);
			// For example, 512000 of 1024000 bytes written gives 50.
			double perc = ((double) bytesWritten / (double) totalSize) * (double) 100;
			if(progressDialog.isShowing()) {
				progressDialog.setProgress((int)perc);
			}
		}

		@Override
		public void onStart() {
			LOG.trace("Asset upload begin");
			addLotBtn.setEnabled(false);
			addLotBtnViaWifi.setEnabled(false);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			LOG.trace("uploadImage. onSuccess! statusCode: " + statusCode + "originalImagesPaths: " + imagePath);
			LOG.trace("Lot " + lotId + ". Upload Submitted. FilePath: " + imagePath);

			responseLogger.logResponse(responseBody, statusCode);
			// Remove processed image and thumb
			chosenImages.remove(0);
			originalImagesPaths.remove(0);
			thumbImagesPaths.remove(0);
			// Thumbs still fading out stay at the front of imagesPool, so the processed thumb sits
			// just before the thumbs of the remaining images.
			imagesPool.getChildAt(imagesPool.getChildCount() - chosenImages.size() - 1).animate().translationX(100).alpha(0.0f).setDuration(1000).setListener(new RemoveThumbListener());
			// The next upload starts only from this success callback, so images are sent one at a
			// time in list order.
			if (chosenImages.size() != 0) {
				ChosenImage nextImage = chosenImages.get(0);
				uploadImage(nextImage.getOriginalPath());
			} else {
				// All images upload is finished
				uploading = false;
				ToastUtils.showToast(R.string.new_lot_created, Toast.LENGTH_LONG);
				// The caller receives RESULT_OK along with the original intent.
				setResult(Activity.RESULT_OK, getIntent());
				supportFinishAfterTransition();
			}
		}

		public class RemoveThumbListener extends AnimatorListenerAdapter {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Fades start in upload order and all last one second, so the first child is the
				// thumbnail whose fade has just ended.
				imagesPool.removeViewAt(0);
			}
		}

	}

	@Keep
	public enum PickerType { TYPE_IMAGE, TYPE_PHOTO }

}
