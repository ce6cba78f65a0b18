/*
 * Shows the splash layout for 3000 ms and then starts TabHostActivity and finishes itself. Before
 * that it saves a fixed map of topic names to icon names in a SharedPreferences file, once per
 * install, and initialises ShareSDK. The list adapters read that map to pick group icons. A
 * receiver for the "ExitApp" broadcast can close the screen early, and every key press and release
 * is consumed. onDestroy undoes the setup from onCreate: it unregisters the receiver, drops the
 * pending switch and clears the static instance.
 */
package com.rensaza.csdb.sjzx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import cn.sharesdk.framework.ShareSDK;

import com.rensaza.csdb.sjzx.business.TabHostActivity;
import com.rensaza.csdb.sjzx.utils.LogoImageView;

public class MainActivity extends Activity{

	/**
	 * MainActivity的实例
	 */
	public static MainActivity mainActivity;
	
	/**
	 * These two strings are the values stored under the "isMemory" key; ExpandTreeViewAdapter and
	 * SingleSelectBgqListViewAdaper compare against their own copies of the same literals, so all
	 * copies must stay equal.
	 */
	static String YES = "yes";
	static String NO = "no";
	private static String TAG = "MainActivity";
	
	/**
	 * logo界面的图片
	 */
	private LogoImageView logoView;
	
	/**
	 * Opened on the file named by R.string.zt_icon_sp in saveZtIconName; the adapters open the
	 * same file by the same resource name.
	 */
	protected SharedPreferences sp = null;

	/**
	 * Holds the stored "isMemory" flag, which reads as NO when the key has never been written.
	 */
	protected String isMemory = "";

	/** Runs the delayed switch to the tab page; onDestroy drops it. */
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set here and cleared in onDestroy, so the static field is null before the first onCreate
		// and after the screen is destroyed.
		mainActivity=this;

		setContentView(R.layout.main);
		logoView = findViewById(R.id.welcome_imageView);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		// Any broadcast with action "ExitApp" finishes this screen; the registration is paired
		// with the unregister in onDestroy.
		registerReceiver(broadcastReceiver, filter);
		
		// The map is committed synchronously, so it is on disk long before the delayed switch to
		// the tab page.
		saveZtIconName();
		
		ShareSDK.initSDK(this);
		Log.i(TAG, "saveZtIconName === ShareSDK");
		
		// The Handler is bound to the main looper, so the runnable runs on the UI thread 3000 ms
		// later, unless the screen is destroyed first. The next page is started before this one
		// finishes.
		handler.postDelayed(new Runnable(){


			@Override
			public void run() {
				//延迟后进入主页面并关闭欢迎页
				toTabPage();		
				MainActivity.this.finish();
			}
			
		}, 3000);
	}

	/**********************************************************
	 * 方法名称 ：saveZtIconName
	 * 方法功能描述 : 将所有专题查询界面更换图标的名称保存到本地
	 * 方法参数说明 ：无
	 * 返回值说明 : void
	 **********************************************************/
	
	public void saveZtIconName(){
		
		//先从对应存放关系的文件中获取所有的key
		String ztFileName = getResources().getString(R.string.zt_icon_sp);
		// MODE_PRIVATE keeps the file to this app; the same name is used by the adapters to read
		// the icon names back.
		sp = this.getSharedPreferences(ztFileName, Context.MODE_PRIVATE);
		isMemory = sp.getString("isMemory", NO);
		// Writes only while the flag is absent or "no"; after the first successful commit every
		// later launch skips the whole block.
		if(sp != null && isMemory.equals(NO)){
			
			String zt_cz_mc = getResources().getString(R.string.zt_cz_mc);
			String zt_dqsczz_mc = getResources().getString(R.string.zt_dqsczz_mc);
			String zt_dwmy_mc = getResources().getString(R.string.zt_dwmy_mc);
			String zt_gdzctz_mc = getResources().getString(R.string.zt_gdzctz_mc);
			String zt_gsgy_mc = getResources().getString(R.string.zt_gsgy_mc);
			String zt_gnmy_mc = getResources().getString(R.string.zt_gnmy_mc);
			String zt_jbdw_mc = getResources().getString(R.string.zt_jbdw_mc);
			String zt_jr_mc = getResources().getString(R.string.zt_jr_mc);
			String zt_jmsr_mc = getResources().getString(R.string.zt_jmsr_mc);
			String zt_nz_mc = getResources().getString(R.string.zt_nz_mc);
			String zt_ny_mc = getResources().getString(R.string.zt_ny_mc);
			String zt_rk_mc = getResources().getString(R.string.zt_rk_mc);
			String zt_wz_mc = getResources().getString(R.string.zt_wz_mc);
			
			String zt_cz_icon = getResources().getString(R.string.zt_cz_icon);
			String zt_dqsczz_icon = getResources().getString(R.string.zt_dqsczz_icon);
			String zt_dwmy_icon = getResources().getString(R.string.zt_dwmy_icon);
			String zt_gdzctz_icon = getResources().getString(R.string.zt_gdzctz_icon);
			String zt_gsgy_icon = getResources().getString(R.string.zt_gsgy_icon);
			String zt_gnmy_icon = getResources().getString(R.string.zt_gnmy_icon);
			String zt_jbdw_icon = getResources().getString(R.string.zt_jbdw_icon);
			String zt_jr_icon = getResources().getString(R.string.zt_jr_icon);
			String zt_jmsr_icon = getResources().getString(R.string.zt_jmsr_icon);
			String zt_nz_icon = getResources().getString(R.string.zt_nz_icon);
			String zt_ny_icon = getResources().getString(R.string.zt_ny_icon);
			String zt_rk_icon = getResources().getString(R.string.zt_rk_icon);
			String zt_wz_icon = getResources().getString(R.string.zt_wz_icon);
			
			// Each entry uses a topic name as the key and its icon name as the value; if two name
			// resources held the same text, the later put would overwrite the earlier one.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(zt_cz_mc, zt_cz_icon);
			editor.putString(zt_dqsczz_mc, zt_dqsczz_icon);
			editor.putString(zt_dwmy_mc, zt_dwmy_icon);
			editor.putString(zt_gdzctz_mc, zt_gdzctz_icon);
			editor.putString(zt_gsgy_mc, zt_gsgy_icon);
			editor.putString(zt_gnmy_mc, zt_gnmy_icon);
			editor.putString(zt_jbdw_mc, zt_jbdw_icon);
			editor.putString(zt_jr_mc, zt_jr_icon);
			editor.putString(zt_jmsr_mc, zt_jmsr_icon);
			editor.putString(zt_nz_mc, zt_nz_icon);
			editor.putString(zt_ny_mc, zt_ny_icon);
			editor.putString(zt_rk_mc, zt_rk_icon);
			editor.putString(zt_wz_mc, zt_wz_icon);
			//将更换图标保存到本地
			editor.putString("isMemory", YES);
			// The flag is written in the same batch as the entries, so a committed "yes" means the
			// entries were committed too.
			editor.commit();
		}
	}
	
	/**
	 * Returns true for every key, back included, so no key press reaches the default handling
	 * while the splash is shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return true;
	}
	
	/**
	 * The HOME and BACK branch gives the same result as the fallthrough; every key release is
	 * consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return true;
	}
	
	
	/**
	 * Only starts the tab page; the delayed runnable finishes this screen right after calling it.
	 */
	public void toTabPage() {
		Intent intent = new Intent(this, TabHostActivity.class);
		startActivity(intent);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
		// Removes the pending 3000 ms runnable, so a screen closed early never opens the tab page
		// afterwards.
		handler.removeCallbacksAndMessages(null);
		mainActivity = null;
	}
	
	/*************************************************
	 * 方法名称 ：getFrameHeight
	 * 方法功能描述 : 获得屏幕状态栏的高度，
	 * 方法参数说明 : 无
	 * 返回值说明 : 状态栏的高度
	 *************************************************/
	public int getFrameHeight(){
		
		// The top of the window's visible frame is taken as the status bar height.
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusHeight = frame.top;
		
		// When the visible frame starts at 0, the height is looked up instead through reflection
		// on the platform's internal dimen class; any failure is logged and 0 is returned.
		if(0 == statusHeight){
			Class<?> dimenClass;
			try{
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				// The field's value is a resource id, which getDimensionPixelSize then turns into
				// pixels.
				int height = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
				statusHeight = getResources().getDimensionPixelSize(height);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return statusHeight ;
	}
}
