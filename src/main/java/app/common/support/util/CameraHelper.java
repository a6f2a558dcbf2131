package app.common.support.util;

import android.app.Activity;
import android.content.Intent;

import io.card.payment.CardIOActivity;

/**
 * Opens the camera to scan a payment card; the scanned card comes back to the activity's
 * onActivityResult under CardIOActivity.EXTRA_SCAN_RESULT.
 */
public class CameraHelper {

    public static final int SCAN_REQUEST_CODE = 100;

    public final Activity activity;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    public void openCamera() {
        Intent scan = new Intent(activity, CardIOActivity.class);
        scan.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scan.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        activity.startActivityForResult(scan, SCAN_REQUEST_CODE);
    }
}
