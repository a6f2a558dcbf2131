package com.jalteren.sdk;

/**
 * Only its error type is part of the SDK so far.
 */
public final class ItineraryManager {

    /**
     * Describes the itinerary specific errors.
     */
    public static final class ItineraryManagerException extends JalterenException {

        static {
            // append is fastest when the key exceeds every existing key. Otherwise it acts like put.
            MESSAGES.append(22000, "Invalid date range.");
            MESSAGES.append(22001, "Date range too long.");
        }

        public ItineraryManagerException(int errorCode) {
            super(errorCode);
        }

        public ItineraryManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

    }
}
