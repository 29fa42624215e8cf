/*
 * Drives the app under Robolectric with native graphics, starting from the launcher entry so each
 * screen a start opens can be inspected. launch starts the local server and sets the device
 * qualifiers, then loops over activities. Each round builds the activity from the current intent,
 * waits with idle, prints the visible view tree with dump, saves a PNG with shot, and taps the
 * configured ids. It then takes the next started intent from the shadow application.
 */
package com.zaldanor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/**
 * Starts the program: the server stand-in on the loopback, then the manifest's launcher activity (or
 * -Dactivity=fully.qualified.Name) as the host would start it. Each activity the start chain opens is started in
 * turn; for each, the visible views are printed and target/screenshots/<Activity>.png is written. A first start
 * waits for the user to agree (Continue): the runner taps the views named by -Dtaps (ids, default tv_continue).
 *   mvn test -Dtest=LaunchApp [-Dactivity=com.zaldanor.app.view.main.MainActivity] [-Dtaps=id1,id2]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        LocalServer.start();
        // Qualifiers are set before the first activity is built, so every screen is laid out for
        // them; the default is a 360 by 640 dp xhdpi phone.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", "w360dp-h640dp-xhdpi"));
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        // Without -Dactivity this is the manifest's launcher intent, which is null when none is
        // declared, and then the loop never runs.
        Intent intent = name != null ? new Intent().setClassName(context, name)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // At most five activities are followed, so a chain of starts that loops back on itself
        // still ends.
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            idle(4);
            shot(activity, cls.getSimpleName());
            // Taps run in the listed order on the same activity. An id unknown to the resources
            // (getIdentifier gives 0), missing from the activity, or not shown is skipped
            // silently.
            for (String tap : System.getProperty("taps", "tv_continue").split(",")) {
                int id = activity.getResources().getIdentifier(tap.trim(), "id", activity.getPackageName());
                View view = id == 0 ? null : activity.findViewById(id);
                if (view != null && view.isShown()) {
                    System.out.println("tap: " + tap);
                    view.performClick();
                    idle(4);
                }
            }
            intent = app.getNextStartedActivity();
            // An intent without a component cannot be turned into a class to build, so it ends the
            // chain.
            if (intent != null && intent.getComponent() == null) intent = null;
        }
    }

    /**
     * Each round advances looper time by 100 ms and then sleeps 50 ms of real time. seconds = 4
     * gives 40 rounds: 4 s of looper time and about 2 s of wall time plus the time the work takes.
     */
    private static void idle(int seconds) throws InterruptedException {
        // replies come on the server's threads: let them arrive, then run what they post
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name);
        dump(root, "");
        // The bitmap takes the decor view's laid-out size; at the default qualifiers (xhdpi, two
        // pixels per dp) that is about 720 by 1280. createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // A view that is invisible or gone is left out together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        // getResourceEntryName throws for ids with no resource entry, such as ones made by
        // View.generateViewId; those views print without a name.
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return ""; }
    }
}
