/*
 * Filters device-name input in three stages. An edit whose inserted text holds a reserved
 * punctuation character is rejected. So is a resulting name that does not survive a Shift JIS
 * round trip, or one whose byte count exceeds the limit. Bytes are counted as Shift JIS or UTF-8
 * depending on the flag given at construction, and the limit is 16 unless setMaxByteLength changes
 * it.
 */
package com.lansatec.android.tdthermo.utility.filter;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.lansatec.android.tdthermo.utility.StringUtil;

import java.io.UnsupportedEncodingException;

public class DeviceNameInputFilter implements InputFilter {
    private static final int DEFAULT_MAX_BYTE_LENGTH = 16;

    private boolean isSJISDevice = false;
    /**
     * Read on every filter call, so a value set through setMaxByteLength applies from the next
     * edit on; text already in the field is not checked again.
     */
    private int maxByteLength = DEFAULT_MAX_BYTE_LENGTH;

    /**
     * コンストラクタ
     * @param isSJISDevice 漢字Shift JISの機種か(Device-UIの文字コード)
     */
    public DeviceNameInputFilter(boolean isSJISDevice) {
        this.isSJISDevice = isSJISDevice;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A Spanned source bypasses every check below and is returned as a SpannableString copy
        // carrying its spans.
        if(source instanceof Spanned){
            //入力文字をロックする
            SpannableString lockedString = new SpannableString(source.toString());
            TextUtils.copySpansFrom((Spanned) source,start,end,null,lockedString,0);
            return lockedString;
        }else {			//入力フィルタ可能時
            // Every character of source is compared, so a pasted string holding one of these is
            // rejected.
            char[] checkChar = {'\\', '/', ':', ';', ',', '*', '?', '"', '<', '>', '|', '&', '\''};
            if (source.length() != 0) {
                for (int j = 0; j < source.length(); j++) {
                    for (int i = 0; i < checkChar.length; i++) {
                        if (source.charAt(j) == checkChar[i]) {
                            return "";
                        }
                    }
                }
            }
            String destString = dest.toString();
            String input = destString.substring(0, dstart) + source + destString.substring(dend);
            try {
                //SJIS以外はreturn ""
                byte[] sjisBytes = input.getBytes("SJIS");
                String checkString = new String(sjisBytes, "SJIS");
                if (!checkString.equals(input)) {
                    return "";
                }
            }catch(UnsupportedEncodingException encode){
                return "";
            }

            //check bytelength
            int byteSize;
            // The encodings count text differently: six hiragana take 18 bytes in UTF-8 but 12 in
            // Shift JIS. Against the default 16, such a name fits only on a Shift JIS device.
            if(isSJISDevice){
                byteSize = StringUtil.getSJISByteLength(input);
            }else{
                byteSize = StringUtil.getUTF8ByteLength(input);
            }
            if(byteSize > maxByteLength){
                return "";
            }else{
                // Accepting returns the whole source rather than null, so the inserted text is
                // kept as given.
                return source;
            }

        }
    }

    /**
     * 最大バイト数を設定します。（デフォルトは16byte）
     * @param maxByteLength
     */
    public void setMaxByteLength(int maxByteLength){
        this.maxByteLength = maxByteLength;
    }

    /**
     * 最大バイト数。（デフォルトは16byte）
     * @return
     */
    public int getMaxByteLength(){
        return this.maxByteLength;
    }
}
