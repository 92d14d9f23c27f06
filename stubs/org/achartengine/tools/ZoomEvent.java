// Stand-in for org.achartengine (not served): one zoom step, handed to the ZoomListeners.
package org.achartengine.tools;

/**
 * Carries nothing here, while the library's ZoomEvent holds whether it zoomed in and the zoom
 * rate.
 */
public class ZoomEvent {
}
