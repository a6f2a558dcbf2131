/*
 * Delivers a successful Trip Library upload response to the caller's upload listener.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.autotelligent.terminals.TerminalDetectionSyncTask;
import com.jalteren.sdk.model.JsonRestEntityBase;

import com.android.volley.Response;

/**
 * uploadListener must actually be a TerminalDetectionSyncTask.UploadListener, or the cast throws
 * ClassCastException when a response arrives.
 */
public class TripLibraryManager$UploadResponseListener implements Response.Listener {

    public final TripLibraryManager.ITripLibraryUploadListener uploadListener;

    public TripLibraryManager$UploadResponseListener(TripLibraryManager.ITripLibraryUploadListener iTripLibraryUploadListener) {
        this.uploadListener = iTripLibraryUploadListener;
    }

    @Override
    public void onResponse(Object response) {
        // uploadLearnedLocations builds the request for JsonRestEntityBase, so the untyped
        // response is cast back to that type before delivery.
        JsonRestEntityBase result = (JsonRestEntityBase) response;
        ((TerminalDetectionSyncTask.UploadListener) uploadListener).onResult(result);
    }

}
