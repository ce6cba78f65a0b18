/*
 * Extends HorizontalScrollView to pass every scroll change, with its new and old offsets, to the
 * one HScrollViewListener set by setScrollViewListener.
 */
package com.rensaza.csdb.sjzx.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll change to its listener.
 */
public class HObservableScrollView extends HorizontalScrollView {

	private HScrollViewListener scrollViewListener = null;

	public HObservableScrollView(Context context) {
		super(context);
	}

	public HObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(HScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// super runs first; with no listener set, the change is handled only by the scroll view
		// itself.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
