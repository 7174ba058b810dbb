/*
 * Robolectric tests that store a pattern lock in shared settings, launch the lock screen, and
 * drive its 3x3 grid with synthetic touches at cell centres. Each test reads the result from view
 * visibility, circles recorded while drawing the grid, vibration, whether the activity is
 * finishing, and the pager scroll. The clock is advanced to check the timed unlock and the timed
 * clear. The launched activity and root view are static fields of LockScreenTest.
 */
package com.app.free.studio.lockscreen;

import static com.app.free.studio.lockscreen.LockScreenTest.activity;
import static com.app.free.studio.lockscreen.LockScreenTest.advance;
import static com.app.free.studio.lockscreen.LockScreenTest.touch;
import static com.app.free.studio.lockscreen.LockScreenTest.vibrated;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.spring.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The pattern grid, through the launcher Activity; the stored pattern is 0124. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PatternTest {

	View grid;

	void launch(boolean visible) {
		// Passing visible=false stores the invisible flag as true, so the path is not drawn.
		// Commit runs before launch so the new activity reads these values.
		LockScreenTest.settings().putInt("key_lock_type", 2).putString("key_pattern", "0124")
				.putBoolean("key_pattern_insivible", !visible).commit();
		LockScreenTest.launch();
		grid = LockScreenTest.view.findViewById(R.id.lock_pattern_view);
	}

	/** Touches the centre of a cell, row*3+column. */
	void touchCell(int action, int cell) {
		// Worked example: cell 5 is column 2, row 1, giving x = width*5/6 and y = height*3/6, the
		// middle of the right cell.
		touch(grid, action, grid.getWidth() * (cell % 3 * 2 + 1) / 6f, grid.getHeight() * (cell / 3 * 2 + 1) / 6f);
	}

	void drawPattern(String cells) {
		touchCell(MotionEvent.ACTION_DOWN, cells.charAt(0) - '0');
		for (char c : cells.substring(1).toCharArray()) {
			touchCell(MotionEvent.ACTION_MOVE, c - '0');
		}
		// The UP repeats the last cell's coordinates, so "0124" sends DOWN at 0, MOVEs at 1, 2 and
		// 4, then UP at 4.
		touchCell(MotionEvent.ACTION_UP, cells.charAt(cells.length() - 1) - '0');
	}

	/** How many cells are drawn filled, and how many of them red. */
	int[] filledAndRed() {
		LockScreenTest.Recorder canvas = new LockScreenTest.Recorder();
		grid.draw(canvas);
		int[] count = new int[2];
		for (Object[] circle : canvas.circles) {
			// Circles with any other style are skipped. Element 3 is compared with red to count
			// the filled cells drawn in red.
			if (circle[5] == Paint.Style.FILL) {
				count[0]++;
				count[1] += (int) circle[3] == Color.RED ? 1 : 0;
			}
		}
		return count;
	}

	View find(int id) {
		return LockScreenTest.view.findViewById(id);
	}

	@Test
	public void drawingStoredPatternUnlocks200msLater() {
		launch(false);
		assertEquals(View.VISIBLE, find(R.id.lock_pattern_layout).getVisibility());
		assertEquals(View.GONE, find(R.id.pin_keypad).getVisibility());
		drawPattern("0124");
		assertEquals(20, vibrated());
		// At 199 ms the activity is still open, and one more millisecond reaches the 200 ms unlock
		// delay, which pins the boundary exactly.
		advance(199);
		assertFalse(activity.isFinishing());
		advance(1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pathIsHiddenByDefaultAndShownWhenSettingIsOff() {
		launch(false);
		touchCell(MotionEvent.ACTION_DOWN, 0);
		touchCell(MotionEvent.ACTION_MOVE, 1);
		// A hidden path draws no filled cells. With the path shown, the two touched cells are
		// filled and none are red.
		assertArrayEquals(new int[]{0, 0}, filledAndRed());
		launch(true);
		touchCell(MotionEvent.ACTION_DOWN, 0);
		touchCell(MotionEvent.ACTION_MOVE, 1);
		assertArrayEquals(new int[]{2, 0}, filledAndRed());
	}

	@Test
	public void wrongPatternShowsTextAndRedGridClearedAfter2s() {
		launch(false);
		drawPattern("012");
		assertEquals(View.VISIBLE, find(R.id.pattern_wrong_text).getVisibility());
		// All three cells of the wrong stroke stay red until exactly 2000 ms, then the grid is
		// empty again.
		assertArrayEquals(new int[]{3, 3}, filledAndRed());
		advance(1999);
		assertArrayEquals(new int[]{3, 3}, filledAndRed());
		advance(1);
		assertArrayEquals(new int[]{0, 0}, filledAndRed());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void newTouchHidesWrongTextAndCancelsTheClear() {
		launch(false);
		drawPattern("01");
		touchCell(MotionEvent.ACTION_DOWN, 0);
		// INVISIBLE, not GONE, is expected once a new touch starts.
		assertEquals(View.INVISIBLE, find(R.id.pattern_wrong_text).getVisibility());
		touchCell(MotionEvent.ACTION_MOVE, 1);
		touchCell(MotionEvent.ACTION_MOVE, 2);
		// The stroke is held past the 2 s clear, and it still finishes as 0124 and unlocks.
		advance(2500);
		touchCell(MotionEvent.ACTION_MOVE, 4);
		touchCell(MotionEvent.ACTION_UP, 4);
		advance(200);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noStoredPatternMatchesNothing() {
		// With lock type 0 and no pattern key, the stored pattern still rejects 0124.
		LockScreenTest.settings().putInt("key_lock_type", 0).commit();
		LockScreenTest.launch();
		grid = LockScreenTest.view.findViewById(R.id.lock_pattern_view);
		drawPattern("0124");
		assertEquals(View.VISIBLE, find(R.id.pattern_wrong_text).getVisibility());
	}

	@Test
	public void dragOnGridKeepsPageAndPatternCancelTurnsIt() {
		launch(false);
		touchCell(MotionEvent.ACTION_DOWN, 3);
		touchCell(MotionEvent.ACTION_MOVE, 4);
		touchCell(MotionEvent.ACTION_MOVE, 5);
		touchCell(MotionEvent.ACTION_UP, 5);
		// A drag along the middle row leaves the pager at scroll 0. Cancel moves the scroll by one
		// grid width.
		assertEquals(0, LockScreenTest.pager().getScrollX());
		find(R.id.pattern_cancel).performClick();
		assertEquals(grid.getWidth(), LockScreenTest.pager().getScrollX());
	}
}
