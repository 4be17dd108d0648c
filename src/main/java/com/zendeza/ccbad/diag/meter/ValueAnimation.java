/*
 * Interpolates a float from a start value to a target over a duration in milliseconds, and moves
 * only when the drawing view calls animate() or animateForRoad() once per frame. start() resets
 * the state. The first step after it takes its start time from the animation clock. Each later
 * step turns the elapsed time into a fraction. The step that reaches the duration snaps to the
 * target and sets the finished flag.
 */
package com.zendeza.ccbad.diag.meter;

import android.view.animation.AnimationUtils;

/**
 * Moves a value from a start to a target over a duration, stepped once per frame by the view that draws it
 * (like CircleSpeedAnimation): check isFinished(), call animate() or animateForRoad(), then read getValue().
 */
public class ValueAnimation
{
    private float mStartValue;

    private float mDstValue;

    private float mCurValue;

    private long mDuration;

    private long mStartTime;

    /**
     * True until start() is called, so on a fresh instance step() does nothing and getValue()
     * returns 0.
     */
    private boolean mFinished = true;

    public void start(float startValue, float dstValue, long duration)
    {
        mStartValue = startValue;
        mDstValue = dstValue;
        mCurValue = startValue;
        mDuration = duration;
        // -1: the clock starts at the first step.
        mStartTime = -1;
        mFinished = false;
    }

    /**
     * 匀速变化
     */
    public void animate()
    {
        step(false);
    }

    /**
     * 减速变化：起步快，接近终点时慢下来，用于保养路面上的小车
     */
    public void animateForRoad()
    {
        step(true);
    }

    private void step(boolean decelerate)
    {
        if (mFinished)
        {
            return;
        }
        long curTime = AnimationUtils.currentAnimationTimeMillis();
        if (mStartTime == -1)
        {
            mStartTime = curTime;
        }
        // A duration of 0 or less counts as already elapsed, so the value jumps straight to the
        // target on the first step.
        float normalize = mDuration > 0 ? (float) (curTime - mStartTime) / mDuration : 1f;
        if (normalize >= 1f)
        {
            normalize = 1f;
            mFinished = true;
        }
        if (decelerate)
        {
            // Quadratic ease-out: half the time gives 1 - 0.5 * 0.5 = 0.75 of the distance, and
            // 0.9 of the time gives 0.99.
            normalize = 1f - (1f - normalize) * (1f - normalize);
        }
        // Linear mix of start and target, so a target below the start counts down; for example,
        // 100 to 40 at 0.75 gives 55.
        mCurValue = mStartValue + (mDstValue - mStartValue) * normalize;
    }

    public float getValue()
    {
        return mCurValue;
    }

    public boolean isFinished()
    {
        return mFinished;
    }
}
