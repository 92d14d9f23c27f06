/*
 * Checks the two texts CreateTRZ builds from a RecordFileEntity: the TRZ, an XML document with one
 * ch element per channel, and the CSV. The TRZ is parsed with the platform XML parser and compared
 * with the file's fields. It is then written to disk and fed back through CreateTRZ via trzPath,
 * which must refill cmdRecord and yield the same text. The CSV test compares headers, quoting,
 * unit conversion and row times for a Bluetooth file and a web-storage file, whose samples come
 * from wssRecord instead of cmdRecord.
 */
package com.lansatec.android.tdthermo.utility;

import android.util.Base64;

import com.lansatec.android.tdthermo.db.ConvertPreVersionData;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.db.WssRecordEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import io.realm.RealmList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The saved file's TRZ (written, then read back) and CSV texts. */
@RunWith(RobolectricTestRunner.class)
public class TrzCsvTest {

    private static final long FIRST = 1711930200L;          // 2024/04/01 00:10:00 UTC

    /** A Bluetooth file of three samples: ch1 5.0, none, -10.0 °C; ch2 50, 51 %, none; offset -4:30, DST +1 h. */
    private static RecordFileEntity bleFile() {
        RecordFileEntity f = new RecordFileEntity();
        f.method = RecordFileEntity.METHOD_BLE;
        f.serial = 0x30360001L;
        f.loggerName = "Cold room";
        f.groupName = "Site, B";
        f.recIntervalSec = 600;
        f.dataCount = 3;
        f.firstDataUnixtime = FIRST;
        f.lastDataUnixtime = FIRST + 1200;
        f.timeDiffSec = -16200;
        f.isDst = true;
        f.dstBiasSec = 3600;
        f.ch1Name = "Temp";
        f.ch1Type = 13;
        f.ch1UpperLimit = 1080;
        f.ch1LowerLimit = null;
        f.ch2Name = "Hum";
        f.ch2Type = 208;
        f.ch2UpperLimit = null;
        f.ch2LowerLimit = 1300;
        f.isCelsius = true;
        f.cmdHeader = new byte[64];
        f.cmdHeader[34] = 77;                                   // last data ID
        // le16 writes the values in order, two bytes each, so the record alternates ch1 and ch2.
        // Ch1 gets 1050, 0xEEEE, 900 and ch2 gets 1500, 1510, 0xEEEE, as the data checks below
        // confirm.
        f.cmdRecord = le16(1050, 1500, 0xEEEE, 1510, 900, 0xEEEE);
        return f;
    }

    @Test
    public void trzIsReadBackByAnXmlParserAndByCreateTrz() throws Exception {
        RecordFileEntity file = bleFile();
        CreateTRZ trz = new CreateTRZ(file, "author 1");
        // Kept as one string so the same text is parsed here and written to disk later.
        String text = trz.getTRZ().toString();

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        Element root = doc.getDocumentElement();
        assertEquals("file", root.getTagName());
        // The name attribute is the generated file name plus the .trz extension.
        assertEquals(trz.getFileName() + ".trz", root.getAttribute("name"));
        assertEquals("author 1", root.getAttribute("author"));
        assertEquals("30360001", child(child(root, "base", 0), "serial", 0).getTextContent());
        assertEquals("TR-72wb", child(child(root, "base", 0), "model", 0).getTextContent());
        assertEquals("Site, B", child(child(root, "group", 0), "name", 0).getTextContent());

        Element ch1 = child(root, "ch", 0), ch2 = child(root, "ch", 1);
        assertEquals("Temp", child(ch1, "name", 0).getAttribute("tag"));
        assertEquals("Cold room", child(ch1, "name", 0).getTextContent());
        assertEquals("-270", child(ch1, "time_diff", 0).getTextContent());   // minutes
        // The 3600 s DST bias is written as 60, the same minute unit as time_diff's -16200 s / 60
        // = -270.
        assertEquals("60", child(ch1, "dst_bias", 0).getTextContent());
        assertEquals("13", child(ch1, "type", 0).getTextContent());
        assertEquals("208", child(ch2, "type", 0).getTextContent());
        // unix_time, data_id, interval and count are read from ch2; data_id is the 77 put at
        // header byte 34.
        assertEquals(String.valueOf(FIRST), child(ch2, "unix_time", 0).getTextContent());
        assertEquals("77", child(ch2, "data_id", 0).getTextContent());
        assertEquals("600", child(ch2, "interval", 0).getTextContent());
        assertEquals("3", child(ch2, "count", 0).getTextContent());
        // Each channel's data is the base64 of only its own samples, taken out of the alternating
        // record and kept little-endian.
        assertArrayEquals(le16(1050, 0xEEEE, 900), Base64.decode(child(ch1, "data", 0).getTextContent(), Base64.DEFAULT));
        assertArrayEquals(le16(1500, 1510, 0xEEEE), Base64.decode(child(ch2, "data", 0).getTextContent(), Base64.DEFAULT));
        assertEquals("1080", child(ch1, "upper_limit", 0).getTextContent());
        // A null limit is written as an empty element, not left out, so child finds it and its
        // text is "".
        assertEquals("", child(ch1, "lower_limit", 0).getTextContent());
        assertEquals("", child(ch2, "upper_limit", 0).getTextContent());
        assertEquals("1300", child(ch2, "lower_limit", 0).getTextContent());
        // The header goes only into the second channel's record_prop, base64 byte for byte; the
        // first channel's is empty.
        assertEquals("", child(ch1, "record_prop", 0).getTextContent());
        assertArrayEquals(file.cmdHeader, Base64.decode(child(ch2, "record_prop", 0).getTextContent(), Base64.DEFAULT));

        // CreateTRZ reads the samples of a file with a TRZ path from the file itself
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.trz");
        // Sa_MakeTextFile returns 0 once the text is written as UTF-8.
        assertEquals(0, AppCommon.Sa_MakeTextFile(saved.getPath(), text, "UTF-8"));
        RecordFileEntity fromFile = bleFile();
        // With cmdRecord cleared and trzPath set, the constructor has to take the samples from the
        // saved file; the next check shows it stores them back into cmdRecord.
        fromFile.cmdRecord = null;
        fromFile.trzPath = saved.getPath();
        CreateTRZ again = new CreateTRZ(fromFile, "author 1");
        assertArrayEquals(file.cmdRecord, fromFile.cmdRecord);
        // Rebuilding from the loaded samples gives identical text, so reading and writing the TRZ
        // agree.
        assertEquals(text, again.getTRZ().toString());

        // the earlier version's test files are well-formed too
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "TR7wf");
        // Making the folder first keeps listFiles from returning null, which would break the loop.
        dir.mkdirs();
        new ConvertPreVersionData(RuntimeEnvironment.getApplication()).makeTestData();
        for (File old : dir.listFiles()) {
            Element oldRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(old).getDocumentElement();
            assertEquals("file", oldRoot.getTagName());
            // Each old file must still parse as XML with a file root and exactly two ch elements.
            assertEquals(2, oldRoot.getElementsByTagName("ch").getLength());
        }
        // a web-storage file has no TRZ
        RecordFileEntity wss = wssFile();
        // A METHOD_WSS file gives an empty TRZ string, not a document.
        assertEquals("", new CreateTRZ(wss, "author 1").getTRZ().toString());
    }

    @Test
    public void csvShowsTheRecordsAtTheFilesLocalTime() throws Exception {
        SimpleDateFormat local = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // -270 minutes of offset plus the 60-minute bias gives -210, that is GMT-03:30.
        local.setTimeZone(TimeZone.getTimeZone("GMT-03:30"));        // -4:30 with DST
        // Lines end in CRLF with none after the last row. The group name with a comma is quoted,
        // and a missing sample is an empty field.
        assertEquals("Model,Serial,Group Name,Device Name\r\n"
                        + "TR-72wb,30360001,\"Site, B\",Cold room\r\n"
                        + "\r\n"
                        + "Local Date Time,Temp[C],Hum[%]\r\n"
                        + local.format(new Date(FIRST * 1000)) + ",5.0,50\r\n"
                        + local.format(new Date((FIRST + 600) * 1000)) + ",,51\r\n"
                        + local.format(new Date((FIRST + 1200) * 1000)) + ",-10.0,",
                new CreateTRZ(bleFile(), "a").getCSV().toString());

        RecordFileEntity fahrenheit = bleFile();
        fahrenheit.isCelsius = false;
        fahrenheit.loggerName = "Room \"2\"";
        String csv = new CreateTRZ(fahrenheit, "a").getCSV().toString();
        // Quotes inside the logger name are doubled and the whole field is quoted.
        assertEquals("TR-72wb,30360001,\"Site, B\",\"Room \"\"2\"\"\"", csv.split("\r\n")[1]);
        assertEquals("Local Date Time,Temp[F],Hum[%]", csv.split("\r\n")[3]);
        // substring(19) drops the 19-character yyyy/MM/dd HH:mm:ss stamp. 5.0 °C becomes 41.0 °F
        // while humidity is unchanged.
        assertEquals(",41.0,50", csv.split("\r\n")[4].substring(19));

        // No time zone is set, so this formatter uses the default zone: web-storage rows are
        // expected in that zone, not at the file's offset.
        SimpleDateFormat phone = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String[] lines = new CreateTRZ(wssFile(), "a").getCSV().toString().split("\r\n");
        // Two header lines, one blank line, the column line and two records make six.
        assertEquals(6, lines.length);
        assertEquals(phone.format(new Date(FIRST * 1000)) + ",5.0,", lines[4]);
        // With ch2Type 209 the raw 1587 is expected as 58.7.
        assertEquals(phone.format(new Date((FIRST + 600) * 1000)) + ",,58.7", lines[5]);
    }

    /** A web-storage file of two records: ch1 5.0 °C then none; ch2 none then 58.7 % (wide range). */
    private static RecordFileEntity wssFile() {
        // Starts from the Bluetooth file so names, offset and limits match. It then drops the
        // header and record bytes so only wssRecord carries samples.
        RecordFileEntity f = bleFile();
        f.method = RecordFileEntity.METHOD_WSS;
        f.dataCount = 2;
        f.ch2Type = 209;
        f.cmdHeader = null;
        f.cmdRecord = null;
        f.wssRecord = new RealmList<>();
        // Each WssRecordEntity carries its own unixtime; a null channel value gives an empty CSV
        // field.
        f.wssRecord.add(record(FIRST, 1050, null));
        f.wssRecord.add(record(FIRST + 600, null, 1587));
        return f;
    }

    private static WssRecordEntity record(long unixtime, Integer ch1, Integer ch2) {
        WssRecordEntity r = new WssRecordEntity();
        r.unixtime = unixtime;
        r.ch1Rawdata = ch1;
        r.ch2Rawdata = ch2;
        return r;
    }

    /**
     * Returns the index-th direct child with the given tag, counting matching elements only: &&
     * stops early, so n advances only on a tag match. A missing child throws AssertionError naming
     * the tag and parent.
     */
    private static Element child(Element parent, String tag, int index) {
        int n = 0;
        for (org.w3c.dom.Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && ((Element) c).getTagName().equals(tag) && n++ == index) return (Element) c;
        }
        throw new AssertionError("no " + tag + " " + index + " in " + parent.getTagName());
    }

    /**
     * Packs each value as two bytes, low byte first; the byte casts keep 8 bits each, so bits
     * above 0xFFFF are dropped.
     */
    private static byte[] le16(int... values) {
        byte[] b = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return b;
    }
}
