/*
 * Shows the details of one recorded file: onCreate loads the entity whose id came in the "fileId"
 * extra and hands it to FileInfoView, and toolbar back simply finishes.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.db.RecordFileEntity;

public class FileInfoActivity extends ActivityBase implements FileInfoView.Callback {

	private FileInfoView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra falls back to id 0.
		RecordFileEntity entity = RecordFileEntity.loadFile(this.getIntent().getIntExtra("fileId", 0));

		this.view = new FileInfoView(this);
		this.view.update(entity);
	}

	@Override
	public ActivityViewDelegateInterface viewDelegate() {
		return this.view;
	}

	@Override
	public void onBackActivity() {
		finish();
	}

	@Override
	public AppCompatActivity activity() {
		return this;
	}

}
