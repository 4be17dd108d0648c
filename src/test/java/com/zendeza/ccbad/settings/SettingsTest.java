/*
 * Robolectric tests that drive the main, smart alarm, settings and feedback screens by clicking
 * their views, then check three kinds of outcome: the last spoken text from
 * SpeechSynthesizer.getLastText, the request lines in the Gateway log, and the visible state of
 * the screens. The helpers are used in a fixed order. start (or AppHost.install alone) comes
 * first, then AppHost.signIn with a phone number of the test's own, then open after each click
 * that should start a screen. popup is called right after the click that shows a popup window.
 * Spoken alerts are triggered with AppHost.raise on the main activity, and some carry an Intent
 * with a Vars extra.
 */
package com.zendeza.ccbad.settings;

import static com.zendeza.ccbad.AppHost.raise;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.speech.SpeechSynthesizer;
import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.BootActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.MonitoredStates;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.obd.cn.BluetoothManager;
import com.zendeza.ccbad.pi.setting.address_picker.AddressPickerWheelView;
import com.zendeza.ccbad.smartalarm.SmartAlarmActivity;
import com.zendeza.ccbad.stubs.gateway.Gateway;
import com.zendeza.ccbad.util.NotificationUtil;
import com.zendeza.ccbad.util.UserUtil;
import com.zendeza.ccbad.util.XFinstall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, feedback, smart alarm and the spoken alerts (jobs 5-6). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The main screen with the offline speech service on the phone (so it makes its speaker). */
    private static MainActivity start() throws Exception {
        // This must run before the activity is built, because the main screen makes its speaker
        // only when the speech package is already installed at creation.
        installSpeech();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * AppHost.install runs first. Then a PackageInfo with only its package name set is registered
     * with Robolectric's package manager, so the app finds the XFinstall package as installed.
     */
    private static void installSpeech() throws Exception {
        AppHost.install();
        PackageInfo speech = new PackageInfo();
        speech.packageName = XFinstall.PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(speech);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each started screen
     * can be opened only once. The assertions fail if the click started nothing or started a
     * different class. The screen is then built with that same intent, so its extras reach it.
     */
    private static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The content of the popup window opened last. */
    private static View popup() {
        // This returns the application's latest popup window, so it must follow the click that
        // opens one; otherwise it returns an earlier popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void speedAlertSpokenOnlyWithItsSwitchOn() throws Exception {
        MainActivity main = start();
        AppHost.signIn(main, "13800001501", "secret15");
        main.findViewById(R.id.ivMainSmartAlarm).performClick();
        SmartAlarmActivity alarm = open(main, SmartAlarmActivity.class);

        // Clicking the row toggles its switch, so this first click turns the 60 alert on.
        alarm.findViewById(R.id.lySpeedAbove60).performClick();
        raise(main, MonitoredStates.SpeedAbove60);
        assertEquals("车速超过60", SpeechSynthesizer.getLastText());

        // A second click turns the 60 switch off again. The next line turns the 80 switch on.
        alarm.findViewById(R.id.lySpeedAbove60).performClick();
        alarm.findViewById(R.id.lySpeedAbove80).performClick();
        raise(main, MonitoredStates.SpeedAbove80);
        // With only the 80 switch on, the 60 alert is silent, so the last text stays the 80 one.
        raise(main, MonitoredStates.SpeedAbove60);
        assertEquals("车速超过80", SpeechSynthesizer.getLastText());
    }

    @Test
    public void fatigueAndIdleAlertsFollowTheirRules() throws Exception {
        MainActivity main = start();
        AppHost.signIn(main, "13800001505", "secret15");
        main.findViewById(R.id.ivMainSmartAlarm).performClick();
        SmartAlarmActivity alarm = open(main, SmartAlarmActivity.class);
        // These switches turn on the two-hour fatigue alert and the per-10-minute idle alert. The
        // four- and six-hour switches stay off.
        alarm.findViewById(R.id.lyDrive2Hours).performClick();
        alarm.findViewById(R.id.lyIdlePer10Minute).performClick();

        // seven hours or more is spoken with no switch; 2, 4 and 6 only with theirs; 3 and 5 never
        raise(main, MonitoredStates.FatigueDriving, new Intent().putExtra(Vars.DrivingHours.name(), 7));
        assertEquals("您已驾驶7小时，请注意休息。", SpeechSynthesizer.getLastText());
        raise(main, MonitoredStates.FatigueDriving, new Intent().putExtra(Vars.DrivingHours.name(), 2));
        assertEquals("您已驾驶2小时，请注意休息。", SpeechSynthesizer.getLastText());
        raise(main, MonitoredStates.FatigueDriving, new Intent().putExtra(Vars.DrivingHours.name(), 4));
        // Four hours has no switch on and three is never spoken, so the last text remains the
        // two-hour sentence.
        raise(main, MonitoredStates.FatigueDriving, new Intent().putExtra(Vars.DrivingHours.name(), 3));
        assertEquals("您已驾驶2小时，请注意休息。", SpeechSynthesizer.getLastText());
        // With the idle switch on, 20 minutes is spoken and the minutes are carried into the text.
        raise(main, MonitoredStates.LongIdle, new Intent().putExtra(Vars.IdleMinutes.name(), 20));
        assertEquals("持续怠速20分钟，建议熄火等人。", SpeechSynthesizer.getLastText());
    }

    @Test
    public void muteTurnsSpokenAlertsOff() throws Exception {
        MainActivity main = start();
        AppHost.signIn(main, "13800001502", "secret15");
        main.findViewById(R.id.ivMainSmartAlarm).performClick();
        SmartAlarmActivity alarm = open(main, SmartAlarmActivity.class);
        // Both speed switches are on here, so only the mute can silence the 80 alert raised later.
        alarm.findViewById(R.id.lySpeedAbove60).performClick();
        alarm.findViewById(R.id.lySpeedAbove80).performClick();
        raise(main, MonitoredStates.SpeedAbove60);
        assertEquals("车速超过60", SpeechSynthesizer.getLastText());

        main.findViewById(R.id.layoutAbout).performClick();
        SettingsActivity settings = open(main, SettingsActivity.class);
        // Clicking the mute checkbox mutes every spoken alert, so the 80 alert below leaves the 60
        // text as the last one.
        settings.findViewById(R.id.cb_settings_mute_switch).performClick();
        raise(main, MonitoredStates.SpeedAbove80);
        assertEquals("车速超过60", SpeechSynthesizer.getLastText());

        // the notification's mute button turns it back on, and the settings screen shows it
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(NotificationUtil.MUTE_ACTION));
        // The broadcast is delivered on the main looper, so it has to be idled before the receiver
        // has unmuted.
        shadowOf(Looper.getMainLooper()).idle();
        raise(main, MonitoredStates.SpeedAbove80);
        assertEquals("车速超过80", SpeechSynthesizer.getLastText());
        // The checkbox is read only after this call, so the screen's refresh on regaining focus is
        // what brings it in line with the unmuted state.
        settings.onWindowFocusChanged(true);
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_settings_mute_switch)).isChecked());
    }

    @Test
    public void feedbackSentAndShown() throws Exception {
        MainActivity main = start();
        AppHost.signIn(main, "13800001503", "secret15");
        main.findViewById(R.id.layoutAbout).performClick();
        SettingsActivity settings = open(main, SettingsActivity.class);
        settings.findViewById(R.id.ll_settings_feedback).performClick();
        FeedBackActivity feedback = open(settings, FeedBackActivity.class);

        feedback.findViewById(R.id.tv_sex).performClick();
        View sexPop = popup();
        sexPop.findViewById(R.id.tv_female).performClick();
        sexPop.findViewById(R.id.btnOk).performClick();
        // The wheel's index 4 shows as 5 years, and the request carries DrivingAge 5, so item i
        // stands for i + 1 years.
        feedback.findViewById(R.id.tv_drivingAge).performClick();
        View agePop = popup();
        ((AddressPickerWheelView) agePop.findViewById(R.id.drivingAge)).setCurrentItem(4);
        agePop.findViewById(R.id.btnOk).performClick();
        assertEquals("女", ((TextView) feedback.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("5年", ((TextView) feedback.findViewById(R.id.tv_drivingAge)).getText().toString());

        EditText input = (EditText) feedback.findViewById(R.id.et_input);
        // The spaces around the text are trimmed before sending: the bubble shows the text without
        // them and the input is cleared afterwards.
        input.setText("  油耗曲线能按周看吗  ");
        feedback.findViewById(R.id.btn_send).performClick();
        final ListView list = (ListView) feedback.findViewById(R.id.msg_list);
        // The reply arrives asynchronously. The list holds two entries once the message is added,
        // and the sent one sits at index 1.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        View bubble = list.getAdapter().getView(1, null, list);
        assertEquals("油耗曲线能按周看吗", ((TextView) bubble.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("", input.getText().toString());
        String sent = null;
        // This keeps the last logged 1097 request that carries the message text.
        for (String line : Gateway.start().log()) {
            if (line.contains("REQ 1097 ") && line.contains("油耗曲线能按周看吗")) {
                sent = line;
            }
        }
        // The line must hold the chosen sex and driving age and end with the gateway's 0000 reply
        // and an empty body.
        assertTrue(sent, sent.contains("\"Sex\":\"女\"") && sent.contains("\"DrivingAge\":\"5\"") && sent.endsWith("-> 0000 {}"));

        // an empty or over-long message is not sent
        input.setText("   ");
        feedback.findViewById(R.id.btn_send).performClick();
        // This builds 301 copies of one character, one over the 300-character limit that the toast
        // names.
        input.setText(new String(new char[301]).replace('\0', '长'));
        feedback.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the blank nor the over-long message is added, so the count stays 2. The toast
        // comes from the over-long attempt.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("内容超过长度，请限制在300字符以内", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReturnsToLoggedOutMainScreen() throws Exception {
        // No speech package is installed here, and the controller is kept so that the logout
        // intent can be handed to this same main activity.
        AppHost.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppHost.signIn(main, "13800001504", "secret15");
        main.findViewById(R.id.layoutAbout).performClick();
        SettingsActivity settings = open(main, SettingsActivity.class);
        // a share made from here is counted for the user (SC 1128)
        settings.findViewById(R.id.ll_settings_share).performClick();
        // The share click opens a system chooser. The 1128 count is then awaited in the gateway
        // log.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
        AppHost.waitFor(() -> Gateway.start().log().stream().anyMatch(l -> l.contains("REQ 1128 ") && l.contains("0000")));
        settings.findViewById(R.id.lnlySettingExit).performClick();
        popup().findViewById(R.id.lnlyLogout).performClick();
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // newIntent delivers the logout intent to the existing main activity instead of building a
        // new one, so the checks below look at the original screen.
        controller.newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserUtil.isUserLogin());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loginSuccessView).getVisibility());
        // Logging out also sends a 1027 request, which the gateway answers with 0000.
        AppHost.waitFor(() -> Gateway.start().log().stream().anyMatch(l -> l.contains("REQ 1027 ") && l.contains("0000")));

        // logged out, feedback asks for a login instead of opening
        main.findViewById(R.id.layoutAbout).performClick();
        settings = open(main, SettingsActivity.class);
        settings.findViewById(R.id.ll_settings_feedback).performClick();
        // No screen is started. Instead a dialog is showing, which asks for a login.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitClosesBluetoothWhenAsked() throws Exception {
        // the app's own Bluetooth manager (one per process, kept from earlier tests)
        BluetoothManager bluetooth = BluetoothManager.getInstance();
        // Bluetooth is enabled before the app starts, so its off state at the end can only come
        // from the exit with the auto-close switch on.
        bluetooth.enable();
        MainActivity main = start();
        AppHost.signIn(main, "13800001506", "secret15");
        main.findViewById(R.id.layoutAbout).performClick();
        SettingsActivity settings = open(main, SettingsActivity.class);
        settings.findViewById(R.id.cb_settings_auto_close_bluetooth_switch).performClick();
        settings.findViewById(R.id.lnlySettingExit).performClick();
        // lnlyExit is the exit option of the same popup whose lnlyLogout is used for logout.
        popup().findViewById(R.id.lnlyExit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        assertFalse(bluetooth.isEnabled());
        Intent boot = shadowOf(main).getNextStartedActivity();
        assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing ExitFlag fails this check just like a wrong
        // value.
        assertEquals(1, boot.getIntExtra("ExitFlag", 0));
    }
}
