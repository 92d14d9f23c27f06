/*
 * Checks the two JSON objects the report page gets: the record JSON from RecordFileEntity.toJson,
 * and the settings JSON from ReportParams, which loads from and saves to ReportInfoEntity by
 * serial. The first test builds a Bluetooth file and reads back its names, limits and per-channel
 * sample blocks. The second stores settings and reloads them through a fresh ReportParams. It then
 * merges them with flags from a 128-byte header into one JSON.
 */
package com.lansatec.android.tdthermo.model;

import com.google.gson.JsonObject;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.db.ReportInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the report page is fed: the record and the settings JSON. */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    /**
     * Builds a two-channel Bluetooth file of three samples. Its header is headerLength zero bytes,
     * so each test sets only the header bytes it checks. Ch1 has only an upper limit and ch2 only
     * a lower one, so both the set and the null path of each limit are covered.
     */
    private static RecordFileEntity file(long serial, int headerLength) {
        RecordFileEntity f = new RecordFileEntity();
        f.method = RecordFileEntity.METHOD_BLE;
        f.serial = serial;
        f.loggerName = "Cold room";
        f.recIntervalSec = 600;
        f.dataCount = 3;
        f.firstDataUnixtime = 1711930200L;
        f.timeDiffSec = -16200;
        f.ch1Name = "Temp";
        f.ch1Type = 13;
        f.ch1UpperLimit = 1080;
        f.ch1LowerLimit = null;
        f.ch2Name = "Hum";
        f.ch2Type = 208;
        f.ch2UpperLimit = null;
        f.ch2LowerLimit = 1300;
        f.cmdHeader = new byte[headerLength];
        // Twelve bytes hold six two-byte samples; the expected data arrays below show them split
        // per channel, three each.
        f.cmdRecord = new byte[]{0x1A, 0x04, (byte) 0xDC, 0x05, (byte) 0xEE, (byte) 0xEE, (byte) 0xE6, 0x05, (byte) 0x84, 0x03, (byte) 0xEE, (byte) 0xEE};
        return f;
    }

    @Test
    public void recordJsonHoldsTheRawSamplesAndLimitsPerChannel() {
        // A 64-byte header, unlike the 128 bytes of the second test; the last check there relies
        // on this difference.
        JsonObject json = file(0x30360001L, 64).toJson();
        assertEquals("Cold room", json.get("loggerName").getAsString());
        assertEquals("TR-72wb", json.get("model").getAsString());
        // The serial is written as its hex digits, so 0x30360001 becomes "30360001".
        assertEquals("30360001", json.get("serial").getAsString());
        // The offset stays in seconds in this JSON: -16200 s is -4:30.
        assertEquals(-16200, json.get("timeDiff").getAsInt());
        JsonObject ch1 = json.getAsJsonArray("channels").get(0).getAsJsonObject();
        JsonObject ch2 = json.getAsJsonArray("channels").get(1).getAsJsonObject();
        assertEquals(1, ch1.get("chNumber").getAsInt());
        assertEquals("Temp", ch1.get("chName").getAsString());
        assertEquals(1080, ch1.get("upperLimit").getAsInt());
        // A null limit becomes a JSON null under its key, not an absent key; get would return null
        // for an absent key and isJsonNull would then throw.
        assertTrue(ch1.get("lowerLimit").isJsonNull());
        assertTrue(ch2.get("upperLimit").isJsonNull());
        assertEquals(1300, ch2.get("lowerLimit").getAsInt());
        JsonObject block1 = ch1.getAsJsonArray("blocks").get(0).getAsJsonObject();
        JsonObject block2 = ch2.getAsJsonArray("blocks").get(0).getAsJsonObject();
        // Blocks hold the raw unsigned 16-bit values, not converted readings, so 0xEEEE appears as
        // 61166.
        assertEquals("[1050,61166,900]", block1.get("data").toString());
        assertEquals("[1500,1510,61166]", block2.get("data").toString());
        // first and interval come straight from firstDataUnixtime and recIntervalSec.
        assertEquals(1711930200L, block1.get("first").getAsLong());
        assertEquals(600, block1.get("interval").getAsInt());
        assertEquals(13, block1.get("type").getAsInt());
        assertEquals(208, block2.get("type").getAsInt());
    }

    @Test
    public void settingsKeepOneChannelAndCarryTheHeadersFlags() {
        long serial = 0x303A0002L;                      // TR71A: a 128-byte record header
        ReportInfoEntity.upsert(serial, "Freezer", false, false);
        // A new ReportParams loads its fields from the row stored for this serial.
        ReportParams params = new ReportParams(serial);
        assertEquals("Freezer", params.title);
        assertFalse(params.isEnableCh1());              // both off is not kept: ch2 stays on
        assertTrue(params.isEnableCh2());
        params.setIsEnableCh2(false);                   // refused while ch1 is off
        assertTrue(params.isEnableCh2());
        params.title = "Freezer room";
        params.save();
        // Reloading from storage shows that save wrote both the new title and the channel flags as
        // corrected.
        params = new ReportParams(serial);
        assertEquals("Freezer room", params.title);
        assertFalse(params.isEnableCh1());
        assertTrue(params.isEnableCh2());

        RecordFileEntity f = file(serial, 128);
        f.cmdHeader[3] = (byte) 0x80;                   // Fahrenheit
        f.cmdHeader[41] = (byte) 0x80;                  // stops when full
        f.cmdHeader[42] = 0x01;                         // warning flags: normal mode, ch1 sensor warning on
        f.cmdHeader[43] = 0x04;
        // toJson merges the stored settings with flags read from the given file's header.
        JsonObject json = params.toJson(f);
        assertEquals("Freezer room", json.get("title").getAsString());
        // Ch1 disabled turns its table off, and ch2 enabled turns its chart on.
        assertFalse(json.get("reportCh1Table").getAsBoolean());
        assertTrue(json.get("reportCh2Chart").getAsBoolean());
        assertFalse(json.get("celsius").getAsBoolean());
        assertTrue(json.get("recModeOnetime").getAsBoolean());
        assertFalse(json.get("isVaccinationMode").getAsBoolean());
        assertTrue(json.get("warningCh1Sensor").getAsBoolean());
        assertFalse(json.get("warningCh2Sensor").getAsBoolean());
        // A file of the other serial with a 64-byte header gets no isVaccinationMode key at all,
        // rather than a false value.
        assertFalse(new ReportParams(0x30360001L).toJson(file(0x30360001L, 64)).has("isVaccinationMode"));
    }
}
