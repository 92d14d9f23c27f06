/*
 * Clear-timer targets with code 0 for channel 1, 1 for channel 2 and 2 for both, mapped with
 * getValue and from.
 */
package com.lansatec.android.tdthermo.model;

public enum MinMaxClearTimerTarget {
    Ch1(0),
    Ch2(1),
    All(2);

    private final int value;
    MinMaxClearTimerTarget(int value)
    {
        this.value = value;
    }

    public byte getValue() {
        return (byte)value;
    }

    public static MinMaxClearTimerTarget from(int value) {
        switch(value)
        {
            case 0:
                return MinMaxClearTimerTarget.Ch1;
            case 1:
                return MinMaxClearTimerTarget.Ch2;
            case 2:
                return MinMaxClearTimerTarget.All;
        }
        // Unknown codes fall back to All, not to Ch1 whose code is 0, e.g. from(5) returns All.
        return MinMaxClearTimerTarget.All;
    }
}
