/*
 * Callbacks that an ActivityBase forwards to its view delegate. Each boolean result says whether
 * the delegate handled the event; false lets the framework's default run.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

interface ActivityViewDelegateInterface {
	void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);
	boolean onContextItemSelected(MenuItem item);
	boolean onCreateOptionsMenu(Menu menu);
	boolean dispatchTouchEvent(MotionEvent ev);
	boolean onOptionsItemSelected(MenuItem item);
	boolean onPrepareOptionsMenu(Menu menu);
	boolean onKeyDown(int keyCode, KeyEvent event);
}
