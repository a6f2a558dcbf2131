package com.jalteren.sdk.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Contains helper methods which handle converting primitive and string types.
 */
public final class ValueConverter {

  // Helper static collections.
  public static final Set<String> trueValues = new HashSet<String>(Arrays.asList("1", "true",
      "yes"));
  /**
   * Matched after lower-casing, so "TRUE" and "No" are recognized; other words such as "on" are
   * not.
   */
  public static final Set<String> falseValues = new HashSet<String>(Arrays.asList("0", "false",
      "no"));

  /**
   * Attempts to convert a string to a Boolean and returns null if unsuccessful.
   * 
   * @param string the string to convert.
   * @return a boolean value represented by the string, or null.
   */
  public static Boolean tryParseBoolean(String string) {
    // Verify the input.
    if (TextUtils.isEmpty(string)) {
      // Null and empty both give null, which callers can tell apart from false.
      return null;
    }

    // Normalize the input string.
    string = string.toLowerCase(Locale.US);
    // Whitespace is not trimmed, so " yes" matches neither set and gives null.
    if (trueValues.contains(string)) {
      return true;
    } else if (falseValues.contains(string)) {
      return false;
    }

    return null;
  }

  /**
   * Attempts to convert a string to a float and returns a default if unsuccessful.
   * 
   * @param string the string to convert.
   * @param def the default value to return if unsuccessful.
   * @return a float value represented by the string, or the default.
   */
  public static Float tryParseFloat(String string, float def) {
    // Float.parseFloat also accepts "NaN", "Infinity" and surrounding whitespace, and those are
    // returned as parsed.
    Float f = null;
    try {
      if (!TextUtils.isEmpty(string)) {
        f = Float.parseFloat(string);
      }
    } catch (NumberFormatException ex) {
      f = null;
    }

    // Never null: any failure, including null input, yields the boxed default.
    return (f != null) ? f : def;
  }

  /**
   * Attempts to convert a string to an Integer and returns null if unsuccessful.
   * 
   * @param string the string to convert.
   * @return an integer value represented by the string, or null.
   */
  public static Integer tryParseInt(String string) {
    // Verify the input.
    if (TextUtils.isEmpty(string)) {
      return null;
    }

    try {
      // Values outside int range, such as "2147483648", fail and give null.
      return Integer.parseInt(string);
    } catch (NumberFormatException ex) {
      return null;
    }
  }

  /**
   * Attempts to convert a string to a long and returns a default if unsuccessful.
   * 
   * @param string the string to convert.
   * @param def the default value to return if unsuccessful.
   * @return a long value represented by the string, or the default.
   */
  public static long tryParseLong(String string, long def) {
    Long l = null;
    try {
      if (!TextUtils.isEmpty(string)) {
        l = Long.parseLong(string);
      }
    } catch (NumberFormatException ex) {
      l = null;
    }

    // A parsed value equal to def cannot be told apart from a fallback.
    return (l != null) ? l : def;
  }

  /**
   * Attempts to convert a string to an integer and returns a default if unsuccessful.
   * 
   * @param string the string to convert.
   * @param def the default value to return if unsuccessful.
   * @return an integer value represented by the string, or the default.
   */
  public static int tryParseInt(String string, int def) {
    // Reuses the nullable overload so both versions follow the same parsing rules.
    Integer i = tryParseInt(string);
    return (i != null) ? i : def;
  }

}
