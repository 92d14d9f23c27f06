/*
 * Runs the device-menu communication jobs and saves downloaded records for DeviceMenuActivity. The
 * public dispatchers switch on IDeviceInfo.getType() and cast to the matching transport overload.
 * Each download body goes to Action.exec with the stored callback and reports through the emitter:
 * GetRecordStart, then zero or more GetRecordProgress states, then GetRecordComplete and
 * onComplete, or onError on failure. Saving turns the device's current record data into a
 * RecordFileEntity, writes a .trz file for the Ble, Lan and Ble7xA types, inserts the entity into
 * realm, updates App.diMgr and finally reports onShowSaveSuccess.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.db.WssRecordEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.exception.FileListException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.model.DeviceInfoBle;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.DeviceInfoCom;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.DeviceInfoWss;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.CreateTRZ;

import java.util.ArrayList;

public class DeviceMenuAction {
    /**
     * Receiver handed to every Action.exec call here and to onShowSaveSuccess; the package-private
     * constructor sets it, and DeviceMenuActivity passes itself.
     */
    private Callback callback;

    DeviceMenuAction(Callback callback) {
        this.callback = callback;
    }

    /**
     * Despite its name, this entry point serves every transport: it casts di to the class for its
     * type and starts that download. The Wss case calls the DeviceInfoWss overload below, not this
     * method again, because the cast argument selects the more specific signature. Any type not
     * listed starts nothing and emits no state.
     */
    public void getPendingAndRecordDataWss(IDeviceInfo di, int getRecordCount) {
        switch (di.getType()) {
            case Ble:
                getRecordDataBle((DeviceInfoBle) di, getRecordCount);
                break;
            case Lan:
                getRecordDataLan((DeviceInfoLan) di, getRecordCount);
                break;
            case Wss:
                getPendingAndRecordDataWss((DeviceInfoWss) di, getRecordCount);
                break;
            case Ble7xA:
                getRecordDataBle7xA((DeviceInfoBle7xA) di, getRecordCount);
                break;
            default:
                break;
        }
    }

    public void getRecordDataBle(DeviceInfoBle diBle, int getRecordCount) {
        Action.exec(callback, emitter -> {
            try {
                // GetRecordStart is emitted before the connection is opened, so the activity marks
                // itself as downloading even if Action.open then throws.
                emitter.onNext(new ComState(ComState.State.GetRecordStart));
                Action.open(diBle, emitter);
                // Each result that Action.getRecord reports is forwarded as a GetRecordProgress
                // state carrying the ScmdWf7GetRecordResult. GetRecordComplete follows only if
                // getRecord returns without an ActionException.
                Action.getRecord(diBle, getRecordCount, new Action.GetRecordProgress2() {
                    @Override
                    public void accept(ScmdWf7GetRecordResult data) {
                        emitter.onNext(new ComState(ComState.State.GetRecordProgress, data));
                    }
                });
                emitter.onNext(new ComState(ComState.State.GetRecordComplete));
                emitter.onComplete();
            } catch (ActionException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Follows the same sequence as getRecordDataBle, except that it waits through
     * Action.onDelaySuccess(100L) after opening and reads with getRecord7xA.
     */
    public void getRecordDataBle7xA(DeviceInfoBle7xA diBle, int getRecordCount) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(new ComState(ComState.State.GetRecordStart));
                Action.open(diBle, emitter);
                Action.onDelaySuccess(100L);
                Action.getRecord7xA(diBle, getRecordCount, new Action.GetRecordProgress2() {
                    @Override
                    public void accept(ScmdWf7GetRecordResult data) {
                        emitter.onNext(new ComState(ComState.State.GetRecordProgress, data));
                    }
                });
                emitter.onNext(new ComState(ComState.State.GetRecordComplete));
                emitter.onComplete();
            } catch (ActionException e) {
                emitter.onError(e);
            }
        });
    }

    public void getRecordDataLan(DeviceInfoLan diLan, int getRecordCount) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(new ComState(ComState.State.GetRecordStart));
                Action.open(diLan, emitter);
                Action.getRecord(diLan, getRecordCount, new Action.GetRecordProgress2() {
                    @Override
                    public void accept(ScmdWf7GetRecordResult data) {
                        emitter.onNext(new ComState(ComState.State.GetRecordProgress, data));
                    }
                });
                emitter.onNext(new ComState(ComState.State.GetRecordComplete));
                emitter.onComplete();
            } catch (ActionException e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * The Wss download never calls Action.open. It first fetches pending data, but only when
     * hasWssPending() is true. The record callback then supplies a progress value and a
     * WssRecordEntity list, and both go into the GetRecordProgress state.
     */
    public void getPendingAndRecordDataWss(DeviceInfoWss diWss, int getRecordCount) {
        Action.exec(callback, emitter -> {
            try {
                emitter.onNext(new ComState(ComState.State.GetRecordStart));
                if (diWss.hasWssPending()) {
                    Action.getPending(diWss);
                }
                Action.getRecord(diWss, getRecordCount, new Action.GetRecordWssProgress() {
                    @Override
                    public void accept(double progress, ArrayList<WssRecordEntity> data) {
                        emitter.onNext(new ComState(ComState.State.GetRecordProgress, data, progress));
                    }
                });
                emitter.onNext(new ComState(ComState.State.GetRecordComplete));
                emitter.onComplete();
            } catch (ActionException e) {
                emitter.onError(e);
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Only Lan gets an explicit close. Ble is listed but does nothing, and every other type falls
     * to default and also does nothing.
     */
    public void closeCom(IDeviceInfo di) {
        switch (di.getType()) {
            case Ble:
                break;

            case Lan:
                closeLan((DeviceInfoLan) di);
                break;

            default:
                break;
        }
    }

    public void closeLan(DeviceInfoLan diLan) {
        // LanBegin and LanEnd bracket Action.close. DeviceMenuActivity.onChangeState finishes the
        // activity on LanEnd, so that state must stay after the close.
        Action.exec(callback, emitter -> {
            emitter.onNext(new ComState(ComState.State.LanBegin));
            Action.close(diLan);
            emitter.onNext(new ComState(ComState.State.LanEnd));
            emitter.onComplete();
        });
    }

    /**
     * Ble, Lan and Ble7xA share the file-writing overload through DeviceInfoCom, while Wss saves
     * to realm only. Other types save nothing and get no success callback.
     */
    public void saveRecordData(IDeviceInfo di, String author, Context context) throws FileListException {
        switch (di.getType()) {
            case Ble:
                saveRecordData((DeviceInfoCom) di, author, context);
                break;
            case Lan:
                saveRecordData((DeviceInfoCom) di, author, context);
                break;
            case Wss:
                saveRecordData((DeviceInfoWss) di);
                break;
            case Ble7xA:
                saveRecordData((DeviceInfoCom) di, author, context);
                break;
            default:
                break;
        }
    }

    private void saveRecordData(DeviceInfoCom diCom, String author, Context context) throws FileListException {
        // With no downloaded data this returns silently: no file, no realm row and no success
        // callback.
        if (diCom.recordResult == null)
            return;

        RecordFileEntity entity = RecordFileEntity.createEntity(diCom, diCom.recordResult);

        CreateTRZ trz = new CreateTRZ(entity, author);
        String trzString = trz.getTRZ().toString();

        // Writes the text as UTF-8 to <external files dir>/TR7wf/<trz.getFileName()>.trz. A
        // nonzero return throws before the realm insert, so no row is created for a failed file.
        int ret = AppCommon.Sa_MakeTextFile(
                context.getExternalFilesDir(null) + "/TR7wf/" + trz.getFileName() + ".trz"
                , trzString, "UTF-8");

        if (ret != 0) {
            throw FileListException.create(-10);
        }

        // realmに登録・保存
        App.doc(() -> {
            entity.realmSet$id(RecordFileEntity.createNewID());
            App.realm.insert(entity);
        });

        // 端末リストを更新
        App.diMgr.update(entity);

        callback.onShowSaveSuccess(entity);
    }

    /**
     * The Wss path does the same realm insert, device-list update and callback, but builds the
     * entity from diWss.records and writes no .trz file. It returns silently when records is null.
     */
    public void saveRecordData(DeviceInfoWss diWss) {
        if (diWss.records == null)
            return;
        RecordFileEntity entity = RecordFileEntity.createEntity(diWss, diWss.records);
        // realmに登録・保存
        App.doc(() -> {
            entity.realmSet$id(RecordFileEntity.createNewID());
            App.realm.insert(entity);
        });

        // 端末リストを更新
        App.diMgr.update(entity);

        callback.onShowSaveSuccess(entity);
    }

    /**
     * Adds the save notification to the communication callbacks that Action.exec is given.
     */
    public interface Callback extends Action.CommunicationCallback {
        void onShowSaveSuccess(RecordFileEntity file);
    }
}
