/*
 * Supplies the choices for the graph display count menu. Each GraphDisplayCount wraps a record
 * count and renders its own list label. The static helpers build the fixed list and map a stored
 * count back to its position in that list.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;

import java.util.ArrayList;

class DeviceSettingsMenu {
    static private interface DeviceSettingsMenuImpl {
        @Override
        String toString();
    }

    static class GraphDisplayCount implements DeviceSettingsMenuImpl {
        private int count;

        //コンストラクタの定義
        public GraphDisplayCount(int count) {
            this.count = count;
        }

        //リストに表示される文字列
        @Override
        public String toString() {
            // Any negative count gets the "all" label, and -1 is the only negative entry that
            // createItems adds.
            if (count < 0)
                return App.getAppString(R.string.setting_menu_graph_display_count_all);
            return String.format(App.getAppString(R.string.setting_menu_graph_display_count_item), count);
        }

        //リスト要素インスタンスの作成
        public static ArrayList<GraphDisplayCount> createItems() {
            ArrayList<GraphDisplayCount> items = new ArrayList<>();
            items.add(new GraphDisplayCount(1000));
            items.add(new GraphDisplayCount(2000));
            items.add(new GraphDisplayCount(4000));
            items.add(new GraphDisplayCount(8000));
            items.add(new GraphDisplayCount(16000));
            items.add(new GraphDisplayCount(-1)); // All(表示上の扱い) なおAllはデータ取得数字が -1
            return items;
        }

        /**
         * Linear search over a freshly built list; an unknown key falls back to index 0. Example:
         * 4000 → 2, -1 → 5, 3000 → 0 (the 1000 entry).
         */
        public static int getItemIndex(int key)
        {
            ArrayList<GraphDisplayCount> list = createItems();

            for (int i = 0; i < list.size(); ++i) {
                GraphDisplayCount item = list.get(i);
                if (item.getCount() == key)
                    return i;
            }

            return 0;  // 見つからない場合は先頭
        }

        // 表示数を取得する
        public int getCount() {
            return count;
        }
    }
}
