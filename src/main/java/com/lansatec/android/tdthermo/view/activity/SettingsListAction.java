/*
 * Fetches support information from a Bluetooth device and prepares it for sharing.
 * downloadSupportInfo picks the routine for the device type. Each routine runs inside Action.exec,
 * reporting begin, connect, communicate and end states while it opens the device and downloads its
 * log. It then writes the support text to a file under the app's external files directory. The
 * file is exposed through a FileProvider URI in a send intent kept in shareIntent for
 * getShareIntent. Its path stays in logFileName until deleteSupportFile removes it a second later.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.exception.BleException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.DeviceInfoToSupportInfo;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.SupportInfoGenerator;

import java.io.File;

/**
 * サポート情報の取得・共有処理
 */
public class SettingsListAction {
    /**
     * Null until a download finishes; each successful run replaces it.
     */
    private Intent shareIntent;
    /**
     * Path of the last saved support file; empty until saveSupportInfo runs.
     */
    private String logFileName = "";
    private SettingsListAction.Callback callback;

    // コールバック
    public interface Callback extends com.lansatec.android.tdthermo.utility.Action.CommunicationCallback {
    }

    /**
     * Adds the activity needed for the files directory and the FileProvider URI.
     */
    public interface ShareSupportInfoCallback extends com.lansatec.android.tdthermo.utility.Action.CommunicationCallback {
        AppCompatActivity activity();
    }

    //region initialize

    //コールバック定義
    public SettingsListAction(Callback callback) {
        this.callback = callback;
    }
    //endregion initialize

    //region public

    /**
     * 共有用Intentを返す
     * @return shareIntent
     */
    public Intent getShareIntent() {
        return shareIntent;
    }

    /**
     * 保存したサポート情報ファイルを1秒後に削除する
     */
    public void deleteSupportFile() {
        // The no-argument Handler posts to the looper of the calling thread, so this must be
        // called from a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The file named by logFileName when the delay ends is deleted, so a save within
                // that second changes which file goes.
                new File(logFileName).delete();
            }
        }, 1000);
    }

    /**
     * デバイス種別に応じてサポート情報を取得する
     */
    public void downloadSupportInfo (IDeviceInfo di, ShareSupportInfoCallback cb) {
        // Only Ble and Ble7xA are handled; for any other type nothing runs and the callback hears
        // nothing.
        switch (di.getType()) {
            case Ble:
                downloadSupportInfo((DeviceInfoBle)di, cb);
                break;
            case Ble7xA:
                downloadSupportInfo7xA((DeviceInfoBle7xA) di, cb);
                break;
            default:/*未対応*/break;
        }
    }

    public void downloadSupportInfo (DeviceInfoBle di, ShareSupportInfoCallback cb) {
        // Steps run in order inside the emitter: the device is opened before communication and the
        // log is downloaded before the support file is built. A BleException at any step stops the
        // rest and goes to onError.
        Action.exec(cb, e -> {
            DeviceInfoBle d = di;
            try {
                e.onNext(ComState.BleBegin(""));
                e.onNext(new ComState(ComState.State.BleConnect));
                Action.open(d, e);
                e.onNext(new ComState(ComState.State.BleCommunicate));
                Action.onDelaySuccess(100L);
                Action.downloadLog(d);
                // Stored on the field so the caller can read it through getShareIntent after
                // completion.
                shareIntent = createShareSupportInfoIntent(d, cb.activity());
                e.onNext(ComState.BleEnd(""));
                e.onComplete();
            }
            catch (BleException ble) {
                e.onError(ble);
            }
        });
    }

    public void downloadSupportInfo7xA (DeviceInfoBle7xA di, ShareSupportInfoCallback cb) {
        // Unlike the Ble routine, any running action is cancelled before this one starts.
        Action.cancel();
        Action.exec(cb, e -> {
            DeviceInfoBle7xA d = di;
            try {
                e.onNext(ComState.BleBegin(""));
                e.onNext(new ComState(ComState.State.BleConnect));
                Action.open(d, e);
                e.onNext(new ComState(ComState.State.BleCommunicate));
                Action.onDelaySuccess(100L);
                Action.downloadLog7xA(d);
                // The 7xA info is passed where a DeviceInfoBle is expected, so the same support
                // file code serves both types.
                shareIntent = createShareSupportInfoIntent(d, cb.activity());
                e.onNext(ComState.BleEnd(""));
                e.onComplete();
            }
            catch (BleException ble) {
                e.onError(ble);
            }
        });
    }

    //endregion public

    //region private setup
    private Intent createShareSupportInfoIntent(DeviceInfoBle di, AppCompatActivity activity) throws ActionException {
        Uri uri = saveSupportInfo(di, activity);
        // One file is attached as a single stream with the text/plain type.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    private Uri saveSupportInfo(DeviceInfoBle di, AppCompatActivity activity) throws ActionException {
        DeviceInfoToSupportInfo logConvert = new DeviceInfoToSupportInfo(di);
        // 変換して保存
        SupportInfoGenerator exp = new SupportInfoGenerator(logConvert);
        final String allText = exp.makeSupportInfo();
        // テスト時イメージ確認用デバック
        LogUtil.d(allText);
        final String fileName = exp.makeFileName();
        // ログファイル保存
        logFileName = activity.getApplicationContext().getExternalFilesDir(null) + "/" + fileName;
        // Any non-zero result from writing the file is treated as failure and reported as a busy
        // ActionException.
        if(0 != AppCommon.Sa_MakeTextFile(logFileName, allText, "UTF-8"))
        {
            throw ActionException.busy(); // エラー
        }
        Uri uri;
        File result = new File(logFileName);
        // Same authority pattern as the report PDF: the package name plus .provider.
        uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", result);
        return uri;
    }
    //endregion private setup
}
