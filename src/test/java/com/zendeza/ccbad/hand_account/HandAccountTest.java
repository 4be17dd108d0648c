package com.zendeza.ccbad.hand_account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandAccountTest {

    @Test
    public void probe() throws Exception {
        AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.signIn(main, "13800010001", "secret10");
        main.findViewById(R.id.ivMainHandAccount).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next);
        HandAccountMainActivity ha = Robolectric.buildActivity(HandAccountMainActivity.class, next).setup().get();
        Thread.sleep(2000);
        AppHost.waitFor(() -> true);
        System.out.println("NOTE " + ((TextView) ha.findViewById(R.id.tvNote)).getText());
    }
}
