package com.lansatec.android.tdthermo.com_ble;

import com.lansatec.android.tdthermo.utility.StuffBytes;

/*
    CMDGET CURRENT 0xC6
    現在値を取得
    データ取得後のレコーダーの状態は取得前と同じ
    13Byte
        0 : 0,1　CH1 データ  1:(ERROR Stop)
        1 : 2,3　CH2 データ  1:(ERROR Stop)
        2 : 4 時刻
        3 : 5 ミリ秒
        4 : 6,7,8,9 シリアル
        5 : 10   セッタ番号
        6 : 11 電池残量

 */
public class ScmdWf7GetCurrentResult {
    public long recievedUnixtime = 0;
    public byte[] rawdata = new byte[13];

    /**
     * Unsigned 16-bit value from bytes 0-1, range 0..65535; per the layout, a value of 1 means
     * error stop.
     */
    public int getCh1Value() {
        return StuffBytes.toUInt16(this.rawdata, 0);
    }

    public int getCh2Value() {
        return StuffBytes.toUInt16(this.rawdata, 2);
    }


}
