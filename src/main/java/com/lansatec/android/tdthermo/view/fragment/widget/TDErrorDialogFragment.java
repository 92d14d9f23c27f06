/*
 * Shows an error dialog with a fixed localized title, a message taken from an ActionException or a
 * plain string, and a single OK button. The factories store title and message in the fragment
 * arguments, and onCreateDialog reads them back. The OK listener is attached through a chainable
 * setter before show() adds the fragment under a fixed tag.
 */
package com.lansatec.android.tdthermo.view.fragment.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;

final public class TDErrorDialogFragment extends DialogFragment {
    public final static String KEY_TITLE = "title";
    public final static String KEY_MESSAGE = "message";
    private final static String TAG = "error_dialog";


    /**
     * Generic one-method callback for an OK result, so it can be written as a lambda.
     */
    @FunctionalInterface
    public interface Callback<T> {
        void onOkButtonClicked(T result);
    }


    private DialogInterface.OnClickListener okClickListener = null;


    public static TDErrorDialogFragment newInstance(final ActionException exception) {
        TDErrorDialogFragment fragment = new TDErrorDialogFragment();

        String titleText = App.getAppString(R.string.message_error_title);
        // The message is the exception's toString() text, so it shows whatever that method
        // renders.
        String messageText = exception.toString();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, titleText);
        bundle.putString(KEY_MESSAGE, messageText);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static TDErrorDialogFragment newInstance(final String message) {
        TDErrorDialogFragment fragment = new TDErrorDialogFragment();

        String titleText = App.getAppString(R.string.message_error_title);
        String messageText = message;

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, titleText);
        bundle.putString(KEY_MESSAGE, messageText);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        String title = args.getString(KEY_TITLE);
        String message = args.getString(KEY_MESSAGE);

        Activity activity = getActivity();

        // okClickListener is read at build time, so onOkButtonClicked must be called before the
        // dialog is created.
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok), okClickListener)
            .create();

        return dialog;
    }

    /**
     * [OK] ボタンのクリックイベント
     */
    public TDErrorDialogFragment onOkButtonClicked(DialogInterface.OnClickListener listener) {
        this.okClickListener = listener;
        // Returning this allows newInstance(e).onOkButtonClicked(l).show(activity) in one chain.
        return this;
    }

    public void show(AppCompatActivity activity) {
        // Uses the framework fragment manager, which matches the android.app.DialogFragment base
        // class, together with the fixed tag error_dialog.
        super.show(activity.getFragmentManager(), TAG);
    }
}
