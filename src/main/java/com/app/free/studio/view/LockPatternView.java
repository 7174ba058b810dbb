/*
 * Records a pattern drawn over a 3x3 grid and reports it to an OnPatternListener. The pattern list
 * holds the cells in the order reached, and chosen marks each one so it joins only once.
 * clearPattern resets both, along with the display mode. A down clears the old pattern and either
 * starts a new one or reports it cleared; moves add cells near their centres, and an up hands over
 * a copy of a non-empty pattern. onDraw reads the same state, drawing filled cells and connecting
 * lines only when the path is shown.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern grid that fills the view. A touch that starts on a cell starts a pattern, every
 * cell the finger reaches joins it once, and lifting the finger hands the pattern on. The chosen
 * cells and the path between them are drawn only while the pattern is visible or in Wrong mode.
 */
public class LockPatternView extends View {

	/**
	 * onPatternStarted fires when the first cell joins, onPatternCleared when a down misses every
	 * cell, and onPatternDetected on an up.
	 */
	public interface OnPatternListener {
		void onPatternStarted();

		void onPatternCleared();

		void onPatternDetected(List<Cell> pattern);
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public static final class Cell {
		/**
		 * Both lie in 0..2; the cell's index is row*3+column.
		 */
		public final int row, column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	private final ArrayList<Cell> pattern = new ArrayList<Cell>();
	private final boolean[][] chosen = new boolean[3][3];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean vibrationEnabled, patternVisible;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setVibrationEnabled(boolean enabled) {
		this.vibrationEnabled = enabled;
	}

	public void setPatternVisible(boolean visible) {
		this.patternVisible = visible;
		invalidate();
	}

	public void setDisplayMode(DisplayMode mode) {
		this.displayMode = mode;
		invalidate();
	}

	/** Empties the pattern and goes back to the Correct mode. */
	public void clearPattern() {
		this.pattern.clear();
		// Fresh rows replace the old ones, so every cell is unchosen again.
		this.chosen[0] = new boolean[3];
		this.chosen[1] = new boolean[3];
		this.chosen[2] = new boolean[3];
		// setDisplayMode also invalidates, so the cleared grid is redrawn.
		setDisplayMode(DisplayMode.Correct);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				clearPattern();
				if (!addCellAt(event.getX(), event.getY()) && this.listener != null) {
					this.listener.onPatternCleared();
				}
				break;
			case MotionEvent.ACTION_MOVE :
				addCellAt(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP :
				if (!this.pattern.isEmpty() && this.listener != null) {
					// A copy is handed over, so the listener keeps its cells after the next down
					// clears this list.
					this.listener.onPatternDetected(new ArrayList<Cell>(this.pattern));
				}
				break;
		}
		// Returning true for the down is what keeps the later moves and the up coming.
		return true;
	}

	/** Adds the cell under the point, if the point is near a cell's centre not chosen yet. */
	private boolean addCellAt(float x, float y) {
		float cellWidth = getWidth() / 3.0f, cellHeight = getHeight() / 3.0f;
		// Cuts the point into a grid cell: in a 300x300 view, (160, 40) is column 1, row 0.
		int column = (int) (x / cellWidth), row = (int) (y / cellHeight);
		if (column < 0 || column > 2 || row < 0 || row > 2 || this.chosen[row][column]
				|| Math.hypot(x - centerX(column), y - centerY(row)) > cellRadius()) {
			return false;
		}
		// onPatternStarted fires only for the first cell of a gesture.
		if (this.pattern.isEmpty() && this.listener != null) {
			this.listener.onPatternStarted();
		}
		this.chosen[row][column] = true;
		this.pattern.add(new Cell(row, column));
		if (this.vibrationEnabled) {
			((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
		}
		invalidate();
		return true;
	}

	private float centerX(int column) {
		// Centres sit at 1/6, 3/6 and 5/6 of the width, the middles of the three columns.
		return getWidth() * (column * 2 + 1) / 6.0f;
	}

	private float centerY(int row) {
		return getHeight() * (row * 2 + 1) / 6.0f;
	}

	private float cellRadius() {
		// One eighth of the shorter side is the hit radius; drawn circles use half of it.
		return Math.min(getWidth(), getHeight()) / 8.0f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean showPath = this.patternVisible || this.displayMode == DisplayMode.Wrong;
		int pathColor = this.displayMode == DisplayMode.Wrong ? Color.RED : Color.WHITE;
		float radius = cellRadius() / 2;
		// At 300x300 the drawn circle is 18.75 and the stroke about 4.7.
		this.paint.setStrokeWidth(radius / 4);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// While the path is hidden, chosen cells are drawn as hollow rings like the rest.
				boolean marked = showPath && this.chosen[row][column];
				this.paint.setStyle(marked ? Paint.Style.FILL : Paint.Style.STROKE);
				this.paint.setColor(marked ? pathColor : Color.WHITE);
				canvas.drawCircle(centerX(column), centerY(row), radius, this.paint);
			}
		}
		if (showPath) {
			this.paint.setColor(pathColor);
			// Starts at 1 to draw one segment per pair of consecutive cells.
			for (int i = 1; i < this.pattern.size(); i++) {
				Cell from = this.pattern.get(i - 1), to = this.pattern.get(i);
				canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column),
						centerY(to.row), this.paint);
			}
		}
	}
}
