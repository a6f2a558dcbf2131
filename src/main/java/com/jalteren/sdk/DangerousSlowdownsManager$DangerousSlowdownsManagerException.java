package com.jalteren.sdk;

/**
 * Codes 27000 to 27004 cover invalid corners, radius, center and severity. Their texts are added
 * to the inherited messages table on class load.
 */
public final class DangerousSlowdownsManager$DangerousSlowdownsManagerException extends JalterenException {
    static {
        MESSAGES.put(Integer.valueOf(27000), "Invalid corner1 parameter value.");
        MESSAGES.put(Integer.valueOf(27001), "Invalid corner2 parameter value.");
        MESSAGES.put(Integer.valueOf(27002), "Invalid radius parameter value.");
        MESSAGES.put(Integer.valueOf(27003), "Invalid center parameter value.");
        MESSAGES.put(Integer.valueOf(27004), "Invalid severity.");
    }

    public DangerousSlowdownsManager$DangerousSlowdownsManagerException(final String message, final int code) {
        super(message, code);
    }

    public DangerousSlowdownsManager$DangerousSlowdownsManagerException(final int code) {
        super(code);
    }
}
