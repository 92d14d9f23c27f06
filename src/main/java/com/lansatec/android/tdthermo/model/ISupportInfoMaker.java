/*
 * Builds a log-information string for a device from a build-information string passed in.
 */
package com.lansatec.android.tdthermo.model;

public interface ISupportInfoMaker {
    String makeLogInfo(String buildInfo);
}
