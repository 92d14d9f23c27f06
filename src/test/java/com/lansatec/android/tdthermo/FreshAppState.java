package com.lansatec.android.tdthermo;

import androidx.core.content.FileProvider;

import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.utility.WarningSoundPlayer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric builds a new App (and a new Realm store) for every test in one process, where a
 * phone builds it once: before each test this drops what the app's static fields keep from the
 * previous test (the settings row that AppSettingsEntity.get() caches from the previous test's
 * store, and the sound player) and the roots FileProvider keeps from the previous test's files
 * folder, so App.onCreate starts as in a new process.
 * Registered in META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class FreshAppState implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            // Both static fields are set to null so this test's App starts without the previous
            // test's settings row or sound player; a renamed field fails every test at setup.
            for (Field f : new Field[] {AppSettingsEntity.class.getDeclaredField("objInMainThread"),
                    WarningSoundPlayer.class.getDeclaredField("instance")}) {
                f.setAccessible(true);
                f.set(null, null);
            }
            // FileProvider keeps its path roots in a static map; clearing it makes it read them
            // again for this test's files folder.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field stops setup rather than letting tests run on the previous test's
            // state.
            throw new IllegalStateException(e);
        }
    }
}
