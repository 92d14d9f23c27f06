// Stand-in for org.achartengine (not served): the view that shows a chart. It draws the chart on its
// canvas, pans the axis ranges with one finger and zooms them with two (on the axes the renderer
// enables), keeps both inside the renderer's pan limits, and tells pinch zoom listeners of each step.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.TimeChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {
    private final TimeChart mChart;
    private final XYMultipleSeriesRenderer mRenderer;
    private final List<ZoomListener> mPinchZoomListeners = new ArrayList<>();
    // last finger positions; -1: no gesture in progress
    private float mOldX = -1;
    private float mOldY = -1;
    private float mOldX2 = -1;
    private float mOldY2 = -1;

    public GraphicalView(Context context, TimeChart chart, XYMultipleSeriesRenderer renderer) {
        super(context);
        mChart = chart;
        mRenderer = renderer;
    }

    /**
     * @param onButtons listen to the zoom buttons; this stand-in draws none, so only onPinch registers
     * @param onPinch   listen to two-finger zooming
     */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
        if (onPinch) {
            mPinchZoomListeners.add(listener);
        }
    }

    /** Redraws the chart; callable from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * Draws no zoom buttons, unlike AChartEngine when the renderer makes them visible.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, getWidth(), getHeight());
    }

    /**
     * Always consumes the event; AChartEngine passes it to super when the renderer enables neither
     * pan nor zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mOldX = event.getX(0);
                mOldY = event.getY(0);
                mOldX2 = -1;
                mOldY2 = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() > 1) {
                    mOldX = event.getX(0);
                    mOldY = event.getY(0);
                    mOldX2 = event.getX(1);
                    mOldY2 = event.getY(1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mOldX < 0) break;
                float newX = event.getX(0);
                float newY = event.getY(0);
                if (event.getPointerCount() > 1 && mOldX2 >= 0) {
                    float newX2 = event.getX(1);
                    float newY2 = event.getY(1);
                    pinch(newX, newY, newX2, newY2);
                    mOldX2 = newX2;
                    mOldY2 = newY2;
                } else if (event.getPointerCount() == 1) {
                    pan(newX - mOldX, newY - mOldY);
                }
                mOldX = newX;
                mOldY = newY;
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // after a pinch, the finger left behind does not pan until it is put down again
                mOldX = -1;
                mOldY = -1;
                mOldX2 = -1;
                mOldY2 = -1;
                break;
        }
        return true;
    }

    /**
     * Fingers moving apart horizontally zoom the time axis, vertically the value axis, diagonally both
     * (each only if the renderer enables it), around the centre of the visible range. Steps are taken
     * only between rates 0.9 and 1.1, so a jump of the fingers is ignored.
     */
    private void pinch(float newX, float newY, float newX2, float newY2) {
        float dx = Math.abs(newX - mOldX);
        float dy = Math.abs(newY - mOldY);
        float tan1 = dy / dx;
        float tan2 = Math.abs(newY2 - mOldY2) / Math.abs(newX2 - mOldX2);
        float rateX = Math.abs(newX - newX2) / Math.abs(mOldX - mOldX2);
        float rateY = Math.abs(newY - newY2) / Math.abs(mOldY - mOldY2);
        boolean zoomX;
        boolean zoomY;
        float rate;
        if (tan1 <= 0.25 && tan2 <= 0.25) {             // within 15 degrees of horizontal
            zoomX = true;
            zoomY = false;
            rate = rateX;
        } else if (tan1 >= 3.73 && tan2 >= 3.73) {      // within 15 degrees of vertical
            zoomX = false;
            zoomY = true;
            rate = rateY;
        } else {
            zoomX = true;
            zoomY = true;
            rate = dx >= dy ? rateX : rateY;
        }
        zoomX &= mRenderer.isZoomXEnabled();
        zoomY &= mRenderer.isZoomYEnabled();
        if (!(rate > 0.9f && rate < 1.1f) || rate == 1f || !(zoomX || zoomY)) {
            return;
        }

        double[] range = mChart.getRange();
        double[] limits = mRenderer.getPanLimits();
        if (zoomX) {
            double[] r = zoomRange(range[0], range[1], rate, limits == null ? null : new double[]{limits[0], limits[1]});
            if (r != null) {
                mRenderer.setXAxisMin(r[0]);
                mRenderer.setXAxisMax(r[1]);
            }
        }
        if (zoomY) {
            double[] r = zoomRange(range[2], range[3], rate, limits == null ? null : new double[]{limits[2], limits[3]});
            if (r != null) {
                mRenderer.setYAxisMin(r[0]);
                mRenderer.setYAxisMax(r[1]);
            }
        }
        ZoomEvent e = new ZoomEvent();
        for (ZoomListener listener : new ArrayList<>(mPinchZoomListeners)) {
            listener.zoomApplied(e);
        }
    }

    /** min..max shrunk (rate > 1) or grown around its centre, cut to limits; null if nothing is left */
    private static double[] zoomRange(double min, double max, float rate, double[] limits) {
        double center = (min + max) / 2;
        double half = (max - min) / rate / 2;
        double newMin = center - half;
        double newMax = center + half;
        if (limits != null) {
            newMin = Math.max(newMin, limits[0]);
            newMax = Math.min(newMax, limits[1]);
        }
        return newMax > newMin ? new double[]{newMin, newMax} : null;
    }

    /** The ranges follow the finger; a move that would leave the pan limits stops at them. */
    private void pan(float dxPixels, float dyPixels) {
        Rect plot = mChart.getPlotArea(getWidth(), getHeight());
        double[] range = mChart.getRange();
        double[] limits = mRenderer.getPanLimits();
        if (plot.width() > 0 && range[1] > range[0]) {
            double dx = -dxPixels * (range[1] - range[0]) / plot.width();
            if (limits != null) dx = limitShift(dx, range[0], range[1], limits[0], limits[1]);
            mRenderer.setXAxisMin(range[0] + dx);
            mRenderer.setXAxisMax(range[1] + dx);
        }
        if (plot.height() > 0 && range[3] > range[2]) {
            double dy = dyPixels * (range[3] - range[2]) / plot.height();
            if (limits != null) dy = limitShift(dy, range[2], range[3], limits[2], limits[3]);
            mRenderer.setYAxisMin(range[2] + dy);
            mRenderer.setYAxisMax(range[3] + dy);
        }
    }

    private static double limitShift(double delta, double min, double max, double lo, double hi) {
        if (delta < 0) {
            return Math.max(delta, Math.min(0, lo - min));
        }
        return Math.min(delta, Math.max(0, hi - max));
    }
}
