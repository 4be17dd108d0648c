/*
 * Draws a horizontal progress bar from two bitmap resources: a background stretched over the whole
 * view and a foreground slice that grows with progress from 0 to 100. The sizes of both bitmaps
 * are read once at construction, and the view size comes from onSizeChanged. calcBodyRect combines
 * these sizes with the progress into the source and target rectangles that onDraw uses. Calling
 * setProgress before layout only stores the value, and the rectangles are built once the view has
 * a size.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zendeza.ccbad.R;

public class MyFirmwareProgressBar extends View {
    private Paint paint = null;
    private Bitmap bmBack = null;
    private Bitmap bmBody = null;
    private int bmBackWidth;
    private int bmBackHeight;
    private int bmBodyWidth;
    private int bmBodyHeight;
    private Rect rtBmBack = null;
    private Rect rtBmBody = null;
    private Rect rtView = null;
    private Rect rtViewBody = null;
    private int width;
    private int height;
    private int progress = 0;
    /**
     * Extra bitmap pixels added for any nonzero progress, so even a small value draws a visible
     * tip.
     */
    private final static int START_LEN = 3;
    /**
     * Both target rectangles are shifted down by this many pixels.
     */
    private final static int CORRECT_OFFSET = 1;

    public MyFirmwareProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public MyFirmwareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyFirmwareProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Out-of-range values are clamped, so -5 becomes 0 and 130 becomes 100.
        if (this.progress < 0) {
            this.progress = 0;
        } else if (this.progress > 100) {
            this.progress = 100;
        }
        calcBodyRect();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    private void initView(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bmBack = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_bg_progress)).getBitmap();
        bmBody = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_progress_orange)).getBitmap();
        if (null != bmBack) {
            bmBackWidth = bmBack.getWidth();
            bmBackHeight = bmBack.getHeight();
            rtBmBack = new Rect(0, 0, bmBackWidth, bmBackHeight);
        }
        if (null != bmBody) {
            bmBodyWidth = bmBody.getWidth();
            bmBodyHeight = bmBody.getHeight();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        rtView = new Rect(0, CORRECT_OFFSET, w, h+CORRECT_OFFSET);
        calcBodyRect();
    }

    private void calcBodyRect() {
        // Skipped until onSizeChanged has set a nonzero width and height.
        if ((0 != width) && (0 != height)) {
            int showLen = START_LEN;
            if (0 == progress) {
                showLen = 0;
            }
            // The slice is taken from the right end of the body bitmap, and its width is showLen
            // plus the progress scaled to background pixels; with bmBodyWidth 200, bmBackWidth 200
            // and progress 50, x = 200 - 3 - 100 = 97, which gives a slice 103 pixels wide, while
            // at progress 0 the slice is empty.
            int x = bmBodyWidth - showLen - progress*bmBackWidth/100;
            rtBmBody = new Rect(x, 0, bmBodyWidth, bmBodyHeight);
            // The slice width is scaled by view width over background bitmap width, in the same
            // way the background is stretched; in a 400-pixel view, 103 becomes 206.
            rtViewBody = new Rect(0, CORRECT_OFFSET, width*rtBmBody.width()/bmBackWidth, height+CORRECT_OFFSET);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bitmap is drawn only when it and both of its rectangles exist, so nothing is drawn
        // before layout.
        if ((null != bmBack) && (null != rtBmBack) && (null != rtView)) {
            canvas.drawBitmap(bmBack, rtBmBack, rtView, paint);
        }
        if ((null != bmBody) && (null != rtBmBody) && (null != rtViewBody)) {
            canvas.drawBitmap(bmBody, rtBmBody, rtViewBody, paint);
        }
    }
}
