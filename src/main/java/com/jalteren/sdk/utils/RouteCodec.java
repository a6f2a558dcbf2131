package com.jalteren.sdk.utils;

/**
 * Encodes route values using the Encoded Polyline Algorithm Format.
 */
public final class RouteCodec {

  /**
   * Encodes a number following the Encoded Polyline Algorithm.
   * 
   * @param num the value to be encoded.
   * @param result an output buffer where the encoded values will be stored.
   */
  public final void encodeNumber(long num, StringBuffer result) {
    // The sign moves into the lowest bit: 0 becomes 0, -1 becomes 1, 1 becomes 2, -2 becomes 3.
    long v = 0;
    // Encoded number bits are offset such that small negative numbers can be used.
    if (num < 0) {
      v = ((num << 1) ^ 0xffffffffffffffffL);
    } else {
      v = num << 1;
    }

    // Loop processing 5-bit chunks of the encoded number, lowest bits first.
    while (v >= 0x20L) {
      // Set 0x20 on each continued chunk and offset it by 63 to make it a printable ASCII character.
      result.append(Character.toChars((int) ((0x20L | (v & 0x1fL)) + 63)));
      // Example: v = 100 emits (32 | 4) + 63 = 'c', then 3 + 63 = 'B'.
      v >>= 5;
    }
    // Append the last 5-bits of the number.
    result.append(Character.toChars((int) (v + 63)));
  }

}
