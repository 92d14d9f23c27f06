package com.lansatec.android.tdthermo.view.fragment.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;

/**
 * Confirmation dialog with an OK (positive) and cancel (negative) button; title, message and
 * button texts travel in the arguments bundle, the listeners must be set before the dialog is
 * created.
 */
public final class TDConfirmDialogFragment extends DialogFragment {
    public final static String KEY_TITLE = "title";
    public final static String KEY_MESSAGE = "message";
    public final static String KEY_OK_TEXT = "ok_text";
    public final static String KEY_CANCEL_TEXT = "cancel_text";
    public final static String KEY_DESTRUCTIVE = "destructive";

    /**
     * Both may stay null. They are read only in onCreateDialog.
     */
    private DialogInterface.OnClickListener okClickListener = null;
    private DialogInterface.OnClickListener cancelClickListener = null;


    /**
     * [OK] / [キャンセル] の確認ダイアログ
     */
    public static TDConfirmDialogFragment newInstance(String title, String message) {
        // Null texts fall back to the ok/cancel strings, and the positive button keeps its normal
        // colour.
        return newInstance(title, message, null, null, false);
    }

    /**
     * ボタン文字列を指定した確認ダイアログ
     *
     * @param okText        positive button text (null: "OK")
     * @param cancelText    negative button text (null: "Cancel")
     * @param destructive   true colours the positive button as a discard/delete action
     */
    public static TDConfirmDialogFragment newInstance(String title, String message, String okText, String cancelText, boolean destructive) {
        TDConfirmDialogFragment fragment = new TDConfirmDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_OK_TEXT, okText);
        bundle.putString(KEY_CANCEL_TEXT, cancelText);
        bundle.putBoolean(KEY_DESTRUCTIVE, destructive);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are assumed present; the fragment must be built through newInstance.
        Bundle args = getArguments();

        String title = args.getString(KEY_TITLE);
        String message = args.getString(KEY_MESSAGE);
        String okText = args.getString(KEY_OK_TEXT);
        String cancelText = args.getString(KEY_CANCEL_TEXT);
        final boolean destructive = args.getBoolean(KEY_DESTRUCTIVE);

        // putString stores a null okText as null, so getString returns null here and the default
        // applies.
        if (okText == null) {
            okText = getString(R.string.ok);
        }
        if (cancelText == null) {
            cancelText = getString(R.string.cancel);
        }

        Activity activity = getActivity();

        // A null listener still closes the dialog on click. The listeners are read from the fields
        // at this point, so setters called later do not reach these buttons.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okText, okClickListener)
            .setNegativeButton(cancelText, cancelClickListener)
            .create();

        if (destructive) {
            // Buttons exist only once the dialog is shown, so the colour is applied in the show
            // listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // getButton returns the button only after show, which is why this runs inside
                    // onShow.
                    Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setTextColor(App.getAppColor(R.color.discard_button_color));
                }
            });
        }
        return dialog;
    }

    /**
     * [OK] ボタンのクリックイベント
     */
    public void setOnOkClickListener(DialogInterface.OnClickListener listener) {
        // Call before show; the builder takes the listener when onCreateDialog runs.
        this.okClickListener = listener;
    }

    /**
     * [キャンセル] ボタンのクリックイベント
     */
    public void setOnCancelClickListener(DialogInterface.OnClickListener listener) {
        this.cancelClickListener = listener;
    }
}
