/*
 * Runs the file actions for recorded logger data held in Realm: listing a logger's files, loading
 * one, deleting it, uploading it to WSS, and exporting it for mail or a general share. For export,
 * a record is copied out of Realm, then inside Action.exec it is turned into a CSV file, plus a
 * TRZ file for BLE and LAN records. These files become FileProvider URIs inside an Intent that is
 * stored in shareIntent. The caller reads that Intent with getShareIntent once the callback
 * reports success, and calls deleteSendFile later to remove the files named by the shared
 * csvFileName and trzFileName fields.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.exception.FileListException;
import com.lansatec.android.tdthermo.model.ComState;
import com.lansatec.android.tdthermo.utility.Action;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.CreateTRZ;
import com.lansatec.android.tdthermo.utility.Stuff;

import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;

public class FileListAction {

    /**
     * A plain snapshot of one file record's fields, so lists of files do not keep live Realm
     * objects.
     */
    public static class FileIndex{
        /**
         * These codes match the method value stored in RecordFileEntity. BLE and LAN records get
         * an extra TRZ file when exported.
         */
        static public final int METHOD_WSS = 0;
        static public final int METHOD_BLE = 1;
        static public final int METHOD_LAN = 2;

        public int id = 0;
        public int method = METHOD_WSS;
        public long firstDataUnixtime = 0;
        public long lastDataUnixtime = 0;
        public int timeDiffSec = 0;        //タイムゾーン補正値（秒）
        public boolean isDst = false;      //サマータイム適用有無
        public int dstBiasSec = 0;         //サマータイム加算値（秒）

        /*
         * UTC補正値を取得（Localtime換算用）
         * @return 秒単位のLocaltime補正値
         */
        public long getSecToLocaltime(){

            // Example: timeDiffSec 3600, isDst true and dstBiasSec 3600 give 7200; with isDst
            // false the same values give 3600, because the bias is added only under daylight
            // saving.
            return  timeDiffSec + ((isDst) ? dstBiasSec : 0);
        }
    }

    /**
     * Finds every record with this serial and returns them in descending id order, so the highest
     * id comes first. No matches give an empty list. Each field is copied into a new FileIndex.
     */
    static public ArrayList<FileIndex> getFileIndexes(long serial){
        RealmResults<RecordFileEntity> realmFiles = App.realm
                .where(RecordFileEntity.class)
                .equalTo("serial", serial)
                .sort("id", Sort.DESCENDING)
                .findAll();

        ArrayList<FileIndex> files = new ArrayList<>();
        for(RecordFileEntity realmFile : realmFiles){
            FileIndex index = new FileIndex();
            index.id = realmFile.realmGet$id();
            index.method = realmFile.realmGet$method();
            index.firstDataUnixtime = realmFile.realmGet$firstDataUnixtime();
            index.lastDataUnixtime = realmFile.realmGet$lastDataUnixtime();
            index.timeDiffSec = realmFile.realmGet$timeDiffSec();
            index.isDst = realmFile.realmGet$isDst();
            index.dstBiasSec = realmFile.realmGet$dstBiasSec();
            files.add(index);
        }
        return  files;
    }

    public interface MailCallback extends Action.CommunicationCallback {
        int fileId();
        AppCompatActivity activity();
    }

    public interface WssUploadCallback extends Action.CommunicationCallback {
        String getAuthor();
    }

    /**
     * These fields are shared between an export and deleteSendFile. Each export overwrites them,
     * so deleteSendFile removes the files from the most recent export.
     */
    private Intent shareIntent;
    private String trzFileName = "";
    private String csvFileName = "";

    /**
     * Realm's findFirst returns null when no record has this id.
     */
    public RecordFileEntity loadFile(int fileId){
        return App.realm.where(RecordFileEntity.class)
                .equalTo("id", fileId)
                .findFirst();
    }

    /**
     * Reports MailBegin, builds the mail Intent, then MailEnd and complete. Any exception from
     * file creation, including FileListException, goes to onError instead.
     */
    public void sendMail(MailCallback callback){
        RecordFileEntity entity = loadFile(callback.fileId());
        // copyFromRealm gives an unmanaged copy, so the work passed to Action.exec reads plain
        // fields rather than a live Realm object.
        RecordFileEntity duppedFile = App.realm.copyFromRealm(entity);
        Action.exec(callback, e -> {
            try{
                e.onNext(ComState.MailBegin());
                shareIntent = createSendFile(duppedFile, callback.activity());
                e.onNext(ComState.MailEnd());
                e.onComplete();

            } catch(Exception exception){
                e.onError(exception);

            }

        });
    }

    /**
     * Deletes both export files about one second later, on a Handler bound to the calling thread's
     * Looper, using whatever names the last export stored.
     */
    public void deleteSendFile(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new File(csvFileName).delete();
                new File(trzFileName).delete();
            }
        }, 1000);
    }

    public Intent getShareIntent(){
        return shareIntent;
    }

    /**
     * Converts the record to TRZ text with the callback's author and uploads it. Only
     * ActionException is passed to onError; the record is copied out of Realm first, as in
     * sendMail.
     */
    public void uploadToWebstrage(RecordFileEntity file,
                                  WssUploadCallback callback) {
        RecordFileEntity entity = App.realm.copyFromRealm(file);
        Action.exec(callback, e -> {
            try {
                e.onNext(ComState.WssBegin(""));
                String trz = new CreateTRZ(entity, callback.getAuthor()).getTRZ().toString();
                Action.wssUploadTrz(trz);
                e.onNext(ComState.WssEnd(""));
                e.onComplete();
            } catch (ActionException exception) {
                e.onError(exception);
            }
        });
    }

    /**
     * Same flow as sendMail, but the Intent has no subject, body or address and uses a wildcard
     * type, so any app that takes multiple streams can receive it.
     */
    public void share(MailCallback callback) {
        RecordFileEntity entity = loadFile(callback.fileId());
        RecordFileEntity duppedFile = App.realm.copyFromRealm(entity);
        Action.exec(callback, e -> {
            try {
                e.onNext(ComState.MailBegin());
                shareIntent = createCommonFile(duppedFile, callback.activity());
                e.onNext(ComState.MailEnd());
                e.onComplete();

            } catch (Exception exception) {
                e.onError(exception);

            }

        });
    }

    /**
     * Realm permits deleteFromRealm only inside a write transaction; the call is wrapped in
     * App.doc here.
     */
    public void delete(RecordFileEntity file){
        App.doc(() -> file.deleteFromRealm());
    }

    /**
     * Creates the files first; if createShareUris throws, no Intent is built and the exception
     * reaches the Action.exec lambda.
     */
    private Intent createSendFile(RecordFileEntity file, AppCompatActivity activity) throws FileListException {
        ArrayList<Uri> uris = createShareUris(file, activity);
        if(uris==null) return null;

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.fromParts("mailto", "", null));
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});

        intent.putExtra(Intent.EXTRA_SUBJECT, Sb_Get_Mail_Subject(file, activity));
        intent.putExtra(Intent.EXTRA_TEXT, Sb_Get_Mail_Body(file, activity));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        return intent;
    }

    private Intent createCommonFile(RecordFileEntity file, AppCompatActivity activity) throws FileListException {
        ArrayList<Uri> uris = createShareUris(file, activity);
        if (uris == null) return null;

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.fromParts("", "", null));
        intent.setType("*/*"); // 共通
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        return intent;

    }

    /**
     * Writes the CSV in SJIS under getExternalFilesDir/TR7wf/, named by CreateTRZ.getFileName. A
     * nonzero result from Sa_MakeTextFile is treated as failure and raises code -12. For BLE or
     * LAN records the TRZ is also written, in UTF-8. If that write fails, the CSV is deleted
     * before code -10 is thrown, so no half-finished export is left behind.
     */
    private ArrayList<Uri> createShareUris(RecordFileEntity file, AppCompatActivity activity) throws FileListException {
        CreateTRZ trz = new CreateTRZ(file, Stuff.getAuthor());
        String strCsv = trz.getCSV().toString();
        csvFileName = activity.getApplicationContext().getExternalFilesDir(null) + "/TR7wf/"
                + trz.getFileName() + ".csv";
        int ry = AppCommon.Sa_MakeTextFile(csvFileName, strCsv, "SJIS");
        if (ry != 0) {
            //エラー処理
            throw FileListException.create(-12);
        }

        if ((file.realmGet$method() == FileIndex.METHOD_BLE) || (file.realmGet$method() == FileIndex.METHOD_LAN)) {

            //
            // BLE/LANの場合のみつくる
            //
            String strTrz = trz.getTRZ().toString();
            trzFileName = activity.getApplicationContext().getExternalFilesDir(null) + "/TR7wf/"
                    + trz.getFileName() + ".trz";
            ry = AppCommon.Sa_MakeTextFile(trzFileName, strTrz, "UTF-8");
            if (ry != 0) {
                // エラー処理
                File tempFile = new File(csvFileName);
                tempFile.delete();
                throw FileListException.create(-10);
            }
        }

        // The CSV URI is always first. A BLE or LAN record gives two URIs; a WSS record gives only
        // the CSV.
        ArrayList<Uri> textFiles = new ArrayList<Uri>();
        File fileReference = new File(csvFileName);
        // FileProvider requires the authority to match a provider declared in the manifest, here
        // the package name plus ".provider", and the file path to be covered by that provider's
        // configured paths.
        Uri fileUri = FileProvider.getUriForFile(activity,
                activity.getApplicationContext().getPackageName() + ".provider",
                fileReference);
        textFiles.add(fileUri);
        if ((file.realmGet$method() == FileIndex.METHOD_BLE) || (file.realmGet$method() == FileIndex.METHOD_LAN)) {
            File fileReference2 = new File(trzFileName);
            Uri fileUri2 = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".provider",
                    fileReference2);
            textFiles.add(fileUri2);
        }
        return textFiles;
    }

    private String Sb_Get_Mail_Subject(RecordFileEntity file, AppCompatActivity activity) {

        // The subject format string takes two arguments: the logger name, then the serial
        // formatted by Stuff.toStr.serial.
        return String.format(activity.getString(R.string.file_mail_subject),
                file.realmGet$loggerName(), Stuff.toStr.serial(file.realmGet$serial()));
    }


    /**
     * The body starts with the file_mail_body text. Six formatted lines follow, each ending in a
     * newline: model, device name, group name, data count, the first-to-last data period, and
     * creation date. A blank line closes the body.
     */
    private String Sb_Get_Mail_Body(RecordFileEntity file, AppCompatActivity activity) {

        String  BodyText;

        BodyText = activity.getString(R.string.file_mail_body);

        BodyText += String.format(activity.getString(R.string.file_mail_model), Stuff.toStr.model(file)) + "\n";
        BodyText += String.format(activity.getString(R.string.file_mail_device_name), file.realmGet$loggerName()) + "\n";
        BodyText += String.format(activity.getString(R.string.file_mail_group_name), file.realmGet$groupName()) + "\n";
        BodyText += String.format(activity.getString(R.string.file_mail_data_count), file.realmGet$dataCount()) + "\n";
        BodyText += String.format(activity.getString(R.string.file_mail_data_period),
                Stuff.toStr.firstDataDate(file),
                Stuff.toStr.lastDataDate(file)
                ) + "\n";
        BodyText += String.format(activity.getString(R.string.file_mail_created_at), Stuff.toStr.saveDate(file)) + "\n";
        BodyText += "\n";

        return BodyText;
    }

    public void deleteMailFile(){

        App.doc(() -> {
        });

    }

}
