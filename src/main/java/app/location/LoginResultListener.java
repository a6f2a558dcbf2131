/*
 * Receives the outcome of a login attempt as either failure or success.
 */
package app.location;

public abstract class LoginResultListener {

    public abstract void onLoginFailed();

    public abstract void onLoginSuccess();
}
