package com.jalteren.sdk.model;

/**
 * A server answer: its status, whether it holds anything, and a hook run after it is read.
 */
public interface IEntity {
    int getStatusId();

    String getStatusText();

    boolean isValid();

    void postParse();
}
