/*
 * Runs the app's start under Robolectric: Screens.launch opens the manifest's launcher activity,
 * Screens.next opens whatever that activity starts, and then the device list and the entry
 * activity's finishing state are checked.
 */
package com.lansatec.android.tdthermo;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lansatec.android.tdthermo.view.activity.EntryPointActivity;
import com.lansatec.android.tdthermo.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EntryPointTest {

    /** A first start with no earlier data goes straight from the entry point to an empty device list. */
    @Test
    public void firstStartOpensEmptyDeviceList() throws Exception {
        Activity entry = Screens.launch();
        assertTrue(entry instanceof EntryPointActivity);

        // Screens.next returns null when nothing is started within its wait, which makes the
        // instanceof check below fail.
        Activity main = Screens.next(entry);
        assertTrue(main instanceof MainActivity);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(entry.isFinishing());
    }
}
