/*
 * Tracks one image upload for the background upload task. It raises that image's progress slot in
 * the bean and forwards progress to the task. It aborts the transfer when connectivity drops, and
 * records the outcome both in uploaded and in an analytics event. It is passed to a blocking
 * SyncHttpClient post, so the task reads uploaded as soon as post returns. imageIndex picks the
 * same slot in each of the bean's parallel per-image lists.
 */
package app.facility;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.BaseUploadBean;
import com.melnerio.consumer.beans.facility.FacilityUploadBean;
import com.melnerio.consumer.beans.meter.MeterUploadBean;

import cz.msebera.android.httpclient.Header;

import app.location.ConnectivityUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageUploadResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Main Upload Class freeze all image loop untill one of image uploadHandler
     * ends *
     */
    public final WifiDataLoader.UploadTask task;

    public final int imageIndex;
    public final BaseUploadBean bean;
    public final SyncHttpClient client;
    public final File file;

    /**
     * Stays false unless onSuccess runs, so a cancelled or failed transfer reads as not uploaded.
     */
    public boolean uploaded;

    /**
     * The super(true) call runs the callbacks on the request thread instead of posting them to a
     * Looper, so every callback has finished by the time the blocking post returns to
     * doInBackground.
     */
    public ImageUploadResponseHandler(WifiDataLoader.UploadTask task, BaseUploadBean bean, int imageIndex, SyncHttpClient client, File file) {
        super(true);
        this.task = task;
        this.bean = bean;
        this.imageIndex = imageIndex;
        this.client = client;
        this.file = file;
    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {
        super.onProgress(bytesWritten, totalSize);
        task.log.trace("Uploaded " + bytesWritten + " of " + totalSize);
        // Example: 512 of 2048 bytes gives 25.0, which is stored as 25. The cast truncates, and
        // the slot is only ever raised, so a late smaller report never moves the bar backwards.
        double pct = ((double) bytesWritten) / ((double) totalSize) * 100.0;
        if (bean.imagesUploadProgressList.get(imageIndex) < pct) {
            bean.imagesUploadProgressList.set(imageIndex, (int) pct);
        }
        // The empty array reaches onProgressUpdate as zero-length values, which calls
        // listener.onLoadProgress instead of showing a toast.
        WifiDataLoader.UploadTask.publishTaskProgress(task, new String[0]);
        // sendCancelMessage leads to onCancel, and shutting down the connection manager ends the
        // blocking post so the background thread can go on.
        if (!ConnectivityUtils.isConnected(task.context)) {
            sendCancelMessage();
            client.getHttpClient().getConnectionManager().shutdown();
        }
    }

    @Override
    public void onCancel() {
        super.onCancel();
        // The task is marked cancelled without interrupting its thread, so AsyncTask calls
        // onCancelled instead of onPostExecute once doInBackground returns.
        task.cancel(false);
        uploaded = false;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Set before the event is built, so a JSON error below cannot undo a successful upload.
        uploaded = true;
        WifiDataLoader.responseLogger.logResponse(responseBody, statusCode);
        try {
            JSONObject properties = new JSONObject();
            properties.put("image", file.getName());
            properties.put("pub_id", bean.pubId);
            properties.put("device_id", bean.deviceId);
            properties.put("lot_asset_type", bean.getLotAssetType());
            properties.put("user", bean.user);
            if (bean.imagesLatLngList != null) {
                properties.put("f_lat", String.valueOf(bean.imagesLatLngList.get(imageIndex).latitude));
                properties.put("f_lon", String.valueOf(bean.imagesLatLngList.get(imageIndex).longitude));
            }
            if (bean.pkDataIssueId != null) {
                properties.put("pk_data_issue", bean.pkDataIssueId);
            }
            // For these two kinds the later put replaces the lot_asset_type value taken from
            // getLotAssetType.
            if (bean instanceof FacilityUploadBean) {
                properties.put("f_id", bean.getId());
                properties.put("lot_asset_type", "Lot");
            } else if (bean instanceof MeterUploadBean) {
                properties.put("pk_meter", bean.getId());
                properties.put("lot_asset_type", "On Street");
            }
            MelnerioApplication.mixpanel.track(task.context.getString(R.string.upload_success), properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The library routes non-2xx replies and transport errors here, and responseBody may be null.
     * The event carries the same properties as onSuccess under the failure event name.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        WifiDataLoader.responseLogger.logResponse(responseBody, statusCode);
        uploaded = false;
        try {
            JSONObject properties = new JSONObject();
            properties.put("image", file.getName());
            properties.put("pub_id", bean.pubId);
            properties.put("device_id", bean.deviceId);
            properties.put("lot_asset_type", bean.getLotAssetType());
            properties.put("user", bean.user);
            if (bean.imagesLatLngList != null) {
                properties.put("f_lat", String.valueOf(bean.imagesLatLngList.get(imageIndex).latitude));
                properties.put("f_lon", String.valueOf(bean.imagesLatLngList.get(imageIndex).longitude));
            }
            if (bean.pkDataIssueId != null) {
                properties.put("pk_data_issue", bean.pkDataIssueId);
            }
            if (bean instanceof FacilityUploadBean) {
                properties.put("f_id", bean.getId());
                properties.put("lot_asset_type", "Lot");
            } else if (bean instanceof MeterUploadBean) {
                properties.put("pk_meter", bean.getId());
                properties.put("lot_asset_type", "On Street");
            }
            MelnerioApplication.mixpanel.track(task.context.getString(R.string.upload_failed), properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
