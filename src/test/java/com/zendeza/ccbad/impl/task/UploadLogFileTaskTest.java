/*
 * Writes a log line for today, a log file with an older date and one crash file, then runs the
 * upload tasks over a connected Wi-Fi network set up on Robolectric's ConnectivityManager. The
 * gateway's upload store and AppHost's request log are counted before and after each task, so the
 * checks hold whatever earlier steps already sent.
 */
package com.zendeza.ccbad.impl.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.CrashHandler;
import com.zendeza.ccbad.analytics.EventProducer;
import com.zendeza.ccbad.api.Log;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.stubs.gateway.Gateway;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's log and crash files, written by api.Log and CrashHandler, and its analytics events, uploaded
 * over Wi-Fi by their tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadLogFileTaskTest {

    @Test
    public void olderLogsAndCrashesAreUploadedAndTodaysLogKept() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.signIn(main, "13800000002", "secret2");

        File logDir = new File(Environment.getExternalStorageDirectory(), "ccbad/log");
        Log.e("test", "a line of today's log");
        // Log.e creates today's file, and the assertion needs the directory to hold nothing else.
        File[] today = logDir.listFiles();
        assertEquals(1, today.length);
        // A file named for an earlier date stands in place of an older day's log, which the task
        // uploads and removes, as the wait below checks.
        File older = new File(logDir, "ccb_log_20200101.log");
        try (FileWriter w = new FileWriter(older)) {
            w.write("an older day's log");
        }
        // Calling the handler directly writes one crash file while the test thread keeps running.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        File[] crashes = new File(Environment.getExternalStorageDirectory(), "ccbad/crash").listFiles();
        assertEquals(1, crashes.length);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the networks named as a phone names them (Robolectric's have no name)
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // Counted first so only this run is compared, where the older log and the crash file make
        // two uploads.
        int uploaded = gateway.store().uploads().size();
        new UploadLogFileTask(cm).run();
        // The task works asynchronously, and the removal of both files marks the end of the
        // upload.
        AppHost.waitFor(() -> !older.exists() && !crashes[0].exists());

        // Today's log is still being written to, and it is kept.
        assertTrue(today[0].exists());
        assertEquals(uploaded + 2, gateway.store().uploads().size());

        // the app's analytics events go up as well (SC 1074)
        int sent = AppHost.logged(" REQ 1074 ", "-> 0000");
        EventProducer.getInstance().produceEvent("test_event");
        new UploadAnalyticsTask(cm).run();
        assertEquals(sent + 1, AppHost.logged(" REQ 1074 ", "-> 0000"));
    }
}
