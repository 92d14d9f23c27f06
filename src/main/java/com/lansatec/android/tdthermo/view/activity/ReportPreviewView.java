/*
 * Builds the report preview screen and the WebView that renders the report. The constructor
 * inflates the layout and wires the bottom navigation. It also exposes a TR7ANotify object to the
 * page under the name app, carrying the record as JSON and the report parameters.
 * loadAndMakeReport then loads a bundled HTML page, and the page's ready and error signals come
 * back through TR7ANotify to be forwarded to the host Callback. Mail and share first check the
 * storage permission. If it is held, the host runs the action at once; otherwise the request code
 * in requestNumber returns through the host's permission result.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.RecordFileEntity;
import com.lansatec.android.tdthermo.model.ReportParams;
import com.lansatec.android.tdthermo.model.TR7ANotify;
import com.lansatec.android.tdthermo.utility.LogUtil;

import java.lang.ref.WeakReference;

public class ReportPreviewView extends ViewBase implements TR7ANotify.Callback {
    /**
     * Implemented by the hosting activity, which supplies the context and record and performs
     * print, mail, share and back.
     */
    public interface Callback {
        AppCompatActivity activity();

        RecordFileEntity recordFileEntity();
        void onBackActivity();

        void onReadyPrinting();
        void onCreateReportError(TR7ANotify.TR7NotifyError error);
        void onPrint();
        void onMail();
        void onFile();
    }

    //region properties
    private Callback callback;
    /**
     * Bridge object the report page calls; it reports back to this view through
     * TR7ANotify.Callback.
     */
    private TR7ANotify jsObject;
    //endregion properties

    //region for view
    private WebView webView;
    private BottomNavigationView bottomNav;
    private LinearLayout messageContainer;
    //endregion for view

    //region initialize

    public ReportPreviewView(Callback vc, ReportParams param) {
        super(vc.activity());
        this.callback = vc;
        // Created before setupWebView, which fills in its name, WebView reference and record JSON.
        this.jsObject = new TR7ANotify(callback.recordFileEntity(), param, this);
        // initView must come first because it finds the WebView that setupWebView configures.
        initView(vc);
        setupWebView();
    }

    /**
     * Package-private so the activity can create print adapters from the rendered page.
     */
    WebView getWebView() {
        return webView;
    }
    //endregion initialize

    //region private setup
    private void initView(final Callback vc) {
        activity.setContentView(R.layout.activity_report_preview);
        setupToolbar();
        activity.setTitle(App.getAppString(R.string.report_preview_nav_title));
        webView = (WebView) activity.findViewById(R.id.container_webview);

        bottomNav = (BottomNavigationView) activity.findViewById(R.id.bottomNavigationReportPreview);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.print:
                        // Printing needs no storage permission, so it goes straight to the host.
                        vc.onPrint();
                        return true;
                    case R.id.mail:
                        // The chosen action is kept so that confirmExternalStorage, and later the
                        // permission result, know whether to mail or share.
                        requestNumber = REQUEST_PERMISSION_STORAGE_SENDMAIL;
                        confirmExternalStorage();
                        return true;
                    case R.id.share:
                        requestNumber = REQUEST_PERMISSION_STORAGE_SHARE;
                        confirmExternalStorage();
                        return true;
                }
                // Unknown items are not handled and the selection is not shown.
                return false;
            }
        });

        messageContainer = (LinearLayout) activity.findViewById(R.id.messageContainer);
    }

    public void showCreatingMessage() {
        messageContainer.setVisibility(View.VISIBLE);
        bottomNav.setVisibility(View.GONE);
    }

    public void hideCreatingMessage() {
        messageContainer.setVisibility(View.GONE);
        bottomNav.setVisibility(View.VISIBLE);
    }

    /**
     * These codes are matched again in the activity's onRequestPermissionsResult and have to stay
     * distinct.
     */
    public final int REQUEST_PERMISSION_STORAGE_SENDMAIL = 1101;
    public final int REQUEST_PERMISSION_STORAGE_SHARE = 1103;
    private int requestNumber;

    //外部ストレージ書き込み権限を許可するかどうか確認
    private void confirmExternalStorage() {
        if(ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            if (requestNumber == REQUEST_PERMISSION_STORAGE_SENDMAIL) {
                callback.onMail();
            } else if (requestNumber == REQUEST_PERMISSION_STORAGE_SHARE) {
                callback.onFile();
            }
        } else {
            // The answer arrives in the activity's onRequestPermissionsResult with requestNumber
            // as the request code; a denial does nothing.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  requestNumber );
        }
    }

    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // Wide viewport with overview mode fits the whole page width into the view, and the
        // built-in zoom controls allow enlarging it.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.w("onPageFinished");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LogUtil.w(message);
                result.cancel();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                LogUtil.d(cm.message());
                return true;
            }
        });
        // The page reaches the bridge as the global object app; the script and this name have to
        // agree.
        jsObject.variableName = "app";
        // Held weakly so the bridge does not keep the WebView alive.
        jsObject.parent = new WeakReference<WebView>(webView);
        // The record is serialised here in the constructor, before loadAndMakeReport loads the
        // page.
        jsObject.recordObj = jsObject.recordFileEntity.toJson();
        // Registered before loadUrl; an interface added to a WebView is only visible to pages
        // loaded afterwards.
        webView.addJavascriptInterface(jsObject, jsObject.variableName);
    }
    //endregion private setup

    //region public
    /**
     * 帳票画面を生成する
     */
    public void loadAndMakeReport() {
        // The page name comes from a string resource, and the page lives in the app's assets under
        // Report/Work.
        final String url = "file:///android_asset/Report/Work/" + App.getAppString(R.string.report_preview_report_html_name) + ".html";
        this.webView.loadUrl(url);
    }
    //endregion public

    //region override ViewBase
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            callback.onBackActivity();
        }
        // Returns true for every item, consuming it even when it is not the home button.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            //戻るボタン押下された
            callback.onBackActivity();
            return true;
        }
        return false;
    }
    //endregion override ViewBase

    //region override TR7ANotify.Callback
    @Override
    public void onReadyPrinting() {
        // Forwarded to the activity, which hides the creating message after a short delay.
        callback.onReadyPrinting();
    }

    @Override
    public void onCreateReportError(TR7ANotify.TR7NotifyError error) {
        callback.onCreateReportError(error);
    }
    //endregion override TR7ANotify.Callback
}
