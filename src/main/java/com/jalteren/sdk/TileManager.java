package com.jalteren.sdk;

/**
 * Only its error type is part of the SDK so far.
 */
public final class TileManager {

    /**
     * The exception that is thrown when an error occurs during Tile manager use.
     */
    public static final class TileManagerException extends JalterenException {

        static {
            // The texts state the ranges, opacity 0–100 and zoom 0–21. This class only supplies
            // messages and checks nothing.
            MESSAGES.put(8000, "Opacity value is out of range. Should be between 0 and 100.");
            MESSAGES.put(8001, "Quad key value cannot be empty.");
            MESSAGES.put(8002, "Invalid quad key digit sequence.");
            MESSAGES.put(8003, "Pen width must be a positive value.");
            MESSAGES.put(8006, "Invalid FRC level.");
            MESSAGES.put(8010, "Invalid zoom level. Must be between 0 and 21.");
            MESSAGES.put(8013, "Invalid tile X value.");
            MESSAGES.put(8014, "Invalid tile Y value.");
            MESSAGES.put(8015, "Invalid tile start time value.");
        }

        public TileManagerException(int errorCode) {
            super(errorCode);
        }

        public TileManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

    }
}
