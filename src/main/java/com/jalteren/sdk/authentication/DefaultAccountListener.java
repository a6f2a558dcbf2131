/*
 * No-op account listener for the background registration in refreshAuthentication.
 */
package com.jalteren.sdk.authentication;

import com.jalteren.sdk.Error;

public class DefaultAccountListener implements AuthenticationProvider.AccountListener {
  @Override
  public void onResult(Account result) {

  }

  @Override
  public void onError(Error error) {

  }
}
