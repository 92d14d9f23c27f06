/*
 * Holds a downloaded log: header bytes, record bytes made of 4-byte samples (CH1 and CH2, two
 * bytes each), the byte count received so far, and the receive time. The getters decode the header
 * at fixed offsets. getFirstDataUnixtime and getLastDataUnixtime work out timestamps from the
 * interval, the start time, the elapsed seconds and the sizes. ScmdWf7GetRecordResult7xA overrides
 * the offsets and thresholds.
 */
package com.lansatec.android.tdthermo.com_ble;

import com.lansatec.android.tdthermo.utility.StuffBytes;

public class ScmdWf7GetRecordResult {
    public byte[] header = new byte[0];
    public byte[] record = new byte[0];
    /**
     * Number of record bytes filled so far. It drives getDataCount, the last-sample getters and
     * isReceived.
     */
    public int receiveSize = 0;
    // 受信時刻をここに保存しておく
    public long recievedUnixtime;

    public ScmdWf7GetRecordResult() {

    }

    public int getRecIntervalSec() {
        return StuffBytes.toUInt16(this.header, 0);
    }

    public long getRecStartUnixtime() {
        return StuffBytes.toUInt32(this.header, 2);
    }

    public int getRecStartCount() {
        return StuffBytes.toUInt8(this.header, 9);
    }

    public boolean isRecModeEndless() {
        // 0 エンドレス 1 満杯になったら停止
        return (StuffBytes.toUInt8(this.header, 11) & 0b10000000) == 0;
    }

    public long getElapsedSec() {
        return StuffBytes.toUInt32(this.header, 12);
    }

    public boolean isCelsiusMode() {
        return (StuffBytes.toUInt8(this.header, 16) & 0b00000001) == 0;
    }

    public int getDownloadSize() {
        return (int) StuffBytes.toUInt16(this.header, 30);
    }

    public int getRecordSize() {
        return (int) StuffBytes.toUInt16(this.header, 32);
    }

    public int getLastDataID() {
        return StuffBytes.toUInt16(this.header, 34);
    }

    public int getCh1Type() {
        return StuffBytes.toUInt8(this.header, 42);
    }

    public int getCh2Type() {
        return StuffBytes.toUInt8(this.header, 43);
    }

    long getSerial() {
        return StuffBytes.toUInt32(this.header, 58);
    }

    /**
     * Example of the first branch: received at 100000, elapsed 30, download size 40 bytes (10
     * samples), interval 60 gives 100000-30-60*9 = 99430. Example of the second branch: start
     * 5000, record size 400, download 100 skips (400-100)/4 = 75 samples, giving 5000+60*75 =
     * 9500.
     */
    public long getFirstDataUnixtime() {
        // 満杯のエンドレス記録か記録開始日時が無い場合は受信時刻から巻き戻して求める
        if ((this.isRecModeEndless() && this.isFullData()) || this.getRecStartUnixtime() == 0) {
            long calculateRecFirst = this.recievedUnixtime - this.getElapsedSec();
            int dataCount = (int) (this.getDownloadSize() / 4);// carc ch1 + ch2 = 4byte
            if (dataCount >= 2) {
                calculateRecFirst = calculateRecFirst - (this.getRecIntervalSec() * (dataCount - 1));
            }
            return calculateRecFirst;

        } else {
            long calculateRecFirst = this.getRecStartUnixtime();
            int receiveCount = 0;
            if (this.getDownloadSize() < this.getRecordSize()) {
                receiveCount = (int) ((this.getRecordSize() - this.getDownloadSize()) / 4);
            }
            calculateRecFirst += (this.getRecIntervalSec() * receiveCount);
            return calculateRecFirst;
        }
    }

    /**
     * Adds the interval times (received samples - 1). The count comes from receiveSize, not from
     * the download size.
     */
    public long getLastDataUnixtime() {
        long firstDataUnixtime = this.getFirstDataUnixtime();
        if (this.getDataCount() >= 2) {
            firstDataUnixtime += (this.getRecIntervalSec() * (this.getDataCount() - 1));
        }
        return firstDataUnixtime;
    }

    /**
     * Reads the CH1 value of the last complete sample, so receiveSize must be at least 4 and
     * within the record array.
     */
    public int getCh1LastRawdata() {
        return StuffBytes.toUInt16(this.record, this.receiveSize - 4);
    }

    public int getCh2LastRawdata() {
        return StuffBytes.toUInt16(this.record, this.receiveSize - 2);
    }

    public int getDataCount() {
        return this.receiveSize / 4;
    }

    /**
     * Full means at least 8000 samples, which is a record size of 32000 bytes.
     */
    public boolean isFullData() {
        return this.getRecordSize() / 4 >= 8000;
    }

    public boolean isReceived() {
        return this.receiveSize >= this.getDownloadSize();
    }

    public int getReceiveSize() {
        return this.receiveSize;
    }

}
