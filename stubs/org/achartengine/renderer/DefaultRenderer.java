/*
 * Holds pie chart settings: an ordered list of slice renderers read back by index, plus margins, a
 * scale and a start angle, each with a getter. All other settings are only stored by their
 * setters, since this class gives no getter for them.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for achartengine's chart renderer (no version served by a registry has the setters the
 * app calls, e.g. setTitleColor). It keeps every setting it is given; the stand-in chart view draws
 * only the slices, so of these it uses the slice renderers, the start angle and the scale.
 */
public class DefaultRenderer {

	private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private int[] margins = { 20, 30, 10, 20 };
	private String chartTitle = "";
	private int titleColor;
	private int labelsColor;
	private int labelSpace;
	private float labelsTextSize;
	private float chartTitleTextSize;
	private float valueLabelsTextSize;
	private float valueUnitsLabelsTextSize;
	private float scale = 1f;
	private int legendRightSpace;
	private float legendTextSize;
	private boolean inScroll;
	private int titleSpace;
	private float startAngle = 0f;
	private boolean zoomEnabled = true;
	private boolean panEnabled = true;
	private boolean zoomButtonsVisible;
	private boolean showLegend = true;
	private boolean legendTextColorFlag;
	private int legendTextColor;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	/** The renderer of slice index. */
	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	/** Margins as {top, left, bottom, right}. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setChartTitle(String chartTitle) {
		this.chartTitle = chartTitle;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public void setLabelSpace(int labelSpace) {
		this.labelSpace = labelSpace;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public void setChartTitleTextSize(float chartTitleTextSize) {
		this.chartTitleTextSize = chartTitleTextSize;
	}

	public void setValueLabelsTextSize(float valueLabelsTextSize) {
		this.valueLabelsTextSize = valueLabelsTextSize;
	}

	public void setValueUnitsLabelsTextSize(float valueUnitsLabelsTextSize) {
		this.valueUnitsLabelsTextSize = valueUnitsLabelsTextSize;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	public void setLegendRightSpace(int legendRightSpace) {
		this.legendRightSpace = legendRightSpace;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	public void setInScroll(boolean inScroll) {
		this.inScroll = inScroll;
	}

	public void setTitleSpace(int titleSpace) {
		this.titleSpace = titleSpace;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public void setPanEnabled(boolean panEnabled) {
		this.panEnabled = panEnabled;
	}

	public void setZoomButtonsVisible(boolean zoomButtonsVisible) {
		this.zoomButtonsVisible = zoomButtonsVisible;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setLegendTextColorFlag(boolean legendTextColorFlag) {
		this.legendTextColorFlag = legendTextColorFlag;
	}

	public void setLegendTextColor(int legendTextColor) {
		this.legendTextColor = legendTextColor;
	}
}
