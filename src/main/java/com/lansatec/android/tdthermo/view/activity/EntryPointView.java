/*
 * Draws the launch screen: a toolbar without an up button, a start button wired to onApply, and a
 * progress area that stays hidden until updateProgress reports files. When conversion ends or
 * fails, a single-button dialog sends its OK to onOkButtonSelected, which is how the activity
 * moves on.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.view.fragment.widget.TDSimpleDialogFragment;

/**
 * クラス名：アプリのエントリーポイント-View<br>
 * クラス説明：アプリのエントリーポイントの表示を行う。
 */
public class EntryPointView {

	public interface Callback {
		AppCompatActivity activity();
		void onOkButtonSelected();
		void onApply();
	}

	private AppCompatActivity activity;
	private Callback callback;

	private TextView labelDescription;
	private LinearLayout progressContainer;
	private TextView progressTextView;
	private ProgressBar progressBar;

	public EntryPointView(final Callback callback) {
		this.callback = callback;

		this.initView(callback);
	}

	private void initView(final Callback callback) {
		this.activity = callback.activity();
		this.activity.setContentView(R.layout.activity_entry_point);
		final Toolbar toolbar = this.activity.findViewById(R.id.toolbar);
		this.activity.setSupportActionBar(toolbar);

		// アクションバーの＜を消す。
		this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		this.activity.getSupportActionBar().setHomeButtonEnabled(false);

		this.activity.setTitle(this.activity.getString(R.string.app_name));

		this.labelDescription = (TextView)this.activity.findViewById(R.id.labelDescription);
		this.progressContainer = (LinearLayout)this.activity.findViewById(R.id.progressContainer);
		this.progressTextView = (TextView) this.activity.findViewById(R.id.progressTextView);
		this.progressBar = (ProgressBar) this.activity.findViewById(R.id.progressBar);

		final Button startButton = this.activity.findViewById(R.id.startButton);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onApply();
			}
		});

		// 最初、カウントのラベルとプログレスバーとアニメーションをinvisibleにする。
		this.labelDescription.setVisibility(View.INVISIBLE);
		this.progressContainer.setVisibility(View.INVISIBLE);
	}

	public void updateProgress(int migrated, int allFileCount) {
		// A zero total hides the progress area and skips the percentage.
		if (allFileCount == 0) {
			labelDescription.setVisibility(View.INVISIBLE);
			progressContainer.setVisibility(View.INVISIBLE);
			return;
		}

		// Computed as a double; for example, 3 of 12 files gives 25.0. The format resource
		// receives it together with both counts.
		double progress = (double)migrated / allFileCount * 100.0;
		String progressText = String.format(this.activity.getString(R.string.migration_progress_count), progress, migrated, allFileCount);
		progressTextView.setText(progressText);
		labelDescription.setVisibility(View.VISIBLE);
		progressContainer.setVisibility(View.VISIBLE);
	}

	public void showMigrationFinishedMessage() {
		// No dialog is shown once the activity is finishing.
		if (this.activity.isFinishing() == true) { return; }

		TDSimpleDialogFragment confirmationDialog = null;

		// GONE rather than INVISIBLE, so the spinner also gives up its space in the layout.
		progressBar.setVisibility(View.GONE);				// アニメーションを消す

		confirmationDialog = TDSimpleDialogFragment.newInstance("" , this.activity.getString(R.string.migration_complete_message));

		confirmationDialog.setOnOkClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EntryPointView.this.callback.onOkButtonSelected();
			}
		});
		confirmationDialog.show(this.activity.getFragmentManager(), "ok");
	}

	public void showErrorMessage(String message) {
		// OK here also calls onOkButtonSelected, so a refused storage permission still leads on to
		// the main screen.
		TDSimpleDialogFragment confirmationDialog = TDSimpleDialogFragment.newInstance("" , message);
		confirmationDialog.setOnOkClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EntryPointView.this.callback.onOkButtonSelected();
			}
		});
		confirmationDialog.show(this.activity.getFragmentManager(), "sonfirm_dialog");

	}
}
