/*
 * Rewrites image URLs on a fixed set of hosts so they request a scaled copy, by appending a suffix
 * such as "_s50.webp", and can detect or strip that suffix again. getResizeBitmapUri turns a pixel
 * width into a scale step and picks the format from the SDK level. It appends the suffix only when
 * checkUri accepts the host and the URL is not already suffixed.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.UIUtils;

public class BitmapServerUtil {

	private static final int[] SIZE = new int[]{10, 20, 25, 50, 75, 100};
	private static final String[] TYPE = new String[]{"jpg", "png", "webp"};
	private static final String[] HOSTS = new String[]{"res.example", "statics.example",
			"horoscope-res.example"};

	public static String getResizeBitmapUri(String uri, Context context) {
		return getResizeBitmapUri(uri, UIUtils.getScreenWidth(context));
	}

	public static String getResizeBitmapUri(String uri, int width) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}

		String type = getType(uri);
		int size = getSize(width);

		if (!TextUtils.isEmpty(type) && checkSize(size) && checkUri(uri)) {
			// Nothing is appended when full size is requested and the URL already ends with the
			// chosen format.
			if(size == 100 && uri.endsWith(type)){

			}else{
				LogUtils.d("BitmapUtils", "resize bitmap before : " + uri);
				uri = uri + "_s" + size + "." + type;
				LogUtils.d("BitmapUtils", "resize bitmap after : " + uri);
			}
		}

		return uri;
	}

	public static String getOriginalBitmapUri(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		// Tries SIZE order, then TYPE order, and removes the first suffix that matches, so
		// "x_s20.png" becomes "x".
		for (int i = 0; i < SIZE.length; i++) {
			for (int j = 0; j < TYPE.length; j++) {
				String resizeEnd = "_s" + SIZE[i] + "." + TYPE[j];
				if (uri.endsWith(resizeEnd)) {
					return uri.replace(resizeEnd, "");
				}
			}
		}
		return uri;
	}

	private static String getType(String uri) {
		String type = null;

		// Below this level, a URL ending in neither jpg nor png gets a null type, which makes
		// getResizeBitmapUri return it unchanged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			type = "webp";
		} else {
			if (uri.endsWith("jpg")) {
				type = "webp";
			} else if (uri.endsWith("png")) {
				type = "png";
			}

		}

		return type;

	}

	public static boolean checkUri(String uri) {
		// An already suffixed URL is rejected so that a second resize cannot stack two suffixes.
		for (int i = 0; i < SIZE.length; i++) {
			for (int j = 0; j < TYPE.length; j++) {
				String resizeEnd = "_s" + SIZE[i] + "." + TYPE[j];
				if (uri.endsWith(resizeEnd)) {
					return false;
				}
			}
		}

		uri = uri.replace("http://", "");
		uri = uri.replace("https://", "");
		for (int i = 0; i < HOSTS.length; i++) {
			String host = HOSTS[i];
			if (uri.startsWith(host)) {
				return true;
			}
		}
		return false;
	}
	
	
	public static boolean isUriResized(String uri){
		for (int i = 0; i < SIZE.length; i++) {
			for (int j = 0; j < TYPE.length; j++) {
				String resizeEnd = "_s" + SIZE[i] + "." + TYPE[j];
				if (uri.endsWith(resizeEnd)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean checkSize(int size) {
		if (size == 10 || size == 20 || size == 25 || size == 50 || size == 75 || size == 100) {
			return true;
		} else {
			return false;
		}

	}

	private static int getSize(int width) {
		int size = 100;
		// Upper width bounds for each step; any width above 540 keeps 100, so 144 gives 20 and 145
		// gives 25.
		if (width <= 72) {
			size = 10;
		} else if (width <= 144) {
			size = 20;
		} else if (width <= 180) {
			size = 25;
		} else if (width <= 360) {
			size = 50;
		} else if (width <= 540) {
			size = 75;
		}
		return size;
	}

}
