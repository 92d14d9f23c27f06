package com.lansatec.android.tdthermo.view.fragment.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.lansatec.android.tdthermo.R;

/**
 * Asks the user to turn on location (needed for the Bluetooth scan); OK runs {@link #onOk},
 * cancel just closes the dialog.
 */
public class DialogFragment_GPS_YesNo extends DialogFragment {

    /**
     * [OK] で実行する処理 (null なら何もしない)
     */
    public Runnable onOk = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setMessage(getString(R.string.message_gps_confirmation))
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // onOk is read at click time, so it may be assigned after the dialog is
                    // created.
                    if (onOk != null) {
                        onOk.run();
                    }
                }
            })
            .setNegativeButton(getString(R.string.cancel), null)
            .create();

        return dialog;
    }
}
