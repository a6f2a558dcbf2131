/*
 * Calls onReauthenticationRequired on each JalterenCore authentication listener;
 * SignOutReauthListener posts it to the main handler.
 */
package com.jalteren.sdk;

public final class ReauthenticationNotifier implements Runnable
{
    @Override
    public void run()
    {
        for (JalterenCore.AuthenticationListener authListener : JalterenCore.authListeners)
        {
            authListener.onReauthenticationRequired();
        }
    }
}
