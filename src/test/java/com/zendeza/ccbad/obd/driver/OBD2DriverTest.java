/*
 * Tests the ELM327 dialogue end to end. linkedAdapter installs the app, plugs a new Elm327 and
 * runs the connection steps. Each test then sets engine state on the Elm327 and reads values back
 * through DataCenter and VehicleConnectManager. The Elm327 records each command it receives, so
 * tests also check what the driver sent. unplug disconnects and unplugs after every test, so the
 * next one starts on a new socket and radio thread.
 */
package com.zendeza.ccbad.obd.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.impl.DataCenter;
import com.zendeza.ccbad.impl.VehicleConnectManager;
import com.zendeza.ccbad.impl.cmd.Obd2ErrorCodeParser;
import com.zendeza.ccbad.obd.cn.AdapterHost;
import com.zendeza.ccbad.stubs.obd.Elm327;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ELM327 dialogue of OBD2Driver, as the app reaches it (DataCenter, VehicleConnectManager). */
@RunWith(RobolectricTestRunner.class)
public class OBD2DriverTest {

    private static Elm327 linkedAdapter(String serial) throws Exception {
        AppHost.install();
        Elm327 obd = AdapterHost.plugIn(new Elm327("OBDII", "00:1D:A5:07:07:11", serial));
        assertTrue(AdapterHost.linkUp(obd));
        return obd;
    }

    private static String read(String name) throws Exception {
        // getRealData answers a JSON string, and the reading's value sits in pp_data.
        return new JSONObject(DataCenter.Instance.getRealData(name)).getString("pp_data");
    }

    @After
    public void unplug() {
        // Disconnecting first ends the app's side of the link before the adapters are pulled.
        VehicleConnectManager.disconnectDevice();
        AdapterHost.unplugAll();
    }

    @Test
    public void decodesLiveDataAndSupportedPids() throws Exception {
        Elm327 obd = linkedAdapter("A7SIM0000711");
        obd.engine().rpm(1726).speed(42).coolant(83).fuelRate(2.5).voltage(12.4);
        // In the supported-PID check below, each bitmap's four data bytes cover the 32 PIDs after
        // its base. Under 41 00, byte 18 is 0001 1000, giving 04 and 05. Under 41 20, byte 20 is
        // the third and sets its third bit, giving 33. Under 41 40, its last byte 04 gives 5E.
        assertEquals("1726 42 83 7.40 12.4", String.join(" ", read("RPM"), read("Speed"),
                read("EngineCoolantTemperature"), read("AirFlow"), read("BatteryVoltage")));
        // bitmaps 41 00 18 1B 80 03, 41 20 00 00 20 01, 41 40 44 00 00 04
        assertEquals("0104,0105,010C,010D,010F,0110,0111,011F,0120,0133,0140,0142,0146,015E",
                VehicleConnectManager.getECUMode1SupportedPids(1));

        // a PID the car doesn't answer: NO DATA; fuel then comes from the air flow, or not at all
        JSONObject map = new JSONObject(DataCenter.Instance.getRealData("IntakeManifoldAbsolutePressure"));
        // Status code, value and pp_src are joined, so one assertion checks all three.
        assertEquals("0000 NODATA NO DATA", map.getString("scode") + " " + map.getString("pp_data") + " " + map.getString("pp_src"));
        assertTrue(VehicleConnectManager.canGetDataForFuelCost(1));
        obd.engine().supports(0x10, false);
        // With PID 10 also turned off, canGetDataForFuelCost has neither source left.
        assertFalse(VehicleConnectManager.canGetDataForFuelCost(1));
    }

    @Test
    public void recoversFromUnableToConnectAndStopped() throws Exception {
        Elm327 obd = linkedAdapter("A7SIM0000712");
        // key off: no ECU; the driver warm-starts the adapter once and tries again
        obd.engine().ignition(false);
        assertFalse(VehicleConnectManager.connectECU(1));
        List<String> sent = obd.commands();
        // The last six commands are the failed 010C and the warm start ATWS. Echo, headers and
        // linefeeds are then switched off again (ATE0, ATH0, ATL0), followed by a single retry of
        // 010C.
        assertEquals("[010C, ATWS, ATE0, ATH0, ATL0, 010C]", sent.subList(sent.size() - 6, sent.size()).toString());
        obd.engine().ignition(true).rpm(800);
        assertTrue(VehicleConnectManager.connectECU(1));

        // a stopped bus: the reading comes back empty and the driver wakes it with AT IGN
        obd.stopBus();
        JSONObject rpm = new JSONObject(DataCenter.Instance.getRealData("RPM"));
        // The stopped bus gives a NODATA reading with STOPPED as its pp_src, and the driver's
        // reaction is the last command sent.
        assertEquals("0000 NODATA STOPPED", rpm.getString("scode") + " " + rpm.getString("pp_data") + " " + rpm.getString("pp_src"));
        assertEquals("AT IGN", obd.commands().get(obd.commands().size() - 1));
        // After AT IGN the same request answers again, with the 800 set before.
        assertEquals("800", read("RPM"));
    }

    @Test
    public void readsTroubleCodesSpreadOverSeveralLines() throws Exception {
        Elm327 obd = linkedAdapter("A7SIM0000713");
        // The protocol is asked for once, before any codes are read.
        VehicleConnectManager.getECUProtocol(1);
        // After the 00C byte count, 43 answers mode 03 and 05 is the code count. Each following
        // byte pair is one code whose top two bits pick the letter: 01 33 is P0133, 40 35 is
        // C0035, C1 00 is U0100, 92 34 is B1234 and 04 20 is P0420.
        obd.engine().codes("P0133", "C0035", "U0100", "B1234", "P0420");
        // CAN, two frames: "00C", "0: 43 05 01 33 40 35", "1: C1 00 92 34 04 20 00"
        assertEquals("P0133,C0035,U0100,B1234,P0420", Obd2ErrorCodeParser.parse(read("ErrorCode")));
        obd.engine().codes("P0301");
        // A new set of codes replaces the old one, and a lone code parses the same way.
        assertEquals("P0301", Obd2ErrorCodeParser.parse(read("ErrorCode")));
    }
}
