/*
 * A Robolectric test of the gateway protocol: it signs in against the Gateway that AppHost.install
 * returns, runs one heartbeat, then ends every session in the gateway's store. A direct SC1129
 * heartbeat afterwards must return 1006 and leave the session state at DisConnect.
 */
package com.zendeza.ccbad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.task.HeartBeatTask;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.pi.SessionState;
import com.zendeza.ccbad.pi.SessionStateManager;
import com.zendeza.ccbad.server.cmd.SC1129HeartBeat;
import com.zendeza.ccbad.stubs.gateway.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's gateway protocol (util.SocketUtil) against the gateway replacement. */
@RunWith(RobolectricTestRunner.class)
public class SocketUtilTest {

    @Test
    public void registerLoginAndHeartbeat() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.signIn(main, "13800000001", "secret1");
        // run() is called directly on the test thread, so its static success flag is set by the
        // time the assertion reads it.
        new HeartBeatTask().run();
        assertTrue(HeartBeatTask.isUpdateSucc);

        // A lost session comes back as 1006, and SocketUtil reports it to the session state.
        gateway.store().endSessions();
        // The user id comes from CommonData, where the sign-in above stored it.
        assertEquals("1006", SC1129HeartBeat.exec(CommonData.getString(Vars.UserId.name())));
        assertEquals(SessionState.DisConnect, SessionStateManager.getInstance.getSessionState());
    }
}
