/*
 * Draws a circular speed dial and moves its pointer through three drawing states. Each onDraw
 * paints the background and then, depending on mCurSate, draws the current angle directly, steps a
 * CircleSpeedAnimation for the first sweep, or steps a ValueAnimation towards a new target. The
 * angle mCurValue rotates the pointer, sets the sweep of a red arc used as a mask over a red
 * background, and is turned back into the displayed number. -1000 is drawn at the 180 rest angle
 * with no-data text. updateView starts the first sweep and refreshValue retargets later; both rely
 * on later redraws to advance.
 */
package com.zendeza.ccbad.diag.meter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.zendeza.ccbad.R;

import java.text.DecimalFormat;

public class CircleSpeedMeterView extends BaseView
{
    public static final int STATE_NORMAL = 0;

    public static final int STATE_ADD = 1;

    public static final int STATE_FINISH = 2;

    /**
     * Bounds in ms for the first sweep's duration, interpolated by how far the target angle lies
     * above 180.
     */
    public static final int ADD_DURATION_MIN_TIME = 300;

    public static final int ADD_DURATION_MAX_TIME = 500;

    public ValueAnimation mValueAnimation;

    public CircleSpeedAnimation mAddAnimation;

    public RectF mRadianNumCutRectF; // 刻度弧范围

    public float mRadianHeight;// 弧度高度

    public int mAddDurationTime = 0;// 加速度动画时间

    public Paint mRadianNumCutPaint;
    public float mRadianNumCutHeight;// 刻度弧所在半径

    public BitmapDrawable mPointerDrawable;
    public BitmapDrawable mBgDrawable;
    public BitmapDrawable mBgRedDrawable;

    // 刻度弧遮罩
    Bitmap mMaskBitmap;
    /**
     * mMaskBitmap holds the arc and mMaskResultBitmap the masked red background; both are rebuilt
     * at every layout to the view size.
     */
    Bitmap mMaskResultBitmap;
    Paint mPaintMask;

    /**
     * Pattern "0" prints the value with no decimal places.
     */
    public DecimalFormat mFromat = new DecimalFormat("0");
    /** 当前数字(最小值) **/
    public float mLastNum;

    public int mTextColor = Color.parseColor("#FF8400");//文字颜色
    public int mTextColorWhite = Color.parseColor("#FFFFFF");//文字颜色
    public Paint mPaintAccel;
    public Paint mTextPaint;

    public Paint mPaintSpeed;

    public Paint mPaintKm;

//0:正常状态，1：平滑变速状态，2：速度停止变速状态
    public int mCurSate = STATE_NORMAL;

    public String mMeterName = "速度表";
    public String mMeterUnit = "KM/H";

    public PaintFlagsDrawFilter mDrawFilter;

    public CircleSpeedMeterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // 180 is the rest angle: drawText shows 0 there and the arc has no sweep.
        mCurValue = 180;
        mLastNum = mCurValue;

        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        mBgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.diag_circle_speed_bg);
        mBgRedDrawable = (BitmapDrawable) getResources()
                .getDrawable(R.drawable.diag_circle_speed_red_bg);
        mPointerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.diag_pointer);

        mPaintAccel = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintAccel.setTextAlign(Paint.Align.CENTER);
        mPaintAccel.setAntiAlias(true);
        mPaintAccel.setColor(mTextColorWhite);
        mPaintAccel.setTextSize(getResources().getDimension(R.dimen.circle_speed_text_size_14));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.circle_speed_text_size_18));

        mPaintSpeed = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSpeed.setTextAlign(Paint.Align.CENTER);
        mPaintSpeed.setAntiAlias(true);
        mPaintSpeed.setColor(mTextColorWhite);
        mPaintSpeed.setShadowLayer(5, 0, 0, Color.parseColor("#007CC3"));
        mPaintSpeed.setTextSize(getResources().getDimension(R.dimen.circle_speed_text_size_24));

        mPaintKm = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintKm.setTextAlign(Paint.Align.CENTER);
        mPaintKm.setAntiAlias(true);
        mPaintKm.setColor(mTextColorWhite);
        mPaintKm.setTextSize(getResources().getDimension(R.dimen.circle_speed_text_size_12));

        mRadianHeight = getResources().getDimension(R.dimen.circle_speed_radian_height);
        mRadianNumCutHeight = getResources().getDimension(R.dimen.circle_speed_num_cut_radian_height);
        float strokeNumCutWidth = getResources().getDimension(R.dimen.circle_speed_radian_num_cut_pain_size);

        mRadianNumCutPaint = new Paint();
        mRadianNumCutPaint.setAntiAlias(true);
        mRadianNumCutPaint.setColor(Color.RED);
        mRadianNumCutPaint.setStyle(Paint.Style.STROKE);
        mRadianNumCutPaint.setStrokeWidth(strokeNumCutWidth);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        mBgDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
        mBgRedDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
        // The pointer is scaled by the same factor as the background's width, so it keeps its size
        // relative to the dial.
        float scaleSize = (float) mViewWidth / (float) mBgDrawable.getIntrinsicWidth();

        int width = (int) (scaleSize * mPointerDrawable.getIntrinsicWidth());
        int height = (int) (scaleSize * mPointerDrawable.getIntrinsicHeight());

        int left1 = mViewWidth / 2 - width / 2;
        // The pointer is centered horizontally with its bottom edge at half the view height.
        int top1 = mViewHeight / 2 - height;
        int right1 = left1 + width;
        int bottom1 = top1 + height;

        mPointerDrawable.setBounds(left1, top1, right1, bottom1);

        // A square whose half-side is mRadianNumCutHeight, so the arc is drawn at that radius
        // around the center.
        mRadianNumCutRectF = new RectF(mCenterX - mRadianNumCutHeight, mCenterY
                - mRadianNumCutHeight, mCenterX + mRadianNumCutHeight, mCenterY
                + mRadianNumCutHeight);

        mMaskBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        mMaskResultBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        mPaintMask = new Paint();
        // DST_IN keeps the destination only where the source has alpha, so drawing the arc bitmap
        // with this paint cuts the red background down to the arc.
        mPaintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Turns on anti-aliasing and bitmap filtering for the rotated pointer and the scaled
        // bitmaps.
        canvas.setDrawFilter(mDrawFilter);
        ondrawBg(canvas);

        switch (mCurSate)
        {
            case STATE_NORMAL:// 当前状态是正常状态
                onDrawView(canvas);
                break;
            case STATE_ADD:// 当前状态是平滑变速（添加）
                onDrawAdd(canvas);
                break;
            case STATE_FINISH:// 当前状态是完成状态（回退）
                onDrawFinish(canvas);
                break;
            default:
                break;
        }
    }

    public void onDrawNomal(Canvas canvas)
    {
        drawNumCutRadianAndBg(canvas, mCurValue);
        drawText(canvas);
        canvas.rotate(mCurValue, mCenterX, mCenterY);
        mPointerDrawable.draw(canvas);
    }

    public void onDrawAdd(Canvas canvas)
    {
        // Created lazily on the first frame after updateView, running from mLastNum through
        // mMinValue to mMaxValue.
        if (mAddAnimation == null)
        {
            mAddAnimation = new CircleSpeedAnimation();
            mAddAnimation.start(mMinValue, mMaxValue, mLastNum, mAddDurationTime);
        }

        if (mAddAnimation != null)
        {
            // isFinished also advances the animation one step, so this call is what moves the
            // pointer.
            if (!mAddAnimation.isFinished())
            {
                mCurValue = mAddAnimation.getValue();
            }
            else
            {
                // On completion the angle snaps to the target and the state switches to
                // STATE_FINISH, whose draw path then holds the pointer there.
                mCurValue = mMaxValue;
                mAddAnimation = null;
                mCurSate = STATE_FINISH;
                mLastNum = mMaxValue;
                finishAmination();
            }

            onDrawView(canvas);
        }

        // Redraws are requested only while an animation is running, which keeps frames coming
        // without a timer.
        if (mAddAnimation != null)
        {
            postInvalidate();
        }
    }

    public void onDrawFinish(Canvas canvas)
    {
        if (mValueAnimation == null)
        {
            mValueAnimation = new ValueAnimation();
            // New targets from refreshValue always animate from the current angle over a fixed 300
            // ms.
            mValueAnimation.start(mCurValue, mMaxValue, 300L);
        }

        if (mValueAnimation != null)
        {
            if (!mValueAnimation.isFinished())
            {
                mValueAnimation.animate();
                mCurValue = mValueAnimation.getValue();
            }
            else
            {
                mCurValue = mMaxValue;
                mValueAnimation = null;
                mCurSate = STATE_FINISH;
                mLastNum = mMaxValue;
            }
            onDrawView(canvas);
        }

        if (mValueAnimation != null)
        {
            // In this state, frames are requested 100 ms apart until the animation reports it has
            // finished.
            postInvalidateDelayed(100);
        }
    }

    public void onDrawView(Canvas canvas)
    {
        // -1000 is the no-data marker; in that case the arc and pointer are drawn at the 180 rest
        // angle.
        if (mCurValue == -1000f)
        {
            drawNumCutRadianAndBg(canvas, 180);
        }
        else
        {
            drawNumCutRadianAndBg(canvas, mCurValue);
        }

        drawText(canvas);

        if (mCurValue == -1000f)
        {
            canvas.rotate(180, mCenterX, mCenterY);
        }
        else
        {
            canvas.rotate(mCurValue, mCenterX, mCenterY);
        }

        mPointerDrawable.draw(canvas);
    }

    public void drawNumCutRadianAndBg(Canvas canvas, float curDegrees)
    {
        // Canvas arcs start at 3 o'clock and run clockwise, so 90 points straight down; the sweep
        // is the angle above the 180 minimum, so 300 gives 120 degrees.
        int startAngle = 90;
        int minDegrees = 180;//最小刻度
        int maxDegress = 740;//最大刻度
        Canvas tempCanvas = new Canvas(mMaskBitmap);
        // The mask is cleared every frame so that a shorter arc does not leave the previous one
        // behind.
        tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (curDegrees == minDegrees)//最小值的时候
        {
            // At the minimum the sweep is 0, so no red shows.
            tempCanvas.drawArc(mRadianNumCutRectF, startAngle, curDegrees - minDegrees, false,
                    mRadianNumCutPaint);
        }
        else if(curDegrees == maxDegress)//最大值的时候，适当的增加一下角度（因为底图有白线，四个页面底图都统一）
        {
            // At the 740 maximum the arc is widened by 3 degrees on each side: it starts at 87 and
            // sweeps 566.
            tempCanvas.drawArc(mRadianNumCutRectF, startAngle - 3, curDegrees - minDegrees + 6, false,
                    mRadianNumCutPaint);
            
        }
        else//避免因底图上的白线而露出底图，而增加的。
        {
            // Other angles start 3 degrees early and add 3 to the sweep, so the leading end stays
            // at curDegrees while the trailing end is extended.
            tempCanvas.drawArc(mRadianNumCutRectF, startAngle - 3, curDegrees - minDegrees + 3, false,
                    mRadianNumCutPaint);
        }
        Canvas newResultCanvas = new Canvas(mMaskResultBitmap);
        // The red background is drawn into the result bitmap and masked by the arc, and the result
        // is then drawn over the normal background.
        mBgRedDrawable.draw(newResultCanvas);
        newResultCanvas.drawBitmap(mMaskBitmap, 0, 0, mPaintMask);
        canvas.drawBitmap(mMaskResultBitmap, new Matrix(), null);
    }
    

    public void ondrawBg(Canvas canvas)
    {
        mBgDrawable.draw(canvas);
    }

    public void drawText(Canvas canvas)
    {
        canvas.drawText("Speed", mCenterX, mViewHeight / 10 * 3, mPaintAccel);
        if (mCurValue == -1000f)
        {
            canvas.drawText("无数据", mCenterX, mViewHeight / 12 * 5, mTextPaint);
        }
        else
        {
            canvas.drawText(getText(mCurValue), mCenterX, mViewHeight / 12 * 5, mTextPaint);
        }
        canvas.drawText(mMeterName, mCenterX, mViewHeight / 16 * 12, mPaintSpeed);
        canvas.drawText(mMeterUnit, mCenterX, mViewHeight / 18 * 15, mPaintKm);
    }

    public String getText(float curNum)
    {
        // Inverse of the 180 + 2 * value mapping: an angle of 300 shows (300 - 180) / 2 = 60.
        float temp = (curNum - 180) / 2;
        return mFromat.format(temp);
    }

    @Override
    public void updateView(float minValue, float maxValue)
    {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mLastNum = minValue;
        // With STATE_ADD, onDrawAdd builds a new CircleSpeedAnimation on the next frame if none is
        // in progress.
        mCurSate = STATE_ADD;

        // Example: updateView(180, 460) gives 300 + 200 * 280 / 560 = 400 ms, and a target of 740
        // gives 500 ms.
        mAddDurationTime = (int) (ADD_DURATION_MIN_TIME + (ADD_DURATION_MAX_TIME - ADD_DURATION_MIN_TIME)
                * (maxValue - 180) / (740 - 180));
        postInvalidate();
    }

    public void refreshValue(float newCurNum)
    {
        mCurSate = STATE_FINISH;
        mMaxValue = newCurNum;
        // The no-data marker is replaced by 180 so the animation starts from the rest angle rather
        // than from -1000.
        if (mCurValue == -1000f)
        {
            mCurValue = 180;
        }
        mAddDurationTime = (int) (200f + 100f * (newCurNum - mCurValue) / (740 - 180));
        // Dropping the current ValueAnimation makes onDrawFinish start a new one from the
        // pointer's present angle on the next frame.
        mValueAnimation = null;
    }

    public void setStateNormal()
    {
        // With STATE_NORMAL, onDraw draws the current value directly, without animation.
        mCurSate = STATE_NORMAL;
        mLastNum = 180;
    }
}
