package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Stand-in for achartengine's chart view (no served version has the chart forms the app calls): a
 * plain view that draws the series as pie slices, each in its renderer's colour, sized by its share
 * of the total, clockwise from the renderer's start angle, inside the margins and scaled by the
 * renderer's scale. Titles, labels and legends are not drawn.
 */
public class GraphicalView extends View {

	private final CategorySeries series;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = Math.min(series.getItemCount(), renderer.getSeriesRendererCount());
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += series.getValue(i);
		}
		if (total <= 0) {
			return;
		}
		int[] m = renderer.getMargins();
		float left = getPaddingLeft() + m[1];
		float top = getPaddingTop() + m[0];
		float right = getWidth() - getPaddingRight() - m[3];
		float bottom = getHeight() - getPaddingBottom() - m[2];
		float radius = Math.min(right - left, bottom - top) / 2f * renderer.getScale();
		if (radius <= 0) {
			return;
		}
		float cx = (left + right) / 2f;
		float cy = (top + bottom) / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float angle = renderer.getStartAngle();
		for (int i = 0; i < count; i++) {
			float sweep = (float) (series.getValue(i) / total * 360);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, angle, sweep, true, paint);
			angle += sweep;
		}
	}
}
