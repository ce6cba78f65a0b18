/*
 * Lets the user browse a company directory fetched from a remote server, in three modes: all
 * companies, by trade and by area, plus a live keyword search. Radio buttons, category clicks, the
 * back button, typing in the search box, the clear button and onResume all build a URL from type,
 * typename, isFindType and the keyword, show a progress dialog and start a TypeThread. That thread
 * downloads into the shared resultStr and posts to handler1 on the main thread, either when the
 * download finishes or from a 5-second timer. handler1 then parses the reply with
 * analysisResultStr into talist or ssml_list and binds the result to one of the two adapters. A
 * newer request replaces the volatile typeThread field, and an older thread that sees this drops
 * its reply. An "ExitApp" broadcast, sent from the back-key confirm dialog, closes the page.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.adapter.SsmlListViewAdaper;
import com.rensaza.csdb.sjzx.adapter.SsmlTradeAdapter;
import com.rensaza.csdb.sjzx.utils.MyRelativeLayout;
import com.rensaza.csdb.sjzx.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjzx.utils.download.DownloadUtils;
import com.rensaza.csdb.sjzx.utils.http.CustomerProtocol;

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
 * 查询「实时名录」
 */
public class QuerySsmlActivity extends Activity implements SjqxglHeadListener {
	/**
	 * Value of a Message posted by SearchThread when a search reply has arrived; uiHandler acts
	 * only on this value.
	 */
	public static final int RETURN_DATA = 1;
	public static final int RETURN_DATA_ERROR = 2;

	/**
	 * Logging tag read from a string resource in initPageContent; it is static, so the last
	 * instance to run that method sets it for all instances.
	 */
	private static String TAG;

	private MyRelativeLayout myRelativeLayout;						// 自定义的整体布局
	private RelativeLayout searchBar;							// 搜索框拦
	private RelativeLayout ssmlTypeBar;							// 查询实时名录的各个类型
	private RadioGroup radioGroup;								// 搜索类型的radio族
	private RadioButton ssmlTypeAll;							// 全部查询 radio
	private RadioButton ssmlTypeTrade;							// 按行业查询 radio
	private RadioButton ssmlTypeArea;							// 按区域查询 radio

	private EditText searchBox;									// 实时名录检索输入框
	private Button clearBtn;									// 用于清空搜索框的按钮
	private String searchWord;									// 保存搜索框输入的关键字
	private SsmlListViewAdaper ssmlAdapter;			// 搜索结果的adaper
	private SsmlTradeAdapter typeAdapter;	// 行业、区域列表的adapter

	private ProgressDialog mydialog = null;						// 加载数据时等待的对话框
	private ListView ssml_lv;									// 显示查询结果的listview
	/**
	 * Company rows parsed from replies, each a map with keys "cname" and "caddress"; created once
	 * in addListenerToSsmlList and handed to ssmlAdapter by handler1.
	 */
	private ArrayList<HashMap<String, String>> ssml_list;		// 查询结果的list
	private ListView ssmlTypeLv;								// 所有行业、区域的listview
	/**
	 * Category names parsed from a trades or areas reply; analysisResultStr sets it to null after
	 * a failed reply, and handler1 replaces null with an empty list before binding.
	 */
	private List<String> talist;								// 所有行业、区域的list
	/**
	 * Category chosen in the list, or "all" in mode 0; it is URL-encoded into request paths and
	 * also appears in the page title.
	 */
	private String typename;									// 行业、区域的名称
	/**
	 * Matters only when type is 1 or 2: true requests and shows the category list, false requests
	 * the companies of typename. headBack sets it to true and a category click sets it to false.
	 */
	private boolean isFindType;									// 查询所有的行业、区域，还是某行业、区域内的企业信息
	/**
	 * Written by worker threads and read on the main thread by handler1, uiHandler and
	 * analysisResultStr. Each TypeThread resets it to "" before downloading, so an empty value at
	 * timeout means no reply has arrived yet.
	 */
	private String resultStr = "";								// 服务器返回的json字符串
	private Button headBack;									// 更多下方的菜单按钮

	private DownloadUtils loader = null;						// 访问服务器，获取数据
	/**
	 * 0 means all companies, 1 trades, 2 areas; it selects both the URL and how analysisResultStr
	 * reads the reply.
	 */
	private int type;											// 记录是行业还是区域
	private String baseTitle;									// 存放自定义标题（会总被修改）
	/**
	 * Belongs to whichever download started last: a new thread's timer replaces the field, and
	 * each reply path cancels it and sets it to null.
	 */
	private Timer timer = null;									// 下载数据的超时计时器
	private DownloadListDataThread listDataThread = null;		// 继承Thread类，连接网络，下载数据

	private SearchThread searchThread;// 单独分割的线程，连接网络，下载数据
	/**
	 * The current request. It is volatile because worker and timer threads compare themselves with
	 * it to learn whether a newer request has replaced them.
	 */
	private volatile TypeThread typeThread;// 单独分割的线程，连接网络，下载数据

	// 收到退出广播时关闭页面
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initPageContent must run before initSearchView's listeners can fire, since it creates
		// ssmlAdapter, which the text watcher uses. The first data load happens in onResume, not
		// here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryssml);

		initMyRelativeLayout();
		initPageContent();
		initSearchView();

		// 注册退出广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ExitApp");
		// Paired with unregisterReceiver in onDestroy. dispatchKeyEvent's exit dialog broadcasts
		// this same action, so confirming exit also closes this page through the receiver.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 页面重绘时除了需要注册页面上下文问题外还需要重新设置可控元素的状态
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 注册上下文
		TabHostActivity parentActivity = (TabHostActivity) this.getParent();
		parentActivity.setCurrentContext(this);

		myRelativeLayout.getHeadMoreBtn().setBackgroundResource(
				R.drawable.zoom);
		// 这里控制 流程是：先刷新、绑定新数据，再设置标题
		boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
		// When the layout reports a drag-down, the page keeps its current content and only clears
		// the flag. Every other resume, the first one included, reloads the current mode through
		// getTypeFromWeb.
		if (ifShowDragDown) {
			myRelativeLayout.setIfShowDragDown(false);	// 并为 ifShowDragDown 复位。
		} else {
			myRelativeLayout.refreshMyRelativeLayout();
			getTypeFromWeb();
		}
		myRelativeLayout.setTitleByTag();
	}

	/**
	 * 初始自定义 UI 框架
	 */
	private void initMyRelativeLayout() {
		myRelativeLayout = findViewById(R.id.myRelativeLayout);
	}

	/**
	 * @功能 初始化页面
	 * 
	 */
	public void initPageContent() {
		TAG = getResources().getString(R.string.tag_queryssmlactivity);

		headBack = myRelativeLayout.getButtonHeadBack();	// 标题栏下方的黑色按钮
		searchBar = findViewById(R.id.search_bar);
		ssmlTypeBar = findViewById(R.id.ssml_type);
		radioGroup = findViewById(R.id.ssml_type_radios);
		ssmlTypeAll = findViewById(R.id.ssml_type_radios_all);
		ssmlTypeTrade = findViewById(R.id.ssml_type_radios_trades);
		ssmlTypeArea = findViewById(R.id.ssml_type_radios_areas);
		ssml_lv = findViewById(R.id.ssml_list);
		ssmlTypeLv = findViewById(R.id.ssml_list_trades);

		// Starts in mode 0 with typename "all"; isFindType true makes a later switch to trades or
		// areas load the category list first.
		type = 0;
		typename = "all";
		isFindType = true;

		baseTitle = getResources().getString(R.string.textView_ssml);

		initView();	// 调用方法，初始化：本页面中各个控件状态
		addListenerToSsmlList();
		addListenerToTypeList();

		// 点击「Android标题栏更多下方的黑色按钮」
		headBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Goes back from the companies of one category to the category list. No request is
				// made: the list view is shown again with what typeAdapter already holds, and
				// isFindType true makes the next load a list load.
				case R.id.head_back:
					headBack.setVisibility(View.GONE);
					ssml_lv.setVisibility(View.GONE);
					searchBar.setVisibility(View.GONE);

					ssmlTypeLv.setVisibility(View.VISIBLE);
					ssmlTypeBar.setVisibility(View.VISIBLE);
					myRelativeLayout.setTitle(baseTitle);
					isFindType = true;
					break;
				}
			}
		});

		// 搜索实时输入框左边的Radio被选中
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						// All three radio texts are reset to the unchecked color first; the select
						// method called below then colors only the chosen one.
						ssmlTypeAll.setTextColor(getResources().getColor(
								R.color.ssml_radio_text));
						ssmlTypeTrade.setTextColor(getResources().getColor(
								R.color.ssml_radio_text));
						ssmlTypeArea.setTextColor(getResources().getColor(
								R.color.ssml_radio_text));

						switch (checkedId) {
						case R.id.ssml_type_radios_all:
							selectAll();
							break;
						case R.id.ssml_type_radios_trades:
							selectTrades();
							break;
						case R.id.ssml_type_radios_areas:
							selectAreas();
							break;
						default:
							selectAll();
							break;
						}
					}
				});
	}

	/**
	 * 加载数据显示之前，对页面进行初始化
	 */
	private void initView() {
		ssmlTypeAll.setTextColor(getResources().getColor(
				R.color.ssml_radio_text_checked));
		ssmlTypeTrade.setTextColor(getResources().getColor(
				R.color.ssml_radio_text));
		ssmlTypeArea.setTextColor(getResources().getColor(
				R.color.ssml_radio_text));

		headBack.setVisibility(View.GONE);
		ssmlTypeLv.setVisibility(View.GONE);

		searchBar.setVisibility(View.VISIBLE);
		ssml_lv.setVisibility(View.VISIBLE);
		ssmlTypeBar.setVisibility(View.VISIBLE);
		myRelativeLayout.setTitle(baseTitle);
	}


	/**
	 * @功能 当前查询所有的企业名录
	 * 
	 */
	private void selectAll() {
		Log.i(TAG, "点击了 “全部”");
		type = 0;	// 用于标记 全部
		typename = "all";	// 不再带上之前打开的行业、区域名称
		
		// Leaving a category clears the results and the keyword. getTypeFromWeb then runs with
		// type 0 and typename "all", which builds part2 + "0" + gettype + "all" and loads all
		// companies.
		ssmlAdapter.clearSearchResult();	// 清除当前显示的数据
		ssmlAdapter.notifyDataSetChanged();	// 刷新界面
		// If this fires the text watcher, the empty text only hides clearBtn and starts no search.
		searchBox.setText("");				// 清空输入框里的文本内容

		ssmlTypeAll.setTextColor(getResources().getColor(
				R.color.ssml_radio_text_checked));

		headBack.setVisibility(View.GONE);
		ssmlTypeLv.setVisibility(View.GONE);
		ssml_lv.setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.VISIBLE);
		ssmlTypeBar.setVisibility(View.VISIBLE);

		getTypeFromWeb();
	}

	/**
	 * @功能 查询行业
	 * 
	 */
	private void selectTrades() {
		Log.i(TAG, "点击了 “行业”");
		type = 1;
		typeAdapter.clearData();	// 清除当前行业、区域列表

		ssmlTypeTrade.setTextColor(getResources().getColor(
				R.color.ssml_radio_text_checked));

		headBack.setVisibility(View.GONE);
		ssml_lv.setVisibility(View.GONE);
		searchBar.setVisibility(View.GONE);
		ssmlTypeLv.setVisibility(View.VISIBLE);
		ssmlTypeBar.setVisibility(View.VISIBLE);
		
		// With isFindType true this requests the trades list, which analysisResultStr reads under
		// the key "trades".
		getTypeFromWeb();
	}

	/**
	 * @功能 查询区域
	 * 
	 */
	private void selectAreas() {
		Log.i(TAG, "点击了 “区域”");
		type = 2;
		typeAdapter.clearData();

		ssmlTypeArea.setTextColor(getResources().getColor(
				R.color.ssml_radio_text_checked));

		headBack.setVisibility(View.GONE);
		ssml_lv.setVisibility(View.GONE);
		searchBar.setVisibility(View.GONE);
		ssmlTypeLv.setVisibility(View.VISIBLE);
		ssmlTypeBar.setVisibility(View.VISIBLE);
		
		// With isFindType true this requests the areas list, which analysisResultStr reads under
		// the key "areas".
		getTypeFromWeb();
	}


	/**
	 * @功能 初始化搜索框
	 * 
	 */
	private void initSearchView() {
		searchBox = findViewById(R.id.searchbox);
		clearBtn = findViewById(R.id.btn_clear);

		// 实时搜索 添加输入框变化事件注册
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 文本内容值改变时的回调
				ssmlAdapter.clearSearchResult();		// 清除当前显示的结果
				ssmlAdapter.notifyDataSetChanged();
				// 设置线程终止标志
				if (searchThread != null 
						&& searchThread.getState() != Thread.State.TERMINATED) {
					searchThread.setAborted(true);
				}
				
				searchWord = s.toString().trim();		// 读取输入框里用户输入的内容
				Log.i("输入框事件注册:", searchWord);
				
				// The text is trimmed first, so input of only spaces counts as empty and starts no
				// request.
				if (searchWord.equals("")) {
					clearBtn.setVisibility(View.GONE);
				}else{
					clearBtn.setVisibility(View.VISIBLE);
					searchTypeFromWeb();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 文本内容值尚未改变时的回调
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 文本内容值已经改变时的回调
			}
		});

		// 清空搜索框按钮绑定点击事件
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher, which hides this button. getTypeFromWeb
				// then reloads the current mode without a keyword, and its new TypeThread replaces
				// typeThread, so a search still in flight has its reply dropped.
				searchWord = "";
				searchBox.setText("");
				
				getTypeFromWeb();
			}
		});
	}

	/**
	 * 从服务器实时获取查询结果
	 */
	public void getSearchDataFromServer() {
		// Results of this path reach uiHandler as a RETURN_DATA message; no progress dialog is
		// shown here.
		boolean hasNet = CustomerProtocol.checkNet(getApplicationContext());
		if (!hasNet) {
			String checkNetStr = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetStr, Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 开启多线程方式解决实时搜索的问题
			searchThread = new SearchThread();
			searchThread.start();
		}
	}

	/**
	 * @功能 初始化 实时名录LV
	 * 
	 */
	public void addListenerToSsmlList() {
		// ssml_list is created only once. The adapter starts with its own empty list and receives
		// ssml_list only when handler1 calls setDataSource.
		if (ssml_list == null) {
			ssml_list = new ArrayList<HashMap<String, String>>();
		}

		ssmlAdapter = new SsmlListViewAdaper(this,
				new ArrayList<HashMap<String, String>>(), R.layout.ssml_item,
				new String[] { "CNAME", "CADDRESS" }, new int[] {
						R.id.cadmc_tv, R.id.caddress_tv });
		ssml_lv.setAdapter(ssmlAdapter);
	}


	/**
	 * @功能 连接服务器，并下载数据——企业信息
	 *  
	 */
	private void getListData() {
		// Builds the company-list URL and passes it to getListDataFromServer; in mode 0 the URL is
		// the base URL plus ssml_service_part, with no category in it.
		String serviceUrl = getResources().getString(R.string.online_android_url);
		String service_part = null;
		String path = null;
		// The one-argument URLEncoder.encode uses the platform default charset; a space becomes
		// "+".
		String encodetypename = URLEncoder.encode(typename);

		if (type == 0) {
			service_part = getResources().getString(R.string.ssml_service_part);
			path = serviceUrl + service_part;			// 获取全部企业信息，所以不需要 type
		} else if (type == 1 || type == 2) {			// type==1 按照行业查询; type==2 按区域查询
			service_part = getResources().getString(R.string.ssml_service_part2) 
					+ type + getResources().getString(R.string.ssml_search_gettype) + encodetypename;
		}

		getListDataFromServer(path);
	}

	/**
	 * @功能 连接服务器，获取缓冲网络数据，数据量大，使用线程。
	 * 
	 * @param path 下载地址
	 */
	private void getListDataFromServer(String path) {
		Log.e(TAG, "downloadpath====" + path);
		boolean hasNet = CustomerProtocol.checkNet(this);	// 先检测网络是否可用
		
		if (!hasNet) {
			String checkNetStr = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetStr, Toast.LENGTH_SHORT).show();
		} else {
			String progressMessage = getResources().getString(R.string.download_progressdialog_message);
			String progressTitle = getResources().getString(R.string.download_progressdialog_title);
			// The dialog cannot be cancelled by the user. It closes when handler1 receives either
			// the data message from getListDataFormWeb or the timeout message scheduled below.
			mydialog = ProgressDialog.show(QuerySsmlActivity.this, progressMessage, progressTitle, true, false);

			// 快速启动子线程，下载数据
			new Thread() {
				@Override
				public void run() {
					resultStr = "";		// 默认-解析返回json字符串
					loader = new DownloadUtils(QuerySsmlActivity.this, path);

					/* 5秒超时机制 */
					timer = new Timer();
					// After 5000 ms this posts a timeout message. getListDataFormWeb cancels the
					// timer once a reply parses as a JSON array, so a good reply within 5 seconds
					// prevents the timeout message.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							Message msg = handler1.obtainMessage();
							msg.obj = getResources().getString(R.string.ssml_data_thread);
							msg.sendToTarget();
						}
					}, 5000);

					listDataThread = new DownloadListDataThread();
					listDataThread.start();
				}

			}.start();
		}
	}



	/**
	 * @功能 从WEB获取列表数据，并加载到list中
	 * 
	 */
	public void getListDataFormWeb() {
		// Runs on DownloadListDataThread. Unlike analysisResultStr, it appends rows without
		// clearing ssml_list first. An empty or "error" reply returns without a message, so the
		// dialog stays open until the 5-second timer message reaches handler1.
		resultStr = loader.downloadData(); // Json数据格式
		Log.e(TAG, "getListDataFormWeb resultStr=====" + resultStr);

		if (resultStr.equals("") || resultStr.contains("error")) {
			return;
		}

		JSONArray resultJsonArr = null;
		try {
			resultJsonArr = new JSONArray(resultStr);

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			for (int index = 0; index < resultJsonArr.length(); index++) {
				JSONObject company = resultJsonArr.getJSONObject(index);
				// getString throws JSONException when "cname" is missing; that ends the loop, and
				// no data message is sent.
				String cname = company.getString("cname");
				String caddress = company.optString("caddress", "");	// 没有找到时返回空字符串

				HashMap<String, String> hs = new HashMap<String, String>();

				hs.put("cname", cname);
				hs.put("caddress", caddress);
				ssml_list.add(hs);
			}
			// handler1 closes the dialog on this message; parsed rows are bound only in its
			// ssml_type_thread branch.
			Message msg = handler1.obtainMessage();
			msg.obj = getResources().getString(R.string.ssml_data);
			msg.sendToTarget();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实现按 “返回” 键 退出程序的 “对话框”；
	 * 确认后发送退出广播并关闭页面
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of a back press opens the dialog. Repeats and all other events
		// go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources()
					.getString(R.string.alert_title));
			builder.setMessage(getResources().getString(
					R.string.confirm_exit));
			builder.setPositiveButton(
					getResources().getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The broadcast reaches the receiver registered in onCreate and any
							// other receiver of "ExitApp"; super.finish also closes this page
							// directly.
							Intent intent = new Intent();
							intent.setAction("ExitApp");
							sendBroadcast(intent);
							QuerySsmlActivity.super.finish();
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.cancle_text),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();
			// 解决界面返回键事件失效问题
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate.
		unregisterReceiver(broadcastReceiver);
		// A pending timeout would otherwise report to this destroyed page.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onSjqxglBack() {
	}

	@Override
	public void onHeadBack() {
		// 由“背景下方为黑色”的三个按钮引起的事件
	}

	/**
	 * Shared entry point for mode changes, category clicks, clearBtn and onResume. It builds the
	 * URL, shows a dialog that cannot be cancelled and starts a new TypeThread. The reply comes
	 * back through handler1 as an ssml_type_thread message, posted either by the thread or by its
	 * 5-second timer.
	 */
	private void getTypeFromWeb() {
		boolean hasNet = CustomerProtocol.checkNet(this);
		if (!hasNet) {
			String checkNet = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNet, Toast.LENGTH_SHORT).show();
		} else {
			String baseUrl = getResources().getString(R.string.online_android_url);
			String part1 = null;
			String encodetypename = URLEncoder.encode(typename);//类型编码

			// The URL depends on type and isFindType. Mode 0 asks for all companies and passes
			// typename, "all". In modes 1 and 2, isFindType true fetches the trade or
			// area list, and false fetches the companies of typename. For example, type=2 and
			// typename "X" give baseUrl + part2 + "2" + gettype + "X".
			if (type == 0) {//加载全部
				part1 = getResources().getString(R.string.ssml_service_part2) 
						+ type + getResources().getString(R.string.ssml_search_gettype) + encodetypename;
			} else if (type == 1) {//加载行业
				if (isFindType) {
					part1 = getResources().getString(R.string.ssml_service_trades);
				} else {
					part1 = getResources().getString(R.string.ssml_service_part2) 
							+ type + getResources().getString(R.string.ssml_search_gettype) + encodetypename;
				}
			} else if (type == 2) {//加载区域
				if (isFindType) {
					part1 = getResources().getString(R.string.ssml_service_areas);
				} else {
					part1 = getResources().getString(R.string.ssml_service_part2) 
							+ type + getResources().getString(R.string.ssml_search_gettype) + encodetypename;
				}
			}
			//将地址拼接
			String path = baseUrl + part1;
			Log.i(TAG, "getTypeFromWeb()   path = " + path);

			// 快速启动子线程，下载数据
			mydialog = ProgressDialog.show(this, 
					getResources().getString(R.string.download_progressdialog_message), 
					getResources().getString(R.string.download_progressdialog_title), true, false);
			// Assigning typeThread makes any earlier TypeThread see itself replaced, so both its
			// reply and its timeout are dropped.
			typeThread = new TypeThread(path);
			typeThread.start();
		}
	}

	private void searchTypeFromWeb() {
		//停止当前任务  
		if (typeThread != null) {
			// typeThread is cleared before the interrupt so the old thread and its timer see that
			// they were replaced and post nothing. Because of that, nothing else would ever close
			// the old dialog, so it is dismissed here.
			TypeThread oldThread = typeThread;
			typeThread = null;
			oldThread.interrupt();
		}
		if (mydialog != null) {
			mydialog.dismiss();
			mydialog = null;
		}

		boolean hasNet = CustomerProtocol.checkNet(this);
		// Without network the old request is already dropped and no new one starts, which leaves
		// typeThread null.
		if (!hasNet) {
			String checkNet = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNet, Toast.LENGTH_SHORT).show();
		} else {
			String baseUrl = getResources().getString(R.string.online_android_url);
			String part1 = getResources().getString(R.string.ssml_service_part2);//静态
			String part2 = getResources().getString(R.string.ssml_search_withtype);//静态
			String encodedWord = URLEncoder.encode(searchWord);//查询值
			String encodedTypename = URLEncoder.encode(typename);//类型编码
			String path;
			// Trade and area modes send type, the category and the keyword. For example, type=1,
			// typename "A" and keyword "B" give baseUrl + part1 + "1" + part2 + "A/B". Mode 0 sends
			// only the keyword.
			if (type == 1 || type == 2){
				//查询搜索栏 查看类别的企业 请求方式
				path = baseUrl + part1 + type + part2 + encodedTypename + "/" + encodedWord;
			} else {
				//查询搜索栏 模糊查询 请求方式
				path = baseUrl + part1 + encodedWord;
			}
			Log.i(TAG, "searchTypeFromWeb()   path = " + path);

			// 快速启动子线程，下载数据
			mydialog = ProgressDialog.show(this, getResources().getString(R.string.download_progressdialog_message), 
						getResources().getString(R.string.download_progressdialog_title), true, false);
			typeThread = new TypeThread(path);
			typeThread.start();
		}
	}

	private void analysisResultStr() {
		// Called by handler1 on the main thread. A trade or area list arrives as a JSON object
		// holding a string array under "trades" or "areas". Company replies arrive as a JSON array
		// of objects with "cname" and an optional "caddress". The result lands in talist or
		// ssml_list, which handler1 then binds.
		Log.i(TAG, "analysisResultStr() begin!");
		Log.i(TAG, "analysisResultStr() resultStr = " + resultStr);
		if (resultStr == null 
				|| "".equals(resultStr) 
				|| resultStr.contains("error")) 
		{
			// A failed reply shows an empty list and says so, not the list of an earlier reply.
			ssml_list.clear();
			talist = null;
			Toast.makeText(getApplicationContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
			return;
		}

		JSONArray resultJsonArr = null;
		// 判断是解析 “全部” 信息，还是行业、区域列表或 “某行业、区域内的企业信息”
		try {
			if (type == 1 || type == 2) {
				if (isFindType) {
					Log.i(TAG, "解析行业、区域列表");
					JSONObject listJson = new JSONObject(resultStr);
					String key = null;
					switch (type) {
					case 1:
						key = "trades";
						break;
					case 2:
						key = "areas";
						break;
					default:
						break;
					}
					Log.i(TAG, "analysisResultStr() key:" + key);

					// A missing key makes get throw JSONException; the catch below turns that into
					// an empty result and the data_error toast.
					JSONArray namesArr = (JSONArray) listJson.get(key);
					int len = namesArr.length();

					if (talist == null) {
						talist = new ArrayList<String>();
					}
					talist.clear();
					String ta;
					for (int index = 0; index < len; ++index) {
						ta = namesArr.getString(index);
						// 服务器发上来的数据有字符串null，在这里排除
						if (ta != null && !"null".equals(ta)) {
							// For example, ["A","null","B"] leaves talist holding "A" and "B".
							talist.add(ta);
						}
					}
					// Returning here skips the company parsing; handler1 then binds talist.
					return;
				} else {
					Log.i(TAG, "解析某行业、区域的企业信息");
					resultJsonArr = new JSONArray(resultStr);
					// Company responses are a JSON array. The list is cleared first, so each
					// response replaces the previous one. If a later item throws JSONException,
					// the catch below empties the list again.
					ssml_list.clear();
					for (int index = 0; index < resultJsonArr.length(); index++) {
						JSONObject company = resultJsonArr.getJSONObject(index);
						String cname = company.getString("cname");
						String caddress = company.optString("caddress", "");
						HashMap<String, String> hs = new HashMap<String, String>();

						hs.put("cname", cname);
						hs.put("caddress", caddress);
						ssml_list.add(hs);
					}
				}
			} else {
				Log.i(TAG, "解析全部的企业信息");
				resultJsonArr = new JSONArray(resultStr);
				// The whole-directory reply replaces the list in the same way as the reply for one
				// category's companies.
				ssml_list.clear();
				for (int index = 0; index < resultJsonArr.length(); index++) {
					JSONObject company = resultJsonArr.getJSONObject(index);
					String cname = company.getString("cname");
					String caddress = company.optString("caddress", "");
					HashMap<String, String> hs = new HashMap<String, String>();

					hs.put("cname", cname);
					hs.put("caddress", caddress);
					ssml_list.add(hs);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse failure leaves both results empty, so handler1 binds an empty list instead
			// of stale rows.
			ssml_list.clear();
			talist = null;
			Toast.makeText(getApplicationContext(), R.string.data_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void addListenerToTypeList() {
		if (typeAdapter == null) {
			typeAdapter = new SsmlTradeAdapter(this);
			ssmlTypeLv.setAdapter(typeAdapter);
		}

		ssmlTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// An item may carry a suffix after its first underscore, which is dropped before
				// the name goes into the URL and the title. For example, "Retail_12" becomes
				// "Retail"; a name without "_" is used whole.
				typename = (String) typeAdapter.getItem(position);
				if (typename.contains("_")) {
					typename = typename.substring(0, typename.indexOf("_"));
				}
				// Order matters: typename and isFindType false must be set before getTypeFromWeb,
				// so that it requests this category's companies rather than the list.
				isFindType = false;
				Log.i(TAG, "the clicked typename:" + typename);

				setTitle();
				getTypeFromWeb();
			}
		});
	}

	/**
	 * @功能 点击行业、区域后，切换到企业列表界面并设置标题
	 */
	private void setTitle() {
		// Switches to the company view for typename. For example, baseTitle "Directory" and
		// typename "Retail" give the title "Directory - Retail". Clearing the search box here
		// means a category always opens with no keyword.
		ssmlAdapter.clearSearchResult();	// 清除当前显示的数据
		ssmlAdapter.notifyDataSetChanged();	// 刷新界面
		searchBox.setText("");				// 清空输入框里的文本内容

		headBack.setVisibility(View.VISIBLE);
		headBack.setBackgroundResource(R.drawable.back_1);
		ssmlTypeLv.setVisibility(View.GONE);
		ssmlTypeBar.setVisibility(View.GONE);
		searchBar.setVisibility(View.VISIBLE);
		ssml_lv.setVisibility(View.VISIBLE);
		String title = baseTitle + " - " + typename;
		myRelativeLayout.setTitle(title);
	}


	/**
	 * @功能 下载网络上信息的线程，可控制停止的线程类
	 */
	class DownloadListDataThread extends Thread {
		private boolean flag = true;// 标识是否停止线程

		public void stopThread(boolean stop) {
			this.flag = !stop;
		}

		@Override
		public void run() {
			// Prepares a Looper on this worker thread, then downloads and parses in
			// getListDataFormWeb, which posts its result to handler1.
			Looper.prepare();
			getListDataFormWeb();
		}
	}

	/** 将查询结果 显示在ListView 中的线程类 */
	private class SearchThread extends Thread {
		public boolean isAborted = false;
		@Override
		public void run() {
			// Builds the same URLs as searchTypeFromWeb, from the fields as they stand when the
			// thread runs. It downloads into resultStr and then posts RETURN_DATA to uiHandler,
			// unless setAborted(true) was called in the meantime.
			Message msg = uiHandler.obtainMessage();
			String baseUrl = getResources().getString(R.string.online_android_url);
			String part1 = getResources().getString(R.string.ssml_service_part2);
			String part2 = getResources().getString(R.string.ssml_search_withtype);
			String encodedWord = URLEncoder.encode(searchWord);
			String encodedTypename = URLEncoder.encode(typename);

			String path;
			if (type == 1 || type == 2){
				//按行业、区域查询。服务器需要传递 类别
				path = baseUrl + part1 + type + part2 + encodedTypename + "/" + encodedWord;
			} else {
				//全部查询。
				path = baseUrl + part1 + encodedWord;
			}

			Log.d("-----search url", path);

			DownloadUtils loader = new DownloadUtils(QuerySsmlActivity.this, path);
			resultStr = loader.downloadData();

			if (!isAborted) {//检测参数，如果被中断则不发送消息
				msg.what = RETURN_DATA;
				msg.sendToTarget();
			}
		}
		public boolean isAborted() {
			return isAborted;
		}

		public void setAborted(boolean isAborted) {
			this.isAborted = isAborted;
		}
	}

	// 实时名录的Handler
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created with the no-argument constructor while the activity is constructed on the
			// main thread, so it runs there. RETURN_DATA parses resultStr into ssml_list,
			// replacing earlier rows, and sends handler1 a message that closes the dialog. An
			// "error" reply shows data_error, and an empty reply is ignored.
			switch (msg.what) {
			case RETURN_DATA:
				if (!resultStr.equals("")) {

					JSONArray resultJsonArr = null;
					try {
						if (!resultStr.contains("error")) {

							resultJsonArr = new JSONArray(resultStr);

							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							
							ssml_list.clear();
							
							for (int index = 0; index < resultJsonArr.length(); index++) {
								JSONObject company = resultJsonArr
										.getJSONObject(index);
								String cname = company.getString("cname");
								String caddress = company
										.optString("caddress", "");

								HashMap<String, String> hs = new HashMap<String, String>();

								hs.put("cname", cname);
								hs.put("caddress", caddress);
								ssml_list.add(hs);
							}
							
							Message msg1 = handler1.obtainMessage();
							msg1.obj = getResources()
									.getString(R.string.ssml_data);
							msg1.sendToTarget();
						} else {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.data_error),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog. The dialogs are shown with cancelable
			// false, so apart from searchTypeFromWeb, which dismisses the old dialog before a new
			// request, this is the only place that closes them.
			Log.i(TAG, "handler1... ");
			if (mydialog != null) {
				mydialog.dismiss();
				mydialog = null;
			}
			// msg.obj is compared with string resources to tell messages apart. Only
			// ssml_type_thread, posted by TypeThread on completion or on timeout, leads to parsing
			// and binding.
			String messageText = String.valueOf(msg.obj);
			if (messageText
					.equals(getResources().getString(R.string.ssml_type_thread))) {// 获取 行业、区域 信息
				Log.i(TAG, "handler1 type received... ");
				if (typeThread != null) {
					typeThread.stopThread(true);
				}

				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				// The 5-second timer posts with resultStr still "" when no reply has arrived,
				// which lands here as a network toast. If the download finishes later and no newer
				// request has replaced it, the thread posts again, and that reply is parsed and
				// shown.
				if (resultStr.equals("")) {// 提示网络错误
					Toast.makeText(getApplicationContext(),
							R.string.getresultstr_network, Toast.LENGTH_SHORT)
							.show();
					
				} else {
					analysisResultStr();

					if (type == 1 || type == 2) {
						if (isFindType) {
							if (typeAdapter == null) {
								typeAdapter = new SsmlTradeAdapter(
										QuerySsmlActivity.this);
								ssmlTypeLv.setAdapter(typeAdapter);
							}

							// analysisResultStr leaves talist null after a failure, so an empty
							// list is bound instead.
							if (talist == null) {
								talist = new ArrayList<String>();
							}
							typeAdapter.appendTop(talist, true);
						} else {
							// Company results replace what ssmlAdapter showed, even after a failed
							// parse, which leaves the list empty.
							ssmlAdapter.setDataSource(ssml_list);
							ssmlAdapter.notifyDataSetChanged();
						}
					} else {
						ssmlAdapter.setDataSource(ssml_list);
						ssmlAdapter.notifyDataSetChanged();
					}
				}
			}

		}
	};

	class TypeThread extends Thread {
		boolean flag = true;
		String path = null;

		TypeThread(String path) {
			this.path = path;
		}

		public void stopThread(boolean stop) {
			this.flag = !stop;
		}

		@Override
		public void run() {
			// super.run does nothing here because no Runnable was passed. The thread resets
			// resultStr, arms a 5-second timeout, downloads the path fixed at construction and
			// posts an ssml_type_thread message to handler1.
			super.run();
			Log.i(TAG, "TypeThread run() begin! ");
			resultStr = "";
			loader = new DownloadUtils(QuerySsmlActivity.this, path);

			/* 5秒超时机制 */
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// A request replaced by a newer one reports nothing.
					if (typeThread != TypeThread.this) {
						return;
					}
					Message msg = handler1.obtainMessage();
					msg.obj = getResources()
							.getString(R.string.ssml_type_thread);
					msg.sendToTarget();
				}
			}, 5000);

			Looper.prepare();
			// flag is read once, before the download. stopThread(true) after this point does not
			// stop a download that is already running, and neither does interrupt(): a request
			// replaced meanwhile drops its reply, which would overwrite the newer one's result.
			if (flag) {
				String result = loader.downloadData();
				if (typeThread != this) {
					return;
				}
				resultStr = result;
				Log.i(TAG, "TypeThread resultStr = " + resultStr);

				// Cancelling before posting keeps the timeout from reaching handler1 a second time
				// after this reply.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				Message msg = handler1.obtainMessage();
				msg.obj = getResources().getString(R.string.ssml_type_thread);
				msg.sendToTarget();
			}
		}
	}
}
