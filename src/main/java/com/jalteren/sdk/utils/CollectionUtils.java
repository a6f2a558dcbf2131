package com.jalteren.sdk.utils;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Single-method function interface.
     * 
     * @param <T>
     *            Parameter type
     * @param <R>
     *            Result type
     */
    public interface IFunction<T, R> {
      /**
       * Maps one input of type T to a result of type R.
       */
      R apply(T input);
    }
}
