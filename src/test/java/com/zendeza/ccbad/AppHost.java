/*
 * Sets the app up under Robolectric as if freshly installed and gives tests ways to drive it and
 * observe the effects. install must run first in each test: it grants permissions, prepares the
 * data folder and SD card, clears the in-memory cache and starts the gateway stub. Tests then act
 * through the app's own screens and listeners, move the paused main looper on with waitFor or
 * raise, and check results in the gateway's request log and the app's business database.
 */
package com.zendeza.ccbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendeza.ccbad.impl.MonitoredStates;
import com.zendeza.ccbad.impl.OnMonitoredStatesChangedListener;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.main.RightBarViewController;
import com.zendeza.ccbad.pi.LoginView;
import com.zendeza.ccbad.stubs.gateway.Gateway;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.Md5Util;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What a phone gives the installed app, set up for a Robolectric run: the permissions its manifest
 * asks for (granted at install for targetSdk 19), its /data/data/&lt;package&gt; folder (SqliteManager
 * opens its databases there by that path; the pom points the phone's /data at target/android-data),
 * a mounted SD card, and the app's servers (the gateway replacement in stubs/).
 */
public final class AppHost {
    private AppHost() {
    }

    public static Gateway install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        File data = new File(Environment.getDataDirectory(), "data/" + app.getPackageName());
        // Installed afresh once per test JVM (a system property: each Robolectric sandbox has its own statics).
        if (System.getProperty("apphost.installed") == null) {
            System.setProperty("apphost.installed", "true");
            // Only the first install in a JVM wipes the folder; later tests in the same run keep
            // the databases and preferences that earlier tests wrote.
            delete(data);
        }
        // Recreated after a wipe so the database path exists before the app opens it.
        data.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new install: nothing of an earlier run's app process stays in the app's in-memory cache.
        CommonData.clear();
        return Gateway.start();
    }

    /**
     * Deletes depth first, children before their folder, because File.delete removes only empty
     * folders; a plain file or a missing path lists null and is deleted directly.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * A new user, registered the way the register screens ask (SC 1005 S, then R with the code the
     * gateway sent) and logged in through the left panel's LoginView on the main screen.
     */
    public static void signIn(Activity main, String phone, String password) throws Exception {
        SocketUtil socket = new SocketUtil();
        // Each of the two requests must answer StateCode "0000", or the test fails at that step.
        JSONObject send = new JSONObject().put("PhoneNo", phone).put("Act", "S").put("Sid", CommonData.SID);
        assertEquals("0000", socket.sendAndWait("1005", send).optString("StateCode"));
        JSONObject register = new JSONObject().put("PhoneNo", phone).put("Act", "R").put("Sid", CommonData.SID)
                .put("Vcode", Gateway.start().verificationCode(phone)).put("Password", Md5Util.getMd5(password));
        assertEquals("0000", socket.sendAndWait("1005", register).optString("StateCode"));
        // Clearing the stored id makes the wait below pass only on this login's id, not on one
        // left by an earlier test.
        CommonData.putString(Vars.UserId.name(), "");
        // logged out, the right panel is closed as at a fresh start; an earlier test's login in this
        // JVM left its sync view shown, and a shown view starts no sync at the next login
        RightBarViewController.Instance.close();
        ((LoginView) main.findViewById(R.id.loginView)).login(phone, password, false);
        // The login reply arrives on the app's own threads, so the looper is pumped until the user
        // id is filled in.
        waitFor(() -> !CommonData.getString(Vars.UserId.name()).isEmpty());
    }

    /**
     * Runs the main looper, its clock going on as the real one does, until the condition holds
     * (replies arrive on the app's own threads), for 15 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 15000);
    }

    /** As {@link #waitFor(BooleanSupplier)}, for ms milliseconds at most. */
    public static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // A wall-clock deadline is checked before each round, so a condition that never holds
        // fails with "timed out" instead of hanging the run.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets the app's worker threads progress, and the main looper's clock is
            // then moved on by the same 20 ms, so delayed posts fire at about their real times.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** How many lines of the gateway's log hold every one of the parts, e.g. " REQ 1129 " and "-> 0000". */
    public static int logged(String... parts) {
        // logged(" REQ 1129 ", "-> 0000") counts lines containing both substrings. Tests compare
        // counts taken before and after an action rather than expecting fixed totals.
        return (int) Gateway.start().log().stream().filter(l -> Arrays.stream(parts).allMatch(l::contains)).count();
    }

    /**
     * The first row (as text) that the query finds in the app's business database, with the values
     * bound as parameters, or null when it finds none.
     */
    public static String[] firstRow(String sql, String... args) {
        // Built like install's data folder, so the query reads the same file the app writes.
        File db = new File(Environment.getDataDirectory(),
                "data/" + RuntimeEnvironment.getApplication().getPackageName() + "/databases/obd_business.db");
        // The database is opened read-only for each call and closed in finally, so no handle is
        // held between polls.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = database.rawQuery(sql, args)) {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                // getString gives every column as text, or null for SQL NULL.
                row[i] = c.getString(i);
            }
            return row;
        } finally {
            database.close();
        }
    }

    /** A trip of the adapter written into the mileage table as the app stores fetched trips: 20 km, a quarter slow. */
    public static void saveTrip(ObdDevice device, long begin, String avgFc, String avgSpeed) throws Exception {
        MileageSnapshot t = new MileageSnapshot();
        // The id is the device id, a dash and the start time: device "1" starting at 1000 gives
        // "1-1000".
        t.MaId = device.ObdDeviceId + "-" + begin;
        t.DeviceId = device.ObdDeviceId;
        t.MaBeginTime = String.valueOf(begin);
        // The trip ends 1800000 ms (30 minutes) after it begins, and 5 low-speed km plus 15
        // high-speed km make up the 20 km total.
        t.MaEndTime = String.valueOf(begin + 1800000);
        t.TravelMa = "20";
        t.LowSpeedTravelMa = "5";
        t.HighSpeedTravelMa = "15";
        t.AvgFc = avgFc;
        t.AvgSpeed = avgSpeed;
        // The insert must report success, so a bad command fails here rather than in a later read.
        assertTrue(SqliteManager.getInstance().executeNoQuery(t.getMileageInsertOrReplaceCmd()));
    }

    /** Raises a state change the way impl.Robot does: its listener call, on Robot's own thread. */
    public static void raise(OnMonitoredStatesChangedListener listener, MonitoredStates state) throws Exception {
        raise(listener, state, null);
    }

    public static void raise(final OnMonitoredStatesChangedListener listener, final MonitoredStates state,
            final Intent intent) throws Exception {
        // The listener runs on its own thread and is joined before idling, so anything it posts to
        // the main looper is already queued when idle runs it.
        Thread robot = new Thread() {
            @Override
            public void run() {
                listener.onMonitoredStateChanged(state, intent);
            }
        };
        robot.start();
        robot.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the TextViews under a view, a line each. */
    public static String texts(View v) {
        // A TextView adds its text and a newline; a group adds its children's texts in child
        // order; any other view adds nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
