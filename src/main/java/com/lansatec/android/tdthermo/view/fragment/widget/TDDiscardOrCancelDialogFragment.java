/*
 * Shows a confirmation dialog with a localized message, a discard button and a cancel button, each
 * wired to a listener the caller sets beforehand. The listeners are read when the dialog is built,
 * and the discard button is recolored once the dialog is shown.
 */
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

public final class TDDiscardOrCancelDialogFragment extends DialogFragment {
    private DialogInterface.OnClickListener okClickListener = null;
    private DialogInterface.OnClickListener cancelClickListener = null;

    public static TDDiscardOrCancelDialogFragment newInstance() {
        return new TDDiscardOrCancelDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getString(R.string.setting_message_discard_or_chancel);

        Activity activity = getActivity();

        // The listener fields are read here, so setOnOkClickListener and setOnCancelClickListener
        // must be called before the dialog is created; a null listener still lets its button
        // dismiss the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle("")
            .setMessage(message)
            .setPositiveButton(getString(R.string.discard), okClickListener)
            .setNegativeButton(getString(R.string.cancel), cancelClickListener)

            .create();

        // AlertDialog buttons can be fetched only after the dialog is shown, so the discard color
        // is applied from the show listener rather than right after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setTextColor(App.getAppColor(R.color.discard_button_color));
            }
        });
        return dialog;
    }

    public void setOnOkClickListener(DialogInterface.OnClickListener listener) {
        this.okClickListener = listener;
    }

    public void setOnCancelClickListener(DialogInterface.OnClickListener listener) {
        this.cancelClickListener = listener;
    }
}
