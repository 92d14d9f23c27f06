/*
 * Hosts the app-settings screen. AppSettingsView builds the layout and reports taps through its
 * Callback, which this activity implements by starting the matching settings activity or
 * finishing. The view also serves as ActivityBase's delegate for menu and key events.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;

public class AppSettingsActivity extends ActivityBase implements AppSettingsView.Callback {

	private AppSettingsView view;

	@Override
	public ActivityViewDelegateInterface viewDelegate() {
		// Null until onCreate builds the view; until then ActivityBase uses default handling.
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new AppSettingsView(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the account text reflects changes made in the account screens
		// opened from here.
		view.update(App.getAccount());
	}

	// AppSettingsView.Callback
	@Override
	public void onWssAccountMenuSelected() {
		// With no stored WSS account this opens the add screen; otherwise it opens
		// WssAccountTopActivity.
		if (AppSettingsEntity.get().realmGet$wssAccounts().isEmpty()) {
			// 未登録
			startActivity(new Intent(this, WssAccountAddActivity.class));
		} else {
			// 登録済み
			startActivity(new Intent(this, WssAccountTopActivity.class));
		}
	}

	// AppSettingsView.Callback
	@Override
	public void onDeviceMenuSelected() {
		startActivity(new Intent(this, DeviceAddActivity.class));
	}

	// AppSettingsView.Callback
	@Override
	public void onWarningNotificationMenuSelected() {
		startActivity(new Intent(this, WarningNotificationActivity.class));
	}

	// AppSettingsView.Callback
	@Override
	public void onBack() {
		finish();
	}

	// AppSettingsView.Callback
	@Override
	public AppCompatActivity getActivity() {
		return this;
	}
}
