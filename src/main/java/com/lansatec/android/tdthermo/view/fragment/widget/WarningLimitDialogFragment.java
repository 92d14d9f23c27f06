/*
 * Asks for a numeric warning limit in a dialog with one text field, an OK button and a Cancel
 * button. The factory stores the title, message, initial value, channel type and serial in the
 * arguments. onCreateDialog builds the field with an input filter chosen from the channel type and
 * serial, and keeps OK disabled while the text is empty. On OK it passes the fragment tag and the
 * entered text to the registered listener. The positiveButton field is filled only once the dialog
 * is shown, so the text watcher's enable calls do nothing before that.
 */
package com.lansatec.android.tdthermo.view.fragment.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.filter.IsDigitHHumInputFilter;
import com.lansatec.android.tdthermo.utility.filter.IsDigitTempInputFilter;

public class WarningLimitDialogFragment extends DialogFragment {

    /**
     * Created once per fragment instance and kept, so a later onCreateDialog reuses it with its
     * current text instead of the initial value.
     */
    private EditText editText;
    private Button positiveButton;

    /**
     * Temperature bounds for sensors without a thermocouple, passed as min and max to
     * IsDigitTempInputFilter.
     */
    private static double TEMPERATURE_C_MIN = -60.0, TEMPERATURE_C_MAX = 155.0;
    /**
     * Wider bounds, used when Stuff.hasThermocoupleSensor reports a thermocouple for the serial.
     */
    private static double TR75_TEMPERATURE_C_MIN = -199.0, TR75_TEMPERATURE_C_MAX = 1760.0;
    private static double HUIMIDITY_MIN = 0.0, HUIMIDITY_MAX = 100.0;

//region interface OnButtonClickListener
    public interface OnButtonClickListener {
        void onPositiveButtonClicked(final String tag, final String newText);
    }
    private OnButtonClickListener listener = null;
//endregion


    /**
     * インスタンスの生成
     *
     * @param title     タイトル('' or null でタイトル非表示)
     * @param message   表示するメッセージ
     * @param value     EditText の初期値
     */
    public static WarningLimitDialogFragment newInstance(String title, String message, String value, TdChType chtype, long serial) {
        WarningLimitDialogFragment fragment = new WarningLimitDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("value", value);
        // The channel type is stored as its int value and rebuilt with TdChType.from, so the two
        // conversions must agree.
        bundle.putInt("chtype_int", chtype.toValue());
        bundle.putLong("serial", serial);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            // Without an activity there is no context for the builder, so the base class's plain
            // Dialog is returned.
            return super.onCreateDialog(savedInstanceState);
        }
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String value = getArguments().getString("value");
        TdChType chtype = TdChType.from(getArguments().getInt("chtype_int"));
        long serial = getArguments().getLong("serial");

        if (editText == null) {
            editText = new EditText(getActivity());
            editText.setText(value);
            // Signed decimal number input lets the soft keyboard offer a minus sign and a decimal
            // point, as in -12.5.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0); //即ソフトキーボードを表示

            InputFilter filter = createInputFilter(chtype, serial);
            editText.setFilters(new InputFilter[]{filter});
        }
        boolean canPost = false;
        if (editText != null) {
            String str = editText.getText().toString();
            // The cursor is moved to the end of the text, and an empty field leaves canPost false;
            // an initial value of "" keeps OK disabled until a digit is typed.
            editText.setSelection(str.length());
            canPost = (! str.isEmpty());

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit checks only whether the text is empty; range checks are left to
                    // the input filter.
                    if (! s.toString().isEmpty()) {
                        setPositiveButtonEnabled(true);
                    }
                    else {
                        setPositiveButtonEnabled(false);
                    }
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setView(editText)
            .setNegativeButton("Cancel", null);
        // Title and message are set only when non-empty, so null or "" leaves that part out of the
        // dialog.
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);
        }
        if (message != null && !"".equals(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // getTag() tells which dialog was confirmed, so one listener can serve several
                    // limit dialogs; with no listener, OK simply dismisses.
                    if (listener != null) {
                        String newValue = editText.getText().toString();
                        listener.onPositiveButtonClicked(getTag(), newValue);
                    }
            }
        });

        AlertDialog dialog = builder.create();
        // ダイアログ表示時にソフトキーボードを表示する。
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // canPost is copied to a final local so the anonymous show listener can capture it; it is
        // applied on show because getButton returns the button only after the dialog is shown.
        final boolean _canPost = canPost;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                positiveButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setEnabled(_canPost);
            }
        });
        return dialog;
    }

    /**
     * InputFilter インスタンスの取得
     *
     * @return  InputFilter インスタンス
     */
    private InputFilter createInputFilter(TdChType chtype, long serial) {
        InputFilter res;
        boolean isThermocouple = Stuff.hasThermocoupleSensor(serial);

        // Both temperature units get the bounds named for Celsius together with chtype, and both
        // humidity types get a filter built from chtype alone; any other type yields null and an
        // error log.
        switch (chtype) {
            case CELSIUS:
            case FAHRENHEIT:
                double min, max;
                if (isThermocouple) {
                    min = TR75_TEMPERATURE_C_MIN;
                    max = TR75_TEMPERATURE_C_MAX;
                } else {
                    min = TEMPERATURE_C_MIN;
                    max = TEMPERATURE_C_MAX;
                }
                res = new IsDigitTempInputFilter(min, max, chtype);
                break;
            case HUMIDITY:
            case HUMIDITY_H:
                res = new IsDigitHHumInputFilter(chtype);
                break;
            default:
                res = null;
                LogUtil.e(String.format("不正なチャンネル属性です。chtype = %s", chtype.name()));
                break;
        }

        return res;
    }

    /**
     * PositiveButton の書き込み禁止(グレー)を設定
     *
     * @param enabled   true ... 書き込み許可
     */
    private void setPositiveButtonEnabled(boolean enabled) {
        // The field is null until the dialog's show listener has run, so calls before that are
        // ignored.
        if (positiveButton != null) {
            positiveButton.setEnabled(enabled);
        }
    }

    /**
     * [OK] ボタンのクリックイベント
     */
    public void setOnOkClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

}
