package com.jalteren.sdk;

import java.util.Locale;

/**
 * Only its error type is part of the SDK so far.
 */
public final class GasStationManager {

    /**
     * The Class GasStationManagerException notifies when exception in gas station
     * manager occurs.
     *
     */
    public static final class GasStationManagerException extends JalterenException {

        static {
            // Codes 9000 to 9008 cover invalid query geometry, station id, area size and parameter
            // limits.
            MESSAGES.put(Integer.valueOf(9002), "Invalid corner1 parameter value.");
            MESSAGES.put(Integer.valueOf(9003), "Invalid corner2 parameter value.");
            MESSAGES.put(Integer.valueOf(9004), "Invalid radius parameter value.");
            MESSAGES.put(Integer.valueOf(9000), "Gas station ID is invalid.");
            MESSAGES.put(Integer.valueOf(9001), "The geographical area of query exceeds current limits.");
            MESSAGES.put(Integer.valueOf(9005), "Invalid center parameter value.");
            // Locale.US keeps a decimal point on every device. %f prints six decimals, so the limits
            // read as 0.000000 and 10.000000 miles.
            MESSAGES.put(Integer.valueOf(9006), String
                    .format(Locale.US, "Radius should be bigger than %f and equal or less than %f miles.", 0.0,
                            10.0));
            MESSAGES.put(Integer.valueOf(9007), String.format(Locale.US,
                    "Distance should be bigger then %f and equal or less then %f miles.", 0.0,
                    200.0));
            // At most 5 preferred brands are allowed.
            MESSAGES.put(Integer.valueOf(9008), String.format(Locale.US,
                    "Number of preferred brands should not exceed %d", 5));
        }

        /**
         * Instantiates a new gas station manager exception.
         *
         * @param errorStringID the error string id
         * @param detail        the detail
         */
        public GasStationManagerException(final String errorStringID, final int detail) {
            super(errorStringID, detail);
        }

        /**
         * Instantiates a new gas station manager exception.
         *
         * @param detail the detail
         */
        public GasStationManagerException(final int detail) {
            super(detail);
        }

    }
}
