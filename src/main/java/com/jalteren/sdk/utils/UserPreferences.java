package com.jalteren.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds shared preference objects and assorted UI, JSON and formatting helpers.
 */
public final class UserPreferences {

  /**
   * Converts DP units to PX units.
   * @param dp The dp.
   * @param context The context.
   * @return A float value to represent px equivalent to dp depending on device density.
   */
  public static float dpToPx(float dp, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // 160 dpi is the baseline density, e.g. 10dp at 480dpi gives 30px.
    float px = dp * (metrics.densityDpi / 160f);
    return px;
  }

  // shared preferences objects
  public static SharedPreferences preferences;
  /**
   * Neither field is assigned in this class; both must be set before use.
   */
  public static SharedPreferences.Editor editor;

  /**
   * Gets a color for darkened backgrounds.
   * @param activity The calling activity.
   * @return A color int.
   */
  public static int getDimmedBackgroundColor(Activity activity) {
    View v = activity.findViewById(android.R.id.content).getRootView();
    // Remember the flag so the cache setting can be restored after the snapshot.
    boolean cacheEnabled = v.isDrawingCacheEnabled();
    v.setDrawingCacheEnabled(true);
    v.buildDrawingCache(true);
    Bitmap b = v.getDrawingCache();
    if (b != null && b.getWidth() > 0 && b.getHeight() > 0) {
      try {
        // Shrinking to 1x1 without filtering samples one pixel as the representative colour;
        // running out of memory falls back to black.
        b = Bitmap.createScaledBitmap(b, 1, 1, false);
      } catch (OutOfMemoryError e) {
        b = null;
      }
    } else {
      b = null;
    }
    if (!cacheEnabled) {
      v.setDrawingCacheEnabled(false);
    }

    int pixel = Color.BLACK;
    if (b != null) {
      pixel = b.getPixel(0, 0);
    }

    float[] hsv = new float[3];
    Color.colorToHSV(pixel, hsv);
    // Keep hue and saturation, force brightness to 0.3 for a dark tone; alpha 242 is about 95%
    // opaque.
    hsv[2] = 0.3f;
    pixel = Color.HSVToColor(242, hsv);

    return pixel;
  }

  /**
   * Safe variant of {@link JSONObject#getString(String)} which returns null when no such value
   * exists.
   * 
   * @param json the JSON object.
   * @param name the name of the object to get.
   * @return the value of the object, or null.
   * @throws JSONException
   */
  public static String optString(JSONObject json, String name) throws JSONException {
    // Missing keys and explicit JSON nulls both return null instead of throwing or yielding a
    // string.
    if (!json.has(name) || json.isNull(name)) {
      return null;
    }

    return json.getString(name);
  }

  /**
   * Formats duration.
   * @param start The start.
   * @param end The end.
   * @return Formatted duration string.
   */
  public static String formatDuration(Date start, Date end) {
    // Computes start minus end, so start must be the later date. Example: 5400000 ms gives 90
    // minutes, formatted "01:30".
    long difference = start.getTime() - end.getTime();
    // Integer division drops leftover seconds rather than rounding.
    difference /= 1000;
    difference /= 60;
    long hr = difference / 60;

    StringBuilder hrS = new StringBuilder(Long.toString(hr));
    // Only single digits are padded; 125 hours gives "125:00".
    if (hrS.length() == 1) {
      hrS.insert(0, "0");
    }
    difference %= 60;
    long min = difference;

    StringBuilder minS = new StringBuilder(Long.toString(min));
    if (minS.length() == 1) {
      minS.insert(0, "0");
    }

    return new StringBuffer().append(hrS.toString()).append(":").append(minS.toString()).toString();
  }

}
