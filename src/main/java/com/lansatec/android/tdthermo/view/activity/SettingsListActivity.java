/*
 * Shows a device's settings as a read-only list and runs the support-info export. The activity
 * builds a SettingsListView for the screen and a SettingsListAction for device work, and serves as
 * the callback for both. Choosing support info leads to onSupportInfo, which downloads the data
 * while showing progress dialogs and then launches a share intent with request code 1100. When
 * that activity returns, onActivityResult deletes the support file.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.IDeviceInfo;

public class SettingsListActivity extends AppActivity implements SettingsListView.Callback, SettingsListAction.Callback
{
    private SettingsListView view;
    private SettingsListAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The view is built first, and its constructor reads deviceInfo() to fill the list at
        // once.
        view = new SettingsListView(this);
        action = new SettingsListAction(this);
    }

    @Override
    public ActivityViewDelegateInterface viewDelegate()
    {
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Matches the code passed to startActivityForResult in onSuccess below. The result code is
        // not checked, so the file is deleted whether sharing finished or was cancelled.
        if (requestCode == 1100)
        {
            action.deleteSupportFile();
        }
    }

    @Override
    public IDeviceInfo deviceInfo()
    {
        return deviceInfo;
    }

    @Override
    public void onBackActivity()
    {
        finish();
    }

    @Override
    public void onSupportInfo()
    {
        action.downloadSupportInfo(deviceInfo(), new SettingsListAction.ShareSupportInfoCallback()
        {
            @Override
            public AppCompatActivity activity()
            {
                return SettingsListActivity.this;
            }

            @Override
            public void onChangeState(ComState state)
            {
                // Only the connect and communicate states change the dialog, and each call
                // replaces the one already shown.
                switch (state.value)
                {
                    case BleConnect:
                        view.showConnectingMessage();
                        break;
                    case BleCommunicate:
                        view.showReceiveSettingsMessage();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess()
            {
                view.hideConnectingMessage();
                Intent intent = action.getShareIntent();
                // With a null intent nothing is launched, so no result with code 1100 comes back
                // from this download.
                if (intent != null)
                {
                    startActivityForResult(intent, 1100);
                }
            }

            @Override
            public void onError(ActionException ex)
            {
                view.hideConnectingMessage();
                view.showErrorMessage(ex);
            }
        });
    }

    @Override
    public void onError(ActionException ex)
    {
        view.showErrorMessage(ex);
    }

    @Override
    public AppCompatActivity activity()
    {
        return this;
    }

    /**
     * Progress and success for the support download go to the callback built in onSupportInfo;
     * these activity-level hooks do nothing.
     */
    @Override
    public void onChangeState(ComState state)
    {

    }

    @Override
    public void onSuccess()
    {

    }
}
