/*
 * Clear-timer modes with fixed codes 0 to 3, turned into a byte by getValue and back into a
 * constant by from.
 */
package com.lansatec.android.tdthermo.model;

public enum MinMaxClearTimerMode {
    None(0),
    Everyday(1),
    Weekly(2),
    Day(3);

    private final int value;
    MinMaxClearTimerMode(int value) {
        this.value = value;
    }

    public byte getValue() {
        return (byte)value;
    }

    public static MinMaxClearTimerMode from(int value) {
        switch(value) {
            case 0: return MinMaxClearTimerMode.None;
            case 1: return MinMaxClearTimerMode.Everyday;
            case 2: return MinMaxClearTimerMode.Weekly;
            case 3: return MinMaxClearTimerMode.Day;
        }
        // Codes outside 0 to 3 map to None, so from(9).getValue() returns 0 rather than 9.
        return MinMaxClearTimerMode.None;
    }
}
