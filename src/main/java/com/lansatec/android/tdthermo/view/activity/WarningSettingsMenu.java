/*
 * Lists the choices for the warning judgement time, in seconds, from 30 up to 3600. Each choice
 * shows itself through Stuff.toStr. getItemIndex maps a stored number of seconds to its position
 * in that list and falls back to 0, the 30-second choice, when no entry matches.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.utility.Stuff;

import java.util.ArrayList;

class WarningSettingsMenu {

    /**
     * Requires toString, which gives each choice's label.
     */
    private interface WarningSettingsMenuImpl {
        String toString();
    }

    static class JudgementTime implements WarningSettingsMenuImpl {
        private int sec;

        public JudgementTime(int sec) {
            this.sec = sec;
        }

        @Override
        public String toString() {
            return Stuff.toStr.warningJudgementTime(this.sec);
        }

        /**
         * A new list is built on every call; the order here sets the list positions.
         */
        public static ArrayList<JudgementTime> createItems() {
            ArrayList<JudgementTime> list = new ArrayList<>();
            list.add(new JudgementTime(30));
            list.add(new JudgementTime(60));
            list.add(new JudgementTime(120));
            list.add(new JudgementTime(300));
            list.add(new JudgementTime(600));
            list.add(new JudgementTime(900));
            list.add(new JudgementTime(1200));
            list.add(new JudgementTime(1800));
            list.add(new JudgementTime(3600));
            return list;
        }

        /**
         * For example, 300 returns 3 and 45 returns 0, because 45 matches no entry.
         */
        public static int getItemIndex(int sec) {
            ArrayList<JudgementTime> jll = JudgementTime.createItems();
            for (int i=0; i<jll.size(); i++) {
                if (jll.get(i).getSec() == sec) return i;
            }
            return 0;
        }

        public int getSec() {
            return this.sec;
        }
    }

}
