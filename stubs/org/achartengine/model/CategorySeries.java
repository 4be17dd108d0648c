package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for achartengine's category series (no version served by a registry has the members
 * the app calls): one pie slice per added value, with its category text and value label.
 */
public class CategorySeries {

	private final String title;
	private final List<String> categories = new ArrayList<String>();
	private final List<Double> values = new ArrayList<Double>();
	private final List<String> labelValues = new ArrayList<String>();
	private String labelValueUnit;

	public CategorySeries(String title) {
		this.title = title;
	}

	/** The value label shown for the next slice added (e.g. a percentage). */
	public void addLabelValues(String labelValue) {
		labelValues.add(labelValue);
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	/** The unit written after each value label (e.g. "%"). */
	public void setLabelValueUnit(String labelValueUnit) {
		this.labelValueUnit = labelValueUnit;
	}

	public int getItemCount() {
		return values.size();
	}

	/** The value of slice index. */
	public double getValue(int index) {
		return values.get(index);
	}
}
