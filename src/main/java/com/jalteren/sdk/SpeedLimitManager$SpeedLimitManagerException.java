package com.jalteren.sdk;

public final class SpeedLimitManager$SpeedLimitManagerException extends JalterenException {

    static {
        // Codes 28000 and 28001 join the shared table only once this class has loaded.
        MESSAGES.put(28000, "The point supplied is invalid.");
        MESSAGES.put(28001, "The heading supplied is invalid.");
    }

    public SpeedLimitManager$SpeedLimitManagerException(int errorCode) {
        super(errorCode);
    }

    public SpeedLimitManager$SpeedLimitManagerException(String detailMessage, int errorCode) {
        super(detailMessage, errorCode);
    }

}
