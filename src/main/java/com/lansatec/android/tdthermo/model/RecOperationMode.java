/*
 * Derives the recording operation mode from a device flag value.
 */
package com.lansatec.android.tdthermo.model;

public enum RecOperationMode {
    Normal,
    Vaccine;

    public static RecOperationMode makeFrom(int flag) {
        RecOperationMode ret = RecOperationMode.Normal;
        // 下位3ビットが0のときワクチンモード
        int code = flag & 7;
        switch (code) {
            case 0:
                ret = RecOperationMode.Vaccine;
                break;
        }
        return ret;
    }
}
