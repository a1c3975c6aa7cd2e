/*
 * Computes the MD5 digest of a string and returns it as lowercase hex text, or an empty string
 * when no MD5 digest is available.
 */
package com.galvolin.utils;

import java.security.MessageDigest;

public final class Md5Util {

  public static String md5(String str) {
    MessageDigest messageDigest = null;

    try {
      messageDigest = MessageDigest.getInstance("MD5");
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }

    // A null str throws NullPointerException here.
    char[] charArray = str.toCharArray();
    byte[] byteArray = new byte[charArray.length];

    for (int i = 0; i < charArray.length; ++i) {
      // Keeps only the low 8 bits of each char, so 'é' (U+00E9) hashes as the single byte 0xE9
      // rather than its two UTF-8 bytes.
      byteArray[i] = (byte) charArray[i];
    }

    byte[] md5Bytes = messageDigest.digest(byteArray);
    StringBuffer hexValue = new StringBuffer();

    for (int i = 0; i < md5Bytes.length; ++i) {
      int val = md5Bytes[i] & 255;
      // Pads each byte to two digits, e.g. 10 gives "0a", so the result is 32 characters.
      if (val < 16) {
        hexValue.append("0");
      }

      hexValue.append(Integer.toHexString(val));
    }

    return hexValue.toString();
  }
}
