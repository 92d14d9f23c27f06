/*
 * Stand-in for the data logger device: the state of one logger, shared by its Wi-Fi (TCP) link and
 * its Bluetooth LE link. It keeps its serial (bits 17-23 are the model, as AppCommon.Sa_Get_DeviceType
 * reads them), firmware version, battery, MAC address, passcode and lock, its clock, the names area
 * (logger, group, ch1, ch2: 16 bytes each), the record-settings table (the 64 bytes the app's record
 * start writes), recording state, the samples recorded (4 bytes each: ch1, ch2 raw; the newest 8000),
 * current values, temperature unit, and the EEPROM-like 64-byte areas the app reads and writes by
 * address (time info, upload parameters, Wi-Fi slots and passwords, send-to, warning limits, proxies).
 * The 608-byte settings block, the current-values block and the record header are built from that
 * state each time they are asked for. All numbers are little-endian.
 */
package standin.logger;

import java.nio.charset.Charset;
import java.util.Arrays;

public class Logger {

    public static final int CAPACITY = 8000;        // samples the memory holds
    public static final int AREA = 64;              // bytes of one EEPROM area

    // EEPROM addresses, as com_wifi/ComTcpCommon reads and writes them
    public static final int EE_TIME = 0x080, EE_UPLOAD = 0x0C0;
    public static final int EE_WLAN1 = 0x180, EE_PASS1 = 0x1C0, EE_WLAN2 = 0x200, EE_PASS2 = 0x240,
            EE_WLAN3 = 0x280, EE_PASS3 = 0x2C0;
    public static final int EE_SENDTO = 0x300, EE_WARN = 0x380;     // send-to: 128 bytes (0x300, 0x340)
    public static final int EE_PROXY1 = 0x3C0, EE_PROXY2 = 0x440, EE_PROXY3 = 0x4C0;   // 128 bytes each
    public static final int EE_SIZE = 0x540;

    // tables of the settings block that show an EEPROM area: {block offset, EEPROM address}
    private static final int[][] VIEWS = {{0x40, EE_WARN}, {0x80, EE_UPLOAD}, {0x160, EE_TIME},
            {0x1A0, EE_WLAN1}, {0x1E0, EE_WLAN2}, {0x220, EE_WLAN3}};

    private final long serial;
    private int firmVer = 120;
    private int battery = 5;
    private final byte[] mac = new byte[6];
    private int passcode;
    private boolean locked;
    private long clockOffset;

    private final byte[] names = new byte[64];
    private final byte[] recTable = new byte[64];
    private final byte[] eeprom = new byte[EE_SIZE];
    private boolean celsius = true;
    private int ch1Raw = 1250, ch2Raw;              // raw = tenths of °C (or %) + 1000

    private boolean recording;
    private int recStartCount;
    private final byte[] memory = new byte[CAPACITY * 4];
    private long total;                             // samples recorded since the start

    public Logger(long serial) {
        this.serial = serial & 0xFFFFFFFFL;
        ch2Raw = hasHumidity() ? 1500 : 1250;
        mac[0] = 0x02;                              // locally administered, then the serial
        for (int i = 0; i < 4; i++) mac[2 + i] = (byte) (this.serial >> (24 - 8 * i));
        put16(recTable, 0x00, 600);                 // interval 600 s, endless
        recTable[0x2A] = 1;
    }

    /** The device type of a serial, as AppCommon.Sa_Get_DeviceType reads it. */
    public static int deviceType(long serial) { return (int) ((serial >> 17) & 0x7F); }

    public long getSerial() { return serial; }
    public int getDeviceType() { return deviceType(serial); }

    /** TR-72 kinds (types 10, 12, 27, 30) measure humidity on ch2. */
    public boolean hasHumidity() {
        int t = getDeviceType();
        return t == 10 || t == 12 || t == 27 || t == 30;
    }

    /** Names are SJIS on types 9-14, UTF-8 on the others. */
    public Charset charset() {
        int t = getDeviceType();
        return Charset.forName(t >= 9 && t <= 14 ? "SJIS" : "UTF-8");
    }

    // ---- clock, passcode, battery, MAC

    public synchronized long now() { return System.currentTimeMillis() / 1000 + clockOffset; }
    public synchronized void setClock(long unixtime) { clockOffset = unixtime - System.currentTimeMillis() / 1000; }
    public synchronized int getPasscode() { return passcode; }
    public synchronized void setPasscode(int passcode) { this.passcode = passcode; }
    public synchronized boolean isLocked() { return locked; }
    public synchronized void setLocked(boolean locked) { this.locked = locked; }
    public synchronized int getBattery() { return battery; }
    public synchronized void setBattery(int battery) { this.battery = battery; }
    public byte[] getMacAddress() { return mac.clone(); }

    // ---- names: logger 0, group 1, ch1 2, ch2 3

    public synchronized void setNames(String logger, String group, String ch1, String ch2) {
        Arrays.fill(names, (byte) 0);
        String[] s = {logger, group, ch1, ch2};
        for (int i = 0; i < 4; i++) {
            byte[] b = s[i].getBytes(charset());
            System.arraycopy(b, 0, names, 16 * i, Math.min(b.length, 16));
        }
    }

    /** The 64-byte names area as the name command carries it. */
    public synchronized void setNamesArea(byte[] src, int off) { System.arraycopy(src, off, names, 0, 64); }

    public synchronized String getName(int i) { return text(names, 16 * i, 16, charset()); }

    // ---- current values and unit

    public synchronized void setCurrent(int ch1Raw, int ch2Raw) { this.ch1Raw = ch1Raw; this.ch2Raw = ch2Raw; }

    /** What the sensors read at that time (raw ch1, ch2); recording stores it once per interval. */
    protected int[] measure(long unixtime) { return new int[]{ch1Raw, ch2Raw}; }

    public synchronized boolean isCelsius() { return celsius; }
    public synchronized void setCelsius(boolean celsius) { this.celsius = celsius; }

    /** Channel type (TdChType code) of ch 0 or 1: 0x0D °C, 0x0E °F, 0xD0 humidity. */
    public synchronized int chType(int ch) {
        if (ch == 1 && hasHumidity()) return 0xD0;
        return celsius ? 0x0D : 0x0E;
    }

    /** 13 bytes (ScmdWf7GetCurrentResult): ch1 0-1, ch2 2-3, serial 6-9, battery 11. */
    public synchronized byte[] currentBlock() {
        int[] v = measure(now());
        byte[] b = new byte[13];
        put16(b, 0, v[0]);
        put16(b, 2, v[1]);
        put32(b, 6, serial);
        b[11] = (byte) battery;
        return b;
    }

    // ---- recording

    public synchronized boolean isRecording() { update(); return recording; }
    public synchronized int getRecIntervalSec() { return u16(recTable, 0x00); }
    public synchronized long getRecStartUnixtime() { return u32(recTable, 0x13); }
    public synchronized boolean isEndless() { return (recTable[0x2B] & 0x80) == 0; }

    /**
     * Starts a recording from the app's 64-byte record-start table: interval 0-1, start time 0x13-0x16
     * (or, when 0, the seconds until start at 0x3A-0x3D), mode 0x2B (0x80: stop when full), LCD 0x30,
     * sensor 0x32. The memory is cleared. False when the interval is 0.
     */
    public synchronized boolean startRecording(byte[] table, int off) {
        if (u16(table, off) == 0) return false;
        update();
        for (int i = 0; i < 64; i++) {
            if ((i < 2 || i > 9) && (i < 0x20 || i > 0x29)) recTable[i] = table[off + i];  // not the device's own bytes
        }
        if (u32(recTable, 0x13) == 0) put32(recTable, 0x13, now() + u32(table, off + 0x3A));
        recording = true;
        recStartCount++;
        total = 0;
        return true;
    }

    /** Starts a recording as the app's table would (for the start and the tests). */
    public synchronized boolean startRecording(long startUnixtime, int intervalSec, boolean endless) {
        byte[] t = new byte[64];
        put16(t, 0x00, intervalSec);
        put32(t, 0x13, startUnixtime);
        t[0x2A] = 1;
        t[0x2B] = (byte) (endless ? 0x00 : 0x80);
        return startRecording(t, 0);
    }

    public synchronized void stopRecording() {
        update();
        recording = false;
    }

    /** Records the samples whose time has come on the logger's clock. */
    private void update() {
        if (!recording) return;
        long start = getRecStartUnixtime(), iv = getRecIntervalSec(), now = now();
        if (now < start) return;
        long due = (now - start) / iv + 1;
        if (!isEndless()) due = Math.min(due, CAPACITY);
        if (due - total > CAPACITY) total = due - CAPACITY;     // only the newest fit
        for (; total < due; total++) {
            int[] v = measure(start + total * iv);
            int p = (int) (total % CAPACITY) * 4;
            put16(memory, p, v[0]);
            put16(memory, p + 2, v[1]);
        }
        if (!isEndless() && total >= CAPACITY) recording = false;  // full: stops
    }

    public synchronized int getSampleCount() { update(); return (int) Math.min(total, CAPACITY); }

    /**
     * The 64-byte record header (ScmdWf7GetRecordResult) for a download of up to wantBytes: interval
     * 0-1, start 2-5, start count 9, mode 11, seconds since the last sample 12-15, unit 16 (bit 0:
     * °F), download size 30-31, record size 32-33, last data ID 34-35, ch types 42-43, serial 58-61.
     */
    public synchronized byte[] recordHeader(int wantBytes) {
        update();
        int size = getSampleCount() * 4;
        int dl = Math.max(0, Math.min(wantBytes, size)) & ~3;
        long iv = getRecIntervalSec();
        byte[] h = new byte[64];
        put16(h, 0, (int) iv);
        put32(h, 2, getRecStartUnixtime());
        h[9] = (byte) recStartCount;
        h[11] = recTable[0x2B];
        put32(h, 12, total > 0 ? now() - (getRecStartUnixtime() + (total - 1) * iv) : 0);
        h[16] = (byte) (celsius ? 0 : 1);
        put16(h, 30, dl);
        put16(h, 32, size);
        put16(h, 34, (int) total);
        h[42] = (byte) chType(0);
        h[43] = (byte) chType(1);
        put32(h, 58, serial);
        return h;
    }

    /** The newest bytes of the memory, oldest first (whole samples). */
    public synchronized byte[] records(int bytes) {
        int n = Math.min(bytes / 4, getSampleCount());
        byte[] out = new byte[n * 4];
        for (int i = 0; i < n; i++) {
            int p = (int) ((total - n + i) % CAPACITY) * 4;
            System.arraycopy(memory, p, out, i * 4, 4);
        }
        return out;
    }

    // ---- EEPROM areas

    public static boolean isArea(int addr) { return addr >= 0 && addr + AREA <= EE_SIZE; }

    public synchronized byte[] readArea(int addr) { return Arrays.copyOfRange(eeprom, addr, addr + AREA); }

    public synchronized void writeArea(int addr, byte[] src, int off) { System.arraycopy(src, off, eeprom, addr, AREA); }

    /** Text at an EEPROM address (up to len bytes, ends at 0), e.g. text(EE_SENDTO, 126). */
    public synchronized String text(int addr, int len) { return text(eeprom, addr, len, Charset.forName("UTF-8")); }

    public synchronized void putText(int addr, int len, String s) {
        Arrays.fill(eeprom, addr, addr + len, (byte) 0);
        byte[] b = s.getBytes(Charset.forName("UTF-8"));
        System.arraycopy(b, 0, eeprom, addr, Math.min(b.length, len));
    }

    public synchronized int u16(int addr) { return u16(eeprom, addr); }

    public synchronized void put16(int addr, int v) { put16(eeprom, addr, v); }

    // ---- settings block

    /** The 608-byte settings block (ScmdWf7GetSettingsResult). */
    public synchronized byte[] settingsBlock() {
        update();
        byte[] b = new byte[608];
        System.arraycopy(recTable, 0, b, 0, 64);
        put32(b, 0x02, serial);
        put16(b, 0x06, firmVer);
        b[0x08] = (byte) battery;
        b[0x09] = (byte) (recording ? 1 : 0);
        b[0x20] = (byte) chType(0);
        b[0x21] = (byte) chType(1);
        for (int[] v : VIEWS) System.arraycopy(eeprom, v[1], b, v[0], AREA);
        System.arraycopy(names, 0, b, 0xC0, 64);
        return b;
    }

    // ---- bytes

    static int u16(byte[] b, int o) { return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8; }

    static long u32(byte[] b, int o) { return (u16(b, o) | (long) u16(b, o + 2) << 16) & 0xFFFFFFFFL; }

    static void put16(byte[] b, int o, int v) { b[o] = (byte) v; b[o + 1] = (byte) (v >> 8); }

    static void put32(byte[] b, int o, long v) { put16(b, o, (int) v); put16(b, o + 2, (int) (v >> 16)); }

    private static String text(byte[] b, int o, int len, Charset cs) {
        int n = 0;
        while (n < len && b[o + n] != 0) n++;
        return new String(b, o, n, cs);
    }
}
