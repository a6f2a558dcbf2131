package com.jalteren.sdk.authentication;

import g.i.d.b0.b_2;

/**
 * Session held by AuthenticationStore. All four fields are persisted. Sessions rebuilt from
 * preferences always have an accessToken object, possibly with a null token.
 */
public class SessionToken {

  @b_2("refreshToken")
  public String refreshToken;

  @b_2("accessToken")
  public ExpiringToken accessToken;

  @b_2("userId")
  public String userId;

  @b_2("deviceId")
  public String deviceId;

  public SessionToken() {
  }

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
