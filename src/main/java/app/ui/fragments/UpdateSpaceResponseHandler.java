/*
 * Reacts to the server's reply to a parking-space update and drives the next step. onStart and
 * onFinish disable and re-enable both upload buttons and close the progress dialog. A failed
 * request, or a reply body carrying an error, resets isUploading, shows the status, and logs and
 * tracks an error event. A good reply yields the pkDataIssue id, which then goes to an upload of
 * the first chosen image, into a BaseUploadBean saved through WifiDataLoader, or nowhere when no
 * images were chosen. The space is then recorded in ParkingStore and an "updated" event is
 * tracked.
 */
package app.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.BaseUploadBean;
import com.melnerio.consumer.beans.ChosenImage;
import com.melnerio.consumer.beans.MelnerioError;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.facility.FacilityUploadBean;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.meter.MeterUploadBean;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.fragment.UpdateSpaceFragment;

import cz.msebera.android.httpclient.Header;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import app.support.AppConfig;
import app.parkings.ParkingStore;
import app.facility.WifiDataLoader;
import app.location.LocationTracker;
import app.location.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// Handles the response of a space update upload
public class UpdateSpaceResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Supplies the state this handler reads and writes: isUploading, chosenImages, the space ids,
     * the upload buttons and the form fields.
     */
    public final UpdateSpaceFragment fragment;
    /**
     * Chooses the branch that uploads only the first chosen image instead of saving them all
     * locally.
     */
    public final boolean photosOnly;
    /**
     * Closed in onFinish, and only while the fragment is still added.
     */
    public final ProgressDialog progressDialog;

    public UpdateSpaceResponseHandler(UpdateSpaceFragment fragment, boolean photosOnly, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.photosOnly = photosOnly;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Reset before any reporting, as on each error path in this handler.
        fragment.isUploading = false;
        ConnectivityManager cm = (ConnectivityManager) fragment.activity.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the network-error text is shown; otherwise the toast joins the
        // upload-failed text, the status code and the error message.
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            ToastUtils.showToast(R.string.outcome_network_error, Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToast(fragment.activity.getString(R.string.upload_failed) + " " +
                    fragment.activity.getString(R.string.status_code) + " " + statusCode +
                    " : " + error.getMessage(), Toast.LENGTH_SHORT);
        }
        // Report to crashlytics
        String msg = "UPLOAD FAILURE + space, statusCode, error " + fragment.space +
                " " + statusCode +
                " " + error;
        // A Crashlytics log line is kept as a breadcrumb for later crash reports rather than sent
        // as a report of its own.
        FirebaseCrashlytics.getInstance().log(msg);

        Parkable parkable = fragment.space;
        try {
            JSONObject properties = new JSONObject();
            // Only Facility and Meter add an id key; any other Parkable sends just the location
            // and the issue.
            if (parkable instanceof Facility) {
                properties.put("lot_id", parkable.id);
            } else if (parkable instanceof Meter) {
                properties.put("meter_id", parkable.id);
            }
            Location location = LocationTracker.getLastLocation();
            if (location != null) {
                properties.put("lat", String.valueOf(location.getLatitude()));
                properties.put("lng", String.valueOf(location.getLongitude()));
            }
            properties.put("issue_id", "HTTP status code " + statusCode + " : " + error.getMessage());
            MixpanelAPI tracker = MelnerioApplication.mixpanel;
            // Events are tracked only when the user has not opted out of Mixpanel tracking.
            if (!tracker.hasOptedOutTracking()) {
                tracker.track("collector - update space - error", properties);
            }
        } catch (JSONException e) {
            // A failed put drops the whole event; the exception is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish() {
        fragment.logger.trace("Description upload finish");
        // Enable Upload button
        if (fragment.isAdded()) {
            fragment.uploadBtn.setEnabled(true);
            fragment.uploadViaWifiBtn.setEnabled(true);
            // The isShowing check skips a dialog that is already closed.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Buttons stay disabled for the whole request; onFinish, which runs after success and failure
     * alike, re-enables them.
     */
    @Override
    public void onStart() {
        fragment.logger.trace("Upload descriptionTxt");
        // Disable Upload button
        if (fragment.isAdded()) {
            fragment.uploadBtn.setEnabled(false);
            fragment.uploadViaWifiBtn.setEnabled(false);
        }
    }

    /**
     * A successful HTTP reply can still carry an application error in its body, which
     * ToastUtils.parseError looks for.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String pkDataIssue = "";
        String response = new String(responseBody);

        fragment.logger.trace(response);
        // getAsJsonObject throws IllegalStateException if the body parses to anything other than a
        // JSON object.
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        MelnerioError error = ToastUtils.parseError(jsonObject);
        if (error != null) {
            fragment.isUploading = false;
            ToastUtils.showToast(fragment.activity.getString(R.string.upload_failed) + " HTTP status code "
                            + error.getErrorCode() + " : " + error.toString(),
                    Toast.LENGTH_SHORT);
            Parkable parkable = fragment.space;
            try {
                JSONObject properties = new JSONObject();
                if (parkable instanceof Facility) {
                    properties.put("lot_id", parkable.id);
                } else if (parkable instanceof Meter) {
                    properties.put("meter_id", parkable.id);
                }
                Location location = LocationTracker.getLastLocation();
                if (location != null) {
                    properties.put("lat", String.valueOf(location.getLatitude()));
                    properties.put("lng", String.valueOf(location.getLongitude()));
                }
                properties.put("issue_id", "HTTP status code " + error.getErrorCode() + " : " + error.toString());
                MixpanelAPI tracker = MelnerioApplication.mixpanel;
                if (!tracker.hasOptedOutTracking()) {
                    tracker.track("collector - update space - error", properties);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns before onUploadComplete, so the entered data stays in the form.
            return;
        }

        // a JSON null id is treated as missing
        if (jsonObject.has("id") && !(jsonObject.get("id") instanceof JsonNull))
            pkDataIssue = jsonObject.get("id").getAsString();

        // Without an id pkDataIssue stays empty but is still passed on. Three branches follow:
        // photosOnly with images uploads the first one, images without photosOnly are saved
        // locally, and no images ends the upload at once.
        if (fragment.chosenImages.size() != 0 && photosOnly) {
            ChosenImage chosenImage = fragment.chosenImages.get(0);
            // Only index 0 is sent here, and this branch neither resets isUploading nor calls
            // onUploadComplete.
            fragment.uploadImage(chosenImage.getOriginalPath(), pkDataIssue);
        } else if (fragment.chosenImages.size() != 0 && !photosOnly) {
            // With chosen images but no original paths, the toast asks for a photo and nothing is
            // saved, yet the upload is still completed below.
            if (fragment.originalImagePaths.size() == 0) {
                ToastUtils.showToast(R.string.update_lot_photo_required, Toast.LENGTH_LONG);
            } else {
                BaseUploadBean baseUploadBean;
                // A non-null facilityId selects a facility bean keyed by lotId; otherwise a meter
                // bean is keyed by meterId.
                if (fragment.facilityId != null) {
                    baseUploadBean = new FacilityUploadBean();
                    ((FacilityUploadBean) baseUploadBean).lotId = fragment.facilityId;
                } else {
                    baseUploadBean = new MeterUploadBean();
                    ((MeterUploadBean) baseUploadBean).pkMeter = fragment.meterId;
                }

                // segmentId is attached only to meter beans, and only when the fragment has one.
                if (baseUploadBean instanceof MeterUploadBean && fragment.segmentId != null) {
                    ((MeterUploadBean) baseUploadBean).segmentId = fragment.segmentId;
                }
                // Links the saved images to the record the server just returned.
                baseUploadBean.pkDataIssueId = pkDataIssue;
                baseUploadBean.isNewLot = false;
                baseUploadBean.deviceId = fragment.deviceId;
                baseUploadBean.pubId = AppConfig.publisherId;
                baseUploadBean.setCreatedTime(new Date());

                // The user key is set only for a logged-in user; otherwise the field keeps its
                // default.
                if (fragment.user.loggedIn) {
                    baseUploadBean.user = fragment.user.primaryKey;
                }
                baseUploadBean.desc = fragment.descriptionTxt.getText().toString();
                // The image lists are filled in step, so index i in each one refers to the same
                // chosen image.
                baseUploadBean.imagesPathList = new ArrayList<>();
                baseUploadBean.imagesPathThumbList = new ArrayList<>();
                baseUploadBean.imagesPathsUploadFailedList = new ArrayList<>();
                baseUploadBean.imagesPathsUploadedList = new ArrayList<>();
                baseUploadBean.imagesLatLngList = new ArrayList<>();
                baseUploadBean.imagesUploadProgressList = new ArrayList<>();

                for (int i = 0; i < fragment.chosenImages.size(); i++) {
                    baseUploadBean.imagesPathList.add(fragment.chosenImages.get(i).getOriginalPath());
                    baseUploadBean.imagesPathThumbList.add(fragment.chosenImages.get(i).getThumbnailPath());
                    baseUploadBean.imagesPathsUploadFailedList.add(false);
                    baseUploadBean.imagesPathsUploadedList.add(false);
                    try {
                        // The geotag is read from the original file; an IOException adds a null
                        // entry so the lists stay aligned, and a toast reports it.
                        ExifInterface exif = new ExifInterface(baseUploadBean.imagesPathList.get(i));
                        LatLng latLng = fragment.getPhotoLocation(exif);
                        baseUploadBean.imagesLatLngList.add(
                                new BaseUploadBean.LatLon(latLng.latitude, latLng.longitude));
                    } catch (IOException e) {
                        e.printStackTrace();
                        baseUploadBean.imagesLatLngList.add(null);
                        ToastUtils.showToast(R.string.failed_load_image_device, Toast.LENGTH_LONG);
                    }
                }

                // The bean is saved before chosenImages is cleared, since it was built from that
                // list.
                WifiDataLoader.saveLot(baseUploadBean);
                WifiDataLoader.pendingLots.clear();
                ToastUtils.showToast(R.string.images_saved_to_storage, Toast.LENGTH_LONG);
                fragment.chosenImages.clear();
            }
            fragment.isUploading = false;
            // Ends the upload for this branch, whether or not the bean was saved.
            UpdateSpaceFragment.onUploadComplete(fragment);
        } else {
            fragment.isUploading = false;
            UpdateSpaceFragment.onUploadComplete(fragment);
        }

        // The space is recorded as a facility when facilityId is set and as a meter otherwise;
        // this runs after every branch, the photosOnly upload included.
        if (fragment.facilityId != null) {
            ParkingStore.addParking(fragment.activity, "Facility", fragment.facilityId);
        } else {
            ParkingStore.addParking(fragment.activity, "Meter", fragment.meterId);
        }

        // Persists the list straight after the addition.
        ParkingStore.saveParkings(fragment.activity);

        Parkable parkable = fragment.space;
        try {
            JSONObject properties = new JSONObject();
            if (parkable instanceof Facility) {
                properties.put("lot_id", parkable.id);
            } else if (parkable instanceof Meter) {
                properties.put("meter_id", parkable.id);
            }
            Location location = LocationTracker.getLastLocation();
            if (location != null) {
                properties.put("lat", String.valueOf(location.getLatitude()));
                properties.put("lng", String.valueOf(location.getLongitude()));
            }
            // The success event carries pkDataIssue, which can be empty when the reply had no id.
            properties.put("pkDataIssue", pkDataIssue);
            MixpanelAPI tracker = MelnerioApplication.mixpanel;
            if (!tracker.hasOptedOutTracking()) {
                tracker.track("collector - update space - updated", properties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
