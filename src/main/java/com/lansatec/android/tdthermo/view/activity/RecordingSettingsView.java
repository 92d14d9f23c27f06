/*
 * Builds and drives the recording-settings screen for one logger. The constructor snapshots the
 * device into an Arguments value, initView inflates the layout and wires the action,
 * operation-mode, interval, recording-mode and sensor spinners, and update selects each value from
 * that snapshot. Spinner listeners reshape the form: they show or hide rows by action and rebuild
 * the interval list by operation mode, while the start-date picker stores its choice in
 * selectedRecStartDate. Pressing apply stops recording at once, rejects a programmed start whose
 * time has passed, or asks for confirmation and then hands a fresh Arguments built from the UI to
 * the Callback.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssPendingEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.IVaccineMode;
import com.lansatec.android.tdthermo.model.RecOperationMode;
import com.lansatec.android.tdthermo.model.SensorType;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.activity.SpinnerMenuAdapter.ChType;
import com.lansatec.android.tdthermo.view.activity.SpinnerMenuAdapter.RecAction;
import com.lansatec.android.tdthermo.view.activity.SpinnerMenuAdapter.RecInterval;
import com.lansatec.android.tdthermo.view.activity.SpinnerMenuAdapter.RecMode;
import com.lansatec.android.tdthermo.view.activity.SpinnerMenuAdapter.RecOperationModeMenu;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDSimpleDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * View of recording setting.
 */
public class RecordingSettingsView extends ViewBase {
    /**
     * Supplies the activity and device, and receives the start, stop and back requests raised by
     * this screen.
     */
    private Callback callback;
    private LinearLayout informationContainer, messageContainer, backgroundLayout;
    /**
     * Set by showApplyingMessage and cleared by hideApplyingMessage; dispatchTouchEvent and
     * onKeyDown read it so that input is held back while an apply is in progress.
     */
    private boolean isMessageViewVisible = false;

    private LinearLayout recOperationModeContainer, actionContainer, recModeContainer, startDateContainer, intervalContainer, ch1SensorContainer, ch2SensorContainer;
    private Spinner recOperationModeSpinner, actionSpinner, recModeSpinner, intervalSpinner, ch1SensorSpinner, ch2SensorSpinner;
    private TextView startDateTextView;
    private Button applyButton;
    /**
     * Start time for a programmed start. It is set only when ProgrammedStart is chosen or the
     * picker's OK is pressed, and it is read only on that path, so it can be null while another
     * action is selected.
     */
    private Date selectedRecStartDate;

    // Preserve the object
    private Arguments original;

    /**
     * Kept so that update and the listeners can map a value to its spinner position;
     * intervalAdapter is replaced whenever the operation mode changes, so always read the field
     * rather than holding an older reference.
     */
    SpinnerMenuAdapter recOperationModeAdapter, intervalAdapter, modeAdapter, ch1sensorAdapter, ch2sensorAdapter;

    /**
     * Order matters: original must exist before initView, which reads its type and device to
     * decide which rows to build, and update must follow initView because it selects items in the
     * adapters that initView creates.
     */
    public RecordingSettingsView( final Callback callback)
    {
        super( callback.activity());
        this.callback = callback;
        this.original = createArgument(callback.deviceInfo());
        initView();
        update( original);
    }

    /**
     * activity and deviceInfo are read during construction, onRecStart and onRecStop come from the
     * apply-button flow, and onBackActivity comes from the home item and the back key.
     */
    public interface Callback {
        AppCompatActivity activity();
        IDeviceInfo deviceInfo();
        void onRecStart( Arguments arguments);
        void onRecStop();
        void onBackActivity();
    }

    /**
     * Plain value carrying recording settings in both directions: createArgument fills it from a
     * device and getSelectedSettings fills it from the UI. Sensor codes default to empty and the
     * operation mode to Normal, which are the values kept when the device lacks thermocouple or
     * vaccine support.
     */
    public static class Arguments
    {
        public long serial; // Serial number of logger
        public String loggerName;
        public boolean isImmediateStartMode;
        public int recIntervalSec;	// In seconds
        public boolean isEndless;
        /**
         * Seconds since the epoch; 0 means no programmed start, which is the value set for
         * immediate start and for stop.
         */
        public long recStartUnixtime;
        public String ch1Sensor = "";
        public String ch2Sensor = "";
        public int lcd;
        /**
         * Set only by createArgument; settings built from the UI leave it null.
         */
        public IDeviceInfo deviceInfo;
        public DeviceInfoType deviceInfoType;
        /**
         * Present only for WSS devices; update reads it for the pending interval and the pending
         * operation mode.
         */
        public WssPendingEntity pending;
        public RecOperationMode recOperationMode = RecOperationMode.Normal;
    }

    /**
     * Create Arguments from IDeviceInfo
     */
    static public Arguments createArgument( IDeviceInfo deviceInfo)
    {
        // Always starts in immediate-start mode with recStartUnixtime left at 0; the interval,
        // endless flag and lcd are copied from the device unchanged.
        Arguments result = new Arguments();

        result.serial = deviceInfo.getSerial();
        result.loggerName = Stuff.toStr.loggerName(deviceInfo);
        result.isImmediateStartMode = true;
        result.isEndless = deviceInfo.isRecModeEndless();
        result.recIntervalSec = deviceInfo.getRecIntervalSec();
        result.lcd = deviceInfo.getLcd();

        // Sensor codes are filled only for thermocouple models; any other serial keeps the empty
        // default, so ch1Sensor and ch2Sensor stay "".
        if ( Stuff.hasThermocoupleSensor( result.serial))
        {	// In case of "Thermocouple Equipped Model"
            result.ch1Sensor = toChTypeCode( deviceInfo.ch1().getSensorType());
            result.ch2Sensor = toChTypeCode( deviceInfo.ch2().getSensorType());
        }
        // The cast holds because the type is checked first; pending is assigned only for WSS
        // devices, and update reads it only under the same type check.
        if (deviceInfo.getType() == DeviceInfoType.Wss) {
            result.pending = ((DeviceInfoWss) deviceInfo).getPending();
        }
        // The IVaccineMode cast relies on isSupportVaccineMode; devices without that support keep
        // RecOperationMode.Normal.
        if (IVaccineMode.isSupportVaccineMode(deviceInfo)) {
            result.recOperationMode = ((IVaccineMode) deviceInfo).getRecOperationMode();
        }
        result.deviceInfoType = deviceInfo.getType();
        result.deviceInfo = deviceInfo;

        return result;
    }

    /**
     * Translate Type of Sensor to character.
     */
    static public String toChTypeCode( SensorType sensorType)
    {
        // Maps each thermocouple sensor type to a one-letter code. Null and any type not listed
        // map to the empty string, which matches the Arguments default.
        if ( sensorType == null)
            return "";

        switch ( sensorType) {
            case TypeK:
                return "K";
            case TypeJ:
                return "J";
            case TypeT:
                return "T";
            case TypeE:
                return "E";
            case TypeS:
                return "S";
            case TypeR:
                return "R";
            default:
                return "";
        }
    }

    /**
     * Inflates the layout, caches every widget and builds the spinners in this order: action,
     * operation mode, interval, recording mode, then sensors. The listeners attached here call
     * back into updateViewByRecAction and updateViewByRecOperationMenu.
     */
    public void initView()
    {
        activity.setContentView(R.layout.activity_recording_settings);

        setupToolbar();
        activity.setTitle( R.string.setting_menu_record);

        // --Make reference
        recOperationModeContainer = (LinearLayout)activity.findViewById( R.id.recOperationModeContainer);
        recOperationModeSpinner = (Spinner)activity.findViewById( R.id.recOperationModeSpinner);
        actionContainer = (LinearLayout)activity.findViewById( R.id.actionContainer);
        actionSpinner = (Spinner)activity.findViewById( R.id.actionSpinner);
        startDateContainer = (LinearLayout)activity.findViewById( R.id.startDateContainer);
        startDateTextView = (TextView)activity.findViewById( R.id.startDateTextView);
        intervalContainer = (LinearLayout)activity.findViewById	( R.id.intervalContainer);
        intervalSpinner = (Spinner)activity.findViewById( R.id.intervalSpinner);
        recModeContainer = (LinearLayout)activity.findViewById( R.id.recModeContainer);
        recModeSpinner = (Spinner)activity.findViewById( R.id.recModeSpinner);
        ch1SensorContainer = (LinearLayout)activity.findViewById( R.id.ch1SensorContainer);
        ch1SensorSpinner = (Spinner)activity.findViewById( R.id.ch1SensorSpinner);
        ch2SensorContainer = (LinearLayout)activity.findViewById( R.id.ch2SensorContainer);
        ch2SensorSpinner = (Spinner)activity.findViewById( R.id.ch2SensorSpinner);
        applyButton = (Button)activity.findViewById( R.id.applyButton);
        informationContainer = (LinearLayout)activity.findViewById( R.id.informationContainer);
        messageContainer = (LinearLayout)activity.findViewById( R.id.messageContainer);
        backgroundLayout = (LinearLayout)activity.findViewById( R.id.settingsContainer);

        // Starts with the message hidden and full opacity, which also clears isMessageViewVisible.
        hideApplyingMessage();

        // --Register click listener
        // Set 'Action' spinner
        final SpinnerMenuAdapter actionAdapter = new SpinnerMenuAdapter(SpinnerMenuAdapter.RecAction.values());
        actionSpinner.setAdapter(actionAdapter);
        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight onto RecAction.values() because the adapter was built
                // from that same array, in the same order.
                RecAction action = RecAction.values()[position];
                updateViewByRecAction(action);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // WSS devices never see the action row, so the user cannot change the action spinner for
        // them.
        if (original.deviceInfoType == DeviceInfoType.Wss) {
            actionContainer.setVisibility(View.GONE);
        }

        // Set 'Operation mode' spinner
        if (IVaccineMode.isSupportVaccineMode(original.deviceInfo)) {
            recOperationModeAdapter = new SpinnerMenuAdapter(SpinnerMenuAdapter.RecOperationModeMenu.values());
            recOperationModeSpinner.setAdapter(recOperationModeAdapter);
            recOperationModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the same position-to-enum mapping as the action spinner; each change
                    // rebuilds the interval list.
                    RecOperationModeMenu menu = RecOperationModeMenu.values()[position];
                    updateViewByRecOperationMenu(menu);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            recOperationModeContainer.setVisibility(View.GONE);
        }

        // Set 'Interval' spinner.
        if (IVaccineMode.isSupportVaccineMode(original.deviceInfo)) {
            if (original.recOperationMode == RecOperationMode.Normal) {
                updateRecIntervalAdapter(RecOperationModeMenu.Normal);
            } else {
                updateRecIntervalAdapter(RecOperationModeMenu.Vaccine);
            }
        } else {
            intervalAdapter = new SpinnerMenuAdapter( RecInterval.values());
            intervalSpinner.setAdapter( intervalAdapter);
        }

        // Set 'Recording mode' spinner
        RecMode[] recModes = RecMode.values();
        // setDeviceType changes the shared enum constants themselves, since values() returns the
        // same constants in a new array, so every other user of RecMode sees this device type too.
        int devType = AppCommon.Sa_Get_DeviceType(callback.deviceInfo().getSerial());
        for (int i = 0; i < recModes.length; i++) {
            recModes[i].setDeviceType(devType);
        }
        modeAdapter = new SpinnerMenuAdapter(recModes);
        recModeSpinner.setAdapter( modeAdapter);

        // Set 'CH1 sensor' and 'CH2 sensor' spinner
        if ( hasThermocoupleSensor())
        {
            // Set CH1 sensor
            ch1sensorAdapter = new SpinnerMenuAdapter( ChType.values());
            ch1SensorSpinner.setAdapter( ch1sensorAdapter);
            // Set CH2 sensor
            ch2sensorAdapter = new SpinnerMenuAdapter( ChType.values());
            ch2SensorSpinner.setAdapter( ch2sensorAdapter);
            // Show it
            ch1SensorContainer.setVisibility( View.VISIBLE);
            ch2SensorContainer.setVisibility( View.VISIBLE);
        }
        else {
            // Hide it
            ch1SensorContainer.setVisibility( View.GONE);
            ch2SensorContainer.setVisibility( View.GONE);
        }

        // For start date button
        startDateContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Show DateTimePicker
                showRecStartDateDialog( selectedRecStartDate, getMaxRecStartDate());
            }
        });

        // For apply button
        applyButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onApplyButtonSelected();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item)
    {
        // Only the toolbar home item navigates back, but every item, handled or not, is reported
        // as consumed.
        switch ( item.getItemId()) {
            case android.R.id.home:
                callback.onBackActivity();
                break;
        }

        return true;
    }

    /**
     * Prohibit touch operation while the applying message is appearing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent touchevent) {
        if( isMessageViewVisible)
            return true;
        else
            return false;
    }

    /**
     * Go back unless the applying message is appearing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always reported as handled, even while applying, and it navigates only
        // when no message is shown; every other key returns false.
        boolean ret = false;
        switch( keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if( isMessageViewVisible == false) {
                    callback.onBackActivity();
                }
                // Prohibit going to next operation
                ret = true;
                break;
        }
        return ret;
    }

    /**
     * Builds a fresh picker each time. The minimum and the default are both the current selection,
     * so the picker cannot go earlier than it, and the maximum comes from getMaxRecStartDate.
     */
    private void showRecStartDateDialog( Date defaultDateTime, Date maxDateTime) {
        // Get/create dialog itself. (This is Fragment)
        SwitchDateTimeDialogFragment dateTimeFragment;
        dateTimeFragment = SwitchDateTimeDialogFragment.newInstance (
                activity.getString( R.string.recording_settings_start_date),
                activity.getString( R.string.ok),
                activity.getString( R.string.cancel)
        );

        // Init format
        dateTimeFragment.startAtTimeView();
        dateTimeFragment.set24HoursMode( true);
        dateTimeFragment.setMinimumDateTime( defaultDateTime);
        dateTimeFragment.setMaximumDateTime( maxDateTime);
        dateTimeFragment.setDefaultDateTime( defaultDateTime);
        dateTimeFragment.setTimeZone( TimeZone.getDefault());

        try {
            // The month-and-day format is optional; if the library rejects the pattern, the picker
            // keeps its own format.
            dateTimeFragment.setSimpleDateMonthAndDayFormat(
                    new SimpleDateFormat(
                            activity.getString( R.string.datetime_format_month_and_day),
                            Locale.getDefault()));
        } catch ( SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
            // Do nothing
        }

        // Event when button clicked
        dateTimeFragment.setOnButtonClickListener(
                new SwitchDateTimeDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Date date) {
                        // Only OK stores the date and refreshes its label; cancel leaves the
                        // previous value in place.
                        selectedRecStartDate = date;
                        updateRecStartContainer();
                    }
                    @Override
                    public void onNegativeButtonClick(Date date) {
                        // Do nothing
                    }
                });

        dateTimeFragment.show( activity.getSupportFragmentManager(), "dialog_time");
    }

    /**
     * It updates each view besides this information with view model.
     */
    public void update( Arguments arguments) {
        // Selects each spinner from the given arguments, then resets the visible rows to the
        // immediate-start layout. It assumes initView has run, because it uses intervalAdapter,
        // modeAdapter and, when vaccine mode is supported, recOperationModeAdapter.
        updateHeaderContainer(arguments.serial, arguments.loggerName);

        // Set 'Interval' value
        RecInterval recInterval = RecInterval.valueOf(arguments.recIntervalSec);
        // The position is looked up in whichever interval adapter is current, so on a vaccine
        // device the one-hour entry is not in the list.
        int position = intervalAdapter.getPosition(recInterval);
        intervalSpinner.setSelection(position);

        // Set pending recording interval and applied recording interval to reflect on Menu apply view dialog.
        Integer pendingRecIntervalSec = null;
        Integer appliedRecIntervalSec = null;
        // For WSS devices the applied interval is always recorded, and the pending one only when a
        // recording start is pending; for other devices both stay null.
        if (arguments.deviceInfo.getType() == DeviceInfoType.Wss) {
            if (arguments.pending.hasRecStartPending) {
                pendingRecIntervalSec = arguments.pending.recIntervalSec;
            }
            appliedRecIntervalSec = arguments.recIntervalSec;
        }
        RecOperationMode recOperationMode = arguments.recOperationMode;
        RecOperationMode pendingRecOperationMode = null;

        // These are static fields on the enum, shared by every RecInterval constant rather than
        // held per spinner; assigning null clears them for non-WSS devices.
        RecInterval.appliedValue = appliedRecIntervalSec;
        RecInterval.pendingValue = pendingRecIntervalSec;

        /**
         * Set 'Operation mode' and 'Pending operation mode'.
         */
        if (IVaccineMode.isSupportVaccineMode(original.deviceInfo)) {
            RecOperationModeMenu menu = RecOperationModeMenu.getMenu(recOperationMode);
            int recOperationModePosition = recOperationModeAdapter.getPosition(menu);

            /**
             * Select operation mode.
             */
            recOperationModeSpinner.setSelection(recOperationModePosition);

            /**
             * Get pending operation mode and set it.
             */
            if (arguments.deviceInfo.getType() == DeviceInfoType.Wss) {
                // A pending operation mode is taken only when both a warning and a recording start
                // are pending; otherwise pendingValue is set to null.
                if (arguments.pending.hasWarningPending && arguments.pending.hasRecStartPending) {
                    pendingRecOperationMode = arguments.pending.recOperationMode;
                }
            }
            RecOperationModeMenu.appliedValue = recOperationMode;
            RecOperationModeMenu.pendingValue = pendingRecOperationMode;
        }

        // Set 'Recording mode' value
        RecMode recMode;
        // The boolean maps onto the two recording modes: true selects Endless and false selects
        // Onetime.
        if( arguments.isEndless) {
            recMode = RecMode.Endless;
        } else {
            recMode = RecMode.Onetime;
        }
        int recModePosition = modeAdapter.getPosition( recMode);
        recModeSpinner.setSelection( recModePosition);


        if ( hasThermocoupleSensor()) {
            // Set 'CH1 sensor' value
            ChType ch1Sensor = ChType.valueOfString( arguments.ch1Sensor);
            int ch1SensorPosition = ch1sensorAdapter.getPosition( ch1Sensor);
            ch1SensorSpinner.setSelection( ch1SensorPosition);
            // Set 'CH2 sensor' value
            ChType ch2Sensor = ChType.valueOfString( arguments.ch2Sensor);
            int ch2SensorPosition = ch1sensorAdapter.getPosition( ch2Sensor);
            ch2SensorSpinner.setSelection( ch2SensorPosition);
        }

        // Hide 'Start datetime', 'CH1 sensor' and 'CH2 sensor' view
        updateViewByRecAction( RecAction.ImmediateStart);
    }

    /**
     * It hides "Applying Please wait a moment." message
     */
    public void hideApplyingMessage() {
        // Restores full opacity and clears the flag that holds back touches and back navigation.
        isMessageViewVisible = false;

        informationContainer.setAlpha( 1);
        backgroundLayout.setAlpha( 1);
        messageContainer.setVisibility( View.GONE);
    }

    /**
     * It shows "Applying Please wait a moment." message
     */
    public void showApplyingMessage() {
        // Dims the form to half opacity, shows the message and sets the flag read by
        // dispatchTouchEvent and onKeyDown; call hideApplyingMessage to undo all three.
        isMessageViewVisible = true;

        TextView labelSerial = (TextView)activity.findViewById( R.id.labelSerial);
        labelSerial.requestFocus();

        informationContainer.setAlpha( (float)0.5);
        backgroundLayout.setAlpha( (float)0.5);
        messageContainer.setVisibility( View.VISIBLE);
    }

    @Override
    public void showErrorMessage(ActionException ex) {
        TDErrorDialogFragment.newInstance(ex).show(activity.getFragmentManager(), "error_dialog");
    }

    /**
     * Uses the original serial, so the sensor rows stay fixed for the life of the view.
     */
    private boolean hasThermocoupleSensor() {
        return Stuff.hasThermocoupleSensor( original.serial);
    }

    private void updateHeaderContainer(long serial, final String loggerName) {
        // --Make reference
        TextView modelTextView = (TextView)activity.findViewById( R.id.modelTextView);
        TextView serialTextView = (TextView)activity.findViewById( R.id.serialTextView);
        TextView deviceNameTextView = (TextView)activity.findViewById( R.id.deviceNameTextView);
        // --Set data
        modelTextView.setText( Stuff.toStr.model( serial));
        serialTextView.setText( Stuff.toStr.serial( serial));
        deviceNameTextView.setText( loggerName);
    }

    /**
     * Saves the selected interval before swapping adapters so that the choice survives the
     * rebuild. One hour is the only entry missing from the vaccine list, so it is mapped to 30
     * minutes. For example, with Hr1 selected, switching to Vaccine lands on Min30, and switching
     * back to Normal keeps Min30.
     */
    private void updateViewByRecOperationMenu(RecOperationModeMenu operationMenu) {
        RecInterval selectedRecInterval = (RecInterval) intervalSpinner.getSelectedItem();
        updateRecIntervalAdapter(operationMenu);
        if (operationMenu == RecOperationModeMenu.Vaccine && selectedRecInterval == RecInterval.Hr1) {
            selectedRecInterval = RecInterval.Min30;
        }
        int position = intervalAdapter.getPosition(selectedRecInterval);
        intervalSpinner.setSelection(position);
    }

    /**
     * Replaces intervalAdapter and attaches it to the spinner; choosing an item afterwards is left
     * to the caller, as updateViewByRecOperationMenu and update both do.
     */
    private void updateRecIntervalAdapter(RecOperationModeMenu operationMenu) {
        switch (operationMenu) {
            case Normal:
                intervalAdapter = new SpinnerMenuAdapter( RecInterval.values());
                break;
            case Vaccine:
                // Vaccine mode offers every interval except one hour
                List<RecInterval> intervals = new ArrayList<>();
                for (RecInterval interval : RecInterval.values()) {
                    if (interval != RecInterval.Hr1) {
                        intervals.add(interval);
                    }
                }
                RecInterval[] values = intervals.toArray(new RecInterval[intervals.size()]);
                intervalAdapter = new SpinnerMenuAdapter(values);
                break;
        }
        intervalSpinner.setAdapter( intervalAdapter);
    }

    /**
     * Following information is updated.
     * <ul>
     *  <li>Applying button</li>
     *  <li>Start date container</li>
     *  <li>Interval container</li>
     *  <li>Recording mode container</li>
     *  <li>CH1 sensor container</li>
     *  <li>CH2 sensor container</li>
     * </ul>
     *
     * @see SpinnerMenuAdapter.RecAction
     */
    private void updateViewByRecAction( RecAction recAction) {

        // Set characters about the start (or stop) button.
        String strStart = activity.getString( R.string.recording_settings_recording_start);
        String strStop = activity.getString( R.string.recording_settings_recording_stop);

        // Every row starts hidden, so Stop shows only the relabelled apply button; the sensor rows
        // also require a thermocouple model.
        boolean isShowStartDate = false;
        boolean isShowInterval = false;
        boolean isShowRecMode = false;
        boolean isShowCh1Sensor = false;
        boolean isShowCh2Sensor = false;

        // Decide what one is show or hide and update characters about the recording start button.
        switch( recAction) {
            case ImmediateStart:
                isShowInterval = true;
                isShowRecMode = true;
                isShowCh1Sensor = hasThermocoupleSensor();
                isShowCh2Sensor = hasThermocoupleSensor();

                // Change 'Start' button
                applyButton.setText( strStart);
                break;
            case ProgrammedStart:
                isShowStartDate = true;
                isShowInterval = true;
                isShowRecMode = true;
                isShowCh1Sensor = hasThermocoupleSensor();
                isShowCh2Sensor = hasThermocoupleSensor();

                // Each switch to ProgrammedStart resets the start to five minutes from now,
                // discarding any earlier pick.
                selectedRecStartDate = getDefaultRecStartDate();
                updateRecStartContainer();
                applyButton.setText( strStart);
                break;
            case Stop:
                // Change 'Stop' button
                applyButton.setText( strStop);
                break;
        }

        // ---Actually update UI
        int visibility;

        visibility = ( isShowStartDate ? View.VISIBLE : View.GONE);
        startDateContainer.setVisibility( visibility);
        visibility = ( isShowInterval ? View.VISIBLE : View.GONE);
        intervalContainer.setVisibility( visibility);
        visibility = ( isShowRecMode ? View.VISIBLE : View.GONE);
        recModeContainer.setVisibility( visibility);
        visibility = ( isShowCh1Sensor ? View.VISIBLE : View.GONE);
        ch1SensorContainer.setVisibility( visibility);
        visibility = ( isShowCh2Sensor ? View.VISIBLE : View.GONE);
        ch2SensorContainer.setVisibility( visibility);
    }

    /**
     * Formats with the pattern stored in resources; any exception, including one from an unset
     * date, blanks the label instead of propagating.
     */
    private void updateRecStartContainer() {
        try {
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat( activity.getString( R.string.datetime_format_rec_start));

            startDateTextView.setText(
                    simpleDateFormat.format( selectedRecStartDate));
        } catch ( Exception e) {
            startDateTextView.setText("");
        }
    }

    /**
     * Builds new settings from the original values and the current UI selection.
     */
    private Arguments getSelectedSettings() {
        // Reads the current UI, not original, for operation mode, action, interval, recording
        // mode, start time and sensors; deviceInfo, deviceInfoType and pending are not copied and
        // stay null.
        Arguments newSettings = new Arguments();

        newSettings.serial = original.serial;
        newSettings.loggerName = original.loggerName;
        newSettings.lcd = original.lcd;
        if (IVaccineMode.isSupportVaccineMode(original.deviceInfo)) {
            newSettings.recOperationMode = ((RecOperationModeMenu) recOperationModeSpinner.getSelectedItem()).toMode();
        }
        // isImmediateStartMode is false for both ProgrammedStart and Stop.
        newSettings.isImmediateStartMode = ( actionSpinner.getSelectedItem() == RecAction.ImmediateStart);
        newSettings.recIntervalSec = ((RecInterval) intervalSpinner.getSelectedItem()).toSec();
        newSettings.isEndless = ( recModeSpinner.getSelectedItem() == RecMode.Endless);
        if ( actionSpinner.getSelectedItem() == RecAction.ProgrammedStart) {
            // Integer division drops the sub-second part; for example, 1,700,000,000,123 ms
            // becomes 1,700,000,000 s.
            newSettings.recStartUnixtime = selectedRecStartDate.getTime() / 1000L;	// msec to sec
        }
        else {	// Case ImmediateStart and Stop.
            newSettings.recStartUnixtime = 0;
        }
        if ( hasThermocoupleSensor()) {
            newSettings.ch1Sensor = ((ChType)ch1SensorSpinner.getSelectedItem()).toCode();
            newSettings.ch2Sensor = ((ChType)ch2SensorSpinner.getSelectedItem()).toCode();
        }
        else {
            newSettings.ch1Sensor = "";
            newSettings.ch2Sensor = "";
        }

        return newSettings;
    }

    /**
     * Rebuilding through GregorianCalendar drops seconds and milliseconds; for example, 10:57:42
     * plus five minutes becomes 11:02:00. Both calendars use the default time zone, so the fields
     * carry across unchanged.
     */
    private Date getDefaultRecStartDate() {
        Calendar rightNow = Calendar.getInstance( TimeZone.getDefault());
        rightNow.setTime( new Date());
        rightNow.add( Calendar.MINUTE, + 5);

        return new GregorianCalendar(
                rightNow.get( Calendar.YEAR),
                rightNow.get( Calendar.MONTH),
                rightNow.get( Calendar.DAY_OF_MONTH),
                rightNow.get( Calendar.HOUR_OF_DAY),
                rightNow.get( Calendar.MINUTE)).getTime();
    }

    /**
     * Uses the same minute truncation one year ahead; for example, 10:57:42 today gives 10:57:00
     * on the same date next year, and adding a year to 29 February lands on 28 February.
     */
    private Date getMaxRecStartDate() {
        Calendar rightNow = Calendar.getInstance( TimeZone.getDefault());
        rightNow.setTime( new Date());
        rightNow.add( Calendar.YEAR, + 1);

        return new GregorianCalendar(
                rightNow.get( Calendar.YEAR),
                rightNow.get( Calendar.MONTH),
                rightNow.get( Calendar.DAY_OF_MONTH),
                rightNow.get( Calendar.HOUR_OF_DAY),
                rightNow.get( Calendar.MINUTE)).getTime();
    }

    /**
     * Stop reaches the callback at once, with no confirmation; both kinds of start are checked and
     * confirmed first.
     */
    private void onApplyButtonSelected() {
        // Check which action is selected.
        // ・ Immediate start
        // ・ Programmed start
        // ・ Stop
        RecAction recAction = (RecAction)actionSpinner.getSelectedItem();

        if ( recAction == RecAction.Stop) {
            callback.onRecStop();
            return;
        }

        // Check datetime is valid or not when RecAction.ProgrammedStart.
        // If invalid, show an error dialog.
        if ( recAction == RecAction.ProgrammedStart
                && (new Date()).after( selectedRecStartDate))
        {
            // The date is checked when apply is pressed, not when it is picked: a default set five
            // minutes ahead becomes invalid if the user waits longer than that before applying.
            TDSimpleDialogFragment resultDialog = TDSimpleDialogFragment.newInstance(
                    "", activity.getString( R.string.recording_settings_message_invalid_date));
            resultDialog.show( activity.getFragmentManager(), "invalid_date");
            return;
        }

        // Ask user, are you sure start recording or not?
        TDConfirmDialogFragment dialog = TDConfirmDialogFragment.newInstance(
                "",
                activity.getString( R.string.recording_settings_message_start_confirmation));
        dialog.setOnOkClickListener( new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // If do recording, get settings from UI.
                Arguments arguments = getSelectedSettings();
                // getSelectedSettings runs only after OK, so cancelling the confirmation sends
                // nothing to the callback.
                callback.onRecStart(arguments);
            }
        });
        dialog.show(activity.getFragmentManager(), "start_recording");
    }
}
