/*
 * Builds a three-wheel date picker from year, month and day label lists whose entries carry the 年,
 * 月 and 日 suffixes, and keeps the day wheel consistent with the chosen year and month. The
 * constructor inflates the layout, reads today's date into the mCur*String fields, fills the lists
 * and binds each list to its WheelView through initWheel, which selects the entry equal to the
 * matching mCur*String. The year and month wheels report scroll ends to this view.
 * onScrollingFinished then rebuilds mDateList from their current labels via getMonthMaxData and
 * rebinds the day wheel. getValue joins the three selected labels into one string.
 */
package com.zendeza.ccbad.diag.maintain.dateView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.zendeza.ccbad.R;

import java.util.Calendar;
import java.util.Date;

public class DateSelectView extends LinearLayout implements
		OnScrollFinishListener {

	/**
	 * Bound from the inflated layout; only the year and month wheels trigger rebuilding of the day
	 * wheel.
	 */
	public WheelView mYearWheelView;
	public WheelView mMonthWheelView;
	public WheelView mDateWheelView;

	/**
	 * 年份
	 */
	public String[] mYearList = new String[87];
	/**
	 * 月份
	 */
	public String[] mMonthList = new String[12];

	/**
	 * 日期
	 */
	public String[] mDateList;

	/**
	 * 当前年份
	 */
	public String mCurYearString = "";

	/**
	 * 当前月份
	 */
	public String mCurMonthString = "";

	/**
	 * 当前日期
	 */
	public String mCurDateString = "";

	public DateSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflation must come before the findViewById calls below, which look up wheels inside
		// this layout.
		inflater.inflate(R.layout.data_select_view, this);

		// Must run before initDateList, which parses mCurYearString and mCurMonthString to size
		// the day list.
		getTime();

		initYearList();
		initMonthList();
		initDateList();

		mYearWheelView = (WheelView) this.findViewById(R.id.year_view);
		mMonthWheelView = (WheelView) this.findViewById(R.id.month_view);
		mDateWheelView = (WheelView) this.findViewById(R.id.date_view);

		initWheel(mYearWheelView, mYearList, mCurYearString, true, false);
		initWheel(mMonthWheelView, mMonthList, mCurMonthString, true, false);
		// The day wheel gets no scroll listener, so moving it never rebuilds any list.
		initWheel(mDateWheelView, mDateList, mCurDateString, false, false);
	}

	/**
	 * Selects by exact string match, so an empty or unmatched selectItemString leaves index 0
	 * selected. isSetListener registers this view for scroll-end callbacks, and circle sets
	 * wrap-around.
	 */
	private void initWheel(WheelView wheel, String[] strContents,
			String selectItemString, boolean isSetListener, boolean circle) {
		
		int selectItem = 0;

		if (!TextUtils.isEmpty(selectItemString)) {
			int size = strContents.length;
			for (int i = 0; i < size; i++) {
				if (strContents[i].equals(selectItemString)) {
					selectItem = i;
					break;
				}
			}
		}

		wheel.setAdapter(new StrericWheelAdapter(strContents));
		wheel.setCurrentItem(selectItem);
		wheel.setCyclic(circle);

		wheel.setInterpolator(new AnticipateOvershootInterpolator());

		if (isSetListener) {
			wheel.setScrollFinishListener(this);
		}
	}

	/**
	 * 取当前年、月、日
	 */
	public void getTime() {
		Calendar calendar = Calendar.getInstance();
		mCurYearString = calendar.get(Calendar.YEAR) + "年";
		// Calendar.MONTH is zero-based, hence the +1.
		mCurMonthString = (calendar.get(Calendar.MONTH) + 1) + "月";
		mCurDateString = calendar.get(Calendar.DATE) + "日";
	}

	/**
	 * 生成年
	 */
	public void initYearList() {

		for (int i = 0; i < mYearList.length; i++) {
			// The fixed 87 slots cover 2013年 through 2099年.
			String yearString = (i + 2013) + "年";
			mYearList[i] = yearString;
		}
	}

	/**
	 * 年份只保留去年和今年
	 */
	public void resetCurrentAndLastYear() {

		// If mCurYearString is neither label, initWheel falls back to the first one, last year.
		mYearList = new String[2];

		// Date.getYear counts years from 1900.
		int currentYear = new Date().getYear() + 1900;

		mYearList[0] = (currentYear - 1) + "年";
		mYearList[1] = currentYear + "年";

		initWheel(mYearWheelView, mYearList, mCurYearString, true, false);
	}

	/**
	 * 设置起始年份，默认终止年份是当前年份
	 * 
	 * @param beginYear
	 */
	public void setBeginYear(int beginYear) {

		int currentYear = new Date().getYear() + 1900;

		// A beginYear two or more above the current year gives a negative size and throws
		// NegativeArraySizeException. For example, beginYear 2020 with current year 2024 gives
		// five labels.
		mYearList = new String[currentYear - beginYear + 1];

		for (int i = 0; i < mYearList.length; i++) {
			mYearList[i] = (beginYear + i) + "年";
		}

		initWheel(mYearWheelView, mYearList, mCurYearString, true, false);
	}

	/**
	 * 设置起始年份和终止年份
	 * 
	 * @param beginYear
	 * @param endYear
	 */
	public void setBeginAndEndYear(int beginYear, int endYear) {

		// endYear below beginYear - 1 gives a negative size and throws NegativeArraySizeException.
		mYearList = new String[endYear - beginYear + 1];

		for (int i = 0; i < mYearList.length; i++) {
			mYearList[i] = (beginYear + i) + "年";
		}

		initWheel(mYearWheelView, mYearList, mCurYearString, true, false);
	}

	/**
	 * 生成月
	 */
	public void initMonthList() {
		for (int i = 0; i < mMonthList.length; i++) {
			String monthString = (i + 1) + "月";
			mMonthList[i] = monthString;
		}

	}

	/**
	 * 初始化日期
	 */
	public void initDateList() {

		try {
			// A parse failure is printed and swallowed, leaving mDateList unchanged.
			int maxDataSize = getMonthMaxData(mCurYearString, mCurMonthString);

			mDateList = new String[maxDataSize];

			for (int i = 0; i < maxDataSize; i++) {
				String dateString = (i + 1) + "日";
				mDateList[i] = dateString;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {

		// The list must be rebuilt before rebinding so the day wheel receives the new month
		// length.
		updaeDataList();
		updateDateWheel(mDateWheelView, mDateList);
	}

	public void updaeDataList() {

		try {
			// Uses the labels now shown on the wheels, not the mCur*String fields, which stay
			// unchanged here.
			String year = mYearWheelView.getCurrentItemValue();
			String month = mMonthWheelView.getCurrentItemValue();

			int maxDataSize = getMonthMaxData(year, month);

			mDateList = new String[maxDataSize];

			for (int i = 0; i < maxDataSize; i++) {
				String dateString = (i + 1) + "日";
				mDateList[i] = dateString;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保留当前选中的日期，不存在时选中最后一天
	 * 
	 * @param wheel
	 * @param strContents
	 */
	public void updateDateWheel(WheelView wheel, String[] strContents) {

		// Reads the selection before swapping the adapter so it can be restored by label.
		String data = wheel.getCurrentItemValue();

		int size = strContents.length;

		int selectItem = -1;

		if (!TextUtils.isEmpty(data)) {
			for (int i = 0; i < size; i++) {
				if (strContents[i].equals(data)) {
					selectItem = i;
					break;
				}
			}
		}

		// For example, with 31日 selected and the month changed to February of a leap year there
		// are 29 labels and no match, so index 28 (29日) is selected.
		if (selectItem == -1) {
			selectItem = size - 1;
		}

		wheel.setAdapter(new StrericWheelAdapter(strContents));
		wheel.setCurrentItem(selectItem);

	}

	/**
	 * 根据年份和月获得其最大日期 若为闰年其2月份为29天,否则为28天
	 * 
	 * @param yearString
	 * @param monthString
	 * @return
	 */
	private int getMonthMaxData(String yearString, String monthString) {

		// The suffix is stripped before parsing. A label without digits throws
		// NumberFormatException, which every caller catches.
		int year = Integer.parseInt(yearString.replace("年", ""));

		int month = Integer.parseInt(monthString.replace("月", ""));

		// Stays 0 for a month outside 1 to 12.
		int result = 0;

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			result = 31;
			break;

		case 2:
			// With this rule 2000 gives 29 and 1900 gives 28.
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
				result = 29;
			} else {
				result = 28;
			}
			break;

		case 4:
		case 6:
		case 9:
		case 11:
			result = 30;
			break;
		}

		return result;
	}

	/**
	 * Expects the form year年month月day日. Each part must equal a list entry exactly, for example
	 * "3月" and not "03月", or its wheel falls back to index 0. Empty input is ignored.
	 */
	public void updateDateSelectView(String dateString) {

		if (!TextUtils.isEmpty(dateString)) {

			int indexY = dateString.indexOf("年");
			int indexM = dateString.indexOf("月");

			try {
				// Each part keeps its suffix: everything up to and including 年, then up to and
				// including 月, then the remainder.
				mCurYearString = dateString.substring(0, indexY + 1);
				mCurMonthString = dateString.substring(indexY + 1, indexM + 1);
				mCurDateString = dateString.substring(indexM + 1,
						dateString.length());

				int maxDataSize = getMonthMaxData(mCurYearString,
						mCurMonthString);

				mDateList = new String[maxDataSize];

				for (int i = 0; i < maxDataSize; i++) {
					String date = (i + 1) + "日";
					mDateList[i] = date;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs even after a parse failure, using whatever fields were assigned before the
			// exception.
			initWheel(mYearWheelView, mYearList, mCurYearString, true, false);
			initWheel(mMonthWheelView, mMonthList, mCurMonthString, true, false);
			initWheel(mDateWheelView, mDateList, mCurDateString, false, false);
		}
	}

	/**
	 * Same steps as updateDateSelectView but takes the labels from a Date; null is ignored.
	 */
	public void setSelectDate(Date date) {

		if (date != null) {
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);

				mCurYearString = calendar.get(Calendar.YEAR) + "年";
				mCurMonthString = (calendar.get(Calendar.MONTH) + 1) + "月";
				mCurDateString = calendar.get(Calendar.DATE) + "日";

				int maxDataSize = getMonthMaxData(mCurYearString,
						mCurMonthString);

				mDateList = new String[maxDataSize];

				for (int i = 0; i < maxDataSize; i++) {
					String sdate = (i + 1) + "日";
					mDateList[i] = sdate;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			initWheel(mYearWheelView, mYearList, mCurYearString, true, false);
			initWheel(mMonthWheelView, mMonthList, mCurMonthString, true, false);
			initWheel(mDateWheelView, mDateList, mCurDateString, false, false);
		}
	}

	public String getValue() {
		String year = mYearWheelView.getCurrentItemValue();
		String month = mMonthWheelView.getCurrentItemValue();
		String date = mDateWheelView.getCurrentItemValue();

		// Concatenates the three labels, so the result has the same year年month月day日 form that
		// updateDateSelectView parses.
		return new StringBuilder(String.valueOf(year)).append(month).append(date).toString();
	}
}
