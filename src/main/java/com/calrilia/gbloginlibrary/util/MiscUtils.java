/*
 * Small helpers: an MD5 hex digest used to sign login URLs, a centred toast, and a no-wrap Base64
 * encoding of a string.
 */
package com.calrilia.gbloginlibrary.util;

import android.content.Context;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MiscUtils {

	public static final String md5(String value) {
		  try {
		   MessageDigest instance = MessageDigest.getInstance("MD5");
		   // Hashes the bytes in the platform's default charset, so non-ASCII input may hash
		   // differently on other platforms. A null value throws.
		   instance.update(value.getBytes());
		   byte[] digest = instance.digest();
		   StringBuffer buffer = new StringBuffer();
		   for (int i=0; i<digest.length; i++) {
		    // Masking with 0xFF turns a signed byte such as -1 into 255 before it is converted to
		    // hex.
		    int current = digest[i] & 0xFF;
		    String str = Integer.toHexString(current);
		    // Pads single digits, so byte 0x0A becomes "0a". Every byte then adds two characters,
		    // and MD5's 16 bytes give 32 characters.
		    while (str.length() < 2) {
		     str = "0"+str;
		    }
		    buffer.append(str);
		   }
		   return buffer.toString();
		  } catch (NoSuchAlgorithmException e) {
		   e.printStackTrace();
		  }
		  // Reached only when MD5 is unavailable. Callers then sign with an empty string.
		  return "";
	}
	
	/**
	 * 自製置中toast
	 */
	public static void showToast(Context context, CharSequence msg, int duration)
	{
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		// Text toasts have no view on newer Android, and a view may have no message TextView; then
		// only the toast itself is centred.
		TextView ms = toast.getView() == null ? null : (TextView)toast.getView().findViewById(android.R.id.message);
		if (ms != null) ms.setGravity(Gravity.CENTER);
		toast.setGravity(Gravity.CENTER , 0, 0);
		toast.show();
	}
	
	public static final String base64Encode(String value) {
		
		String encodedStr = "";
		try {
			byte[] valueBytes = value.getBytes();
			// NO_WRAP leaves out line breaks, so "abc" gives "YWJj". Any exception, such as a null
			// value, leaves the result as an empty string.
			encodedStr = Base64.encodeToString(valueBytes, Base64.NO_WRAP);
		} catch (Exception e) {
			
		}
		return encodedStr;
	}
}
