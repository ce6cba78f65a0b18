/*
 * Shows the latest published data for the current region in a list, fetching it on a worker thread
 * and handing the result to the UI thread through uiHandler. onResume decides whether to fetch by
 * comparing the stored current region id with lastRegionId, and onSjqxglBack forces a fetch after
 * district settings change. A second path resolves the device's last known network location to a
 * district through a geocoder URL, adds that district to the saved selection, and reports through
 * a separate handler, with a five-second timer that dismisses its progress dialog. An "ExitApp"
 * broadcast, sent from the back-key confirmation, finishes this activity.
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
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.adapter.ZxfbAdapter;
import com.rensaza.csdb.sjzx.utils.MyRelativeLayout;
import com.rensaza.csdb.sjzx.utils.MySharedPreferences;
import com.rensaza.csdb.sjzx.utils.SjqxglHeadListener;
import com.rensaza.csdb.sjzx.utils.download.DownloadUtils;
import com.rensaza.csdb.sjzx.utils.http.CustomerProtocol;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新发布activity
 */
public class QueryZxfbActivity extends Activity implements SjqxglHeadListener{
	private static final String TAG = "QueryZxfbActivity";
	private MySharedPreferences mySharedPreferences;
	/**
	 * Region id used for the last fetch; onResume compares it with the stored current id to detect
	 * a region change.
	 */
	private String lastRegionId;
	private Context context;
	private ZxfbListView zxfbListView;
	private ZxfbAdapter zxfbAdapter;
	// 指定线程跟handler传递消息的标识
	public static final int RETURN_DATA = 1;//返回数据
	public static final int RETURN_DATA_ERROR = 2;//解析返回错误
	/**
	 * Shown while a fetch runs and dismissed by uiHandler on either result, so a failed fetch does
	 * not leave it on screen.
	 */
	private ProgressDialog waitingDialog;
	private TextView dataTimeTv;
	private MyRelativeLayout myRelativeLayout;
	
	/**
	 * The geocoder loader, the timeout timer, the dialog and the GPSThread are created together in
	 * showGPS and used by gpsData and handler.
	 */
	private DownloadUtils sjqxglLoader;
	private Timer sjqxglTimer;//超时取消加载对话框
	private ProgressDialog sjqxglDialog;
	private String regionData;
	private GPSThread gpsThread;
    /**
     * 初始化返回消息的Handler。
     */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RETURN_DATA:
            	Log.i("---zxfb handleMessage", "RETURN_DATA begin");
            	JSONArray zxfbData = (JSONArray)msg.obj;
            	refreshUIWithData(zxfbData);
    			if (waitingDialog != null) {
    				Log.i("---zxfb handleMessage", "dismiss waitingDialog begin");
    				waitingDialog.dismiss();
    				// Cleared so getZxfbDataFromServer sees no open dialog on the next fetch.
    				waitingDialog = null;
    				Log.i("---zxfb handleMessage", "dismiss waitingDialog end");
    			}
            	Log.i("---zxfb handleMessage", "RETURN_DATA end");
            	break;
			case RETURN_DATA_ERROR:
            	Log.i("---zxfb handleMessage", "RETURN_DATA_ERROR begin");
    			if (waitingDialog != null) {
    				Log.i("---zxfb handleMessage", "dismiss waitingDialog begin");
    				waitingDialog.dismiss();
    				Log.i("---zxfb handleMessage", "dismiss waitingDialog end");
    				waitingDialog = null;
    			}
    			Log.i("---zxfb handleMessage", "RETURN_DATA_ERROR end");
    			Toast toast = Toast.makeText(QueryZxfbActivity.this.getApplicationContext(), 
    					QueryZxfbActivity.this.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
    			toast.show();
				break;
			default:
				Log.i("---zxfb handleMessage", "DEFAULT");
				break;
			}
		}
	};
	/**
	 * Finishes this activity on the "ExitApp" broadcast, which the back-key confirmation sends.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context receiverContext, Intent intent) {
			QueryZxfbActivity.this.finish();
		}

	};
	
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mySharedPreferences=new MySharedPreferences(getApplicationContext());
        // Snapshot of the region id, so the first onResume only refetches if it has changed since
        // then or the list is empty.
        lastRegionId=mySharedPreferences.getcurrentRegionId();
        context=this;
        setContentView(R.layout.queryzxfb);
        dataTimeTv=findViewById(R.id.dataTime);

    	myRelativeLayout=findViewById(R.id.myRelativeLayout);

        IntentFilter ift = new IntentFilter();
		ift.addAction("ExitApp");
		registerReceiver(broadcastReceiver, ift);
		
        zxfbListView=findViewById(R.id.zxfbList);
        zxfbAdapter=new ZxfbAdapter(this);
        zxfbListView.setAdapter(zxfbAdapter);
        
        //初始化shareSDK
         ShareSDK.initSDK(this);
    }
    
    /** 
     * 显示GPS定位 
     */ 
    private void showGPS(){ 
    	MySharedPreferences preferences = mySharedPreferences;
    	String qxs=preferences.getSelectedQxs();
    	String defValue = preferences.getDefValue();
    	// Location is only looked up when the saved district selection equals the default value,
    	// meaning no district has been chosen yet.
    	if(defValue.equals(qxs)){
            //获得管理对象 
            LocationManager lm = (LocationManager) this 
                    .getSystemService(Context.LOCATION_SERVICE); 
            // Uses the cached network fix without requesting a new one; when none is cached,
            // nothing happens.
            Location location =lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
            if(location!=null){
    	    	String format = "http://api.map.baidu.com/geocoder?location=%f,%f&output=json&key=YOUR_BAIDU_MAP_KEY";
    	    	// %f writes six decimals, so latitude 30.5 becomes "30.500000".
    	    	final String downloadUrl=String.format(format, location.getLatitude(), location.getLongitude());
    	    	Log.d(TAG, "downloadUrl： "+downloadUrl);
    			boolean netFlag = CustomerProtocol.checkNet(context);
    			if (!netFlag) {
    				String checkNet = preferences.getcheckNetContent();
    				Toast.makeText(context, checkNet, Toast.LENGTH_SHORT).show();
    			} else {
    				Log.d(TAG, preferences.getGPSDialogTitleContent()+"===="+preferences.getGPSDialogMsgContent());
    				sjqxglDialog = ProgressDialog.show(context, preferences.getGPSDialogMsgContent(), preferences.getGPSDialogTitleContent(), true, false);
    				new Thread(){
    					public void run() {
    						regionData=null;
    						sjqxglLoader = new DownloadUtils(context,downloadUrl);
    						// Five seconds later the timer posts a GPSThreadFlag message, which
    						// makes handler dismiss the dialog, cancel the timer and call
    						// stopThread on gpsThread.
    						sjqxglTimer = new Timer();
    						sjqxglTimer.schedule(new TimerTask() { 
    							public void run() { 
    								Message message = handler.obtainMessage();
    								message.obj=preferences.getGPSThreadFlag();
    								message.sendToTarget();
    							} 
    						}, 5000); 
    						gpsThread=new GPSThread();
    						gpsThread.start();
    					};
    				}.start();
    			}
            }
    	}
    }
    
    /**
     * The flag set by stopThread is kept on the thread object.
     */
    class GPSThread extends Thread{
    	private boolean flag=true;
    	
    	public void stopThread(boolean stop){
    		this.flag=!stop;
    	}
    	
    	public void run() {
    		// Needed because gpsData calls Toast.makeText on this background thread, and that call
    		// requires a Looper on the calling thread.
    		Looper.prepare();
    		gpsData();
    	}
    }
    
    /**
     * 获取GPS信息
     */
    private void gpsData(){
    	MySharedPreferences preferences = mySharedPreferences;
		// Blocking download of the geocoder reply; regionData keeps the raw text.
		regionData = sjqxglLoader.downloadData();
		String address=regionData;
		// 处理下载的数据
		Log.d(TAG, "address: "+address);
		Toast.makeText(this.getApplicationContext(), address,  Toast.LENGTH_LONG).show();
		int index=getIndexByGPS(address);
		String msg="";
		Message message = handler.obtainMessage();
		message.obj=preferences.getGPSDataFlag();
		
		// A district index was found: it is saved as the GPS address and merged into the
		// selection, and what=1 reports success to handler.
		if(index!=-1){
			preferences.setGPSAddress(String.valueOf(index));
			
			addSjqx(String.valueOf(index));
			msg="定位成功";
			message.what=1;
		}else{
			msg="定位失败";
			message.what=0;
		}
		message.sendToTarget();
		Log.d(TAG, "msg: "+msg);
    }
    
    /**
     * Receives two kinds of message, told apart by obj: the timeout flag from the timer and the
     * data flag from gpsData; any message first dismisses the GPS progress dialog.
     */
    private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			MySharedPreferences preferences=mySharedPreferences;
			if(null != sjqxglDialog){
				sjqxglDialog.dismiss();
				sjqxglDialog=null;
	    	}
			String obj = String.valueOf(msg.obj);
			if(obj.equals(preferences.getGPSThreadFlag())){
				gpsThread.stopThread(true);
				if(null != sjqxglTimer){
					sjqxglTimer.cancel();//取消Timer定时器
					sjqxglTimer =null;
				}
			}else if(obj.equals(preferences.getGPSDataFlag())){
				// what is 1 when gpsData matched a district and 0 when it did not.
				if(msg.what==1){
					Toast.makeText(context, "定位成功", Toast.LENGTH_SHORT).show();
				}else if(msg.what==0){
					Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}
    };
    
    /**
     * 获得市辖区的索引值
     * @param address
     * @return
     */
    private int getIndexByGPS(String address){
    	// Returns the position of the first district name that occurs anywhere in the address
    	// text, or -1; with names ["A","B"] and an address containing only "B", the result is 1.
    	int foundIndex=-1;
    	MySharedPreferences preferences = mySharedPreferences;
		String[] qxArr = preferences.getSjqxArr();
		int length = qxArr.length;
		for (int i = 0; i < length; i++) {
			int index = address.indexOf(qxArr[i]);
			if (index != -1) {
				foundIndex = i;
				break;
			}
		}
		return foundIndex;
    }
    
    /**
     * 将定位的市辖区加入到市辖区列表中
     * @param qxIndex
     */
    private void addSjqx(String qxIndex){
    	MySharedPreferences preferences = mySharedPreferences;
		String qxStrs = preferences.getSelectedQxs();
		StringBuffer sjqxNewSb=new StringBuffer();
		String sjqxNew =null;
		Log.d(TAG, qxStrs+"==="+qxIndex);
		if(!preferences.getDefValue().equals(qxStrs)){
			String splitFlag = preferences.getSplitFlag();
			String[] qxArr = qxStrs.split(splitFlag);
			int length = qxArr.length;
			boolean isNew=true;
			for(int i=0;i<length;i++){
				if(qxArr[i].equals(qxIndex)){
					isNew = false;
				}
				sjqxNewSb.append(qxArr[i]).append(splitFlag);
			}
			if(isNew){
				// A new index is only appended while fewer than ten are stored; at ten or more
				// sjqxNew stays null and null is what gets saved.
				if(length<10){
					sjqxNew = sjqxNewSb.append(qxIndex).toString();
				}
			}else{
				sjqxNew = sjqxNewSb.substring(0, sjqxNewSb.length()-1);
			}
		}else{
			// With the default value stored, the selection becomes just this index.
			sjqxNew = sjqxNewSb.append(qxIndex).toString();
		}
		preferences.setSelectedQxs(sjqxNew);
		Toast.makeText(context, sjqxNew, Toast.LENGTH_SHORT).show();
    }
    
	/**
     * 添加到onResume，在页面展示的时候刷新信息
     */
    protected void onResume() {
		super.onResume();
		// Assumes the parent is TabHostActivity, which is told this activity is now current.
		TabHostActivity parentActivity = (TabHostActivity) getParent();
		parentActivity.setCurrentContext(this);
		
		// 地区变化或列表为空时刷新
		boolean isRefresh=false;
		String currentRegionId=mySharedPreferences.getcurrentRegionId();
		Log.e(TAG, "currentRegionId===="+currentRegionId);
		Log.e(TAG, "lastRegionId===="+lastRegionId);
		// Treats null to non-null and any differing value as a region change; null to null counts
		// as unchanged.
		if((lastRegionId==null&&currentRegionId!=null)||(lastRegionId!=null&&!lastRegionId.equals(currentRegionId))){
			lastRegionId=currentRegionId;
			isRefresh=true;
		}else{
			// With the region unchanged, an empty list still triggers a fetch, for example after
			// an earlier failure.
			if(zxfbAdapter.getCount()==0){
				isRefresh=true;
			}
		}
		if(isRefresh){
			// An empty region id never triggers a fetch.
			if(!"".equals(lastRegionId)){
				refreshZxfb();
			}
		}
		myRelativeLayout.getHeadMoreBtn().setBackgroundResource(R.drawable.zoom);
		boolean ifShowDragDown=myRelativeLayout.getIfShowDragDown();
		// Refreshes the header layout unless the drag-down flag is set, in which case the flag is
		// only reset.
		if(!ifShowDragDown){
			myRelativeLayout.refreshMyRelativeLayout();
		}else{
			myRelativeLayout.setIfShowDragDown(false);
		}
		myRelativeLayout.setTitleByTag();
    }

    protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		this.unregisterReceiver(broadcastReceiver);
		ShareSDK.stopSDK(this);
	}
    
    private void refreshZxfb(){
    	//调用接口获取数据
    	getZxfbDataFromServer();
    }

	public void onSjqxglBack() {
		// 标志市辖区管理有更改：刷新最新列表				
		lastRegionId=mySharedPreferences.getcurrentRegionId();
		// Refetches unless the stored region id is an empty string; a null id still refetches.
		if(lastRegionId==null||!"".equals(lastRegionId)){
			refreshZxfb();
		}
	}

	public void onHeadBack() {
		// 标志头部有点击行为
		Log.d("TAG","QueryZxfbActivity onHeadBack");
	}
	
	
	//------------------------向服务器请求数据---------------------------------------
	
    /**
     * 通过调用接口向服务器获取数据
     */
	public void getZxfbDataFromServer() {
		// With no network, only a toast is shown and no dialog or thread is started.
		boolean isNetWorkUsable = CustomerProtocol
				.checkNet(getApplicationContext());
		if (!isNetWorkUsable) {
			String checkNetMsg = getResources().getString(R.string.checkNet);
			Toast toast = Toast.makeText(getApplicationContext(), checkNetMsg,
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			final String updateMsg = getResources().getString(
					R.string.download_progressdialog_message);
			final String titleMsg = getResources().getString(
					R.string.download_progressdialog_title);
			// Closes any dialog from an earlier fetch so that only one is on screen.
			if (waitingDialog != null) {
				waitingDialog.dismiss();
				waitingDialog = null;
			}
			waitingDialog = ProgressDialog.show(context, updateMsg, titleMsg,
					true, false);
			new Thread() {
				public void run() {
					Message msg = uiHandler.obtainMessage();
					// URL is the base address plus the path plus the region id, read on the worker
					// thread.
					String url = getResources().getString(R.string.online_android_url)+getResources().getString(R.string.zxfb_url)+lastRegionId;
					Log.e(TAG, "url====="+url);
					DownloadUtils loader = new DownloadUtils(context, url);
					String resultStr = loader.downloadData();
					Log.e(TAG, "resultStr====="+resultStr);
					JSONObject jo;
					try {
						jo = new JSONObject(resultStr);
						if (jo == null) {
							return;
						}
						// The "NewestData" array is passed to uiHandler; a JSONException from
						// parsing or a missing key posts RETURN_DATA_ERROR instead.
						JSONArray zxfb = (JSONArray)jo.get("NewestData");
						msg.what = RETURN_DATA;
						msg.obj = zxfb;
					} catch (JSONException e) {
						msg.what = RETURN_DATA_ERROR;
						msg.sendToTarget();
						return;
					}
					msg.sendToTarget();
				}
				
			}.start();
		}
	}
	

	/**
	 * Sets the date label from the first item's indicatrixNewsValuePairs.indicatrixDate, cut
	 * before "累计" and with "月度" shortened to "月", so "3月度累计" becomes "3月"; then rebuilds the
	 * adapter.
	 */
	private void refreshUIWithData(JSONArray data) {
		if (data != null && data.length() > 0) {
			String indicatrixDate = "";
			try {
					indicatrixDate = (String)(((JSONObject) data.getJSONObject(0).get("indicatrixNewsValuePairs")).get("indicatrixDate"));
					int index = indicatrixDate.indexOf("累计");
					if (index >= 0) {
						indicatrixDate = indicatrixDate.substring(0, index);
					}
					indicatrixDate=indicatrixDate.replace("月度", "月");
			} catch (JSONException e) {
				Log.e("", "refreshUIWithData异常");
				e.printStackTrace();
			}
			// If reading the date throws, the label is set to an empty string.
			dataTimeTv.setText(indicatrixDate);
		}
		// Runs for null or empty data too, so the list reflects whatever the last fetch returned.
		zxfbAdapter.buildData(data);
		zxfbAdapter.notifyDataSetChanged();
	}
    
	// ------------------------------弹出提示退出应用-----------------------------
	/**
	 * 拦截Back键按下事件，弹出确认退出应用的对话框
	 */
	public  boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first press-down of Back, not repeats, opens the exit dialog, and returning
		// false keeps the event from reaching super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this)
			        .setTitle(
							getResources().getString(R.string.alert_title))
					.setMessage(
							getResources()
									.getString(R.string.confirm_exit))
					.setPositiveButton(
							getResources()
									.getString(R.string.button_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									Intent intentBroadcast = new Intent();
									intentBroadcast.setAction("ExitApp");
									// Every activity registered for "ExitApp", this one included,
									// finishes on this broadcast; super.finish then also closes
									// this one directly.
									sendBroadcast(intentBroadcast);

									QueryZxfbActivity.super.finish();
								}
							})
					.setNegativeButton(
							getResources().getString(
									R.string.cancle_text),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {

								}
							}).show();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
}
