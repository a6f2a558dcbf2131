/*
 * Response of the renewToken call, whose payload is the SessionToken itself, handed to
 * handleTokenResult as a TokenHolder.
 */
package com.jalteren.sdk.authentication;

import com.jalteren.sdk.model.JsonRestEntityBase;

public class TokenResult extends JsonRestEntityBase<SessionToken> implements TokenHolder {

  public TokenResult() {
  }

  @Override
  public SessionToken getToken() {
    return this.result;
  }

  @Override
  public String toString() {
    return TokenResult.class + " = {" +
        "token=" + result +
        '}';
  }
}
