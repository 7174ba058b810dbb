package com.app.free.studio.customer;

/** A pager that shows one page at a time. */
public interface PagerHost {

	/**
	 * PageSwitcher clamps an item out of range to its first or last page.
	 */
	void setCurrentItem(int item);
}
