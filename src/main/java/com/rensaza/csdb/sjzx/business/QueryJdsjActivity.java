/*
 * Shows a tree of themes and their indicators for the region stored in MySharedPreferences,
 * fetched from the server, and a graph page for the indicator the user taps. A reload goes through
 * RefreashListPage or a region change, then QueryListPageByXzqhId, showZdPage, queryZdListsj and
 * getFirstZdDataFromServer. That call opens a progress dialog, arms a 5-second Timer and starts
 * DownloadZdThread, whose getZdFormWeb fills zd_list and zdzb_list and posts to handler1, which
 * copies the rows into zd_data for the adapter on the main thread. Expanding a group runs
 * getZbFormWeb the same way: it makes two chained requests, attaches indicators to the group at
 * EXPAND_LV_INDEX and caches each indicator's JSON in zb_hs. The static SHOWPAGE (1 list, 2 graph)
 * steers onResume, the back key, region changes and handler1. Worker threads and the main thread
 * share the resultStr, loader and timer fields.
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
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.adapter.ExpandTreeViewAdapter;
import com.rensaza.csdb.sjzx.utils.GraphLayout;
import com.rensaza.csdb.sjzx.utils.MyRelativeLayout;
import com.rensaza.csdb.sjzx.utils.MySharedPreferences;
import com.rensaza.csdb.sjzx.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjzx.utils.ZbjsView;
import com.rensaza.csdb.sjzx.utils.download.DownloadUtils;
import com.rensaza.csdb.sjzx.utils.http.CustomerProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据查询主页面
 */
public class QueryJdsjActivity extends Activity implements SjqxglHeadListener {
	/**
	 * Set by initListParam; the next list-data message handled on the list page collapses every
	 * group and turns it back to false.
	 */
	private static boolean INIT_LIST;

	private static String TAG;
	/**
	 * 1 while the theme tree is shown, 2 while the graph page is shown; onResume, the back key,
	 * region changes and handler1 all branch on it.
	 */
	public static int SHOWPAGE = 1;
	private MyRelativeLayout myRelativeLayout;
	private LinearLayout listLayout;
	private GraphLayout graph_layout;

	private ExpandableListView expand_lv;
	private ExpandTreeViewAdapter expand_adapter;

	/**
	 * The list handed to the adapter; handler1 refills it from zd_list on the main thread after
	 * each download.
	 */
	private ArrayList<HashMap<String, String>> zd_data = null;
	/**
	 * zd_list has no initializer and is created in addListenerToExpandList. Each theme map is
	 * added to both lists as the same object, so a zb_id put on a zdzb_list entry also shows up in
	 * zd_list.
	 */
	private ArrayList<HashMap<String, String>> zd_list, zdzb_list = new ArrayList<HashMap<String, String>>();
	/**
	 * currentXzqhId is the region whose themes are loaded; queryZdListsj and RefreashPageByXzqh
	 * compare it with the requested region to decide whether to reload.
	 */
	private String currentXzqhId, currentXzqhMc, currentThemeId;
	/**
	 * Built once in initPageContent; every request path starts with it.
	 */
	private String downloadUrl = "";
	public int groupIndex = -1, childIndex = -1;
	/**
	 * Static id of the indicator on the graph page; after a region change handler1 looks it up in
	 * zb_hs again to redraw.
	 */
	private static String selectedZbId = "";
	/**
	 * Group that receives downloaded indicators; -1 after a collapse or initListParam.
	 */
	private static int EXPAND_LV_INDEX = -1;

	private MySharedPreferences mySharedPreferences;
	private Button headBackBtn;
	private ProgressDialog mydialog;
	private String resultStr = "";
	private DownloadUtils loader = null;
	private Timer timer = null;
	private DownloadZdThread zdDataThread = null;
	private DownloadZbThread zbDataThread = null;
	/**
	 * Used as a set of expanded group positions (key equals value); the group click listener
	 * toggles entries in it.
	 */
	private HashMap<Integer, Integer> expand_lv_hs = new HashMap<Integer, Integer>();
	/**
	 * Indicator id to its raw JSON object from the server; a later download of the same id
	 * replaces the entry, and its toString is what the graph page receives.
	 */
	private HashMap<String, JSONObject> zb_hs = new HashMap<String, JSONObject>();
	/**
	 * Only set when the server returns a single category object; passed to the graph with the
	 * indicator data.
	 */
	private String currentCategoryMc = "";
	private String currentZbData = "";

	/**
	 * Default for the isMemory preference, so a missing key counts as yes.
	 */
	private static String YES = "yes";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SHOWPAGE is static: a recreated activity starts on the list page again
		SHOWPAGE = 1;
		setContentView(R.layout.queryjdsj);
		initMyRelativeLayout();
		initPageContent();
		// The exit confirmation on the back key broadcasts ExitApp; this receiver then finishes
		// the activity, and onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(broadcastReceiver, filter);

	}

	public void initPageContent() {
		Log.i(TAG, getResources().getString(R.string.tag_queryjdsjactivity));
		listLayout = findViewById(R.id.list_layout);
		graph_layout = findViewById(R.id.graph_layout);

		String baseUrl = getResources().getString(R.string.online_android_url);
		String jdsjServicePart = getResources().getString(
				R.string.jdsj_service_part);
		// Request paths are this base plus a resource-defined part plus ids, for example the theme
		// request is downloadUrl + jd_theme_req_page + region id.
		downloadUrl = new StringBuilder(baseUrl).append(jdsjServicePart)
				.toString();

		// 查询树组件初始化
		expand_lv = findViewById(R.id.expand_list);
		// Also creates zd_list, zd_data and the adapter, so it must run before any refresh clears
		// them.
		addListenerToExpandList();
	}

	/*******************************************************************************************************************
	 * 初始化APP标题栏控件
	 **********************************************************************************************************************/
	private void initMyRelativeLayout() {
		// 获取APP标题栏控件
		myRelativeLayout = findViewById(R.id.myRelativeLayout);
		headBackBtn = myRelativeLayout.getButtonHeadBack();
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume....");
		super.onResume();
		// The activity is hosted inside TabHostActivity and registers itself there as the current
		// context on every resume.
		TabHostActivity tabActivity = ((TabHostActivity) getParent());
		tabActivity.setCurrentContext(this);
		if (SHOWPAGE == 1) {
			myRelativeLayout.getHeadMoreBtn().setBackgroundResource(
					R.drawable.zoom);
			boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
			String ztFileName = getResources().getString(
					R.string.boolean_resume_sp);
			SharedPreferences sp = getSharedPreferences(ztFileName,
					Context.MODE_PRIVATE);
			// isMemory defaults to yes. If it is yes and the drop-down tree is hidden, the header,
			// the explanation view and the web view are reset and the list reloads. If the
			// drop-down was shown, or the flag is anything else, the drop-down is hidden and yes
			// is stored so the next resume refreshes.
			String isMemory = sp.getString("isMemory", YES);
			if (sp != null && isMemory.equals(YES)) {
				if (!ifShowDragDown) {
					// 只有在隐藏查询树（折叠）的状态下，默认刷新
					myRelativeLayout.refreshMyRelativeLayout();
					myRelativeLayout.refreshMyRelativeLayout();
					// 清除正在显示的指标解释内容和网址内容
					removeZbjsPage();
					graph_layout.cleanWebview();
					RefreashListPage();
				} else {
					myRelativeLayout.setIfShowDragDown(false);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("isMemory", YES);
					editor.commit();
				}

			} else {
				myRelativeLayout.setIfShowDragDown(false);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("isMemory", YES);
				editor.commit();
			}
		}
		myRelativeLayout.setTitleByTag();
	}

	/**
	 * 去掉指标解释页面视图
	 * 
	 */
	public void removeZbjsPage() {
		// 判断子视图是否存在，如果存在，则去掉子视图（因为是顶层视图,所以不需要去判断该子视图是否包含！）
		View zbjsDetailLayout = findViewById(R.id.zbjs_detail_layout);
		// The detail layout sits inside a ZbjsView, so removing that ZbjsView from its parent
		// drops the whole explanation; nothing happens when it is absent.
		if (zbjsDetailLayout != null) {
			ZbjsView myZbjsView = (ZbjsView) zbjsDetailLayout.getParent();
			ViewGroup viewGroup = (ViewGroup) myZbjsView.getParent();
			viewGroup.removeView(myZbjsView);
		}
	}

	/**
	 * 刷新查询树页面
	 * 
	 */
	public void RefreashListPage() {
		String xzqhId = mySharedPreferences.getcurrentRegionId();
		QueryListPageByXzqhId(xzqhId);
	}

	/**
	 * 依据查询树列表页面，根据选择的行政区划刷新数据
	 * 
	 * @param xzqhId
	 */
	public void QueryListPageByXzqhId(String xzqhId) {
		boolean netState = CustomerProtocol.checkNet(QueryJdsjActivity.this);
		// Three cases: no stored region, or no network (with a toast), both empty the tree;
		// otherwise showZdPage downloads only if the region changed or the list is empty.
		if (xzqhId == null) {
			// 初始化页面
			initZtPageData();
		} else if (!netState) {
			// 初始化页面
			initZtPageData();
			String netMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), netMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			showZdPage();
		}
	}

	/**
	 * 初始化查询列表树页面正文内容
	 * 
	 */
	public void initZtPageData() {
		zd_list.clear();
		zdzb_list.clear();
		// zd_data is refilled from the just-cleared zd_list, so the adapter gets an empty list.
		zd_data.clear();
		zd_data.addAll(zd_list);
		expand_adapter.setDataSource(zd_data);
		expand_adapter.notifyDataSetChanged();
		listLayout.setVisibility(View.VISIBLE);
		graph_layout.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.INVISIBLE);
		graph_layout.initSxIndex();
		initListParam();
		SHOWPAGE = 1;
	}

	public void initListParam() {
		INIT_LIST = true;
		expand_lv_hs.clear();
		EXPAND_LV_INDEX = -1;
	}

	/**
	 * 当前行政区划发生改变时，动态刷新页面
	 * 
	 * @param xzqhId
	 * @param xzqhMc
	 */
	public void RefreashPageByXzqh(String xzqhId, String xzqhMc) {
		// Acts only when no region is loaded or the region differs. Example: loaded "A", new "B"
		// on the graph page sets currentXzqhId to "B" at once and re-fetches the current theme's
		// indicators for "B"; handler1 then redraws the graph from selectedZbId.
		if (currentXzqhId == null || currentXzqhId.equals("")
				|| (!currentXzqhId.equals(xzqhId))) {
			if (SHOWPAGE == 1) { // 当前界面为列表页面
				QueryListPageByXzqhId(xzqhId);
			} else if (SHOWPAGE == 2) { // 当前页面为图形页面
				currentXzqhId = xzqhId;
				// the tree still holds the old region's themes: emptied, it is reloaded when shown again
				zd_list.clear();
				String category_req_part = getResources().getString(
						R.string.jd_category_req_part);
				String zbRequestPath = new StringBuilder(downloadUrl).append(
						currentThemeId).append(category_req_part)
						.append(xzqhId).toString();
				getZbDataFromServer(zbRequestPath);
			}
		}
	}

	/***********************************************************************************************************************
	 * 显示查询树列表页面
	 **********************************************************************************************************************/
	public void showZdPage() {
		listLayout.setVisibility(View.VISIBLE);
		graph_layout.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.INVISIBLE);
		graph_layout.initSxIndex();
		SHOWPAGE = 1;
		queryZdListsj();
	}

	/**
	 * 初始化查询树列表页面内容
	 */
	public void queryZdListsj() {

		String currentRegionId = mySharedPreferences.getcurrentRegionId();
		Log.e(TAG, "currentXzqhId====" + currentXzqhId);
		Log.e(TAG, "xzqhId====" + currentRegionId);
		// Reloads when no region is loaded, the stored region differs, or zd_list is empty.
		// Example: loaded "A", stored "B" resets the tree state, records "B" and requests
		// downloadUrl + jd_theme_req_page + "B". Same region with rows present keeps the current
		// tree.
		if (currentXzqhId == null
				|| currentXzqhId.equals("")
				|| (!currentXzqhId.equals(currentRegionId) || zd_list.size() == 0)) {
			initListParam();
			currentXzqhId = currentRegionId;
			String theme_req_page = getResources().getString(
					R.string.jd_theme_req_page);
			String finalRequestPath = new StringBuilder(downloadUrl).append(
					theme_req_page).append(currentRegionId).toString();
			getFirstZdDataFromServer(finalRequestPath);
		}
	}

	/**
	 * 生成查询树列表页面
	 */
	public void addListenerToExpandList() {
		if (zd_list == null) {
			zd_list = new ArrayList<HashMap<String, String>>();
		}
		if (zd_data == null) {
			zd_data = new ArrayList<HashMap<String, String>>();
		}
		// 创建适配器
		expand_adapter = new ExpandTreeViewAdapter(this);
		expand_lv.setAdapter(expand_adapter);
		expand_lv
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						// 第一个参数是组的位置，第二个参数是子组件的位置
						{
							groupIndex = groupPosition;
							childIndex = childPosition;
							expand_adapter.setSelectedIndexes(groupIndex,
									childIndex);
							// a region change on the graph page reloads this indicator's theme
							currentThemeId = zd_data.get(groupIndex).get("theme_id");
							EXPAND_LV_INDEX = groupIndex;
						}
						// 该方法返回的第一项为指标ID
						String[] ids = expand_adapter.getSelected(groupIndex,
								childIndex);
						String zb_id = ids[0];
						selectedZbId = zb_id;
						currentZbData = zb_hs.get(zb_id).toString();
						showGraphPage();
						// Returning true consumes the click, since the graph page replaces the
						// list.
						return true;
					}
				});
		expand_lv
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// The first click on a group records it as expanded and may fetch its
						// indicators; the next click removes it and clears EXPAND_LV_INDEX.
						if (!expand_lv_hs.containsKey(groupPosition)) {
							//1.	当前选择主题id
							currentThemeId = zd_data.get(groupPosition)
									.get("theme_id");
							//2.	首先判断是否含有指标（顶层加载时就没有指标数据），如果没有，才去获取全部指标
							HashMap<String, String> themeHs = zdzb_list
									.get(groupPosition);
							// A theme map gains zb_id once its first indicator arrives, so
							// expanding the same group again later reuses the rows instead of
							// fetching.
							if (!themeHs.containsKey("zb_id")) {
								//按主题id和行政区划id获取指标
								String currentRegionId = mySharedPreferences.getcurrentRegionId();
								String category_req_part = getResources()
										.getString(R.string.jd_category_req_part);
								String zbRequestPath = new StringBuilder(
										downloadUrl)
										.append(currentThemeId)
										.append(category_req_part)
										.append(currentRegionId).toString();
								getZbDataFromServer(zbRequestPath);
							}
							//3.	将展开项存入Hashmap中
							expand_lv_hs.put(groupPosition, groupPosition);
							EXPAND_LV_INDEX = groupPosition;
						} else {
							expand_lv_hs.remove(groupPosition);
							EXPAND_LV_INDEX = -1;
						}
						// Returning false leaves the actual expand or collapse to
						// ExpandableListView.
						return false;
					}
				});
	}

	/***********************************************************************************************************************
	 * 显示图形页面
	 **********************************************************************************************************************/
	public void showGraphPage() {
		// The graph receives currentZbData and currentCategoryMc, so both must be set before this
		// call.
		SHOWPAGE = 2;
		headBackBtn.setVisibility(View.VISIBLE);
		headBackBtn.setBackgroundResource(R.drawable.back_1);
		listLayout.setVisibility(View.GONE);
		graph_layout.setVisibility(View.VISIBLE);

		graph_layout.showGraphForJdNd(
				currentZbData,currentCategoryMc);
	}

	/*************************************************************************************************
	 * 从服务器端获取最顶层数据
	 * 
	 * @param path
	 ************************************************************************************************/
	private void getFirstZdDataFromServer(String path) {
		// 判断网络连接是否正常
		boolean netState = CustomerProtocol.checkNet(QueryJdsjActivity.this);
		// The tree is emptied before the network check, so stale themes disappear even when
		// offline.
		zd_list.clear();
		zdzb_list.clear();
		zd_data.clear();
		zd_data.addAll(zd_list);
		expand_adapter.setDataSource(zd_data);
		expand_adapter.notifyDataSetChanged();
		if (!netState) {
			String netMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), netMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			String updateMsg = getResources().getString(
					R.string.download_progressdialog_message);
			String titleMsg = getResources().getString(
					R.string.download_progressdialog_title);
			// Indeterminate and not cancelable; handler1 dismisses it when any message arrives.
			mydialog = ProgressDialog.show(QueryJdsjActivity.this, updateMsg,
					titleMsg, true, false);
			// This thread only creates the loader, arms the timer and starts DownloadZdThread,
			// which does the blocking download.
			new Thread() {

				@Override
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryJdsjActivity.this,
							path);
					timer = new Timer();
					// After 5000 ms handler1 gets jd_zd_list_thread: it closes the dialog and
					// shows a toast if resultStr is still empty. A successful parse in
					// getZdFormWeb cancels the timer first.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message msg = handler1.obtainMessage();
							msg.obj = getResources().getString(
									R.string.jd_zd_list_thread);
							msg.sendToTarget();
						}
					}, 5000);
					zdDataThread = new DownloadZdThread();
					zdDataThread.start();
				}
			}.start();
		}
	}

	/*************************************************************************************************
	 * 获取主题对应的指标
	 * 
	 * @param path
	 ************************************************************************************************/
	private void getZbDataFromServer(String path) {
		// 判断网络连接是否正常
		boolean netState = CustomerProtocol.checkNet(QueryJdsjActivity.this);
		if (!netState) {
			String netMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), netMsg,
					Toast.LENGTH_SHORT).show();
		} else {
			String updateMsg = getResources().getString(
					R.string.download_progressdialog_message);
			String titleMsg = getResources().getString(
					R.string.download_progressdialog_title);
			mydialog = ProgressDialog.show(QueryJdsjActivity.this, updateMsg,
					titleMsg, true, false);
			new Thread() {

				@Override
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryJdsjActivity.this,
							path);
					timer = new Timer();
					// handler1 dismisses the progress dialog for any message, this one included.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message msg = handler1.obtainMessage();
							msg.obj = getResources().getString(
									R.string.jd_zb_list_thread);
							msg.sendToTarget();
						}
					}, 5000);
					zbDataThread = new DownloadZbThread();
					zbDataThread.start();
				}
			}.start();
		}
	}

	/**
	 * 最顶层主题数据请求
	 */
	public void getZdFormWeb() {
		resultStr = loader.downloadData();
		Log.i(TAG, "resultStr=====" + resultStr);
		// An empty result posts nothing, so the dialog stays open until the timeout message closes
		// it.
		if (!resultStr.equals("")) {
			zd_list.clear();
			zdzb_list.clear();
			JSONObject resultJson = null;
			try {
				resultJson = new JSONObject(resultStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 判断是否含有error
			if (resultJson != null && !resultJson.has("error")) {
				Timer pending = timer; // the timeout may null the field meanwhile
				if (pending != null) {
					pending.cancel();
					timer = null;
				}
				try {
					// Expected shape: Themes.themes as an array of objects with themeid and
					// themeName.
					JSONArray jsonArray = resultJson.getJSONObject("Themes")
							.getJSONArray("themes");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jobj = jsonArray.getJSONObject(i);
						String theme_id = jobj.getString("themeid");
						String theme_mc = jobj.getString("themeName");
						HashMap<String, String> addHs = new HashMap<String, String>();
						addHs.put("theme_id", theme_id);
						addHs.put("theme_mc", theme_mc);
						zd_list.add(addHs);
						zdzb_list.add(addHs);
					}
					// Runs on the worker thread; handler1 copies zd_list into zd_data on the main
					// thread.
					Message msg = handler1.obtainMessage();
					msg.obj = getResources().getString(R.string.jd_zd_list_data);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 请求指标树
	 */
	public void getZbFormWeb() {
		resultStr = loader.downloadData();
		Log.i(TAG, "resultStr=====" + resultStr);
		if (!resultStr.equals("")) {
			JSONObject resultJson = null;
			try {
				resultJson = new JSONObject(resultStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 判断是否含有error
			if (resultJson != null && !resultJson.has("error")) {
				try {
					// 获取第一次查询到的categoryid
					JSONObject cateJsonObj = resultJson
							.getJSONObject("Categories");
					StringBuffer categorySb = new StringBuffer();
					// Categories.categories may be one object or an array. One object yields its
					// id and stores its name in currentCategoryMc. An array yields its ids joined
					// with "-", e.g. 11, 12, 13 gives "11-12-13", and leaves currentCategoryMc
					// unchanged.
					if (cateJsonObj.optJSONObject("categories") != null) {
						JSONObject cjobj = cateJsonObj
								.getJSONObject("categories");
						String category_id = cjobj.getString("categoryId");
						currentCategoryMc = cjobj.getString("categoryName");
						categorySb.append(category_id);
					} else {
						JSONArray jsonArray = cateJsonObj
								.getJSONArray("categories");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jobj = jsonArray.getJSONObject(i);
							String category_id = jobj.getString("categoryId");
							categorySb.append(category_id);
							if (i != jsonArray.length() - 1) {
								categorySb.append("-");
							}
						}
					}

					String xzqhId = mySharedPreferences.getcurrentRegionId();
					String zbPathPart1 = getResources().getString(
							R.string.jd_zb_req_part1);
					String zbPathPart2 = getResources().getString(
							R.string.jd_zb_req_part2);
					// Second request on the same thread: downloadUrl + jd_zb_req_part1 + joined
					// category ids + jd_zb_req_part2 + region id.
					String zbDownloadpath = new StringBuilder(downloadUrl)
							.append(zbPathPart1).append(categorySb.toString())
							.append(zbPathPart2).append(xzqhId).toString();
					loader = new DownloadUtils(QueryJdsjActivity.this,
							zbDownloadpath);
					resultStr = loader.downloadData();
					Log.i(TAG, "downloadzb resultStr====" + resultStr);
					if (!resultStr.equals("")) {
						JSONObject zbResultJson = null;
						try {
							zbResultJson = new JSONObject(resultStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 判断是否含有error
						if (zbResultJson != null && !zbResultJson.has("error")) {
							Timer pending = timer; // the timeout may null the field meanwhile
							if (pending != null) {
								pending.cancel();
								timer = null;
							}
							// Indicators attach to the group at EXPAND_LV_INDEX, which the group
							// click listener sets. On a region change from the graph page it holds
							// the shown indicator's group, set by the child click listener.
							HashMap<String, String> zdHs = zdzb_list
									.get(EXPAND_LV_INDEX);
							// Records whether this theme already had indicators before this
							// response; it decides below whether extra rows are appended.
							boolean loaded = zdHs.containsKey("zb_id");
							// optJSONObject returns null when the value is an array, which selects
							// the array branch.
							if (zbResultJson.getJSONObject("Indicatrixs")
									.optJSONObject("indicatrixs") == null) {
								JSONArray jsonArray = zbResultJson
										.getJSONObject("Indicatrixs")
										.getJSONArray("indicatrixs");
								// Example, theme T with indicators a, b, c on first load: a's id
								// and name go onto T's own map (shared with zd_list), and b and c
								// are appended to zd_list as new rows carrying T's theme id and
								// name.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jobj = jsonArray
											.getJSONObject(i);
									String zb_id = jobj.getString("indicatrixId");
									String zb_mc = jobj.getString("indicatrixName");
									// 判断当前位置是否含有指标，如果没有，则加入，如果有，则重新构建一个item并追加到列表
									// (a theme loaded before, reloaded for a new region, gets no rows again)
									if (!zdHs.containsKey("zb_id")) {
										zdHs.put("zb_id", zb_id);
										zdHs.put("zb_mc", zb_mc);
									} else if (!loaded) {
										HashMap<String, String> zbHs = new HashMap<String, String>();
										zbHs.put("theme_id",
												zdHs.get("theme_id"));
										zbHs.put("theme_mc",
												zdHs.get("theme_mc"));
										zbHs.put("zb_id", zb_id);
										zbHs.put("zb_mc", zb_mc);
										zd_list.add(zbHs);
									}
									// Every indicator is cached, even when no row is added for it.
									zb_hs.put(zb_id, jobj);
								}

							} else {
								JSONObject jobj = zbResultJson
										.getJSONObject("Indicatrixs")
										.getJSONObject("indicatrixs");
								String zb_id = jobj.getString("indicatrixId");
								String zb_mc = jobj.getString("indicatrixName");
								// 判断当前位置是否含有指标，如果没有，则加入
								if (!zdHs.containsKey("zb_id")) {
									zdHs.put("zb_id", zb_id);
									zdHs.put("zb_mc", zb_mc);
								}
								zb_hs.put(zb_id, jobj);
							}

						}

					}
					// Posted even when the indicator request returned nothing or an error, so
					// handler1 still redraws the current rows.
					Message msg = handler1.obtainMessage();
					msg.obj = getResources().getString(R.string.jd_zd_list_data);
					msg.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// On the list page back asks for confirmation; OK broadcasts ExitApp and finishes, and
			// the event is not passed on.
			if (QueryJdsjActivity.SHOWPAGE == 1) {
				new AlertDialog.Builder(QueryJdsjActivity.this)
						.setTitle(getResources().getString(R.string.alert_title))
						.setMessage(
								getResources().getString(
										R.string.confirm_exit))
						.setPositiveButton(
								getResources().getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										Intent intent = new Intent();
										intent.setAction("ExitApp");
										QueryJdsjActivity.this
												.sendBroadcast(intent);
										QueryJdsjActivity.super.finish();
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancle_text),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();
				return false;
			} else if (QueryJdsjActivity.SHOWPAGE == 2) {

				// On the graph page the first back closes an open explanation view; otherwise it
				// returns to the list, which downloads again only if the region changed or the
				// list is empty.
				View zbjsDetailLayout = findViewById(R.id.zbjs_detail_layout);
				if (zbjsDetailLayout != null) {
					ZbjsView myZbjsView = (ZbjsView) zbjsDetailLayout.getParent();
					ViewGroup viewGroup = (ViewGroup) myZbjsView.getParent();
					viewGroup.removeView(myZbjsView);
					return true;
				}
				graph_layout.cleanWebview();
				showZdPage();
				return true;
			}
		}
		// Other keys, key-ups and repeats get the default handling.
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

	@Override
	public void onSjqxglBack() {
		Log.d(TAG, "QueryJdsjActivity onSjqxglBack");
		// Called after a region is chosen in the header; applies the stored region to whichever
		// page is showing.
		String xzqhId = mySharedPreferences.getcurrentRegionId();
		String xzqhMc = mySharedPreferences.getcurrentRegionName();
		RefreashPageByXzqh(xzqhId, xzqhMc);
	}

	@Override
	public void onHeadBack() {
		Log.d(TAG, "QueryJdsjActivity onHeadBack");
		// Header back button: clears the graph's web view and reloads the list for the stored
		// region.
		graph_layout.cleanWebview();
		RefreashListPage();
	}

	class DownloadZdThread extends Thread {
		/**
		 * stopThread(true) only records a stop request here; run does not read it.
		 */
		private boolean flag = true;

		public void stopThread(boolean stop) {
			this.flag = !stop;
		}

		@Override
		public void run() {
			// Prepares a Looper on this worker thread before the blocking download; the loop
			// itself is not started.
			Looper.prepare();
			getZdFormWeb();
		}
	}

	class DownloadZbThread extends Thread {
		private boolean flag = true;

		public void stopThread(boolean stop) {
			this.flag = !stop;
		}

		@Override
		public void run() {
			Looper.prepare();
			getZbFormWeb();
		}
	}

	/**
	 * Created during activity construction on the main thread, so messages sent from workers are
	 * handled there.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Any message, data or timeout, closes the progress dialog.
			if (mydialog != null) {
				mydialog.dismiss();
				mydialog = null;
			}
			String str = String.valueOf(msg.obj);
			// List data: zd_data is replaced with zd_list, then the page decides whether to redraw
			// the tree or the graph.
			if (str.equals(getResources().getString(R.string.jd_zd_list_data))) {
				zd_data.clear();
				zd_data.addAll(zd_list);
				if (SHOWPAGE == 1) {// 目录树层
					// 获取当前的行政区划选择值
					currentXzqhId = mySharedPreferences
							.getcurrentRegionId();
					currentXzqhMc = mySharedPreferences
							.getcurrentRegionName();
					expand_adapter.setDataSource(zd_data);
					expand_adapter.notifyDataSetChanged();
					// After a reset every group is collapsed so no stale expansion state shows.
					if (INIT_LIST) {
						int groups = expand_adapter.getGroupCount();
						for (int i = 0; i < groups; i++) {
							expand_lv.collapseGroup(i);
						}
						// 重置标识
						INIT_LIST = !INIT_LIST;
					}
				} else if (SHOWPAGE == 2) { // 图形层
					// 全部加载树的指标项
					currentZbData = zb_hs.get(selectedZbId).toString();
					// 显示图形
					showGraphPage();
				}

			} else if (str.equals(getResources().getString(
					R.string.jd_zd_list_thread))) {
				// Timeout branch: stops the timer and warns only if no result arrived in 5
				// seconds.
				zdDataThread.stopThread(true);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				Log.v(TAG, "handler1 zd_list_thread ......");
				if (resultStr.equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.getresultstr_network, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};
}
