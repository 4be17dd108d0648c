/*
 * Drives the right-hand panel of MainActivity through Robolectric, using the app's in-process
 * gateway and ELM327 adapters from AdapterHost. It covers four jobs: the sync of a bound adapter
 * at login, the first-connection dialogue, the vehicle set-up screens and a trip recorded from
 * engine data. Each test begins with start(), which empties the static CommonData cache, installs
 * the gateway, builds MainActivity, signs a new phone number in and waits until the panel reaches
 * FirstConnect. After each test, stop() closes the panel, unplugs every adapter and destroys the
 * rotation service if one was built. Panel state is read and switched through the singletons
 * RightBarViewTypeManager.Instance and RightBarViewController.Instance. Asynchronous work is
 * awaited by AppHost.waitFor polls, except in idle(), which moves the main looper's clock along
 * with real time.
 */
package com.zendeza.ccbad.rightbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.speech.SpeechSynthesizer;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.bt.BTCarBrandActivity;
import com.zendeza.ccbad.bt.BTCarClsActivity;
import com.zendeza.ccbad.diag.untils.SharedPreferencesUtil;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.impl.DataCenter;
import com.zendeza.ccbad.impl.RotationSerivce;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.VehicleConnectManager;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.impl.task.GetOilPriceTask;
import com.zendeza.ccbad.impl.task.UpdateMileageTask;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.main.RightBarViewController;
import com.zendeza.ccbad.medal.MedalManager;
import com.zendeza.ccbad.medal.fuel.FuelMedalActivity;
import com.zendeza.ccbad.model.BoundedType;
import com.zendeza.ccbad.obd.cn.AdapterHost;
import com.zendeza.ccbad.pi.LoginView;
import com.zendeza.ccbad.server.cmd.SC1073GetVechileInfoBySn;
import com.zendeza.ccbad.stubs.gateway.Gateway;
import com.zendeza.ccbad.stubs.obd.Elm327;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.NotificationUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.XFinstall;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

/** The right panel's jobs: adapters synced on login, first connection, vehicle set-up, trips. */
@RunWith(RobolectricTestRunner.class)
public class RightBarTest {
    /**
     * Bluetooth address shared by every adapter plugged in here, so the tests differ only in
     * serial; the bound record in adaptersAreSyncedOnLogin carries the same address.
     */
    private static final String ADDRESS = "00:1D:A5:07:07:01";
    /** Serials of the stand-in adapters: 12 characters that the app's SN check (ZCBUtil.checkSN) turns down. */
    private static final String SERIAL = "A7SIM0000701";
    /**
     * Each test plugs in an adapter with its own serial, and the assertions on gateway and local
     * tables key on that serial or on a device id built for the test.
     */
    private static final String SERIAL_2 = "A7SIM0000702";
    private static final String SERIAL_3 = "A7SIM0000703";
    private static final String SERIAL_4 = "A7SIM0000704";

    /**
     * Kept so the tests can deliver intents that other screens start back to MainActivity with
     * newIntent.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Set only when start is asked for the service, and destroyed in stop only when set.
     */
    private ServiceController<RotationSerivce> service;

    /** The main screen of a fresh start, the right panel as the app builds it, a new user signed in. */
    private Gateway start(String phone, boolean withService) throws Exception {
        // CommonData is static, so it is cleared and LastConnectedDevice replaced with an empty
        // device, keeping one test's connection from carrying into the next in the same JVM.
        CommonData.clear();
        CommonData.LastConnectedDevice = new ObdDevice();
        // Resets the static success flag of UpdateMileageTask, which tripIsRecordedFromTheEngine
        // runs by hand after start.
        UpdateMileageTask.isUpdateSucc = false;
        Gateway gateway = AppHost.install();
        // setup() takes the activity through create, start and resume, so the panel exists before
        // signIn runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        if (withService) {
            // Only created, not started; tests that pass false run without the service.
            service = Robolectric.buildService(RotationSerivce.class).create();
        }
        AppHost.signIn(main, phone, "secret7");
        // the login's sync finds no adapter: the first connection
        AppHost.waitFor(() -> "true".equals(CommonData.getString("SyncServerCarInfo"))
                && RightBarViewTypeManager.Instance.getType() == RightBarViewType.FirstConnect);
        return gateway;
    }

    @After
    public void stop() {
        // JUnit runs this after every test, failed or not, so a panel, adapter or service from one
        // test does not reach the next.
        RightBarViewController.Instance.close();
        AdapterHost.unplugAll();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void adaptersAreSyncedOnLogin() throws Exception {
        Gateway gateway = start("13807070001", true);
        // the user's adapter, bound from another phone
        ObdDevice bound = new ObdDevice();
        // The time prefix keeps the id unique, and the same id is later used to look the row up in
        // the local obd_device table.
        bound.ObdDeviceId = System.currentTimeMillis() + "-A70001";
        bound.ObdName = "OBDII";
        bound.ObdAddr = ADDRESS;
        bound.ObdSn = SERIAL;
        bound.Lpno = "粤A7E701";
        bound.Brand = "大众";
        bound.Cls = "速腾";
        bound.Emission = "1.6";
        bound.Gearbox = "自动";
        JSONObject save = new JSONObject().put("UserId", CommonData.getString(Vars.UserId.name())).put("Act", "I")
                .put("Info", new JSONArray().put(new JSONObject(bound.deSerialize())));
        assertEquals("0", new SocketUtil().sendAndWait("1058", save).optString("Status"));

        Elm327 obd = AdapterHost.plugIn(new Elm327("OBDII", ADDRESS, SERIAL));

        ((LoginView) main.findViewById(R.id.loginView)).login("13807070001", "secret7", false);
        AppHost.waitFor(() -> RightBarViewTypeManager.Instance.getType() == RightBarViewType.Connecting);
        // After the sync, the last-connected device holds the serial of the bound record.
        assertEquals(SERIAL, CommonData.LastConnectedDevice.ObdSn);
        // the synced adapter is looked for, connected and asked its SN (which the app's check then turns down)
        AppHost.waitFor(() -> obd.commands().contains("AT @2"));
        // The local row fetched by the bound id must hold serial, plate, brand and series, joined
        // with spaces.
        assertEquals(SERIAL + " 粤A7E701 大众 速腾", String.join(" ",
                AppHost.firstRow("select sn, lpno, brand, cls from obd_device where id = ?", bound.ObdDeviceId)));
        // Still exactly one device on the gateway for the user: the login added no second record.
        assertEquals(1, gateway.store().devices(CommonData.getString(Vars.UserId.name())).size());
    }

    @Test
    public void firstConnectionBringsTheEcuUp() throws Exception {
        start("13807070002", true);
        Elm327 obd = AdapterHost.plugIn(new Elm327("OBDII", ADDRESS, SERIAL_2));
        // Engine values are set before connecting; the 780 RPM is read back later through
        // DataCenter.
        obd.engine().rpm(780).coolant(86);

        // agreement, guide (power light on), SN entry, scan
        click(R.id.btnGuideViewFour);
        click(R.id.btnGuideViewFirst);
        click(R.id.btnLightSuccess);
        click(R.id.btnGuideViewThird);
        ((EditText) bar(R.id.etInputSn)).setText(SERIAL_2);
        click(R.id.btnInputSnFinish);

        // found, connected, initialised; the SN read and turned down by the app's check
        AppHost.waitFor(() -> text(R.id.tvErrorTitle).equals("验证SN码失败"));
        // The step line shows the serial from its fifth character: substring(4) of A7SIM0000702 is
        // M0000702.
        assertEquals("校验SN码：" + SERIAL_2.substring(4), text(R.id.tvFirstConStep1GetSn));
        // containsAll ignores order and repeats: reset, echo off, linefeeds off and the SN query
        // must each have been sent at least once.
        assertTrue(obd.commands().containsAll(java.util.Arrays.asList("ATZ", "ATE0", "ATL0", "AT @2")));

        // behind the check, the dialogue's next steps over the same link
        assertEquals(BoundedType.NotBound, SC1073GetVechileInfoBySn.exec(SERIAL_2).Type);
        assertTrue(VehicleConnectManager.connectECU(12));
        assertEquals("AUTO, ISO 15765-4 (CAN 11/500)", VehicleConnectManager.getECUProtocol(12));
        assertTrue(VehicleConnectManager.getECUMode1SupportedPids(3).contains("010C,010D"));
        assertTrue(VehicleConnectManager.canGetDataForFuelCost(3));
        // pp_data in the RPM real-data JSON equals the 780 set on the engine at the start.
        assertEquals("780", new JSONObject(DataCenter.Instance.getRealData("RPM")).getString("pp_data"));
        // VC1021 through VcExecutor returns a status JSON whose ECU and engine-run fields are
        // checked against the idling engine.
        JSONObject status = new JSONObject(BeanFactory.getBean(VcExecutor.class).exec("{\"vcmd\":\"VC1021\"}"));
        assertEquals("正常", status.getString("ecu_st"));
        assertEquals("怠速", status.getString("engine_run_st"));
    }

    @Test
    public void vehicleSetUpIsSavedAndShown() throws Exception {
        // Started without the rotation service.
        Gateway gateway = start("13807070003", false);
        // connected to the car as a first connection leaves it (its SN check aside), the adapter handed on
        Elm327 obd = AdapterHost.plugIn(new Elm327("OBDII", ADDRESS, SERIAL_3));
        obd.engine().rpm(760);
        // The link is brought up directly instead of through the first-connection dialogue.
        assertTrue(AdapterHost.linkUp(obd));
        // A device record like the one the dialogue hands on: owner flag 1, the signed-in user's
        // id, a PID list and ConfigViewSence 1.
        ObdDevice first = new ObdDevice();
        first.ObdName = "OBDII";
        first.ObdAddr = ADDRESS;
        first.ObdSn = SERIAL_3;
        first.Owner = "1";
        first.UserId = CommonData.getString(Vars.UserId.name());
        first.Pids = "0104,0105,010C,010D,0110";
        first.ConfigViewSence = "1";
        // Switches the panel from FirstConnect to ConfigVehicleInfo with the record as payload;
        // the wait below lets the switch take effect.
        RightBarViewTypeManager.Instance.setType(RightBarViewType.FirstConnect, RightBarViewType.ConfigVehicleInfo, first);
        AppHost.waitFor(() -> RightBarViewTypeManager.Instance.getType() == RightBarViewType.ConfigVehicleInfo);

        // plate: province, then the number
        click(R.id.lnlyConfigPlateNo);
        // next() takes the intent MainActivity started and builds that screen with it.
        Activity provinces = next(main);
        ListView areas = (ListView) provinces.findViewById(R.id.listView);
        // Row 0 of the area list holds a grid, and its first cell is the province tapped; the
        // asserts below show it as the 粤 plate prefix.
        GridView south = (GridView) areas.getAdapter().getView(0, null, areas).findViewById(R.id.gridView);
        south.getAdapter().getView(0, null, south).findViewById(R.id.lnlyGridItem).performClick();
        Activity number = next(provinces);
        ((EditText) number.findViewById(R.id.etLicensePlateNo)).setText("A7E703");
        number.findViewById(R.id.lnlyAdd).performClick();
        // The intent the plate screen started is handed to MainActivity as a new intent, which is
        // how the plate reaches the panel; gas is delivered the same way below.
        controller.newIntent(shadowOf(number).getNextStartedActivity());

        // brand, series, emission and gearbox, origin, model
        click(R.id.lnlyVehicleBrand);
        // Each choice starts the next screen from the one before, so these next() calls must
        // follow the chain in this order.
        BTCarBrandActivity brands = (BTCarBrandActivity) next(main);
        choose(brands, (ExpandableListView) brands.findViewById(R.id.lvBtCarBrand), "大众");
        BTCarClsActivity series = (BTCarClsActivity) next(brands);
        choose(series, (ExpandableListView) series.findViewById(R.id.lvBtCarCls), "速腾");
        Activity emissions = next(series);
        choose((ListView) emissions.findViewById(R.id.listBtCarModel), "1.4L 自动");
        Activity origins = next(emissions);
        choose((ListView) origins.findViewById(R.id.listBtCarModel), "国产");
        Activity models = next(origins);
        choose((ListView) models.findViewById(R.id.listBtCarModel), "2015款 230TSI 自动豪华型");
        // Choosing the model replaces the gearbox picked with the emission: 1.4L 自动 was chosen,
        // 1.4L 双离合 is shown.
        assertEquals("1.4L 双离合", text(R.id.tvConfigEmission));

        // gas, then done
        click(R.id.lnlyConfigGasType);
        Activity gas = next(main);
        gas.findViewById(R.id.btnGas97).performClick();
        controller.newIntent(shadowOf(gas).getNextStartedActivity());
        click(R.id.btnConfigFinish);

        // saved on the server and here, shown on the connected panel and in its settings
        AppHost.waitFor(() -> text(R.id.tvDetailVehicle).equals("大众 2015款 230TSI 自动豪华型"));
        // The first device stored on the gateway for the user; str() gives an empty string for a
        // missing field, so every slot of the join stays present.
        JsonObject saved = gateway.store().devices(first.UserId).get(0);
        // The saved Emission is 1.4, without the L the panel shows, and GasLabel is 97# from
        // btnGas97.
        assertEquals(SERIAL_3 + " 粤A7E703 大众 速腾 1.4 双离合 97# 2015款 230TSI 自动豪华型",
                String.join(" ", str(saved, "ObdSn"), str(saved, "Lpno"), str(saved, "Brand"), str(saved, "Cls"),
                        str(saved, "Emission"), str(saved, "Gearbox"), str(saved, "GasLabel"), str(saved, "Model")));
        // The local row is found by the server's ObdDeviceId, so the server and local copies share
        // one id.
        assertEquals("粤A7E703 97#", String.join(" ",
                AppHost.firstRow("select lpno, gas_label from obd_device where id = ?", str(saved, "ObdDeviceId"))));
        // Settings fills the config fields again; they are read in the order plate, brand, series,
        // emission, origin, model, gas.
        click(R.id.btnSetting);
        assertEquals("粤A7E703 大众 速腾 1.4L 双离合 国产 2015款 230TSI 自动豪华型 97#",
                String.join(" ", text(R.id.tvConfigPlateNo), text(R.id.tvConfigVehicleBrand), text(R.id.tvConfigVehicleLine),
                        text(R.id.tvConfigEmission), text(R.id.tvConfigOrgin), text(R.id.tvConfigVehicleModel),
                        text(R.id.tvConfigGasLabel)));
    }

    @Test
    public void tripIsRecordedFromTheEngine() throws Exception {
        // the offline speech service on the phone, the spoken trip report switched on
        PackageInfo speech = new PackageInfo();
        // A package installed under XFinstall.PACKAGE_NAME plus VoiceMile switched on before start
        // let the trip report go to SpeechSynthesizer, whose last text is checked later.
        speech.packageName = XFinstall.PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(speech);
        new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).saveBoolean(Vars.VoiceMile.name(), true);
        Gateway gateway = start("13807070004", false);
        String userId = CommonData.getString(Vars.UserId.name());
        ObdDevice car = new ObdDevice();
        // The time prefix also marks the earlier trips' ids below, which the mileage query later
        // excludes with a pattern.
        car.ObdDeviceId = System.currentTimeMillis() + "-A70004";
        car.ObdName = "OBDII";
        car.ObdAddr = ADDRESS;
        car.ObdSn = SERIAL_4;
        car.Brand = "丰田";
        car.Model = "2014款 1.6L CVT GL-i";
        car.Emission = "1.6";
        // this year's earlier trips of the car on the server, 12.00 to 23.50 L/100km; the app fetches them
        JSONArray earlier = new JSONArray();
        Calendar year = Calendar.getInstance();
        // year becomes midnight on the first of January of the current year, the base that spreads
        // the earlier trips.
        year.set(year.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 24; i++) {
            MileageSnapshot t = new MileageSnapshot();
            t.MaId = car.ObdDeviceId + "-" + i;
            t.DeviceId = car.ObdDeviceId;
            // Trip i starts at i/30 of the time elapsed since New Year, so all 24 trips fall
            // before now; 60 days in, trip 1 starts on day 2 and trip 24 on day 48.
            t.MaBeginTime = String.valueOf(year.getTimeInMillis() + (now - year.getTimeInMillis()) * i / 30);
            // Each earlier trip ends 1,200,000 ms, that is 20 minutes, after it starts.
            t.MaEndTime = String.valueOf(Long.parseLong(t.MaBeginTime) + 1200000);
            t.TravelLen = "1200";
            t.TravelMa = "10.00";
            t.LowSpeedTravelMa = "2.00";
            t.HighSpeedTravelMa = "8.00";
            t.AvgSpeed = "30";
            // Locale.US keeps a dot as decimal sign: i=1 gives 12.00 and i=24 gives 23.50.
            t.AvgFc = String.format(Locale.US, "%.2f", 11.5 + i / 2.0);
            earlier.put(new JSONObject(t.deSerialize()));
        }
        // Command 1065 uploads the 24 trips under the user; the store count of 25 checked later
        // relies on them.
        new SocketUtil().sendAndWait("1065", new JSONObject().put("UserId", userId).put("Info", earlier));
        // what the app's service runs: oil prices, trips from the server
        new GetOilPriceTask().run();
        new UpdateMileageTask().run();
        // on the Detection tab, which the phone reports on top
        main.findViewById(R.id.layoutDetection).performClick();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = main.getComponentName();
        // setTasks makes ActivityManager report MainActivity as the top activity.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));

        // key on, engine off; connected (the SN check aside) and handed to the connected panel
        Elm327 obd = AdapterHost.plugIn(new Elm327("OBDII", ADDRESS, SERIAL_4));
        assertTrue(AdapterHost.linkUp(obd));
        // The panel moves from Connecting to Connected with the car record as payload.
        RightBarViewTypeManager.Instance.setType(RightBarViewType.Connecting, RightBarViewType.Connected, car);
        // ticker() reads the notification's ticker text, which is how the test follows the trip's
        // states.
        AppHost.waitFor(() -> "连接行车电脑成功".equals(ticker()));

        // start, a stretch at 15 km/h, one at 90 km/h, stop
        obd.engine().rpm(800).fuelRate(0.8).coolant(70);
        AppHost.waitFor(() -> "开启新里程".equals(ticker()));
        obd.engine().rpm(1300).speed(15).fuelRate(2.0).load(30).coolant(80);
        // idle moves the looper along with real time so the app samples each stretch: about 0.02
        // km at 15 km/h for 5 s and 0.30 km at 90 km/h for 12 s.
        idle(5000);
        obd.engine().rpm(2600).speed(90).fuelRate(7.0).load(55).coolant(88);
        idle(12000);
        obd.engine().rpm(800).speed(0).fuelRate(0.8).load(20);
        idle(1000);
        // The last spoken text before engine off, so the report spoken at the end can be told
        // apart from it.
        String spokenBefore = SpeechSynthesizer.getLastText();
        obd.engine().rpm(0).fuelRate(0).load(0);
        // Allows up to 45 s for the trip-end ticker after RPM drops to zero.
        AppHost.waitFor(() -> "里程结束".equals(ticker()), 45000);

        // the trip: stored, uploaded, spoken, and its medal (the year's lowest consumption) shown
        String[] trip = AppHost.firstRow("select id, travel_ma, fc, highest_speed from mileage"
                + " where device_id = ? and id not like ?", car.ObdDeviceId, car.ObdDeviceId + "-%");
        String maId = trip[0];
        // The bounds 0.25 and 0.45 bracket the roughly 0.32 summed from the two stretches.
        assertTrue(Double.parseDouble(trip[1]) > 0.25 && Double.parseDouble(trip[1]) < 0.45);
        assertTrue(Double.parseDouble(trip[2]) > 0);
        // The highest speed equals the 90 km/h stretch.
        assertEquals("90", trip[3]);
        // 24 uploaded trips plus this one make 25.
        AppHost.waitFor(() -> gateway.store().trips(userId).size() == 25, 5000);
        AppHost.waitFor(() -> SpeechSynthesizer.getLastText() != spokenBefore, 5000);
        // The report opens with the phrase for a trip under 1 km.
        assertTrue(SpeechSynthesizer.getLastText().startsWith("本次行程不足1公里"));
        // Allows up to 10 s for MainActivity to start the medal screen.
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        Intent medal = shadowOf(main).getNextStartedActivity();
        assertEquals(FuelMedalActivity.class.getName(), medal.getComponent().getClassName());
        MileageSnapshot shown = new MileageSnapshot();
        // The medal intent carries the trip serialized under MILEAGE_KEY; it must be this trip,
        // with Ranking 1.
        shown.serialize(medal.getStringExtra(MedalManager.MILEAGE_KEY));
        assertEquals(maId + " 1", shown.MaId + " " + shown.Ranking);
        // its medal glow turns endlessly: frames come only as the clock goes on
        ShadowChoreographer.setPaused(true);
        // Built from the medal intent itself, so the screen gets the same extras.
        FuelMedalActivity screen = Robolectric.buildActivity(FuelMedalActivity.class, medal).setup().get();
        assertTrue(screen.getWindow().getDecorView().isShown());
    }

    /**
     * Returns null when no notification with NotificationUtil._ID is posted or it has no ticker,
     * so waits that call equals on a literal keep polling.
     */
    private static String ticker() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(NotificationUtil._ID);
        return n == null || n.tickerText == null ? null : n.tickerText.toString();
    }

    /** Runs the main looper, its clock going on with the real one, for that long. */
    private static void idle(long ms) throws InterruptedException {
        // Real time ends the loop; each pass sleeps 20 ms and moves the looper 20 ms, so
        // idle(5000) runs at most about 250 passes and the looper clock never gets ahead of real
        // time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }


    /** The screen the activity opened, started with the intent it was given. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws Exception {
        // Takes the next started intent off the shadow; the activity must have started one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class is loaded by the name in the intent, so any screen type can be built; setup
        // runs create, start and resume.
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
                intent).setup().get();
        // The same always-true wait that click() and choose() use after a tap.
        AppHost.waitFor(() -> true);
        return a;
    }

    /** Taps the list's row with that text once the list has it. */
    private static void choose(ListView list, String text) throws Exception {
        // Items are compared with the text by equals, so the adapter's items must be strings; the
        // first match is tapped with a null view and its position as id, and no match throws.
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                AppHost.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row showing that name in the expandable list once it is filled. */
    private static void choose(Activity screen, ExpandableListView list, String name) throws Exception {
        // Rows are built with getChildView and a null convertView and matched on tvBtCarBrandName;
        // the tap goes straight to the screen's onChildClick, so the screen must implement
        // OnChildClickListener.
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int k = 0; k < adapter.getChildrenCount(g); k++) {
                View row = adapter.getChildView(g, k, false, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.tvBtCarBrandName)).getText().toString())) {
                    ((ExpandableListView.OnChildClickListener) screen).onChildClick(list, null, g, k, 0);
                    AppHost.waitFor(() -> true);
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + name);
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    private static View bar(int id) {
        // Looks the id up in the panel view held by RightBarViewController, not in MainActivity's
        // own layout.
        return RightBarViewController.Instance.getView().findViewById(id);
    }

    private static String text(int id) {
        // The id must name a TextView inside the panel.
        return ((TextView) bar(id)).getText().toString();
    }

    private static void click(int id) throws InterruptedException {
        // Each tap is followed by the always-true wait, as in next() and choose().
        bar(id).performClick();
        AppHost.waitFor(() -> true);
    }
}
