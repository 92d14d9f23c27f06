/*
 * List adapter for warning history rows, shown newest-last-in-data first because positions are
 * read from the end of its copied list. Each row shows a warning or recovered badge, the date, the
 * channel tag except for battery events, a title by event family, and a value only for limit
 * warnings. The static formatters are public so other code can build the same strings without a
 * row. The local-time offset must be set before rows are drawn or dates use 0.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssWarningHistoryEntity;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;

class WarningHistoryAdapter extends BaseAdapter {

    /**
     * Offset handed to the date formatter; stays 0 until setSecToLocaltime is called.
     */
    private long secToLocaltime = 0;
    private ArrayList<WssWarningHistoryEntity> items = new ArrayList<WssWarningHistoryEntity>();

    public WarningHistoryAdapter(ArrayList<WssWarningHistoryEntity> history) {

        super();
        // Copies the entries into its own list, so later changes to the passed list do not change
        // the rows.
        this.items.addAll(history);

    }

    public void setSecToLocaltime(long secToLocaltime) { this.secToLocaltime = secToLocaltime; }

    public void add(WssWarningHistoryEntity obj) {
        this.items.add(obj);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Reverses the order: with 3 items, position 0 reads index 2 and position 2 reads index 0.
        return items.get(items.size()-position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; every field below is then set on both
        // paths, so recycled rows never keep old text or visibility.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_warning_history, parent, false);
        }
        final WssWarningHistoryEntity item = (WssWarningHistoryEntity)getItem(position);

        TextView warningStatusTextView = (TextView)convertView.findViewById(R.id.warningStatusTextView);
        // Recovered kinds get the recovered text, color and background; every other kind is shown
        // as a warning.
        if (hasRecovered(item.kind)) {
            warningStatusTextView.setText(App.getAppString(R.string.warning_history_status_recovered));
            warningStatusTextView.setTextColor(App.getAppColor(R.color.warning_history_item_recover));
            warningStatusTextView.setBackground(App.getAppDrawable(R.drawable.warning_history_item_recovered));
        }
        else {
            warningStatusTextView.setText(App.getAppString(R.string.warning_history_status_warning));
            warningStatusTextView.setTextColor(App.getAppColor(R.color.warning_history_item_warning));
            warningStatusTextView.setBackground(App.getAppDrawable(R.drawable.warning_history_item_warning));
        }

        TextView warningDateTextView = (TextView)convertView.findViewById(R.id.warningDateTextView);
        warningDateTextView.setText(WarningHistoryAdapter.warningDate(item, secToLocaltime));

        TextView chNumTextView = (TextView)convertView.findViewById(R.id.chNumTextView);
        // Battery events have no channel, so the tag is hidden; it is made visible again below
        // because rows are recycled.
        if (item.kind == WssWarningHistoryEntity.Kind.BatteryWarning || item.kind == WssWarningHistoryEntity.Kind.BatteryRecovered) { // バッテリー警告
            chNumTextView.setVisibility(View.GONE);
        }
        else {
            // chIndex 0 means channel 1; any other value, not only 1, is shown as channel 2.
            int strID = (item.chIndex == 0) ? R.string.warning_history_item_ch1 : R.string.warning_history_item_ch2;
            int colorID = (item.chIndex == 0) ? R.drawable.text_bg_channel1 : R.drawable.text_bg_channel2;
            chNumTextView.setText(App.getAppString(strID));
            chNumTextView.setBackground(App.getAppDrawable(colorID));
            chNumTextView.setVisibility(View.VISIBLE);
        }
        TextView warningTitleTextView = (TextView)convertView.findViewById(R.id.warningTitleTextView);
        warningTitleTextView.setText(WarningHistoryAdapter.warningTitle(item));

        TextView warningValueTextView = (TextView)convertView.findViewById(R.id.warningValueTextView);
        // Only upper and lower limit warnings carry a value; their recovered kinds hide it.
        if (item.kind != WssWarningHistoryEntity.Kind.UpperLimitWarning && item.kind != WssWarningHistoryEntity.Kind.LowerLimitWarning) {
            warningValueTextView.setVisibility(View.GONE);
        }
        else {
            warningValueTextView.setText(WarningHistoryAdapter.warningValue(item));
            warningValueTextView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * True for the four recovered kinds; any other kind counts as an active warning.
     */
    private boolean hasRecovered(WssWarningHistoryEntity.Kind type) {
        boolean ret;
        if (type == WssWarningHistoryEntity.Kind.BatteryRecovered
                || type == WssWarningHistoryEntity.Kind.LowerLimitRecovered
                || type == WssWarningHistoryEntity.Kind.UpperLimitRecovered
                || type == WssWarningHistoryEntity.Kind.SensorRecovered) {
            ret = true;
        }
        else {
            ret = false;
        }
        return ret;
    }

    public static String warningDate(WssWarningHistoryEntity history, long secToLocaltime) {
        return Stuff.toStr.date(history.dateUnixtime, secToLocaltime, null);
    }

    /**
     * Warning and recovered kinds of the same family share one title; a kind not listed gives an
     * empty string.
     */
    public static String warningTitle(WssWarningHistoryEntity history) {
        String ret = "";
        switch (history.kind) {
        case BatteryWarning:
        case BatteryRecovered:
            ret = App.getAppString(R.string.warning_history_item_battery);
            break;
        case SensorWarning:
        case SensorRecovered:
            ret = App.getAppString(R.string.warning_history_item_sensor);
            break;
        case LowerLimitWarning:
        case LowerLimitRecovered:
            ret = App.getAppString(R.string.warning_history_item_lower);
            break;
        case UpperLimitWarning:
        case UpperLimitRecovered:
            ret = App.getAppString(R.string.warning_history_item_upper);
            break;
        }
        return ret;
    }

    public static String warningValue(WssWarningHistoryEntity history) {
        String ret = "";
        // Any type other than FAHRENHEIT is treated as Celsius, so the flag is true for every
        // other channel type.
        boolean isCelsius = (history.chType != TdChType.FAHRENHEIT);
        switch (history.kind) {
        case LowerLimitWarning:
        case UpperLimitWarning:
            // The text is the raw reading formatted for the channel type, a space, then the unit
            // for that type.
            ret = Stuff.toStr.rawdata(history.rawdata, history.chType.toValue(), isCelsius) + " " + Stuff.toStr.chUnit(history.chType);
            break;
        default:
            ret = "";
            break;
        }
        return ret;
    }
}
