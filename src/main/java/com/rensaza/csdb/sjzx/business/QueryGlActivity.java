/*
 * Tab page activity that loads one server page, built from two string resources, into a WebView.
 * onCreate sets up the layout and WebView and registers for the "ExitApp" broadcast. On each
 * resume it makes itself the tab host's current context, and unless the drop-down flag is set, it
 * refreshes the layout, sets the title and loads the page. The URL load goes through a network
 * check: if the check fails, a toast is shown and an empty URL is loaded instead. Back keys are
 * taken in dispatchKeyEvent before the views see them.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.utils.MyRelativeLayout;
import com.rensaza.csdb.sjzx.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjzx.utils.http.CustomerProtocol;

/**
 * Tab page showing a server HTML page in a WebView. It reloads on resume unless the drop-down flag
 * is set. A back press goes back in the page while it can, then asks whether to exit the whole app.
 */
public class QueryGlActivity extends Activity implements SjqxglHeadListener {
	// LOG标签
	private static String TAG;

	private MyRelativeLayout myRelativeLayout;

	// 网络连接对象
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 主界面设置
		setContentView(R.layout.querygl);
		TAG = getResources().getString(R.string.tag_queryglactivity);

		// 初始化页面大框
		initMyRelativeLayout();
		// 初始化网络连接对象
		initWebview();
		
		//注册广播，结束Activity
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 为TabHostActivity的单位变量赋值
		TabHostActivity activity = (TabHostActivity) this.getParent();
		// The parent is cast to TabHostActivity, so this page only works when it runs inside that
		// tab host.
		activity.setCurrentContext(this);

		myRelativeLayout.getHeadMoreBtn().setBackgroundResource(R.drawable.zoom);

		// 页面大框初始化
		boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
		if (ifShowDragDown) {
			// The flag is consumed here. One resume skips the reload, and the next resume, with
			// the flag now false, refreshes the layout and reloads the page.
			myRelativeLayout.setIfShowDragDown(false);
		} else {
			// 页面大框初始化
			myRelativeLayout.refreshMyRelativeLayout();
			// 标题页面显示
			myRelativeLayout.setTitleByTag();
			// 请求Html画面
			requestHtmlData();
		}
	}

	/**
	 * 请求Html画面
	 */
	private void requestHtmlData() {
		// Android地址
		String androidUrl = getResources().getString(R.string.online_android_url);
		// 查询共享URL
		String queryGlURL = androidUrl
				+ getResources().getString(R.string.gl_service_part);
		// 获取服务器数据
		getZbHtmlDataFromServer(queryGlURL);
	}

	/**
	 * 页面大框初始化
	 */
	private void initMyRelativeLayout() {
		myRelativeLayout = findViewById(R.id.myRelativeLayout);
	}

	/**
	 * 网络连接对象初始化
	 */
	private void initWebview() {

		webView = this.findViewById(R.id.gl_webView);
		WebSettings webSettings = webView.getSettings();
		// The page is laid out in one column, with zoom controls and the largest text size.
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 缩放相关
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(true); // 显示缩放按钮
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setUseWideViewPort(true);
		webSettings.setTextSize(WebSettings.TextSize.LARGEST);
		// 在WebView的内部打开新的网页
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every link opens in this same WebView, and returning true stops the system from
				// sending the URL elsewhere.
				view.loadUrl(url);
				return true;
			}
		});

		// dispatchKeyEvent takes back key-downs with a repeat count of zero before the views get
		// them. So this listener acts only on repeated back key-downs that reach the WebView while
		// it has focus.
		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						}
					}
				}
				return false;
			}
		});

	}

	/**
	 * 显示Html页面画面
	 * 
	 * @param targetPageUrl
	 *            目标Url
	 */
	private void getZbHtmlDataFromServer(String targetPageUrl) {
		boolean checkNet = CustomerProtocol.checkNet(this);
		if (!checkNet) {
			String toastText = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), toastText,
					Toast.LENGTH_SHORT).show();
			// Offline, the toast tells the user, and the WebView is given an empty URL instead of
			// the server page.
			webView.loadUrl("");
		} else {
			webView.loadUrl(targetPageUrl);
		}
	}

	/**
	 * Both SjqxglHeadListener callbacks are left empty, so those head events have no effect on
	 * this page.
	 */
	@Override
	public void onSjqxglBack() {

	}

	@Override
	public void onHeadBack() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Handled before super, so a first back press never reaches the view hierarchy: it goes
		// back in the WebView while it can, and only then asks to exit.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			// Returning true here uses up the press on page history, so the exit dialog appears
			// only when there is no history left.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			// OK broadcasts "ExitApp", which closes every registered activity including this one
			// through its receiver, and also finishes this activity directly. Cancel does nothing
			// beyond closing the dialog.
			new AlertDialog.Builder(QueryGlActivity.this)
					.setTitle(
							getResources().getString(R.string.alert_title))
					.setMessage(
							getResources().getString(R.string.confirm_exit))
					.setPositiveButton(
							getResources()
									.getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {

									Intent intent = new Intent();
									intent.setAction("ExitApp");
									sendBroadcast(intent);
									QueryGlActivity.super.finish();
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.cancle_text),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

								}
							}).show();
		} else {
			return super.dispatchKeyEvent(event);
		}
		// After the dialog is shown, the key-down never reaches super, so the activity's default
		// back handling does not run for this press.
		return false;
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
		// This is paired with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

}
