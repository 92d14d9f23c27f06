/*
 * Checks how LanDevice7 talks to a LoggerTcpServer: reply checks, retries, the time-out, block
 * downloads and writing an access point into a slot. Before each test, PhoneWifi.up starts the
 * server and puts the phone on the logger's access point. Action.open then opens a DeviceInfoLan
 * whose LanDevice7 the tests call directly. The server's changeNextReply hook changes or drops the
 * next reply. always re-registers a hook after every reply, with rewrites one byte and keeps the
 * checksum valid, and badSum breaks the checksum. Each test compares the returned code, or the
 * bytes the Logger holds, with what the app should have sent or accepted.
 */
package com.lansatec.android.tdthermo.wifi;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.com_wifi.ComWiFiCommon;
import com.lansatec.android.tdthermo.com_wifi.LanDevice7;
import com.lansatec.android.tdthermo.db.WlanSettingsEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.WirelessLanAccessPoint;
import com.lansatec.android.tdthermo.model.WirelessLanSetting;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.view.activity.NetworkSearchAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import standin.logger.FrameHandler;
import standin.logger.Logger;
import standin.logger.LoggerTcpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the link to the logger: com_wifi/ComTcpCommon's frames (reply checks, retries,
 * time-out), the record download's blocks, and an access point from a search written to a slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneWifi.class)
public class LoggerLinkTest {

    /**
     * The logger the server answers as; tests read and change its memory, recording state and
     * records directly.
     */
    private final Logger logger = new Logger(0x5236ABCDL);
    private LoggerTcpServer server;
    private DeviceInfoLan lan;
    private LanDevice7 dev;

    @Before
    public void up() throws Exception {
        server = PhoneWifi.up(logger);
        // Joining the logger's network must return 0 before Action.open; otherwise there is no
        // link for the tests.
        assertEquals(0, new ComWiFiCommon(App.getContext()).Sc_Connect_WiFi_AndroidQ(PhoneWifi.ssid(logger), PhoneWifi.bssid(logger)));
        lan = new DeviceInfoLan();
        lan.setLanDevice(new LanDevice7(App.getContext()));
        Action.open(lan);
        // dev is taken only after Action.open, from the same DeviceInfoLan the tests use.
        dev = lan.getLanDevice();
    }

    @After
    public void down() {
        // The link is closed before PhoneWifi.down stops the server.
        Action.close(lan);
        PhoneWifi.down();
    }

    /** Every reply from now on is changed by f (until the next changeNextReply). */
    private void always(UnaryOperator<byte[]> f) {
        // The hook registers itself again before it returns, so it stays in force until another
        // changeNextReply call replaces it or clears it with null.
        server.changeNextReply(new UnaryOperator<byte[]>() {
            public byte[] apply(byte[] reply) {
                server.changeNextReply(this);
                return f.apply(reply);
            }
        });
    }

    /** The reply with one byte changed and its checksum made right again. */
    private static byte[] with(byte[] reply, int at, int value) {
        // Works on a clone, so the array passed in is left as it was.
        byte[] r = reply.clone();
        r[at] = (byte) value;
        // The sum covers every byte except the last two, which receive it low byte first; a sum of
        // 0x1234 gives 0x34 and then 0x12.
        int sum = FrameHandler.checksum(r, r.length - 2);
        r[r.length - 2] = (byte) sum;
        r[r.length - 1] = (byte) (sum >> 8);
        return r;
    }

    private static byte[] badSum(byte[] reply) {
        byte[] r = reply.clone();
        // Raising the last checksum byte by one makes the sum wrong while leaving the body
        // unchanged.
        r[r.length - 1]++;
        return r;
    }

    @Test
    public void repliesAreCheckedRetriedAndReported() {
        // A 608-byte buffer, which the successful read must fill with exactly the logger's
        // settings block.
        byte[] settings = new byte[608];
        server.changeNextReply(LoggerLinkTest::badSum);                 // once: the retry gets it
        assertEquals(dev.Ret_Success, dev.Sc_GetSettings(settings));
        assertArrayEquals(logger.settingsBlock(), settings);

        // With every reply broken, the retries fail as well and the bad checksum is reported.
        always(LoggerLinkTest::badSum);
        assertEquals(dev.Ret_Err_Sum, dev.Sc_GetSettings(settings));
        always(r -> with(r, 1, 0x70));                                 // another command echoed
        assertEquals(dev.Ret_Err_Cmd, dev.Sc_GetSettings(settings));
        // Byte 2 set to 0x09 must map to Ret_Err_Ack09, while 0x16 falls through to
        // Ret_Err_AckUkn.
        always(r -> with(r, 2, 0x09));
        assertEquals(dev.Ret_Err_Ack09, dev.Sc_StopRec());
        always(r -> with(r, 2, 0x16));
        assertEquals(dev.Ret_Err_AckUkn, dev.Sc_StopRec());
        always(r -> with(r, 5, 0x40));                                 // another EEPROM address echoed
        assertEquals(dev.Ret_Err_AddrMism, dev.Sc_GetUploadSendTo(new byte[128]));
        // null ends the reply changes for the rest of the test.
        server.changeNextReply(null);

        logger.startRecording(logger.now(), 600, true);                // refused while recording
        byte[] table = new byte[64];
        table[0] = 60;
        // The refused start must also leave the logger's interval at the 600 s it was recording
        // with.
        assertEquals(dev.Ret_Err_Ack15, dev.Sc_SetAndRecStart(table));
        assertEquals(600, logger.getRecIntervalSec());
    }

    @Test
    public void unansweredCommandTimesOutAndIsRetried() {
        logger.setCurrent(1234, 1567);
        // Returning null leaves the command unanswered; only the retry after the time-out gets an
        // answer.
        server.changeNextReply(r -> null);
        long start = System.currentTimeMillis();
        byte[] raw = new byte[26];
        assertEquals(dev.Ret_Success, dev.Sc_GetCurrentRaw(raw));
        // At least 3000 ms must have passed, showing that the time-out was really waited out.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        // Only the first 13 bytes of the 26-byte buffer are compared with the logger's current
        // block.
        assertArrayEquals(Arrays.copyOf(logger.currentBlock(), 13), Arrays.copyOf(raw, 13));
    }

    @Test
    public void downloadTakesBlocksInOrderAndAsksAgainForABadOne() throws Exception {
        ScmdWf7GetRecordResult none = new ScmdWf7GetRecordResult();
        // With no recording running, the download fails at once and the callback never matters.
        assertEquals(LanDevice7.Ret_Err_NoRecData, dev.Sc_DownloadData_Number(100, none, r -> { }, lan));

        // Starting 299 minutes ago at 60 s gives 300 samples; 1200 bytes in the 512-byte blocks
        // seen in progress gives 512, 512 and 176.
        logger.startRecording(logger.now() - 299 * 60, 60, true);    // 300 samples: 1200 bytes, 3 blocks
        List<Integer> progress = new ArrayList<>();
        ScmdWf7GetRecordResult result = new ScmdWf7GetRecordResult();
        server.changeNextReply(new UnaryOperator<byte[]>() {
            int n;
            public byte[] apply(byte[] reply) {
                server.changeNextReply(++n < 3 ? this : null);
                // Trace: the first reply passes, the second gets byte 2 set to 9, and the third
                // gets a bad sum and clears the hook; every later reply is untouched.
                return n == 2 ? with(reply, 2, 9) : n == 3 ? badSum(reply) : reply;   // block 1: wrong number, then a bad sum
            }
        });
        assertEquals(1200, dev.Sc_DownloadData_Number(300, result, r -> progress.add(r.receiveSize), lan));
        // One progress entry per accepted block, each holding the running received size.
        assertEquals(Arrays.asList(512, 1024, 1200), progress);
        assertArrayEquals(logger.records(1200), result.record);
        // The first sample's time must equal the logger's recording start.
        assertEquals(logger.getRecStartUnixtime(), result.getFirstDataUnixtime());

        // Every reply whose byte 1 is 0x41 gets byte 2 set to 9, so each retry fails and the
        // download ends with Ret_Err_AckUkn.
        always(r -> r[1] == 0x41 ? with(r, 2, 9) : r);                 // the right block never comes
        assertEquals(dev.Ret_Err_AckUkn, dev.Sc_DownloadData_Number(300, new ScmdWf7GetRecordResult(), r -> { }, lan));
    }

    /**
     * An open access point (no password asked) picked in a search is written to the slot and kept in the history;
     * a non-ASCII SSID is written whole, and kept whole when its slot is turned off.
     */
    @Test
    public void openAccessPointFromASearchIsWritten() throws Exception {
        WirelessLanAccessPoint ap = new WirelessLanAccessPoint();
        ap.setSsid("cafe");
        ap.setSecurity(WirelessLanAccessPoint.Security.None);
        // An array, so that the anonymous callback can set the flag the waits poll.
        boolean[] done = {false};
        NetworkSearchAction search = new NetworkSearchAction(new NetworkSearchAction.Callback() {
            public void onChangeState(ComState s) { }
            public void onSuccess() { done[0] = true; }
            public void onError(ActionException e) { }
        });
        // Slot 0 is written at EE_WLAN1 and slot 1 at EE_WLAN2; the SSID starts 2 bytes into the
        // slot and has room for 32 bytes.
        search.apply(lan, new WirelessLanSetting(ap), 0);
        assertTrue(PhoneWifi.waitFor(() -> done[0]));
        assertEquals("cafe", logger.text(Logger.EE_WLAN1 + 2, 32));
        assertEquals(0, logger.readArea(Logger.EE_WLAN1)[34]);
        // The history row for the open access point holds an empty password.
        assertEquals("", App.realm.where(WlanSettingsEntity.class).equalTo("ssid", "cafe").findFirst().toWirelessLanSetting().getwLanPassword());

        ap.setSsid("Café Süd");                                         // 8 characters, 10 UTF-8 bytes
        done[0] = false;
        search.apply(lan, new WirelessLanSetting(ap), 1);
        assertTrue(PhoneWifi.waitFor(() -> done[0]));
        assertEquals("Café Süd", logger.text(Logger.EE_WLAN2 + 2, 32));
        // The settings are read back first, so setWlanEnable rebuilds slot 1 from the logger's
        // bytes; the first byte must become 0 and all 10 SSID bytes must survive.
        Action.getSettings(lan);
        Action.setWlanEnable(lan, 1, false);                            // the slot rebuilt from the logger's settings
        assertEquals("0 Café Süd", logger.readArea(Logger.EE_WLAN2)[0] + " " + logger.text(Logger.EE_WLAN2 + 2, 32));
    }
}
