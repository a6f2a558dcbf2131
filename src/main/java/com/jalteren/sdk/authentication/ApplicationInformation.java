package com.jalteren.sdk.authentication;

import g.i.d.b0.b_2;

/**
 * Sent inside DeviceInformation. AccountBase sets every field except appName.
 */
public final class ApplicationInformation {

  @b_2("appId")
  public String appId;

  @b_2("appName")
  public String appName;

  @b_2("appVersion")
  public String appVersion;

  @b_2("sdkVersion")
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
