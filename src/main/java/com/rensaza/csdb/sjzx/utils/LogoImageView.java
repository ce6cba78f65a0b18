/*
 * Shows a static boot screen: a bottom strip image pinned to the lower edge, one logo picture
 * scaled to fill the area above it, and a right-aligned skip text centred vertically in the strip.
 * initLogoView works out every size and position once, from the display metrics and the frame
 * height reported by MainActivity.mainActivity. That field must already be set when the view is
 * constructed. onDraw only paints the precomputed bitmaps and text. Lifting a finger inside the
 * text's bounding rectangle opens the tab page through MainActivity and finishes it.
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

public class LogoImageView extends View{

	private static String TAG = "LogoView";

	/**
	 * 手机开机启动页面的图片资源
	 */
	private int[] logoMainPics = { R.drawable.logo_2};
	
	// 底图资源
	private int bootomPic = R.drawable.logo_bottom;
	// 手机屏幕宽度
	private int screenWidth;
	// 手机屏幕高度
	private int screenHeight;
	/**
	 * Height left for the logo picture, which is the usable screen height minus the strip height;
	 * it is also the y at which the strip is drawn.
	 */
	private int logoMainPicHeight;
	// 图片资源循环的游标
	private int index;
	/**
	 * 是否继续播放开机页面中的图片资源
	 */
	private boolean isPlayPic;
	/**
	 * 是否正在执行动画
	 */
	private boolean isAnimation;

	// 动画执行的次数
	private int count;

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
	 * 每次画运动画面图片资源的X坐标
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

	public LogoImageView(Context context) {
		super(context);
		initLogoView(context);
	}

	public LogoImageView(Context context, AttributeSet attrs) {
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
		// Takes out the frame height so later layout covers only the content area; e.g. 1920 - 75
		// leaves 1845.
		screenHeight = screenHeight - top;
		isAnimation = false;
		count = 0;
		mainX = 0;
		bootomBitmap = BitmapFactory.decodeResource(context.getResources(),
				bootomPic);
		int bottomHeight = bootomBitmap.getHeight();
		// E.g. 1845 - 300 leaves 1545 for the logo picture.
		logoMainPicHeight = screenHeight - bottomHeight;

		Log.i(TAG, "screenHeight:" + screenHeight + "-----bottomHeight:"
				+ bottomHeight);

		int len = logoMainPics.length;
		logoMainBitmap = new Bitmap[len];
		for (int i = 0; i < len; i++) {
			logoMainBitmap[i] = BitmapFactory.decodeResource(
					context.getResources(), logoMainPics[i]);
			// The extra two rows make the logo overlap the top of the strip, because onDraw paints
			// the logo after the strip.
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
		// The size of 18 is multiplied by scaledDensity, so the text follows the user's font
		// scale.
		textPaint.setTextSize(baseTextSize * dm.scaledDensity);
		// With right alignment, gotoTextBaseX is the right edge of the drawn text.
		textPaint.setTextAlign(Align.RIGHT);
		FontMetrics fm = textPaint.getFontMetrics();
		float textWidth = textPaint.measureText(gotoText);
		float textHeight = (fm.ascent + fm.descent);
		// Because ascent is negative, this puts the middle of the glyphs at the middle of the
		// strip; e.g. bottomHeight 300, ascent -50, descent 14 give (300 - 36) / 2 = 132, and the
		// text centre lands at screenHeight - 150.
		int marginBottom = (int) ((bottomHeight + textHeight) / 2);
		gotoTextBaseX = (int) (screenWidth - 10 * dm.density);
		gotoTextBaseY = screenHeight - marginBottom;
		// The hit area runs from the measured text width left of the baseline x, and from the
		// font's top to its bottom, so a tap anywhere on the line's full height counts.
		rect = new RectF(gotoTextBaseX - textWidth, gotoTextBaseY + fm.top,
				gotoTextBaseX, gotoTextBaseY + fm.bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The strip is drawn first so the logo's two extra rows cover its top edge.
		canvas.drawBitmap(bootomBitmap, 0, logoMainPicHeight, paint);
		canvas.drawBitmap(logoMainBitmap[0], mainX, 0, paint);

		canvas.drawText(gotoText, gotoTextBaseX, gotoTextBaseY, textPaint);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			Log.i(TAG,
					"rect contains=== "
							+ rect.contains(event.getX(), event.getY()));
			// Only the release position is tested, so a press that starts outside the text but
			// ends inside it still navigates.
			if (rect.contains(event.getX(), event.getY())) {
				toTabPage();
			}
		}
		// Consuming every event, ACTION_DOWN included, is what makes the later ACTION_UP reach
		// this view.
		return true;
	}
	/**
	 * 跳转到主页面（TabPage）Activity
	 */
	private void toTabPage(){
		if(MainActivity.mainActivity != null){
			MainActivity.mainActivity.toTabPage();
			// 关闭开机页面
			MainActivity.mainActivity.finish();
		}
	}
}
