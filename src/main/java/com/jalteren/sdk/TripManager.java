package com.jalteren.sdk;

/**
 * Only its error type is part of the SDK so far.
 */
public final class TripManager {

    /**
     * This exception is thrown when SDK error occurs.
     */
    @SuppressWarnings("serial")
    public static final class TripManagerException extends JalterenException {

        static {
            // Codes 19000–19006 are appended in ascending order to the shared table when this class
            // loads. Until then they format as unknown codes.
            MESSAGES.append(19000, "Null trip.");
            MESSAGES.append(19001, "Invalid trip.");
            MESSAGES.append(19002, "GetTripsOptions must be null.");
            MESSAGES.append(19003, "SavedTrip has too many waypoints.");
            MESSAGES.append(19004, "Notification time is out of range.");
            MESSAGES.append(19005, "Trips can not be null or empty.");
            MESSAGES.append(19006, "Duplicate values present in trips.");
        }

        public TripManagerException(int errorCode) {
            super(errorCode);
        }

        public TripManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

    }
}
