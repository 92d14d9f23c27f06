/*
 * Stand-in for a data logger of the 7xA kinds (device types 29-31): a BleLogger whose settings are kept in
 * blocks of their own (not the 7wb EEPROM areas): names (logger 26, group, ch1, ch2 16 bytes each, UTF-8),
 * warning limits (18 bytes: flags 0-1 with bit 8/9 ch1 lower/upper and bit 11/12 ch2 lower/upper, ch1
 * judge time 2-5, ch1 lower/upper 6-9, ch2 judge time 10-13, ch2 lower/upper 14-17), upload (on 0,
 * interval 4-7), three Wi-Fi slots (256 bytes: on 0, SSID length 1, SSID 2-33 ...), send-to (128: host
 * 0-123, root certificate 124-125, port 126-127), time sync (64: mode 0-1, server 2-65), time offset/DST
 * (6: minutes 0-1, DST 2, bias 4-5), two min/max reset timers (6 bytes each). It also keeps the LCD mode,
 * the sensors, the min and max since the last reset and its warnings, which stay until cleared. Its
 * settings block (608 bytes, ScmdWf7GetSettings7xAResult) and record header (128 bytes,
 * ScmdWf7GetRecordResult7xA) have the 7xA layouts, and a record start reads the 7xA table (interval 0-1,
 * unit/LCD 3 with 0xFF keeping them, start 18-21, seconds until start 22-25, sensors 32-33, method 40,
 * mode 41). Its log holds 340 entries.
 */
package standin.logger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;

public class Logger7xA extends BleLogger {

    public enum Block {
        NAMES(74), WARN(18), UPLOAD(8), WLAN1(256), WLAN2(256), WLAN3(256), SEND_TO(128), TIME_SYNC(64),
        TIME_INFO(6), TIMERS(12);
        public final int size;
        Block(int size) { this.size = size; }
    }

    private final EnumMap<Block, byte[]> blocks = new EnumMap<>(Block.class);
    private int lcd = 1, method = 1;
    private final byte[] sensors = {(byte) 0xFF, (byte) 0xFF};
    private int warnings;                               // status bits 0x10 ch1, 0x40 ch2
    private final int[] min = new int[2], max = new int[2];

    public Logger7xA(long serial) {
        super(serial, 340);
        for (Block b : Block.values()) blocks.put(b, new byte[b.size]);
        blocks.get(Block.WARN)[0] = 0x07;               // normal recording (0: vaccine mode), no limits
        clearMinMax();
    }

    public synchronized byte[] read(Block b) { return blocks.get(b).clone(); }

    public synchronized void write(Block b, byte[] src, int off) { System.arraycopy(src, off, blocks.get(b), 0, b.size); }

    public static Block wlan(int slot) { return new Block[]{Block.WLAN1, Block.WLAN2, Block.WLAN3}[slot]; }

    // ---- names

    private static final int[] NAME_AT = {0, 26, 42, 58, 74};

    @Override
    public synchronized void setNames(String logger, String group, String ch1, String ch2) {
        byte[] n = blocks.get(Block.NAMES);
        Arrays.fill(n, (byte) 0);
        String[] s = {logger, group, ch1, ch2};
        for (int i = 0; i < 4; i++) {
            byte[] b = s[i].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(b, 0, n, NAME_AT[i], Math.min(b.length, NAME_AT[i + 1] - NAME_AT[i]));
        }
    }

    @Override
    public synchronized String getName(int i) {
        byte[] n = blocks.get(Block.NAMES);
        int e = NAME_AT[i];
        while (e < NAME_AT[i + 1] && n[e] != 0) e++;
        return new String(n, NAME_AT[i], e - NAME_AT[i], StandardCharsets.UTF_8);
    }

    // ---- recording

    @Override
    public synchronized boolean startRecording(byte[] t, int off) {
        byte[] w = new byte[64];                        // the same start as a 7wb table
        put16(w, 0x00, u16(t, off));
        put32(w, 0x13, u32(t, off + 18));
        put32(w, 0x3A, u32(t, off + 22));
        w[0x2A] = t[off + 40];
        w[0x2B] = t[off + 41];
        if (!super.startRecording(w, 0)) return false;
        method = t[off + 40];
        sensors[0] = t[off + 32];
        sensors[1] = t[off + 33];
        if (t[off + 3] != (byte) 0xFF) {
            lcd = t[off + 3] & 0x7F;
            setCelsius((t[off + 3] & 0x80) == 0);
        }
        return true;
    }

    @Override
    public synchronized boolean startRecording(long startUnixtime, int intervalSec, boolean endless) {
        byte[] t = new byte[64];
        put16(t, 0, intervalSec);
        t[3] = (byte) 0xFF;
        put32(t, 18, startUnixtime);
        put32(t, 22, Math.max(0, startUnixtime - now()));
        t[32] = t[33] = (byte) 0xFF;
        t[40] = 1;
        t[41] = (byte) (endless ? 0x00 : 0x80);
        return startRecording(t, 0);
    }

    private byte unitLcd() { return (byte) ((isCelsius() ? 0 : 0x80) | lcd); }

    /** The 128-byte record header for a download of the newest count samples (the 7wb header's values). */
    public synchronized byte[] recordHeader7xA(long count) {
        byte[] w = recordHeader((int) Math.min(count * 4, 0xFFFF));
        byte[] h = new byte[128];
        put16(h, 0, getRecIntervalSec());
        h[3] = unitLcd();
        put32(h, 18, getRecStartUnixtime());
        put32(h, 22, u16(w, 30));
        put32(h, 26, u32(w, 12));
        h[30] = w[42];
        h[31] = w[43];
        h[40] = (byte) method;
        h[41] = w[11];
        System.arraycopy(blocks.get(Block.WARN), 0, h, 42, 2);
        put16(h, 108, u16(w, 34));
        return h;
    }

    // ---- settings block

    @Override
    public synchronized byte[] settingsBlock() {
        byte[] b = new byte[608];
        put16(b, 0, getRecIntervalSec());
        b[2] = (byte) (isRecording() ? 1 : 5);
        b[3] = unitLcd();
        put32(b, 18, getRecStartUnixtime());
        b[30] = (byte) chType(0);
        b[31] = (byte) chType(1);
        b[32] = sensors[0];
        b[33] = sensors[1];
        b[40] = (byte) method;
        b[41] = (byte) (isEndless() ? 0x00 : 0x80);
        put32(b, 60, getSerial());
        byte[] up = blocks.get(Block.UPLOAD);
        b[128] = up[0];
        System.arraycopy(up, 4, b, 132, 4);
        System.arraycopy(blocks.get(Block.NAMES), 0, b, 192, 74);
        b[314] = (byte) getBattery();
        System.arraycopy("1.20".getBytes(StandardCharsets.US_ASCII), 0, b, 324, 4);
        System.arraycopy("1.00".getBytes(StandardCharsets.US_ASCII), 0, b, 328, 4);
        byte[] ti = blocks.get(Block.TIME_INFO);
        System.arraycopy(ti, 0, b, 352, 3);
        System.arraycopy(ti, 4, b, 356, 2);
        System.arraycopy(blocks.get(Block.WARN), 0, b, 360, 18);
        return b;
    }

    // ---- warnings, min/max

    @Override
    protected int warningBits(int ch1, int ch2) {
        byte[] w = blocks.get(Block.WARN);
        int f = u16(w, 0);
        if (((f & 0x100) != 0 && ch1 < u16(w, 6)) || ((f & 0x200) != 0 && ch1 > u16(w, 8))) warnings |= 0x10;
        if (((f & 0x800) != 0 && ch2 < u16(w, 14)) || ((f & 0x1000) != 0 && ch2 > u16(w, 16))) warnings |= 0x40;
        return warnings;
    }

    public synchronized void clearWarnings() { warnings = 0; }

    @Override
    public synchronized byte[] currentBlock() {
        byte[] c = super.currentBlock();
        for (int ch = 0; ch < 2; ch++) {
            min[ch] = Math.min(min[ch], u16(c, 2 * ch));
            max[ch] = Math.max(max[ch], u16(c, 2 * ch));
        }
        return c;
    }

    /** Min and max start again from the current values. */
    public synchronized void clearMinMax() {
        Arrays.fill(min, Integer.MAX_VALUE);
        Arrays.fill(max, Integer.MIN_VALUE);
        currentBlock();
    }

    /** {min, max} of channel 0 or 1 since the last reset. */
    public synchronized int[] getMinMax(int ch) {
        currentBlock();
        return new int[]{min[ch], max[ch]};
    }

    // ---- upload

    @Override
    protected boolean isSlotReady(int slot) {
        if (slot < 0 || slot > 2) return false;
        byte[] w = blocks.get(wlan(slot));
        return w[0] != 0 && w[1] != 0;
    }

    @Override
    protected String sendTo() {
        byte[] s = blocks.get(Block.SEND_TO);
        int n = 0;
        while (n < 124 && s[n] != 0) n++;
        return new String(s, 0, n, StandardCharsets.UTF_8);
    }
}
