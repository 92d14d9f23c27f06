package com.lansatec.android.tdthermo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: opens activities the way the app does (the launcher from the manifest, then each
 * activity the shown one starts), lists a screen's visible texts and writes a PNG of it.
 */
public final class Screens {

    /**
     * Maps each activity opened through open() to its controller; back() drives lifecycles through
     * it, so only activities opened here can be passed to back().
     */
    private static final WeakHashMap<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    private Screens() {
    }

    /** The manifest's launcher activity, built through the real App; the user allows storage access. */
    public static Activity launch() {
        // Granted before launch so the app's storage check passes at start instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The intent comes from the manifest's launcher filter, so a change of launcher activity
        // needs no change here.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launcher);
    }

    /** Builds, creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // Only explicit intents can be opened: getComponent() is null for implicit ones, which
            // next() filters out before calling this.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.put(controller.get(), controller);
            // Runs what the activity posted while starting, so the caller sees it after its first
            // round of work.
            ShadowLooper.idleMainLooper();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The activity that the given one starts next, opened; waits up to five seconds of the
     * main looper's time (and of worker threads' real time) for it; null when it starts none.
     * What it asks of the system (an implicit intent) is printed and passed over.
     */
    public static Activity next(Activity from) throws InterruptedException {
        // 50 rounds of 100 ms looper time make the five seconds; the 20 ms sleeps give worker
        // threads about one second of real time.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent;
            // Drains every start recorded so far; an implicit intent is skipped so a request to
            // the system does not end the wait.
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    return open(intent);
                }
                System.out.println("   (asks the system: " + intent.getAction() + ")");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Also null when the start comes after the five seconds.
        return null;
    }

    /**
     * Back to an activity opened earlier, as the back key does: the shown one (when still open) is
     * finished and destroyed, the earlier one paused and resumed.
     */
    public static void back(Activity shown, Activity to) {
        // An already destroyed activity is left alone; an open one is finished and taken through
        // pause, stop and destroy as the system would.
        if (!shown.isDestroyed()) {
            shown.finish();
            controllers.get(shown).pause().stop().destroy();
        }
        // The earlier activity is still resumed from setup, so it is paused first and then
        // resumed, running its onResume again as after a back press.
        controllers.get(to).pause().resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper (worker threads run meanwhile) until the condition holds, for up to ten
     * seconds; returns whether it holds.
     */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round; 500 rounds of a 20 ms sleep make the ten
        // seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle runs what the step that met the condition posted; the condition is read
        // again and is false after a timeout.
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** The texts of every visible TextView (buttons included) of the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts of every visible TextView under a view (a dialog's window, a list row). */
    public static List<String> textsOf(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden or gone view hides its whole subtree, so its children are not visited.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty and null texts are left out.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/name.png (pixels need native graphics mode). */
    public static File png(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080 x 1920 gives every PNG the same size whatever display the test emulates.
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    /** Prints the screen's texts and writes its PNG. */
    public static void show(Activity activity, String name) throws Exception {
        File file = png(activity, name);       // lays the window out, so lists have their rows
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String t : texts(activity)) {
            System.out.println("   " + t);
        }
        System.out.println("   PNG: " + file);
    }
}
