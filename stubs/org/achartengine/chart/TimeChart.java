// Stand-in for org.achartengine (not served): draws a line chart over a time axis (x = milliseconds since
// the epoch): value grid and labels on the left, time grid and labels below, each series as a line in its
// renderer's colour and stroke with optional point markers, an optional legend at the bottom.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Computes the drawn axis range and paints margins, grids, labels, series lines and axes over a
 * whole view. Unlike the library's TimeChart, which extends LineChart, this class stands alone and
 * is called straight from GraphicalView.
 */
public class TimeChart {
    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /** steps the time labels are placed at, in ms */
    private static final long[] TIME_STEPS = {100, 200, 500,
            SECOND, 2 * SECOND, 5 * SECOND, 10 * SECOND, 15 * SECOND, 30 * SECOND,
            MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 15 * MINUTE, 30 * MINUTE,
            HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR,
            DAY, 2 * DAY, 7 * DAY, 14 * DAY, 28 * DAY};
    /** Y value that marks a missing reading: the line is broken there */
    private static final double NULL_VALUE = Double.MAX_VALUE;
    private static final float POINT_SIZE = 3;
    private static final int AXES_COLOR = 0xFFC0C0C0;
    private static final int MAX_LABELS = 100;

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final String mDateFormat;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param dateFormat SimpleDateFormat pattern of the time labels ("\n" splits a label into lines);
     *                   null or an invalid pattern picks one from the visible span
     */
    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String dateFormat) {
        mDataset = dataset;
        mRenderer = renderer;
        mDateFormat = dateFormat;
    }

    /** The plot area inside the margins (and above the legend) of a view of the given size. */
    public Rect getPlotArea(int width, int height) {
        int[] m = mRenderer.getMargins();
        return new Rect(m[1], m[0], width - m[3], height - m[2]);
    }

    /**
     * minX, maxX, minY, maxY drawn: the renderer's axis range, and for each bound it has not set, the
     * data's. Missing readings don't count.
     */
    public double[] getRange() {
        double[] r = {mRenderer.getXAxisMin(), mRenderer.getXAxisMax(), mRenderer.getYAxisMin(), mRenderer.getYAxisMax()};
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                double y = series.getY(i);
                if (y == NULL_VALUE) continue;
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        if (!mRenderer.isMinXSet()) r[0] = minX;
        if (!mRenderer.isMaxXSet()) r[1] = maxX;
        if (!mRenderer.isMinYSet()) r[2] = minY;
        if (!mRenderer.isMaxYSet()) r[3] = maxY;
        return r;
    }

    /**
     * Takes only the view's size and paints from its top-left corner, unlike the library's draw,
     * which also takes an origin and a Paint. It draws no legend, axis title or chart title,
     * although the renderer keeps a show-legend setting, which the library uses to draw a legend.
     */
    public void draw(Canvas canvas, int width, int height) {
        Rect plot = getPlotArea(width, height);
        double[] range = getRange();
        boolean xValid = isValidRange(range[0], range[1]) && plot.width() > 0;
        boolean yValid = isValidRange(range[2], range[3]) && plot.height() > 0;

        // margins
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        if (mRenderer.getMarginsColor() != 0) {
            mPaint.setColor(mRenderer.getMarginsColor());
            canvas.drawRect(0, 0, width, plot.top, mPaint);
            canvas.drawRect(0, plot.bottom, width, height, mPaint);
            canvas.drawRect(0, plot.top, plot.left, plot.bottom, mPaint);
            canvas.drawRect(plot.right, plot.top, width, plot.bottom, mPaint);
        }

        float textSize = mRenderer.getLabelsTextSize();
        mPaint.setTextSize(textSize);
        mPaint.setStrokeWidth(1);

        // value axis: grid and labels
        if (yValid) {
            double step = niceStep(range[2], range[3], mRenderer.getYLabels());
            int decimals = Math.max(0, (int) -Math.floor(Math.log10(step)));
            mPaint.setTextAlign(mRenderer.getYLabelsAlign());
            double first = Math.ceil(range[2] / step) * step;
            // counted steps: adding a step too small for the values' precision would never end
            for (int i = 0; i <= MAX_LABELS; i++) {
                double v = first + i * step;
                if (v > range[3] + step * 1e-9) break;
                float py = toPixelY(v, range, plot);
                if (mRenderer.isShowGrid()) {
                    mPaint.setColor(mRenderer.getGridColor());
                    canvas.drawLine(plot.left, py, plot.right, py, mPaint);
                }
                mPaint.setColor(mRenderer.getYLabelsColor(0));
                String label = String.format("%." + decimals + "f", v == 0 ? 0.0 : v);   // no "-0"
                float lx = plot.left - mRenderer.getYLabelsPadding();
                float ly = py + textSize / 3;
                canvas.save();
                canvas.rotate(mRenderer.getYLabelsAngle(), lx, ly);
                canvas.drawText(label, lx, ly, mPaint);
                canvas.restore();
            }
        }

        // time axis: grid and labels
        if (xValid) {
            DateFormat format = getDateFormat(range[1] - range[0]);
            mPaint.setTextAlign(mRenderer.getXLabelsAlign());
            for (double t : getTimeLabels(range[0], range[1], mRenderer.getXLabels())) {
                float px = toPixelX(t, range, plot);
                if (mRenderer.isShowGrid()) {
                    mPaint.setColor(mRenderer.getGridColor());
                    canvas.drawLine(px, plot.top, px, plot.bottom, mPaint);
                }
                mPaint.setColor(mRenderer.getXLabelsColor());
                String[] lines = format.format(new Date(Math.round(t))).split("\n");
                for (int i = 0; i < lines.length; i++) {
                    canvas.drawText(lines[i], px, plot.bottom + textSize * 4 / 3 + i * textSize * 1.1f, mPaint);
                }
            }
        }

        // series
        if (xValid && yValid) {
            canvas.save();
            canvas.clipRect(plot);
            int count = Math.min(mDataset.getSeriesCount(), mRenderer.getSeriesRendererCount());
            for (int s = 0; s < count; s++) {
                drawSeries(canvas, mDataset.getSeriesAt(s), mRenderer.getSeriesRendererAt(s), range, plot);
            }
            canvas.restore();
        }

        // axes
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(AXES_COLOR);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, mPaint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, mPaint);
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer r, double[] range, Rect plot) {
        mPaint.setColor(r.getColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r.getLineWidth());
        BasicStroke stroke = r.getStroke();
        if (stroke != null) {
            mPaint.setStrokeCap(stroke.getCap());
            mPaint.setStrokeJoin(stroke.getJoin());
            mPaint.setStrokeMiter(stroke.getMiter());
            mPaint.setPathEffect(stroke.getIntervals() != null ? new DashPathEffect(stroke.getIntervals(), stroke.getPhase()) : null);
        } else {
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            mPaint.setStrokeJoin(Paint.Join.MITER);
            mPaint.setPathEffect(null);
        }

        int n = series.getItemCount();
        float[] px = new float[n];
        float[] py = new float[n];
        boolean[] valid = new boolean[n];
        Path path = new Path();
        boolean open = false;
        for (int i = 0; i < n; i++) {
            double y = series.getY(i);
            valid[i] = y != NULL_VALUE;
            if (!valid[i]) {
                open = false;
                continue;
            }
            px[i] = toPixelX(series.getX(i), range, plot);
            py[i] = toPixelY(y, range, plot);
            if (open) {
                path.lineTo(px[i], py[i]);
            } else {
                path.moveTo(px[i], py[i]);
                open = true;
            }
        }
        canvas.drawPath(path, mPaint);

        if (r.getPointStyle() == PointStyle.CIRCLE) {
            mPaint.setPathEffect(null);
            mPaint.setStrokeWidth(r.getPointStrokeWidth());
            mPaint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < n; i++) {
                if (valid[i]) canvas.drawCircle(px[i], py[i], POINT_SIZE, mPaint);
            }
        }
    }

    private static boolean isValidRange(double min, double max) {
        double span = max - min;
        return span > 0 && !Double.isInfinite(span) && !Double.isNaN(span);
    }

    private static float toPixelX(double x, double[] range, Rect plot) {
        return (float) (plot.left + (x - range[0]) * plot.width() / (range[1] - range[0]));
    }

    private static float toPixelY(double y, double[] range, Rect plot) {
        return (float) (plot.bottom - (y - range[2]) * plot.height() / (range[3] - range[2]));
    }

    /** 1, 2 or 5 times a power of ten, giving about count labels over min..max */
    private static double niceStep(double min, double max, int count) {
        double raw = (max - min) / Math.max(1, count);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / magnitude;
        double nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return nice * magnitude;
    }

    /** Label times on whole steps of local time (e.g. every 15 minutes), about count of them. */
    private static List<Double> getTimeLabels(double min, double max, int count) {
        List<Double> result = new ArrayList<>();
        double wanted = (max - min) / Math.max(1, count);
        double step = TIME_STEPS[TIME_STEPS.length - 1];
        for (long s : TIME_STEPS) {
            if (s >= wanted) {
                step = s;
                break;
            }
        }
        if (step < wanted) {
            step = Math.ceil(wanted / DAY) * DAY;
        }
        long offset = TimeZone.getDefault().getOffset((long) min);
        double first = Math.ceil((min + offset) / step) * step - offset;
        for (int i = 0; i <= MAX_LABELS && first + i * step <= max; i++) {
            result.add(first + i * step);
        }
        return result;
    }

    private DateFormat getDateFormat(double span) {
        if (mDateFormat != null) {
            try {
                return new SimpleDateFormat(mDateFormat);
            } catch (IllegalArgumentException e) {
                // not a pattern: fall through to one picked from the span
            }
        }
        if (span > DAY) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM);
        } else if (span > HOUR) {
            return DateFormat.getTimeInstance(DateFormat.SHORT);
        }
        return DateFormat.getTimeInstance(DateFormat.MEDIUM);
    }
}
