/*
 * Runs the list of recorded files for one logger, looked up through the "serial" Intent extra. It
 * builds a FileListView, which calls back into this activity for each menu action, and a
 * FileListAction, which does the data and export work. Results come back through anonymous
 * callbacks that update the view. Mail and share results launch the stored Intent with request
 * code 1000, and the return under that code triggers removal of the temporary export files.
 * Storage permission results under codes 1101 to 1103 restart the matching pending action in the
 * view.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.exception.FileListException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfo;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.ReportInfoManager;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;

public class FileListActivity extends ActivityBase implements FileListView.Callback {

    private FileListView view;
    private FileListAction action;
    private DeviceInfo deviceInfo;

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return this.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //前画面のシリアル番号→DeviceInfo
        long serial = this.getIntent().getLongExtra("serial", 0);
        // A missing extra yields serial 0, and deviceInfo is used right away below, so the caller
        // must pass a serial that App.diMgr knows.
        this.deviceInfo = App.diMgr.get(serial);

        // The view is created before the file list is loaded because update below draws into it.
        this.view = new FileListView(this);
        this.action = new FileListAction();

        //ファイルリストからファイルインデクスリストを作成し、リスト表示
        ArrayList<FileListAction.FileIndex> files = FileListAction.getFileIndexes(this.deviceInfo.getSerial());
        view.update(files, this.deviceInfo.getLoggerName());
    }

    @Override
    public void onResume() {
        super.onResume();

        Configuration configuration = getResources().getConfiguration();
        // The current configuration is applied on every resume, so the graph layout matches the
        // orientation even if it changed while the screen was hidden.
        view.changeGraphView(configuration);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        view.changeGraphView(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // 1000 is the request code that onSuccessSendMail uses for the mail and share Intents, so
        // this runs after the target app returns.
        if (requestCode == 1000) {
            // メール送信後
            // メール送信時点で使用したファイルを削除する
            action.deleteSendFile();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The graph is cancelled first, and the key is still passed to super, so Back keeps its
        // normal behaviour.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // グラフ表示をキャンセル
           view.setGraphCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1103 is share, 1102 is WSS upload and 1101 is mail; only the first permission and result
        // pair is checked. An empty grant array means the request was cancelled, and nothing
        // happens.
        if(requestCode == 1103
                || requestCode == 1102
                || requestCode == 1101){
            if (grantResults.length == 0) {
                // 処理なし
            } else if (permissions[0].equals(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 処理の実行
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 許可された場合、要求元の処理を実行する
                    if(requestCode == 1103){
                        view.permitShare();
                    }
                    else if(requestCode == 1102){
                        view.permitSendWss();
                    }
                    else if(requestCode == 1101){
                        view.permitSendMail();
                    }
                } else {
                    // 許可されなかった場合の処理
                    // エラーダイアログにストレージアクセス許可を促す文言を表示
                    String massage = this.getString(R.string.message_storage_read_confirmation);
                    view.showErrorMessage(massage);
                }
            }
        }
    }

    @Override
    public IDeviceInfo deviceInfo(){
        return deviceInfo;
    }

    @Override
    public void onBackActivity() {
        this.finish();
    }

    @Override
    public void onInfomationItemSelected(int fileId) {
        // The bottom navigation is refreshed before the info screen opens, which receives only the
        // file id as "fileId".
        view.updateBottomNavigation();

        Intent intent = new Intent(this, FileInfoActivity.class);
        intent.putExtra("fileId", fileId);
        this.startActivity(intent);

    }

    @Override
    public void onSendMailItemSelected(int fileId) {
        // State changes, success and failure are all routed to the shared handlers below; on both
        // outcomes the bottom navigation is refreshed afterwards.
        action.sendMail(new FileListAction.MailCallback() {
            @Override
            public int fileId(){
                return fileId;
            }

            @Override
            public AppCompatActivity activity() {
                return FileListActivity.this;
            }

            @Override
            public void onChangeState(ComState state) {
                FileListActivity.this.onChangeStateSendMail(state);
            }

            @Override
            public void onSuccess() {
                FileListActivity.this.onSuccessSendMail();
                view.updateBottomNavigation();
            }
            @Override
            public void onError(ActionException exception) {
                FileListActivity.this.onErrorSendMail(exception);
                view.updateBottomNavigation();
            }
        });
    }

    @Override
    public void onWssItemSelected(int fileId) {
        RecordFileEntity file = action.loadFile(fileId);
        action.uploadToWebstrage(file, new FileListAction.WssUploadCallback() {
            @Override
            public String getAuthor() {
                return Stuff.getAuthor();
            }

            @Override
            public void onChangeState(ComState state) {
                // Only the begin state opens the communication message; the end state is left to
                // onSuccess, which shows the toast and hides the message.
                if (state.isBegin()) {
                    view.showWssCommunicationMessage();
                }}

            @Override
            public void onSuccess() {
                Stuff.toast(FileListActivity.this
                        , FileListActivity.this.getString(R.string.file_message_send_success));

                view.hideMessageDialog();
                view.updateBottomNavigation();
            }
            @Override
            public void onError(ActionException exception) {

                // A FileListException with code -12 shows the file error. Other FileListException
                // codes get no handling here, and any other ActionException shows the WSS error
                // and refreshes the navigation.
                if (exception instanceof FileListException) {
                    FileListException fileListException = (FileListException) exception;
                    if (fileListException.code == -12) {
                        //エラー表示
                        view.showErrorMessage(
                                String.format(
                                        getString(R.string.file_message_file_err),
                                        fileListException.code));
                    }
                }
                else {

                    view.showWssErrorMessage(exception);
                    view.updateBottomNavigation();
                }
            }
        });
    }

    @Override
    public void onShareItemSelected(int fileId) {
        // Reuses the mail success and error handlers, so a share also launches with request code
        // 1000 and has its files cleaned up in onActivityResult. Progress states are ignored.
        action.share(new FileListAction.MailCallback() {
            @Override
            public int fileId(){
                return fileId;
            }

            @Override
            public AppCompatActivity activity() {
                return FileListActivity.this;
            }

            @Override
            public void onChangeState(ComState state) {
            }

            @Override
            public void onSuccess() {
                FileListActivity.this.onSuccessSendMail();
                view.updateBottomNavigation();
            }
            @Override
            public void onError(ActionException exception) {
                FileListActivity.this.onErrorSendMail(exception);
                view.updateBottomNavigation();
            }
        });
    }

    @Override
    public void onReportItemSelected(int fileId){
        view.updateBottomNavigation();

        RecordFileEntity file = action.loadFile(fileId);
        // The report screen gets its file through the static App.reportInfoManager, set before
        // launch; only the serial and device type travel as extras.
        App.reportInfoManager = new ReportInfoManager(file);
        Intent intent = new Intent(FileListActivity.this, ReportSettingsActivity.class);
        intent.putExtra("serial", this.deviceInfo.getSerial());
        intent.putExtra("DeviceInfoType", this.deviceInfo.getType());
        startActivity(intent);
    }

    @Override
    public void onDeleteItemSelected(int fileId) {
        RecordFileEntity file = action.loadFile(fileId);

        // グラフ表示を閉じる
        view.setGraphCancel();

        action.delete(file);

        view.updateBottomNavigation();
    }

    @Override
    public void onItemSelected(int fileId) {
        RecordFileEntity file = action.loadFile(fileId);
        view.update(file);
    }

    public void onChangeStateSendMail(ComState state){
        // Only the WssEnd state shows the success toast; every other state is ignored.
        if(state.value == ComState.State.WssEnd){
            Stuff.toast(this, this.getString(R.string.file_message_send_success));
        }
    }

    void onSuccessSendMail(){
        Intent intent = action.getShareIntent();
        // A null Intent launches nothing; otherwise request code 1000 ties the launch to the
        // cleanup in onActivityResult.
        if(intent != null){
            startActivityForResult(intent, 1000);
        }
    }

    void onErrorSendMail(ActionException exception){
        // The numeric error code, such as -12 or -10 from createShareUris, is formatted into the
        // file error message.
        view.showErrorMessage(String.format(getString(R.string.file_message_file_err), exception.code));
    }

    @Override
    public AppCompatActivity activity() {

        return this;
    }

}
