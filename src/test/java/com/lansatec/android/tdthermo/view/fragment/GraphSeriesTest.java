package com.lansatec.android.tdthermo.view.fragment;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The graph's series from a record's raw samples and header. */
@RunWith(RobolectricTestRunner.class)
public class GraphSeriesTest {

    /**
     * This is the unixtime of the first sample.
     */
    private static final long FIRST = 1711930200L;

    @Test
    public void samplesBecomeValuesAtTheRecordsLocalTime() throws Exception {
        // 64-byte header (Bluetooth / Wi-Fi): interval 0-1, unit 16 (0: °C), download size 30-31, types 42-43
        byte[] header = new byte[64];
        // Interval 600 s, little-endian.
        header[0] = (byte) (600 & 0xFF);
        header[1] = (byte) (600 >> 8);
        header[30] = 12;                             // 3 samples of 4 bytes
        header[42] = 13;
        header[43] = (byte) 208;
        GraphFragment graph = new GraphFragment();
        // Samples are interleaved per time: (1050, 1500), (0xEEEE, 1510), (900, 1495). 1050 → 5.0,
        // 900 → -10.0, 1495 → 49.5.
        graph.setRawGraphData(le16(1050, 1500, 0xEEEE, 1510, 900, 1495), header, FIRST, 32400);

        XYSeries ch1 = series(graph, 0), ch2 = series(graph, 1);
        assertEquals(3, ch1.getItemCount());
        assertEquals(5.0, ch1.getY(0), 1e-9);
        assertEquals(Double.MAX_VALUE, ch1.getY(1), 0);   // no value: the line breaks
        assertEquals(-10.0, ch1.getY(2), 1e-9);
        assertEquals(49.5, ch2.getY(2), 1e-9);
        // x: the record's local time (+9 h) as the phone's clock shows it
        long phone = TimeZone.getDefault().getRawOffset() / 1000 + TimeZone.getDefault().getDSTSavings() / 1000;
        // The third sample is at FIRST + 2 × 600 s, moved by the record's +32400 s minus the
        // phone's offset, in ms.
        assertEquals((FIRST + 1200 + 32400 - phone) * 1000.0, ch1.getX(2), 0);

        // Fahrenheit: a temperature channel is converted, humidity is not; a single sample gets a
        // second point without value so that it shows
        header[16] = 1;
        // 4 bytes = one sample.
        header[30] = 4;
        // The old series are cleared so points don't mix.
        graph.resetXYOrg();
        graph.setRawGraphData(le16(1050, 1500), header, FIRST, 0);
        // 5.0 °C × 1.8 + 32 = 41.0 °F; humidity stays 50.0.
        assertEquals(41.0, series(graph, 0).getY(0), 1e-9);
        assertEquals(50.0, series(graph, 1).getY(0), 1e-9);
        assertEquals(2, series(graph, 0).getItemCount());
        assertEquals(Double.MAX_VALUE, series(graph, 0).getY(1), 0);

        // 128-byte header (TR7A): unit bit 7 of byte 3, download size 22-25, types 30-31
        byte[] header7xA = new byte[128];
        // An interval of 60 s gives points 60000 ms apart.
        header7xA[0] = (byte) 60;
        // With both types 13, both channels convert: 1000 → 0.0 °C → 32.0 °F, 1120 → 12.0 °C →
        // 53.6 °F.
        header7xA[3] = (byte) 0x80;
        // 8 bytes = two samples.
        header7xA[22] = 8;
        header7xA[30] = 13;
        header7xA[31] = 13;
        graph.resetXYOrg();
        graph.setRawGraphData(le16(1000, 1100, 1010, 1120), header7xA, FIRST, 0);
        assertEquals(2, series(graph, 0).getItemCount());
        assertEquals(32.0, series(graph, 0).getY(0), 1e-9);
        assertEquals(53.6, series(graph, 1).getY(1), 1e-9);
        assertEquals(60000.0, series(graph, 0).getX(1) - series(graph, 0).getX(0), 0);
    }

    private static XYSeries series(GraphFragment graph, int ch) throws Exception {
        Field f = GraphFragment.class.getDeclaredField("m_xyOrg");
        f.setAccessible(true);
        return ((XYSeries[]) f.get(graph))[ch];
    }

    private static byte[] le16(int... values) {
        byte[] b = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            // Low byte first; the cast keeps the low 8 bits.
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return b;
    }
}
