/*
 * Turns the reply to the blocking lot-creation POST into a SubmitResult, which the upload task
 * reads right after post returns. On a 200 reply it also stores the server-assigned lot id in the
 * bean and records the lot in ParkingStore, so the images uploaded next carry that id.
 */
package app.facility;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.melnerio.consumer.beans.BaseUploadBean;

import cz.msebera.android.httpclient.Header;

import app.parkings.ParkingStore;

import org.json.JSONObject;

public class LotCreateResponseHandler extends AsyncHttpResponseHandler {
    public final WifiDataLoader.UploadTask task;
    public final WifiDataLoader.SubmitResult result;
    public final BaseUploadBean bean;

    public LotCreateResponseHandler(WifiDataLoader.UploadTask task, boolean usePoolThread, WifiDataLoader.SubmitResult result, BaseUploadBean bean) {
        super(usePoolThread);
        this.task = task;
        this.result = result;
        this.bean = bean;
    }

    /**
     * Only status 200 counts as created; another 2xx such as 201 sets success false and uses the
     * body as the message. A 200 with a null body leaves the result's defaults (false, null).
     * Example: the body {"Lot_id": 42} sets the bean id to "42". Without Lot_id the bean keeps its
     * old id, and that id is the one recorded.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            if (statusCode != 200) {
                result.success = false;
                if (responseBody != null) {
                    String response = new String(responseBody, "UTF-8");
                    result.message = response;
                }
            } else {
                // OK.
                if (responseBody != null) {
                    result.success = true;
                    String response = new String(responseBody, "UTF-8");
                    result.message = response;
                    JSONObject json = new JSONObject(response);
                    if (json.has("Lot_id")) {
                        bean.setId(String.valueOf(json.getInt("Lot_id")));
                    }
                    ParkingStore.addParking(task.context, "Facility", bean.getId());
                    ParkingStore.saveParkings(task.context);
                }
            }
        } catch (Exception e) {
            // Any decoding or JSON error, such as a non-integer Lot_id, overrides the success flag
            // set above.
            result.success = false;
            result.message = "Problems with data conversion";
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // With a null body the message keeps its earlier value, which is null for a fresh result.
        result.success = false;
        if (responseBody != null) { // error
            try {
                String r = new String(responseBody, "UTF-8");
                result.message = r;
            } catch (Exception e) {
                result.message = "Request failure.";
            }
        }
    }
}
