/*
 * Gson-mapped user account, used both as the registration request body and as the account returned
 * in AuthenticationResult. AuthenticationProvider copies its email, profile name and avatar index
 * into AuthenticationStore.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Account {
  @SerializedName("id")
  public String accountId;

  @SerializedName("email")
  public String email;

  @SerializedName("password")
  public String password;

  @SerializedName("oauthUserName")
  public String oauthUserName;

  @SerializedName("oauthUserId")
  public String oauthUserId;

  @SerializedName("oauthToken")
  public String oauthToken;

  @SerializedName("providerName")
  public String providerName;

  @SerializedName("devId")
  public String developerId;

  @SerializedName("hashToken")
  public String hashToken;

  @SerializedName("givenName")
  public String givenName;

  @SerializedName("surname")
  public String surname;

  @SerializedName("gender")
  public String gender;

  @SerializedName("tag")
  public String tag;

  @SerializedName("profileName")
  public String profileName;

  @SerializedName("avatarIndex")
  public String avatarIndex;

  @SerializedName("device")
  public DeviceInformation device;

  /**
   * A registration built by AuthenticationProvider.AccountRegistration sends its device in this
   * list, not in device.
   */
  @SerializedName("devices")
  public List<DeviceInformation> devices;

  /**
   * Prints the password as the literal (secure). Some fields get labels that differ from their
   * JSON names, e.g. email is printed as signInName and developerId as devKey.
   */
  @Override
  public String toString() {
    return "Account{" +
        "id='" + accountId + '\'' +
        ", signInName='" + email + '\'' +
        ", password='(secure)" + '\'' +
        ", oauthUserName='" + oauthUserName + '\'' +
        ", oauthUserId='" + oauthUserId + '\'' +
        ", oauthToken='" + oauthToken + '\'' +
        ", oauthProvider='" + providerName + '\'' +
        ", devKey='" + developerId + '\'' +
        ", hashToken='" + hashToken + '\'' +
        ", givenName='" + givenName + '\'' +
        ", surname='" + surname + '\'' +
        ", gender='" + gender + '\'' +
        ", tag='" + tag + '\'' +
        ", profileName='" + profileName + '\'' +
        ", avatarId='" + avatarIndex + '\'' +
        ", device=" + device +
        ", devices=" + devices +
        '}';
  }
}
