/*
 * Fetches pending settings for one device with wf7rreserved, limited by serial, and expects a WSRR
 * reply. Lines after the 16-byte header become WssPendingEntity objects or, when parsing throws,
 * entries in invalidLines. Both lists are cleared in doPrepeare, so each run starts empty. run
 * throws when their combined size differs from the header's line count.
 */
package com.lansatec.android.tdthermo.com_ws;

import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.db.WssPendingEntity;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.utility.StuffBytes;

import java.util.ArrayList;

import okhttp3.FormBody;

public class WssWf7GetPending extends WssComm {
    public ArrayList<WssPendingEntity> results = new ArrayList<>();
    public ArrayList<String> invalidLines = new ArrayList<>();
    public long serial;

    public WssWf7GetPending(WssAccountEntity account) {
        super(account, "wf7rreserved", "WSRR");
    }

    @Override
    protected FormBody.Builder doCreateBody() {
        String serialStr = "";
        serialStr += Stuff.toStr.serial(serial);
        return super.doCreateBody()
                .add("limit", "serial")
                .add("data", serialStr);
    }

    @Override
    protected void doPrepeare() throws WssException {
        results.clear();
        invalidLines.clear();
    }

    @Override
    protected void doParseResponse(final byte[] data, int dataCnt) throws WssException {
        int start = 16;
        int i = start;
        while (i < data.length) {
            if (data[i] == '\n') {
                // Each newline-ended line is trimmed before parsing; a last line without a newline
                // is passed as is.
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

        int real = results.size() + invalidLines.size();
        if (real != dataCnt) {
            throw WssException.parseResponse(account, cmd, real);
        }
    }

    public void onParseLine(String str) {
        try {
            WssPendingEntity e = WssPendingEntity.create(str);
            results.add(e);
        } catch (WssException  e) {
            // A bad line is logged and kept rather than ending the parse, so the other entries
            // survive while the bad line still counts toward the total.
            e.printStackTrace();
            invalidLines.add(str);
        }
    }
}
