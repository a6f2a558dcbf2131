package com.jalteren.sdk;

/**
 * Both outcomes of a sign-out end the pending sign-out the same way. Authentication listeners are
 * told to reauthenticate only while JalterenCore is still initialized.
 */
public final class SignOutReauthListener implements UserManager.UserSignOutListener
{
    @Override
    public void onError(com.jalteren.sdk.Error error)
    {
        JalterenCore.signOutRequest = null;

        if (JalterenCore.sdkReady.get() == true)
        {
            // Posted to mainHandler so the listeners run on that handler's thread rather than the
            // sign-out callback's thread.
            JalterenCore.mainHandler.post(new ReauthenticationNotifier());
        }
    }

    @Override
    public void onResult(Boolean aBoolean)
    {
        JalterenCore.signOutRequest = null;

        if (JalterenCore.sdkReady.get() == true)
        {
            JalterenCore.mainHandler.post(new ReauthenticationNotifier());
        }
    }
}
