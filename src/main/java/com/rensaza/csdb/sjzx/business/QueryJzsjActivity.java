/*
 * Shows a table of indicator data by region inside a tab: each resume downloads the newest data
 * set and fills a report-period label, a header of indicator names and units, a region column and
 * a data grid. Picking another period from a popup list reloads the grid. Each download runs on a
 * worker thread, while a 5-second Timer posts a timeout message. Both paths end in handler1 on the
 * UI thread, which closes the progress dialog and either draws the tables or reports an empty or
 * error answer. The worker writes resultStr, the JSON arrays and timer; the handler reads them.
 */
package com.rensaza.csdb.sjzx.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.adapter.SingleSelectBgqListViewAdaper;
import com.rensaza.csdb.sjzx.utils.HObservableScrollView;
import com.rensaza.csdb.sjzx.utils.HScrollViewListener;
import com.rensaza.csdb.sjzx.utils.MyRelativeLayout;
import com.rensaza.csdb.sjzx.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjzx.utils.VObservableScrollView;
import com.rensaza.csdb.sjzx.utils.VScrollViewListener;
import com.rensaza.csdb.sjzx.utils.download.DownloadUtils;
import com.rensaza.csdb.sjzx.utils.http.CustomerProtocol;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the head and both scroll listener interfaces; only the two scroll callbacks do work,
 * and the two head callbacks are empty.
 */
public class QueryJzsjActivity extends Activity implements SjqxglHeadListener, VScrollViewListener, HScrollViewListener{
	
	/**
	 * Static, set from a string resource in onCreate before any download logs with it.
	 */
	private static String TAG ;
	/**
	 * Report periods from the newest-data answer; popup item positions index straight into it, and
	 * the per-period answer does not replace it.
	 */
	private JSONArray bgqArray;//报告期;
	/**
	 * Raw answer text: the helper thread resets it to empty before each download and the worker
	 * writes it. When the timeout fires, handler1 reads it to choose between the network toast and
	 * the error dialog.
	 */
	private String resultStr = "";
	/**
	 * Rows of cells: row i belongs to regionArray[i], and showZbDataTable lays each row out as one
	 * table row.
	 */
	private JSONArray dataArray; // 数据指标;
	private JSONArray regionArray; // 表头地区;
	private JSONArray zbArray; // 指标;
	/**
	 * Parallel to zbArray by index; only the newest-data answer sets it, so after a period change
	 * the earlier units stay next to the new indicators.
	 */
	private JSONArray unitArray; // 单位; 
	
	/**
	 * Recreated for every request with that request's URL; the worker thread calls its
	 * downloadData.
	 */
	private DownloadUtils loader=null;
	/**
	 * Timeout timer of the current request; either the worker cancels and clears it after a good
	 * answer, or handler1 does so when the timeout message arrives.
	 */
	private Timer timer=null;
	private DownloadNewestDataThread newestDataThread=null;
	private DownloadDataByBgqThread dataByBgqThread=null;
	
	private MyRelativeLayout myRelativeLayout;
	private ImageView bgqSelectIv; // 时间下拉框图标;
	private TextView bgqTv; // 报告期;
	/**
	 * Position of the chosen period in bgqArray; reset to 0 whenever the newest data is shown.
	 */
	private int SELECTED_BGQ_INDEX; // 选中年份索引;

	/**
	 * The indicator header and the data grid scroll horizontally together, and the region column
	 * and the data grid scroll vertically together, through the onScrollChanged overloads below.
	 */
	private HObservableScrollView zbHscrollView=null;
	private HObservableScrollView zbDataHscrollView=null;
	private VObservableScrollView regionVscrollView=null;
	private VObservableScrollView zbDataVscrollView=null;
	/**
	 * Progress dialog of the running request; handler1 dismisses and clears it on every message it
	 * receives.
	 */
	private ProgressDialog mydialog = null;
	
	// 下拉框相关;
	private PopupWindow popupWindow;
	private View popup_view;
	/**
	 * One map per period under key bgq_mc, in the same order as bgqArray, used as the popup list's
	 * data.
	 */
	ArrayList<HashMap<String, String>> bgqList;
	
	/**
	 * Shared by the period label and its arrow icon: swaps the icon to the unselected image,
	 * refills the popup list from bgqList and drops the popup below the label.
	 */
	View.OnClickListener bgqSelectOnClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 弹出选择年份pop;
			//更换背景;
			Drawable dr = getResources().getDrawable(R.drawable.bgq_unselect_iv);
			bgqSelectIv.setImageDrawable(dr);
			ListView popupLv=popup_view.findViewById(R.id.popupList);
			// The adapter starts with an empty list and receives bgqList through setDataSource, so
			// the popup shows the periods of the last newest-data answer.
			SingleSelectBgqListViewAdaper popupLvAdapter = new SingleSelectBgqListViewAdaper(QueryJzsjActivity.this,
					new ArrayList<HashMap<String, String>>(), R.layout.popupbgq,
					new String[] { "bgq_mc" },
					new int[] { R.id.firstzd_mc }, "bgq_mc");
			popupLv.setAdapter(popupLvAdapter);
			popupLvAdapter.setDataSource(bgqList);
			popupLvAdapter.notifyDataSetChanged();
			TextView bgqTv = findViewById(R.id.zb_bgq);
			int popupWidth = getPopupWidth();
			// Centres the popup under label plus icon: with a 300 px label, a 60 px icon and a 480
			// px popup, xPos = (300 + 60 - 480) * 0.5 = -60, shifting it 60 px left.
			int xPos = (int) ((bgqTv.getWidth() + bgqSelectIv.getWidth() - popupWidth) * 0.5);
			int yPos = 0;
			popupWindow.showAsDropDown(bgqTv, xPos, yPos);
		}
	};
			
			
	/**
	 * Created without a Looper argument while the activity is constructed, so it runs on the UI
	 * thread. Worker and timer threads post plain message text, which is matched against four
	 * string resources.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			// Any message ends the wait, whether it carries a result or a timeout.
			if (mydialog != null){
				mydialog.dismiss();
				mydialog = null;
			}
			String msgStr = String.valueOf(msg.obj);
			if (msgStr.equals(getResources().getString(R.string.jzsj_new_data))) {
				showNewDataPage();
			}else if(msgStr.equals(getResources().getString(R.string.jzsj_data_by_bgq))){
				showDataPageByBgq();
			}else if(msgStr.equals(getResources().getString(R.string.jzsj_new_data_thread))){
				newestDataThread.stopThread(true);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				JSONObject resultJson = null;
				try {
					if(!resultStr.equals("")){
					    resultJson = new JSONObject(resultStr);
					}
					// Empty text, meaning no answer yet or an empty download, gives a network
					// toast. A parsed answer with an error key shows that text in a dialog, and a
					// parsed answer without one reports nothing.
					if (resultStr.equals("")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								R.string.getresultstr_network,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if(resultJson.has("error")){
						String errorStr = resultJson.getString("error");
						new AlertDialog.Builder(QueryJzsjActivity.this)
						.setTitle("提示")
								.setMessage(errorStr)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialoginterface, int i) {
											}
										}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msgStr.equals(getResources().getString(R.string.jzsj_data_by_bgq_thread))){
				dataByBgqThread.stopThread(true);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				JSONObject resultJson = null;
				try {
					if (!resultStr.equals("")) {
						resultJson = new JSONObject(resultStr);
					}
					if (resultStr.equals("")) {
						Toast toast = Toast.makeText(getApplicationContext(),
								R.string.getresultstr_network,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if(resultJson.has("error")){
						String errorStr = resultJson.getString("error");
						new AlertDialog.Builder(QueryJzsjActivity.this)
								.setTitle("提示")
								.setMessage(errorStr)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialoginterface, int i) {
											}
										}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryjzsj);
		TAG = getResources().getString(R.string.tag_queryjzsjactivity);
		// These set up popupWindow, myRelativeLayout and the scroll listeners, which onResume uses
		// straight away.
		initMyRelativeLayout();
		initBgqLayout();
		initScroll();
		
		//注册广播;
		IntentFilter filter = new IntentFilter();
		// ExitApp is the broadcast sent from the back-key dialog; the receiver below finishes this
		// activity when it arrives.
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requires a TabHostActivity parent, which is told this activity is now the current one.
		TabHostActivity parentActivity = (TabHostActivity)this.getParent();
		parentActivity.setCurrentContext(this);
		// A popup left open when the tab was left is closed, and its icon restored.
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
			// 更换背景;
			Drawable dr = getResources().getDrawable(R.drawable.bgq_select_iv);
			bgqSelectIv.setImageDrawable(dr);
		}
		myRelativeLayout.getHeadMoreBtn().setBackgroundResource(R.drawable.zoom);
		boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
		// When the drag-down flag is set, the flag is only cleared and the shown data kept.
		// Otherwise the header is refreshed, the period arrow is hidden until a new period list
		// arrives, and the newest data is fetched again.
		if(ifShowDragDown){
			myRelativeLayout.setIfShowDragDown(false);
		}else{
			myRelativeLayout.refreshMyRelativeLayout();
			myRelativeLayout.setTitleByTag();
			bgqSelectIv.setVisibility(View.GONE);
			getNewestData();
		}
		
	}

	private void initMyRelativeLayout() {
		myRelativeLayout = findViewById(R.id.myRelativeLayout);
	}

	private void initBgqLayout() {
		bgqSelectIv = findViewById(R.id.bgq_select_iv);
		bgqTv = findViewById(R.id.zb_bgq);
		
		// 创建下拉框相关;
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popup_view = layoutInflater.inflate(R.layout.popup, null);
		int popupWidth = getPopupWidth();
		// Width is 160 dp converted to pixels; height fits the list.
		popupWindow = new PopupWindow(popup_view, popupWidth, LayoutParams.WRAP_CONTENT);
		// Starts unfocusable; the touch interceptor turns focus on at the first inside touch, and
		// choosing an item turns it off again.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An outside touch dismisses the popup, restores the icon and is consumed; any
				// other touch makes the popup focusable and passes through.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					// 更换背景;
					Drawable dr = getResources().getDrawable(R.drawable.bgq_select_iv);
					bgqSelectIv.setImageDrawable(dr);
					return true;
				}
				popupWindow.setFocusable(true);
				return false;
			}
		});
		// 初始化下拉框listview;
		initPopupLv();
		// Label and icon share one listener, so either one opens the popup.
		bgqSelectIv.setOnClickListener(bgqSelectOnClickEvent);
		bgqTv.setOnClickListener(bgqSelectOnClickEvent);
	}

	// 初始化滚动条;
	private void initScroll() {
		zbHscrollView = findViewById(R.id.zb_hscorll_view);
		zbHscrollView.setScrollViewListener(this);
		zbDataHscrollView = findViewById(R.id.zb_data_hscroll_view);
		zbDataHscrollView.setScrollViewListener(this);
		regionVscrollView = findViewById(R.id.region_vscorll_view);
		regionVscrollView.setScrollViewListener(this);
		zbDataVscrollView = findViewById(R.id.view23);
		zbDataVscrollView.setScrollViewListener(this);
	}
	
	/**
	 * Clears the three table areas and the period label first, so old rows are gone while the
	 * request runs.
	 */
	private void getNewestData() {
		String downloadUrl = getResources().getString(R.string.online_android_url);
		String jzsjServicePart = getResources().getString(R.string.jzsj_service_part1);
		// Base URL plus the newest-data service part, with no parameters.
		final String path = downloadUrl + jzsjServicePart;
		TableLayout table_layout = findViewById(R.id.zb_table);
		table_layout.removeAllViews();
		LinearLayout region_layout = findViewById(R.id.region_for_table_layout);
		region_layout.removeAllViews();
		LinearLayout zb_layout = findViewById(R.id.zb_for_table_layout);
		zb_layout.removeAllViews();
		bgqTv.setText("");
		getNewestDataFromServer(path);
	}

	private void getNewestDataFromServer(final String path) {
		
		Log.e(TAG, "downloadpath====" + path);
		boolean hasNet = CustomerProtocol.checkNet(this);
		// Without a network only a toast is shown: no dialog, timer or thread is started, and the
		// cleared tables stay empty.
		if (!hasNet) {
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			String updateMsg = getResources().getString(R.string.download_progressdialog_message);
			String titleMsg = getResources().getString(R.string.download_progressdialog_title);
			// Indeterminate and not cancelable, so it stays until handler1 dismisses it.
			mydialog = ProgressDialog.show(this, updateMsg, titleMsg, true, false);
			// This helper thread resets resultStr and creates the loader and timer, then hands the
			// blocking download to DownloadNewestDataThread and ends.
			new Thread() {
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryJzsjActivity.this, path);
					timer = new Timer();
					// After 5000 ms the timeout text is posted, unless the worker cancels this
					// timer first.
					timer.schedule(new TimerTask() {
								public void run() {
									Message msg = handler1.obtainMessage();
									msg.obj = getResources().getString(R.string.jzsj_new_data_thread);
									msg.sendToTarget();
								}

					}, 5000);
					newestDataThread=new DownloadNewestDataThread();
					newestDataThread.start();
				}
			}.start();
		}
	}

	public void getNewestDataFormWeb(){ 
		// Runs on the worker thread: blocks on the download and stores the text in resultStr for
		// the timeout path. A parsable answer without an error key fills every array and bgqList,
		// then posts the newest-data message.
		resultStr = loader.downloadData();
		if(!resultStr.equals("")){
			try {
				JSONObject resultJson = new JSONObject(resultStr);
				if(!resultJson.has("error")){
					//报告期;
					bgqArray = resultJson.getJSONArray("bgq");
					bgqList = new ArrayList<HashMap<String, String>>();
					int length = bgqArray.length();
					for (int i = 0; i < length; i++) {
						String bgqMc = bgqArray.getString(i);
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("bgq_mc", bgqMc);
						bgqList.add(hs);
					}
					//地区，指标以及单位和数据;
					JSONObject jo = resultJson.getJSONObject("data");
					String regionStr = jo.getString("region");
					regionArray = new JSONArray(regionStr);
					String zbStr = jo.getString("indicatrix");
					zbArray = new JSONArray(zbStr);
					String unitStr = jo.getString("unit");
					unitArray = new JSONArray(unitStr);
					String datastr = jo.getString("data");
					dataArray = new JSONArray(datastr);
					// Cancelled only once the answer parsed: an answer that fails to parse still
					// gets the timeout message, which closes the dialog.
					Timer pending = timer; // the timeout may null the field meanwhile
					if (pending != null) {
						pending.cancel();
						timer = null;
					}
					
					Message msg = handler1.obtainMessage();
					msg.obj = getResources().getString(R.string.jzsj_new_data);
					msg.sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 160 dp in pixels: scale is densityDpi over the 160 dpi baseline, so at 480 dpi the popup is
	 * 160 * 3 = 480 px wide.
	 */
	private int getPopupWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		float scale = (float) densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		int popupWidth = (int) (160.0f * scale);
		return popupWidth;
	}

	// popu下拉框;
	private void initPopupLv() {
		ListView popupLv=popup_view.findViewById(R.id.popupList);
		popupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					//更换背景;
					Drawable dr = getResources().getDrawable(R.drawable.bgq_select_iv);
					bgqSelectIv.setImageDrawable(dr);
					SELECTED_BGQ_INDEX = position;
					// The position maps straight into bgqArray because bgqList was built from it
					// in the same order.
					String bgqStr = bgqArray.getString(SELECTED_BGQ_INDEX);
					popupWindow.dismiss();
					bgqTv.setText(bgqStr);
					// The new request starts with the popup already dismissed; focus is turned off
					// only afterwards.
					getDataByBgq(bgqStr);
					popupWindow.setFocusable(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getDataByBgq(String bgqStr) {
		String downloadUrl = getResources().getString(R.string.online_android_url);
		String jzsjServicePart = getResources().getString(R.string.jzsj_service_part2);
		String sendBgqStr = "";
		try {
			// If encoding fails, the period is sent as an empty string.
			sendBgqStr = URLEncoder.encode(bgqStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only the tables are cleared; the period label keeps the choice just set.
		TableLayout table_layout = findViewById(R.id.zb_table);
		table_layout.removeAllViews();
		LinearLayout region_layout = findViewById(R.id.region_for_table_layout);
		region_layout.removeAllViews();
		LinearLayout zb_layout = findViewById(R.id.zb_for_table_layout);
		zb_layout.removeAllViews();
		// The encoded period is appended directly after the second service part.
		final String path = downloadUrl + jzsjServicePart + sendBgqStr ;
		getDataByBgqFromServer(path);
	}


	/**
	 * Same flow as getNewestDataFromServer, using DownloadDataByBgqThread and the per-period
	 * timeout message.
	 */
	private void getDataByBgqFromServer(final String path) {
		
		Log.e(TAG, "downloadpath====" + path);
		boolean hasNet = CustomerProtocol.checkNet(this);
		if (!hasNet) {
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			String updateMsg = getResources().getString(R.string.download_progressdialog_message);
			String titleMsg = getResources().getString(R.string.download_progressdialog_title);
			mydialog = ProgressDialog.show(this, updateMsg, titleMsg, true, false);
			new Thread() {
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryJzsjActivity.this, path);
					timer = new Timer();
					timer.schedule(new TimerTask() {
								public void run() {
									Message msg = handler1.obtainMessage();
									msg.obj = getResources().getString(R.string.jzsj_data_by_bgq_thread);
									msg.sendToTarget();
								}

					}, 5000);
					dataByBgqThread=new DownloadDataByBgqThread();
					dataByBgqThread.start();
				}
			}.start();
		}
	}

	public void getDataByBgqFormWeb(){
		// Runs on the worker thread. The per-period answer has region, indicatrix and data at its
		// top level and no bgq or unit, so the period list and units keep their newest-data
		// values.
		resultStr = loader.downloadData();
		Log.e(TAG, "getDataByBgqFormWeb resultStr=====" + resultStr);
		if (!resultStr.equals("")) {
			try {
				JSONObject resultJson = new JSONObject(resultStr);
				if (!resultJson.has("error")) {
					String regionStr = resultJson.getString("region");
					regionArray = new JSONArray(regionStr);
					Log.e(TAG, "regionStr====" + regionStr);
					String zbStr = resultJson.getString("indicatrix");
					zbArray = new JSONArray(zbStr);
					String datastr = resultJson.getString("data");
					dataArray = new JSONArray(datastr);
					Log.e(TAG, "datastr====" + datastr);
					Timer pending = timer; // the timeout may null the field meanwhile
					if (pending != null) {
						pending.cancel();
						timer = null;
					}
					Message msg = handler1.obtainMessage();
					msg.obj = getResources().getString(R.string.jzsj_data_by_bgq);
					msg.sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called on the UI thread from handler1; the period label is reset only here, not after a
	 * period change.
	 */
	private void showNewDataPage() {
		//显示数据报告期;
		showBgq();
		showZbDataTable();
		showZbForTable();
		showRegionForTable();
	}
	
	private void showDataPageByBgq() {
		showZbDataTable();
		showZbForTable();
		showRegionForTable();
	}
	
	private void showBgq() {
		try {
			// Selects the first period. An empty bgqArray throws here; the exception is caught and
			// the arrow stays hidden.
			SELECTED_BGQ_INDEX = 0;
			bgqTv.setText(bgqArray.getString(0));
			bgqSelectIv.setVisibility(View.VISIBLE);  
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//和屏幕尺寸有关,把长度转换成像素;
	public int getPxByDm(int length){
		// Same density conversion as getPopupWidth for any length: 120 dp at 240 dpi gives 120 *
		// 1.5 = 180 px.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		float scale = (float) densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		int newLength = (int) (length * scale);
		return newLength;
	}

	private void showZbDataTable() {
		TableLayout table_layout = findViewById(R.id.zb_table);
		table_layout.removeAllViews();
		// Each cell is 120 dp wide and 50 dp high, matching the width of the indicator header
		// cells and the height of the region labels, so the separately scrolled panes line up.
		table_layout.setStretchAllColumns(true);
		int length = dataArray.length();
		for (int i = 0; i < length; i++) {
			TableRow tableRow = new TableRow(this);
			try {
				// Each row element is parsed again from its text as an array. A row that fails
				// still adds an empty row, so the row count stays equal to dataArray's length.
				JSONArray colArray = new JSONArray(dataArray.get(i).toString());
				for(int j = 0;j < colArray.length(); j++){
					TextView tv = new TextView(this);
					tv.setText(colArray.get(j).toString());
					tv.setTextColor(Color.BLACK);
					tv.setPadding(getPxByDm(6), getPxByDm(3), getPxByDm(6), getPxByDm(0));// 调用自定义函数
					tv.setWidth(getPxByDm(120));
					tv.setHeight(getPxByDm(50));
					tv.setGravity(Gravity.CENTER);
					tableRow.addView(tv);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			table_layout.addView(tableRow, new TableLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	private void showRegionForTable() {
		LinearLayout region_layout = findViewById(R.id.region_for_table_layout);
		region_layout.removeAllViews();
		// One 50 dp label per region, stacked in the vertical column beside the grid.
		int length = regionArray.length();
		for (int i = 0; i < length; i++) {
			try {
				TextView tv = new TextView(this);
				tv.setText(regionArray.getString(i));
				tv.setTextColor(Color.BLACK);
				tv.setPadding(getPxByDm(6), getPxByDm(3), getPxByDm(6), getPxByDm(0));// 调用自定义函数
				tv.setHeight(getPxByDm(50));
				tv.setWidth(getPxByDm(100));
				tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				region_layout.addView(tv);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showZbForTable() {
		LinearLayout zb_layout = findViewById(R.id.zb_for_table_layout);
		zb_layout.removeAllViews();
		TableRow zbRow = new TableRow(this);
		TableRow unitRow = new TableRow(this);
		// Loops over zbArray and reads unitArray at the same index. If unitArray is shorter, the
		// name cell is still added but the unit cell for that index is skipped.
		int length = zbArray.length();
		for (int i = 0; i < length; i++) {
			try {
				//指标;
				TextView zbTv = new TextView(this);
				zbTv.setSingleLine(false);
				zbTv.setText(zbArray.getString(i));
				zbTv.setTextColor(Color.BLACK);
				zbTv.setPadding(getPxByDm(6), getPxByDm(0), getPxByDm(6), getPxByDm(0));// 调用自定义函数
				zbTv.setHeight(getPxByDm(50));
				zbTv.setWidth(getPxByDm(120));
				zbTv.setGravity(Gravity.CENTER);
				zbRow.addView(zbTv);
				//单位;
				TextView unitTv = new TextView(this);
				unitTv.setSingleLine(false);
				unitTv.setText(unitArray.getString(i));
				unitTv.setTextColor(Color.BLACK);
				unitTv.setPadding(getPxByDm(6), getPxByDm(0), getPxByDm(6), getPxByDm(0));// 调用自定义函数
				unitTv.setHeight(getPxByDm(50));
				unitTv.setWidth(getPxByDm(120));
				unitTv.setGravity(Gravity.CENTER);
				unitRow.addView(unitTv);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Names first, then units, as two rows in the horizontally scrolled header.
		zb_layout.addView(zbRow, new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		zb_layout.addView(unitRow, new TableLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			QueryJzsjActivity.this.finish();
		}
	};
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of Back opens the exit dialog. It returns without calling
		// super, so default back handling does not run. Confirming broadcasts ExitApp and finishes
		// this activity; cancelling does nothing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.alert_title))
					.setMessage(getResources().getString(R.string.confirm_exit))
					.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									Intent intent = new Intent();
									intent.setAction("ExitApp");
									sendBroadcast(intent);
									QueryJzsjActivity.super.finish();
								}
							}).setNegativeButton(getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,final int whichButton) {
								}
							}).show();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onSjqxglBack() {
	}
	
	@Override
	public void onHeadBack() {
	}

	//两个水平滚动，分别指标和指标下的数据;
	@Override
	public void onScrollChanged(HObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Scrolling either horizontal view moves the other one to the same offsets.
		if(scrollView == zbHscrollView){
			zbDataHscrollView.scrollTo(x, y);
		}else if(scrollView == zbDataHscrollView){
			zbHscrollView.scrollTo(x, y);
		}
	}

	//两个垂直滚动条，分别地区，和地区下的数据;
	@Override
	public void onScrollChanged(VObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Same mirroring for the region column and the grid's vertical scroller.
		if(scrollView == regionVscrollView){
			zbDataVscrollView.scrollTo(x, y);
		}else if(scrollView == zbDataVscrollView){
			regionVscrollView.scrollTo(x, y);
		}
	}
	
	class DownloadNewestDataThread extends Thread {
		private boolean flag = true;
		public void stopThread(boolean stop) {
			this.flag=!stop;
		}
		public void run() {
			// Gives the worker thread a Looper before the blocking download; run does not call
			// Looper.loop.
			Looper.prepare();
			getNewestDataFormWeb();
		}
	}

	class DownloadDataByBgqThread extends Thread {
		private boolean flag = true;
		public void stopThread(boolean stop) {
			this.flag=!stop;
		}
		public void run() {
			// Same as the newest-data worker, but runs the per-period download.
			Looper.prepare();
			getDataByBgqFormWeb();
		}
	}
	
}
