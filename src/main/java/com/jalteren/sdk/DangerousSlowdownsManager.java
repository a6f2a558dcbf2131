package com.jalteren.sdk;

/**
 * Only its error type is part of the SDK so far.
 */
public final class DangerousSlowdownsManager {

    /**
     * Codes 27000 to 27004 cover invalid corners, radius, center and severity. Their texts are added
     * to the inherited messages table on class load.
     */
    public static final class DangerousSlowdownsManagerException extends JalterenException {
        static {
            MESSAGES.put(Integer.valueOf(27000), "Invalid corner1 parameter value.");
            MESSAGES.put(Integer.valueOf(27001), "Invalid corner2 parameter value.");
            MESSAGES.put(Integer.valueOf(27002), "Invalid radius parameter value.");
            MESSAGES.put(Integer.valueOf(27003), "Invalid center parameter value.");
            MESSAGES.put(Integer.valueOf(27004), "Invalid severity.");
        }

        public DangerousSlowdownsManagerException(final String message, final int code) {
            super(message, code);
        }

        public DangerousSlowdownsManagerException(final int code) {
            super(code);
        }
    }
}
