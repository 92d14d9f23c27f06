/*
 * Keeps one in-memory DeviceInfo per device serial and fills its per-source parts from Realm rows
 * or live objects: WSS data, saved BLE or LAN info, record files and live Bluetooth
 * advertisements. load() rebuilds the whole map from Realm. Each update overload finds or creates
 * the entry by serial, sets one part and then calls updateTarget on it. Bluetooth parts carry a
 * life counter that update(BleDevice7wb) resets and decrementBluetoothLife counts down to report
 * lost devices. Favorite and delete calls change both Realm, through App.doc, and the map, so the
 * two stay in step.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.com_ble.BleDevice7wb;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetLastUploadInfoResult;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.db.Wf7DeviceInfoEntity;
import com.lansatec.android.tdthermo.db.WssCurrentEntity;
import com.lansatec.android.tdthermo.exception.WssException;
import com.lansatec.android.tdthermo.utility.Action;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoManager
{
    /**
     * Map from serial to device entry. A serial gets at most one entry, created lazily by
     * getOrCreateDeviceInfo; no method here removes an entry, and delete() only clears it.
     */
    HashMap< Long, DeviceInfo > deviceInfos = new HashMap<>();


    public void load()
    {
        // Clearing first drops entries for devices whose rows are gone. loadFavorite must run last
        // because it only flags entries that the three loaders before it created.
        deviceInfos.clear();

        loadWss();
        loadCom();
        loadFile();
        loadFavorite();
    }


    private void
    loadWss()
    {
        //
        // TODO: 対象レコードが無ければの処理が必要かも. 多分呼び出し元に入れるべきだと思う.
        //

        //
        // Realmの各Entityから内部値を更新する.
        //
        RealmResults< WssCurrentEntity > rows = App.realm
            .where( WssCurrentEntity.class )
            .findAll();

        // Each row is copied out of Realm with copyFromRealm, so the kept entity is an unmanaged
        // object. A row whose update throws WssException is logged and skipped, and the remaining
        // rows still load.
        for ( WssCurrentEntity row : rows )
        {
            try
            {
                WssCurrentEntity detached = App.realm.copyFromRealm( row );
                detached.update( true );
                this.update( detached );
            }
            catch ( WssException e )
            {
                e.printStackTrace();
            }
        }
    }


    private void
    loadCom()
    {
        RealmResults< Wf7DeviceInfoEntity > rows = App.realm
            .where( Wf7DeviceInfoEntity.class )
            .findAll();

        // The rows are detached copies, so the in-memory device data does not follow later changes
        // to the Realm rows.
        for ( Wf7DeviceInfoEntity row : rows )
            this.update( App.realm.copyFromRealm( row ) );
    }


    private void
    loadFile()
    {
        //
        // TODO:
        //   対象レコードが無ければの処理が必要かも. 多分呼び出し元に入れるべきだと思う.
        //

        //
        // 0. Realmから列挙し、Entityから内部値を更新する.
        //
        RealmResults< RecordFileEntity >
        distincted = App.realm
            .where ( RecordFileEntity.class )
            .distinct( "serial" )
            .findAll();

        // One pass per distinct serial, then the row with the highest id for that serial is taken.
        // With ids 4, 9 and 7 for one serial, only row 9 is applied. This row is the managed Realm
        // result, not a copy.
        for ( RecordFileEntity h : distincted )
        {
            RecordFileEntity row = App.realm
                .where ( RecordFileEntity.class )
                .equalTo ( "serial", h.serial )
                .sort( "id", Sort.DESCENDING )
                .findFirst();
            this.update( row );
        } // end for
    } // end loadFile


    private void
    loadFavorite()
    {
        //
        // DeviceInfo.favarite更新.
        //
        RealmList< Long > serials = AppSettingsEntity.get().favoriteDeviceSerials;

        // A favorite serial with no loaded entry is skipped, so no DeviceInfo is created for it
        // here.
        for ( Long s : serials )
        {
            DeviceInfo di = deviceInfos.get( s );
            if ( null == di )
                continue;

            di.favorite = true;
        }
    } // end loadFavorite


    public DeviceInfo
    getOrCreateDeviceInfo( long serial )
    {
        // Never returns null: an unknown serial gets an empty DeviceInfo, which is added to the
        // map.
        DeviceInfo di = deviceInfos.get( serial );
        if ( null == di )
        {
            di = new DeviceInfo();
            deviceInfos.put( serial, di );
        }

        return di;
    }


    public DeviceInfo
    update( RecordFileEntity newValue )
    {
        DeviceInfo di = getOrCreateDeviceInfo( newValue.serial );
        // An existing file part is reused through set(); otherwise a new one is built from the
        // row.
        if ( null != di.file )
            di.file.set( newValue );
        else
            di.file = new DeviceInfoFile( newValue );
        di.updateTarget();
        return di;
    }


    public DeviceInfo
    update( WssCurrentEntity newValue )
    {
        DeviceInfo di = getOrCreateDeviceInfo( newValue.getSerial() );

        // The WSS part is created only once; later calls only replace its current entity.
        if ( null == di.wss )
            di.wss = new DeviceInfoWss();
        di.wss.setCurrent( newValue );
        di.updateTarget();
        return di;
    }

    public DeviceInfo
    update( BleDevice7wb newValue )
    {
        DeviceInfo di = getOrCreateDeviceInfo( newValue.getSerial() );

        if ( null == di.ble )
            di.ble = DeviceInfoBleFactory.createDeviceInfoBle( newValue.getSerial() );

        di.ble.setBleDevice( newValue );
        // Each advertisement resets the life to 3, so a device is reported lost after three
        // decrementBluetoothLife calls with no new advertisement.
        di.ble.bleLife = 3;
        di.updateTarget();
        return di;
    }


    public ArrayList<Long>
    decrementBluetoothLife( boolean isForce )
    {
        ArrayList<Long> list = new ArrayList<>();

        for ( DeviceInfo di : deviceInfos.values() )
        {
            if ( null == di.ble )
                continue;

            // isForce drops the life straight to 0.
            di.ble.bleLife =
                ( isForce
                    ? 0
                    : di.ble.bleLife - 1
                );

            // Only an entry whose life is exactly 0 after this step is reported; one already below
            // 0 was reported on an earlier pass and is skipped. Example: life 3 with no
            // advertisements becomes 2, then 1, then 0 and is listed on the third call; the fourth
            // call makes it -1 and it is not listed again. A forced call lists every entry that
            // has a ble part.
            if ( 0 < di.ble.bleLife )
                continue;

            if ( 0 != di.ble.bleLife )
                continue;

            list.add( di.getSerial() );
        }

        return list;
    } // end decrementBluetoothLife


    public void
    closeAllDeviceInfoBle()
    {
        for ( DeviceInfo di : deviceInfos.values() )
        {
            if ( null == di.ble )
                continue;

            // Only open ble parts are closed; the parts themselves stay in their entries.
            if ( Action.isOpen ( di.ble ) )
                Action.close ( di.ble );
        }
    } // end closeAllDeviceInfoBle


    public DeviceInfo
    update( Wf7DeviceInfoEntity row )
    {
        DeviceInfo di = getOrCreateDeviceInfo( row.serial );

        DeviceInfoCom target = new DeviceInfoCom();

        // Both Bluetooth type codes share the ble part, and an empty uuid makes the factory build
        // the empty form of it. For a type code other than these and Lan, target stays a new
        // DeviceInfoCom that is not stored in di.
        if ( row.deviceInfoType == DeviceInfoType.Ble.getValue() ||
            row.deviceInfoType == DeviceInfoType.Ble7xA.getValue() )
        {
            if ( null == di.ble )
            {
                if ( row.uuid.isEmpty() )
                    di.ble = DeviceInfoBleFactory.createDeviceInfoBleEmpty( row.serial );
                else
                    di.ble = DeviceInfoBleFactory.createDeviceInfoBle( row.serial );
            }

            target = di.ble;

            //
            // BLE広告を未受信の間は、保存済みの値をキャッシュとして使う.
            //
            if ( ( 0 != row.manufactureUnixtime )
            && ( null == di.ble.getBleDevice() ) )
            {
                DeviceInfoBle.BleCache cache = new DeviceInfoBle.BleCache();
                cache.localName = row.localname;
                cache.setManufactureUnixtime( row.manufactureUnixtime );
                cache.setManufactureData( row.manufactureData );
                di.ble.setBleCache( cache );
            }

            di.ble.setPasscode( row.blePasscode );
        }
        else
        if ( row.deviceInfoType == DeviceInfoType.Lan.getValue() )
        {
            if ( null == di.lan )
                di.lan = new DeviceInfoLan();
            target = di.lan;
        }


        // A Ble7xA part gets the 7xA form of the saved settings, and every other target gets the
        // plain form. A missing settings or current entity sets null.
        if ( DeviceInfoType.Ble7xA == target.getType() && target instanceof DeviceInfoBle7xA )
            ( (DeviceInfoBle7xA) target ).setSettingsResult7xA
                ( ( null != row.settingsEntity ) ? row.settingsEntity.toResult7xA() : null );
        else
            target.setSettingsResult
                ( ( null != row.settingsEntity ) ? row.settingsEntity.toResult() : null );
        target.setCurrentResult ( ( null != row.currentEntity ) ? row.currentEntity.toResult() : null );

        target.macAddr = row.macAddr;
        target.uploadSendTo = row.uploadSendTo;

        // Only an 8-byte saved upload record is used; null or any other length keeps the previous
        // lastUploadInfo. The clone keeps the result from sharing the row's array.
        if ( row.uploadLastInfo != null && row.uploadLastInfo.length == 8 )
            target.lastUploadInfo = new ScmdWf7GetLastUploadInfoResult ( row.uploadLastInfo.clone () );

        di.updateTarget();
        return di;
    } // end update


    public DeviceInfo
    update( DeviceInfoCom newValue )
    {
        DeviceInfo di = getOrCreateDeviceInfo( newValue.getSerial() );
        DeviceInfoCom target = new DeviceInfoCom();

        // Any type other than Ble, Ble7xA or Lan returns the entry unchanged, without calling
        // updateTarget.
        switch ( newValue.getType() )
        {
            case Ble7xA:
            case Ble:
                if ( null == di.ble )
                {
                    // When the incoming object is the empty Bluetooth form, the stored part is
                    // built in the empty form too.
                    if ( newValue instanceof DeviceInfoBleEmpty )
                        di.ble = DeviceInfoBleFactory.createDeviceInfoBleEmpty( newValue.getSerial() );
                    else
                        di.ble = DeviceInfoBleFactory.createDeviceInfoBle( newValue.getSerial() );
                }
                target = di.ble;
                break;

            case Lan:
                if ( null == di.lan )
                    di.lan = new DeviceInfoLan();

                //
                // LanDeviceを更新.
                //
                if ( di.lan != newValue && newValue instanceof DeviceInfoLan )
                {
                    DeviceInfoLan lan = (DeviceInfoLan) newValue;
                    di.lan.setLanDevice( lan.getLanDevice() );
                }

                target = di.lan;
                break;

            default:
                return di;
        }


        // When the caller passes the stored part itself there is nothing to copy. Otherwise the
        // settings, current result, MAC, upload fields and all three proxy pairs are copied onto
        // the stored part.
        if ( target != newValue )
        {
            target.setSettingsResult( newValue.getSettingsResult() );
            target.setCurrentResult ( newValue.getCurrentResult () );

            target.macAddr          = newValue.macAddr;
            target.uploadSendTo     = newValue.uploadSendTo;
            target.lastUploadInfo   = newValue.lastUploadInfo;

            target.proxyName1 = newValue.proxyName1;
            target.proxyPort1 = newValue.proxyPort1;
            target.proxyName2 = newValue.proxyName2;
            target.proxyPort2 = newValue.proxyPort2;
            target.proxyName3 = newValue.proxyName3;
            target.proxyPort3 = newValue.proxyPort3;
        }

        di.updateTarget();
        return di;
    } // update


    public void
    assign( ArrayList< WssCurrentEntity > list )
    {
        //
        // Realm上のWSS情報を置き換える.
        //
        this.deleteAllDeviceInfoWss();
        App.doc( () -> App.realm.insert( list ) );

        //
        // メモリ上の更新.
        //
        for ( WssCurrentEntity wss : list )
            this.update( wss );
    } // end assign


    public void
    deleteDiWss( long di_serial )
    {
        App.doc( () ->
        {
            // Only the first row with this serial is deleted.
            final long serial = di_serial;

            WssCurrentEntity w = App.realm
                .where( WssCurrentEntity.class )
                .equalTo( "serial", serial )
                .findFirst();
            if ( null != w )
                w.deleteFromRealm();
        } );

        // An unknown serial leaves the map untouched, and no entry is created.
        DeviceInfo di = get( di_serial );
        if ( null != di )
        {
            di.wss = null;
            di.updateTarget();
        }
    } // end deleteDiWss


    public void
    deleteAllDeviceInfoWss()
    {
        App.doc( () ->
        {
            RealmResults< WssCurrentEntity > wss = App.realm
                .where( WssCurrentEntity.class )
                .findAll();

            if ( ! wss.isEmpty() )
                wss.deleteAllFromRealm();
        } );


        ArrayList< DeviceInfo > DiWssList = new ArrayList<>();


        // Only entries that had a WSS part are recomputed with updateTarget.
        for ( DeviceInfo di : deviceInfos.values() )
        {
            if ( null != di.wss )
            {
                di.wss = null;
                di.updateTarget();
            }
        }
    } // end deleteAllDeviceInfoWss


    public ArrayList< Long >
    getDeviceInfoSerials( DeviceInfoType type )
    {
        // Order follows the HashMap, so it is not stable between calls; each entry's getType
        // result is compared with type.
        ArrayList< Long > serials = new ArrayList<>();

        for ( DeviceInfo di : deviceInfos.values() )
        {
            if ( di.getType() == type )
                serials.add( di.getSerial() );
        }

        return serials;
    } // end getDeviceInfoSerials


    public ArrayList< DeviceInfo >
    getDeviceInfos()
    {
        // The list is new, but it holds the same DeviceInfo objects as the map, so changes to them
        // show in the manager.
        ArrayList< DeviceInfo > list = new ArrayList<>();

        for ( DeviceInfo di : deviceInfos.values() )
            list.add( di );

        return list;
    } // end getDeviceInfos


    public DeviceInfo
    get( long serial )
    {
        // Returns null for an unknown serial, unlike getOrCreateDeviceInfo.
        return deviceInfos.get( serial );
    }

    public void appendFavorite ( long serial )
    {
        RealmList < Long > serials = AppSettingsEntity.get().favoriteDeviceSerials;

        // A serial that is already listed makes this a no-op, so this method adds no duplicates.
        // Otherwise the serial is appended, and the entry's ble part, if there is one, is stored
        // as a Wf7DeviceInfoEntity through upsert.
        for ( Long s : serials )
            if ( s == serial )
                return;

        App.doc ( () -> serials.add( serial ) );

        DeviceInfo di = get ( serial );

        if ( null != di && null != di.ble )
            Wf7DeviceInfoEntity.upsert ( di.ble );
    } // end appendFavorite


    public void
    removeFavorite( long serial )
    {
        RealmList< Long > serials = AppSettingsEntity.get().favoriteDeviceSerials;

        // Only the first match is removed; a serial that is not listed returns without further
        // work.
        int index = -1;
        for ( int i = 0; i < serials.size(); i++ )
        {
            if ( serials.get( i ) == serial )
            {
                index = i;
                break;
            }
        }

        if ( index < 0 )
            return;

        final int index_ = index;
        App.doc( () -> serials.remove( index_ ) );


        DeviceInfo di = get( serial );

        if ( null != di )
        {
            if ( null != di.ble )
            {
                // The stored device row for this serial and type is deleted only when the ble part
                // holds no settings result.
                if ( null == di.ble.getSettingsResult () )
                {
                    Wf7DeviceInfoEntity cached = App.realm
                        .where ( Wf7DeviceInfoEntity.class )
                        .equalTo ( "serial", di.getSerial () )
                        .equalTo ( "deviceInfoType", di.getType ().getValue () )
                        .findFirst ();

                    if ( null != cached )
                        App.doc ( () -> cached.deleteFromRealm () );
                }
            } // end di.ble
        } // end di
    } // end removeFavorite


    public void setFavoriteSerials( ArrayList< Long > serials_ )
    {
        RealmList< Long > serials = AppSettingsEntity.get().favoriteDeviceSerials;

        //
        // 変更がある時だけ置き換え。
        //
        boolean isChange = (serials.size() != serials_.size());

        if ( !isChange )
        {
            for ( int i = 0; i < serials_.size(); i++ )
            {
                if ( serials.get( i ).longValue() != serials_.get( i ).longValue() )
                {
                    isChange = true;
                    break;
                }
            }
        }

        if ( isChange )
            App.doc( () ->
            {
                serials.clear();
                serials.addAll( serials_ );
            } );
    } // end setFavoriteSerials


    public boolean
    hasWarning()
    {
        // Stops at the first entry with a warning; an empty map gives false.
        for ( Map.Entry< Long, DeviceInfo > e : deviceInfos.entrySet() )
            if ( e.getValue().hasWarning() )
                return true;

        return false;
    } // end hasWarning


    public void
    delete( DeviceInfo di )
    {
        long serial = di.getSerial();

        // WSS data goes first; the record file rows and stored device rows for this serial are
        // then deleted in one App.doc call, which is skipped when both result sets are empty.
        deleteDiWss( serial );

        Realm r = App.realm;

        final RealmResults< RecordFileEntity > results = r
            .where( RecordFileEntity.class )
            .equalTo( "serial", serial )
            .findAll();

        final RealmResults< Wf7DeviceInfoEntity > results2 = r
            .where( Wf7DeviceInfoEntity.class )
            .equalTo( "serial", serial )
            .findAll();

        if ( !( results.isEmpty() && results2.isEmpty() ) )
            App.doc( () ->
            {
                if ( ! results.isEmpty() )
                    results.deleteAllFromRealm();

                if ( ! results2.isEmpty() )
                    results2.deleteAllFromRealm();
            } );

        // The entry stays in the map and is only cleared. removeFavorite runs last, after the
        // device rows are already gone.
        DeviceInfo DiWssTemp = deviceInfos.get( serial );

        if ( DiWssTemp != null )
            if ( ! DiWssTemp.isEmpty() )
                DiWssTemp.clear();

        removeFavorite( serial );
    } // end delete


}
