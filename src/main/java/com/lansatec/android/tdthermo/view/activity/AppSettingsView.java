/*
 * Builds the app-settings layout on the activity supplied by its Callback and wires the account,
 * device and warning-notification rows to the matching Callback methods. It shows the WSS
 * account's user ID when the account is valid. As the activity's delegate, it turns the toolbar
 * home button into Callback.onBack and presents ActionException errors in a dialog.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

public class AppSettingsView extends ViewBase{

	private TextView wssAccountTextView;		//アカウント情報テキスト
	private LinearLayout accountContainer, addDeviceContainer;

	private AppSettingsView.Callback callback;

	public interface Callback {
		void onWssAccountMenuSelected();
		void onDeviceMenuSelected();
		void onWarningNotificationMenuSelected();
		void onBack();
		AppCompatActivity getActivity();
	}

	/**
	 * コンストラクタ
	 * @param callback コールバック
	 */
	public AppSettingsView(Callback callback) {
		// initView works on activity, so it runs only after the superclass constructor has
		// received callback.getActivity(). Since initView runs inside the constructor, the layout
		// exists as soon as this object is created.
		super(callback.getActivity());
		this.callback = callback;
		//ビュー設定
		initView();
	}

	private void initView() {
		//xml設定
		activity.setContentView(R.layout.activity_app_settings);

		setupToolbar();
		activity.setTitle(R.string.slide_menu_title_app_setting);

		// for Account
		accountContainer = (LinearLayout)activity.findViewById(R.id.accountContainer);
		accountContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onWssAccountMenuSelected();
			}
		});
		wssAccountTextView = (TextView)activity.findViewById(R.id.wssAccountTextView);

		// for Devices
		addDeviceContainer = (LinearLayout)activity.findViewById(R.id.addDeviceContainer);
		addDeviceContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onDeviceMenuSelected();
			}
		});

		// for Warning Notification
		LinearLayout warningContainer = (LinearLayout)activity.findViewById(R.id.warningContainer);
		warningContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onWarningNotificationMenuSelected();
			}
		});
	}

	//【ViewControllerBase】OPTIONメニュー選択
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.callback.onBack();
		}
		// Returns true for every item, so ActivityBase treats every option selection as handled
		// and never passes it to the framework.
		return true;
	}

	/**
	 * 表示を更新
	 */
	public void update(WssAccountEntity account) {
		// An invalid account shows an empty string rather than a leftover user ID.
		wssAccountTextView.setText(account.isValidAccount() ? account.realmGet$userID(): "");
	}

	/**
	 * エラーメッセージ表示
	 * @param e
	 */
	@Override
	public void showErrorMessage(ActionException e) {
		TDErrorDialogFragment dialog = TDErrorDialogFragment.newInstance(e);
		// Shown through the platform FragmentManager of the callback's activity, under the tag
		// "error_dialog".
		dialog.show(callback.getActivity().getFragmentManager(), "error_dialog");
	}
}
