/*
 * Converts thermocouple sensor types to and from the one-byte even codes used by TR-7xA devices,
 * and from single-letter names. getCode and makeFromTR7xAVal invert each other, so TypeE
 * round-trips through 10 and back.
 */
package com.lansatec.android.tdthermo.model;

// センサータイプ
public enum SensorType {
    TypeK,
    TypeJ,
    TypeT,
    TypeE,
    TypeS,
    TypeR;

    /**
     * The codes are not in declaration order: TypeE is declared fourth but gets 10, the highest
     * code.
     */
    public byte getCode() {
        switch (this) {
        case TypeK: return 0;
        case TypeJ: return 2;
        case TypeT: return 4;
        case TypeS: return 6;
        case TypeR: return 8;
        case TypeE: return 10;
        }
        return -1;
    }

    //TR-7xA
    public static SensorType makeFromTR7xAVal(int val) {
        switch (val) {
        case 0: return SensorType.TypeK;
        case 2: return SensorType.TypeJ;
        case 4: return SensorType.TypeT;
        case 6: return SensorType.TypeS;
        case 8: return SensorType.TypeR;
        case 10: return SensorType.TypeE;
        }
        return null;
    }

    /**
     * Matching ignores case, so "k" gives TypeK, while null, multi-letter or unknown strings give
     * null.
     */
    public static SensorType makeFromString(String code) {
        if (code == null) return null;
        String upCode = code.toUpperCase();
        switch (upCode) {
        case "K": return TypeK;
        case "J": return TypeJ;
        case "T": return TypeT;
        case "E": return TypeE;
        case "S": return TypeS;
        case "R": return TypeR;
        }
        return null;
    }
}
