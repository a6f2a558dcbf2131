package com.jalteren.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.jalteren.sdk.AppConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hashing and permission helpers.
 */
public class Security {
  @SuppressWarnings("unused")
  private static final Logger logger = LoggerFactory.getLogger(Security.class);

  /**
   * Hide the default constructor.
   * 
   * @throws InstantiationException
   */
  public Security() throws InstantiationException {
    // Only static helpers are meant to be used; any instance creation fails here.
    throw new InstantiationException("Instances of this type are forbidden.");
  }

  /**
   * Returns a hash from an input string.
   * @param data Input string.
   * @return Output hash.
   */
  public static String getHash(String data) {
    // Hash the lower-cased input using SHA-1 to get bytes.
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

      // A fixed locale keeps hashes case-insensitive and the same on every device locale; null
      // data throws.
      byte[] hash = messageDigest.digest(
          data.toLowerCase(Locale.US).getBytes(AppConstants.UTF8_CHARSET));

      String result = "";
      // SHA-1 gives 20 bytes, so the result is always 40 lowercase hex characters.
      for (byte b : hash) {
        result += String.format("%02x", b & 0xff);
      }

      return result;
    } catch (NoSuchAlgorithmException e) {
      // Null only when the platform lacks SHA-1; callers must handle it.
      return null;
    }
  }

  /**
   * Determines whether the specified permission is granted.
   * @param context The context.
   * @param packagePermission The permission to check.
   * @return <c>true</c> if the specified permission is granted and false otherwise.
   */
  public static boolean hasPermission(Context context, String packagePermission) {
    // A null context reports not granted instead of throwing.
    if (context == null) {
      return false;
    }
    int permissionCheck = ContextCompat.checkSelfPermission(context, packagePermission);
    return (permissionCheck == PackageManager.PERMISSION_GRANTED);
  }

}
