/*
 * Builds the name settings screen, where the logger, group and two channel names of a device are
 * edited. The constructor stores the Callback and the original Arguments, finds the views and sets
 * input filters in initView, then fills the fields with update. Apply packs the four field texts
 * into a new Arguments and hands it to Callback.onApply. showApplyingMessage and
 * hideApplyingMessage toggle a dimmed overlay, and the same flag also controls touch and Back
 * handling. Leaving with the Up button asks for confirmation only when hasChanged finds a field
 * that differs from the original values.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.filter.DeviceNameInputFilter;
import com.lansatec.android.tdthermo.view.fragment.widget.TDDiscardOrCancelDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

/**
 * 名称設定画面のViewクラス
 */
public class NameSettingsView extends ViewBase {

    /**
     * コンストラクタの引数情報
     */
    @SuppressWarnings({"unused"})
    public static class Arguments implements Cloneable {
        // Passed inverted to each DeviceNameInputFilter in initView, so it decides how those
        // filters treat typed text.
        public boolean isStringUtf8;
        /** グループ名 */
        public String groupName;

        /** 機器名 */
        public String loggerName;

        /** Ch1の名前 */
        public String ch1Name;

        /** Ch2の名前 */
        public String ch2Name;

        // Copies the five fields into a fresh instance without calling super.clone, so no
        // CloneNotSupportedException can arise; the String references are shared rather than
        // duplicated.
        @Override
        public Arguments clone() {
            Arguments ret = new Arguments();
            ret.isStringUtf8 = isStringUtf8;
            ret.groupName = groupName;
            ret.loggerName = loggerName;
            ret.ch1Name = ch1Name;
            ret.ch2Name = ch2Name;
            return ret;
        }
    }

    /**
     * イベント処理時のコールバック
     */
    public interface Callback {
        /**
         * [Home] ボタン / [Back] ボタン / [Up] ボタンクリック時の処理
         */
        void onBackActivity();

        /**
         * [Apply] ボタンクリック時の処理
         *
         * @param arg 更新すべき引数群
         */
        void onApply(Arguments arg);

        /**
         * 呼び出し元のContextを取得する
         */
        AppCompatActivity activity();

        /**
         * デバイスインフォメーションを取得する
         */
        IDeviceInfo deviceInfo();
    }

    private Callback callback;
    /**
     * Values the screen opened with; hasChanged compares the fields against them and initView
     * reads their isStringUtf8 flag.
     */
    private Arguments original;
    // Views.
    private EditText deviceNameEditText;
    private EditText groupNameEditText;
    private EditText ch1NameEditText;
    private EditText ch2NameEditText;
    private LinearLayout informationContainer;
    private LinearLayout messageContainer;
    private LinearLayout backgroundLayout;
    private Button applyButton;

    /**
     * True while the applying overlay is shown; dispatchTouchEvent returns it and onKeyDown
     * ignores Back while it is set.
     */
    private boolean isMessageViewVisible = false;

    // constructor
    public NameSettingsView(final Callback callback, final Arguments orgArg) {
        // The order matters here: original must be set before initView, which reads
        // original.isStringUtf8, and initView must find the edit fields before update can fill
        // them.
        super(callback.activity());
        this.callback = callback;
        this.original = orgArg;
        initView(callback);
        update(original);
    }

    private void initView(final Callback callback) {
        activity.setContentView(R.layout.activity_name_settings);
        setupToolbar();
        activity.setTitle(R.string.setting_menu_name);
        deviceNameEditText = activity.findViewById(R.id.deviceNameEditText);
        groupNameEditText = activity.findViewById(R.id.groupNameEditText);
        ch1NameEditText = activity.findViewById(R.id.ch1NameEditText);
        ch2NameEditText = activity.findViewById(R.id.ch2NameEditText);
        informationContainer = activity.findViewById(R.id.informationContainer);
        messageContainer = activity.findViewById(R.id.messageContainer);
        backgroundLayout = activity.findViewById(R.id.settingsContainer);
        applyButton = activity.findViewById(R.id.applyButton);
        applyButton.setOnClickListener(v -> onApplyButtonClicked());
        // Only the device name field gets a byte-length cap, derived from the device serial; the
        // group and channel fields share one filter instance with no cap set.
        int loggerNameMaxLength = Stuff.getLoggerNameMaxLength(callback.deviceInfo().getSerial());
        DeviceNameInputFilter deviceNameFilter = new DeviceNameInputFilter(!original.isStringUtf8);
        deviceNameFilter.setMaxByteLength(loggerNameMaxLength);
        deviceNameEditText.setFilters(new InputFilter[]{deviceNameFilter});
        DeviceNameInputFilter otherNameFilter = new DeviceNameInputFilter(!original.isStringUtf8);
        groupNameEditText.setFilters(new InputFilter[]{otherNameFilter});
        ch1NameEditText.setFilters(new InputFilter[]{otherNameFilter});
        ch2NameEditText.setFilters(new InputFilter[]{otherNameFilter});
        // Starts with the overlay hidden and isMessageViewVisible false.
        hideApplyingMessage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (hasChanged()) {
                // 編集中なら、本当に戻るかどうか尋ねる
                TDDiscardOrCancelDialogFragment dialog = TDDiscardOrCancelDialogFragment.newInstance();
                // Only the dialog's OK listener calls onBackActivity; the edits are discarded only
                // by leaving the screen.
                dialog.setOnOkClickListener((d, id) -> callback.onBackActivity());
                dialog.show(activity.getFragmentManager(), "discard_or_cancel");
            } else {
                // 変更がないのでそのまま戻る
                callback.onBackActivity();
            }
        }
        // Returns true for every item, so items other than Home are consumed without any action.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent touchevent) {
        // Returns true only while the applying overlay is up, and false otherwise, without handing
        // the event on from here.
        return isMessageViewVisible;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed in both cases but leaves only when no overlay is shown, and unlike
            // the Up button it does not check hasChanged before leaving.
            if (!isMessageViewVisible) callback.onBackActivity();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refreshes the header from the live device info, not from arg, then writes arg's four names
     * into the edit fields, where the filters set in initView apply to the new text.
     */
    public void update(Arguments arg) {
        updateHeaderContainer(callback.deviceInfo());
        groupNameEditText.setText(arg.groupName);
        deviceNameEditText.setText(arg.loggerName);
        ch1NameEditText.setText(arg.ch1Name);
        ch2NameEditText.setText(arg.ch2Name);
    }

    private void updateHeaderContainer(final IDeviceInfo di) {
        TextView modelTextView = activity.findViewById(R.id.modelTextView);
        TextView serialTextView = activity.findViewById(R.id.serialTextView);
        TextView deviceNameTextView = activity.findViewById(R.id.deviceNameTextView);

        modelTextView.setText(Stuff.toStr.model(di));
        serialTextView.setText(Stuff.toStr.serial(di));
        deviceNameTextView.setText(Stuff.toStr.loggerName(di));
    }

    public void hideApplyingMessage() {
        isMessageViewVisible = false;
        informationContainer.setAlpha(1.0f);
        backgroundLayout.setAlpha(1.0f);
        messageContainer.setVisibility(View.GONE);
    }

    public void showApplyingMessage() {
        isMessageViewVisible = true;
        // Moves focus to the serial label, away from the edit fields, before dimming the form.
        activity.findViewById(R.id.labelSerial).requestFocus();
        informationContainer.setAlpha(0.5f);
        backgroundLayout.setAlpha(0.5f);
        messageContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorMessage(ActionException e) {
        TDErrorDialogFragment.newInstance(e).show(activity.getFragmentManager(), "error_dialog");
    }

    private boolean hasChanged() {
        // Compares each original name with its field text and returns true at the first mismatch,
        // so an edit that is typed back to its original text counts as unchanged.
        if (!original.loggerName.equals(deviceNameEditText.getText().toString())) return true;
        if (!original.groupName.equals(groupNameEditText.getText().toString())) return true;
        if (!original.ch1Name.equals(ch1NameEditText.getText().toString())) return true;
        if (!original.ch2Name.equals(ch2NameEditText.getText().toString())) return true;

        return false;
    }

    private void onApplyButtonClicked() {
        // Hides the keyboard first, then builds a new Arguments from the current field texts
        // instead of modifying original, so hasChanged still compares against the opening values.
        hideKeyboard();
        Arguments arg = new Arguments();
        arg.groupName = groupNameEditText.getText().toString();
        arg.loggerName = deviceNameEditText.getText().toString();
        arg.ch1Name = ch1NameEditText.getText().toString();
        arg.ch2Name = ch2NameEditText.getText().toString();

        callback.onApply(arg);
    }
}
