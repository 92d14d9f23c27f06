/*
 * Stores one current-reading response as its receive time and raw bytes. create and toResult
 * convert in each direction and clone the byte array both ways, so the entity and a result never
 * share it.
 */
package com.lansatec.android.tdthermo.db;

import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetCurrentResult;

import io.realm.RealmObject;

public class Wf7CurrentEntity extends RealmObject {
	public long recvUnixtime;
	public byte[] rawdata;

	public Wf7CurrentEntity() {
		this.recvUnixtime = 0;
	}

	public static Wf7CurrentEntity create(ScmdWf7GetCurrentResult data) {
		// A null response gives a null entity instead of throwing.
		if (data == null) return null;

		Wf7CurrentEntity entity = new Wf7CurrentEntity();

		entity.recvUnixtime = data.recievedUnixtime;
		entity.rawdata = data.rawdata.clone();

		return entity;
	}

	public ScmdWf7GetCurrentResult toResult() {
		ScmdWf7GetCurrentResult result = new ScmdWf7GetCurrentResult();
		result.recievedUnixtime = recvUnixtime;
		result.rawdata = rawdata.clone();
		return result;
	}
}
