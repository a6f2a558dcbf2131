package com.jalteren.sdk.authentication;

import g.i.d.b0.b_2;

/**
 * Device description sent in Account. AccountBase fills every field except deviceId,
 * connectionType and the token and push fields, which stay null there.
 */
public final class DeviceInformation {

  @b_2("id")
  public String deviceId;

  @b_2("uniqueDeviceId")
  public String uniqueDeviceId;

  @b_2("platform")
  public String platform;

  @b_2("osVersion")
  public String osVersion;

  @b_2("model")
  public String model;

  @b_2("locale")
  public String locale;

  @b_2("connectionType")
  public String connectionType;

  @b_2("deviceToken")
  public String deviceToken;

  @b_2("pushTokenChannel")
  public String pushTokenChannel;

  @b_2("pushToken")
  public String pushToken;

  @b_2("pushTokenType")
  public String pushTokenType;

  @b_2("application")
  public ApplicationInformation application;

  @Override
  public String toString() {
    // Class.toString gives "class com.jalteren.sdk.authentication.DeviceInformation = {...". deviceId
    // is not printed.
    return DeviceInformation.class + " = {" +
        "udid='" + uniqueDeviceId + '\'' +
        ", platform='" + platform + '\'' +
        ", osVersion='" + osVersion + '\'' +
        ", model='" + model + '\'' +
        ", locale='" + locale + '\'' +
        ", connectionType='" + connectionType + '\'' +
        ", deviceToken='" + deviceToken + '\'' +
        ", pushTokenChannel='" + pushTokenChannel + '\'' +
        ", pushToken='" + pushToken + '\'' +
        ", pushTokenType='" + pushTokenType + '\'' +
        ", appInfo=" + application +
        '}';
  }
}
