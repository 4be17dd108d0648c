/*
 * Draws the image's drawable as a circle. onDraw turns the drawable into a bitmap, scales it to
 * cover the square of the smaller padded side, and centres it through a shader. It paints a filled
 * circle with that shader, then strokes an optional border inside the same diameter. Border width
 * and colour are read once from XML attributes in the constructor.
 */
package com.zendeza.ccbad.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendeza.ccbad.R;

/**
 * 圆形头像：图片居中裁成圆形，外圈可画边框（属性 border_width、border_color）。
 */
public class CircleImageView extends ImageView {

	private final int borderWidth;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Without attributes the border width is 0, so no border is drawn, and its colour is
		// black.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		int borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	/**
	 * A BitmapDrawable gives its bitmap directly. Any other drawable is rendered into a new
	 * ARGB_8888 bitmap at its intrinsic size, or at fallbackSize on an axis where it reports none.
	 */
	private static Bitmap toBitmap(Drawable drawable, int fallbackSize) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallbackSize;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallbackSize;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn without an image or before the view has a positive padded size.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		float size = Math.min(width, height);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		Bitmap bitmap = toBitmap(drawable, (int) size);
		if (bitmap == null) {
			return;
		}

		// 等比缩放到铺满圆，居中裁剪
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		// The translation puts the scaled bitmap's centre on the circle's centre.
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);

		float radius = size / 2f;
		// The image stops where the border begins. The border is stroked at radius minus half its
		// width, so the whole stroke stays inside: size 100 with a 4 px border gives an image
		// radius of 46 and a stroke covering 46 to 50.
		canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
