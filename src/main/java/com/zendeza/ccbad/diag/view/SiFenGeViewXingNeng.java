/*
 * A SurfaceView that draws an animated circular gauge over a background image, with four labelled
 * values in the corners, a fifth label, an up/down arrow and a centre figure scaled by the arc's
 * sweep. A drawing thread runs run(), which repeats logic() then myDraw() while flag is true,
 * pacing each pass to at least 20 ms. logic() moves currentDegrees toward mNeedShowDegress and, on
 * its first arrival, calls refreshData(). refreshData() copies the selected BaseDate show list
 * into mtempText and starts a top-and-bottom sweep transition that myDraw() plays over the
 * following frames. A press on the centre button arms onClick(), which steps mCurrentButtonStatus,
 * tells the title listener and restarts the sweep from 0; all of this state is shared by the UI
 * thread and the drawing thread.
 */
package com.zendeza.ccbad.diag.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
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
import java.text.DecimalFormat;
import java.util.List;

/**
 * The view is its own Runnable, so every drawing thread it starts runs run() on this instance and
 * shares its fields.
 */
public class SiFenGeViewXingNeng extends SurfaceView implements SurfaceHolder.Callback, Runnable, View.OnClickListener {
	private Bitmap bgBmp;
	private TitleChageListener mTitleChangeLisener;
	private SurfaceHolder holder;
	private Context mContext = null;
	private Rect bgRect;

	private Thread thread;
	/**
	 * Loop condition for run(). It is cleared by surfaceDestroyed and by myDraw when
	 * needReReshAgain is pending, and it is set again right before each new thread starts.
	 */
	private boolean flag;

	private Paint paint;
	private Paint paint2;
	private Canvas canvas;
	private int screenW, screenH;
	private int startx, starty;
	/**
	 * Arc sweep in degrees, drawn clockwise from the 180-degree (left) point; getCenterString also
	 * scales the centre figure by it.
	 */
	public float currentDegrees;

	private RectF centerRect;

	private int centerx, centery;

	// 按钮背景
	private RectF centerBgRect;
	private Paint paint3;

	private float speed;
	private Bitmap jianbianBmp;
	private RectF centerBtnRect;
	private Paint paint4;

	/**
	 * Set only by an ACTION_DOWN inside centerBgRect; onClick does nothing unless it is true.
	 */
	private boolean mItClickBtton;
	private Paint paint5;
	private boolean mButtonEffFlag;
	private Paint textPaint;
	private int mButtonEffPostion;

	/**
	 * Index into both mData and buttonStrings for the data set currently shown.
	 */
	private int mCurrentButtonStatus;
	private Bitmap upbmp;
	private Bitmap downbmp;
	private Rect rowRect;
	private Paint textPaint2;
	private Bitmap jianbianBmp2;
	private Paint clearPaint;
	private Bitmap btnBmp;
	private int textSize;
	private boolean hadData;
	private boolean showDegressEndflag;
	private Bitmap btnBgbmp;
	private BaseDate[] mData;
	private int mCount;

	public final static int NOT_INIT = 0;
	public final static int TYPE_HAOYOU = 1;
	public final static int TYPE_XINGNENG = 2;
	private final String TEXT100KMSPEEDUP = "百公里加速";
	private final String TEXT_SPEEDUP_PERFORMANCE = "加速性能";

	private String[] typeStrings;
	private String[] buttonStrings;
	/**
	 * Raised by logic after the gauge has rested on its target for 100 frames; myDraw consumes it
	 * by clearing flag, which ends the drawing thread.
	 */
	private boolean needReReshAgain;

	private int mtype;// 数据的类型号
	private int BUTTON_WIDTH = 100;
	private int BUTTON_WIDTH_BTN;
	/**
	 * Target sweep that logic() eases currentDegrees toward.
	 */
	private int mNeedShowDegress = 360;

	/**
	 * Slots 0-3 are the corner values; slot 4 is the full-scale centre value, parsed as a float by
	 * getCenterString.
	 */
	private String[] mtempText = new String[] { "暂无数据", "暂无数据", "暂无数据", "暂无数据", "0" };
	/**
	 * Snapshot of mtempText from before the last refresh, drawn fading out while the transition
	 * runs.
	 */
	private String[] mOldText = new String[] { "暂无数据", "暂无数据", "暂无数据", "暂无数据", "0" };
	/**
	 * Per-slot text colours. Slots 0, 1 and 3 depend on the show type; slot 4 also marks slots
	 * whose value is the no-data placeholder.
	 */
	private int[] colors = new int[5];
	private boolean mNeedRefreshFlag;
	private int mRefreshPostion;
	private String mRow = "";
	private String mRowold = "";
	private String mGasLable = "";
	private int mShowType = NOT_INIT;

	public SiFenGeViewXingNeng(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnClickListener(this);
		// Puts the surface above the window, and the translucent format lets transparent pixels
		// show what lies beneath it.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);// 画布背景透明
	}

	/**
	 * Picks the label arrays and colours for the type. surfaceCreated starts the drawing thread
	 * only after a type other than NOT_INIT has been set here, and drawText reads typeStrings.
	 */
	public void setShowType(int type) {
		this.mShowType = type;
		if (type == TYPE_HAOYOU) {
			typeStrings = getResources().getStringArray(R.array.type_strings);
			buttonStrings = getResources().getStringArray(R.array.buttonStrings);
			colors[0] = getResources().getColor(R.color.text_color_orange);
			colors[1] = getResources().getColor(R.color.text_color_deepgary);
			colors[3] = getResources().getColor(R.color.text_color_green);
		} else if (type == TYPE_XINGNENG) {
			typeStrings = getResources().getStringArray(R.array.type_strings2);
			buttonStrings = getResources().getStringArray(R.array.buttonStrings2);
			colors[0] = getResources().getColor(R.color.text_color_green);
			colors[1] = getResources().getColor(R.color.text_color_green);
			colors[3] = getResources().getColor(R.color.text_color_red);
		}

		colors[2] = getResources().getColor(R.color.text_color_deepgary);
		colors[4] = getResources().getColor(R.color.text_color_gary);

	}

	public void myDraw() {
		// Consuming the request clears flag, so this frame is skipped and run() exits after this
		// pass.
		if (needReReshAgain == true) {
			flag = false;
			needReReshAgain = false;
		}

		try {
			if (null != bgRect) {
				if (holder != null && flag) {
					// Locks only bgRect, which surfaceCreated may have shrunk to 64% of the width.
					canvas = holder.lockCanvas(bgRect);
					if (canvas != null) {

						canvas.drawColor(0, PorterDuff.Mode.CLEAR);// 清空画布并设置透明
						canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
						canvas.drawBitmap(bgBmp, null, bgRect, null);

						// Layers are painted back to front: background, transition bands, press
						// ring, button background, arc, button face, arrow and text.
						if (mNeedRefreshFlag) {
							drawRefreshCanvas();
						}
						if (mButtonEffFlag) {
							drawButtonEff();
						}

						canvas.drawBitmap(btnBgbmp, null, centerBgRect, null);
						drawBigDial();
						canvas.drawBitmap(btnBmp, null, centerBtnRect, paint5);

						drawRow();
						drawText();
						// Nulling canvas after posting keeps the finally block from posting the
						// same canvas a second time.
						if (canvas != null && holder != null && flag) {
							holder.unlockCanvasAndPost(canvas);
							canvas = null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Reached with a locked canvas only when a draw step threw, so the surface is still
			// released.
			if (canvas != null && holder != null) {
				try {
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					e.printStackTrace();
				}
				canvas = null;
			}
		}
	}

	private Path path = new Path();

	private int strokenWidth = 22;

	/**
	 * Clips to the pie wedge spanning the current sweep and draws the button background inside it.
	 */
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

	/**
	 * "U" draws the up arrow and "D" the down arrow; "F" and any other code draw nothing.
	 */
	private void drawRow() {
		if (mRow.equals("U")) {
			canvas.drawBitmap(upbmp, null, rowRect, textPaint2);
		} else if (mRow.equals("D")) {
			canvas.drawBitmap(downbmp, null, rowRect, textPaint2);
		} else if (mRow.equals("F")) {
		}
	}

	/**
	 * Corner layout: odd slots are right-aligned and even slots left-aligned, and i/2 picks the
	 * row. With textSize 40 and a height of 460, slot 2's label sits at y = 80 + 1*460/2 = 310.
	 */
	private void drawText() {
		textPaint.setColor(0xFF9D9D9D);
		textPaint.setTextSize(textSize * 0.9f);
		for (int i = 0; i < 4; i++) {
			if (i % 2 == 1) {
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText("" + getTypeText(mtype, i), bgRect.right - textSize / 3,
				        bgRect.top + textSize * 2 + i / 2 * bgRect.height() / 2, textPaint);
			} else {
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("" + getTypeText(mtype, i), bgRect.left + textSize / 3,
				        bgRect.top + textSize * 2 + i / 2 * bgRect.height() / 2, textPaint);
			}
		}

		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(textSize * 18 / 22);
		// Four characters give length 2, so the text starts two text-widths left of centre,
		// roughly centring it.
		int length = TEXT_SPEEDUP_PERFORMANCE.length() / 2;
		textPaint.setColor(getResources().getColor(R.color.text_color_deepgary));
		canvas.drawText(TEXT_SPEEDUP_PERFORMANCE, centerx - textPaint.getTextSize() * length, centery - textSize * 1.2f, textPaint);

		textPaint.setColor(getResources().getColor(R.color.text_color_gary));
		textPaint.setTextSize(textSize * 15 / 22);
		// Five characters are offset by 2.5 text sizes to centre the caption.
		canvas.drawText(TEXT100KMSPEEDUP, centerx - textPaint.getTextSize() * 2.5f, centery + textSize * 5 / 3, textPaint);
		textPaint.setColor(getResources().getColor(R.color.text_color_orange));
		textPaint.setTextSize(textSize * 1.5f);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Only the seconds format can match this, for example at sweep 0 or when slot 4 is "0",
		// and then a placeholder word is shown instead of the figure.
		if (getCenterString().equals("0.00秒")) {
			canvas.drawText("无效值", centerx - (textPaint.getTextSize() * getCenterString().length() + 2) / 3.3f, centery + textSize / 2,
			        textPaint);
		} else {
			canvas.drawText(getCenterString(), centerx - (textPaint.getTextSize() * getCenterString().length() + 2) / 3.5f,
			        centery + textSize / 2, textPaint);
		}
		textPaint.setTextAlign(Paint.Align.LEFT);

		// During a refresh each slot is drawn twice: first the old text, with alpha falling from
		// 255, then the new text, whose alpha rises only after mRefreshPostion passes centery/2.
		for (int i = 0; i < 5; i++) {
			textPaint2.setColor(colors[i]);
			if (mNeedRefreshFlag) {
				if ((i == 0) && (mRowold.equals("U"))) {
					textPaint2.setColor(getResources().getColor(R.color.text_color_red));
				}

				if (getOldtemptext(i).equals("暂无数据")) {
					textPaint2.setColor(colors[4]);
				}
				// With centery 230 and mRefreshPostion 180, the old text's alpha is 255 -
				// 180*125/230 = 158.
				textPaint2.setAlpha(255 - mRefreshPostion * (125) / centery);
				if (i % 2 == 1) {
					textPaint2.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText("" + getOldtemptext(i), bgRect.right - textSize / 2,
					        bgRect.top + textSize * 3.4f + i / 2 * bgRect.height() / 2, textPaint2);
				} else {
					textPaint2.setTextAlign(Paint.Align.LEFT);
					canvas.drawText("" + getOldtemptext(i), bgRect.left + textSize / 2,
					        bgRect.top + textSize * 3.4f + i / 2 * bgRect.height() / 2, textPaint2);
				}
				// With centery 230 and mRefreshPostion 180, the new text's alpha is
				// (180-115)*510/230 = 144; earlier positions clamp to 0.
				int alpha = (mRefreshPostion - centery / 2) * 510 / centery;
				if (alpha < 0) {
					alpha = 0;
				}
				textPaint2.setAlpha(alpha);
			} else {
				textPaint2.setAlpha(255);
			}
			// Slot 4 shows mGasLable, because mtempText[4] holds the centre scale rather than
			// display text.
			if (i == 4) {
				textPaint2.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(mGasLable, bgRect.left + textSize / 2, bgRect.top + textSize * 4.8f, textPaint2);
			} else {
				if ((i == 0) && (mRow.equals("U"))) {
					textPaint2.setColor(getResources().getColor(R.color.text_color_red));
				}
				if (gettemptext(i).equals("暂无数据")) {
					textPaint2.setColor(colors[4]);
				} else if (i != 0) {// maxValues
					textPaint2.setColor(colors[3]);
					textPaint.setColor(0xFF5A5A5A);
					textPaint.setTextSize(textSize * 0.9f);
					if (i % 2 == 1) {
						canvas.drawText("max", bgRect.right - textSize * 4.8f, bgRect.top + textSize * 3.4f + i / 2 * bgRect.height()
						        / 2, textPaint);
					} else {
						canvas.drawText("max", bgRect.left + textSize * 4.2f, bgRect.top + textSize * 3.4f + i / 2 * bgRect.height()
						        / 2, textPaint);
					}
				}

				textPaint2.setTextSize(textSize);

				if (i % 2 == 1) {
					textPaint2.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText("" + gettemptext(i), bgRect.right - textSize / 3,
					        bgRect.top + textSize * 3.4f + i / 2 * bgRect.height() / 2, textPaint2);
				} else {
					// Slot 2 is shrunk to 0.8 of textSize for up to nine characters and to 0.7
					// beyond that, so long values fit their cell.
					if (i == 2) {
						if (!gettemptext(i).equals("暂无数据")) {
							if (gettemptext(i).length() <= 9) {
								textPaint2.setTextSize(textSize * 0.8f);
							} else {
								textPaint2.setTextSize(textSize * 0.7f);
							}
						}
					}
					textPaint2.setTextAlign(Paint.Align.LEFT);
					canvas.drawText("" + gettemptext(i), bgRect.left + textSize / 3,
					        bgRect.top + textSize * 3.4f + i / 2 * bgRect.height() / 2, textPaint2);
				}
			}
		}
	}

	/**
	 * Null entries read as the placeholder, so the equals checks in drawText never meet null.
	 */
	private String gettemptext(int type) {
		return mtempText[type] != null ? mtempText[type] : "暂无数据";
	}

	private String getOldtemptext(int type) {
		return mOldText[type] != null ? mOldText[type] : "暂无数据";
	}

	/**
	 * Centre figure is currentDegrees/360 times mtempText[4], in two decimals. For example, slot 4
	 * "8.50" at 180 degrees gives "4.25秒". A non-numeric slot throws, and myDraw's catch ends that
	 * frame.
	 */
	private String getCenterString() {
		String lable = "";
		if (mShowType == TYPE_HAOYOU) {
			float fc100 = Float.valueOf(mtempText[4]);
			float show = currentDegrees / 360 * fc100;
			DecimalFormat df = new DecimalFormat();
			String style = "0.00";
			df.applyPattern(style);
			lable = df.format(show) + "L";
		} else if (mShowType == TYPE_XINGNENG) {
			float fc100 = Float.valueOf(mtempText[4]);
			float show = currentDegrees / 360 * fc100;
			DecimalFormat df = new DecimalFormat();
			String style = "0.00";
			df.applyPattern(style);
			lable = df.format(show) + "秒";
		}

		return lable;
	}

	private String getTypeText(int type, int line) {
		return typeStrings[line] != null ? typeStrings[line] : "";
	}

	/**
	 * The ring grows 2 px per frame from the button background radius. Its alpha is set after each
	 * draw, to 200 - 10*position. It stops once the position passes 20, after 11 frames.
	 */
	private void drawButtonEff() {
		canvas.drawCircle(centerx, centery, BUTTON_WIDTH_BG + mButtonEffPostion, paint4);
		paint4.setAlpha(200 - mButtonEffPostion * 10);
		mButtonEffPostion += 2;
		if (mButtonEffPostion > 20) {
			mButtonEffFlag = false;
		}
	}

	private int refreshHeigth = 60;
	private int BUTTON_WIDTH_BG;

	/**
	 * Two gradient bands move inward from the top and bottom edges by 20 px per frame. With
	 * screenW 720, centery is 230 and refreshHeigth is 80, so the bands stop at 200 >= 190, after
	 * 10 drawn frames.
	 */
	private void drawRefreshCanvas() {
		canvas.drawBitmap(jianbianBmp2, null,
		        new Rect(bgRect.left, bgRect.top + mRefreshPostion, bgRect.right, bgRect.top + mRefreshPostion + refreshHeigth), paint3);
		canvas.drawBitmap(jianbianBmp, null,
		        new Rect(bgRect.left, bgRect.bottom - mRefreshPostion - refreshHeigth, bgRect.right, bgRect.bottom - mRefreshPostion),
		        paint3);
		mRefreshPostion += 20;
		if (mRefreshPostion >= centery - refreshHeigth / 2) {
			mNeedRefreshFlag = false;
		}
	}

	public void drawBigDial() {
		canvas.drawArc(centerRect, 180, currentDegrees, false, paint);

	}

	/**
	 * With data, the step is 2 + remaining/20: 20 degrees at the start of a 0-to-360 sweep, easing
	 * to about 2 near the end. Without data, the step is mSpeed + 0.2 + remaining/360, which
	 * starts near 1.2 after a click.
	 */
	public void logic() {
		if ((mData != null) && (mData[mCurrentButtonStatus] != null)) {
			speed = (float) 2 + (mNeedShowDegress - currentDegrees) / 20;
		} else {
			speed = mSpeed + 0.2f + (mNeedShowDegress - currentDegrees) / 360;
		}
		if (currentDegrees <= mNeedShowDegress - speed) {
			currentDegrees += speed;
		} else if (currentDegrees >= mNeedShowDegress + speed) {
			currentDegrees -= speed;
		} else {
			// Snaps exactly to the target once it is within one step. refreshData runs only on the
			// first arrival after setDegress, and a network-error toast follows when the current
			// data set is missing.
			currentDegrees = mNeedShowDegress;
			if (!showDegressEndflag) {
				showDegressEndflag = true;
				refreshData();
				if ((mData == null) || (mData[mCurrentButtonStatus] == null)) {
					showToast("网络错误");
				}
			}
		}
		// After 100 consecutive frames at rest (at least about 2 s at 20 ms per frame), the thread
		// is asked to stop.
		if (currentDegrees == mNeedShowDegress) {
			mCount++;
			if (mCount == 100) {
				mCount = 0;
				needReReshAgain = true;
			}
		} else {
			mCount = 0;
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the view, so toasts requested from the
	 * drawing thread are shown there.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String content = (String) msg.obj;
			Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			return false;
		}
	});

	private void showToast(String content) {
		Message m = new Message();
		m.obj = content;
		handler.sendMessage(m);
	}

	/**
	 * Sleeps away whatever is left of 20 ms, so a pass never starts sooner than that after the
	 * previous one.
	 */
	public void run() {
		while (flag) {
			long startTime = System.currentTimeMillis();
			logic();
			myDraw();
			long endTime = System.currentTimeMillis();
			if (endTime - startTime < 20) {
				try {
					Thread.sleep(20 - (endTime - startTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sizes everything from the view's width. With screenW 720 the height becomes 460, the arc
	 * radius 144, the stroke 28, the button background radius 177 and the button face radius 133.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		bgBmp = readBitMap(mContext, R.drawable.haoyou_bg);// 背景

		btnBgbmp = readBitMap(mContext, R.drawable.button_bg);// 背景
		btnBmp = readBitMap(mContext, R.drawable.button_n);
		jianbianBmp = readBitMap(mContext, R.drawable.jianbian);
		jianbianBmp2 = readBitMap(mContext, R.drawable.jianbian2);
		upbmp = readBitMap(mContext, R.drawable.up);
		downbmp = readBitMap(mContext, R.drawable.down);

		screenH = getHeight();
		screenW = getWidth();
		startx = getLeft();
		starty = getTop();
		bgRect = new Rect(0, 0, screenW, screenH);

		// Views wider than 480 px are resized to a height of 64% of their width.
		if (screenW > 480) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = screenW * 64 / 100;
			setLayoutParams(params);
			screenH = params.height;
			bgRect = new Rect(0, 0, screenW, screenH);
		}

		centerx = screenW / 2;
		centery = screenH / 2;
		refreshHeigth = screenW / 9;
		strokenWidth = screenW / 25;
		// This must follow the bgRect and centre setup, because initPaint uses them for rowRect
		// and the press-ring shader.
		initPaint();

		BUTTON_WIDTH = screenW / 5;

		centerRect = new RectF(centerx - BUTTON_WIDTH, centery - BUTTON_WIDTH, centerx + BUTTON_WIDTH, centery + BUTTON_WIDTH);

		BUTTON_WIDTH_BG = BUTTON_WIDTH + strokenWidth + strokenWidth / 5;
		centerBgRect = new RectF(centerx - BUTTON_WIDTH_BG, centery - BUTTON_WIDTH_BG + 1, centerx + BUTTON_WIDTH_BG, centery
		        + BUTTON_WIDTH_BG + 1);
		BUTTON_WIDTH_BTN = BUTTON_WIDTH - strokenWidth / 2 + 3;
		centerBtnRect = new RectF(centerx - BUTTON_WIDTH_BTN, centery - BUTTON_WIDTH_BTN + 1, centerx + BUTTON_WIDTH_BTN, centery
		        + BUTTON_WIDTH_BTN + 1);

		Shader shaderA = new LinearGradient(screenW / 4, screenH, screenW * 3 / 4, 0, new int[] { 0xFFFF6603, 0xFFFFDD08 }, null,
		        Shader.TileMode.REPEAT);
		Shader shaderB = new RadialGradient(centerx, centery, BUTTON_WIDTH, new int[] { 0xDDFF0008, 0xFFFFAA00 }, null,
		        Shader.TileMode.MIRROR);
		// The arc colour is the lighter of a diagonal orange gradient and a red-to-amber radial
		// gradient centred on the dial.
		Shader compShader = new ComposeShader(shaderA, shaderB, PorterDuff.Mode.LIGHTEN);
		paint.setShader(compShader);

		// Starts the loop only when a show type is set and no loop is running.
		if ((mShowType != NOT_INIT) && !flag) {
			flag = true;
			needReReshAgain = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 207, 60, 11));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokenWidth - 1);

		paint2 = new Paint();
		paint2.setColor(0xFFAAAAAA);

		paint4 = new Paint();
		paint4.setStyle(Paint.Style.STROKE);
		paint4.setStrokeWidth(20f);
		paint4.setAlpha(200);
		Shader shaderA = new RadialGradient(centerx, centery, 50f, new int[] { 0xFFEAEAEA, 0xFFDDDDDD }, null, Shader.TileMode.REPEAT);
		paint4.setShader(shaderA);

		paint5 = new Paint();

		textPaint = new TextPaint();
		textPaint.setColor(0xFF9D9D9D);

		textSize = screenW / 18;
		textPaint.setTextSize(textSize);
		textPaint2 = new TextPaint();
		textPaint2.setTextSize(textSize);
		textPaint2.setColor(0xFF666666);

		clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Places the arrow just right of slot 0's value, sized from textSize.
		int left = (int) (bgRect.left + textSize * 3.8f);
		int top = (int) (bgRect.top + textSize * 2.7f);
		int w = textSize * 2 / 3;
		int h = textSize * 4 / 5;
		rowRect = new Rect(left, top, left + w, top + h);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing flag ends run() after its current pass; the thread is not joined.
		flag = false;
	}

	private float mSpeed;

	/**
	 * Steps to the next data set and wraps when the index reaches length - 1. With four button
	 * strings the cycle is 0, 1, 2. The title listener is called without a null check, so it must
	 * be set before any click.
	 */
	public void onClick(View v) {
		if (mItClickBtton) {
			mCurrentButtonStatus++;

			if (mCurrentButtonStatus == buttonStrings.length - 1) {
				mCurrentButtonStatus = 0;
			}

			try {
				// A missing data set or short list falls back to "0", so the centre then shows the
				// placeholder word.
				mtempText[4] = (String) mData[mCurrentButtonStatus].getShowList().get(4);
			} catch (Exception e) {
				mtempText[4] = "0";
			}
			mTitleChangeLisener.onTitleChane(buttonStrings[mCurrentButtonStatus]);
			currentDegrees = 0;
			setDegress(360);
			mSpeed = 0;
			showBtnEff();
			needReReshAgain = false;
			if (!flag) {
				flag = true;
				thread = new Thread(this);
				thread.start();
			}
		}
	}

	/**
	 * Resetting the end flag lets the next arrival at the target run refreshData again.
	 */
	public void setDegress(int degress) {
		mNeedShowDegress = degress;
		showDegressEndflag = false;

	}

	public void showBtnEff() {
		mButtonEffFlag = true;
		mButtonEffPostion = 0;
	}

	public void setQuicklyOver() {
	}

	/**
	 * Snapshots the old text and arrow, then reads list entries 0-3 as values, 5 as the arrow code
	 * and 6 as the slot-4 label. Any failure, such as null data or a short list, resets everything
	 * to placeholders. Zeroing mRefreshPostion restarts the transition.
	 */
	public void refreshData() {
		mNeedRefreshFlag = true;
		mOldText = mtempText.clone();
		mRowold = mRow;
		try {
			List<String> list = mData[mCurrentButtonStatus].getShowList();
			for (int i = 0; i < 4; i++) {
				mtempText[i] = list.get(i);
			}
			if (list.size() > 5) {
				mRow = list.get(5);
				float lenght = (float) 0.8 + gettemptext(2).length() / 2f;
				if (bgRect != null && rowRect != null) {
					int left = (int) (bgRect.left + textSize * 3.9f);
					rowRect = new Rect(left, rowRect.top, left + textSize * 2 / 3, rowRect.bottom);
				}
			}
			if (list.size() > 6) {
				mGasLable = list.get(6) != null ? list.get(6) : "";
			}
		} catch (Exception e) {
			mtempText = new String[] { "暂无数据", "暂无数据", "暂无数据", "暂无数据", "0" };
			mGasLable = "";
			mRow = "";
			e.printStackTrace();
		}

		mRefreshPostion = 0;

	}

	/**
	 * RGB_565 decoding stores two bytes per pixel and drops alpha.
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

	/**
	 * A press inside the button background dims the button face and arms onClick, and release
	 * restores full alpha. The super call is what turns the gesture into the click.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			if (centerBgRect.contains(x, y)) {
				mItClickBtton = true;
				paint5.setAlpha(100);
			} else {
				mItClickBtton = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			paint5.setAlpha(255);
		}

		return super.onTouchEvent(event);
	}

	public interface TitleChageListener {
		public void onTitleChane(String title);
	}

	public void setOnTitleChaneListener(TitleChageListener lisener) {
		mTitleChangeLisener = lisener;
	}

	/**
	 * The centre scale is always taken from data set 0 here. When no loop is running, the first
	 * refresh happens at once and a new drawing thread is started.
	 */
	public void setData(BaseDate[] data) {
		this.mData = data;
		try {
			mtempText[4] = (String) mData[0].getShowList().get(4);
		} catch (Exception e) {
		}
		if (!flag) {
			refreshData();
			flag = true;
			thread = new Thread(this);
			thread.start();
		}
	}
}
