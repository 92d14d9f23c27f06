/*
 * Reads the same download as ScmdWf7GetRecordResult but with the 7xA header offsets. The serial is
 * supplied by the caller, and the record size is worked out from the last data ID, capped at 30000
 * samples. The first-data time uses the legacy calculation unless elapsed seconds hold the
 * all-ones value 0xFFFFFFFF. In that case it rewinds from the last-data clock time in the header.
 */
package com.lansatec.android.tdthermo.com_ble;

import com.lansatec.android.tdthermo.utility.StuffBytes;

public class ScmdWf7GetRecordResult7xA extends ScmdWf7GetRecordResult {
    /**
     * Supplied by the constructor because getSerial returns it instead of reading the header.
     */
    private long serial = 0;

    public ScmdWf7GetRecordResult7xA(long serial) {
        this.serial = serial;
    }

    @Override
    public int getRecIntervalSec() {
        return StuffBytes.toUInt16(this.header, 0);
    }

    @Override
    public long getRecStartUnixtime() {
        return StuffBytes.toUInt32(this.header, 18);
    }

    @Override
    public boolean isRecModeEndless() {
        // 0 エンドレス 1 満杯になったら停止
        return (StuffBytes.toUInt8(this.header, 41) & 0b10000000) == 0;
    }

    public int getWarningFlag() {
        return StuffBytes.toUInt16(this.header, 42);
    }

    public boolean isVaccineMode() {
        // True only when the low three bits of the warning flag are all zero.
        return (this.getWarningFlag() & 7) == 0;
    }

    public boolean isCh1SensorEnable() {
        // Bit 10 for CH1 and bit 13 for CH2, the same positions that ScmdWf7GetSettings7xAResult
        // reads from its warning word.
        return (this.getWarningFlag() & 0b10000000000) != 0;
    }

    public boolean isCh2SensorEnable() {
        return (this.getWarningFlag() & 0b10000000000000) != 0;
    }

    @Override
    public long getElapsedSec() {
        return StuffBytes.toUInt32(this.header, 26);
    }

    @Override
    public boolean isCelsiusMode() {
        // The high bit of byte 3 is clear for Celsius.
        return (StuffBytes.toUInt8(this.header, 3) & 0b10000000) == 0;
    }

    @Override
    public int getDownloadSize() {
        // A 32-bit field here, unlike the 16-bit field in the base class, narrowed to int.
        return (int) StuffBytes.toUInt32(this.header, 22);
    }

    // 7xAのヘッダーにはRecordSizeが無いため記録数から求める
    @Override
    public int getRecordSize() {
        // For example, last data ID 500 gives 2000 bytes, and ID 40000 is capped at 30000 samples,
        // giving 120000 bytes.
        return this.getRecordCount() * 4;
    }

    @Override
    public int getLastDataID() {
        return StuffBytes.toUInt16(this.header, 108);
    }

    // 30000を超えないようにする
    public int getRecordCount() {
        return Math.min(30000, this.getLastDataID());
    }

    @Override
    public int getCh1Type() {
        return StuffBytes.toUInt8(this.header, 30);
    }

    @Override
    public int getCh2Type() {
        return StuffBytes.toUInt8(this.header, 31);
    }

    @Override
    long getSerial() {
        return this.serial;
    }

    @Override
    public long getFirstDataUnixtime() {
        // The all-ones elapsed value selects the clock-based path; any other value uses the legacy
        // path.
        if (this.getElapsedSec() != 0xFFFFFFFFL) {
            return this.firstDataUnixtimeLagacy();
        } else {
            return this.firstDataUnixtimeWithClock();
        }
    }

    /**
     * Same arithmetic as the base class, but it uses the 7xA offsets and the 30000-sample full
     * threshold from this class.
     */
    public long firstDataUnixtimeLagacy() {
        // || == false: 記録開始日時からの計上でよい
        // || == true: 100%のログを取得完了した場合
        if ((this.isRecModeEndless() && this.isFullData()) || this.getRecStartUnixtime() == 0) {
            long calculateRecFirst = this.recievedUnixtime - this.getElapsedSec();
            int dataCount = (int) (this.getDownloadSize() / 4);// carc ch1 + ch2 = 4byte
            if (dataCount >= 2) {
                calculateRecFirst = calculateRecFirst - (this.getRecIntervalSec() * (dataCount - 1));
            }
            return calculateRecFirst;

        } else {
            long calculateRecFirst = this.getRecStartUnixtime();
            // 後ろからのログ取得を想定
            int receiveCount = 0;
            if (this.getDownloadSize() < this.getRecordSize()) {
                receiveCount = (int) ((this.getRecordSize() - this.getDownloadSize()) / 4);
            }
            calculateRecFirst += (this.getRecIntervalSec() * receiveCount);
            return calculateRecFirst;
        }
    }

    /**
     * Example: last-data time 200000, download 12 bytes (3 samples), interval 10 gives 200000-10*2
     * = 199980. A last-data time of 0 returns the fixed constant below instead.
     */
    public long firstDataUnixtimeWithClock() {
        // 最終データの時刻から巻き戻して求める
        long calculateRecFirst = this.getLastUnixtimeWithClock();
        if (calculateRecFirst != 0) {
            int dataCount = (int) (this.getDownloadSize() / 4);// carc ch1 + ch2 = 4byte
            if (dataCount >= 2) {
                calculateRecFirst = calculateRecFirst - (this.getRecIntervalSec() * (dataCount - 1));
            }
            return calculateRecFirst;
        } else {
            return 978274800;
        }

    }

    public long getLastUnixtimeWithClock() {
        return StuffBytes.toUInt32(this.header, 76);
    }

    @Override
    public long getLastDataUnixtime() {
        long firstDataUnixtime = this.getFirstDataUnixtime();
        if (this.getDataCount() >= 2) {
            firstDataUnixtime += (this.getRecIntervalSec() * (this.getDataCount() - 1));
        }
        return firstDataUnixtime;
    }

    @Override
    public boolean isFullData() {
        // Because getRecordCount caps at 30000, this is true exactly when the last data ID is at
        // least 30000.
        return this.getRecordSize() / 4 >= 30000;
    }

    @Override
    public int getRecStartCount() {
        // WF7xシリーズでは記録ナンバーが存在しない
        return 0;
    }


}
