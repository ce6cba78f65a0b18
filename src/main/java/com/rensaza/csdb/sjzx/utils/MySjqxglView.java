package com.rensaza.csdb.sjzx.utils;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 区县管理面板 (layout activity_sjqxgl). TODO: issue 4.
 */
public class MySjqxglView extends LinearLayout {
	private MyRelativeLayout myRelativeLayout;
	private Button sjqxglBack;

	public MySjqxglView(Context context) {
		super(context);
		sjqxglBack = new Button(context);
	}

	public void setMyRelativeLayout(MyRelativeLayout myRelativeLayout) {
		this.myRelativeLayout = myRelativeLayout;
	}

	public Button getSjqxglBack() {
		return sjqxglBack;
	}

	public void createSelectedQxView() {
	}
}
