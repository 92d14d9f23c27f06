/*
 * Shows the 2.4 GHz access points found by an Android Wi-Fi scan and turns a tap into an apply
 * request to the owning screen. A scan started on resume or by swipe-to-refresh is followed by a
 * Handler loop that rebuilds the list from the latest scan results once a second, four times.
 * Tapping a secured entry opens a password dialog, whose positive button stores the password on
 * selectedAp and calls onApply; an open entry is applied directly. While the message overlay is
 * shown, touches and Back are held back.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.com_wifi.ComWiFiCommon;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.WirelessLanAccessPoint;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.widget.PasswordDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class NetworkSearchView extends ViewBase
        implements SwipeRefreshLayout.OnRefreshListener, PasswordDialogFragment.OnButtonClickListener {
    public interface Callback {
        AppCompatActivity activity();
        IDeviceInfo deviceInfo();
        void onBackActivity(boolean startTest);
        void onApply(WirelessLanAccessPoint ap);
    }

    private Callback callback;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView apListView;
    private WifiManager wiFiManager;
    /**
     * True from the scan start until the refresh loop ends; startSearchAccessPoint returns early
     * while it is set.
     */
    private boolean searching = false;
    private LinearLayout contentsContainer;
    private LinearLayout messageContainer;
    /**
     * Flag read by dispatchTouchEvent and onKeyDown; showMessageView and hideMessageView keep it
     * in step with the overlay's visibility.
     */
    private boolean isMessageViewVisible = false;
    /**
     * Set on each tap and read again when the password dialog returns, so it must still point at
     * the tapped entry then.
     */
    WirelessLanAccessPoint selectedAp = null;
    /**
     * Replaced on each refresh; its order matches the adapter's rows, which is what lets a row
     * position index into it.
     */
    private ArrayList<WirelessLanAccessPoint> apItems = new ArrayList<>();

    private SearchApListAdapter apListAdapter = new SearchApListAdapter();

    public NetworkSearchView(final Callback callback) {
        super(callback.activity());

        this.callback = callback;
        // initView must run before hideMessageView, because hideMessageView uses the containers
        // that initView looks up.
        this.initView(callback);
        this.hideMessageView();

    }

    private void initView(final Callback callback) {
        activity.setContentView(R.layout.activity_network_search);
        setupToolbar();

        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        setLightColorStatusBar();

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_custom_title, null);
        TextView textTitle = view.findViewById(R.id.title);
        // The custom title shows the logger name of the callback's device, so the device must be
        // available when the view is built.
        textTitle.setText(Stuff.toStr.loggerName(callback.deviceInfo()));

        activity.getSupportActionBar().setCustomView(view);

        swipeRefreshLayout = activity.findViewById(R.id.swipelayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        apListView = activity.findViewById(R.id.apListView);
        apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedAp = apItems.get(position);
                // Anything but Security.None needs a password first; onApply then comes from
                // onPasswordDialogPositiveButtonClicked.
                if (selectedAp != null && selectedAp.getSecurity() != WirelessLanAccessPoint.Security.None) {
                    showPasswordDialog(position);
                } else {
                    callback.onApply(selectedAp);
                }
            }
        });

        contentsContainer = activity.findViewById(R.id.contentsContainer);
        messageContainer = activity.findViewById(R.id.messageContainer);
    }

    public void showMessageView() {
        isMessageViewVisible = true;
        // Half-transparent content signals that it is inactive while the message is shown.
        contentsContainer.setAlpha(0.5f);
        messageContainer.setVisibility(View.VISIBLE);
    }

    public void hideMessageView() {
        isMessageViewVisible = false;
        contentsContainer.setAlpha(1f);
        messageContainer.setVisibility(View.GONE);
    }

    public boolean isMessageViewVisible() {
        // Reads the container's actual visibility rather than the flag.
        return messageContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isSearching() {
        return searching;
    }

    @Override
    public void showErrorMessage(final ActionException e) {
        TDErrorDialogFragment tdErrorDialog =  TDErrorDialogFragment.newInstance(e);
        tdErrorDialog.show(activity.getFragmentManager(), "error_dialog");
    }

    public void showDoTestMessage() {
        TDConfirmDialogFragment confirm = TDConfirmDialogFragment.newInstance(
                "", activity.getString(R.string.network_message_test_confirmation));
        confirm.setOnOkClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onBackActivity(true);
            }
        });

        confirm.setOnCancelClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onBackActivity(false);
            }
        });
        confirm.show(activity.getFragmentManager(), "do_test_confirmation");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isMessageViewVisible) {
            // 接続中のメッセージ表示時タッチ無効とする
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isMessageViewVisible) {
                    callback.onBackActivity(false);
                }
                // Back is always consumed, but while the overlay is shown it does nothing, so the
                // screen stays open during communication.
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // アクションバーの戻るボタンが選択された時は、画面を遷移する
            case android.R.id.home:
                callback.onBackActivity(false);
                break;
            default:
                //NOP
                break;
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onRefresh() {
        startSearchAccessPoint();
    }

    public void startSearchAccessPoint() {
        if (isSearching()) {
            return;
        }

        final ArrayList<WirelessLanAccessPoint> res = new ArrayList<>();

        wiFiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on if it is off, because scan results are needed to fill the list.
        if (!wiFiManager.isWifiEnabled()) {
            //wifiが切っているときON
            wiFiManager.setWifiEnabled(true);
        }
        // The scan starts only if Wi-Fi is already enabled at this point; right after
        // setWifiEnabled the state may still be enabling, and then only the refresh indicator stops.
        if (wiFiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            searching = true;
            wiFiManager.startScan();
            // The Handler posts to the looper of the thread that calls this method.
            final Handler handler = new Handler();
            // Trace of cnt: the runs at about 1, 2, 3 and 4 seconds see cnt 0 to 3, and each
            // rebuilds the list and reposts. The run at about 5 seconds sees cnt 4, clears
            // searching and stops reposting.
            handler.postDelayed(new Runnable() {
                int cnt = 0;
                @Override
                public void run() {
                    if (cnt > 3) {
                        searching = false;
                        return;
                    }
                    // Each pass stops the pull-to-refresh spinner; it matters only on the first
                    // one.
                    swipeRefreshLayout.setRefreshing(false);
                    // Old rows are cleared first, otherwise each pass would append the same APs
                    // again.
                    apListAdapter.DeleteAllItem();
                    apItems = getAccessPointList();
                    apListAdapter.addAll(apItems);
                    apListView.setAdapter(apListAdapter);
                    apListAdapter.notifyDataSetChanged();
                    handler.postDelayed(this, 1000);
                    cnt++;
                }
            }, 1000);
        } else {
            // Wi-Fi is not yet enabled, so no scan runs and searching stays false; a later refresh
            // can retry.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private ArrayList<WirelessLanAccessPoint> getAccessPointList() {
        ArrayList<WirelessLanAccessPoint> res = new ArrayList<>();

        final List<ScanResult> scanResults = wiFiManager.getScanResults();
        // An empty scan returns an empty list after calling AppCommon.Sa_Sleep(100); the loop
        // still clears the list and shows no rows.
        if (scanResults.size() == 0) {
            LogUtil.d("APスキャン結果なし");
            AppCommon.Sa_Sleep(100);
            return res;
        }

        // Entries that createAccessPoint rejects are skipped, so the list can be shorter than the
        // scan results.
        for (ScanResult result : scanResults) {
            LogUtil.d(result.toString());
            WirelessLanAccessPoint ap = createAccessPoint(result);
            if (null != ap) {
                res.add(ap);
            }
        }
        return res;
    }

    private WirelessLanAccessPoint createAccessPoint(final ScanResult result) {
        if (result == null) {
            return null;
        }
        // Hidden networks report an empty SSID and cannot be listed by name, so they are dropped.
        if (result.SSID == null || "".equals(result.SSID)) {
            return null;
        }

        // SSIDs for which ComWiFiCommon.Sc_Is_7wf returns true are left out of the list.
        if(new ComWiFiCommon(activity).Sc_Is_7wf(result.SSID)) return null;

        // frequency is in MHz, and only 2000 <= f < 2500 is kept: channel 1 at 2412 passes, and a
        // 5180 network is dropped.
        if (result.frequency < 2000 || 2500 <= result.frequency) {
            return null;
        } else if (result.capabilities.contains("EAP")) {
            // WPA,WPA2,WEP以外を除外する
            return null;
        }

        WirelessLanAccessPoint.Security security = null;
        // WPA2-PSK must be tested before WPA, since "WPA" is also a substring of it.
        // "[WPA2-PSK-CCMP][ESS]" gives WPA2_PERSONAL, "[WPA-PSK-TKIP][ESS]" gives WPA_PERSONAL,
        // and capabilities with none of the markers, such as "[ESS]", give None.
        if (result.capabilities.contains("WPA2-PSK")) {
            // WPA2-PSK
            security = WirelessLanAccessPoint.Security.WPA2_PERSONAL;
        } else if (result.capabilities.contains("WPA")) {
            // WPA-PSK
            security = WirelessLanAccessPoint.Security.WPA_PERSONAL;
        } else if (result.capabilities.contains("WEP")){
            // WEP
            security = WirelessLanAccessPoint.Security.WEP;
        } else {
            security = WirelessLanAccessPoint.Security.None;
        }

        if(security == null){
            return null;
        }

        // BSSID becomes the MAC address, and level (dBm) becomes the RSSI of the listed entry.
        WirelessLanAccessPoint res = new WirelessLanAccessPoint();
        res.setSsid(result.SSID);
        res.setMacAddress(result.BSSID);
        res.setRssi(result.level);
        res.setSecurity(security);

        return res;
    }

    private void showPasswordDialog(final int position) {
        // selectedAp is set again from the position, matching what the click handler stored.
        selectedAp = apItems.get(position);
        final String title = activity.getString(R.string.network_ap_message_title);
        final String message = String.format(activity.getString(R.string.network_ap_message_body),
                selectedAp.getSsid());

        PasswordDialogFragment dialog = PasswordDialogFragment.newInstance(title, message);
        // The context is set on PasswordDialogFragment through a static call before the dialog is
        // shown.
        PasswordDialogFragment.setContext(activity);
        dialog.setListener(this);
        // Shown with the tag "tag"; the positive-button callback returns early when its tag is
        // null.
        dialog.show(activity.getFragmentManager(), "tag");
        return;
    }

    @Override
    public void onPasswordDialogPositiveButtonClicked(String tag, String text) {
        // With a null tag nothing is applied, and the dialog result is only logged as a warning.
        if (tag == null) {
            LogUtil.w("Tag is null. (onPasswordDialogPositiveButtonClicked)");
            return;
        }

        // The entered text becomes the password of the tapped AP, which onApply then wraps into a
        // WirelessLanSetting.
        selectedAp.setPassword(text);
        callback.onApply(selectedAp);
    }

    public void onSuccess() {
        // no operation
    }

    public boolean Sc_Is_7wfwb(final String SSID) {
        // True when the SSID starts with one of the listed prefixes: "RS-14_01" gives true and
        // "RS-1401" gives false. A null SSID throws.
        if (SSID.startsWith("TR-71wf_") || SSID.startsWith("TR-72wf_") ||
                SSID.startsWith("TR-75wf_") || SSID.startsWith("TR-71wb_") ||
                SSID.startsWith("RS-14_") || SSID.startsWith("RT-14_")) {
            return true;
        }
        return false;
    }

    /**
     * Adapter holding only display data (name, lock flag, signal level) copied from the APs; a
     * selection is resolved through apItems by position.
     */
    private class SearchApListAdapter extends BaseAdapter {
        private List<SearchApListItem> items = new ArrayList<>();

        public SearchApListAdapter() {
        }

        public void add(final WirelessLanAccessPoint ap) {
            items.add(new SearchApListItem(
                    ap.getSsid(), ap.isSecure(), ap.getSignalLevel()));
        }

        public void add(final String name, boolean isSecure, int signalLevel) {
            items.add(new SearchApListItem(name, isSecure, signalLevel));
        }

        public void addAll(final ArrayList<WirelessLanAccessPoint> aps) {
            for (WirelessLanAccessPoint ap : aps) {
                items.add(new SearchApListItem(
                        ap.getSsid(), ap.isSecure(), ap.getSignalLevel()));
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when the list passes one in; only a null one is
            // inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.network_search_list, null);
            }

            SearchApListItem item = items.get(position);
            TextView apName = convertView.findViewById(R.id.apNameTextView);
            apName.setText(item.getName());
            ImageView lockedIcon = convertView.findViewById(R.id.apLockedIcon);
            if (item.isSecure()) {
                lockedIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the lock icon's space, so names stay aligned
                // across rows.
                lockedIcon.setVisibility(View.INVISIBLE);
            }
            ImageView wifiIcon = convertView.findViewById(R.id.apWifiIcon);
            // Levels 3 and 2 get their own icons; every other value, including 0 or anything above
            // 3, shows the level 1 icon.
            if (item.getSignalLevel() == 3) {
                wifiIcon.setImageResource(R.mipmap.ic_network_wifi_level3);
            } else if (item.getSignalLevel() == 2) {
                wifiIcon.setImageResource(R.mipmap.ic_network_wifi_level2);
            } else {
                wifiIcon.setImageResource(R.mipmap.ic_network_wifi_level1);
            }
            wifiIcon.setVisibility(View.VISIBLE);

            return convertView;
        }

        // データ内容が変化した場合、リスト内容をリフレッシュする
        public void RefreshList() {
            // Rows are not rebuilt here; callers add or clear items first.
            notifyDataSetChanged();
        }

        // リスト内容をクリアする
        public void DeleteAllItem() {
            items.clear();
        }

        /**
         * Immutable row data created by add and addAll.
         */
        public class SearchApListItem {
            private String name;        // AP名
            private boolean isSecure;   // 暗号化フラグ
            private int signalLevel;    // 電波強度レベル

            public SearchApListItem(
                    String name, boolean isSecure, int signalLevel) {
                this.name = name;
                this.isSecure = isSecure;
                this.signalLevel = signalLevel;
            }
            public String getName() {
                return name;
            }
            public boolean isSecure() {
                return isSecure;
            }
            public int getSignalLevel() {
                return signalLevel;
            }
        }
    }
}
