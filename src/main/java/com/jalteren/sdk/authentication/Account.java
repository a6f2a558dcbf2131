package com.jalteren.sdk.authentication;

import g.i.d.b0.b_2;

import java.util.List;

/**
 * Account body sent to the Users endpoint and returned inside AuthenticationResult. When built by
 * AccountRegistration, devices contains the same DeviceInformation object as device.
 */
public class Account {
  @b_2("id")
  public String accountId;

  @b_2("email")
  public String email;

  @b_2("password")
  public String password;

  @b_2("oauthUserName")
  public String oauthUserName;

  @b_2("oauthUserId")
  public String oauthUserId;

  @b_2("oauthToken")
  public String oauthToken;

  @b_2("providerName")
  public String providerName;

  @b_2("devId")
  public String developerId;

  @b_2("hashToken")
  public String hashToken;

  @b_2("givenName")
  public String givenName;

  @b_2("surname")
  public String surname;

  @b_2("gender")
  public String gender;

  @b_2("tag")
  public String tag;

  @b_2("profileName")
  public String profileName;

  @b_2("avatarIndex")
  public String avatarIndex;

  @b_2("device")
  public DeviceInformation device;

  @b_2("devices")
  public List<DeviceInformation> devices;

  @Override
  public String toString() {
    // The password field is replaced by a fixed placeholder. Every other field, including the
    // OAuth and hash tokens, is printed as held.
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
