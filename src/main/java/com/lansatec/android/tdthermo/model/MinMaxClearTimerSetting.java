/*
 * Mutable record of one min/max clear timer entry whose public fields default to index 0, mode
 * None, target All and time 00:00:00.
 */
package com.lansatec.android.tdthermo.model;

public class MinMaxClearTimerSetting {
    public int index = 0;
    public MinMaxClearTimerMode mode = MinMaxClearTimerMode.None;
    public MinMaxClearTimerTarget target = MinMaxClearTimerTarget.All;
    public int hour = 0;
    public int minutes = 0;
    public int second = 0;
    public int extra = 0;

    /**
     * Field-by-field copy; the enum fields can be shared because enum constants are single
     * instances, so edits to the copy never touch this object.
     */
    public MinMaxClearTimerSetting copy() {
        MinMaxClearTimerSetting result = new MinMaxClearTimerSetting();
        result.index = this.index;
        result.mode = this.mode;
        result.target = this.target;
        result.hour = this.hour;
        result.minutes = this.minutes;
        result.second = this.second;
        result.extra = this.extra;
        return result;
    }
}
