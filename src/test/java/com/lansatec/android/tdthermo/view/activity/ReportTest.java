/*
 * Takes one saved record file from the file list through the report screens under Robolectric,
 * with the WebView print shadow installed so that the page can be written out as a PDF. A single
 * test saves a record and opens the settings screen from the file list's report tab. It then makes
 * the report and checks, in order: the stored settings, the page and the JSON its bridge answers,
 * the ready notice, print, share with its permission request and a failed write, mail, and the
 * settings read back on a second visit. The helper ask sends each page request through the bridge
 * and reads the reply from the last evaluated script. Each step relies on the ones before it,
 * because every screen is opened from the activity before it.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.Screens;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.db.ReportInfoEntity;
import com.lansatec.android.tdthermo.model.DeviceInfoLan;
import com.lansatec.android.tdthermo.model.TR7ANotify;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;

import standin.logger.Logger;
import standin.phone.WebViewPrinting;

import static com.lansatec.android.tdthermo.view.activity.RecordFileSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A saved file's report: settings, the preview page fed with the record, print and PDF share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebViewPrinting.class)
public class ReportTest {

    @Test
    public void reportOfSavedFile() throws Exception {
        Activity main = Screens.next(Screens.launch());
        Logger logger = logger(TR72WF);
        RecordFileEntity file = save(new DeviceInfoLan(), logger);
        Activity files = Screens.open(new Intent(main, FileListActivity.class).putExtra("serial", TR72WF));
        // The report tab is used only once the list's first series holds all COUNT points of the
        // saved record.
        until(() -> series(files, 0).getItemCount() == COUNT);

        BottomNavigationView filesNav = files.findViewById(R.id.bottomNavigationFile);
        filesNav.setSelectedItemId(R.id.report);
        Activity settings = Screens.next(files);
        ((EditText) settings.findViewById(R.id.reportTitleEditText)).setText("Cold room April");
        ((CheckBox) settings.findViewById(R.id.ch2CheckBox)).setChecked(false);
        // Advances the main looper clock by one second and runs every task that comes due, so work
        // delayed by up to that long has run before the screenshot and the button click.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Screens.show(settings, "18-report-settings");
        settings.findViewById(R.id.makeReportButton).performClick();
        Activity preview = Screens.next(settings);
        Screens.show(preview, "18-report-preview");

        // the settings are kept for the logger
        ReportInfoEntity kept = ReportInfoEntity.find(TR72WF);
        assertEquals("Cold room April", kept.title);
        assertTrue(kept.isCh1Enable);
        assertFalse(kept.isCh2Enable);

        // the page is the asset, and the bridge hands it the settings and the record
        WebView web = preview.findViewById(R.id.container_webview);
        assertEquals("file:///android_asset/Report/Work/report.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream page = preview.getAssets().open("Report/Work/report.html")) {
            assertTrue(page.available() > 0);
        }
        // The bridge is the object registered on the WebView under the name "app". The page talks
        // to it with JSON requests of the form {"id":n,"arg":[type]}.
        TR7ANotify app = (TR7ANotify) shadowOf(web).getJavascriptInterface("app");
        JsonObject prms = ask(web, app, 1, "getPrms");
        assertEquals("Cold room April", prms.get("title").getAsString());
        assertTrue(prms.get("reportCh1Table").getAsBoolean());
        assertFalse(prms.get("reportCh2Table").getAsBoolean());
        JsonObject record = ask(web, app, 2, "getRecord");
        assertEquals("Cold room", record.get("loggerName").getAsString());
        assertEquals("TR-72wf", record.get("model").getAsString());
        assertEquals("30140001", record.get("serial").getAsString());
        assertEquals(32400, record.get("timeDiff").getAsInt());
        JsonObject ch1 = record.getAsJsonArray("channels").get(0).getAsJsonObject();
        assertEquals(1080, ch1.get("upperLimit").getAsInt());
        JsonObject block = ch1.getAsJsonArray("blocks").get(0).getAsJsonObject();
        assertEquals(file.firstDataUnixtime, block.get("first").getAsLong());
        assertEquals(INTERVAL, block.get("interval").getAsInt());
        JsonArray data = block.getAsJsonArray("data");
        for (int i = 0; i < COUNT; i++) assertEquals(1050 + i, data.get(i).getAsInt());

        // the page says it is ready: the creating message goes, print and share come
        app.notify("{\"id\":3,\"arg\":[\"onReadyPrinting\"]}");
        // Print, share and mail are only reachable after this notice. Until then the creating
        // message stays up.
        until(() -> preview.findViewById(R.id.messageContainer).getVisibility() == View.GONE);
        BottomNavigationView nav = preview.findViewById(R.id.bottomNavigationReportPreview);
        assertEquals(View.VISIBLE, nav.getVisibility());
        // Print hands the page to the system's print manager (this host has no print service)
        nav.setSelectedItemId(R.id.print);
        // No assertion follows. The print request only has to run to idle without throwing.
        ShadowLooper.idleMainLooper();

        // Share asks for storage access first; once granted, the page's PDF goes out
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        nav.setSelectedItemId(R.id.share);
        ShadowActivity.PermissionsRequest asked = shadowOf(preview).getLastRequestedPermission();
        // The same request code is passed back in both onRequestPermissionsResult calls below, so
        // the screen matches them to this request.
        assertEquals(1103, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Clears earlier started activities, so the assertNull checks below see only what the
        // grant itself starts.
        shadowOf(preview).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // while a folder stands where the PDF goes, no PDF is written and nothing goes out
        String pdfName = file.createFileName(".pdf");
        File pdf = new File(preview.getExternalFilesDir(null), "TR7wf/" + pdfName);
        // A directory now sits at the PDF's path, so it cannot be opened as a file for writing and
        // the grant below must end without a share intent.
        assertTrue(pdf.mkdirs());
        // Calls the result directly, as if the user had granted the permission.
        preview.onRequestPermissionsResult(1103, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertTrue(pdf.delete());
        // the share goes out once the PDF is written, not before
        preview.onRequestPermissionsResult(1103, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(preview).getNextStartedActivity());
        // Running the posted write finishes the PDF, and the share intent follows it.
        ShadowLooper.idleMainLooper();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        Uri pdfUri = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.lansatec.android.tdthermo.provider", pdfUri.getAuthority());
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            // The shadow converts mils to points with round(mils * 72 / 1000). For example, a
            // 11690 mil side gives round(841.68) = 842, so the page is 842 points wide and 595
            // high, which is wider than tall.
            assertEquals(842, Math.round(doc.getPage(0).getMediaBox().getWidth()));
            assertEquals(595, Math.round(doc.getPage(0).getMediaBox().getHeight()));
            // The shadow writes the adapter's document name as the page's only text, so this shows
            // the adapter was created with the PDF file name.
            assertEquals(pdfName, new PDFTextStripper().getText(doc).trim());
        }

        // Mail sends the same PDF with the address, subject and body
        nav.setSelectedItemId(R.id.mail);
        Intent mail = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(pdfUri, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        assertEquals("", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Report: Cold room (S/N 30140001)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The report of the logger is attached.\n\nPeriod: "));

        // the settings are read back the next time
        preview.finish();
        settings.finish();
        // A new settings screen opens from the file list, so the values below can only come from
        // the stored ReportInfoEntity.
        filesNav.setSelectedItemId(R.id.report);
        Activity again = Screens.next(files);
        assertEquals("Cold room April", ((EditText) again.findViewById(R.id.reportTitleEditText)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.ch1CheckBox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.ch2CheckBox)).isChecked());
    }

    /** A request of the page to the bridge, and the JSON the bridge answers with. */
    private static JsonObject ask(WebView web, TR7ANotify app, int id, String type) throws Exception {
        app.notify("{\"id\":" + id + ",\"arg\":[\"" + type + "\"]}");
        // The head includes the request id, so an earlier answer to another request does not
        // match.
        String head = "app.onNotifyResponse(" + id + ", 0, ";
        until(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(head));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // Strips the head and the closing parenthesis. For example, "app.onNotifyResponse(1, 0,
        // {...})" leaves "{...}" to be parsed.
        return JsonParser.parseString(script.substring(head.length(), script.length() - 1)).getAsJsonObject();
    }
}
