package com.lansatec.android.tdthermo;

import com.lansatec.android.tdthermo.db.AppSettingsEntity;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric builds a new App (and a new Realm store) for every test in one process, where a
 * phone builds it once: before each test this drops the settings row that AppSettingsEntity.get()
 * keeps from the previous test's store, so App.onCreate reads the new one.
 * Registered in META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class FreshAppState implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field f = AppSettingsEntity.class.getDeclaredField("objInMainThread");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
