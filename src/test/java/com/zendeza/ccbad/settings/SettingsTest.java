package com.zendeza.ccbad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.SpeechSynthesizer;
import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.MonitoredStates;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.smartalarm.SmartAlarmActivity;
import com.zendeza.ccbad.util.UserUtil;
import com.zendeza.ccbad.util.XFinstall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, feedback, smart alarm and the spoken alerts (issue 15, jobs 5-6). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The main screen with the offline speech service on the phone (so it makes its speaker). */
    private static MainActivity start() throws Exception {
        AppHost.install();
        PackageInfo speech = new PackageInfo();
        speech.packageName = XFinstall.PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(speech);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Raises an alert the way impl.Robot does: its listener call, on Robot's own thread. */
    private static void raise(final MainActivity main, final MonitoredStates state) throws Exception {
        Thread robot = new Thread() {
            @Override
            public void run() {
                main.onMonitoredStateChanged(state, null);
            }
        };
        robot.start();
        robot.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void speedAlertSpokenOnlyWithItsSwitchOn() throws Exception {
        MainActivity main = start();
        AppHost.signIn(main, "13800001501", "secret15");
        main.findViewById(R.id.ivMainSmartAlarm).performClick();
        SmartAlarmActivity alarm = open(main, SmartAlarmActivity.class);

        alarm.findViewById(R.id.lySpeedAbove60).performClick();
        raise(main, MonitoredStates.SpeedAbove60);
        assertEquals("车速超过60", SpeechSynthesizer.getLastText());

        alarm.findViewById(R.id.lySpeedAbove60).performClick();
        alarm.findViewById(R.id.lySpeedAbove80).performClick();
        raise(main, MonitoredStates.SpeedAbove80);
        raise(main, MonitoredStates.SpeedAbove60);
        assertEquals("车速超过80", SpeechSynthesizer.getLastText());
    }
}
