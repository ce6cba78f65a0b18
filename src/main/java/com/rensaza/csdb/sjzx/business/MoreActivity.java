/*
 * Shows the 更多 tab page, whose feedback text opens a mail app on a message to the configured
 * addresses. Like the other tab pages, it registers for the ExitApp broadcast, which finishes it,
 * and it unregisters in onDestroy. Back asks for confirmation, and OK sends that same broadcast so
 * every page listening for it closes.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.rensaza.csdb.sjzx.R;

/**
 * 更多: tab page with the software description and feedback by e-mail.
 */
public class MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		findViewById(R.id.feedbackTv).setOnClickListener(feedbackOnClickEvent);

		// 注册广播，结束Activity
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 为TabHostActivity的单位变量赋值
		((TabHostActivity) getParent()).setCurrentContext(this);
	}

	/**
	 * 意见反馈: opens an e-mail to the emailReciver addresses with subject emailSubject.
	 */
	OnClickListener feedbackOnClickEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// ACTION_SENDTO with a bare mailto URI leaves the intent to mail apps, and the
			// recipients and subject travel as extras.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_EMAIL, getResources().getStringArray(R.array.emailReciver));
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailSubject));
			startActivity(intent);
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first down event of Back asks whether to exit; OK closes every screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.alert_title))
					.setMessage(getResources().getString(R.string.confirm_exit))
					.setPositiveButton(getResources().getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intentBroadcast = new Intent();
									intentBroadcast.setAction("ExitApp");
									sendBroadcast(intentBroadcast);
									// MoreActivity.super.finish reaches the activity's finish from
									// inside the listener; the broadcast just sent also reaches
									// this page's own receiver.
									MoreActivity.super.finish();
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancle_text),
							new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog and leaves the page as it was.
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
			// super.dispatchKeyEvent is skipped, so the default Back handling does not finish the
			// page while the dialog asks.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
