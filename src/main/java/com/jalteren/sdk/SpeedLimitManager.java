package com.jalteren.sdk;

/**
 * Only its error type is part of the SDK so far.
 */
public final class SpeedLimitManager {

    public static final class SpeedLimitManagerException extends JalterenException {

        static {
            // Codes 28000 and 28001 join the shared table only once this class has loaded.
            MESSAGES.put(28000, "The point supplied is invalid.");
            MESSAGES.put(28001, "The heading supplied is invalid.");
        }

        public SpeedLimitManagerException(int errorCode) {
            super(errorCode);
        }

        public SpeedLimitManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

    }
}
