/*
 * VObservableScrollView calls this once for each scroll change, after its own handling.
 */
package com.rensaza.csdb.sjzx.utils;

/**
 * Receives the new and old x and y scroll offsets of a VObservableScrollView.
 */
public interface VScrollViewListener {
	void onScrollChanged(VObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
