/*
 * Shows a two-part table, with region labels in a left column beside a data grid that has two
 * header rows. The data is fetched as JSON from a server, and the user can pick a bgq or a data
 * type from drop-down popups to fetch it again. Every fetch follows one path: build a URL from
 * string resources, check the network, show a blocking progress dialog, and start a worker thread.
 * The worker downloads the reply, parses it into the shared JSONArray fields and posts a success
 * message to handler1, while a 5-second Timer posts a timeout message if no success arrives.
 * handler1 runs on the UI thread and either redraws the tables or reports the empty or error
 * reply; the region labels must be drawn before the grid, because grid rows take their heights
 * from a map the region pass fills. Paired scroll views are kept in step, and a back press asks
 * before broadcasting an exit action that this page's own receiver also answers by finishing.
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
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own header listener, whose two callbacks do nothing here, and as the listener for
 * all four observable scroll views, so one pair of onScrollChanged methods keeps them aligned.
 */
public class QueryJqdbActivity extends Activity implements SjqxglHeadListener, VScrollViewListener, HScrollViewListener{
	/**
	 * Static, but assigned from a string resource in onCreate, so every instance logs under the
	 * same tag.
	 */
	private static String TAG;
	/**
	 * Latest server reply, shared across threads. Each request's starter thread resets it to "",
	 * the download worker stores the reply, and handler1's timeout branch reads it to choose
	 * between the network toast and the error dialog.
	 */
	private String resultStr = "";
	
	private ImageView bgqSelectIv;
	private TextView bgqTv; //报告期
 	private PopupWindow popupWindow;
 	private ProgressDialog mydialog;
	private ListView popupLv;
	private View popup_view ;
	SingleSelectBgqListViewAdaper popupLvAdapter;
	private TableLayout table_layout;
	ArrayList<HashMap<String, String>> bgqList;
	/**
	 * Index into bgqArray of the bgq shown in bgqTv. The popup click, the previous/next listeners,
	 * showType and showBgq all set it.
	 */
	private int SELECTED_BGQ_INDEX; //当前选中的bgq
	
	private ImageView typeSelectIv;
	private TextView typeTv;//数据类型
	private PopupWindow typePopupWindow;
	ArrayList<HashMap<String, String>> typeList;
	private ListView typePopupLv;
	private View type_popup_view;
	SingleSelectBgqListViewAdaper typePopupLvAdapter;
	/**
	 * Popup row picked last; rows line up with typeArray because typeList is built from typeArray
	 * in one loop, in the same order.
	 */
	private int SELECTED_TYPE_INDEX; //当前选中的type
	
	private ImageView tableYhIv;
	
	/**
	 * A single loader and a single timer serve whichever request started last; each request's
	 * starter thread replaces both before it starts its worker.
	 */
	private DownloadUtils loader = null;
	private Timer timer = null;
	private MyRelativeLayout myRelativeLayout;
	
	private HObservableScrollView titleHSV;
	private HObservableScrollView bodyHSV;
	private VObservableScrollView areaVSV;
	private VObservableScrollView bodyVSV;
	/**
	 * Pixel height of each grid body row, keyed by the row's index in dataArray. Region entry k is
	 * stored under k+2 because dataArray rows 0 and 1 are headers.
	 */
	private HashMap<Integer, Integer> zxRowHeightHs;
	private List<Integer> dataColorRowOrder;
	
	/**
	 * These four arrays hold the parsed reply. Worker threads write them, the UI thread draws from
	 * them, and onResume fetches again only while any of them is still null.
	 */
	private JSONArray dataArray;//data
	private JSONArray regionArray;//region
	private JSONArray bgqArray;//bgq
	private JSONArray typeArray;//typearray
	
	/**
	 * Kept so that handler1's timeout branch can call stopThread on the worker of the matching
	 * request.
	 */
	private DownloadNewestDataThread newestDataThread = null;
	private DownloadDataByBgqThread dataByBgqThread = null;
	private DownloadDataByTypeThread dataByTypeThread = null;
	/**
	 * Shared by both popups, so closing either one resets both arrow icons to bgq_select_iv.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener(){
		@Override
		public void onDismiss() {
			Drawable dr = getResources().getDrawable(R.drawable.bgq_select_iv);
			bgqSelectIv.setImageDrawable(dr);
			typeSelectIv.setImageDrawable(dr);
		}};
	private LinearLayout arealayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.queryjqdb);
		
		TAG = getResources().getString(R.string.tag_queryjqdbactivity);
		
		initMyRelativeLayout();
		
		initBgqLayout();
		
		// Listens for the ExitApp action that the exit dialog broadcasts; onDestroy unregisters
		// the receiver.
		IntentFilter filter = new IntentFilter();
		   filter.addAction("ExitApp");
		   this.registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// getParent() must be a TabHostActivity for this cast to succeed.
		TabHostActivity parentActivity = (TabHostActivity) getParent();
		parentActivity.setCurrentContext(QueryJqdbActivity.this);
		
		// Popups left open when the user left the page are closed on return.
		if(popupWindow.isShowing()){ //bgq
			popupWindow.dismiss();
		}
		if(typePopupWindow.isShowing()){//type
			typePopupWindow.dismiss();
		}
				
		myRelativeLayout.getHeadMoreBtn().setBackgroundResource(R.drawable.zoom);
		
		//处理select搜索完，回到前一页面，title显示的问题
		boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
		// While the head layout reports its drag-down state, the flag is only cleared, and nothing
		// is refreshed or fetched on this resume.
		if(ifShowDragDown){
			myRelativeLayout.setIfShowDragDown(false);
		}
		else{
			myRelativeLayout.refreshMyRelativeLayout();
			myRelativeLayout.setTitleByTag();
			
			typeSelectIv.setVisibility(View.GONE);
			// A null array means no full reply has been stored yet, so the newest-data request
			// runs. Once all four are set, returning to the page keeps the table as it was.
			if(dataArray==null || regionArray==null || typeArray==null || bgqArray==null){
				getNewestData();
			}
			
		}
		
	}
	
	/**
	 * Finds the selector views and builds two popups from separate inflations of the same layout.
	 * The text and the icon of each selector share one click listener, and this activity is
	 * registered on all four scroll views.
	 */
	private void initBgqLayout(){
		bgqSelectIv = findViewById(R.id.bgq_select_iv);
		bgqTv = findViewById(R.id.zb_bgq);
		
		typeSelectIv = findViewById(R.id.type_select_iv);
		typeTv = findViewById(R.id.zb_type);
		
		tableYhIv = findViewById(R.id.table_yh_iv);
		//popup
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		popup_view = layoutInflater.inflate(R.layout.popup, null);//bgq
		type_popup_view = layoutInflater.inflate(R.layout.popup, null);//type
		int popupWidth = getPopupWidth();
		// Both popups have the fixed width from getPopupWidth and are as tall as their list.
		popupWindow = new PopupWindow(popup_view,popupWidth,LayoutParams.WRAP_CONTENT);
		typePopupWindow = new PopupWindow(type_popup_view,popupWidth,LayoutParams.WRAP_CONTENT);
		
        // Not focusable until shown. The click listeners make them focusable just before
        // showAsDropDown, and the item clicks set them back.
        popupWindow.setFocusable(false);
        typePopupWindow.setFocusable(false);
        
        //popupList以外地方，可关闭popup
        popupWindow.setOutsideTouchable(true);
        typePopupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//返回一个空的BitmapDrawable对象。
        typePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        popupWindow.setOnDismissListener(dismissListener);
        typePopupWindow.setOnDismissListener(dismissListener);
        
        //popupLv
        initPopupLv();
        initTypePopupLv();
        
        bgqSelectIv.setOnClickListener(bgqSelectOnClickEvent);
        bgqTv.setOnClickListener(bgqSelectOnClickEvent);
        
        typeSelectIv.setOnClickListener(typeSelectOnClickEvent);
        typeTv.setOnClickListener(typeSelectOnClickEvent);
        
        titleHSV = findViewById(R.id.title_hscorll_view);
		bodyHSV = findViewById(R.id.body_hscroll_view);
		
		areaVSV = findViewById(R.id.area_vscorll_view);
		bodyVSV = findViewById(R.id.body_vscorll_view);
		
		titleHSV.setScrollViewListener(this);
		bodyHSV.setScrollViewListener(this);
		areaVSV.setScrollViewListener(this);
		bodyVSV.setScrollViewListener(this);

	}
	
	private int getPopupWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		float scale = (float)densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		// The popup is 160 dp wide. For example, at 240 dpi scale = 1.5, giving 240 px.
		int popupWidth = (int) (160 * scale);
		return popupWidth;
	}
	
	/**
	 * Item clicks read bgqArray at the clicked position, so the popup rows must be in bgqArray's
	 * order; bgqList is built from bgqArray in index order, which keeps them aligned.
	 */
	private void initPopupLv(){
		popupLv = popup_view.findViewById(R.id.popupList);
		popupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					tableYhIv.setVisibility(View.GONE);
					//图标的更换
					Drawable dr = getResources().getDrawable(R.drawable.bgq_select_iv);
					bgqSelectIv.setImageDrawable(dr);
					
					SELECTED_BGQ_INDEX = position;
				    // A position past the end of bgqArray makes getString throw. The catch then
				    // leaves the popup open and the text unchanged, but the index has already
				    // moved.
				    String bgqStr = bgqArray.getString(SELECTED_BGQ_INDEX);
				    popupWindow.dismiss();
				    Log.i(TAG, "initPopupLv()--click--bgq--bgqStr:"+bgqStr);
					bgqTv.setText(bgqStr);
					// Clears both tables and starts a bgq request; the result arrives later
					// through handler1.
					getDataByBgq(bgqStr);
					popupWindow.setFocusable(false);
				    
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Same wiring as initPopupLv, but it reads typeArray and starts a type request.
	 */
	private void initTypePopupLv(){
		typePopupLv= type_popup_view.findViewById(R.id.popupList);
		typePopupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					tableYhIv.setVisibility(View.GONE);
					//图标的更换
					Drawable dr = getResources().getDrawable(R.drawable.bgq_select_iv);
					typeSelectIv.setImageDrawable(dr);
					
					SELECTED_TYPE_INDEX = position;
					String typeStr = typeArray.getString(SELECTED_TYPE_INDEX);
					Log.i(TAG, "initTypePopupLv()--click-->typeStr==="+typeStr);
					typePopupWindow.dismiss();
					typeTv.setText(typeStr);
					// A type reply also carries a new bgq list, which showDataPageByType loads
					// into the bgq popup.
					getDataByType(typeStr);
					typePopupWindow.setFocusable(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initMyRelativeLayout(){
		myRelativeLayout = findViewById(R.id.myRelativeLayout);
	}
	
	/**
	 * 根据数据类型得到相应基础数据
	 * @param typeStr 当前type值
	 */
	private void getDataByType(String typeStr) {
		// 获取URL
		String downloadUrl = getResources().getString(R.string.online_android_url);
		// The value is URL-encoded as UTF-8 and appended directly after this service part, so "A
		// B" is sent as "A+B". If encoding fails, an empty value is sent.
		String jqdbServicePart = getResources().getString(R.string.jqdb_service_with_type);
		String sendTypeStr="";
		try {
			sendTypeStr = URLEncoder.encode(typeStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//清空区域Table	
		TableLayout table_layout = findViewById(R.id.zb_table);
		// Old rows are removed before the request, so no stale rows remain while it runs or after
		// it fails.
		table_layout.removeAllViews();
		TableLayout region_layout = findViewById(R.id.region_table);
		region_layout.removeAllViews();
		
		// 下载URL的完整路径，包括下载的方法，和查询的条件
		final String path = downloadUrl + jqdbServicePart
				+ sendTypeStr;
		// 根据各个按钮点击的按钮信息来连接网络取得查询结果信息
		getDataByTypeFromServer(path);
	}
	
	/**
	 * 根据报告期得到相应基础数据
	 * @param bgqStr 当前bgq值
	 */
	private void getDataByBgq(String bgqStr){
		// 获取URL
				String downloadUrl = getResources().getString(R.string.online_android_url);
				String jqdbServicePart = getResources().getString(R.string.jqdb_service_part2);
				String sendBgqStr="";
				try {
					sendBgqStr = URLEncoder.encode(bgqStr, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				//清空区域Table	
				TableLayout table_layout = findViewById(R.id.zb_table);
				table_layout.removeAllViews();
				TableLayout region_layout = findViewById(R.id.region_table);
				region_layout.removeAllViews();
				
				// 下载URL的完整路径，包括下载的方法，和查询的条件
				final String path = downloadUrl + jqdbServicePart
						+ sendBgqStr;
				// 根据各个按钮点击的按钮信息来连接网络取得查询结果信息
				getDataByBgqFromServer(path);
	}
	
	private void getDataByTypeFromServer(final String path) {

		Log.e(TAG, "downloadpath====" + path);

		// 检测网络
		boolean hasNet = CustomerProtocol.checkNet(QueryJqdbActivity.this);
		// Without a network, only a toast shows; no dialog, timer or worker is started.
		if (!hasNet) {
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String updateMsg = getResources().getString(R.string.download_progressdialog_message);
		String titleMsg = getResources().getString(R.string.download_progressdialog_title);
		// The dialog is indeterminate and cannot be cancelled, so it stays until handler1
		// dismisses it on success or on timeout.
		mydialog = ProgressDialog.show(QueryJqdbActivity.this, updateMsg,
				titleMsg, true, false);
		// 创建一个线程继续获取数据
		new Thread() {
			public void run() {
				// Cleared before the worker starts, so a timeout that comes before any reply sees
				// "".
				resultStr = "";
				
				// 请求服务器的参数配置
				loader = new DownloadUtils(QueryJqdbActivity.this,
						path);
				
				timer = new Timer();
				// This is the only path that reports a failure. On success, getDataByTypeFormWeb
				// cancels this timer before posting. On an empty reply, a reply with "error", or a
				// JSON failure, nothing is posted, so after 5 s this message makes the handler
				// show the toast or error dialog. If the download is still running at 5 s,
				// resultStr is still "" and the network toast shows; the timeout stops the
				// thread, so its late reply is dropped.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = handler1.obtainMessage();
						msg.obj = getResources().getString(R.string.jddb__data_by_type_thread);
						msg.sendToTarget();
					}
				}, 5000L);
				
				//取出数据的方法是loader.downloadData()
				dataByTypeThread = new DownloadDataByTypeThread();
				dataByTypeThread.start();
			}
		}.start();
	}

	/**
	 * 从网络上获取数据
	 */
	public void getDataByTypeFormWeb() {
		// Blocks on the worker thread until the download returns. It must run on a
		// DownloadDataByTypeThread, because the next check casts the current thread to that type.
		String result = loader.downloadData();
		// A request stopped by its timeout drops its late reply, which would overwrite a newer
		// request's data and cancel its timer.
		if (!((DownloadDataByTypeThread) Thread.currentThread()).flag) {
			return;
		}
		resultStr = result;
		Log.e(TAG, "getDataByTypeFormWeb resultStr=====" + resultStr);

		// 为dialog设置数据
		if (!resultStr.equals("")) {
			try {
				// 连接网络查询数据
				JSONObject resultJson = new JSONObject(resultStr);

				// A reply that carries an "error" key is left for the timeout message, which shows
				// the error text in a dialog.
				if (!resultJson.has("error")) {
					// Cancelling here stops the timeout from firing once a reply without "error"
					// has arrived.
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					
					bgqArray = null;
					// Expected reply shape: {"bgq": [...], "data": {"region": ..., "data": ...}}.
					// typeArray and typeList keep their earlier contents.
					bgqArray = resultJson.getJSONArray("bgq");
					if(bgqList==null){
						bgqList = new ArrayList<HashMap<String,String>>();
						Log.i(TAG, "getDataByTypeFormWeb()--点击type，进行查询，根据返回的报告期，重新设置bgqList，此处bgqList==null");
					}
					else{
						bgqList.clear();
						Log.i(TAG, "getDataByTypeFormWeb()--点击type，进行查询，根据返回的报告期，重新设置bgqList，此处bgqList!=null");
					}
					for (int i = 0; i < bgqArray.length(); i++) {
						String bgqMc = bgqArray.getString(i);
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("bgq_mc", bgqMc);
						bgqList.add(hs);
						Log.e(TAG, "getDataByTypeFormWeb()--bgqList===="+i+"===value"+bgqList.get(i).get("bgq_mc"));
					}
					
					JSONObject jo = resultJson.getJSONObject("data");
					// region and data are read as strings and parsed again into arrays.
					String regionStr = jo.getString("region");
					regionArray = new JSONArray(regionStr);
					
					String datastr = jo.getString("data");
					dataArray = new JSONArray(datastr);
					
					// Posted only after all three fields hold the new reply; handler1 then runs
					// showDataPageByType on the UI thread.
					Message msg = handler1.obtainMessage();
					msg.obj = getResources().getString(R.string.jddb__data_by_type);
					msg.sendToTarget();

					return;
				}// if error
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}// if result

	}
	
	
	/**
	 * Same steps as getDataByTypeFromServer, but with the bgq timeout message and the bgq worker.
	 */
	private void getDataByBgqFromServer(final String path) {

		Log.e(TAG, "downloadpath====" + path);

		// 检测网络
		boolean hasNet = CustomerProtocol.checkNet(QueryJqdbActivity.this);
		if (!hasNet) {
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String updateMsg = getResources().getString(R.string.download_progressdialog_message);
		String titleMsg = getResources().getString(R.string.download_progressdialog_title);
		mydialog = ProgressDialog.show(QueryJqdbActivity.this, updateMsg,
				titleMsg, true, false);
		// 创建一个线程继续获取数据
		new Thread() {
			public void run() {
				resultStr = "";
				
				// 请求服务器的参数配置
				loader = new DownloadUtils(QueryJqdbActivity.this,
						path);
				
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = handler1.obtainMessage();
						msg.obj = getResources().getString(R.string.jddb__data_by_bgq_thread);
						msg.sendToTarget();
					}
				}, 5000L);
				
				//取出数据的方法是loader.downloadData()
				dataByBgqThread = new DownloadDataByBgqThread();
				dataByBgqThread.start();
			}
		}.start();
	}

	/**
	 * 从网络上获取数据
	 */
	public void getDataByBgqFormWeb() {
		// Must run on a DownloadDataByBgqThread, because the next check casts the current thread
		// to that type.
		String result = loader.downloadData();
		// As in getDataByTypeFormWeb, a request stopped by its timeout drops its late reply.
		if (!((DownloadDataByBgqThread) Thread.currentThread()).flag) {
			return;
		}
		resultStr = result;
		Log.e(TAG, "getDataByBgqFormWeb resultStr=====" + resultStr);

		// 为dialog设置数据
		if (!resultStr.equals("")) {
			try {
				// 连接网络查询数据
				JSONObject resultJson = new JSONObject(resultStr);

				if (!resultJson.has("error")) {
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					
					// Expected reply shape: {"region": ..., "data": ...}. The bgq and type lists
					// are not touched.
					String regionStr = resultJson.getString("region");
					regionArray = new JSONArray(regionStr);
					Log.e(TAG, "regionStr====" + regionStr);
					
					String datastr = resultJson.getString("data");
					dataArray = new JSONArray(datastr);
					Log.e(TAG, "datastr====" + datastr);
					
					// handler1 answers this message with showDataPageByBgq.
					Message msg = handler1.obtainMessage();
					msg.obj = getResources().getString(R.string.jddb__data_by_bgq);
					msg.sendToTarget();

					return;
				}// if error
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}// if result

	}
	
	/**
	 * 查询基础最新的数据
	 */
	private void getNewestData(){
		// 获取URL
		String downloadUrl = getResources().getString(R.string.online_android_url);
		// No selection value is appended; the path is just the base URL plus this service part.
		String jqdbServicePart = getResources().getString(R.string.jqdb_service_type_all);
		final String path = downloadUrl + jqdbServicePart;
		
		//清空区域Table	
		TableLayout table_layout = findViewById(R.id.zb_table);
		 table_layout.removeAllViews();
		TableLayout region_layout = findViewById(R.id.region_table);
		region_layout.removeAllViews();
		// Both selector texts are cleared, so nothing from an earlier load shows while the request
		// runs.
		TextView bgqTv = findViewById(R.id.zb_bgq);
		bgqTv.setText("");
		TextView typeTv = findViewById(R.id.zb_type);
		typeTv.setText("");
		// 根据各个按钮点击的按钮信息来连接网络取得查询结果信息
		getNewestDataFromServer(path);
		
	}
	
	/**
	 * Same steps as the other two request starters, but with the newest-data timeout message and
	 * worker.
	 */
	private void getNewestDataFromServer(final String path) {

		Log.e(TAG, "downloadpath====" + path);

		// 检测网络
		boolean hasNet = CustomerProtocol.checkNet(QueryJqdbActivity.this);
		if (!hasNet) {
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String updateMsg = getResources().getString(R.string.download_progressdialog_message);
		String titleMsg = getResources().getString(R.string.download_progressdialog_title);
		mydialog = ProgressDialog.show(QueryJqdbActivity.this, updateMsg,
				titleMsg, true, false);
		// 创建一个线程继续获取数据
		new Thread() {
			public void run() {
				resultStr = "";
				
				// 请求服务器的参数配置
				loader = new DownloadUtils(QueryJqdbActivity.this,
						path);
				
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = handler1.obtainMessage();
						msg.obj = getResources().getString(R.string.jddb_new_data_thread);
						msg.sendToTarget();
					}
				}, 5000L);
				
				//取出数据的方法是loader.downloadData()
				newestDataThread = new DownloadNewestDataThread();
				newestDataThread.start();
			}
		}.start();
	}

	/**
	 * 从网络上获取数据
	 */
	public void getNewestDataFormWeb() {
		// Must run on a DownloadNewestDataThread, because the next check casts the current thread
		// to that type.
		String result = loader.downloadData();
		// As in getDataByTypeFormWeb, a request stopped by its timeout drops its late reply.
		if (!((DownloadNewestDataThread) Thread.currentThread()).flag) {
			return;
		}
		resultStr = result;
		Log.e(TAG, "getNewestDataFormWeb resultStr=====" + resultStr);

		// 为dialog设置数据
		if (!resultStr.equals("")) {
			try {
				// 连接网络查询数据
				JSONObject resultJson = new JSONObject(resultStr);

				if (!resultJson.has("error")) {
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					
					// Expected reply shape: {"datatype": [...], "datatypeArray": {"bgq": [...],
					// "data": {"region": ..., "data": ...}}}. typeList and bgqList are built as
					// new lists each time.
					typeArray = resultJson.getJSONArray("datatype");
					typeList = new ArrayList<HashMap<String,String>>();
					for(int i=0;i<typeArray.length(); i++){
						String datatype = typeArray.getString(i);
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("data_type", datatype);
						typeList.add(hs);
					}
					
					JSONObject datatypeArray = resultJson.getJSONObject("datatypeArray");
					bgqArray = datatypeArray.getJSONArray("bgq");
					bgqList = new ArrayList<HashMap<String,String>>();
					for (int i = 0; i < bgqArray.length(); i++) {
						String bgqMc = bgqArray.getString(i);
						HashMap<String, String> hs = new HashMap<String, String>();
						hs.put("bgq_mc", bgqMc);
						bgqList.add(hs);
					}
					
					JSONObject jo = datatypeArray.getJSONObject("data");
					String regionStr = jo.getString("region");
					regionArray = new JSONArray(regionStr);
					
					String datastr = jo.getString("data");
					Log.i(TAG, "datastr====="+datastr);
					dataArray = new JSONArray(datastr);
					
					// handler1 answers this message with showNewDataPage, which fills both
					// selector texts and both tables.
					Message msg = handler1.obtainMessage();
					msg.obj = getResources().getString(R.string.jddb_new_data);
					msg.sendToTarget();

					return;
				}// if error
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}// if result

	}
	
	/**
	 * bgq和type均已经查询出来数据，显示相应数据
	 */
	private void showNewDataPage(){
		// Called after a newest-data reply. showRegionTable must run before showZbTable because it
		// fills zxRowHeightHs.
		showType();
		
		showBgq();
		
		//加载基础数据
		showRegionTable();
		showZbTable();
		
	}
	/**
	 * 根据当前所选择bgq，查询基础数据返回后，显示结果
	 */
	private void showDataPageByBgq(){
		// Only the tables change; the control that started the request has already set the bgq
		// text.
		showRegionTable();
		showZbTable();
	}
	/**
	 * 根据当前所选择type，查询基础数据返回后，显示结果
	 */
	private void showDataPageByType(){
		// Creates the adapter here if the bgq popup has never been opened; the bgq click listener
		// builds a fresh one each time it opens.
		if (popupLv == null){
			popupLv = popup_view.findViewById(R.id.popupList);
		}
		if(popupLvAdapter == null) {  
        	popupLvAdapter = new SingleSelectBgqListViewAdaper(QueryJqdbActivity.this, 
    			    new ArrayList<HashMap<String, String>>(), R.layout.popupbgq,
    			    new String[] { "bgq_mc" }, new int[] { R.id.firstzd_mc }, "bgq_mc");  
        }  
		popupLv.setAdapter(popupLvAdapter);
        popupLvAdapter.setDataSource(bgqList);  

        popupLvAdapter.notifyDataSetChanged();//更新  
        
        // Shows the first bgq of the new list, so bgqList must hold at least one entry here.
        bgqTv.setText(bgqList.get(0).get("bgq_mc"));
        bgqSelectIv.setVisibility(View.VISIBLE);
        
		showRegionTable();
		showZbTable();
	}
	
	/**
	 * 加载数据类型
	 */
	private void showType(){
		try {
			SELECTED_BGQ_INDEX = 0;
			// On an empty typeArray, getString(0) throws; the catch leaves typeTv as it was, which
			// is empty after getNewestData.
			typeTv.setText(typeArray.getString(0));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载报告期
	 */
	private void showBgq(){
		try {
			SELECTED_BGQ_INDEX = 0;
			// As with showType, an empty array throws here, and the arrow icon then stays in its
			// previous visibility.
			bgqTv.setText(bgqArray.getString(0));
			bgqSelectIv.setVisibility(View.VISIBLE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载基础数据 表格
	 */
	private void showZbTable(){
		// Redraws both grid tables from dataArray. Rows 0 and 1 go to region_table as header rows,
		// and every later row goes to zb_table at the height showRegionTable stored for it.
		tableYhIv.setVisibility(View.VISIBLE);
		 
		table_layout = findViewById(R.id.zb_table);
		TableLayout title_table_layout = findViewById(R.id.region_table);
		table_layout.removeAllViews();
		title_table_layout.removeAllViews();
		
		table_layout.setStretchAllColumns(true); // 设置 TableLayout中的所有列为自适应宽度，注意：如果是设置单独的列宽度，则在这里，可以setColumnStretchable(column)
		title_table_layout.setStretchAllColumns(true);
		
	    for (int i = 0; i < dataArray.length(); i++) {
	    	TableRow tableRow = new TableRow(this);
	    	try {
	    		// Each row is itself a JSON array of cell values. A row that fails to parse is
	    		// still added, holding whatever cells were built before the failure.
	    		JSONArray colArray = new JSONArray(dataArray.get(i).toString());
	    		for (int j = 0; j < colArray.length(); j++) {
	    			if(i==0||i==1){
	    				TextView tv = new TextView(this);
		    			tv.setText(colArray.get(j).toString());  
		    			tv.setTextColor(Color.BLACK);
		    			
		    			// Every cell is 130 dp wide, so header and body columns line up across the
		    			// two tables; header cells are 50 dp high.
		    			tv.setWidth(getPxByDm(130));
		    			tv.setHeight(getPxByDm(50));
		    			if(i==0){
		    				tv.setGravity(Gravity.BOTTOM);
		    				tv.setPadding(getPxByDm(7), getPxByDm(12), getPxByDm(7), 0);   
		    			}
		    			else{
		    				tv.setGravity(Gravity.TOP);
		    				tv.setPadding(getPxByDm(7), 0, getPxByDm(7), getPxByDm(3));   
		    			}
		    			tv.setGravity(Gravity.CENTER_HORIZONTAL);
		    			tableRow.addView(tv);	
	    			}
	    			else{
	    				TextView tv = new TextView(this);
		    			tv.setText(colArray.get(j).toString());  
		    			tv.setTextColor(Color.BLACK);
		    			tv.setPadding(getPxByDm(7), getPxByDm(3), getPxByDm(7), 0);   
		    			tv.setGravity(Gravity.CENTER);
		    			
		    			tv.setWidth(getPxByDm(130));
		    			// Body row i uses the height stored under key i, which belongs to region
		    			// entry i-2. This needs a region entry for every body row, so regionArray
		    			// must have at least dataArray.length() - 2 entries.
		    			tv.setHeight(zxRowHeightHs.get(i));
		    			tableRow.addView(tv);	
	    			}
	    			
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	if(i==0||i==1){
	    		title_table_layout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
	    				LayoutParams.WRAP_CONTENT));
	    	}
	    	else{
	    		table_layout.addView(tableRow, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
	    				LayoutParams.WRAP_CONTENT));
	    	}
	    }
		    
	}
	
	/**
	 * 区域
	 */
	private void showRegionTable(){
		// Draws one label per region into the left column and records each label's pixel height
		// for showZbTable.
		dataColorRowOrder = new ArrayList<Integer>();
		arealayout= findViewById(R.id.region_for_table_layout);
		arealayout.removeAllViews();
		zxRowHeightHs = new HashMap<Integer, Integer>();
		
		for (int i = 0; i < regionArray.length(); i++) {
			try {
			   TextView tv = new TextView(this);
			   String regionStr = regionArray.getString(i);
			   tv.setText(regionStr);
			   tv.setTextColor(Color.BLACK);
			   
			   tv.setPadding(getPxByDm(5), getPxByDm(3), getPxByDm(5), 0); 
			   tv.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
			
			   //每10个字占一行，再加一行
			   int rowCount = (int) (Math.ceil(regionStr.length() / 10) + 1);
			   int rowHeight = getPxByDm(20) * rowCount;
			   tv.setHeight(rowHeight);
			   // Shifted by 2 so that region k pairs with dataArray row k+2, the first body row
			   // after the two header rows.
			   zxRowHeightHs.put(i+2, rowHeight);
			   
			   arealayout.addView(tv);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Used for every size in the tables; it reads the display metrics again on each call.
	 */
	public int getPxByDm(int length){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		float scale = (float)densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		// This scales dp by densityDpi / 160 and truncates. For example, 130 dp at 320 dpi gives
		// 260 px.
		int newLength = (int) (length * scale);
		return newLength;
	}
	/**
	 * Both header callbacks are required by SjqxglHeadListener and do nothing on this page.
	 */
	@Override
	public void onSjqxglBack() {
		
	}
	@Override
	public void onHeadBack() {
		
	}
	
	/**
	 * Each opening rebuilds the adapter from bgqList, so the popup shows the list from the latest
	 * reply.
	 */
	View.OnClickListener bgqSelectOnClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{	
			Drawable dr = getResources().getDrawable(R.drawable.bgq_unselect_iv);
			bgqSelectIv.setImageDrawable(dr);
			
			popupLv = popup_view.findViewById(R.id.popupList);
			popupLvAdapter = new SingleSelectBgqListViewAdaper(QueryJqdbActivity.this, 
					    new ArrayList<HashMap<String, String>>(), R.layout.popupbgq,
					    new String[] { "bgq_mc" }, new int[] { R.id.firstzd_mc }, "bgq_mc");  
	        
			popupLv.setAdapter(popupLvAdapter);
	        popupLvAdapter.setDataSource(bgqList);  
	        popupLvAdapter.notifyDataSetChanged();//更新 
	        
	        TextView bgqTv = findViewById(R.id.zb_bgq);
	        int popupWidth = getPopupWidth();
			// Centres the popup under the text and arrow together. With 200 px text, a 40 px arrow
			// and a 240 px popup, the offset is (200 + 40 - 240) * 0.5 = 0; a wider pair gives a
			// positive shift to the right.
			int xPos = (int) ((bgqTv.getWidth() + bgqSelectIv.getWidth() - popupWidth)*0.5);
			int yPos = 0;
			// Focusable only while open, so its list receives touches and keys; the item click
			// turns this off again.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			
		    popupWindow.showAsDropDown(bgqTv, xPos, yPos);
			
		}
	};
	/**
	 * Same as the bgq selector, but over typeList keyed by data_type, anchored under the type
	 * text.
	 */
	View.OnClickListener typeSelectOnClickEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Drawable dr = getResources().getDrawable(R.drawable.bgq_unselect_iv);
			typeSelectIv.setImageDrawable(dr);
			
			
			//click
			typePopupLv= type_popup_view.findViewById(R.id.popupList);
			typePopupLvAdapter = new SingleSelectBgqListViewAdaper(QueryJqdbActivity.this, 
					    new ArrayList<HashMap<String, String>>(), R.layout.popupbgq,
					    new String[] { "data_type" }, new int[] { R.id.firstzd_mc }, "data_type");  
	        
			typePopupLv.setAdapter(typePopupLvAdapter);
			typePopupLvAdapter.setDataSource(typeList);  
	        typePopupLvAdapter.notifyDataSetChanged();//更新 
	        
	        TextView typeTextView = findViewById(R.id.zb_type);
	        int popupWidth = getPopupWidth();
			int xPos = (int) ((typeTextView.getWidth() + typeSelectIv.getWidth() - popupWidth)*0.5);
			int yPos = 0;
			typePopupWindow.setFocusable(true);
			typePopupWindow.setOutsideTouchable(true);
			
			typePopupWindow.showAsDropDown(typeTextView, xPos, yPos);
		}
	};
	
	/**
	 * 上一期
	 */
	View.OnClickListener bgqBackOnClickEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				// With no previous entry, getString(-1) throws before the text or index change, so
				// a press at index 0 leaves everything as it was.
				String bgqStr = bgqArray.getString(SELECTED_BGQ_INDEX- 1);
				bgqTv.setText(bgqStr);
				SELECTED_BGQ_INDEX = SELECTED_BGQ_INDEX - 1;
				getDataByBgq(bgqStr);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 下一期
	 */
	View.OnClickListener bgqNextOnClickEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			try {
				// Past the last entry, getString throws first, so the text, index and table stay
				// as they were.
				String bgqStr = bgqArray.getString(SELECTED_BGQ_INDEX+ 1);
				bgqTv.setText(bgqStr);
				SELECTED_BGQ_INDEX = SELECTED_BGQ_INDEX + 1;
				getDataByBgq(bgqStr);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 导致本activity直接跳出的广播
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		   @Override
		   public void onReceive(Context context, Intent intent) { 
			   QueryJqdbActivity.this.finish();
		   }
	};
	/**
	 * 点击back按钮时，由dispatchKeyEvent截取到
	 */
	@Override   
	    public boolean dispatchKeyEvent(KeyEvent event) { 
	        
	        // Only the first down event of a back press opens the exit dialog; every other key
	        // event, and held-down repeats, pass through normally.
	        if(event.getKeyCode()!=KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN ||
	       event.getRepeatCount()!= 0) {   
	                return super.dispatchKeyEvent(event);   
	        }
	        else{ 
	        	new AlertDialog.Builder(QueryJqdbActivity.this)
	        	.setTitle(getResources().getString(R.string.alert_title))   
	        	.setMessage(getResources().getString(R.string.confirm_exit))   
	        	.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {   
	        	@Override   
	        	public void onClick(DialogInterface dialoginterface, int i) {   
	        			Intent intent = new Intent(); 
                    	intent.setAction("ExitApp");
                    	// Every registered ExitApp receiver finishes; super.finish() then also
                    	// ends this page directly.
                    	QueryJqdbActivity.this.sendBroadcast(intent);

                    	QueryJqdbActivity.super.finish();
	        			} 
	        		}   
	        	).setNegativeButton(getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener() {   
	        	   @Override   
	        	   public void onClick(DialogInterface dialog, int whichButton) {}   
	        	}).show(); 
        
	        	// Returning false without calling super keeps the back press from closing the
	        	// page, so only the dialog's OK button exits.
	        	return false;   
	        }   
	    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Matches the registerReceiver call made in onCreate.
		 this.unregisterReceiver(broadcastReceiver);
		// A pending timeout would otherwise report to this destroyed page.
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * One-shot guard for tvListener, cleared after its first run.
	 */
	private boolean flg = true;

	/**
	 * Keeps the title and body horizontal scroll views at the same x, so column headers follow the
	 * body. The partner's scrollTo raises its own callback, which scrolls this view to where it
	 * already is, so the exchange stops there.
	 */
	@Override
	public void onScrollChanged(HObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (scrollView == titleHSV) {
			bodyHSV.scrollTo(x, y);
		} else if (scrollView == bodyHSV) {
			titleHSV.scrollTo(x, y);
		}
	}

	/**
	 * Keeps the region column and the body at the same vertical offset, so each label stays beside
	 * its row.
	 */
	@Override
	public void onScrollChanged(VObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (scrollView == bodyVSV) {
			areaVSV.scrollTo(x, y);
		} else if (scrollView == areaVSV) {
			bodyVSV.scrollTo(x, y);
		}

	}
	/**
	 * On its first layout pass only, copies each region label's height onto cell i of row i in
	 * table_layout, skipping rows or cells that do not exist. arealayout and table_layout must
	 * already be set by showRegionTable and showZbTable.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener tvListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if (flg) {
				for (int i = 0; i < arealayout.getChildCount(); i++) {
					TextView tv = (TextView) arealayout.getChildAt(i);
					int height = tv.getHeight();
					if(i<table_layout.getChildCount()){
						TableRow tr = (TableRow) table_layout.getChildAt(i);
						if(tr!=null){
							TextView trv = (TextView) tr.getChildAt(i);
							if(trv!=null){
								trv.setHeight(height);
							}
						}
					}
				}
			}
			
			flg = false;
		}

	};
	/**
	 * Worker for a bgq request. flag is volatile because handler1 clears it on the UI thread while
	 * this thread reads it once its download returns.
	 */
	class DownloadDataByBgqThread extends Thread {
		private volatile boolean flag = true;
		
		//提供用于修改标记位的访问接口
		public void stopThread(boolean stop) {
			// stopThread(true) clears flag. getDataByBgqFormWeb looks at it once the download
			// has returned, and then drops the reply.
			this.flag = !stop;
		}

		public void run() {
			// Gives this worker a Looper; loop() is never called, so the thread ends when the
			// download method returns.
			Looper.prepare(); //轮询器
			getDataByBgqFormWeb();
			
		}
	}
	
	/**
	 * Same shape as DownloadDataByBgqThread, for type requests.
	 */
	class DownloadDataByTypeThread extends Thread {
		private volatile boolean flag = true;
		
		//提供用于修改标记位的访问接口
		public void stopThread(boolean stop) {
			this.flag = !stop;
		}

		public void run() {
			Looper.prepare(); //轮询器
			getDataByTypeFormWeb();
			
		}
	}
	/**
	 * Same shape as DownloadDataByBgqThread, for newest-data requests.
	 */
	class DownloadNewestDataThread extends Thread {
		private volatile boolean flag = true;
		
		//提供用于修改标记位的访问接口
		public void stopThread(boolean stop) {
			this.flag = !stop;
		}

		public void run() {
			Looper.prepare(); //轮询器
			getNewestDataFormWeb();
			
		}
	}
	
	/**
	 * Created during activity construction with no looper given, so it is bound to the main looper
	 * and its messages run on the UI thread. It tells messages apart by comparing msg.obj with
	 * string resources: three success strings redraw the page and three timeout strings report
	 * failure.
	 */
	private Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message, success or timeout, closes the progress dialog first.
				if (mydialog != null) {
					mydialog.dismiss();
					mydialog = null;
				}

				String msgStr = String.valueOf(msg.obj);
				
				if(msgStr.equals(getResources().getString(R.string.jddb_new_data))){
					showNewDataPage();
				}
				else if(msgStr.equals(getResources().getString(R.string.jddb__data_by_bgq))){
					showDataPageByBgq();
				}
				else if(msgStr.equals(getResources().getString(R.string.jddb__data_by_type))){
					showDataPageByType();
				}
				else if(msgStr.equals(getResources().getString(R.string.jddb_new_data_thread))){
					// Stopping the worker drops any reply that arrives after this point. A
					// non-empty reply that is not valid JSON makes the parse below throw, so only
					// the dialog closes.
					newestDataThread.stopThread(true);
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					JSONObject resultJson = null;//结果
					try {
						if(!resultStr.equals("")){
							resultJson = new JSONObject(resultStr);
						}
						if(resultStr.equals("")){
							// 填充显示网络问题的问题,并显示错误对话框
							Toast toast = Toast.makeText(getApplicationContext(), R.string.getresultstr_network,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
						}
						else if (resultJson.has("error")) {
							String errorStr = resultJson.getString("error");
							new AlertDialog.Builder(QueryJqdbActivity.this)
							.setTitle("提示")
							.setMessage(errorStr)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {	
								}
							})
							.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
				else if(msgStr.equals(getResources().getString(R.string.jddb__data_by_bgq_thread))){
					// Same timeout handling as the newest-data branch, for the bgq worker.
					dataByBgqThread.stopThread(true);
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					JSONObject resultJson = null;//结果
					try {
						if(!resultStr.equals("")){
							resultJson = new JSONObject(resultStr);
						}
						if(resultStr.equals("")){
							// 填充显示网络问题的问题,并显示错误对话框
							Toast toast = Toast.makeText(getApplicationContext(), R.string.getresultstr_network,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
						}
						else if (resultJson.has("error")) {
							String errorStr = resultJson.getString("error");
							new AlertDialog.Builder(QueryJqdbActivity.this)
							.setTitle("提示")
							.setMessage(errorStr)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {	
								}
							})
							.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
				else if(msgStr.equals(getResources().getString(R.string.jddb__data_by_type_thread))){
					// Same timeout handling as the newest-data branch, for the type worker.
					dataByTypeThread.stopThread(true);
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					JSONObject resultJson = null;//结果
					try {
						if(!resultStr.equals("")){
							resultJson = new JSONObject(resultStr);
						}
						if(resultStr.equals("")){
							// 填充显示网络问题的问题,并显示错误对话框
							Toast toast = Toast.makeText(getApplicationContext(), R.string.getresultstr_network,
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							
						}
						else if (resultJson.has("error")) {
							String errorStr = resultJson.getString("error");
							new AlertDialog.Builder(QueryJqdbActivity.this)
							.setTitle("提示")
							.setMessage(errorStr)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {	
								}
							})
							.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			}
		};
}
