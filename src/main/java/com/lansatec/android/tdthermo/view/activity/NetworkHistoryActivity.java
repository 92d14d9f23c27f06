/*
 * Lists the access point settings saved in Realm, newest lastUpdate first, with the SSID on the
 * first line of each row and the security mode plus saved date on the second. Tapping a row opens
 * NetworkEditActivity for the same slot, with that setting as the starting value, and this screen
 * then finishes itself.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WlanSettingsEntity;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;

import io.realm.Sort;

/**
 * 無線LAN接続先の履歴画面
 *
 * 過去に書き込んだ接続先(WlanSettingsEntity)を新しい順に一覧し、選んだ設定を編集画面に渡す。
 * deviceInfo は AppActivity が intent の serial / DeviceInfoType から用意する。
 */
public class NetworkHistoryActivity extends AppActivity {

    /**
     * Read from the intent's "wlanIndex" extra, defaulting to 0, and passed on to the edit screen
     * unchanged.
     */
    private int wlanIndex = 0;
    private ViewBase view;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wlanIndex = getIntent().getIntExtra("wlanIndex", 0);

        view = new ViewBase(this);
        setContentView(R.layout.activity_network_history);
        view.setupToolbar();
        setTitle(R.string.network_top_menu_history);

        // 保存済みの接続先を新しい順に取得する(Realmから切り離した設定値にして保持する)
        final ArrayList<WirelessLanSetting> settings = new ArrayList<>();
        // Each entity is converted while loading, so the list is a snapshot of the order and
        // contents at that moment.
        for (WlanSettingsEntity entity : App.realm.where(WlanSettingsEntity.class)
                .sort("lastUpdate", Sort.DESCENDING)
                .findAll()) {
            settings.add(entity.toWirelessLanSetting());
        }

        ListView historyListView = findViewById(R.id.historyListView);
        historyListView.setEmptyView(findViewById(R.id.emptyTextView));
        // The adapter's own binding fills only text1; getView overwrites text1 with the SSID and
        // fills text2, e.g. the mode's string, two spaces, then the formatted date.
        historyListView.setAdapter(new ArrayAdapter<WirelessLanSetting>(this, android.R.layout.simple_list_item_2, android.R.id.text1, settings) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                WirelessLanSetting setting = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(setting.getSsid());
                // 2行目: セキュリティ方式と保存日時
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        setting.getwLanSecurity() + "  " + Stuff.toStr.date(setting.getLastSetUnixtime(), null, null));
                return row;
            }
        });
        // The position indexes the same list that backs the adapter, so the tapped row and the
        // chosen setting match.
        historyListView.setOnItemClickListener((parent, v, position, id) -> onSettingSelected(settings.get(position)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the history screen directly, and other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 選んだ設定を初期値として、同じ接続先番号の編集画面を開く
     */
    private void onSettingSelected(WirelessLanSetting setting) {
        // serial and DeviceInfoType are the same extras this screen uses to set up deviceInfo, so
        // the edit screen reaches the same device.
        Intent intent = new Intent(this, NetworkEditActivity.class);
        intent.putExtra("serial", deviceInfo.getSerial());
        intent.putExtra("DeviceInfoType", deviceInfo.getType());
        intent.putExtra("wlanIndex", wlanIndex);
        intent.putExtra("setting", setting);
        startActivity(intent);
        // 編集画面から戻った時は接続先一覧(ネットワーク設定画面)に戻る
        finish();
    }
}
