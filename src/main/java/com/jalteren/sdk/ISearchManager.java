package com.jalteren.sdk;

/**
 * The search API; only its error type is part of the SDK so far.
 */
public interface ISearchManager {

    /**
     * The Class SearchManagerException notifies when excpetion in search manager
     * occurs.
     *
     */
    final class SearchManagerException extends JalterenException {

        /**
         * Serial Version UID constant.
         */
        public static final long serialVersionUID = 1L;

        static {
            // Texts for an invalid point, a null or empty query, and a radius that is not above 0.
            MESSAGES.put(18000, "The point supplied is invalid.");
            MESSAGES.put(18002, "The search query must not be null or an empty string.");
            MESSAGES.put(18003, "The provided radius must be greater than 0.");
        }

        /**
         * Instantiates a new search manager exception.
         *
         * @param errorStringID the error string id
         * @param detail        the detail
         */
        public SearchManagerException(final String errorStringID, final int detail) {
            super(errorStringID, detail);
        }

        /**
         * Instantiates a new search manager exception.
         *
         * @param detail the detail
         */
        public SearchManagerException(final int detail) {
            super(detail);
        }

    }
}
