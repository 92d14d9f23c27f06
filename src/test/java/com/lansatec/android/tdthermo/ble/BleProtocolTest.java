package com.lansatec.android.tdthermo.ble;

import com.lansatec.android.tdthermo.BleLink;
import com.lansatec.android.tdthermo.com_ble.BleDevice7wb;
import com.lansatec.android.tdthermo.com_ble.BleManufactureDataTR7wb;
import com.lansatec.android.tdthermo.com_ble.BleScanner;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetSettings7xAResult;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBleFactory;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.StuffBytes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.logger.BleLogger;
import standin.logger.Logger;
import standin.logger.Logger7xA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the Bluetooth jobs rest on: scan records, the manufacturer block, the CRC, the passcode and the result codes. */
@RunWith(RobolectricTestRunner.class)
public class BleProtocolTest {

    private final BleLogger wb = new BleLogger(0x50340101L);
    private final Logger7xA xa = new Logger7xA(0x503A0102L);

    @After
    public void tearDown() {
        BleLink.stop();
    }

    /** A logger's serial and block are found in its scan record; other records are passed over. */
    @Test
    public void scanRecordParsing() {
        byte[] record = wb.scanRecord();
        StringBuffer serial = new StringBuffer();
        byte[] block = new byte[20];
        // 0 means found: the serial as eight hex digits and the 20-byte block copied from record
        // bytes 5 to 24.
        assertEquals(0, AppCommon.Sa_Quarry_ScanRecord(record, 0, serial, block));
        assertEquals("50340101", serial.toString());
        assertArrayEquals(Arrays.copyOfRange(record, 5, 25), block);

        byte[] other = record.clone();
        // Changing this byte changes the serial's device type, and a type that is not a logger
        // gives -2.
        other[9] = 0x0A;                                // serial of device type 5: not a logger
        assertEquals(-2, AppCommon.Sa_Quarry_ScanRecord(other, 0, new StringBuffer(), new byte[20]));
        // Padded to 62 bytes; a zero at byte 3 ends the walk before the block, and -1 means no
        // block was found.
        byte[] noBlock = Arrays.copyOf(record, 62);
        noBlock[3] = 0;                                 // padding where the block was: the walk ends there
        assertEquals(-1, AppCommon.Sa_Quarry_ScanRecord(noBlock, 0, new StringBuffer(), new byte[20]));

        BleLink.inRange(wb);
        BleDevice7wb found = BleScanner.parseScanRecord(BleLink.device(wb), -60, record);
        assertEquals(wb.getSerial(), found.getSerial());
    }

    /** The block as the list reads it: battery, warnings (7wb and 7xA bits), lock, channel types and values. */
    @Test
    public void manufacturerBlock() {
        byte[] warn = new byte[64];
        // 0x06 sets ch1 upper (1200, 20.0 °C, at offset 2) and ch2 lower (1000, 0.0 °C, at offset
        // 10); 1300 and 900 below pass both.
        warn[0] = 0x06;                                 // ch1 upper, ch2 lower
        StuffBytes.setUInt16(warn, 2, 1200);
        StuffBytes.setUInt16(warn, 10, 1000);
        wb.writeArea(Logger.EE_WARN, warn, 0);
        wb.setCurrent(1300, 900);
        wb.setBattery(1);
        wb.setLocked(true);
        wb.setCelsius(false);
        BleManufactureDataTR7wb d = new BleManufactureDataTR7wb();
        d.setManufactureData(wb.manufacturerData());
        assertEquals(wb.getSerial(), d.getSerial());
        assertEquals(1, d.getBattery());
        assertTrue(d.isCh1Warning() && d.isCh2Warning() && d.isLock());
        // °F changes the channel type, while the raw values stay as the logger sent them.
        assertEquals(TdChType.FAHRENHEIT, d.getCh1Type());
        assertFalse(d.isCelsiusMode());
        assertEquals(1300, d.getCh1Rawdata());
        assertEquals(900, d.getCh2Rawdata());

        byte[] w = xa.read(Logger7xA.Block.WARN);
        w[1] = 0x02;                                    // ch1 upper 20.0 °C, now 25.0 °C
        StuffBytes.setUInt16(w, 8, 1200);
        xa.write(Logger7xA.Block.WARN, w, 0);
        // The level is the low two bits, 0x0B & 0x03 = 3; the 0x08 bit is not part of it.
        xa.setBattery(0x0B);                            // level 3 and a flag bit
        DeviceInfoBle di = DeviceInfoBleFactory.createDeviceInfoBle(xa.getSerial());
        // The 7xA's data is wrapped in a BleDevice7wb too; its warning is read from the 7xA's own
        // bits by the device info.
        di.setBleDevice(new BleDevice7wb(null, "503A0102", xa.manufacturerData(), -60));
        assertTrue(di.hasWarning());
        assertFalse(di.getBleDevice().isCh1Warning());  // the 7wb bits are not the 7xA ones
        assertEquals(3, di.getBattery());
        // Raw 1100 is 11.0 °C, under the 20.0 °C limit, yet the warning stays.
        xa.setCurrent(1100, 1250);
        di.setBleDevice(new BleDevice7wb(null, "503A0102", xa.manufacturerData(), -60));
        assertTrue(di.hasWarning());                    // stays until cleared
    }

    /** CRC-16/CCITT, the registration code and device type from the serial, and the passcode check of the block. */
    @Test
    public void crcRegistrationCodeAndPasscode() {
        byte[] digits = "123456789".getBytes(StandardCharsets.US_ASCII);
        // The CRC-16/CCITT check values for "123456789": 0x31C3 with a start of 0, 0x29B1 with a
        // start of 0xFFFF.
        assertEquals((short) 0x31C3, AppCommon.Sa_MakeCRC16(digits, 9, (short) 0));
        assertEquals((short) 0x29B1, AppCommon.Sa_MakeCRC16(digits, 9, (short) 0xFFFF));
        assertEquals("85119550", AppCommon.Sa_Get_RegiCode(0x5F350101L));
        assertEquals(26, AppCommon.Sa_Get_DeviceType(wb.getSerial()));
        assertEquals(29, AppCommon.Sa_Get_DeviceType(xa.getSerial()));

        wb.setPasscode(0xBEEF);
        wb.setLocked(true);
        DeviceInfoBle di = DeviceInfoBleFactory.createDeviceInfoBle(wb.getSerial());
        di.setBleDevice(new BleDevice7wb(null, "50340101", wb.manufacturerData(), -60));
        assertTrue(di.isBluetoothLock());
        // A passcode one off the logger's does not unlock.
        di.setPasscode(0xBEEE);
        assertFalse(di.isBlePasscodeUnlocked());
        di.setPasscode(0xBEEF);
        assertTrue(di.isBlePasscodeUnlocked());
    }

    /** The 7xA settings block's unit byte: bit 7 is °F, the rest the LCD mode. */
    @Test
    public void settingsUnitOf7xA() {
        ScmdWf7GetSettings7xAResult s = new ScmdWf7GetSettings7xAResult();
        // 0x81: bit 7 set means °F, and the remaining bits give LCD mode 1.
        s.rawdata[3] = (byte) 0x81;
        assertFalse(s.isCelsiusMode());
        assertEquals(1, s.getLcd());
        s.rawdata[3] = 0x01;
        assertTrue(s.isCelsiusMode());
    }

    /**
     * Over the link: a locked logger refuses commands until its passcode is released (a wrong one
     * is refused), a logger without records answers "no data", and a logger gone is a connect failure.
     */
    @Test
    public void passcodeAndResultCodes() throws Exception {
        wb.setPasscode(0x1A2B);
        wb.setLocked(true);
        BleLink.inRange(wb);
        BleDevice7wb dev = BleScanner.parseScanRecord(BleLink.device(wb), -60, wb.scanRecord());
        // Opening a locked logger succeeds; its commands answer -118 until the passcode is
        // released.
        assertEquals(dev.Sc_Rt_Success, dev.Open());
        byte[] settings = new byte[608];
        assertEquals(-118, dev.GetSettings(settings));
        // A wrong passcode is refused with the same -118 and the lock stays.
        assertEquals(-118, dev.ReleasePasscode(0x1A2A));
        assertEquals(0, dev.ReleasePasscode(0x1A2B));
        assertEquals(0, dev.GetSettings(settings));
        // The settings block carries the serial as a 32-bit value at offset 2.
        assertEquals(wb.getSerial(), StuffBytes.toUInt32(settings, 2));
        // -124 is the answer of a logger that has no records.
        assertEquals(-124, dev.DownloadData_Number(100, new ScmdWf7GetRecordResult(), null));

        // Once the logger is gone, commands answer -202, the link is dropped, and opening again
        // answers -202 too.
        BleLink.outOfRange(wb);
        assertEquals(-202, dev.GetSettings(settings));
        assertFalse(dev.IsConnected());
        assertEquals(-202, dev.Open());
    }
}
