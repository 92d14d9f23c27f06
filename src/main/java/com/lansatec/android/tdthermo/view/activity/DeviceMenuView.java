/*
 * Runs the device menu screen: the record graph, the display count chooser, the settings list and
 * the toolbar menu. Every user choice is reported to the Callback owner. update supplies the
 * device and rebuilds the settings list. The owner then feeds progress through one of the two
 * updateGraph methods and ends with dataDownloadComplete. The downloading state, passed in through
 * onPrepareOptionsMenu, gates the settings list, the count dialog and the menu items.
 * changeGraphView swaps between the compact portrait graph and the full-screen landscape one.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.db.WssRecordEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceCh;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.WsRecData;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.GraphFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDSimpleDialogFragment;

import java.util.ArrayList;

/**
 * デバイスメニュー画面
 * <p>
 * The record graph (GraphFragment and its vertical scrollbar), the record count chooser and the
 * settings menu. Landscape shows the graph alone, full screen, with the cross-hair readout.
 */
public class DeviceMenuView extends ViewBase {

    /**
     * Request code for the storage permission prompt; the activity's permission result has to
     * match this value to go on with the save.
     */
    public final int REQUEST_EXTERNAL_STORAGE_PERMISSIONS = 1201;

    /**
     * Implemented by the owning activity. This view keeps no settings of its own and reads the
     * record count and guide state back through it.
     */
    public interface Callback {
        AppCompatActivity getActivity();
        int recordAcquisitionCount();
        boolean shouldShowGraphDescr();
        void onCloseGraphDescr();
        void onBackButtonClicked();
        void onCloseWiFiConnect();
        void onGraphSettingSelected(int count);
        void onPendingSettingSelected();
        void onReportSelected();
        void onCommunicationSelected();
        void onRecordSettingSelected();
        void onNameSettingSelected();
        void onWarningSettingSelected();
        void onNetworkSettingSelected();
        void onDetailSettingSelected();
        void onSettingTableSelected();
        void onPermissionExternalStorage();
    }

    private final Callback callback;
    private IDeviceInfo deviceInfo;
    private GraphFragment graphFragment;
    private ArrayAdapter<SettingMenu> menuAdapter;
    private ProgressBar progressBar;
    private View guideView;
    /**
     * Set only by onPrepareOptionsMenu; while it is 1, settings taps and the count dialog are
     * ignored.
     */
    private int downloading = 0;  // 0:NotExecute 1:Exec -1:Error

    /**
     * 302 comes from the graph only in landscape: obj holds the time in ms, then the channel
     * values, Double.MAX_VALUE meaning no value.
     */
    private final Handler.Callback graphEvent = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The deviceInfo check drops readouts that arrive before update has supplied a device.
            if (msg.what == 302 && deviceInfo != null) {
                // values[0] is in milliseconds and is divided by 1000 for Sa_GetTimeStr, so 90000
                // ms becomes 90 s.
                double[] values = (double[]) msg.obj;
                ((TextView) activity.findViewById(R.id.dataTime)).setText(
                        AppCommon.Sa_GetTimeStr((long) values[0] / 1000, activity.getString(R.string.ot_time_format2)));
                ((TextView) activity.findViewById(R.id.ch1value)).setText(chValueText(deviceInfo.ch1(), values[1]));
                ((TextView) activity.findViewById(R.id.ch2value)).setText(chValueText(deviceInfo.ch2(), values[2]));
            }
            // Returning false leaves the message to the Handler's own handleMessage as well.
            return false;
        }
    };

    public DeviceMenuView(Callback callback) {
        super(callback.getActivity());
        this.callback = callback;
        initView();
    }

    private void initView() {
        // The layout must be set first, because every findViewById below depends on it.
        activity.setContentView(R.layout.activity_device_menu);
        setupToolbar();

        graphFragment = (GraphFragment) activity.getSupportFragmentManager().findFragmentById(R.id.graphFragment);
        // Graph events such as the landscape readout come back through graphEvent.
        graphFragment.setParentHandler(new Handler(graphEvent));

        progressBar = (ProgressBar) activity.findViewById(R.id.progressbar);
        // Hidden until a download reports progress.
        progressBar.setVisibility(View.GONE);

        menuAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView menuList = (ListView) activity.findViewById(R.id.menuList);
        menuList.setAdapter(menuAdapter);
        // Taps go through onMenuSelected so the downloading guard applies.
        menuList.setOnItemClickListener((parent, view, position, id) -> onMenuSelected(menuAdapter.getItem(position)));

        activity.findViewById(R.id.displayCountContainer).setOnClickListener(v -> showDisplayCountDialog());
        // Shows the callback's current count even before any device is known.
        updateDisplayCount();

        guideView = activity.findViewById(R.id.guideView);
        activity.findViewById(R.id.guideCloseButton).setOnClickListener(v -> callback.onCloseGraphDescr());
        // The callback decides whether the graph guide starts visible.
        showGuideView(callback.shouldShowGraphDescr());
    }

    /**
     * Title, channel names and the settings menu. Clearing warnings / resetting min-max is listed
     * only for the device types that have it.
     */
    public void update(IDeviceInfo di) {
        // Kept for later calls, since the graph updates, the readout and the option menu all read
        // it.
        this.deviceInfo = di;
        activity.setTitle(Stuff.toStr.loggerName(di));
        ((TextView) activity.findViewById(R.id.ch1name)).setText(Stuff.toStr.chName(di.ch1()));
        ((TextView) activity.findViewById(R.id.ch2name)).setText(Stuff.toStr.chName(di.ch2()));

        // The list is rebuilt from empty, so calling update again does not duplicate entries.
        menuAdapter.clear();
        // Types where isEnableResetWarning is true get Communication first, giving seven entries
        // instead of six.
        if (di.getType().isEnableResetWarning()) {
            menuAdapter.add(SettingMenu.Communication);
        }
        menuAdapter.add(SettingMenu.RecSetting);
        menuAdapter.add(SettingMenu.NameSetting);
        menuAdapter.add(SettingMenu.WarningSetting);
        menuAdapter.add(SettingMenu.NetworkSetting);
        menuAdapter.add(SettingMenu.OtherSetting);
        menuAdapter.add(SettingMenu.Property);
        menuAdapter.notifyDataSetChanged();

        updateDisplayCount();
    }

    private void onMenuSelected(SettingMenu menu) {
        // 記録取得中は他の画面へ進まない
        if (downloading == 1)
            return;
        // Each entry maps to one callback; OtherSetting goes to onDetailSettingSelected and
        // Property to onSettingTableSelected.
        switch (menu) {
            case Communication:
                callback.onCommunicationSelected();
                break;
            case RecSetting:
                callback.onRecordSettingSelected();
                break;
            case NameSetting:
                callback.onNameSettingSelected();
                break;
            case WarningSetting:
                callback.onWarningSettingSelected();
                break;
            case NetworkSetting:
                callback.onNetworkSettingSelected();
                break;
            case OtherSetting:
                callback.onDetailSettingSelected();
                break;
            case Property:
                callback.onSettingTableSelected();
                break;
        }
    }

    // 表示数の選択
    private void showDisplayCountDialog() {
        // Same guard as the settings list: the count cannot change while a download runs.
        if (downloading == 1)
            return;
        final ArrayAdapter<DeviceSettingsMenu.GraphDisplayCount> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice);
        adapter.addAll(DeviceSettingsMenu.GraphDisplayCount.createItems());
        // Preselects the row for the count the callback currently holds.
        int selectedIndex = DeviceSettingsMenu.GraphDisplayCount.getItemIndex(callback.recordAcquisitionCount());

        new AlertDialog.Builder(activity)
                .setTitle(R.string.device_menu_display_count)
                .setSingleChoiceItems(adapter, selectedIndex, (dialog, which) -> {
                    dialog.dismiss();
                    // The callback must store the new count before returning, because
                    // updateDisplayCount reads it back through recordAcquisitionCount.
                    callback.onGraphSettingSelected(adapter.getItem(which).getCount());
                    updateDisplayCount();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void updateDisplayCount() {
        ArrayList<DeviceSettingsMenu.GraphDisplayCount> items = DeviceSettingsMenu.GraphDisplayCount.createItems();
        // The label comes from the same item list the dialog uses, so the text matches the chosen
        // row.
        int index = DeviceSettingsMenu.GraphDisplayCount.getItemIndex(callback.recordAcquisitionCount());
        ((TextView) activity.findViewById(R.id.displayCountValue)).setText(items.get(index).toString());
    }

    // -------------------------------------------------------------------------
    // メニュー
    // -------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.device_menu, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    /**
     * Save and report need finished records (downloading 0). Report is for devices talked to
     * directly, pending settings for web storage. Nothing is offered while the guide covers the
     * graph.
     */
    public void onPrepareOptionsMenu(Menu menu, int downloading) {
        // Also stores the state for the settings list and the count dialog, which check it between
        // menu preparations.
        this.downloading = downloading;
        boolean guide = guideView.getVisibility() == View.VISIBLE;
        boolean wss = deviceInfo != null && deviceInfo.getType() == DeviceInfoType.Wss;

        MenuItem save = menu.findItem(R.id.deviceMenuSave);
        MenuItem report = menu.findItem(R.id.deviceMenuReport);
        MenuItem pending = menu.findItem(R.id.deviceMenuPending);
        // If the inflated menu lacks any of the three items, the method returns before changing
        // any of them.
        if (save == null || report == null || pending == null)
            return;
        save.setVisible(!guide);
        // Save, like report below, is enabled only when downloading is 0, so both stay disabled
        // after an error (-1).
        save.setEnabled(downloading == 0);
        report.setVisible(!guide && !wss);
        report.setEnabled(downloading == 0);
        pending.setVisible(!guide && wss);
        // Pending stays usable after an error (-1); only a running download (1) disables it.
        pending.setEnabled(downloading != 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the toolbar's up arrow and is handled like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                callback.onBackButtonClicked();
                return true;
            case R.id.deviceMenuSave:
                confirmExternalStorage();
                return true;
            case R.id.deviceMenuReport:
                callback.onReportSelected();
                return true;
            case R.id.deviceMenuPending:
                callback.onPendingSettingSelected();
                return true;
        }
        // false lets the activity handle any other item.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callback.onBackButtonClicked();
            // Consuming the key keeps the activity from handling back itself, and leaving is left
            // to the callback.
            return true;
        }
        return false;
    }

    /**
     * Saves at once if storage permission is held; otherwise asks for it, and the activity's
     * onRequestPermissionsResult saves once it is granted.
     */
    private void confirmExternalStorage() {
        // Checked on every save request, so a granted permission starts the save at once.
        if (ActivityCompat.checkSelfPermission(
                activity,
                "android.permission.WRITE_EXTERNAL_STORAGE"
        ) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionExternalStorage();
        } else {
            // The answer arrives at the activity's onRequestPermissionsResult with
            // REQUEST_EXTERNAL_STORAGE_PERMISSIONS.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    REQUEST_EXTERNAL_STORAGE_PERMISSIONS);
        }
    }

    // -------------------------------------------------------------------------
    // グラフ
    // -------------------------------------------------------------------------

    // 縦向きは表示のみ(Compact)、横向きはクロスヘアとガイド線の使える通常表示
    private int graphMode() {
        // Any orientation other than landscape, including undefined, gets the compact graph.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? GraphFragment.GraphMode_Normal : GraphFragment.GraphMode_Compact;
    }

    public void changeGraphView(Configuration newConfig) {
        View graphHeader = activity.findViewById(R.id.graphHeader);
        View graphFooter = activity.findViewById(R.id.myscroll_layout);
        View menuContainer = activity.findViewById(R.id.menuContainer);

        // Landscape hides the settings list, shows the graph header and scroll footer, and goes
        // full screen.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            menuContainer.setVisibility(View.GONE);
            graphHeader.setVisibility(View.VISIBLE);
            graphFooter.setVisibility(View.VISIBLE);
            // The vertical scrollbar is attached after its footer container has been made visible.
            graphFragment.setVScrollBar();

            graphFragment.setGraphMode_and_Redraw(GraphFragment.GraphMode_Normal);
            // updateHGuideLine_current then refreshes the horizontal guide line, which only the
            // normal landscape mode uses.
            graphFragment.updateHGuideLine_current();
        } else {
            // Portrait undoes each landscape change and returns to the compact graph.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            menuContainer.setVisibility(View.VISIBLE);
            graphHeader.setVisibility(View.GONE);
            graphFooter.setVisibility(View.GONE);

            graphFragment.setGraphMode_and_Redraw(GraphFragment.GraphMode_Compact);
        }
    }

    public void resetGraph() {
        // Also hides the progress bar, so an abandoned download leaves no bar behind.
        progressBar.setVisibility(View.GONE);
        graphFragment.resetXYMaxMin();
        graphFragment.resetXYOrg();
        graphFragment.updateGraph(0);
    }

    /**
     * Bluetooth / Wi-Fi progress. data holds the whole download so far, the part not yet received
     * filled with the invalid value, so the graph is rebuilt from it each time.
     */
    public void updateGraph(ScmdWf7GetRecordResult data) {
        // Nothing is drawn until update has supplied the device, which is needed for its time
        // offset below.
        if (deviceInfo == null)
            return;
        // Skipping a size of 0 avoids dividing by zero; for example 300 of 1200 received gives
        // 300*100/1200 = 25 %.
        if (data.getDownloadSize() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(data.getReceiveSize() * 100 / data.getDownloadSize());
        }
        // The mode and ranges are reset every time, because the whole data set is handed over
        // again.
        graphFragment.setGraphMode(graphMode());
        graphFragment.resetXYMaxMin();
        graphFragment.resetXYOrg();
        graphFragment.setRawGraphData(data.record, data.header, data.getFirstDataUnixtime(), deviceInfo.getSecToLocaltime());
        graphFragment.updateGraph(0);
    }

    /**
     * Web storage progress. records is only the newly fetched batch; the first batch starts a new
     * graph, later ones are added and the X range widened to take them in.
     */
    public void updateGraph(DeviceInfoWss diWss, ArrayList<WssRecordEntity> records, double progress) {
        progressBar.setVisibility(View.VISIBLE);
        // The cast truncates, so a progress of 42.9 shows as 42.
        progressBar.setProgress((int) progress);
        // An empty batch still moves the bar above but leaves the graph untouched.
        if (records == null || records.isEmpty())
            return;

        WsRecData wsData = makeWsData(diWss, records);
        // No points on channel 0 yet means this is the first batch.
        if (graphFragment.getChDataNum(0) == 0) {
            graphFragment.setGraphMode(graphMode());
            graphFragment.resetXYMaxMin();
            graphFragment.resetXYOrg();
            graphFragment.setWsGraphData(diWss, wsData);
            graphFragment.updateGraph(0);
        } else {
            graphFragment.setWsGraphData(diWss, wsData);
            // Later batches keep the existing points and redraw with reset axes, so the new points
            // fall within range.
            graphFragment.setGraphMode_and_ResetRedraw(graphMode());
        }
    }

    public void dataDownloadComplete() {
        progressBar.setVisibility(View.GONE);
        // 50 retries at 100 ms each wait up to about 5 s for the first layout.
        redrawWholeRange(50);
    }

    /**
     * Redraws over the whole data range. The graph's axis labels need the fragment's width, which
     * is 0 until its first layout, so the redraw waits for it (100 ms steps, at most retry times).
     */
    private void redrawWholeRange(final int retry) {
        // Once the retries run out, the redraw happens anyway, even with a width of 0.
        if (graphFragment.getFragmentWidth() == 0 && retry > 0) {
            new Handler(activity.getMainLooper()).postDelayed(() -> redrawWholeRange(retry - 1), 100L);
            return;
        }
        graphFragment.setGraphMode_and_ResetRedraw(graphMode());
    }

    /**
     * A record that breaks both the recording interval and the data ID sequence follows a gap: a
     * point without values is put 1 ms after the previous sample, so the line is broken there.
     */
    private WsRecData makeWsData(DeviceInfoWss diWss, ArrayList<WssRecordEntity> records) {
        WsRecData wsData = new WsRecData();
        // Two channels are shown; the setData calls below fill the third and fourth values with
        // Double.MAX_VALUE, the no-value mark.
        wsData.setChanNum(2);
        wsData.setCh1Name(diWss.ch1().getName());
        wsData.setCh2Name(diWss.ch2().getName());

        long lastUnixtime = 0;
        // -1 marks that there is no previous record, so the first record never adds a gap point.
        long lastDataID = -1;
        for (WssRecordEntity record : records) {
            long unixtime = record.realmGet$unixtime();
            // Example: with a 600 s interval, a previous record at 1000 s with ID 5 and this one
            // at 2800 s with ID 9, 1800 ≠ 600 and 9 ≠ 6, so an empty point goes at 1000001 ms. If
            // either one matches, no gap point is added.
            if (lastDataID != -1
                    && unixtime - lastUnixtime != diWss.getRecIntervalSec()
                    && record.realmGet$dataID() != lastDataID + 1) {
                wsData.setData((lastUnixtime * 1000) + 1, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
            }
            // Missing channel values become Double.MAX_VALUE so the graph leaves them out.
            double ch1 = (record.realmGet$ch1Value() != null) ? record.realmGet$ch1Value().floatValue() : Double.MAX_VALUE;
            double ch2 = (record.realmGet$ch2Value() != null) ? record.realmGet$ch2Value().floatValue() : Double.MAX_VALUE;
            // Times are stored in milliseconds, like the gap point.
            wsData.setData(unixtime * 1000, ch1, ch2, Double.MAX_VALUE, Double.MAX_VALUE);

            lastUnixtime = unixtime;
            lastDataID = record.realmGet$dataID();
        }
        return wsData;
    }

    /**
     * Same form as the file list's graph: Fahrenheit and humidity are cut, not rounded (71.96 gives
     * "71.9", 45.7 % gives "45").
     */
    private String chValueText(IDeviceCh ch, double value) {
        // Double.MAX_VALUE is the graph's no-value mark.
        if (value == Double.MAX_VALUE)
            return " -----";
        String text;
        // The shown unit comes from the channel type together with the device's Celsius mode.
        switch (Stuff.toTdChType(ch.getType(), deviceInfo.isCelsiusMode())) {
            case CELSIUS:
                // Celsius is rounded to one decimal, unlike the two cut cases below.
                return String.format("%.1f", value) + activity.getString(R.string.ot_unit_c8);
            case FAHRENHEIT:
                text = String.format("%.2f", value);
                // Formats to two decimals, then drops the last one: 71.96 gives "71.96", then
                // "71.9". -0.04 gives "-0.0", which is changed to "0.0".
                text = text.substring(0, text.length() - 1);
                if (text.equals("-0.0"))
                    text = "0.0";
                return text + activity.getString(R.string.ot_unit_f8);
            case HUMIDITY:
                text = String.format("%.1f", value);
                // Drops the ".x": 45.7 gives "45.7", then "45". The format rounds first, so 45.96
                // gives "46.0", then "46".
                return text.substring(0, text.length() - 2) + activity.getString(R.string.humidity_unit);
            case HUMIDITY_H:
                // HUMIDITY_H keeps its one decimal.
                return String.format("%.1f", value) + activity.getString(R.string.humidity_unit);
            default:
                // Any other type shows the bare value with no unit.
                return String.format("%.1f", value);
        }
    }

    // -------------------------------------------------------------------------
    // メッセージ
    // -------------------------------------------------------------------------
    public void showGuideView(boolean visible) {
        guideView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showConnectingMessage() {
        // Web storage devices get the web-specific connecting text.
        if (deviceInfo != null && deviceInfo.getType() == DeviceInfoType.Wss) {
            showMessageDialog(R.string.message_connecting_web);
        } else {
            showMessageDialog(R.string.message_connecting);
        }
    }

    public void hideConnectingMessage() {
        hideMessageDialog();
    }

    // 直接通信(Wi-Fi)の切断確認
    public void showWiFiDisconnectMessage() {
        TDConfirmDialogFragment fragment = TDConfirmDialogFragment.newInstance(
                "",
                activity.getString(R.string.device_menu_message_wifi_disconnect));
        // Only OK calls onCloseWiFiConnect; dismissing the dialog otherwise keeps the connection.
        fragment.setOnOkClickListener((dialog, which) -> callback.onCloseWiFiConnect());
        fragment.show(activity.getFragmentManager(), "wifi_disconnect");
    }

    // エラーではない通知(データなし等)
    public void showNormalMessage(ActionException ex) {
        // The connecting message is closed first so it does not stay open behind the notice.
        hideMessageDialog();
        TDSimpleDialogFragment.newInstance("", ex.toString()).show(activity.getFragmentManager(), "normal_dialog");
    }

    public void showSaveSuccess(RecordFileEntity file) {
        // The success text comes first, then the saved file's first and last data dates on the
        // following lines, each as label:value.
        String message = activity.getString(R.string.device_menu_save_success) + "\n";
        message += activity.getString(R.string.setting_menu_graph_save_first_data_date);
        message += ":";
        message += Stuff.toStr.firstDataDate(file);
        message += "\n";
        message += activity.getString(R.string.setting_menu_graph_save_last_data_date);
        message += ":";
        message += Stuff.toStr.lastDataDate(file);
        TDSimpleDialogFragment.newInstance("", message).show(activity.getFragmentManager(), "save_success");
    }
}
