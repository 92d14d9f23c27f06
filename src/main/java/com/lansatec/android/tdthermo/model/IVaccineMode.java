/*
 * Optional vaccine-mode ability; unlike the other ability checks, support also requires the
 * implementer's own isSupportVaccineMode() to return true.
 */
package com.lansatec.android.tdthermo.model;

public interface IVaccineMode {
    boolean isSupportVaccineMode();
    RecOperationMode getRecOperationMode();

    static boolean isSupportVaccineMode(IDeviceInfo devInfo) {
        return devInfo instanceof IVaccineMode ? ((IVaccineMode) devInfo).isSupportVaccineMode() : false;
    }
}
