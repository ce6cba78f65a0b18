/*
 * Small pop-up activity with three text entries that switch the main screen's bottom tab selection
 * and then close. Each entry shares one touch listener, which gives it a pressed look, and has its
 * own click listener. The click listener reaches the tab host activity held by the application
 * object, checks radio_button5, radio_button6 or radio_button7 in its main_radio group, and
 * finishes. The activity also finishes on any touch that reaches it, or on an "ExitApp" broadcast.
 * The receiver for that broadcast is registered in onCreate and unregistered in onDestroy.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.utils.MyApplication;

public class MainTitleRightActivity extends Activity {

	private TextView zbss_tv;
	private TextView wdsj_tv;
	private TextView more_tv;
	// 点击后文件字体颜色
	private static final int TOP_RIGHT_TEXT_SELECT = R.color.blue;
	// 点击后背景颜色
	private static final int TOP_RIGHT_TV_SELECT_BG = R.color.top_right_tv_select_bg;
	/**
	 * Shows the pressed look: icon, background and text colour. Any view other than zbss_tv and
	 * wdsj_tv gets the rjsm icon. Nothing restores the normal look afterwards.
	 */
	OnTouchListener dropOnTouchEvent = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			// Views are told apart by identity with the three fields, so init must have run before
			// any touch arrives.
			if (v.equals(zbss_tv)) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.zbss_2);
				/// 这一步必须要做,否则不会显示.
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);

			} else if (v.equals(wdsj_tv)) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.wdsj_2);
				/// 这一步必须要做,否则不会显示.
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);

			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.rjsm_2);
				/// 这一步必须要做,否则不会显示.
				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(
						drawable, null, null, null);

			}
			v.setBackgroundResource(TOP_RIGHT_TV_SELECT_BG);
			((TextView) v).setTextColor(getResources().getColor(
					TOP_RIGHT_TEXT_SELECT));
			// Returning false leaves the event unconsumed, so the view still does its own click
			// handling and the click listener fires after the look changes. Down, move and up
			// events all reapply the same look.
			return false;
		}

	};
	OnClickListener zbssOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// The radio group is looked up in the tab host activity's views, not in this pop-up's
			// layout, so that activity must already be stored in the application object.
			MyApplication app = MyApplication.getInstance();
			TabHostActivity activity = app.getTabActivity();
			RadioGroup group = activity
					.findViewById(R.id.main_radio);
			group.check(R.id.radio_button5);
			// Closing right after the check makes the pop-up disappear once the chosen tab is
			// selected.
			MainTitleRightActivity.this.finish();
		}
	};

	OnClickListener wdsjOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {

			MyApplication app = MyApplication.getInstance();
			TabHostActivity activity = app.getTabActivity();
			RadioGroup group = activity
					.findViewById(R.id.main_radio);
			group.check(R.id.radio_button6);

			MainTitleRightActivity.this.finish();
		}
	};

	OnClickListener moreOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {

			MyApplication app = MyApplication.getInstance();
			TabHostActivity activity = app.getTabActivity();
			RadioGroup group = activity
					.findViewById(R.id.main_radio);
			group.check(R.id.radio_button7);

			MainTitleRightActivity.this.finish();
		}
	};
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every activity registered for "ExitApp" closes together when that action is
			// broadcast.
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_bt_top_right);
		/* 实例化 */
		init();
		
		//注册广播，结束Activity
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitApp");
		// This registration is paired with the unregister call in onDestroy, and the two must stay
		// paired.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	public void init() {
		// This must run after setContentView, since the lookups search the inflated
		// main_bt_top_right layout.
		zbss_tv = findViewById(R.id.zbsstv);
		wdsj_tv = findViewById(R.id.wdsjtv);
		more_tv = findViewById(R.id.moretv);

		zbss_tv.setOnClickListener(zbssOnClickEvent);
		wdsj_tv.setOnClickListener(wdsjOnClickEvent);
		more_tv.setOnClickListener(moreOnClickEvent);

		zbss_tv.setOnTouchListener(dropOnTouchEvent);
		wdsj_tv.setOnTouchListener(dropOnTouchEvent);
		more_tv.setOnTouchListener(dropOnTouchEvent);
	}

	/**
	 * 点击窗口外时
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 事件结束
		finish();
		// The event is reported as handled after the activity has been told to finish.
		return true;
	}

	public void tip(View v) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this call the receiver registered in onCreate would still be held after the
		// activity is gone.
		unregisterReceiver(broadcastReceiver);
	}
}
