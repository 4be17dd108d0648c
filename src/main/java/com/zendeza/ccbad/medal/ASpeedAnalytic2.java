/*
 * Streaming variant that classifies each acceleration run by its peak value instead of keeping a
 * list. analyse(long, float) turns consecutive speed samples into an acceleration. The private
 * analyse(float) tracks the open run's sign in areaType and its extreme in areaValue. On a sign
 * change it judges that extreme against limitValue, then opens a new run from the current value.
 * Float.MIN_VALUE serves as the unset marker for lastASpeed and areaValue.
 */
package com.zendeza.ccbad.medal;

/**
 * A加速度分析器
 */
public class ASpeedAnalytic2 {
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative; the code compares
     * against the literal rather than this name.
     */
    public static final float NOT_INIT = Float.MIN_VALUE;
    /**
     * Comparisons here are inclusive, so a peak of exactly 1.0 already counts as fast
     * acceleration.
     */
    public static final float FAST_BRAKE_VALUE = -1.5f;
    public static final float BRAKE_VALUE = -0.5f;
    public static final float FAST_ACCELERATION_VALUE = 1.0f;
    public static final float ACCELERATION_VALUE = 0.4f;

    /**
     * -1 marks that no earlier speed sample exists.
     */
    private float lastSpeed = -1;
    private long lastTime = -1;
    private long dT;

    // 用于标记加速度特征区域的
    private float lastASpeed = Float.MIN_VALUE;
    /**
     * areaValue holds the run's extreme: the maximum for acceleration, the minimum for brake.
     */
    private int areaType = Area.TYPE_NONE;
    private float areaValue = Float.MIN_VALUE;

    private LimitValue limitValue = new LimitValue(FAST_BRAKE_VALUE, BRAKE_VALUE, FAST_ACCELERATION_VALUE,
            ACCELERATION_VALUE);

    /**
     * Holds run type codes only; TYPE_NONE also sends the next call back into initialisation.
     */
    private class Area {
        public static final int TYPE_BRAKE = 1;
        public static final int TYPE_ACCELERATION = 0;
        public static final int TYPE_NONE = -1;
    }

    /**
     * 分析结果类
     */
    public static class AnalyticResult {
        /**
         * TYPE_NONE means a run ended without reaching any limit, unlike a null return.
         */
        public static final int TYPE_BRAKE = 1;
        public static final int TYPE_FAST_BRAKE = 3;
        public static final int TYPE_ACCELERATION = 0;
        public static final int TYPE_FAST_ACCELERATION = 2;
        public static final int TYPE_NONE = 4;

        private int type = TYPE_NONE;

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
        // The first sample only records the baseline and returns null.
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
            if (dt != 0) {// dt为0时不处理
                // Converts km/h to m/s; with dt in seconds A is in m/s².
                float dv = dV * 1000.0f / 3600.0f;
                float A = dv / dt;
                analyticResult = analyse(A);
                // Set after the private analyse has read the previous value.
                lastASpeed = A;
            }
        }
        return analyticResult;
    }

    private AnalyticResult analyse(float curASpeed) {
        AnalyticResult analyticResult = null;
        // Until a run with a known sign exists, the else branch seeds one.
        if (lastASpeed != Float.MIN_VALUE && (areaType != Area.TYPE_NONE)) {
            if (!isSymbolTheSame(lastASpeed, curASpeed)) {// 符号发生变化，或上一个为0
                // Example: 0.3, 0.7, 1.2, then -0.2 leaves areaValue at 1.2, which is at least 1.0
                // and gives TYPE_FAST_ACCELERATION.
                if (areaValue != Float.MIN_VALUE)
                    switch (areaType) {
                        case Area.TYPE_ACCELERATION:
                            if (areaValue >= limitValue.FastAccelerationValue) {
                                analyticResult = new AnalyticResult(AnalyticResult.TYPE_FAST_ACCELERATION);
                            } else if (areaValue >= limitValue.AccelerationValue) {
                                analyticResult = new AnalyticResult(AnalyticResult.TYPE_ACCELERATION);
                            } else {
                                analyticResult = new AnalyticResult(AnalyticResult.TYPE_NONE);
                            }
                            break;
                        case Area.TYPE_BRAKE:
                            if (areaValue <= limitValue.FastBrakeValue) {
                                analyticResult = new AnalyticResult(AnalyticResult.TYPE_FAST_BRAKE);
                            } else if (areaValue <= limitValue.BrakeValue) {
                                analyticResult = new AnalyticResult(AnalyticResult.TYPE_BRAKE);
                            } else {
                                analyticResult = new AnalyticResult(AnalyticResult.TYPE_NONE);
                            }
                            break;
                        default:
                            break;
                    }
                // Opens the next run from the current value; a zero sets TYPE_NONE, so the next
                // call re-seeds.
                if (curASpeed < 0) {
                    areaType = Area.TYPE_BRAKE;
                } else if (curASpeed > 0) {
                    areaType = Area.TYPE_ACCELERATION;
                } else {
                    areaType = Area.TYPE_NONE;
                }
                areaValue = curASpeed;
            } else {
                // Same sign: keep only the more extreme value, which is the one judged later.
                switch (areaType) {
                    case Area.TYPE_ACCELERATION:
                        if (curASpeed > areaValue) {
                            areaValue = curASpeed;
                        }
                        break;
                    case Area.TYPE_BRAKE:
                        if (curASpeed < areaValue) {
                            areaValue = curASpeed;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // A zero acceleration leaves areaType unchanged.
            if (curASpeed < 0) {
                areaType = Area.TYPE_BRAKE;
            } else if (curASpeed > 0) {
                areaType = Area.TYPE_ACCELERATION;
            }
            lastASpeed = curASpeed;
            areaValue = lastASpeed;
            analyticResult = null;
        }
        return analyticResult;
    }

    /**
     * 判断两个浮点数是否同号
     */
    private boolean isSymbolTheSame(float f1, float f2) {
        // Zero matches only zero, so 0 followed by a nonzero value counts as a change.
        return (f1 == 0 && f2 == 0) || (f1 * f2 > 0);
    }

    /**
     * Applies to later judgements, including the run already open.
     */
    public void setLimitValue(LimitValue limitValue) {
        this.limitValue = limitValue;
    }

    /**
     * Constructor order is fast brake, brake, fast acceleration, acceleration.
     */
    private static class LimitValue {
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

}
