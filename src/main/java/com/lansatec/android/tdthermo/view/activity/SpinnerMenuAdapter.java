/*
 * Supplies spinner rows for recording settings, where each row shows a main label and an optional
 * detail line taken from a RecSettingMenu. The nested enums are the menu choices: start actions,
 * recording mode, operation mode, interval and thermocouple type. Each produces its localized
 * label through App.getAppString and maps to model values where needed. RecOperationModeMenu and
 * RecInterval also read static pending and applied values to tag the matching row. getView
 * inflates or reuses a row and hides the detail line when toDetailString returns null.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.model.RecOperationMode;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;
import java.util.EnumSet;

class SpinnerMenuAdapter extends BaseAdapter
{
    /**
     * The contract the adapter displays: toString gives the main line and toDetailString the
     * subline, where null means no subline.
     */
    interface RecSettingMenu
    {
        String toString();

        String toDetailString();
    }

    /**
     * Every constant returns non-null details, so RecAction rows always show the subline.
     */
    public enum RecAction implements RecSettingMenu
    {
        ImmediateStart,
        ProgrammedStart,
        Stop;

        @Override
        public String toString()
        {
            switch (this)
            {
                case ImmediateStart:
                    return App.getAppString(R.string.recording_settings_immediate_start);
                case ProgrammedStart:
                    return App.getAppString(R.string.recording_settings_programmed_start);
                case Stop:
                    return App.getAppString(R.string.recording_settings_recording_stop);
                default:
                    return "";
            }
        }

        @Override
        public String toDetailString()
        {
            switch (this)
            {
                case ImmediateStart:
                    return App.getAppString(R.string.recording_settings_immediate_start_description);
                case ProgrammedStart:
                    return App.getAppString(R.string.recording_settings_programmed_start_description);
                case Stop:
                    return App.getAppString(R.string.recording_settings_recording_stop_description);
                default:
                    return "";
            }
        }
    }

    public enum RecMode implements RecSettingMenu
    {
        Endless,
        Onetime;

        /**
         * Stored on the enum constant, and constants are singletons, so a value set once stays for
         * every later use of that constant. It starts at 0.
         */
        private int deviceType;

        public void setDeviceType(int val) {
            deviceType = val;
        }

        @Override
        public String toString()
        {
            switch (this)
            {
                case Endless:
                    return App.getAppString(R.string.recording_settings_endless);
                case Onetime:
                    return App.getAppString(R.string.recording_settings_onetime);
                default:
                    return "";
            }
        }

        @Override
        public String toDetailString()
        {
            switch (this)
            {
                case Endless:
                    return App.getAppString(R.string.recording_settings_endless_description);
                case Onetime:
                    // Device types 29, 30 and 31 get the alternate one-time description; any other
                    // value, including the default 0, gets the general one.
                    switch (deviceType) {
                        case 29:
                        case 30:
                        case 31:
                        return App.getAppString(R.string.recording_settings_onetime_description_TR7A);
                        default:
                            return App.getAppString(R.string.recording_settings_onetime_description);
                    }
                default:
                    return "";
            }
        }
    }

    public enum RecOperationModeMenu implements RecSettingMenu
    {
        Normal(0),
        Vaccine(1);

        private final int code;

        RecOperationModeMenu(final int code)
        {
            this.code = code;
        }

        /**
         * Maps each menu choice to the model's RecOperationMode, and getMenu maps back the other
         * way.
         */
        public RecOperationMode toMode()
        {
            switch(this)
            {
                case Normal:
                    return RecOperationMode.Normal;
                case Vaccine:
                    return RecOperationMode.Vaccine;
            }
            return null;
        }

        /**
         * Returns null for any mode other than Normal and Vaccine; a null mode throws in the
         * switch.
         */
        public static RecOperationModeMenu getMenu(RecOperationMode mode)
        {
            switch(mode)
            {
                case Normal:
                    return RecOperationModeMenu.Normal;
                case Vaccine:
                    return RecOperationModeMenu.Vaccine;
            }
            return null;
        }

        /**
         * Static, so both constants and every spinner share these values; toString compares each
         * constant against them to pick a status tag.
         */
        public static RecOperationMode pendingValue = null;
        public static RecOperationMode appliedValue = null;

        @Override
        public String toString()
        {
            RecOperationMode thisValue = toMode();

            String statusLabel = "";

            // Applied takes precedence over pending: with both set to Vaccine, the Vaccine row
            // shows only the applied tag. A row matching neither gets an empty tag, which leaves a
            // trailing space after the label.
            if (appliedValue != null && appliedValue == thisValue)
            {
                statusLabel = App.getAppString(R.string.setting_status_applied);
            }
            else if (pendingValue != null && pendingValue == thisValue)
            {
                statusLabel = App.getAppString(R.string.setting_status_pending);
            }

            return String.format("%s %s", Stuff.toStr.recOperationMode(thisValue), statusLabel);
        }

        @Override
        public String toDetailString()
        {
            switch (this)
            {
                case Normal:
                    return App.getAppString(R.string.recording_settings_mode_normal_description);
                case Vaccine:
                    return App.getAppString(R.string.recording_settings_mode_vaccine_description);
                default:
                    return null;
            }
        }
    }

    public enum RecInterval implements RecSettingMenu
    {
        Sec1(1),
        Sec2(2),
        Sec5(5),
        Sec10(10),
        Sec15(15),
        Sec20(20),
        Sec30(30),
        Min1(60),
        Min2(60 * 2),
        Min5(60 * 5),
        Min10(60 * 10),
        Min15(60 * 15),
        Min20(60 * 20),
        Min30(60 * 30),
        Hr1(60 * 60);

        private final int sec;

        RecInterval(final int seconds)
        {
            sec = seconds;
        }

        public int toSec()
        {
            return sec;
        }

        /**
         * Static like RecOperationModeMenu's pair and compared against sec in seconds; when either
         * is null, no row gets that tag.
         */
        public static Integer pendingValue = null;
        public static Integer appliedValue = null;

        @Override
        public String toString()
        {
            String statusLabel = "";

            // The null check comes first because sec == appliedValue unboxes the Integer and would
            // throw on null. For example, appliedValue 60 and pendingValue 300 tag Min1 as applied
            // and Min5 as pending.
            if (appliedValue !=null && sec == appliedValue)
            {
                statusLabel = App.getAppString(R.string.setting_status_applied);
            }
            else if (pendingValue != null && sec == pendingValue)
            {
                statusLabel = App.getAppString(R.string.setting_status_pending);
            }

            return String.format("%s %s", Stuff.toStr.recInterval(sec), statusLabel);
        }

        /**
         * An int overload beside the enum's built-in valueOf(String) that searches by seconds. For
         * example, 120 gives Min2, and a value with no constant, such as 45, gives null.
         */
        public static RecInterval valueOf(final int val)
        {
            for (RecInterval interval : EnumSet.allOf(RecInterval.class))
            {
                if (interval.toSec() == val)
                {
                    return interval;
                }
            }

            return null;
        }

        @Override
        public String toDetailString()
        {
            // Returning null makes getView hide the subline for every interval row.
            return null;
        }
    }

    public enum ChType implements RecSettingMenu
    {
        Type_K("K"),
        Type_J("J"),
        Type_T("T"),
        Type_E("E"),
        Type_S("S"),
        Type_R("R");

        /**
         * The one-letter thermocouple code that valueOfString matches against.
         */
        private final String code;

        ChType(final String c)
        {
            code = c;
        }

        public String toCode()
        {
            return code;
        }

        @Override
        public String toString()
        {
            switch (this)
            {
                case Type_K:
                    return App.getAppString(R.string.sensor_type_k);
                case Type_J:
                    return App.getAppString(R.string.sensor_type_j);
                case Type_T:
                    return App.getAppString(R.string.sensor_type_t);
                case Type_E:
                    return App.getAppString(R.string.sensor_type_e);
                case Type_S:
                    return App.getAppString(R.string.sensor_type_s);
                case Type_R:
                    return App.getAppString(R.string.sensor_type_r);
                default:
                    return "";
            }
        }

        @Override
        public String toDetailString()
        {
            return null;
        }

        /**
         * The match is exact and case-sensitive: K gives Type_K, while lowercase k, an unknown
         * code or null gives null.
         */
        public static ChType valueOfString(final String str)
        {
            for (ChType type : EnumSet.allOf(ChType.class))
            {
                if (type.toCode().equals(str))
                {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * Rows keep insertion order, and the positions passed to getItem and getView index into this
     * list.
     */
    private ArrayList<RecSettingMenu> items = new ArrayList<>();

    public SpinnerMenuAdapter(ArrayList<RecSettingMenu> values)
    {
        items.addAll(values);
    }

    public SpinnerMenuAdapter(RecSettingMenu[] values)
    {
        int len = values.length;
        for (int i = 0; i < len; i++)
        {
            items.add(values[i]);
        }
    }

    public void add(RecSettingMenu value)
    {
        items.add(value);
    }


    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Uses indexOf, so enum constants match by identity, and a choice not in the list gives -1.
     */
    public int getPosition(RecSettingMenu item)
    {
        return items.indexOf(item);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int pos)
    {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A row is inflated only when the spinner has no view to recycle; a reused view gets all
        // its text and visibility set below.
        if (view == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.spinner_item_rec_setting, parent, false);
        }

        RecSettingMenu menu = items.get(position);
        TextView mainLabel = view.findViewById(R.id.mainTextView);
        mainLabel.setText(menu.toString());
        TextView subLabel = view.findViewById(R.id.subTextView);
        String details = menu.toDetailString();
        // The subline is shown or hidden on every call, so a recycled row never keeps the state of
        // its earlier item.
        if (details != null){
            subLabel.setVisibility(View.VISIBLE);
            subLabel.setText(menu.toDetailString());
        } else {
            subLabel.setVisibility(View.GONE);
        }

        return view;
    }
}
