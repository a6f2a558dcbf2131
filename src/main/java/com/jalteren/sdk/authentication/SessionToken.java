/*
 * Session as returned by the server and kept by AuthenticationStore: refresh token, access token
 * with expiry, and user and device IDs.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

public class SessionToken {

  @SerializedName("refreshToken")
  public String refreshToken;

  @SerializedName("accessToken")
  public ExpiringToken accessToken;

  @SerializedName("userId")
  public String userId;

  @SerializedName("deviceId")
  public String deviceId;

  public SessionToken() {
  }

  /**
   * Used by AuthenticationStore.getSession to rebuild a session from stored keys; any argument may
   * be null.
   */
  public SessionToken(String refreshToken, ExpiringToken accessToken, String userId, String deviceId) {
    this.refreshToken = refreshToken;
    this.accessToken = accessToken;
    this.userId = userId;
    this.deviceId = deviceId;
  }

  @Override
  public String toString() {
    return SessionToken.class + " = {" +
        "refreshToken='" + refreshToken + '\'' +
        ", accessToken=" + accessToken +
        ", userId='" + userId + '\'' +
        ", deviceId='" + deviceId + '\'' +
        '}';
  }
}
