package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.db.WssRecordEntity;

import java.util.ArrayList;

/**
 * 通信状態列挙型
 * <p>
 *     BLE,WiFi,WSS,MAILの通信にそれぞれ：開始（Begin）・終了（End）の処理がある。
 *
 * 	<p> {@link State} 種類
 * 	<ul>
 * 		<li> Idle 無通信時</li>
 * 		<li> Canceling 通信中の中断待ち</li>
 * 		<li> BleBegin BLE記録取得セッション開始</li>
 *		<li> BleEnd BLE記録取得セッション終了</li>
 *      <li> BleScan BLEデバイス走査中</li>
 *		<li> BleConnect BLEデバイスへの接続</li>
 *      <li> BleCommunicate BLEデバイスとの通信セッション</li>
 *		<li> BleGetRecord BLE接続した温度ロガーのメモリの記録データ取得</li>
 *		<li> LanBegin LAN(WI-FI)記録取得セッション開始</li>
 *		<li> LanEnd LAN(WI-FI)記録取得セッション終了</li>
 *		<li> LanOpen LAN(WI-FI)での温度ロガーとの接続（ソケット開く）</li>
 *      <li> LanCommunicate LAN記録取得セッション進行中</li>
 *		<li> LanGetRecord LAN接続した温度ロガーのメモリの記録データ取得</li>
 *		<li> WssBegin WSS(Webサービスサイト)アップロードセッション開始</li>
 *		<li> WssEnd WSS(Webサービスサイト)アップロードセッション終了</li>
 *		<li> GetRecordStart 記録取得開始（汎用記録取得の開始）</li>
 *		<li> GetRecordProgress 記録取得の状態更新（進捗を更新するだけ）</li>
 *		<li> GetRecordComplete 記録取得終了（汎用記録取得の終了）</li>
 *		<li> Begin 通信の開始 汎用</li>
 *		<li> End 通信終了 汎用</li>
 * 	</ul>
 */
public class ComState {

	/**
	 * Begin and End carry no tag; MailBegin and MailEnd reuse these states with the tag "mail", so
	 * the tag tells them apart.
	 */
	public static ComState Begin() {
		return new ComState(State.Begin);
	}

	public static ComState End() {
		return new ComState(State.End);
	}

	public static ComState BleBegin(String tag) {
		return new ComState(State.BleBegin, tag);
	}

	public static ComState BleEnd(String tag) {
		return new ComState(State.BleEnd, tag);
	}

	public static ComState LanBegin(String tag) {
		return new ComState(State.LanBegin, tag);
	}

	public static ComState LanEnd(String tag) {
		return new ComState(State.LanEnd, tag);
	}

	public static ComState WssBegin(String tag) {
		return new ComState(State.WssBegin, tag);
	}

	public static ComState WssEnd(String tag) {
		return new ComState(State.WssEnd, tag);
	}

	/**
	 * Mail has no State value of its own; listeners must check tag == "mail" to tell it from a
	 * plain Begin.
	 */
	public static ComState MailBegin() {
		return new ComState(State.Begin, "mail");
	}

	public static ComState MailEnd() {
		return new ComState(State.End, "mail");
	}

	public enum State {
		Idle, Canceling, BleBegin, BleEnd, BleScan, BleConnect, BleCommunicate, BleGetRecord, LanBegin, LanEnd, LanOpen, LanCommunicate, LanGetRecord, WssBegin, WssEnd, GetRecordStart, GetRecordProgress, GetRecordComplete, Begin, End,
	}

	/**
	 * Fields are public and mutable; only the ones set by the chosen constructor are filled, the
	 * rest stay null or 0.
	 */
	public State value;
	public String tag;
	public ScmdWf7GetRecordResult recordData;
	public ArrayList<WssRecordEntity> recordDataWss;
	public double progress;

	public ComState(State state) {
		this.value = state;
	}

	private ComState(State state, String tag) {
		this.value = state;
		this.tag = tag;
	}

	/**
	 * Only value and recordData are set; tag stays null.
	 */
	public ComState(State state, ScmdWf7GetRecordResult recordData) {
		this.value = state;
		this.recordData = recordData;
	}

	/**
	 * Used for WSS record progress; tag and recordData stay null.
	 */
	public ComState(State state, ArrayList<WssRecordEntity> recordData, double progress) {
		this.value = state;
		this.recordDataWss = recordData;
		this.progress = progress;
	}

	/**
	 * Covers only the session-start states; GetRecordStart is not counted as a begin.
	 */
	public boolean isBegin() {
		switch (this.value) {
			case BleBegin:
			case LanBegin:
			case WssBegin:
			case Begin:
				return true;
			default:
				return false;
		}
	}

	/**
	 * GetRecordComplete is not counted as an end; only the four session-end states are.
	 */
	public boolean isEnd() {
		switch (this.value) {
			case BleEnd:
			case LanEnd:
			case WssEnd:
			case End:
				return true;
			default:
				return false;
		}
	}

}
