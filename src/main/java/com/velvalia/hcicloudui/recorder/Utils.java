package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.util.Base64;

/**
 * Resources are looked up by name in the app's package, so the library needs no R class of its
 * own.
 */
final class Utils {

	private Utils() {
	}

	/**
	 * Base64 文本解码，例如广告图片
	 */
	static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	static int dip2px(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	static int getDrawableIdByName(Context context, String name) {
		return getIdByName(context, "drawable", name);
	}

	static int getLayoutIdByName(Context context, String name) {
		return getIdByName(context, "layout", name);
	}

	static int getIdIdByName(Context context, String name) {
		return getIdByName(context, "id", name);
	}

	private static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
