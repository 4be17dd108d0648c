/*
 * Exercises the shared custom views through real screens: a sliding layout that finishes its
 * screen on a long enough swipe, a wheel picker in a popup, and a pull-to-refresh layout. All
 * touch goes through drag, which dispatches MotionEvents and then lets the main looper run for two
 * seconds. That way springs, flings and posted work complete before the assertions.
 */
package com.zendeza.ccbad.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.pi.ZytCoinActivity;
import com.zendeza.ccbad.settings.FeedBackActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared widgets, through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void swipeFromTheLeftFinishesTheScreen() throws Exception {
        AppHost.install();
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        View root = screen.findViewById(R.id.slidingLayout);
        // Both drags start 5 px from the left edge at mid height. The first stops at a quarter of
        // the width and the second at two thirds, so the finishing threshold must lie between
        // them.
        drag(root, 5, root.getHeight() / 2, root.getWidth() / 4, root.getHeight() / 2);
        assertFalse("a short swipe springs back", screen.isFinishing());
        drag(root, 5, root.getHeight() / 2, root.getWidth() * 2 / 3, root.getHeight() / 2);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wheelReturnsTheChosenItem() throws Exception {
        AppHost.install();
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView drivingAge = screen.findViewById(R.id.tv_drivingAge);
        drivingAge.performClick();
        // Idling the looper runs anything the click posted before the latest popup is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wheel = popup.getContentView().findViewById(R.id.drivingAge);
        // Taking five rows to share the wheel's height, the drag moves the finger up from one row
        // below the centre to one row above, two rows in all. The test expects item 2 of
        // R.array.drivingAge, so it counts on the wheel starting at item 0.
        int row = wheel.getHeight() / 5;
        drag(wheel, wheel.getWidth() / 2, wheel.getHeight() / 2 + row, wheel.getWidth() / 2, wheel.getHeight() / 2 - row);
        popup.getContentView().findViewById(R.id.btnOk).performClick();
        String[] ages = screen.getResources().getStringArray(R.array.drivingAge);
        assertEquals(ages[2], drivingAge.getText().toString());
    }

    @Test
    public void pullDownRefreshesAndFinishes() throws Exception {
        AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.signIn(main, "13800000003", "secret3");
        // AppHost.logged counts log lines that carry request 1125, so the waits below count
        // refreshes as requests sent.
        int before = AppHost.logged(" REQ 1125 ");
        ZytCoinActivity screen = Robolectric.buildActivity(ZytCoinActivity.class).setup().get();
        TextView state = screen.findViewById(R.id.state_tv);
        String atRest = screen.getString(R.string.pull_to_refresh);
        // The screen refreshes once as it opens; the header shows the result, then goes back.
        AppHost.waitFor(() -> state.getText().toString().equals(atRest) && AppHost.logged(" REQ 1125 ") == before + 1);

        View layout = screen.findViewById(R.id.pullToRefreshLayout);
        // Pulls from 10 px below the top down to two thirds of the height. The wait below expects
        // this to send exactly one more request.
        drag(layout, layout.getWidth() / 2, 10, layout.getWidth() / 2, layout.getHeight() * 2 / 3);
        AppHost.waitFor(() -> AppHost.logged(" REQ 1125 ") == before + 2);
        AppHost.waitFor(() -> state.getText().toString().equals(atRest));
    }

    /** A finger from (x0, y0) to (x1, y1) in ten moves over half a second, then the views settle. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // All events share the down time. Moves come 50 ms apart and the up at 550 ms, each step
        // covering a tenth of the way. For example, going from x 5 to x 120 takes steps of 11.5.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 550, MotionEvent.ACTION_UP, x1, y1, 0));
        // Two seconds of looper time let animations and delayed callbacks started by the gesture
        // run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
