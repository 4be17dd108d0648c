/*
 * Produces a pointer angle for a four-phase sweep that advances one step each time isFinished is
 * polled. start stores the endpoints and resets the clock, and each phase interpolates linearly
 * against AnimationUtils time. When the integer part of the value reaches the phase target, the
 * phase calls start again with the next phase's endpoints. The phases are: back to the start value
 * in 100 ms, up to the target over the given duration, down by a fifth of the span over 30% of
 * that time, and back up to the peak over twice that. mCurSate is never reset, so a second start
 * on the same instance repeats only the last phase.
 */
package com.zendeza.ccbad.diag.meter;

import android.view.animation.AnimationUtils;

public class CircleSpeedAnimation
{
    public static final int STATE_BACK1 = 0;

    public static final int STATE_ADD1 = 1;

    public static final int STATE_BACK2 = 2;

    public static final int STATE_ADD2 = 3;

    private float mStartValue;

    private float mDstValue;

    private long mDuration;

    private long mDstTime;

    private long mStartTime;

    private float mCurValue;

    private float mLastValue;

    private float mEndValue;

    private int mCurSate = STATE_BACK1;// 0:第一次回退，1,第一次快速加速2,第二次回退3，加速平滑

    private boolean mFinished = true;

    public CircleSpeedAnimation()
    {
        // 240 is the resting angle used by the first back phase until start supplies lastValue.
        mLastValue = 240;
    }

    /**
     * 开始动画，动画取以下四个状态之一，
     * 第一次发送数据时，第一次回滚至最小值，第二次由最小值直接加速。
     * 整个表不是第二次发送数据，直接由上次的最大值回到正常范围内。
     * 平滑加速最大值，由于遮罩的原因，需要放大几度，以预防停留的时候出现闪动现象。
     * 
     * @param startValue
     * @param dstValue
     * @param lastValue
     * @param duration
     */
    public void start(float startValue, float dstValue, float lastValue, long duration)
    {
        mLastValue = lastValue;
        mStartValue = startValue;
        mEndValue = dstValue;
        mCurValue = startValue;
        mDstValue = dstValue;
        mDuration = duration;

        // A start time of -1 makes the current phase take its clock from the first tick after
        // start, so time spent before polling is not counted.
        mStartTime = -1;
        mFinished = false;
    }

    public void stop()
    {
        mFinished = true;
    }

    // 选择哪个动画执行
    public void startAnimation()
    {
        switch (mCurSate)
        {
            case STATE_BACK1:
                backAnimation1();
                break;
            case STATE_ADD1:
                addAnimation1();
                break;
            case STATE_BACK2:
                backAnimation2();
                break;
            case STATE_ADD2:
                addAnimation2();
                break;
        }
    }

    /**
     * 第一次发送数据时，回滚至最小值
     */
    public void backAnimation1()
    {
        if (mFinished)
        {
            return;
        }
        long curTime = AnimationUtils.currentAnimationTimeMillis();

        if (mStartTime == -1)
        {
            mStartTime = curTime;
            mDstTime = mStartTime + 100L;
        }

        // normalize is elapsed time divided by phase length, clamped to 1 so the value lands
        // exactly on the target and the integer check below is met.
        float normalize = (float) (curTime - mStartTime) / (mDstTime - mStartTime);

        if (normalize > 1f)
        {
            normalize = 1f;
        }

        // This phase moves from mLastValue to mStartValue; when both are 180, the first tick
        // already matches and the next poll begins the climb.
        float zoom = (mStartValue - mLastValue) * normalize;
        mCurValue = mLastValue + zoom;

        // 直接进入第二阶段：因说明已经到达最小值
        if ((int) mCurValue == (int) mStartValue)
        {
            mCurSate = STATE_ADD1;
            start(mStartValue, mEndValue, mLastValue, mDuration);
        }
    }

    /**
     * 第二次发送数据时，从速度表最小值加速
     */
    public void addAnimation1()
    {
        if (mFinished)
        {
            return;
        }
        long curTime = AnimationUtils.currentAnimationTimeMillis();

        if (mStartTime == -1)
        {
            mStartTime = curTime;
            mDstTime = mStartTime + mDuration;
        }

        float normalize = (float) (curTime - mStartTime) / (mDstTime - mStartTime);

        if (normalize > 1f)
        {
            normalize = 1f;
        }

        float zoom = (mDstValue - mStartValue) * normalize;
        mCurValue = mStartValue + zoom;

        // With start(180, 380, 180, 400), this gives endNum = 380 - 200 * 0.2 = 340 and time = 120
        // ms, so the pointer drops from 380 to 340; start also sets mEndValue to 340.
        if ((int) mCurValue == (int) mDstValue)
        {
            // 第三阶段。回退，平滑加速
            mCurSate = STATE_BACK2;
            // 缩短时间
            long time = (long) (mDuration * 0.3);
            float endNum = mEndValue - (mEndValue - mStartValue) * 0.2f;
            start(mEndValue, endNum, mLastValue, time);
        }
    }

    /**
     * 平滑加速，多发送数据后的回滚
     */
    public void backAnimation2()
    {
        if (mFinished)
        {
            return;
        }
        long curTime = AnimationUtils.currentAnimationTimeMillis();

        if (mStartTime == -1)
        {
            mStartTime = curTime;
            mDstTime = mStartTime + mDuration;
        }

        float normalize = (float) (curTime - mStartTime) / (mDstTime - mStartTime);

        if (normalize > 1f)
        {
            normalize = 1f;
        }

        float zoom = (mDstValue - mStartValue) * normalize;
        mCurValue = mStartValue + zoom;
        if ((int) mCurValue == (int) mDstValue)
        {
            mCurSate = STATE_ADD2;
            // Here mEndValue holds the lowered angle and mStartValue the peak, so the last phase
            // climbs back, for example from 340 to 380 over 240 ms.
            start(mEndValue, mStartValue, mLastValue, mDuration * 2);
        }
    }

    /**
     * 多发送数据后的加速。// 数据再度加深
     */
    public void addAnimation2()
    {
        if (mFinished)
        {
            return;
        }
        long curTime = AnimationUtils.currentAnimationTimeMillis();

        if (mStartTime == -1)
        {
            mStartTime = curTime;
            mDstTime = mStartTime + mDuration;
        }

        float normalize = (float) (curTime - mStartTime) / (mDstTime - mStartTime);

        if (normalize > 1f)
        {
            normalize = 1f;
        }

        float zoom = (mDstValue - mStartValue) * normalize;
        mCurValue = mStartValue + zoom;

        if ((int) mCurValue == (int) mDstValue)
        {
            // Only this phase sets mFinished; the value is left at its target.
            mFinished = true;
        }
    }

    public void setValue(float value)
    {
        mCurValue = value;
    }

    public float getValue()
    {
        return mCurValue;
    }

    public float getDstValue()
    {
        return mDstValue;
    }

    public void setDstValue(float value)
    {
        mDstValue = value;
    }

    /**
     * Polling drives the animation: each call while it is running performs one step of the current
     * phase, so callers read getValue after it.
     */
    public boolean isFinished()
    {
        if (!mFinished)
        {
            startAnimation();
        }
        return mFinished;
    }
}
