/*
 * Keeps a BLE or LAN device link alive by sending it a break command on a java.util.Timer, every 8
 * seconds for BLE and every 30 for LAN, with the first tick immediately. Each tick stops the timer
 * and forgets the device once there has been no user operation or the device is no longer open.
 */
package com.lansatec.android.tdthermo.utility;

import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.view.activity.ActivityBase;

import java.util.Timer;
import java.util.TimerTask;

public class KeepConnection {
    private DeviceInfoBle diBle;
    private DeviceInfoLan diLan;
    private Timer timer;

    public KeepConnection() {
    }

    public void start(DeviceInfoBle _device) {
        // setNextEvent calls stop(), which clears both device fields, so the device must be
        // assigned after it.
        setNextEvent(8);
        diBle = _device;
        diLan = null;
    }

    public void start(DeviceInfoLan _device) {
        setNextEvent(30);
        diBle = null;
        diLan = _device;
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        diBle = null;
        diLan = null;
    }

    public void setNextEvent(int intervalSec) {
        stop();
        timer = new Timer();
        // Repeats with a fixed delay given in milliseconds and starts with no initial delay. An
        // interval of 0 makes Timer throw an IllegalArgumentException.
        timer.schedule(new TimerTask() {
            public void run() {
                onKeepConnect();
            }
        }, 0, intervalSec*1000);
    }

    public void onKeepConnect() {
        LogUtil.w("onKeepConnect");

        // 操作がない、または接続が閉じていれば停止する
        if (isNonOperation()
            || (diBle != null && !Action.isOpen(diBle))
            || (diLan != null && !Action.isOpen(diLan))) {

            stop();
            return;
        }
        if (diBle != null) {
            Action.exec(Action.noCallback, em -> Action.sendBreak(diBle));
        }
        if (diLan != null) {
            Action.exec(Action.noCallback, em -> Action.sendBreak(diLan));
        }
    }

    public boolean isNonOperation() {
        return ActivityBase.isNonOperation();
    }
}
