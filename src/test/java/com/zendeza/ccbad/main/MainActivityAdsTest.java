/*
 * Tests the main screen's ad carousel with Robolectric against the test host that AppHost.install
 * sets up. The first test waits for the two ad pages and their two indicator dots and for the
 * first page's image. It then taps each page and follows what gets started into AdWebActivity. The
 * second test forces the ads to be fetched twice more and checks that the pager still holds two
 * pages. Every check that depends on the fetch or the image load waits with AppHost.waitFor,
 * because both finish after setup() returns.
 */
package com.zendeza.ccbad.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.ad.AdWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Ads on the main screen: SC 1096 -> the carousel and its dots -> the ad's page in AdWebActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {

    @Test
    public void adsShowInTheCarouselAndOpenTheirPage() throws Exception {
        AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.image_slide_page);
        // setup() returns before the ads arrive, so the pager is polled first; the dot count is
        // asserted only after that, once the fetch's result has been applied.
        AppHost.waitFor(() -> pager.getChildCount() == 2);
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.layout_circle_images)).getChildCount());
        ViewGroup first = (ViewGroup) pager.getChildAt(0);
        ImageView image = (ImageView) first.getChildAt(0);
        // The image arrives separately from its page, hence a second wait; 64 is the intrinsic
        // width the first ad's image is expected to have.
        AppHost.waitFor(() -> image.getDrawable() != null);
        assertEquals(64, image.getDrawable().getIntrinsicWidth());

        first.performClick();
        // getNextStartedActivity removes the intent it returns, so the later assertNull sees only
        // what the second tap starts.
        Intent open = shadowOf(main).getNextStartedActivity();
        // Building AdWebActivity from the captured intent checks that the intent alone carries the
        // ad's title and page URL.
        AdWebActivity page = Robolectric.buildActivity(AdWebActivity.class, open).setup().get();
        assertEquals("爱车保养季", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("http://fs.gateway.example/ad/h/a1.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // the second ad has no page: tapping it opens nothing
        pager.getChildAt(1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void adsFetchedAgainReplaceTheCarouselPages() throws Exception {
        AppHost.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.image_slide_page);
        AppHost.waitFor(() -> pager.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            // back on the screen more than two hours after the last ads: they are fetched again
            int before = AppHost.logged(" REQ 1096 ");
            // Zeroing the last fetch time makes the pause/resume see the old ads as stale; two
            // rounds show that repeated refetches behave the same.
            main.LAST_REQUEST_AD_TIME = 0;
            controller.pause().resume();
            // Both conditions are needed: the request was logged, and LAST_REQUEST_AD_TIME was set
            // again, which means the reply was handled before the pages are counted.
            AppHost.waitFor(() -> AppHost.logged(" REQ 1096 ") > before && main.LAST_REQUEST_AD_TIME > 0);
            // Still two pages after each round: the fetched ads replace the pages rather than
            // adding to them, which would give 4 and then 6.
            assertEquals(2, pager.getChildCount());
        }
    }
}
