/*
 * Hosts the data-query screens as tabs of a CustomerTabHost, each tab running its own activity
 * through the group's LocalActivityManager, and switches between them from a RadioGroup. onCreate
 * builds ten tabs, then picks the first tab from the "showIndex" extra or by checking
 * radio_button0. onCheckedChanged maps each radio id to a tab tag and repaints the five bottom
 * buttons. Child activities report themselves through setCurrentContext, and that context starts
 * MorePopupActivity. Touching outside a focused EditText hides the keyboard, and the "ExitApp"
 * broadcast finishes the group.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.utils.CustomerTabHost;
import com.rensaza.csdb.sjzx.utils.MyApplication;

/**
 * 描述:数据查询模块主导航Tabhost
 */
public class TabHostActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Tabs are tagged with localized strings, so addTab and setCurrentTabByTag must use the same
	 * resource ids.
	 */
	private CustomerTabHost mHost;
	private RadioGroup radioGroup;
	/**
	 * Null until a child calls setCurrentContext; SearchActivity does so in onResume.
	 */
	private Context currentContext;

	/**
	 * 初始化控件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);

		initTabApp();
		radioGroup = findViewById(R.id.main_radio);
		
		radioGroup.setOnCheckedChangeListener(this);

		Bundle bundle = this.getIntent().getExtras();// 获得附加值
		if (bundle != null) {
			// A missing key gives 0, which passes the -1 check.
			int checkedId = bundle.getInt("showIndex");
			if (checkedId != -1) {
				// Called directly, this switches the tab without checking a radio button. For
				// radio_button4 the isChecked test then fails, so no popup opens.
				onCheckedChanged(radioGroup, checkedId);
			}
		} else {
			// check() fires the listener, so the first tab and its backgrounds are set by
			// onCheckedChanged.
			radioGroup.check(R.id.radio_button0);
		}
		MyApplication.getInstance().setTabActivity(this);
		
		IntentFilter filter = new IntentFilter();  
        filter.addAction("ExitApp");  
        registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 收到退出应用广播时关闭页面
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {         
		  
        @Override
		public void onReceive(Context context, Intent intent) {
        	TabHostActivity.this.finish();
        }
    };

    /**
	 * 注销广播
	 */
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        unregisterReceiver(broadcastReceiver);  
    }

	public void setCurrentContext(Context currentContext) {
		this.currentContext = currentContext;
	}

	/**
	 * 初始化Tabhost
	 */
	@SuppressWarnings("deprecation")
	public void initTabApp() {
		Log.i("tabhost", findViewById(R.id.slide_tabhost).toString());
		mHost = findViewById(R.id.slide_tabhost);
		// setup with the local activity manager must run before tabs whose content is an Intent
		// are added.
		mHost.setup(getLocalActivityManager());

		mHost.setOpenAnimation(true);
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_zxfb))
				.setIndicator(
						getResources().getString(R.string.textView_zxfb))
				.setContent(new Intent(this, QueryZxfbActivity.class)));
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_jqdb))
				.setIndicator(
						getResources().getString(R.string.textView_jqdb))
				.setContent(new Intent(this, QueryJqdbActivity.class)));
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_jdsj))
				.setIndicator(
						getResources().getString(R.string.textView_jdsj))
				.setContent(new Intent(this, QueryJdsjActivity.class)));
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_ndsj))
				.setIndicator(
						getResources().getString(R.string.textView_ndsj))
				.setContent(new Intent(this, QueryNdsjActivity.class)));
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_wdsj))
				.setIndicator(
						getResources().getString(R.string.textView_wdsj))
				.setContent(new Intent(this, QueryWdsjActivity.class)));
		// SearchActivity runs in this tab, and its onResume sends its context back through
		// setCurrentContext.
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_search))
				.setIndicator(
						getResources().getString(R.string.textView_search))
				.setContent(new Intent(this, SearchActivity.class)));
		mHost.addTab(mHost
				.newTabSpec(getResources().getString(R.string.textView_more))
				.setIndicator(
						getResources().getString(R.string.textView_more))
				.setContent(new Intent(this, MoreActivity.class)));
		mHost
				.addTab(mHost.newTabSpec(
						getResources().getString(R.string.textView_gl))
						.setIndicator(
								getResources()
										.getString(R.string.textView_gl))
						.setContent(new Intent(this, QueryGlActivity.class)));
		mHost
				.addTab(mHost.newTabSpec(
						getResources().getString(R.string.textView_jzsj))
						.setIndicator(
								getResources().getString(R.string.textView_jzsj))
						.setContent(new Intent(this, QueryJzsjActivity.class)));
		mHost
				.addTab(mHost.newTabSpec(
						getResources().getString(R.string.textView_ssml))
						.setIndicator(
								getResources().getString(R.string.textView_ssml))
						.setContent(new Intent(this, QuerySsmlActivity.class)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Buttons 0-3 select a tab and highlight their own button. Button 4 opens a popup instead
		// of a tab. Buttons 5-7 leave all five bottom buttons plain, and 8-10 highlight button 4's
		// background.
		switch (checkedId) {
		case R.id.radio_button0:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_zxfb));
			this.initSelectZxfbTabBg();
			break;
		case R.id.radio_button1:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_jqdb));
			this.initSelectJqdbTabBg();
			break;
		case R.id.radio_button2:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_jdsj));
			this.initSelectJdsjTabBg();
			break;
		case R.id.radio_button3:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_ndsj));
			this.initSelectNdsjTabBg();
			break;
		case R.id.radio_button4:
			// 弹出更多进行数据查询分类列表
			RadioButton more_rb = findViewById(R.id.radio_button4);
			// The popup opens only when the button is really checked, not when onCreate passes its
			// id straight in.
			if (more_rb.isChecked()) {
				Intent intent = new Intent(currentContext,MorePopupActivity.class);
				// Started from the child's context held in currentContext, not from the group.
				currentContext.startActivity(intent);
			}
			this.initSelectGdsjTabBg();
			break;
		case R.id.radio_button5:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_search));
			this.initSelectTopTabBg();
			break;
		case R.id.radio_button6:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_wdsj));
			this.initSelectTopTabBg();
			break;
		case R.id.radio_button7:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_more));
			this.initSelectTopTabBg();
			break;
		case R.id.radio_button8:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_gl));
			this.initSelectGdsjTabBg();
			break;
		case R.id.radio_button9:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_jzsj));
			this.initSelectGdsjTabBg();
			break;
		case R.id.radio_button10:
			mHost.setCurrentTabByTag(getResources().getString(R.string.textView_ssml));
			this.initSelectGdsjTabBg();
			break;	
		}
	}

	/**
	 * 选择主导航下方Zxfb Radiobutton背景设置
	 */
	public void initSelectZxfbTabBg() {
		// Each init method sets all five backgrounds, _2 for the selected button and _1 for the
		// rest, so the previous highlight is always overwritten.
		findViewById(R.id.radio_button0)
				.setBackgroundResource(R.drawable.zxfb_2);
		findViewById(R.id.radio_button1)
				.setBackgroundResource(R.drawable.jqdb_1);
		findViewById(R.id.radio_button2)
				.setBackgroundResource(R.drawable.jindu_1);
		findViewById(R.id.radio_button3)
				.setBackgroundResource(R.drawable.niandu_1);
		findViewById(R.id.radio_button4)
				.setBackgroundResource(R.drawable.gdsj_1);
	}

	/**
	 * 选择主导航下方Jqdb Radiobutton背景设置
	 */
	public void initSelectJqdbTabBg() {
		findViewById(R.id.radio_button0)
				.setBackgroundResource(R.drawable.zxfb_1);
		findViewById(R.id.radio_button1)
				.setBackgroundResource(R.drawable.jqdb_2);
		findViewById(R.id.radio_button2)
				.setBackgroundResource(R.drawable.jindu_1);
		findViewById(R.id.radio_button3)
				.setBackgroundResource(R.drawable.niandu_1);
		findViewById(R.id.radio_button4)
				.setBackgroundResource(R.drawable.gdsj_1);
	}

	/**
	 * 选择主导航下方Jdsj Radiobutton背景设置
	 */
	public void initSelectJdsjTabBg() {
		findViewById(R.id.radio_button0)
				.setBackgroundResource(R.drawable.zxfb_1);
		findViewById(R.id.radio_button1)
				.setBackgroundResource(R.drawable.jqdb_1);
		findViewById(R.id.radio_button2)
				.setBackgroundResource(R.drawable.jindu_2);
		findViewById(R.id.radio_button3)
				.setBackgroundResource(R.drawable.niandu_1);
		findViewById(R.id.radio_button4)
				.setBackgroundResource(R.drawable.gdsj_1);
	}

	/**
	 * 选择主导航下方Ndsj Radiobutton背景设置
	 */
	public void initSelectNdsjTabBg() {
		findViewById(R.id.radio_button0)
				.setBackgroundResource(R.drawable.zxfb_1);
		findViewById(R.id.radio_button1)
				.setBackgroundResource(R.drawable.jqdb_1);
		findViewById(R.id.radio_button2)
				.setBackgroundResource(R.drawable.jindu_1);
		findViewById(R.id.radio_button3)
				.setBackgroundResource(R.drawable.niandu_2);
		findViewById(R.id.radio_button4)
				.setBackgroundResource(R.drawable.gdsj_1);
	}

	/**
	 * 选择主导航下方Gdsj Radiobutton背景设置
	 */
	public void initSelectGdsjTabBg() {
		findViewById(R.id.radio_button0)
				.setBackgroundResource(R.drawable.zxfb_1);
		findViewById(R.id.radio_button1)
				.setBackgroundResource(R.drawable.jqdb_1);
		findViewById(R.id.radio_button2)
				.setBackgroundResource(R.drawable.jindu_1);
		findViewById(R.id.radio_button3)
				.setBackgroundResource(R.drawable.niandu_1);
		findViewById(R.id.radio_button4)
				.setBackgroundResource(R.drawable.gdsj_2);
	}

	/**
	 * 选择主导航下方Top Radiobutton背景设置
	 */
	public void initSelectTopTabBg() {
		// Every button gets _1 here, so no bottom button looks selected for tabs outside the bar.
		findViewById(R.id.radio_button0)
				.setBackgroundResource(R.drawable.zxfb_1);
		findViewById(R.id.radio_button1)
				.setBackgroundResource(R.drawable.jqdb_1);
		findViewById(R.id.radio_button2)
				.setBackgroundResource(R.drawable.jindu_1);
		findViewById(R.id.radio_button3)
				.setBackgroundResource(R.drawable.niandu_1);
		findViewById(R.id.radio_button4)
				.setBackgroundResource(R.drawable.gdsj_1);
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs only on ACTION_DOWN, and before super, so the touch still reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

	// 判断触摸点是否落在当前输入框之外
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Example: an EditText at window position (20, 100) and 300x50 in size keeps the
            // keyboard only for x in (20, 320) and y in (100, 150); touches exactly on an edge
            // count as outside.
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a focused view that is not an EditText never hides the keyboard.
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A view that is not attached has no token, so nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
