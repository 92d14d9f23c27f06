/*
 * Stand-in for a data logger with Bluetooth LE (device types 26-28; Logger7xA serves 29-31): a Logger with
 * what its BLE side shows and keeps besides. Its advertisement: the 20-byte manufacturer block (company id
 * 0-1, serial 2-5, ch1/ch2 types 6-7, battery 8, status 9: warning bits and the passcode lock bit 0x04,
 * ch1/ch2 current raw values 10-13, the CRC-16/CCITT (init 0, high byte first at 18) over bytes 0-17 and
 * the passcode's 4 bytes) in a scan record with the local name (the logger name). Its device log: 6-byte
 * entries (time, category, code) in a ring whose next entry is kept empty (0xFF). Its upload test: it tries
 * the access-point slot asked for and keeps the last result (8 bytes: slot, time, category, code);
 * with the battery at 1 or less it makes no test. A channel warns while its value is past an enabled limit.
 * All numbers are little-endian.
 */
package standin.logger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class BleLogger extends Logger {

    public static final int COMPANY_ID = 0xFFFF;    // the Bluetooth SIG's id for tests
    // upload results (category 0 W-LAN)
    public static final int UP_SUCCESS = 0x01, UP_BATTERY = 0x07, UP_NO_AP = 0x1E, UP_DNS = 0x20;

    private final byte[] log;
    private int logPos;
    private final byte[] lastUpload = new byte[8];

    public BleLogger(long serial) { this(serial, 128); }

    protected BleLogger(long serial, int logEntries) {
        super(serial);
        log = new byte[logEntries * 6];
        Arrays.fill(log, (byte) 0xFF);
        addLog(0x06, 0x00);                         // power on (reset)
    }

    // ---- advertisement

    /** The 20-byte manufacturer block as advertised now. */
    public synchronized byte[] manufacturerData() {
        byte[] c = currentBlock();
        byte[] m = new byte[20];
        put16(m, 0, COMPANY_ID);
        put32(m, 2, getSerial());
        m[6] = (byte) chType(0);
        m[7] = (byte) chType(1);
        m[8] = (byte) getBattery();
        m[9] = (byte) (warningBits(u16(c, 0), u16(c, 2)) | (isLocked() ? 0x04 : 0));
        System.arraycopy(c, 0, m, 10, 4);
        byte[] p = Arrays.copyOf(m, 22);
        put32(p, 18, getPasscode() & 0xFFFFFFFFL);
        int crc = crc16(p);
        m[18] = (byte) (crc >> 8);
        m[19] = (byte) crc;
        return m;
    }

    /** The scan record: flags and the manufacturer block (31 bytes), then the local name (31 bytes). */
    public synchronized byte[] scanRecord() {
        byte[] r = new byte[62];
        r[0] = 2; r[1] = 0x01; r[2] = 0x06;
        r[3] = 21; r[4] = (byte) 0xFF;
        System.arraycopy(manufacturerData(), 0, r, 5, 20);
        byte[] name = localName();
        r[31] = (byte) (name.length + 1); r[32] = 0x09;
        System.arraycopy(name, 0, r, 33, name.length);
        return r;
    }

    /** The local name: the logger name, up to 26 bytes. */
    public synchronized byte[] localName() {
        byte[] b = getName(0).getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(b, Math.min(b.length, 26));
    }

    /** Status bits of the warnings: bit 0 ch1, bit 1 ch2, from the warning area's enabled limits. */
    protected int warningBits(int ch1, int ch2) {
        byte[] w = readArea(EE_WARN);
        int f = w[0], bits = 0;
        if (((f & 1) != 0 && ch1 < u16(w, 4)) || ((f & 2) != 0 && ch1 > u16(w, 2))) bits |= 0x01;
        if (((f & 4) != 0 && ch2 < u16(w, 10)) || ((f & 8) != 0 && ch2 > u16(w, 8))) bits |= 0x02;
        return bits;
    }

    static int crc16(byte[] b) {
        int crc = 0;
        for (byte x : b) {
            crc ^= (x & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
        }
        return crc;
    }

    // ---- log

    public synchronized void addLog(int category, int code) {
        int n = log.length / 6;
        put32(log, logPos * 6, now());
        log[logPos * 6 + 4] = (byte) category;
        log[logPos * 6 + 5] = (byte) code;
        logPos = (logPos + 1) % n;
        Arrays.fill(log, logPos * 6, logPos * 6 + 6, (byte) 0xFF);
    }

    public synchronized byte[] getLog() { return log.clone(); }

    // ---- upload test

    /** Tries slot 0-2 and returns the new last result, or null when it makes no test (battery). */
    public synchronized byte[] uploadTest(int slot) {
        if (getBattery() <= 1) return null;
        int code = !isSlotReady(slot) ? UP_NO_AP : sendTo().isEmpty() ? UP_DNS : UP_SUCCESS;
        put16(lastUpload, 0, slot);
        put32(lastUpload, 2, now());
        lastUpload[6] = 0x00;
        lastUpload[7] = (byte) code;
        addLog(0x00, code);
        addLog(0x06, 0xC0);                         // test upload
        return lastUpload.clone();
    }

    public synchronized byte[] getLastUpload() { return lastUpload.clone(); }

    /** A slot is ready when it is on and has an SSID. */
    protected boolean isSlotReady(int slot) {
        if (slot < 0 || slot > 2) return false;
        byte[] w = readArea(new int[]{EE_WLAN1, EE_WLAN2, EE_WLAN3}[slot]);
        return w[0] == 1 && w[1] != 0;
    }

    protected String sendTo() { return text(EE_SENDTO, 126); }
}
