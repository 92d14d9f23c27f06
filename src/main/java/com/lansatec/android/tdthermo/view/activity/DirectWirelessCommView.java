/*
 * Builds the access-point list screen. It lays out the toolbar and list, asks the callback to
 * start scanning one second after creation on a separate HandlerThread, and redraws the list
 * whenever update receives a new scan. A tapped row is mapped back to the ScanResult at the same
 * position in apListMaster, because update builds the adapter rows in the scan list's order. Both
 * the refresh FAB and the swipe refresh turn Wi-Fi off and on again rather than asking for a scan
 * directly.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lansatec.android.tdthermo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * クラス名：無線直読の画面-View<br>
 * クラス説明：無線直読の画面の表示を行う。
 */
public class DirectWirelessCommView extends ViewBase implements SwipeRefreshLayout.OnRefreshListener {

	public interface Callback {
		AppCompatActivity activity();
		void onBackActivity();
		void onStartScan();
		void onItemSelected(ScanResult result);
	}

	private Callback callback;

	private SwipeRefreshLayout swipelayout;
	/**
	 * Holds the latest scan list. Row positions index into it, so it must be replaced together
	 * with the adapter in update.
	 */
	private List<ScanResult> apListMaster;
	private ListView apListView;
	private FloatingActionButton rescanFab;

	public DirectWirelessCommView(final Callback callback) {
		super(callback.activity());
		this.callback = callback;

		this.initView();
	}

	private void initView() {
		this.activity.setContentView(R.layout.activity_direct_wireless_comm);
		this.setupToolbar();
		this.activity.setTitle(R.string.dcomm_title);

		this.swipelayout = (SwipeRefreshLayout) this.activity.findViewById(R.id.swipelayout);
		// With swiping disabled, the pull gesture does not trigger onRefresh.
		this.swipelayout.setEnabled(false);


		this.apListView = (ListView)this.activity.findViewById(R.id.apListView);
		// accessPointList へ onClick イベントを登録する。
		this.apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps while the last scan found nothing.
				if(apListMaster.size() == 0) return;
				DirectWirelessCommView.this.callback.onItemSelected(apListMaster.get(position));
			}
		});

		this.rescanFab = (FloatingActionButton)this.activity.findViewById(R.id.rescanFab);
		// 再スキャンfab へ onClick イベントを登録する。
		rescanFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WifiManager wifiManager = (WifiManager)DirectWirelessCommView.this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// The rescan is done by turning Wi-Fi off and on, not by an explicit scan request;
				// the running timer picks up the new results.
				wifiManager.setWifiEnabled(false);
				wifiManager.setWifiEnabled(true);
			}
		});
		// Runs onStartScan on this background thread, so startWiFiScan and the ComWiFiCommon it
		// creates are set up off the UI thread after a one-second wait.
		HandlerThread hThread = new HandlerThread("foo");
		hThread.start();
		Handler hHandler = new Handler(hThread.getLooper());
		hHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onStartScan();
			}
		}, 1000);			// wifi起動待ち 1秒
	}

	@Override
	public void onRefresh() {
		WifiManager wifiManager = (WifiManager)this.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);
		wifiManager.setWifiEnabled(true);

		// Hides the spinner at once; the results arrive later through update.
		this.swipelayout.setRefreshing(false);		// swipeの表示も消す。
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			// アクションバーの＜で画面を閉じる。
			callback.onBackActivity();
		}
		// Returning true consumes every menu item, not only home.
		return true;
	}

	/**
	 * apInfo クラス --- AP (access point) 情報クラス
	 */
	public class apInfo {
		/**
		 * Scan-list index of this row, returned by ApInfoAdapter.getItemId.
		 */
		long id;
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
		}

		/**
		 * Holds the SSID, as update fills it in, and is shown as the row title.
		 */
		String serial;
		public String getSerial() {
			return serial;
		}
		public void setSerial(String serial) {
			this.serial = serial;
		}

		/**
		 * Signal level in dBm taken from ScanResult.level; getSignalLevel maps it to an icon.
		 */
		int rssi;
		public int getRssi() {
			return rssi;
		}
		public void setRssi(int rssi) {
			this.rssi = rssi;
		}
	}

	public void update(List<ScanResult> apList) {
		apListMaster = apList;

		// The adapter can be attached before this list is filled because it holds this same list;
		// notifyDataSetChanged below redraws the rows once the list is filled.
		final ArrayList<apInfo> apInfoList = new ArrayList<apInfo>();
		// Adapterの用意
		ApInfoAdapter apInfoAdapter = new ApInfoAdapter(this.activity);
		apInfoAdapter.setFInfoList(apInfoList);
		this.apListView.setAdapter(apInfoAdapter);
		// SSIDをリストに追加して行く
		for (int i = 0; i < apList.size(); i++) {
			apInfo ai = new apInfo();
			ai.setId(i);
			ai.setSerial(apList.get(i).SSID);
			ai.setRssi(apList.get(i).level);					//level = RSSI
			apInfoList.add(ai);
		}
		// リストを更新する
		apInfoAdapter.notifyDataSetChanged();
	}

	public void showCommunicationMessage() {
		this.showMessageDialog(R.string.message_connecting);
	}

	/**
	 * ApInfoAdapter クラス --- AP (access point) 表示情報アダプタクラス
	 */
	public class ApInfoAdapter extends BaseAdapter {
		/**
		 * Shared with update, not copied, so rows added there appear after notifyDataSetChanged.
		 */
		ArrayList<apInfo> apInfoList;
		LayoutInflater layoutInflater = null;
		Context context;

		public ApInfoAdapter(Context context) {
			this.context = context;
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public void setFInfoList(ArrayList<apInfo> apInfoList) {
			this.apInfoList = apInfoList;
		}

		@Override
		public int getCount() {
			return this.apInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.apInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return this.apInfoList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call; convertView is not reused.
			View view = layoutInflater.inflate(R.layout.list_item_aplist, parent, false);

			if(view != null)
			{
				TextView apNameTextView = (TextView)view.findViewById(R.id.apNameTextView);
				apNameTextView.setText(this.apInfoList.get(position).getSerial());

				// 信号レベルのアイコンを見つける。
				// RSSIの値の大きさによって、３段階の電波アイコンのどれかを見つける。
				int mipmapIcon;

				switch(getSignalLevel(this.apInfoList.get(position).getRssi())) {
					case 3:
						mipmapIcon = R.mipmap.ic_network_wifi_level3;
						break;
					case 2:
						mipmapIcon = R.mipmap.ic_network_wifi_level2;
						break;
					default:
						mipmapIcon = R.mipmap.ic_network_wifi_level1;
						break;
				}

				// 電波アイコンを設定する。
				ImageView apWifiIcon = (ImageView)view.findViewById(R.id.apWifiIcon);
				apWifiIcon.setImageResource(mipmapIcon);
			}
			return view;
		}

		/**
		 * Maps dBm to icon bars: 0 means no reading and gives 1, above -60 gives 3, above -80
		 * gives 2, and anything lower gives 1. For example, -55 gives 3, -70 gives 2, and -80
		 * gives 1 because the bound is exclusive.
		 */
		private int getSignalLevel(int level) {
			if(level == 0)      return 1;

			if(level > -60)      return 3;
			else if(level > -80) return 2;

			return 1;
		}
	}

}
