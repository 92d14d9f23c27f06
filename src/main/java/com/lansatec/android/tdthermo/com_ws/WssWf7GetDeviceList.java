/*
 * Fetches current device entries with wf7rinfo, for every device when serial is 0 or for one
 * device otherwise, and expects a WSRI reply. The body after the 16-byte header is split on
 * newlines. Each line becomes a WssCurrentEntity stamped with the local receive time, or is kept
 * in invalidLines when parsing it throws. run fails when the two lists together do not hold
 * exactly the header's line count.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.db.WssCurrentEntity;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.StuffBytes;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.FormBody;

public class WssWf7GetDeviceList extends WssComm {
    public ArrayList<WssCurrentEntity> results = new ArrayList<>();
    public ArrayList<String> invalidLines = new ArrayList<>();
    public long serial = 0;
    private long recvUnixtime;

    public WssWf7GetDeviceList(WssAccountEntity account) {
        super(account, "wf7rinfo", "WSRI");
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        if (serial != 0) {
            return super.doCreateBody()
                    .add("limit", "serial")
                    .add("data", Stuff.toStr.serial(serial));
        } else {
            return super.doCreateBody()
                    .add("limit", "all");
        }
    }

    @Override
    protected void doPrepeare() throws WssException {
        results.clear();
        invalidLines.clear();
    }

    @Override
    protected void doParseResponse(final byte[] data, int dataCnt) throws WssException {
        // Seconds since the epoch, taken once so every entity from one response shares the same
        // receive time.
        recvUnixtime = new Date().getTime() / 1000;
        int start = 16;
        int i = start;
        while (i < data.length) {
            if (data[i] == '\n') {
                // The slice includes the newline and is trimmed, so a trailing \r or spaces are
                // dropped; an empty line is still passed on and counted in one of the two lists.
                String str = StuffBytes.toStrUtf8(data, start, i - start + 1).trim();
                onParseLine(str);
                start = i + 1;
            }
            i += 1;
        }
        // Text after the last newline is parsed untrimmed, and a body ending in \n leaves nothing
        // here; for example a\nb yields the lines a and b.
        if (i > start) {
            String str = StuffBytes.toStrUtf8(data, start, i - start);
            onParseLine(str);
        }

        int real = results.size() + invalidLines.size();
        if (real != dataCnt) {
            throw WssException.parseResponse(account, cmd, real);
        }
    }

    public void onParseLine(String str) {
        try {
            WssCurrentEntity e = WssCurrentEntity.create(str, recvUnixtime);
            results.add(e);
        } catch (WssException e) {
            LogUtil.e(str);
            invalidLines.add(str);
        }
    }
}
