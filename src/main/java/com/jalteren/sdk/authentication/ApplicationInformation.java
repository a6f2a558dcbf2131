/*
 * Gson-mapped app identity nested in DeviceInformation. AccountBase sets appId and appVersion from
 * the configuration and sdkVersion to a fixed string, and leaves appName unset.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

public final class ApplicationInformation {

  @SerializedName("appId")
  public String appId;

  @SerializedName("appName")
  public String appName;

  @SerializedName("appVersion")
  public String appVersion;

  @SerializedName("sdkVersion")
  public String sdkVersion;

  @Override
  public String toString() {
    return ApplicationInformation.class + " = {" +
        "appId='" + appId + '\'' +
        ", appName='" + appName + '\'' +
        ", appVersion='" + appVersion + '\'' +
        ", sdkVersion='" + sdkVersion + '\'' +
        '}';
  }

}
