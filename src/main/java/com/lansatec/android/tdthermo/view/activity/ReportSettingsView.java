/*
 * Shows the report settings screen: a title field with an input filter and two channel check boxes
 * bound to a shared ReportParams object. Check box changes are written to the params at once, and
 * the boxes are refreshed from them. The title is copied in only when the make-report button is
 * pressed, just before the host's onMakeReport. Back and the home button go to the host's
 * onBackActivity.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.model.ReportParams;
import com.lansatec.android.tdthermo.utility.filter.ReportTitleInputFilter;

public class ReportSettingsView extends ViewBase {
    public interface Callback {
        AppCompatActivity activity();

        RecordFileEntity recordFileEntity();
        void onBackActivity();

        void onMakeReport(ReportParams param);
    }

    //region properties
    private Callback callback;
    /**
     * Public because the activity saves this same object before opening the preview.
     */
    public ReportParams reportParams;
    //endregion properties

    //region for view
    private EditText titleEditText;
    private CheckBox ch1EnableCheckBox;
    private CheckBox ch2EnableCheckBox;
    private Button makeReportButton;
    //endregion for view

    //region initialize
    public ReportSettingsView(Callback vc, ReportParams param) {
        super(vc.activity());
        this.callback = vc;
        this.reportParams = param;
        initView(vc);
        // Fills the controls from the params; it must follow initView, which looks the controls
        // up.
        update();
    }
    //endregion initialize

    //region private setup
    private void initView(final Callback vc) {
        activity.setContentView(R.layout.activity_report_settings);
        setupToolbar();
        activity.setTitle(App.getAppString(R.string.report_settings_nav_title));

        titleEditText = (EditText) activity.findViewById(R.id.reportTitleEditText);
        ch1EnableCheckBox = (CheckBox) activity.findViewById(R.id.ch1CheckBox);
        ch2EnableCheckBox = (CheckBox) activity.findViewById(R.id.ch2CheckBox);
        makeReportButton = (Button) activity.findViewById(R.id.makeReportButton);

        makeReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMakeReportButtonClicked();
            }
        });
        // Each change is stored in the params and the boxes are reloaded from them, so the screen
        // shows what the params hold after the setter runs.
        ch1EnableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ch1CheckChanged(isChecked);
            }
        });
        ch2EnableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ch2CheckChanged(isChecked);
            }
        });

        // setFilters replaces any filters defined in the layout with this single one.
        InputFilter filter = new ReportTitleInputFilter();
        titleEditText.setFilters(new InputFilter[]{filter});
    }

    private void ch1CheckChanged(boolean isChecked) {
        reportParams.setIsEnableCh1(isChecked);
        // Calling setChecked with the value a box already has does not fire its listener again, so
        // this refresh does not loop.
        updateCheckBox();
    }

    private void ch2CheckChanged(boolean isChecked) {
        reportParams.setIsEnableCh2(isChecked);
        updateCheckBox();
    }
    //endregion private setup

    //region override ViewBase
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            callback.onBackActivity();
        }
        // Returns true for every item, even when it is not the home button.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //戻るボタン押下された
            callback.onBackActivity();
            return true;
        }
        return false;
    }
    //endregion override ViewBase

    //region private
    private void update() {
        // update runs once from the constructor; later check box changes refresh only the boxes.
        titleEditText.setText(reportParams.title);
        updateCheckBox();
    }

    private void updateCheckBox() {
        ch1EnableCheckBox.setChecked(reportParams.isEnableCh1());
        ch2EnableCheckBox.setChecked(reportParams.isEnableCh2());
    }

    private void onMakeReportButtonClicked() {
        // The title reaches the params only here, so text typed before leaving with back does not
        // reach them.
        reportParams.title = titleEditText.getText().toString();
        callback.onMakeReport(reportParams);
    }
    //endregion private
}
