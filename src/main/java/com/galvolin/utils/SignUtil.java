/*
 * Computes the SHA-1 fingerprint of the first signing certificate of an installed package and
 * returns it as colon-separated uppercase hex pairs. getSignatureHash fetches the signatures and
 * passes the digest to bytesToHex; it returns null on any failure or when the package has no
 * signatures.
 */
package com.galvolin.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignUtil {
	public static String getSignatureHash(Activity activitiy, String packageName) {
		String exceptionName = "Exception";
		Exception exception;
		try {
			PackageInfo info = activitiy.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures.length > 0) {
				Signature signature = signatures[0];
				MessageDigest md = MessageDigest.getInstance("SHA1");
				md.update(signature.toByteArray());
				String key = bytesToHex(md.digest());
				Debug.i("SignUtil", "key = " + key);
				return key;
			}
			// An empty signature array yields null, the same result as a failed lookup.
			return null;

		} catch (PackageManager.NameNotFoundException e) {
			exception = e;
			exceptionName = "PackageManager.NameNotFoundException";
		} catch (NoSuchAlgorithmException e) {
			exception = e;
			exceptionName = "NoSuchAlgorithmException";
		} catch (Exception e) {
			exception = e;
		}
		// Every caught exception reaches this point and logs its specific type name, or the
		// generic label for other exceptions.
		Debug.w("SignUtil", exceptionName);
		Debug.w(exception);
		return null;
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder buf = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i]);
			int offset = hex.length();
			// A byte below 16 gives one digit, e.g. 5 gives "5", which is padded here to "05".
			if (offset == 1) {
				hex = "0" + hex;
			}
			// negative bytes are sign-extended, keep only the last two digits
			if (offset > 2) {
				hex = hex.substring(offset - 2, offset);
			}
			buf.append(hex.toUpperCase());
			// Separators go only between bytes, so a 20-byte digest yields 59 characters.
			if (i < bytes.length - 1) {
				buf.append(':');
			}

		}
		return buf.toString();
	}
}
