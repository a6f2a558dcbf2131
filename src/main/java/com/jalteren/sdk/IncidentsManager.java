package com.jalteren.sdk;

/**
 * Only its error type is part of the SDK so far.
 */
public final class IncidentsManager {

    /**
     * The Class IncidentsManagerException.
     *
     */
    public static final class IncidentsManagerException extends JalterenException {

        static {
            // Codes 7000 to 7009 check inputs. Incident ids must be above 0 and versions at least 1.
            // The current location must be non-null and hold valid data.
            MESSAGES.put(7000, "Invalid incident severity value.");
            MESSAGES.put(7001, "Invalid corner 1 parameter value.");
            MESSAGES.put(7002, "Invalid corner 2 parameter value.");
            MESSAGES.put(7003, "Invalid center parameter value.");
            MESSAGES.put(7004, "Invalid radius value.");
            MESSAGES.put(7005, "Invalid incident id. Value must be greater than 0.");
            MESSAGES.put(7006, "Invalid incident version. Value must be greater or equal 1.");
            MESSAGES.put(7007, "Required incident report parameters are missing.");
            MESSAGES.put(7008, "Invalid current location (null or contains invalid data).");
            MESSAGES.put(7009, "Invalid incident ids list. Value must be greater than 0.");
        }

        /**
         * Instantiates a new incidents manager exception.
         *
         * @param errorString the error string
         * @param detail      the detail
         */
        public IncidentsManagerException(final String errorString, final int detail) {
            super(errorString, detail);
        }

        /**
         * Instantiates a new incidents manager exception.
         *
         * @param errorKey the error key
         */
        public IncidentsManagerException(final int errorKey) {
            super(errorKey);
        }

    }
}
