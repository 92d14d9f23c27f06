/*
 * Hands menu, key and touch callbacks to an optional view delegate. When there is no delegate, or
 * the delegate reports an event unhandled, the framework's handling runs instead. Every touch is
 * also stamped in a static field shared by all activities, and isNonOperation compares that stamp
 * against a fixed idle span.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lansatec.android.tdthermo.utility.Stuff;

/**
 * View Controller + plus
 */
@SuppressWarnings("deprecation")
public class ActivityBase extends AppCompatActivity {

	/**
	 * 最後の操作日時
	 */
	static private long lastTouchUnixtime = 0;

	/**
	 * Subclasses override this to return their view object; the null default sends every hook
	 * below straight to the superclass.
	 */
	public ActivityViewDelegateInterface viewDelegate() {
		return null;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (viewDelegate() != null) {
			viewDelegate().onCreateContextMenu(menu, v, menuInfo);
		}
		// The delegate cannot stop the framework's handling here, because super is called whether
		// or not a delegate exists.
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (viewDelegate() != null && viewDelegate().onContextItemSelected(item)) {
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (viewDelegate() != null && viewDelegate().onCreateOptionsMenu(menu)) {
			return true;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent touchevent) {
		// Recorded before delegation, so a touch counts as activity even when the delegate
		// consumes it.
		lastTouchUnixtime = Stuff.getCurrentUnixtime();
		if (viewDelegate() != null && viewDelegate().dispatchTouchEvent(touchevent)) {
			return true;
		} else {
			return super.dispatchTouchEvent(touchevent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (viewDelegate() != null && viewDelegate().onOptionsItemSelected(item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (viewDelegate() != null && viewDelegate().onPrepareOptionsMenu(menu)) {
			return true;
		} else {
			return super.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (viewDelegate() != null && viewDelegate().onKeyDown(keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 最後の操作から一定時間(120秒)が経ったか
	 * @return trueの場合操作の無い状態が一定時間経過している
	 */
	public static boolean isNonOperation(){
		// Measured with Stuff.getCurrentUnixtime. Because lastTouchUnixtime starts at 0, before
		// the first touch the difference is the whole current value.
		return (Stuff.getCurrentUnixtime() - lastTouchUnixtime) > 120L;
	}
}
