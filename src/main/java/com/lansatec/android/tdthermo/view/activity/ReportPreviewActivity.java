/*
 * Shows a generated report and lets the user print, mail or share it. A ReportPreviewView loads
 * the report page into a WebView and calls back here when the page is ready or fails. Printing
 * hands a print adapter of that WebView to the system print service at A4 landscape. Mail and
 * share first render the same WebView into a PDF under the app's external files directory and
 * cache its path. Once the write completes, the same method runs again and sends the PDF through a
 * FileProvider URI. cacheReportFilePath and writingReportPDF carry that state between calls, and
 * onDestroy deletes the cached PDF.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.exception.FileListException;
import com.lansatec.android.tdthermo.model.TR7ANotify;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;

import java.io.File;
import java.util.ArrayList;

/**
 * レポートプレビュー画面Activity
 */
public class ReportPreviewActivity extends AppActivity implements ReportPreviewView.Callback {
    //region properties
    private ReportPreviewView view;
    /**
     * Path of the finished PDF. It stays null until a write reports success and is reset in
     * onDestroy, so a non-null value is a path whose write succeeded.
     */
    private String cacheReportFilePath = null;
    /**
     * True from the start of a PDF write until its completion callback runs, whether or not the
     * write succeeded.
     */
    private boolean writingReportPDF = false;
    //endregion properties

    //region AppActivity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view sets the content layout and prepares the WebView in its constructor, so it must
        // exist before the message and load calls below.
        this.view = new ReportPreviewView(this, App.reportInfoManager.reportParams);

        // The creating message hides the bottom navigation, so print, mail and share cannot be
        // chosen until onReadyPrinting hides the message again.
        view.showCreatingMessage();
        view.loadAndMakeReport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the PDF written for mail or share while this screen was open; a new instance
        // starts with no cache and renders a fresh file.
        if (null != cacheReportFilePath) {
            new File(cacheReportFilePath).delete();
            cacheReportFilePath = null;
        }
    }

    @Override
    public ActivityViewDelegateInterface viewDelegate() {
        return this.view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The view asks for storage access before mail or share; once it is granted, that action runs.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The request code is the one the view stored when the mail or share item was tapped, so
        // the action the user chose runs after the grant.
        if (requestCode == view.REQUEST_PERMISSION_STORAGE_SENDMAIL) {
            onMail();
        } else if (requestCode == view.REQUEST_PERMISSION_STORAGE_SHARE) {
            onFile();
        }
    }
    //endregion AppActivity

    //region ReportPreviewView.Callback
    @Override
    public RecordFileEntity recordFileEntity() {
        return App.reportInfoManager.recordFileEntity;
    }

    @Override
    public void onReadyPrinting() {
        // 少し待ってから作成中メッセージを消す
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideCreatingMessage();
            }
        }, 500);
    }

    @Override
    public void onCreateReportError(TR7ANotify.TR7NotifyError error) {
        // Shows the error's detail message; the OK button only dismisses the dialog and the
        // preview stays open.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ReportPreviewActivity.this);
        dialogBuilder
                .setTitle(App.getAppString(R.string.report_preview_report_create_error_title))
                .setMessage(error.detailMessage())
                .setPositiveButton(R.string.ok, null);
        dialogBuilder.show();
    }

    @Override
    public void onBackActivity() {
        finish();
    }

    @Override
    public void onPrint() {
        try {
            // The job name is the same entity-derived name used for the PDF file; if it cannot be
            // built, the dialog below appears and nothing is printed.
            String printJobName = makeReportFileName();
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = view.getWebView().createPrintDocumentAdapter(printJobName);
            PrintAttributes.Builder attributes = new PrintAttributes.Builder();
            attributes.setMediaSize(getPrintMediasize());
            // getSystemService can return null; in that case the print is skipped without any
            // message.
            if (null != printManager) {
                printManager.print(printJobName, printAdapter, attributes.build());
            }
        } catch (FileListException e) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ReportPreviewActivity.this);
            dialogBuilder
                    .setTitle(App.getAppString(R.string.report_preview_report_create_error_title))
                    .setPositiveButton(R.string.ok, null);
            dialogBuilder.show();
        }
    }

    @Override
    public void onMail() {
        try {
            // The PDF is written first; once it is complete, this runs again and the mail goes.
            if (null == cacheReportFilePath) {
                // The method reference is the completion action: on a successful write the path is
                // cached and onMail runs again, taking the branch below. A failed write leaves the
                // cache null and sends nothing.
                craeteReporPDFfile(this::onMail);
                return;
            }
            // createSendFile finds the path already cached here, so the attached URI points at the
            // finished PDF.
            startActivityForResult(createSendFile(), 1000);
        } catch (FileListException e) {
            // A file name failure is only logged; the user sees no dialog.
            LogUtil.e("FileCreate Error ", e);
        }
    }

    @Override
    public void onFile() {
        try {
            if (null == cacheReportFilePath) {
                // Same two-pass flow as onMail: write the PDF, then rerun this method to open the
                // share intent.
                craeteReporPDFfile(this::onFile);
                return;
            }
            startActivityForResult(createCommonFile(), 1100);
        } catch (FileListException e) {
            LogUtil.e("FileCreate Error ", e);
        }
    }

    /**
     * A4の横方向固定で出力
     */
    private PrintAttributes.MediaSize getPrintMediasize() {
        // Used both for printing and for the PDF, so both outputs get the same page size and
        // orientation.
        return PrintAttributes.MediaSize.ISO_A4.asLandscape();
    }

    /**
     * メール用Intent作成
     * @return Intent
     * @throws FileListException ファイル名の作成に失敗
     */
    private Intent createSendFile() throws FileListException {
        ArrayList<Uri> uris = createShareUris();
        RecordFileEntity entity = recordFileEntity();

        //ボトムナビのメールアイコンで開いたときはこちらに来る想定
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE
                , Uri.fromParts("mailto", "", null));
        sendIntent.setType("plain/text");

        // A single empty address leaves the recipient for the user to fill in.
        final String[] to = {""};
        sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
        // Subject and body are built from the record entity, so the mail names the logger, its
        // serial and the data period.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, Sb_Get_Mail_Subject(entity, this));
        sendIntent.putExtra(Intent.EXTRA_TEXT, Sb_Get_Mail_Body(entity, this));
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        return sendIntent;
    }

    /**
     * 任意の共有用Intent作成
     * @return Intent
     * @throws FileListException ファイル名の作成に失敗
     */
    private Intent createCommonFile() throws FileListException {
        ArrayList<Uri> uris = createShareUris();

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE
                , Uri.fromParts("", "", null));
        // The wildcard type lets any app that accepts streams be offered.
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        return shareIntent;
    }

    /**
     * 共有用Uri[] 作成
     * @return Uriリスト
     * @throws FileListException ファイル名の作成に失敗
     */
    private ArrayList<Uri> createShareUris() throws FileListException {
        Uri uri;
        // No completion action is passed because callers only reach this after the path is cached,
        // so the early return in craeteReporPDFfile supplies it without starting a write.
        String pdfFilePath = craeteReporPDFfile(null);
        File result = new File(pdfFilePath);
        // The authority is the package name plus .provider and has to match the FileProvider the
        // app declares, or getUriForFile throws.
        uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", result);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);

        return uris;
    }

    /**
     * 一時的にpdfファイル作成
     * キャッシュに置いておく
     * @param onWritten 書き込み完了後に実行
     * @return パスとファイル名（別の書き込み中は null）
     * @throws FileListException ファイル名の作成に失敗
     */
    private String craeteReporPDFfile(Runnable onWritten) throws FileListException {
        //既に作成済みのときは再作成せずキャッシュを返す
        if (null != cacheReportFilePath) {
            // Once cached, the same file is reused for every later mail or share until the screen
            // is destroyed.
            return cacheReportFilePath;
        }
        // A write already under way is not started again; its action runs when it is done.
        if (writingReportPDF) {
            return null;
        }

        String fileName = makeReportFileName();
        String pdfPath;

        PrintAttributes.Builder attributes = new PrintAttributes.Builder();
        attributes.setMediaSize(getPrintMediasize());
        // 600 dpi in both directions with no margins, on the A4 landscape size also used for
        // printing.
        attributes.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600));
        attributes.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        // The PDF goes in a TR7wf folder under the app's external files directory, the file later
        // handed to FileProvider.
        final String dirName = getApplicationContext().getExternalFilesDir(null) + "/TR7wf/";
        File outputDir = new File(dirName);
        PdfPrint pdfPrinter = new PdfPrint(attributes.build());
        pdfPath = dirName + fileName;
        // The path is cached only once the PDF is fully written; a failed write caches nothing.
        writingReportPDF = true;
        // The adapter is created from the live WebView, so the PDF holds the report currently
        // rendered; the callback gets written true only on success.
        pdfPrinter.print(view.getWebView().createPrintDocumentAdapter(fileName), outputDir, fileName, written -> {
            writingReportPDF = false;
            if (written) {
                cacheReportFilePath = pdfPath;
                onWritten.run();
            }
        });

        // The path is returned at once although the write is still running; onMail and onFile
        // ignore it and wait for the completion action instead.
        return pdfPath;
    }

    /**
     * PDFファイル名作成
     * @return ファイル名
     * @throws FileListException ファイル名の作成に失敗
     */
    private String makeReportFileName() throws FileListException {
        // The entity builds the name and appends the .pdf extension; a failure surfaces as
        // FileListException to every caller.
        return recordFileEntity().createFileName(".pdf");
    }

    /**
     * レポート送信用
     */
    private String Sb_Get_Mail_Subject(RecordFileEntity entity, AppCompatActivity activity) {
        String subject;

        // The format string receives the logger name and the serial formatted by
        // Stuff.toStr.serial.
        subject = String.format(activity.getString(R.string.report_preview_report_mail_title),
                entity.realmGet$loggerName(), Stuff.toStr.serial(entity.realmGet$serial()));
        return subject;
    }

    /**
     * レポート送信用
     */
    private String Sb_Get_Mail_Body(RecordFileEntity entity, AppCompatActivity activity) {
        String body = "";

        // The body is the fixed text followed by the data period, filled with the first and last
        // data dates, and two trailing newlines.
        body += activity.getString(R.string.report_preview_report_mail_body)
                + String.format(activity.getString(R.string.file_mail_data_period),
                Stuff.toStr.firstDataDate(entity), Stuff.toStr.lastDataDate(entity)) + "\n\n";
        return body;
    }

    @Override
    public AppCompatActivity activity() {
        // The view uses this activity as its context for the layout, view lookups and permission
        // requests.
        return this;
    }
    //endregion ReportPreviewView.Callback
}
