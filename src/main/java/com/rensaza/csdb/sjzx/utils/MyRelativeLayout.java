/*
 * A title bar inflated from R.layout.sjqx_head. It shows the current qx title, with left and right
 * buttons that step through the selected qx values. It also has a back button and a button that
 * opens MainTitleRightActivity. The host Context must implement SjqxglHeadListener, which is told
 * of back presses and qx changes. Tapping sjqxsHeadBtn or dragging down over the bar adds a
 * MySjqxglView panel to the bar's grandparent FrameLayout. Closing the panel removes it, refreshes
 * the buttons, and notifies the host only if the current qx changed. The qx state lives in
 * MySharedPreferences: a joined string of selected indexes, the current value, and a copy saved
 * per host activity when the panel opens.
 */
package com.rensaza.csdb.sjzx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensaza.csdb.sjzx.R;
import com.rensaza.csdb.sjzx.business.MainTitleRightActivity;
import com.rensaza.csdb.sjzx.business.QueryGlActivity;
import com.rensaza.csdb.sjzx.business.QueryJdsjActivity;
import com.rensaza.csdb.sjzx.business.QueryJqdbActivity;
import com.rensaza.csdb.sjzx.business.QueryJzsjActivity;
import com.rensaza.csdb.sjzx.business.QueryNdsjActivity;
import com.rensaza.csdb.sjzx.business.QuerySsmlActivity;
import com.rensaza.csdb.sjzx.business.QueryZxfbActivity;

//自定义title
public class MyRelativeLayout extends RelativeLayout implements View.OnClickListener, MySjqxglViewListener,View.OnTouchListener{

	private static final String TAG = "MyRelativeLayout";
	private Button sjqxsHeadBtn;
	private Button leftBtn;
	private Button rightBtn;
	private Button HeadMoreBtn;
	private Button head_back;
	private Context context;
	private SjqxglHeadListener sjqxglHead;
	private Animation showHeadAction;
	private Animation hideHeadAction;
	/**
	 * Created on the first show and reused by later shows.
	 */
	MySjqxglView mySjqxglView;
	private TextView currentSjqxTitle;
	private MySharedPreferences mySP;
	private String activityName;//记录哪个界面启动的sjqxgl布局头。
	/**
	 * Set by sjqxglShow; sjqxglBack removes the panel from it, so a show must come before any
	 * back.
	 */
	FrameLayout contentContainer;

	/**上一次触点坐标*/
	private float startPositionY;

	/**下拉的物理距离*/
	private static final int MOVE_DIS = 50;
	/**
	 * Makes one drag open the panel only once; reset on each ACTION_DOWN.
	 */
	private boolean isShow = false;
	private boolean showDragDown = false;

	public MyRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		mySP = new MySharedPreferences(context);
		// Passing this as the root attaches the inflated children to this layout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.sjqx_head, this);//加载xml
		sjqxsHeadBtn = this.findViewById(R.id.sjqxsHeadBtn);
		sjqxsHeadBtn.setOnClickListener(this);//设置图片点击触发
		head_back = this.findViewById(R.id.head_back);
		head_back.setOnClickListener(this);
		head_back.setOnTouchListener(dropOnTouchEvent);
		leftBtn = this.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		rightBtn = this.findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		HeadMoreBtn = this.findViewById(R.id.sjqxHeadSearchBtn);
		HeadMoreBtn.setOnClickListener(this);
		currentSjqxTitle = this.findViewById(R.id.currentSjqxTitle);
		// The host must implement SjqxglHeadListener, or this cast throws ClassCastException
		// during construction.
		sjqxglHead = (SjqxglHeadListener) context;
		// The host's class name serves as the preference key for the qx value saved when the panel
		// opens.
		activityName = context.getClass().getName();
		setOnTouchListener(this);//下拉打开区县管理
		initAnimation();
	}

	/**
	 * Called after initLeftRight in refreshMyRelativeLayout, so the left and right buttons end up
	 * gone whatever initLeftRight chose.
	 */
	private void hideButton(){
		sjqxsHeadBtn.setVisibility(View.GONE);
		leftBtn.setVisibility(View.GONE);
		rightBtn.setVisibility(View.GONE);
		HeadMoreBtn.setVisibility(View.VISIBLE);
	}

	
    private void initAnimation(){
    	showHeadAction = AnimationUtils.loadAnimation(context, R.anim.push_top_in);
		hideHeadAction = AnimationUtils.loadAnimation(context, R.anim.push_top_out);
    }

	public Button getButtonHeadBack(){
		return head_back;
	}

	/**
	 * 刷新MyRelativeLayout
	 */
	public void refreshMyRelativeLayout(){
		initLeftRight();
		hideButton();
		// Removes the panel content from the activity; if the content sits inside a MySjqxglView,
		// the whole wrapper is removed instead.
		View view = ((Activity) context).findViewById(R.id.sjqxgl_content);
		if (view != null) {
			if (view.getParent() instanceof MySjqxglView) {
				MySjqxglView mySjqxglView = (MySjqxglView) view.getParent();
				ViewGroup parent = (ViewGroup) mySjqxglView.getParent();
				parent.removeView(mySjqxglView);
			} else {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
		}
	}

	View.OnTouchListener dropOnTouchEvent = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent arg1) {
			Button button = (Button) v;
			button.setBackgroundResource(R.drawable.back_2);
			// Returning false lets the normal click handling still run after the background swap.
			return false;
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sjqxsHeadBtn://左上角的区县按钮
			sjqxglShow();
			break;
		case R.id.head_back://返回
			sjqxglHead.onHeadBack();
			break;
		case R.id.leftBtn:
			changeQxTitle(0);
			break;
		case R.id.rightBtn:
			changeQxTitle(1);
			break;
		case R.id.sjqxHeadSearchBtn:
			HeadMoreBtn.setBackgroundResource(R.drawable.zoom_select);
			showDragDown = true;
			Intent intent = new Intent(context, MainTitleRightActivity.class);
			context.startActivity(intent);
			break;
		}
	}

	public boolean getIfShowDragDown(){
		return showDragDown;
	}
	public void setIfShowDragDown(boolean b){
		this.showDragDown = b;
	}

	/**
	 * 点击区县出现的布局,
	 */
	private void sjqxglShow(){
		contentContainer = (FrameLayout) this.getParent().getParent();
		// Saves the current qx under the host's key, so sjqxglBack can tell whether a different
		// one was picked.
		mySP.put(activityName, mySP.getCurrentQx());
		if(mySjqxglView == null){
			mySjqxglView = new MySjqxglView(context);
		}
		mySjqxglView.setMyRelativeLayout(this);
		mySjqxglView.setBackgroundResource(R.color.sjqxglContentBg);
		Button sjqxglBack = mySjqxglView.getSjqxglBack();
		// The listener is set again on every show, so it always refers to this bar.
		sjqxglBack.setOnClickListener(new OnClickListener() {//调用自己，关掉区县设置。
			
			@Override
			public void onClick(View v) {
				sjqxglBack();
			}
		});
		// The panel is added before its animation starts, since an animation on a detached view
		// would not be seen.
		contentContainer.addView(mySjqxglView);
		mySjqxglView.startAnimation(showHeadAction);
		mySjqxglView.createSelectedQxView();
	}
	/**
	 * Sjqxgl返回处理
	 */
	public void sjqxglBack() {
		
		mySjqxglView.startAnimation(hideHeadAction);
		contentContainer.removeView(mySjqxglView);
		refreshMyRelativeLayout();
		// The host is notified only when the current qx differs from the value saved at open time.
		if(!mySP.getCurrentQx().equals(mySP.get(activityName))){
			sjqxglHead.onSjqxglBack();
		}
	}

	/**
	 * 在有多个选定的区县情况下，按左右按钮，切换区县
	 */
	private void changeQxTitle(int direction) {
		// Finds the current qx's index i among the selected values and moves to i - 1 or i + 1
		// without a range check. It relies on the left button being hidden at the first value and
		// the right button at the last.
		String selectedQxs = mySP.getSelectedQxs();
		String[] selectedQxArr = selectedQxs.split(mySP.getSplitFlag());
		String nextQx = null;
		String currentQx = mySP.getCurrentQx();
		int i = -1;
		boolean searching = true;
		int qxArrLength = selectedQxArr.length;
		for (int j = 0; j < qxArrLength && searching; j++) {
			if(selectedQxArr[j].equals(currentQx)){
				searching = false;
				i = j;
			}
		}
		// If the current qx is not among the selected values, nothing changes.
		if(!searching){
			Message msg = new Message();
			if (direction == 0) {// 切换到左边的区县
				nextQx = selectedQxArr[i - 1];
				//i是当前选定的区县，nextQx是当前选定区县的前一个
				if (i == 1) {
					// E.g. three values with the current one at i = 1: moving left lands on index
					// 0, so code 3 hides the left button.
					msg.what = 3;//新区县下标为0，则隐藏左边按钮
				} else {
					msg.what = 4;//显示左右2个按钮
				}
			} else {// 切换到右边的区县
				nextQx = selectedQxArr[i + 1];
				// E.g. three values with i = 1: moving right lands on index 2, the last one, so
				// code 5 hides the right button.
				if (i == qxArrLength - 2) {
					msg.what = 5;//到了最后一个区县
				} else {
					msg.what = 4;//显示左右2个按钮
				}
			}
			// Stored before the message is sent, so setTitle in the handler reads the new value.
			mySP.setCurrentQx(nextQx);
			msg.obj = nextQx;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 设置区县头Title
	 */
	private void setTitle() {
		String currentQx = mySP.getCurrentQx();
		String[] sjqxArr = mySP.getSjqxArr();
		String defValue = mySP.getDefValue();
		String selectedQxs = mySP.getSelectedQxs();
		String splitFlag = mySP.getSplitFlag();
		StringBuffer sb = new StringBuffer();
		// When no current qx is stored, the first selected value becomes current; if nothing is
		// selected either, the title is set empty.
		if (currentQx.equals(defValue)) {// 没有选定区县
			if (!selectedQxs.equals(defValue)) {
				String[] selectedQxArr = selectedQxs.split(splitFlag);
				sb.append(sjqxArr[Integer.parseInt(selectedQxArr[0])]);
				mySP.setCurrentQx(selectedQxArr[0]);
			}
		} else {
			// The stored current value is an index into the full array from getSjqxArr.
			sb.append(sjqxArr[Integer.parseInt(currentQx)]);
		}
		currentSjqxTitle.setText(sb.toString());
	}
	
	/**
	 * 因要将这个头文件展示在不同界面，根据界面的类名，显示不同的title名
	 */
	public void setTitleByTag(){
		// Hosts not listed here keep whatever title the bar already shows.
		if(context instanceof QueryJqdbActivity){
			currentSjqxTitle.setText("镇街数据");
		}else if(context instanceof QueryJzsjActivity){
			currentSjqxTitle.setText("区县数据");
		}else if(context instanceof QuerySsmlActivity){
			currentSjqxTitle.setText("企业信息");
		}else if(context instanceof QueryGlActivity){
			currentSjqxTitle.setText("统计宣传");
		}else if(context instanceof QueryJdsjActivity){
			currentSjqxTitle.setText("进度数据");
		}else if(context instanceof QueryNdsjActivity){
			currentSjqxTitle.setText("年度数据");
		}else if(context instanceof QueryZxfbActivity){
			currentSjqxTitle.setText("最新发布");
		}
		
	}
	
	/**
	 * 初始化：判断左右两按钮是否显示
	 */
	private void initLeftRight() {
		String currentQx = mySP.getCurrentQx();
		String selectedQxs = mySP.getSelectedQxs();
		String[] selectedQxArr = selectedQxs.split(mySP.getSplitFlag());
		int index = -1;
		boolean searching = true;
		int qxArrLength = selectedQxArr.length;
		// With a single value both buttons become INVISIBLE, so they keep their layout space; a
		// selection string without the split flag also yields one value.
		if(1 == qxArrLength){
			leftBtn.setVisibility(View.INVISIBLE);
			rightBtn.setVisibility(View.INVISIBLE);
		} else {
			for (int i = 0; i < qxArrLength && searching; i++) {
				if(currentQx.equals(selectedQxArr[i])){
					searching = false;
					index = i;//记录当前的区县是第几个了
				}
			}
			// If the current qx is not found, the buttons keep their earlier visibility.
			if(!searching){
				if (index == 0) {//选中第1个，则隐藏左边按钮
					leftBtn.setVisibility(View.GONE);
					rightBtn.setVisibility(View.VISIBLE);
				} else if (index == qxArrLength - 1) {//选中最后一个，则隐藏右边按钮
					leftBtn.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.GONE);
				} else {//选中中间，则全显示
					leftBtn.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 切换区县后更新左右按钮和标题，并通知界面
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3://当前区县下标为0，则隐藏左边按钮
				leftBtn.setVisibility(View.GONE);
				rightBtn.setVisibility(View.VISIBLE);
				setTitle();//设置标题
				break;
			case 4://显示左右2个按钮
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.VISIBLE);
				setTitle();//设置标题
				break;
			case 5://当前区县下标为最后，则隐藏右边按钮
				leftBtn.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
				setTitle();//设置标题
				break;
			default:
				break;
			}
			// The host is notified for every message, including codes not matched above.
			sjqxglHead.onSjqxglBack();
		}
	};
	
	@Override
	public void hideMySjqxglView() {
		// Lets the panel close itself through the same path as its back button.
		sjqxglBack();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// Returning true for this layout's own touches keeps the later ACTION_MOVE events coming.
		if(v instanceof MyRelativeLayout){
			result = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startPositionY = event.getY();
				isShow = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float currentPositionY = event.getY();
				// E.g. down at y 20 and move to y 75: 55 is more than 50, so the panel opens once.
				if (currentPositionY - startPositionY > MOVE_DIS && !isShow) {
					sjqxglShow();
					isShow = true;
				}
				break;
			default:
				break;
			}
		}
		return result;
	}


	public Button getHeadMoreBtn() {
		return HeadMoreBtn;
	}


	public void setTitle(String val) {
		// Guards against a call made before init has found the title view.
		if (currentSjqxTitle != null)
			currentSjqxTitle.setText(val);
	}
	
}
