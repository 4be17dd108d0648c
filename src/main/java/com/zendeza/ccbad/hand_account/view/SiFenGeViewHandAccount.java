/*
 * Draws an animated ring gauge on a translucent surface: a background image, four corner
 * label/value pairs, a central button showing the period total, and an arc that sweeps toward a
 * target angle. A background thread repeatedly calls logic() to move currentDegrees and then
 * myDraw() to paint one frame. When the sweep lands, refreshData() loads the current period's
 * strings from mData, and a wipe fades the old text out and the new text in. Tapping the center
 * cycles the period and replays the sweep, while taps in the four corner zones go to
 * OnBtnClickListener. The thread runs while flag is true and stops itself after the arc has rested
 * for 100 frames.
 */
package com.zendeza.ccbad.hand_account.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zendeza.ccbad.R;
import com.zendeza.ccbad.diag.modle.BaseDate;

import java.io.InputStream;
import java.util.List;

public class SiFenGeViewHandAccount extends SurfaceView implements
			SurfaceHolder.Callback, Runnable, View.OnClickListener {

	/**
	 * Per-period data indexed by mCurrentButtonStatus (BTN_STATE_MONTH 0, WEEK 1, DAY 2); each
	 * show list supplies the four corner values at indices 0–3, the center amount at 4 and an
	 * optional "U"/"D" arrow flag at 5.
	 */
	private BaseDate[] mData;
	private String[] typeStrings;
	private String[] buttonStrings;
	private int mtype;
	private int BUTTON_WIDTH = 100, BUTTON_WIDTH_BG, BUTTON_WIDTH_BTN;
	private RectF centerRect, centerBgRect, centerBtnRect ,topLeftBtnRect, topRightBtnRect, 
				bottomLeftBtnRect, bottomRightBtnRect;
	/**
	 * The angle the arc sweeps toward; showDegressEndflag makes the end of each sweep call
	 * refreshData() only once, until setDegress() arms it again.
	 */
	private  int mNeedShowDegress = 360;
	private boolean showDegressEndflag;
	
	private OnBtnClickListener btnClickListener;
	public interface OnBtnClickListener{
		public void onTopLeftBtnClick();
		public void onTopRightBtnClick();
		public void onBottomLeftBtnClick();
		public void onBottomRightBtnClick();
		public void onCenterBtnClick(int type);
	}
	
	private Paint paint,paint2,paint3,paint4 ,paint5;
	private Paint textPaint, textPaint2;
	private Paint clearPaint;
	public static final int BTN_STATE_WEEK  = 1, BTN_STATE_MONTH = 0, BTN_STATE_DAY = 2;
	private int centerx, centery;

	private int mCount;
	private Rect bgRect;
	private int textSize;
	private boolean flag;
	private Bitmap bgBmp,jianbianBmp,jianbianBmp2, btnBgbmp, btnBmp, upbmp, downbmp;
	public float currentDegrees; // 当前的角度

	private Canvas canvas; // 画布
	private Thread thread; // 线程

	private float speed; // 速度
	private final SurfaceHolder holder;
	private final Context mContext;
	/**
	 * mNeedRefreshFlag and mRefreshPostion drive the wipe: the position grows 20 px per frame from
	 * 0 until it nears centery.
	 */
	private boolean mNeedRefreshFlag;
	private int mRefreshPostion ;
	private int refreshHeigth = 60;
	private int strokenWidth = 22;
	private int mCurrentButtonStatus;

	private int screenW;
	private int screenH;
	/**
	 * Text shown before the latest refresh; during the wipe it fades out while mtempText fades in,
	 * and index 4 feeds the center amount.
	 */
	private String [] mOldText = new String [] {"暂无数据","暂无数据","暂无数据","暂无数据","￥0.00"};
	private boolean mButtonEffFlag;
	private int mButtonEffPostion;
	private TitleChageListener mTitleChangeLisener;
	/**
	 * Set on ACTION_DOWN inside the center button, so onClick only reacts to taps that started
	 * there.
	 */
	private boolean mItClickBtton;
	/**
	 * When true, the next myDraw() clears flag, so the render loop exits after that frame.
	 */
	private boolean noneedReshAgain;
	public interface TitleChageListener{
		public void onTitleChane(String str);
	}
	
	
	public SiFenGeViewHandAccount(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		holder = this.getHolder();
		holder.addCallback(this);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnClickListener(this);
		// Drawing on top with a translucent format lets the pixels cleared each frame show
		// whatever lies behind the view.
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	public int getCurrentButtonStatus() {
		return mCurrentButtonStatus;
	}

	public void setBtnClickListener(OnBtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}
	
	/**
	 * Must run before the surface is created for the thread to start there, because surfaceCreated
	 * checks mShowType != NOT_INIT. Only TYPE_HAOYOU loads typeStrings and buttonStrings, which
	 * drawText and onClick index.
	 */
	public void setShowType(int type){
		mShowType = type;
		if(type == TYPE_HAOYOU){
			typeStrings = getResources().getStringArray(R.array.type_hand_account_strings);
			buttonStrings = getResources().getStringArray(R.array.button_hand_account_strings);
			colors[0] = getResources().getColor(R.color.text_color_orange);
			colors[1] = getResources().getColor(R.color.text_color_orange);
			colors[2] = getResources().getColor(R.color.text_color_orange);
			colors[3] = getResources().getColor(R.color.text_color_orange);
		}
		
		// colors[4] is the gray used for the center slot and for any value that still shows the
		// placeholder "暂无数据".
		colors[4] = getResources().getColor(R.color.text_color_gary);
	}
	/**
	 * Paints one frame: clear, background, wipe bars, click ripple, button backing, arc, button
	 * face, arrow and text, in that order so later layers cover earlier ones. The canvas field is
	 * shared by the draw helpers and is non-null only between lock and post.
	 */
	public void myDraw() {
		// Set by logic() after 100 still frames; dropping flag here makes run() leave its loop
		// after this frame.
		if(noneedReshAgain){
			flag = false ;
			noneedReshAgain  =false ;
		}
		try {
			if (bgRect != null && holder != null && flag) {
				canvas = holder.lockCanvas(bgRect);
				if (canvas != null) {
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					canvas.drawBitmap(bgBmp, null, bgRect, null);
					if (mNeedRefreshFlag) {
						drawRefreshCanvas();
					}
					if(mButtonEffFlag){
						drawButtonEff();
					}
					canvas.drawBitmap(btnBgbmp, null, centerBgRect, null);
					drawBigDial();
					canvas.drawBitmap(btnBmp, null, centerBtnRect, paint5);
					drawRow();
					drawText();
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Posting in finally releases the surface even when a drawing step throws.
			try {
				if (canvas != null && holder != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			canvas = null;
		}
	}

	private final Path path = new Path();
	
	private void drawtest() {
		path.reset();
		path.moveTo(centerx, centery);
		path.lineTo(centerRect.left, centery);
		path.arcTo(centerRect, 180, currentDegrees);
		path.lineTo(centerx, centery);
		canvas.clipPath(path);
		canvas.drawBitmap(btnBgbmp, null, centerBgRect, null);
		canvas.restore();

	}

	private String mRow = "";
	private String mRowold = "";

	/**
	 * Draws the arrow near the top-left value; mRow comes from index 5 of the show list, and any
	 * value other than "U" or "D" draws nothing.
	 */
	private void drawRow() {
		if(mRow.equals("U")){
			canvas.drawBitmap(upbmp, null,
					rowRect, textPaint2);
		}else if(mRow.equals("D")){
			canvas.drawBitmap(downbmp, null,
					rowRect, textPaint2);
		}
	}

	private static  Rect rowRect; 
	/**
	 * i/2 picks the row (0 for slots 0–1, 1 for slots 2–3) and shifts it down by half the height;
	 * odd slots are right-aligned, even slots left-aligned. With textSize 40 and height 460, the
	 * label for slot 3 sits at baseline 80 + 230 = 310.
	 */
	private void drawText() {
		textPaint.setColor(0xff9d9d9d);
		textPaint.setTextSize(textSize);
		for (int i = 0; i < 4; i++) {
				if (i % 2 == 1) {
					textPaint.setTextAlign(Align.RIGHT);
					canvas.drawText(getTypeText(mtype, i), bgRect.right - textSize / 2,
							bgRect.top + textSize * 2 + i / 2 * bgRect.height() / 2,
							textPaint);
				} else {
					textPaint.setTextAlign(Align.LEFT);
					canvas.drawText(getTypeText(mtype, i), bgRect.left + textSize / 2,
							bgRect.top + textSize * 2 + i / 2 * bgRect.height() / 2,
							textPaint);
				}
			}
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setTextSize(textSize);
		String text, centerText = "本日费用";
		// The center amount comes from mOldText, so it changes only when a sweep ends and
		// refreshData() copies mtempText.
		if (TextUtils.isEmpty(mOldText[4])) {
			text =  "￥0.00";
		} else {
			text = mOldText[4];
		}
		
		switch (mCurrentButtonStatus) {
		case BTN_STATE_DAY:
			centerText = "本日费用";
			break;
		case BTN_STATE_WEEK:
			centerText = "本周费用";
			break;
		case BTN_STATE_MONTH:
			centerText = "本月费用";
			break;

		default:
			break;
		}
		textPaint.setColor(getResources().getColor(R.color.text_color_deepgary));
		// Shifting left by two text sizes roughly centers a four-character caption on the button.
		canvas.drawText(centerText, centerx - textPaint.getTextSize() * 2,
				centery - textSize * 1, textPaint);
		textPaint.setColor(getResources().getColor(R.color.text_color_gary));
		textPaint.setColor(getResources().getColor(R.color.text_color_orange));
		textPaint.setTextSize(textSize*1.4f);
		textPaint.setTextAlign(Align.CENTER);
		canvas.drawText(text, centerx,
				centery + textSize / 1.0f, textPaint);
		textPaint.setTextAlign(Align.LEFT);
		
		// Slot 4 goes only through the fading old-text branch; the new-value branch below skips it
		// because the amount above already shows it.
		for (int i = 0; i < 5; i++) {
			textPaint2.setColor(colors[i]);
			
			if(!mNeedRefreshFlag){
				textPaint2.setAlpha(255);
			}else{
				if(i == 0 && mRowold.equals("U")){
					textPaint2.setColor(getResources().getColor(R.color.text_color_red));
				}
				
				if(getOldtemptext(i).equals("暂无数据")){
					textPaint2.setColor(colors[4]);
				}
				// Old text fades from 255 as the wipe descends: with centery 230, at position 200
				// alpha is 255 - 200*125/230 = 147.
				textPaint2.setAlpha( 255 - mRefreshPostion * 125 / centery);
				
				if (i % 2 == 1) {
					textPaint2.setTextAlign(Align.RIGHT);
					canvas.drawText(getOldtemptext(i), bgRect.right - textSize / 2,
							bgRect.top + textSize * 3.4f + i / 2 * bgRect.height() / 2,
							textPaint2);
				} else {
					textPaint2.setTextAlign(Align.LEFT);
					canvas.drawText(getOldtemptext(i), bgRect.left + textSize / 2,
							bgRect.top + textSize * 3.4f + i / 2 * bgRect.height() / 2,
							textPaint2);
				}
				// New text stays invisible for the first half of the wipe and then ramps in: with
				// centery 230 it is 0 up to position 115 and (200-115)*510/230 = 188 at position
				// 200. Once the wipe ends, alpha returns to 255.
				int alpha = (mRefreshPostion - centery / 2 )* 510 / centery;
				if(alpha < 0){
					alpha = 0 ;
				}
				textPaint2.setAlpha(alpha );
			}
			
			if(i == 4 ){
			}else{
				if(i == 0 && mRow.equals("U")){
					textPaint2.setColor(getResources().getColor(R.color.text_color_red));
				}
				
				if(gettemptext(i).equals("暂无数据")){
					textPaint2.setColor(colors[4]);
				}
				
				if (i % 2 == 1) {
					// Only the top-right slot shrinks to 90% size, and only when its value is
					// longer than six characters.
					if(gettemptext(i).length() > 6 && i == 1){
						textPaint2.setTextSize(textSize * 0.9f);
					}
					textPaint2.setTextAlign(Align.RIGHT);
					canvas.drawText(gettemptext(i), bgRect.right - textSize / 2 + 3,
							bgRect.top + textSize * 3.4f + i / 2 * bgRect.height() / 2,
							textPaint2);
				} else {
					textPaint2.setTextAlign(Align.LEFT);
					canvas.drawText(gettemptext(i), bgRect.left + textSize / 2,
							bgRect.top + textSize * 3.4f + i / 2 * bgRect.height() / 2,
							textPaint2);
				}
			}
		}
	}
	
	

	private String [] mtempText = new String [] {"暂无数据","暂无数据","暂无数据","暂无数据","￥0.00"};
 	/**
 	 * Returns the new value for a slot, with null shown as the placeholder. Amounts starting with
 	 * "￥" above 9999 lose their fraction, so "￥12345.67" becomes "￥12345"; amounts that fail to
 	 * parse are returned unchanged.
 	 */
 	private String gettemptext(int i) {
 		String string ;
 		if(mtempText[i] != null){
 			string = mtempText[i];
 		}else{
 			string = "暂无数据";
 		}
 		float currentValue = -1 ;
 		try {
 	 		if(string.startsWith("￥")){
 	 			String valueString = string.substring(string.indexOf("￥")+1, string.length());
				currentValue = Float.parseFloat(valueString);
 	 		}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
 		if(currentValue > 9999){
 			currentValue  = (int) currentValue ;
 			string = "￥" + (int)currentValue ;
 		}
		return string;
	}

	/**
	 * Applies the same formatting as gettemptext() to the pre-refresh snapshot.
	 */
	private String getOldtemptext(int i) {
 		String string ;
 		if(mOldText[i] != null){
 			string = mOldText[i];
 		}else{
 			string = "暂无数据";
 		}
 		float currentValue = -1 ;
 		try {
 	 		if(string.startsWith("￥")){
 	 			String valueString = string.substring(string.indexOf("￥")+1, string.length());
				currentValue = Float.parseFloat(valueString);
 	 		}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
 		if(currentValue > 9999){
 			currentValue  = (int) currentValue ;
 			string = "￥" + (int)currentValue ;
 		}
		return string;
	}
	
	/**
	 * Returns the label for corner slot i. In TYPE_XINGNENG mode every "月" is replaced by the
	 * current period's character, so the wording follows mCurrentButtonStatus; type2 is not read.
	 */
	private String getTypeText(int type2, int i) {
		String str ;
		if(typeStrings[i] != null){
			str = typeStrings[i] ;
		}else{
			str = "";
		}
		if(mShowType == TYPE_XINGNENG){
			String typeStr = "";
			if(mCurrentButtonStatus == BTN_STATE_MONTH){
					typeStr = "月";
			}else if(mCurrentButtonStatus == BTN_STATE_WEEK){
				typeStr = "周";
			}else if(mCurrentButtonStatus == BTN_STATE_DAY){
				typeStr = "日";
			}
			
			str=str.replace("月", typeStr);
		}
		return str ;
	}

	/**
	 * Draws an expanding ring around the button after a center tap. The radius grows 2 px per
	 * frame from BUTTON_WIDTH_BG, and the alpha set after drawing applies to the next frame.
	 * Positions 0 to 20 give eleven frames before the flag clears.
	 */
	private void drawButtonEff() {
		canvas.drawCircle(centerx, centery, BUTTON_WIDTH_BG  + mButtonEffPostion,
				paint4);
		
		paint4.setAlpha(200 - mButtonEffPostion * 10);
		mButtonEffPostion += 2; 
		if(mButtonEffPostion > 20){
			mButtonEffFlag = false;
		}
	}

	/**
	 * Two gradient bands move from the top and bottom edges toward the center at 20 px per frame.
	 * With centery 230 and refreshHeigth 80 the wipe stops once the position reaches 190, after
	 * the frame drawn at 180.
	 */
	private void drawRefreshCanvas() {
		canvas.drawBitmap(jianbianBmp2, null, new Rect(bgRect.left, bgRect.top
				+ mRefreshPostion, bgRect.right, bgRect.top + mRefreshPostion + refreshHeigth), paint3);
		canvas.drawBitmap(jianbianBmp, null, new Rect(bgRect.left,
				bgRect.bottom - mRefreshPostion - refreshHeigth, bgRect.right, bgRect.bottom
						- mRefreshPostion), paint3);
		
		mRefreshPostion += 20;
		if (mRefreshPostion >= centery - refreshHeigth/2) {
			mNeedRefreshFlag = false;
		}
	};

	/**
	 * The arc starts at 180 degrees (the left side) and sweeps clockwise by currentDegrees; a
	 * value of 360 closes the ring.
	 */
	public void drawBigDial() {
		canvas.drawArc(centerRect, 180, currentDegrees, false, paint);
	}

	/**
	 * Eases currentDegrees toward the target: the step is larger when far away, and the angle
	 * snaps to the target once it is within one step. With data, a 0→360 sweep starts at 2 +
	 * 360/20 = 20 degrees per frame. Without data, and with mSpeed 0, it starts at 0.2 + 1 = 1.2
	 * degrees, a slow spin while data is pending.
	 */
	public void logic() {
		if(mData == null ||mData[mCurrentButtonStatus]   == null){
			speed = mSpeed + 0.2f + ( mNeedShowDegress - currentDegrees)/360 ; // 计算速度
		}else{
			speed = 2 + ( mNeedShowDegress - currentDegrees)/20; // 计算速度
		}
		if(currentDegrees <= mNeedShowDegress - speed){
			currentDegrees += speed;
		}else if(currentDegrees >= mNeedShowDegress + speed){
			currentDegrees -= speed;
		}else{
			currentDegrees = mNeedShowDegress;
			// The first frame at the target loads the new text and starts the wipe; a missing
			// entry for the current period posts the "网络错误" toast.
			if(!showDegressEndflag){
				showDegressEndflag = true;
				refreshData();
				if(mData == null ||mData[mCurrentButtonStatus]   == null){
					showToast("网络错误");
				}
			}
		}
		// 角度停住100帧后停止刷新线程
		if(currentDegrees == mNeedShowDegress){
			mCount ++;
			// At the 20 ms frame floor in run(), this means at least two seconds of idle drawing.
			if(mCount == 100){
				mCount = 0; 
				noneedReshAgain   = true ;
			}
		}else{
			mCount = 0;
		}
	};
	
	/**
	 * The Handler is bound to the creating thread's looper, so showToast() can be called from the
	 * render thread while the Toast is shown on that looper.
	 */
	private final  Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String string=(String) msg.obj;
			 Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show(); 
			return false;
		}
	});

	private void showToast(String string) {
		Message message = new Message();
		message.obj = string;
		handler.sendMessage(message);
	}

	public void run() { // 线程的run方法
		// The loop exits once flag is cleared by surfaceDestroyed(), onDestory() or the idle stop
		// in myDraw(); each restart creates a new Thread.
		while (flag) {
			long startTime = System.currentTimeMillis(); // 获取开始时间
			//绘画
			logic();
			myDraw();
			long endTime = System.currentTimeMillis(); // 获取结束时间
			if (endTime - startTime < 20) {// 如果每次画图小于20ms那么休眠
				try {
					Thread.sleep(20 - (endTime - startTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sizes everything from the view width. Views wider than 480 px are forced to a height of 64%
	 * of the width: 720 wide gives 460 high, centery 230, BUTTON_WIDTH 144, strokenWidth 28 and
	 * refreshHeigth 80. The thread starts only if setShowType() has already run and no thread is
	 * running.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		bgBmp = readBitMap(mContext, R.drawable.haoyou_bg);
		btnBgbmp = readBitMap(mContext, R.drawable.button_bg);
		btnBmp = readBitMap(mContext, R.drawable.button_n);
		jianbianBmp = readBitMap(mContext, R.drawable.jianbian);
		jianbianBmp2 = readBitMap(mContext, R.drawable.jianbian2);
		upbmp  = readBitMap(mContext, R.drawable.up); 
		downbmp = readBitMap(mContext, R.drawable.down);
		screenH = this.getHeight();
		screenW  = this.getWidth();
		bgRect = new Rect(0, 0, screenW, screenH);
		
		if (screenW > 480) {
			ViewGroup.LayoutParams linearParams = (ViewGroup.LayoutParams) getLayoutParams(); // 取控件当前的布局参数
			linearParams.height = screenW*64/100;// 控件的高设为宽的64%
			setLayoutParams(linearParams);
			screenH = linearParams.height;
			bgRect = new Rect(0, 0, screenW, screenH);
		}
		
		centerx = screenW / 2;
		centery = screenH / 2;
		refreshHeigth = screenW/9;
		strokenWidth = screenW/25;
		
		initPaint();
		
		
		BUTTON_WIDTH = screenW / 5;
		centerRect = new RectF(centerx - BUTTON_WIDTH, centery - BUTTON_WIDTH,
				centerx + BUTTON_WIDTH, centery + BUTTON_WIDTH);

		// The backing radius is the arc radius plus one stroke plus a fifth of a stroke, 144 + 28
		// + 5 = 177 at 720 px; the face is 144 - 14 + 3 = 133, inside the arc stroke.
		BUTTON_WIDTH_BG = BUTTON_WIDTH + strokenWidth  + strokenWidth/5;
		centerBgRect = new RectF(centerx - BUTTON_WIDTH_BG, centery - BUTTON_WIDTH_BG + 1,
				centerx + BUTTON_WIDTH_BG, centery + BUTTON_WIDTH_BG + 1);
		
		BUTTON_WIDTH_BTN = BUTTON_WIDTH - strokenWidth/2 + 3;
		centerBtnRect = new RectF(centerx - BUTTON_WIDTH_BTN, centery - BUTTON_WIDTH_BTN + 1,
				centerx + BUTTON_WIDTH_BTN, centery + BUTTON_WIDTH_BTN + 1);

		// The corner tap zones leave out a vertical band 2*BUTTON_WIDTH wide around the center, so
		// touches above or below the button hit no corner.
		topLeftBtnRect = new RectF(0, 0, centerx - BUTTON_WIDTH, centery);
		topRightBtnRect = new RectF(centerx + BUTTON_WIDTH, 0, screenW, centery);
		bottomLeftBtnRect = new RectF(0, centery, centerx - BUTTON_WIDTH, screenH);
		bottomRightBtnRect = new RectF(centerx + BUTTON_WIDTH, centery, screenW, screenH);

		// The arc paint combines a diagonal orange-to-yellow gradient with a red radial one,
		// keeping the lighter of the two at each pixel.
		Shader shaderA = new LinearGradient(screenW / 4, screenH, screenW * 3 / 4, 0,
				new int[] { 0xffff6603, 0xffffdd08, },null, Shader.TileMode.REPEAT);
		Shader shaderB = new RadialGradient(centerx, centery, BUTTON_WIDTH,
				new int[] { 0xddff0008, 0xffffaa00 }, null, Shader.TileMode.MIRROR);
		
		ComposeShader compShader = new ComposeShader(shaderA, shaderB, 
						PorterDuff.Mode.LIGHTEN);
		
		paint.setShader(compShader);
		if(mShowType != NOT_INIT &&!flag){
			flag = true;
			noneedReshAgain   = false ;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * colors[0..3] tint the corner values; colors[4] is the placeholder and center color.
	 */
	private final int [] colors = new int[5];
	private int mShowType = NOT_INIT; // 0 未初始化，1 好友版，2 性能版
	public static final int NOT_INIT = 0;
	public static final int TYPE_HAOYOU = 1;
	public static final int TYPE_XINGNENG = 2;
	/**
	 * Needs screenW, centerx and bgRect, so it runs after surfaceCreated() sets them. textSize =
	 * screenW/18 (40 at 720 px) scales all text and the arrow rectangle.
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 207, 60, 11));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokenWidth - 1);
		
		paint2 = new Paint();
		paint2.setColor(0xffaaaaaa);
		
		paint4 = new Paint();
		paint4.setStyle(Paint.Style.STROKE);
		paint4.setStrokeWidth(20);
		paint4.setAlpha(200);
		Shader shader2 = new RadialGradient(centerx, centery, 50, new int[] {
				0xffeaeaea, 0xffdddddd}, null, Shader.TileMode.REPEAT);
		paint4.setShader(shader2);
		paint5 = new Paint();
		
		textPaint = new TextPaint();
		textPaint.setColor(0xff9d9d9d);
		textSize = screenW / 18;
		textPaint.setTextSize(textSize);
		textPaint2 = new TextPaint();
		textPaint2.setTextSize(textSize);
		textPaint2.setColor(0xff666666);
		
		clearPaint =  new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		int left = (int)(bgRect.left + textSize * 3.7f);
		int top = (int)(bgRect.top + textSize*2.7f);
		rowRect = new Rect(left, top, left + textSize*2/3, top+ textSize*4/5);
		
	}
	
	public void surfaceChanged(SurfaceHolder holder, int i, int j, int k) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		flag = false;
	}

	public void onDestory() {
		flag = false;
	}
	
	@Override
	public void onClick(View v) {
		// Advances the period and wraps when it reaches buttonStrings.length - 1; with four button
		// strings it cycles 0, 1, 2, 0 (month, week, day).
		if(mItClickBtton){
			mCurrentButtonStatus ++;
			if(mCurrentButtonStatus == buttonStrings.length -1){
				mCurrentButtonStatus = 0 ;
			}
			try {
				mtempText [4 ] = (String) mData[mCurrentButtonStatus].getShowList().get(4);
			} catch (Exception e) {
				mtempText [4 ] = "￥0.00";
			}
			if (mTitleChangeLisener !=null) {
				mTitleChangeLisener.onTitleChane(buttonStrings[mCurrentButtonStatus]);
			}
			if (btnClickListener != null) {
				btnClickListener.onCenterBtnClick(mCurrentButtonStatus);
			}
			// Resetting to 0 and targeting 360 replays the full sweep; refreshData() runs when the
			// sweep lands, so the new values appear after the animation.
			currentDegrees = 0 ;
			setDegress(360);
			mSpeed = 0 ;
			showBtnEff();
			noneedReshAgain  = false ;
			if(!flag){
				flag = true;
				thread = new Thread(this);
				thread.start();
			}
		} 
	}
	
	/**
	 * Re-arms the one-time refreshData() call at the end of the next sweep.
	 */
	public void  setDegress(int degress){
		mNeedShowDegress = degress ;
		showDegressEndflag = false;
	}
	
	public void  showBtnEff(){
		mButtonEffFlag = true ;
		mButtonEffPostion = 0 ;
	}
	
	/**
	 * Snapshots the current text and arrow as the "old" side of the wipe before overwriting slots
	 * 0–3 and the arrow; slot 4 is set by onClick() or setData(). Any exception, such as null
	 * mData or a list shorter than four, resets every slot to its placeholder.
	 */
	public void refreshData(){
		mNeedRefreshFlag = true;
		mOldText = (String[]) mtempText.clone();
		mRowold = mRow;
		try {
			if (mData[mCurrentButtonStatus] != null) {
				List<String> list = mData[mCurrentButtonStatus]
								.getShowList();
				if (list != null) {
					for (int i = 0; i < 4; i++) {
						mtempText[i] = list.get(i);
					}
					if(list.size() > 5){
						mRow = list.get(5);
						// rowRect keeps its vertical bounds from initPaint(); because it is
						// static, every instance shares it.
						int left = (int)(bgRect.left + textSize * 3.7f);
						rowRect= new Rect(left, rowRect.top, left + textSize*2/3, rowRect.bottom);
					}
				}
			} 
		} catch (Exception e) {
			 mtempText = new String [] {"暂无数据","暂无数据","暂无数据","暂无数据","￥0.00"};
			 mRow = ""; 
			e.printStackTrace();
		}
	
		mRefreshPostion = 0;
	}
	
	

	/**
	 * RGB_565 stores two bytes per pixel and has no alpha channel, so these images decode opaque.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press inside the button backing dims the button face and records the press for
		// onClick(). The corner zones fire their callbacks on press, not on release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			if (centerBgRect.contains(x, y)) {
				mItClickBtton  = true;
				paint5.setAlpha(100);
				return super.onTouchEvent(event);
			} else {
				mItClickBtton  = false;
			}
			
			if(btnClickListener != null){
				if(topLeftBtnRect.contains(x, y)){
					btnClickListener.onTopLeftBtnClick();
				}else if(topRightBtnRect.contains(x, y)){
					btnClickListener.onTopRightBtnClick();
				}else if(bottomLeftBtnRect.contains(x, y)){
					btnClickListener.onBottomLeftBtnClick();
				}else if(bottomRightBtnRect.contains(x, y)){
					btnClickListener.onBottomRightBtnClick();
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			paint5.setAlpha(255);
		}
		return super.onTouchEvent(event);
	}
	
	public  void setOnTitleChaneListener(TitleChageListener lisener){
		this.mTitleChangeLisener = lisener ;
	}

	private float mSpeed; 
	/**
	 * Stores the data and copies the current period's amount into slot 4, leaving that slot
	 * unchanged if the copy fails. With b true the text refreshes at once; otherwise, if the
	 * thread is idle, it refreshes and starts the thread.
	 */
	public void setData(BaseDate[] dates2, boolean b ) {
		this.mData = dates2;
		try {
			mtempText [4 ] = (String) mData[mCurrentButtonStatus].getShowList().get(4);
		} catch (Exception e) {
			
		}
		if(b){
			refreshData();
		}else{
			if(!flag){
				refreshData();
				flag = true;
				thread = new Thread(this);
				thread.start();
			}
		}
	}

	public void setQuicklyOver() {
	}

}
