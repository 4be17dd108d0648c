/*
 * Shows an image under a fixed circular hole at the view centre, lets the user drag and pinch-zoom
 * it, and crops the part under the hole into a round bitmap. onMeasure fits the drawable to the
 * view and seeds the state. After that, the touch listener and ScaleListener both change the
 * shared matrix, saveScale, lastImageCenterPoint (screen pixels) and lastImageCutCenterPoint
 * (units of the image as first fitted). getFixDragTrans limits each drag, and
 * getCroppedRoundBitmap maps the cut centre back to bitmap pixels.
 */
package com.zendeza.ccbad.pi.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class CutImageView extends ImageView {

	ScaleGestureDetector mScaleDetector;
	Matrix matrix;

	/**
	 * ACTION_DOWN sets DRAG, a pinch start sets ZOOM, and lifting a finger sets NONE, so moves pan
	 * only while DRAG holds.
	 */
	int mode = NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * CLICK is a pixel threshold, not a mode: ACTION_UP counts as a click only when the finger
	 * moved under 3 px on both axes since ACTION_DOWN.
	 */
	static final int CLICK = 3;

	PointF lastTouchPoint = new PointF();// 上次移动点
	PointF startTouchPoint = new PointF();// 开始移动点
	PointF lastImageCutCenterPoint = new PointF();// 裁剪“洞”的中点
	PointF lastImageCenterPoint = new PointF();// 图片中点

	float saveScale = 1.0f;// 图片缩放比例
	float minScale = 0.5f;// 图片最小缩放比例
	float maxScale = 3.0f;// 图片最大缩放比例
	/**
	 * Hole radius in screen pixels, used both to limit drags and as half the side of the cropped
	 * output.
	 */
	float filterRadius = 200.0f;// 半径
	protected float origWidth, origHeight;// 图片初始显示宽和高
	int oldMeasuredWidth, oldMeasuredHeight;// 上次测量的宽和高
	int viewWidth, viewHeight;// 视图宽和高
	float[] matrixValues;

	public CutImageView(Context context) {
		super(context);
		sharedConstructing(context);
	}

	public CutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedConstructing(context);
	}

	Context context;

	private void sharedConstructing(Context context) {
		super.setClickable(true);
		this.context = context;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		matrix = new Matrix();
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event reaches the scale detector first, so a pinch that begins here
				// switches mode to ZOOM before the switch below runs.
				mScaleDetector.onTouchEvent(event);// 图片智能缩放GestureDeteor

				PointF curr = new PointF(event.getX(), event.getY());
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					lastTouchPoint.set(curr);
					startTouchPoint.set(lastTouchPoint);
					mode = DRAG;
					break;

				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						float deltaX = curr.x - lastTouchPoint.x;
						float deltaY = curr.y - lastTouchPoint.y;

						// 计算删减后的 trans
						float fixTransX = getFixDragTrans(deltaX, origWidth
								* saveScale, lastImageCenterPoint.x,
								viewWidth / 2);
						float fixTransY = getFixDragTrans(deltaY, origHeight
								* saveScale, lastImageCenterPoint.y,
								viewHeight / 2);
						// The hole stays fixed while the image slides, so the cut centre moves the
						// opposite way in fitted units, divided by zoom; at zoom 2, a 40 px drag
						// right moves it 20 units left.
						matrix.postTranslate(fixTransX, fixTransY);

						// 将裁剪区在图片中的位置也进行相应移动
						lastImageCutCenterPoint.set(lastImageCutCenterPoint.x
								- fixTransX / saveScale,
								lastImageCutCenterPoint.y - fixTransY
										/ saveScale);

						// 记录图片中心点
						lastImageCenterPoint.set(lastImageCenterPoint.x
								+ fixTransX, lastImageCenterPoint.y + fixTransY);

						// 记录本次触点位置
						lastTouchPoint.set(curr.x, curr.y);
					}
					break;

				case MotionEvent.ACTION_UP:
					mode = NONE;
					int xDiff = (int) Math.abs(curr.x - startTouchPoint.x);
					int yDiff = (int) Math.abs(curr.y - startTouchPoint.y);
					if (xDiff < CLICK && yDiff < CLICK)
						v.performClick();
					break;

				// Dragging stops when a pinch finger lifts, so the remaining finger cannot jump
				// the image until the next ACTION_DOWN.
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				}

				setImageMatrix(matrix);
				invalidate();
				return true;
			}
		});
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setMaxZoom(float x) {
		maxScale = x;
	}

	public void setMinZoom(float x) {
		minScale = x;
	}

	/**
	 * 计算图片缩放后的位置
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// If the product passes a bound, saveScale is pinned and the factor is recomputed so
			// the matrix lands exactly on it; saveScale 2.8 with factor 1.2 and max 3 gives factor
			// 3/2.8 ≈ 1.071.
			float mScaleFactor = detector.getScaleFactor();
			float origScale = saveScale;
			saveScale *= mScaleFactor;
			if (saveScale > maxScale) {
				saveScale = maxScale;
				mScaleFactor = maxScale / origScale;
			} else if (saveScale < minScale) {
				saveScale = minScale;
				mScaleFactor = minScale / origScale;
			}

			float px, py;
			// While the zoomed image is no larger than the view in either dimension, zoom about
			// the view centre (the hole) rather than the fingers.
			if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight) {
				px = viewWidth / 2;
				py = viewHeight / 2;
			} else {
				px = detector.getFocusX();
				py = detector.getFocusY();
			}

			matrix.postScale(mScaleFactor, mScaleFactor, px, py);

			// The image centre is scaled about the same pivot as the matrix, and saveScale /
			// origScale equals the factor actually applied.
			float cx = px
					+ (lastImageCenterPoint.x - px) * saveScale / origScale;
			float cy = py
					+ (lastImageCenterPoint.y - py) * saveScale / origScale;
			lastImageCenterPoint.set(cx, cy);

			// Keep the cut centre on the image point now under the hole.
			lastImageCutCenterPoint.set(
					(viewWidth / 2 - cx) / saveScale + origWidth / 2,
					(viewHeight / 2 - cy) / saveScale + origHeight / 2);

			return true;
		}
	}

	/**
	 * 获取截取图片
	 */
	public Bitmap getCroppedRoundBitmap() {
		Bitmap bmp = ((BitmapDrawable) getDrawable()).getBitmap();
		int radius = (int) filterRadius;
		Bitmap output = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		float widthPercent = bmp.getWidth() / origWidth;
		float heightPercent = bmp.getHeight() / origHeight;
		final Paint paint = new Paint();
		// The hole spans radius / saveScale fitted units each way from the cut centre, and these
		// are scaled by bitmap-to-fitted ratios; radius 200, zoom 2, ratio 0.5 and centre x 400
		// give left (400 - 100) * 0.5 = 150.
		final Rect rect = new Rect(
				(int) ((lastImageCutCenterPoint.x - radius / saveScale) * widthPercent),
				(int) ((lastImageCutCenterPoint.y - radius / saveScale) * widthPercent),
				(int) ((lastImageCutCenterPoint.x + radius / saveScale) * heightPercent),
				(int) ((lastImageCutCenterPoint.y + radius / saveScale) * heightPercent));
		final Rect rect2 = new Rect(0, 0, output.getWidth(), output.getHeight());
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		// A transparent canvas gets a circle, then SRC_IN keeps bitmap pixels only inside it.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(output.getWidth() / 2, output.getHeight() / 2, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect2, paint);
		return output;
	}

	/**
	 * 计算移动距离，当图片进入到删除区域的不能超过删除距离以外，当图片上/左边缘移近删除区域时所使用的移动距离
	 * 
	 * @param contentCenter
	 *            当前获取的图片中点位置坐标
	 */
	private float getFixDragTrans(float delta, float contentSize,
			float contentCenter, float viewCenter) {
		// A positive delta is cut to the gap between the image's left or top edge and the hole's
		// near edge. With view centre 540, radius 200 and the edge at 300, the limit is 40, so a
		// delta of 60 becomes 40. Negative deltas use the far edges, and zero passes through
		// unchanged.
		float fixTrans;
		if (delta > 0) {
			fixTrans = viewCenter - filterRadius
					- (contentCenter - contentSize / 2);
			if (fixTrans <= delta)// 下移的情况，获取最小值
				return fixTrans;
		} else if (delta < 0) {
			fixTrans = viewCenter + filterRadius
					- (contentCenter + contentSize / 2);
			if (fixTrans >= delta)// 上移的情况，获取最大的值
				return fixTrans;
		}
		return delta;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		if ((oldMeasuredWidth == viewWidth && oldMeasuredHeight == viewHeight)
				|| viewWidth == 0 || viewHeight == 0)
			return;
		oldMeasuredHeight = viewHeight;
		oldMeasuredWidth = viewWidth;
		// The image is refitted only while unzoomed, so a relayout after a zoom does not reset it.
		if (saveScale == 1) {
			Drawable drawable = getDrawable();
			if (drawable == null
					|| drawable.getIntrinsicWidth() == 0
					|| drawable.getIntrinsicHeight() == 0)
				return;
			int bmWidth = drawable.getIntrinsicWidth();
			int bmHeight = drawable.getIntrinsicHeight();
			float scaleX = (float) viewWidth / (float) bmWidth;
			float scaleY = (float) viewHeight / (float) bmHeight;
			// A 1080x1920 view and an 800x600 drawable give scales 1.35 and 3.2, so 1.35 is used,
			// showing 1080x810 with 555 px above and below.
			float scale = Math.min(scaleX, scaleY);
			matrix.setScale(scale, scale);
			float redundantYSpace = (float) viewHeight
					- (scale * (float) bmHeight);
			float redundantXSpace = (float) viewWidth
					- (scale * (float) bmWidth);
			redundantYSpace /= (float) 2;
			redundantXSpace /= (float) 2;
			matrix.postTranslate(redundantXSpace, redundantYSpace);
			// The fitted size is the base for saveScale and for cut-centre coordinates, and the
			// cut starts at the image middle.
			origWidth = viewWidth - 2 * redundantXSpace;
			origHeight = viewHeight - 2 * redundantYSpace;
			lastImageCenterPoint.set(viewWidth / 2, viewHeight / 2);
			lastImageCutCenterPoint.set(origWidth / 2, origHeight / 2);
			setImageMatrix(matrix);
		}
	}

	public void setFilterRadius(float radius) {
		this.filterRadius = radius;
	}
}
