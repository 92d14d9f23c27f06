/*
 * Wraps the fixed 8-byte last-upload response and decodes each field at a fixed offset through
 * StuffBytes. The array constructor keeps the caller's array as rawdata.
 */
package com.lansatec.android.tdthermo.com_ble;

import com.lansatec.android.tdthermo.utility.StuffBytes;

/*
    最後のアップロード通番を取得
    固定8 byteのデータ数
         0 : 0,1 最後にアップロードした通番
         1 : 2,3,4,5 最後にアップロードしたデータ時刻
         2 : 6 カテゴリ
         3 : 7 アップロード失敗コード

 */

public class ScmdWf7GetLastUploadInfoResult {
    public byte[] rawdata = new byte[8];

    public ScmdWf7GetLastUploadInfoResult() {
    }

    public ScmdWf7GetLastUploadInfoResult(byte[] response) {
        this.rawdata = response;
    }

    public int getNum() {
        return StuffBytes.toUInt16(this.rawdata, 0);
    }

    public long getUploadDateUnixtime() {
        return StuffBytes.toUInt32(this.rawdata, 2);
    }

    public int getCategory() {
        return StuffBytes.toUInt8(this.rawdata, 6);
    }

    public int getCode() {
        return StuffBytes.toUInt8(this.rawdata, 7);
    }

    /**
     * Reads bytes 6 and 7 together as one 16-bit value, so it covers both the category and the
     * code that the two single-byte getters read separately.
     */
    public int getResult() {
        return StuffBytes.toUInt16(this.rawdata, 6);
    }
}
