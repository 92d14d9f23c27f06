// Stand-in for com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment (not served): a dialog to pick a
// date and a time. A header shows the chosen day and time; tapping either switches between a DatePicker
// and a TimePicker. The buttons report the chosen moment, kept within the minimum and maximum.
package com.kunzisoft.switchdatetime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SwitchDateTimeDialogFragment extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_POSITIVE = "positive";
    private static final String KEY_NEGATIVE = "negative";
    private static final String KEY_START_AT_TIME = "startAtTime";
    private static final String KEY_24_HOURS = "24hours";
    private static final String KEY_MIN = "min";
    private static final String KEY_MAX = "max";
    private static final String KEY_DEFAULT = "default";
    private static final String KEY_TIME_ZONE = "timeZone";
    private static final String KEY_MONTH_AND_DAY = "monthAndDay";

    private OnButtonClickListener listener;

    private Calendar calendar;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView dateHeader;
    private TextView timeHeader;

    public static SwitchDateTimeDialogFragment newInstance(String title, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_POSITIVE, positiveButton);
        args.putString(KEY_NEGATIVE, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    /** Opens on the time picker instead of the date picker. */
    public void startAtTimeView() {
        getArguments().putBoolean(KEY_START_AT_TIME, true);
    }

    public void set24HoursMode(boolean is24HoursMode) {
        getArguments().putBoolean(KEY_24_HOURS, is24HoursMode);
    }

    public void setMinimumDateTime(Date date) {
        getArguments().putLong(KEY_MIN, date.getTime());
    }

    public void setMaximumDateTime(Date date) {
        getArguments().putLong(KEY_MAX, date.getTime());
    }

    public void setDefaultDateTime(Date date) {
        getArguments().putLong(KEY_DEFAULT, date.getTime());
    }

    public void setTimeZone(TimeZone timeZone) {
        getArguments().putString(KEY_TIME_ZONE, timeZone.getID());
    }

    /**
     * Format of the day in the header. Only month, week and day fields may appear in it.
     */
    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat format) throws SimpleDateMonthAndDayFormatException {
        String pattern = format.toPattern();
        String fields = pattern.replaceAll("'[^']*'", "");
        if (fields.matches(".*[A-Za-z&&[^MLwWDdFEu]].*")) {
            throw new SimpleDateMonthAndDayFormatException(pattern + " is not a month and day format");
        }
        getArguments().putString(KEY_MONTH_AND_DAY, pattern);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Context context = requireActivity();
        TimeZone timeZone = args.containsKey(KEY_TIME_ZONE) ? TimeZone.getTimeZone(args.getString(KEY_TIME_ZONE)) : TimeZone.getDefault();
        calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(args.getLong(KEY_DEFAULT, System.currentTimeMillis()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String monthAndDay = args.getString(KEY_MONTH_AND_DAY, "MMMM dd");
        final DateFormat dayFormat = new SimpleDateFormat(monthAndDay, Locale.getDefault());
        final boolean is24Hours = args.getBoolean(KEY_24_HOURS, false);
        final DateFormat timeFormat = new SimpleDateFormat(is24Hours ? "HH:mm" : "h:mm a", Locale.getDefault());
        dayFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timeZone);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        dateHeader = new TextView(context);
        timeHeader = new TextView(context);
        for (TextView v : new TextView[]{dateHeader, timeHeader}) {
            v.setTextSize(20);
            v.setPadding(padding, padding / 2, padding, padding / 2);
            header.addView(v);
        }

        datePicker = new DatePicker(context);
        if (args.containsKey(KEY_MIN)) datePicker.setMinDate(args.getLong(KEY_MIN));
        if (args.containsKey(KEY_MAX)) datePicker.setMaxDate(args.getLong(KEY_MAX));
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24Hours);

        final Runnable updateHeader = new Runnable() {
            @Override
            public void run() {
                dateHeader.setText(dayFormat.format(calendar.getTime()));
                timeHeader.setText(timeFormat.format(calendar.getTime()));
            }
        };
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        calendar.set(year, month, day);
                        updateHeader.run();
                    }
                });
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                updateHeader.run();
            }
        });
        updateHeader.run();

        dateHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeView(false);
            }
        });
        timeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeView(true);
            }
        });
        showTimeView(args.getBoolean(KEY_START_AT_TIME, false));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(header);
        layout.addView(datePicker);
        layout.addView(timePicker);

        return new AlertDialog.Builder(context)
                .setTitle(args.getString(KEY_TITLE))
                .setView(layout)
                .setPositiveButton(args.getString(KEY_POSITIVE), (dialog, which) -> {
                    if (listener != null) listener.onPositiveButtonClick(chosenDate());
                })
                .setNegativeButton(args.getString(KEY_NEGATIVE), (dialog, which) -> {
                    if (listener != null) listener.onNegativeButtonClick(chosenDate());
                })
                .create();
    }

    /**
     * Only two views switch here. The library also has a year list, opened from a year label in
     * its header.
     */
    private void showTimeView(boolean timeView) {
        timePicker.setVisibility(timeView ? View.VISIBLE : View.GONE);
        datePicker.setVisibility(timeView ? View.GONE : View.VISIBLE);
        timeHeader.setEnabled(!timeView);
        dateHeader.setEnabled(timeView);
    }

    /** The picked moment, brought within the minimum and maximum (the time picker has no bounds). */
    private Date chosenDate() {
        long time = calendar.getTimeInMillis();
        Bundle args = getArguments();
        if (args.containsKey(KEY_MIN)) time = Math.max(time, args.getLong(KEY_MIN));
        if (args.containsKey(KEY_MAX)) time = Math.min(time, args.getLong(KEY_MAX));
        return new Date(time);
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    public static class SimpleDateMonthAndDayFormatException extends Exception {
        public SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }
}
