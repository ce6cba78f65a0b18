/*
 * Callback for horizontal scroll position changes from an HObservableScrollView.
 */
package com.rensaza.csdb.sjzx.utils;

public interface HScrollViewListener {
	void onScrollChanged(HObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
