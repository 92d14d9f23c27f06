/*
 * Stand-in for the data logger device: its command interpreter, one per link session (TCP connection
 * or BLE connection), bytes in, reply bytes out. It keeps the bytes of a frame not yet complete and
 * the download in progress (the records taken at the header request, the block last sent).
 *
 * Frame (both ways): SOH 0x01, command, code, data length (2 bytes), data, checksum (2 bytes: the sum
 * of all bytes before it). Request code: 0 (0x41: 0x06 next block, 0x1F send the block again). Reply
 * code: 0x06 done, 0x09 command or condition error, 0x15 refused while recording; a 0x41 reply
 * carries the block number (from 1) there. Bytes outside a frame (the break, 0x00) are skipped.
 */
package standin.logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameHandler {

    public static final int SOH = 0x01, ACK = 0x06, NAK = 0x09, NAK_RECORDING = 0x15, RESEND = 0x1F;

    private final Logger logger;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] download;            // records of the current download
    private int block, blockPos, blockLen;

    public FrameHandler(Logger logger) { this.logger = logger; }


    /** Takes bytes as they arrive; returns the reply to each frame they complete. */
    public synchronized List<byte[]> feed(byte[] in, int off, int len) {
        pending.write(in, off, len);
        byte[] buf = pending.toByteArray();
        List<byte[]> replies = new ArrayList<>();
        int p = 0;
        while (true) {
            while (p < buf.length && buf[p] != SOH) p++;
            if (buf.length - p < 5) break;
            int end = p + 5 + Logger.u16(buf, p + 3) + 2;
            if (end > buf.length) break;
            replies.add(handle(Arrays.copyOfRange(buf, p, end)));
            p = end;
        }
        pending.reset();
        pending.write(buf, p, buf.length - p);
        return replies;
    }

    /** One request frame in, its reply frame out. */
    public synchronized byte[] handle(byte[] f) {
        int cmd = f[1] & 0xFF;
        int len = Logger.u16(f, 3);
        if (f.length < len + 7 || checksum(f, len + 5) != Logger.u16(f, len + 5)) return frame(cmd, NAK, null);
        byte[] d = Arrays.copyOfRange(f, 5, 5 + len);
        switch (cmd) {
            case 0x33:  // current values
                return frame(cmd, ACK, logger.currentBlock());
            case 0x6E:  // MAC address
                return frame(cmd, ACK, logger.getMacAddress());
            case 0x69:  // settings block
                return frame(cmd, ACK, logger.settingsBlock());
            case 0x3D:  // record settings and start
                if (len < 64) break;
                if (logger.isRecording()) return frame(cmd, NAK_RECORDING, null);
                return frame(cmd, logger.startRecording(d, 0) ? ACK : NAK, null);
            case 0x32:  // record stop
                logger.stopRecording();
                return frame(cmd, ACK, null);
            case 0x37:  // temperature unit: 0 °C, 1 °F
                if (len < 1) break;
                logger.setCelsius(d[0] == 0);
                return frame(cmd, ACK, null);
            case 0x56:  // names
                if (len < 64) break;
                logger.setNamesArea(d, 0);
                return frame(cmd, ACK, null);
            case 0x6C:  // EEPROM write: address, 64 bytes
                if (len < 2 + Logger.AREA || !Logger.isArea(Logger.u16(d, 0))) break;
                logger.writeArea(Logger.u16(d, 0), d, 2);
                return frame(cmd, ACK, null);
            case 0x6D:  // EEPROM read: address -> address, 64 bytes
                if (len < 2 || !Logger.isArea(Logger.u16(d, 0))) break;
                byte[] r = new byte[2 + Logger.AREA];
                System.arraycopy(d, 0, r, 0, 2);
                System.arraycopy(logger.readArea(Logger.u16(d, 0)), 0, r, 2, Logger.AREA);
                return frame(cmd, ACK, r);
            case 0x48:  // record header for a download of the newest N bytes
                if (len < 2) break;
                byte[] h;
                synchronized (logger) {
                    h = logger.recordHeader(Logger.u16(d, 0));
                    download = logger.records(Logger.u16(h, 30));
                }
                block = blockPos = blockLen = 0;
                return frame(cmd, ACK, h);
            case 0x41:  // one block of the download, of the size asked
                if (len < 2 || download == null || Logger.u16(d, 0) == 0) break;
                if (f[2] != RESEND || block == 0) {
                    if (blockPos + blockLen >= download.length) break;
                    blockPos += blockLen;
                    blockLen = Math.min(Logger.u16(d, 0), download.length - blockPos);
                    block++;
                }
                return frame(cmd, block, Arrays.copyOfRange(download, blockPos, blockPos + blockLen));
        }
        return frame(cmd, NAK, null);
    }

    /** A reply frame: SOH, command, code, length, data, checksum. */
    public static byte[] frame(int cmd, int code, byte[] data) {
        int n = data == null ? 0 : data.length;
        byte[] f = new byte[n + 7];
        f[0] = SOH;
        f[1] = (byte) cmd;
        f[2] = (byte) code;
        Logger.put16(f, 3, n);
        if (n > 0) System.arraycopy(data, 0, f, 5, n);
        Logger.put16(f, n + 5, checksum(f, n + 5));
        return f;
    }

    public static int checksum(byte[] b, int len) {
        int s = 0;
        for (int i = 0; i < len; i++) s += b[i] & 0xFF;
        return s & 0xFFFF;
    }
}
