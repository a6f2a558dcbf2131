package com.jalteren.sdk.utils;

/**
 * Single-method function interface.
 * 
 * @param <T>
 *            Parameter type
 * @param <R>
 *            Result type
 */
public interface CollectionUtils$IFunction<T, R> {
  /**
   * Maps one input of type T to a result of type R.
   */
  R apply(T input);
}
