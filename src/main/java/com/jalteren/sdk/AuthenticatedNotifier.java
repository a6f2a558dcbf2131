/*
 * Calls onAuthenticated on every JalterenCore authentication listener. JalterenCore posts it to
 * the main thread.
 */
package com.jalteren.sdk;

public class AuthenticatedNotifier implements Runnable {
    @Override
    public final void run() {
        for (JalterenCore.AuthenticationListener authenticationListener : JalterenCore.authListeners) {
            authenticationListener.onAuthenticated();
        }
    }
}
