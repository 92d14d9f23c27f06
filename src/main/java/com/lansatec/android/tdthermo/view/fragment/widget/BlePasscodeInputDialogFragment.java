package com.lansatec.android.tdthermo.view.fragment.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.utility.filter.HexNumericInputFilter;

/**
 * Input dialog for a Bluetooth passcode (hexadecimal, up to the 4 bytes the logger keeps); the
 * entered text is handed to the listener as is, the caller parses it.
 */
public class BlePasscodeInputDialogFragment extends DialogFragment {

    /**
     * パスコードの最大桁数 (4byte = 16進8桁)
     */
    private static final int MAX_PASSCODE_LENGTH = 8;

    private EditText editText;

//region interface OnButtonClickListener
    public interface OnButtonClickListener {
        void onPositiveButtonClicked(final String tag, final String text);
    }
    private OnButtonClickListener listener = null;
//endregion


    /**
     * インスタンスの生成
     *
     * @param title     タイトル('' or null でタイトル非表示)
     * @param message   表示するメッセージ
     */
    public static BlePasscodeInputDialogFragment newInstance(String title, String message) {
        // An empty initial value leaves the field blank.
        return newInstance(title, message, "");
    }

    /**
     * インスタンスの生成
     *
     * @param title     タイトル('' or null でタイトル非表示)
     * @param message   表示するメッセージ
     * @param value     EditText の初期値
     */
    public static BlePasscodeInputDialogFragment newInstance(String title, String message, String value) {
        BlePasscodeInputDialogFragment fragment = new BlePasscodeInputDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("value", value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String value = getArguments().getString("value");

        // The EditText is kept across calls, so the initial value is applied only the first time.
        if (editText == null) {
            editText = new EditText(getActivity());
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // 8 characters, two hex digits per byte, gives the 4-byte passcode. The input-type
            // flags only shape what the keyboard offers; the filter does the limiting.
            editText.setFilters(new InputFilter[]{new HexNumericInputFilter(MAX_PASSCODE_LENGTH)});
            // The filter is installed before setText, so the initial value also passes through it.
            editText.setText(value);
            // Cursor goes to the end so typing appends to the existing value.
            editText.setSelection(editText.getText().length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setView(editText)
            .setNegativeButton(R.string.cancel, null);
        if (title != null && !"".equals(title)) {
            builder.setTitle(title);
        }
        if (message != null && !"".equals(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The text is read at click time. OK is never disabled, so an empty string can
                    // reach the listener.
                    listener.onPositiveButtonClicked(getTag(), editText.getText().toString());
                }
            }
        });

        AlertDialog dialog = builder.create();
        // ダイアログ表示時にソフトキーボードを表示する。
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    /**
     * [OK] ボタンのクリックイベント
     */
    public void setOnOkClickListener(OnButtonClickListener listener) {
        // With no listener set, OK only closes the dialog.
        this.listener = listener;
    }
}
