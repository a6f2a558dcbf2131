package com.melnerio.consumer.beans;

/**
 * An error the server reports in its reply: its code and its description.
 */
public class MelnerioError {

    public final int errorCode;
    public final String description;

    public MelnerioError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return description;
    }
}
