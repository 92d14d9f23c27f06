package com.lansatec.android.tdthermo;

import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.utility.WarningSoundPlayer;

import java.lang.reflect.Field;

/**
 * App as a new process starts it. Robolectric gives each test a new App and database but keeps
 * the app classes' static fields from the test before: the cached settings object (of the old
 * database) and the sound player. A test class that names this application in its @Config starts
 * without them; call dropCaches() in its @After so that the tests after it start clean as well.
 */
public class FreshProcessApp extends App {

    @Override
    public void onCreate() {
        dropCaches();
        super.onCreate();
    }

    public static void dropCaches() {
        try {
            for (Field f : new Field[] {AppSettingsEntity.class.getDeclaredField("objInMainThread"),
                    WarningSoundPlayer.class.getDeclaredField("instance")}) {
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
