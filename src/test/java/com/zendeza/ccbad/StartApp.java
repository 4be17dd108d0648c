/*
 * A manual runner, not a check. It prepares the app, opens one screen, follows up to five screens
 * the app starts by itself, then writes a PNG of the last screen and a text outline of its visible
 * views. Each screen gets a fixed three seconds of looper time, so only screens started within
 * that time are followed.
 */
package com.zendeza.ccbad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (no test: `mvn test` leaves it out). Run it as
 * {@code mvn test -Dtest=StartApp}; {@code -Dstart.activity=<class name>} opens that screen
 * instead of the manifest's launcher. With the gateway replacement running, it starts the screen,
 * follows the screens the app opens by itself, and writes target/start/screen.png and
 * target/start/screen.txt (the visible views: class, id, text), or into -Dstart.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.install();
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("start.activity");
        // A given class name is opened directly with a plain explicit intent carrying no extras.
        Intent intent = screen == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, screen);
        Activity activity = open(intent);
        // Following stops when a screen was named, after five hops, or when the latest screen
        // started nothing or started an intent without an explicit component.
        for (int i = 0; screen == null && i < 5; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = open(next);
        }
        // start.out overrides the output folder; a relative path resolves against the working
        // directory.
        File dir = new File(System.getProperty("start.out", "target/start"));
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // Drawn at the decor view's laid-out size; the class's NATIVE graphics mode is what makes
        // the canvas produce real pixels under Robolectric.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            // The first line names the activity, and the view tree follows with two spaces of
            // indent per level.
            out.println(activity.getClass().getName());
            dump(root, "", out);
        }
        System.out.println("start: " + activity.getClass().getName() + " -> " + dir.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws Exception {
        // Only intents with an explicit component reach this point; the class is loaded by name,
        // and asSubclass throws if it is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Three seconds of looper time let delayed posts run, such as a screen's timed start of
        // the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    private static void dump(View view, String indent, PrintWriter out) {
        // A view that is not visible is skipped together with all its children, so the outline
        // shows only what can be seen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // Views without an id have View.NO_ID (-1) and are printed with no id part.
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        // A Button with id ok and text Go prints as: Button #ok "Go".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
