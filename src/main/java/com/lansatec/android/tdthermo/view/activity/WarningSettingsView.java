/*
 * Drives a screen where the user edits a logger's alarm settings for two measurement channels and
 * the battery, then hands the edited values back through Callback. createArgument reads the
 * device's current warning values into an Arguments object, or the pending ones for a Wss device
 * with warning changes pending. The constructor keeps one such object as the untouched original,
 * and update builds a second as the working copy. Switch and dialog handlers write into that copy
 * and call updateBody, which redraws every row from it and re-attaches the row listeners. The
 * apply button validates the copy and passes it to onApply, while the home button compares it with
 * the original and asks before leaving if they differ.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssPendingEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.IVaccineMode;
import com.lansatec.android.tdthermo.model.RecOperationMode;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.widget.TDDiscardOrCancelDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.WarningLimitDialogFragment;

/**
 * Warning settings view.
 * <p>
 * This has a lot of view handling events...
 */
public class WarningSettingsView extends ViewBase {


    // -------------------------------------------------------------------------------------------
    // Callback
    // -------------------------------------------------------------------------------------------
    public interface Callback {
        /**
         * The constructor calls activity() and deviceInfo() once each, before any view exists;
         * onApply receives the same working Arguments object the screen keeps editing, and
         * onBackActivity is called from the home button and back key paths.
         */
        AppCompatActivity activity();
        IDeviceInfo deviceInfo();
        void onApply(Arguments newSettings);
        void onBackActivity();
    }


    // -------------------------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------------------------
    private Callback callback;
    /**
     * Snapshot built in the constructor and never edited; the home button compares the working
     * copy against it to detect unsaved changes.
     */
    private Arguments original;
    /**
     * Working copy that every switch and dialog handler writes into; it is null until update runs,
     * so listeners that read it must not fire before then.
     */
    private Arguments settings;
    /**
     * True while the applying overlay is shown; dispatchTouchEvent returns it, and onKeyDown
     * ignores back presses while it is set.
     */
    private boolean isMessageViewVisible = false;

    // - Basic direction -
    // <ch1/ch2>_<warning item>
    //   ex)
    //   ch1: Channel 1.
    //   ch2: Channel 2.
    private final String TAG_CH1_UPPER_LIMIT = "ch1_upper";
    /**
     * These tags serve both as fragment tags for the limit dialog and as case labels in
     * showWarningLimitDialog; being final fields with literal initializers makes them constant
     * expressions, which the case labels require.
     */
    private final String TAG_CH1_LOWER_LIMIT = "ch1_lower";
    private final String TAG_CH2_UPPER_LIMIT = "ch2_upper";
    private final String TAG_CH2_LOWER_LIMIT = "ch2_lower";

    // - Views -
    private LinearLayout informationContainer;
    /**
     * informationContainer and backgroundLayout are dimmed to half opacity while messageContainer
     * shows the applying message; hideApplyingMessage and showApplyingMessage toggle all three
     * together.
     */
    private LinearLayout messageContainer;
    private LinearLayout backgroundLayout;
    private Button applyButton;

    /**
     * Channel 1 rows: each limit switch reveals a tappable container holding the limit text, and
     * the judgement time row appears when any of the channel's three warnings is on; the ch2
     * fields below mirror these.
     */
    Switch ch1SensorWarningSwitch;
    Switch ch1UpperLimitSwitch;
    LinearLayout ch1UpperLimitContainer;
    TextView ch1UpperLimitTextView;
    Switch ch1LowerLimitSwitch;
    LinearLayout ch1LowerLimitContainer;
    TextView ch1LowerLimitTextView;
    LinearLayout ch1JudgementTimeContainer;
    TextView ch1JudgementTimeTextView;

    Switch ch2SensorWarningSwitch;
    Switch ch2UpperLimitSwitch;
    LinearLayout ch2UpperLimitContainer;
    TextView ch2UpperLimitTextView;
    Switch ch2LowerLimitSwitch;
    LinearLayout ch2LowerLimitContainer;
    TextView ch2LowerLimitTextView;
    LinearLayout ch2JudgementTimeContainer;
    TextView ch2JudgementTimeTextView;

    /**
     * The battery row is shown only when Stuff.canSetWarningBattery allows it for the device; its
     * switch writes straight into settings without a redraw.
     */
    LinearLayout batteryContainer;
    Switch batterySwitch;




    // -------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------
    public WarningSettingsView(final Callback callback) {
        // The base class is built from the callback's activity, so activity() must already return
        // the hosting activity when this view is constructed.
        super(callback.activity());

        // Initialize
        this.callback = callback;
        // Read once from the device; update builds a separate object for editing, so changes to
        // settings never alter this snapshot.
        original = createArgument(callback.deviceInfo());

        // View
        initView();
        // Must follow initView, since update writes into the views looked up there and creates
        // settings, which the listeners attached in initView read.
        update(original);
    }




    // -------------------------------------------------------------------------------------------
    // Overrides
    // -------------------------------------------------------------------------------------------
    public void initView() {

        // The layout must be set before any findViewById call below, or each lookup returns null.
        activity.setContentView(R.layout.activity_warning_settings);

        setupToolbar();
        activity.setTitle(R.string.setting_menu_warning);

        // Views
        applyButton = (Button) activity.findViewById(R.id.applyButton);

        ch1SensorWarningSwitch   = (Switch) activity.findViewById(R.id.ch1SensorWarningSwitch);
        // settings is still null at this point; the listener only runs when the switch state
        // changes, which first happens in updateBody after update has assigned settings. Unlike
        // the limit switches, this listener is attached once here rather than on every redraw.
        ch1SensorWarningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.ch1SensorEnable = isChecked;
                updateBody();
            }
        });

        ch1UpperLimitSwitch      = (Switch) activity.findViewById(R.id.ch1UpperLimitSwitch);
        ch1UpperLimitContainer   = (LinearLayout) activity.findViewById(R.id.ch1UpperLimitContainer);
        ch1UpperLimitTextView    = (TextView) activity.findViewById(R.id.ch1UpperLimitTextView);

        ch1LowerLimitSwitch      = (Switch) activity.findViewById(R.id.ch1LowerLimitSwitch);
        ch1LowerLimitContainer   = (LinearLayout) activity.findViewById(R.id.ch1LowerLimitContainer);
        ch1LowerLimitTextView    = (TextView) activity.findViewById(R.id.ch1LowerLimitTextView);

        ch1JudgementTimeContainer  = (LinearLayout) activity.findViewById(R.id.ch1JudgementTimeContainer);
        ch1JudgementTimeTextView = (TextView) activity.findViewById(R.id.ch1JudgementTimeTextView);

        ch2SensorWarningSwitch   = (Switch) activity.findViewById(R.id.ch2SensorWarningSwitch);
        ch2SensorWarningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.ch2SensorEnable = isChecked;
                updateBody();
            }
        });

        ch2UpperLimitSwitch      = (Switch) activity.findViewById(R.id.ch2UpperLimitSwitch);
        ch2UpperLimitContainer   = (LinearLayout) activity.findViewById(R.id.ch2UpperLimitContainer);
        ch2UpperLimitTextView    = (TextView) activity.findViewById(R.id.ch2UpperLimitTextView);

        ch2LowerLimitSwitch      = (Switch) activity.findViewById(R.id.ch2LowerLimitSwitch);
        ch2LowerLimitContainer   = (LinearLayout) activity.findViewById(R.id.ch2LowerLimitContainer);
        ch2LowerLimitTextView    = (TextView) activity.findViewById(R.id.ch2LowerLimitTextView);

        ch2JudgementTimeContainer  = (LinearLayout) activity.findViewById(R.id.ch2JudgementTimeContainer);
        ch2JudgementTimeTextView = (TextView) activity.findViewById(R.id.ch2JudgementTimeTextView);

        batteryContainer = (LinearLayout) activity.findViewById(R.id.batteryContainer);
        batterySwitch = (Switch) activity.findViewById(R.id.batterySwitch);


        // Information view
        informationContainer = (LinearLayout) activity.findViewById(R.id.informationContainer);
        messageContainer = (LinearLayout) activity.findViewById(R.id.messageContainer);


        // settingsContainer is kept as backgroundLayout so the applying overlay can dim the whole
        // form.
        backgroundLayout = (LinearLayout) activity.findViewById(R.id.settingsContainer);

        // View control
        applyButton = (Button) activity.findViewById(R.id.applyButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApplyButtonClicked();
            }
        });

        // Starts with the overlay hidden and the flag cleared, so touches and the back key behave
        // normally until showApplyingMessage is called.
        hideApplyingMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar home item is handled; the method returns true for every item, so other
        // selections are reported as consumed without any action.
        switch (item.getItemId()) {
            case android.R.id.home:

                // Ask before discarding unsaved changes
                if (!settings.equals(original)) {
                    // equals here is the overloaded Arguments version, which compares all setting
                    // fields but not deviceInfo or pending; leaving happens only from the dialog's
                    // OK listener, so cancelling keeps the user on the screen.
                    TDDiscardOrCancelDialogFragment d = TDDiscardOrCancelDialogFragment.newInstance();
                    d.setOnOkClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onBackActivity();
                        }
                    });
                    d.show(activity.getFragmentManager(), "discard_or_cancel");

                    break;
                } else {
                    // Nothing was changed, so back is requested at once without a prompt.
                    callback.onBackActivity();
                }
        }

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return isMessageViewVisible;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed; it navigates back only when the overlay is hidden, and
        // unlike the home button it does not compare settings with original, so edits are dropped
        // without a prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isMessageViewVisible) {
                callback.onBackActivity();
            }

            return true;
        }

        return false;
    }




    // -------------------------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------------------------
    public void update(Arguments settings) {
        // update reads only deviceInfo and isVaccineMode() from its argument; the working copy is
        // rebuilt from the device info, so the other field values of the passed Arguments are not
        // copied in.
        updateHeaderContainer(settings.deviceInfo);

        this.settings = createArgument(settings.deviceInfo);

        // Runs before the battery and vaccine handling; it attaches all channel listeners and may
        // set ch1SensorEnable or ch2SensorEnable to true in the fresh copy.
        updateBody();

        // In vaccine mode the judgement time rows are disabled, and a disabled view does not run
        // its click listener, so the time dialog cannot be opened there.
        if (settings.isVaccineMode()) {
            ch1JudgementTimeContainer.setEnabled(false);
            ch2JudgementTimeContainer.setEnabled(false);
        }

        if (Stuff.canSetWarningBattery(this.settings.deviceInfo)) {
            batteryContainer.setVisibility(View.VISIBLE);
        } else {
            batteryContainer.setVisibility(View.GONE);
        }

        // The listener is attached before setChecked, so the initial check writes the same value
        // back into the fresh copy; a new listener replaces it on every update call.
        batterySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WarningSettingsView.this.settings.batteryEnable = isChecked;
            }
        });
        batterySwitch.setChecked(this.settings.batteryEnable);
    }

    private void updateBody() {
        // Each limit row reads "value unit"; an unset limit formats to an empty value, so the row
        // shows just a space and the unit.
        String ch1UpperLimitText = String.format("%s %s", settings.ch1UpperLimitString(), settings.ch1UnitString());
        String ch1LowerLimitText = String.format("%s %s", settings.ch1LowerLimitString(), settings.ch1UnitString());
        String ch1JudgementTimeText = settings.ch1WarningJudgementTimeString();

        String ch2UpperLimitText = String.format("%s %s", settings.ch2UpperLimitString(), settings.ch2UnitString());
        String ch2LowerLimitText = String.format("%s %s", settings.ch2LowerLimitString(), settings.ch2UnitString());
        String ch2JudgementTimeText = settings.ch2WarningJudgementTimeString();

        if (settings.ch1LowerEnable || settings.ch1UpperEnable) {
            // A limit warning forces the sensor warning on and locks its switch
            settings.ch1SensorEnable = true;
            ch1SensorWarningSwitch.setEnabled(false);
        } else {
            ch1SensorWarningSwitch.setEnabled(true);
        }
        // setChecked fires the listener from initView only when the state changes; that listener
        // stores the value and calls updateBody again, and the second pass finds the switch
        // already matching, so the recursion stops after one level. Example: enabling the upper
        // limit with the sensor warning off sets ch1SensorEnable to true, checks the switch,
        // reruns updateBody once, then settles.
        ch1SensorWarningSwitch.setChecked(settings.ch1SensorEnable);


        ch1UpperLimitTextView.setText(ch1UpperLimitText);
        // The value is set before the listener is replaced; on redraws the previous listener is
        // still attached, but the switch already matches settings, so no change event fires.
        ch1UpperLimitSwitch.setChecked(settings.ch1UpperEnable);
        ch1UpperLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.ch1UpperEnable = isChecked;
                updateBody();
            }
        });
        // The container is only reachable while the limit is on; its click listener is re-attached
        // on every redraw and opens the limit dialog under this channel's tag.
        if (settings.ch1UpperEnable) {
            ch1UpperLimitContainer.setVisibility(View.VISIBLE);
            ch1UpperLimitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningLimitDialog(TAG_CH1_UPPER_LIMIT);
                }
            });
        } else {
            ch1UpperLimitContainer.setVisibility(View.GONE);
        }

        ch1LowerLimitTextView.setText(ch1LowerLimitText);
        ch1LowerLimitSwitch.setChecked(settings.ch1LowerEnable);
        ch1LowerLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.ch1LowerEnable = isChecked;
                updateBody();
            }
        });
        if (settings.ch1LowerEnable) {
            ch1LowerLimitContainer.setVisibility(View.VISIBLE);
            ch1LowerLimitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningLimitDialog(TAG_CH1_LOWER_LIMIT);
                }
            });
        } else {
            ch1LowerLimitContainer.setVisibility(View.GONE);
        }

        // The judgement time row shows whenever any of the three warnings is on; its text is
        // refreshed only while visible, and its click listener is attached regardless of
        // visibility.
        if (settings.ch1UpperEnable || settings.ch1LowerEnable || settings.ch1SensorEnable) {
            ch1JudgementTimeTextView.setText(ch1JudgementTimeText);
            ch1JudgementTimeContainer.setVisibility(View.VISIBLE);
        } else {
            ch1JudgementTimeContainer.setVisibility(View.GONE);
        }
        ch1JudgementTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Channel index 0 selects channel 1 in showJudgementTimeDialog; any other value
                // selects channel 2.
                showJudgementTimeDialog(0);
            }
        });



        if (settings.ch2LowerEnable || settings.ch2UpperEnable) {
            // A limit warning forces the sensor warning on and locks its switch
            settings.ch2SensorEnable = true;
            ch2SensorWarningSwitch.setEnabled(false);
        } else {
            ch2SensorWarningSwitch.setEnabled(true);
        }
        // Same cascade as channel 1: a forced true here can re-enter updateBody once through the
        // listener attached in initView.
        ch2SensorWarningSwitch.setChecked(settings.ch2SensorEnable);

        ch2UpperLimitTextView.setText(ch2UpperLimitText);
        ch2UpperLimitSwitch.setChecked(settings.ch2UpperEnable);
        ch2UpperLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.ch2UpperEnable = isChecked;
                updateBody();
            }
        });
        if (settings.ch2UpperEnable) {
            ch2UpperLimitContainer.setVisibility(View.VISIBLE);
            ch2UpperLimitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningLimitDialog(TAG_CH2_UPPER_LIMIT);
                }
            });
        } else {
            ch2UpperLimitContainer.setVisibility(View.GONE);
        }

        ch2LowerLimitTextView.setText(ch2LowerLimitText);
        ch2LowerLimitSwitch.setChecked(settings.ch2LowerEnable);
        ch2LowerLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.ch2LowerEnable = isChecked;
                updateBody();
            }
        });
        if (settings.ch2LowerEnable) {
            ch2LowerLimitContainer.setVisibility(View.VISIBLE);
            ch2LowerLimitContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWarningLimitDialog(TAG_CH2_LOWER_LIMIT);
                }
            });
        } else {
            ch2LowerLimitContainer.setVisibility(View.GONE);
        }

        if (settings.ch2UpperEnable || settings.ch2LowerEnable || settings.ch2SensorEnable) {
            ch2JudgementTimeTextView.setText(ch2JudgementTimeText);
            ch2JudgementTimeContainer.setVisibility(View.VISIBLE);
        } else {
            ch2JudgementTimeContainer.setVisibility(View.GONE);
        }
        ch2JudgementTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 selects channel 2; only 0 means channel 1.
                showJudgementTimeDialog(1);
            }
        });


    }

    /**
     * Looks up the header labels on each call and fills model, serial and logger name from the
     * device info through Stuff.toStr.
     */
    private void updateHeaderContainer(IDeviceInfo deviceInfo) {
        TextView modelTextView = (TextView) activity.findViewById(R.id.modelTextView);
        TextView serialTextView = (TextView) activity.findViewById(R.id.serialTextView);
        TextView deviceNameTextView = (TextView) activity.findViewById(R.id.deviceNameTextView);

        modelTextView.setText(Stuff.toStr.model(deviceInfo));
        serialTextView.setText(Stuff.toStr.serial(deviceInfo));
        deviceNameTextView.setText(Stuff.toStr.loggerName(deviceInfo));
    }

    /**
     * Restores full opacity and clears the flag, which re-enables the back key and makes
     * dispatchTouchEvent return false; initView calls it so the screen starts in this state.
     */
    public void hideApplyingMessage() {
        isMessageViewVisible = false;
        informationContainer.setAlpha(1.0F);
        backgroundLayout.setAlpha(1.0F);
        messageContainer.setVisibility(View.GONE);
    }

    public void showApplyingMessage() {
        // Setting the flag first makes onKeyDown ignore back presses and dispatchTouchEvent return
        // true for as long as the overlay is up.
        isMessageViewVisible = true;
        // Move focus to the serial label.
        TextView labelSerial = (TextView) activity.findViewById(R.id.labelSerial);
        labelSerial.requestFocus();

        informationContainer.setAlpha(0.5F);
        backgroundLayout.setAlpha(0.5F);
        messageContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage(ActionException e) {
        // Wraps the exception in an error dialog shown through the platform fragment manager;
        // nothing else on the screen changes.
        TDErrorDialogFragment dialog = TDErrorDialogFragment.newInstance(e);
        dialog.show(activity.getFragmentManager(), "error_dialog");
    }



    // -------------------------------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------------------------------
    private void onApplyButtonClicked() {
        // Checks run in a fixed order and only the first failure is reported: missing values on
        // channel 1, then on channel 2, then judgement times on each channel, then
        // lower-not-below-upper on each channel.
        Boolean hasError = true;
        String errorMessage = "";

        // Message
        String valueErrorMessage = activity.getString(R.string.warning_settings_entry_error_value);
        String judgeTimeErrorMessage = activity.getString(R.string.warning_settings_entry_error_judgement_time);

        // A limit value is null when its display string does not parse, which includes the empty
        // string shown for an unset raw value. Example: ch1LowerEnable true and ch1LowerLimit 0
        // give "", so ch1LowerLimitValue() is null and the channel 1 value message is shown.
        if (settings.ch1LowerEnable && settings.ch1LowerLimitValue() == null ||
            settings.ch1UpperEnable && settings.ch1UpperLimitValue() == null) {

            // The message resource is formatted with the channel number, 1 or 2.
            errorMessage = String.format(valueErrorMessage, 1);
        } else if (
                settings.ch2LowerEnable && settings.ch2LowerLimitValue() == null ||
                settings.ch2UpperEnable && settings.ch2UpperLimitValue() == null) {

            errorMessage = String.format(valueErrorMessage, 2);

        } else if (isInvalidCh1JudgeSec()) {
            errorMessage = String.format(judgeTimeErrorMessage, 1);

        } else if (isInvalidCh2JudgeSec()) {
            errorMessage = String.format(judgeTimeErrorMessage, 2);

        } else if (settings.ch1LowerEnable && settings.ch1UpperEnable &&
                   settings.ch1LowerLimitValue() >= settings.ch1UpperLimitValue()) {

            // Lower limit must be below the upper limit
            errorMessage = String.format(valueErrorMessage, 1);

        } else if (settings.ch2LowerEnable && settings.ch2UpperEnable &&
                   settings.ch2LowerLimitValue() >= settings.ch2UpperLimitValue()) {

            // Both ordering checks unbox the limit values, which cannot be null here: when both
            // limits are enabled, the earlier missing-value checks have already caught a null. The
            // comparison uses the parsed display values, so two limits whose display strings parse
            // to the same number count as equal and fail.
            errorMessage = String.format(valueErrorMessage, 2);

        } else {
            hasError = false;
        }

        if (hasError) {
            String message = errorMessage;

            TDErrorDialogFragment errorDialogFragment = TDErrorDialogFragment.newInstance(message);
            errorDialogFragment.show(activity);

        } else {
            // The working copy itself is handed over, not a duplicate, so later edits on this
            // screen change the object the callback received.
            callback.onApply(settings);
        }
    }

    private Boolean isInvalidCh1JudgeSec() {
        boolean isInvalid;

        // Vaccine mode comes from the device info or its pending settings. Example: outside
        // vaccine mode, with only ch1SensorEnable true and ch1JudgeSec 0, the result is true; in
        // vaccine mode the same values pass, and any non-zero time with an active warning fails.
        // With all three warnings off the time is never checked.
        if (settings.isVaccineMode()) {
            // Vaccine mode: an active warning needs a judgement time of 0
            isInvalid = (settings.ch1JudgeSec != 0 &&
                        (settings.ch1LowerEnable || settings.ch1UpperEnable || settings.ch1SensorEnable));

        } else {
            // Otherwise an active warning needs a non-zero judgement time
            isInvalid = (settings.ch1JudgeSec == 0 &&
                        (settings.ch1LowerEnable || settings.ch1UpperEnable || settings.ch1SensorEnable));
        }

        return isInvalid;
    }

    private boolean isInvalidCh2JudgeSec() {
        boolean isInvalid;

        // Same rule as channel 1, applied to the channel 2 fields.
        if (settings.isVaccineMode()) {
            // Vaccine mode: an active warning needs a judgement time of 0
            isInvalid = (settings.ch2JudgeSec != 0 &&
                        (settings.ch2LowerEnable || settings.ch2UpperEnable || settings.ch2SensorEnable));

        } else {
            // Otherwise an active warning needs a non-zero judgement time
            isInvalid = (settings.ch2JudgeSec == 0 &&
                        (settings.ch2LowerEnable || settings.ch2UpperEnable || settings.ch2SensorEnable));
        }

        return isInvalid;
    }

    private void showWarningLimitDialog(String tag) {
        // The dialog is built from the tag: a title from the upper or lower label plus the channel
        // header, the current limit's display string as default text, and the channel's sensor
        // type; an unknown tag returns before any dialog is created.
        String currentLimit="";

        String title;
        String upperTitle = activity.getString(R.string.warning_settings_upper_limit);
        String lowerTitle = activity.getString(R.string.warning_settings_lower_limit);
        String ch1Header = activity.getString(R.string.warning_settings_ch1_header);
        String ch2Header = activity.getString(R.string.warning_settings_ch2_header);

        TdChType type;
        switch (tag) {
            case TAG_CH1_UPPER_LIMIT:
                title = upperTitle + "(" + ch1Header + ")";
                currentLimit = settings.ch1UpperLimitString();
                type = settings.ch1Type();
                break;

            case TAG_CH1_LOWER_LIMIT:
                title = lowerTitle + "(" + ch1Header + ")";
                currentLimit = settings.ch1LowerLimitString();
                type = settings.ch1Type();
                break;

            case TAG_CH2_UPPER_LIMIT:
                title = upperTitle + "(" + ch2Header + ")";
                currentLimit = settings.ch2UpperLimitString();
                type = settings.ch2Type();
                break;

            case TAG_CH2_LOWER_LIMIT:
                title = lowerTitle + "(" + ch2Header + ")";
                currentLimit = settings.ch2LowerLimitString();
                type = settings.ch2Type();
                break;

            default:
               return;
        }

        String description = "";
        String defaultValue = currentLimit;
        // The description is always empty; the serial comes from the device info held in the
        // working copy.
        WarningLimitDialogFragment dialog = WarningLimitDialogFragment.newInstance(title, description, defaultValue, type, settings.deviceInfo.getSerial());

        dialog.setOnOkClickListener(new WarningLimitDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClicked(String tag, String value) {
                // The listener routes by the tag it is given; a null tag, or one outside the four
                // constants, leaves settings untouched and skips the redraw.
                if(tag == null) {
                    LogUtil.w("Tag is null.");
                    return;
                }

                try {
                    // Parsing here is only a check: text that is not a number, including an empty
                    // entry, is logged with the entered text and dropped, so the dialog cannot
                    // clear a limit.
                    Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    LogUtil.w(String.format("\u8b66\u5831\u4e0a\u4e0b\u9650\u5024\u306e\u6587\u5b57\u5217->\u6570\u5024\u7f6e\u63db\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\u5165\u529b\u3055\u308c\u305f\u6587\u5b57=%s", value));
                    return;
                }

                switch (tag) {
                    case TAG_CH1_UPPER_LIMIT:
                        // The setters convert the display text back into a raw value with
                        // Stuff.toRawdata for the channel's sensor type.
                        settings.setCh1UpperLimit(value);
                        break;

                    case TAG_CH1_LOWER_LIMIT:
                        settings.setCh1LowerLimit(value);
                        break;

                    case TAG_CH2_UPPER_LIMIT:
                        settings.setCh2UpperLimit(value);
                        break;

                    case TAG_CH2_LOWER_LIMIT:
                        settings.setCh2LowerLimit(value);
                        break;

                    default:
                        return;
                }

                // Redraws so the row shows the new limit as formatted from the stored raw value.
                updateBody();
            }
        });

        // The tag passed here also serves as the fragment tag under the platform fragment manager.
        dialog.show(activity.getFragmentManager(), tag);
    }

    private void showJudgementTimeDialog(int ch) {
        // Rows come from WarningSettingsMenu.JudgementTime.createItems, and the row matching the
        // current seconds is preselected through getItemIndex.
        final ArrayAdapter<WarningSettingsMenu.JudgementTime> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice);
        adapter.addAll(WarningSettingsMenu.JudgementTime.createItems());

        int currentJudgeTime = 0;
        String dialogTitle = activity.getString(R.string.warning_settings_judgement_time);
        String ch1Header = activity.getString(R.string.warning_settings_ch1_header);
        String ch2Header = activity.getString(R.string.warning_settings_ch2_header);

        if (ch == 0) {
            currentJudgeTime = settings.ch1JudgeSec;
            dialogTitle = String.format("%s(%s)", dialogTitle, ch1Header);

        } else {
            currentJudgeTime = settings.ch2JudgeSec;
            dialogTitle = String.format("%s(%s)", dialogTitle, ch2Header);
        }

        int selectedItemIndex = WarningSettingsMenu.JudgementTime.getItemIndex(currentJudgeTime);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(dialogTitle);
        // Tapping a row only records its index as the ListView's tag; the dialog stays open, and
        // OK reads the tag back.
        alertDialogBuilder.setSingleChoiceItems(adapter, selectedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AlertDialog)dialog).getListView().setTag(new Integer(which));
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                // The tag is null when no row was tapped in this dialog, even though one was
                // preselected, so OK without a tap leaves the judgement time as it was; updateBody
                // still runs either way.
                Integer index = (Integer)((AlertDialog)dialog).getListView().getTag();
                if (index != null) {
                    if (ch == 0) {
                        // Channel 1
                        settings.ch1JudgeSec = adapter.getItem(index).getSec();
                    } else {
                        // Channel 2
                        settings.ch2JudgeSec = adapter.getItem(index).getSec();
                    }
                }

                updateBody();
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }




    // -------------------------------------------------------------------------------------------
    // Arguments
    // -------------------------------------------------------------------------------------------
    public static class Arguments {
        /**
         * Holder for one set of editable warning values; limits are raw integers, turned into text
         * or back only through the helper methods using the channel's sensor type and the device's
         * Celsius setting.
         */
        public IDeviceInfo deviceInfo;
        /**
         * createArgument sets pending for Wss devices only; it stays null for every other device
         * type.
         */
        public WssPendingEntity pending;
        public boolean batteryEnable;
        public boolean ch1LowerEnable;
        public boolean ch1UpperEnable;
        /**
         * Boxed Boolean, unlike the other flags; reading it in a condition unboxes it.
         */
        public Boolean ch1SensorEnable;
        public int ch1LowerLimit;
        public int ch1UpperLimit;
        /**
         * Judgement time in seconds; while any warning of the channel is on, 0 is required in
         * vaccine mode and rejected otherwise.
         */
        public int ch1JudgeSec;
        public boolean ch2LowerEnable;
        public boolean ch2UpperEnable;
        public Boolean ch2SensorEnable;
        public int ch2LowerLimit;
        public int ch2UpperLimit;
        public int ch2JudgeSec;


        public boolean isCelsiusMode() {
            return deviceInfo.isCelsiusMode();
        }

        public String ch1UnitString() {
            return Stuff.toStr.chUnit(deviceInfo.ch1());
        }

        public String ch2UnitString() {
            return Stuff.toStr.chUnit(deviceInfo.ch2());
        }

        /**
         * Empty string when the raw limit counts as unset, otherwise the raw value rendered by
         * Stuff.toStr.rawdata.
         */
        public String ch1UpperLimitString() {
            return toStringValue(ch1UpperLimit, ch1Type());
        }

        public String ch1LowerLimitString() {
            return toStringValue(ch1LowerLimit, ch1Type());
        }

        public String ch1WarningJudgementTimeString() {
            return Stuff.toStr.warningJudgementTime(ch1JudgeSec);
        }

        public String ch2UpperLimitString() {
            return toStringValue(ch2UpperLimit, ch2Type());
        }

        public String ch2LowerLimitString() {
            return toStringValue(ch2LowerLimit, ch2Type());
        }

        public String ch2WarningJudgementTimeString() {
            return Stuff.toStr.warningJudgementTime(ch2JudgeSec);
        }


        /**
         * Parses the display string back, so the result is in displayed units and is null for an
         * unset limit or any text that is not a number; onApplyButtonClicked relies on that null.
         */
        public Double ch1UpperLimitValue() {
            return toDoubleValue(ch1UpperLimitString());
        }

        public Double ch1LowerLimitValue() {
            return toDoubleValue(ch1LowerLimitString());
        }

        public Double ch2UpperLimitValue() {
            return toDoubleValue(ch2UpperLimitString());
        }

        public Double ch2LowerLimitValue() {
            return toDoubleValue(ch2LowerLimitString());
        }

        /**
         * Inverse of the string getters: display text to a raw value for channel 1's type.
         */
        public void setCh1UpperLimit(String strValue) {
            ch1UpperLimit = Stuff.toRawdata(ch1Type(), strValue);
        }

        public void setCh1LowerLimit(String strValue) {
            ch1LowerLimit = Stuff.toRawdata(ch1Type(), strValue);
        }

        public void setCh2UpperLimit(String strValue) {
            ch2UpperLimit = Stuff.toRawdata(ch2Type(), strValue);
        }

        public void setCh2LowerLimit(String strValue) {
            ch2LowerLimit = Stuff.toRawdata(ch2Type(), strValue);
        }

        private String toStringValue(int rawdata, TdChType type) {
            if (isDefaultValue(rawdata)) {
                // Unset limit is shown as empty
                return "";
            } else {
                // type.toValue() and the Celsius flag select how the raw number is rendered.
                return Stuff.toStr.rawdata(rawdata, type.toValue(), isCelsiusMode());
            }
        }

        /**
         * Double.parseDouble throws NumberFormatException on empty or non-numeric text, which is
         * mapped to null.
         */
        private Double toDoubleValue(String strValue) {
            try {
                return Double.parseDouble(strValue);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        private TdChType ch1Type() {
            // The sensor type depends on both the channel's raw type and the Celsius flag, so the
            // unit mode changes how limits are read and written.
            return Stuff.toTdChType(deviceInfo.ch1().getType(), isCelsiusMode());
        }

        private TdChType ch2Type() {
            return Stuff.toTdChType(deviceInfo.ch2().getType(), isCelsiusMode());
        }

        private boolean isDefaultValue(int rawdata) {
            // Thermocouple sensors also treat 61166 as unset
            if (deviceInfo.hasThermocoupleSensor() && rawdata == 61166) {
                return true;
            }

            // Raw 0 counts as unset for every device; 61166 counts only when
            // hasThermocoupleSensor() is true.
            return (rawdata == 0);
        }

        public boolean isVaccineMode() {
            // Only devices implementing IVaccineMode can be in vaccine mode. For a Wss device with
            // warning changes pending, the pending operation mode wins over the device's current
            // one, matching how createArgument prefers pending values.
            boolean isVaccineMode = false;

            if (deviceInfo instanceof IVaccineMode) {
                if (deviceInfo.getType() == DeviceInfoType.Wss &&
                    ((DeviceInfoWss)deviceInfo).getPending().hasWarningPending) {

                    // Vaccine mode?(on pending)
                    WssPendingEntity pending = ((DeviceInfoWss)deviceInfo).getPending();
                    isVaccineMode = (pending.recOperationMode == RecOperationMode.Vaccine);

                } else {
                    // Vaccine mode.
                    isVaccineMode = (((IVaccineMode)deviceInfo).getRecOperationMode() == RecOperationMode.Vaccine);
                }
            }

            return isVaccineMode;
        }

        /**
         * Overloads rather than overrides equals(Object), so it applies only where the static type
         * is Arguments, as in the home button check; deviceInfo and pending are not compared, and
         * other must be non-null.
         */
        public boolean equals(Arguments other) {
            if (this == other) {
                return true;

            } else if (batteryEnable != other.batteryEnable ||

                       ch1LowerEnable != other.ch1LowerEnable ||
                       ch1LowerLimit != other.ch1LowerLimit ||
                       ch1UpperEnable != other.ch1UpperEnable ||
                       ch1UpperLimit != other.ch1UpperLimit ||
                       ch1SensorEnable != other.ch1SensorEnable ||
                       ch1JudgeSec != other.ch1JudgeSec ||

                       ch2LowerEnable != other.ch2LowerEnable ||
                       ch2LowerLimit != other.ch2LowerLimit ||
                       ch2UpperEnable != other.ch2UpperEnable ||
                       ch2UpperLimit != other.ch2UpperLimit ||
                       ch2SensorEnable != other.ch2SensorEnable ||
                       ch2JudgeSec != other.ch2JudgeSec) {

                return false;
            }

            return true;
        }
    }



    // -------------------------------------------------------------------------------------------
    // Functions
    // -------------------------------------------------------------------------------------------
    public static Arguments createArgument(IDeviceInfo deviceInfo) {
        // Starts from the device's per-channel warning values, then, for a Wss device with warning
        // changes pending, replaces every setting field with the pending ones, so the screen shows
        // the pending values.
        Arguments arguments = new Arguments();

        arguments.deviceInfo = deviceInfo;

        arguments.batteryEnable = deviceInfo.isWarnBatteryEnable();

        arguments.ch1LowerEnable   = deviceInfo.ch1().getWarnLowerEnable();
        arguments.ch1UpperEnable   = deviceInfo.ch1().getWarnUpperEnable();
        arguments.ch1SensorEnable  = deviceInfo.ch1().getWarnSensorEnable();
        arguments.ch1LowerLimit   = deviceInfo.ch1().getWarnLowerLimit();
        arguments.ch1UpperLimit   = deviceInfo.ch1().getWarnUpperLimit();
        arguments.ch1JudgeSec   = deviceInfo.ch1().getWarnJudgeTimeSec();

        arguments.ch2LowerEnable   = deviceInfo.ch2().getWarnLowerEnable();
        arguments.ch2UpperEnable   = deviceInfo.ch2().getWarnUpperEnable();
        arguments.ch2SensorEnable  = deviceInfo.ch2().getWarnSensorEnable();
        arguments.ch2LowerLimit   = deviceInfo.ch2().getWarnLowerLimit();
        arguments.ch2UpperLimit   = deviceInfo.ch2().getWarnUpperLimit();
        arguments.ch2JudgeSec   = deviceInfo.ch2().getWarnJudgeTimeSec();

        if (arguments.deviceInfo.getType() == DeviceInfoType.Wss) {
            // pending is stored for every Wss device, whether or not hasWarningPending is set; the
            // cast relies on the Wss type always being a DeviceInfoWss.
            arguments.pending = ((DeviceInfoWss) arguments.deviceInfo).getPending();

            // Pending warning settings take precedence
            if (arguments.pending.hasWarningPending) {
                arguments.batteryEnable = arguments.pending.warnBattery;

                arguments.ch1LowerEnable   = arguments.pending.ch1WarnLowerEnable;
                arguments.ch1UpperEnable   = arguments.pending.ch1WarnUpperEnable;
                arguments.ch1SensorEnable  = arguments.pending.ch1WarnSensorEnable;
                arguments.ch1LowerLimit   = arguments.pending.ch1WarnLowerValue;
                arguments.ch1UpperLimit   = arguments.pending.ch1WarnUpperValue;
                arguments.ch1JudgeSec   = arguments.pending.ch1WarnJudgeTimeSec;

                arguments.ch2LowerEnable   = arguments.pending.ch2WarnLowerEnable;
                arguments.ch2UpperEnable   = arguments.pending.ch2WarnUpperEnable;
                arguments.ch2SensorEnable  = arguments.pending.ch2WarnSensorEnable;
                arguments.ch2LowerLimit   = arguments.pending.ch2WarnLowerValue;
                arguments.ch2UpperLimit   = arguments.pending.ch2WarnUpperValue;
                arguments.ch2JudgeSec   = arguments.pending.ch2WarnJudgeTimeSec;
            }
        }

        return arguments;
    }
}
