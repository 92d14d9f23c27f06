package com.lansatec.android.tdthermo.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.utility.Stuff;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.logger.Logger;
import standin.logger.LoggerTcpServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's Wi-Fi for the jobs over Wi-Fi, on Robolectric's WifiManager and ConnectivityManager
 * (use with @Config(shadows = PhoneWifi.class)). The phone starts on its home network; the
 * loggers' access points are in the scan results. The app's network request for a logger's SSID
 * joins that access point: the phone gets an address on the logger's subnet (192.168.1.x) and the
 * logger stand-in's TCP server (on the port the app's setting names) talks as that logger.
 * Withdrawing the request puts the phone back on its home network.
 */
@Implements(ConnectivityManager.class)
public class PhoneWifi extends ShadowConnectivityManager {

    /**
     * The home network the phone sits on before and after each logger connection.
     */
    private static final String HOME = "home", HOME_BSSID = "02:00:00:00:00:01";
    private static LoggerTcpServer server;

    /** Starts the logger stand-in on this machine and puts the phone's Wi-Fi on with the loggers in range. */
    public static LoggerTcpServer up(Logger... loggers) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        server = new LoggerTcpServer(c.getResources().getInteger(R.integer.lan_logger_port), loggers).start();
        WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<>();
        // Home is WPA2; the loggers' access points are open ("[ESS]" only).
        scan.add(ShadowScanResult.newInstance(HOME, HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -50, 2437));
        for (Logger l : loggers) {
            scan.add(ShadowScanResult.newInstance(ssid(l), bssid(l), "[ESS]", -58, 2412));
        }
        shadowOf(wm).setScanResults(scan);
        connect(HOME, HOME_BSSID, "10.0.0.20");
        return server;
    }

    public static void down() {
        if (server != null) server.stop();
        server = null;
    }

    /** The SSID of a logger's own access point: model and serial. */
    public static String ssid(Logger l) {
        // E.g. serial 0x5236ABCD gives the model name, "_" and "5236ABCD"; the app's network
        // request must name exactly this.
        return Stuff.toStr.model(l.getSerial()) + "_" + String.format("%08X", l.getSerial());
    }

    public static String bssid(Logger l) {
        return Stuff.toStr.macAddr(l.getMacAddress());
    }

    /**
     * Replaces WifiManager's connection info; getByName's checked exception is wrapped so callers
     * need no throws.
     */
    private static void connect(String ssid, String bssid, String ip) {
        try {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wm).setConnectionInfo(info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        super.requestNetwork(request, callback);
        // The request must carry a WifiNetworkSpecifier; the path of its SSID pattern is the
        // literal SSID compared below.
        String ssid = ((WifiNetworkSpecifier) request.getNetworkSpecifier()).ssidPatternMatcher.getPath();
        for (Logger l : server.getLoggers()) {
            if (ssid(l).equals(ssid)) {
                // From here the TCP server answers as this logger.
                server.join(l);
                connect(ssid, bssid(l), "192.168.1.10");
                // Called only after the connection info shows the logger's subnet, so the app sees
                // that address when it continues.
                callback.onAvailable(getActiveNetwork());
                return;
            }
        }
        callback.onUnavailable();
    }

    @Implementation
    protected void unregisterNetworkCallback(ConnectivityManager.NetworkCallback callback) {
        super.unregisterNetworkCallback(callback);
        // Withdrawing any callback puts the phone back on its home network.
        connect(HOME, HOME_BSSID, "10.0.0.20");
    }

    /** Runs the main looper (and lets worker threads run) until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 20 ms sleep, about 10 s of real time; each round also moves the looper
        // clock 100 ms, 50 s in all.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        return false;
    }
}
