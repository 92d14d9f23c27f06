/*
 * Drives a measuring device over a TCP socket on Wi-Fi using a framed request/response protocol.
 * Sc_Connect_Lan opens the shared socket mSock. Each public Sc_ command then builds a frame: byte
 * 0 is 0x1, byte 1 is the command, byte 2 is an ack or flag byte, bytes 3–4 give the payload
 * length, and the payload starts at HEADER_LENGTH. Sb_Common_Com appends the checksum, sends the
 * frame and receives the reply through Sb_RecvData, then validates it with Sb_CheckRcv. The public
 * flag mComProg makes a command refuse to start while another one is running, and
 * Sc_Disconnect_Lan closes the socket.
 */
package com.lansatec.android.tdthermo.com_wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.LogUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;

import javax.net.SocketFactory;

public class ComTcpCommon {

	/*************************************************************************************
	 *	定数
	 ************************************************************************************/
	public final int Ret_Success =                        0;
	/**
	 * Success and every error code share one int return channel. Errors are all negative, so a
	 * caller can read any value of zero or more as success; some methods return a byte count
	 * instead of zero.
	 */
	public final int Sc_Rt_Success =                     Ret_Success;
	public final int Ret_Err_Connect =                 (-300);
	public final int Ret_Err_ConfAddr =                (-301);
	public final int Ret_Err_ConfProg =                (-302);		// 他業務実行中のため、通信不可エラー
	public final int Ret_Err_Cmd =                     (-304);		// コマンドエラー（受信データのコマンドがおかしい場合）
	public final int Ret_Err_Ack09 =                   (-305);		// 09AckNGコード（条件エラーなど）
	public final int Ret_Err_Ack0F =                   (-306);		// 0FAckエラーの時
	public final int Ret_Err_Ack15 =                   (-307);		// 15AckNGコード（記録中など）
	public final int Ret_Err_Ack16 =                   (-308);		// 16AckNGコード（アクセス中）
	public final int Ret_Err_AckUkn =                  (-309);		// Ackが他コードの時（未確認のコード）
	public final int Ret_Err_9F0F =                    (-310);		// 0F/0F9Ack受信後のエラー
	public final int Ret_Err_Sum =                     (-311);		// チェックサムエラー
	/**
	 * Unlike the neighbouring codes, this one and the two codes below are static, so they can be
	 * compared without an instance.
	 */
	public static final int Ret_Err_NoRecData =        (-312);		// 記録データなし（ダウンロードエラー）
	public static final int Ret_Err_Exception =        (-313);		// Exception発生
	public final int Ret_Err_Arg =                     (-314);
	public final int Ret_Err_AddrMism =                (-315);
	public final int Ret_Err_Read =                    (-316);		// 受信データ読み出しエラー
	public static final int Ret_Err_TIMEOUT =          (-303);		// タイムアウト

	public final int Ret_Cancel =		               (-330);

	/**
	 * Every frame has a five-byte header, so both sent and received payloads start at this offset.
	 */
	private static final int HEADER_LENGTH = 5;	// 送受信データのヘッダ長

	/**
	 * Busy flag checked at the start of each public command. While it is set, a second command
	 * returns Ret_Err_ConfProg instead of writing to the socket. Every early return must clear it
	 * again, or all later commands are refused.
	 */
	public boolean mComProg;			// 処理中フラグ

	/*************************************************************************************
	 *	変数
	 ************************************************************************************/
	private Context mContext;
	/**
	 * A null value means not connected. Sc_Connect_Lan returns at once when it is non-null, and
	 * every send and receive path dereferences it directly.
	 */
	public Socket mSock;

	private final int NetRetry = 5;	// ネットワーク再接続試行数


	/*************************************************************************************
	 *	コンストラクタ
	 ************************************************************************************/
	public ComTcpCommon(Context context)
	{
		mContext = context;
		mComProg = false;		// 処理中フラグ初期化
	}


	// Lan オープン
	public int Sc_Connect_Lan(String hostName, int port)
	{
		// Before connecting, waits until Sb_Check_MyAddr accepts the phone's own address. That
		// takes up to ten rounds, each of which can itself wait up to ten seconds for Wi-Fi to be
		// enabled, with one second between rounds. It returns Ret_Err_ConfAddr if all ten rounds
		// fail.
		LogUtil.d("Lan Open Start");
		// Calling this while a socket is already held is a no-op that reports success. The old
		// connection is reused, not replaced.
		if (mSock != null) {
			return Ret_Success;
		}

		int i;
		for (i=0; i<10; i++) {
			if (Sb_Check_MyAddr()) {
				break;
			}
			AppCommon.Sa_Sleep(1000);
		}
		if (i==10) {
			LogUtil.d("Lan Open Failer1");
			return Ret_Err_ConfAddr;
		}

		boolean hasWifi = false;
		SocketFactory socketFrfactory = null;
		// On API 21 and later, every network is scanned and the socket factory of a Wi-Fi
		// transport is taken. If several Wi-Fi networks are listed, the last one in the list wins
		// because each match overwrites the factory.
		if( Build.VERSION.SDK_INT >= 21) {
			// Android5.0以上の場合
			// Wifiインタフェースの取得
			ConnectivityManager connectivityManager = (ConnectivityManager)App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			for(Network network : connectivityManager.getAllNetworks()){
				NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);

				if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)){
					socketFrfactory = network.getSocketFactory();
					hasWifi = true;
				}
			}

			// Without a Wi-Fi network, the default factory is stored, but the branch below still
			// uses a plain Socket because hasWifi stays false.
			if(hasWifi == false) {
				// Wifi Interfaceが取れない場合でもSocketFactoryにデフォルトを設定しておく
				socketFrfactory = SocketFactory.getDefault();
			}
		}

		try{
			if (hasWifi) {
				// Wifiインタフェースでの接続
				mSock = socketFrfactory.createSocket();
				LogUtil.d("** Wifiインタフェースでの接続");
			} else {
				// 電話回線or Android5未満ではこの方法で接続する。
				mSock = new Socket();
				LogUtil.d("** 電話回線インタフェースでの接続 or Android4.4での接続");
			}

			InetSocketAddress isa = new InetSocketAddress(hostName, port);
			// The connect call is limited to 20000 ms; the read timeout is set later, per receive,
			// in Sb_RecvData.
			mSock.connect(isa,20000);
			LogUtil.d("Lan Open Success");

			return Ret_Success;
		}catch(UnknownHostException e){
			// A failed connect leaves mSock null, so Sc_IsConnect_Lan reports false and the next
			// call to Sc_Connect_Lan tries again from scratch.
			mSock = null;
		}catch(IOException e){
			mSock = null;
		}

		LogUtil.d("Lan Open Failer2");
		return Ret_Err_Connect;
	}

	/**
	 * Sc_Disconnect_Lan:Lan切断
	 */
	public void Sc_Disconnect_Lan()
	{
		if (mSock != null) {
			try {
				mSock.close(); // TCPソケットを閉じる
				mSock = null;
			} catch (IOException e) {
			}
		}
	}

	public boolean Sc_IsConnect_Lan()
	{
		// Reports only whether a socket object is held; it does not probe the peer.
		if (mSock != null) {
			return true;
		}
		return false;
	}

	// ブレーキ信号を送信する
	public void Sc_SendBrake()
	{
		// Sends a single zero byte, unframed and without a checksum, then sets a one-second read
		// timeout. Any IOException is only printed.
		byte xx[] = new byte[1];


		LogUtil.d("(WiFi)Sc_SendBrake()");

		try {
			BufferedOutputStream out = new BufferedOutputStream(mSock.getOutputStream());

			xx[0] = 0;//ブレーキ信号
			out.write(xx, 0, 1);
			out.flush();
			// データ転送

			mSock.setSoTimeout(1000);
			InputStream in = mSock.getInputStream();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/*************************************************************************************
	 *	生データ
	 ************************************************************************************/
	public int Sc_GetCurrentRaw(byte[] rawData)
	{
		// Requests the current raw reading with command 0x33 and a four-byte zero payload. That
		// makes 9 bytes before the checksum, and the result is copied into rawData.
		int i;
		byte sBuf[] = new byte[16];
		byte rBuf[] = new byte[32];


		// This busy-check pattern repeats in every public command. The flag is set here and
		// cleared after the first exchange inside the retry loop, so it is no longer set during
		// any later retry.
		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 16);
		sBuf[0] = 0x1;
		sBuf[1] = 0x33;
		sBuf[3] = 4;
		sBuf[4] = 0;

		int rSize = 0;
		// リトライループ
		for (i = 0; i < 5; i++) {
			// Up to five attempts are made. The first non-negative reply size ends the loop, and
			// the fifth failure's error code is returned as is.
			rSize = Sb_Common_Com(sBuf, 9, rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) return rSize;
			}
		}

		// The copy is bounded three ways: by the reply size, by the 32-byte receive buffer minus
		// its header (at most 27 bytes), and by rawData's length.
		for (int k = 0; k < rSize && (HEADER_LENGTH + k) < rBuf.length && k < rawData.length; k++) {
			rawData[k] = rBuf[HEADER_LENGTH + k];
		}

		return Ret_Success;
	}


	/*************************************************************************************
	 *	MACアドレス取得
	 ************************************************************************************/
	public int Sc_GetMacAddress(byte[] macAddr)
	{
		// Command 0x6e. The first six payload bytes of the reply are copied as the MAC address, so
		// macAddr must hold at least six bytes.
		int i;
		byte sBuf[] = new byte[16];
		byte rBuf[] = new byte[80];


		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 16);
		sBuf[0] = 0x1;
		sBuf[1] = 0x6e;
		sBuf[3] = 4;
		sBuf[4] = 0;

		int rSize = 0;
		// リトライループ
		for (i = 0; i < 5; i++) {
			rSize = Sb_Common_Com(sBuf, 9, rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) return rSize;
			}
		}

		for (int k = 0; k < 6; k++) {
			macAddr[k] = rBuf[HEADER_LENGTH + k];
		}

		return Ret_Success;
	}



	/*************************************************************************************
	 *	記録設定/スタート
	 ************************************************************************************/
	public int Sc_SetAndRecStart(byte[] setTable)
	{
		// Command 0x3d carries a 64-byte settings table as its payload. setTable must hold at
		// least 64 bytes, and the frame is HEADER_LENGTH + 64 = 69 bytes before the checksum.
		int i;
		byte sBuf[] = new byte[80];
		byte rBuf[] = new byte[16];


		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 80);
		sBuf[0] = 0x1;
		sBuf[1] = 0x3d;
		sBuf[3] = 64;
		sBuf[4] = 0;
		for (int k = 0; k < 64; k++) {
			sBuf[HEADER_LENGTH + k] = setTable[k];
		}

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, (HEADER_LENGTH + 64), rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}

		return Ret_Success;
	}


	/*************************************************************************************
	 *	記録停止
	 ************************************************************************************/
	public int Sc_StopRec()
	{
		// Command 0x32 with a four-byte zero payload. Only success or the last error is reported,
		// and the reply content is not read.
		int i;
		byte sBuf[] = new byte[16];
		byte rBuf[] = new byte[16];


		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 16);
		sBuf[0] = 0x1;
		sBuf[1] = 0x32;
		sBuf[3] = 4;
		sBuf[4] = 0;

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, 9, rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}

		return Ret_Success;
	}


	/*************************************************************************************
	 *	設定コマンド
	 ************************************************************************************/
	public int Sc_SetDspUnit(int dUnit)
	{
		int i;
		byte sBuf[] = new byte[16];
		byte rBuf[] = new byte[16];


		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 16);
		sBuf[0] = 0x1;
		sBuf[1] = 0x37;
		sBuf[3] = 4;
		sBuf[4] = 0;
		// Only the low 8 bits of dUnit are sent, in the first payload byte. For example, dUnit = 1
		// gives the payload 01 00 00 00.
		sBuf[HEADER_LENGTH] = (byte)(dUnit);

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, (HEADER_LENGTH + 4), rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}

		return Ret_Success;
	}


	/*************************************************************************************
	 *	情報取得
	 ************************************************************************************/
	public int Sc_GetSettings(byte[] devInfo)
	{
		int i;
		byte sBuf[] = new byte[16];
		// The 768-byte buffer also caps the reply size: Sb_RecvData rejects any frame whose header
		// announces more than this.
		byte rBuf[] = new byte[128 * 6];


		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 16);
		sBuf[0] = 0x1;
		sBuf[1] = 0x69;
		sBuf[3] = 4;
		sBuf[4] = 0;

		int rSize = 0;
		// リトライループ
		for (i = 0; i < 5; i++) {
			rSize = Sb_Common_Com(sBuf, 9, rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) return rSize;
			}
		}

		// Copies a fixed 608 payload bytes whatever the reply length was, so devInfo must hold at
		// least 608 bytes.
		for (int k = 0; k < 608; k++) {
			devInfo[k] = rBuf[HEADER_LENGTH + k];
		}

		return Ret_Success;
	}


	/*************************************************************************************
	 *	実データダウンロード
	 ************************************************************************************/
	public int Sc_DownloadData_Number(int dNum, ScmdWf7GetRecordResult dData, Action.GetRecordProgress2 callback, DeviceInfoLan diLan) throws ActionException {
		// Download runs in two phases. First, command 0x48 fetches a file header whose payload
		// bytes 30–31 give the total record length. Then command 0x41 blocks are requested one by
		// one and appended to dData.record until that length is reached. Unlike the other
		// commands, mComProg stays set across both phases and is cleared on each exit path.
		int i;
		byte sBuf[] = new byte[16];
		byte rBuf[] = new byte[80];


		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		// ファイルヘッダ取得
		Sb_ClearBuf(sBuf, 16);
		sBuf[0] = 0x1;
		sBuf[1] = 0x48;
		sBuf[3] = 0x2;
		sBuf[4] = 0;

		// The file index is sent as dNum * 4, low byte first. For example, dNum = 3 gives Sc = 12
		// and the payload 0C 00. Values above 8191 overflow the short.
		short Sc =  (short)(dNum * 4);
		sBuf[HEADER_LENGTH + 0] = (byte)( Sc	     &0xFF);
		sBuf[HEADER_LENGTH + 1] = (byte)((Sc >> 8)&0xFF);
		int rSize = 0;

		// リトライループ
		for (i = 0; i < 5; i++) {
			rSize = Sb_Common_Com(sBuf, 7, rBuf);
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					mComProg = false;	// 処理中フラグクリア
					return rSize;
				}
			}
		}

		// ヘッダ保存
		dData.header = new byte[128 / 2];
		// The first 64 payload bytes of the 0x48 reply are kept as the record header.
		for (int k = 0; k < 128 / 2; k++) {
			dData.header[k] = rBuf[HEADER_LENGTH + k];
		}

		// データありなしチェック
		int eNum = AppCommon.Sa_Conv2ByteToInt(rBuf[HEADER_LENGTH + 30], rBuf[HEADER_LENGTH + 31]);
		if (eNum == 0) {
			mComProg = false;	// 処理中フラグクリア
			return Ret_Err_NoRecData;
		}

		// The receive time is stored in seconds since the epoch.
		dData.recievedUnixtime = new Date().getTime() / 1000L;

		// 全体データ領域確保
		dData.record = new byte[eNum];
		// The buffer is prefilled with 0xEE (-18 as a signed byte), so any byte that no block
		// overwrites keeps that value.
		for (int k = 0; k < eNum; k++) {
			dData.record[k] = -18;//0xee;
		}

		int pt = 0;		// 全体データへの格納ポインタ
		// 実データダウンロードループ
		try {
			AppCommon.Sa_Sleep(100);

			BufferedOutputStream out = new BufferedOutputStream(mSock.getOutputStream());
			int bNum = 0;	// ブロック番号
			// The outer loop has no upper bound. It ends only when the pointer reaches eNum, when
			// five tries at one block fail, or when an exception is thrown.
			for (bNum = 0; ; bNum++) {
				for (i = 0; i < 5; i++) {	// リトライ×ブロック
					LogUtil.d(String.format("(WiFi)DL Block Start(%d) r=%d", (bNum + 1), i));
					Sb_ClearBuf(sBuf, 16);

					sBuf[0] = 0x1;
					sBuf[1] = 0x41;
					// The first try at each block sends 0x06 in the ack byte, and each retry of
					// the same block sends 0x1F.
					sBuf[2] = (i == 0) ? (byte)0x06 : (byte)0x1F;
					sBuf[3] = 0x4;
					sBuf[4] = 0;
					sBuf[HEADER_LENGTH +0] = 0;
					sBuf[HEADER_LENGTH +1] = 2;
					sBuf[HEADER_LENGTH +2] = 0;
					sBuf[HEADER_LENGTH +3] = 0;

					// チェックサム
					Sc =  Sb_MakeCheckSum(sBuf, (HEADER_LENGTH + 4));
					// This frame is checksummed and written here directly instead of through
					// Sb_Common_Com, because the reply needs the block-specific checks below.
					sBuf[HEADER_LENGTH +4] = (byte)( Sc     &0xFF);
					sBuf[HEADER_LENGTH +5] = (byte)((Sc>>8) &0xFF);

					// 11 bytes are sent: the five-byte header, a four-byte payload and the two
					// checksum bytes.
					out.write(sBuf, 0, 11);//Modwifi7 + 2WiFi用(ChecksumまでのSize
					out.flush();

					// データ転送
					LogUtil.d(String.format("%s", AppCommon.Sa_BinData_to_String(sBuf, 11)));
					// Each block reply may be at most 1056 bytes including header and checksum, so
					// a single block carries at most 1049 data bytes.
					byte rSB[] = new byte[512 * 2 + 32];
					rSize = Sb_RecvData(rSB, 3);

					if (rSize < 0) { // 受信エラー
						LogUtil.d(String.format("(WiFi)受信エラー(%d)", (bNum + 1)));
						continue;
					} else {
						// The device echoes a block number starting at 1 in byte 2. Only its low 8
						// bits are compared, so the 256th block (bNum 255) must echo 0x00. A
						// mismatch counts as a failed try.
						if ((rSB[2] & 0xFF) != ((bNum + 1) & 0xFF)) {
							LogUtil.d(String.format("(WiFi)ブロック番号エラー(%d)", (bNum + 1)));
							rSize = Ret_Err_AckUkn;
							continue;
						}
					}

					// データチェック
					rSize = Sb_CheckRcvDL(0x41, rSB);
					// Sb_CheckRcvDL checks the command byte and checksum only; the ack byte is not
					// checked for blocks.
					if (rSize >= 0) { // データチェックOK
						// 全体データに格納
						int dSize = AppCommon.Sa_Conv2ByteToInt(rSB[3], rSB[4]);
						for (int k = 0; k < dSize; k++) {
							dData.record[pt + k] = rSB[HEADER_LENGTH + k];
						}
						// 格納ポインタ移動
						pt += dSize;

						dData.receiveSize = pt;
						// The callback gets the same dData object after every block, with
						// receiveSize set to the bytes stored so far.
						callback.accept(dData);
						LogUtil.d(String.format("(WiFi)ブロック番号(%d) dSize=%d pt=%d", (bNum + 1), dSize, pt));
						break;
					} else {
						LogUtil.d(String.format("(WiFi)データチェックエラー(%d)", (bNum + 1)));
						continue;
					}
				}
				// i reaches 5 only if the inner loop ran out without a break. The last try's error
				// code is then returned.
				if (i == 5) {
					LogUtil.d(String.format("(WiFi)リトライも失敗(%d)", rSize));
					mComProg = false;	// 処理中フラグクリア
					return rSize;
				}

				if (pt >= eNum) {
					LogUtil.d(String.format("(WiFi)吸い上げ終了(%d) pt=%d", bNum + 1, pt));
					break;
				}
			}

		} catch (Exception e) {
			// Any exception inside the loop is reported as Ret_Err_Exception. That includes an
			// ActionException from the callback and an index error when blocks total more than
			// eNum.
			mComProg = false;	// 処理中フラグクリア
			return Ret_Err_Exception;
		}

		mComProg = false;	// 処理中フラグクリア

		// On success the return value is the number of record bytes received, not Ret_Success.
		return pt;
	}

	/*************************************************************************************
	 * デバイス名称変更
	 ************************************************************************************/
	public int Sc_SetDevName(String devName, String compName, String tagText1, String tagText2, long serialId)
	{
		int i;
		byte sBuf[] = new byte[80];
		byte rBuf[] = new byte[16];

		String chrCode;
		byte dn[];
		byte cn[];
		byte t1[];
		byte t2[];

		// The device type derived from the serial number chooses the text encoding: types 26, 27
		// and 28 use UTF-8 and all others use Shift_JIS.
		switch (AppCommon.Sa_Get_DeviceType(serialId)) {
			case 26:
			case 27:
			case 28:
				chrCode = "UTF-8";
				break;
			default:
				chrCode = "SJIS";
				break;
		}

		// The encoding is done before the busy check, so an encoding failure returns without
		// touching mComProg.
		try {
			dn = devName.getBytes(chrCode);
			cn = compName.getBytes(chrCode);
			t1 = tagText1.getBytes(chrCode);
			t2 = tagText2.getBytes(chrCode);
		} catch (UnsupportedEncodingException e) {
			return Ret_Err_Exception;
		}

		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 80);
		sBuf[0] = 0x1;
		sBuf[1] = 0x56;
		sBuf[3] = (byte) 64;
		sBuf[4] = 0;

		// The 64-byte payload has four fields of 16 bytes each, at payload offsets 0, 16, 32 and
		// 48. Each encoded string must fit in 16 bytes, or it runs into the next field. Shorter
		// strings are padded with the zeros from Sb_ClearBuf.
		int o = HEADER_LENGTH;		// データの書き込みオフセット
		for (int k = 0; k < dn.length; k++) {
			sBuf[o + k] = dn[k];
		}

		o = HEADER_LENGTH + 16;

		for (int k = 0; k < cn.length; k++) {
			sBuf[o + k] = cn[k];
		}

		o = HEADER_LENGTH + 32;
		for (int k = 0; k < t1.length; k++) {
			sBuf[o + k] = t1[k];
		}

		o = HEADER_LENGTH + 48;
		for (int k = 0; k < t2.length; k++) {
			sBuf[o + k] = t2[k];
		}

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, (HEADER_LENGTH + 64), rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}

		return Ret_Success;
	}

	/*************************************************************************************
	 * ユーザアラーム
	 ************************************************************************************/
	public int Sc_SetWarning(byte[] warnData)
	{
		int i;
		byte sBuf[] = new byte[80];
		byte rBuf[] = new byte[16];

		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 80);
		sBuf[0] = 0x1;
		sBuf[1] = 0x6c;
		// This frame has the same layout as the one Sb_SetEEPROM64Buf builds: bytes 5 and 6 are
		// the area address, low byte first, so 0x80 and 0x03 select 0x0380. The 66-byte payload is
		// those two address bytes plus 64 data bytes.
		sBuf[3] = (byte) 66;
		sBuf[4] = 0;
		// エリア番号
		sBuf[5] = (byte) 0x80;
		sBuf[6] = 0x3;

		int o = HEADER_LENGTH + 2;		// データの書き込みオフセット
		for (int k = 0; k < 64; k++) {
			sBuf[o + k] = warnData[k];
		}

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, (HEADER_LENGTH + 66), rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}

		return Ret_Success;
	}

	/*************************************************************************************
	 * アップロード設定
	 ************************************************************************************/
	public int Sc_SetUploadParam(byte[] upParam)
	{
		int i;
		byte sBuf[] = new byte[80];
		byte rBuf[] = new byte[16];

		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 80);
		sBuf[0] = 0x1;
		sBuf[1] = 0x6c;
		// Same write frame as Sc_SetWarning, but with address 0x00C0 (bytes C0 00).
		sBuf[3] = (byte) 66;
		sBuf[4] = 0;
		// エリア番号
		sBuf[5] = (byte) 0xc0;
		sBuf[6] = 0x0;

		int o = HEADER_LENGTH + 2;		// データの書き込みオフセット
		for (int k = 0; k < 64; k++) {
			sBuf[o + k] = upParam[k];
		}

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, (HEADER_LENGTH + 66), rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}

		return Ret_Success;
	}

	/*************************************************************************************
	 * アップロード SEND TO
	 ************************************************************************************/
	public int Sc_GetUploadSendTo(byte[] sendToAr)
	{
		int i;
		byte rBuf[] = new byte[64];

		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		// The 128-byte destination is stored as two consecutive 64-byte areas, 0x0300 and 0x0340.
		// sendToAr must hold 128 bytes.
		i = Sb_GetEEPROM64Buf(0x0300, rBuf);

		if (i != Ret_Success) {
			mComProg = false;	// 処理中フラグクリア
			return i;
		}

		for (int k = 0; k < 64; k++) {
			sendToAr[k] = rBuf[k];
		}

		// If this second read fails, the first 64 bytes of sendToAr have already been overwritten.
		i = Sb_GetEEPROM64Buf(0x0340, rBuf);
		mComProg = false;	// 処理中フラグクリア
		if (i != Ret_Success) {
			return i;
		}

		for (int k = 0; k < 64; k++) {
			sendToAr[64 + k] = rBuf[k];
		}

		return Ret_Success;
	}

	/*************************************************************************************
	 * アップロード SEND TO
	 ************************************************************************************/
	public int Sc_SetUploadSendTo(byte[] sendToAr)
	{
		int i;
		byte wBuf[] = new byte[64];

		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		for (int k = 0; k < 64; k++) {
			wBuf[k] = sendToAr[k];
		}
		// Writes the first half of sendToAr to 0x0300 and the second half to 0x0340. If the first
		// write fails, the second is not attempted.
		i = Sb_SetEEPROM64Buf(0x0300, wBuf);

		if (i < 0) {
			mComProg = false;	// 処理中フラグクリア
			return i;
		}

		for (int k = 0; k < 64; k++) {
			wBuf[k] = sendToAr[64 + k];
		}

		i = Sb_SetEEPROM64Buf(0x0340, wBuf);
		mComProg = false;	// 処理中フラグクリア
		if (i < 0) {
			return i;
		}

		return Ret_Success;
	}


	//----------------------------------------------------------------------------------------------
	//      概要　WiLan Setting
	//      引数　byte[] wLanSettings
	//	   index 0:default 1:アドホック
	// 			 2:AP
	//      戻値　結果コード
	//      説明　セット
	//----------------------------------------------------------------------------------------------
	public int Sc_SetWLanSettings(byte[] wLanData, int index) {
		int i;
		byte sBuf[] = new byte[80];
		byte rBuf[] = new byte[16];

		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 80);
		sBuf[0] = 0x1;
		sBuf[1] = 0x6c;
		// The address depends on index: 0 gives 0x0180, 1 gives 0x0200, and any other value gives
		// 0x0280. Each matching password area in Sc_SetWLanPassword sits 0x40 bytes higher.
		sBuf[3] = (byte) 66;
		sBuf[4] = 0;
		// エリア番号
		if (index == 0) {
			sBuf[5] = (byte) 0x80;
			sBuf[6] = 0x01;
		} else if (index == 1) {
			sBuf[5] = (byte) 0x00;
			sBuf[6] = 0x02;
		}// アドホック
		else {
			sBuf[5] = (byte) 0x80;
			sBuf[6] = 0x02;
		}// AP

		int o = HEADER_LENGTH + 2;		// データの書き込みオフセット
		for (int k = 0; k < 64; k++) {
			sBuf[o + k] = wLanData[k];
		}

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, (HEADER_LENGTH + 66), rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}

		return Ret_Success;
	}


	//----------------------------------------------------------------------------------------------
	//      概要　WiLan Passward
	//      引数　byte[] wLanSettings
	//	   index 0:default 1:アドホック
	// 			 2:AP
	//      戻値　結果コード
	//      説明　セット
	//----------------------------------------------------------------------------------------------
	public int  Sc_SetWLanPassword(byte[] password, int index)
	{
		int i;
		byte sBuf[] = new byte[80];
		byte rBuf[] = new byte[16];

		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 80);
		sBuf[0] = 0x1;
		sBuf[1] = 0x6c;
		// The address depends on index: 0 gives 0x01C0, 1 gives 0x0240, and any other value gives
		// 0x02C0.
		sBuf[3] = (byte) 66;
		sBuf[4] = 0;
		// エリア番号
		if (index == 0) {
			sBuf[5] = (byte) 0xc0;
			sBuf[6] = 0x01;
		}
		else if (index == 1) {
			sBuf[5] = (byte) 0x40;
			sBuf[6] = 0x02;
		}// アドホック
		else {
			sBuf[5] = (byte) 0xc0;
			sBuf[6] = 0x02;
		}// AP

		int o = HEADER_LENGTH + 2;		// データの書き込みオフセット
		for (int k = 0; k < 64; k++) {
			sBuf[o + k] = password[k];
		}

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, (HEADER_LENGTH + 66), rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}
		return Ret_Success;
	}


	//----------------------------------------------------------------------------------------------
	//      概要　Proxy
	//      引数　argument
	//      戻値　結果コード
	//      説明　取得
	//----------------------------------------------------------------------------------------------
	public int Sc_GetWLanProxy(byte[] proxy, int index)
	{
		int i, j;

		int tb, tb2;
		// Each index maps to two consecutive 64-byte areas, 0x40 apart: 0 → 0x3C0/0x400, 1 →
		// 0x440/0x480, 2 → 0x4C0/0x500. Any other index returns Ret_Err_Arg before the busy flag
		// is touched.
		if (index == 0x0) {
			tb = 0x3c0;
			tb2 = 0x400;
		} else if (index == 0x1) {
			tb = 0x440;
			tb2 = 0x480;
		}// アドホック
		else if (index == 0x2) {
			tb = 0x4c0;
			tb2 = 0x500;
		}// AP
		else { return Ret_Err_Arg; }

		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		// proxy must hold 128 bytes: the first area fills indexes 0–63 and the second fills
		// 64–127.
		byte rBuf[] = new byte[64];

		i = Sb_GetEEPROM64Buf(tb, rBuf);

		if (i != Ret_Success) {
			mComProg = false;	// 処理中フラグクリア
			return i;
		}

		for (int k = 0; k < 64; k++) {
			proxy[k] = rBuf[k];
		}

		j = Sb_GetEEPROM64Buf(tb2, rBuf);
		mComProg = false;	// 処理中フラグクリア
		if (j != Ret_Success) {
			return j;
		}

		for (int k = 0; k < 64; k++) {
			proxy[64 + k] = rBuf[k];
		}

		return Ret_Success;
	}


	//----------------------------------------------------------------------------------------------
	//      概要　Proxy
	//      引数　argument
	//      戻値　結果コード
	//      説明　設定
	//----------------------------------------------------------------------------------------------
	public int Sc_SetWLanProxy( byte[] proxy, int index)
	{
		int i, j;
		int tb, tb2;

		// Uses the same index-to-address table as Sc_GetWLanProxy, so a value written here is read
		// back from the same two areas.
		if (index == 0x0) {
			tb = 0x3c0;
			tb2 = 0x400;
		}
		else if (index == 0x1) {
			tb = 0x440;
			tb2 = 0x480;
		}// アドホック
		else if (index == 0x2) {
			tb = 0x4c0;
			tb2 = 0x500;
		}// AP
		else {
			return Ret_Err_Arg;
		}


		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		byte wBuf[] = new byte[64];

		for (int k = 0; k < 64; k++) {
			wBuf[k] = proxy[k];
		}
		i = Sb_SetEEPROM64Buf(tb, wBuf);

		if (i != Ret_Success) {
			mComProg = false;	// 処理中フラグクリア
			return i;
		}

		for (int k = 0; k < 64; k++) {
			wBuf[k] = proxy[64 + k];
		}

		j = Sb_SetEEPROM64Buf(tb2, wBuf);
		mComProg = false;	// 処理中フラグクリア
		if (j != Ret_Success) {
			return j;
		}

		return Ret_Success;
	}


	//----------------------------------------------------------------------------------------------
	//      概要　TimeInfo
	//      引数　TimeInfo
	//      戻値　結果コード
	//      説明　セット
	//----------------------------------------------------------------------------------------------

	public int  Sc_SetTimeInfo( byte[] timeInfo)
	{
		int i;
		byte sBuf[] = new byte[80];
		byte rBuf[] = new byte[16];

		if (mComProg) {
			return Ret_Err_ConfProg;
		}
		mComProg = true;			// 処理中フラグ設定

		Sb_ClearBuf(sBuf, 80);
		sBuf[0] = 0x1;
		sBuf[1] = 0x6c;
		// Same write frame as the other area setters, with address 0x0080 (bytes 80 00).
		sBuf[3] = (byte) 66;
		sBuf[4] = 0;
		// エリア番号

		sBuf[5] = (byte) 0x80;
		sBuf[6] = 0x00;


		int o = HEADER_LENGTH + 2;		// データの書き込みオフセット
		for (int k = 0; k < 64; k++) {
			sBuf[o + k] = timeInfo[k];
		}

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, (HEADER_LENGTH + 66), rBuf);
			mComProg = false;	// 処理中フラグクリア
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}

		return Ret_Success;
	}



	/*************************************************************************************
	 *	自分のIPアドレスチェック
	 ************************************************************************************/
	private boolean Sb_Check_MyAddr()
	{
		int i;
		String wk;


		// Waits up to ten seconds, polling once per second, for Wi-Fi to report enabled. It then
		// accepts the phone's address only if its first ten characters equal the fixed prefix
		// below. An enabled adapter with another address returns false at once, without waiting.
		ComWiFiCommon comm = new ComWiFiCommon(mContext);

		for (i = 0; i < 10; i++) {
			int st = comm.Sc_Get_WiFiState();
			if (st == WifiManager.WIFI_STATE_ENABLED) {
				wk = comm.Sc_Get_MyAddr();
				// Addresses shorter than ten characters are rejected first, so substring(0, 10)
				// cannot throw.
				if (wk.length() < 10) {
					return false;
				}
				wk = wk.substring(0, 10);
				if (!"192.168.1.".equals(wk)) {
					return false;
				}
				return true;
			}
			AppCommon.Sa_Sleep(1000);
		}

		return false;
	}


	/*************************************************************************************
	 *	EEPROM64バイトバッファ読み出し
	 ************************************************************************************/
	public int Sb_GetEEPROM64Buf(int addr, byte[] buf)
	{
		int i;
		byte sBuf[] = new byte[16];
		// Read command 0x6d with a two-byte payload holding the area address, low byte first. For
		// example, 0x0340 is sent as 40 03. This method does not check mComProg; its callers set
		// the flag.
		sBuf[0] = 0x1;
		sBuf[1] = 0x6d;
		sBuf[2] = 0x0;
		sBuf[3] = 0x2;
		sBuf[4] = 0;
		sBuf[HEADER_LENGTH] = (byte)(addr & 0xff); // addr L
		sBuf[HEADER_LENGTH+1] = (byte)((addr >> 8) & 0xff); // addr H

		// リトライループ
		for (i = 0; i < 5; i++) {
			byte rBuf[] = new byte[128];
			int rSize = Sb_Common_Com(sBuf, 7, rBuf);
			if (rSize >= 0) {
				int ad = AppCommon.Sa_Conv2ByteToInt(rBuf[HEADER_LENGTH], rBuf[HEADER_LENGTH+1]);
				// The reply echoes the address in its first two payload bytes, and the 64 data
				// bytes follow it. A reply for another address is discarded, and the next attempt
				// is made.
				if (ad == addr) {
					for (int k = 0; k < 64; k++) {
						buf[k] = rBuf[HEADER_LENGTH + 2 + k];
					}
					return Ret_Success;
				}
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}

		// This is reached only when all five replies arrived but none echoed the requested
		// address.
		return Ret_Err_AddrMism;
	}


	/*************************************************************************************
	 *	EEPROM64バイトバッファ書き込み
	 ************************************************************************************/
	public int Sb_SetEEPROM64Buf(int addr, byte[] buf)
	{
		int i;

		// The buffer is sized exactly for the header, two address bytes and 64 data bytes (71
		// bytes), matching the length 66 written in byte 3.
		byte sBuf[] = new byte[HEADER_LENGTH + 2 + 64];
		sBuf[0] = 0x1;
		sBuf[1] = 0x6c;
		sBuf[2] = 0x0;
		sBuf[3] = 66;
		sBuf[4] = 0;

		sBuf[HEADER_LENGTH] = (byte)(addr & 0xff); // addr L
		sBuf[HEADER_LENGTH+1] = (byte)((addr >> 8) & 0xff); // addr H

		for (int k = 0; k < 64; k++) {
			sBuf[HEADER_LENGTH + 2 + k] = buf[k];
		}

		byte rBuf[] = new byte[128];

		// リトライループ
		for (i = 0; i < 5; i++) {
			int rSize = Sb_Common_Com(sBuf, HEADER_LENGTH + 66, rBuf);
			if (rSize >= 0) {
				break;
			} else {
				if (i == 4) {
					return rSize;
				}
			}
		}
		// Success means one exchange passed Sb_CheckRcv. The reply is not checked for the address.
		return Ret_Success;
	}


	/*************************************************************************************
	 *	共有通信
	 ************************************************************************************/
	private int Sb_Common_Com(byte[] sData, int sSize, byte[] rBuf)
	{
		// Sends one framed command and waits up to three seconds for its reply. It returns the
		// whole reply length (header, payload and checksum) or a negative error code. Only the
		// first sSize bytes of sData are sent.
		int i;


		try {
			// データ送信準備
			BufferedOutputStream out = new BufferedOutputStream(mSock.getOutputStream());

			// チェックサム付与
			byte sBuf[] = new byte[sSize + 2];
			for (i = 0; i < sSize; i++) {
				sBuf[i] = sData[i];
			}
			short Sc = Sb_MakeCheckSum(sData, sSize);
			// The checksum goes after the data, low byte first. For example, 01 33 00 04 00 00 00
			// 00 00 sums to 0x38, so 38 00 is appended.
			sBuf[sSize + 1] = (byte)((Sc>>8) &0xFF);
			sBuf[sSize + 0] = (byte)( Sc     &0xFF);
			LogUtil.d("(WiFi)コマンド送信");
			LogUtil.d(String.format("%s", AppCommon.Sa_BinData_to_String(sBuf, sBuf.length)));

			out.write(sBuf, 0, sBuf.length);
			out.flush();

			int rSize = Sb_RecvData(rBuf, 3);
			if (rSize < 0) {
				return rSize;
			}

			// The reply is checked against the command byte that was sent, sData[1].
			int rtn = Sb_CheckRcv(sData[1], rBuf, rSize);

			if (rtn < 0) {//データチェックエラー
				LogUtil.d(String.format("(WiFi)受信データ チェックエラー rtn=%d", rtn));
				return rtn;
			}
			LogUtil.d("(WiFi)受信OK");

			return rSize;

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only an IOException reaches here; success and check failures return inside the try.
		return Ret_Err_Exception;
	}


	/*************************************************************************************
	 *	データ受信処理
	 ************************************************************************************/
	private int Sb_RecvData(byte[] rBuf, int tms)
	{

		// Reads one reply frame into rBuf. It reads the five-byte header, takes the payload length
		// from bytes 3–4, then reads until header + payload + 2 checksum bytes have arrived. It
		// returns the number of bytes read.
		int rSize = 0;
		int rcvSize = 0;
		int size;

		LogUtil.d("(WiFi)Sb_RecvData In");

		// データ受信
		try {
			int hSize = 5;

			int rDLSize = 0;

			// データ受信準備
			mSock.setSoTimeout(tms * 1000); // ソケットタイムアウト設定
			// The timeout is set on every call because Sb_SkipRecvData leaves it at 10 ms.
			InputStream in = mSock.getInputStream();

			//ヘッダ読み出し
			LogUtil.d("(WiFi)Read 5byte");
			rSize = in.read(rBuf, 0, 5);

			//本体データサイズ取得
			int dSize = AppCommon.Sa_Conv2ByteToInt(rBuf[3], rBuf[4]);

			// Total frame length is the payload plus seven. For example, a payload of 608 gives
			// 615 bytes.
			rDLSize = hSize + dSize + 2;
			rcvSize = rSize;

			LogUtil.d(String.format("(WiFi)Read 5byte End size=%d readPos=%d", rDLSize, rSize));
			if (rSize < 0) {
				return Ret_Err_Read;
			}
			// A frame announced as larger than the buffer is drained and rejected before any
			// payload is read.
			if (rDLSize > rBuf.length) {
				Sb_SkipRecvData();
				return Ret_Err_Read;
			}

			//データ受信
			while(rcvSize < rDLSize)
			{
				// A read may return fewer bytes than asked, so the loop asks only for the
				// remainder each time. End of stream is an error.
				int amount = rDLSize - rcvSize;
				size = in.read(rBuf, rcvSize, amount);
				if (size < 0) {
					return Ret_Err_Read;
				}
				rcvSize += size;
			}
		} catch (SocketTimeoutException e) {//タイムアウト
			// A timeout returns without draining, so late bytes from this reply can still be
			// waiting when the next command reads its header.
			LogUtil.d("(WiFi)Ret_Err_TIMEOUT");
			return Ret_Err_TIMEOUT;
		} catch (Exception e) {
			LogUtil.d("(WiFi)Ret_Err_Exception");
			Sb_SkipRecvData();
			return Ret_Err_Exception;
		}

		// After a full frame, any extra bytes already waiting are discarded so that they are not
		// read as the start of the next reply.
		Sb_SkipRecvData();

		LogUtil.d(String.format("(WiFi)Recv %s", AppCommon.Sa_BinData_to_String(rBuf, 16)));

		LogUtil.d("(WiFi)Sb_RecvData Success");

		return rcvSize;
	}


	/*************************************************************************************
	 *	受信後の残データ読み飛ばし
	 ************************************************************************************/
	private void Sb_SkipRecvData()
	{
		int rSize;
		// Drains leftover input with a single 10 ms read of up to 10240 bytes, followed by at most
		// one more read of the same size. Any exception, including the expected timeout when
		// nothing is waiting, is ignored.
		byte dummy[] = new byte[10240];


		try {
			mSock.setSoTimeout(10); // ソケットタイムアウト設定
			InputStream in = mSock.getInputStream();
			rSize = in.read(dummy);
			if (rSize > 0) {
				LogUtil.d(String.format("(WiFi)読み飛ばし rSize=%d", rSize));
				in.read(dummy, 0, rSize);
			}
		} catch (Exception e) {
		}
	}


	/*************************************************************************************
	 *	受信データ正常性チェック
	 ************************************************************************************/
	private int Sb_CheckRcv(int cmdChk, byte[] rBuf, int rSize)
	{
		int Sc;


		// Both sides are signed bytes widened to int, so command codes of 0x80 and above still
		// compare equal.
		if (cmdChk != rBuf[1] ) {
			return Ret_Err_Cmd;
		}

		// The checksum is recomputed over all bytes before the last two and compared with those
		// two bytes, which follow the same low-byte-first order as sent frames.
		Sc = Sb_CheckCheckSum(rBuf, (rSize - 2), (short)AppCommon.Sa_Conv2ByteToInt(rBuf[rSize - 2], rBuf[rSize - 1]));
		if (Sc < 0) {//チェックサムエラー
			return Ret_Err_Sum;
		}

		// The ack byte is checked only after the command and checksum match: 0x06 is success, 0x09
		// and 0x15 have their own codes, and any other value is Ret_Err_AckUkn.
		if (rBuf[2] == 0x06) {//正常
			return Ret_Success;
		}
		if (rBuf[2] == 0x09) {//コマンドエラー
			return Ret_Err_Ack09;
		}
		if (rBuf[2] == 0x15) { //記録中コマンド無視エラー
			return Ret_Err_Ack15;
		}

		return Ret_Err_AckUkn;
	}


	/*************************************************************************************
	 * 数データ受信チェック
	 ************************************************************************************/
	private int Sb_CheckRcvDL(int cmdChk, byte[] rBuf)
	{
		int size;
		int Sc;


		if (cmdChk != rBuf[1] ) {
			return Ret_Err_Cmd;
		}

		// For download blocks, the frame length is taken again from the header instead of from the
		// bytes read. The ack byte is not examined.
		size = AppCommon.Sa_Conv2ByteToInt(rBuf[3], rBuf[4]) + 2 + 5;
		Sc = Sb_CheckCheckSum(rBuf, (size - 2), (short)AppCommon.Sa_Conv2ByteToInt(rBuf[size - 2], rBuf[size - 1]));
		if (Sc < 0) {
			return Ret_Err_Sum;
		}

		return Ret_Success;
	}


	/*************************************************************************************
	 *	送信データチェックサム作成
	 ************************************************************************************/
	private short Sb_MakeCheckSum(byte[] mBuf, int msgLen)
	{
		int i, Sc;


		// Adds each byte as unsigned (0–255) into an int, and the cast keeps only the low 16 bits.
		Sc = 0;
		for (i = 0; i < msgLen; i++) {
			Sc += mBuf[i] & 0xff;
		}
		return (short)Sc;
	}


	/*************************************************************************************
	 *	受信データチェックサムチェック
	 ************************************************************************************/
	private int Sb_CheckCheckSum(byte[] mBuf, int rcvLen, short orgSum)
	{
		short xx = Sb_MakeCheckSum(mBuf, rcvLen);//チェックサム算出
		// Returns -1 on mismatch and 0 on match. Both values are compared as signed shorts, so
		// sums of 0x8000 and above still match.
		if (orgSum != xx) {
			return -1;
		}
		return 0;
	}


	/*************************************************************************************
	 *	バッファクリア
	 ************************************************************************************/
	private void Sb_ClearBuf(byte[] buf, int size)
	{
		int i;


		// Zeroes only the first size bytes. Callers pass the full buffer length, so fields not set
		// afterwards go out as zero.
		for (i = 0; i < size; i++) {
			buf[i] = 0;
		}
	}


}
