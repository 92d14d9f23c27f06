/*
 * Holds application-wide constants and nothing else: the local Realm database version and file
 * name, shared-preference keys, device, unit and hardware-design codes, graph state codes, SSID
 * prefixes, network endpoints, timeouts and retry counts, and integer message and request codes.
 * The class has no methods and no state, and every member is a public static final value. Several
 * unrelated groups are plain ints taken from separate ranges (the 100s, 300s, 400s, 1000s), so a
 * value has meaning only when compared within its own group.
 */
package com.lansatec.android.tdthermo.utility;

/**
 * 定数保持クラス.
 */
public class Define {
    /** データベース. */
    public static final int REALM_SCHEMA_VERSION = 4;
    public static final String REALM_FILE_NAME = "tdthermo.realm";

    /** ファイルダウンロード状態. */
    public static final int DownloadFailed = -1;
    /**
     * Failed is negative, idle is zero and start is positive, so an int field left at Java's
     * default of 0 reads as idle.
     */
    public static final int DownloadIdle = 0;
    public static final int DownloadStart = 1;

    /** データ保存関連. */
    public static final String PREF_REGCODE_INFO = "regcode_info";       // 端末登録時の情報保存用.
    public static final String PREF_WS_USERID    = "webstorage_id";      // ウェブストレージアカウント保存用.
    public static final String PREF_WS_PASSWD    = "webstorage_passwd";  // ウェブストレージパスワード保存用.
    public static final String PREF_DAYLIGHT     = "daylight";           // サマータイム情報保存用.
    public static final String PREF_SORT_TYPE    = "ws_sort_type";       // ファイルソート順保存用.
    public static final String PREF_WIFI_ORGSSID = "wifi_org_ssid";      // スマートフォンの現在のSSID.

    public static final String PREF_WIFI_ORGMAC  = "wifi_org_mac";       // スマートフォンの接続先APのMAC.
    public static final String PREF_UNIT         = "thermo_unit";        // デバイスの単位を保持.
    public static final String PREF_ALARM_S      = "ws_alarm_s";         // アラーム表示.
    public static final String PREF_ALARM_V      = "ws_alarm_v";         // アラーム表示.
    public static final String PREF_ALARM_SOUND  = "ws_alarm_sound";     // アラーム音の使用.
    public static final String PREF_GRAPHDL      = "ws_graphdl";         // グラフバックグラウンド.
    public static final String PREF_ALARM_VOL    = "ws_alarm_vol";       // アラーム音の音量.
    public static final String PREF_ID_HIST      = "id_history";         // ダウンロードフォルダへの履歴保存用.
    public static final String PREF_ITEMSET_INFO = "item_setting_info";  // デバイス端末登録時のアイテム情報.
    public static final String PREF_GROUP        = "group_name";         // グループネーム.

    /** デバイス単位保持 */
    public static final int UNIT_TH       = 13;
    public static final int UNIT_THF      = 14;
    public static final int UNIT_TH_UTF8 = 14845059;

    public static final int UNIT_LH       = 208;    //!< 低湿度用.
    public static final int UNIT_HH       = 209;    //!< 高湿度用.

    public static final int COMPANY_CODE = 914;

    /** デバイス製品コード. */
    public static final int DEVCODE_71WF = 9;
    /**
     * Product codes are not grouped in ranges by family: the WF models are 9, 10 and 13, the NW
     * models 11, 12 and 14, and the A and WB models 29 to 31 and 26 to 28. A model must therefore
     * be matched against its exact constant.
     */
    public static final int DEVCODE_72WF = 10;
    public static final int DEVCODE_75WF = 13;
    public static final int DEVCODE_71NW = 11;
    public static final int DEVCODE_72NW = 12;
    public static final int DEVCODE_75NW = 14;
    public static final int DEVCODE_71A  = 29;
    public static final int DEVCODE_72A  = 30;
    public static final int DEVCODE_75A  = 31;
    public static final int DEVCODE_71WB = 26;
    public static final int DEVCODE_72WB = 27;
    public static final int DEVCODE_75WB = 28;

    /** リプレイインジケータマーカー表示セグメント幅. */
    public static final double GRAPH_DOT_INTVAL = 4;
    public static final double GRAPH_POINT_SIZE = 5;

    /** グラフデータスレッド状態. */
    public static final int GRAPH_ZOOM      = 300;
    public static final int GRAPH_PAN       = 301;
    public static final int GRAPH_DSPVAL    = 302;
    public static final int GRAPH_LOAD_ALL  = 303;
    public static final int GRAPH_VSCROLLBAR = 304;
    public static final int GRAPH_HSCROLLBAR = 305;
    public static final int GRAPH_ZOOM_SP   = 306;
    public static final int GRAPH_PAN_SP    = 307;
    /**
     * GRAPH_MAX_CH and GRAPH_MAX_DNUM are limits, not thread states. Their values, 9 and 100, lie
     * outside 300 to 307, so neither collides with a state code.
     */
    public static final int GRAPH_MAX_CH    =   9;

    public static final int GRAPH_MAX_DNUM  = 100;

    /** グラフスクロール・ドロー状態. */
    public static final int INIT_DRAW   = 0;
    public static final int REPAINT_DRAW = 1;

    /** ディレクトリ、ファイル関連. */
    public static final String DOWNLOAD_FOLD = "TR7wf";
    public static final int FILENAME_LENGTH = 23;

    /** Wi-FiルータSSID. */
    public static final String SSID_TR71   = "TR-71wf_";
    public static final String SSID_TR72   = "TR-72wf_";
    public static final String SSID_TR75   = "TR-75wf_";
    public static final String SSID_RT     = "RT-14_";
    public static final String SSID_RS     = "RS-14_";

    /**
     * Every prefix ends in an underscore, which keeps families apart in prefix tests: an SSID such
     * as "RT-14WB_01" starts with SSID_RTWB but not with SSID_RT, because after "RT-14" it has
     * "W", not "_".
     */
    public static final String SSID_TR71WB = "TR-71wb_";
    public static final String SSID_TR72WB = "TR-72wb_";
    public static final String SSID_TR75WB = "TR-75wb_";
    public static final String SSID_RTWB   = "RT-14WB_";
    public static final String SSID_RSWB   = "RS-14WB_";



    /** Wi-FiルータMACアドレス 判定用. */
    public static final String MACADDR_LANSATEC = "00:0d:8b";

    /** Wi-Fiルータと接続する際の終了待ち時間. */
    public static final int RETRY_INTVAL = 1000;
    /** Wi-Fiルータと接続する際の最大リトライ回数. */
    public static final int RETRY_MAX    =    2;

    /** 通信のリトライ回数. */
    public static final int COM_RETRY = 3;

    /** 記録モード. */
    public static final int REC_ENDLESS = 0;
    /**
     * Endless is 0 and one-time is 128 (0x80, a single bit), so the two modes differ only in that
     * bit.
     */
    public static final int REC_ONETIME = 128;

    /** SSIDからIPアドレスを作成する際の固定値.*/
    public static final String MY_ADDR  = "192.168.1.";

    public static final String WS_ADDRESS_JP = "https://api.jp-logger.example/smd-7wf-1.php";
    public static final String WS_ADDRESS_ENG = "https://api.global-logger.example/smd-7wf-1.php";
    public static final String WS_PATH = "";

    public static final String WIFI_WEP = "";

    public static final int DC_PORT = 57172;
    public static final String DC_ADDRESS = "192.168.1.99";
    public static final int DC_DEF_LAN_TIMEOUT = 10;
    public static final int DC_DEF_CONNECT_TIMEOUT = 20;

    /**
     * Sentinel raw value named invalid data; 0xEEEE is 61166 as an int, which lies inside the
     * unsigned 16-bit range.
     */
    public static final int INVALID_DATA = 0xEEEE;

    //接続結果
    public static final int CONNECT_OFF = -1;
    /**
     * CONNECT_ON, not CONNECT_OFF, is 0, so an int left at Java's default value reads as
     * connected.
     */
    public static final int CONNECT_ON  = 0;
    public static final int CONNECT_ING = 1;

    //アラームタイマーイベントタイプ
    public static final int TIMER_BLESEARCH = 10000; //BLE検索

    /** BLE通信定義. **/
    public static final int BLE_CONNECT_TIMEOUT = 15;   // 接続待ち時間(秒)
    public static final int BLE_COM_TIMEOUT     = 5;   // 通信待ち時間(秒)

    /** ユーザー定義通知メッセージ **/
    public static final int MESSAGE_CONNECT_COMPLETE = 100; // 接続完了通知
    public static final int MESSAGE_SEND_DCMD        = 101; // コマンド送信
    public static final int MESSAGE_RECEIVE_COMPLETE = 102; // データ受信完了通知
    public static final int MESSAGE_DISCONNECT       = 103; // デバイス切断通知
    public static final int MESSAGE_DISCONNECT_133   = 104; // エラー133での切断通知
    /**
     * Advertise codes sit at 110 and 111, apart from the 100 to 104 connection messages. They are
     * declared out of numeric order: found is 111 and timeout is 110.
     */
    public static final int MESSAGE_ADVERTISE_FOUND     = 111;
    public static final int MESSAGE_ADVERTISE_TIMEOUT   = 110;

    /** グラフ、リプレイアクティビティ呼び出し **/
    public static final int REPLY_LIST_TAP = 400;
    /**
     * Reply codes 400 and 401 do not overlap the 100-series messages or the 300-series graph
     * states.
     */
    public static final int REPLY_FAB_TAP = 401;

    // WebStorage Email Sending Result
    public static final int RESULT_SEND_MAIL = 1000;

    // WebStorage Check supported device
    public static final int SHARE_SUPPORT_INFO = 1100;

    /**
     * Hardware design codes are not contiguous (3 to 6, then 14), so they cannot serve as a dense
     * index.
     */
    public static final int HW_DESIGN_US = 3;
    public static final int HW_DESIGN_EU = 4;
    public static final int HW_DESIGN_JP = 5;
    public static final int HW_DESIGN_IN = 6;
    public static final int HW_DESIGN_EP = 14;

    public static final int DietRMax = 500;
}
