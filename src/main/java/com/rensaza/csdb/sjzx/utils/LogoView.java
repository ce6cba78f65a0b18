/*
 * Plays a boot slideshow of three logo pictures over a bottom strip, sliding from one picture to
 * the next and then opening the tab page. initLogoView computes the same layout as the static
 * version and then starts a worker thread running run(). That thread waits two seconds on each
 * picture, then moves the shared offset mainX in 20 ms frames and requests redraws with
 * postInvalidate. onDraw places the pictures side by side at mainX, mainX + screenWidth and mainX
 * + 2 * screenWidth, so the offset alone decides which picture shows. The loop ends when the last
 * picture has had its wait, when the skip text is tapped, or when the view is detached; each of
 * these clears isPlayPic and interrupts the thread.
 */
package com.rensaza.csdb.sjzx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.rensaza.csdb.sjzx.MainActivity;
import com.rensaza.csdb.sjzx.R;

public class LogoView extends View implements Runnable {

	private static String TAG = "LogoView";

	/**
	 * 手机开机启动页面的图片资源
	 */
	private int[] logoMainPics = { R.drawable.logo_1, R.drawable.logo_2,
			R.drawable.logo_3 };
	
	// 底图资源
	private int bootomPic = R.drawable.logo_bottom;
	// 手机屏幕宽度
	private int screenWidth;
	// 手机屏幕高度
	private int screenHeight;
	/**
	 * Height of each scaled logo picture and the y of the strip: the usable screen height minus
	 * the strip height.
	 */
	private int logoMainPicHeight;
	// 图片资源循环的游标
	private int index;
	/**
	 * 是否继续播放开机页面中的图片资源,控制播放{@link #run}的开关
	 */
	private volatile boolean isPlayPic;
	/**
	 * 是否正在执行切换动画
	 */
	private boolean isAnimation;

	// 动画已执行的帧数，超过25帧结束本次动画
	private int count;

	// 动画线程
	private Thread logoThread;

	// 画图片资源的
	private Bitmap[] logoMainBitmap;

	// 画底图的资源
	private Bitmap bootomBitmap;
	private Paint paint;

	// ------文字部分------------------
	private TextPaint textPaint;
	private String gotoText;

	private int timeX;
	private int timeY;

	/**
	 * 每次画运动画面图片资源的X坐标，在动画运动时，每次都是偏移一点点的
	 */
	private int mainX;
	/**
	 * 文字基线的X坐标
	 */
	private int gotoTextBaseX;
	/**
	 * 文字基线的y坐标
	 */
	private int gotoTextBaseY;
	/**
	 * 文字范围区域，用于判断是否点击了文字
	 */
	private RectF rect;

	private int baseTextSize;

	public LogoView(Context context) {
		super(context);
		initLogoView(context);
	}

	public LogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLogoView(context);
	}
	/**
	 * logo动画的数据初始化
	 */
	private void initLogoView(Context context) {
		index = 0;
		isPlayPic = true;
		DisplayMetrics dm = new DisplayMetrics();
		MainActivity.mainActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 手机屏幕高除去非工作区域高，即得到的是图片的尺寸
		int top = MainActivity.mainActivity.getFrameHeight();
		screenHeight = screenHeight - top;
		isAnimation = false;
		count = 0;
		mainX = 0;
		bootomBitmap = BitmapFactory.decodeResource(context.getResources(),
				bootomPic);
		int bottomHeight = bootomBitmap.getHeight();
		logoMainPicHeight = screenHeight - bottomHeight;

		Log.i(TAG, "screenHeight:" + screenHeight + "-----bottomHeight:"
				+ bottomHeight);

		int len = logoMainPics.length;
		logoMainBitmap = new Bitmap[len];
		for (int i = 0; i < len; i++) {
			logoMainBitmap[i] = BitmapFactory.decodeResource(
					context.getResources(), logoMainPics[i]);
			logoMainBitmap[i] = Bitmap.createScaledBitmap(logoMainBitmap[i],
					screenWidth, logoMainPicHeight + 2, true);// 高度多出2像素
		}

		// 文字的处理--------------------
		baseTextSize = 18;
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		timeX = (int) (screenWidth - 15 * dm.density);
		timeY = (int) (30 * dm.density);
		gotoText = context.getResources().getString(R.string.goto_text);
		textPaint.setTextSize(baseTextSize * dm.scaledDensity);
		textPaint.setTextAlign(Align.RIGHT);
		FontMetrics fm = textPaint.getFontMetrics();
		float textWidth = textPaint.measureText(gotoText);
		float textHeight = (fm.ascent + fm.descent);
		int marginBottom = (int) ((bottomHeight + textHeight) / 2);
		gotoTextBaseX = (int) (screenWidth - 10 * dm.density);
		// fm.ascent是负数
		gotoTextBaseY = screenHeight - marginBottom;
		rect = new RectF(gotoTextBaseX - textWidth, gotoTextBaseY + fm.top,
				gotoTextBaseX, gotoTextBaseY + fm.bottom);
		// The thread starts last, once every field that run() and onDraw read has been set.
		logoThread = new Thread(this);
		logoThread.start();
	}
	public Thread getLogoThread(){
		return logoThread;
	}

	@Override
	public void run() {
		while (isPlayPic) {
			if (isAnimation) {
				try {
					Thread.sleep(20);
					int startX = 0;
					// Start offset for the slide into picture index; index 1 slides from 0 to
					// -screenWidth and index 2 from -screenWidth to -2 * screenWidth.
					switch (index) {
					case 0:
						startX = screenWidth;
						break;
					case 1:
						startX = 0;
						break;
					case 2:
						startX = 0 - screenWidth;
						break;
					default:
						startX = screenWidth;
						break;
					}
					// E.g. screenWidth 1080 and index 1: count 0 gives mainX 0, count 10 gives
					// -432, count 25 gives -1080, which shows picture 1 exactly.
					mainX = (int) (startX - screenWidth * 0.04 * count);
					count++;
					postInvalidate();
					// count runs 0 to 25, which is 26 frames of about 20 ms; after that the next
					// pass goes back to the two-second pause.
					if (count > 25) {
						isAnimation = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				try {
					Thread.sleep(2000);// 静态页面停留的时间
					// Moving to the next index and resetting count starts the next slide on the
					// following pass.
					index++;
					isAnimation = true;
					count = 0;
					// When index reaches the number of pictures, the last picture has finished its
					// pause.
					if (index < logoMainPics.length) {
						postInvalidate();
					} else {
						isPlayPic = false;
						// 最后一张图片展示完，跳转到主页面
						toTabPage();
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawBitmap(bootomBitmap, 0, logoMainPicHeight, paint);
		canvas.drawBitmap(logoMainBitmap[0], mainX, 0, paint);
		// Pictures 1 and 2 sit one and two screen widths to the right of picture 0, so a single
		// offset scrolls all three together.
		canvas.drawBitmap(logoMainBitmap[1], screenWidth + mainX, 0, paint);
		canvas.drawBitmap(logoMainBitmap[2], screenWidth * 2 + mainX, 0, paint);

		canvas.drawText(gotoText, gotoTextBaseX, gotoTextBaseY, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			Log.i(TAG,
					"rect contains=== "
							+ rect.contains(event.getX(), event.getY()));
			if (rect.contains(event.getX(), event.getY())) {
				toTabPage();
			}
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the boot screen stops the animation thread, so it opens no tab page later.
		isPlayPic = false;
		logoThread.interrupt();
	}
	/**
	 * 跳转到主页面（TabPage）Activity. Stops the animation thread first, so a tap on the skip text
	 * opens the tab page only once.
	 */
	private void toTabPage(){
		// The flag must be cleared before the interrupt, so that the run() loop sees false once
		// the interrupted sleep returns.
		isPlayPic = false;
		logoThread.interrupt();
		if(MainActivity.mainActivity != null){
			MainActivity.mainActivity.toTabPage();
			// 关闭开机页面
			MainActivity.mainActivity.finish();
		}
	}
}
