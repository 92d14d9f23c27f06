/*
 * Drives a screen that shows one URL in a WebView, with a toolbar, a load progress bar and an
 * option to open the page in an external browser. The constructor stores the URL and title, then
 * initView sets the layout, toolbar and title and configures the WebView; loading starts only when
 * update is called. A Callback supplies the activity and handles back, and the three menu methods
 * mirror the activity's options-menu hooks.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.utility.LogUtil;

public class TDWebviewView {

    AppCompatActivity activity;

    private Callback callback;
    private WebView containerWebView;
    private ProgressBar progressBar;
    private String url;
    private String title;

    public interface Callback {
        AppCompatActivity getActivity();

        void onBack();
    }

    /**
     * initView needs callback, url and title, so all three are set before it runs.
     */
    public TDWebviewView(final Callback listener, final String _url, final String _title) {
        callback = listener;
        url = _url;
        title = _title;
        initView();
    }

    private void initView() {
        activity = callback.getActivity();
        activity.setContentView(R.layout.activity_td_webview);

        // A ViewBase is created only to set up the toolbar; this class does not extend it.
        ViewBase delegate = new ViewBase(activity);
        delegate.setupToolbar();

        activity.setTitle(title);

        setupWebView(activity);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.td_webview, menu);

        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem openItem = menu.findItem(R.id.open);
        openItem.setVisible(!isLocalContents());

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                callback.onBack();
                break;
            case R.id.open:
                openViaBrowser();
                break;
        }

        return true;
    }

    /**
     * Loading starts here rather than in the constructor, so the page appears only after update is
     * called.
     */
    public void update() {
        containerWebView.loadUrl(url);
    }

    private void setupWebView(AppCompatActivity activity) {
        containerWebView = (WebView) activity.findViewById(R.id.containerWebView);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);

        // JavaScript有効化
        containerWebView.getSettings().setJavaScriptEnabled(true);
        containerWebView.getSettings().setDomStorageEnabled(true);

        // ローカルファイルの場合はProgressBarを消して、メニューを更新する。
        if (isLocalContents()) {
            progressBar.setVisibility(View.GONE);
            // Recomputes the menu so onPrepareOptionsMenu hides the browser item for local
            // content.
            activity.invalidateOptionsMenu();
        }

        containerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setProgress(1);
                // Each page start shows the bar again, including loads of local content.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setProgress(1);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of passing it to
                // another app.
                return false;
            }
        });

        containerWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The WebView reports progress from 0 to 100.
                progressBar.setProgress(progress);
            }
        });
    }

    private void openViaBrowser() {
        try {
            Uri webPage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.w("外部ブラウザを開けません");
        }
    }

    private boolean isLocalContents() {
        // A case-sensitive prefix test, so any other scheme, such as https, counts as remote.
        return url.startsWith("file://");
    }
}
