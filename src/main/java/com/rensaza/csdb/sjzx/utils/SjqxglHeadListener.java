package com.rensaza.csdb.sjzx.utils;

/**
 * Implemented by the pages that carry the title bar (MyRelativeLayout).
 */
public interface SjqxglHeadListener {
	/** The current district changed: the page fetches its data again. */
	void onSjqxglBack();

	/** The title bar's back button was pressed. */
	void onHeadBack();
}
