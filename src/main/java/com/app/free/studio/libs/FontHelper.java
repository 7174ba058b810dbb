package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import com.app.free.studio.lockscreen.SettingsHelper;

import java.io.File;

/**
 * Sets the typeface from the font file whose path is stored under a settings key. With no
 * readable file stored, nothing changes.
 */
public class FontHelper {

	public static void applyFont(Context context, String key, TextView view, boolean bold) {
		Typeface typeface = loadFont(context, key);
		if (typeface != null) {
			// The style argument applies bold to the loaded face.
			view.setTypeface(typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	public static void applyPaintFont(Context context, String key, Paint paint, boolean antiAlias,
			boolean bold) {
		Typeface typeface = loadFont(context, key);
		if (typeface != null) {
			// Paint.setTypeface takes no style, so bold needs a derived typeface.
			paint.setTypeface(bold ? Typeface.create(typeface, Typeface.BOLD) : typeface);
			// Anti-aliasing changes only when a font loads; otherwise the paint keeps its own
			// setting.
			paint.setAntiAlias(antiAlias);
		}
	}

	private static Typeface loadFont(Context context, String key) {
		String path = SettingsHelper.getString(context, key, "");
		// An unset key or an unreadable file gives null, and callers then keep their current
		// typeface.
		if (path.equals("") || !new File(path).canRead()) {
			return null;
		}
		return Typeface.createFromFile(path);
	}
}
