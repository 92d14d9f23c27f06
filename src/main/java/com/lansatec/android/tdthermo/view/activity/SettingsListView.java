/*
 * Renders the settings screen: a sectioned list of a device's current values, plus the toolbar
 * menu and progress dialogs. The constructor inflates the layout, then update turns an IDeviceInfo
 * into one device section and two channel sections of label/value rows and hands them to
 * SettingsListAdapter. Rows are formatted through Stuff.toStr, and some appear only when the
 * device supports them. Menu and back actions go to the Callback. The activity drives the spinner
 * dialog through the show and hide methods, which share the single dialog field.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.IDeviceCh;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.IMinMaxClearTimer;
import com.lansatec.android.tdthermo.model.IVaccineMode;
import com.lansatec.android.tdthermo.model.MinMaxClearTimerMode;
import com.lansatec.android.tdthermo.model.MinMaxClearTimerSetting;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsListView extends ViewBase
{
    /**
     * Supplies the activity and device and receives menu actions; it is set before initView and
     * update run.
     */
    private Callback callback;
    private ListView settingsListView;
    /**
     * Holds the one spinner dialog last shown, if any; each show method replaces it.
     */
    private AlertDialog dialog;

    public SettingsListView(final Callback cb)
    {
        super(cb.activity());
        callback = cb;
        // initView must run before update, since update writes to settingsListView, which initView
        // looks up.
        initView();
        update(callback.deviceInfo());
    }

    public void initView()
    {
        activity.setContentView(R.layout.activity_settings_list);

        setupToolbar();
        activity.setTitle(R.string.setting_list_title);

        settingsListView = activity.findViewById(R.id.settingsListView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        activity.getMenuInflater().inflate(R.menu.settings_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItem supportItem = menu.findItem(R.id.supportInfo);
        // Hides the support item for device types without support info; otherwise the item stays
        // as inflated.
        if (!callback.deviceInfo().getType().isEnableSupportInfo())
        {
            supportItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                callback.onBackActivity();
                break;
            case R.id.supportInfo:
            {
                // The support download starts only after the user confirms in this dialog, because
                // only the OK listener reaches callback.onSupportInfo.
                TDConfirmDialogFragment confirmDialog = TDConfirmDialogFragment.newInstance(App.getAppString(R.string.support_confirm_title), App.getAppString(R.string.support_confirm_message));
                confirmDialog.setOnOkClickListener(new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        callback.onSupportInfo();
                    }
                });
                confirmDialog.show(activity.getFragmentManager(), "confirm_support");
                break;
            }
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    public void update(IDeviceInfo deviceInfo)
    {
        // headers and items are parallel lists: the header at index i titles the row list at index
        // i, so each section adds one of each in the same order.
        List<SettingsListAdapter.Header> headers = new ArrayList<>();
        List<List<SettingsListAdapter.Item>> items = new ArrayList<>();

        { //デバイスの情報
            headers.add(new SettingsListAdapter.Header(activity.getString(R.string.setting_list_section_device)));

            List<SettingsListAdapter.Item> item = new ArrayList<>();

            item.add(new SettingsListAdapter.Item(activity.getString(R.string.name_settings_logger_name), Stuff.toStr.loggerName(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.name_settings_group_name), Stuff.toStr.groupName(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.setting_list_model), Stuff.toStr.model(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.property_serial), Stuff.toStr.serial(deviceInfo)));

            // The registration code, passcode and MAC address rows are added only for Bluetooth
            // devices and the LAN type.
            if (deviceInfo.getType().isBluetoothDevice() || deviceInfo.getType() == DeviceInfoType.Lan) {
                item.add(new SettingsListAdapter.Item(activity.getString(R.string.setting_list_registration_code), Stuff.toStr.regCode(deviceInfo.getSerial())));
                item.add(new SettingsListAdapter.Item(activity.getString(R.string.setting_list_passcode), Stuff.toStr.passcode(deviceInfo)));
                item.add(new SettingsListAdapter.Item(activity.getString(R.string.property_mac_address), deviceInfo.getMacAddr()));
            }

            // The cast to IVaccineMode is done only after the support check passes.
            if (IVaccineMode.isSupportVaccineMode(deviceInfo)){
                item.add(new SettingsListAdapter.Item(activity.getString(R.string.recording_settings_mode), Stuff.toStr.recOperationMode(((IVaccineMode)deviceInfo).getRecOperationMode())));
            }
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.recording_settings_interval), Stuff.toStr.recInterval(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.recording_settings_recording_mode), Stuff.toStr.recMode(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.network_top_upload_interval), Stuff.toStr.uploadInterval(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.setting_list_battery), Stuff.toStr.battery(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.setting_list_battery_warning), Stuff.toStr.warningBatteryEnable(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.detail_settings_temp_unit), Stuff.toStr.temperatureUnit(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.detail_settings_time_diff), Stuff.toStr.timeDiff(deviceInfo)));
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.detail_settings_dst), Stuff.toStr.daylightSaving(deviceInfo)));

            // The reset row reads On if at least one timer setting has a mode other than None, and
            // Off otherwise. For example, modes None and None give Off, and an empty list also
            // gives Off.
            if (IMinMaxClearTimer.isSupportMinMaxClearTimer(deviceInfo)){
                String value = App.getAppString(R.string.off);
                for (MinMaxClearTimerSetting s : ((IMinMaxClearTimer) deviceInfo).getMinMaxClearTimerSettings()){
                    if (s.mode != MinMaxClearTimerMode.None){
                        value = App.getAppString(R.string.on);
                        break;
                    }
                }
                item.add(new SettingsListAdapter.Item(activity.getString(R.string.detail_settings_max_min_reset), value));
            }

            item.add(new SettingsListAdapter.Item(activity.getString(R.string.setting_list_firmware), Stuff.toStr.firmVer(deviceInfo)));

            items.add(item);
        }

        { //ユーザーチャンネル1
            headers.add(new SettingsListAdapter.Header(activity.getString(R.string.setting_list_section_ch1)));

            // Channel index 0 selects ch1; see createChSectionItem.
            List<SettingsListAdapter.Item> item = createChSectionItem(deviceInfo, 0);
            items.add(item);
        }

        //ユーザーチャンネル2
        {
            headers.add(new SettingsListAdapter.Header(activity.getString(R.string.setting_list_section_ch2)));

            List<SettingsListAdapter.Item> item = createChSectionItem(deviceInfo, 1);
            items.add(item);
        }

        // A new adapter is built on each call, so calling update again replaces every row.
        SettingsListAdapter adapter = new SettingsListAdapter(activity, headers, items);
        settingsListView.setAdapter(adapter);
    }

    /**
     * Builds the rows for one channel: chId 0 picks ch1 and any other value picks ch2. The name,
     * sensor warning, upper and lower limit, and adjustment rows always appear. The sensor type
     * row needs a thermocouple device, and the judgement time row appears only when at least one
     * of the three warnings is enabled.
     */
    private List<SettingsListAdapter.Item> createChSectionItem(final IDeviceInfo deviceInfo, int chId)
    {
        IDeviceCh ch;
        if (chId == 0)
        {
            ch = deviceInfo.ch1();
        }
        else
        {
            ch = deviceInfo.ch2();
        }

        List<SettingsListAdapter.Item> item = new ArrayList<>();

        item.add(new SettingsListAdapter.Item(activity.getString(R.string.setting_list_ch_name), Stuff.toStr.chName(ch)));
        if (deviceInfo.hasThermocoupleSensor())
        {
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.sensor_type), Stuff.toStr.sensorType(ch)));
        }
        item.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_sensor_warning), Stuff.toStr.warningSensorEnable(ch)));
        item.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_upper_limit_warning), Stuff.toStr.warningUpperLimit(ch, true)));
        item.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_lower_limit_warning), Stuff.toStr.warningLowerLimit(ch, true)));
        if (ch.getWarnSensorEnable() || ch.getWarnUpperEnable() || ch.getWarnLowerEnable())
        {
            item.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_judgement_time), Stuff.toStr.warningJudgementTime(ch)));
        }
        item.add(new SettingsListAdapter.Item(activity.getString(R.string.setting_list_adjustment), Stuff.toStr.adjustment(ch)));

        return item;
    }

    public void showConnectingMessage()
    {
        // Dismissing first keeps a single spinner on screen when the state moves from connecting
        // to receiving.
        hideConnectingMessage();
        // Not cancelable, so back or an outside touch won't close it; it stays until
        // hideConnectingMessage runs.
        dialog = new SpotsDialog.Builder()
                .setContext(activity)
                .setCancelable(false)
                .setMessage(R.string.message_connecting)
                .build();
        dialog.show();
    }

    public void showReceiveSettingsMessage()
    {
        hideConnectingMessage();
        dialog = new SpotsDialog.Builder()
                .setContext(activity)
                .setCancelable(false)
                .setMessage(R.string.message_receive_settings)
                .build();
        dialog.show();
    }

    public void hideConnectingMessage()
    {
        // Does nothing when no dialog has been shown yet.
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    /**
     * Implemented by SettingsListActivity. deviceInfo is read both when the rows are built and
     * each time the menu is prepared.
     */
    public interface Callback
    {
        AppCompatActivity activity();

        IDeviceInfo deviceInfo();

        void onSupportInfo();

        void onBackActivity();
    }
}
