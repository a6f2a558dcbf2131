/*
 * Gson-mapped envelope for a JSON REST response that carries an "error" object, a typed "result",
 * or both. The status methods read from the error and return 0 or null when there is none.
 */
package com.jalteren.sdk.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class JsonRestEntityBase<T> implements IEntity
{

    @SerializedName("error")
    public JsonRestError error;

    @SerializedName("result")
    public T result;

    @Override
    public int getStatusId()
    {
        return (error == null ? 0 : error.statusId);
    }

    @Override
    public String getStatusText()
    {
        return (error == null ? null : error.userMessage);
    }

    @Override
    public boolean isValid()
    {
        // Counts as valid when either part is present; a body with neither, such as an empty JSON
        // object, is invalid.
        return (error != null || result != null);
    }

    @Override
    public void postParse()
    {
    }

    @Override
    public String toString()
    {
        try
        {
            return new GsonBuilder().create().toJson(this);
        }
        catch (Exception e)
        {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", getClass().getSimpleName(), e.toString());
        }
    }
}
