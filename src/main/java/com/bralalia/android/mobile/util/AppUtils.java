/*
 * Static helpers: debug-only toasts and console logging gated by one flag, an API-key lookup that
 * prefers the stored preference, and a MIME-type guess from the file path.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.widget.Toast;

public class AppUtils {
	
	/**
	 * Starts false, so showToast and logDebug do nothing until some caller sets it to true.
	 */
	public static boolean debugEnabled=false;
	
	public static void showToast(Context context, String msg) {

		if (debugEnabled) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void logDebug(Object msg) {
		if (AppUtils.debugEnabled) {
			// Text over 4000 characters is printed in 4000-character slices; a 9000-character
			// message prints 0–4000, 4000–8000, then 8000–9000.
			if (msg.toString().length() > 4000) {
				for (int i = 0; i < msg.toString().length(); i = i + 4000) {
					if (i + 4000 < msg.toString().length())
						System.out.println("MY_TAG "
								+ msg.toString().substring(i, i + 4000));
					else
						System.out.println("MY_TAG "
								+ msg.toString().substring(i,
										msg.toString().length()));
				}
			} else {
				System.out.println("MY_TAG " + msg);
			}
		}
	}

	public static String
			getApiKey(Context context)
	{
		String apiKey = AppPreferences.getInstance(context).getApiKey();

		// Empty covers both an unset key and a stored "", and either case falls back to
		// NativeConstants.getApiKey().
		if (apiKey.isEmpty()) {
			return NativeConstants.getApiKey();
		}

		return apiKey;
	}

	public static String getMimeType(String path) {
		String mimeType = "";
		if (path.contains(".doc") || path.contains(".docx")) {
			mimeType = "application/msword";
		} else if (path.contains(".pdf")) {
			mimeType = "application/pdf";
		} else if (path.contains(".ppt") || path.contains(".pptx")) {
			mimeType = "application/vnd.ms-powerpoint";
		} else if (path.contains(".xls") || path.contains(".xlsx")) {
			mimeType = "application/vnd.ms-excel";
		} else if (path.contains(".zip") || path.contains(".rar")) {
			mimeType = "application/zip";
		} else if (path.contains(".rtf")) {
			mimeType = "application/rtf";
		} else if (path.contains(".wav") || path.contains(".mp3")) {
			mimeType = "audio/x-wav";
		} else if (path.contains(".gif")) {
			mimeType = "image/gif";
		} else if (path.contains(".jpg") || path.contains(".jpeg")
				|| path.contains(".png")) {
			mimeType = "image/jpeg";
		} else if (path.contains(".txt")) {
			mimeType = "text/plain";
		} else if (path.contains(".3gp") || path.contains(".mpg")
				|| path.contains(".mpeg") || path.contains(".mpe")
				|| path.contains(".mp4") || path.contains(".avi")) {
			mimeType = "video/*";
		} else {
			mimeType = "*/*";
		}
		return mimeType;

	}
}
