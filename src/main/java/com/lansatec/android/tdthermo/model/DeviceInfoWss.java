/*
 * Presents a WSS-registered device through IDeviceInfo and IVaccineMode, answering almost every
 * query from the WssCurrentEntity set by setCurrent. Nullable fields of that entity read as 0 when
 * missing. Bluetooth, LAN and favorite queries get fixed answers, because this part carries no
 * such data. Channel and upload views are helper objects built once, each holding this instance.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.db.WssCurrentEntity;
import com.lansatec.android.tdthermo.db.WssPendingEntity;
import com.lansatec.android.tdthermo.db.WssRecordEntity;
import com.lansatec.android.tdthermo.db.WssWarningHistoryEntity;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;

public class
DeviceInfoWss
implements IDeviceInfo, IVaccineMode
{
    public ArrayList< WssRecordEntity > records;

    public long      lastUpdateUnixtime = 0;

    /**
     * Starts as an empty entity so the getters work before setCurrent. setCurrent must not be
     * given null, because it reads from the new value at once.
     */
    private WssCurrentEntity current = new WssCurrentEntity();

    private WssPendingEntity pending = new WssPendingEntity();


    private ArrayList< WssWarningHistoryEntity > warningHistory
        = new ArrayList<>();


    /**
     * Index 0 and 1 select the channel.
     */
    private DeviceChWss ch1 = new DeviceChWss ( this, 0 );
    private DeviceChWss ch2 = new DeviceChWss ( this, 1 );

    private DeviceUploadWss upload = new DeviceUploadWss ( this );


    //region Properties

    public void
    setCurrent ( WssCurrentEntity newValue )
    {
        this.current = newValue;
        // The update time is copied when the entity is set, so later edits to the entity's own
        // field do not change it.
        this.lastUpdateUnixtime = this.current.lastUpdateUnixtime;
    }

    public WssCurrentEntity
    getCurrent()
    { return this.current; }


    public void
    setPending( WssPendingEntity newValue )
    {
        // Null is replaced by an empty entity, so getPending never returns null.
        this.pending = ( null != newValue )
            ? newValue
            : new WssPendingEntity();
    }

    public WssPendingEntity
    getPending()
    { return this.pending; }


    public void
    setWarningHistory ( ArrayList< WssWarningHistoryEntity > newValue )
    { this.warningHistory = newValue; }

    public ArrayList< WssWarningHistoryEntity >
    getWarningHistory() { return warningHistory; }


    public long
    getFirstDataUnixtime()
    {
        return ( null != current.firstDataUnixtime )
            ? current.firstDataUnixtime
            : 0;
    }


    //endregion Properties


    //region IDeviceInfo

    @Override
    public long getLastUpdateUnixtime()
    { return lastUpdateUnixtime; }

    @Override
    public DeviceInfoType getType()
    { return DeviceInfoType.Wss; }

    @Override
    public long
    getSerial()
    { return current.getSerial(); }

    @Override
    public String
    getModel()
    { return Stuff.toStr.model( current.getSerial() ); }

    @Override
    public int
    getFirmVer()
    { return current.firmVer; }

    @Override
    public String
    getLoggerName()
    { return current.loggerName; }

    @Override
    public String
    getGroupName()
    { return current.groupName; }

    @Override
    public boolean
    isRecModeEndless()
    { return current.recModeEndless; }

    @Override
    public int
    getRecIntervalSec()
    { return ( null != current.recIntervalSec ) ? current.recIntervalSec : 0; }

    @Override
    public int
    getRecState()
    { return ( null != current.recState ) ? current.recState : 0; }

    @Override
    public IDeviceCh
    ch1()
    { return ch1; }

    @Override
    public IDeviceCh
    ch2()
    { return ch2; }

    @Override
    public boolean
    hasThermocoupleSensor()
    { return Stuff.hasThermocoupleSensor( current.getSerial() ); }

    @Override
    public boolean
    isCelsiusMode()
    { return ( current.ch1Type == TdChType.CELSIUS ); }

    @Override
    public IDeviceUpload uploadInfo()
    { return upload; }

    /**
     * Each call returns a new empty WLAN object.
     */
    @Override
    public IDeviceWlan wlan1 ()
    { return new DeviceWlanEmpty (); }

    @Override
    public IDeviceWlan wlan2 ()
    { return new DeviceWlanEmpty (); }

    @Override
    public IDeviceWlan wlan3 ()
    { return new DeviceWlanEmpty (); }

    @Override
    public int
    getTimeDiffSec()
    { return current.timeDiffSec; }

    @Override
    public boolean
    isDst()
    { return current.isDst; }

    @Override
    public int
    getDstBiasSec()
    { return current.dstBiasSec; }

    /**
     * Example: timeDiffSec 32400 with DST on and dstBiasSec 3600 gives 36000; with DST off the
     * bias is ignored and 32400 is returned.
     */
    @Override
    public long
    getSecToLocaltime()
    { return getTimeDiffSec() + ( isDst() ? getDstBiasSec() : 0 ); }

    @Override
    public long
    getLastDataUnixtime()
    { return ( null != current.lastDataUnixtime ) ? current.lastDataUnixtime : 0; }

    @Override
    public int
    getBattery()
    { return current.battery; }

    @Override
    public boolean
    isWarnBatteryEnable()
    { return current.isWarnBatteryEnable; }

    @Override
    public boolean
    hasWssSettings()
    { return current.hasSettings(); }

    @Override
    public boolean
    hasWssPending()
    { return current.pendingSettings; }

    @Override
    public boolean
    hasWarning()
    {
        // Warns when either channel has a non-zero warning state, or when battery warnings are on
        // and the battery level is 1 or lower. A null channel state counts as no warning.
        return ( ( null != current.ch1WarningState )
            && ( 0 != current.ch1WarningState ) )

        || ( ( null != current.ch2WarningState )
            && ( 0 != current.ch2WarningState ) )

        || ( isWarnBatteryEnable()
            && ( current.battery <= 1 ) );
    }

    /**
     * The methods from here to the end of the interface return fixed values and do not read the
     * current entity.
     */
    @Override
    public int
    getBleVer()
    { return 0; }

    @Override
    public int
    getLcd()
    { return 0; }

    @Override
    public String
    getMacAddr()
    { return ""; }

    @Override
    public long
    getPasscode()
    { return 0; }

    @Override
    public boolean
    isBlePasscodeUnlocked()
    { return false; }

    @Override
    public boolean
    isBluetoothLock()
    { return false; }

    @Override
    public boolean
    isFavorite()
    { return false; }

    @Override
    public boolean
    isUploadEnable()
    { return true; }

    @Override
    public boolean
    isWithinBluetoothRange()
    { return false; }

    @Override
    public boolean
    isWssRegistered()
    { return true; }


    //endregion IDeviceInfo


    //region IVaccineMode

    //
    // シリアル番号から求めた機種種別でワクチンモード対応を判定する.
    //
    @Override
    public boolean
    isSupportVaccineMode()
    {
        int     deviceType      = 0;
        // Only the two type codes 29 and 31 support it.
        deviceType = AppCommon.Sa_Get_DeviceType ( current.getSerial() );

        return ( 29 == deviceType )
            || ( 31 == deviceType )
            ;
    } // end isSupportVaccineMode


    @Override
    public RecOperationMode
    getRecOperationMode()
    {
        // An unsupported device is always Normal; otherwise the mode is built from the current
        // entity's warningCondition.
        if ( ! isSupportVaccineMode () )
            return RecOperationMode.Normal;

        return RecOperationMode.makeFrom( getCurrent ().warningCondition );
    }

    //endregion IVaccineMode


    //region Unique

    public Boolean
    isWarningFlagV2()
    {
        return Stuff.isWarningFlagV2( getSerial() );
    }


    //endregion Unique


}
