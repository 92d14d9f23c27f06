/*
 * Launch screen that decides whether data from an earlier version must be converted before the
 * main screen opens. With nothing to convert, it creates the data directory and goes straight to
 * MainActivity. Otherwise it gets storage permission, runs ConvertPreVersionData on a worker
 * thread, and polls its progress on the main thread every 100 ms until a dialog lets the user
 * continue. Continuing reloads the device cache and account before MainActivity opens.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.ConvertPreVersionData;

import java.io.File;

/**
 * クラス名：アプリのエントリーポイント<br>
 * クラス説明：アプリのエントリーポイントの表示を行う。
 */
public class EntryPointActivity extends AppCompatActivity implements EntryPointAction.Callback, EntryPointView.Callback {

	private EntryPointAction action;
	private EntryPointView view;
	private ConvertPreVersionData cpvd = new ConvertPreVersionData(this);
	final int REQUEST_PERMISSION = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// executeConvert may run here before view is assigned below; its polling runnable first
		// runs on a later main-loop pass, after onCreate has set view.
		if (cpvd.isNeedToConvert() == false) {
			// 変換なし
			makeDefaultDir();
			startMainActivity();
		}
		else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// 既存の許可有
			makeDefaultDir();
			executeConvert();
		}
		else {
			// 許可依頼
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
		}

		// These are also built in the no-conversion branch, even though finish has already been
		// requested.
		this.action = new EntryPointAction(this);
		this.view = new EntryPointView(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	// 許可後の処理
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_PERMISSION) return;
		// An empty result array, as when the request is interrupted, leaves the screen waiting.
		if (grantResults.length == 0) return;

		// Only the first entry is checked, which matches the single permission requested.
		if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				makeDefaultDir();
				executeConvert();
			}
			else {
				// The error dialog's OK goes to onOkButtonSelected, so the app continues to
				// MainActivity without converting.
				view.showErrorMessage(getString(R.string.message_storage_read_confirmation));
			}
		}
	}

	private void executeConvert() {
		// non-blocking で変換を処理
		Thread thread = new Thread(new Runnable() {
			public void run() {
				cpvd.DoConvert();
			}
		});
		thread.start();

		// non-blocking で変換の進捗を表示する。
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				int totalFiles = cpvd.getTotalFiles();
				int progress = cpvd.getProgress();
				// A negative total skips to the next poll 100 ms later.
				if (totalFiles >= 0) {
					if (totalFiles == 0) {
						// ファイルが無かったら完了扱いにして次の画面に渡す。
						startMainActivity();
						return;
					}
					// Progress is the index of the file being converted, so it never reaches the
					// total; the conversion is finished once its thread has ended.
					if (!thread.isAlive()) {
						view.updateProgress(totalFiles, totalFiles);
						if (view != null) {
							view.showMigrationFinishedMessage();
						}
						return;
					}
					view.updateProgress(progress, totalFiles);
				}
				// Re-posts itself; polling ends only through one of the returns above.
				handler.postDelayed(this, 100);
			}
		});
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	// アプリ固有の外部ストレージ領域にデータ用ディレクトリ TR7wf を作成する。
	private void makeDefaultDir() {
		// Placed under the app-specific external files directory.
		String path = this.getExternalFilesDir(null) +  "/TR7wf";
		File defaultDir = new File(path);
		defaultDir.mkdir();		// 既にディレクトリが出来ている場合でもエラーにならない
	}

	/**
	 * 開始ボタンを押した時のコールバック
	 */
	@Override
	public void onApply() {
		startMainActivity();
	}

	@Override
	public void onOkButtonSelected() {
		// Reloaded here because the conversion may have written new device data.
		App.diMgr.load();	// バッチ変換が終わり次第、キャッシュを更新
		App.setAccount(AppSettingsEntity.get().getWssAccount());
		startMainActivity();
	}

	@Override
	public AppCompatActivity activity() {
		return this;
	}

}
