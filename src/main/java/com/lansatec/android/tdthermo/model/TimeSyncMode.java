/*
 * Lists the time-sync choices, whose raw value is the ordinal, so reordering the constants changes
 * the values exchanged. valueOf(int) returns null for a value with no constant, such as 3, and
 * toString returns the localized title from App.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;

import java.util.EnumSet;

public enum TimeSyncMode{
	SNTP,
	WebStorage,
	WithSmartPhone;
	
    public int toRawValue() {
        return ordinal();
    }

    public static TimeSyncMode valueOf(final int timezoneId) {
        for (TimeSyncMode item : EnumSet.allOf(TimeSyncMode.class)) {
            if (item.ordinal() == timezoneId) {
                return item;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
    	String title;
    	switch (this) {
		case SNTP:
			title = App.getAppString(R.string.detail_settings_time_sync_sntp);
			break;
		case WebStorage:
			title = App.getAppString(R.string.detail_settings_time_sync_webstorage);
			break;
		case WithSmartPhone:
			title = App.getAppString(R.string.detail_settings_time_sync_smartphone);
			break;
		default:
			title = "";
			break;
		}
    	return title;
    }

}
