package com.lansatec.android.tdthermo.com_ble;

import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.StuffBytes;

/*
    BLEアドバタイズのマニュファクチャデータ（TR-7wb / TR-7A 系）
    AD Type 0xFF のデータ部 20Byte（数値はリトルエンディアン）

        0,1     会社ID
        2-5     シリアル番号 (UInt32)
        6       CH1 種別 (TdChType: 0x0D 摂氏 / 0x0E 華氏 / 0xD0 湿度 / 0xD1 湿度(幅広))
                  温度単位は CH1 の種別で表す（0x0E なら華氏）
        7       CH2 種別 (同上)
        8       電池残量 (下位3bitがレベル 0-5、TR-7A 系は上位bitにフラグあり)
        9       状態
                  bit0 (0x01) CH1 警告   (TR-7wb)
                  bit1 (0x02) CH2 警告   (TR-7wb)
                  bit2 (0x04) Bluetooth パスコードロック中
                  bit4,5 (0x30) CH1 警告 (TR-7A 系、DeviceInfoBle7xA が読む)
                  bit6,7 (0xC0) CH2 警告 (TR-7A 系、DeviceInfoBle7xA が読む)
        10,11   CH1 現在値 (UInt16 生データ)
        12,13   CH2 現在値 (UInt16 生データ)
        14-17   予約 (0)
        18      CRC16 上位
        19      CRC16 下位
                  CRC-16/CCITT 初期値0x0000 を、0～17 の後ろにパスコード4Byte
                  (リトルエンディアン) を付けた22Byteで計算したもの
                  （DeviceInfoBle.isBlePasscodeUnlocked が照合する）
 */
public class BleManufactureDataTR7wb {

    private byte[] rawdata = null;
    private long manufactureUnixtime = 0;

    public BleManufactureDataTR7wb() {
    }

    /** マニュファクチャデータ(20Byte)をセット */
    public void setManufactureData(byte[] data) {
        // Stores a copy, so a buffer the caller reuses for the next advertisement cannot change
        // this data. Null clears it, and every getter then falls back to its default.
        rawdata = (data != null) ? data.clone() : null;
    }

    /** マニュファクチャデータを受信した時刻（UNIX時刻 秒） */
    public void setManufactureUnixtime(long unixtime) {
        manufactureUnixtime = unixtime;
    }

    public long getManufactureUnixtime() {
        return manufactureUnixtime;
    }

    public byte[] getRawdata() {
        return rawdata;
    }

    /**
     * Each getter asks for the length up to the end of its field (6 for the serial at bytes 2-5).
     * A short or missing array therefore gives 0, UNKNOWN or false instead of an exception.
     */
    private boolean has(int size) {
        return rawdata != null && rawdata.length >= size;
    }

    public long getSerial() {
        return has(6) ? StuffBytes.toUInt32(rawdata, 2) : 0;
    }

    public TdChType getCh1Type() {
        return has(7) ? TdChType.from(StuffBytes.toUInt8(rawdata, 6)) : TdChType.UNKNOWN;
    }

    public TdChType getCh2Type() {
        return has(8) ? TdChType.from(StuffBytes.toUInt8(rawdata, 7)) : TdChType.UNKNOWN;
    }

    /** CH1 が華氏でなければ摂氏（データなしも摂氏） */
    public boolean isCelsiusMode() {
        // Without data the type is UNKNOWN, which counts as Celsius.
        return getCh1Type() != TdChType.FAHRENHEIT;
    }

    public int getBattery() {
        // The whole byte is returned; the level is only its low 3 bits.
        return has(9) ? StuffBytes.toUInt8(rawdata, 8) : 0;
    }

    public boolean isCh1Warning() {
        return has(10) && (rawdata[9] & 0x01) != 0;
    }

    public boolean isCh2Warning() {
        return has(10) && (rawdata[9] & 0x02) != 0;
    }

    public boolean isLock() {
        return has(10) && (rawdata[9] & 0x04) != 0;
    }

    public int getCh1Rawdata() {
        return has(12) ? StuffBytes.toUInt16(rawdata, 10) : 0;
    }

    public int getCh2Rawdata() {
        return has(14) ? StuffBytes.toUInt16(rawdata, 12) : 0;
    }
}
