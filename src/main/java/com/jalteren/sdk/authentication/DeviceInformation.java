/*
 * Gson-mapped description of this device and its app, sent in the devices list of a registration
 * request. AccountBase fills the unique ID, platform, OS version, model, locale and application
 * info; the shown code leaves the id, connection and push fields unset.
 */
package com.jalteren.sdk.authentication;

import com.google.gson.annotations.SerializedName;

public final class DeviceInformation {

  /**
   * Maps to JSON "id", separate from uniqueDeviceId, which AccountBase takes from the configured
   * vehicle ID.
   */
  @SerializedName("id")
  public String deviceId;

  @SerializedName("uniqueDeviceId")
  public String uniqueDeviceId;

  @SerializedName("platform")
  public String platform;

  @SerializedName("osVersion")
  public String osVersion;

  @SerializedName("model")
  public String model;

  @SerializedName("locale")
  public String locale;

  @SerializedName("connectionType")
  public String connectionType;

  @SerializedName("deviceToken")
  public String deviceToken;

  @SerializedName("pushTokenChannel")
  public String pushTokenChannel;

  @SerializedName("pushToken")
  public String pushToken;

  @SerializedName("pushTokenType")
  public String pushTokenType;

  @SerializedName("application")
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
