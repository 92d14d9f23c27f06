/*
 * Builds a fixed list of automatic upload intervals to choose from. Each item carries its length
 * in seconds and flags saying whether it matches the device's applied or pending value.
 * createItems produces the list in ascending order, and getItemIndex searches a fresh copy of it
 * to map a number of seconds to a position.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;

class NetworkSettingsMenu {

    /**
     * Redeclares toString so that every menu item supplies its own display text.
     */
    private interface NetworkSettingsMenuImpl {
        @Override
        String toString();
    }

    static class UploadInterval implements NetworkSettingsMenuImpl {

        private int sec;
        private boolean isPendingValue = false;
        private boolean isAppliedValue = false;

        public UploadInterval(int sec) {
            this.sec = sec;
        }

        @Override
        public String toString() {
            // Applied takes precedence over pending. When neither is set, the status is empty and
            // the label ends with a trailing space.
            String status = "";
            if (this.isAppliedValue) {
                status = App.getAppString(R.string.setting_status_applied);
            } else if (this.isPendingValue) {
                status = App.getAppString(R.string.setting_status_pending);
            }
            return String.format("%s %s", Stuff.toStr.uploadInterval(this.sec), status);
        }

        public static ArrayList<UploadInterval> createItems(Integer appliedValue, Integer pendingValue) {
            ArrayList<UploadInterval> items = new ArrayList<>();
            // Fourteen choices from 60 seconds up to 86400 seconds (one day). Passing null for
            // either value flags no item with that status.
            for (int sec: new int[]{60, 120, 300, 600, 900, 1200, 1800, 3600, 7200, 10800, 14400, 21600, 43200, 86400}) {
                boolean isApplied = appliedValue != null && sec == appliedValue.intValue();
                boolean isPending = pendingValue != null && sec == pendingValue.intValue();
                UploadInterval item = new UploadInterval(sec);
                item.setAppliedValue(isApplied);
                item.setPendingValue(isPending);
                items.add(item);
            }
            return items;
        }

        /**
         * Returns the position of sec in the list; for example, 3600 gives 7. A value not in the
         * list, such as 45, gives 0, the same as 60.
         */
        public static int getItemIndex(int sec) {
            ArrayList<UploadInterval> items = createItems(null, null);
            for (int index = 0; index < items.size(); index++) {
                if (items.get(index).getSec() == sec) {
                    return index;
                }
            }
            return 0;
        }

        public int getSec() {
            return sec;
        }

        public void setSec(int sec) {
            this.sec = sec;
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
