/*
 * Sorts each acceleration run of a vehicle into brake, fast brake, acceleration or fast
 * acceleration from a stream of timed speed samples. analyse(long, float) turns each pair of
 * samples into an acceleration. The private analyse(float) compares it with the last stored value
 * before it is appended to listASpeeds. When the sign flips, findJudgeAreaWhenSymbolChange picks
 * the trailing same-sign run and analyseArea checks it against limitValue. deleteAreaInList then
 * empties the list so the next run starts fresh.
 */
package com.zendeza.ccbad.medal;

import java.util.ArrayList;
import java.util.List;

/**
 * A加速度分析器
 */
public class ASpeedAnalytic {
    /**
     * Accelerations of the run now in progress, one per sample with nonzero dt; emptied after a
     * run is judged, or dropped unjudged once it holds more than MAX_CACHE_SIZE entries.
     */
    private final List<Float> listASpeeds = new ArrayList<Float>();
    private long dT;
    /**
     * -1 in lastSpeed or lastTime means no earlier sample is known yet.
     */
    private float lastSpeed = -1;
    private long lastTime = -1;

    /**
     * Thresholds in m/s² given the conversion in analyse; brake limits are negative and are met by
     * values strictly below them, acceleration limits by values strictly above.
     */
    public static final float FAST_BRAKE_VALUE = -1.5f;
    public static final float BRAKE_VALUE = -0.45f;
    public static final float FAST_ACCELERATION_VALUE = 0.95f;
    public static final float ACCELERATION_VALUE = 0.5f;

    /**
     * Constructor order is fast brake, brake, fast acceleration, acceleration.
     */
    public  static class LimitValue {
        public float FastBrakeValue;
        public float BrakeValue;
        public float FastAccelerationValue;
        public float AccelerationValue;

        public LimitValue(float jiShaCheValue, float shaCheValue, float jiJiaSuValue, float jiaSuValue) {
            FastBrakeValue = jiShaCheValue;
            BrakeValue = shaCheValue;
            FastAccelerationValue = jiJiaSuValue;
            AccelerationValue = jiaSuValue;
        }
    }
    private final LimitValue limitValue = new LimitValue(FAST_BRAKE_VALUE, BRAKE_VALUE, FAST_ACCELERATION_VALUE, ACCELERATION_VALUE);

    private static final int MAX_CACHE_SIZE = 1000;

    /**
     * Inclusive index range into listASpeeds covering a run of negative (TYPE_BRAKE) or positive
     * (TYPE_ACCELERATION) values.
     */
    class Area {
        public static final int TYPE_BRAKE = 1;
        public static final int TYPE_ACCELERATION = 0;
        int indexStart, indexEnd;
        int type;

        public Area(int indexStart, int indexEnd, int type) {
            this.indexStart = indexStart;
            this.indexEnd = indexEnd;
            this.type = type;
        }
    }

    /**
     * 分析结果类
     */
    public static class AnalyticResult {
        /**
         * TYPE_NONE means a run was judged but crossed no limit, which is different from analyse
         * returning null when no run ended.
         */
        public static final int TYPE_BRAKE = 1;
        public static final int TYPE_FAST_BRAKE = 3;
        public static final int TYPE_ACCELERATION = 0;
        public static final int TYPE_FAST_ACCELERATION = 2;
        public static final int TYPE_NONE = 4;

        private final int type;

        public int getType() {
            return type;
        }

        public AnalyticResult(int type) {
            this.type = type;
        }
    }

    /**
     * 分析加速度
     */
    public AnalyticResult analyse(long curTime, float curSpeed) {
        AnalyticResult analyticResult = null;
        clearASpeedListIfNecessary();
        // The first sample only sets the baseline and yields null.
        if (lastSpeed == -1 || lastTime == -1) {
            lastSpeed = curSpeed;
            lastTime = curTime;
            analyticResult = null;
        } else {
            float dV = curSpeed - lastSpeed;
            lastSpeed = curSpeed;
            dT = curTime - lastTime;
            float dt = dT / 1000.0f;
            lastTime = curTime;
            // A repeated timestamp still updates lastSpeed and lastTime but adds no acceleration,
            // avoiding a division by zero.
            if (dt != 0) {// dt为0时不处理
                // Converts km/h to m/s: a rise of 36 km/h over 2000 ms gives dv = 10 and dt = 2,
                // so A = 5.
                float dv = dV * 1000.0f / 3600.0f;
                float A = dv / dt;
                // Judged before appending, so the comparison is against the previous acceleration;
                // if a run was judged the list is now empty and A starts the next run.
                analyticResult = analyse(A);
                listASpeeds.add(A);
            }
        }
        return analyticResult;
    }
    private AnalyticResult analyse(float curASpeed) {
        AnalyticResult analyticResult = null;
        int listSize = listASpeeds.size();
        // Example: list [0.2, -0.6, -1.0] and A = 0.3 is a sign change, giving Area(1, 2, BRAKE);
        // -0.6 and -1.0 pass -0.45 but not -1.5, so the result is TYPE_BRAKE.
        if (listSize > 0) {
            float lastASpeed = listASpeeds.get(listSize - 1);
            if (!isSymbolTheSame(lastASpeed, curASpeed)) { // 符号变化
                Area area = findJudgeAreaWhenSymbolChange(lastASpeed, curASpeed);
                // A start past the end happens when the last stored value is itself the boundary,
                // such as 0 followed by a positive value.
                if ((area != null) && (area.indexStart <= area.indexEnd)) {
                    analyticResult = analyseArea(area, limitValue);
                    // Removes indices indexEnd down to 0, which empties the list because indexEnd
                    // is always its last index.
                    if (analyticResult != null)
                        deleteAreaInList(area);// 分析之后从list中删除节点
                }
            }
        }
        return analyticResult;
    }

    private AnalyticResult analyseArea(Area area,  LimitValue limitValue) {
        if ((area.indexStart < 0) || (area.indexStart >= listASpeeds.size()) || (listASpeeds.size() < 0)
                || (area.indexEnd >= listASpeeds.size()))
            return null;
        float value;
        boolean isFindAcceleration = false;
        boolean isFindBrake = false;
        // The first value past the fast limit returns at once; the plain result is given only at
        // indexEnd if any value passed the plain limit; otherwise the run counts as TYPE_NONE.
        for (int i = area.indexStart; i <= area.indexEnd; i++) {
            value = listASpeeds.get(i);
            if (area.type == Area.TYPE_BRAKE) {
                if (value < limitValue.BrakeValue)
                    isFindBrake = true;
                if (value < limitValue.FastBrakeValue)
                    return new AnalyticResult(AnalyticResult.TYPE_FAST_BRAKE);
                else if ((i == area.indexEnd) && isFindBrake)
                    return new AnalyticResult(AnalyticResult.TYPE_BRAKE);
                else
                    continue;
            } else if (area.type == Area.TYPE_ACCELERATION) {
                if (value > limitValue.AccelerationValue)
                    isFindAcceleration = true;
                if (value > limitValue.FastAccelerationValue)
                    return new AnalyticResult(AnalyticResult.TYPE_FAST_ACCELERATION);
                else if ((i == area.indexEnd) && isFindAcceleration)
                    return new AnalyticResult(AnalyticResult.TYPE_ACCELERATION);
                else
                    continue;
            } else
                continue;
        }
        return new AnalyticResult(AnalyticResult.TYPE_NONE);
    }

    private boolean deleteAreaInList(Area area) {
        if ((listASpeeds.size() < 0) || (area.indexEnd >= listASpeeds.size()))
            return false;
        // Removing from the highest index downward keeps the lower indices valid.
        for (int i = area.indexEnd; i >= 0; i--) {
            listASpeeds.remove(i);
        }
        return listASpeeds.isEmpty();
    }

    private boolean clearASpeedListIfNecessary() {
        if (listASpeeds.isEmpty())
            return true;
        else if (listASpeeds.size() > MAX_CACHE_SIZE) {
            return clearASpeedList();
        }
        return false;
    }

    private boolean clearASpeedList() {
        listASpeeds.clear();
        return listASpeeds.isEmpty();
    }

    /**
     * 找到符号改变时需要分析的列表的区域
     */
    private Area findJudgeAreaWhenSymbolChange(float oldASpeed, float curASpeed) {
        int lastASpeedIndex = listASpeeds.size() - 1;
        float value;
        // A rise across the sign change means the run that ended was negative, so the scan walks
        // back to the first non-negative value; both inner branches apply the same test.
        if (curASpeed > oldASpeed) {// 如果当前大于上次，则要找到小于0的位置
            for (int i = lastASpeedIndex; i >= 0; i--) {
                value = listASpeeds.get(i);
                if (curASpeed == 0) {// 如果当前速度为0，则判定边界为>=0
                    if (value >= 0)
                        return new Area((i + 1), lastASpeedIndex, Area.TYPE_BRAKE);
                } else {
                    if (value >= 0)
                        return new Area((i + 1), lastASpeedIndex, Area.TYPE_BRAKE);
                }
            }
            // No boundary was found, so the whole list is the run.
            return new Area(0, lastASpeedIndex, Area.TYPE_BRAKE);
        } else {
            // Mirror case: a fall ends a positive run, bounded by the first value that is zero or
            // below.
            for (int i = lastASpeedIndex; i >= 0; i--) {
                value = listASpeeds.get(i);
                if (curASpeed == 0) {// 如果当前速度为0，则判定边界为<=0
                    if (value <= 0)
                        return new Area((i + 1), lastASpeedIndex, Area.TYPE_ACCELERATION);
                } else {
                    if (value <= 0)
                        return new Area((i + 1), lastASpeedIndex, Area.TYPE_ACCELERATION);
                }
            }
            return new Area(0, lastASpeedIndex, Area.TYPE_ACCELERATION);
        }
    }

    private boolean isSymbolTheSame(float f1, float f2) {
        // Zero matches only zero, so 0 followed by 0.3 counts as a sign change.
        return (f1 == 0 && f2 == 0) || (f1 * f2 > 0);
    }
}
