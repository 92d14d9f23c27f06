/*
 * Opens one page in a TDWebviewView, taking the address and the screen title from the launching
 * Intent. The activity is the view's callback: it supplies itself as the host and closes when the
 * view reports back. The options-menu calls are all passed straight to the view.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one page (web or local asset) in TDWebviewView; the URL and the screen title come in the
 * extras "intent_key_url" and "intent_key_title".
 */
public class TDWebviewActivity extends ActivityBase implements TDWebviewView.Callback {

    public static final String INTENT_KEY_URL = "intent_key_url";
    public static final String INTENT_KEY_TITLE = "intent_key_title";

    private TDWebviewView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra arrives as null and is passed on unchanged.
        String url = getIntent().getStringExtra(INTENT_KEY_URL);
        String title = getIntent().getStringExtra(INTENT_KEY_TITLE);

        // The view has to exist before the menu callbacks run, since each of them dereferences
        // this.view.
        this.view = new TDWebviewView(this, url, title);
        this.view.update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return this.view.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return this.view.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return this.view.onOptionsItemSelected(item);
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void onBack() {
        // Closing the activity returns the user to the screen that launched it.
        finish();
    }
}
