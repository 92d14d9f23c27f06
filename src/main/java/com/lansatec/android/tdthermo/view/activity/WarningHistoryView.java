/*
 * Builds and fills the warning-history screen for an activity reached through its Callback. The
 * constructor sets the layout, toolbar and title and caches the views; update then writes each
 * channel's upper, lower and judgement-time settings and swaps in a new list adapter. Settings
 * that are disabled show a fixed placeholder. The toolbar home item is routed back to the activity
 * through the callback.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.WssWarningHistoryEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceCh;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

import java.util.ArrayList;

public class WarningHistoryView extends ViewBase{
    /**
     * Placeholder shown when a limit, or both limits for the judgement time, is disabled.
     */
    private final static String SETTING_NONE = "----";
    private DeviceInfoWss diWss;
    private TextView ch1UpperTextView;
    private TextView ch1LowerTextView;
    private TextView ch1JudgementTimeTextView;
    private TextView ch2UpperTextView;
    private TextView ch2LowerTextView;
    private TextView ch2JudgementTimeTextView;
    private ListView warningsListView;
    private WarningHistoryAdapter adapter;

    private Callback callback;
    public interface Callback {
        void onBackActivity();
        AppCompatActivity activity();
    }

    public WarningHistoryView(final Callback callback) {
        // The activity comes from the callback before this.callback is assigned, so activity()
        // must not rely on state the view sets.
        super(callback.activity());
        this.callback = callback;
        initView();
    }

    public void initView() {
        // Sets the layout before any lookup; findViewById would return null if this order changed.
        this.activity.setContentView(R.layout.activity_warning_history);
        this.setupToolbar();
        this.activity.setTitle(R.string.warning_history_title);
        this.ch1UpperTextView = (TextView)this.activity.findViewById(R.id.ch1UpperTextView);
        this.ch1LowerTextView = (TextView)this.activity.findViewById(R.id.ch1LowerTextView);
        this.ch1JudgementTimeTextView = (TextView)this.activity.findViewById(R.id.ch1JudgementTimeTextView);
        this.ch2UpperTextView = (TextView)this.activity.findViewById(R.id.ch2UpperTextView);
        this.ch2LowerTextView = (TextView)this.activity.findViewById(R.id.ch2LowerTextView);
        this.ch2JudgementTimeTextView = (TextView)this.activity.findViewById(R.id.ch2JudgementTimeTextView);
        this.warningsListView = (ListView)this.activity.findViewById(R.id.warningsListView);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the home item acts; true is returned for every item, so each menu selection is
        // reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.callback.onBackActivity();
                break;
        }
        return true;
    }

    public void update(final DeviceInfoWss deviceInfo, ArrayList<WssWarningHistoryEntity> history) {
        // The title set in initView is replaced by the logger name on each update.
        this.activity.setTitle(deviceInfo.getLoggerName());
        this.ch1UpperTextView.setText(this.getUpperLimitString(deviceInfo.ch1()));
        this.ch1LowerTextView.setText(this.getLowerLimitString(deviceInfo.ch1()));
        this.ch1JudgementTimeTextView.setText(this.getJudgementTimeString(deviceInfo.ch1()));
        this.ch2UpperTextView.setText(this.getUpperLimitString(deviceInfo.ch2()));
        this.ch2LowerTextView.setText(this.getLowerLimitString(deviceInfo.ch2()));
        this.ch2JudgementTimeTextView.setText(this.getJudgementTimeString(deviceInfo.ch2()));
        // Each call builds a fresh adapter from the given list instead of changing the old one.
        WarningHistoryAdapter adapter = new WarningHistoryAdapter(history);
        this.warningsListView.setAdapter(adapter);
        this.adapter = adapter;
        this.adapter.notifyDataSetChanged();
        // The offset is applied after the adapter is attached, so it is in place only once the
        // rows are drawn after this.
        this.adapter.setSecToLocaltime(deviceInfo.getSecToLocaltime());
    }

    private String getUpperLimitString(IDeviceCh deviceCh) {
        if (deviceCh.getWarnUpperEnable()) {
            return Stuff.toStr.warningUpperLimit(deviceCh, true);
        }
        return SETTING_NONE;
    }
    private String getLowerLimitString(IDeviceCh deviceCh) {
        if (deviceCh.getWarnLowerEnable()) {
            return Stuff.toStr.warningLowerLimit(deviceCh, true);
        }
        return SETTING_NONE;
    }
    private String getJudgementTimeString(IDeviceCh deviceCh) {
        // Judgement time is shown when either limit is enabled; for example, upper on and lower
        // off still shows it.
        if (!deviceCh.getWarnLowerEnable() && !deviceCh.getWarnUpperEnable()) {
            return SETTING_NONE;
        }
        return Stuff.toStr.warningJudgementTime(deviceCh);
    }

    @Override
    public void showErrorMessage(ActionException exception) {
        TDErrorDialogFragment fragment = TDErrorDialogFragment.newInstance(exception);
        fragment.show(this.activity.getFragmentManager(), "error_dialog");
    }

}
