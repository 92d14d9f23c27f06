/*
 * Turns one recorded-data entity into export text: a TRZ XML document for BLE or LAN recordings,
 * and a CSV table for BLE, LAN or WSS recordings. When trzPath is set, the constructor reloads the
 * two channels' raw samples from that file and stores them interleaved in the entity's cmdRecord,
 * four bytes per sample. getCh1Data and getCh2Data split that array back apart for getTRZ and
 * createCsv, while WSS recordings read per-sample times and values from the wssRecord list
 * instead. Every method reads the same recordFile, so cmdRecord or wssRecord must hold at least
 * dataCount samples before getTRZ or getCSV runs.
 */
package com.lansatec.android.tdthermo.utility;

import android.util.Base64;

import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.db.WssRecordEntity;
import com.lansatec.android.tdthermo.exception.FileListException;
import com.lansatec.android.tdthermo.model.TdChType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class CreateTRZ {

	/**
	 * The one source for every output; the constructor writes cmdRecord back into this same
	 * entity.
	 */
	private RecordFileEntity recordFile;

	private String autherStr;
	// ロガーでの記録方式
	private final int METHOD_WSS		= 0;
	private final int METHOD_BLE		= 1;
	private final int METHOD_LAN		= 2;
	// base64化するときに６４文字毎に改行が必要なので定数化
	private final int disNum			= 64;


	
	/**
	 * コンストラクタ。trzファイルのパスがある場合は、その記録データを読み込む。
	 *
	 * @param recFile		FileListファイルの１レココード
	 * @param auther		作成者
	 * */
	public CreateTRZ(final RecordFileEntity recFile, final String auther)
			throws		FileListException {

		recordFile = recFile;
		autherStr  = auther;

		// With no trzPath, the entity's existing cmdRecord is used as it is. Each channel array
		// must hold at least dataCount*2 bytes, or the copy loop throws
		// ArrayIndexOutOfBoundsException.
		if( recordFile.realmGet$trzPath() != null ) {
			try {
				byte cmd0[] = AppCommon.Sa_RawData_from_LocalFile(recordFile.realmGet$trzPath(), 0 );
				byte cmd1[] = AppCommon.Sa_RawData_from_LocalFile(recordFile.realmGet$trzPath(), 1 );
				
				int index = 0;
				// Layout per sample i: bytes 4i and 4i+1 come from channel 0, then 4i+2 and 4i+3
				// from channel 1. A dataCount of 3 gives a 12-byte array.
				recordFile.realmSet$cmdRecord(new byte[recordFile.realmGet$dataCount() * 2 * 2]);
				
				for (int i=0; i < recordFile.realmGet$dataCount(); i++) {
					recordFile.realmGet$cmdRecord()[index++] = cmd0[i*2+0];
					recordFile.realmGet$cmdRecord()[index++] = cmd0[i*2+1];
					recordFile.realmGet$cmdRecord()[index++] = cmd1[i*2+0];
					recordFile.realmGet$cmdRecord()[index++] = cmd1[i*2+1];
				}
			} catch (XmlPullParserException e) {
				// Parse failures and read failures both surface as the same FileListException
				// code, -13.
				throw FileListException.create(-13);
			} catch (IOException e) {
				throw FileListException.create(-13);
			}
		}
	}

	/**
	 * Writes one file element holding a base block, a group block and two ch blocks. The two ch
	 * blocks share serial, model, timing and count, and differ in name tag, type, data, limits and
	 * record_prop.
	 */
	public StringBuilder getTRZ(){

		StringBuilder retTrz = new StringBuilder();
		
		// Method values other than BLE and LAN, WSS included, return an empty builder rather than
		// throwing.
		if( ( recordFile.realmGet$method() != METHOD_BLE ) && ( recordFile.realmGet$method() != METHOD_LAN )) {
			return retTrz;
		}

		String trzFileName = createFileName();
		trzFileName = trzFileName + ".trz";

		String autherStr  = this.autherStr;
		byte[]  arrCH1Data = getCh1Data();
		byte[]  arrCH2Data = getCh2Data();
		String  strCh1UpperLimit = "";
		String  strCh1LowerLimit = "";
		String  strCh2UpperLimit = "";
		String  strCh2LowerLimit = "";
		String  strRecProp = "";

		// A null limit leaves its element empty; otherwise the integer is written in decimal.
		if( recordFile.realmGet$ch1UpperLimit() != null ) {
			strCh1UpperLimit = String.format("%d", recordFile.realmGet$ch1UpperLimit());
		}
		
		if( recordFile.realmGet$ch1LowerLimit() != null ) {
			strCh1LowerLimit = String.format("%d", recordFile.realmGet$ch1LowerLimit());
		}

		if( recordFile.realmGet$ch2UpperLimit() != null ) {
			strCh2UpperLimit = String.format("%d", recordFile.realmGet$ch2UpperLimit());
		}
		
		if( recordFile.realmGet$ch2LowerLimit() != null ) {
			strCh2LowerLimit = String.format("%d", recordFile.realmGet$ch2LowerLimit());
		}

		if( recordFile.realmGet$cmdHeader() != null ) {
			// Flags 0 is Base64.DEFAULT, which keeps the encoder's own line breaks. Unlike the
			// data blocks, this text is not re-wrapped, and only the CH2 record_prop carries it.
			strRecProp = Base64.encodeToString(recordFile.realmGet$cmdHeader(), 0, recordFile.realmGet$cmdHeader().length, 0);
		}

		retTrz.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");	// XMLヘッダ行
		retTrz.append(String.format("<file format=\"recorded_data\" version=\"1.23\" name=\"%s\" author=\"%s\">\r\n" , trzFileName , autherStr));
		retTrz.append("<base>\r\n");
		// %08X pads the serial to eight upper-case hex digits, so 0x1234 becomes 00001234.
		retTrz.append(String.format("<serial>%08X</serial>\r\n" , recordFile.realmGet$serial()));
		retTrz.append(String.format("<model>%s</model>\r\n" , getDevType()));
		retTrz.append(String.format("<name>%s</name>\r\n" , recordFile.realmGet$loggerName()));
		retTrz.append("</base>\r\n");
		retTrz.append("<group>\r\n");
		retTrz.append(String.format("<name>%s</name>\r\n" , recordFile.realmGet$groupName()));
		retTrz.append("</group>\r\n");

		// chタグ(CH1)
		retTrz.append("<ch>\r\n");
		retTrz.append(String.format("<serial>%08X</serial>\r\n" , recordFile.realmGet$serial()));
		retTrz.append(String.format("<model>%s</model>\r\n" , getDevType()));
		retTrz.append(String.format("<name tag=\"%s\">%s</name>\r\n" , recordFile.realmGet$ch1Name() , recordFile.realmGet$loggerName()));
		retTrz.append("<num>1</num>\r\n");
		// Seconds are stored but minutes are written. Integer division truncates, so 32400 becomes
		// 540 and 90 becomes 1.
		retTrz.append(String.format("<time_diff>%d</time_diff>\r\n" , (recordFile.realmGet$timeDiffSec() / 60) ));
		retTrz.append("<std_bias>0</std_bias>\r\n");
		retTrz.append(String.format("<dst_bias>%d</dst_bias>\r\n" , (recordFile.realmGet$dstBiasSec() / 60)));
		retTrz.append("<time_zone></time_zone>\r\n");													// -- ブランクでよいが、項目は必要
		retTrz.append(String.format("<type>%d</type>\r\n" , TdChType.CELSIUS.toValue() ));	// これは温度の他にない idx0のch1は必ず温度（温度検出ch）
		retTrz.append(String.format("<unix_time>%d</unix_time>\r\n" , recordFile.realmGet$firstDataUnixtime()));
		retTrz.append(String.format("<data_id>%d</data_id>\r\n" , recordFile.lastDataID() ));
		retTrz.append(String.format("<interval>%d</interval>\r\n" , recordFile.realmGet$recIntervalSec()));
		retTrz.append(String.format("<count>%d</count>\r\n" , recordFile.realmGet$dataCount()));
		retTrz.append( "<data>" );
		String base64Data = Base64.encodeToString(arrCH1Data, 0, arrCH1Data.length, 0);
		// Base64.DEFAULT wraps at 76 characters, so its breaks are stripped here and the text is
		// re-wrapped at disNum below.
		base64Data = base64Data.replaceAll("\r", "");
		base64Data = base64Data.replaceAll("\n", "");
		int count;
		// Ceiling division: 100 samples give 200 bytes and 268 Base64 characters, which is 4 full
		// lines plus one of 12, so count is 5. With a dataCount of 0, count is 0 and the data
		// element stays empty.
		if(base64Data.length() % disNum == 0){
			count = base64Data.length() / disNum;
		}else{
			count = (base64Data.length() / disNum)+1;
		}
		for(int i = 0 ; i < count ; i++){
			if(i == count-1){
				// The last chunk takes everything left to the end, which may be shorter than
				// disNum.
				retTrz.append(base64Data.substring(i * disNum));
			}else{
				retTrz.append(base64Data.substring(i * disNum, (i+1) * disNum));
			}
			retTrz.append("\r\n");
		}
		retTrz.append( "</data>\r\n");
		retTrz.append(String.format("<upper_limit>%s</upper_limit>\r\n" , strCh1UpperLimit));
		retTrz.append(String.format("<lower_limit>%s</lower_limit>\r\n" , strCh1LowerLimit));
		retTrz.append("<scale_expr></scale_expr>\r\n");													// ブランクでよいが、項目は必要
		retTrz.append("<record_prop></record_prop>\r\n");
		retTrz.append("</ch>\r\n");

		// chタグ(CH2)
		retTrz.append("<ch>\r\n");
		retTrz.append(String.format("<serial>%08X</serial>\r\n" , recordFile.realmGet$serial()));
		retTrz.append(String.format("<model>%s</model>\r\n" , getDevType()));
		retTrz.append(String.format("<name tag=\"%s\">%s</name>\r\n" , recordFile.realmGet$ch2Name() , recordFile.realmGet$loggerName()));
		retTrz.append("<num>2</num>\r\n");
		retTrz.append(String.format("<time_diff>%d</time_diff>\r\n" , (recordFile.realmGet$timeDiffSec() / 60) ));
		retTrz.append("<std_bias>0</std_bias>\r\n");
		retTrz.append(String.format("<dst_bias>%d</dst_bias>\r\n" , (recordFile.realmGet$dstBiasSec() / 60) ));
		retTrz.append("<time_zone></time_zone>\r\n");													// -- ブランクでよいが、項目は必要
		// チャンネルタイプ13は温度として出力する
		if( recordFile.realmGet$ch2Type() == 13 ) {
			retTrz.append(String.format("<type>%d</type>\r\n" , TdChType.CELSIUS.toValue()));
		} else {
			retTrz.append(String.format("<type>%d</type>\r\n" , recordFile.realmGet$ch2Type()));
		}
		retTrz.append(String.format("<unix_time>%d</unix_time>\r\n" , recordFile.realmGet$firstDataUnixtime()));
		retTrz.append(String.format("<data_id>%d</data_id>\r\n" , recordFile.lastDataID() ));
		retTrz.append(String.format("<interval>%d</interval>\r\n" , recordFile.realmGet$recIntervalSec() ));
		retTrz.append(String.format("<count>%d</count>\r\n" , recordFile.realmGet$dataCount() ));
		retTrz.append( "<data>");
		base64Data = Base64.encodeToString(arrCH2Data, 0, arrCH2Data.length, 0);
		base64Data = base64Data.replaceAll("\r", "");
		base64Data = base64Data.replaceAll("\n", "");
		// Reuses CH1's count. This holds because both channel arrays are dataCount*2 bytes long,
		// so their Base64 lengths match.
		for(int i = 0 ; i < count ; i++){
			if(i == count-1){
				retTrz.append(base64Data.substring(i * disNum));
			}else{
				retTrz.append(base64Data.substring(i * disNum, (i+1) * disNum));
			}
			retTrz.append("\r\n");
		}
		retTrz.append( "</data>\r\n");
		retTrz.append(String.format("<upper_limit>%s</upper_limit>\r\n" , strCh2UpperLimit));
		retTrz.append(String.format("<lower_limit>%s</lower_limit>\r\n" , strCh2LowerLimit));
		retTrz.append("<scale_expr></scale_expr>\r\n");													// ブランクでよいが、項目は必要
		retTrz.append(String.format("<record_prop>%s</record_prop>\r\n" , strRecProp));
		retTrz.append("</ch>\r\n");

		// ファイルタグ終了部
		retTrz.append("</file>\r\n" );

		return retTrz;
	}

	public StringBuilder getCSV(){

		// The header block is a fixed title row, one row of model, serial, group and logger, a
		// blank line, then the column titles with units.
		StringBuilder csvStr = new StringBuilder();

		String ch1Unit = "", ch2Unit = "", strUnit = "";

		// CH1 is always labelled as temperature. CH2 gets a temperature unit only when its type is
		// CELSIUS, "[%]" for either humidity type, and no unit otherwise.
		ch1Unit = ( (recordFile.realmGet$isCelsius() == true) ? "[C]" : "[F]");

		if( recordFile.realmGet$ch2Type() == TdChType.CELSIUS.toValue() ) {
			ch2Unit = ( (recordFile.realmGet$isCelsius() == true) ? "[C]" : "[F]");
		} else if ((recordFile.realmGet$ch2Type() == TdChType.HUMIDITY.toValue())
				|| (recordFile.realmGet$ch2Type() == TdChType.HUMIDITY_H.toValue() )) {
			ch2Unit = "[%]";
		} else {
			ch2Unit = "";
		}
		csvStr.append( "Model,Serial,Group Name,Device Name\r\n");
		strUnit = String.format("%s,%08X,%s,%s\r\n" , getDevType() , recordFile.realmGet$serial() , getCsvGroupStr() , getCsvLoggerStr());
		csvStr.append(strUnit);
		csvStr.append( "\r\n");
		csvStr.append( "Local Date Time," + recordFile.realmGet$ch1Name() + ch1Unit + "," + recordFile.realmGet$ch2Name() + ch2Unit + "\r\n");

		// A method value outside 0, 1 and 2 leaves only the header lines, with no data rows.
		if( (recordFile.realmGet$method() == METHOD_BLE) || (recordFile.realmGet$method() == METHOD_LAN )) {
			// BLE, LAN取得データの場合
			csvStr.append(createCsv().toString());
		} else if( recordFile.realmGet$method() == METHOD_WSS ) {
			// Web取得データの場合
			csvStr.append(createCsvWss().toString());
		}
		return csvStr;
	}

	/**
	 * 出力TRZファイル名を取得します。
	 *
	 * @return		拡張子なしのファイル名
	 * */
	public String getFileName() {
		String baseFileName = createFileName();
		// This is the same name getTRZ writes into the name attribute, without the ".trz"
		// extension.
		return( baseFileName );
	}

	/**
	 * 出力TRZファイル名を作成します。
	 *
	 * @return		拡張子なしのファイル名
	 * */
	private String createFileName() {
		String devtype = getDevType();

		// 端末のタイムゾーンを取得
		TimeZone timeZone = TimeZone.getDefault();
		// 取得日時をＵＴＣに変換・補正
		long saveDateUTC = (recordFile.realmGet$saveDate().getTime() / 1000L ) - (timeZone.getRawOffset() / 1000);
		// 補正値、夏時間補正値を加算した値を求める
		long lt = saveDateUTC + recordFile.realmGet$timeDiffSec() + ( recordFile.realmGet$isDst() ? recordFile.realmGet$dstBiasSec() : 0);

		// The result has the form <model>_<serial as 8 hex digits>_<time text>, with no extension.
		return( devtype + "_" + String.format("%08X",recordFile.realmGet$serial()) + "_" + AppCommon.Sa_GetFileNameTimeStr(lt) );
	}	

	/**
	 * 機種名文字列を取得します。
	 *
	 * @return		機種名
	 * */
	private String getDevType(){
		
		String devName = "UnKnown";
		// The model is derived from the serial alone; a design value of 14 selects a separate
		// table that covers codes 9 and 10.
		int hardwareDesign = AppCommon.Sa_Get_HardwareDesign( recordFile.realmGet$serial());
		int devCode = AppCommon.Sa_Get_DeviceType(recordFile.realmGet$serial());
		if( hardwareDesign == 14 ) {
			// ＲＴシリーズ
			if( devCode == 9 ) 			devName = "RT-14";
			else if( devCode == 10 ) 		devName = "RS-14";
		} else {
			// This branch recognises codes 9, 10, 13 and 26 to 31. Any other code, in either
			// branch, keeps "UnKnown".
			if(     devCode == 9 ) 	devName = "TR-71wf";
			else if(devCode == 10 ) 	devName = "TR-72wf";
			else if(devCode == 13 ) 	devName = "TR-75wf";
			else if(devCode == 26 )		devName = "TR-71wb";
			else if(devCode == 27 )		devName = "TR-72wb";
			else if(devCode == 28 )		devName = "TR-75wb";
			else if(devCode == 29 )		devName = "TR71A";
			else if(devCode == 30 )		devName = "TR72A";
			else if(devCode == 31 )		devName = "TR75A";
		}
		
		return( devName );
	}

	/**
	 * ＣＨ１のデータをＢＡＳＥ６４でエンコードするためのバイト配列を作成します。
	 *
	 * @return		バイト配列
	 * */
	private byte[] getCh1Data() {
		byte[] retData = new byte[recordFile.realmGet$dataCount() * 2];	// CH1のデータだけ取り出す為に配列のサイズは/2となる
		int		index = 0;

		for (int i=0; i < recordFile.realmGet$dataCount(); i++) {
			// Sample i reads cmdRecord[4i] and cmdRecord[4i+1]; for i=2 that is bytes 8 and 9.
			retData[index + 0] = recordFile.realmGet$cmdRecord()[i*2*2+0];
			retData[index + 1] = recordFile.realmGet$cmdRecord()[i*2*2+1];
			index += 2;
		}
		return( retData );
	}

	/**
	 * ＣＨ２のデータをＢＡＳＥ６４でエンコードするためのバイト配列を作成します。
	 *
	 * @return		バイト配列
	 * */
	private byte[] getCh2Data() {
		byte[] retData = new byte[recordFile.realmGet$dataCount() * 2];	// CH2のデータだけ取り出す為に配列サイズが /2
		int		index = 0;

		for (int i=0; i < recordFile.realmGet$dataCount(); i++) {
			// Sample i reads the second pair, cmdRecord[4i+2] and cmdRecord[4i+3]; for i=1 that is
			// bytes 6 and 7.
			retData[index + 0] = recordFile.realmGet$cmdRecord()[2*(i*2)+2];
			retData[index + 1] = recordFile.realmGet$cmdRecord()[2*(i*2)+3];
			index += 2;
		}
		return( retData );
	}
	
	private long[] getWssDate() {
		long[] retData = new long[recordFile.realmGet$dataCount()];
		// Requires wssRecord to have at least dataCount entries. unixtime is in seconds, since
		// createCsvWss multiplies it by 1000.
		for (int i=0;i < recordFile.realmGet$dataCount() ; i++) {
			retData[i] = recordFile.realmGet$wssRecord().get(i).realmGet$unixtime();
		}
		
		return retData;
	}

	private int[] getWssCh1RawData() {
		int[] retData = new int[recordFile.realmGet$dataCount()];
		
		for (int i=0; i < recordFile.realmGet$dataCount(); i++) {
			if( recordFile.realmGet$wssRecord().get(i).realmGet$ch1Rawdata() == null ) {
				// A null reading is replaced by 0xEEEE, which createCsvWss writes as an empty
				// cell.
				retData[i] = (int)0xEEEE;
			} else {
				retData[i] = recordFile.realmGet$wssRecord().get(i).realmGet$ch1Rawdata();
			}
		}
		return retData;
	}

	private int[] getWssCh2RawData() {
		int[] retData = new int[recordFile.realmGet$dataCount()];
		
		for (int i=0; i < recordFile.realmGet$dataCount(); i++) {
			if( recordFile.realmGet$wssRecord().get(i).realmGet$ch2Rawdata() == null ) {
				// Same null handling as CH1, so a missing CH2 reading gives an empty second value
				// column.
				retData[i] = (int)0xEEEE;
			} else {
				retData[i] = recordFile.realmGet$wssRecord().get(i).realmGet$ch2Rawdata();
			}
		}
		return retData;
	}	

	/**
	 * ＣＳＶ出力のデータを作成します。
	 *
	 * @return		CSV出力文字列
	 * */
	private StringBuilder createCsv(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
		byte[]			 arrCH1Data = getCh1Data();
		byte[]			 arrCH2Data = getCh2Data();
		byte			 byHex1;
		byte			 byHex2;
		int				 iTemp = 0;
		TdChType		 csv_ch1_sensor = TdChType.CELSIUS;
		TdChType		 csv_ch2_sensor = TdChType.CELSIUS;
		StringBuilder	 retCsvStr = new StringBuilder();

		// ＣＳＶファイルへ出力する温度表記の単位を展開データから設定
		if( recordFile.realmGet$isCelsius() == true ) {
			csv_ch1_sensor = TdChType.CELSIUS;			// 摂氏
		} else {
			csv_ch1_sensor = TdChType.FAHRENHEIT;		// 華氏
		}

		if( recordFile.realmGet$ch2Type() == TdChType.CELSIUS.toValue() ) {
			// ＣＨ２が温度
			if( recordFile.realmGet$isCelsius() == true ) {
				// 摂氏
				csv_ch2_sensor = TdChType.CELSIUS;
			} else {
				// 華氏
				csv_ch2_sensor = TdChType.FAHRENHEIT;
			}
		} else {
			// Any CH2 type other than CELSIUS is passed through TdChType.from, and chValue formats
			// the value as that type.
			csv_ch2_sensor = TdChType.from((int) recordFile.realmGet$ch2Type());
		}

		// 端末のタイムゾーンを取得
		TimeZone timeZone = TimeZone.getDefault();

		for (int i=0; i < recordFile.realmGet$dataCount(); i++) {
			// The row time is computed, not stored: firstDataUnixtime + interval*i. A first time
			// of 1000, an interval of 60 and i=3 give 1180. secToLocaltime is passed as the offset
			// used for formatting.
			retCsvStr.append(Stuff.toStr.date(recordFile.realmGet$firstDataUnixtime() + (recordFile.realmGet$recIntervalSec() * i), (long) recordFile.secToLocaltime(), "yyyy/MM/dd HH:mm:ss"));
			retCsvStr.append(",");
			byHex1 = arrCH1Data[i*2+0];
			byHex2 = arrCH1Data[i*2+1];
			iTemp = AppCommon.Sa_Conv2ByteToInt(byHex1, byHex2);
			// A value of 0xEEEE leaves the cell empty but still writes the comma, so every row
			// keeps three columns.
			if (iTemp != 0xEEEE){
				retCsvStr.append(Stuff.toStr.chValue( csv_ch1_sensor, iTemp ));
			}
			retCsvStr.append(",");
			byHex1 = arrCH2Data[i*2+0];
			byHex2 = arrCH2Data[i*2+1];
			iTemp = AppCommon.Sa_Conv2ByteToInt(byHex1, byHex2);
			if (iTemp != 0xEEEE){
				retCsvStr.append(Stuff.toStr.chValue( csv_ch2_sensor, iTemp ));
			}
			// Rows are joined by \r\n, with none after the last row.
			if (i != recordFile.realmGet$dataCount() -1){
				retCsvStr.append("\r\n");
			}
		}
		return( retCsvStr );
	}
	
	/**
	 * ＣＳＶ出力のデータを作成します。
	 *
	 * @return		CSV出力文字列
	 * */
	private StringBuilder createCsvWss(){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long[] arrCH1Unixtime = getWssDate();	// Unixtime, ch1Raw, ch2Raw共に同じ長さ
		int[] arrCH1Data = getWssCh1RawData();
		int[] arrCH2Data = getWssCh2RawData();
		int				 iTemp = 0;
		TdChType		 csv_ch1_sensor = TdChType.CELSIUS;
		TdChType		 csv_ch2_sensor = TdChType.CELSIUS;
		StringBuilder	 retCsvStr = new StringBuilder();

		// ＣＳＶファイルへ出力する温度表記の単位をヘッダ情報から設定
		if( recordFile.realmGet$isCelsius() == true ) {
			csv_ch1_sensor = TdChType.CELSIUS;			// 摂氏
		} else {
			csv_ch1_sensor = TdChType.FAHRENHEIT;		// 華氏
		}

		if( recordFile.realmGet$ch2Type() == TdChType.CELSIUS.toValue() ) {
			// ＣＨ２が温度
			if( recordFile.realmGet$isCelsius() == true ) {
				// 摂氏
				csv_ch2_sensor = TdChType.CELSIUS;
			} else {
				// 華氏
				csv_ch2_sensor = TdChType.FAHRENHEIT;
			}
		} else {
			csv_ch2_sensor = TdChType.from((int)recordFile.realmGet$ch2Type());
		}

		// 端末のタイムゾーンを取得
		TimeZone timeZone = TimeZone.getDefault();

		for (int i=0; i < recordFile.realmGet$dataCount(); i++) {
			// Each WSS row uses its own stored time, formatted in the device's default time zone
			// rather than through secToLocaltime as createCsv does.
			retCsvStr.append(sdf.format(new Date(arrCH1Unixtime[i] * 1000L)));
			retCsvStr.append(",");
			if (arrCH1Data[i] != 0xEEEE){
				retCsvStr.append(Stuff.toStr.chValue( csv_ch1_sensor, arrCH1Data[i] ));
			}
			retCsvStr.append(",");
			if (arrCH2Data[i] != 0xEEEE){
				retCsvStr.append(Stuff.toStr.chValue( csv_ch2_sensor, arrCH2Data[i] ));
			}
			if (i != recordFile.realmGet$dataCount() -1){
				retCsvStr.append("\r\n");
			}
		}
		return( retCsvStr );
	}

	/**
	 * ＣＳＶ出力用のグループ文字列をダブルコーテーションで囲います。
	 *
	 * @return		グループ文字列
	 * */
	private String getCsvGroupStr() {
		
		// Quotes the name only when it holds a comma, a line feed or a double quote, and doubles
		// any inner quotes: a"b,c becomes "a""b,c". A plain name is returned unchanged.
		if( ( recordFile.realmGet$groupName().indexOf( ',') < 0 ) && ( recordFile.realmGet$groupName().indexOf( '\n') < 0 ) && ( recordFile.realmGet$groupName().indexOf( '\"') < 0 ) ) {
			return( recordFile.realmGet$groupName() );
		} else {
			return( "\"" + recordFile.realmGet$groupName().replace("\"", "\"\"") + "\"");
		}
	}

	/**
	 * ＣＳＶ出力用のロガー文字列をダブルコーテーションで囲います。
	 *
	 * @return		ロガー文字列
	 * */
	private String getCsvLoggerStr() {
		
		// Same quoting rule as getCsvGroupStr, applied to the logger name.
		if( ( recordFile.realmGet$loggerName().indexOf( ',') < 0 ) && ( recordFile.realmGet$loggerName().indexOf( '\n') < 0 ) && ( recordFile.realmGet$loggerName().indexOf( '\"') < 0 ) ) {
			return( recordFile.realmGet$loggerName() );
		} else {
			return( "\"" + recordFile.realmGet$loggerName().replace("\"", "\"\"") + "\"");
		}
	}


}
