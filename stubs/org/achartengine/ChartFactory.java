package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Stand-in for achartengine's chart factory (no version served by a registry has
 * getRightLegendPieChart). Both pie forms give the same stand-in view: the slices only, without
 * the legend that would sit at the right.
 */
public class ChartFactory {

	public static GraphicalView getPieChartView(Context context, CategorySeries series,
			DefaultRenderer renderer) {
		return new GraphicalView(context, series, renderer);
	}

	public static GraphicalView getRightLegendPieChart(Context context, CategorySeries series,
			DefaultRenderer renderer) {
		return new GraphicalView(context, series, renderer);
	}
}
