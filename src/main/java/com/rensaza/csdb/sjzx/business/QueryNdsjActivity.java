/*
 * Shows a two-page screen inside a tab host: a list page with an expandable tree of themes and
 * their indicators for the region stored in MySharedPreferences, and a graph page that draws one
 * chosen indicator through GraphLayout. Themes are fetched when the region changes or the list is
 * empty, and a theme's indicators are fetched on its first expansion in two requests, categories
 * and then indicators. Each fetch shows a non-cancelable progress dialog and starts a download
 * thread plus a five-second Timer. Both report to handler1 on the main thread, which dismisses the
 * dialog and then redraws the page or reports the timeout. SHOWPAGE decides how back keys, resumes
 * and region changes are handled.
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

public class QueryNdsjActivity extends Activity implements SjqxglHeadListener {
	
	private static String TAG;
	private int SHOWPAGE = 1;  //SHOWPAGE:1、列表页 2、图形页
	private String selectedZbId = "";     //当前点击的指标id
	/**
	 * Set by initListParam and consumed once by handler1, which then collapses every group of the
	 * freshly loaded tree.
	 */
	private boolean INIT_LIST = false;        //初始化标记
	/**
	 * Also the index into zdzb_list that getZbFormWeb writes the downloaded indicators into, so it
	 * must still name the group when that download finishes.
	 */
	private int EXPAND_LV_INDEX = -1;         //记录打开分组的index
	private static String YES = "yes";
	
	private MyRelativeLayout myRelativeLayout;
	private Button headBackBtn;
	private MySharedPreferences mySharedPreferences;
	
	private LinearLayout listLayout;
	private GraphLayout graph_layout;	
	private String currentXzqhId;					//当前选定的行政区划代码
	private String currentXzqhMc;					//当前行政区划名称
	private ExpandTreeViewAdapter expand_adapter;
	private ExpandableListView expand_lv;
	/**
	 * Copy of zd_list handed to the adapter; only rebuilt on the main thread, while zd_list itself
	 * is filled by the download threads.
	 */
	private ArrayList<HashMap<String, String>> zd_data = null; //展示数据
	/**
	 * Flat rows: each theme row first, in server order, then one extra row per further indicator
	 * appended at the end, so positions below the theme count still line up with zdzb_list.
	 */
	private ArrayList<HashMap<String, String>> zd_list;        //主题数据
	/**
	 * One row per theme, holding the same HashMap objects as the theme rows of zd_list, so adding
	 * zb_id here also changes zd_list.
	 */
	private ArrayList<HashMap<String, String>> zdzb_list = new ArrayList<HashMap<String, String>>();  //主题指标数据
	
	private ProgressDialog mydialog;
	private String downloadUrl = "";
	public int groupIndex = -1;
	public int childIndex = -1;
	/**
	 * Stays empty until a download returns; the theme timeout uses it to tell whether any reply
	 * has arrived.
	 */
	private String resultStr = "";
	private DownloadUtils loader = null;
	
	/**
	 * Shared by the download threads, the timeout task and handler1; whichever side handles the
	 * reply first cancels it and sets it to null.
	 */
	private Timer timer = null; 
	private DownloadZdThread zdDataThread = null;
	private DownloadZbThread zbDataThread = null;
	/**
	 * Positions of the groups currently open, keyed and valued by the same position; used to tell
	 * an opening click from a closing one.
	 */
	private HashMap<Integer,Integer> expand_lv_hs = new HashMap<Integer,Integer>();
	/**
	 * Indicator id to its JSON object from the server; entries are replaced by id and are not
	 * cleared when the region changes.
	 */
	private HashMap<String,JSONObject> zb_hs = new HashMap<String,JSONObject>();
	/**
	 * Only set when the server returns a single category; with several categories it keeps its
	 * previous value.
	 */
	private String currentCategoryMc = "";
	private String currentZbData = "";
	private String currentThemeId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queryndsj);
        // The head layout and preferences must exist before the list setup, since the list and
        // graph flows read the region from mySharedPreferences.
        initMyRelativeLayout();
        initPageContent();  
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExitApp");
        // Any ExitApp broadcast, including the one sent from the exit dialog below, finishes this
        // activity; the receiver is unregistered in onDestroy.
        this.registerReceiver(this.broadcastReceiver, filter);
    }
	
	public void initPageContent(){
		Log.i(TAG, getResources().getString(R.string.tag_queryndsjactivity));
		
		listLayout = findViewById(R.id.list_layout);
		graph_layout = findViewById(R.id.graph_layout);
		String onlineurl = getResources().getString(R.string.online_android_url);
		String ndsjservicePart = getResources().getString(R.string.ndsj_service_part);
		// Base address that every theme, category and indicator request below appends its path
		// parts and the region id to.
		downloadUrl = onlineurl + ndsjservicePart;
	
		expand_lv	= findViewById(R.id.expand_list);
		// expand_lv must be found first, because this allocates the lists and the adapter and
		// binds the adapter to that view.
		addListenerToExpandList();                          //添加监听
	}
		
	private void initMyRelativeLayout() {
		myRelativeLayout = findViewById(R.id.myRelativeLayout);
		headBackBtn= myRelativeLayout.getButtonHeadBack();
		mySharedPreferences = new MySharedPreferences(getApplicationContext());
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		TabHostActivity parentActivity = (TabHostActivity)getParent();
		// The parent is cast to TabHostActivity, so this activity must be hosted in one.
		parentActivity.setCurrentContext(this);
		if(SHOWPAGE == 1){
			myRelativeLayout.getHeadMoreBtn().setBackgroundResource(R.drawable.zoom);
			boolean ifShowDragDown = myRelativeLayout.getIfShowDragDown();
			
			String ztFileName = getResources().getString(R.string.boolean_resume_sp);
			SharedPreferences sp = getSharedPreferences(ztFileName, Context.MODE_PRIVATE);
			String isMemory = sp.getString("isMemory", YES);
			
			// A stored isMemory other than yes, or an open drop-down, skips the reload for this
			// one resume and restores yes, so the next resume reloads the list again.
			if(sp == null || !isMemory.equals(YES) || ifShowDragDown){	
				myRelativeLayout.setIfShowDragDown(false);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("isMemory", YES);
				editor.commit();
			}else{
				myRelativeLayout.refreshMyRelativeLayout();
				removeZbjsPage();
				graph_layout.cleanWebview();
				// Else-branch: drops an open indicator explanation and the graph content, then
				// reloads the list for the stored region.
				RefreashListPage();
			}
		}
		myRelativeLayout.setTitleByTag();
	}
	
	public void removeZbjsPage(){
		// zbjs_detail_layout sits inside a ZbjsView overlay; removing that parent from its own
		// parent closes the explanation.
		View v = findViewById(R.id.zbjs_detail_layout);
		if(v != null){
			ZbjsView myZbjsView = (ZbjsView) v.getParent();
			ViewGroup viewGroup = (ViewGroup) myZbjsView.getParent();
			viewGroup.removeView(myZbjsView);
		}
	}
	
	public void RefreashListPage(){
		String xzqhId = mySharedPreferences.getcurrentRegionId();	
		QueryListPageByXzqhId(xzqhId);
	}
	
	public void QueryListPageByXzqhId(String xzqhId){
		// A null region id or no network empties the tree; otherwise showZdPage only downloads
		// when the region changed or the tree is empty.
		boolean hasNet = CustomerProtocol.checkNet(QueryNdsjActivity.this);		
		if(xzqhId == null){
			initZtPageData();
		}else{
			if(!hasNet){
				initZtPageData();
				String shownetreminder = getResources().getString(R.string.checkNet);
				Toast.makeText(getApplicationContext(), shownetreminder,Toast.LENGTH_SHORT).show();
			}else{
				showZdPage();
			}
		}
	}
	
	public void initZtPageData(){
		// Requires addListenerToExpandList to have run, since the lists and the adapter are
		// created there.
		zd_list.clear();
		zdzb_list.clear();
		zd_data.clear();
		zd_data.addAll(zd_list);
		expand_adapter.setDataSource(zd_data);
		expand_adapter.notifyDataSetChanged();
		
		listLayout.setVisibility(View.VISIBLE);
		graph_layout.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.INVISIBLE);				
		graph_layout.initSxIndex();
		// Resets the open-group tracking so the next loaded list starts with all groups closed.
		initListParam();
		
		SHOWPAGE = 1;
	}
	
	public void initListParam(){
		INIT_LIST = true;
		expand_lv_hs.clear();
		EXPAND_LV_INDEX = -1;
	}
	
	public void RefreashPageByXzqh(String xzqhId,String xzqhMc){		
		// Nothing happens when the new region equals the current one; for example current "A" and
		// incoming "A" leave both pages as they are.
		if(currentXzqhId==null || currentXzqhId.equals("") || !currentXzqhId.equals(xzqhId)){
			if(SHOWPAGE == 1){
				// The list path sets currentXzqhId itself in queryZdListsj.
				QueryListPageByXzqhId(xzqhId);
			}else if(SHOWPAGE == 2){
				currentXzqhId = xzqhId;
				// the tree still holds the old region's themes: emptied, it is reloaded when shown again
				zd_list.clear();
				String ndfxCategoryPart = getResources().getString(R.string.nd_category_req_part);
				// Fetches the categories and indicators of the theme last clicked for the new
				// region; handler1 then redraws the graph from the refreshed zb_hs.
				String downloadpath = downloadUrl+currentThemeId+ndfxCategoryPart+xzqhId;
				getZbDataFromServer(downloadpath);
			}
		}
	}
	
	public void showZdPage(){
		listLayout.setVisibility(View.VISIBLE);
		graph_layout.setVisibility(View.GONE);
		headBackBtn.setVisibility(View.INVISIBLE);
		graph_layout.initSxIndex();
		SHOWPAGE = 1;
		queryZdListsj(); 
	}
	
	public void queryZdListsj(){
		String xzqhId = mySharedPreferences.getcurrentRegionId();
		// Example: current region "A" and stored region "B" reloads; the same region with an empty
		// zd_list, as left by a region change on the graph page, also reloads.
		if(currentXzqhId==null || currentXzqhId.equals("") || !currentXzqhId.equals(xzqhId) || zd_list.size() == 0){
			initListParam();
			currentXzqhId = xzqhId;
			String themePathPart = getResources().getString(R.string.jd_theme_req_page);
			String downloadpath = downloadUrl+themePathPart+xzqhId;
			getFirstZdDataFromServer(downloadpath);
		}
	}
	
	public void addListenerToExpandList(){
		// Allocated only once, so later calls keep the existing lists and only rebind a new
		// adapter.
		if(zd_list == null){
			zd_list = new ArrayList<HashMap<String, String>>();
		}
		if(zd_data == null){
			zd_data = new ArrayList<HashMap<String, String>>();
		}
		expand_adapter = new ExpandTreeViewAdapter(this);
		expand_lv.setAdapter(expand_adapter);
		expand_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
				groupIndex = groupPosition;
		    	childIndex = childPosition;
		    	expand_adapter.setSelectedIndexes(groupIndex,childIndex);
		    	// a region change on the graph page reloads this indicator's theme
		    	currentThemeId = zd_data.get(groupIndex).get("theme_id");
		    	EXPAND_LV_INDEX = groupIndex;
		    	
		    	// The first element of the adapter's selection is the indicator id, which keys
		    	// zb_hs as filled by getZbFormWeb.
		    	String zbId = expand_adapter.getSelected(groupIndex,childIndex)[0];
		    	selectedZbId = zbId;
		    	JSONObject zbObject = zb_hs.get(zbId);
		    	currentZbData = zbObject.toString();
		    	showGraphPage();
				// Consumes the click so the list does not process it further.
				return true;
			}		
		});		
		
		expand_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if(!expand_lv_hs.containsKey(groupPosition)){
					// zd_data's leading rows are the themes in order, so the group position picks
					// this theme's row.
					currentThemeId = zd_data.get(groupPosition).get("theme_id");					
					// A theme row gains zb_id only after its indicators were loaded, so each theme
					// is downloaded once per theme list.
					if(!zdzb_list.get(groupPosition).containsKey("zb_id")){						
						String xzqhId = mySharedPreferences.getcurrentRegionId();
						String ndfxCategoryPart = getResources().getString(R.string.nd_category_req_part);
						String downloadpath = downloadUrl+currentThemeId+ndfxCategoryPart+xzqhId;
						getZbDataFromServer(downloadpath);
					}
					expand_lv_hs.put(groupPosition, groupPosition);
					EXPAND_LV_INDEX = groupPosition;
				}else{
					expand_lv_hs.remove(groupPosition);
					EXPAND_LV_INDEX = -1;
				}
				// Returning false lets the ExpandableListView expand or collapse the group itself.
				return false;
			}
		});
	}
	
	public void showGraphPage(){
		SHOWPAGE = 2;
		headBackBtn.setVisibility(View.VISIBLE);
		headBackBtn.setBackgroundResource(R.drawable.back_1);
		listLayout.setVisibility(View.GONE);		
		graph_layout.setVisibility(View.VISIBLE);
		// currentZbData is the JSON string of the chosen indicator, taken from zb_hs.
		graph_layout.showGraphForJdNd(currentZbData,currentCategoryMc);	
	}
	
	//第一次获取主题列表
	private void getFirstZdDataFromServer(String path){
		boolean hasNet = CustomerProtocol.checkNet(QueryNdsjActivity.this);
				
		// The tree is emptied before the network check, so it shows nothing even when no download
		// can start.
		zd_list.clear();
		zdzb_list.clear();
		zd_data.clear();
		zd_data.addAll(zd_list);
		expand_adapter.setDataSource(zd_data);
		expand_adapter.notifyDataSetChanged();
		
		if(!hasNet){
			String shownetreminder = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), shownetreminder, Toast.LENGTH_SHORT).show();
		}else{
			String downloadmessage= getResources().getString(R.string.download_progressdialog_message);
			String downloadtitle = getResources().getString(R.string.download_progressdialog_title);
			// Not cancelable, so the dialog only closes when handler1 receives a message.
			mydialog = ProgressDialog.show(QueryNdsjActivity.this, downloadmessage, downloadtitle, true,false);
			new Thread() {	
				public void run() {
					// Cleared before the timer starts, so a timeout seen before any reply finds it
					// empty.
					resultStr = "";
					loader = new DownloadUtils(QueryNdsjActivity.this, path);					
					timer = new Timer();  
					// After five seconds posts the theme timeout text to handler1 unless
					// getZdFormWeb cancelled the timer first on a valid reply.
					timer.schedule(new TimerTask(){  
			             @Override  
			             public void run() {  
			            	Message message = handler1.obtainMessage();
			            	message.obj = getResources().getString(R.string.nd_zd_list_thread);
			            	message.sendToTarget();
			 	        }  
			          }, 5000);  
			            
					zdDataThread = new DownloadZdThread();  
		            zdDataThread.start();	           
				}			
			}.start();
		}
	}
	
	//获取指标列表
	private void getZbDataFromServer(String path){
		Log.i("downloadpath", path);
		boolean hasNet = CustomerProtocol.checkNet(QueryNdsjActivity.this);
		if(!hasNet){
			String shownetreminder = getResources().getString(R.string.checkNet);
			Toast.makeText(getApplicationContext(), shownetreminder, Toast.LENGTH_SHORT).show();
		}else{
			String downloadmessage= getResources().getString(R.string.download_progressdialog_message);
			String downloadtitle = getResources().getString(R.string.download_progressdialog_title);
			mydialog = ProgressDialog.show(QueryNdsjActivity.this, downloadmessage, downloadtitle, true,false);
			new Thread() {	
				public void run() {
					resultStr = "";
					loader = new DownloadUtils(QueryNdsjActivity.this, path);					
					timer = new Timer();  
					timer.schedule(new TimerTask(){  
			             @Override  
			             public void run() {  
			            	Message message = handler1.obtainMessage();
			            	// handler1 matches neither of its two texts for this message, so an
			            	// indicator timeout only dismisses the progress dialog.
			            	message.obj = getResources().getString(R.string.nd_zb_list_thread);
			            	message.sendToTarget();
			 	        }  
			          }, 5000);  
			            
					zbDataThread = new DownloadZbThread();  
		            zbDataThread.start();	           
				}			
			}.start();
		}
	}
	
	/**
	 * Runs on DownloadZdThread; an empty, unparsable or error reply posts nothing, leaving the
	 * pending timeout to close the dialog and show the network toast.
	 */
	public void getZdFormWeb(){
		resultStr = loader.downloadData();
		Log.i(TAG, "resultStr====="+resultStr);
		if(!resultStr.equals("")){  	//网络加载正常
			zd_list.clear();
			zdzb_list.clear();
			JSONObject resultJson = null;
			try {
				resultJson = new JSONObject(resultStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(resultJson != null && !resultJson.has("error")){
				Timer pending = timer; // the timeout may null the field meanwhile
				if(pending!=null){  
					pending.cancel();  
			        timer = null;  
				} 
				try {
					JSONArray themeJsonArray = resultJson.getJSONObject("Themes").getJSONArray("themes");
					for(int i=0;i<themeJsonArray.length();i++){
						JSONObject jsonObject = themeJsonArray.getJSONObject(i);
						String theme_id = jsonObject.getString("themeid");
						String theme_mc = jsonObject.getString("themeName");
						HashMap<String, String> addHs = new HashMap<String, String>();
						addHs.put("theme_id", theme_id);
						addHs.put("theme_mc", theme_mc);
						zd_list.add(addHs);	
						// The same map goes into both lists, so later indicator fields written
						// through zdzb_list also appear in zd_list and thus in the tree.
						zdzb_list.add(addHs);
					}
					Message message = handler1.obtainMessage();
	            	message.obj = getResources().getString(R.string.nd_zd_list_data);
	            	message.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}
		}
	}
	
	/**
	 * Runs on DownloadZbThread and does two blocking downloads in a row, the categories of the
	 * theme and then the indicators of those categories.
	 */
	public void getZbFormWeb(){
		resultStr = loader.downloadData();
		Log.i(TAG, "resultStr====="+resultStr);
		if(!resultStr.equals("")){  	//网络加载正常
			JSONObject resultJson = null;
			try {
				resultJson = new JSONObject(resultStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(resultJson != null && !resultJson.has("error")){				
				try {
					JSONObject cateJsonObj = resultJson.getJSONObject("Categories");
					StringBuffer categorySb = new StringBuffer();
					// One category arrives as an object and several as an array; optJSONObject
					// returns null for the array case.
					if(cateJsonObj.optJSONObject("categories")!= null){          //当分类数为1时，返回json对象
						JSONObject jsonObject = cateJsonObj.getJSONObject("categories");
						String category_id = jsonObject.getString("categoryId");
						currentCategoryMc = jsonObject.getString("categoryName");
						categorySb.append(category_id);
					}else{                                                      
						JSONArray categoryJsonArray = cateJsonObj.getJSONArray("categories");
						for(int j=0;j<categoryJsonArray.length();j++){
							JSONObject jsonObject = categoryJsonArray.getJSONObject(j);
							String category_id = jsonObject.getString("categoryId");
							categorySb.append(category_id);
							if(j!=(categoryJsonArray.length()-1)){
								// Joins the ids with dashes; for example ids 11, 12 and 13 give
								// "11-12-13" in the indicator request.
								categorySb.append("-");
							}
						}
					}
					
					String xzqhId = mySharedPreferences.getcurrentRegionId();
					String zbPart1 = getResources().getString(R.string.nd_zb_req_part1);
					String zbPart2 = getResources().getString(R.string.nd_zb_req_part2);
					String downloadpath = downloadUrl+zbPart1+categorySb.toString()+zbPart2+xzqhId;
					loader = new DownloadUtils(QueryNdsjActivity.this, downloadpath);	
					
					resultStr = loader.downloadData();
					Log.i(TAG, "downloadzb resultStr===="+resultStr);
					if(!resultStr.equals("")){ 	//网络加载正常
						JSONObject resultZb = null;
						try {
							resultZb = new JSONObject(resultStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(resultZb != null && !resultZb.has("error")){
							Timer pending = timer; // the timeout may null the field meanwhile
							if(pending!=null){  
								pending.cancel();  
						        timer = null;  
							}
							// The row is shared with zd_list, so filling it here names the theme
							// row's first indicator in the tree.
							HashMap<String, String> zdHs = zdzb_list.get(EXPAND_LV_INDEX);
							// True when this theme was loaded before, as after a region change on
							// the graph page; then rows already exist and only zb_hs is refreshed.
							boolean loaded = zdHs.containsKey("zb_id");
							// As with categories, one indicator arrives as an object and several
							// as an array.
							if(resultZb.getJSONObject("Indicatrixs").optJSONObject("indicatrixs")== null){    //指标个数大于1
								JSONArray zbJsonArray = resultZb.getJSONObject("Indicatrixs").getJSONArray("indicatrixs");
								for(int k=0;k<zbJsonArray.length();k++){
									JSONObject jsonObject = zbJsonArray.getJSONObject(k);
									String zb_id = jsonObject.getString("indicatrixId");
									String zb_mc = jsonObject.getString("indicatrixName");
									// The first indicator fills the theme row itself; later ones
									// become new rows carrying the theme's id and name.
									if(!zdHs.containsKey("zb_id")){
										zdHs.put("zb_id", zb_id);
										zdHs.put("zb_mc", zb_mc);
									}else if(!loaded){      //父亲指标中的第二个子指标开始（主题已加载过时不再追加）
										HashMap<String, String> zbHs = new HashMap<String, String>();
										zbHs.put("theme_id", zdHs.get("theme_id"));
										zbHs.put("theme_mc", zdHs.get("theme_mc"));
										zbHs.put("zb_id", zb_id);
										zbHs.put("zb_mc", zb_mc);
										zd_list.add(zbHs);
									}
									// Every indicator's JSON is stored by id, whether or not a row
									// was added, so a graph can be redrawn for the new region.
									zb_hs.put(zb_id, jsonObject);									
								}
							}else{      //指标个数为一
								JSONObject jsonObject = resultZb.getJSONObject("Indicatrixs").getJSONObject("indicatrixs");
								String zb_id = jsonObject.getString("indicatrixId");
								String zb_mc = jsonObject.getString("indicatrixName");
								if(!zdHs.containsKey("zb_id")){
									zdHs.put("zb_id", zb_id);
									zdHs.put("zb_mc", zb_mc);
								}
								zb_hs.put(zb_id, jsonObject);
							}
						}
					}
					// Posted whenever the category step parsed, even if the indicator download
					// came back empty; in that case the timer stays pending and still fires.
					Message message = handler1.obtainMessage();
	            	message.obj = getResources().getString(R.string.nd_zd_list_data);
	            	message.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}
	}
	
	/**
	 * Created in a field initializer with no Looper argument, so it is bound to the thread that
	 * builds the activity, and messages from the timer and download threads are handled there.
	 */
	private Handler handler1 = new Handler(){ 
		public void handleMessage(Message msg) {	
			// Any message closes the dialog, whether it reports data or a timeout.
			if (mydialog != null) {
				mydialog.dismiss();
    			mydialog = null;
    		}	
			String msgText = String.valueOf(msg.obj);
			String list_zd_tip = getResources().getString(R.string.nd_zd_list_data);
        	String zd_timer = getResources().getString(R.string.nd_zd_list_thread);
        	if(msgText.equals(list_zd_tip)){
        		zd_data.clear();
        		// The only place zd_data is refilled from the background-built zd_list, so the
        		// adapter always sees a main-thread copy.
        		zd_data.addAll(zd_list);
        		if(SHOWPAGE==1){
        			String currentPageId = mySharedPreferences.getcurrentRegionId();
        			String currentPageMc = mySharedPreferences.getcurrentRegionName();

        			currentXzqhId = currentPageId;
        			currentXzqhMc = currentPageMc;

        			expand_adapter.setDataSource(zd_data);
        			expand_adapter.notifyDataSetChanged();

        			// Groups opened for the previous data would otherwise stay open, out of step
        			// with the cleared expand_lv_hs.
        			if(INIT_LIST){
        				int groupCount = expand_adapter.getGroupCount();
        				for(int i=0;i<groupCount;i++){
        					expand_lv.collapseGroup(i);
        				}
        				INIT_LIST = false;
        			}
        		}else if(SHOWPAGE==2){
        			// On the graph page only the chosen indicator is redrawn from the refreshed
        			// zb_hs; the tree is not rebound.
        			currentZbData = zb_hs.get(selectedZbId).toString();
        			showGraphPage();
        		}
        	}else if(msgText.equals(zd_timer)){
        		zdDataThread.stopThread(true);
        		if(timer!=null){  
    				timer.cancel(); 
    				timer = null;        			
    			}
        		Log.v(TAG, "handler1 zd_list_thread ......");
        		// Toasts only when no reply has arrived in five seconds; a reply arriving later is
        		// still parsed and posted by getZdFormWeb.
        		if(resultStr.equals("")){
        			Toast.makeText(getApplicationContext(), R.string.getresultstr_network, Toast.LENGTH_SHORT).show();
        		}        		
        	}
		}
	};
	
	
	
	class DownloadZdThread extends Thread{
		private boolean flag=true;
		// 设置停止标记
		public void stopThread(boolean tag) { 
				flag = !tag; 
		}
		@Override
	    public void run(){
			// Prepares a Looper for this thread; loop() is never called, so the thread ends when
			// getZdFormWeb returns.
			Looper.prepare();
			getZdFormWeb();
		}
	}
	
	class DownloadZbThread extends Thread{
		private boolean flag=true;
		// 设置停止标记
		public void stopThread(boolean tag) { 
				flag = !tag; 
		}
		@Override
	    public void run(){
			Looper.prepare();
			getZbFormWeb();
		}
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event)  
    {  

       // Handles only the first key-down of the back key; repeats and other keys go to the default
       // dispatch.
       if(event.getKeyCode() == KeyEvent.KEYCODE_BACK &&  
               event.getAction() == KeyEvent.ACTION_DOWN &&  
               event.getRepeatCount() == 0)  
       {  
           // First show dialog.  
          if (SHOWPAGE == 1) {  
              new AlertDialog.Builder(this)  
             .setTitle(getResources().getString(R.string.alert_title))  
             .setMessage(getResources().getString(R.string.confirm_exit))  
             .setPositiveButton(getResources().getString(R.string.button_ok),   
                 new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialoginterface, int i)   
                    {  
                       Intent intent = new Intent();
                       intent.setAction("ExitApp");
                       // Every activity that registered for ExitApp, including this one through
                       // its receiver, finishes on this broadcast.
                       sendBroadcast(intent);
                       QueryNdsjActivity.super.finish();    
                    }   
                  })  
             .setNegativeButton(getResources().getString(R.string.cancle_text), new DialogInterface.OnClickListener() {  	 
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})  
             .show();   

               return false;  
          }else if (SHOWPAGE == 2){
        	  // On the graph page the first back press closes an open indicator explanation; only
        	  // the next one returns to the list.
        	  View v = findViewById(R.id.zbjs_detail_layout);
        		if(v != null){
        			ZbjsView myZbjsView = (ZbjsView) v.getParent();
        			ViewGroup viewGroup = (ViewGroup) myZbjsView.getParent();
        			viewGroup.removeView(myZbjsView);
        			return true;
        		}
        		graph_layout.cleanWebview();
        		// Returns to the list, which downloads again only if the region changed or the
        		// tree was emptied meanwhile.
        		showZdPage();
        		return true;
          }
       }  

       return super.dispatchKeyEvent(event);  
    }
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onSjqxglBack() {
		Log.d(TAG, "QueryNdsjActivity onSjqxglBack");
		String xzqh_id = mySharedPreferences.getcurrentRegionId();
		String xzqh_mc = mySharedPreferences.getcurrentRegionName();			
		// Passes the stored region; RefreashPageByXzqh ignores it unless it differs from the
		// region currently shown.
		RefreashPageByXzqh(xzqh_id,xzqh_mc);
	}

	@Override
	public void onHeadBack() {
		Log.d(TAG, "QueryNdsjActivity onHeadBack");
		graph_layout.cleanWebview();
		// Clears the graph and runs the same region and network checks as a resume before showing
		// the list.
		RefreashListPage();
	}
	
}
