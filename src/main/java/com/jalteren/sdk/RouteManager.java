package com.jalteren.sdk;

/**
 * Only its error type is part of the SDK so far.
 */
public final class RouteManager {

    /**
     * This exception is thrown when SDK error occurs.
     */
    @SuppressWarnings("serial")
    public static final class RouteManagerException extends JalterenException {

        static {
            // Codes 4000–4007 cover route inputs, and 4101–4103 cover travel-time and waypoint counts.
            // They are registered only when this class loads.
            MESSAGES.put(4005, "Invalid output fields.");
            MESSAGES.put(4000, "Start point is not valid.");
            MESSAGES.put(4001, "End point is not valid.");
            MESSAGES.put(4002, "Tolerance is not valid.");
            MESSAGES.put(4003, "One or more waypoints is invalid.");

            MESSAGES.put(4101, "Invalid travel time count.");
            MESSAGES.put(4102, "Invalid travel time interval.");

            MESSAGES.put(4006, "Invalid input route.");
            MESSAGES.put(4007, "Current location is not valid.");
            MESSAGES.put(4103, "Too many waypoints were passed in the particular setter");
        }

        public RouteManagerException(int errorCode) {
            super(errorCode);
        }

        public RouteManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

    }
}
