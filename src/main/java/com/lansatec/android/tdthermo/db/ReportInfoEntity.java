/*
 * Persists report settings for each logger serial: a title and whether each of the two channels is
 * enabled. upsert runs inside App.doc and uses find to look up the row by serial. An existing row
 * is edited in place; otherwise a new one is built through create and inserted.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.App;

import io.realm.RealmObject;
import io.realm.com_lansatec_android_tdthermo_db_ReportInfoEntityRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class ReportInfoEntity extends RealmObject
		implements com_lansatec_android_tdthermo_db_ReportInfoEntityRealmProxyInterface {
	@PrimaryKey
	public long serial;
	public String title;
	public boolean isCh1Enable;
	public boolean isCh2Enable;

	/**
	 * New entries start with an empty title and both channels enabled.
	 */
	public ReportInfoEntity() {
		serial = 0;
		title = "";
		isCh1Enable = true;
		isCh2Enable = true;
	}

	/**
	 * The Boolean arguments are unboxed into primitive fields, so passing null throws a
	 * NullPointerException.
	 */
	void update(String title, Boolean isCh1Enable, Boolean isCh2Enable) {
		this.title = title;
		this.isCh1Enable = isCh1Enable;
		this.isCh2Enable = isCh2Enable;
	}

	public static ReportInfoEntity create(long serial, String title, Boolean isCh1Enable, Boolean isCh2Enable) {
		ReportInfoEntity entity = new ReportInfoEntity();
		entity.serial = serial;
		entity.update(title, isCh1Enable, isCh2Enable);
		return entity;
	}

	public static void upsert(long serial, String title, Boolean isCh1Enable, Boolean isCh2Enable) {
		// Editing the managed object returned by find changes the stored row directly; only a
		// serial with no row leads to an insert.
		App.doc(() -> {
			ReportInfoEntity entity = ReportInfoEntity.find(serial);
			if (entity != null) entity.update(title, isCh1Enable, isCh2Enable);
			else App.realm.insert(create(serial, title, isCh1Enable, isCh2Enable));
		});
	}

	public static ReportInfoEntity find(long serial) {
		return App.realm.where(ReportInfoEntity.class)
				.equalTo("serial", serial)
				.findFirst();
	}

	@Override
	public boolean realmGet$isCh1Enable() {
		return this.isCh1Enable;
	}

	@Override
	public boolean realmGet$isCh2Enable() {
		return this.isCh2Enable;
	}

	@Override
	public long realmGet$serial() {
		return this.serial;
	}

	@Override
	public String realmGet$title() {
		return this.title;
	}

	@Override
	public void realmSet$serial(long serial) {
		this.serial = serial;
	}
}
