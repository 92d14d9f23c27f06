/*
 * Lists the setting menu entries in display order and gives each a label from a string resource
 * through App.getAppString. valueOf(int) maps a position back to its entry.
 */
package com.lansatec.android.tdthermo.view.activity;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;

import java.util.EnumSet;

enum SettingMenu
{
    Communication, // 通信設定
    RecSetting,   // 記録設定
    NameSetting,   // 名前設定
    WarningSetting, // 警報設定
    NetworkSetting, // ネットワーク設定
    OtherSetting, // そのたの設定
    Property,     // デバイス情報
    ;

    @Override
    public String toString() {
        // Stays empty only if a constant has no case below.
        String str = "";
        switch(this){
            case Communication:
                str = App.getAppString(R.string.setting_menu_reset);
                break;
            case RecSetting:
                str = App.getAppString(R.string.setting_menu_record);
                break;
            case NameSetting:
                str = App.getAppString(R.string.setting_menu_name);
                break;
            case WarningSetting:
                str = App.getAppString(R.string.setting_menu_warning);
                break;
            case NetworkSetting:
                str = App.getAppString(R.string.setting_menu_network);
                break;
            case OtherSetting:
                str = App.getAppString(R.string.setting_menu_detail);
                break;
            case Property:
                str = App.getAppString(R.string.setting_menu_property);
                break;
            default:/* なし */
                break;
        }
        return str;
    }

    /**
     * Looks entries up by ordinal, so the declaration order fixes the numbers 0 to 6. For example,
     * 3 gives WarningSetting, and any value outside that range, such as 7 or -1, gives null.
     */
    public static SettingMenu valueOf(final int value) {
        for (SettingMenu p : EnumSet.allOf(SettingMenu.class)) {
            if (p.ordinal() == value) {
                return p;
            }
        }
        return null;
    }
}
