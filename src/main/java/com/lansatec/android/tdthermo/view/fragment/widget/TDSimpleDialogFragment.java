/*
 * Shows a title-and-message dialog with one OK button that cannot be dismissed by the back key or
 * a tap outside it. The factory puts both texts into the fragment arguments and onCreateDialog
 * reads them. The OK listener must be set before creation, because the builder captures the field
 * at that point.
 */
package com.lansatec.android.tdthermo.view.fragment.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.lansatec.android.tdthermo.R;

public final class TDSimpleDialogFragment extends DialogFragment {
    public final static String KEY_TITLE = "title";
    public final static String KEY_MESSAGE = "message";

    private DialogInterface.OnClickListener okClickListener = null;


    public static TDSimpleDialogFragment newInstance(String title, String message) {
        TDSimpleDialogFragment fragment = new TDSimpleDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_MESSAGE, message);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        String title = args.getString(KEY_TITLE);
        String message = args.getString(KEY_MESSAGE);

        Activity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok), okClickListener);
        // Makes the fragment's dialog non-cancelable, so pressing OK is the only way to close it
        // and the OK listener is the only exit path.
        setCancelable(false);

        return builder.create();
    }

    public void setOnOkClickListener(DialogInterface.OnClickListener listener) {
        this.okClickListener = listener;
    }
}
