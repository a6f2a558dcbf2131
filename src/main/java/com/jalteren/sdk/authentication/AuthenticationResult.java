/*
 * Response of the registration call: a payload holding the account (JSON "user") and its session
 * token. Through TokenHolder, handleTokenResult can store the token the same way as a renewal.
 */
package com.jalteren.sdk.authentication;

import com.jalteren.sdk.model.JsonRestEntityBase;

import com.google.gson.annotations.SerializedName;

public class AuthenticationResult extends JsonRestEntityBase<AuthenticationResult.Payload> implements TokenHolder {
  @Override
  public SessionToken getToken(){
    // Assumes the inherited result payload is present; a missing one throws NullPointerException.
    return this.result.token;
  }

  @Override
  public String toString() {

    return AuthenticationResult.class + "{" +
        "result=" + result +
        '}';
  }

  public Account getAccount(){
    return this.result.account;
  }

  public static class Payload {
    @SerializedName("user")
    public Account account;

    @SerializedName("token")
    public SessionToken token;

    @Override
    public String toString() {
      return "{" + "account=" + account + ", token=" + token + '}';
    }
  }
}
