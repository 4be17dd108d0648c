/*
 * Draws a connection status image: a looping four-frame animation while linking, or a single fail,
 * success or unlinked image. setLoadLinking decodes the frames, stops any earlier scheduler and
 * starts a one-thread scheduler that advances currPicIndex every 300 ms and requests a redraw. The
 * three final-state setters stop that scheduler, replace bmp with one bitmap and reset the index
 * to 0. onDraw paints bmp[currPicIndex] at the top-left corner without scaling.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.zendeza.ccbad.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ImageChangeView extends ImageView{

	private boolean initflag = false;
	private Bitmap[] bmp = null;
	private int currPicIndex = 0;
	private int[] bitmapId;
	private ScheduledExecutorService scheduler;

	public ImageChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ImageChangeView(Context context) {
		super(context);
	}
	Paint paint = new Paint();

	public boolean isLinking() {
		// True from setLoadLinking until a stop; shutdown cancels the periodic task, so no further
		// frames advance.
		return scheduler != null && !scheduler.isShutdown();
	}
	
	public void setLoadLinking() {
		
		bitmapId = new int[] { R.drawable.bt_img_link_load2,
				R.drawable.bt_img_link_load1, R.drawable.bt_img_link_load2,
				R.drawable.bt_img_link_load3 };
		bmp = new Bitmap[bitmapId.length];
		initBitmap();
		// Shuts down the previous scheduler before replacing it, so the old timer schedules no
		// further frames.
		setStopLoadLinking();
       scheduler = Executors.newScheduledThreadPool(1);
		scheduler.scheduleWithFixedDelay(new runner(), 0, 300,TimeUnit.MILLISECONDS);
	}

	public void setStopLoadLinking() {
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
		}
	}

	public void setFailLink() {
		
		setStopLoadLinking();
		
		bmp = new Bitmap[1];
		Resources res = getResources();
		bmp[0] = BitmapFactory.decodeResource(res, R.drawable.bt_img_link_fail);
		currPicIndex = 0;
		postInvalidate();
	}
	
	public void setSuccessLink() {
		
		setStopLoadLinking();
		
		bmp = new Bitmap[1];
		Resources res = getResources();
		bmp[0] = BitmapFactory.decodeResource(res, R.drawable.bt_img_link_success);
		currPicIndex = 0;
		postInvalidate();
	}
	
	public void setUnLink() {
		
		setStopLoadLinking();
		
		bmp = new Bitmap[1];
		Resources res = getResources();
		bmp[0] = BitmapFactory.decodeResource(res, R.drawable.bt_img_link_unlink);
		currPicIndex = 0;
		postInvalidate();
	}
	
	private void initBitmap() {
		Resources res = getResources();
		for (int i = 0; i < bitmapId.length; i++) {
			bmp[i] = BitmapFactory.decodeResource(res, bitmapId[i]);
		}
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!initflag) {
			initflag = true;
		}
		// Any drawing error is logged and stops the animation rather than propagating out of
		// onDraw.
		try {
			if (bmp != null && bmp.length > 0) {
				canvas.drawBitmap(bmp[currPicIndex], 0, 0, paint);
			}
		} catch (Exception e) {
			Log.e("", "ImageChangeView->e:" + e);
			setStopLoadLinking();
		}

	}

	private class runner implements Runnable {
		public void run() {
			// Frames run 0, 1, 2, 3, 0 and so on; postInvalidate is used because this runs on the
			// scheduler thread, not the UI thread.
			currPicIndex = (currPicIndex + 1) % bitmapId.length;
			postInvalidate();
		}
	}

	
	
	
}
