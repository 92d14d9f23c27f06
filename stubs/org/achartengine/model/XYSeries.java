// Stand-in for org.achartengine (not served): one series of (x, y) points, kept in insertion order.
// Double.MAX_VALUE as a y value marks a missing reading; the chart breaks the line there.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private String mTitle;
    private final int mScaleNumber;
    private final List<Double> mX = new ArrayList<>();
    private final List<Double> mY = new ArrayList<>();
    private double mMinX;
    private double mMaxX;
    private double mMinY;
    private double mMaxY;

    public XYSeries(String title, int scaleNumber) {
        mTitle = title;
        mScaleNumber = scaleNumber;
        initRange();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The library keeps points sorted by x and nudges an x already present by a small amount. This
     * stub appends in call order and keeps duplicate x values as they are.
     */
    public synchronized void add(double x, double y) {
        mX.add(x);
        mY.add(y);
        updateRange(x, y);
    }

    public synchronized void add(int index, double x, double y) {
        mX.add(index, x);
        mY.add(index, y);
        updateRange(x, y);
    }

    public synchronized void remove(int index) {
        mX.remove(index);
        mY.remove(index);
        initRange();
        for (int i = 0; i < mX.size(); i++) {
            updateRange(mX.get(i), mY.get(i));
        }
    }

    public synchronized void clear() {
        mX.clear();
        mY.clear();
        initRange();
    }

    public synchronized double getX(int index) {
        return mX.get(index);
    }

    public synchronized double getY(int index) {
        return mY.get(index);
    }

    public synchronized int getItemCount() {
        return mX.size();
    }

    /** Double.MAX_VALUE while the series is empty. */
    public double getMinX() {
        return mMinX;
    }

    /** -Double.MAX_VALUE while the series is empty. */
    public double getMaxX() {
        return mMaxX;
    }

    public double getMinY() {
        return mMinY;
    }

    public double getMaxY() {
        return mMaxY;
    }

    private void initRange() {
        mMinX = Double.MAX_VALUE;
        mMaxX = -Double.MAX_VALUE;
        mMinY = Double.MAX_VALUE;
        mMaxY = -Double.MAX_VALUE;
    }

    private void updateRange(double x, double y) {
        mMinX = Math.min(mMinX, x);
        mMaxX = Math.max(mMaxX, x);
        mMinY = Math.min(mMinY, y);
        mMaxY = Math.max(mMaxY, y);
    }
}
