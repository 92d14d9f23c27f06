// Stand-in for org.achartengine (not served): the marker drawn at each point of a series.
package org.achartengine.chart;

/**
 * AChartEngine also has X, TRIANGLE, SQUARE and DIAMOND.
 */
public enum PointStyle {
    /** no marker, line only */
    POINT,
    CIRCLE
}
