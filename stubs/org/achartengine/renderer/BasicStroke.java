// Stand-in for org.achartengine (not served): cap, join and dash pattern of a series line.
package org.achartengine.renderer;

import android.graphics.Paint;

public class BasicStroke {
    private final Paint.Cap mCap;
    private final Paint.Join mJoin;
    private final float mMiter;
    private final float[] mIntervals;
    private final float mPhase;

    /**
     * @param intervals on/off lengths of the dash pattern, null for a solid line
     */
    public BasicStroke(Paint.Cap cap, Paint.Join join, float miter, float[] intervals, float phase) {
        mCap = cap;
        mJoin = join;
        mMiter = miter;
        mIntervals = intervals;
        mPhase = phase;
    }

    public Paint.Cap getCap() {
        return mCap;
    }

    public Paint.Join getJoin() {
        return mJoin;
    }

    public float getMiter() {
        return mMiter;
    }

    public float[] getIntervals() {
        return mIntervals;
    }

    public float getPhase() {
        return mPhase;
    }
}
