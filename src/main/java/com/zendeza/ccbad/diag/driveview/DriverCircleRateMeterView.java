/*
 * Draws a rate gauge over one red image in two stages. For values up to 5, a red arc grows over a
 * quarter turn; above 5, a horizontal red bar grows as well. refreshValue turns the value into an
 * arc sweep and asks for a redraw. onDraw then masks the red image with the arc through two
 * offscreen bitmaps made in onLayout, and clips the same image to the bar, so onLayout must run
 * before any drawing.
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
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.diag.meter.BaseView;

public class DriverCircleRateMeterView extends BaseView {
    /**
     * Turns on anti-aliasing and bitmap filtering for each draw, so the masked and clipped edges
     * of the red image stay smooth.
     */
    public PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Arc sweep in degrees, from 0 down to -90, set by refreshValue.
     */
    public int mCurDegrees;
    public Paint mRadianNumCutPaint;
    public RectF mRadianNumCutRectF;
    public Paint mPaintMask;
    public int mLineWidthCut;
    public int mLineBottomCut;
    public int mLineHight;

    public  BitmapDrawable mBgRedDrawable;
    /**
     * The first bitmap holds only the arc shape and the second holds the red image cut to that
     * shape; each is allocated once, at the view size of the first layout.
     */
    public Bitmap mMaskBitmap;
    public Bitmap mMaskResultBitmap;

    public DriverCircleRateMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgRedDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.diag_driver_hud_speed_red);
        // 圆弧镂空的圆弧画笔
        float  strokeNumCutWidth = getResources().getDimension(R.dimen.dirver_circle_rate_radian_num_cut_pain_size);
        mRadianNumCutPaint = new Paint();
        mRadianNumCutPaint.setAntiAlias(true);
        mRadianNumCutPaint.setColor(Color.RED);
        mRadianNumCutPaint.setStyle(Paint.Style.STROKE);
        mRadianNumCutPaint.setStrokeWidth(strokeNumCutWidth);
        // 线
        mLineWidthCut = (int) getResources().getDimension(R.dimen.dirver_circle_line_width_cut);
        mLineBottomCut= (int) getResources().getDimension(R.dimen.dirver_circle_line_bottom_cut);
        mLineHight = (int) getResources().getDimension(R.dimen.dirver_circle_line_height);

    }

    @Override
    protected void onLayout(boolean changed, final int left, final int top,final  int right,
                            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mBgRedDrawable.setBounds(0, 0, mViewWidth, mViewHeight);
        // 镂空矩形范围
        int cut = (int) getResources().getDimension(R.dimen.dirver_circle_rate_cut);
        int up = (int) getResources().getDimension(R.dimen.dirver_circle_rate_up);
        int left1 = (int) getResources().getDimension(R.dimen.dirver_circle_rate_left);

        // The oval is a circle 2*mViewHeight - 2*cut wide, centred at (mViewHeight - left1, up);
        // e.g. height 100, cut 10, up 0 and left1 0 give (10,-90)-(190,90).
        int left2 = cut + 0 - left1;
        int top2 = -mViewHeight + cut + up;
        int right2 = (2) * mViewHeight - cut - left1;
        int bottom2 = mViewHeight - cut + up;


        // 圆弧镂空的矩形范围
        mRadianNumCutRectF = new RectF(left2, top2, right2, bottom2);

        // 镂空Bg
        try {
            // A failed allocation is only logged and leaves the bitmap null, so the null checks
            // let a later layout try again.
            if (mMaskBitmap == null) {
                mMaskBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_4444);
            }
            if (mMaskResultBitmap == null) {
                mMaskResultBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_4444);
            }
        } catch (java.lang.OutOfMemoryError e) {
            Log.e("error", "out of memory in HUD view", e);
        }
        mPaintMask = new Paint();
        mPaintMask.setAntiAlias(true);
        // DST_IN keeps the destination only where the source drawn with this paint is opaque,
        // which cuts the red image down to the arc.
        mPaintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 去除锯齿
        canvas.setDrawFilter(mDrawFilter);
        // 绘制图片
        drawNumCutRadianAndBg(canvas);
        // The bar starts only once the arc is full, which refreshValue reaches at 5.
        if (mCurValue > 5) {
            onDrawLine(canvas);
        }
    }

    /**
     * 绘制镂空圆弧,背景
     *
     * @param canvas
     */
    public void drawNumCutRadianAndBg(Canvas canvas) {
        try {
            canvas.save();
            // 遮罩部分绘制
            Canvas maskCanvas = new Canvas(mMaskBitmap);
            // 清除画布
            maskCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

            // The arc starts at 180 degrees, the left of the oval, and mCurDegrees is never
            // positive, so it sweeps counterclockwise toward the top.
            maskCanvas.drawArc(mRadianNumCutRectF, 180, mCurDegrees, false, mRadianNumCutPaint);

            // 图片与遮罩部分组合成最终结果
            Canvas mTempFront = new Canvas(mMaskResultBitmap);
            mBgRedDrawable.draw(mTempFront);
            // 图形与图片结合
            mTempFront.drawBitmap(mMaskBitmap, 0, 0, mPaintMask);
            // 绘制最终结果
            canvas.drawBitmap(mMaskResultBitmap, new Matrix(), null);
            canvas.restore();
        } catch (Exception e) {
            // Any exception is logged and the remaining steps are skipped, so no arc is drawn for
            // that frame.
            Log.e("error",e.getMessage());
        }
    }

    /**
     * 进度条
     * @param canvas
     */
    public void onDrawLine(Canvas canvas){
        //范围
        int left = (int) (mRadianNumCutRectF.left + mRadianNumCutRectF.width() / 2);
        // The bar starts at the oval's horizontal centre. Its length is (mViewWidth/2 -
        // mLineWidthCut) scaled by (mCurValue-5)/3, which is 0 at 5 and 1 at 8; e.g. width 400,
        // cut 20 and value 6.5 give 180*0.5 = 90 pixels.
        int rigth = left + (int)((mViewWidth/2 - mLineWidthCut)*((mCurValue-5)/3));
        int bottom = mViewHeight - mLineBottomCut;
        int top = bottom - mLineHight;
        //绘制
        canvas.clipRect(left, top, rigth, bottom);
        mBgRedDrawable.draw(canvas);
    }

    @Override
    public void updateView(float minValue, float maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        postInvalidate();
    }

    public void refreshValue(float curValue) {
        mCurValue = curValue;
        // From 5 up the quarter arc is full; below 5 the sweep is proportional, e.g. 2.5 gives
        // 2.5/5*-90 = -45 degrees.
        if (mCurValue>=5){
            mCurDegrees = -90;
        }else{
            mCurDegrees = (int) (mCurValue/5 *(-90));
        }
        this.postInvalidate();
    }

    public void onDestory() {
        // Recycled bitmaps cannot be drawn again, so this belongs at the end of the view's life;
        // it is reached through DriverCircleRateView.onDestory2.
        try {
            if (mMaskBitmap != null) {
                mMaskBitmap.recycle();
            }
            if (mMaskResultBitmap != null) {
                mMaskResultBitmap.recycle();
            }
        } catch (Exception e) {

        }
    }


}
