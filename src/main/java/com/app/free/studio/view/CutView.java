package com.app.free.studio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A key of the keypad built from views. PasswordView paints its keypad itself (usePaintDrawing is
 * always true), so this branch never runs; the key keeps just the members PasswordView calls.
 */
public class CutView extends TextView {

	public CutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The look shared by every key; the painted keypad reads the same settings itself. */
	public static void configure(boolean photoEnabled, int textAppearance, boolean showRing,
			boolean showText, boolean showPhoto) {
	}

	/**
	 * Scales around the view's pivot, which is its centre by default.
	 */
	public void setScale(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}

	public void setKeyColor(int color) {
		setTextColor(color);
	}

	public void setKeyText(String text) {
		setText(text);
	}

	public String getKeyText() {
		// Converts the CharSequence to a plain String.
		return getText().toString();
	}
}
