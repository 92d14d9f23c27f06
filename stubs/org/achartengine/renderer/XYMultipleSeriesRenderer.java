// Stand-in for org.achartengine (not served): chart-wide settings (axis ranges, labels, grid, margins,
// zoom and pan) plus one XYSeriesRenderer per series, in the dataset's order.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<>();

    // Double.MAX_VALUE / -Double.MAX_VALUE: not set, the chart takes the range from the data
    private double mMinX = Double.MAX_VALUE;
    private double mMaxX = -Double.MAX_VALUE;
    private double mMinY = Double.MAX_VALUE;
    private double mMaxY = -Double.MAX_VALUE;
    private double[] mPanLimits;
    private boolean mZoomXEnabled = true;
    private boolean mZoomYEnabled = true;
    private boolean mExternalZoomEnabled = false;
    private boolean mZoomButtonsVisible = false;
    private float mZoomRate = 1.5f;
    private int mSelectableBuffer = 15;

    private int mXLabels = 5;
    private int mYLabels = 5;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private Paint.Align mYLabelsAlign = Paint.Align.CENTER;
    private float mYLabelsPadding = 5;
    private float mYLabelsAngle = 0;
    private float mLabelsTextSize = 10;
    private float mAxisTitleTextSize = 12;
    private float mChartTitleTextSize = 15;
    private int mXLabelsColor = Color.LTGRAY;
    /**
     * Holds scale 0 only, so any other scale index throws ArrayIndexOutOfBoundsException, while
     * the library sizes this array by the renderer's number of value axes.
     */
    private final int[] mYLabelsColor = {Color.LTGRAY};

    private boolean mShowGrid = false;
    private int mGridColor = Color.argb(75, 200, 200, 200);
    private boolean mShowLegend = true;
    /** top, left, bottom, right */
    private int[] mMargins = {20, 30, 10, 20};
    /** 0: margins are not painted */
    private int mMarginsColor = 0;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return mRenderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    //--- axis ranges
    public double getXAxisMin() {
        return mMinX;
    }

    public void setXAxisMin(double min) {
        mMinX = min;
    }

    public double getXAxisMax() {
        return mMaxX;
    }

    public void setXAxisMax(double max) {
        mMaxX = max;
    }

    public double getYAxisMin() {
        return mMinY;
    }

    public void setYAxisMin(double min) {
        mMinY = min;
    }

    public double getYAxisMax() {
        return mMaxY;
    }

    public void setYAxisMax(double max) {
        mMaxY = max;
    }

    public boolean isMinXSet() {
        return mMinX != Double.MAX_VALUE;
    }

    public boolean isMaxXSet() {
        return mMaxX != -Double.MAX_VALUE;
    }

    public boolean isMinYSet() {
        return mMinY != Double.MAX_VALUE;
    }

    public boolean isMaxYSet() {
        return mMaxY != -Double.MAX_VALUE;
    }

    //--- zoom and pan
    /** minX, maxX, minY, maxY the axes may be panned or zoomed out to; null: no limits */
    public double[] getPanLimits() {
        return mPanLimits;
    }

    public void setPanLimits(double[] panLimits) {
        mPanLimits = panLimits;
    }

    public boolean isZoomXEnabled() {
        return mZoomXEnabled;
    }

    public boolean isZoomYEnabled() {
        return mZoomYEnabled;
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        mZoomXEnabled = enabledX;
        mZoomYEnabled = enabledY;
    }

    // The next four settings belong to the zoom buttons and to clicks on points. This stand-in draws no
    // zoom buttons and reports no clicks, so they are only kept.
    public void setExternalZoomEnabled(boolean enabled) {
        mExternalZoomEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        mZoomButtonsVisible = visible;
    }

    public void setZoomRate(float rate) {
        mZoomRate = rate;
    }

    public void setSelectableBuffer(int buffer) {
        mSelectableBuffer = buffer;
    }

    //--- labels
    public int getXLabels() {
        return mXLabels;
    }

    /** approximate number of time labels */
    public void setXLabels(int xLabels) {
        mXLabels = xLabels;
    }

    public int getYLabels() {
        return mYLabels;
    }

    /** approximate number of value labels */
    public void setYLabels(int yLabels) {
        mYLabels = yLabels;
    }

    public Paint.Align getXLabelsAlign() {
        return mXLabelsAlign;
    }

    public void setXLabelsAlign(Paint.Align align) {
        mXLabelsAlign = align;
    }

    public Paint.Align getYLabelsAlign() {
        return mYLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align align) {
        mYLabelsAlign = align;
    }

    public float getYLabelsPadding() {
        return mYLabelsPadding;
    }

    /** the value labels are anchored this far left of the value axis */
    public void setYLabelsPadding(float padding) {
        mYLabelsPadding = padding;
    }

    public float getYLabelsAngle() {
        return mYLabelsAngle;
    }

    public void setYLabelsAngle(float angle) {
        mYLabelsAngle = angle;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public void setLabelsTextSize(float textSize) {
        mLabelsTextSize = textSize;
    }

    // No chart or axis title is set on this chart, so their text sizes are only kept.
    public void setAxisTitleTextSize(float textSize) {
        mAxisTitleTextSize = textSize;
    }

    public void setChartTitleTextSize(float textSize) {
        mChartTitleTextSize = textSize;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public int getYLabelsColor(int scale) {
        return mYLabelsColor[scale];
    }

    /** scale: the value axis; this chart has one (0) */
    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor[scale] = color;
    }

    //--- grid, legend, margins
    public boolean isShowGrid() {
        return mShowGrid;
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setShowLegend(boolean showLegend) {
        mShowLegend = showLegend;
    }

    /** top, left, bottom, right in pixels */
    public int[] getMargins() {
        return mMargins;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }
}
