/*
 * Lets the user report corrections for one parking space, either a lot (Facility) or a street
 * meter (Meter), chosen in onCreate from the fragment arguments. The user attaches up to 20
 * photos, writes a description and ticks error boxes; for meters the user also sets a space count
 * and edits polylines on other screens, whose results arrive in onActivityResult. submitUpdate
 * posts the form to the server's /issue path, and uploadImage sends photos one after another,
 * deleting each local copy on success and calling onUploadComplete when none are left. Unsent
 * drafts live in the static SpaceUpdatesPreferences store: it is loaded once in onCreate, read
 * back in onActivityCreated and written by saveSpaceUpdate and onDestroy. The lists chosenImages,
 * originalImagePaths and thumbImagePaths hold the same images and change together.
 */
package com.melnerio.consumer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.constant.ImageProvider;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MelnerioActivity;
import com.melnerio.consumer.activity.UpdateSpaceActivity;
import com.melnerio.consumer.beans.ChosenImage;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.meter.MeterUploadBean;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.permission.Rationale;
import com.melnerio.consumer.preferences.SpaceUpdatesPreferences;
import com.melnerio.consumer.ui.CollapseLinearView;
import com.melnerio.consumer.ui.MelnerioNumberPicker;

import cz.msebera.android.httpclient.Header;

import app.support.AppConfig;
import app.facility.WifiDataLoader;
import app.ui.fragments.HeaderEntryAdapter;
import app.ui.fragments.PermissionRequestFragment;
import app.ui.fragments.UpdateSpaceResponseHandler;
import app.location.AnalyticsTracker;
import app.location.ConnectivityUtils;
import app.location.CoordinateFormatter;
import app.location.LocationTracker;
import app.location.SslSocketFactoryProvider;
import app.location.ToastUtils;
import app.parking.core.location.VoiceHelper;
import app.permission.LocationPermissions;
import app.parkings.ParkingPrefs;
import core.lib.app.widget.DatePickerPopup;
import app.util.MiscUtilsKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both map callbacks are implemented here: onMapReady fits the camera around the space, and
 * onMapLoaded then adds the marker and segment polylines once the tiles have loaded.
 */
public class UpdateSpaceFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    public final Logger logger = LoggerFactory.getLogger(UpdateSpaceFragment.class);

    /**
     * The hosting activity, cast in onCreate; it supplies strings, the connectivity service and
     * the host for permission requests.
     */
    public MelnerioActivity activity;
    /**
     * Used by onUploadComplete to tell in-process listeners that the parking data changed.
     */
    public LocalBroadcastManager broadcastManager;
    public Bundle arguments;
    /**
     * Built with this fragment in onCreate; its keywords and its fragment field are read back when
     * a speech recognition result arrives.
     */
    public VoiceHelper voiceHelper;
    public AnalyticsTracker analytics;

    @BindView(R.id.spaceAddress)
    public TextView spaceAddress;
    @BindView(R.id.uploadViaWiFiBtn)
    public Button uploadViaWifiBtn;
    @BindView(R.id.collapseAddressView)
    public CollapseLinearView collapseAddressView;

    @BindView(R.id.viewAllImagesBtn)
    public Button viewAllImagesBtn;
    @BindView(R.id.collapsePhotosView)
    public CollapseLinearView collapsePhotosView;

    @BindView(R.id.spaceDescription)
    public TextView descriptionTxt;
    @BindView(R.id.collapseDescriptionView)
    public CollapseLinearView collapseDescriptionView;

    @BindView(R.id.uploadBtn)
    public Button uploadBtn;

    // meter
    @BindView(R.id.collapseMeterPointsView)
    public CollapseLinearView collapseMeterPointsView;
    /**
     * Sent as b_pm_err_no_parking in submitUpdate; onCreateView hides its layout when the meter is
     * not open.
     */
    @BindView(R.id.parkingAllowedCheckBox)
    public CheckBox parkingAllowedChckbx;
    @BindView(R.id.parkingAllowedLayout)
    public LinearLayout parkingAllowedLayout;
    /**
     * Sent as b_pm_err_parking_allowed; its layout is hidden when the meter is open, so only one
     * of the two parking checkboxes is shown.
     */
    @BindView(R.id.parkingNotAllowedCheckBox)
    public CheckBox parkingNotAllowedChckbx;
    @BindView(R.id.parkingNotAllowedLayout)
    public LinearLayout parkingNotAllowedLayout;
    /**
     * This box and the ones below each add their own true flag to the meter request (b_pm_err_max,
     * b_pm_err_pricing, b_pm_err_time_date, b_missing_data), and any checked box also sets
     * incorrect_offset.
     */
    @BindView(R.id.maxParkingDurationCheckBox)
    public CheckBox maxParkingDurationChkbx;
    @BindView(R.id.pricingCheckBox)
    public CheckBox pricingChkbx;
    @BindView(R.id.timeDayWeekCheckBox)
    public CheckBox timeDayWeekChkbx;
    @BindView(R.id.nextBlockMissingCheckBox)
    public CheckBox nextBlockMissingChkbx;
    /**
     * Checked automatically after a segment edit comes back under request code 123; when checked,
     * submitUpdate sends the suggested start and end points and their distance.
     */
    @BindView(R.id.positionLengthCheckBox)
    public CheckBox positionLengthChkbx;
    /**
     * Adds no flag of its own, but it counts toward incorrect_offset and, together with a
     * construction state, makes a non-empty description mandatory in submitUpdate.
     */
    @BindView(R.id.constructionCheckBox)
    public CheckBox constructionChkbx;
    /**
     * Sends b_pm_err_permit and appends the permits text to the description before it is sent.
     */
    @BindView(R.id.permitCheckBox)
    public CheckBox permitChkbx;

    /**
     * Set in onMapReady and only used after that, by onMapLoaded.
     */
    public GoogleMap googleMap;
    /**
     * Non-null once onMapLoaded has drawn the overlays, which stops a second load callback from
     * drawing them again.
     */
    public Marker marker;
    @BindView(R.id.mapLayout)
    public LinearLayout mapLayout;
    /**
     * Starts at MeterUploadBean.SPACES_AVAILABLE_DEFAULT; the count is only sent when the user
     * changes it from that value.
     */
    @BindView(R.id.availableSpacesNumbpick)
    public MelnerioNumberPicker availableSpacesNumbpick;
    /**
     * A Facility when f_id is among the arguments, otherwise a Meter when pk_meter is; it stays
     * null when the arguments carry neither id.
     */
    public Parkable space;
    /**
     * At most one of meterId and facilityId decides which branch a request takes; facilityId wins
     * when both are present.
     */
    public String meterId;
    public String segmentId;
    public String facilityId;

    /**
     * The three construction states come from the toggle methods; appendConstructionNote turns
     * them into description text and submitUpdate requires a description when any of them is set.
     */
    public boolean constructionEndDateSet;
    public boolean constructionEnded;
    public boolean constructionEndUnknown;
    /**
     * Created lazily as tomorrow by toggleConstructionEndDate and replaced by a valid pick in
     * showEndDatePicker.
     */
    public Calendar constructionEndDate;

    /**
     * The device's ANDROID_ID, sent as device_id with both the issue and the image uploads.
     */
    public String deviceId;
    public User user;
    /**
     * Per-space folder under external storage, named after the meter or facility id; camera shots
     * are saved there and gallery picks are copied there.
     */
    public File photoDir;
    /**
     * Appended to the description after " Permits: " when the permit box is checked.
     */
    public String permits;
    /**
     * The description text captured in onDestroyView; it stays null until a view has been
     * destroyed, and onSaveInstanceState stores whatever it holds.
     */
    public String savedDescription;

    public boolean uploadFailed;
    public boolean isUploading;

    @Keep
    public enum PickerType {
        /**
         * Gallery pick: the file is copied into photoDir before use and gets no GPS tags written.
         */
        TYPE_IMAGE,
        /**
         * Camera capture saved straight into photoDir; the last known location is written into its
         * EXIF GPS tags.
         */
        TYPE_PHOTO
    }

    /**
     * Remembered between choosePicker and onActivityResult, because the picker result alone does
     * not say which source produced the file.
     */
    public PickerType pickerType;
    /**
     * Entry n here, entry n in thumbImagePaths and entry n in chosenImages describe the same
     * picture; every add and removal below touches all three.
     */
    public ArrayList<String> originalImagePaths = new ArrayList<>();
    public ArrayList<String> thumbImagePaths = new ArrayList<>();
    public ArrayList<ChosenImage> chosenImages = new ArrayList<>();

    /**
     * The selected segment's polylines as they were before the first edit, captured only once so
     * repeated edits keep the real original.
     */
    public List<List<LatLng>> originalSegments;
    /**
     * Roads the user drew as missing blocks (request code 124), saved with the draft for meters.
     */
    public List<List<LatLng>> missedBlocks;

    /**
     * Runs after the last photo upload succeeds, and may also be called from elsewhere. It closes
     * the screen with RESULT_OK only while the fragment is attached and the activity is not
     * already finishing, but the broadcast, the toast and the draft removal happen either way.
     */
    public static void onUploadComplete(UpdateSpaceFragment update) {
        if (update.isAdded() && !update.getActivity().isFinishing()) {
            update.getActivity().setResult(Activity.RESULT_OK, update.getActivity().getIntent());
            ((UpdateSpaceActivity) update.getActivity()).supportFinishAfterTransition();
        }

        update.broadcastManager.sendBroadcast(new Intent("com.melnerio.consumer.parking_updated"));

        // Shown only when no images are left in chosenImages.
        if (update.chosenImages.size() == 0) {
            ToastUtils.showToast(R.string.upload_successful, Toast.LENGTH_SHORT);
        }

        // The draft for this space is removed because its data has been sent.
        SpaceUpdatesPreferences.removeUpdate(update.space.id);
    }

    /**
     * The Wi-Fi upload button is usable only when at least one original image path is queued.
     */
    public final void updateWifiButton() {
        if (originalImagePaths.size() == 0) {
            uploadViaWifiBtn.setEnabled(false);
        } else {
            uploadViaWifiBtn.setEnabled(true);
        }
    }

    public final void updateImageCountLabel() {
        // getString needs an attached fragment, so a call that arrives after detaching (from an
        // upload callback, for example) leaves the label as it was.
        if (isAdded()) {
            viewAllImagesBtn.setText(String.format(getString(R.string.view_all_photos), chosenImages.size()));
        }
    }

    /**
     * Tapping anywhere on the row toggles the box inside it.
     */
    @OnClick(R.id.checkboxLayer)
    public void onCheckBoxClicked(View checkBoxLayer) {
        // This relies on the row layout: child 1 of the row is a ViewGroup whose first child is
        // the CheckBox; any other structure throws ClassCastException here.
        CheckBox checkBox = (CheckBox) ((ViewGroup) ((ViewGroup) checkBoxLayer).getChildAt(1)).getChildAt(0);
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Reads the target space from the arguments, loads the shared draft store once per process and
     * derives photoDir; onActivityCreated relies on the store having been loaded here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MelnerioActivity) getActivity();
        arguments = getArguments();
        user = new User();
        analytics = new AnalyticsTracker();
        voiceHelper = new VoiceHelper(this);
        // Read once and reused as device_id in every request.
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        if (arguments != null) {
            facilityId = arguments.getString("f_id");
            meterId = arguments.getString("pk_meter");
            segmentId = arguments.getString("pk_segment");

            // Only the bundle that matches the id is parsed: "facility" when f_id is present,
            // otherwise "meter" when pk_meter is present.
            if (facilityId != null) {
                space = Facility.createFromBundle(arguments.getBundle("facility"));
            } else if (meterId != null) {
                space = Meter.createFromBundle(arguments.getBundle("meter"));
            }
        }

        // load the preferences
        Context context = getContext();
        // The store is static, so this block runs only for the first fragment in the process;
        // later fragments reuse the same updates list.
        if (SpaceUpdatesPreferences.prefs == null) {
            SpaceUpdatesPreferences.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SpaceUpdatesPreferences.gson = new Gson();
            SpaceUpdatesPreferences.logger.trace("Loading preferences");
            // A missing key falls back to "[]", which gives an empty list rather than null.
            SpaceUpdatesPreferences.updates = SpaceUpdatesPreferences.gson.fromJson(
                    SpaceUpdatesPreferences.prefs.getString("SAVED_SPACES_UPDATES", "[]"),
                    SpaceUpdatesPreferences.spaceUpdatesType);

            // drop updates without an id
            Iterator<SpaceUpdatesPreferences.SpaceUpdate> updateIterator = SpaceUpdatesPreferences.updates.iterator();
            // Drafts without an id are dropped here because onActivityCreated calls
            // update.id.equals on every entry.
            while (updateIterator.hasNext()) {
                if (updateIterator.next().id == null) {
                    updateIterator.remove();
                }
            }

            // drop missing image paths together with their thumbnails
            for (SpaceUpdatesPreferences.SpaceUpdate update : SpaceUpdatesPreferences.updates) {
                // A null original path is removed along with the thumbnail at the same index;
                // index advances only past kept entries. Example: originals [a, null, b] and
                // thumbs [ta, tx, tb] become [a, b] and [ta, tb].
                Iterator<String> pathIterator = update.originalImagesPaths.iterator();
                int index = 0;
                while (pathIterator.hasNext()) {
                    if (pathIterator.next() == null) {
                        pathIterator.remove();
                        update.thumbImagesPaths.remove(index);
                        continue;
                    }
                    index++;
                }
            }
        }

        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // The folder depends on facilityId, so with a facility id present the meter id is ignored;
        // mkdirs is called in choosePicker, not here.
        photoDir = new File(Environment.getExternalStorageDirectory(), "LotFinder/" + (facilityId == null ? meterId : facilityId));

    }

    /**
     * Binds the views, fills the address and the meter-only controls, and logs the start event
     * with the space id and the last known location.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.update_lot_layout, container, false);

        ButterKnife.bind(this, view);

        // The Wi-Fi upload button only appears when the device is not on Wi-Fi.
        if (!ConnectivityUtils.isWifiConnected(activity)) {
            uploadViaWifiBtn.setVisibility(View.VISIBLE);
        }

        if (arguments != null) {
            spaceAddress.setText(ToastUtils.normalize(space.mainAddress()));

            // When the normalized main address is empty, the space name is shown instead.
            if (spaceAddress.getText() != null && spaceAddress.getText().length() < 1) {
                spaceAddress.setText(ToastUtils.normalize(space.name));
            }

            if (meterId != null) {
                collapseMeterPointsView.setVisibility(View.VISIBLE);
                // The picker shows MeterUploadBean.NOT_AVAILABLE as its initial label and starts
                // at the default value that submitUpdate treats as "unchanged".
                availableSpacesNumbpick.setInitValueString(MeterUploadBean.NOT_AVAILABLE);
                availableSpacesNumbpick.setValue(MeterUploadBean.SPACES_AVAILABLE_DEFAULT);

                // An open meter hides the "parking allowed" report and a closed one hides the
                // "parking not allowed" report, so the user can only contradict the current state.
                if (space.isOpen()) {
                    parkingAllowedLayout.setVisibility(View.GONE);
                } else {
                    parkingNotAllowedLayout.setVisibility(View.GONE);
                }
            }
        }

        // Analytics data is best effort: a JSONException is printed and the view is still
        // returned.
        try {
            JSONObject properties = new JSONObject();
            if (space instanceof Facility) {
                properties.put("lot_id", space.id);
            } else if (space instanceof Meter) {
                properties.put("meter_id", space.id);
            }

            Location location = LocationTracker.getLastLocation();
            if (location != null) {
                properties.put("lat", String.valueOf(location.getLatitude()));
                properties.put("lng", String.valueOf(location.getLongitude()));
            }

            JSONObject userProperties = new JSONObject();
            userProperties.put("$first_name", user.firstName);
            userProperties.put("$last_name", user.lastName);
            userProperties.put("$email", user.email);

            // The start event carries lot_id or meter_id plus lat/lng when a location is known;
            // userProperties is built but not passed to this call.
            MelnerioApplication.mixpanel.track("collector - update parking - start", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Restores the form in priority order: the saved instance state first, then a stored draft for
     * this space; after that it rebuilds chosenImages from the path lists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize the asset uploader
        WifiDataLoader.initialize(getActivity(), true);

        // check update info
        String spaceId = space.id;
        // Linear search by space id; the first matching draft is used.
        SpaceUpdatesPreferences.SpaceUpdate currentUpdate = null;
        for (SpaceUpdatesPreferences.SpaceUpdate update : SpaceUpdatesPreferences.updates) {
            if (update.id.equals(spaceId)) {
                currentUpdate = update;
                break;
            }
        }

        // process savedInstanceState
        if (savedInstanceState != null) {
            // Each key is checked separately, so a state saved without images keeps the empty
            // lists created with the fields.
            if (savedInstanceState.containsKey("chooser_type")) {
                pickerType = (PickerType) savedInstanceState.get("chooser_type");
            }

            if (savedInstanceState.containsKey("original_images_paths")) {
                originalImagePaths = savedInstanceState.getStringArrayList("original_images_paths");
                // The thumbnail list is read together with the originals, which keeps the two
                // lists the same length when both were saved by onSaveInstanceState.
                thumbImagePaths = savedInstanceState.getStringArrayList("thumb_images_paths");
            }

            if (savedInstanceState.containsKey("update_desc")) {
                descriptionTxt.setText(savedInstanceState.getString("update_desc"));
            }

            // Runs before chosenImages is rebuilt; it only depends on originalImagePaths, so the
            // order does not matter here.
            updateWifiButton();
        }
        // check for saved updates
        else if (currentUpdate != null) {
            // The draft's lists are assigned by reference, so later additions to the image lists
            // also change the draft object held in the shared store.
            descriptionTxt.setText(currentUpdate.description);
            pickerType = currentUpdate.pickerType;
            originalImagePaths = currentUpdate.originalImagesPaths;
            thumbImagePaths = currentUpdate.thumbImagesPaths;

            // For meters, the draft's space count, edited polylines and missing blocks replace the
            // values loaded from the arguments.
            if (space instanceof Meter) {
                availableSpacesNumbpick.setValue(currentUpdate.availableSpacesNum);
                ((Meter) space).getSelectedSegment().polylines = currentUpdate.polylines;
                missedBlocks = currentUpdate.missedBlock;
            }
        }

        // Rebuilt from scratch so that repeated calls do not duplicate entries.
        chosenImages.clear();

        // A thumbnail list shorter than the originals makes get(i) throw; the exception is caught
        // and only that image is skipped.
        for (int i = 0; i < originalImagePaths.size(); i++) {
            try {
                ChosenImage chosenImage = new ChosenImage();
                chosenImage.setOriginalPath(originalImagePaths.get(i));
                chosenImage.setThumbnailPath(thumbImagePaths.get(i));
                chosenImages.add(chosenImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateImageCountLabel();
        updateWifiButton();
    }

    /**
     * Dispatches results by request code: 123 edited segments, 124 missing roads, 2404 a picked
     * image, 126 an edited image list, 10101 speech recognition. Any non-OK result shows a toast,
     * and every path except a failed voice parse falls through to the superclass call at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.trace("Called onActivityResult");

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 123:
                    // Both 123 and 124 read the extra new_segments_positions; an empty or missing
                    // list leaves the current polylines untouched.
                    List<List<LatLng>> newSegments = (List<List<LatLng>>) data.getSerializableExtra("new_segments_positions");

                    if (newSegments != null && !newSegments.isEmpty()) {
                        // Only the first edit records the original polylines; a later edit would
                        // otherwise save already-edited lines as the original.
                        if (originalSegments == null) {
                            originalSegments = ((Meter) space).getSelectedSegment().polylines;
                        }
                        ((Meter) space).getSelectedSegment().polylines = newSegments;
                    }

                    // Set even when no segments came back, so any completed edit marks the
                    // position/length error.
                    positionLengthChkbx.setChecked(true);
                    break;
                case 124:
                    List<List<LatLng>> missedRoads = (List<List<LatLng>>) data.getSerializableExtra("new_segments_positions");

                    if (missedRoads != null && !missedRoads.isEmpty()) {
                        // Replaces, rather than merges with, earlier missing blocks.
                        missedBlocks = missedRoads;
                    }
                    break;
                case 2404:
                    ChosenImage chosenImage = new ChosenImage();
                    // Reads the file the image picker returned in the result intent.
                    File pickedFile = ImagePicker.Companion.getFile(data);

                    File newFile = null;

                    try {
                        // Gallery files are copied into photoDir under a random name so that later
                        // deletion after upload only removes the app's copy; camera files are
                        // already in photoDir.
                        if (pickerType == PickerType.TYPE_IMAGE) {
                            newFile = new File(photoDir + "/" + MiscUtilsKt.randomFileName(pickedFile));
                            MiscUtilsKt.copyFile(pickedFile, newFile);
                        }

                        // The compressed file becomes the thumbnail and the copied or captured
                        // file stays the original.
                        File compressedImageFile = MiscUtilsKt.compressImage(newFile != null ? newFile : pickedFile, photoDir);
                        chosenImage.setOriginalPath(newFile != null ? newFile.getPath() : pickedFile.getPath());
                        chosenImage.setThumbnailPath(compressedImageFile.getPath());

                        // At the limit of 20 the image is not added to any list and the method
                        // returns without reaching the superclass call.
                        if (isMaxImagesReached()) {
                            return;
                        }

                        Location location = LocationTracker.getLastLocation();

                        // GPS tags are written only for camera photos and only when a location fix
                        // exists; otherwise getPhotoLocation later falls back to the space
                        // position.
                        if (location != null) {
                            if (pickerType == PickerType.TYPE_PHOTO) {
                                try {
                                    ExifInterface exifInterface = new ExifInterface(chosenImage.getOriginalPath());
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, CoordinateFormatter.formatDms(location.getLatitude()));
                                    // EXIF stores an unsigned value plus a hemisphere letter:
                                    // latitude -33.9 is written as the formatted 33.9 with
                                    // reference "S".
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, CoordinateFormatter.formatDms(location.getLongitude()));
                                    exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
                                    exifInterface.saveAttributes();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // All three lists grow together, which keeps their indexes aligned.
                        chosenImages.add(chosenImage);
                        originalImagePaths.add(chosenImage.getOriginalPath());
                        thumbImagePaths.add(chosenImage.getThumbnailPath());

                        updateWifiButton();
                        updateImageCountLabel();

                    } catch (IOException e) {
                        // An IOException from copying or compressing is shown as a toast, and
                        // nothing is added to the lists.
                        ToastUtils.showToast(e.getLocalizedMessage(), Toast.LENGTH_LONG);
                        e.printStackTrace();
                    }

                    break;
                case 126:
                    // The returned lists replace all three local lists outright, for example after
                    // images were removed on another screen; the count label is not refreshed in
                    // this branch.
                    chosenImages = data.getParcelableArrayListExtra("images");
                    originalImagePaths = data.getStringArrayListExtra("originalImagesPaths");
                    thumbImagePaths = data.getStringArrayListExtra("thumbImagesPaths");

                    updateWifiButton();

                    break;
                case 10101:
                    ArrayList<String> voicesMatches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first recognition result is parsed.
                    String match = voicesMatches.get(0);

                    if (match != null && !match.isEmpty()) {
                        // Example: for the text "<spaces keyword> 5 <description keyword> broken
                        // sign <submit keyword>", the submit part is cut off first, then
                        // everything after the description keyword becomes "broken sign" and is
                        // cut off too, leaving the spaces keyword followed by 5.
                        String command = match.toLowerCase().replace(".", "");
                        int spacesIndex = command.indexOf(voiceHelper.spacesKeyword);
                        int descriptionIndex = command.indexOf(voiceHelper.descriptionKeyword);
                        int submitIndex = command.indexOf(voiceHelper.submitKeyword);

                        // Anything after the submit keyword is discarded.
                        if (submitIndex != -1) {
                            command = command.substring(0, submitIndex);
                        }

                        // everything after the description keyword is the description
                        if (descriptionIndex != -1) {
                            // The description starts right after the keyword and is trimmed; the
                            // command is then shortened so the spaces parse only sees the text
                            // before the description.
                            String description = command.substring(voiceHelper.descriptionKeyword.length() + descriptionIndex).trim();
                            command = command.substring(0, descriptionIndex);
                            voiceHelper.fragment.descriptionTxt.setText(description);
                        }

                        if (spacesIndex != -1) {
                            try {
                                // The text is split on the spaces keyword and piece [1] must be an
                                // integer; a missing piece or non-numeric text is reported as not
                                // recognized.
                                voiceHelper.fragment.availableSpacesNumbpick.setValue(Integer.parseInt(command.split(voiceHelper.spacesKeyword)[1].trim()));
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                voiceHelper.onNotRecognized();
                                // The superclass is called here because the early return skips the
                                // call at the end of the method.
                                super.onActivityResult(requestCode, resultCode, data);
                                return;
                            }
                        }

                        // Submitting runs only after the description and count have been applied,
                        // so the request carries them; a notification sound is played afterwards.
                        if (submitIndex != -1) {
                            voiceHelper.fragment.submitUpdate(true);

                            try {
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                RingtoneManager.getRingtone(MelnerioApplication.instance, notification).play();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        voiceHelper.onNotRecognized();
                    }
                    break;
                default:
            }
        } else {
            // Result code 64 carries an error text under extra.error; any other non-OK code is
            // treated as a cancellation.
            if (resultCode == 64) {
                String error = null;

                if (data != null) {
                    error = data.getStringExtra("extra.error");
                }

                ToastUtils.showToast(error == null ? "Unknown Error!" : error, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showToast("Task Cancelled", Toast.LENGTH_SHORT);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The image paths and the picker type survive recreation here; the description comes from
     * savedDescription rather than from the live text view.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("chooser_type", pickerType);
        outState.putStringArrayList("original_images_paths", originalImagePaths);
        outState.putStringArrayList("thumb_images_paths", thumbImagePaths);
        outState.putString("update_desc", savedDescription);
    }

    /**
     * Adds the map as a child fragment under the tag "map", or reuses the one already restored,
     * then chooses between the map mode and the expanded form.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment fragment = (SupportMapFragment) fragmentManager.findFragmentByTag("map");

        // The tag lookup finds a map fragment restored after a configuration change, so a second
        // map is not added.
        if (fragment == null) {
            fragment = new MapFragmentWithTouch();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.map_wrapper, fragment, "map");
            transaction.commit();
            // Forces the commit to run now so the map fragment is attached before getMapAsync is
            // called on it.
            fragmentManager.executePendingTransactions();
        }

        // In automatic block selection mode every panel is collapsed and the map is shown and
        // loaded; otherwise the map is never requested and the first three panels are expanded.
        if (ParkingPrefs.automaticBlockSelection) {
            collapseAddressView.collapse();
            collapsePhotosView.collapse();
            collapseDescriptionView.collapse();
            collapseMeterPointsView.collapse();

            fragment.getMapAsync(UpdateSpaceFragment.this);
            mapLayout.setVisibility(View.VISIBLE);
        } else {
            collapseAddressView.expand();
            collapsePhotosView.expand();
            collapseDescriptionView.expand();
        }
    }

    /**
     * Only internal users are asked for location here, first through the permission flow (request
     * code 109) when permissions are missing, otherwise by starting the tracker directly.
     */
    @Override
    public void onStart() {
        super.onStart();

        // request location through ensureLocation
        if (ParkingPrefs.userInternalMode) {
            // ask for permissions if not yet granted
            if (!LocationPermissions.hasLocationPermissions(activity)) {
                activity.getString(android.R.string.yes);
                PermissionRequestFragment.request(activity, 109, LocationPermissions.LOCATION_PERMISSIONS, new Rationale(
                        activity.getString(R.string.permissions_dialog_title_denied),
                        activity.getString(R.string.permissions_location_warning),
                        activity.getString(android.R.string.yes),
                        activity.getString(android.R.string.no),
                        false,
                        true,
                        new Rationale.OnPermissionResult() {
                            @Override
                            public void onResult(boolean isAllGranted) {
                                // After a grant, tracking starts and ensureLocation runs, which
                                // shows the waiting toast if no fix exists yet.
                                if (isAllGranted) {
                                    LocationTracker.start(getActivity(), true);
                                    ensureLocation(UpdateSpaceFragment.this);
                                } else {
                                    ToastUtils.showToast(getString(R.string.location) + " " + getString(R.string.permission_denied), Toast.LENGTH_LONG);
                                }
                            }
                        }));
            } else {
                requestLocationIfMissing();
            }
        }
    }

    /**
     * Static entry point that forwards to requestLocationIfMissing on the given fragment.
     */
    public static void ensureLocation(UpdateSpaceFragment update) {
        update.requestLocationIfMissing();
    }

    /**
     * Registers the loaded callback before moving the camera, so onMapLoaded runs once tiles are
     * drawn for the final view.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMapLoadedCallback(this);

        // create bounds that is any point + all the block points
        LatLngBounds.Builder mapBounds = new LatLngBounds.Builder();
        // The bounds always contain the space position, so build() has at least one point even for
        // a facility.
        mapBounds = mapBounds.include(space.pos);

        // For a meter, only the selected segment's polylines widen the bounds, while onMapLoaded
        // draws every segment.
        if (space instanceof Meter) {
            for (List<LatLng> polyline : ((Meter) space).getSelectedSegment().polylines) {
                for (LatLng latLng : polyline) {
                    mapBounds = mapBounds.include(latLng);
                }
            }
        }

        // The int cast applies to the scaled product. Example: onePixel 2.75 gives a padding of
        // 82 px.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(mapBounds.build(), (int) (AppConfig.onePixelDp * 30));
        this.googleMap.moveCamera(cameraUpdate);
    }

    @Override
    public void onMapLoaded() {
        // Guards against drawing the marker and polylines twice.
        if (marker != null) {
            return;
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(space.getMarkerPos());
        markerOptions.icon(space.getMarkerBitmapDescriptor(activity));
        marker = googleMap.addMarker(markerOptions);

        if (space instanceof Meter) {
            Meter meter = (Meter) space;

            // Every segment of the meter is drawn with the meter's block color at 3 dp width,
            // converted to pixels by onePixelDp.
            for (Meter.Segment segment : meter.segments) {
                // draw segments
                for (List<LatLng> polyline : segment.polylines) {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.addAll(polyline);
                    polylineOptions.color(meter.getBlockColor());
                    polylineOptions.width(AppConfig.onePixelDp * 3);

                    googleMap.addPolyline(polylineOptions);
                }
            }
        }
    }

    /**
     * Saves the current form as a draft keyed by the space id and writes the whole store to
     * preferences straight away.
     */
    public void saveSpaceUpdate() {
        SpaceUpdatesPreferences.SpaceUpdate update = new SpaceUpdatesPreferences.SpaceUpdate();
        update.description = descriptionTxt.getText().toString();
        update.id = space.id;
        update.pickerType = this.pickerType;
        // The lists are stored by reference, so the draft keeps following later changes to them
        // until it is serialized.
        update.originalImagesPaths = originalImagePaths;
        update.thumbImagesPaths = thumbImagePaths;

        if (space instanceof Meter) {
            // Meter-only fields; facility drafts leave them unset.
            update.availableSpacesNum = availableSpacesNumbpick.getValue();
            update.polylines = ((Meter) space).getSelectedSegment().polylines;
            update.missedBlock = missedBlocks;
        }

        // addUpdate receives the new draft; saveUpdates then writes the store using the context.
        SpaceUpdatesPreferences.addUpdate(update);

        // save
        SpaceUpdatesPreferences.saveUpdates(getContext());
    }

    /**
     * The text view is gone after this point, so its text is captured for onSaveInstanceState.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        savedDescription = descriptionTxt.getText().toString();
    }

    /**
     * Writes the shared store on every destroy, including drafts added by saveSpaceUpdate or
     * removed by onUploadComplete.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // save the updates every time
        SpaceUpdatesPreferences.saveUpdates(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows a toast and starts tracking only when no last location exists; with a fix present
     * nothing happens.
     */
    public final void requestLocationIfMissing() {
        if (LocationTracker.getLastLocation() == null) {
            ToastUtils.showToast(R.string.waiting_for_location, Toast.LENGTH_SHORT);
            LocationTracker.start(getActivity(), true);
        }
    }

    /**
     * The limit counts original paths: with 20 queued, the 21st pick is refused and the user is
     * told the limit.
     */
    @SuppressLint("StringFormatMatches")
    public final boolean isMaxImagesReached() {
        if (originalImagePaths.size() >= 20) {
            ToastUtils.showToast(String.format(getString(R.string.maximum_images), 20), Toast.LENGTH_LONG);
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Picks the position that reports a photo: the EXIF GPS tags when all four are present,
     * otherwise the space's own position, which is also used when exif is null.
     */
    public final LatLng getPhotoLocation(ExifInterface exif) {
        double fileLat;
        double fileLong;

        if (exif == null) {
            fileLat = space.pos.latitude;
            fileLong = space.pos.longitude;
        } else {
            // use the photo's GPS tags if present, else the space position
            String imageLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String imageLatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String imageLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String imageLongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            if (imageLatitude != null &&
                    imageLatitudeRef != null &&
                    imageLongitude != null &&
                    imageLongitudeRef != null) {
                // Any latitude reference other than "N" is taken as south and negated; example:
                // ref "S" with a parsed 33.5 gives -33.5. The parsed value passes through float,
                // so it keeps about seven significant digits.
                fileLat = imageLatitudeRef.equals("N") ?
                        ConnectivityUtils.parseCoordinate(imageLatitude).floatValue() :
                        0.0F - ConnectivityUtils.parseCoordinate(imageLatitude).floatValue();

                fileLong = imageLongitudeRef.equals("E") ?
                        ConnectivityUtils.parseCoordinate(imageLongitude).floatValue() :
                        0.0F - ConnectivityUtils.parseCoordinate(imageLongitude).floatValue();
            } else {
                fileLat = space.pos.latitude;
                fileLong = space.pos.longitude;
            }
        }

        return new LatLng(fileLat, fileLong);
    }

    /**
     * Uploads one photo with the form context (ids, type, location, description); on success it
     * deletes the local files and recurses on the next head of chosenImages, so a batch runs
     * sequentially until the list is empty.
     */
    public void uploadImage(String photoPath, final String issue) {
        final RequestParams params = new RequestParams();
        final File photoFile = new File(photoPath);
        final ProgressDialog progress;
        ExifInterface exif = null;

        // A missing file aborts this upload with a toast and no request is sent; an unreadable
        // EXIF block only shows a toast and the upload continues with the space position.
        try {
            // check if file exists before we try to upload
            if (!photoFile.exists()) {
                throw new FileNotFoundException();
            }

            params.put("lot_image", photoFile);
            exif = new ExifInterface(photoPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(R.string.image_not_found, Toast.LENGTH_LONG);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showToast(R.string.failed_load_image_device, Toast.LENGTH_LONG);
        }

        params.put("pub_id", AppConfig.publisherId);
        params.put("device_id", deviceId);

        // An empty issue string means no pk_data_issue parameter; a null issue would throw here.
        if (!issue.isEmpty()) {
            params.put("pk_data_issue", issue);
        }

        // Facility uploads are typed "Lot" and meter uploads "On Street", mirroring the ids sent
        // in submitUpdate.
        if (facilityId != null) {
            params.put("f_id", facilityId);
            params.put("lot_asset_type", "Lot");
        } else if (meterId != null) {
            params.put("pk_meter", meterId);
            params.put("lot_asset_type", "On Street");
        }

        if (segmentId != null) {
            params.put("pk_segment", segmentId);
        }

        // With exif still null after a read failure, the photo is placed at the space position.
        LatLng latLng = getPhotoLocation(exif);
        params.put("f_lat", String.valueOf(latLng.latitude));
        params.put("f_lon", String.valueOf(latLng.longitude));

        if (user.loggedIn) {
            params.put("user", user.primaryKey);
        }

        params.put("desc", descriptionTxt.getText().toString());

        // The progress dialog needs an attached activity; when detached the upload still runs with
        // progress null, and onProgress checks for that.
        if (isAdded()) {
            progress = new ProgressDialog(getActivity());
            progress.setMessage(activity.getString(R.string.uploading_photo));
            progress.setIndeterminate(false);
            progress.setMax(100);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setCancelable(true);
            progress.show();
        } else {
            progress = null;
        }

        // send to server
        AsyncHttpClient client = new AsyncHttpClient();
        // 120000 ms, so a single photo upload may take up to two minutes.
        client.setTimeout(120000);
        client.post(AppConfig.getAssetUrl(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The success path logs the response and the analytics event before touching the
                // queue, so the event is sent even if the file cleanup fails.
                analytics.logResponse(bytes, i);

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("image", photoFile.getName());
                    properties.put("user_id", user.primaryKey);
                    properties.put("user_email", user.email);
                    properties.put("pub_id", AppConfig.publisherId);
                    properties.put("device_id", deviceId);

                    if (!issue.isEmpty()) {
                        properties.put("pk_data_issue", issue);
                    }

                    if (space instanceof Facility) {
                        properties.put("f_id", space.id);
                        properties.put("lot_asset_type", "Lot");
                    } else if (space instanceof Meter) {
                        properties.put("pk_meter", space.id);
                        properties.put("lot_asset_type", "On Street");
                    }

                    MelnerioApplication.mixpanel.track(MelnerioApplication.instance.getString(R.string.upload_success), properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Uploads run one at a time: the head of chosenImages is taken as the image just
                // sent, its thumbnail and original files are deleted, and the next head is
                // uploaded. Reordering chosenImages while a request is in flight would delete the
                // wrong files. The matching entries in originalImagePaths and thumbImagePaths are
                // removed as well.
                ChosenImage chosenImage = chosenImages.remove(0);
                originalImagePaths.remove(chosenImage.getOriginalPath());
                thumbImagePaths.remove(chosenImage.getThumbnailPath());
                new File(chosenImage.getThumbnailPath()).delete();
                new File(chosenImage.getOriginalPath()).delete();
                updateImageCountLabel();

                // The next upload starts only from this success callback, so one request at a time
                // is in flight.
                if (chosenImages.size() != 0) {
                    ChosenImage nextImage = chosenImages.get(0);
                    uploadImage(nextImage.getOriginalPath(), issue); // process the next image
                } else {
                    onUploadComplete(UpdateSpaceFragment.this);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Example: 512 of 2048 bytes written gives 25.0, shown as 25 on the 0–100 bar.
                double progressPercentage = ((double) bytesWritten / (double) totalSize) * 100;

                if (progress != null && progress.isShowing()) {
                    progress.setProgress((int) progressPercentage);
                }
            }

            // A failure stops the chain: the image stays at the head of the lists with its files
            // in place, so a later upload would start with it again.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                analytics.logResponse(bytes, i);
                uploadFailed = false;
                MelnerioApplication.mixpanel.track(activity.getString(R.string.upload_failed));
                // No connectivity service or no active network produces a generic network message;
                // otherwise the status code and exception message are shown.
                ConnectivityManager cn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                // this should only check for network availability of the device and not whether a particular site is up
                if (cn == null || cn.getActiveNetworkInfo() == null) {
                    ToastUtils.showToast(R.string.outcome_network_error, Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(activity.getString(R.string.upload_failed) + " " + i + " : " + throwable.getMessage(), Toast.LENGTH_SHORT);
                }

                try {
                    JSONObject properties = new JSONObject();
                    properties.put("image", photoFile.getName());
                    properties.put("user_id", user.primaryKey);
                    properties.put("user_email", user.email);
                    properties.put("pub_id", AppConfig.publisherId);
                    properties.put("device_id", deviceId);

                    if (!issue.isEmpty()) {
                        properties.put("pk_data_issue", issue);
                    }

                    if (space instanceof Facility) {
                        properties.put("f_id", space.id);
                        properties.put("lot_asset_type", "Lot");
                    } else if (space instanceof Meter) {
                        properties.put("pk_meter", space.id);
                        properties.put("lot_asset_type", "On Street");
                    }

                    MelnerioApplication.mixpanel.track(MelnerioApplication.instance.getString(R.string.upload_failed), properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Both upload buttons are disabled while a request is running so no second upload can
            // start from the UI.
            @Override
            public void onStart() {
                logger.trace("Upload begin");

                if (isAdded()) {
                    uploadBtn.setEnabled(false);
                    uploadViaWifiBtn.setEnabled(false);
                }
            }

            // Re-enables the buttons and closes the progress dialog for both success and failure.
            @Override
            public void onFinish() {
                logger.trace("Asset upload finish");
                if (isAdded()) {
                    uploadBtn.setEnabled(true);
                    uploadViaWifiBtn.setEnabled(true);

                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Starts the camera or the gallery picker after the limit and permission checks; when
     * permissions are missing it asks for them (request code 111) and calls itself again from the
     * result callback.
     */
    public final void choosePicker(PickerType type) {
        if (isMaxImagesReached()) {
            return;
        }

        pickerType = type;
        List<String> permissions = new ArrayList<>();

        // check for camera permission
        int cameraRequest = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
        int storageRequest = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Camera captures need the camera permission, and the location permissions are requested
        // alongside it because the photo later gets GPS tags.
        if (cameraRequest != PackageManager.PERMISSION_GRANTED && type == PickerType.TYPE_PHOTO) {
            permissions.add(android.Manifest.permission.CAMERA);
            permissions.addAll(Arrays.asList(LocationPermissions.LOCATION_PERMISSIONS));
        }

        // Storage permission is needed for both sources, since files end up in photoDir.
        if (storageRequest != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // if permission needs to be requested
        if (permissions.size() != 0) {
            activity.getString(android.R.string.yes);
            PermissionRequestFragment.request(activity, 111, permissions.toArray(new String[permissions.size()]),
                    new Rationale(
                            activity.getString(R.string.permissions_dialog_title_denied),
                            activity.getString(R.string.permissions_camera_card_warning),
                            activity.getString(android.R.string.yes),
                            activity.getString(android.R.string.no),
                            false,
                            true,
                            new Rationale.OnPermissionResult() {
                                @Override
                                public void onResult(boolean isAllGranted) {
                                    // The permissions are read again rather than trusting
                                    // isAllGranted, because a denied location permission must not
                                    // block a retry.
                                    int cameraRequest = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);
                                    int storageRequest = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                    // The retry requires storage permission, and camera permission
                                    // only for camera captures. Location permission is not required here.
                                    if ((cameraRequest == PackageManager.PERMISSION_GRANTED || pickerType != PickerType.TYPE_PHOTO) && storageRequest == PackageManager.PERMISSION_GRANTED) {
                                        choosePicker(pickerType);
                                    } else {
                                        ToastUtils.showToast(getString(R.string.permissions_dialog_title_denied) + ": " + getString(R.string.permissions_camera_card_warning), Toast.LENGTH_LONG);
                                    }
                                }
                            }));

            return;
        }

        // photoDir must exist before the camera saves into it or a gallery file is copied there.
        photoDir.mkdirs();

        // The gallery picker has no saveDir; its file is copied into photoDir in onActivityResult.
        if (type == PickerType.TYPE_PHOTO) {
            new ImagePicker.Builder(this)
                    .provider(ImageProvider.CAMERA)
                    .saveDir(photoDir)
                    .start();
        } else if (type == PickerType.TYPE_IMAGE) {
            new ImagePicker.Builder(this)
                    .provider(ImageProvider.GALLERY)
                    .start();
        }
    }

    /**
     * Builds the issue request from the form and posts it; meter-specific error flags are added
     * only when meterId is set, and the response is handled by UpdateSpaceResponseHandler.
     */
    public void submitUpdate(final boolean isPhotoSave) {
        // Any construction state without a description blocks the upload with a warning, before
        // any analytics or request work happens.
        if (constructionChkbx.isChecked()
                && (constructionEnded
                || constructionEndDateSet
                || constructionEndUnknown)
                && descriptionTxt.getText().toString().isEmpty()) {
            ToastUtils.showToast(R.string.construction_upload_warning, Toast.LENGTH_LONG);
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            if (space instanceof Facility) {
                properties.put("lot_id", space.id);
            } else if (space instanceof Meter) {
                properties.put("meter_id", space.id);
            }

            Location location = LocationTracker.getLastLocation();
            if (location != null) {
                properties.put("lat", String.valueOf(location.getLatitude()));
                properties.put("lng", String.valueOf(location.getLongitude()));
            }

            MelnerioApplication.mixpanel.track("collector - update space - save", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created even when the fragment is detached; it is only shown when isAdded is true.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        RequestParams asset = new RequestParams();

        asset.put("pub_id", AppConfig.publisherId);
        asset.put("device_id", deviceId);

        if (facilityId != null) {
            asset.put("f_id", facilityId);
        } else if (meterId != null) {
            asset.put("pk_meter", meterId);

            // Both total_spaces and spaces_available carry the same picker value, and both are
            // left out when the picker still holds the default.
            if (availableSpacesNumbpick.getValue() != MeterUploadBean.SPACES_AVAILABLE_DEFAULT) {
                asset.put("total_spaces", availableSpacesNumbpick.getValue());
            }

            if (availableSpacesNumbpick.getValue() != MeterUploadBean.SPACES_AVAILABLE_DEFAULT) {
                asset.put("spaces_available", availableSpacesNumbpick.getValue());
            }

            if (segmentId != null) {
                asset.put("pk_segment", segmentId);
            }

            if (nextBlockMissingChkbx.isChecked()) {
                asset.put("b_missing_data", true);
            }

            if (pricingChkbx.isChecked()) {
                asset.put("b_pm_err_pricing", true);
            }

            if (maxParkingDurationChkbx.isChecked()) {
                asset.put("b_pm_err_max", true);
            }

            if (parkingAllowedChckbx.isChecked()) {
                asset.put("b_pm_err_no_parking", true);
            }

            if (parkingNotAllowedChckbx.isChecked()) {
                asset.put("b_pm_err_parking_allowed", true);
            }

            // Example: with description "Sign missing", the text becomes "Sign missing; " followed
            // by " Permits: " and the permits field; an empty description gets only the permits
            // part. The change is made to the visible text view.
            if (permitChkbx.isChecked()) {
                asset.put("b_pm_err_permit", true);

                if (!descriptionTxt.getText().toString().isEmpty()) {
                    descriptionTxt.append("; ");
                }
                descriptionTxt.append(" Permits: " + permits);
            }

            if (timeDayWeekChkbx.isChecked()) {
                asset.put("b_pm_err_time_date", true);
            }

            // Needs the selected segment to have at least one point; the first point of the first
            // polyline becomes the suggested start and the last point of the last polyline the
            // suggested end.
            if (positionLengthChkbx.isChecked()) {
                List<List<LatLng>> parkingRoad = ((Meter) space).getSelectedSegment().polylines;
                LatLng firstSegmentFirstPolyline = null;
                LatLng lastseg = null;

                // Example: polylines [[A, B], [C, D]] send A as the start and D as the end; with a
                // single polyline [A, B], A is the start and B the end.
                for (List<LatLng> points : parkingRoad) {
                    for (LatLng point : points) {
                        // first point of the first polyline and last point of the last polyline
                        if (parkingRoad.indexOf(points) == 0 && points.indexOf(point) == 0) {
                            asset.put("f_suggested_start_lat", point.latitude);
                            asset.put("f_suggested_start_long", point.longitude);
                            firstSegmentFirstPolyline = point;
                        } else if (parkingRoad.indexOf(points) == parkingRoad.size() - 1 && points.indexOf(point) == points.size() - 1) {
                            asset.put("f_suggested_end_lat", point.latitude);
                            asset.put("f_suggested_end_long", point.longitude);
                            lastseg = point;
                        }
                    }
                }

                // distanceBetween writes the straight-line distance in meters into results[0],
                // which is sent as b_pm_err_segment.
                float[] results = new float[2];
                Location.distanceBetween(firstSegmentFirstPolyline.latitude, firstSegmentFirstPolyline.longitude, lastseg.latitude, lastseg.longitude, results);
                asset.put("b_pm_err_segment", results[0]);
                asset.put("error_position_or_length", true);
            }

            // incorrect_offset marks that at least one error box, including construction, was
            // checked.
            if (nextBlockMissingChkbx.isChecked() || pricingChkbx.isChecked() || maxParkingDurationChkbx.isChecked()
                    || parkingAllowedChckbx.isChecked() || parkingNotAllowedChckbx.isChecked() || permitChkbx.isChecked() || timeDayWeekChkbx.isChecked()
                    || positionLengthChkbx.isChecked() || constructionChkbx.isChecked()) {
                asset.put("incorrect_offset", true);
            }

            // b_evaluation is only set for internal users who are also in flagging mode.
            if (ParkingPrefs.userInternalMode && ParkingPrefs.userFlaggingMode) {
                asset.put("b_evaluation", 1);
            }
        }

        if (user.loggedIn) {
            asset.put("user", user.primaryKey);
        }

        // Sent after the permit and any construction notes have been appended, so the server gets
        // the final text.
        asset.put("desc", descriptionTxt.getText().toString());

        // The app's versionName goes into the source field; if it cannot be read, source is left
        // out.
        try {
            asset.put("source", "Android " + getActivity().getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Can`t get app version");
        }

        // The request position is the device's last fix, not the space position; without a fix,
        // f_lat and f_long are omitted.
        Location location = LocationTracker.getLastLocation();
        if (location != null) {
            asset.put("f_lat", String.valueOf(location.getLatitude()));
            asset.put("f_long", String.valueOf(location.getLongitude()));
        }

        if (isAdded()) {
            dialog.setMessage(getString(R.string.uploading_description));
            dialog.setIndeterminate(false);
            dialog.show();
        }

        // include image details as text
        if (!chosenImages.isEmpty()) {
            // Each image contributes a text block of path, size in bytes, modification time and
            // position, with a blank line between blocks, so the server can match the photos that
            // are uploaded separately.
            ExifInterface exif;
            StringBuilder builder = new StringBuilder();
            for (ChosenImage image : chosenImages) {
                File photoFile = new File(image.getOriginalPath());
                exif = null;
                try {
                    exif = new ExifInterface(image.getOriginalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LatLng latLng = getPhotoLocation(exif);
                double fileLat = latLng.latitude;
                double fileLong = latLng.longitude;
                builder.append("originalFilename: ").append(image.getOriginalPath()).append("\n");
                builder.append("size: ").append(photoFile.length()).append("\n");

                // Formatted in the device's default time zone, with no zone marker in the text.
                String reportDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(photoFile.lastModified()));
                builder.append("datetime: ").append(reportDate).append("\n");

                builder.append("location: ").append(fileLat).append(", ").append(fileLong).append("\n");

                builder.append("\n");
            }
            asset.put("str_expected_assets", builder.toString());
        }

        // process the request
        final AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms, half the timeout of the photo upload.
        client.setTimeout(60000);
        client.setSSLSocketFactory(new SslSocketFactoryProvider().createSocketFactory());

        // The cast requires getDefaultHeaders to return a HashMap; another Map type would throw
        // ClassCastException here.
        HashMap<String, String> headerMap = (HashMap<String, String>) ConnectivityUtils.getDefaultHeaders();
        headerMap.put("V2-API", "true");
        Header[] headers = new Header[headerMap.size()];
        int i = 0;
        // Each map entry is wrapped as a request header, so the array holds exactly
        // headerMap.size() entries with V2-API included.
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            headers[i] = new HeaderEntryAdapter(this, entry);
            i++;
        }

        // The form is posted as URL-encoded data to the server's /issue path;
        // UpdateSpaceResponseHandler receives this fragment, isPhotoSave and the dialog to deal
        // with the outcome.
        client.post(getActivity(), AppConfig.getServerHost() + "/issue", headers, asset, "application/x-www-form-urlencoded", new UpdateSpaceResponseHandler(this, isPhotoSave, dialog));
    }

    /**
     * Inverts the checkbox and mirrors its new state into constructionEnded.
     */
    public void toggleConstructionEnded(CheckBox checkBox, View layout) {
        constructionEnded = !checkBox.isChecked();
        checkBox.setChecked(constructionEnded);
    }

    /**
     * Inverts the checkbox, stores the state, and when it is now checked shows the date row with a
     * default end date of tomorrow; unchecking hides the row but keeps the date.
     */
    public void toggleConstructionEndDate(CheckBox checkBox, View layout, TextView endDateTxt, View checkBoxChild) {
        constructionEndDateSet = !checkBox.isChecked();
        checkBox.setChecked(constructionEndDateSet);

        if (checkBox.isChecked()) {
            ToastUtils.showToast(R.string.construction_reminder, Toast.LENGTH_LONG);
            layout.setVisibility(View.VISIBLE);

            // An earlier pick is kept, so toggling off and on again shows the same date.
            if (constructionEndDate == null) {
                constructionEndDate = Calendar.getInstance();
                constructionEndDate.add(Calendar.DAY_OF_YEAR, 1);
            }

            endDateTxt.setText(ToastUtils.formatDate(constructionEndDate.getTime(), "MMM dd, yyyy"));
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Inverts the checkbox into constructionEndUnknown and shows the reminder toast only when it
     * becomes checked.
     */
    public void toggleConstructionUnknown(CheckBox checkBox, View layout) {
        constructionEndUnknown = !checkBox.isChecked();
        checkBox.setChecked(constructionEndUnknown);

        if (checkBox.isChecked()) {
            ToastUtils.showToast(R.string.construction_reminder, Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens the date picker at today; a valid pick replaces constructionEndDate and the shown
     * text.
     */
    public void showEndDatePicker(TextView endDateTxt, View layout) {
        Calendar calendar = Calendar.getInstance();
        DatePickerPopup datePicker = new DatePickerPopup(activity, calendar,
                (view, year, month, dayOfMonth) -> {
                    Calendar now = Calendar.getInstance();
                    // calendar1 is created after now and set only changes the date, so picking
                    // today keeps a time of day that is not before now and is accepted, while
                    // picking yesterday is rejected.
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(year, month, dayOfMonth);

                    if (calendar1.before(now)) {
                        ToastUtils.showToast(R.string.set_start_date_to_today, Toast.LENGTH_LONG);
                    } else {
                        logger.trace("Updating construction end date");
                        constructionEndDate = calendar1;
                        endDateTxt.setText(ToastUtils.formatDate(calendar1.getTime(), "MMM dd, yyyy"));
                    }
                });
        datePicker.show();
    }

    /**
     * Cancelling the construction dialog keeps the form as it was.
     */
    public static void onConstructionDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Appends one construction note to the description, choosing in order end date, unknown,
     * ended, then the bare checkbox. Example: description "Sign missing" with an unknown end
     * becomes "Sign missing; Construction: End Date: Unknown".
     */
    public void appendConstructionNote(TextView endDateTxt, DialogInterface dialogInterface, int i) {
        // The "; " separator is added only when a note will follow and the description already has
        // text, so an empty description gets no leading separator.
        if ((constructionEndDateSet || constructionEndUnknown || constructionEnded || constructionChkbx.isChecked()) && !descriptionTxt.getText().toString().isEmpty()) {
            descriptionTxt.append("; ");
        }

        if (constructionEndDateSet) {
            descriptionTxt.append("Construction: End Date:" + endDateTxt.getText().toString());
        } else if (constructionEndUnknown) {
            descriptionTxt.append("Construction: End Date: Unknown");
        } else if (constructionEnded) {
            descriptionTxt.append("Construction has ended");
        } else if (constructionChkbx.isChecked()) {
            descriptionTxt.append("Construction:");
        }
    }

    /**
     * Static helper that closes any dialog it is given, ignoring the button index.
     */
    public static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * The home button saves the current form as a draft before leaving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveSpaceUpdate();
                break;
        }

        // Returning false lets normal menu handling continue, so the activity still handles the
        // home navigation itself.
        return false;
    }
}
