/*
 * Migrates data kept by app versions before 2.00 into the Realm store, once per install, tracked
 * by the int preference under prefKey. DoConvert runs three steps in order. First, stored
 * id/password pairs become WssAccountEntity rows. Next, alarm preferences become fields of the app
 * settings entity. Last, each matching .trz XML file in the TR7wf folder under the external files
 * directory is parsed into one RecordFileEntity. The flag is set to 1 only when the file step ends
 * without cancellation, so isNeedToConvert keeps returning true until then. While the file step
 * loops, a caller can poll getTotalFiles and getProgress and call Cancel. makeTestData and rest
 * create and clear sample input.
 */
package com.lansatec.android.tdthermo.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.util.Base64;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.model.TdChType;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import io.realm.RealmResults;

public class ConvertPreVersionData
{

//----------------------
    private boolean     mCancel = false;
    private Context     mContext;


//----------------------
    public ConvertPreVersionData( Context context )
    {
        mContext = context;

    }

    // Ver2.00 以前のデータの変換が必要かチェックする
    public boolean isNeedToConvert()
    {
        // True only when the stored flag reads 0. DoConvert writes 1 there after a full run, and
        // rest deletes the key again.
        boolean retStus = (AppCommon.Sa_GetSharedPref_Int(mContext, prefKey) == 0) ? true : false;
        return retStus;
    }

    // Ver2.00 以前のデータを変換する
    public void DoConvert()
    {
        // The same check as isNeedToConvert, so calling DoConvert a second time after success does
        // nothing.
        if( AppCommon.Sa_GetSharedPref_Int(mContext, prefKey) == 0 ) {
            // WebStorageのＩＤ／パスワード変換
            Sb_Convert_Preference_IDList();

            // WebStorageのアラーム設定変換
            Sb_Convert_Preference_Alarm();


            // ＴＲＺファイルの変換
            if( Sb_Convert_TRZ() == 0 ) {
                // A cancelled run returns -1 and leaves the flag at 0, so the next DoConvert runs
                // all three steps again from the start, including the preference steps.
                AppCommon.Sa_SetSharedPref_Int(mContext, prefKey, 1 );
            }
        }
    }

// 変換するファイルの総数を得る
    private int
            totalFiles  = -1;


    /**
     * Returns -1 until Sb_Convert_TRZ has listed the folder, then the number of entries in it (0
     * when listing fails). The count includes files whose names do not match the pattern.
     */
    public int
    getTotalFiles()
    { return( totalFiles ); }


// 変換中のファイル
    private int
            currentFile = 0;


    /**
     * Zero-based index of the file being handled. After the loop ends it stays at the last index
     * (totalFiles - 1), never reaching totalFiles.
     */
    public int
    getProgress()
    { return( currentFile ); }

// 変換処理を中断
    public void Cancel()
    { mCancel = true; }



    /**
     * Parses the comma-separated "id/password" history and upserts one account per entry. The
     * entry whose id equals the stored webstorage_id is passed as the default. For
     * "aaaaaa/111111,bbbbbb/222222," with webstorage_id "bbbbbb", two accounts are upserted and
     * only bbbbbb is marked default.
     */
    private void
    Sb_Convert_Preference_IDList()
    {
        String id_histry = AppCommon.Sa_GetSharedPref_Str(mContext, "id_history");
        String id = AppCommon.Sa_GetSharedPref_Str(mContext, "webstorage_id");
        AppCommon.Sa_GetSharedPref_Str(mContext, "webstorage_passwd");

        WssAccountEntity entity = new WssAccountEntity();

        // String.split drops trailing empty strings, so the final comma after the last pair adds
        // no entry.
        String[] splitStr = id_histry.split(",");
        if (splitStr.length > 0) {
            for (int id_indx = 0; id_indx < splitStr.length; id_indx++) {
                // An entry with no "/" (index -1) or one starting with "/" (index 0) is skipped.
                // The password is everything after the first "/", so it may itself contain "/".
                int devider = splitStr[id_indx].indexOf("/");
                if( devider > 0 ) {

                    String _id = splitStr[id_indx].substring(0, devider);
                    String _passwd = splitStr[id_indx].substring(devider+1, splitStr[id_indx].length());

                    boolean _isDefault = _id.equals(id) ? true : false;

                    entity.realmSet$userID(_id);
                    entity.realmSet$userPassword(_passwd);
                    // The same entity object is refilled and passed for each pair, so upsert must
                    // take its values during the call.
                    AppSettingsEntity.get().upsert(entity, _isDefault);
                }
            }
        }
    }

//----------------------
    private void
    Sb_Convert_Preference_Alarm()
    {
        // WebStorage アラーム取得
        SharedPreferences sAlarm = mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // The stored ints are read with default -1, so a flag counts as enabled only when it
        // exists and is positive.
        boolean sEnabled = sAlarm.getInt("ws_alarm_s", -1) >= 0
                && sAlarm.getInt("ws_alarm_s", -1) != 0;
        boolean vEnabled = sAlarm.getInt("ws_alarm_v", -1) >= 0
                && sAlarm.getInt("ws_alarm_v", -1) != 0;
        // The volume is stored as a percentage and becomes a 0–1 float: 20 gives 0.2f. A missing
        // key gives 0.0f.
        float sVolume = sAlarm.getInt("ws_alarm_vol", -1) >= 0
                ? sAlarm.getInt("ws_alarm_vol", -1) / 100f : 0.0f;
        int sSound = sAlarm.getInt("ws_alarm_sound", -1);

        // 取得したアラームデータを保存
        RingtoneManager alarmMan = new RingtoneManager(App.getContext());
        alarmMan.setType(RingtoneManager.TYPE_ALARM);
        Cursor c;
        c = alarmMan.getCursor();
        // The cursor starts before the first row, so a stored value n moves to the n-th row (index
        // n-1). The default -1 moves further before the start, and the reads below then throw.
        c.move(sSound);
        // Reading throws a RuntimeException when the phone has no alarm sound to read (the cursor
        // has no current row). In that case the alarm settings are left unchanged.
        try {
            String title = c.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            int smpID = c.getInt(RingtoneManager.ID_COLUMN_INDEX);
            LogUtil.d( String.format( "title=%s, id=%d", title, smpID ));
            // The four settings are written together inside App.doc, only after the title and ID
            // reads have succeeded.
            App.doc(() -> {
                AppSettingsEntity appSet = AppSettingsEntity.get();
                appSet.realmSet$warningSoundEnable(sEnabled);
                appSet.realmSet$warningSoundVolume(sVolume);
                appSet.realmSet$warningSoundID(smpID);
                appSet.realmSet$warningViblation(vEnabled);
            });

        }
        catch (RuntimeException e) {
            ;
        }
    }

//----------------------
    private int
    Sb_Convert_TRZ()
    {
        StringBuffer i_Buff = new StringBuffer();

        // The trailing slash lets the file name be appended directly when each file is read below.
        String TrzPath = mContext.getExternalFilesDir( null ) + "/TR7wf/";
        File trzFile = new File( TrzPath );
        File[] files = trzFile.listFiles();
        if( files != null ) {
            // The total is taken before filtering, so progress counts every directory entry.
            totalFiles = files.length;
            for (int i = 0; i < files.length; i++) {
                currentFile = i;
                if( mCancel ) return( -1 );
                String fileName = files[i].getName();

                // パターンにマッチしているかチェック。
                Pattern pattern = Pattern.compile("^\\w*-\\w*_\\w*_\\w*.trz");
                // Only names shaped like "TR-71wf_5F350101_20190101090000.trz" pass. convertDate
                // then relies on the 14 characters just before the extension being a timestamp.
                Matcher matcher = pattern.matcher(fileName);

                if( matcher.find()) {

                    // i_Buff is emptied before each read, so a file that can't be read skips only
                    // itself. Parsing goes ahead only when the read left it empty.
                    i_Buff.setLength(0);
                    final String xmlData = AppCommon.Sa_Get_TextFile(TrzPath + fileName, i_Buff);

                    if (i_Buff.length() == 0) {
                        try {
                            // Any exception from parsing or storing one file, including malformed
                            // XML, short data or bad author text, is swallowed here, so that file
                            // is skipped and the loop moves on to the next.
                            getXmlData(xmlData, fileName);
                        } catch (Exception e) {
                            ;
                        }
                    }
                }
            }
        }
        else {
            totalFiles = 0;
        }
        return( 0 );
    }




    /**
     * Streams through the XML with a pull parser, tracking the current container ("file", "base",
     * "group" or "ch") in element and the innermost leaf tag in tag. Text events are mapped to
     * RecordFileEntity fields by that pair. After the document ends, it derives the last
     * timestamp, gives the record a new ID and inserts it. Returning early on a failed author
     * check stores nothing.
     */
    private void getXmlData(final String xmlData, String i_fileName) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xmlData));

        String tag = "";
        String element = "";
        int event = parser.getEventType();
        // Channel fields go to ch1 until the first </ch> switches this to "2". A <num> text inside
        // a channel can also set it directly.
        String rChNum = "1";

        // The entity stays unmanaged while it is filled. The limits start as null so that a file
        // without limit tags stores none.
        RecordFileEntity recordFile = new RecordFileEntity();
        recordFile.realmSet$method( 2 );
        // The save date comes from the file name, not from the XML. It is null when the timestamp
        // part does not parse.
        recordFile.realmSet$saveDate( convertDate( i_fileName ));
        recordFile.realmSet$trzPath( mContext.getExternalFilesDir( null ).getPath() + "/TR7wf/" + i_fileName );
        recordFile.realmSet$ch1LowerLimit(null);
        recordFile.realmSet$ch1UpperLimit(null);
        recordFile.realmSet$ch2LowerLimit(null);
        recordFile.realmSet$ch2UpperLimit(null);

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT: { // 開始時
                    LogUtil.d( "ドキュメント開始" );
                    break;
                }
                case XmlPullParser.START_TAG: { // 要素の開始タグ
                    LogUtil.d( parser.getName() + "要素開始" );

                    if (parser.getName().equals("file") || parser.getName().equals("base") ||
                            parser.getName().equals("group") || parser.getName().equals("ch")) {
                        element = parser.getName();
                    } else {
                        // A leaf tag is kept until its own end tag clears it. Text events between
                        // tags, such as line breaks, then see an empty tag and match no field.
                        if (tag.length() == 0) {    // タグ持続
                            tag = parser.getName();
                        }
                    }
                    int attrLength = parser.getAttributeCount();    // アトリビュートの数
                    String author = "";
                    // While element is "file", its start tag's author attribute is checked. A
                    // missing author stays "" and fails checkAuthor, so such files are not
                    // imported.
                    if( element.equals("file")) {
                        for (int attrNum = 0; attrNum < attrLength; attrNum++) {
                            if( parser.getAttributeName(attrNum).equals("author") ) {
                                author = parser.getAttributeValue(attrNum);
                                break;
                            }
                        }
                        if( checkAuthor( author ) == false ) {
                            LogUtil.d(String.format("Ver2.00 以前のT&D Thermoで吸い上げたデータでない(%s)", i_fileName));
                            return;
                        }
                    }
                    if( element.equals("ch")) {
                        // tag is tested first so that getAttributeName(0) runs only on a <name>
                        // start. A channel <name> without attributes would throw there and the
                        // whole file would be skipped by the caller.
                        if( tag.equals("name") && parser.getAttributeName(0).equals("tag") && rChNum.equals("1")) {
                            recordFile.realmSet$ch1Name(parser.getAttributeValue(0));
                        }
                        else if( tag.equals("name") && parser.getAttributeName(0).equals("tag") && rChNum.equals("2")) {
                            recordFile.realmSet$ch2Name(parser.getAttributeValue(0));
                        }
                    }

                    break;
                }
                case XmlPullParser.TEXT: {  // タグのテキスト部
                    if (element.equals("base")) {
                        if (tag.equals("serial")) {
                            recordFile.realmSet$serial( Stuff.toUInt32.serial( parser.getText() ));
                        } else if (tag.equals("name")) {
                            recordFile.realmSet$loggerName( parser.getText() );
                        }
                    }
                    else if (element.equals("group")) {
                        if (tag.equals("name")) {
                            recordFile.realmSet$groupName( parser.getText() );
                        }
                    }
                    else if( element.equals("ch")) {
                        // The parser does not trim text, so "1" and "2" must appear exactly. A
                        // value such as " 2" leaves rChNum unchanged.
                        if( tag.equals("num"))
                            rChNum = (parser.getText());
                        else if( tag.equals("time_diff") && rChNum.equals("1")) {
                            Integer timeDiff = convertInt( parser.getText() );
                            // time_diff and dst_bias are read in minutes and stored in seconds:
                            // 540 becomes 32400. Unparseable text stores 0.
                            recordFile.realmSet$timeDiffSec( timeDiff != null ? (timeDiff*60) : 0 );
                        }
                        else if( tag.equals("dst_bias") && rChNum.equals("1")) {
                            Integer biasMin = convertInt( parser.getText() );
                            recordFile.realmSet$dstBiasSec( biasMin != null ? (biasMin*60) : 0 );
                        }
                        else if( tag.equals("type")) {
                            Integer type = convertInt( parser.getText() );
                            if( rChNum.equals("1")) {
                                recordFile.realmSet$ch1Type(type != null ? type : 0);
                                // isCelsius is set only from channel 1's type and is never set
                                // back to false here.
                                if( recordFile.realmGet$ch1Type() == TdChType.CELSIUS.toValue() ) {
                                    recordFile.realmSet$isCelsius(true);
                                }
                            }
                            else if( rChNum.equals("2")) {
                                recordFile.realmSet$ch2Type(type != null ? type : 0);
                            }
                        }
                        else if( tag.equals("unix_time") && rChNum.equals("1")) {
                            Long time = convertLong( parser.getText() );
                            recordFile.realmSet$firstDataUnixtime(time != null ? time : 0);
                        }
                        else if( tag.equals("data_id") && rChNum.equals("1")) {
                            Integer id = convertInt( parser.getText() );
                            recordFile.realmSet$lastDataID(id != null ? id : 0);
                        }
                        else if( tag.equals("interval") && rChNum.equals("1")) {
                            Integer intval = convertInt( parser.getText() );
                            recordFile.realmSet$recIntervalSec(intval != null ? intval : 0);
                        }
                        else if( tag.equals("count") && rChNum.equals("1")) {
                            Integer count = convertInt( parser.getText() );
                            recordFile.realmSet$dataCount(count != null ? count : 0);
                        }
                        else if( tag.equals("data")) {
                            // 最後の2バイトを生データとして保持
                            if( rChNum.equals("1")) {
                                // Only the last two decoded bytes are kept. Data that decodes to
                                // fewer than two bytes throws an index exception, and the caller
                                // then skips the file.
                                byte[] debArray = Base64.decode(parser.getText(), Base64.DEFAULT);
                                int len = debArray.length;
                                int ddd = AppCommon.Sa_Conv2ByteToInt( debArray[ len-2 ], debArray[ len-1 ]);
                                recordFile.realmSet$ch1Rawdata( ddd );
                            }
                            else if( rChNum.equals("2")) {
                                byte[] debArray = Base64.decode(parser.getText(), Base64.DEFAULT);
                                int len = debArray.length;
                                int ddd = AppCommon.Sa_Conv2ByteToInt( debArray[ len-2 ], debArray[ len-1 ]);
                                recordFile.realmSet$ch2Rawdata( ddd );
                            }
                        }
                        else if( tag.equals("upper_limit")) {
                            // Unparseable limit text stores null, the same as the initial value,
                            // so a bad limit reads as no limit.
                            Integer limit = convertInt( parser.getText() );
                            if( rChNum.equals("1")) {
                                recordFile.realmSet$ch1UpperLimit(limit != null ? limit : null );
                            }
                            else if( rChNum.equals("2")) {
                                recordFile.realmSet$ch2UpperLimit(limit != null ? limit : null );
                            }
                        }
                        else if( tag.equals("lower_limit")) {
                            Integer limit = convertInt( parser.getText() );
                            if( rChNum.equals("1")) {
                                recordFile.realmSet$ch1LowerLimit(limit != null ? limit : null );
                            }
                            else if( rChNum.equals("2")) {
                                recordFile.realmSet$ch2LowerLimit(limit != null ? limit : null );
                            }
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {   // 要素の終了タグ
                    LogUtil.d(parser.getName() + "要素終了");
                    // An end tag that matches the container closes it and leaves tag alone. Any
                    // other end tag clears tag only if it closes that leaf.
                    if( element.equals( parser.getName() )) {
                        // Leaving the first channel moves later channel tags to ch2, so a third
                        // <ch> would also write ch2 fields.
                        if( element.equals("ch") && rChNum.equals("1"))
                            rChNum = "2";

                        element = "";
                    }
                    else if( tag.equals( parser.getName() )) {
                        tag = "";
                    }
                    break;
                }
            }
            event=parser.next();
        }
        // The last sample time is first + interval × (count − 1): 1546268400 + 600 × 499 =
        // 1546567800. A count of 0 yields one interval before the first time.
        recordFile.realmSet$lastDataUnixtime( recordFile.realmGet$firstDataUnixtime() +
                            recordFile.realmGet$recIntervalSec() * (recordFile.realmGet$dataCount()-1));
        dspEntity( recordFile );
        // The ID is created only here, so files that fail earlier use no ID.
        App.doc(() -> {
            recordFile.realmSet$id(RecordFileEntity.createNewID());
            App.realm.insert(recordFile);
        });
        // Logs every stored record, not just the new one, so this output grows with the table.
        RealmResults<RecordFileEntity> r = App.realm.where(RecordFileEntity.class).findAll();
        for( RecordFileEntity rec : r ) {
            LogUtil.i(Stuff.toStr.serial( rec.realmGet$serial() ) + " : " + rec.realmGet$loggerName() );
        }
    }

// Ver2以前のデータかチェック
    private boolean
    checkAuthor( String i_author )
    {
        // The author must start with "LansaTec Thermo" and contain "ver=" and "model=" after it.
        if( i_author.indexOf( "LansaTec Thermo" ) != 0 ) {
            // indexOf must be exactly 0, so the expected prefix has to start the author text with
            // nothing before it.
            LogUtil.d( "<author check error1> " + i_author );
            return( false );
        }
        int sVer = i_author.indexOf( "ver=" );
        // The version text runs up to the character before "model=", so "model=" must follow
        // "ver=". Otherwise substring throws, and the caller skips the file.
        if( sVer <= 0 ) {
            LogUtil.d( "<author check error2> " + i_author );
            return( false );
        }
        int sModel = i_author.indexOf( "model=" );
        if( sModel <= 0 ) {
            LogUtil.d( "<author check error3> " + i_author );
            return( false );
        }
        // The version is the text between "ver=" and the character before "model=". For "LansaTec
        // Thermo ver=1.10 model=SH-M07", this gives 1.10, which is accepted. Only versions below
        // 2.0 return true.
        Float verNo = convertFloat( i_author.substring( sVer+"ver=".length(), sModel-1 ));
        // Float.parseFloat trims spaces, but text such as "1.10beta" fails and falls through to
        // the version-error return.
        if( verNo != null ) {
            if( verNo < 2.0f ) return( true );
            LogUtil.d( "<author check new trzfile> " + i_author );
            return( false );
        }
        LogUtil.d( "<author check ver error> " + i_author );
        return( false );
    }





// TRZファイル名からの保存日時を得る
    private Date
    convertDate( String i_fileName )
    {
        // Takes the 14 characters before the 4-character extension. For
        // "TR-71wf_5F350101_20190101090000.trz" that is "20190101090000", parsed as yyyyMMddHHmmss
        // in the default time zone. Names shorter than 18 characters throw here.
        String timeStr = i_fileName.substring( i_fileName.length()-18, i_fileName.length()-4 );
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        try {
            Date date = sdf.parse(timeStr);
            return( date );
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        return( null );
    }



    /**
     * Returns null instead of throwing for null, empty, spaced or out-of-range text. Callers turn
     * null into 0, or keep it as null for limits.
     */
    private
    Integer convertInt( String str )
    {
        Integer ret = null;
        try {
            ret = Integer.parseInt(str);
        }
        catch( Exception ex )
        {

        }
        return( ret );
    }

    /**
     * Same null-on-failure rule as convertInt, used for unix times that may exceed the int range.
     */
    private
    Long convertLong( String str )
    {
        Long ret = null;
        try {
            ret = Long.parseLong(str);
        }
        catch( Exception ex )
        {

        }
        return( ret );
    }

    /**
     * Same null-on-failure rule, used only for the author version number.
     */
    private
    Float convertFloat( String str )
    {
        Float ret = null;
        try {
            ret = Float.parseFloat(str);
        }
        catch( Exception ex )
        {

        }
        return( ret );
    }


    /**
     * Logs each parsed field for debugging. A null limit prints as "null" under %d, because the
     * formatter writes "null" for null arguments.
     */
    private void
    dspEntity( RecordFileEntity i_entity )
    {
        LogUtil.d( String.format("file=%s", i_entity.realmGet$trzPath()) );
        LogUtil.d( String.format("serial=%08X", i_entity.realmGet$serial()) );
        LogUtil.d( String.format("loggerName=%s", i_entity.realmGet$loggerName()) );
        LogUtil.d( String.format("groupName=%s", i_entity.realmGet$groupName()) );
        LogUtil.d( String.format("recIntervalSec=%d", i_entity.realmGet$recIntervalSec()) );
        LogUtil.d( String.format("dataCount=%d", i_entity.realmGet$dataCount()) );
        LogUtil.d( String.format("firstDataUnixtime=%s", AppCommon.Sa_GetTimeStr( i_entity.realmGet$firstDataUnixtime(), "yyyy/MM/dd HH:mm:ss")) );
        LogUtil.d( String.format("lastDataUnixtime=%s", AppCommon.Sa_GetTimeStr( i_entity.realmGet$lastDataUnixtime(), "yyyy/MM/dd HH:mm:ss")) );
        LogUtil.d( String.format("timeDiffSec=%d", i_entity.realmGet$timeDiffSec()) );
        LogUtil.d( String.format("isDst=%b", i_entity.realmGet$isDst()) );
        LogUtil.d( String.format("dstBiasSec=%d", i_entity.realmGet$dstBiasSec()) );
        LogUtil.d( String.format("ch1Name=%s", i_entity.realmGet$ch1Name()) );
        LogUtil.d( String.format("ch1Rawdata=%d", i_entity.realmGet$ch1Rawdata())) ;
        LogUtil.d( String.format("ch1Type=%d", i_entity.realmGet$ch1Type()) );
        LogUtil.d( String.format("ch1UpperLimit=%d", i_entity.realmGet$ch1UpperLimit()) );
        LogUtil.d( String.format("ch1LowerLimit=%d", i_entity.realmGet$ch1LowerLimit()) );
        LogUtil.d( String.format("ch2Name=%s", i_entity.realmGet$ch2Name()) );
        LogUtil.d( String.format("ch2Rawdata=%d", i_entity.realmGet$ch2Rawdata())) ;
        LogUtil.d( String.format("ch2Type=%d", i_entity.realmGet$ch2Type()) );
        LogUtil.d( String.format("ch2UpperLimit=%d", i_entity.realmGet$ch2UpperLimit()) );
        LogUtil.d( String.format("ch2LowerLimit=%d", i_entity.realmGet$ch2LowerLimit()) );
    }

//----------------------
    private static String
    prefKey = "T&DThermo200";



    /**
     * Writes sample preference values and .trz files in the shape the converter reads, so that
     * DoConvert has input to migrate. The four history pairs end with a trailing comma and make
     * "bbbbbb" the default id. The alarm ints give enabled sound and vibration, 20 % volume and
     * the second alarm sound.
     */
    public void
    makeTestData()
    {
        class IdList {
            public IdList( String i_id, String i_pass ) {
                id = i_id; pass = i_pass;
            }
            String id;
            String pass;
        }
        List<IdList> idList = new ArrayList<>();
        idList.add( new IdList( "aaaaaa", "111111"));
        idList.add( new IdList( "bbbbbb", "222222"));
        idList.add( new IdList( "cccccc", "333333"));
        idList.add( new IdList( "dddddd", "444444"));

        String id_hist = "";
        for( int idIndx = 0; idIndx<idList.size(); idIndx ++ ) {
            id_hist +=  idList.get( idIndx ).id + "/" + idList.get(idIndx).pass + ",";
        }
        AppCommon.Sa_SetSharedPref_Str( mContext, "id_history", id_hist );
        AppCommon.Sa_SetSharedPref_Str( mContext, "webstorage_id", "bbbbbb" );
        AppCommon.Sa_SetSharedPref_Str( mContext, "webstorage_passwd", "222222" );

        // アラーム周りのテスト
        AppCommon.Sa_SetSharedPref_Int(mContext, "ws_alarm_s", 1);
        AppCommon.Sa_SetSharedPref_Int(mContext, "ws_alarm_vol", 20);
        AppCommon.Sa_SetSharedPref_Int(mContext, "ws_alarm_sound", 2);
        AppCommon.Sa_SetSharedPref_Int(mContext, "ws_alarm_v", 1);

        // ダミーtrzファイル生成
        class DataList {
            public DataList ( long i_serial, String i_name, String i_gName, String i_ch1Name, String i_ch2Name,
                              int i_ch2Type, long i_start, int i_interval, int i_rCount ) {
                serial = i_serial; loggerName = i_name; groupName = i_gName; ch1Name = i_ch1Name; ch2Name = i_ch2Name;
                ch2Type = i_ch2Type; startTime = i_start; intval = i_interval; dataNum = i_rCount;
            }
            long serial;
            String loggerName;
            String groupName;
            String ch1Name;
            String ch2Name;
            int ch2Type;
            long startTime;
            int intval;
            int dataNum;
        }
        List<DataList> dataList = new ArrayList<>();
        dataList.add(new DataList( 0x5F350101L, "Test1", "Group001", "ch1","ch2",13, 1546268400L, 600, 500 ));
        dataList.add(new DataList( 0x5F350101L, "Test1", "Group001", "ch1","ch2",13, 1546268400L, 600, 500 ));

        // Version 1.10 is below 2.0, so checkAuthor accepts these files as pre-2.00 data.
        String author = String.format( "LansaTec Thermo ver=1.10 model=SH-M07 os=8.0.0" );

        // Both channels' data strings are built once from the first entry's count and reused for
        // every file.
        String ch1_data = getCh1_Data( dataList.get(0).dataNum );
        String ch2_data = getCh2_Data( dataList.get(0).dataNum );


        for( int dataGroup = 0; dataGroup < dataList.size(); dataGroup++ ) {

            // This loop runs only once with groupPos 0, so the one-day offset is always 0 here.
            for( int groupPos = 0; groupPos < 1; groupPos ++ ) {


                // The name's timestamp is the start plus interval × count (1546268400 + 600 ×
                // 500), formatted to 14 digits so that it matches the pattern and convertDate.
                // Both list entries hold the same values, so they produce the same name.
                String fname = String.format("TR-71wf_%08X_%s.trz", dataList.get(dataGroup).serial,
                        AppCommon.Sa_GetTimeStr(dataList.get(dataGroup).startTime + (groupPos * 3600 * 24) +
                                (dataList.get(dataGroup).intval * dataList.get(dataGroup).dataNum),
                                "yyyyMMddHHmmss") );
                // The TR7wf folder must already exist. Otherwise the stream constructor throws an
                // IOException and the method returns, without writing this or later files.
                String wfname = mContext.getExternalFilesDir(null) + "/TR7wf/" + fname;

                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(wfname);
                    OutputStreamWriter osw = new OutputStreamWriter( fileOutputStream, "UTF-8");
                    osw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
                    osw.write(String.format("<file format=\"recorded_data\" version=\"1.23\" name=\"%s\" author=\"%s\">\r\n", fname, author));

                    osw.write("<base>\r\n");
                    osw.write(String.format("<serial>%08X</serial>\r\n", dataList.get(dataGroup).serial));
                    osw.write(String.format("<model>%s</model>\r\n", "TR-71wf"));
                    osw.write(String.format("<name>%s</name>\r\n", dataList.get(dataGroup).loggerName));
                    osw.write("</base>\r\n");

                    osw.write("<group>\r\n");
                    osw.write(String.format("<name>%s</name>\r\n", dataList.get(dataGroup).groupName));
                    osw.write("</group>\r\n");

                    osw.write("<ch>\r\n");
                    osw.write(String.format("<serial>%08X</serial>\r\n", dataList.get(dataGroup).serial));
                    osw.write(String.format("<model>%s</model>\r\n", "TR-71wf"));
                    osw.write(String.format("<name tag=\"%s\">%s</name>\r\n", dataList.get(dataGroup).ch1Name, dataList.get(dataGroup).loggerName));
                    osw.write("<num>1</num>\r\n");
                    osw.write(String.format("<time_diff>%d</time_diff>\r\n", (9 * 60)));
                    osw.write("<std_bias>0</std_bias>\r\n");
                    osw.write(String.format("<dst_bias>%d</dst_bias>\r\n", 0));
                    osw.write("<time_zone></time_zone>\r\n");
                    osw.write(String.format("<type>%d</type>\r\n", 13));
                    osw.write(String.format("<unix_time>%d</unix_time>\r\n", dataList.get(dataGroup).startTime + (groupPos * 3600 * 24)));
                    osw.write(String.format("<data_id>%d</data_id>\r\n", 26));
                    osw.write(String.format("<interval>%d</interval>\r\n", dataList.get(dataGroup).intval));
                    osw.write(String.format("<count>%d</count>\r\n", dataList.get(dataGroup).dataNum));
                    osw.write("<data>");
                    osw.write(ch1_data);
                    osw.write("</data>\r\n");
                    osw.write(String.format("<upper_limit>%s</upper_limit>\r\n", 1500));
                    osw.write(String.format("<lower_limit>%s</lower_limit>\r\n", 900));
                    osw.write("<scale_expr></scale_expr>\r\n");
                    osw.write("<record_prop></record_prop>\r\n");
                    osw.write("</ch>\r\n");

                    osw.write("<ch>\r\n");
                    osw.write(String.format("<serial>%08X</serial>\r\n", dataList.get(dataGroup).serial));
                    osw.write(String.format("<model>%s</model>\r\n", "TR-71wf"));
                    osw.write(String.format("<name tag=\"%s\">%s</name>\r\n", dataList.get(dataGroup).ch2Name, dataList.get(dataGroup).loggerName));
                    osw.write("<num>2</num>\r\n");
                    osw.write(String.format("<time_diff>%d</time_diff>\r\n", (9 * 60)));
                    osw.write("<std_bias>0</std_bias>\r\n");
                    osw.write(String.format("<dst_bias>%d</dst_bias>\r\n", 0));
                    osw.write("<time_zone></time_zone>\r\n");
                    osw.write(String.format("<type>%d</type>\r\n", dataList.get(dataGroup).ch2Type));
                    osw.write(String.format("<unix_time>%d</unix_time>\r\n", dataList.get(dataGroup).startTime + (groupPos * 3600 * 24)));
                    osw.write(String.format("<data_id>%d</data_id>\r\n", 26));
                    osw.write(String.format("<interval>%d</interval>\r\n", dataList.get(dataGroup).intval));
                    osw.write(String.format("<count>%d</count>\r\n", dataList.get(dataGroup).dataNum));
                    osw.write("<data>");
                    osw.write(ch2_data);
                    osw.write("</data>\r\n");
                    osw.write(String.format("<upper_limit>%s</upper_limit>\r\n", 1450));
                    osw.write(String.format("<lower_limit>%s</lower_limit>\r\n", 980));
                    osw.write("<scale_expr></scale_expr>\r\n");
                    osw.write("<record_prop></record_prop>\r\n");
                    osw.write("</ch>\r\n");

                    osw.write("</file>\r\n");
                    osw.flush();
                    osw.close();
                }
                catch (IOException ex) {
                    return;
                }
            }
        }
    }

    /**
     * Removes every stored account and deletes the conversion flag, so isNeedToConvert reads 0
     * again and DoConvert will run once more.
     */
    public void
    rest()
    {
        AppCommon.Sa_GetSharedPref_Str( mContext, "id_history" );
       App.doc(() -> {
           App.realm.where(WssAccountEntity.class).findAll().deleteAllFromRealm();
       });
        AppCommon.Sa_DeleteSharedPref( mContext, prefKey );

        AppCommon.Sa_GetSharedPref_Str( mContext, "id_history" );
    }

    /**
     * Builds num little-endian 16-bit samples (low byte first) and Base64-encodes them. Each value
     * is (int)(sin(dt°) × 10) × 10 + 1020: dt = 0 gives 1020, dt = 90 gives 1120 (bytes 0x60,
     * 0x04).
     */
    private String
    getCh1_Data( int num )
    {
        byte[] debArray = new byte[num*2];
        int inc = 0;
        for( int dt=0; dt<num; dt++ ) {
            int ddd = (int)((Math.sin((dt * Math.PI / 180)))*10)*10 + 20 + 1000;
            debArray[ inc++ ] = (byte)(ddd &0x00ff);
            debArray[ inc++ ] = (byte)((ddd>>8) &0x00ff);
        }
        String base64Str = Base64.encodeToString(debArray, 0, debArray.length, Base64.DEFAULT);
        return( base64Str );
    }

    /**
     * Same layout as getCh1_Data, but with cosine, so dt = 0 gives 1120 and dt = 90 gives 1020.
     */
    private String
    getCh2_Data( int num )
    {
        byte[] debArray = new byte[num*2];
        int inc = 0;
        for( int dt=0; dt<num; dt++ ) {
            int ddd = (int)((Math.cos((dt * Math.PI / 180)))*10)*10 + 20 + 1000;
            debArray[ inc++ ] = (byte)(ddd &0x00ff);
            debArray[ inc++ ] = (byte)((ddd>>8) &0x00ff);
        }
        String base64Str = Base64.encodeToString(debArray, 0, debArray.length, Base64.DEFAULT);
        return( base64Str );
    }

}
