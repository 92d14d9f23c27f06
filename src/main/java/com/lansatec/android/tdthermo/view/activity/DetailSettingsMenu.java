/*
 * Supplies the option items for the detail-settings pickers: temperature unit, upload destination
 * and time offset. Each item class renders its own label through toString and builds its full
 * option list with a static createItems. Its getItemIndex maps a stored value back to a list
 * position by rebuilding that list on every call, and falls back to a fixed index when nothing
 * matches. The positions from getItemIndex therefore line up with createItems only while both
 * build their lists in the same order.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.model.DeviceInfoBle7xA;
import com.lansatec.android.tdthermo.model.IDeviceInfo;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;

/*
 * 詳細設定画面のメニューリスト項目のクラス郡
 */
class DetailSettingsMenu {
    /**
     * 詳細設定画面のメニューリスト項目がもつべきインターフェース
     */
    private interface DetailSettingsMenuImpl {
        /**
         * 文字列化
         * @return String
         */
        String toString();
    }

    /**
     * 温度単位
     */
    static class TempUnit implements DetailSettingsMenuImpl {

        private TdChType type;

        public TempUnit(TdChType type) {
            this.type = type;
        }

        public String toString(){
            return this.getTemperatureUnitString(this.type);
        }

        /**
         * Celsius is at position 0 and Fahrenheit at 1, and getItemIndex relies on this order.
         */
        public static ArrayList<TempUnit> createItems(){
            ArrayList<TempUnit> items = new ArrayList<>();
            items.add(new TempUnit(TdChType.CELSIUS));
            items.add(new TempUnit(TdChType.FAHRENHEIT));
            return items;
        }

        public static int getItemIndex(TdChType type){
            ArrayList<TempUnit> items = TempUnit.createItems();
            for (int i = 0; i < items.size(); i++) {
                if(items.get(i).getType() == type){
                    return i;
                }
            }
            // A type that matches neither entry maps to 0, the Celsius entry.
            return 0;
        }

        public static String getTemperatureUnitString(TdChType type) {
            return Stuff.toStr.chUnit(type);
        }

        public static String getTemperatureUnitString(DetailSettingsView.Arguments settings){
            // The Arguments flag maps true to Celsius and false to Fahrenheit.
            return getTemperatureUnitString(settings.isCelsius? TdChType.CELSIUS: TdChType.FAHRENHEIT);
        }

        public TdChType getType() {
            return type;
        }

        public void setType(TdChType type) {
            this.type = type;
        }
    }

    /**
     * 送信先
     */
    static class UploadTo implements DetailSettingsMenuImpl {

        private String url;

        public UploadTo(String url) {
            this.url = url;
        }

        public String toString(){
            return UploadTo.uploadUrl2Label(this.url);
        }


        public static ArrayList<UploadTo> createItems(String currentUrl, IDeviceInfo deviceInfo){

            if(currentUrl != null && currentUrl.indexOf("http://") < 0){
                // 先頭のhttp://を付ける
                currentUrl = "http://" + currentUrl;
            }

            ArrayList<UploadTo> items = new ArrayList<>();

            String wssJp = App.getAppString(R.string.api_wss_jp_logger_production);
            String wssEn = App.getAppString(R.string.api_wss_global_logger_production);

            // For a 7xA device, both fixed entries are replaced by the 7xA-specific WSS URLs.
            if (deviceInfo instanceof DeviceInfoBle7xA) {
                wssJp = App.getAppString(R.string.api_wss_jp_logger_production_7xA);
                wssEn = App.getAppString(R.string.api_wss_global_logger_production_7xA);
            }

            items.add(new UploadTo(wssJp));
            items.add(new UploadTo(wssEn));
            // A third entry is added only for a URL that differs from both fixed ones, so a null
            // or matching URL gives a two-item list.
            if(currentUrl != null
                    && !currentUrl.equals(wssJp)
                    && !currentUrl.equals(wssEn)){
                items.add(new UploadTo(currentUrl));
            }

            return items;
        }

        public static int getItemIndex(String url, IDeviceInfo deviceInfo){
            if(url != null && url.indexOf("http://") < 0){
                // 先頭のhttp://を付ける
                url = "http://" + url;
            }
            // Building the list with null gives only the two fixed entries, so a match returns 0
            // or 1. Any other URL returns 2, which is where createItems places the custom URL.
            ArrayList<UploadTo> items = UploadTo.createItems(null, deviceInfo);

            for (int i = 0; i < items.size(); i++) {
                if(items.get(i).getUrl().equals(url)){
                    return i;
                }
            }
            // 見つからなければ「その他」を返す
            return 2;
        }

        public static String uploadUrl2Label(String url){
            if(url != null && url.indexOf("http://") < 0){
                // 先頭のhttp://を付ける
                url = "http://" + url;
            }

            // The url must not be null, because the prefix step skips null and the comparisons
            // then call url.equals. The production URLs and the 7xA URLs map to the same JP and
            // global labels.
            if(url.equals(App.getAppString(R.string.api_wss_jp_logger_production)))
                return App.getAppString(R.string.detail_setting_send_to_wssjp);

            if(url.equals(App.getAppString(R.string.api_wss_global_logger_production)))
                return App.getAppString(R.string.detail_setting_send_to_wssen);

            if(url.equals(App.getAppString(R.string.api_wss_jp_logger_production_7xA)))
                return App.getAppString(R.string.detail_setting_send_to_wssjp);

            if(url.equals(App.getAppString(R.string.api_wss_global_logger_production_7xA)))
                return App.getAppString(R.string.detail_setting_send_to_wssen);

            return url.replace("http://", "");
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * タイムオフセット
     */
    static class TimeDiff implements DetailSettingsMenuImpl {

        /**
         * The offset is held in minutes, and toString multiplies it by 60 before formatting; for
         * example, 90 becomes 5400.
         */
        private int timediffMin;
        private boolean isPendingValue = false;
        private boolean isAppliedValue = false;

        public TimeDiff(int timediffMin) {
            this.timediffMin = timediffMin;
        }

        public String toString(){
            String status = "";
            // The applied status takes precedence over pending. When neither is set, the status is
            // empty and the formatted label ends with a trailing space.
            if(this.isAppliedValue){
                status = App.getAppString(R.string.setting_status_applied);
            }else if(this.isPendingValue){
                status = App.getAppString(R.string.setting_status_pending);
            }
            return String.format("%s %s", Stuff.toStr.timeDiff(this.timediffMin * 60),  status);
        }

        public static ArrayList<TimeDiff> createItems(Integer diff_applied, Integer diff_pending){
            boolean isAppliedValue = false;
            boolean isPendingValue= false;

            ArrayList<TimeDiff> items = new ArrayList<>();
            // The loop runs from -720 to 720 in steps of 30, giving 49 items with 0 at position
            // 24.
            for (int i = -30 * 24; i <= 30 * 24; i+= 30) {
                // Each argument is null-checked before the comparison, because i == diff_applied
                // unboxes the Integer.
                isAppliedValue = diff_applied != null && i == diff_applied;
                isPendingValue = diff_pending != null && i == diff_pending;
                TimeDiff item = new TimeDiff(i);
                item.setAppliedValue(isAppliedValue);
                item.setPendingValue(isPendingValue);
                items.add(item);
            }
            return items;
        }

        public static int getItemIndex(int timeDiffMin){
            // The position for a minute value is (value + 720) / 30; for example, 540 gives 42. A
            // value outside ±720 or not a multiple of 30 returns 0, which is the -720 entry.
            ArrayList<TimeDiff> items = TimeDiff.createItems(null, null);
            for (int i = 0; i < items.size(); i++) {
                if(items.get(i).getTimediffMin() == timeDiffMin){
                    return i;
                }
            }
            return 0;
        }

        public int getTimediffMin() {
            return timediffMin;
        }

        public void setTimediffMin(int timediffMin) {
            this.timediffMin = timediffMin;
        }

        public boolean isPendingValue() {
            return isPendingValue;
        }

        public void setPendingValue(boolean pendingValue) {
            isPendingValue = pendingValue;
        }

        public boolean isAppliedValue() {
            return isAppliedValue;
        }

        public void setAppliedValue(boolean appliedValue) {
            isAppliedValue = appliedValue;
        }
    }
}
