/*
 * Access token paired with its expiry, held as a string and converted to and from Date through
 * ModelUtils.
 */
package com.jalteren.sdk.authentication;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ExpiringToken {
  @SerializedName("token")
  public String token;

  @SerializedName("expiry")
  public String expiry;

  public ExpiringToken() {
  }

  public ExpiringToken(String token, Date expiresIn) {
    this.token = token;
    this.expiry = ModelUtils.getStringFromDateUtc(expiresIn);
  }

  /**
   * Any parse failure yields null, which getAccessToken treats as expired.
   */
  public Date getExpiryDate(){
    try {
      return ModelUtils.getDateFromString(this.expiry);
    }catch(Exception e){
      return null;
    }
  }

  @Override
  public String toString() {
    return ExpiringToken.class + "= {" +
        "token='" + token + '\'' +
        ", expiry='" + expiry + '\'' +
        '}';
  }

}
