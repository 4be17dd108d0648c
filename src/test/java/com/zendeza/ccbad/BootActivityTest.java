/*
 * Robolectric tests of the app's start. Each test begins with AppHost.install, builds activities
 * and services directly, and reads from the shadows which screen or service the app asked to
 * start, instead of following the request. The service test also signs a user in and waits for the
 * background requests to appear in the gateway's log and in the business database.
 */
package com.zendeza.ccbad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zendeza.ccbad.first.GuideViewActivity;
import com.zendeza.ccbad.impl.RotationSerivce;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.impl.task.HeartBeatTask;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.service.service_card.CarwashMainActivity;
import com.zendeza.ccbad.util.CommonData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The start: launcher, first-run guide, main screen, its tiles and the background service. */
@RunWith(RobolectricTestRunner.class)
public class BootActivityTest {

    @Test
    public void guideOnTheFirstLaunchMainScreenOnTheNext() throws Exception {
        AppHost.install();
        assertEquals(GuideViewActivity.class.getName(), launch().getComponent().getClassName());

        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.guidePages);
        // Jumps to the last page without animation; a second of looper time lets the pager lay out
        // and settle before its pages are checked.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The enter page is found by its visible enter view, not by child index, and a click on
        // that page's root is what leaves the guide.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page.findViewById(R.id.tvGuideEnter).getVisibility() == View.VISIBLE) {
                page.performClick();
            }
        }
        // The click only records the next intent; building MainActivity from that intent runs the
        // app's start-up as it would after the guide.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();

        // A second launch now goes straight to the main screen, which shows that passing the guide
        // was stored.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void tileOpensItsScreen() throws Exception {
        AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Under Robolectric a click starts no activity, so the requested one is read back from the
        // shadow.
        main.findViewById(R.id.ivMainCarWash).performClick();
        assertEquals(CarwashMainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundServiceKeepsTheSessionAlive() throws Exception {
        AppHost.install();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.signIn(main, "13800000004", "secret4");
        // Read after signIn, which has already waited until the id was stored.
        String userId = CommonData.getString(Vars.UserId.name());
        // A baseline count, so the wait below needs a new accepted 1129 request from the service,
        // not one left by login or an earlier test.
        int before = AppHost.logged(" REQ 1129 ", "-> 0000");
        // A new app process: no heartbeat has succeeded yet (the flag is static).
        HeartBeatTask.isUpdateSucc = false;
        // MainActivity's start-up requested this service; the test starts that exact intent
        // itself, with create and then a single start command with id 1.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RotationSerivce.class.getName(), service.getComponent().getClassName());
        ServiceController<RotationSerivce> controller =
                Robolectric.buildService(RotationSerivce.class, service).create().startCommand(0, 1);
        AppHost.waitFor(() -> AppHost.logged(" REQ 1129 ", "-> 0000") > before);
        // the push service's binding is sent (SC 1091) and, once accepted, kept
        String pushed = "select bd_user_id from bd_push_cloud where user_id = ?";
        // Polls until a binding row exists for this user, then checks that it holds the id the app
        // kept in CommonData.
        AppHost.waitFor(() -> AppHost.firstRow(pushed, userId) != null);
        assertEquals(CommonData.getString(Vars.BdUserId.name()), AppHost.firstRow(pushed, userId)[0]);
        // with an adapter known and no phone details kept, they are sent (SC 1075), though the
        // service's first run found the user logged out
        int sent = AppHost.logged(" REQ 1075 ", "-> 0000");
        // These statics are changed while the service is already running, and the wait shows it
        // picks the change up without a restart.
        ObdDevice device = new ObdDevice();
        device.ObdDeviceId = "1";
        CommonData.LastConnectedDevice = device;
        CommonData.putString(Vars.MobileModel.name(), "");
        AppHost.waitFor(() -> AppHost.logged(" REQ 1075 ", "-> 0000") > sent);
        // Both the device and the service are reset, so the next test in this JVM sees no adapter
        // and no running service from this one.
        CommonData.LastConnectedDevice = new ObdDevice();
        controller.destroy();
    }

    /** The launcher's screen and the one it opens after its delay. */
    private static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent, so the test opens the same screen the home screen would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity boot = Robolectric.buildActivity(BootActivity.class, launcher).setup().get();
        // Two seconds of main-looper time cover the boot screen's delay before it starts its next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(boot).getNextStartedActivity();
    }
}
