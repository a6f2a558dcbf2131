/*
 * Drives session authentication against the user service. getAccessToken returns a stored,
 * unexpired access token; otherwise it calls refreshAuthentication, which renews with the stored
 * refresh token or, if there is none, registers this device as a new account. Requests are built
 * through RequestFactory, and their callbacks write the outcome into AuthenticationStore and
 * notify the registered AuthenticationListeners. pendingRequest holds the single in-flight
 * request: each new sign-out or registration cancels it, and every success and error callback
 * clears it.
 */
package com.jalteren.sdk.authentication;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.ServerResponseError;
import com.jalteren.sdk.utils.LocaleUtils;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationProvider {

  private static final Logger log = LoggerFactory.getLogger(AuthenticationProvider.class);
  /**
   * Number of refreshAuthentication calls tolerated while a request is pending before that request
   * is cancelled.
   */
  private static final int RETRY_LIMIT = 5;
  public final AuthenticationStore authStore;
  public final RequestFactory requestFactory;
  public final Configuration configuration;
  public final CopyOnWriteArrayList<AuthenticationListener> listeners = new CopyOnWriteArrayList<>();
  public IJalterenRequest pendingRequest;
  /**
   * Counts refreshAuthentication calls that found a request already pending; this class resets it
   * only when the limit cancels that request.
   */
  public int retryCount;

  public AuthenticationProvider(Context context) {
    requestFactory = new RequestFactory();
    authStore = new AuthenticationStore(context);
    // Read from JalterenCore once at construction, so JalterenCore.configuration must already be
    // set when the provider is created.
    configuration = JalterenCore.configuration;
  }

  public static class AccountRegistration extends AccountBase<AccountRegistration> {
    public boolean isNewAccount;

    public AccountRegistration() {
      super(JalterenCore.configuration);

      if (account.devices == null) {
        account.devices = new ArrayList<>();
      }
      // The device built by AccountBase travels inside the devices list of the request body.
      account.devices.add(device);
      isNewAccount = true;
    }
  }

  /**
   * Success path of registerOrSignIn. It stores sign-in details from both the sent and the
   * returned account, then stores the token through handleTokenResult, which clears pendingRequest
   * and notifies AuthenticationListeners. Only after that does the caller's listener receive the
   * returned account.
   */
  public final void handleRegistrationResult(AccountRegistration passingState,
      AccountListener listener, AuthenticationResult result) {
    Account account = passingState.account;
    authStore.setSignInName(account.email);
    authStore.setPasswordSet(true);
    // The constructor sets isNewAccount to true, so a fresh registration is stored as not signed
    // in.
    authStore.setSignedIn(!passingState.isNewAccount);
    // Profile and avatar come from the server's account; empty values remove those keys from the
    // store.
    authStore.setProfileName(result.getAccount().profileName);
    authStore.setAvatarId(result.getAccount().avatarIndex);

    handleTokenResult(result);
    listener.onResult(result.getAccount());
  }

  /**
   * Builds a fresh Account, plus a DeviceInformation for this device from the configuration, build
   * data and preferred locale.
   */
  public static abstract class AccountBase<T extends AccountBase<T>> {
    public DeviceInformation device;

    public Account account;

    public AccountBase(Configuration configuration) {
      account = new Account();

      DeviceInformation deviceInfo = new DeviceInformation();
      deviceInfo.uniqueDeviceId = configuration.getVehicleId();
      deviceInfo.platform = "Android";
      deviceInfo.osVersion = Build.VERSION.RELEASE;
      String storedlang = UserPreferences.preferences.getString("sdk_preferred_locale_language", null);
      String storedCountry = UserPreferences.preferences.getString("sdk_preferred_locale_country", null);
      Locale locale;
      // With a stored language and country, e.g. "de" and "AT", the locale is new Locale("de",
      // "AT"); with the language alone it is new Locale("de"). With no stored language it falls
      // back to the device default and ignores any stored country.
      if (!TextUtils.isEmpty(storedlang)) {
        if (!TextUtils.isEmpty(storedCountry)) {
          locale = new Locale(storedlang, storedCountry);
        } else {
          locale = new Locale(storedlang);
        }
      } else {
        locale = Locale.getDefault();
      }
      deviceInfo.locale = LocaleUtils.getLanguageTag(locale);
      deviceInfo.model = Build.MODEL;
      ApplicationInformation appInfo = new ApplicationInformation();
      appInfo.appId = configuration.appId;
      appInfo.appVersion = configuration.appVersion;
      appInfo.sdkVersion = "9.5";
      deviceInfo.application = appInfo;
      device = deviceInfo;
    }
  }

  /**
   * Returns Current user account identifier or NULL if not signed in
   */
  public synchronized String getUserId() {
    return authStore.getUserId();
  }

  /**
   * Returns TRUE if there is an active session.
   */
  public synchronized boolean hasAccessToken() {
    SessionToken sessionToken = authStore.getSession();
    // Expiry is not checked here, so a stored but expired token still counts.
    return sessionToken != null
        && sessionToken.accessToken != null
        && !TextUtils.isEmpty(sessionToken.accessToken.token);
  }

  /**
   * Returns an access token. If there already is an active session with an unexpired token, it
   * returns the stored value. If not, returns null and starts authentication. If the call
   * fails, authentication listeners will be notified.
   */
  public synchronized String getAccessToken() {

    boolean closeRequest = false;
    if (hasAccessToken()) {
      SessionToken sessionToken = authStore.getSession();
      Date currentDate = new Date();
      Date expiryDate = sessionToken.accessToken.getExpiryDate();
      // A missing or unparseable expiry counts as expired. A token whose expiry equals the current
      // time is still returned, since only a strictly earlier expiry fails.
      if (expiryDate != null && !expiryDate.before(currentDate)) {
        closeRequest = true;
      }
    }
    if (closeRequest) {
      return authStore.getSession().accessToken.token;
    }
    // Returns null even though a request may now be running; the new token arrives later through
    // AuthenticationListener.onAuthenticated.
    refreshAuthentication();
    return null;
  }

  public synchronized String getAccessToken(boolean isForBsm) {
    // With isForBsm true, returns the stored access token without the presence or expiry checks
    // and without starting a refresh.
    if(isForBsm){
      return authStore.getSession().accessToken.token;
    } else {
      return getAccessToken();
    }
  }

  /**
   * Resets current access token. If there is an active session, the refresh token wil be used to
   * generate a new access token, otherwise a new session will be created.
   */
  public synchronized void resetAccessToken() {
    // Drops only the access token and its expiry. The refresh token stays, so the next refresh
    // takes the renewToken path instead of registering again.
    authStore.clearAccessToken();
  }

  public IJalterenRequest signOut(BooleanListener listener) {
    if (listener == null) {
      throw new AuthenticationException(1002);
    }

    // Any in-flight auth request is cancelled before sign-out starts.
    if (pendingRequest != null) {
      pendingRequest.cancel();
      pendingRequest = null;
    }

    JalterenRequest.Builder builder = requestFactory.builderFactory.newBuilder(JsonRestEntityBase.class,
        response -> handleSignOutResult(listener, response),
        error -> {
          // A failed sign-out leaves the stored session intact.
          pendingRequest = null;
          listener.onError(new Error(error));
        });
    builder.endpoint = "signout";
    builder.baseUrl = "https://uas-api.example/v1";
    builder.requiresAuthentication = true;
    JalterenRequest request = (JalterenRequest) builder.build();
    request.execute();

    pendingRequest = request;

    return request;
  }

  private void handleSignOutResult(BooleanListener listener, JsonRestEntityBase result) {
    pendingRequest = null;
    // Removes the cached session and every stored token and user key. The next getAccessToken
    // therefore finds no refresh token and registers afresh.
    authStore.saveSession(null);
    listener.onResult(true);
  }

  /**
   * Posts the account to the Users endpoint without authentication, tagged with a hash of the app
   * ID, vehicle ID and app key. The response is handled as a registration result.
   */
  private IJalterenRequest registerOrSignIn(AccountRegistration passingState, AccountListener listener) {
    if (pendingRequest != null) {
      pendingRequest.cancel();
      pendingRequest = null;
    }

    // Fields are joined with "|" before hashing, e.g. appId "a1", vehicle "v9" and key "k" give
    // "a1|v9|k".
    String hashToken = Security.getHash(String.format("%s|%s|%s",
        configuration.appId,
        configuration.getVehicleId(),
        configuration.appKey
    ));
    // The same hash is sent both in the body and as a query parameter.
    passingState.account.hashToken = hashToken;

    JalterenRequest.Builder builder = requestFactory.builderFactory.newBuilder(AuthenticationResult.class,
        response -> this.handleRegistrationResult(passingState, listener, response),
        error -> this.handleSignInError(listener, error));
    builder.endpoint = "Users";
    builder.baseUrl = "https://uas-api.example/v1";
    builder.setParameter("appId", configuration.appId);
    builder.setParameter("hashToken", hashToken);
    builder.setBody(passingState.account);
    builder.requiresAuthentication = false;
    JalterenRequest request = (JalterenRequest) builder.build();
    request.execute();

    pendingRequest = request;
    return request;
  }

  private void handleSignInError(AccountListener listener, VolleyError error) {
    Error signInError = new Error(error);
    pendingRequest = null;
    // Keeps the refresh token, so a later refresh renews instead of registering.
    resetAccessToken();
    // Provider-wide listeners are told first, then the caller's listener.
    for (AuthenticationListener l : listeners) {
      l.onAuthenticationFailed(signInError);
    }
    listener.onError(signInError);
  }

  /**
   * Shared success handler for registration and token renewal. It stores the returned session,
   * then re-checks it through hasAccessToken. A response without an access token, including a null
   * token (which wipes the stored session), is therefore reported as a failure instead of
   * onAuthenticated.
   */
  public void handleTokenResult(TokenHolder result) {
    pendingRequest = null;
    authStore.saveSession(result.getToken());
    if (!hasAccessToken()) {
      Error error = new Error(new VolleyError("No access token."));
      for (AuthenticationListener authenticationListener : listeners) {
        authenticationListener.onAuthenticationFailed(error);
      }
      return;
    }

    for (AuthenticationListener authenticationListener : listeners) {
      authenticationListener.onAuthenticated(result.getToken().accessToken.token);
    }
  }

  /**
   * If a request is already pending, this only counts the call. With RETRY_LIMIT 5, calls one to
   * five raise retryCount to 5; the sixth cancels the request, resets the count and still returns
   * without sending anything, so the seventh starts afresh. Otherwise it renews with the stored
   * refresh token or, lacking one, registers a new account.
   */
  public void refreshAuthentication() {
    if (pendingRequest != null) {
      if (retryCount != RETRY_LIMIT) {
        retryCount++;
      } else {
        pendingRequest.cancel();
        pendingRequest = null;
        retryCount = 0;
      }
      return;
    }
    SessionToken sessionToken = authStore.getSession();
    // The stored refresh token decides between renewal and registration.
    if (sessionToken != null && !TextUtils.isEmpty(sessionToken.refreshToken)) {
      JalterenRequest.Builder builder = requestFactory.builderFactory.newBuilder(TokenResult.class,
          this::handleTokenResult,
          this::handleRequestError);
      builder.endpoint = "renewToken";
      builder.baseUrl = "https://uas-api.example/v1";
      builder.setParameter("refreshToken", sessionToken.refreshToken);
      builder.setParameter("oAuthToken", authStore.getOauthToken());
      builder.requiresAuthentication = false;
      // HIGH priority lets renewal go ahead of other queued requests.
      builder.priority = com.android.volley.Request.Priority.HIGH;
      JalterenRequest request = (JalterenRequest) builder.build();

      request.execute();

      pendingRequest = request;

    } else {
      // Without a refresh token the device registers afresh. The default listener ignores the
      // outcome, which reaches AuthenticationListeners through handleTokenResult or
      // handleSignInError instead.
      AccountRegistration registration = new AccountRegistration();
      IJalterenRequest request = registerOrSignIn(registration, new DefaultAccountListener());

      pendingRequest = request;
    }
  }

  /**
   * Error handler for renewToken. Any failure other than a network error or timeout wipes the
   * whole stored session and fires onRefreshTokenFailed, so the next refresh registers again.
   * Network errors and timeouts keep the session and fire onAuthenticationFailed.
   */
  public final void handleRequestError(VolleyError error) {
    Error.Type errorType  = Error.Type.SDK_ERROR;
    String errorMsg = error.getLocalizedMessage();
    int code = 0;
    // Checked first, so a ServerResponseError supplies its own code and message.
    if (error instanceof ServerResponseError) {
      ServerResponseError serverError = (ServerResponseError) error;
      code = serverError.errorCode;
      errorType = Error.Type.SERVER_ERROR;
      errorMsg = serverError.message;
    } else if (error instanceof NetworkError || error instanceof TimeoutError) {
      errorType = Error.Type.NETWORK_ERROR;
    } else if (error instanceof ServerError) {
      errorType = Error.Type.SERVER_ERROR;
    }

    if(errorMsg == null) {
      errorMsg = error.getClass().getSimpleName();
    }

    pendingRequest = null;
    if (errorType != Error.Type.NETWORK_ERROR) {
      // If no network, no sense to dump token
      authStore.saveSession(null);
      for (AuthenticationListener listener : listeners) {
        listener.onRefreshTokenFailed();
      }
    } else {
      Error networkError = new Error(error);
      for (AuthenticationListener listener : listeners) {
        listener.onAuthenticationFailed(networkError);
      }
    }
  }

  public interface BooleanListener extends IDataResponseListener<Boolean> {
  }

  public interface AccountListener extends IDataResponseListener<Account> {
  }

  public interface AuthenticationListener {

    /**
     * Called when authentication was successful
     *
     * @param accessToken new access token for authentication
     */
    void onAuthenticated(String accessToken);

    /**
     * Called when authentication has failed
     *
     * @param error error
     */
    void onAuthenticationFailed(Error error);

    /**
     * Called when refreshing the token has failed
     */
    void onRefreshTokenFailed();
  }
}
