package com.jalteren.sdk.utils;

/**
 * Time variant.
 */
public interface ITimeVariant {
}
