/*
 * Builds and refreshes the device top screen: two channel readouts, a lock icon, a three-row info
 * list (serial, group, logger name) and a footer menu. The data comes from an Arguments snapshot
 * that createArgument makes from the callback's DeviceInfo; update(false) redraws that snapshot
 * and update(true) rebuilds it first. Footer taps are checked here before the callback is asked to
 * act. WSS items need WSS settings. Bluetooth needs a TR7wb serial, a registration, an enabled
 * adapter, a found device and, if locked, a passcode. A single dialog field is shared by the
 * connecting and receive-settings messages.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.model.DeviceInfo;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.widget.BlePasscodeInputDialogFragment;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;

public class DeviceTopView extends ViewBase {

    /**
     * Display values taken from one device info at one moment; the screen draws only from this,
     * not from the live object.
     */
    public static class Arguments {
        public IDeviceInfo  deviceInfo;
        public long         serial;
        public String       groupName;
        public String       loggerName;
        public String       ch1Value;
        public String       ch2Value;
        public TdChType     ch1Unit;
        public TdChType     ch2Unit;
    }

    public static Arguments createArgument(IDeviceInfo deviceInfo) {
        Arguments arg = new Arguments();
        arg.deviceInfo = deviceInfo;
        arg.serial = deviceInfo.getSerial();
        arg.loggerName = Stuff.toStr.loggerName(deviceInfo);
        arg.groupName = Stuff.toStr.groupName(deviceInfo);
        arg.ch1Value = Stuff.toStr.chValue(deviceInfo.ch1());
        arg.ch2Value = Stuff.toStr.chValue(deviceInfo.ch2());
        // Units depend on both the channel type and the device's Celsius mode, so the same channel
        // can map to Celsius or Fahrenheit.
        arg.ch1Unit = Stuff.toTdChType(deviceInfo.ch1().getType(), deviceInfo.isCelsiusMode());
        arg.ch2Unit = Stuff.toTdChType(deviceInfo.ch2().getType(), deviceInfo.isCelsiusMode());
        return arg;
    }

    public interface Callback {
        AppCompatActivity activity();
        DeviceInfo deviceInfo();
        void onScanDevice();
        void onAddDevice();
        void onDeviceItemSelected();
        void onWssItemSelected();
        void onBleItemSelected(Long passcode);
        void onFileItemSelected();
        void onWarningItemSelected();
        void onBackActivity();
    }

    /**
     * Current snapshot; it is replaced only by the constructor and by update(true).
     */
    private Arguments   original;
    private Callback    callback;
    private BottomNavigationView bottomNav;
    /**
     * The single progress dialog; each show method dismisses the previous one before building a
     * new one.
     */
    private AlertDialog dialog;

    //---------- ----------
    LinearLayout ch1Container;
    LinearLayout ch2Container;
    TextView textCh1Value;
    TextView textCh1Unit;
    TextView textCh2Value;
    TextView textCh2Unit;
    ImageView imageCh1Icon;
    ImageView imageCh2Icon;
    ListView listView;
    ImageView imageViewLock;
    //----------

    //---------- ----------
    //---------- Constructor
    //---------- ----------
    public DeviceTopView(Callback callback) {
        super(callback.activity());
        this.callback = callback;
        // The snapshot must exist before initView, which sets the title from it and calls
        // update(false).
        this.original = createArgument(callback.deviceInfo());
        initView();
    }

    //---------- ----------
    //---------- Public method
    //---------- ----------
    public void update(boolean fetch){

        if (fetch){
            this.original = createArgument(callback.deviceInfo());
        }

        // ロック処理
        if (original.deviceInfo.getType().isBluetoothDevice()
            && original.deviceInfo.isBluetoothLock()
                && !original.deviceInfo.isBlePasscodeUnlocked())
        {
            // The readouts are hidden only when all three conditions hold: a Bluetooth device, the
            // lock on, and the passcode not yet unlocked.
            ch1Container.setVisibility(View.GONE);
            ch2Container.setVisibility(View.GONE);
            imageViewLock.setVisibility(View.VISIBLE);
        }
        else{
            ch1Container.setVisibility(View.VISIBLE);
            ch2Container.setVisibility(View.VISIBLE);
            imageViewLock.setVisibility(View.GONE);
        }

        // チャネルの計測値フォントサイズ設定
        int fontSize = getChFontSize(this.original.ch1Value, this.original.ch2Value);

        // チャネルの計測値設定
        imageCh1Icon.setImageResource(R.mipmap.logger_temp);
        textCh1Value.setText(original.ch1Value);
        textCh1Value.setTextSize(fontSize);
        textCh1Unit.setText(Stuff.toStr.chUnit(original.ch1Unit));
        // Channel 2 gets the temperature icon only for Celsius or Fahrenheit units and the
        // humidity icon for anything else, while channel 1 always shows the temperature icon.
        if (original.ch2Unit == TdChType.CELSIUS || original.ch2Unit == TdChType.FAHRENHEIT) {
            imageCh2Icon.setImageResource(R.mipmap.logger_temp);
        }
        else {
            imageCh2Icon.setImageResource(R.mipmap.logger_hum);
        }
        textCh2Value.setText(original.ch2Value);
        textCh2Value.setTextSize(fontSize);
        textCh2Unit.setText(Stuff.toStr.chUnit(original.ch2Unit));

        // View表示
        ArrayList<dInfo> dInfoList = new ArrayList<>();
        // A new adapter is made on each update and given the list while it is still empty;
        // notifyDataSetChanged at the end reports the three rows added in between.
        DevInfoAdapter devInfoAdapter = new DevInfoAdapter(activity);
        devInfoAdapter.setDInfoList(dInfoList);
        listView.setAdapter(devInfoAdapter);

        // Serial
        dInfo serial = new dInfo();
        serial.setTitle(activity.getString(R.string.devicetop_item_serial));
        serial.setElement(Stuff.toStr.serial(original.serial));
        dInfoList.add(serial);

        // グループ名
        dInfo groupName = new dInfo();
        groupName.setTitle(activity.getString(R.string.devicetop_item_group_name));
        groupName.setElement(original.groupName);
        dInfoList.add(groupName);

        // ロガー名
        dInfo loggerName = new dInfo();
        loggerName.setTitle(activity.getString(R.string.devicetop_item_device_name));
        loggerName.setElement(original.loggerName);
        dInfoList.add(loggerName);

        // Tells the list that the three rows now exist.
        devInfoAdapter.notifyDataSetChanged();
    }


    //---------- ----------
    //---------- Private method
    //---------- ----------
    private void initView() {
        activity.setContentView(R.layout.activity_device_top);
        setupToolbar();
        activity.setTitle(original.loggerName);

        // チャンネル
        ch1Container    = (LinearLayout) activity.findViewById(R.id.ch1Container);
        ch2Container    = (LinearLayout) activity.findViewById(R.id.ch2Container);
        textCh1Value    = (TextView) activity.findViewById(R.id.textCh1Value);
        textCh1Unit     = (TextView) activity.findViewById(R.id.textCh1Unit);
        textCh2Value    = (TextView) activity.findViewById(R.id.textCh2Value);
        textCh2Unit     = (TextView) activity.findViewById(R.id.textCh2Unit);
        imageCh1Icon    = (ImageView) activity.findViewById(R.id.imageCh1Icon);
        imageCh2Icon    = (ImageView) activity.findViewById(R.id.imageCh2Icon);

        // リストビュー（各logger Info)
        listView = (ListView)activity.findViewById(R.id.settingList);
        imageViewLock = (ImageView) activity.findViewById(R.id.imageViewLock);

        // リストビューのスクロールの禁止
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true for ACTION_MOVE consumes drag events so the list cannot scroll;
                // down and up events still pass through.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        // フッター生成
        bottomNav = (BottomNavigationView)activity.findViewById(R.id.bottomNavigationDevice);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The device item only notifies the callback; the WSS, Bluetooth and warning items
                // go through local checks first, and unknown ids return false so the item is not
                // selected.
                switch (item.getItemId()) {
                    case R.id.device:
                        callback.onDeviceItemSelected();
                        return true;
                    case R.id.connect_wss:
                        onWssSelected();
                        return true;
                    case R.id.connect_direct:
                        onBluetoothSelected();
                        return true;
                    case R.id.view_file:
                        callback.onFileItemSelected();
                        return true;
                    case R.id.warning_history:
                        onWarningSelected();
                        return true;
                }
                return false;
            }
        });
        // Footer items are enabled before the first update(false) draws the screen.
        setupBottomNavigation();

        // 各ロガー情報表示
        update(false);
    }

    void onWssSelected() {
        DeviceInfoWss wss = callback.deviceInfo().wss;
        // Shows the unregistered toast when no WSS info exists and the no-connection toast when it
        // has no settings; only otherwise is the callback told.
        if( wss == null ) {
            showToast(R.string.devicetop_message_wss_unregistered);
        }
        else if( wss.hasWssSettings() == false ) {
            showToast(R.string.devicetop_message_wss_no_connection);
        }
        else {
            callback.onWssItemSelected();
        }
    }

    /**
     * Bluetoothボタン処理
     * ・登録済みのシリアルである(接続可能)
     *
     */
    void onBluetoothSelected() {
        DeviceInfo deviceInfo = callback.deviceInfo();
        // Serials that are not TR7wb cannot use Bluetooth and only get a toast.
        if( Stuff.isTR7wb(deviceInfo.getSerial()) == false ) {
            showToast(R.string.devicetop_message_bluetooth_not_available);
        }
        else {
            // For a serial not yet registered, this either shows an error or opens the add screen,
            // and returns in both cases; after a non-cancelled add, the activity calls this method
            // again.
            if (AppSettingsEntity.get().isBleRegistered(deviceInfo.getSerial()) == false) {
                // 未登録の場合はBluetoothデバイスが使える状態なのか検査
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // A null adapter, as on hardware without Bluetooth, counts the same as a disabled
                // one.
                boolean isBlueToothEnable = ((adapter != null && adapter.isEnabled()) == true);
                if (isBlueToothEnable == false) {
                    showErrorMessage(App.getAppString(R.string.message_connection_failure_not_available));
                }
                else {
                    callback.onAddDevice();    // デバイス追加画面へ
                }
                return;
            }

            DeviceInfoBle ble = callback.deviceInfo().ble;
            // With no BLE device found yet, a scan starts; when the scan ends with a device, the
            // activity reruns this method.
            if (ble == null || ble.getBleDevice() == null) {
                callback.onScanDevice();    // Bluetooth検索開始
                return;
            }

            // パスコードロック解除状態の確認
            if (callback.deviceInfo().isBluetoothLock() && !callback.deviceInfo().isBlePasscodeUnlocked()) {

                // 未解除の場合、再度Passwordの入力確認
                BlePasscodeInputDialogFragment dialog = BlePasscodeInputDialogFragment.newInstance(activity.getString(R.string.devicetop_message_passcode_lock), "");

                // The entered passcode is parsed as hexadecimal, so "1A2B" becomes 6699; input
                // that fails to parse, or a null tag, sends null, and the stored passcode is used.
                dialog.setOnOkClickListener(new BlePasscodeInputDialogFragment.OnButtonClickListener(){
                    @Override
                    public void onPositiveButtonClicked(String tag, String parameter) {
                        if( tag == null ) {
                            LogUtil.w("Tag is null. (onPasswordDialogPositiveButtonClicked)");
                            callback.onBleItemSelected(null);
                            return;
                        }
                        try {
                            Long passcode = Long.parseLong(parameter, 16);
                            callback.onBleItemSelected(passcode);
                        }
                        catch( NumberFormatException e ) {
                            LogUtil.w(String.format("BLEパスコードの文字列->数値置換に失敗しました。入力された文字=%s", parameter));
                            callback.onBleItemSelected(null);
                        }
                    }
                });
                // Shown through the platform fragment manager, not the support one.
                dialog.show(activity.getFragmentManager(), "dialog_fragment");

            }else {
                callback.onBleItemSelected(null);
            }
        }
    }

    void onWarningSelected() {
        DeviceInfoWss wss = callback.deviceInfo().wss;
        if( wss == null ) {
            showToast(R.string.devicetop_message_wss_unregistered);
        }
        else if( wss.hasWssSettings() == false ) {
            showToast(R.string.devicetop_message_wss_no_connection);
        }
        else {
            callback.onWarningItemSelected();
        }
    }

    /**
     * ヘッダーからの戻るボタン対応
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // Only the home button triggers back navigation, but every item is reported as handled.
        if (id == android.R.id.home) {
            callback.onBackActivity();
        }
        return true;
    }

    /**
     * フッターボタン初期化処理
     */
    private void setupBottomNavigation() {
        Menu menu = bottomNav.getMenu();
        // Enables every footer item except the device item, which stays in its layout state.
        menu.findItem(R.id.connect_direct).setEnabled(true);    // Bluetooth
        menu.findItem(R.id.connect_wss).setEnabled(true);       // 無線
        menu.findItem(R.id.connect_direct).setEnabled(true);    // 直接接続
        menu.findItem(R.id.view_file).setEnabled(true);
        menu.findItem(R.id.warning_history).setEnabled(true);
    }

    public void setMenuItemDevice(){
        bottomNav.setSelectedItemId(R.id.device);
    }

    /**
     * Default size 30; if either value is null the size stays 30, a longest length of 6 or more
     * gives 20, and a length of 5 gives 24. For example, "-12.34" (6 characters) with "45.6" gives
     * 20.
     */
    private int getChFontSize(String ch1Value, String ch2Value) {
        int maxLength;
        int ret = 30;

        if ( ch1Value == null || ch2Value == null ) {
            return ret;
        }

        maxLength = Math.max(ch1Value.length(), ch2Value.length());

        if ( maxLength >= 6 ) {
            ret = 20;
        }
        else if ( maxLength == 5 ) {
            ret = 24;
        }

        return ret;
    }

    public class DevInfoAdapter extends BaseAdapter {

        Context context = null;
        LayoutInflater layoutInflater = null;
        ArrayList<dInfo> dInfoList;

        public DevInfoAdapter(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setDInfoList(ArrayList<dInfo> dInfoList) {
            this.dInfoList = dInfoList;
        }


        /**
         * Every row reports itself as disabled, so rows cannot be tapped.
         */
        @Override
        public boolean isEnabled(int position) {
            // タップ無効
            return false;
        }

        @Override
        public int getCount() {
            return dInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return dInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // update never calls setId, so each row reports id 0.
            return dInfoList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //タイトル
            TextView text;

            // Viewの生成
            View view = layoutInflater.inflate(R.layout.dev_top_view_item, parent, false);

            //ラベルセット
            text = (TextView) view.findViewById(R.id.title);
            // Title and element come from the same list entry at this position.
            text.setText(dInfoList.get(position).getTitle());

            //ラベルセット
            text = (TextView) view.findViewById(R.id.element);
            text.setText(dInfoList.get(position).getElement());

            // リスト全体のviewの高さを取得する
            ListView listView = (ListView) activity.findViewById(R.id.settingList);
            // Each row is one third of the list's height, matching the three rows; for a 300px
            // list each row is 100px. Before the list has been laid out, getHeight returns 0.
            int wholeHeight = listView.getHeight();

            // ViewLayoutsを取得する
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            // リスト全体の1/3を各項目の高さにする
            layoutParams.height = wholeHeight / 3;
            view.setLayoutParams(layoutParams);

            return view;
        }
    }

    public class dInfo {
        long id;
        String title;
        String element;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getElement() {
            return element;
        }

        public void setElement(String element) {
            this.element = element;
        }
    }

    public void showConnectingMessage(){
        // Closes any dialog already showing, so only one progress dialog is visible.
        hideConnectingMessage();
        dialog = new SpotsDialog.Builder()
                .setContext(activity)
                .setCancelable(false)
                .setMessage(R.string.message_connecting)
                .build();

        dialog.show();
    }

    public void showReceiveSettingsMessage(){
        // Replaces the connecting dialog when communication begins.
        hideConnectingMessage();
        dialog = new SpotsDialog.Builder()
                .setContext(activity)
                .setCancelable(false)
                .setMessage(R.string.message_receive_settings)
                .build();

        dialog.show();
    }

    public void hideConnectingMessage(){
        // Does nothing if no dialog has been shown yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
