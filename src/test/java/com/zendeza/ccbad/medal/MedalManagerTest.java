/*
 * Drives a trip's end through the app and checks which screen follows. The test signs in, saves
 * twenty-four trips for a new car and runs the mileage update. It then raises the trip-ended state
 * with the middle trip's id and checks that exactly one screen starts, the ranking. Sign-in and
 * the state handling finish off the test thread, so each step waits on shared CommonData state or
 * on MainActivity's queue of started activities.
 */
package com.zendeza.ccbad.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.BusinessDataType;
import com.zendeza.ccbad.impl.MonitoredStates;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.impl.task.UpdateMileageTask;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.medal.fuel.RankingActivity;
import com.zendeza.ccbad.util.CommonData;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 11: the medal or the ranking after a trip. */
@RunWith(RobolectricTestRunner.class)
public class MedalManagerTest {

    /** A trip of middling consumption earns no medal: the main screen opens the ranking, once. */
    @Test
    public void tripWithoutMedalOpensTheRankingOnce() throws Exception {
        AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ObdDevice beforeLogin = new ObdDevice();
        // Sign-in puts its own device object into CommonData.LastConnectedDevice. Setting a known
        // placeholder first lets the wait below see when sign-in has got that far.
        CommonData.LastConnectedDevice = beforeLogin;
        AppHost.signIn(main, "13800111101", "secret11");
        AppHost.waitFor(() -> CommonData.LastConnectedDevice != beforeLogin);
        // this year's trips of the car, 5.1 to 16.6 L/100km; the one just ended is in the middle
        ObdDevice car = new ObdDevice();
        // A base-36 id taken from the clock gives each run a car of its own.
        car.ObdDeviceId = "D" + Long.toString(System.currentTimeMillis(), 36);
        CommonData.LastConnectedDevice = car;
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_YEAR, 1);
        day.set(Calendar.HOUR_OF_DAY, 8);
        // Trips start an hour apart from 08:00 on the year's first day, and their consumption runs
        // (51 + 5i) / 10. So i = 0 gives 5.1 and i = 23 gives 16.6.
        for (int i = 0; i < 24; i++) {
            AppHost.saveTrip(car, day.getTimeInMillis() + i * 3600000L, String.valueOf((51 + 5 * i) / 10.0), "40");
        }
        // Trip 12 started at 20:00 and used (51 + 60) / 10 = 11.1, the middle of the range. Its id
        // is the car id, a dash, then that start time.
        String ended = car.ObdDeviceId + "-" + (day.getTimeInMillis() + 12 * 3600000L);
        // the service's task has brought the server's trips in; the Detection tab is on top
        new UpdateMileageTask().run();
        main.findViewById(R.id.layoutDetection).performClick();
        // The shadow ActivityManager is made to report MainActivity as the top task's activity.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = main.getComponentName();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));

        // the ranking screen's glow turns endlessly: frames come only as the clock goes on
        ShadowChoreographer.setPaused(true);
        // The finally block unpauses the Choreographer, so later tests get frames again even when
        // an assertion fails.
        try {
            AppHost.raise(main, MonitoredStates.MileageEnded, new Intent().putExtra(BusinessDataType.MaId.name(), ended));
            AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            int opened = 0;
            Intent ranking = null;
            // Drains every queued start, counting them and keeping the last one, so a second start
            // would show up in the count.
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; opened++) {
                ranking = next;
            }
            assertEquals(1, opened);
            assertEquals(RankingActivity.class.getName(), ranking.getComponent().getClassName());
            // Building the ranking from the captured intent shows it can open with the extras it
            // was given.
            assertTrue(Robolectric.buildActivity(RankingActivity.class, ranking).setup().get().getWindow().getDecorView().isShown());
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }
}
