package com.lansatec.android.tdthermo.com_ble;

/*
    CMDGET CURRENT 0xC6
    現在値を取得 (7xA用)
 */
public class ScmdWf7GetCurrent7xAResult extends ScmdWf7GetCurrentResult {
}
