/*
 * Binds one device row of a RecyclerView list to a DeviceInfo and forwards row clicks to a
 * MainView.Callback. The constructor looks up the child views and installs two click listeners:
 * one selects the device, the other toggles it as a favorite. updateValues must run on each rebind
 * of a recycled holder. It stores the device and edit-mode flag that the listeners read at click
 * time, then sets every view's visibility, icons, colors, texts and sizes. updateTime refreshes
 * only the relative-time label and can be called on its own. updateFabCheck repaints the favorite
 * box using the colors cached by the last updateValues call.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.model.DeviceInfo;
import com.lansatec.android.tdthermo.model.DeviceInfoType;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.lang.ref.WeakReference;
import java.util.Date;

class MainItemViewHolder extends RecyclerView.ViewHolder {
    public TextView loggerNameView;
    public TextView ch1ValueView;
    public TextView ch2ValueView;
    public TextView ch1UnitView;
    public TextView ch2UnitView;
    private ImageView ch2IconView;
    public TextView mBTimeView;
    public ImageView mBleView;
    public ImageView mWsView;
    public ImageView mSecurityView;
    public ImageView mBatteryView;
    public LinearLayout mFabCheckContainer;
    public LinearLayout mTempLayout;
    public LinearLayout mLockLayout;
    public LinearLayout mDragLayout;
    public LinearLayout mCenterContainer;
    public FrameLayout mFrameContainer;
    public CheckBox mFabCheck;
    private int colorFabSelected;
    private int colorFabNotSelected;
    /**
     * Held weakly, so get() may return null; both listeners check for null and do nothing in that
     * case. The field itself must be assigned before the first click.
     */
    public WeakReference<MainView.Callback> delegete;  // callback

    private TextView groupNameView;
    private TextView serialView;
    /**
     * Last device and edit flag bound by updateValues; the click listeners read these at click
     * time, not at construction.
     */
    public DeviceInfo deviceInfo;
    private boolean editMode;

    public MainItemViewHolder(View v) {
        super(v);
        groupNameView = (TextView) v.findViewById(R.id.groupname_text);
        loggerNameView = (TextView) v.findViewById(R.id.devname_text);
        serialView = (TextView) v.findViewById(R.id.serial_text);
        ch1ValueView = (TextView) v.findViewById(R.id.ch1_text);
        ch1UnitView = (TextView) v.findViewById(R.id.ch1_unit);
        ch2ValueView = (TextView) v.findViewById(R.id.ch2_text);
        ch2UnitView = (TextView) v.findViewById(R.id.ch2_unit);
        ch2IconView = (ImageView) v.findViewById(R.id.ch2_image);
        mBTimeView = (TextView) v.findViewById(R.id.time_text);
        mBleView = (ImageView) v.findViewById(R.id.image_ble);
        mWsView = (ImageView) v.findViewById(R.id.image_ws);
        mBatteryView = (ImageView) v.findViewById(R.id.image_battery);
        mSecurityView = (ImageView) v.findViewById(R.id.image_lock);
        mTempLayout = (LinearLayout) v.findViewById(R.id.ch_layout);
        mLockLayout = (LinearLayout) v.findViewById(R.id.lock_layout);
        mDragLayout = (LinearLayout) v.findViewById(R.id.drag_layout);
        mCenterContainer = (LinearLayout) v.findViewById(R.id.centerContainer);
        ch2IconView = (ImageView) v.findViewById(R.id.ch2_image);
        mFrameContainer = (FrameLayout) v.findViewById(R.id.frameContainer);

        // The anonymous listeners read deviceInfo and delegete through this reference when
        // clicked, so a recycled holder reports whichever device was bound most recently.
        MainItemViewHolder holder = this;

        mCenterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows whose serial is 0 ignore taps; deviceInfo must already be bound here or
                // this line dereferences null.
                if (holder.deviceInfo.getSerial() == 0) return;
                MainView.Callback delegete = holder.delegete.get();
                // editMode is the holder field, so selection is blocked for as long as the latest
                // bind was in edit mode.
                if (delegete != null && !editMode) {
                    delegete.onSelectDevice(holder.deviceInfo);
                }
            }
        });

        {
            mFabCheck = (CheckBox) v.findViewById(R.id.chk_favorite);
            mFabCheckContainer = (LinearLayout) v.findViewById(R.id.favoriteContainer);
            mFabCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainView.Callback delegete = holder.delegete.get();
                    if (delegete != null) {
                        delegete.onFavoriteDevice(holder.deviceInfo);
                        // The checkbox has already toggled itself by the time this runs; the
                        // container background is repainted from that new state, after the
                        // callback has been told.
                        updateFabCheck(mFabCheck.isChecked());
                    }
                }
            });
        }

    }

    /**
     * Every visibility, text and color is set explicitly in each branch because the holder is
     * reused for different devices, and any view left untouched would keep the previous device's
     * state.
     */
    public void updateValues(DeviceInfo deviceInfo, AppCompatActivity activity, boolean editMode) {
        this.deviceInfo = deviceInfo;
        this.editMode = editMode;
        long serial = deviceInfo.getSerial();
        // Decided from the serial number, separately from the type-based Bluetooth check used for
        // isNoData and the lock branch.
        boolean isBluetoothDevice = Stuff.isTR7wb(serial);
        int colorWarning = activity.getResources().getColor(R.color.dev_item_background_warning);
        int colorText = activity.getResources().getColor(R.color.basic_text_color);
        int colorSubText = activity.getResources().getColor(R.color.sub_text_color);
        // Whether this serial is registered for BLE in the app settings singleton; it drives the
        // on/off variants of the BLE, WSS, lock and battery icons below.
        final boolean isBleRegistered = AppSettingsEntity.get().isBleRegistered(deviceInfo.getSerial());
        /* Bluetooth未受信 */
        final boolean isNoData = deviceInfo.getType().isBluetoothDevice() && deviceInfo.getLastUpdateUnixtime() == 1;

        /** 画面切り替え */
        /* 通信データなし */
        if (deviceInfo.getType() == DeviceInfoType.Wss && !deviceInfo.hasWssSettings() || isNoData) {
            // INVISIBLE rather than GONE keeps the time label's space in the layout, while the
            // reading views collapse entirely.
            mBTimeView.setVisibility(View.INVISIBLE);
            ch1ValueView.setVisibility(View.GONE);
            ch1UnitView.setVisibility(View.GONE);
            ch2ValueView.setVisibility(View.GONE);
            ch2UnitView.setVisibility(View.GONE);
            // The BLE icon stays visible only for a Bluetooth device with no data, not for a WSS
            // device lacking settings.
            mBleView.setVisibility(isNoData ? View.VISIBLE : View.GONE);
            mWsView.setVisibility(View.GONE);
            mSecurityView.setVisibility(View.GONE);
            mBatteryView.setVisibility(View.GONE);
            mTempLayout.setVisibility(View.GONE);
            mLockLayout.setVisibility(View.GONE);
            itemView.setBackgroundColor(0xFFFFFFFF);
            serialView.setTextColor(colorSubText);
            // The logger name slot shows a fixed message at 10sp over two lines; the other
            // branches reset this to the name at 18sp on one line.
            loggerNameView.setText(activity.getString(R.string.home_no_device_info));
            loggerNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            loggerNameView.setLines(2);
            /* 通信データあり */
        } else {
            // Lock branch: a Bluetooth-type device that is locked and whose passcode has not been
            // unlocked shows the lock layout instead of readings.
            if (deviceInfo.getType().isBluetoothDevice() && deviceInfo.isBluetoothLock() && !deviceInfo.isBlePasscodeUnlocked()) {
                /* Bluetoothパスコードロック */
                /* Bluetooth日付・WSS */
                mBTimeView.setVisibility(View.VISIBLE);
                ch1ValueView.setVisibility(View.GONE);
                ch1UnitView.setVisibility(View.GONE);
                ch2ValueView.setVisibility(View.GONE);
                ch2UnitView.setVisibility(View.GONE);
                mBleView.setVisibility(View.VISIBLE);
                mWsView.setVisibility(deviceInfo.isWssRegistered() ? View.VISIBLE : View.GONE);
                mSecurityView.setVisibility(View.VISIBLE);
                mBatteryView.setVisibility(View.VISIBLE);
                mTempLayout.setVisibility(View.GONE);
                mLockLayout.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(0xFFFFFFFF);
                serialView.setTextColor(colorSubText);
                loggerNameView.setText(deviceInfo.getLoggerName());
                loggerNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                loggerNameView.setLines(1);
            } else {
                /* 通常表示 */
                /* Bluetooth日付・WSS */
                mBTimeView.setVisibility(View.VISIBLE);
                ch1ValueView.setVisibility(View.VISIBLE);
                ch1UnitView.setVisibility(View.VISIBLE);
                ch2ValueView.setVisibility(View.VISIBLE);
                ch2UnitView.setVisibility(View.VISIBLE);
                // File-type devices hide the BLE, WSS, lock and battery icons; BLE additionally
                // needs a Bluetooth serial and a BLE registration.
                mBleView.setVisibility(!isBluetoothDevice || deviceInfo.getType() == DeviceInfoType.File || !isBleRegistered ? View.GONE : View.VISIBLE);
                mWsView.setVisibility(!deviceInfo.isWssRegistered() || deviceInfo.getType() == DeviceInfoType.File ? View.GONE : View.VISIBLE);
                mSecurityView.setVisibility(!isBluetoothDevice || deviceInfo.getType() == DeviceInfoType.File ? View.GONE : View.VISIBLE);
                mBatteryView.setVisibility(deviceInfo.getType() == DeviceInfoType.File ? View.GONE : View.VISIBLE);
                mTempLayout.setVisibility(View.VISIBLE);
                mLockLayout.setVisibility(View.GONE);
                // A warning switches the row to the warning background and the serial text to the
                // main text color.
                itemView.setBackgroundColor(!deviceInfo.hasWarning() ? 0xFFFFFFFF : colorWarning);
                serialView.setTextColor(!deviceInfo.hasWarning() ? colorSubText : colorText);
                loggerNameView.setText(deviceInfo.getLoggerName());
                loggerNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                loggerNameView.setLines(1);
            }
        }

        // Placed after the branches so edit mode overrides their readings and lock layouts; only
        // favorites show the drag handle, and the others keep its space as INVISIBLE.
        if (editMode) {
            mTempLayout.setVisibility(View.GONE);
            mLockLayout.setVisibility(View.GONE);
            mDragLayout.setVisibility(deviceInfo.favorite ? View.VISIBLE : View.INVISIBLE);
        } else {
            mDragLayout.setVisibility(View.INVISIBLE);
        }
        mFabCheck.setEnabled(!editMode);

        updateTime();

        // Age check in seconds: 60*60*24*7 = 604800. A last update 8 days old (691200 s) gets 8sp,
        // while one 2 days old (172800 s) keeps 10sp.
        long unixtime = new java.util.Date().getTime() / 1000;
        final long unixtime_a = deviceInfo.getLastUpdateUnixtime();
        if (unixtime - unixtime_a > 60 * 60 * 24 * 7) {
            mBTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        } else {
            mBTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }

        // Cached here because updateFabCheck, called on the next step and from the favorite
        // listener, reads these fields.
        colorFabSelected = activity.getResources().getColor(R.color.fab_background_selected);
        colorFabNotSelected = activity.getResources().getColor(R.color.fab_background_not_selected);

        updateFabCheck(deviceInfo.favorite);

        {
            String strSerial = Stuff.toStr.serial(deviceInfo);
            serialView.setText(strSerial);
        }

        {
            String strGroupName = Stuff.toStr.groupName(deviceInfo);
            groupNameView.setText(strGroupName);
        }


        {
            int id_ble = (deviceInfo.isWithinBluetoothRange() ?
                    R.mipmap.ic_main_ble_on :
                    R.mipmap.ic_main_ble_off);
            mBleView.setImageResource(id_ble);
        }
        {
            // The WSS icon is "off" only for a BLE-registered Bluetooth-serial device that is out
            // of range. For example, in range, or not registered, gives "on".
            int id_ws = (!isBluetoothDevice || deviceInfo.isWithinBluetoothRange() || !isBleRegistered ?
                    R.mipmap.ic_main_wss_on :
                    R.mipmap.ic_main_wss_off);
            mWsView.setImageResource(id_ws);
        }
        {
            // Chooses locked or unlocked by the device's lock flag, and the on or off variant by
            // range or missing BLE registration.
            boolean onWss = (deviceInfo.isWithinBluetoothRange() || !isBleRegistered);
            int id_security;
            if (deviceInfo.isBluetoothLock()) {
                id_security = onWss ? R.mipmap.ic_main_lock_on : R.mipmap.ic_main_lock_off;
            } else {
                id_security = onWss ? R.mipmap.ic_main_unlock_on : R.mipmap.ic_main_unlock_off;
            }
            mSecurityView.setImageResource(id_security);
        }
        {
            boolean onWss = (!isBluetoothDevice || deviceInfo.isWithinBluetoothRange() || !isBleRegistered);
            int batteryLevel = deviceInfo.getBattery();
            int id_battery = R.mipmap.ic_main_battery1_on;
            // Levels 2 to 5 pick the matching icon in its on or off variant.
            switch (batteryLevel) {
                case 5:
                    id_battery = onWss ? R.mipmap.ic_main_battery5_on : R.mipmap.ic_main_battery5_off;
                    break;
                case 4:
                    id_battery = onWss ? R.mipmap.ic_main_battery4_on : R.mipmap.ic_main_battery4_off;
                    break;
                case 3:
                    id_battery = onWss ? R.mipmap.ic_main_battery3_on : R.mipmap.ic_main_battery3_off;
                    break;
                case 2:
                    id_battery = onWss ? R.mipmap.ic_main_battery2_on : R.mipmap.ic_main_battery2_off;
                    break;
                // Level 1 and any other value, such as 0, keep the level-1 "on" default set above
                // and switch to the level-1 "off" icon only when onWss is false.
                case 1:
                default:
                    if (!onWss) {
                        id_battery = R.mipmap.ic_main_battery1_off;
                    }
                    break;
            }
            mBatteryView.setImageResource(id_battery);
        }
        // The channel 2 icon is a thermometer for a temperature channel and the humidity icon for
        // any other type.
        ch2IconView.setImageResource((deviceInfo.ch2().getType().isTemperature()) ?
                R.mipmap.ic_main_temp :
                R.mipmap.ic_main_humid);
        ch1ValueView.setText(Stuff.toStr.chValue(deviceInfo.ch1()));
        ch1UnitView.setText(Stuff.toStr.chUnit(deviceInfo.ch1()));
        ch2ValueView.setText(Stuff.toStr.chValue(deviceInfo.ch2()));
        ch2UnitView.setText(Stuff.toStr.chUnit(deviceInfo.ch2()));
        // Both values share one size so the two channels line up, and a long reading on either
        // channel shrinks both.
        int size = getValueTextSize(Stuff.toStr.chValue(deviceInfo.ch1()),
                Stuff.toStr.chValue(deviceInfo.ch2()));
        ch1ValueView.setTextSize(size);
        ch2ValueView.setTextSize(size);
    }

    /**
     * Null checks let this run before the first bind or between binds without failing; it rewrites
     * only the relative-time text, not its size.
     */
    public void updateTime() {
        if (mBTimeView != null && deviceInfo != null) {
            mBTimeView.setText(AppCommon.Sa_ConvBeforeTimeStr(deviceInfo.getLastUpdateUnixtime()));
        }
    }

    /**
     * Sets the checkbox state without notifying the callback; colors are 0 until updateValues has
     * run once.
     */
    public void updateFabCheck(boolean checked) {
        mFabCheck.setChecked(checked);
        mFabCheckContainer.setBackgroundColor((checked) ? colorFabSelected : colorFabNotSelected);
    }

    /**
     * Uses the longer of the two strings: "-12.3" and "45.0" give 5, so 22; "1234.5" gives 6, so
     * 18. A null on either side counts as length 0, so 22.
     */
    private int getValueTextSize(String text1, String text2) {
        int length = 0;

        if (text1 != null && text2 != null) {
            length = Math.max(text1.length(), text2.length());
        }
        if (length >= 6) return 18;
        return 22;
    }
}
