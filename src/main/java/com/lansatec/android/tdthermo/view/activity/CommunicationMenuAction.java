/*
 * Runs device maintenance commands, either clearing a warning or resetting stored minimum and
 * maximum values, over an Action.exec session that reports progress and errors to the Callback.
 * Only Ble7xA devices are handled. Each command first calls Action.cancel, then opens the device
 * and sends the command inside the emitter. It ends by completing, or by reporting a BleException
 * as an error.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.exception.BleException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Action;

public class CommunicationMenuAction {

	private Callback callback;
	
	private Boolean m_run = false;
	private Boolean m_cancelRequest = m_run;

	public CommunicationMenuAction(CommunicationMenuAction.Callback callback) {
		this.callback = callback;
	}	
	
	//【Action】キャンセル
	public void cancel() {
		if (!m_run) return;
		m_cancelRequest = true;
	}

	/**
	 * 警告クリア
	 */
	public void cancelWarning(IDeviceInfo di) {
		// Any type other than Ble7xA falls to default: nothing is sent and no callback fires.
		switch (di.getType()) {
			case Ble7xA:
				cancelWarning7xA((DeviceInfoBle7xA)di);
				break;
			default:
				break;
		}
	}

	// 7xA警告クリア
	private void cancelWarning7xA(final DeviceInfoBle7xA diBle) {
		Action.cancel();
		Action.exec(callback, (emitter -> {
			try {
				// BleBegin and BleEnd bracket this exchange, so the callback sees state changes;
				// the reset below emits neither.
				emitter.onNext(ComState.BleBegin(""));
				Action.open(diBle, emitter);
				Action.clearWarning(diBle);
				emitter.onNext(ComState.BleEnd(""));
				emitter.onComplete();
			} catch (BleException e) {
				emitter.onError(e);
			}
		}));
	}

	/**
	 * 最終最大値等リセット
	 */
	public void resetMinMaxValue(IDeviceInfo di) {
		switch (di.getType()) {
			case Ble7xA:
				resetMinMaxValue7xA((DeviceInfoBle7xA)di);
				break;
			default:
				break;
		}
	}

	// 7xA最小、最大、警告数等リセット
	private void resetMinMaxValue7xA(final DeviceInfoBle7xA diBle) {
		Action.cancel();
		Action.exec(callback, (emitter -> {
			try {
				Action.open(diBle, emitter);
				Action.clearMinMaxValue(diBle);
				emitter.onComplete();
			} catch (BleException e) {
				emitter.onError(e);
			}
		}));
	}

	/**
	 * Empty on purpose, so the activity can implement it alongside its view's Callback while the
	 * contract stays Action.CommunicationCallback.
	 */
	public interface Callback extends Action.CommunicationCallback {}

}
