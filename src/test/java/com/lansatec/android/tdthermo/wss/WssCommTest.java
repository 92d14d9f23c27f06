package com.lansatec.android.tdthermo.wss;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.com_ws.WssComm;
import com.lansatec.android.tdthermo.com_ws.WssWf7GetDeviceList;
import com.lansatec.android.tdthermo.com_ws.WssWf7GetPending;
import com.lansatec.android.tdthermo.com_ws.WssWf7UnregisterDevice;
import com.lansatec.android.tdthermo.db.WssAccountEntity;
import com.lansatec.android.tdthermo.db.WssRecordEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.utility.Action;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.wss.WebStorageServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How com_ws reads the server's answers: the 16-byte header (tag, code, line count), the lines,
 * the error codes, and the record paging of Action.getRecord.
 */
@RunWith(RobolectricTestRunner.class)
public class WssCommTest {

    private WebStorageServer server;
    /**
     * The fixed replay server, non-null only between answer and refused (or the end of the test).
     */
    private HttpServer fixed;

    @After
    public void stop() {
        // Both are checked because a test may leave either one running, for example after a failed
        // assertion.
        if (server != null) server.stop();
        if (fixed != null) fixed.stop(0);
    }

    /** A short header, a wrong tag, an HTTP error and a line count that differs are refused. */
    @Test
    public void malformedAnswersAreRefused() throws Exception {
        // "WSRI" is only 4 bytes, shorter than the 16-byte header, so the size check fails before
        // the tag is read.
        assertEquals(ActionException.Tag.WssIllegalResponseSize, refused(answer(200, "WSRI".getBytes())).tag);
        // A full header with a different tag is refused at the tag check.
        assertEquals(ActionException.Tag.WssIllegalResponseTag, refused(answer(200, header("WSRR", 2000, 0))).tag);
        // An empty body makes answer send length -1, so the 500 status arrives with no body at
        // all.
        assertEquals(ActionException.Tag.WssHttpResponse, refused(answer(500, new byte[0])).tag);
        // The header announces 2 lines but only 1 follows, and the exception is expected to carry
        // code 1.
        WssException count = refused(answer(200, header("WSRI", 2000, 2), line(0x30360001L)));
        assertEquals(ActionException.Tag.WssParseResponse, count.tag);
        assertEquals(1, count.code);
    }

    /** A line that does not parse is kept aside and still counts, so the rest of the list is read. */
    @Test
    public void unreadableLineIsSetAside() throws Exception {
        // Three lines: a readable TR-72wb line, the same layout with an unsupported model serial,
        // and a line with only two fields.
        WssWf7GetDeviceList list = answer(200, header("WSRI", 2000, 3),
                line(0x30360001L), line(0x30000001L) /* unsupported model */, "303A0002,short\n".getBytes());
        list.run();
        assertEquals(1, list.results.size());
        assertEquals(0x30360001L, list.results.get(0).getSerial());
        assertEquals("Cold store", list.results.get(0).loggerName);
        // Both bad lines land in invalidLines, and the count of 3 in the header still matches, so
        // nothing is refused.
        assertEquals(2, list.invalidLines.size());
    }

    /** The server's error codes reach the user as the matching message. */
    @Test
    public void errorCodes() throws Exception {
        server = new WebStorageServer();
        server.addAccount("user0001", "pass0001");
        server.addAccount("other001", "pass0002");
        server.addDevice("other001", 0x30360001L);
        server.start();

        // The account exists but the password does not match, so the server's code comes back as
        // the wss_error4000 message.
        WssException wrongPassword = refused(new WssWf7GetDeviceList(account("user0001", "nope")));
        assertEquals(ActionException.Tag.WssIllegalResponseCode, wrongPassword.tag);
        assertEquals(App.getAppString(R.string.wss_error4000), wrongPassword.toString());

        // The device is registered to other001, so reading its pending settings as user0001 gives
        // the 5004 message.
        WssWf7GetPending notMine = new WssWf7GetPending(account("user0001", "pass0001"));
        notMine.serial = 0x30360001L;
        assertEquals(App.getAppString(R.string.wss_error5004), refused(notMine).toString());

        WssWf7UnregisterDevice readonly = new WssWf7UnregisterDevice(account("rview01", "x"));
        // The account is added after the command is built, which works because the server only
        // checks it when run() sends the request.
        server.addAccount("rview01", "x");
        readonly.serial = 0x30360001L;
        // The server answers 4001 for this ID; the command is expected to report that code.
        assertEquals(4001, refused(readonly).code);

        server.stop();
        server = null;
        assertEquals(ActionException.Tag.WssExecute, refused(new WssWf7GetDeviceList(account("user0001", "pass0001"))).tag);
    }

    /** All records come in pages (the first 1000, then back from the newest); a count takes the newest. */
    @Test
    public void recordPaging() throws Exception {
        server = new WebStorageServer();
        server.addAccount("user0001", "pass0001");
        server.addDevice("user0001", 0x303A0002L);
        server.set(0x303A0002L, "interval", "60");
        List<WebStorageServer.Record> records = new ArrayList<>();
        for (int i = 0; i < 12345; i++) {
            // Record i has dataID i+1 and ch1 cycling from 0.0 to 49.9 every 500 records; ch2 is
            // null and later reads back as raw 0xEEEE.
            records.add(new WebStorageServer.Record(1700000000L + 60L * i, i + 1, (i % 500) / 10.0, null));
        }
        server.addRecords(0x303A0002L, records);
        server.start();
        App.setAccount(account("user0001", "pass0001"));
        Action.getDeviceInfoList(App.getAccount());
        DeviceInfoWss wss = App.diMgr.get(0x303A0002L).wss;

        List<Double> progress = new ArrayList<>();
        // A count of -1 asks for every record, and the callback is called once per page fetched.
        Action.getRecord(wss, -1, (p, batch) -> progress.add(p));
        assertEquals(12345, wss.records.size());
        for (int i = 0; i < wss.records.size(); i++) {
            WssRecordEntity r = wss.records.get(i);
            assertEquals(i + 1, r.realmGet$dataID());
            assertEquals((i % 500) / 10.0, r.realmGet$ch1Value(), 1e-4);
            assertEquals(0xEEEE, (int) r.realmGet$ch2Rawdata());
        }
        assertEquals(3, progress.size());    // two pages back from the newest, then the first 1000
        // The last progress value must be exactly 100.
        assertEquals(100.0, progress.get(2), 0);

        // A count of 2000 keeps the newest 2000 of 12345, so the oldest kept is dataID 12345 -
        // 2000 + 1 = 10346.
        Action.getRecord(wss, 2000, (p, batch) -> { });
        assertEquals(2000, wss.records.size());
        assertEquals(10346, wss.records.get(0).realmGet$dataID());
    }

    // ---- helpers ----

    private static WssAccountEntity account(String id, String password) {
        WssAccountEntity a = new WssAccountEntity();
        a.realmSet$userID(id);
        a.realmSet$userPassword(password);
        return a;
    }

    /** A device-list command whose server answers every request with the given status and bytes. */
    private WssWf7GetDeviceList answer(int status, byte[]... parts) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p);
        byte[] bytes = body.toByteArray();
        // The loop retries every 100 ms and gives up on the 601st failure, after about a minute,
        // rethrowing the BindException.
        for (int i = 0; fixed == null; i++) {    // the port may be held by another run for a while
            try {
                fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", WebStorageServer.DEFAULT_PORT), 0);
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
        fixed.createContext("/", ex -> {
            // For HttpServer, -1 means no response body and 0 would mean chunked, so an empty body
            // must use -1.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        fixed.start();
        return new WssWf7GetDeviceList(account("user0001", "pass0001"));
    }

    /**
     * Writes the 4-byte ASCII tag, then code and line count as little-endian 16-bit values in
     * bytes 4–7, and leaves bytes 8–15 zero. For example, code 2000 (0x07D0) gives h[4] = 0xD0 and
     * h[5] = 0x07.
     */
    private static byte[] header(String tag, int code, int lines) {
        byte[] h = new byte[16];
        System.arraycopy(tag.getBytes(StandardCharsets.US_ASCII), 0, h, 0, 4);
        h[4] = (byte) code;
        h[5] = (byte) (code >> 8);
        h[6] = (byte) lines;
        h[7] = (byte) (lines >> 8);
        return h;
    }

    /** A wf7rinfo line (40 fields) of a logger with settings and values. */
    private static byte[] line(long serial) {
        // The serial is printed as eight upper-case hex digits, and %% yields a literal percent
        // sign for the humidity unit.
        String l = String.format("%08X,Cold store,TR-72wb,Site B,600,600,0,1700000000,1699990000,540,0,0,2,"
                + "Temp,13,4.0,C,8.0,,300,0,1.000x0.000,Humid,209,55.0,%%,,,0,0,1.000x0.000,0,0,4,1.05,1700000000,0,1,0,1\n", serial);
        return l.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Any other exception propagates unchanged. If the command succeeds, an AssertionError fails
     * the test, and the fixed server is then left for stop().
     */
    private WssException refused(WssComm command) {
        try {
            command.run();
        } catch (WssException e) {
            // Stopping and clearing the fixed server here lets the next answer call in the same
            // test bind the port again.
            if (fixed != null) fixed.stop(0);
            fixed = null;
            return e;
        }
        throw new AssertionError("no WssException");
    }
}
