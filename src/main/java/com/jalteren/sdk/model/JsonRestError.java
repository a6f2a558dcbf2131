/*
 * Plain Gson-mapped holder for a REST error object; each field takes the JSON key of the same
 * name.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class JsonRestError
{
    @SerializedName("httpCode")
    public int httpCode;
    @SerializedName("statusId")
    public int statusId;
    @SerializedName("userMessage")
    public String userMessage;
    @SerializedName("systemMessage")
    public String systemMessage;
}
