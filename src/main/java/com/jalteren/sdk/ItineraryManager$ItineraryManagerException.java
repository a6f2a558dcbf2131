package com.jalteren.sdk;

/**
 * Describes the itinerary specific errors.
 */
public final class ItineraryManager$ItineraryManagerException extends JalterenException {

    static {
        // append is fastest when the key exceeds every existing key. Otherwise it acts like put.
        MESSAGES.append(22000, "Invalid date range.");
        MESSAGES.append(22001, "Date range too long.");
    }

    public ItineraryManager$ItineraryManagerException(int errorCode) {
        super(errorCode);
    }

    public ItineraryManager$ItineraryManagerException(String detailMessage, int errorCode) {
        super(detailMessage, errorCode);
    }

}
