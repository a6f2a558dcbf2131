package com.jalteren.sdk;

import com.jalteren.sdk.authentication.AuthenticationException;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.transport.RequestFactory;

import org.slf4j.LoggerFactory;

/**
 * Used for managing the signed-in user.
 */
public class UserManager {

    static {
        LoggerFactory.getLogger(UserManager.class);
    }

    public final AuthenticationProvider authProvider;

    /**
     * Constructor for user manager. It uses the SDK's current
     * {@link AuthenticationProvider}.
     */
    public UserManager() {
        // Takes the provider current at construction. It is null before initialize and after
        // reset.
        this.authProvider = JalterenCore.authProvider;
    }

    public UserManager(AuthenticationProvider authProvider, RequestFactory requestFactory) {
        this.authProvider = authProvider;
    }

    /**
     * Listener that provides required callbacks for user manager.
     */
    public interface UserSignOutListener extends AuthenticationProvider.BooleanListener {
    }

    /**
     * This exception occurs when issue occurred during usage of User manager.
     */
    public static final class UserManagerException extends AuthenticationException {

        public UserManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

        public UserManagerException(int errorCode) {
            super(errorCode);
        }

        /**
         * Only the error code is carried over, so the message comes from that code.
         */
        public UserManagerException(AuthenticationException e) {
            super(e.errorCode);
        }

    }

}
