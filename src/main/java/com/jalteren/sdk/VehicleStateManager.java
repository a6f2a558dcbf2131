package com.jalteren.sdk;

/**
 * Only its error type is part of the SDK so far.
 */
public final class VehicleStateManager {

    public static final class VehicleStateManagerException extends JalterenException {

        static {
            // Codes 23000 and 23001 are added to the shared table on class load.
            MESSAGES.append(23000, "Invalid vehicle ID.");
            MESSAGES.append(23001, "Vehicle state is not valid.");
        }

        public VehicleStateManagerException(int errorCode) {
            super(errorCode);
        }

    }
}
