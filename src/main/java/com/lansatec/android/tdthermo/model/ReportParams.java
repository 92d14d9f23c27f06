/*
 * Holds the per-serial report options (title and channel table/chart flags), loads them from
 * ReportInfoEntity on construction and writes them back through save. toJson merges these options
 * with time-zone data and values from a record file's header into one JSON object for report
 * generation. The setters keep at least one channel enabled and switch table and chart together.
 */
package com.lansatec.android.tdthermo.model;

import com.google.gson.JsonObject;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult;
import com.lansatec.android.tdthermo.com_ble.ScmdWf7GetRecordResult7xA;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.db.ReportInfoEntity;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.Date;
import java.util.TimeZone;

public class ReportParams {
    public long serial = 0;   // 対象のシリアル
    public String title = "";     // タイトル (※ HTMLパラメータ)
    public Boolean reportCh1Table = true;
    public Boolean reportCh1Chart = true;  // 現在はtable＋chartセットで利用
    public Boolean reportCh2Table = true;
    public Boolean reportCh2Chart = true;  // 現在はtable＋chartセットで利用
    public String fileName = "";  // 保存するファイル名

    public ReportParams(long serial) {
        this.serial = serial;
        load();
    }

    public Boolean isEnableCh1() { return reportCh1Table; }
    public Boolean isEnableCh2() { return reportCh2Table; }
    public void setIsEnableCh1(Boolean isEnable) {
        // Disabling is refused when the other channel is already off; e.g. with both on,
        // setIsEnableCh1(false) succeeds and a following setIsEnableCh2(false) is ignored. A null
        // argument throws on unboxing.
        if(!isEnable && !isEnableCh2()){
            return;
        }
        reportCh1Table = isEnable;
        reportCh1Chart = isEnable;
    }
    public void setIsEnableCh2(Boolean isEnable) {
        if(!isEnable && !isEnableCh1()){
            return;
        }
        reportCh2Table = isEnable;
        reportCh2Chart = isEnable;
    }

    public JsonObject toJson(RecordFileEntity recordFileEntity) {
        JsonObject data = new JsonObject();

        // レポート共通処理
        data.addProperty("oem", "LANSATEC");
        data.addProperty("locale", App.getAppString(R.string.report_preview_report_locale));
        TimeZone timeZone = TimeZone.getDefault();
        // 端末のタイムゾーンのオフセット（分）
        data.addProperty("timeDiff", timeZone.getRawOffset() / (60 * 1000));
        JsonObject daylightSaving = new JsonObject();
        // report is whether the phone's zone is in daylight time now, record is the flag stored
        // with the recording.
        daylightSaving.addProperty("report", timeZone.inDaylightTime(new Date()));
        daylightSaving.addProperty("record", recordFileEntity.realmGet$isDst());
        data.add("daylightSaving", daylightSaving);

        // Sensor warning flags stay true unless the header is a 7xA result; celsius and
        // recModeOnetime are left out entirely when the header is missing.
        Boolean isCh1SensorEnable = true;
        Boolean isCh2SensorEnable = true;
        ScmdWf7GetRecordResult scmdWf7GetRecordResult = recordFileEntity.getRecordResultFromHeaderInfo();
        if (scmdWf7GetRecordResult != null) {
            data.addProperty("celsius", scmdWf7GetRecordResult.isCelsiusMode());
            data.addProperty("recModeOnetime", !scmdWf7GetRecordResult.isRecModeEndless());
            if (scmdWf7GetRecordResult instanceof ScmdWf7GetRecordResult7xA) {
                ScmdWf7GetRecordResult7xA scmdWf7GetRecordResult7xA = (ScmdWf7GetRecordResult7xA) scmdWf7GetRecordResult;
                data.addProperty("isVaccinationMode", scmdWf7GetRecordResult7xA.isVaccineMode());
                isCh1SensorEnable = scmdWf7GetRecordResult7xA.isCh1SensorEnable();
                isCh2SensorEnable = scmdWf7GetRecordResult7xA.isCh2SensorEnable();
            }
        }
        data.addProperty("warningCh1Sensor", isCh1SensorEnable);
        data.addProperty("warningCh2Sensor", isCh2SensorEnable);

        // メタデータ処理
        data.addProperty("createdTime", Stuff.getCurrentUnixtime());
        data.addProperty("title", title);
        data.addProperty("reportCh1Table", reportCh1Table);
        data.addProperty("reportCh1Chart", reportCh1Chart);
        data.addProperty("reportCh2Table", reportCh2Table);
        data.addProperty("reportCh2Chart", reportCh2Chart);

        // ファイル情報
        data.addProperty("fileName", fileName);

        return data;
    }

    /**
     * Goes through the setters, so a stored state with both channels off keeps ch2 on, e.g. stored
     * false/false loads as ch1 off and ch2 on.
     */
    private void load()
    {
        // With no stored entity the defaults stay: empty title and all four flags true.
        ReportInfoEntity entity = ReportInfoEntity.find(serial);
        if(entity != null){
            this.title = entity.realmGet$title();
            this.setIsEnableCh1(entity.realmGet$isCh1Enable());
            this.setIsEnableCh2(entity.realmGet$isCh2Enable());
        }
    }

    public void save()
    {
        // Only the title and the table flags are stored; chart flags are rebuilt from them by the
        // setters on load, and fileName is not persisted.
        ReportInfoEntity.upsert(serial, title, isEnableCh1(), isEnableCh2());
    }
}
