package com.app.free.studio.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Static reads of the app's default SharedPreferences. The calls without a Context
 * (getDigitLabels, reload) use the settings of the last Context given.
 */
public class SettingsHelper {

	private static Context lastContext;
	private static SharedPreferences preferences;

	private static SharedPreferences preferences(Context context) {
		Context appContext = context.getApplicationContext();
		// This is a reference comparison: preferences are fetched again only when a different
		// application Context arrives.
		if (appContext != lastContext) {
			lastContext = appContext;
			// reload reads lastContext, so lastContext must be set first.
			reload();
		}
		return preferences;
	}

	/** Fetches the settings of the last Context given again. */
	public static void reload() {
		// Needs lastContext to be set by an earlier call that takes a Context.
		preferences = PreferenceManager.getDefaultSharedPreferences(lastContext);
	}

	public static int getInt(Context context, String key, int defValue) {
		return preferences(context).getInt(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return preferences(context).getBoolean(key, defValue);
	}

	public static float getFloat(Context context, String key, float defValue) {
		return preferences(context).getFloat(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return preferences(context).getString(key, defValue);
	}

	/** 1 is the PIN keypad; any other type is the pattern grid. */
	public static int getLockType(Context context) {
		// With no stored type, the PIN keypad is used.
		return getInt(context, "key_lock_type", 1);
	}

	public static boolean isVibrationEnabled(Context context) {
		return getBoolean(context, "key_vibration", true);
	}

	/** The blur effect needs API 17. */
	public static boolean isBlurSupported(Context context) {
		return Build.VERSION.SDK_INT >= 17;
	}

	/** The label of each key position in number mode, key_number_label0..; a key's own digit when unset. */
	public static String[] getDigitLabels(int count) {
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			// Relies on preferences being set by an earlier call that takes a Context. With count
			// 10 and label 3 unset, position 3 reads "3".
			labels[i] = preferences.getString("key_number_label" + i, String.valueOf(i));
		}
		return labels;
	}

	/** Scales the bitmap to the given width, keeping its aspect ratio. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
		if (bitmap.getWidth() == width) {
			// Here the same object comes back, so recycling the result also recycles the input.
			return bitmap;
		}
		// Multiplies before the integer division: 300x200 scaled to width 150 gives height 100.
		// Fractions truncate.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
