/*
 * Passes a failed Trip Library upload request back to the caller's upload listener.
 */
package com.jalteren.sdk;

import com.android.volley.VolleyError;
import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionSyncTask;

import com.android.volley.Response;

/**
 * uploadListener must be a TerminalDetectionSyncTask.UploadListener. The VolleyError is wrapped in
 * an Error before it is forwarded.
 */
public class TripLibraryManager$UploadErrorListener implements Response.ErrorListener {

    /**
     * uploadLearnedLocations passes this same object to the response listener, so one upload
     * listener receives either the result or the error.
     */
    public final TripLibraryManager.ITripLibraryUploadListener uploadListener;

    public TripLibraryManager$UploadErrorListener(TripLibraryManager.ITripLibraryUploadListener iTripLibraryUploadListener) {
        this.uploadListener = iTripLibraryUploadListener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Error error = new Error(volleyError);
        ((TerminalDetectionSyncTask.UploadListener) uploadListener).onError(error);
    }

}
