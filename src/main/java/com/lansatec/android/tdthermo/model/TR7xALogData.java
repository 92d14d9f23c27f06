/*
 * Parses raw log bytes into TR7LogInfo records kept in logInfoList, using six bytes per record and
 * skipping records whose bytes are all 0xFF. Bytes past the last whole record are ignored, so 20
 * bytes yield three records. addLogData re-sorts the whole list by time on each call.
 * addLogData7xA appends records in rotated device order without sorting.
 */
package com.lansatec.android.tdthermo.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class TR7xALogData {
	
	ArrayList<TR7LogInfo> logInfoList = new ArrayList<TR7LogInfo>();
	
	final int LOG_LINE_SIZE = 6;
	

	public void addLogData(byte[] data){
		for(int i=0; i<data.length/LOG_LINE_SIZE; i++){
			int fromIndex = i*LOG_LINE_SIZE;
			int toIndex = fromIndex + LOG_LINE_SIZE;
			
			byte[] bytesOfLogInfo = Arrays.copyOfRange(data, fromIndex, toIndex);
			
			if(isEmptyLog(bytesOfLogInfo) == false){
				TR7LogInfo logInfo = new TR7LogInfo(bytesOfLogInfo,false);
				// Only this path drops records whose unixTime is zero.
				if (logInfo.unixTime != 0){
					logInfoList.add(logInfo);
				}
			}
		}
		
		// 日付順（昇順）でsort
		Collections.sort(logInfoList, new Comparator<TR7LogInfo>(){
			@Override
			public int compare(TR7LogInfo logInfo1, TR7LogInfo logInfo2){
				return (int) (logInfo1.unixTime - logInfo2.unixTime);
			}
		});
		
	}

    public void addLogData7xA(byte[] data){

		ArrayList<TR7LogInfo> logInfoList0 = new ArrayList<TR7LogInfo>();
		ArrayList<TR7LogInfo> _logInfoList = new ArrayList<TR7LogInfo>();

		Boolean emptyLogAppended = false;
		for(int i=0; i<data.length/LOG_LINE_SIZE; i++){
			int fromIndex = i*LOG_LINE_SIZE;
			int toIndex = fromIndex + LOG_LINE_SIZE;
			
			byte[] bytesOfLogInfo = Arrays.copyOfRange(data, fromIndex, toIndex);
			
			if(isEmptyLog(bytesOfLogInfo)){
				emptyLogAppended = true;
				continue;
			}
			
			TR7LogInfo logInfo = new TR7LogInfo(bytesOfLogInfo, true);
			// Records after the first empty record come first, so for records A, B, empty, C, D
			// the list gets C, D, A, B.
			if(emptyLogAppended){
				_logInfoList.add(logInfo);
			}else{
				logInfoList0.add(logInfo);
			}
		}

		// 空ログ以降のログを先に並べる
		logInfoList.addAll(_logInfoList);
		logInfoList.addAll(logInfoList0);

	}

	/**
	 * An empty array also counts as an empty log.
	 */
	public Boolean isEmptyLog(byte[] data){
		for(byte value : data){
			if(value != (byte) 0xff)
				return false;
		}
		return true;
	}
}
