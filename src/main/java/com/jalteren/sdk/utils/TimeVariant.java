/*
 * Holds one shared TimeVariant, exposed through the ITimeVariant interface.
 */
package com.jalteren.sdk.utils;

/**
 * Time variant.
 */
public class TimeVariant implements ITimeVariant {

  public static final ITimeVariant instance = new TimeVariant();
}
