/*
 * Pop-up activity offering three extra pages that sit outside the bottom radio buttons of the tab
 * host activity. onCreate reads the switch_bksj string into a static flag, decodes and sets the
 * layout background, and then calls init. init shows or hides the jzsj entry according to the flag
 * and attaches listeners. Touching an entry gives it a pressed look. The click then clears the
 * main_radio selection, moves the slide_tabhost to index 7, 8 or 9, and closes the pop-up. A touch
 * that reaches the activity clears the radio selection and closes it, and an "ExitApp" broadcast
 * closes it too.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.utils.CustomerTabHost;
import com.rensaza.csdb.sjzx.utils.MyApplication;

public class MorePopupActivity extends Activity {

	private TextView jqdb_tv;
	private TextView jzsj_tv;
	private TextView ssml_tv;

	// 点击后文件字体颜色
	private static final int TOP_RIGHT_TEXT_SELECT = R.color.blue;
	// 点击后背景颜色
	private static final int TOP_RIGHT_TV_SELECT_BG = R.color.more_tv_select_bg;

	// 是否备考数据
	private static boolean SWITCH_BKSJ = false;
	OnTouchListener dropOnTouchEvent = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			// The same listener serves all three entries; anything that is not jqdb_tv or jzsj_tv
			// gets the ssml icon.
			if (v.equals(jqdb_tv)) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.jqdb_icon_2);
				/// 这一步必须要做,否则不会显示.
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);
			} else if (v.equals(jzsj_tv)) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.jzsj_icon_2);
				/// 这一步必须要做,否则不会显示.
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);

			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.ssml_icon_2);
				/// 这一步必须要做,否则不会显示.
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);

			}
			v.setBackgroundResource(TOP_RIGHT_TV_SELECT_BG);

			((TextView) v).setTextColor(getResources().getColor(
					TOP_RIGHT_TEXT_SELECT));

			// Not consuming the touch lets the view go on to fire its click listener.
			return false;
		}

	};
	OnClickListener jqdbOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {

			TabHostActivity activity = MyApplication.getInstance()
					.getTabActivity();
			RadioGroup radioGroup = activity
					.findViewById(R.id.main_radio);
			// check(-1) clears the selection, so no radio button stays checked while a page
			// without its own button is shown.
			radioGroup.check(-1);
			CustomerTabHost host = activity
					.findViewById(R.id.slide_tabhost);
			// The page index is set directly on the tab host, so it must match the order in which
			// that host's tabs were added.
			host.setCurrentTab(7);
			MorePopupActivity.this.finish();
		}
	};
	OnClickListener jzsjOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TabHostActivity activity = MyApplication.getInstance()
					.getTabActivity();
			RadioGroup radioGroup = activity
					.findViewById(R.id.main_radio);
			radioGroup.check(-1);
			CustomerTabHost host = activity
					.findViewById(R.id.slide_tabhost);
			host.setCurrentTab(8);
			MorePopupActivity.this.finish();
		}
	};
	OnClickListener ssmlOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			TabHostActivity activity = MyApplication.getInstance()
					.getTabActivity();
			RadioGroup radioGroup = activity
					.findViewById(R.id.main_radio);
			radioGroup.check(-1);
			CustomerTabHost host = activity
					.findViewById(R.id.slide_tabhost);
			host.setCurrentTab(9);
			MorePopupActivity.this.finish();
		}
	};
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_popup);
		// 取备考数据
		String bksj = getResources().getString(R.string.switch_bksj);
		// Only the exact string "0" sets the flag; any other value hides the jzsj entry. The flag
		// is static, so each onCreate overwrites it before init reads it.
		if ("0".equals(bksj)) {
			SWITCH_BKSJ = true;
		} else {
			SWITCH_BKSJ = false;
		}
		// 虚处理更多布局
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.more_popup_bg);
		LinearLayout linearLayout = findViewById(R.id.more_layout_line);
		// The background is set from a decoded bitmap before init runs; nothing in init depends on
		// it.
		linearLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		/* 实例化 */
		init();
		
		//注册广播，结束Activity
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public void init() {
		jqdb_tv = findViewById(R.id.jqdbtv);
		jzsj_tv = findViewById(R.id.jzsjtv);
		ssml_tv = findViewById(R.id.ssmltv);

		// This depends on the flag having been set earlier in this onCreate.
		if (SWITCH_BKSJ) {
			jzsj_tv.setVisibility(View.VISIBLE);
		} else {
			jzsj_tv.setVisibility(View.GONE);
		}

		jqdb_tv.setOnClickListener(jqdbOnClickEvent);
		// The listener is attached even when the entry is hidden; a view that is GONE receives no
		// touches, so it cannot fire.
		jzsj_tv.setOnClickListener(jzsjOnClickEvent);
		ssml_tv.setOnClickListener(ssmlOnClickEvent);

		jqdb_tv.setOnTouchListener(dropOnTouchEvent);
		jzsj_tv.setOnTouchListener(dropOnTouchEvent);
		ssml_tv.setOnTouchListener(dropOnTouchEvent);
	}

	/**
	 * 点击窗口外时
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/**
		 * 设置各项RadioButton按钮状态为非选中状态
		 */

		TabHostActivity activity = MyApplication.getInstance().getTabActivity();
		RadioGroup radioGroup = activity
				.findViewById(R.id.main_radio);
		// Dismissing the pop-up from outside leaves no radio button checked, just as choosing an
		// entry does.
		radioGroup.check(-1);

		// 事件结束
		finish();
		return true;
	}

	public void tip(View v) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This is paired with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}
