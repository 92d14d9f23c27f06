/*
 * Holds the result of a wireless LAN connection attempt and the Unix time of the last connection,
 * and turns that result into what the screen shows. A raw numeric result code becomes a Result
 * constant through Result.valueOf. Each Result then yields a summary message from toString, a
 * detail message that may include its hex code from toDetailString, and a DisplayPattern that
 * picks which fields are visible. The message texts come from app string resources through
 * App.getAppString on each call.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.utility.CommonUtil;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.EnumSet;

/**
 * 無線LAN接続ステータス
 */
public class WirelessLanStatus {
	
	/** 無線LAN接続結果 */
	Result result;
	/** 最終接続時間(UnixTime) */
	Integer connectionUnixtime;
	
	/**
	 * The default state is Cancel with time 0. Cancel gives an empty summary and
	 * DisplayPattern.Unknown, so a status built this way leaves the display unchanged.
	 */
	public WirelessLanStatus() {
		this.result = Result.Cancel;
		this.connectionUnixtime = 0;
	}
	/**
	 * A null result gives Unknown. lastConnectedUnixtime is stored as given, null included, and
	 * getLastWirelessLanConnectDateString turns null into an empty string.
	 */
	public WirelessLanStatus(final Integer result, final Integer lastConnectedUnixtime) {
		// 結果コードは先頭バイトのみを使う
		if (result != null) {
			// The byte is sign-extended to int before the lookup, so a byte of 0xff arrives as -1
			// and matches no code, since Unknown's code is 255; it still ends as Unknown through
			// valueOf's fallback. Bytes 0x00 to 0x7f match directly, e.g. 0x14 gives ApFail.
			this.result = Result.valueOf(CommonUtil.int2bytes(result)[0]);
		} else {
			this.result = Result.Unknown;
		}
		this.connectionUnixtime = lastConnectedUnixtime;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public Integer getConnectionUnixtime() {
		return connectionUnixtime;
	}

	/**
	 * Takes a primitive int, so unlike the constructor it cannot store null.
	 */
	public void setConnectionUnixtime(int lastConnectedUnixtime) {
		this.connectionUnixtime = lastConnectedUnixtime;
	}

	/**
	 * Returns an empty string when no time is stored; otherwise it returns the text
	 * Stuff.toStr.date builds from the Unix time.
	 */
	public String getLastWirelessLanConnectDateString() {
		if (this.connectionUnixtime == null) {
			return "";
		} else {
			String date = Stuff.toStr.date(this.connectionUnixtime, null, null);
			return date;
		}
	}

	/**
	 * 表示パターン
	 */
	public static enum DisplayPattern {
		/** 表示項目を変化させないパターン */
		Unknown,
		/** 接続成功時のパターン */
		Success,
		/** 接続失敗時パターン1（出力結果・最終無線LAN通信日時を非表示でエラーメッセージのみ表示） */
		Failure1,
		/** 接続失敗時パターン2（出力結果を非表示で最終無線LAN通信日時とエラーメッセージを表示） */
		Failure2,
		/** 接続失敗時パターン3（最終無線LAN通信日時とエラーメッセージと詳細メッセージを表示） */
		Failure3,
	};
	
	/**
	 * 接続結果列挙型
	 */
	public static enum Result {
		/** 実行開始 */
		Start(0x00),
		/** 正常終了 */
		Success(0x01),
		/** 中断 */
		Halt(0x02),
		/** キャンセル */
		Cancel(0x03),
		/** タイムアウト */
		Timeout(0x04),
		/** スタンバイエラー */
		StandbyFail(0x05),
		/** バルク転送エラー */
		Bulk(0x06),
		/** 電池切れ系 */
		Battery(0x07),
		/** WPS不具合 */
		WPSFail(0x0a),
		/** AP接続エラー */
		ApFail(0x14),
		/** AP上位TCPソケット異常切断 */
		ApTcpsy(0x15),
		/** APなし */
		NOAP(0x1e),
		/** DHCP設定失敗 */
		DHCPFail(0x1f),
		/** ネットエラー系 */
		DNSFail(0x20),
		/**
		 * WebFail through APIResponseFail (0x21 to 0x26) all get the server message in toString
		 * and Failure3 in toDisplayPattern. Of these, only NTPFail and WarningSendFail add their
		 * hex code to the detail text.
		 */
		WebFail(0x21),
		NTPFail(0x22),
		SettingsSendFail(0x23),
		SettingsGetFail(0x24),
		WarningSendFail(0x25),
		APIResponseFail(0x26),
		/** 不明なエラー */
		Unknown(0xff);
		
		/**
		 * The numeric result code that valueOf matches raw values against and that the detail
		 * texts print in hex.
		 */
		private final int code;
		
		Result(final int code) {
			this.code = code;
		}
		
		public int toCode() {
			return this.code;
		}
		
		@Override
		public String toString() {
			// Start and Cancel map to an empty string, so nothing is shown. Unknown and any
			// constant without its own case share the fatal-error text with Halt, StandbyFail and
			// Bulk.
			switch (this) {
				case Start: // 引き続き実行するのでユーザには見えなくてよい
				case Cancel:
					return "";
					
				case Success:
					// 接続に成功しました
					return App.getAppString(R.string.network_message_connection_success);
					
				case Halt:
				case StandbyFail:
				case Bulk:
					// 致命的なエラーが発生しました
					return App.getAppString(R.string.network_message_connection_fatal);
					
				case Battery:
					return App.getAppString(R.string.network_message_connection_failure_battery);
					
				case Timeout:
				case WebFail:
				case NTPFail:
				case DNSFail:
				case SettingsSendFail:
				case SettingsGetFail:
				case APIResponseFail:
				case WarningSendFail:
					// サーバーに接続できません
					return App.getAppString(R.string.network_message_connection_failure_server);
					
				case WPSFail:
				case NOAP:
				case DHCPFail:
					// アクセスポイントに接続できません
					return App.getAppString(R.string.network_message_connection_failure_ap);
					
				case ApFail:
				case ApTcpsy:
					// AP（AndroidなどのWi-Fi機器）の接続が解除されました。ネットワーク状況の確認してください
					return App.getAppString(R.string.network_message_connection_failure_apmode);
					
				case Unknown:
				default:
					return App.getAppString(R.string.network_message_connection_fatal);
			}
		}

		/**
		 * Codes are printed as two lowercase hex digits, so Bulk gives 0x06. For Unknown the
		 * printed code is always 0xff, the constant's own code, not the unmatched value that led
		 * to it. NOAP has no case and falls to the empty default.
		 */
		public String toDetailString() {
			switch (this) {
				case Bulk:
					return String.format(App.getAppString(R.string.network_message_connection_detail_bulk), String.format("0x%02x", code));
				case Halt:
					return String.format(App.getAppString(R.string.network_message_connection_detail_fatal), String.format("0x%02x", code));
				case StandbyFail:
					return String.format(App.getAppString(R.string.network_message_connection_detail_standby), String.format("0x%02x", code));
				case Timeout:
					return App.getAppString(R.string.network_message_connection_detail_timeout);

				case WebFail:
					return App.getAppString(R.string.network_message_connection_detail_http_response);
				case NTPFail:
				case WarningSendFail:
					return String.format(App.getAppString(R.string.network_message_connection_detail_http), String.format("0x%02x", code));
				case DNSFail:
					return App.getAppString(R.string.network_message_connection_detail_dns);
				case SettingsSendFail:
					return App.getAppString(R.string.network_message_connection_detail_setdata);
				case SettingsGetFail:
					return App.getAppString(R.string.network_message_connection_detail_getdata);
				case APIResponseFail:
					return App.getAppString(R.string.network_message_connection_detail_server);

				case WPSFail:
					return App.getAppString(R.string.network_message_connection_detail_wps);
				case DHCPFail:
					return App.getAppString(R.string.network_message_connection_detail_dhcp);
				case ApFail:
					return App.getAppString(R.string.network_message_connection_detail_ap_fail);
				case ApTcpsy:
					return App.getAppString(R.string.network_message_connection_detail_ap_tcpsy);
					
				case Unknown:
					return String.format(App.getAppString(R.string.network_message_connection_detail_unknown), String.format("0x%02x", code));

					// Success, Cancel, Battery, Startは詳細を表示しない
				case Success:
				case Battery:
				case Cancel:
				case Start:
				default:
					return "";
			}
		}

		/**
		 * 表示パターンを取得
		 */
		public DisplayPattern toDisplayPattern() {
			// Failure3 covers exactly the codes that get the server message in toString, and
			// Failure2 exactly those that get the access point message. Battery, Halt,
			// StandbyFail, Bulk, ApFail, ApTcpsy and Unknown take Failure1, which the default also
			// returns.
			switch (this) {
				case Start:
				case Cancel:
					// 表示項目を変化させない
					return DisplayPattern.Unknown;
					
				case Success:
					// 接続成功
					return DisplayPattern.Success;
					
				case Battery:
					// バッテリー切れ（出力結果・最終無線LAN通信日時を非表示でエラーメッセージのみ表示）
				case Halt:
					// 中断（出力結果・最終無線LAN通信日時を非表示でエラーメッセージのみ表示）
				case StandbyFail:
					// スタンバイエラー（出力結果・最終無線LAN通信日時を非表示でエラーメッセージのみ表示）
				case Bulk:
					// バルク転送エラー（出力結果・最終無線LAN通信日時を非表示でエラーメッセージのみ表示）
				case ApFail:
					// AP接続エラー（出力結果・最終無線LAN通信日時を非表示でエラーメッセージのみ表示）
				case ApTcpsy:
					// AP上位TCPソケット異常切断（出力結果・最終無線LAN通信日時を非表示でエラーメッセージのみ表示）
				case Unknown:
					return DisplayPattern.Failure1;
					
				case Timeout:
					// タイムアウト（最終通信日時とエラーメッセージと詳細メッセージを表示）
				case WebFail:
					// WEBエラー（最終通信日時とエラーメッセージと詳細メッセージを表示）
				case NTPFail:
					// 時刻合わせエラー（最終通信日時とエラーメッセージと詳細メッセージを表示）
				case DNSFail:
					// DNS解決エラー（最終通信日時とエラーメッセージと詳細メッセージを表示）
				case SettingsSendFail:
					// 設定データ送信エラー（最終通信日時とエラーメッセージと詳細メッセージを表示）
				case SettingsGetFail:
					// 設定情報取得エラー（最終通信日時とエラーメッセージと詳細メッセージを表示）
				case APIResponseFail:
					// WebAPI問い合わせエラー（最終通信日時とエラーメッセージと詳細メッセージを表示）
				case WarningSendFail:
					// 警告データ送信エラー（最終通信日時とエラーメッセージと詳細メッセージを表示）
					return DisplayPattern.Failure3;
					
				case WPSFail:
					// WPS不具合（最終通信日時とエラーメッセージを表示）
				case NOAP:		// APなし
				case DHCPFail:
					// DHCP設定エラー（最終通信日時とエラーメッセージを表示）
					return DisplayPattern.Failure2;

				default:
					return DisplayPattern.Failure1;
			}
		}

		/**
		 * Overloads the generated valueOf(String) with a lookup by code. It scans every constant
		 * and returns the first whose code equals enumNum, or Unknown if none does; all codes are
		 * distinct, so at most one can match. For example, 0x1f gives DHCPFail and 0x08 gives
		 * Unknown.
		 */
		public static Result valueOf(final int enumNum) {
		    Result ret = Result.Unknown;// 該当なしの場合は"Unknown"を返す
		    for (Result result : EnumSet.allOf(Result.class)) {
		        if (result.toCode() == enumNum) {
		        	ret = result;
		        	break;
		        }
		    }
			return ret;
		}
	}
}
