// Stand-in for org.achartengine (not served): how one series is drawn (colour, line, point markers).
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int mColor = Color.BLUE;
    private float mLineWidth = 1;
    private BasicStroke mStroke;
    private PointStyle mPointStyle = PointStyle.POINT;
    private float mPointStrokeWidth = 1;
    private boolean mFillPoints = false;
    private boolean mShowLegendItem = true;

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    /** null draws a solid line */
    public BasicStroke getStroke() {
        return mStroke;
    }

    public void setStroke(BasicStroke stroke) {
        mStroke = stroke;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public void setPointStyle(PointStyle style) {
        mPointStyle = style;
    }

    public float getPointStrokeWidth() {
        return mPointStrokeWidth;
    }

    public void setPointStrokeWidth(float strokeWidth) {
        mPointStrokeWidth = strokeWidth;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }

    public void setFillPoints(boolean fill) {
        mFillPoints = fill;
    }

    /**
     * Kept but never read here, unlike AChartEngine, whose isShowLegendItem getter lets the legend
     * leave out a series that is set hidden.
     */
    public void setShowLegendItem(boolean showLegend) {
        mShowLegendItem = showLegend;
    }
}
