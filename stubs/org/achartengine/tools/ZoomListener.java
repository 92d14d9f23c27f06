// Stand-in for org.achartengine (not served): told when the chart's axis ranges were zoomed.
package org.achartengine.tools;

/**
 * Has no zoomReset(), unlike the library's ZoomListener.
 */
public interface ZoomListener {
    void zoomApplied(ZoomEvent e);
}
