/*
 * Exposes two native routines from the gavesec library, which loads once when the class
 * initializes; encryptString just forwards to nativeEncrypt.
 */
package com.galvolin.utils;

public class EncryptUtil implements NotProguard {
    static {
        System.loadLibrary("gavesec");
    }

    public static String encryptString(String s) {
        return nativeEncrypt(s);
    }
    private static native String nativeEncrypt(String s);
    public static native byte[] nativeAES(String s);
}
