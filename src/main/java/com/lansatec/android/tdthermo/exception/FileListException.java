/*
 * Reports file-list failures under the unknown tag with a numeric code, for which the three
 * negative constants are defined; because the tag is unknown, toString returns only msg, so the
 * one-argument factory yields empty text.
 */
package com.lansatec.android.tdthermo.exception;

/**
 * ファイル一覧リスト作成の例外クラス
 * <p>
 *     ファイル一覧リスト作成中のエラーハンドリング
 *     <ul><li>Convert_TRZ_Error（TRZ⇔TRXの変換がエラー）</li>
 *     <li>Create_CSV_Error（CSV保存がエラー）</li>
 *     <li>Create_TRZ_Error（TRZ保存がエラー）</li></ul>
 *
 * @see ActionException
 */
public class FileListException extends ActionException {
    public static final int Convert_TRZ_Error = -13;
    public static final int Create_CSV_Error = -12;
    public static final int Create_TRZ_Error = -10;

    protected FileListException(Tag tag, int code, String msg) {
        super(tag, "", code, msg);
    }

    public static FileListException create(int code) {
        return new FileListException(Tag.unknown, code, "");
    }

    public static FileListException create(int code, String msg) {
        return new FileListException(Tag.unknown, code, msg);
    }
}
