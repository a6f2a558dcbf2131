/*
 * Holds a user's email and a map from clock-in to clock-out dates, read by Gson from the clocks
 * and email keys. It has plain accessors and no checks.
 */
package com.melnerio.consumer.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class TimeSheets implements Serializable {

    /**
     * Map keys are unique, so only one entry can exist per clock-in time.
     */
    @SerializedName("clocks")
    public Map<Date, Date> clockInOut;

    @SerializedName("email")
    public String email;

    public Map<Date, Date> getClockInOut() {
        return clockInOut;
    }

    public String getEmail() {
        return email;
    }

    public void setClockInOut(Map<Date, Date> clockInOut) {
        this.clockInOut = clockInOut;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
