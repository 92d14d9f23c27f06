/*
 * Shows a read-only, sectioned list of one recorded file's metadata: a file section, a device
 * section, then one section each for channel 1 and channel 2. The constructor asks the callback
 * for the host activity and calls initView at once, which inflates the layout and finds the
 * ListView. After that, each update call builds header and row lists from a RecordFileEntity and
 * sets a new FileInfoAdapter on the list. The toolbar's home button hands control back through
 * Callback.onBackActivity.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;
import java.util.List;

public class FileInfoView extends ViewBase {

    /**
     * The host must return its activity from activity() before anything else, because the
     * constructor passes that result to the base class and initView then inflates the layout into
     * it.
     */
    public interface Callback{
        AppCompatActivity activity();
        void onBackActivity();
    }

    private ListView fileInfoView;
    private Callback callback;

    /** ファイル情報も設定一覧と同じセクション形式で表示する */
    private static class FileInfoAdapter extends SettingsListAdapter {
        FileInfoAdapter(Context context, List<Header> headers, List<List<Item>> items) { super(context, headers, items); }
    }

    /**
     * Construction inflates the screen at once, so update can be called right after the
     * constructor returns without a separate setup step.
     */
    public FileInfoView(final Callback callback) {
        super(callback.activity());
        this.callback = callback;

        initView();
    }

    /**
     * setContentView has to run before findViewById, or fileInfoView would be null and update
     * would fail when it sets the adapter.
     */
    public void initView() {
        activity.setContentView(R.layout.activity_file_info);
        setupToolbar();
        activity.setTitle(R.string.file_title);
        fileInfoView = activity.findViewById(R.id.fileInfoView);
    }

    /**
     * Returns true for every item, so no menu selection passes on to other handlers; only the home
     * (up) button leads anywhere, to callback.onBackActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            callback.onBackActivity();
        }
        return true;
    }


    /**
     * headers and listsItems are parallel lists, so the header at index i titles the rows at
     * listsItems index i; each section adds one entry to both, giving four of each. Every call
     * replaces the adapter with a fresh one rather than changing the old one.
     */
    public void update(RecordFileEntity fileEntity) {
        List<FileInfoAdapter.Header> headers = new ArrayList<>();
        List<List<FileInfoAdapter.Item>> listsItems = new ArrayList<>();

        headers.add(new FileInfoAdapter.Header(activity.getString(R.string.file_section_file)));
        List<FileInfoAdapter.Item> objects = new ArrayList<>();
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.file_save_date),
                Stuff.toStr.saveDate(fileEntity)));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.file_downloaded_by),
                Stuff.toStr.recvMethod(fileEntity)));
        listsItems.add(objects);

        headers.add(new FileInfoAdapter.Header(activity.getString(R.string.file_section_device)));
        objects = new ArrayList<>();
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.file_first_data_date),
                Stuff.toStr.firstDataDate(fileEntity)));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.file_last_data_date),
                Stuff.toStr.lastDataDate(fileEntity)));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.name_settings_logger_name),
                fileEntity.realmGet$loggerName()));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.name_settings_group_name),
                fileEntity.realmGet$groupName()));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.setting_list_model),
                Stuff.toStr.model(fileEntity)));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.setting_menu_label_serial),
                Stuff.toStr.serial(fileEntity)));

        // 受信方法が0のファイルでは記録間隔を表示しない
        if (fileEntity.realmGet$method() != 0 ) {
            objects.add(new FileInfoAdapter.Item(activity.getString(R.string.recording_settings_interval),
                    Stuff.toStr.recInterval(fileEntity)));
        }

        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.file_data_count),
                Stuff.toStr.dataCount(fileEntity)));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.detail_settings_time_diff),
                Stuff.toStr.timeDiff(fileEntity)));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.detail_settings_dst),
                Stuff.toStr.daylight(fileEntity)));
        listsItems.add(objects);

        // Ch1 is built with index 0 and Ch2 with index 1, each right after its header, so the
        // header and row lists stay aligned.
        headers.add(new FileInfoAdapter.Header(activity.getString(R.string.setting_list_section_ch1)));
        listsItems.add(createChSectionItem(fileEntity, 0));
        headers.add(new FileInfoAdapter.Header(activity.getString(R.string.setting_list_section_ch2)));
        listsItems.add(createChSectionItem(fileEntity, 1));

        FileInfoAdapter adapter = new FileInfoAdapter(activity, headers, listsItems);
        fileInfoView.setAdapter(adapter);
    }

    /*
     * セクションCh1/Ch2の中身を作成
     */
    private List<FileInfoAdapter.Item> createChSectionItem(final RecordFileEntity fileEntity, int chnum) {

        List<FileInfoAdapter.Item> objects;
        // Only chnum 0 picks the ch1 getters; 1, or any other value, falls through to the ch2
        // getters. Each channel gets three rows: name, upper limit and lower limit.
        boolean isCh1 = (chnum == 0) ? true : false;

        objects = new ArrayList<>();
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.setting_list_ch_name),
                (isCh1) ? fileEntity.realmGet$ch1Name() : fileEntity.realmGet$ch2Name()));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.warning_settings_upper_limit_warning),
                (isCh1) ? Stuff.toStr.ch1UpperLimit(fileEntity) : Stuff.toStr.ch2UpperLimit(fileEntity)));
        objects.add(new FileInfoAdapter.Item(activity.getString(R.string.warning_settings_lower_limit_warning),
                (isCh1) ? Stuff.toStr.ch1LowerLimit(fileEntity) : Stuff.toStr.ch2LowerLimit(fileEntity)));

        return objects;
    }


}
