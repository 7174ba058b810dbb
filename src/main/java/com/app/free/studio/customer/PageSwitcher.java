/*
 * Lays the children side by side, each one view-width wide, and pages between them by scrolling
 * the whole group horizontally. onInterceptTouchEvent and onTouchEvent share downX, lastX and
 * dragging. A horizontal move past the touch slop takes the gesture from the children. Later moves
 * scroll by the finger's change, clamped between the first and last page, and lifting or
 * cancelling snaps to the nearest page through switchToPage. Each layout and scroll change
 * recomputes the dot alpha of every PasswordView child.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.app.free.studio.view.PasswordView;

/**
 * Shows one full-size child page at a time. The pages lie side by side; a horizontal drag past the
 * touch slop moves them with the finger and, on release, settles on the nearer page.
 */
public class PageSwitcher extends ViewGroup implements PagerHost {

	private final int touchSlop;
	/**
	 * lastX is the previous event's x, so each move scrolls by the change since that event.
	 */
	private float downX, lastX;
	private boolean dragging;

	public PageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void switchToPage(int page) {
		// With no children last is 0, so the scroll clamps to 0 rather than going negative.
		int last = Math.max(getChildCount() - 1, 0);
		// The page is clamped, then scaled by the width: page 5 with two children at width 400
		// scrolls to 400.
		scrollTo(Math.max(0, Math.min(page, last)) * getWidth(), 0);
	}

	public void setCurrentItem(int item) {
		switchToPage(item);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured to exactly the switcher's size, so each page fills it.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans i*width to (i+1)*width, which is the scrollX that switchToPage(i)
			// uses.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		updateDotAlpha();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateDotAlpha();
	}

	/** Gives each unlock page the share of it that shows. */
	private void updateDotAlpha() {
		int width = getWidth();
		// The width check skips the pass before the first layout, where the division would be by
		// zero.
		for (int i = 0; i < getChildCount() && width > 0; i++) {
			View child = getChildAt(i);
			if (child instanceof PasswordView) {
				// Distance from the scroll position to the child's left, in widths: scrollX 300,
				// left 0 and width 400 give 0.25; pages further away clamp to 0.
				float shown = 1.0f - Math.abs(getScrollX() - child.getLeft()) / (float) width;
				((PasswordView) child).setDotAlpha(Math.max(0.0f, shown));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A down is never intercepted, so children still get taps; only a move past the slop
		// returns true.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			this.downX = event.getX();
			this.dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - this.downX) > this.touchSlop) {
			this.dragging = true;
			// Setting lastX here makes the first drag step in onTouchEvent start from the move
			// that crossed the slop.
			this.lastX = event.getX();
		}
		return this.dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				this.downX = x;
				this.dragging = false;
				break;
			case MotionEvent.ACTION_MOVE :
				if (Math.abs(x - this.downX) > this.touchSlop) {
					this.dragging = true;
				}
				if (this.dragging) {
					int max = Math.max(getChildCount() - 1, 0) * getWidth();
					// A finger moving left makes x smaller than lastX, which raises scrollX; the
					// result stays within 0..max.
					scrollTo((int) Math.max(0, Math.min(max, getScrollX() + this.lastX - x)), 0);
				}
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				if (this.dragging) {
					// Rounds the fractional page: scrollX 250 at width 400 is 0.625, so page 1,
					// while 150 settles on page 0.
					switchToPage(Math.round(getScrollX() / (float) getWidth()));
				}
				this.dragging = false;
				break;
		}
		this.lastX = x;
		// Consuming every event keeps the rest of the gesture coming here.
		return true;
	}
}
