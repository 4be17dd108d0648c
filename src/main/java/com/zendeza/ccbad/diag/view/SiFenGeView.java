/*
 * Animated circular gauge on a translucent SurfaceView: a background thread in run() calls logic()
 * to step currentDegrees toward mNeedShowDegress, then myDraw() to paint the frame, about every 20
 * ms. surfaceCreated sizes every rectangle and paint from the view width, and the loop is started
 * from surfaceCreated, setData or onClick, each only when flag is off. When the sweep first lands
 * on its target, refreshData snapshots the shown texts into mOldText and loads new ones from the
 * BaseDate entry chosen by mCurrentButtonStatus; drawRefreshCanvas and drawText then slide two
 * bands inward while fading old values out and new ones in. After the dial rests on its target for
 * 100 frames, logic asks myDraw to clear flag, which ends the loop.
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
import java.text.DecimalFormat;
import java.util.List;

public class SiFenGeView extends SurfaceView implements SurfaceHolder.Callback, Runnable,
        View.OnClickListener {
    private final SurfaceHolder holder;
    private Canvas canvas;
    /**
     * Keeps the loop in run() alive; cleared by surfaceDestroyed or by myDraw on a stop request,
     * and set again before any new thread is started.
     */
    private boolean flag;
    private Thread thread;
    private final Context mContext;
    /**
     * Set on the first frame that lands on the target, so refreshData runs once per sweep;
     * setDegress clears it again.
     */
    private boolean showDegressEndflag;
    private int startx;
    private int starty;
    private int screenH;
    private int screenW;
    private int centerx;
    private int centery;
    /**
     * Arc radius; surfaceCreated replaces it with a fifth of the view width, and the backdrop and
     * button radii are derived from it.
     */
    private int BUTTON_WIDTH = 100;
    private int BUTTON_WIDTH_BG;
    private int BUTTON_WIDTH_BTN;
    private Bitmap bgBmp;
    private Rect bgRect;
    private RectF centerRect;
    private RectF centerBgRect;
    private RectF centerBtnRect;
    /**
     * Target sweep angle; 360 closes the arc into a full ring.
     */
    private int mNeedShowDegress = 360;
    private int strokenWidth = 22;
    /**
     * Height of each sliding gradient band; surfaceCreated resets it to a ninth of the width.
     */
    private int refreshHeigth = 60;
    public static final int NOT_INIT = 0;
    public static final int TYPE_HAOYOU = 1;// 好油
    public static final int TYPE_XINGNENG = 2;// 性能
    private String[] typeStrings;
    private String[] buttonStrings;
    private int mtype;
    private Bitmap btnBgbmp;
    private Bitmap btnBmp;
    private boolean mItClickBtton;
    /**
     * Stop request raised by logic(); myDraw consumes it by clearing flag, so run() exits after
     * that iteration.
     */
    private boolean noneedReshAgain;
    private Bitmap jianbianBmp;
    private boolean mNeedRefreshFlag;
    /**
     * Distance in pixels of both bands from their starting edges, growing 20 per frame; drawText
     * also derives the old and new text alphas from it.
     */
    private int mRefreshPostion;
    /**
     * Consecutive frames spent exactly on the target angle.
     */
    private int mCount;
    /**
     * Slots 0 to 3 are the four corner values and slot 4 is the centre number; refreshData fills 0
     * to 3, while setData and onClick fill 4.
     */
    private String[] mtempText = { "暂无数据", "暂无数据", "暂无数据", "暂无数据", "0.00" };
    /**
     * Snapshot taken by refreshData and faded out during a refresh; the centre number is always
     * drawn from this array.
     */
    private String[] mOldText = { "暂无数据", "暂无数据", "暂无数据", "暂无数据", "0.00" };
    /**
     * Sweep of the arc in degrees, measured from the left side of the circle.
     */
    public float currentDegrees;
    private float speed;
    private Paint paint, paint2;
    private Paint paint3;
    private Paint paint4;
    private Paint paint5;
    private Paint clearPaint;
    private Paint textPaint;
    private int textSize;
    private Paint textPaint2;
    /**
     * Static, so all instances of this view share and overwrite the same arrow rectangle.
     */
    private static Rect rowRect;
    private Bitmap upbmp;
    private Bitmap downbmp;
    private boolean mButtonEffFlag;
    private int mButtonEffPostion;
    /**
     * Colours per text slot; entries 0 to 3 are filled only when setShowType receives 1, and entry
     * 4 is the grey used for missing values.
     */
    private final int[] colors = new int[5];
    /**
     * Arrow code taken from list slot 5: "U" draws the up bitmap and tints slot 0 red, "D" draws
     * the down bitmap, and any other value draws nothing.
     */
    private String mRow = "";
    private String mRowold = "";
    private String mGasLable = "";
    private String mFC_PH = "0.00";
    /**
     * While this stays NOT_INIT, surfaceCreated does not start the loop.
     */
    private int mShowType = 0;
    /**
     * One entry per button state, indexed by mCurrentButtonStatus.
     */
    private BaseDate[] mData;
    private Bitmap jianbianBmp2;
    private int mCurrentButtonStatus;
    /**
     * Extra step added by logic() when there is no data; onClick resets it to 0.
     */
    private float mSpeed = 0;
    private TitleChageListener mTitleChangeLisener;
    private final Path path = new Path();

    /**
     * Only type 1 loads the label and button arrays and the slot colours, so drawText and onClick
     * depend on setShowType(1) having run first.
     */
    public void setShowType(final int type) {
        mShowType = type;
        if (type == 1) {
            typeStrings = getResources().getStringArray(R.array.type_strings);
            buttonStrings = getResources().getStringArray(R.array.buttonStrings);
            colors[0] = getResources().getColor(R.color.text_color_green);
            colors[1] = getResources().getColor(R.color.text_color_deepgary);
            colors[2] = getResources().getColor(R.color.text_color_orange);
            colors[3] = getResources().getColor(R.color.text_color_deepgary);
        }
        colors[4] = getResources().getColor(R.color.text_color_gary);

    }

    /**
     * Registers for surface callbacks and clicks, and puts the surface above the window with a
     * translucent format, so the areas myDraw clears show what lies beneath.
     */
    public SiFenGeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(this);
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * Paints back to front: background, bands, ripple, button backdrop, arc, button face, arrow,
     * then text. Every helper draws on the shared canvas field, so they work only between the lock
     * and unlock done here.
     */
    public void myDraw() {
        // With a stop request pending, flag turns off before the check below, so this call draws
        // nothing and run() leaves its loop.
        if (noneedReshAgain) {
            flag = false;
            noneedReshAgain = false;
        }
        try {
            if (bgRect != null && holder != null) {
                if (flag) {
                    // The lock is limited to bgRect, and the surface is translucent, so the
                    // previous frame is cleared before anything is drawn.
                    canvas = holder.lockCanvas(bgRect);
                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

                    canvas.drawBitmap(bgBmp, null, bgRect, null);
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
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The field is nulled before posting, so a later frame whose lock throws cannot
                // post this same canvas a second time.
                if (canvas != null && holder != null) {
                    final Canvas locked = canvas;
                    canvas = null;
                    holder.unlockCanvasAndPost(locked);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clips to a pie wedge running from the centre along centerRect for currentDegrees from the
     * left side, then draws the button backdrop inside that wedge.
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

    private void drawRow() {
        if (mRow.equals("U")) {
            canvas.drawBitmap(upbmp, null, rowRect, textPaint2);
        } else if (mRow.equals("D")) {
            canvas.drawBitmap(downbmp, null, rowRect, textPaint2);
        } else if (mRow.equals("F")) {
        }
    }

    /**
     * Lays the labels out in a two-by-two grid: even i sits on the left edge, odd i is
     * right-aligned on the right edge, and i / 2 picks the row. With width 720 (height 460,
     * textSize 40), labels 0 and 1 sit at y = 80 and labels 2 and 3 at y = 80 + 230 = 310.
     */
    private void drawText() {
        textPaint.setColor(0xff9d9d9d);
        textPaint.setTextSize(textSize);
        int i = 0;
        for (i = 0; i < 4; i++) {
            if (i % 2 == 1) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(getTypeText(mtype, i), bgRect.right - textSize / 2, bgRect.top + 2 * textSize + i / 2 * bgRect.height() / 2, textPaint);
            } else {
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(getTypeText(mtype, i), bgRect.left + textSize / 2, bgRect.top + 2 * textSize + i / 2 * bgRect.height() / 2, textPaint);
            }
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(R.color.text_color_deepgary));
        canvas.drawText("平均油耗", centerx - textPaint.getTextSize() * 2, centery - 1f * textSize, textPaint);
        textPaint.setColor(getResources().getColor(R.color.text_color_gary));
        textPaint.setTextSize(textSize * 15 / 22);
        textPaint.setColor(getResources().getColor(R.color.text_color_deepgary));
        textPaint.setTextSize(0.7f * textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("L/100KM", centerx - 1.5f * textSize, centery + 2 * textSize, textPaint);
        textPaint.setColor(getResources().getColor(R.color.text_color_orange));
        textPaint.setTextSize(2.0f * textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        String fc_p100 = "";
        // An empty snapshot shows "0.00" instead of nothing.
        if (TextUtils.isEmpty(mOldText[4])) {
            fc_p100 = "0.00";
        } else {
            fc_p100 = mOldText[4];
        }
        // Centres the number by estimating each glyph at 2 * textSize as textSize wide: "6.50"
        // with textSize 40 starts 80 px left of centre.
        canvas.drawText(fc_p100, centerx - (fc_p100.length() * textSize * 0.5f), centery + textSize / 1f, textPaint);

        // Slot 4 passes through this loop only for the old-text fade, because its current value is
        // the centre number drawn above.
        for (i = 0; i < 5; i++) {
            textPaint2.setColor(colors[i]);
            if (!mNeedRefreshFlag) {
                textPaint2.setAlpha(255);
            } else {
                if (i == 0) {
                    if (mRowold.equals("U")) {
                        textPaint2.setColor(getResources().getColor(R.color.text_color_red));
                    }
                }
                if (getOldtemptext(i).equals("暂无数据")) {
                    textPaint2.setColor(colors[4]);
                }
                // Old text fades from 255 as the bands advance: with centery 230 and position 100,
                // alpha is 255 - 12500 / 230 = 201.
                textPaint2.setAlpha(255 - mRefreshPostion * 125 / centery);
                if (i % 2 == 1) {
                    textPaint2.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(getOldtemptext(i), bgRect.right - textSize / 2, bgRect.top + 3.4f * textSize + i / 2 * bgRect.height() / 2, textPaint2);
                } else {
                    textPaint2.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(getOldtemptext(i), bgRect.left + textSize / 2, bgRect.top + 3.4f * textSize + i / 2 * bgRect.height() / 2, textPaint2);
                }

                // New text stays hidden until the bands pass half of centery, then brightens twice
                // as fast: centery 230 and position 160 give (160 - 115) * 510 / 230 = 99. Earlier
                // positions come out negative and are clamped to 0.
                int alpha = (mRefreshPostion - centery / 2) * 510 / centery;
                if (alpha < 0) {
                    alpha = 0;
                }
                textPaint2.setAlpha(alpha);
            }
            if (i != 4) {
                if (i == 0) {
                    if (mRow.equals("U")) {
                        textPaint2.setColor(getResources().getColor(R.color.text_color_red));
                    }
                }
                if (gettemptext(i).equals("暂无数据")) {
                    textPaint2.setColor(colors[4]);
                }
                if (i % 2 == 1) {
                    // A slot-1 value longer than six characters is drawn at 0.9 times the text
                    // size.
                    if (gettemptext(i).length() > 6 && i == 1) {
                        textPaint2.setTextSize(0.9f * textSize);
                    }
                    textPaint2.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(gettemptext(i), bgRect.right - textSize / 2 + 3, bgRect.top + 3.4f * textSize + i / 2 * bgRect.height() / 2, textPaint2);
                } else {
                    textPaint2.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(gettemptext(i), bgRect.left + textSize / 2, bgRect.top + 3.4f * textSize + i / 2 * bgRect.height() / 2, textPaint2);
                }
            }

        }
    }

    /**
     * A null slot shows the placeholder text instead of failing in drawText.
     */
    private String gettemptext(final int i) {
        return (mtempText[i] != null) ? mtempText[i] : "暂无数据";
    }

    private String getOldtemptext(final int i) {
        return (mOldText[i] != null) ? mOldText[i] : "暂无数据";
    }

    /**
     * Scales the slot-4 number by the sweep fraction: with "8.00" and currentDegrees 180 the
     * result is "4.00L"; type 2 uses a different unit suffix. Float.valueOf throws
     * NumberFormatException on non-numeric text.
     */
    private String getCenterString() {
        String string = "";
        if (mShowType == TYPE_HAOYOU) {
            final float fc100 = Float.valueOf(mtempText[4]);
            final float show = currentDegrees / 360 * fc100;
            final DecimalFormat df = new DecimalFormat();
            final String style = "0.00";
            df.applyPattern(style);
            string = df.format(show) + "L";

        } else if (mShowType == TYPE_XINGNENG) {
            final float fc100 = Float.valueOf(mtempText[4]);
            final float show = currentDegrees / 360 * fc100;
            final DecimalFormat df = new DecimalFormat();
            final String style = "0.00";
            df.applyPattern(style);
            string = df.format(show) + "秒";

        }
        return string;
    }

    /**
     * In show type 2, every occurrence of one fixed character in the label is replaced by a
     * per-state character for states 0, 1 and 2, and removed for any other state.
     */
    private String getTypeText(final int type, final int i) {
        String ret = "";
        ret = (typeStrings[i] != null) ? typeStrings[i] : "";
        if (mShowType == 2) {
            String typeString = "";
            if (mCurrentButtonStatus == 0) {
                typeString = "日";
            } else if (mCurrentButtonStatus == 1) {
                typeString = "周";
            } else if (mCurrentButtonStatus == 2) {
                typeString = "月";
            }

            ret = ret.replace("月", typeString);
        }

        return ret;
    }

    /**
     * The ring grows 2 px per frame outward from the backdrop radius. Its alpha is computed from
     * the position before it advances and applies to the next draw; positions 0 to 20 give 11
     * frames.
     */
    private void drawButtonEff() {
        canvas.drawCircle(centerx, centery, BUTTON_WIDTH_BG + mButtonEffPostion, paint4);
        paint4.setAlpha(200 - mButtonEffPostion * 10);
        mButtonEffPostion += 2;
        if (mButtonEffPostion > 20) {
            mButtonEffFlag = false;
        }
    }

    /**
     * One band moves down from the top edge and one moves up from the bottom. With centery 230 and
     * band height 80 the stop point is 190, so positions 0 to 180 are drawn over 10 frames before
     * the flag drops.
     */
    private void drawRefreshCanvas() {
        canvas.drawBitmap(jianbianBmp2, null, new Rect(bgRect.left, bgRect.top + mRefreshPostion, bgRect.right, bgRect.top + mRefreshPostion + refreshHeigth), paint3);
        canvas.drawBitmap(jianbianBmp, null, new Rect(bgRect.left, bgRect.bottom - mRefreshPostion - refreshHeigth, bgRect.right, bgRect.bottom - mRefreshPostion), paint3);
        mRefreshPostion += 20;
        if (mRefreshPostion >= (centery - refreshHeigth / 2)) {
            mNeedRefreshFlag = false;
        }
    }

    /**
     * The arc starts at the left of the circle and sweeps clockwise by currentDegrees.
     */
    public void drawBigDial() {
        canvas.drawArc(centerRect, 180, currentDegrees, false, paint);

    }

    /**
     * The step shrinks as the remaining distance shrinks, so the sweep slows near the end. With
     * data, a sweep from 0 to 360 starts at 2 + 360 / 20 = 20 degrees per frame. Without data it
     * starts at mSpeed + 0.2 + 1, about 1.2 degrees.
     */
    public void logic() {
        if (mData == null || mData[mCurrentButtonStatus] == null) {
            speed = mSpeed + 0.2f + (0.0f + mNeedShowDegress - currentDegrees) / 360;
        } else {
            speed = 2f + (0.0f + mNeedShowDegress - currentDegrees) / 20;
        }
        // Within one step of the target the angle snaps onto it instead of overshooting back and
        // forth.
        if (currentDegrees <= mNeedShowDegress - speed) {
            currentDegrees += speed;
        } else if (currentDegrees >= mNeedShowDegress + speed) {
            currentDegrees -= speed;
        } else {
            currentDegrees = mNeedShowDegress;
            // The first frame on target loads the next texts once and warns when the selected
            // entry has no data.
            if (!showDegressEndflag) {
                showDegressEndflag = true;
                refreshData();
                if ((mData == null || mData[mCurrentButtonStatus] == null)) {
                    showToast("网络错误");
                }
            }
        }
        // After 100 frames resting on target, about two seconds at the 20 ms pace, the loop is
        // asked to stop; any movement resets the count.
        if (currentDegrees == mNeedShowDegress) {
            mCount++;
            if (mCount == 100) {
                mCount = 0;
                noneedReshAgain = true;
            }
        } else {
            mCount = 0;
        }
    }

    /**
     * The render thread has no looper, so the toast goes through handler and is shown on the
     * looper of the thread that built the view.
     */
    private void showToast(final String string) {
        final Message message = new Message();
        message.obj = string;
        handler.sendMessage(message);
    }

    /**
     * Each frame sleeps whatever is left of 20 ms, so a frame that takes 35 ms is followed at once
     * by the next.
     */
    @Override
    public void run() {
        while (flag) {
            final long start = System.currentTimeMillis();
            logic();
            myDraw();
            final long end = System.currentTimeMillis();
            try {

                if (end - start < 20) {
                    Thread.sleep(20 - (end - start));
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // 获取图片
        bgBmp = readBitMap(mContext, R.drawable.haoyou_bg);
        btnBgbmp = readBitMap(mContext, R.drawable.button_bg);
        btnBmp = readBitMap(mContext, R.drawable.button_n);
        jianbianBmp = readBitMap(mContext, R.drawable.jianbian);
        jianbianBmp2 = readBitMap(mContext, R.drawable.jianbian2);
        upbmp = readBitMap(mContext, R.drawable.up);
        downbmp = readBitMap(mContext, R.drawable.down);

        screenH = getHeight();
        screenW = getWidth();
        startx = getLeft();
        starty = getTop();
        // Views wider than 480 px have their height forced to 64 % of the width, so 720 gives 460,
        // and screenH takes that value at once.
        if (screenW > 480) { // 大屏高度
            final ViewGroup.LayoutParams params = getLayoutParams();
            params.height = screenW * 64 / 100;
            setLayoutParams(params);
            screenH = params.height;
        }
        bgRect = new Rect(0, 0, screenW, screenH);
        centerx = screenW / 2;
        centery = screenH / 2;
        refreshHeigth = screenW / 9;
        strokenWidth = screenW / 25;
        initPaint();
        // With width 720: the arc radius is 144, the stroke 28, the backdrop radius 144 + 28 + 5 =
        // 177 and the button radius 144 - 14 + 3 = 133.
        BUTTON_WIDTH = screenW / 5;
        centerRect = new RectF(centerx - BUTTON_WIDTH, centery - BUTTON_WIDTH, centerx + BUTTON_WIDTH, centery + BUTTON_WIDTH);
        BUTTON_WIDTH_BG = BUTTON_WIDTH + strokenWidth + strokenWidth / 5;
        centerBgRect = new RectF(centerx - BUTTON_WIDTH_BG, centery - BUTTON_WIDTH_BG + 1, centerx + BUTTON_WIDTH_BG, centery + BUTTON_WIDTH_BG + 1);
        BUTTON_WIDTH_BTN = BUTTON_WIDTH - strokenWidth / 2 + 3;
        centerBtnRect = new RectF(centerx - BUTTON_WIDTH_BTN, centery - BUTTON_WIDTH_BTN + 1, centerx + BUTTON_WIDTH_BTN, centery + BUTTON_WIDTH_BTN + 1);
        // The arc colour mixes a diagonal linear gradient with a radial one under LIGHTEN, which
        // keeps the lighter of the two at each pixel.
        final Shader shaderA = new LinearGradient(screenW / 4, screenH, screenW * 3 / 4, 0, new int[] { 0xffff6603, 0xffffdd08 }, null, Shader.TileMode.REPEAT);
        final Shader shaderB = new RadialGradient(centerx, centery, BUTTON_WIDTH, new int[] { 0xddff0008, 0xffffaa00 }, null, Shader.TileMode.MIRROR);
        final ComposeShader compShader = new ComposeShader(shaderA, shaderB, PorterDuff.Mode.LIGHTEN);
        paint.setShader(compShader);

        // Starts the loop only when a show type is set and no loop is running, for example one
        // already started by setData.
        if ((mShowType != NOT_INIT) && !flag) {
            flag = true;
            noneedReshAgain = false;
            thread = new Thread(this);
            thread.start();

        }
    }

    /**
     * Must run after bgRect and screenW are set, because the text size and the arrow rectangle are
     * derived from them.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255, 0xcf, 0x3c, 0x0b));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokenWidth - 1);

        paint2 = new Paint();
        paint2.setColor(0xffaaaaaa);

        paint4 = new Paint();
        paint4.setStyle(Paint.Style.STROKE);
        paint4.setStrokeWidth(20);
        paint4.setAlpha(200);
        final Shader shader2 = new RadialGradient(centerx, centery, 50, new int[] { 0xffeaeaea, 0xffdddddd }, null, Shader.TileMode.REPEAT);
        paint4.setShader(shader2);

        paint5 = new Paint();

        textPaint = new TextPaint();
        textPaint.setColor(0xff9d9d9d);
        textSize = screenW / 18;
        textPaint.setTextSize(textSize);

        textPaint2 = new TextPaint();
        textPaint2.setTextSize(textSize);
        textPaint2.setColor(0xff666666);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // With textSize 40 the arrow box sits at (148, 108) and measures 26 by 32.
        final int left = (int) (bgRect.left + 3.7f * textSize);
        final int top = (int) (bgRect.top + 2.7f * textSize);
        rowRect = new Rect(left, top, left + 2 * textSize / 3, top + 4 * textSize / 5);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
            final int width, final int height) {
    }

    /**
     * Stops the loop and waits for the thread to finish, so nothing draws on a destroyed surface;
     * an interrupt is restored on the current thread.
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        flag = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs only when the preceding press landed inside the backdrop rectangle. The state wraps to
     * 0 on reaching buttonStrings.length - 1, so four strings give 0, 1, 2, 0.
     */
    @Override
    public void onClick(final View v) {
        if (mItClickBtton) {
            mCurrentButtonStatus++;
            if (mCurrentButtonStatus == buttonStrings.length - 1) {
                mCurrentButtonStatus = 0;
            }

            // A missing entry or a short list sets the centre number to "0.00".
            try {
                mtempText[4] = (String) mData[mCurrentButtonStatus].getShowList().get(4);
            } catch (final Exception ex) {
                mtempText[4] = "0.00";
            }
            // Needs setOnTitleChaneListener to have been called first.
            mTitleChangeLisener.onTitleChane(buttonStrings[mCurrentButtonStatus]);
            // Restarts the sweep from zero to a full ring; setDegress clears the end flag, so
            // arriving at 360 reloads the texts for the new state.
            currentDegrees = 0;
            setDegress(360);
            mSpeed = 0;
            showBtnEff();
            noneedReshAgain = false;
            if (!flag) {
                flag = true;
                thread = new Thread(this);
                thread.start();

            }
        }

    }

    public void setDegress(final int degress) {
        mNeedShowDegress = degress;
        showDegressEndflag = false;
    }

    public void showBtnEff() {
        mButtonEffFlag = true;
        mButtonEffPostion = 0;
    }

    /**
     * Snapshots the shown texts, then copies list slots 0 to 3, the arrow from slot 5, and the
     * values in slots 6 and 7. Any exception, such as null data or a list shorter than four,
     * resets everything to placeholders; either way the bands restart from 0.
     */
    public void refreshData() {
        mNeedRefreshFlag = true;
        // Cloning keeps the snapshot unchanged while mtempText is overwritten below.
        mOldText = mtempText.clone();
        mRowold = mRow;
        try {
            if (mData[mCurrentButtonStatus] != null) {
                final List<String> list = mData[mCurrentButtonStatus].getShowList();
                if (list != null) {
                    for (int i = 0; i < 4; i++) {
                        mtempText[i] = list.get(i);
                    }
                    if (list.size() > 5) {
                        mRow = list.get(5);

                        final float f = (gettemptext(2).length() / 2.0f + 0.8f);
                        if (bgRect != null) {
                            final int left = (int) (bgRect.left + 3.7f * textSize);
                            // Keeps the arrow box's top and bottom and recomputes only its
                            // horizontal span.
                            rowRect = new Rect(left, rowRect.top, left + 2 * textSize / 3, rowRect.bottom);
                        }
                    }
                    if (list.size() > 6) {
                        mGasLable = (list.get(6) != null) ? list.get(6) : "";
                    }
                    if (list.size() > 7) {
                        mFC_PH = (list.get(7) != null) ? list.get(7) : "0.00";
                    }
                }
            }
        } catch (final Exception e) {
            mtempText = new String[] { "暂无数据", "暂无数据", "暂无数据", "暂无数据", "0.00" };
            mGasLable = "";
            mRow = "";
            mFC_PH = "0.00";
            e.printStackTrace();
        }
        mRefreshPostion = 0;
    }

    /**
     * RGB_565 stores each pixel in 16 bits with no alpha channel, half the size of ARGB_8888.
     */
    public static Bitmap readBitMap(final Context context, final int resId) {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        final InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * A press inside the backdrop rectangle marks the click as valid and dims the button face, and
     * release restores it. Calling super keeps the click listener firing.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final float x = event.getX();
            final float y = event.getY();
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

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            final String toastString = (String) msg.obj;
            Toast.makeText(mContext, toastString, Toast.LENGTH_SHORT).show();
            return false;
        }
    });

    /**
     * 标题改变时监听
     */
    public void setOnTitleChaneListener(final TitleChageListener listener) {
        mTitleChangeLisener = listener;
    }

    public interface TitleChageListener {
        void onTitleChane(String title);
    }

    /**
     * The centre number always comes from entry 0, whatever the button state, and a failure there
     * leaves the previous value. If no loop is running, texts load at once and the loop starts;
     * before the surface exists, myDraw skips drawing while bgRect is null, but logic still
     * advances.
     */
    public void setData(final BaseDate[] data) {
        mData = data;
        try {
            mtempText[4] = (String) mData[0].getShowList().get(4);
        } catch (final Exception ex) {

        }
        if (!flag) {
            refreshData();
            flag = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void setQuicklyOver() {
    }

}
