/*
 * Ranks this year's mileage records for the last connected device by average fuel consumption,
 * then decides whether to show a medal screen or a ranking screen. Rows come from the local
 * database, and records that fail three snapshot checks are dropped. At least 20 records must
 * remain before any ranking. The sorted list's distinct fuel values are counted in runs, and the
 * lowest and highest few distinct values get positive and negative ranks, falling back from 10 to
 * 5 to 3 ranks when too few records qualify. showMedalOrRanking runs this on a background thread
 * and posts Handler messages, while persisted per-device flags remember whether a ranking was
 * shown or a medal went unseen.
 */
package com.zendeza.ccbad.medal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.impl.task.UpdateMileageTask;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.medal.fuel.FuelMedalActivity;
import com.zendeza.ccbad.medal.fuel.RankingActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.GeneralUtil;
import com.zendeza.ccbad.util.NumberUtil;
import com.zendeza.ccbad.util.PersistenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 功能：奖牌管理器，生成奖牌集统一管理
 */
public class MedalManager {
	public final static String TAG = "MedalManager";
	/**
	 * The first %s takes the first day of the current year from DateUtil and the second takes the
	 * device id, so only rows beginning on or after that day are returned.
	 */
	public static String SELECT_CURRENT_YEAR_MILEAGE = "select * from mileage where begin_time >= datetime('%s') and device_id='%s';";

	/**
	 * These values serve both as the number of distinct fuel values ranked at each end and as the
	 * mode read by isMeetCondition and getRankingTag.
	 */
	public final static int FIRST_TO_THIRD = 3;
	public final static int FIRST_TO_FIVE = 5;
	public final static int FIRST_TO_TEN = 10;
	/**
	 * Return codes of getInSpecialActivity, where 0 means neither screen is on top.
	 */
	public final static int IN_MAINACTIVITY = 1;
	public final static int IN_DRIVEVIEWACTIVITY = 2;
	/**
	 * Prefixes of the persisted flags recording that a ranking was shown, one per mode;
	 * getRankingTag appends the device id.
	 */
	public final static String SHOW_RANKING_20_49 = "SHOW_RANKING_20_49";
	public final static String SHOW_RANKING_50_99 = "SHOW_RANKING_50_99";
	public final static String SHOW_RANKING_100 = "SHOW_RANKING_100";
	/**
	 * Sort directions for getRankingData; any value other than FC_ASC sorts the highest
	 * consumption first.
	 */
	public final static int FC_ASC = 1;
	public final static int FC_DESC = 2;
	/**
	 * Message what codes that showMedalOrRanking posts to the caller's Handler; MSG_SHOW_MEDAL
	 * carries the snapshot as obj.
	 */
	public final static int MSG_SHOW_MEDAL = 0x1836;
	public final static int MSG_SHOW_RANKING = 0x1837;

	/**
	 * Intent extra key under which gotoShowMedalActivity stores the serialized snapshot.
	 */
	public static String MILEAGE_KEY = "MILEAGE_KEY";

	/**
	 * Set only at the end of a successful calculateMedal run; showMedalOrRanking reads it to pick
	 * which ranking-shown flag to check and save.
	 */
	private int rankingMode = FIRST_TO_THIRD;

	public static MedalManager getInstance() {
		return MedalManagerHolder.getInstance();
	}

	/**
	 * Returns true while the ranking-shown flag for this mode is still false, so a ranking never
	 * shown counts as needed; an error while reading yields false, so nothing is shown.
	 */
	public synchronized boolean isNeedShowRanking(int rankingMode) {
		boolean ret = false;
		try {
			ret = !((boolean) PersistenceUtil.getParam(getRankingTag(rankingMode), false));
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Modes 3, 5 and 10 map to their prefix plus "_" and the device id, so each device keeps its
	 * own flags; any other mode falls back to the bare 20_49 prefix with no device suffix.
	 */
	private synchronized String getRankingTag(int rankingMode) {
		return rankingMode == 3 ? SHOW_RANKING_20_49 + "_"+ CommonData.LastConnectedDevice.ObdDeviceId
				: (rankingMode == 5 ? SHOW_RANKING_50_99 + "_"+ CommonData.LastConnectedDevice.ObdDeviceId
				: (rankingMode == 10 ? SHOW_RANKING_100 + "_"+ CommonData.LastConnectedDevice.ObdDeviceId : SHOW_RANKING_20_49));
	}

	/**
	 * The argument is a mode (3, 5 or 10), not a list size; after this, isNeedShowRanking returns
	 * false for that mode. Errors are swallowed.
	 */
	public synchronized void saveShowRanking(int size) {
		String tag = getRankingTag(size);

		try {
			PersistenceUtil.setParam(tag, true);
		} catch (Exception e) {
		}
	}

	/**
	 * A medal exists for maId when its snapshot in the getMedalData map carries a non-zero
	 * Ranking: positive at the low end of the sort and negative at the high end.
	 */
	public synchronized boolean isNeedShowMedal(Map<String, MileageSnapshot> map, String maId) {
		boolean ret = false;
		try {
			if (map != null) {
				MileageSnapshot snapshot = map.get(maId);
				if (snapshot != null && snapshot.Ranking != 0) {
					ret = true;
				}
			}
		} catch (Exception e) {
			Log.e("error", "isNeedShowMedal出错", e);
		}

		return ret;
	}

	/**
	 * Works like getMedalData, but sorts in the given direction and does not wait for
	 * UpdateMileageTask; returns null when fewer than 20 records exist before or after filtering,
	 * or when calculateRanking gives up.
	 */
	public synchronized List<MileageSnapshot> getRankingData(int type) {
		List<MileageSnapshot> mileAges = null;
		ArrayList<MileageSnapshot> mileAgeList = getCurrYearLocalMileageSnapshotList();
		if (mileAgeList == null || mileAgeList.size() < 20) {
			return mileAges;
		}
		// Filtering can remove records, so the minimum of 20 is checked again below.
		filterData(mileAgeList);
		Log.e("error", "排行榜过滤后的里程数：----" + mileAgeList.size());
		if (mileAgeList.size() < 20) {
			return mileAges;
		}
		sort(mileAgeList, type);
		return calculateRanking(mileAgeList);
	}

	/**
	 * Expects a sorted list and returns one snapshot for each of the first mode distinct fuel
	 * values in sort order, tagged with its rank and run length; returns null when there are too
	 * few distinct values or too few valid records.
	 */
	private List<MileageSnapshot> calculateRanking(List<MileageSnapshot> mileageSnapshots) {
		List<MileageSnapshot> ret = null;
		try {
			List<String> diffFcValues = new ArrayList<>();
			Map<String, Integer> fcCountMap = new HashMap<>();
			calculateDiffValuesAndFcValueAppear(mileageSnapshots, fcCountMap, diffFcValues);
			Log.e("error", "diffFcValues:" + diffFcValues.size() + " 排行##" + diffFcValues.toString());
			// Callers guarantee at least 20 records, so mode is 3, 5 or 10 here.
			int mode = getMode(mileageSnapshots.size());
			// Unlike calculateMedal, this needs only more than mode distinct values, so the head
			// and tail ranges may overlap; indexes below mode then keep their positive rank.
			if (diffFcValues.size() <= mode) {
				return ret;
			}
			Map<String, Integer> fc_ranking = new HashMap<>();
			int validMa = calculateValidMileAgeAndRanking(mode, fc_ranking, diffFcValues, fcCountMap);
			Log.e("error", "排行计算有效里程:" + validMa);
			// On failure, 10 is retried as 5, 5 is retried as 3, and a failing 3 ends the
			// calculation. Example: 120 records give mode 10; if only 80 count as valid, mode 5 is
			// recounted and passes if its count reaches 50.
			if (!isMeetCondition(mode, validMa)) {
				//10个（10，5）
				if (mode == 10) {
					mode = 5;
					fc_ranking.clear();
					validMa = calculateValidMileAgeAndRanking(mode, fc_ranking, diffFcValues, fcCountMap);
				}
				if (!isMeetCondition(mode, validMa)) {
					if (mode == 5) {
						mode = 3;
						fc_ranking.clear();
						validMa = calculateValidMileAgeAndRanking(mode, fc_ranking, diffFcValues, fcCountMap);
					}
				}
				if (!isMeetCondition(mode, validMa)) {
					return ret;
				}
			}
			// Equal fuel values sit together after sorting, with ties ordered by the larger
			// MaBeginTime first, so only the first snapshot of each value is kept, until mode
			// entries have been added.
			String currFc = "";
			int num = 0;
			ret = new ArrayList<>();
			for (int i = 0; i < mileageSnapshots.size(); i++) {
				MileageSnapshot ma = mileageSnapshots.get(i);
				String fcValue = String.valueOf(ma.AvgFc);
				if (!currFc.equals(fcValue) && num < mode) {
						//排行
					if (fc_ranking.get(fcValue) != null) {
						ma.Ranking = fc_ranking.get(fcValue);
					}
					//有重复的加个标记
					if (fcCountMap.get(fcValue) != null) {
						ma.FcRepeat = fcCountMap.get(fcValue);
					}
					ret.add(ma);
					num++;
				}
				currFc = fcValue;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return ret;
	}

	/**
	 * Mode 3 needs 20 valid records, mode 5 needs 50, and any other mode needs 100.
	 */
	private synchronized boolean isMeetCondition(int mode, int validSzie) {
		boolean ret = false;
		int value = mode == 3 ? 20 : (mode == 5 ? 50 : 100);
		if (validSzie >= value) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 获取奖牌以及奖牌数据集
	 * @return
	 */
	public synchronized Map<String, MileageSnapshot> getMedalData() {
		// Returns every filtered record of this year keyed by MaId, with Ranking set on the lowest
		// and highest distinct fuel values; returns null when the update task has not finished,
		// fewer than 20 records remain, or the ranking conditions fail.
		Map<String, MileageSnapshot> resultMap = null;
		// The flag is checked before each 1.5 s sleep, and the method gives up after the third
		// sleep, so a call can block about 4.5 seconds while holding this manager's lock;
		// interrupts are printed and the wait goes on.
		int retryConnt = 0;
		//在比较前，保证数据库及平台已经更新到最新的里程数据
		while (!UpdateMileageTask.isUpdateSucc) {
			retryConnt++;
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (retryConnt >= 3) {
				Log.e("error", "UpdateMileageTask更新里程到本地失败，不进行勋章排名计算");
				return resultMap;
			}
		}
		System.out.println(UpdateMileageTask.isUpdateSucc + "--UpdateMileageTask已成功更新里程到本地。");
		ArrayList<MileageSnapshot> mileageSnapshots = getCurrYearLocalMileageSnapshotList();

		if (mileageSnapshots == null || mileageSnapshots.size() < 20) {
			Log.e("debug", "getMedalData::ignroe");
			return resultMap;
		}

		filterData(mileageSnapshots);
		Log.e("error", "过滤后的里程数：----" + mileageSnapshots.size());
		if (mileageSnapshots.size() < 20) {
			Log.e(TAG, "过滤后的里程数小于20：----" + mileageSnapshots.size());
			return resultMap;
		}
		// Always ascending here, so rank 1 goes to the lowest distinct fuel value and -1 to the
		// highest.
		sort(mileageSnapshots, FC_ASC);
		resultMap = calculateMedal(mileageSnapshots);
		return resultMap;
	}

	/**
	 * 统计已排序里程中不同的油耗值，以及各油耗值连续出现的次数
	 */
	private void calculateDiffValuesAndFcValueAppear(List<MileageSnapshot> mileageSnapshots,
													   Map<String, Integer> fcCountMap, List<String> diffFcValues) {

		// Each time the value changes, it is added to diffFcValues if absent and its count
		// restarts at 1; each repeat adds 1. Example: 5.1, 5.1, 6.0 gives [5.1, 6.0] with counts 2
		// and 1.
		String currFc = "";
		for (int i = 0; i < mileageSnapshots.size(); i++) {
			MileageSnapshot snapshot = mileageSnapshots.get(i);
			String strFc = snapshot.AvgFc;

			//有重复的加个标记
			if (!currFc.equals(strFc)) {
				//不同的值
				if (!diffFcValues.contains(strFc)) {
					diffFcValues.add(strFc);
				}
				//重复数
				fcCountMap.put(strFc, 1);
				currFc = strFc;
			} else {
				if (fcCountMap.get(strFc) != null) {
					int updateValue = fcCountMap.get(strFc) + 1;
					fcCountMap.put(strFc, updateValue);//有重复的加个标记
				}
			}
		}
	}

	/**
	 * 前mode个和后mode个油耗值各计1条有效里程并记录排名（前为正数，后为负数），中间的按出现次数累计
	 */
	private int calculateValidMileAgeAndRanking(int mode, Map<String, Integer> fc_ranking, List<String> diffFcValues, Map<String, Integer> fcCountMap) {
		// The first mode distinct values get ranks 1 to mode and the last mode get negative ranks
		// ending at -1, each counting as one valid record, while middle values add their whole
		// run. Example: with 12 values and mode 3, indexes 0–2 get 1, 2, 3, indexes 9–11 get -3,
		// -2, -1, and the count is 6 plus the runs of indexes 3–8.
		int validMa = 0;
		for (int i = 0; i < diffFcValues.size(); i++) {
			String fcValue = diffFcValues.get(i);
			if (i < mode) {
				validMa++;
				fc_ranking.put(fcValue, (i + 1));
			} else if (i >= (diffFcValues.size() - mode)) {
				validMa++;
				fc_ranking.put(fcValue, (i - diffFcValues.size()));
			} else {
				// Every distinct value received a count in calculateDiffValuesAndFcValueAppear, so
				// this lookup finds one.
				validMa += fcCountMap.get(fcValue);
			}
		}
		return validMa;
	}

	/**
	 * Every snapshot goes into the map, not only ranked ones; a snapshot whose fuel value has no
	 * rank keeps whatever Ranking it already held. An exception yields null.
	 */
	private Map<String, MileageSnapshot> calculateMedal(List<MileageSnapshot> mileageSnapshots) {
		Map<String, MileageSnapshot> resultMap = null;
		try {
			List<String> diffFcValues = new ArrayList<>();
			Map<String, Integer> fcCountMap = new HashMap<>();
			calculateDiffValuesAndFcValueAppear(mileageSnapshots, fcCountMap, diffFcValues);
			int mode = getMode(mileageSnapshots.size());
			Log.e("error", "diffFcValues size--" + diffFcValues.size() + " @@ " + diffFcValues.toString());
			// More than twice mode distinct values are required, so the head and tail ranges never
			// overlap; with mode 3, at least 7 are needed.
			if (diffFcValues.size() <= (mode * 2)) {
				return resultMap;
			}
			Map<String, Integer> fc_ranking = new HashMap<>();
			int validMa = calculateValidMileAgeAndRanking(mode, fc_ranking, diffFcValues, fcCountMap);
			Log.e("error", "有效里程数：" + validMa + " mode=" + mode);
			if (!isMeetCondition(mode, validMa)) {
				//10个（10，5）
				if (mode == 10) {
					mode = 5;
					fc_ranking.clear();
					validMa = calculateValidMileAgeAndRanking(mode, fc_ranking, diffFcValues, fcCountMap);
				}
				if (!isMeetCondition(mode, validMa)) {
					if (mode == 5) {
						mode = 3;
						fc_ranking.clear();
						validMa = calculateValidMileAgeAndRanking(mode, fc_ranking, diffFcValues, fcCountMap);
					}
				}
				if (!isMeetCondition(mode, validMa)) {
					return resultMap;
				}
			}
			resultMap = new HashMap<>();
			for (int i = 0; i < mileageSnapshots.size(); i++) {
				MileageSnapshot ma = mileageSnapshots.get(i);

				String fcValue = String.valueOf(ma.AvgFc);
				if (fc_ranking.get(fcValue) != null) {
					ma.Ranking = fc_ranking.get(fcValue);
				}
				resultMap.put(ma.MaId, ma);
			}
			// Stored only after the fallback has settled, so it is the mode whose ranks were
			// actually assigned.
			rankingMode = mode;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return resultMap;
	}


	/**
	 * 从本地数据库中获取当前设备今年的里程集
	 * @return
	 */
	private ArrayList<MileageSnapshot> getCurrYearLocalMileageSnapshotList() {
		// Returns null when no cursor comes back or the query fails before the list exists; a
		// failure while reading rows returns the rows read so far. The cursor is closed after the
		// try either way.
		Cursor cursor = null;
		ArrayList<MileageSnapshot> mileAgeList = null;
		try {
			String queryStr = String.format(SELECT_CURRENT_YEAR_MILEAGE,
					DateUtil.getCurrentYearFirstDay(),
					CommonData.LastConnectedDevice.ObdDeviceId);
			cursor = SqliteManager.getInstance().executeQuery(queryStr,
					"Business");
			if (cursor != null) {
				mileAgeList = new ArrayList<>();
				while (cursor.moveToNext()) {
					MileageSnapshot mSnapshot = new MileageSnapshot();
					mSnapshot.parseDataFromLocalDb(cursor);
					mileAgeList.add(mSnapshot);
				}
			}


		} catch (Exception e){
			Log.e("error", "获取本地里程集出错",e);
		}
		if (cursor !=null){
			cursor.close();
		}
		return mileAgeList;
	}

	/**
	 * Orders by ascending parsed AvgFc, with equal values putting the larger MaBeginTime first; a
	 * parse failure is logged and returns 0, so the pair counts as equal.
	 */
	class LowFcComparator implements Comparator<MileageSnapshot> {
		@Override
		public int compare(MileageSnapshot arg0, MileageSnapshot arg1) {
			int ret = 0;
			try {
				float o1Name = Float.parseFloat(arg0.AvgFc);
				float o2Name = Float.parseFloat(arg1.AvgFc);

				if (o1Name == o2Name) {
					Date arg0Date = new Date(NumberUtil.toLong(arg0.MaBeginTime));
					Date arg1Date = new Date(NumberUtil.toLong(arg1.MaBeginTime));
					ret = arg1Date.compareTo(arg0Date);
				} else {
					ret = o1Name > o2Name ? 1 : -1;
				}
			} catch (Exception e) {
				Log.e("error", "LowFcComparator出错", e);
			}

			return ret;
		}
	}

	/**
	 * Same tie and error handling as LowFcComparator, but sorts AvgFc in descending order.
	 */
	class HighFcComparator implements Comparator<MileageSnapshot> {
		@Override
		public int compare(MileageSnapshot arg0, MileageSnapshot arg1) {
			int ret = 0;
			try {

				float o1Name = Float.parseFloat(arg0.AvgFc);
				float o2Name = Float.parseFloat(arg1.AvgFc);
				if (o1Name == o2Name) {
					Date arg0Date = new Date(NumberUtil.toLong(arg0.MaBeginTime));
					Date arg1Date = new Date(NumberUtil.toLong(arg1.MaBeginTime));
					ret = arg1Date.compareTo(arg0Date);
				} else {
					ret = o1Name > o2Name ? -1 : 1;
				}


			} catch (Exception e) {
				Log.e("error", "HighFcComparator出错", e);
			}

			return ret;
		}
	}

	private void sort(List<MileageSnapshot> list, int type) {
		if (type == FC_ASC) {
			Collections.sort(list, new LowFcComparator());
		} else {
			Collections.sort(list, new HighFcComparator());
		}
	}

	/**
	 * 过滤数据，去除：
	 * 1.平均速度为0的数据
	 * 2.高速里程数据
	 * 3.低速里程数据为0的数据
	 * 从现有的里程数据中过滤以上问题的数据
	 * @param mileAgeList
	 */
	private void filterData(List<MileageSnapshot> mileAgeList) {
		// Removes through the iterator so the list can shrink while it is walked; an exception
		// stops filtering, and only records removed before it stay removed.
		try {
			Iterator<MileageSnapshot> iter = mileAgeList.iterator();
			while (iter.hasNext()) {
				MileageSnapshot ma = iter.next();
				if (ma.isAvgSpeedZero() || ma.isAllHighSpeedMileAge() || ma.isLowSpeedMileAgeNull()) {
					iter.remove();
				}
			}
		} catch (Exception e) {

			Log.e("error", TAG + " filterData出错", e);
		}
	}

	/**
	 * 获取选择3/5/10的范围区间
	 *
	 * @param size 满足条件的里程总数
	 * @return
	 */
	public  int getMode( int size) {
		// Example: 20–49 records give 3, 50–99 give 5, 100 or more give 10, and fewer than 20 give
		// 0.
		return (20 <= size && size < 50) ? FIRST_TO_THIRD : ((50 <= size && size < 100) ? FIRST_TO_FIVE : ((100 <= size) ? FIRST_TO_TEN : 0));
	}


	/**
	 * 返回当前所处的activity
	 * @param context
	 * @return
	 */
	public int getInSpecialActivity(Context context) {
		// Looks only at the top activity of the front task and matches class names by substring.
		// The main screen counts only while MainActivity.isInDiagTab is true, and any failure,
		// such as an empty task list, returns 0.
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
			String className = info.topActivity.getClassName();
			if (className.contains("com.zendeza.ccbad.main.MainActivity") && MainActivity.isInDiagTab) {
					return IN_MAINACTIVITY;
			} else if (className.contains("com.zendeza.ccbad.diag.driveview.DriveViewActicity")) {
					return IN_DRIVEVIEWACTIVITY;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 跳转展示详情页面
	 * @param mContext
	 */
	public void gotoShowMedalActivity(Context mContext, MileageSnapshot mileageSnapshot) {
		// A null snapshot does nothing; otherwise the activity receives the snapshot's deSerialize
		// result under MILEAGE_KEY.
		if (mileageSnapshot != null) {
			Intent intent = new Intent(mContext, FuelMedalActivity.class);
			intent.putExtra(MILEAGE_KEY, mileageSnapshot.deSerialize());
			GeneralUtil.startActivityWithAnimIn(mContext, intent);
		}
	}

	/**
	 * 跳转到排行榜界面
	 * @param mContext
	 */
	public void gotoShowRanking(Context mContext) {
		GeneralUtil.startActivityWithAnimIn(mContext, new Intent(mContext, RankingActivity.class));
	}


	public synchronized void showMedalOrRanking(final String maId, final Context context, final Handler handler) {

		// Nothing happens without an id or a Handler. The work runs on a new thread because
		// getMedalData can sleep, and results reach the screen only through Handler messages.
		if (TextUtils.isEmpty(maId) || handler == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {

				Map<String, MileageSnapshot> mileAgesMap = getMedalData();
				// A null map means no ranking could be computed, so no message is sent and no flag
				// changes.
				if (mileAgesMap != null) {
				boolean isNeedShowMedal = isNeedShowMedal(mileAgesMap, maId);
				if (isNeedShowMedal) {
					Log.e("error", "需要展示勋章---");
					if (getInSpecialActivity(context) != 0) {
						Log.e("error", "需要展示勋章---在主界面 或行车界面");
						// If an earlier medal went unseen, this one is shown as a ranking message
						// instead; the unseen flag is then cleared and the current mode's ranking
						// is marked as shown.
						if (isHaveNoShowMedal()) {
							Log.e("error", "勋章数>1 展示排行榜");
							Message msg = handler.obtainMessage(MSG_SHOW_RANKING);
							handler.sendMessage(msg);
							clearNoShowMedal();
							// rankingMode was set by the calculateMedal run inside this
							// getMedalData call, since the map is non-null only when that run
							// reached its end.
							saveShowRanking(rankingMode);
							Log.e("error", "设置已展示排行榜mode="+rankingMode);
						} else {
							Log.e("error", "勋章数=1 发消息展示勋章");
							Message msg = handler.obtainMessage(MSG_SHOW_MEDAL, mileAgesMap.get(maId));
							handler.sendMessage(msg);
						}
					} else {
						Log.e("error", "需要展示勋章，不在在主界面 或行车界面，记录有勋章没展示");
						// Away from both screens, no message is sent; the per-device flag makes
						// the next medal show as a ranking.
						saveNoShowMedal();
					}
				} else {
					Log.e("error", "没有勋章，展示排行榜？" + rankingMode);
					// Without a medal, the ranking is shown once per mode and device, and only
					// while the main or drive screen is on top; otherwise a later call can still
					// show it.
					boolean isNeedShowRanking = isNeedShowRanking(rankingMode);
					if (isNeedShowRanking) {
						Log.e("error", "没有勋章，需要展示排行榜" + rankingMode);
						if (getInSpecialActivity(context) != 0) {
							Log.e("error", "没有勋章，要展示排行榜，在主页面和行车界面，发消息展示" + rankingMode);
							Message msg = handler.obtainMessage(MSG_SHOW_RANKING);
							handler.sendMessage(msg);
							saveShowRanking(rankingMode);
							Log.e("error", "设置已展示排行榜mode="+rankingMode);
						} else {
							Log.e("error", "不在主界面和行车界面不展示排行榜" + rankingMode);
						}
					} else {
						Log.e("error", "已经展示过排行宣传" + rankingMode);
					}
				}
				}
			}
		}.start();
	}

	/**
	 * Prefix of the per-device flag set when a medal was earned while neither screen was on top.
	 */
	public static String NO_SHOW_MEDAL = "NO_SHOW_MEDAL";

	private void saveNoShowMedal() {
		try {
			PersistenceUtil.setParam(NO_SHOW_MEDAL + "_"+ CommonData.LastConnectedDevice.ObdDeviceId, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearNoShowMedal() {
		try {
			PersistenceUtil.setParam(NO_SHOW_MEDAL + "_"+ CommonData.LastConnectedDevice.ObdDeviceId, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isHaveNoShowMedal() {
		boolean ret = false;
		try {
			// Errors leave the result false.
			ret = (boolean) PersistenceUtil.getParam(NO_SHOW_MEDAL + "_"+ CommonData.LastConnectedDevice.ObdDeviceId, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * Creates the manager on the first getInstance call and returns that same object on every
	 * later call.
	 */
	private static class MedalManagerHolder {
		public static MedalManager instance;

		public static MedalManager getInstance() {
			if (instance == null) {
				instance = new MedalManager();
			}
			return instance;
		}
	}
}
