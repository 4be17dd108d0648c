/*
 * Sends VC1017, with an OBD device JSON embedded as a string, to the VcExecutor that BeanFactory
 * hands out once MainActivity has started. The reply's scode field carries the outcome, and the
 * stored row is read straight from obd_device.
 */
package com.zendeza.ccbad.impl;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.util.CommonData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Virtual commands as the screens reach them: BeanFactory's VcExecutor, which MainActivity names. */
@RunWith(RobolectricTestRunner.class)
public class SimpleVcExecutorTest {

    @Test
    public void virtualCommandStoresInTheBusinessDatabase() throws Exception {
        AppHost.install();
        Robolectric.buildActivity(MainActivity.class).setup();
        VcExecutor executor = BeanFactory.getBean(VcExecutor.class);
        JSONObject device = new JSONObject().put("ObdDeviceId", "dev-1").put("ObdName", "OBD").put("ObdSn", "SN1")
                .put("Lpno", "粤A12345").put("Brand", "B").put("Cls", "C").put("Emission", "1.6")
                .put("GasLabel", "93").put("AutoConnect", "1").put("Gearbox", "M");
        String command = new JSONObject().put("vcmd", "VC1017").put("obd_device", device.toString()).toString();

        // With an empty user id the command is refused with 1006, and the same command succeeds
        // once a user id is set.
        CommonData.putString(Vars.UserId.name(), "");
        assertEquals("1006", scode(executor.exec(command)));
        CommonData.putString(Vars.UserId.name(), "10001");
        assertEquals("0000", scode(executor.exec(command)));
        Cursor c = SqliteManager.getInstance().executeQuery("select id, lpno from obd_device");
        String plate = null;
        // The table can hold other rows, so the loop looks for dev-1, and plate stays null if that
        // row is missing.
        while (c.moveToNext()) {
            if (c.getString(0).equals("dev-1")) {
                plate = c.getString(1);
            }
        }
        c.close();
        assertEquals("粤A12345", plate);

        // Anything that is not a command of impl.cmd answers 3301.
        assertEquals("3301", scode(executor.exec("{\"vcmd\":\"Vars\"}")));
        assertEquals("3301", scode(executor.exec("not json")));
    }

    private static String scode(String reply) throws Exception {
        return new JSONObject(reply).getString("scode");
    }
}
