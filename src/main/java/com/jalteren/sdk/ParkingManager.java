package com.jalteren.sdk;

/**
 * Only its error type is part of the SDK so far.
 */
public final class ParkingManager {

    /**
     * This exception is thrown if specific parking Error occurred.
     */
    public static final class ParkingManagerException extends JalterenException {

        static {
            // Codes 5000–5007, with gaps, are added to the shared table when this class loads. Until
            // then messageFor reports them as unknown.
            MESSAGES.put(5001, "Center parameter is invalid.");
            MESSAGES.put(5002, "Radius parameter is invalid.");
            MESSAGES.put(5003, "Parking lot id is invalid.");
            MESSAGES.put(5000, "Arrival date is invalid.");
            MESSAGES.put(5004, "Output fields parameter is invalid.");
            MESSAGES.put(5007, "Invalid parking type.");
        }

        public ParkingManagerException(int errorCode) {
            super(errorCode);
        }

        public ParkingManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

    }
}
