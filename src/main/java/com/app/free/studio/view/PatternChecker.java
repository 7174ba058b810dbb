package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.SettingsHelper;

import java.util.List;

/**
 * Compares a drawn pattern with the stored one, key_pattern: the cells' indices, row*3+column, in
 * order, such as "0124".
 */
public class PatternChecker {

	/**
	 * This field is static: each new PatternChecker reloads it for every caller of checkPattern.
	 * Before the first one is built it is null, and checks return false.
	 */
	private static String storedPattern;

	public PatternChecker(Context context) {
		storedPattern = SettingsHelper.getString(context, "key_pattern", "");
	}

	/** True only for the stored cells in the same order; false when no pattern is stored. */
	public static boolean checkPattern(List<LockPatternView.Cell> cells) {
		StringBuilder drawn = new StringBuilder();
		for (LockPatternView.Cell cell : cells) {
			// Row 1, column 2 gives 5. Indices run 0..8, so each cell adds exactly one character.
			drawn.append(cell.row * 3 + cell.column);
		}
		return storedPattern != null && !storedPattern.equals("")
				&& storedPattern.equals(drawn.toString());
	}
}
