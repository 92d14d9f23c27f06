/*
 * Bundles a record file with its report parameters: the constructor loads the saved report
 * settings for the file's serial, then names the report after the file with a .pdf extension.
 */
package com.lansatec.android.tdthermo.model;

import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.exception.FileListException;
import com.lansatec.android.tdthermo.utility.LogUtil;

public class ReportInfoManager {
    public RecordFileEntity recordFileEntity = null;    // RecordFileEntityのオブジェクト
    public ReportParams reportParams = null;            // レポート情報

    public ReportInfoManager(RecordFileEntity recordFileEntity) {
        this.recordFileEntity = recordFileEntity;
        reportParams = new ReportParams(recordFileEntity.realmGet$serial());
        try {
            // If naming fails the error is only logged and fileName keeps its empty default, so
            // construction still succeeds.
            reportParams.fileName = recordFileEntity.createFileName(".pdf");
        } catch (FileListException e) {
            LogUtil.e("Report file name create error . " + e.toString());
        }
    }
}
