/*
 * Holds one activity and gives its screens shared UI helpers: toolbar and status-bar setup,
 * toasts, a single blocking progress dialog, keyboard hiding and error dialogs. Every error path
 * first dismisses the progress dialog through hideMessageDialog, so a failed request never leaves
 * the spinner showing under the error. The delegate hooks at the end do nothing and report each
 * event as not handled, and subclasses override only the ones their screen needs.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.exception.ActionException;
import com.lansatec.android.tdthermo.view.TDToast;
import com.lansatec.android.tdthermo.view.fragment.widget.TDErrorDialogFragment;

import dmax.dialog.SpotsDialog;

public class ViewBase implements ActivityViewDelegateInterface {

    /**
     * Every helper below acts on this activity; the class keeps no reference to any other
     * activity.
     */
    protected final AppCompatActivity activity;

    public ViewBase(final AppCompatActivity activity) {

        this.activity = activity;
    }

    /**
     * Requires the layout already set with a view whose id is toolbar; the action bar is read
     * right after setSupportActionBar, so the two calls must stay in this order.
     */
    public void setupToolbar() {
        final Toolbar toolbar = (Toolbar)this.activity.findViewById(R.id.toolbar);
        this.activity.setSupportActionBar(toolbar);
        this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.activity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    public void setGradientStatusBar() {
        // setStatusBarColor exists only from API 21, so older devices keep their default bar; the
        // value 0 is fully transparent in ARGB.
        if (Build.VERSION.SDK_INT >= 21) {
            this.activity.getWindow().setStatusBarColor(0);
        }
    }

    public void setLightColorStatusBar() {
        // The light-status-bar flag needs API 23; setSystemUiVisibility replaces any flags already
        // set on the decor view rather than adding to them.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = this.activity.getWindow();
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
        }
    }

    public void launchPlayStoreApp() {
        // Opens this app's own store page by package name; if no app handles the market scheme,
        // nothing is opened.
        final String scheme = String.format("market://details?id=%s", this.activity.getPackageName());
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(scheme));
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app is installed; stay on the current screen.
        }
    }

    public void showToast(String message) {
        TDToast.show(activity, message, Toast.LENGTH_SHORT);
    }

    /**
     * Resolves the resource through App first; if it yields null, no toast is shown.
     */
    public void showToast(int message) {
        String string = App.getAppString(message);
        if (string != null) {
            TDToast.show(activity, string, Toast.LENGTH_SHORT);
        }
    }

    /**
     * At most one progress dialog is tracked; each show call dismisses the previous one first, so
     * earlier dialogs are not left on screen untracked.
     */
    private AlertDialog msgDialog;

    public void showMessageDialog(String message) {
        hideMessageDialog();
        msgDialog = new SpotsDialog
                .Builder()
                .setContext(activity)
                .setCancelable(false)
                .setMessage(message)
                .build();
        msgDialog.show();
    }

    public void showMessageDialog(int resId) {
        hideMessageDialog();
        msgDialog = new SpotsDialog
                .Builder()
                .setContext(activity)
                .setCancelable(false)
                .setMessage(resId)
                .build();
        msgDialog.show();
    }

    /**
     * Safe to call repeatedly; clearing the field makes a second call a no-op.
     */
    public void hideMessageDialog() {
        if (msgDialog != null) {
            msgDialog.dismiss();
            msgDialog = null;
        }
    }

    public void hideKeyboard() {
        // With nothing focused there is no window token to pass, so the keyboard is left as is.
        View view = this.activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showErrorMessage(ActionException e) {
        hideMessageDialog();
        TDErrorDialogFragment fragment = TDErrorDialogFragment.newInstance(e);
        // Uses the framework fragment manager, not the support one, under the tag error_dialog.
        fragment.show(this.activity.getFragmentManager(), "error_dialog");
    }

    public void showErrorMessage(String message) {
        hideMessageDialog();
        TDErrorDialogFragment fragment = TDErrorDialogFragment.newInstance(message);
        fragment.show(this.activity.getFragmentManager(), "error_dialog");
    }

    public void showWssCommunicationMessage() {
        // Shows the connecting message as the standard progress dialog, replacing any dialog
        // already shown.
        showMessageDialog(R.string.message_connecting_web);
    }

    public void showWssErrorMessage(ActionException exception) {
        hideMessageDialog();
        TDErrorDialogFragment fragment = TDErrorDialogFragment.newInstance(exception);
        fragment.show(this.activity.getFragmentManager(), "error_dialog");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The hooks from here down return false or do nothing, so by default the delegate handles
        // no menu, touch or key event.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent touchevent) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
