/*
 * Shows and edits the detail settings of one logger: Bluetooth lock and passcode, time offset and
 * DST, time-sync mode and SNTP host, upload target, temperature unit and up to two min/max
 * auto-reset times. Two snapshots are built from the device by createArgument: original for
 * comparison and settings for edits. initView binds widgets once, and update rebuilds both
 * snapshots and wires listeners. Each edit writes into settings and calls updateValue, which
 * redraws every row from settings. Apply sets the modify flags by comparing settings with original
 * and passes settings to the callback. The constructor must run initView before update, because
 * update uses the widgets it binds.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssPendingEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.IMinMaxClearTimer;
import com.lansatec.android.tdthermo.model.ITimeSyncSettings;
import com.lansatec.android.tdthermo.model.MinMaxClearTimerMode;
import com.lansatec.android.tdthermo.model.MinMaxClearTimerSetting;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.model.TimeSyncMode;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.filter.HostNameInputFilter;
import com.lansatec.android.tdthermo.view.fragment.widget.BlePasscodeInputDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class DetailSettingsView extends ViewBase {

    //======================================================================================
    // public classes
    //======================================================================================
    public interface Callback {
        /**
         * Read by the constructor to build the first snapshots and to render; the same device is
         * also what update receives here.
         */
        public IDeviceInfo deviceInfo();
        public AppCompatActivity activity();
        /**
         * Receives the view's own settings object, not a copy, after onApplyButtonClicked has set
         * its modify flags and normalised its values.
         */
        public void onApply(Arguments param);
        public void onBackActivity();
    }

    /**
     * Holds one snapshot of editable settings. A field keeps its initializer default when the
     * device does not implement the interface that supplies it; for example, port stays 80 unless
     * the device is a DeviceInfoBle7xA.
     */
    public static class Arguments {
        public IDeviceInfo deviceInfo;
        /**
         * Zero means no passcode: getPasscode returns an empty string, updateValue shows the
         * "none" label, and Apply rejects it while the lock is on.
         */
        public long passcode;
        public boolean isBleLocled;
        /**
         * Whole minutes; createArgument derives it from seconds, so 32400 s becomes 540.
         */
        public int timeDiffMinute;
        public boolean isDst;
        /**
         * createArgument replaces a zero bias with 60, so this is never 0 after that method.
         */
        public int dstBiasMinute;
        public String sendTo;
        public int uploadRootCerNum = 0;
        public int port = 80;
        public TimeSyncMode timeSyncMode = TimeSyncMode.WebStorage;
        public String sntpServer = "";
        /**
         * These four flags are only computed in onApplyButtonClicked; in a fresh snapshot they are
         * false.
         */
        public boolean isModifyPasscode;
        public boolean isModifyUploadInfo;
        public boolean isModifyTimeInfo;
        public boolean isModifyTemperatureUnit;
        /**
         * Set only for Wss devices and null otherwise; showTimeDiffSelectDialog reads it only on
         * the Wss path.
         */
        public WssPendingEntity pending;
        /**
         * Entries carry hour and minute already shifted by the device's time offset and DST, so
         * the pickers show local times.
         */
        public ArrayList<MinMaxClearTimerSetting> minMaxResetSettings = new ArrayList();
        public boolean isCelsius;

        /**
         * Returns the empty string for zero and the Stuff.toStr.passcode form otherwise; the
         * passcode dialog receives this as its initial text.
         */
        public String getPasscode(){
            if (passcode == 0){
                return "";
            }
            return Stuff.toStr.passcode(passcode);
        }
    }

    //======================================================================================
    // private properties
    //======================================================================================
    private LinearLayout backgroundLayout;
    private LinearLayout blePasscodeContainer;
    private Switch bleLockSwitch;
    private TextView blePasscodeTextView;
    private LinearLayout timeDiffContainer;
    private TextView timeDiffTextView;
    private Switch dstSwitch;
    private TextView deviceTimeTextView;
    private TextView sendToTextView;
    private LinearLayout sendToContainer;
    private TextView tempUnitTextView;
    private LinearLayout tempUnitContainer;
    private LinearLayout tempUnitContainerRow;
    private Button applyButton;
    private LinearLayout informationContainer;
    private LinearLayout messageContainer;
    /**
     * True while the applying overlay is shown; dispatchTouchEvent and onKeyDown read it to block
     * input.
     */
    private boolean isMessageViewVisible = false;
    private LinearLayout securityContainer;
    private LinearLayout sendToWholeContainer;
    private LinearLayout minMaxResetTimeSettingsContainer;
    private TextView resetTime1TextView;
    private TextView resetTime2TextView;
    private Switch resetTime1Switch;
    private Switch resetTime2Switch;
    private LinearLayout timeSyncModeLayout;
    private LinearLayout sntpServerLayout;
    private Spinner timeSyncModeSpinner;
    private EditText sntpServerEditText;
    private Callback callback;
    /**
     * Baseline from the device, never edited by the UI; onApplyButtonClicked compares settings
     * against it to decide what changed.
     */
    private Arguments original;
    /**
     * Working copy that every listener and dialog mutates; update replaces it, discarding edits
     * not yet applied.
     */
    private Arguments settings;

    //======================================================================================
    // public methods
    //======================================================================================
    public static Arguments createArgument(IDeviceInfo di) {
        Arguments param = new Arguments();
        param.deviceInfo = di;
        param.passcode = di.getPasscode();
        param.isBleLocled = di.isBluetoothLock();
        // Seconds to minutes by integer division; a 19800 s offset gives 330.
        param.timeDiffMinute = (int)(di.getTimeDiffSec() / 60);
        param.isDst = di.isDst();
        param.dstBiasMinute = (int)(di.getDstBiasSec() / 60);
        // A device bias of 0 would make the DST toggle meaningless, so 60 minutes is used instead.
        if (param.dstBiasMinute == 0){
            param.dstBiasMinute = 60;
        }
        param.sendTo = di.uploadInfo().getSendTo();
        param.isCelsius = di.isCelsiusMode();
        param.isModifyPasscode = false;
        param.isModifyUploadInfo = false;
        param.isModifyTemperatureUnit = false;
        // Only Wss devices expose pending changes; the cast relies on the type check.
        if( param.deviceInfo.getType() == DeviceInfoType.Wss ){
            param.pending = ((DeviceInfoWss) param.deviceInfo).getPending();
        }
        if (di instanceof ITimeSyncSettings) {
            ITimeSyncSettings d = (ITimeSyncSettings) di;
            param.timeSyncMode = d.getTimeSyncMode();
            param.sntpServer = d.getSntpServer();
        }
        if (di instanceof DeviceInfoBle7xA) {
            DeviceInfoBle7xA d = (DeviceInfoBle7xA) di;
            param.uploadRootCerNum = d.uploadRootCerNum;
            param.port = d.uploadSendToPort;
        }
        if (di instanceof IMinMaxClearTimer) {
            // Each device entry is copied and the copy's hour and minute are replaced with the
            // offset-applied values; the list holds those copies, and the device's own entries are
            // not written here.
            Iterator resetSettingsIterator = ((IMinMaxClearTimer) di).getMinMaxClearTimerSettings().iterator();

            while(resetSettingsIterator.hasNext()) {
                MinMaxClearTimerSetting resetSetting = (MinMaxClearTimerSetting)resetSettingsIterator.next();
                MinMaxClearTimerSetting resetSettingWithTimezone = resetSetting.copy();
                Stuff.HourAndMinute hourAndMinute = Stuff.applyTimezoneOffset(resetSetting.hour, resetSetting.minutes, di.getTimeDiffSec(), di.isDst());
                resetSettingWithTimezone.hour = hourAndMinute.hour;
                resetSettingWithTimezone.minutes = hourAndMinute.minute;
                param.minMaxResetSettings.add(resetSettingWithTimezone);
            }
        }
        return param;
    }

    public DetailSettingsView(Callback callback){
        super(callback.activity());
        this.callback = callback;
        // Set before initView because initView reads original.deviceInfo to hide unsupported
        // sections; update later replaces it again.
        this.original = DetailSettingsView.createArgument(callback.deviceInfo());

        initView();
        update(this.callback.deviceInfo());
    }

    /**
     * Binds every widget and hides sections the device does not support. It runs once, from the
     * constructor, and must run before update or updateValue touches any widget field.
     */
    public void initView(){
        activity.setContentView(R.layout.activity_detail_settings);
        setupToolbar();
        activity.setTitle(R.string.setting_menu_detail);

        blePasscodeContainer = (LinearLayout) activity.findViewById(R.id.blePasscodeContainer);
        bleLockSwitch = (Switch) activity.findViewById(R.id.bleLockSwitch);
        blePasscodeTextView = (TextView) activity.findViewById(R.id.blePasscodeTextView);
        timeSyncModeLayout = (LinearLayout) activity.findViewById(R.id.timeSyncModeLayout);
        timeSyncModeSpinner = (Spinner) activity.findViewById(R.id.timeSyncModeSpinner);
        sntpServerLayout = (LinearLayout) activity.findViewById(R.id.sntpServerLayout);
        sntpServerEditText = (EditText) activity.findViewById(R.id.sntpServerEditText);
        timeDiffTextView = (TextView) activity.findViewById(R.id.timeDiffTextView);
        timeDiffContainer = (LinearLayout) activity.findViewById(R.id.timeDiffContainer);
        dstSwitch = (Switch) activity.findViewById(R.id.dstSwitch);
        deviceTimeTextView = (TextView) activity.findViewById(R.id.deviceTimeTextView);
        minMaxResetTimeSettingsContainer = (LinearLayout) activity.findViewById(R.id.minMaxResetSettingsContainer);
        resetTime1TextView = (TextView) activity.findViewById(R.id.resetTimeSetting1TextView);
        resetTime1Switch = (Switch) activity.findViewById(R.id.resetTimeSetting1Switch);
        resetTime2TextView = (TextView) activity.findViewById(R.id.resetTimeSetting2TextView);
        resetTime2Switch = (Switch) activity.findViewById(R.id.resetTimeSetting2Switch);
        sendToTextView = (TextView) activity.findViewById(R.id.sendToTextView);
        sendToContainer = (LinearLayout) activity.findViewById(R.id.sendToContainer);
        tempUnitContainer = (LinearLayout) activity.findViewById(R.id.tempUnitContainer);
        tempUnitContainerRow = (LinearLayout) activity.findViewById(R.id.tempUnitContainerRow);
        tempUnitTextView = (TextView) activity.findViewById(R.id.tempUnitTextView);
        // Limits the SNTP host field to host-name input of at most 64 characters, as enforced by
        // HostNameInputFilter.
        HostNameInputFilter f = new HostNameInputFilter(64);
        sntpServerEditText.setFilters(new InputFilter[]{f});
        applyButton = (Button) activity.findViewById(R.id.applyButton);
        informationContainer = (LinearLayout) activity.findViewById(R.id.informationContainer);
        messageContainer = (LinearLayout) activity.findViewById(R.id.messageContainer);
        backgroundLayout = (LinearLayout) activity.findViewById(R.id.settingsContainer);
        securityContainer = (LinearLayout) activity.findViewById(R.id.securityContainer);
        sendToWholeContainer = (LinearLayout) activity.findViewById(R.id.sendToWholeContainer);

        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DetailSettingsView.this.onApplyButtonClicked();
            }
        });

        setupTimeSyncModeSpinner();

        // Starts with the overlay hidden, which also sets full opacity and clears the
        // input-blocking flag.
        hideApplyingMessage();
        // 非対応のパラメータを非表示
        if (!ITimeSyncSettings.isSupportTimeSettings(this.original.deviceInfo)) {
            timeSyncModeLayout.setVisibility(View.GONE);
            deviceTimeTextView.setVisibility(View.GONE);
        }
        // Non-Bluetooth devices cannot use the lock or passcode, so the whole security section is
        // removed.
        if (!original.deviceInfo.getType().isBluetoothDevice()){
            this.hideBleSecurity();
        }
        if( original.deviceInfo.getType() == DeviceInfoType.Wss ){
            this.hideUpdateSendTo();
        }
    }

    /**
     * Fills the spinner with every TimeSyncMode in declaration order. The chosen position is
     * turned back into a mode with valueOf(i), and updateValue selects by toRawValue, so both rely
     * on positions matching raw values.
     */
    private void setupTimeSyncModeSpinner() {
        // SpinnerはTimeSyncModeを使用
        ArrayAdapter<TimeSyncMode> adapter = new ArrayAdapter<>(activity,
            android.R.layout.simple_list_item_1, TimeSyncMode.values());
        timeSyncModeSpinner.setAdapter(adapter);
        timeSyncModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                settings.timeSyncMode = TimeSyncMode.valueOf(i);
                updateValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // 何もしない
            }
        });
    }

    /**
     * Home (the toolbar back arrow) leaves through the callback; every item, handled or not,
     * reports true.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            // ActionBarのBackボタン
            case android.R.id.home:
                callback.onBackActivity();
                return true;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent touchevent) {
        if (isMessageViewVisible){
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isMessageViewVisible) {
                callback.onBackActivity();
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces both snapshots with fresh ones from di, fills the fields, and re-registers
     * listeners on every call; each setOn... call replaces the previous listener. It ends with
     * updateValue so the screen matches the new settings.
     */
    public void update(final IDeviceInfo di){
        this.settings = DetailSettingsView.createArgument(di);
        this.original = DetailSettingsView.createArgument(di);
        // The SNTP host field is filled only here from settings.sntpServer, so later refreshes
        // keep any unapplied typing.
        this.sntpServerEditText.setText(this.settings.sntpServer);

        // ヘッダー部
        updateHeaderContainer(di);

        // BLE PASSCODE
        bleLockSwitch.setChecked(settings.isBleLocled);
        // The listener is attached after setChecked, so the initial state set above only reaches a
        // listener left from an earlier update.
        bleLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                settings.isBleLocled = checked;
                updateValue();
            }
        });
        blePasscodeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlePasscodeInputDialog();
            }
        });

        // TIMEDIFF
        timeDiffContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // di is captured so the dialog can read the device's current offset and, for Wss,
                // its pending value.
                showTimeDiffSelectDialog(di);
            }
        });

        // DST
        dstSwitch.setChecked(settings.isDst);
        dstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDst = isChecked;
                updateValue();
            }
        });

        // sendTo
        sendToContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadToSelectDialog(di);
            }
        });

        //　温度単位
        tempUnitContainerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTempUnitSelectDialog(di);
            }
        });
        int isVisible;
        // The unit row depends on the serial number, not the device type, and visibility is
        // recomputed on each update.
        if (Stuff.canSetTemperatureUnit(di.getSerial())) {
            isVisible = View.VISIBLE;
        } else {
            isVisible = View.GONE;
        }
        tempUnitContainer.setVisibility(isVisible);

        // Auto Reset Settings (Min/Max)
        if (IMinMaxClearTimer.isSupportMinMaxClearTimer(this.settings.deviceInfo)) {
            this.resetTime1TextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (DetailSettingsView.this.settings.minMaxResetSettings.size() > 0) {
                        DetailSettingsView.this.showResetTimeDialig(DetailSettingsView.this.settings.minMaxResetSettings.get(0));
                    }

                }
            });
            this.resetTime1Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (DetailSettingsView.this.settings.minMaxResetSettings.size() > 0) {
                        MinMaxClearTimerSetting setting0 = DetailSettingsView.this.settings.minMaxResetSettings.get(0);
                        // The switch can only produce Everyday or None, so another mode the
                        // device reported is replaced only when the switch state changes.
                        if (b != (setting0.mode != MinMaxClearTimerMode.None)) {
                            setting0.mode = b ? MinMaxClearTimerMode.Everyday : MinMaxClearTimerMode.None;
                        }
                        DetailSettingsView.this.updateValue();
                    }

                }
            });
            this.resetTime2TextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (DetailSettingsView.this.settings.minMaxResetSettings.size() > 1) {
                        DetailSettingsView.this.showResetTimeDialig(DetailSettingsView.this.settings.minMaxResetSettings.get(1));
                    }

                }
            });
            this.resetTime2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (DetailSettingsView.this.settings.minMaxResetSettings.size() > 1) {
                        MinMaxClearTimerSetting setting1 = DetailSettingsView.this.settings.minMaxResetSettings.get(1);
                        // Same guard as row 1: only a real change of switch state rewrites the
                        // mode.
                        if (b != (setting1.mode != MinMaxClearTimerMode.None)) {
                            setting1.mode = b ? MinMaxClearTimerMode.Everyday : MinMaxClearTimerMode.None;
                        }
                        DetailSettingsView.this.updateValue();
                    }

                }
            });
        }

        updateValue();
    }

    //======================================================================================
    // private methods
    //======================================================================================
    private void updateHeaderContainer(final IDeviceInfo di){
        TextView modelTextView = (TextView) activity.findViewById(R.id.modelTextView);
        TextView serialTextView = (TextView) activity.findViewById(R.id.serialTextView);
        TextView deviceNameTextView = (TextView) activity.findViewById(R.id.deviceNameTextView);
        deviceNameTextView.setText(Stuff.toStr.loggerName(di));
        modelTextView.setText(Stuff.toStr.model(di));
        serialTextView.setText(Stuff.toStr.serial(di));
    }

    /**
     * Redraws every value row from settings and is safe to call repeatedly. setChecked and
     * setSelection may fire the listeners, which write back the same values and call this again.
     */
    private void updateValue(){
        int sntpServerVisiblitity = View.GONE;
        String pass;
        if (this.settings.isBleLocled){
            this.blePasscodeContainer.setVisibility(View.VISIBLE);
        }else{
            this.blePasscodeContainer.setVisibility(View.GONE);
        }
        // Passcode 0 shows the "none" string rather than an empty field.
        if (this.settings.passcode == 0){
            pass = App.getAppString(R.string.detail_settings_ble_passcode_none);
        }else {
            pass = this.settings.getPasscode();
        }
        // The SNTP host row is shown only when time settings are supported and SNTP is chosen;
        // otherwise it stays GONE.
        if (ITimeSyncSettings.isSupportTimeSettings(this.settings.deviceInfo)) {
            this.timeSyncModeSpinner.setSelection(this.settings.timeSyncMode.toRawValue());
            if (this.settings.timeSyncMode == TimeSyncMode.SNTP) {
                sntpServerVisiblitity = View.VISIBLE;
            }
        }
        this.sntpServerLayout.setVisibility(sntpServerVisiblitity);
        if (IMinMaxClearTimer.isSupportMinMaxClearTimer(this.settings.deviceInfo)) {
            if (this.settings.minMaxResetSettings.size() > 0) {
                MinMaxClearTimerSetting setting0 = this.settings.minMaxResetSettings.get(0);
                // Zero-padded 24-hour text; hour 7 and minute 5 become "07:05".
                this.resetTime1TextView.setText(String.format("%02d:%02d", setting0.hour, setting0.minutes));
                this.resetTime1Switch.setChecked(setting0.mode != MinMaxClearTimerMode.None);
            }

            if (this.settings.minMaxResetSettings.size() > 1) {
                MinMaxClearTimerSetting setting1 = this.settings.minMaxResetSettings.get(1);
                this.resetTime2TextView.setText(String.format("%02d:%02d", setting1.hour, setting1.minutes));
                this.resetTime2Switch.setChecked(setting1.mode != MinMaxClearTimerMode.None);
            }
        } else {
            // Only hidden here and never made visible again; update rebuilds the snapshot, but the
            // device type decides support.
            this.minMaxResetTimeSettingsContainer.setVisibility(View.GONE);
        }
        this.blePasscodeTextView.setText(pass);
        // Minutes go back to seconds for the formatter; 540 becomes 32400.
        this.timeDiffTextView.setText(Stuff.toStr.timeDiff((int)(this.settings.timeDiffMinute * 60)));
        this.dstSwitch.setChecked(this.settings.isDst);
        this.sendToTextView.setText(DetailSettingsMenu.UploadTo.uploadUrl2Label(this.settings.sendTo));
        this.tempUnitTextView.setText(DetailSettingsMenu.TempUnit.getTemperatureUnitString(this.settings));
    }

    /**
     * Shows the device clock as the current Unix time minus the device's reported time difference.
     * It is formatted with the device's own offset plus the DST bias when DST is on; for example,
     * 32400 s plus 3600 s gives 36000 s. It reads the device in the snapshot, not the unapplied
     * edits.
     */
    public void updateDeviceTimeDisplay() {
        if (!ITimeSyncSettings.isSupportTimeSettings(this.settings.deviceInfo)) {
            // 非対応ならば何もしない
            return;
        }
        ITimeSyncSettings d = (ITimeSyncSettings) this.settings.deviceInfo;
        String date = Stuff.toStr.date(
                Stuff.getCurrentUnixtime() - d.getTimeDifference(),
                (long) this.settings.deviceInfo.getTimeDiffSec()
                        + (this.settings.deviceInfo.isDst() ? this.settings.deviceInfo.getDstBiasSec() : 0),
                null);
        String deviceTimeName = App.getAppString(R.string.detail_settings_time_device_time);
        String message = String.format(deviceTimeName, date);
        deviceTimeTextView.setText(message);
    }

    public void hideBleSecurity(){
        securityContainer.setVisibility(View.GONE);
    }

    public void hideUpdateSendTo(){
        // SendToの項目を消す。
        sendToWholeContainer.setVisibility(View.GONE);
    }

    /**
     * Restores full opacity and clears the flag, so touches and Back work again.
     */
    public void hideApplyingMessage(){
        isMessageViewVisible = false;
        informationContainer.setAlpha((float)1.0);
        backgroundLayout.setAlpha((float)1.0);
        messageContainer.setVisibility(View.GONE);
    }

    /**
     * Dims the form to half opacity and sets the flag that makes dispatchTouchEvent and onKeyDown
     * swallow input until hideApplyingMessage runs.
     */
    public void showApplyingMessage(){
        isMessageViewVisible = true;
        ((TextView) activity.findViewById(R.id.labelSerial)).requestFocus();
        informationContainer.setAlpha((float)0.5);
        backgroundLayout.setAlpha((float)0.5);
        messageContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage(ActionException e) {
        final TDErrorDialogFragment errorFragment = TDErrorDialogFragment.newInstance(e);
        errorFragment.show(this.activity.getFragmentManager(), "error_dialog");
    }

    /**
     * Opens the passcode dialog pre-filled with the current passcode text, or empty if it is 0.
     */
    private void showBlePasscodeInputDialog(){
        final BlePasscodeInputDialogFragment dialog = BlePasscodeInputDialogFragment.newInstance(
                activity.getString(R.string.detail_settings_ble_passcode),
                "", settings.getPasscode());
        dialog.setOnOkClickListener(new BlePasscodeInputDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClicked(String tag, String passcode) {
                // A dialog result without a tag is logged and ignored, leaving the passcode
                // unchanged.
                if (tag == null) {
                    LogUtil.w("Tag is null. (onPasswordDialogPositiveButtonClicked)");
                    return;
                }
                try {
                    // The text is read as hexadecimal, so "1A2B" is stored as 6699; unparseable
                    // text is logged and the old value kept.
                    settings.passcode = Long.parseLong(passcode, 16);
                    updateValue();
                } catch(NumberFormatException ex) {
                    LogUtil.w("BLEパスコードの文字列->数値置換に失敗しました。");
                }
            }
        });
        dialog.show(activity.getFragmentManager(), "dialog_fragment");
    }

    /**
     * Lists offset choices and writes the chosen one to settings.timeDiffMinute only when OK is
     * pressed after a row was tapped.
     */
    private void showTimeDiffSelectDialog(IDeviceInfo di){
        // 表示に必要な変数
        Integer pendingTimeDiff = null;
        Integer currentTimeDiff = null;

        // pendingの値をとってくる
        if( di.getType() == DeviceInfoType.Wss ){
            if (settings.pending.hasTimePending){
                // Seconds to minutes by integer division; -18000 s gives -300.
                pendingTimeDiff = settings.pending.timeDiffSec / 60;
            }
            currentTimeDiff = di.getTimeDiffSec() / 60;
        }

        final ArrayAdapter<DetailSettingsMenu.TimeDiff> adapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_list_item_single_choice);
        adapter.addAll(DetailSettingsMenu.TimeDiff.createItems(currentTimeDiff, pendingTimeDiff));
        String title = activity.getString(R.string.detail_settings_time_diff);
        int selectedIndex = DetailSettingsMenu.TimeDiff.getItemIndex(settings.timeDiffMinute);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // The tapped index is kept on the ListView tag until OK. A new dialog has no tag,
                // so OK without a tap changes nothing.
                final ListView listView = ((AlertDialog) dialog).getListView();
                listView.setTag(new Integer(index));
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                final ListView listView = ((AlertDialog)dialog).getListView();
                Integer result = (Integer) listView.getTag();
                if (result != null) {
                    settings.timeDiffMinute = adapter.getItem(result).getTimediffMin();
                    updateValue();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Offers upload targets built from the device's stored URL, with the row for the current
     * settings.sendTo preselected.
     */
    private void showUploadToSelectDialog(IDeviceInfo di){
        final ArrayAdapter<DetailSettingsMenu.UploadTo> adapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_list_item_single_choice);
        adapter.addAll(DetailSettingsMenu.UploadTo.createItems(di.uploadInfo().getSendTo(), di));
        String title = activity.getString(R.string.detail_settings_section_send_to);
        int selectedIndex = DetailSettingsMenu.UploadTo.getItemIndex(settings.sendTo, di);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                final ListView listView = ((AlertDialog) dialog).getListView();
                listView.setTag(new Integer(index));
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final ListView listView = ((AlertDialog)dialog).getListView();
                Integer result = (Integer) listView.getTag();
                // wss.jpとwss.global
                String[] Wss7xAUrls = {
                        App.getAppString(R.string.api_wss_jp_logger_production_7xA),
                        App.getAppString(R.string.api_wss_global_logger_production_7xA)
                };
                List<String> wss7xAUrlList = Arrays.asList(Wss7xAUrls);
                if (result != null) {
                    // The two WSS 7xA targets force root certificate number 0 and port 443. Any
                    // other target restores the device's stored certificate number and port, and
                    // only for DeviceInfoBle7xA; other types keep their current values.
                    settings.sendTo = adapter.getItem(result).getUrl();
                    if (wss7xAUrlList.contains(settings.sendTo)) {
                        settings.uploadRootCerNum = 0;
                        settings.port = 443;
                    } else {
                        if (di instanceof DeviceInfoBle7xA) {
                            settings.uploadRootCerNum = ((DeviceInfoBle7xA) di).uploadRootCerNum;
                            settings.port = ((DeviceInfoBle7xA) di).uploadSendToPort;
                        }
                    }
                    updateValue();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Edits the given entry in place; it is an element of settings.minMaxResetSettings, so the
     * change lands in the working snapshot, and updateValue redraws both rows.
     */
    private void showResetTimeDialig(final MinMaxClearTimerSetting setting) {
        Calendar calendar = Calendar.getInstance();
        int hour = setting.hour;
        int minute = setting.minutes;
        // The final true selects 24-hour mode, matching the "%02d:%02d" text in updateValue.
        TimePickerDialog dialog = new TimePickerDialog(this.activity, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                setting.hour = hour;
                setting.minutes = minute;
                DetailSettingsView.this.updateValue();
            }
        }, hour, minute, true);
        dialog.show();
    }

    private void showTempUnitSelectDialog(IDeviceInfo di){
        final ArrayAdapter<DetailSettingsMenu.TempUnit> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice);
        adapter.addAll(DetailSettingsMenu.TempUnit.createItems());
        String title = activity.getString(R.string.detail_settings_section_temp_unit);
        // The preselected row is derived from the boolean: true maps to CELSIUS and false to
        // FAHRENHEIT.
        TdChType type = TdChType.CELSIUS;
        if( !settings.isCelsius){
            type = TdChType.FAHRENHEIT;
        }
        int selectedIndex = DetailSettingsMenu.TempUnit.getItemIndex(type);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                final ListView listView = ((AlertDialog) dialog).getListView();
                listView.setTag(new Integer(index));
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final ListView listView = ((AlertDialog)dialog).getListView();
                Integer result = (Integer) listView.getTag();
                if (result != null) {
                    // Any choice whose type is not CELSIUS is stored as Fahrenheit.
                    settings.isCelsius = adapter.getItem(result).getType() == TdChType.CELSIUS;
                    updateValue();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Validates the working snapshot and sets its modify flags; any validation failure shows an
     * error and returns before onApply is called.
     */
    private void onApplyButtonClicked(){
        if (settings.isBleLocled){
            if (settings.passcode == 0){
                showErrorMessage(activity.getString(R.string.detail_settings_message_ble_passcode_required));
                return;
            }
        } else{
            // With the lock off the passcode is cleared, so an original non-zero passcode sets
            // isModifyPasscode to true.
            settings.passcode = 0;
        }

        settings.isModifyPasscode = !(original.passcode == settings.passcode);
        // Only offset and DST count here; time-sync mode and SNTP host changes leave this flag
        // unchanged.
        settings.isModifyTimeInfo = (original.timeDiffMinute != settings.timeDiffMinute)
                                    || (original.isDst != settings.isDst);

        // SNTP
        EditText sntpServerEditText = this.sntpServerEditText;
        if (sntpServerEditText != null) {
            String sntpServer = sntpServerEditText.getText().toString();
            // The host text is copied only in SNTP mode, where empty text is rejected; in other
            // modes settings.sntpServer keeps its snapshot value.
            if (settings.timeSyncMode == TimeSyncMode.SNTP) {
                if (sntpServer.isEmpty()) {
                    showErrorMessage(activity.getString(R.string.detail_settings_time_sync_sntp_empty_message));
                    return;
                }
                settings.sntpServer = sntpServer;
            }
        }

        settings.isModifyUploadInfo = !(original.sendTo.equals(settings.sendTo));
        if( settings.isModifyUploadInfo ){
            settings.sendTo = settings.sendTo.replace("http://","");
        }

        settings.isModifyTemperatureUnit = !(original.isCelsius == settings.isCelsius);

        // settings itself is handed over, so the callback sees later edits if it keeps the
        // reference.
        callback.onApply(settings);
    }
}
