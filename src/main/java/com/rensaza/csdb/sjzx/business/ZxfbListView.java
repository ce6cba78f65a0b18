/*
 * A ListView subclass whose constructors defer to ListView; it stores a firstItemIndex from the
 * caller and also has fields for a header view and a recorded touch start.
 */
package com.rensaza.csdb.sjzx.business;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ZxfbListView extends ListView {
		
		private View headView;
		private int startY;
		private int startX;
		private int firstItemIndex;
		private boolean isRecored = false;
		
	public ZxfbListView(Context context) {
		super(context);
	}
	
	public ZxfbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}
}
