/*
 * Converts between dp, sp and pixels using the display metrics of the given Context's resources.
 */
package com.app.free.studio.crop.util;

import android.content.Context;

/** Conversions between density-independent units and pixels. */
public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 5, not
		// 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float pxToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
