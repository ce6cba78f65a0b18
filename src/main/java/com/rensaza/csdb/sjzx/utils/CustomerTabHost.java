/*
 * Extends TabHost so that, while openAnimation is on, a tab switch slides the outgoing page out
 * and the incoming one in, on the side that matches the tab order.
 */
package com.rensaza.csdb.sjzx.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.rensaza.csdb.sjzx.R;

/**
 * TabHost whose tab changes slide: a tab to the right comes in from the right, one to the left
 * from the left, while setOpenAnimation(true) is on.
 */
public class CustomerTabHost extends TabHost {

	private boolean openAnimation = false;

	public CustomerTabHost(Context context) {
		super(context);
	}

	public CustomerTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	@Override
	public void setCurrentTab(int index) {
		// The old index and page are read before super switches, because afterwards getCurrentTab
		// and getCurrentView name the new tab.
		int oldIndex = getCurrentTab();
		View oldView = getCurrentView();
		super.setCurrentTab(index);
		if (!openAnimation || oldIndex < 0 || oldIndex == getCurrentTab()) {
			return;
		}
		// Going from tab 1 to tab 3 makes toRight true, so the old page slides out to the left and
		// the new one comes in from the right.
		boolean toRight = getCurrentTab() > oldIndex;
		if (oldView != null) {
			oldView.startAnimation(AnimationUtils.loadAnimation(getContext(),
					toRight ? R.anim.slide_left_out : R.anim.slide_right_out));
		}
		View newView = getCurrentView();
		if (newView != null) {
			newView.startAnimation(AnimationUtils.loadAnimation(getContext(),
					toRight ? R.anim.slide_left_in : R.anim.slide_right_in));
		}
	}
}
