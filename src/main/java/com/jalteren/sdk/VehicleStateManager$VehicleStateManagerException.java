package com.jalteren.sdk;

public final class VehicleStateManager$VehicleStateManagerException extends JalterenException {

    static {
        // Codes 23000 and 23001 are added to the shared table on class load.
        MESSAGES.append(23000, "Invalid vehicle ID.");
        MESSAGES.append(23001, "Vehicle state is not valid.");
    }

    public VehicleStateManager$VehicleStateManagerException(int errorCode) {
        super(errorCode);
    }

}
