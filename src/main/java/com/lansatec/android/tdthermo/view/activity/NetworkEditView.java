/*
 * Runs the edit screen for one wireless LAN access point slot. The constructor fills the fields
 * from the given setting and then installs input filters, while the spinner and switches show or
 * hide the rows that depend on them. Apply builds a new setting from a clone of the original and
 * hands it to the callback. Delete asks for confirmation first, and Home asks before discarding
 * edits. The isMessageViewVisible flag, set by showApplyingMessage and cleared by
 * hideApplyingMessage, is what dispatchTouchEvent returns, and it stops Back from navigating.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;
import com.lansatec.android.tdthermo.utility.StringUtil;
import com.lansatec.android.tdthermo.utility.filter.AlphaNumericInputFilter;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDDiscardOrCancelDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

/**
 * 無線LAN接続先(アクセスポイント)編集画面のViewクラス
 */
public class NetworkEditView extends ViewBase {

    /**
     * イベント処理時のコールバック
     */
    public interface Callback {
        /**
         * 呼び出し元のActivityを取得する
         */
        AppCompatActivity activity();

        /**
         * 機器に設定されている現在の無線LAN設定を取得する
         */
        WirelessLanSetting wlanSettings();

        /**
         * 編集対象の接続先番号(0～2)
         */
        int wlanIndex();

        /**
         * [Home] ボタン / [Back] ボタンクリック時の処理
         */
        void onBackActivity();

        /**
         * [Apply] ボタンクリック時の処理
         *
         * @param arg 書き込む無線LAN設定
         */
        void onApply(WirelessLanSetting arg);

        /**
         * [Delete] ボタンクリック時の処理
         */
        void onDelete();
    }

    /**
     * Supplies the activity, the device's current setting and the slot index, and receives the
     * back, apply and delete actions.
     */
    private Callback callback;
    /**
     * The setting shown when the screen opened: createSetting clones it so values without an input
     * field carry over, and hasChanged compares the edited fields against it.
     */
    private WirelessLanSetting original;

    // Views.
    private LinearLayout settingsContainer;
    private LinearLayout messageContainer;
    private EditText ssidEditText;
    private Spinner securitySpinner;
    private LinearLayout passwordContainer;
    private EditText passwordEditText;
    private Switch dhcpSwitch;
    private LinearLayout ipContainer;
    private EditText ipAddressEditText;
    private EditText subnetMaskEditText;
    private EditText gatewayEditText;
    private EditText dns1EditText;
    private EditText dns2EditText;
    private Switch proxySwitch;
    private LinearLayout proxyContainer;
    private EditText proxyAddressEditText;
    private EditText proxyPortEditText;
    private Button applyButton;
    private Button deleteButton;

    /**
     * True only between showApplyingMessage and hideApplyingMessage.
     */
    private boolean isMessageViewVisible = false;

    /**
     * initView must run before update, because update writes into the views that initView looks
     * up.
     */
    public NetworkEditView(final Callback callback, final WirelessLanSetting setting) {
        super(callback.activity());
        this.callback = callback;
        this.original = setting;
        initView();
        update(original);
        // Filters are installed after the fields are filled so a stored value is shown as it is.
        setupInputFilters();
    }

    private void initView() {
        activity.setContentView(R.layout.activity_network_edit);
        setupToolbar();
        // 接続先番号は1から表示する
        activity.setTitle(String.format(activity.getString(R.string.network_top_ap), callback.wlanIndex() + 1));

        settingsContainer = activity.findViewById(R.id.settingsContainer);
        messageContainer = activity.findViewById(R.id.messageContainer);
        ssidEditText = activity.findViewById(R.id.ssidEditText);
        securitySpinner = activity.findViewById(R.id.securitySpinner);
        passwordContainer = activity.findViewById(R.id.passwordContainer);
        passwordEditText = activity.findViewById(R.id.passwordEditText);
        dhcpSwitch = activity.findViewById(R.id.dhcpSwitch);
        ipContainer = activity.findViewById(R.id.ipContainer);
        ipAddressEditText = activity.findViewById(R.id.ipAddressEditText);
        subnetMaskEditText = activity.findViewById(R.id.subnetMaskEditText);
        gatewayEditText = activity.findViewById(R.id.gatewayEditText);
        dns1EditText = activity.findViewById(R.id.dns1EditText);
        dns2EditText = activity.findViewById(R.id.dns2EditText);
        proxySwitch = activity.findViewById(R.id.proxySwitch);
        proxyContainer = activity.findViewById(R.id.proxyContainer);
        proxyAddressEditText = activity.findViewById(R.id.proxyAddressEditText);
        proxyPortEditText = activity.findViewById(R.id.proxyPortEditText);
        applyButton = activity.findViewById(R.id.applyButton);
        deleteButton = activity.findViewById(R.id.deleteButton);

        // The spinner rows are the SecurityMode values in declaration order, so a row position is
        // the mode's ordinal.
        ArrayAdapter<WirelessLanSetting.SecurityMode> securityAdapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, WirelessLanSetting.SecurityMode.values());
        // The listener maps a row position back with SecurityMode.valueOf(position), so it relies
        // on the row order matching the ordinals.
        securityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        securitySpinner.setAdapter(securityAdapter);
        securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // セキュリティなしの場合はパスワード入力欄を隠す
                passwordContainer.setVisibility(
                        WirelessLanSetting.SecurityMode.valueOf(position) == WirelessLanSetting.SecurityMode.None
                                ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // DHCPを使う場合はアドレス入力欄を隠す
        dhcpSwitch.setOnCheckedChangeListener((b, isChecked) ->
                ipContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE));
        // Proxyを使う場合のみProxy入力欄を表示する
        proxySwitch.setOnCheckedChangeListener((b, isChecked) ->
                proxyContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE));

        // Both buttons first hide the keyboard, then build a setting or ask for confirmation.
        applyButton.setOnClickListener(v -> onApplyButtonClicked());
        deleteButton.setOnClickListener(v -> onDeleteButtonClicked());
        // Delete is offered only when the device already holds an access point in this slot.
        deleteButton.setVisibility(callback.wlanSettings().hasSsid() ? View.VISIBLE : View.GONE);

        // Starts in the editable state: flag false, settings fully opaque, message hidden.
        hideApplyingMessage();
    }

    /**
     * Each setFilters call replaces the field's whole filter array; SSID and password are limited
     * by UTF-8 byte count and the proxy host by MAX_PROXY_HOST_LENGTH.
     */
    private void setupInputFilters() {
        ssidEditText.setFilters(new InputFilter[]{utf8ByteLengthFilter(WirelessLanSetting.MAX_SSID_LENGTH)});
        passwordEditText.setFilters(new InputFilter[]{utf8ByteLengthFilter(WirelessLanSetting.MAX_PASSWORD_LENGTH)});
        proxyAddressEditText.setFilters(new InputFilter[]{new AlphaNumericInputFilter(WirelessLanSetting.MAX_PROXY_HOST_LENGTH)});
    }

    /**
     * 入力後の文字列がUTF-8でmaxByteLengthバイトを超える入力を拒否するフィルタ
     */
    private static InputFilter utf8ByteLengthFilter(final int maxByteLength) {
        // Rebuilds the text as it would be after the edit (dest before dstart, then the new source
        // range, then dest from dend) and returns "" to reject the whole change or null to accept
        // it; e.g. with a limit of 32 and 31 ASCII bytes present, typing "a" gives 32 and is kept,
        // while typing "é" (2 bytes) gives 33 and is dropped.
        return (source, start, end, dest, dstart, dend) -> {
            String input = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            return (StringUtil.getUTF8ByteLength(input) > maxByteLength) ? "" : null;
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With unsaved edits, leaving happens only from the dialog's OK; returning true consumes
        // every menu item, including ones other than Home.
        if (item.getItemId() == android.R.id.home) {
            // 編集中なら、本当に戻るかどうか尋ねる
            if (hasChanged()) {
                TDDiscardOrCancelDialogFragment dialog = TDDiscardOrCancelDialogFragment.newInstance();
                dialog.setOnOkClickListener((d, id) -> callback.onBackActivity());
                dialog.show(activity.getFragmentManager(), "discard_or_cancel");
            } else {
                callback.onBackActivity();
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent touchevent) {
        // 書き込み中は画面の操作を受け付けない
        return isMessageViewVisible;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        // Back is always consumed but navigates only when no applying message is shown, and unlike
        // Home it does not ask about unsaved edits; other keys are left unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isMessageViewVisible) callback.onBackActivity();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 画面の入力欄に設定値を表示する
     */
    public void update(WirelessLanSetting setting) {
        // Null strings show as empty fields, and a null security mode selects row 0.
        ssidEditText.setText(nonNull(setting.getSsid()));
        WirelessLanSetting.SecurityMode mode = setting.getwLanSecurity();
        securitySpinner.setSelection(mode != null ? mode.ordinal() : 0);
        // The spinner reports the selection only after layout, so the password row is set here too.
        passwordContainer.setVisibility(
                (mode == null || mode == WirelessLanSetting.SecurityMode.None) ? View.GONE : View.VISIBLE);
        passwordEditText.setText(nonNull(setting.getwLanPassword()));
        // setChecked calls the listener only when the checked state changes, so the dependent
        // container visibility is set explicitly as well.
        dhcpSwitch.setChecked(setting.isDhcpEnabled());
        ipContainer.setVisibility(setting.isDhcpEnabled() ? View.GONE : View.VISIBLE);
        ipAddressEditText.setText(nonNull(setting.getIpAddress()));
        subnetMaskEditText.setText(nonNull(setting.getSubnetMask()));
        gatewayEditText.setText(nonNull(setting.getDefaultGateway()));
        dns1EditText.setText(nonNull(setting.getDns1()));
        dns2EditText.setText(nonNull(setting.getDns2()));
        proxySwitch.setChecked(setting.isProxyEnabled());
        proxyContainer.setVisibility(setting.isProxyEnabled() ? View.VISIBLE : View.GONE);
        proxyAddressEditText.setText(nonNull(setting.getProxyAddress()));
        // ポート番号0は未設定として空欄にする
        proxyPortEditText.setText(setting.getProxyPortNo() == 0 ? "" : String.valueOf(setting.getProxyPortNo()));
    }

    /**
     * Restores input and full opacity; the caller is expected to call this after an apply
     * finishes.
     */
    public void hideApplyingMessage() {
        isMessageViewVisible = false;
        settingsContainer.setAlpha(1.0f);
        messageContainer.setVisibility(View.GONE);
    }

    /**
     * Dims the settings to half opacity and raises the flag that dispatchTouchEvent and onKeyDown
     * check.
     */
    public void showApplyingMessage() {
        isMessageViewVisible = true;
        hideKeyboard();
        settingsContainer.setAlpha(0.5f);
        messageContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage(ActionException e) {
        // Shows the exception in an error dialog; the applying message is left as it is.
        TDErrorDialogFragment.newInstance(e).show(activity.getFragmentManager(), "error_dialog");
    }

    // ---- sub methods ----------------

    private static String nonNull(String s) {
        // Turns a null string into "", so setText and the later equals check see a string rather
        // than null.
        return s == null ? "" : s;
    }

    /**
     * 入力欄の内容から無線LAN設定を作る。チャンネルや自動通信の設定は元の設定を引き継ぐ。
     */
    private WirelessLanSetting createSetting() {
        // Cloning keeps fields this screen does not edit and leaves original unchanged for
        // hasChanged.
        WirelessLanSetting setting = original.clone();
        // 接続先を登録する操作なので無線LANは有効にする
        setting.setWLanEnable(true);
        String ssid = ssidEditText.getText().toString();
        setting.setSsid(ssid);
        // The encoders copy this many bytes of the UTF-8 SSID, so the byte count is stored.
        setting.setSsidLength(StringUtil.getUTF8ByteLength(ssid));
        // The selected row position is the mode's ordinal, following the adapter built from
        // values().
        setting.setwLanSecurity(WirelessLanSetting.SecurityMode.valueOf(securitySpinner.getSelectedItemPosition()));
        setting.setwLanPassword(passwordEditText.getText().toString());
        setting.setDhcpEnabled(dhcpSwitch.isChecked());
        setting.setIpAddress(ipAddressEditText.getText().toString());
        setting.setSubnetMask(subnetMaskEditText.getText().toString());
        setting.setDefaultGateway(gatewayEditText.getText().toString());
        setting.setDns1(dns1EditText.getText().toString());
        setting.setDns2(dns2EditText.getText().toString());
        setting.setProxyEnabled(proxySwitch.isChecked());
        setting.setProxyAddress(proxyAddressEditText.getText().toString());
        String port = proxyPortEditText.getText().toString();
        // An empty port becomes 0, the reverse of update showing 0 as blank, so an unset port
        // stays unset after a round trip.
        setting.setProxyPortNo(TextUtils.isEmpty(port) ? 0 : Integer.parseInt(port));
        return setting;
    }

    private boolean hasChanged() {
        // The clone also gets WLanEnable true, because createSetting always sets it; otherwise a
        // disabled slot with untouched fields would count as changed.
        WirelessLanSetting org = original.clone();
        org.setWLanEnable(true);
        // The edited setting is the receiver, since its strings are never null.
        return !createSetting().equals(org);
    }

    private void onApplyButtonClicked() {
        hideKeyboard();
        // Each click builds a new setting from the current fields; original is not modified.
        callback.onApply(createSetting());
    }

    private void onDeleteButtonClicked() {
        hideKeyboard();
        // onDelete is called only from the dialog's OK; cancelling leaves the screen as it is.
        TDConfirmDialogFragment dialog = TDConfirmDialogFragment.newInstance(
                activity.getString(R.string.delete),
                activity.getString(R.string.network_edit_message_delete_confirmation));
        dialog.setOnOkClickListener((d, which) -> callback.onDelete());
        dialog.show(activity.getFragmentManager(), "delete_confirmation");
    }
}
