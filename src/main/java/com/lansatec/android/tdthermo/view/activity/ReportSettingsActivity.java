/*
 * Hosts the report settings screen, building a ReportSettingsView over
 * App.reportInfoManager.reportParams. When the user asks for a report, it saves those parameters
 * and opens ReportPreviewActivity, which reads the same shared params and record.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.model.ReportParams;

/**
 * レポート表示設定画面Activity
 */
public class ReportSettingsActivity extends AppActivity implements ReportSettingsView.Callback {
    //region properties
    private ReportSettingsView view;
    //endregion properties

    //region AppActivity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.view = new ReportSettingsView(this, App.reportInfoManager.reportParams);
    }

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return this.view;
    }
    //endregion AppActivity

    //region ReportSettingsView.Callback
    @Override
    public RecordFileEntity recordFileEntity() {
        return App.reportInfoManager.recordFileEntity;
    }

    @Override
    public void onBackActivity() {
        finish();
    }

    @Override
    public void onMakeReport(ReportParams param) {
        // -> ReportPreviewActivity
        view.reportParams.save();
        // The params were saved just above, and the preview reads the same shared object, so it
        // uses the settings as edited.
        Intent intent = new Intent(ReportSettingsActivity.this, ReportPreviewActivity.class);
        // The serial and device type come from the inherited deviceInfo and are passed as extras
        // to the preview.
        intent.putExtra("serial", deviceInfo.getSerial());
        intent.putExtra("DeviceInfoType", deviceInfo.getType());
        startActivity(intent);
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }
    //endregion ReportSettingsView.Callback
}
