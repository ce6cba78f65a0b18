/*
 * Compound view that turns one JSON indicator record into up to two chart series, absolute and
 * year-on-year, and draws the chosen series in a WebView page. showGraph or showGraphForJdNd
 * stores the record, initGraphData parses it into five parallel lists, and showHtml registers the
 * chosen series, its axis labels and density-scaled sizes as JavaScript objects before loading the
 * page. The static SX_INDEX selects the series and is shared by every instance. The buttons switch
 * series, save a favourite through SczbDao, slide an explanation panel over the grandparent
 * FrameLayout, or capture the view for sharing; the page reports tapped points back through the
 * myjs object.
 */
package com.rensaza.csdb.sjzx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.utils.dao.SczbDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指标信息及折线图UI封装类
 */
public class GraphLayout extends LinearLayout {
	
	private WebView webView;
	private TextView absSxTv;
	private TextView tbSxTv;
	private TextView themeMcTv;
	private TextView meanTv;
	private TextView newDataTv;
	private TextView newDataDescTv;
	
	private ImageView scIv;
	private TextView zbjsTv;
	private TextView tjfwTv;
	private ImageView fxIv;
	
	private Context context;
	//标识第几条折线图
	private int graphFlag = 0;
	//第几个索引（绝对，同比）
	private static int SX_INDEX = 0;
	
	//当前展示的指标id，名称，区划id，所属指标大类，指数据类
	private String currentThemeMc;
	private String currentZbId;
	private String currentZbMc;
	
	//所属指标大类，用于从季度，年度传入
	private String currentCategoryMc;
	
	
	/**
	 * Raw JSON from the last showGraph call; initGraphData parses it and initScArgs stores it
	 * unchanged as the fifth favourite value.
	 */
	private String currentZbData;
	//文字描述
	private String currentZbDesc;
	
	private String currentXzqhId;
	private String currentZbRange;
	/**
	 * Title shown in themeMcTv, built as theme name, ">", indicator name.
	 */
	private String currentZdZbMc;
	
	/**
	 * One panel instance, reused by both the explanation button and the statistical-range button.
	 */
	private ZbjsView zbjsView;
	/**
	 * Set each time the panel opens, so the back listener removes the panel from the same
	 * container.
	 */
	private FrameLayout contentContainer;
	
	//layout动画切换
	private Animation showAction;
	private Animation hideAction;
	
	private String localPicPath;
	
	/**
	 * meanLs, newDataLs, newDataDescLs, graphData and graphKey are filled in step, so one index
	 * picks the same series in each; absolute comes first, so year-on-year is index 0 when it is
	 * the only series.
	 */
	private ArrayList<String> meanLs = new ArrayList<String>();
	
	private ArrayList<String> newDataLs = new ArrayList<String>();
	private ArrayList<String> newDataDescLs = new ArrayList<String>();
	
	/**
	 * Each entry is a series literal such as "{name:'',data: [1.5,null,2.0]}".
	 */
	private ArrayList<String> graphData = new ArrayList<String>();
	/**
	 * Each entry holds the x-axis labels joined with "@", for example "2020-1@2020-2".
	 */
	private ArrayList<String> graphKey = new ArrayList<String>();
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the view, which is where
	 * runJavaScript posts its label updates.
	 */
	private Handler uiHandler = new Handler();
	
	public GraphLayout(Context context) {   
		super(context);
		init(context);
	}
	
	/**
	 * XML inflation uses this constructor; both constructors finish in init.
	 */
	public GraphLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	public void init(Context context){
		this.context = context;
		currentXzqhId = getResources().getString(R.string.cq_xzqh_id);
		Log.i("GraphLayout....", this.context.getClass().getName());
		zbjsView = new ZbjsView(context);
		// Passing this as root attaches the inflated children to this layout, which lets the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.graph, this);
		absSxTv = findViewById(R.id.sxjdl_textView);
		tbSxTv = findViewById(R.id.sxtb_textView);
		themeMcTv = findViewById(R.id.thememc_textView);
		meanTv = findViewById(R.id.zbmean_textView);
		newDataTv = findViewById(R.id.newestdata_textView);
		newDataDescTv = findViewById(R.id.newesttime_textView);
		scIv = findViewById(R.id.scImage);
		zbjsTv = findViewById(R.id.zbjs_textView);
		tjfwTv = findViewById(R.id.tjfw_textView);
		fxIv = findViewById(R.id.fxImage);
		//把收藏按钮放出来
		if(this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryjdsjactivity)) || 
				this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_queryndsjactivity)) ||
				this.context.getClass().getSimpleName().equals(getResources().getString(R.string.tag_searchactivity))){
			// Shown only when the host context's simple class name equals one of the three tag
			// strings; INVISIBLE keeps the button's space in the row otherwise.
			scIv.setVisibility(View.VISIBLE);
		}else{
			scIv.setVisibility(View.INVISIBLE);
		}

		initWebview();
		//设置事件
		absSxTv.setOnClickListener(sxOnClickEvent);
		// Both tabs share one listener, which tells them apart by view id.
		tbSxTv.setOnClickListener(sxOnClickEvent);
		scIv.setOnClickListener(scOnClickEvent);
		zbjsTv.setOnClickListener(zbjsOnClickEvent);
		tjfwTv.setOnClickListener(tjfwOnClickEvent);
		fxIv.setOnClickListener(fxIvOnClickEvent);
		// The panel animations must exist before either panel button is tapped.
		initAnimation();
	}
	
	private void initWebview(){
		webView = findViewById(R.id.zb_webView);
		WebSettings settings = webView.getSettings(); 
        // 设置 WebView 是否支持变焦 
        settings.setSupportZoom(true); 
        // 缩放 
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        // 支持 JavaScript 
        settings.setJavaScriptEnabled(true); 
        // 设置 WebView 是否使用预览模式加载界面
        settings.setLoadWithOverviewMode(true); 
        //自适应屏幕大小，无左右滚动条
        settings.setUseWideViewPort(false);
        
        // Sends the page's console output to logcat.
        webView.setWebChromeClient(new DefualtWebChromeClient());
        // Back steps through the WebView history first; returning false when there is no history
        // leaves the key to the host.
        webView.setOnKeyListener(new OnKeyListener() {
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		boolean handled = false;
        		if (event.getAction() == KeyEvent.ACTION_DOWN
        				&& keyCode == KeyEvent.KEYCODE_BACK
        				&& webView.canGoBack()) {
        			webView.goBack();
        			handled = true;
        		}
        		return handled;
        	}
        	
        });
        // The page reaches runJavaScript as window.myjs to report a selected point.
        webView.addJavascriptInterface(new runJavaScript(), "myjs");
	}
	
	//动画切换
	public void initAnimation(){
		//默认从下向上
		//RELATIVE_TO_SELF相对自己的高度的百分比
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		// Starts one full own height below its place and slides up over 500 ms.
		showAction.setDuration(500);
		
		//从上到下
		hideAction =  new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,  
	                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,  
	                0f, Animation.RELATIVE_TO_SELF, 1f);
		// Mirror of showAction: slides from its place down by one own height over 500 ms.
		hideAction.setDuration(500);
	}
	
	//初始化收藏参数
	public ArrayList<String> initScArgs(){
		// Order is fixed: id, theme name, indicator name, category, raw JSON; category is null
		// unless showGraphForJdNd supplied it.
		ArrayList<String> args = new ArrayList<String>();
		args.add(currentZbId);
		args.add(currentThemeMc);
		args.add(currentZbMc);
		args.add(currentCategoryMc);
		args.add(currentZbData);
		return args;
	}
	
	//判断是否已经收藏了
	public boolean ifAlreadySc(String zbId){
		// Counts saved favourites with this id and reads the "COUNT" column of the first row; any
		// non-zero count means already saved.
		Boolean b = false;
		String[] args = {zbId};
		SczbDao scDao = new SczbDao(context);
		ArrayList<Map<String, String>> al = scDao.getDataCount(args);
		int count = Integer.valueOf((al.get(0)).get("COUNT"));
		if(count != 0){
			b = true;
		}
		return b;
	}

	//事件
	//底部绝对，同比按钮事件
	View.OnClickListener sxOnClickEvent = new View.OnClickListener() {
		
		public void onClick(View v) {
			Log.i("meanLs.size()--->", String.valueOf(meanLs.size()));
			Log.i("SX_INDEX--->", String.valueOf(SX_INDEX));
			// Switching happens only when both series exist; with a single series its tab stays
			// selected at index 0.
			if(meanLs.size()==2){
				 // Tapping the tab that is already selected does nothing, so the page is not
				 // reloaded; tapping year-on-year while at 0 sets index 1, swaps colours and
				 // reloads with flag 1.
				 if(v.getId() == absSxTv.getId() && SX_INDEX != 0){
					SX_INDEX = 0;
					absSxTv.setBackgroundResource(R.color.blue);
					tbSxTv.setBackgroundResource(R.color.Grey);
					//切换折线图界面，清除之前交互数据
					showHtml(0);
				}else if(v.getId() == tbSxTv.getId()  && SX_INDEX != 1){
					SX_INDEX = 1;
					tbSxTv.setBackgroundResource(R.color.blue);
					absSxTv.setBackgroundResource(R.color.Grey);
					showHtml(1);
				}
			}
		}
	};
	
	//收藏按钮事件
	View.OnClickListener scOnClickEvent = new  View.OnClickListener() {
		
		public void onClick(View v) {
			// Checking first makes a second tap show the already-saved message instead of
			// inserting a duplicate row.
			if(ifAlreadySc(currentZbId)){
				Toast toast = Toast.makeText(context.getApplicationContext(), R.string.already_sc_zb, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
			}else{
				ArrayList<String> args = initScArgs();
				SczbDao scDao = new SczbDao(context);
				scDao.savaDataToDb(args);
				Toast toast = Toast.makeText(context.getApplicationContext(), R.string.sc_sucess, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0); 
				toast.show();
			}
		}
	};
	
	//指标解释按钮事件
	View.OnClickListener zbjsOnClickEvent = new  View.OnClickListener(){
		
		// currentZbDesc is set by initGraphData, so a record must have been parsed before this
		// button is tapped.
		public void onClick(View v) {
			//还原上次点击内容
			TextView detailTv = zbjsView.getZbjsTv();
			String zbjsStr;
			if(!currentZbDesc.trim().equals("")){
				zbjsStr = currentZbDesc;
			}else{
				zbjsStr = context.getResources().getString(R.string.zbjs_null_msg);
			}
			detailTv.setText(zbjsStr);
			
			// 父父View,获得最外层的View
			contentContainer = (FrameLayout)getParent().getParent();
			// The panel can have only one parent, so it must have been removed through its back
			// button before it is added again.
			contentContainer.addView(zbjsView);
			zbjsView.startAnimation(showAction);
			ImageView zbjsBack = zbjsView.getZbjsBack();
			// The listener is replaced on each open and removes the panel from the container
			// recorded just above.
			zbjsBack.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					zbjsView.startAnimation(hideAction);
					contentContainer.removeView(zbjsView);
				}
			});
		}
	};
	
	//统计范围按钮事件
	View.OnClickListener tjfwOnClickEvent = new  View.OnClickListener(){
		
		// Same flow as the explanation button, but it fills the shared panel with the
		// statistical-range text.
		public void onClick(View v) {
			//弹出指标解释详细框
			//还原上次点击内容
			TextView detailTv = zbjsView.getZbjsTv();
			String zbjsStr;
			if(!currentZbRange.trim().equals("")){
				zbjsStr = currentZbRange;
			}else{
				zbjsStr = context.getResources().getString(R.string.zbjs_null_msg);
			}
			detailTv.setText(zbjsStr);
			
			// 父父View,获得最外层的View
			contentContainer = (FrameLayout)getParent().getParent();
			contentContainer.addView(zbjsView);
			zbjsView.startAnimation(showAction);
			ImageView zbjsBack = zbjsView.getZbjsBack();
			zbjsBack.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					zbjsView.startAnimation(hideAction);
					contentContainer.removeView(zbjsView);
				}
			});
		}
	};
	
	//分享按钮事件
	View.OnClickListener fxIvOnClickEvent = new  View.OnClickListener() {
		
		// Captures this view's drawing cache as a bitmap, writes it under a fixed directory, then
		// opens the share dialog with that local file and a URL built from the same file name.
		public void onClick(View v) {
			View content = GraphLayout.this;   
	        content.setDrawingCacheEnabled(true);   
	        content.buildDrawingCache();   
	        Bitmap bmp = content.getDrawingCache();
	        String screenCaptureDirPath = "mnt/sdcard/com.rensaza.csdb.sjzx";
	        File screenCaptureDir = new File(screenCaptureDirPath);
	        if(!screenCaptureDir.exists()){
	        	screenCaptureDir.mkdirs();
	        }
	        // A random UUID name keeps each capture from overwriting an earlier one.
	        String picName = UUID.randomUUID().toString();
	        picName += ".jpg";
	        // The URL is the share_url resource followed by the generated file name; the picture
	        // itself is shared from localPicPath.
	        String shareUrl = getResources().getString(R.string.share_url)+picName;
	        localPicPath = screenCaptureDirPath+"/"+picName;
	        File file = new File(localPicPath);

	        FileOutputStream out = null;
	        try
	        {
	        	out = new FileOutputStream(file);   
	        	bmp.compress(Bitmap.CompressFormat.PNG, 100, out);  
	        	
	        	out.flush();
	        	// Closed before the share dialog opens, so the image file is complete when it is
	        	// read.
	        	out.close();
	        }
	        catch (Exception e)
	        {
	        	// A write failure closes the file and opens no share dialog for a missing picture.
	        	e.printStackTrace();
	        	try { if (out != null) out.close(); } catch (Exception closeError) { }
	        	return;
	        }
	        
	        ShareSDK.initSDK(context);
	        OnekeyShare oks = new OnekeyShare();
			//关闭sso授权
			oks.disableSSOWhenAuthorize(); 
			oks.setTitle(getResources().getString(R.string.sjqx_title));
			oks.setTitleUrl(shareUrl);
			oks.setText(getResources().getString(R.string.share_text));
			oks.setImagePath(localPicPath);
			oks.setSilent(true);
			// 启动分享GUI
			oks.show(context);
		}
	};
	
	//显示折线图
	public void showGraph(String zbData){
		// Always shows the page with flag 0, but the series comes from SX_INDEX, which is not
		// reset here; call initSxIndex first when the new record may have fewer series, or
		// showHtml reads past the lists.
		currentZbData = zbData;
		initGraphData();
		//设置样式，执行交互
		showHtml(0);
	}
	
	//专供于季度，年度，搜索页面显示折线图
	public void showGraphForJdNd(String zbData,String categoryMc){
		// Same as showGraph, and also records the category saved with a favourite.
		currentCategoryMc = categoryMc;
		currentZbData = zbData;
		initGraphData();
		//设置样式，执行交互
		showHtml(0);
	}
	
	//解析指标数据，生成绝对、同比折线图数据
	public void initGraphData(){
		// Cleared first so the lists hold only the new record's series.
		meanLs.clear();	
		newDataLs.clear();
		newDataDescLs.clear();
		graphData.clear();
		graphKey.clear();
		
		try {
			//所有的指标信息
			JSONObject dataJson = new JSONObject(currentZbData);
			// A missing key throws JSONException, caught at the end, so fields after it keep their
			// earlier values.
			currentThemeMc = dataJson.getString("themename");
			currentZbId = dataJson.getString("indicatrixId");
			currentZbMc = dataJson.getString("indicatrixName");
			currentZbDesc = dataJson.getString("indicatrixdesc");
			currentZbRange = dataJson.getString("statisticalrange");
			currentZdZbMc = currentThemeMc + ">" + currentZbMc;
			
		    // optJSONObject yields null when the key is missing or not an object; the series is
		    // then skipped and its tab hidden.
		    if(dataJson.optJSONObject("absolutList") != null){
				//绝对
				JSONObject absolutObj = dataJson.getJSONObject("absolutList");
				// The meaning text sits at the top level of the record, not inside absolutList.
				String currentAbsMean = dataJson.getString("absolutMean");
				String currentAbsNewestData = absolutObj.getString("newestData");
				String currentAbsNewestDataDesc = absolutObj.getString("newestDataDesc");
				JSONArray absolutArr = absolutObj.getJSONArray("nameValuePair");
				String currentAbsData = "{name:'',data: [";
				String currentAbsKey = "";
				// Example: values "1.5", "-", "2" with years 2020 and months 1 to 3 build
				// "{name:'',data: [1.5,null,2.0]}" and "2020-1@2020-2@2020-3".
				for(int i = 0; i < absolutArr.length(); i++) {
					JSONObject absItem = absolutArr.getJSONObject(i);
					String absValueStr = absItem.getString("value");
					Double absValue;
					//数据为“-”，写成null，为了webview不显示0
					if(absValueStr.equals("-")){
						// A null Double concatenates as "null", giving the chart a gap.
						absValue = null;
					}else{
						// Any other non-numeric text throws NumberFormatException, which the
						// JSONException catch does not handle.
						absValue = Double.valueOf(absValueStr);
					}
					String absKey = getKey(absItem);
					// Only the last element closes the array, so no trailing separator is written.
					if(i != absolutArr.length() - 1){
						currentAbsData += absValue + ",";
						currentAbsKey += absKey + "@";
					}else{
						currentAbsData += absValue + "]}";
						currentAbsKey += absKey;
					}
				}
				// Appended to all five lists together to keep their indexes in step.
				meanLs.add(currentAbsMean);
				newDataLs.add(currentAbsNewestData);
				newDataDescLs.add(currentAbsNewestDataDesc);
				graphData.add(currentAbsData);
				graphKey.add(currentAbsKey);
				absSxTv.setVisibility(View.VISIBLE);
		    }else{
				absSxTv.setVisibility(View.GONE);
		    }
		    
		    if(dataJson.optJSONObject("tongBiList") != null){
				//同比
				JSONObject tongBiObj = dataJson.getJSONObject("tongBiList");
				// Same build as the absolute series, appended after it.
				String currentTbMean = dataJson.getString("tongBiMean");
				String currentTbNewestData = tongBiObj.getString("newestData");
				String currentTbNewestDataDesc = tongBiObj.getString("newestDataDesc");
				JSONArray tbArr = tongBiObj.getJSONArray("nameValuePair");
				String currentTbData = "{name:'',data: [";
				String currentTbKey = "";
				for(int i = 0; i < tbArr.length(); i++) {
					JSONObject tbItem = tbArr.getJSONObject(i);
					String tbValueStr = tbItem.getString("value");
					Double tbValue;
					//数据为“-”，写成null，为了webview不显示0
					if(tbValueStr.equals("-")){
						tbValue = null;
					}else{
						tbValue = Double.valueOf(tbValueStr);
					}
					String tbKey = getKey(tbItem);
					if(i != tbArr.length() - 1){
						currentTbData += tbValue + ",";
						currentTbKey += tbKey + "@";
					}else{
						currentTbData += tbValue + "]}";
						currentTbKey += tbKey;
					}
				}
				
				meanLs.add(currentTbMean);
				newDataLs.add(currentTbNewestData);
				newDataDescLs.add(currentTbNewestDataDesc);
				graphData.add(currentTbData);
				graphKey.add(currentTbKey);
				tbSxTv.setVisibility(View.VISIBLE);
				
		    }else{
				tbSxTv.setVisibility(View.GONE);
		    }
		    //初始化切换了上方和下方菜单，绝对，同比背景会有问题
			if (dataJson.optJSONObject("absolutList") != null
					&& dataJson.optJSONObject("tongBiList") != null) {
				// With both series, absolute starts highlighted to match index 0; with one, only
				// that tab is highlighted.
				absSxTv.setBackgroundResource(R.color.blue);
				tbSxTv.setBackgroundResource(R.color.Grey);
			}else if(dataJson.optJSONObject("absolutList") != null){
				absSxTv.setBackgroundResource(R.color.blue);
			}else if(dataJson.optJSONObject("tongBiList") != null){
				tbSxTv.setBackgroundResource(R.color.blue);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns "year-monthOrQuarter", or just the year when monthOrQuarter is empty or missing;
	 * year 2020 with quarter 3 gives "2020-3", and a missing year gives an empty key.
	 */
	public String getKey(JSONObject jsonObj){
		StringBuffer keyBuffer = new StringBuffer("");
		try {
			String year = jsonObj.getString("year");
			if(!jsonObj.optString("monthOrQuarter").equals("")){
				String monthOrQuarter = jsonObj.getString("monthOrQuarter");
				keyBuffer.append(year);
				keyBuffer.append("-");
				keyBuffer.append(monthOrQuarter);
			}else{
				keyBuffer.append(year);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return keyBuffer.toString();
	}
		
	
	/**
	 * Reads the entry at SX_INDEX; flag is only passed to the page as currentFlag.
	 */
	public void showHtml(int flag){
		//设置指标主题名称
		themeMcTv.setText(currentZdZbMc);		
		
		//设置纵向分析
		//纵向分析判断字体大小
		if (meanLs.get(SX_INDEX).length() > 8) {
			// A meaning longer than 8 characters, for example 9, drops to 14sp so it fits.
			meanTv.setTextSize(14f);
		}else{
			meanTv.setTextSize(16f);
		}
		meanTv.setText(meanLs.get(SX_INDEX));
		newDataTv.setText(newDataLs.get(SX_INDEX));
		newDataDescTv.setText(newDataDescLs.get(SX_INDEX));
		
		//注册设置高度，宽度，fontSize，lineWidth，pointRadius
		setHtmlScale();
		
		//注册绝对或同比的数据
		webView.addJavascriptInterface(graphData.get(SX_INDEX),"resultDataObj");
		// Registered before loadUrl because injected objects become visible to the page only after
		// it loads again.
		webView.addJavascriptInterface(graphKey.get(SX_INDEX), "xAxisDataObj");
		webView.addJavascriptInterface(flag, "currentFlag");
		webView.loadUrl(getResources().getString(R.string.line_graph_html));
		webView.requestFocus();
	}
	
	/**
	 * Converts density to a scale of densityDpi/160, so 240 dpi gives 1.5, and registers the chart
	 * size and stroke sizes in pixels.
	 */
	public void setHtmlScale(){
		//当前dpi
		DisplayMetrics dm = new DisplayMetrics();  
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        wm.getDefaultDisplay().getMetrics(dm); 
        int densityDpi = dm.densityDpi;
        //120,160,240
        Log.e("GraphLayout.....", "densityDpi=======" + densityDpi);
        //120:0.75;160:1;240:1.5
        float scale = (float) densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        
        //宽度，高度
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        
        //标题高度
        int otherHeight = 300;
        int divWidth = screenWidth;
        // Subtracts 300dp of other UI; at scale 1.5 and height 1920 this gives 1920 - 450 = 1470.
        int divHeight = screenHeight - (int)(otherHeight * scale + 0.5f);
        
        Log.e("  DisplayMetrics(222)", "divWidth=" + divWidth + "; divHeight=" + divHeight);
        
        webView.addJavascriptInterface(divHeight, "heightObj");
		webView.addJavascriptInterface(divWidth, "widthObj");
		
		//注册fontSize，lineWidth，pointRadius
		int fontSize = Integer.parseInt(getResources().getString(R.string.graphFontSize));
		int lineWidth = Integer.parseInt(getResources().getString(R.string.graphLineWidth));
		int pointRadius = Integer.parseInt(getResources().getString(R.string.graphPointRadius));
        
		//dp转px
		int fontSizeNum = (int) (fontSize * scale + 0.5f); 
		int lineWidthNum = (int) (lineWidth * scale + 0.5f);
		int pointRadiusNum = (int) (pointRadius * scale + 0.5f);
		// Fixed 24dp vertical margin, 36px at scale 1.5.
		int marginY = (int) (24 * scale + 0.5f);
		
		Log.e("  DisplayMetrics(222)", "fontSizeNum=" + fontSizeNum
				+ "; lineWidthNum=" + lineWidthNum + "; pointRadiusNum="
				+ pointRadiusNum );
		
		webView.addJavascriptInterface(fontSizeNum, "fontSizeObj");
		webView.addJavascriptInterface(lineWidthNum, "lineWidthObj");
		webView.addJavascriptInterface(pointRadiusNum, "pointRadiusObj");
		webView.addJavascriptInterface(marginY, "marginY");
	}
	
	public void cleanWebview(){
		// Guards against a layout where the WebView was never found.
		if(webView != null){
			webView.loadUrl("");
		}
	}
	
	//重置绝对、同比索引
	public void initSxIndex(){
		// SX_INDEX is static, so this resets the selection for every instance; the next showHtml
		// then reads the first series.
		SX_INDEX = 0;
	}
	
	/**
	 * Logs both forms of page console messages at info level, then defers to the default handling.
	 */
	private class DefualtWebChromeClient extends WebChromeClient {
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			
			String message = consoleMessage.message();
			int lineNumber = consoleMessage.lineNumber();
			String sourceID = consoleMessage.sourceId();
			String messageLevel = String.valueOf(consoleMessage.messageLevel());
			Log.i("[WebView]", String.format("[%s] sourceID: %s lineNumber: %d message: %s",
					messageLevel, sourceID, lineNumber, message));
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Log.i("[WebView]", String.format("sourceID: %s lineNumber: %d message: %s",
					sourceID, lineNumber, message));
			super.onConsoleMessage(message, lineNumber, sourceID);
		}

	}
	
	//供网页脚本回调，显示选中点的数值和时间
	final class runJavaScript{
		/**
		 * xStr is the tapped point's axis label and yStr its value; they replace the latest-value
		 * labels until the next showHtml.
		 */
		public  void runOnAndroidJavaScript(final String xStr,final String yStr){
			// The page calls this off the UI thread, so the label updates are posted to uiHandler,
			// which was created on the thread that built the view.
			uiHandler.post(new Runnable() {
				public void run() {
					newDataTv.setText(yStr);
					newDataDescTv.setText(xStr);
				}
			});
		}
	}
	
}
