/*
 * Builds and updates the add-device form. It has an 8-digit hex serial field, an 8-digit decimal
 * registration code field, web-storage and Bluetooth switches, and a list of serials found by the
 * Bluetooth scan. Each edit or switch change re-derives the switch states and the add button
 * through updateBody and updateAddButton. A click on the add button checks the code against the
 * serial, sends the user to account creation when web storage needs an account, and otherwise asks
 * for confirmation before calling Callback.onAddDevice. The host activity drives the other
 * direction with addBluetoothDevice, addDeviceSuccess, comfirmReregister and the progress-bar
 * methods.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.filter.HexNumericInputFilter;
import com.lansatec.android.tdthermo.view.TDToast;
import com.lansatec.android.tdthermo.view.activity.BluetoothDeviceAdapter.BluetoothDevice;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;
import com.lansatec.android.tdthermo.view.fragment.widget.TDSimpleDialogFragment;

import java.util.ArrayList;

public class DeviceAddView extends ViewBase {

    /**
     * Both fields must be exactly 8 characters long; the serial is read as hex and the code as
     * decimal.
     */
    private static final int EXPECTED_DEVICE_CODE_LENGTH = 8;
    private static final int EXPECTED_DEVICE_SERIAL_LENGTH = 8;


    /**
     * Implemented by the host activity. getTargetSerial returns null when no serial is fixed, and
     * onAddDevice is only called after canAddDevice has passed.
     */
    public interface Callback {

        AppCompatActivity getActivity();
        Long getTargetSerial();

        WssAccountEntity getWssUserId();
        void onAddAccount();

        // serial/code validation are done already.
        void onAddDevice(long serial, long code, boolean forceFlag, boolean add2ble, boolean add2wss);

        void onReScan();
        void onBackButtonClicked();
        void onRegistrationCodeHelpSelected();

    }

    private TextView registrationCodeHelpTextView;

    private BluetoothDeviceAdapter adapter;
    private TextView labelRegistrationCodeDescription;
    private TextView labelReadOnlyId;
    private TextView labelAddToWss;
    private EditText serialEditText;
    private EditText codeEditText;
    private Button addDeviceButton;
    private Switch webStorageSwitch;
    private Switch bluetoothSwitch;
    private ListView bleListView;
    private  SwipeRefreshLayout swipelayout;
    private ProgressBar progressBarSearch;
    private LinearLayout addToBluetoothContainer;
    private LinearLayout bleSearchContainer;
    private Callback callback;
    /**
     * Captured once in the constructor and used only for the read-only check in updateBody; the
     * other account checks call App.getAccount() each time.
     */
    private WssAccountEntity account;

    @Override
    public boolean dispatchTouchEvent(MotionEvent touchevent) {
        return false;
    }

    public DeviceAddView(final Callback callback) {
        super(callback.getActivity());

        // callback and account must be set before initView, because initView calls back into
        // callback and reads account through updateListView and updateBody.
        this.callback = callback;
        this.account = callback.getWssUserId();

        initView();
    }

    /////////////////////////////////////////////////////////////////////
    // View presentation
    /////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home button acts.
        if (item.getItemId() == android.R.id.home) {
            callback.onBackButtonClicked();
        }
        return true;
    }

    public void addBluetoothDevice(long serial) {
        BluetoothDevice device = new BluetoothDevice(serial);
        adapter.add(device);
        updateListView();
    }

    /**
     * 強制再登録の確認ダイアログを表示.
     */
    public void comfirmReregister() {
        // The serial and code are captured when the dialog is built, while the two switches are
        // read only when OK is pressed.
        String userId = App.getAccount().realmGet$userID();

        Long serial = getEditTextSerial();
        Long code = getEditTextCode();
        TDConfirmDialogFragment fragment = TDConfirmDialogFragment.newInstance("",
                String.format(activity.getString(R.string.adddevice_message_force_mode_confirmation),
                        Stuff.toStr.serial(serial), userId)
        );
        fragment.setOnOkClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 強制的に再登録.
                boolean add2ble = bluetoothSwitch.isChecked();
                boolean add2wss = webStorageSwitch.isChecked();
                callback.onAddDevice(serial, code, true, add2ble, add2wss);
            }
        });
        fragment.show(activity.getFragmentManager(), "reregister_confirmation");
    }

    public void addDeviceSuccess(long serial) {
        // Clearing the fields fires their text watchers, which turn the add button off again.
        // Removing the serial keeps a registered device out of the scan list.
        serialEditText.setText("");
        codeEditText.setText("");
        adapter.remove(serial);
        adapter.notifyDataSetInvalidated();
        updateAddButton();
    }

    public void startProgressBar() {
        progressBarSearch.setVisibility(View.VISIBLE);
    }

    public void finishProgressBar() {
        progressBarSearch.setVisibility(View.INVISIBLE);
    }

    /**
     * create view.
     */
    private void initView() {
        // The layout must be set before any findViewById, and the adapter must be attached before
        // the first updateListView, which measures the adapter's first row.
        activity.setContentView(R.layout.activity_device_add);
        setupToolbar();
        activity.setTitle(R.string.adddevice_add_title);

        labelRegistrationCodeDescription = (TextView) activity.findViewById(R.id.labelRegistrationCodeDescription);
        labelReadOnlyId = (TextView) activity.findViewById(R.id.labelReadOnlyId);
        labelAddToWss = (TextView) activity.findViewById(R.id.labelAddToWss);
        registrationCodeHelpTextView =
                (TextView) activity.findViewById(R.id.registrationCodeHelpTextView);
        registrationCodeHelpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onRegistrationCodeHelpSelected();
            }
        });

        // Device list.
        bleListView = (ListView) activity.findViewById(R.id.bleListView);

        // タップ => edit box に ble device の値をセット.タップ: BLE シリアルクリックによるシリアル番号設定.

        bleListView = (ListView) activity.findViewById(R.id.bleListView);
        bleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap copies the scanned serial into the serial field and clears the code. The
                // serial watcher then re-runs updateBody, and the focus moves to a label so the
                // code field loses focus.
                BluetoothDevice item = (BluetoothDevice) bleListView.getItemAtPosition(position);
                serialEditText.setText(item.serial);

                codeEditText.setText("");
                labelRegistrationCodeDescription.requestFocus();
            }
        });

        // リフレッシュと再描画.
        this.swipelayout = (SwipeRefreshLayout)activity.findViewById(R.id.swipelayout);
        this.swipelayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and shrunk, and the refresh spinner is stopped at once;
                // progress of the new scan is shown by progressBarSearch through the activity's
                // scan callbacks.
                adapter.clear();
                updateListView();

                swipelayout.setRefreshing(false);
                callback.onReScan();
            }
        });

        ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
        adapter = new BluetoothDeviceAdapter(list);
        bleListView.setAdapter(adapter);

        addToBluetoothContainer = (LinearLayout) activity.findViewById(R.id.addToBluetoothContainer);
        bleSearchContainer = (LinearLayout) activity.findViewById(R.id.bleSearchContainer);
        updateListView();

        // setupEditTextArea must run before the switches and the button exist, because its
        // watchers call updateBody and updateAddButton, which use them.
        setupEditTextArea(activity);    // serialEditText,codeEditText
        setupSwitch(activity);          // wss,ble
        setupAddButton(activity);       // add-device button

        // progress bar は初期状態では非表示.
        progressBarSearch = (ProgressBar) activity.findViewById(R.id.progressBarSearch);
        progressBarSearch.setVisibility(View.INVISIBLE);

        updateBody();
    }

    private void setupAddButton(final AppCompatActivity activity) {
        addDeviceButton = (Button) this.activity.findViewById(R.id.addDeviceButton);
        // The button starts disabled; only updateAddButton enables it, once both fields parse and
        // a switch is on.
        addDeviceButton.setEnabled(false);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                labelRegistrationCodeDescription.requestFocus();
                onAddButtonClickedAction();
            }
        });
    }

    private void setupSwitch(final AppCompatActivity activity) {
        webStorageSwitch = (Switch) this.activity.findViewById(R.id.webStorageSwitch);
        bluetoothSwitch = (Switch) this.activity.findViewById(R.id.bluetoothSwitch);

        // Web storage starts on only for a valid account; updateBody may then force it off for a
        // read-only account.
        boolean webStorageSwitchOn =  (App.getAccount().isValidAccount());
        webStorageSwitch.setChecked(webStorageSwitchOn);

        webStorageSwitch .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAddButton();
            }
        });
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAddButton();
            }
        });
    }

    private void updateBody() {
        // A read-only account turns web storage off and locks it. Any other account leaves the
        // switch enabled without changing its checked state.
        if (account != null && account.isReadonly()) {
            labelReadOnlyId.setVisibility(View.VISIBLE);
            labelAddToWss.setTextColor(App.getAppColor(R.color.basic_text_color_disabled));
            webStorageSwitch.setChecked(false);
            webStorageSwitch.setEnabled(false);
        } else {
            labelReadOnlyId.setVisibility(View.GONE);
            labelAddToWss.setTextColor(App.getAppColor(R.color.basic_text_color));

            if (this.isBluetoothSerialEntered()) {
                webStorageSwitch.setEnabled(true);
            } else {
                webStorageSwitch.setEnabled(true);
            }
        }

        Long serial = callback.getTargetSerial();
        // Because updateBody runs after every serial edit, these branches set the Bluetooth switch
        // again each time. A manual toggle is kept only until the serial text next changes.
        if ( serial != null ) {
            // 対象シリアル指定時は Bluetooth スイッチを ON に固定.
            bluetoothSwitch.setChecked(true);
            bluetoothSwitch.setEnabled(false);
        } else if (this.isBluetoothSerialEntered() ) {
            bluetoothSwitch.setChecked(true);
            bluetoothSwitch.setEnabled(true);
            addToBluetoothContainer.setVisibility(View.VISIBLE);
        }
        else {
            bluetoothSwitch.setChecked(false);
            bluetoothSwitch.setEnabled(false);
            addToBluetoothContainer.setVisibility(View.GONE);
        }

        updateAddButton();
    }

    private void updateAddButton() {
        // Example: serial "0A1B2C3D", code "12345678", web storage off and Bluetooth on enables
        // the button; turning Bluetooth off disables it. Whether the code matches the serial is
        // only checked on click, by canAddDevice.
        boolean wssSet = webStorageSwitch.isChecked();
        boolean bleSet = bluetoothSwitch.isChecked();
        boolean flag = (bleSet || wssSet);

        boolean canAddDevice = (getEditTextSerial() != null) && (getEditTextCode() != null);
        canAddDevice = canAddDevice && flag;
        addDeviceButton.setEnabled(canAddDevice);
    }

    /**
     * リストビュー表示の編.
     */
    private void updateListView() {
        // With a fixed target serial the whole scan section is hidden.
        boolean visible = (callback.getTargetSerial() == null);
        bleSearchContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        adapter.notifyDataSetChanged();
        // The list is sized to show all its rows: the first row is measured with unspecified specs
        // and its height is multiplied by the row count. Example: a 48 px row and 3 devices give
        // 48 × 3 + 12 = 156 px.
        View item = bleListView.getAdapter().getView(0, null, bleListView);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 1 行の高さ × 行数 + 余白.
        int items = item.getMeasuredHeight() * bleListView.getCount() + 12;
        ViewGroup.LayoutParams params = bleListView.getLayoutParams();
        params.height = items;
        bleListView.setLayoutParams(params);
    }

    public void showSuccessMessage(long serial) {
        final String messageFormat = App.getAppString(R.string.adddevice_message_success);
        String message = String.format(messageFormat, Stuff.toStr.serial(serial));
        // The success note is a short toast that does not block, unlike the error dialog below.
        TDToast.show(activity, message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showErrorMessage(ActionException e) {
        // 上記show message の場合と異なりモーダル型のメッセージ.
        TDErrorDialogFragment f = TDErrorDialogFragment.newInstance(e);
        f.show(activity.getFragmentManager(), "error_dialog");
    }

    /**
     * serialEditText, codeEditText へのリスナ登録.
     */
    private void setupEditTextArea(final AppCompatActivity activity) {
        serialEditText = (EditText) this.activity.findViewById(R.id.serialEditText);
        // The filter is built with the serial length of 8.
        HexNumericInputFilter inputFilter = new HexNumericInputFilter(EXPECTED_DEVICE_SERIAL_LENGTH);
        serialEditText.setFilters(new InputFilter[]{inputFilter});

        Long targetSerial = callback.getTargetSerial();
        if ( targetSerial != null ) {
            // The target serial is written before the text watcher is added, so this setText does
            // not call updateBody while the switches and the button are still null.
            serialEditText.setText(Stuff.toStr.serial(targetSerial));
            serialEditText.setEnabled(false);
        }
        serialEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // A serial change runs the full updateBody because the serial decides the
                // Bluetooth switch; a code change only needs updateAddButton.
                updateBody();
            }
        });

        codeEditText = (EditText) this.activity.findViewById(R.id.codeEditText);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                updateAddButton();
            }
        });

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The soft keyboard is hidden whenever the code field loses focus, which the
                // requestFocus calls on the label bring about.
                if (!hasFocus) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) activity.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    private boolean canAddDevice(Long serial, Long code) {
        if (serial == null || code == null) return false;

        // The code is re-padded to 8 digits before the string comparison. Example: typed
        // "00001234" parses to 1234, and "%08d" turns it back into "00001234" to match
        // regCode(serial).
        String regCode = Stuff.toStr.regCode(serial);
        String inputCode = String.format("%08d", code);
        if (!inputCode.equals(regCode))
            return false;

        return true;
    }

    private Long getEditTextSerial() {
        String serialString = serialEditText.getText().toString();
        // Example: "0A1B2C3D" becomes "0x0A1B2C3D" and decodes to 169552957. A wrong length or a
        // non-hex character gives null.
        if (serialString.length() != EXPECTED_DEVICE_SERIAL_LENGTH)
            return null;
        try {
            return Long.decode(String.format("0x%s", serialString));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Long getEditTextCode() {
        String codeString = codeEditText.getText().toString();
        // Any length other than 8, or text that does not parse as a decimal long, gives null.
        if (codeString.length() != EXPECTED_DEVICE_CODE_LENGTH)
            return null;
        try {
            return Long.parseLong(codeString);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean isBluetoothSerialEntered() {
        Long serial = getEditTextSerial();
        // No valid serial means no Bluetooth serial; otherwise Stuff.isTR7wb decides.
        if(serial == null) return false;

        return Stuff.isTR7wb(serial);
    }

    /**
     * serial＋コードの有効性をチェックし, 追加確認ダイアログを表示.
     */
    public void onAddButtonClickedAction() {

        // Moving focus to the label takes it off the code field, which hides the keyboard through
        // the code field's focus listener.
        labelRegistrationCodeDescription.requestFocus();

        final Long serial = getEditTextSerial();
        final Long code = getEditTextCode();
        if (! canAddDevice(serial, code) ) {
            int messageId = R.string.adddevice_message_invalid_registration_code;
            // A missing serial is reported as an invalid serial. A valid serial with a missing or
            // mismatched code is reported as an invalid registration code.
            if ( serial == null )
                messageId = R.string.adddevice_message_invalid_serial;

            TDSimpleDialogFragment fragment = TDSimpleDialogFragment.newInstance("",
                    activity.getString(messageId));
            fragment.show(activity.getFragmentManager(), "addition_error");

            return;
        }

        // Web storage needs a valid account. The activity starts account creation, and when that
        // returns without being cancelled it calls this method again.
        if (webStorageSwitch.isChecked() && !App.getAccount().isValidAccount()) {
            callback.onAddAccount();
            return;
        }

        String title = activity.getString(R.string.adddevice_message_add_confirmation);
        String message;
        // With web storage on, the confirmation text also names the account's user ID.
        if (webStorageSwitch.isChecked()) {
            String userId = App.getAccount().realmGet$userID();

            String model = Stuff.toStr.model(serial);
            String serialString = Stuff.toStr.serial(serial);
            message = String.format(activity.getString(R.string.adddevice_message_add_confirmation_wss), model, serialString, userId);

        } else {
            String model = Stuff.toStr.model(serial);
            String serialString = Stuff.toStr.serial(serial);
            message = String.format(activity.getString(R.string.adddevice_message_add_confirmation_no_wss), model, serialString);
        }
        TDConfirmDialogFragment fragment =
                TDConfirmDialogFragment.newInstance(title, message);

        fragment.setOnOkClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The switches are read again when OK is pressed, so the flags passed on reflect
                // the form at that moment.
                boolean add2ble = bluetoothSwitch.isChecked();
                boolean add2wss = webStorageSwitch.isChecked();
                callback.onAddDevice(serial, code, false, add2ble, add2wss);
            }
        });

        fragment.show(activity.getFragmentManager(), "addition_error");
    }

    /////////////////////////////////////////////////////////////////////
    // Data creation
    /////////////////////////////////////////////////////////////////////
    private void setupTestData() {
        adapter.add(new BluetoothDevice(1646002177L));
        adapter.add(new BluetoothDevice(1376911365L));
        adapter.add(new BluetoothDevice(3792965795L));
        adapter.add(new BluetoothDevice(1328943130L));
        adapter.add(new BluetoothDevice(1379401902L));
        updateListView();
    }
}
