package com.lansatec.android.tdthermo.view.fragment.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import com.lansatec.android.tdthermo.R;

/**
 * Password input dialog (hidden text); the entered text goes to the listener together with this
 * fragment's tag.
 */
public class PasswordDialogFragment extends DialogFragment {

    /**
     * Context the dialog and its EditText are built with; set by the caller before show, the
     * fragment's activity is used when none was set.
     */
    private static Context context = null;

    private EditText editText;

//region interface OnButtonClickListener
    public interface OnButtonClickListener {
        void onPasswordDialogPositiveButtonClicked(final String tag, final String text);
    }
    private OnButtonClickListener listener = null;
//endregion


    /**
     * インスタンスの生成
     *
     * @param title     タイトル('' or null でタイトル非表示)
     * @param message   表示するメッセージ
     */
    public static PasswordDialogFragment newInstance(String title, String message) {
        PasswordDialogFragment fragment = new PasswordDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must be called right before show. onCreateDialog uses the context once and then clears it.
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        // Clearing the context means it applies to one dialog only. Later dialogs fall back to the
        // fragment's activity.
        Context ctx = (context != null) ? context : getActivity();
        context = null;

        // Reused when already built, so text typed earlier stays in the field.
        if (editText == null) {
            editText = new EditText(ctx);
            // TYPE_TEXT_VARIATION_PASSWORD masks the characters; it only takes effect together
            // with TYPE_CLASS_TEXT.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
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
                    // The tag given at show lets one listener tell several password dialogs apart.
                    listener.onPasswordDialogPositiveButtonClicked(getTag(), editText.getText().toString());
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
    public void setListener(OnButtonClickListener listener) {
        // With no listener set, OK only closes the dialog.
        this.listener = listener;
    }
}
