/*
 * Stand-in for the data logger device: its command interpreter on a Bluetooth LE connection, one per
 * connection. It takes the frames of FrameHandler (the same layout, checksum and codes) and answers, beside
 * the commands it shares with the TCP link, the BLE-only ones: passcode release (0x90) and setting (0x91),
 * advertisement data (0x92: the manufacturer block and the 26-byte local name), last upload result (0x93),
 * upload test (0x94: slot; refused with 0x09 when the logger makes no test), device log (0x95); and on a 7xA
 * logger those of its own kind: unit (0xA0), names (0xA1), warning limits (0xA2), upload on/off (0xA3) and
 * interval (0xA4), Wi-Fi slot read/write (0xA5/0xA6: slot, 256 bytes), send-to read/write (0xA7/0xA8),
 * time sync read/write (0xA9/0xAA), clock set/read (0xAB/0xAC: UTC year-2000, month, day, hour, minute,
 * second), time offset/DST (0xAD), min/max reset timers read/write (0xAE/0xAF: timer 1-2, 6 bytes), min/max
 * reset (0xB0), warnings clear (0xB1), record header (0xB2: sample count, 4 bytes) and blocks (0xB3, as
 * 0x41). While the logger is locked, every command but the release is refused with code 0x0F until a
 * release with the right passcode (or a passcode set) on this connection.
 */
package standin.logger;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;

public class BleFrameHandler extends FrameHandler {

    public static final int LOCKED = 0x0F;

    private final BleLogger logger;
    private boolean released;
    private byte[] download;                            // 7xA download: records, block last sent
    private int block, blockPos, blockLen;

    public BleFrameHandler(BleLogger logger) {
        super(logger);
        this.logger = logger;
    }

    @Override
    public synchronized byte[] handle(byte[] f) {
        int cmd = f[1] & 0xFF;
        int len = Logger.u16(f, 3);
        if (f.length < len + 7 || checksum(f, len + 5) != Logger.u16(f, len + 5)) return super.handle(f);
        byte[] d = Arrays.copyOfRange(f, 5, 5 + len);
        if (cmd == 0x90) {
            if (len < 4) return frame(cmd, NAK, null);
            released |= !logger.isLocked() || Logger.u32(d, 0) == (logger.getPasscode() & 0xFFFFFFFFL);
            return frame(cmd, released ? ACK : LOCKED, null);
        }
        if (logger.isLocked() && !released) return frame(cmd, LOCKED, null);
        byte[] r = bleCommand(cmd, d);
        if (r == null && logger instanceof Logger7xA) r = command7xA((Logger7xA) logger, cmd, f[2], d);
        return r != null ? r : super.handle(f);
    }

    private byte[] bleCommand(int cmd, byte[] d) {
        switch (cmd) {
            case 0x91:
                if (d.length < 4) return frame(cmd, NAK, null);
                logger.setPasscode((int) Logger.u32(d, 0));
                logger.setLocked(Logger.u32(d, 0) != 0);
                released = true;                        // this connection set it: it stays open
                return frame(cmd, ACK, null);
            case 0x92:
                byte[] a = Arrays.copyOf(logger.manufacturerData(), 46);
                byte[] n = logger.localName();
                System.arraycopy(n, 0, a, 20, n.length);
                return frame(cmd, ACK, a);
            case 0x93:
                return frame(cmd, ACK, logger.getLastUpload());
            case 0x94:
                byte[] u = d.length < 1 ? null : logger.uploadTest(d[0]);
                return frame(cmd, u != null ? ACK : NAK, u);
            case 0x95:
                return frame(cmd, ACK, logger.getLog());
        }
        return null;
    }

    private byte[] command7xA(Logger7xA l, int cmd, byte code, byte[] d) {
        switch (cmd) {
            case 0xA0:
                if (d.length < 1) break;
                l.setCelsius(d[0] == 0);
                return frame(cmd, ACK, null);
            case 0xA1: return write(l, cmd, Logger7xA.Block.NAMES, d, 0);
            case 0xA2: return write(l, cmd, Logger7xA.Block.WARN, d, 0);
            case 0xA3:
                if (d.length < 1) break;
                byte[] up = l.read(Logger7xA.Block.UPLOAD);
                up[0] = d[0];
                return write(l, cmd, Logger7xA.Block.UPLOAD, up, 0);
            case 0xA4:
                if (d.length < 4) break;
                up = l.read(Logger7xA.Block.UPLOAD);
                System.arraycopy(d, 0, up, 4, 4);
                return write(l, cmd, Logger7xA.Block.UPLOAD, up, 0);
            case 0xA5:
                if (d.length < 1 || d[0] < 0 || d[0] > 2) break;
                return frame(cmd, ACK, l.read(Logger7xA.wlan(d[0])));
            case 0xA6:
                if (d.length < 1 || d[0] < 0 || d[0] > 2) break;
                return write(l, cmd, Logger7xA.wlan(d[0]), d, 1);
            case 0xA7: return frame(cmd, ACK, l.read(Logger7xA.Block.SEND_TO));
            case 0xA8: return write(l, cmd, Logger7xA.Block.SEND_TO, d, 0);
            case 0xA9: return frame(cmd, ACK, l.read(Logger7xA.Block.TIME_SYNC));
            case 0xAA: return write(l, cmd, Logger7xA.Block.TIME_SYNC, d, 0);
            case 0xAB:
                if (d.length < 6) break;
                l.setClock(LocalDateTime.of(2000 + d[0], d[1], d[2], d[3], d[4], d[5]).toEpochSecond(ZoneOffset.UTC));
                return frame(cmd, ACK, null);
            case 0xAC:
                LocalDateTime t = LocalDateTime.ofEpochSecond(l.now(), 0, ZoneOffset.UTC);
                return frame(cmd, ACK, new byte[]{(byte) (t.getYear() - 2000), (byte) t.getMonthValue(),
                        (byte) t.getDayOfMonth(), (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond()});
            case 0xAD: return write(l, cmd, Logger7xA.Block.TIME_INFO, d, 0);
            case 0xAE: return frame(cmd, ACK, l.read(Logger7xA.Block.TIMERS));
            case 0xAF:
                if (d.length < 7 || d[0] < 1 || d[0] > 2) break;
                byte[] tm = l.read(Logger7xA.Block.TIMERS);
                System.arraycopy(d, 1, tm, (d[0] - 1) * 6, 6);
                return write(l, cmd, Logger7xA.Block.TIMERS, tm, 0);
            case 0xB0:
                l.clearMinMax();
                return frame(cmd, ACK, null);
            case 0xB1:
                l.clearWarnings();
                return frame(cmd, ACK, null);
            case 0xB2:
                if (d.length < 4) break;
                byte[] h;
                synchronized (l) {
                    h = l.recordHeader7xA(Logger.u32(d, 0));
                    download = l.records((int) Logger.u32(h, 22));
                }
                block = blockPos = blockLen = 0;
                return frame(cmd, ACK, h);
            case 0xB3:
                if (d.length < 2 || download == null || Logger.u16(d, 0) == 0) break;
                if (code != RESEND || block == 0) {
                    if (blockPos + blockLen >= download.length) break;
                    blockPos += blockLen;
                    blockLen = Math.min(Logger.u16(d, 0), download.length - blockPos);
                    block++;
                }
                return frame(cmd, block, Arrays.copyOfRange(download, blockPos, blockPos + blockLen));
            default:
                return null;
        }
        return frame(cmd, NAK, null);
    }

    private static byte[] write(Logger7xA l, int cmd, Logger7xA.Block b, byte[] d, int off) {
        if (d.length - off < b.size) return frame(cmd, NAK, null);
        l.write(b, d, off);
        return frame(cmd, ACK, null);
    }
}
