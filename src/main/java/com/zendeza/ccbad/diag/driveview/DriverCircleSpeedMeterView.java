/*
 * Draws a circular speedometer whose value is a rotation angle: 255 is zero speed and each 7
 * degrees are 6 units, so speeds 0 to 180 span 255 to 465. onDraw paints the background, then
 * follows mCurSate: it draws the current angle, runs the rise animation started by updateView, or
 * eases toward the target set by refreshValue. Each frame masks a red image to an arc for the
 * angle, writes the labels and rotates the pointer image. The value -1000 means no data and is
 * drawn at 255 with placeholder text. onLayout sizes the images and allocates the mask bitmaps, so
 * it must run before drawing.
 */
package com.zendeza.ccbad.diag.driveview;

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
import com.zendeza.ccbad.diag.meter.BaseView;
import com.zendeza.ccbad.diag.meter.CircleSpeedAnimation;
import com.zendeza.ccbad.diag.meter.ValueAnimation;

import java.text.DecimalFormat;

public class DriverCircleSpeedMeterView extends BaseView {
    public PaintFlagsDrawFilter mDrawFilter;

    public Paint mPaintAccel;
    public Paint mTextPaint;
    public Paint mPaintSpeed;
    public Paint mPaintKm;

    /**
     * Half-size of the arc oval around the centre.
     */
    public float mRadianNumCutHeight;
    public RectF mRadianNumCutRectF;
    Paint mPaintMask;
    public Paint mRadianNumCutPaint;

    /**
     * NORMAL draws mCurValue as is, ADD plays the rise animation, and FINISH eases to mMaxValue;
     * FINISH is also the resting mode after either animation ends.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ADD = 1;
    public static final int STATE_FINISH = 2;

    public DecimalFormat mFromat = new DecimalFormat("0");

    public ValueAnimation mValueAnimation;

    public CircleSpeedAnimation mAddAnimation;

    public static final int ADD_DURATION_MIN_TIME = 300;
    public static final int ADD_DURATION_MAX_TIME = 500;
    /**
     * Rise duration in ms, set by updateView.
     */
    public int mAddDurationTime = 0;
    /**
     * Downward shift of the pointer and of the arc centre, read from a dimension in the
     * constructor.
     */
    public int pointerDrawableTranslate = 0;

    public int mTextColor = Color.parseColor("#76d5f5");
    public int mTextAccecColor = Color.parseColor("#133f4d");
    public int mTextSpeedColor = Color.parseColor("#338AA8");
    public int mTextUnitColor = Color.parseColor("#338AA8");
    public int mTextColorWhite = Color.parseColor("#FFFFFF");

    public BitmapDrawable mBgDrawable;
    public BitmapDrawable mPointerDrawable;
    public BitmapDrawable mBgRedDrawable;

    Bitmap mMaskBitmap;
    Bitmap mMaskResultBitmap;

    /**
     * Switched by updateView, refreshValue, setStateNormal and the end of the rise animation.
     */
    public int mCurSate = STATE_NORMAL;
    /**
     * Angle that the rise animation starts from.
     */
    public float mLastNum;

    public String mMeterName = "速度表";
    public String mMeterUnit = "KM/H";

    public DriverCircleSpeedMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始值255
        pointerDrawableTranslate = (int) getResources().getDimension(R.dimen.dirver_pointer_translate);
        // 255 is the zero-speed angle, so the dial starts at rest.
        mCurValue = 255;
        mLastNum = mCurValue;

        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mBgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.diag_dirver_circle_speed_bg);
        mBgRedDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.diag_dirver_circle_speed_red_bg);
        mPointerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.diag_driver_pointer);

        // 加速提示限速
        mPaintAccel = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintAccel.setTextAlign(Paint.Align.CENTER);
        mPaintAccel.setAntiAlias(true);
        mPaintAccel.setColor(mTextAccecColor);
        mPaintAccel
                .setTextSize(getResources().getDimension(R.dimen.dirver_speed_meter_text_size1));

        // 车速数值
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.dirver_speed_meter_text_size2));

        // 车速
        mPaintSpeed = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintSpeed.setTextAlign(Paint.Align.CENTER);
        mPaintSpeed.setAntiAlias(true);
        mPaintSpeed.setColor(mTextSpeedColor);
        mPaintSpeed.setTextSize(getResources().getDimension(R.dimen.dirver_speed_meter_text_size3));

        // 单位
        mPaintKm = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintKm.setTextAlign(Paint.Align.CENTER);
        mPaintKm.setAntiAlias(true);
        mPaintKm.setColor(mTextUnitColor);
        mPaintKm.setTextSize(getResources().getDimension(R.dimen.dirver_speed_meter_text_size4));

        mRadianNumCutHeight = getResources().getDimension(R.dimen.dirver_speed_num_cut_radian_height);

        // 圆弧镂空的圆弧画笔
        float strokeNumCutWidth = getResources().getDimension(
                R.dimen.dirver_circle_speed_radian_num_cut_pain_size);
        mRadianNumCutPaint = new Paint();
        mRadianNumCutPaint.setAntiAlias(true);
        mRadianNumCutPaint.setColor(Color.RED);
        mRadianNumCutPaint.setStyle(Paint.Style.STROKE);
        mRadianNumCutPaint.setStrokeWidth(strokeNumCutWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 容器背景的图片
        mBgDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
        mBgRedDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
        // 指针外围大小
        float ratio = (float) mViewWidth / mBgDrawable.getIntrinsicWidth();
        int pointerW = (int) (ratio * mPointerDrawable.getIntrinsicWidth());
        int pointerH = (int) (ratio * mPointerDrawable.getIntrinsicHeight());
        // The pointer is centred horizontally with its bottom edge on the vertical centre, so
        // rotating about the centre swings it like a needle.
        left = mViewWidth / 2 - pointerW / 2;
        top = mViewHeight / 2 - pointerH;
        right = left + pointerW;
        int bottom2 = top + pointerH;
        mPointerDrawable.setBounds(left, top, right, bottom2);

        // Extending the bottom by twice pointerDrawableTranslate moves the oval's vertical centre
        // down by that amount, to the point the pointer turns about after its translate.
        mRadianNumCutRectF = new RectF(mCenterX - mRadianNumCutHeight, mCenterY
                - mRadianNumCutHeight, mCenterX + mRadianNumCutHeight, mCenterY
                + mRadianNumCutHeight + pointerDrawableTranslate * 2);

        // 数字镂空Bg
        mMaskBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_4444);
        mMaskResultBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_4444);
        mPaintMask = new Paint();
        mPaintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(mDrawFilter);
        // The background goes first so the red arc, the text and the pointer land on top of it.
        ondrawBg(canvas);
        // 根据各种状态绘制view
        switch (mCurSate) {
            case STATE_NORMAL:
                onDrawView(canvas);
                break;
            case STATE_ADD:
                onDrawAdd(canvas);
                break;
            case STATE_FINISH:
                onDrawFinish(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Draws like onDrawView but without replacing -1000 by 255.
     */
    public void onDrawNomal(Canvas canvas){
        // 绰掉圆弧的距离,绘制指针
        drawNumCutRadianAndBg(canvas, mCurValue);
        // 绘制文字
        drawText(canvas);
        canvas.translate(0, pointerDrawableTranslate);
        canvas.rotate(mCurValue, mCenterX, mCenterY);
        mPointerDrawable.draw(canvas);
    }
    /**
     * 开始动画的绘制
     * @param canvas
     */
    public void onDrawAdd(Canvas canvas) {

        // Created on the first ADD frame from the range given to updateView, mLastNum and
        // mAddDurationTime.
        if (mAddAnimation == null) {
            mAddAnimation = new CircleSpeedAnimation();
            mAddAnimation.start(mMinValue, mMaxValue, mLastNum, mAddDurationTime);
        }
        // 实时改变数据，绘制view
        if (mAddAnimation != null) {
            if (!mAddAnimation.isFinished()) {
                // 取得当前的值
                mCurValue = mAddAnimation.getValue();
            } else {
                // On completion the value snaps to the target, the mode becomes FINISH and
                // finishAmination runs once; FINISH then settles on the same target.
                mCurValue = mMaxValue;
                mAddAnimation = null;
                mCurSate = STATE_FINISH;
                mLastNum = mMaxValue;
                finishAmination();
            }
            onDrawView(canvas);
        }

        // 动画没有结束时，一直绘制
        if (mAddAnimation != null) {
            // Each frame schedules the next one until the animation ends.
            postInvalidate();
        }
    }

    /**
     * 停止时动画view绘制(停止时的绘制）
     * @param canvas
     */
    public void onDrawFinish(Canvas canvas) {

        // Created on the first FINISH frame and again after refreshValue clears it, so each new
        // target eases from wherever the pointer stands.
        if (mValueAnimation == null) {
            mValueAnimation = new ValueAnimation();
            // 值从当前变化到mMaxValue，持续300毫秒
            mValueAnimation.start(mCurValue, mMaxValue, 300);
        }
        // 实时改变数据，绘制view
        if (mValueAnimation != null) {
            if (!mValueAnimation.isFinished()) {
                // animate advances the animation before the value is read.
                mValueAnimation.animate();
                // 取得当前的值
                mCurValue = mValueAnimation.getValue();
            } else {
                mCurValue = mMaxValue;
                mValueAnimation = null;
                mCurSate = STATE_FINISH;
                mLastNum = mMaxValue;
            }
            onDrawView(canvas);
        }
        // 动画没有结束时，一直绘制
        if (mValueAnimation != null) {
            // Redraws at 100 ms intervals until finished, so this easing updates about ten times a
            // second.
            postInvalidateDelayed(100);
        }
    }

    /**
     * 注册监听器之后绘制view
     *
     * @param canvas
     */
    public void onDrawView(Canvas canvas) {
        // For no data the arc and pointer use 255, the zero-speed angle, while drawText shows the
        // placeholder.
        if (mCurValue == -1000) {
            // 没有数据时按初始值绘制
            drawNumCutRadianAndBg(canvas,255);
        } else {
            // 绰掉圆弧的距离,绘制指针
            drawNumCutRadianAndBg(canvas, mCurValue);
        }
        // 绘制文字
        drawText(canvas);

        canvas.translate(0, pointerDrawableTranslate);
        if (mCurValue == -1000) {
            canvas.rotate(255, mCenterX, mCenterY);
        } else {
            canvas.rotate(mCurValue, mCenterX, mCenterY);
        }
        mPointerDrawable.draw(canvas);
    }

    /**
     * 绘制镂空圆弧,背景
     *
     * @param canvas
     */
    public void drawNumCutRadianAndBg(Canvas canvas, float curdegrees) {
        // 将要显示红色的范围
        int degrees = 255;
        // The sweep is the angle above 255 plus a lead. Exactly 255 gives an empty sweep from 165,
        // exactly 465 gives 230 degrees from 157, and any other angle gives angle - 247 from 157;
        // e.g. 360 (speed 90) sweeps 113 degrees.
        int degrees1 = 465;
        // 遮罩部分绘制
        Canvas maskCanvas = new Canvas(mMaskBitmap);
        maskCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);// 清除画布
        if (curdegrees == degrees) {
            maskCanvas.drawArc(mRadianNumCutRectF, 165, curdegrees - degrees, false,
                    mRadianNumCutPaint);
        } else if (curdegrees == degrees1) {
            maskCanvas.drawArc(mRadianNumCutRectF, 157, curdegrees - degrees + 20, false,
                    mRadianNumCutPaint);
        } else {
            maskCanvas.drawArc(mRadianNumCutRectF, 157, curdegrees - degrees + 8, false,
                    mRadianNumCutPaint);
        }
        // 图片与遮罩部分组合成最终结果
        Canvas mTempFront = new Canvas(mMaskResultBitmap);
        // The red image fills the result bitmap, the arc mask then trims it, and only the trimmed
        // result reaches the dial.
        mBgRedDrawable.draw(mTempFront);
        // 图形与图片结合
        mTempFront.drawBitmap(mMaskBitmap, 0, 0, mPaintMask);
        // 绘制最终结果
        canvas.drawBitmap(mMaskResultBitmap, new Matrix(), null);
    }

    /**
     * 绘制背景
     *
     * @param canvas
     */
    public void ondrawBg(Canvas canvas) {
        mBgDrawable.draw(canvas);
    }

    /**
     * 绘制文字
     *
     * @param canvas
     */
    public void drawText(Canvas canvas){
        // 绘制加速限速
        canvas.drawText("Speed", mCenterX, mViewHeight / 12 * 3, mPaintAccel);
        // 速度数值
        if (mCurValue == -1000) {
            // getText turns the angle back into speed. The heights divide as integers first, e.g.
            // a 400-pixel view puts the number at 400/13*5 = 150.
            canvas.drawText("无数据", mCenterX, mViewHeight/13*5, mTextPaint);
        } else {
            canvas.drawText(getText(mCurValue), mCenterX, mViewHeight/13*5, mTextPaint);
        }
        // 速度
        canvas.drawText(mMeterName, mCenterX, mViewHeight/16*11, mPaintSpeed);
        // 单位
        canvas.drawText(mMeterUnit, mCenterX, mViewHeight/18*14, mPaintKm);
    }

    /**
     * 换算单位
     * @param curNum
     * @return
     */
    public String getText(float curNum) {
        String result = "";
        // Reverses the speed-to-angle mapping in DriverCircleSpeedView: 465 gives (465-255)/7*6 =
        // 180 and 325 gives 60.
        result = mFromat.format((curNum - 255) / 7 * 6);
        return result;
    }

    @Override
    public void updateView(float minValue, float maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        // 当前value从minValue变化
        mLastNum = minValue;
        // ADD makes the next onDraw start the rise animation; the duration is e.g. 300 ms for 255,
        // 400 ms for 360 and 500 ms for 465.
        mCurSate = STATE_ADD;
        // 设置动画时间，最小值时为最小时间，最大值时为最大时间，其他根据比例计算
        mAddDurationTime = (int) (ADD_DURATION_MIN_TIME + (ADD_DURATION_MAX_TIME- ADD_DURATION_MIN_TIME)* (maxValue - 255) / 210);
        postInvalidate();
    }

    /**
     * 当当前值没走完继续走的情况
     * 如果当前速度没走完就已经走到了新速度，从当前速度值开始结算时间，时间更新为刷新速度
     * @param maxValue
     */
    public void refreshValue(float maxValue) {
        // Switches to easing toward the new target without invalidating, so the caller must
        // redraw.
        mCurSate = STATE_FINISH;
        mMaxValue = maxValue;
        // -1000 is replaced by the zero-speed angle so the easing starts from rest.
        if(mCurValue==-1000){
            mCurValue = 255;
        }
        //比例值表
        mAddDurationTime = (int) (200
                + 100
                * (maxValue-mCurValue) / 210);
        // The duration above is 200 + 100*(target-current)/210 ms, e.g. 255 to 360 gives 250.
        // Clearing the animation makes the next FINISH frame ease from the current angle.
        mValueAnimation = null;
    }

    public void setStateNormal(){
        // Returns to plain drawing of mCurValue, with the rise start reset to the zero-speed
        // angle.
        mCurSate = STATE_NORMAL;
        mLastNum = 255;
    }
}
