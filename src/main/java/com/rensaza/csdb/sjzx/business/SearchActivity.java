/*
 * Searches indicators on the server as the user types, lists the hits, and replaces the list with
 * a graph when a hit is tapped. Each text change empties the adapter, flags any running
 * SearchThread as aborted, and starts a new thread when the word is non-empty and a region id is
 * known. The thread builds the URL, downloads and parses the reply, then posts it to uiHandler.
 * uiHandler runs on the main thread, pulls out the result array and rebuilds the adapter. SHOWPAGE
 * is 1 for the list and 2 for the graph, and it decides what onResume and the back key do. The
 * activity registers for the "ExitApp" broadcast in onCreate and unregisters in onDestroy.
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
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.adapter.SearchResultAdapter;
import com.rensaza.csdb.sjzx.utils.GraphLayout;
import com.rensaza.csdb.sjzx.utils.MyRelativeLayout;
import com.rensaza.csdb.sjzx.utils.MySharedPreferences;
import com.rensaza.csdb.sjzx.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjzx.utils.ZbjsView;
import com.rensaza.csdb.sjzx.utils.download.DownloadUtils;
import com.rensaza.csdb.sjzx.utils.http.CustomerProtocol;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述:数据搜索模块
 *
 */
public class SearchActivity extends Activity implements SjqxglHeadListener{
	
	/** 显示主页面*/
	private int SHOWPAGE = 1;

	/**
	 * Message codes shared by SearchThread and uiHandler.
	 */
	public static final int RETURN_DATA = 1;
	
	public static final int RETURN_DATA_ERROR = 2;
	
	private GraphLayout graphLayout;
	
	private MySharedPreferences mySharedPreferences;
	
	private MyRelativeLayout myRelativeLayout;
	
	private Context context;
	
	/**
	 * Holds only the newest thread; older threads are flagged through setAborted, not stopped.
	 */
	private SearchThread searchThread;
	
	/**当前选择地区id */
	private String lastRegionId;
	
	private LinearLayout searchContainer;
	private ListView searchResultListView;
	private EditText searchBox;
	/**
	 * Array from the last reply; item clicks read it at the same position as the tapped adapter
	 * row.
	 */
	private JSONArray searchResult;
	
	private Button clearBtn;
	private Button headBackBtn;
	
	/**
	 * Trimmed box text; SearchThread reads this field when it runs, so a later keystroke can
	 * change the word it sends.
	 */
	private String searchWord;

	private SearchResultAdapter searchResultAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		setContentView(R.layout.search);
		
		searchContainer = findViewById(R.id.search_container);
		searchBox = findViewById(R.id.searchbox);
		clearBtn = findViewById(R.id.btn_clear);
		graphLayout = findViewById(R.id.graph_layout);
		searchResultListView = findViewById(R.id.search_result);
		
		headBackBtn = findViewById(R.id.head_back);
		
		// The adapter is attached before initSearchView so that the text watcher can clear it.
		searchResultAdapter = new SearchResultAdapter(context);
		searchResultListView.setAdapter(searchResultAdapter);
		
	
		initSearchView();
		
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
		myRelativeLayout=findViewById(R.id.myRelativeLayout);
		
		// Searches run only while this id is non-empty, because it is appended to the request URL;
		// onResume and onSjqxglBack read it again.
		lastRegionId = mySharedPreferences.getcurrentRegionId();
		
		super.onCreate(savedInstanceState);
		
		// This activity also sends "ExitApp" from its exit dialog, so one broadcast finishes every
		// receiver registered for it, this one included.
		IntentFilter filter = new IntentFilter();
	    filter.addAction("ExitApp");
	    registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The host keeps this context and uses it to start MorePopupActivity.
		TabHostActivity parentActivity = (TabHostActivity) this.getParent();
		parentActivity.setCurrentContext(this);
		// On the list page a set drag-down flag is cleared once, and nothing else changes.
		// Otherwise the header and region id are reloaded and the box is emptied, and setText("")
		// fires onTextChanged, which clears results and aborts any running search.
		if(SHOWPAGE == 1){
		myRelativeLayout.getHeadMoreBtn().setBackgroundResource(R.drawable.zoom);
		boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
		if(ifShowDragDown){
			myRelativeLayout.setIfShowDragDown(false);
		}else{
		myRelativeLayout.refreshMyRelativeLayout();
		lastRegionId = mySharedPreferences.getcurrentRegionId();
		headBackBtn.setVisibility(View.INVISIBLE);
		searchContainer.setVisibility(View.VISIBLE);
		graphLayout.setVisibility(View.GONE);
		SHOWPAGE = 1;
		searchBox.setText("");
		}
		}
	}
	
	private void initSearchView(){
		searchBox.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Results are emptied on every change so that rows for the old word never stay on
				// screen while the new request runs.
				searchResultAdapter.clearSearchResult();
				searchResultAdapter.notifyDataSetChanged();
				// The abort only sets a flag; the old thread still finishes its download.
				if (searchThread != null && searchThread.getState() != Thread.State.TERMINATED) {
					searchThread.setAborted(true);
                 }  
				
				// Because the text is trimmed, "  " counts as empty: the clear button is hidden
				// and no request is made.
				searchWord = s.toString().trim();
				if(searchWord.equals("")){
					clearBtn.setVisibility(View.GONE);
				}else{
					clearBtn.setVisibility(View.VISIBLE);
					if (lastRegionId != null && !"".equals(lastRegionId)) {
						getSearchDataFromServer();
					}
					
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		clearBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				searchWord = "";
				// setText fires onTextChanged, which does the clearing and the abort.
				searchBox.setText("");
				
			}
			
		});
		
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A row whose name equals the no-result string is a placeholder, so tapping it
					// does nothing. A missing key throws, and the exception is only printed.
					String indicatrixName=((JSONObject)searchResultAdapter.getItem(position)).getString("indicatrixName");
					if(!indicatrixName.equals(getResources().getString(R.string.search_no_result))){
					JSONObject indicatrixData = searchResult.getJSONObject(position);
					
					headBackBtn.setVisibility(View.VISIBLE);
					searchContainer.setVisibility(View.GONE);
					graphLayout.setVisibility(View.VISIBLE);
					
					// While SHOWPAGE is 2, the back key closes the graph instead of asking to
					// exit.
					SHOWPAGE = 2;
					String categoryMc = indicatrixData.getString("cacategoryname");
					graphLayout.initSxIndex();
					
					graphLayout.showGraphForJdNd(indicatrixData.toString(), categoryMc);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			
		});
		
	}

	
	private void refreshUIWithData(JSONArray searchResult) {
		searchResultAdapter.buildData(searchResult);
		searchResultAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//android 回退键的事件分发处理
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {

				if(SHOWPAGE==1){
				new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.alert_title))
				.setMessage(getResources().getString(R.string.confirm_exit))
				.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						Intent intent = new Intent();
						intent.setAction("ExitApp");
						sendBroadcast(intent);//发送广播
						SearchActivity.super.finish();
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
				// Returning without calling super keeps the default back action from running, so
				// only the dialog can finish the activity.
				return false;
				}
				
				if(SHOWPAGE==2){
					// When a detail overlay exists, back removes its ZbjsView parent first; a
					// second press then returns to the list.
					View view = findViewById(R.id.zbjs_detail_layout);
					if(view != null){
						ZbjsView myZbjsView = (ZbjsView)view.getParent();
						ViewGroup viewGroup = (ViewGroup)myZbjsView.getParent();
						viewGroup.removeView(myZbjsView);
					}else{
						headBackBtn.setVisibility(View.INVISIBLE);
						searchContainer.setVisibility(View.VISIBLE);
						graphLayout.setVisibility(View.GONE);
						SHOWPAGE = 1;
							}
					return true;
						  }
				}
		return super.dispatchKeyEvent(event);
	}

	/*
	 * 从服务器上请求数据
	 * */
	public void getSearchDataFromServer(){
		

		// With no network only a toast is shown, and searchThread keeps its earlier value.
		boolean isNetWorkUsable = CustomerProtocol.checkNet(getApplicationContext());
		if (!isNetWorkUsable) {
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), checkNetMsg,Toast.LENGTH_SHORT).show();
		} else {
			searchThread = new SearchThread();
			searchThread.start();
		}
	}
		
	/*开启搜索线程*/
	private class SearchThread extends Thread{
		/**
		 * Set from the main thread and read once, after the download.
		 */
		public boolean isAborted = false;
		
		@Override
		public void run() {
			// The message comes from uiHandler, so sendToTarget delivers it to handleMessage on
			// the main thread.
			Message msg = uiHandler.obtainMessage();
			String url = getResources().getString(R.string.online_android_url)+getResources().getString(R.string.search_url)+lastRegionId;
			// The one-argument encode uses the platform default charset; for example "a b" becomes
			// "a+b".
			String encodedSearchWord = URLEncoder.encode(searchWord);
			// String.format puts the encoded word at the format specifier in the combined resource
			// text.
			url = String.format(url, encodedSearchWord);	
			Log.d("-----search url", url);
			DownloadUtils loader = new DownloadUtils(context, url);
			String resultStr = loader.downloadData(); 
			try {
				JSONObject jsonObject = new JSONObject(resultStr);
				// Only the success message checks the abort flag; a parse failure posts
				// RETURN_DATA_ERROR whatever the flag.
				if(jsonObject!=null && !isAborted){
					msg.what = RETURN_DATA;
					msg.obj = jsonObject;
					msg.sendToTarget();
				}
			} catch (JSONException e) {
				msg.what = RETURN_DATA_ERROR;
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
	
	/*从服务器获取数据之后的UI处理*/
	private Handler  uiHandler = new Handler() {  
		  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what)  
            {  
  
            case RETURN_DATA:{  
            	JSONObject data=(JSONObject) msg.obj;
				try {
					// A missing "Indicatrixs" object throws and leaves searchResult null; a
					// missing "indicatrixs" array gives null from optJSONArray.
					searchResult = data.getJSONObject("Indicatrixs").optJSONArray("indicatrixs");
				} catch (JSONException e) {
					searchResult = null;
					e.printStackTrace();
				}
				refreshUIWithData(searchResult); 
            }   
            break; 
            
            case RETURN_DATA_ERROR: {
            	// The list stays empty, because onTextChanged cleared it before the request.
            	Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_error),Toast.LENGTH_SHORT).show();
            }
            	break;
            }
        }
	};

	@Override
	public void onSjqxglBack() {
		lastRegionId = mySharedPreferences.getcurrentRegionId();
		// A search still running for the old region must not list its late reply.
		if (searchThread != null && searchThread.getState() != Thread.State.TERMINATED) {
			searchThread.setAborted(true);
		}
		
		if(graphLayout.getVisibility()==View.VISIBLE){
			graphLayout.setVisibility(View.GONE);
			headBackBtn.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
		}
		// Runs the current word again for the newly loaded region.
		if(searchWord!=null&& !"".equals(searchWord)){
			if (lastRegionId != null && !"".equals(lastRegionId)) {
				getSearchDataFromServer();
			}
		}
	}
	
	
	@Override
	public void onHeadBack() {
		// The web view is cleaned before the list page comes back.
		graphLayout.cleanWebview();
		headBackBtn.setVisibility(View.GONE);
		searchContainer.setVisibility(View.VISIBLE);
		graphLayout.setVisibility(View.GONE);		
		SHOWPAGE = 1;
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {         
		  
	    @Override
		public void onReceive(Context context, Intent intent) {
	    	SearchActivity.this.finish();
	    }
	};
	 //注销广播接收者
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Pairs with the registration in onCreate.
			unregisterReceiver(broadcastReceiver); 
		}
}
