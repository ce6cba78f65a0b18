/*
 * Inflates the zbjs layout into itself and exposes its text view and close image, so the caller
 * can set the text and the close action.
 */
package com.rensaza.csdb.sjzx.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;

/**
 * 指标解释、统计范围面板 (layout zbjs): the text and the back button of the panel shown over the
 * chart page.
 */
public class ZbjsView extends LinearLayout {

	private TextView zbjsTv;
	private ImageView zbjsBack;

	public ZbjsView(Context context) {
		super(context);
		// Inflating with this view as root attaches the layout's views as its children, which lets
		// the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.zbjs, this);
		zbjsTv = findViewById(R.id.zbjs_details1);
		zbjsBack = findViewById(R.id.closeZbjsImage);
	}

	public TextView getZbjsTv() {
		return zbjsTv;
	}

	public ImageView getZbjsBack() {
		return zbjsBack;
	}
}
