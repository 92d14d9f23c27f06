/*
 * Downloads stored records for one device with wf7dldata and expects a WSDD reply. The data field
 * is serial/first/last; for example, the formatted serial, then /100/200 for times 100 to 200, and
 * limit is sent as a decimal. Each line after the header becomes a WssRecordEntity tied to serial
 * or an entry in invalidLines, and the total must equal the header's line count.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.db.WssRecordEntity;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.StuffBytes;

import java.util.ArrayList;

import okhttp3.FormBody;

public class WssWf7GetRecord extends WssComm {
    public long serial;
    /**
     * Sent as the limit form field; 65535 unless the caller changes it before run.
     */
    public int limit = 65535;
    public long firstDataUnixtime;
    public long lastDataUnixtime;
    public int timeDiffSec;
    public ArrayList<WssRecordEntity> records = new ArrayList<>();
    public ArrayList<String> invalidLines = new ArrayList<>();

    public WssWf7GetRecord(WssAccountEntity account) {
        super(account, "wf7dldata", "WSDD");
    }

    @Override
    protected void doPrepeare() throws WssException {
        records.clear();
        invalidLines.clear();
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        String dataStr = "";
        dataStr += Stuff.toStr.serial(serial);
        dataStr += String.format("/%d", firstDataUnixtime);
        dataStr += String.format("/%d", lastDataUnixtime);
        return super.doCreateBody()
                .add("limit", String.format("%d", limit))
                .add("data", dataStr);
    }

    @Override
    protected void doParseResponse(final byte[] data, int dataCnt) throws WssException {
        int start = 16;
        int i = start;
        while (i < data.length) {
            if (data[i] == '\n') {
                // Trimming drops the newline and any \r, so record parsing sees only the line
                // text.
                String str = StuffBytes.toStrUtf8(data, start, i - start + 1).trim();
                onParseLine(str);
                start = i + 1;
            }
            i += 1;
        }
        if (i > start) {
            String str = StuffBytes.toStrUtf8(data, start, i - start);
            onParseLine(str);
        }

        int real = records.size() + invalidLines.size();
        if (real != dataCnt) {
            throw WssException.parseResponse(account, cmd, real);
        }
    }

    /**
     * serial is passed so each record is tagged with the device it was requested for; it must be
     * set before run.
     */
    public void onParseLine(String str) {
        try {
            WssRecordEntity e = WssRecordEntity.create(serial, str);
            records.add(e);
        } catch (WssException  e) {
            e.printStackTrace();
            invalidLines.add(str);
        }
    }
}
