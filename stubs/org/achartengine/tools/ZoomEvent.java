// Stand-in for org.achartengine (not served): one zoom step, in or out, by a rate (new range = old range / rate).
package org.achartengine.tools;

public class ZoomEvent {
    private final boolean mZoomIn;
    private final float mZoomRate;

    public ZoomEvent(boolean zoomIn, float zoomRate) {
        mZoomIn = zoomIn;
        mZoomRate = zoomRate;
    }

    public boolean isZoomIn() {
        return mZoomIn;
    }

    public float getZoomRate() {
        return mZoomRate;
    }
}
