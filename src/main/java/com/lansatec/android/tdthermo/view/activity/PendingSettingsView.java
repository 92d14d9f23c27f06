/*
 * Builds and fills the pending-settings layout. initView inflates it, wires the toolbar and apply
 * button, and hides every area, so nothing shows until update is called. update chooses between a
 * no-settings panel and a list; for the list it assembles parallel header and item lists, one
 * header per section, which SettingsListAdapter turns into a sectioned list. User actions leave
 * through Callback: the home button goes to onBackActivity, and the apply button goes to
 * onApplyButtonSelected after a confirmation dialog.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssPendingEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class PendingSettingsView extends ViewBase {

    /**
     * Implemented by the owning activity; activity() supplies the AppCompatActivity passed to
     * ViewBase, which is used for every findViewById and getString here.
     */
    public interface Callback {
        void onBackActivity();
        void onApplyButtonSelected();
        AppCompatActivity activity();
    }

    private Callback callback;

    private LinearLayout containerNoSettings;
    private LinearLayout pendingDateContainer;
    private TextView pendingDateTextView;
    private ListView pendingListView;
    private Button applyButton;

    /**
     * callback.activity() is read before this.callback is assigned, so it must already return a
     * usable activity when the view is constructed.
     */
    public PendingSettingsView(final Callback callback) {
        super(callback.activity());
        this.callback = callback;
        initView();
    }

    public void initView() {
        activity.setContentView(R.layout.activity_pending_settings);
        setupToolbar();
        this.activity.setTitle(R.string.pending_settings_title);

        containerNoSettings = (LinearLayout) activity.findViewById(R.id.containerNoSettings);
        pendingDateContainer = (LinearLayout) activity.findViewById(R.id.pendingDateContainer);
        pendingDateTextView = (TextView) activity.findViewById(R.id.pendingDateTextView);
        pendingListView = (ListView) activity.findViewById(R.id.pendingListView);

        applyButton = (Button) activity.findViewById(R.id.applyButton);
        // The click only opens a confirmation dialog. onApplyButtonSelected runs only if the user
        // presses OK, so dismissing the dialog leaves the pending settings untouched.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TDConfirmDialogFragment dialog = TDConfirmDialogFragment
                        .newInstance("", activity.getString(R.string.pending_settings_message_confirmation));
                dialog.setOnOkClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onApplyButtonSelected();
                    }
                });
                dialog.show(activity.getFragmentManager(), "start_recording");
            }
        });

        // All four areas start hidden, so the screen shows neither the empty message nor a list
        // until update decides which one applies.
        containerNoSettings.setVisibility(View.GONE);
        pendingDateContainer.setVisibility(View.GONE);
        pendingListView.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true, but only the home item
        // triggers navigation.
        if (item.getItemId() == android.R.id.home) {
            callback.onBackActivity();
        }
        return true;
    }

    public void update(DeviceInfoWss diwss) {

        WssPendingEntity pending = diwss.getPending();

        // True when there is no pending record or when all eight has...Pending flags are false.
        // For example, a record with only hasTimePending set gives false here, so the list path
        // runs.
        final boolean hasNoWssPending =
                pending == null ||
                        !(pending.hasNamePending ||
                                pending.hasRecStartPending ||
                                pending.hasRecStopPending ||
                                pending.hasWarningPending ||
                                pending.hasNetworkPending ||
                                pending.hasLcdPending ||
                                pending.hasTemperatureUnitPending ||
                                pending.hasTimePending);

        // The list path needs both diwss.hasWssPending() and at least one flag set, which also
        // guarantees that pending is non-null in the else branch that dereferences it throughout.
        // hasLcdPending counts as pending here, but no section below lists it, so a record with
        // only that flag shows the date and the apply button over an empty list.
        if (!diwss.hasWssPending() || hasNoWssPending) {

            containerNoSettings.setVisibility(View.VISIBLE);
            pendingDateContainer.setVisibility(View.GONE);
            pendingListView.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);

        } else {

            containerNoSettings.setVisibility(View.GONE);
            pendingDateContainer.setVisibility(View.VISIBLE);
            pendingListView.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);

            pendingDateTextView.setText(Stuff.toStr.pendingDate(pending));

            // headers and items are parallel: every section adds one header and then one item
            // list, so headers.get(i) titles items.get(i). Example: with hasNamePending and
            // hasTimePending set, headers holds name and time, and items holds lists of 4 and 2
            // rows.
            List<SettingsListAdapter.Header> headers = new ArrayList<>();
            List<List<SettingsListAdapter.Item>> items = new ArrayList<>();

            // The order of these blocks fixes the section order on screen: recording, name,
            // network, temperature unit, time, then warning.
            if (pending.hasRecStartPending) {
                headers.add(new SettingsListAdapter.Header(activity.getString(R.string.setting_menu_record)));
                List<SettingsListAdapter.Item> sectionItems = new ArrayList<>();

                // The recording section has 2 to 5 rows. Interval and recording mode are always
                // listed; the operation mode is added only for devices that support vaccine mode,
                // and two sensor-type rows only when the serial indicates thermocouple sensors.
                if (diwss.isSupportVaccineMode()) {
                    sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.recording_settings_mode),
                            Stuff.toStr.recOperationMode(pending.recOperationMode)));
                }

                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.recording_settings_interval),
                        Stuff.toStr.recInterval(pending)));

                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.recording_settings_recording_mode),
                        Stuff.toStr.recMode(pending)));
                if (Stuff.hasThermocoupleSensor(diwss.getSerial())) {
                    sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.pending_settings_ch1_sensor),
                            Stuff.toStr.ch1SensorType(pending)));
                    sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.pending_settings_ch2_sensor),
                            Stuff.toStr.ch2SensorType(pending)));
                }
                items.add(sectionItems);
            }

            // The name section always has four rows: logger, group and both channel names.
            if (pending.hasNamePending) {
                headers.add(new SettingsListAdapter.Header(activity.getString(R.string.setting_menu_name)));
                List<SettingsListAdapter.Item> sectionItems = new ArrayList<>();
                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.name_settings_logger_name),
                        Stuff.toStr.loggerName(pending)));
                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.name_settings_group_name),
                        Stuff.toStr.groupName(pending)));
                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.name_settings_ch1_name),
                        Stuff.toStr.ch1Name(pending)));
                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.name_settings_ch2_name),
                        Stuff.toStr.ch2Name(pending)));
                items.add(sectionItems);
            }

            if (pending.hasNetworkPending) {
                headers.add(new SettingsListAdapter.Header(activity.getString(R.string.setting_menu_network)));
                List<SettingsListAdapter.Item> sectionItems = new ArrayList<>();
                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.network_top_upload_interval),
                        Stuff.toStr.uploadInterval(pending)));
                items.add(sectionItems);
            }

            if (pending.hasTemperatureUnitPending) {
                headers.add(new SettingsListAdapter.Header(
                        activity.getString(R.string.detail_settings_section_temp_unit)));
                List<SettingsListAdapter.Item> sectionItems = new ArrayList<>();
                sectionItems.add(new SettingsListAdapter.Item(
                        activity.getString(R.string.detail_settings_temp_unit),
                        Stuff.toStr.temperatureUnit(pending)));
                items.add(sectionItems);
            }

            // The time section pairs the time difference with the daylight-saving setting.
            if (pending.hasTimePending) {
                headers.add(new SettingsListAdapter.Header(
                        activity.getString(R.string.detail_settings_section_time)));
                List<SettingsListAdapter.Item> sectionItems = new ArrayList<>();
                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.detail_settings_time_diff),
                        Stuff.toStr.timeDiff(pending)));
                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.detail_settings_dst),
                        Stuff.toStr.daylightSaving(pending)));
                items.add(sectionItems);
            }

            // A pending warning adds three sections at once. The first is a general section with
            // the battery warning, then one section per channel, each with upper limit, lower
            // limit, sensor warning and judgement time.
            if (pending.hasWarningPending) {
                headers.add(new SettingsListAdapter.Header(activity.getString(R.string.setting_menu_warning)));
                List<SettingsListAdapter.Item> sectionItems = new ArrayList<>();
                sectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_battery_warning),
                        Stuff.toStr.warningBatteryEnable(pending)));
                items.add(sectionItems);

                headers.add(new SettingsListAdapter.Header(activity.getString(R.string.setting_list_section_ch1)));
                List<SettingsListAdapter.Item> ch1SectionItems = new ArrayList<>();
                // The limit formatters also receive diwss, unlike the other formatters, which
                // receive only the pending record.
                ch1SectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_upper_limit_warning),
                        Stuff.toStr.ch1WarningUpperLimit(pending, diwss)));
                ch1SectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_lower_limit_warning),
                        Stuff.toStr.ch1WarningLowerLimit(pending, diwss)));
                ch1SectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_sensor_warning),
                        Stuff.toStr.ch1WarningSensorEnable(pending)));
                ch1SectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_judgement_time),
                        Stuff.toStr.ch1WarningJudgementTime(pending)));
                items.add(ch1SectionItems);

                headers.add(new SettingsListAdapter.Header(activity.getString(R.string.setting_list_section_ch2)));
                List<SettingsListAdapter.Item> ch2SectionItems = new ArrayList<>();
                ch2SectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_upper_limit_warning),
                        Stuff.toStr.ch2WarningUpperLimit(pending, diwss)));
                ch2SectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_lower_limit_warning),
                        Stuff.toStr.ch2WarningLowerLimit(pending, diwss)));
                ch2SectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_sensor_warning),
                        Stuff.toStr.ch2WarningSensorEnable(pending)));
                ch2SectionItems.add(new SettingsListAdapter.Item(activity.getString(R.string.warning_settings_judgement_time),
                        Stuff.toStr.ch2WarningJudgementTime(pending)));
                items.add(ch2SectionItems);
            }

            // A new adapter is built on each update, replacing any earlier list.
            SettingsListAdapter adapter = new SettingsListAdapter(activity, headers, items);
            pendingListView.setAdapter(adapter);
        }
    }

    /**
     * Overrides the ViewBase handler so errors appear in an error dialog built from the exception.
     */
    @Override
    public void showErrorMessage(ActionException err) {
        TDErrorDialogFragment.newInstance(err).show(activity.getFragmentManager(), "error_dialog");
    }

}
