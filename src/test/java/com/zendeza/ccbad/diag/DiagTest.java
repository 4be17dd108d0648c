package com.zendeza.ccbad.diag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.diag.driveview.DriveHUDActivity;
import com.zendeza.ccbad.diag.driveview.DriveViewActicity;
import com.zendeza.ccbad.diag.faultCheck.FaultCheckActivity;
import com.zendeza.ccbad.diag.faultCheck.FaultCheckItemView;
import com.zendeza.ccbad.diag.meter.MeterMainActivity;
import com.zendeza.ccbad.diag.meter.MeterSelectActivity;
import com.zendeza.ccbad.diag.modle.GetHistoryHaoyouResp;
import com.zendeza.ccbad.impl.Robot;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MileageSnapshot;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.impl.task.RefreshRemindTask;
import com.zendeza.ccbad.impl.task.UpdateTroubleGroupTask;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.main.RightBarViewController;
import com.zendeza.ccbad.obd.cn.AdapterHost;
import com.zendeza.ccbad.rightbar.RightBarViewType;
import com.zendeza.ccbad.rightbar.RightBarViewTypeManager;
import com.zendeza.ccbad.stubs.gateway.Gateway;
import com.zendeza.ccbad.stubs.obd.Elm327;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.achartengine.GraphicalView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Diagnostics (jobs 12-17): fault scan, fuel, performance, live data, dashboard, driving view. */
@RunWith(RobolectricTestRunner.class)
public class DiagTest {
    /** Ends the adapters' serial numbers and trip ids: the app's database file outlives a run. */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /** The screens a test opened, closed after it as the user leaves them. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private MainActivity main;
    private Elm327 adapter;
    private ObdDevice device;
    private int trips;

    @After
    public void leave() throws Exception {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        if (adapter != null) {
            // The link's pollers stop and their last reads end while the adapter still answers: a
            // read cut off by the link's close would end only when the stand-in's pipe gives up,
            // seconds later, and then drop the next test's link.
            Robot.instance.sleep();
            int heard;
            do {
                heard = adapter.commands().size();
                Thread.sleep(300);
            } while (adapter.commands().size() != heard);
        }
        RightBarViewController.Instance.close();
        AdapterHost.unplugAll();
    }

    /**
     * The main screen of a fresh start, a new user signed in, the user's adapter bound and stored
     * as the right panel's sync stores it (SC 1058, VC 1017) and the last connected one, the
     * Detection tab shown.
     */
    private Gateway start(String phone) throws Exception {
        CommonData.clear();
        Gateway gateway = AppHost.install();
        main = show(MainActivity.class, null);
        ObdDevice beforeLogin = new ObdDevice();
        CommonData.LastConnectedDevice = beforeLogin;
        AppHost.signIn(main, phone, "secret8");
        AppHost.waitFor(() -> CommonData.LastConnectedDevice != beforeLogin);
        String sn = "A8" + phone.substring(7) + RUN;
        JSONObject d = new JSONObject().put("ObdDeviceId", "D" + sn).put("ObdName", "OBDII").put("ObdSn", sn)
                .put("Lpno", "粤B8" + phone.substring(7)).put("Brand", "大众").put("Cls", "朗逸").put("Emission", "1.6")
                .put("Gearbox", "自动").put("GasLabel", "93#").put("AutoConnect", "1");
        JSONObject bind = new JSONObject().put("UserId", CommonData.getString(Vars.UserId.name())).put("Act", "I")
                .put("Info", new JSONArray().put(d));
        assertEquals("0000", new SocketUtil().sendAndWait("1058", bind).getString("StateCode"));
        assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1017").put("obd_device", d.toString())).getString("scode"));
        device = new ObdDevice();
        device.serialize(d);
        CommonData.LastConnectedDevice = device;
        main.findViewById(R.id.layoutDetection).performClick();
        return gateway;
    }

    /** The user's adapter plugged into a running car and linked up as the connected right panel has it. */
    private Elm327 connect(String address) throws Exception {
        Elm327 obd = AdapterHost.plugIn(new Elm327("OBDII", address, "A8SIM" + address.substring(12).replace(":", "")));
        obd.engine().rpm(800).coolant(88);
        assertTrue(AdapterHost.linkUp(obd));
        adapter = obd;
        return obd;
    }

    private static JSONObject vc(JSONObject command) throws Exception {
        return new JSONObject(BeanFactory.getBean(VcExecutor.class).exec(command.toString()));
    }

    /** A moment of a day: daysAgo days back at that share of the day (today: of the part gone by). */
    private static long at(int daysAgo, double share) {
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long midnight = c.getTimeInMillis();
        if (daysAgo == 0) {
            return midnight + (long) ((now - midnight) * share);
        }
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c.getTimeInMillis() + (long) (86400000L * share);
    }

    /**
     * A trip of the user's adapter: km, litres and yuan over a time in seconds, a tenth of it
     * idling and a fifth slow; its acceleration and top engine speed grow with the distance.
     */
    private MileageSnapshot snapshot(long begin, long end, int seconds, double km, double litres, double yuan) {
        MileageSnapshot t = new MileageSnapshot();
        t.MaId = "T" + RUN + "-" + (++trips);
        t.MaName = "里程";
        t.DeviceId = device.ObdDeviceId;
        t.MaBeginTime = "" + begin;
        t.MaEndTime = "" + end;
        t.TravelLen = "" + seconds;
        t.TravelMa = "" + km;
        t.Fc = "" + litres;
        t.Ecost = "" + yuan;
        t.AvgFc = "" + litres / km * 100;
        t.IdlingLen = "" + seconds / 10;
        t.LowSpeedLen = "" + seconds / 5;
        t.HighSpeedLen = "" + (seconds - seconds / 10 - seconds / 5);
        t.IdlingFc = "" + litres / 20;
        t.LowSpeedFc = "" + litres / 5;
        t.HighSpeedFc = "" + (litres - litres / 20 - litres / 5);
        t.LowSpeedTravelMa = "" + km / 4;
        t.HighSpeedTravelMa = "" + (km - km / 4);
        t.AvgSpeed = "" + (int) (km * 3600 / seconds);
        t.HighestSpeed = "90";
        t.AvgAcclt = "" + km / 8;
        t.HighestAcclt = "" + km / 5;
        t.LowestAcclt = "" + km / 10;
        t.HighestRpm = "" + (int) (2000 + km * 50);
        t.HighestEnload = "70";
        t.HighestEncoolTemp = "92";
        t.GasLabel = "93#";
        t.FcMark = "1";
        return t;
    }

    /**
     * Writes the trip into the mileage table through the app's own table class (as the trips
     * fetched from the server are), and uploads it (SC 1065) as the app uploads its trips.
     */
    private MileageSnapshot save(MileageSnapshot t) throws Exception {
        assertTrue(SqliteManager.getInstance().executeNoQuery(t.getMileageInsertOrReplaceCmd()));
        JSONObject upload = new JSONObject().put("UserId", CommonData.getString(Vars.UserId.name()))
                .put("Info", new JSONArray().put(new JSONObject(t.deSerialize())));
        assertEquals("0000", new SocketUtil().sendAndWait("1065", upload).getString("StateCode"));
        return t;
    }

    private MileageSnapshot trip(long begin, long end, int seconds, double km, double litres, double yuan) throws Exception {
        return save(snapshot(begin, end, seconds, km, litres, yuan));
    }

    /** The screen a tile or button opened, started with its intent and its first replies in. */
    private <T extends Activity> T open(Class<T> cls, Activity from) throws Exception {
        Intent intent = next(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = show(cls, intent);
        AppHost.waitFor(() -> true);
        return screen;
    }

    private <T extends Activity> T show(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static Intent next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Lets the screen run as a phone shows it, a frame every 16 ms, until the condition holds: the
     * app's gauges and scan rows animate as they are drawn, so each shown view draws itself (view
     * animations run on Robolectric's own clock).
     */
    private static void play(Activity screen, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the fault scan's auto-scroll interrupts the main thread when it reaches the end
            Thread.interrupted();
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            View root = screen.getWindow().getDecorView();
            if (!root.isLayoutRequested()) {
                draw(root);
            }
        } while (!done.getAsBoolean());
    }

    private static final Canvas FRAME = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

    private static void draw(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(((ViewGroup) view).getChildAt(i));
            }
        } else {
            view.draw(FRAME);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Job 12: a stored trouble code is read from the car, explained by the server and reported. */
    @Test
    public void faultScanFindsAndExplainsAStoredCode() throws Exception {
        start("13800080001");
        Elm327 obd = connect("00:1D:A5:08:08:01");
        obd.engine().codes("P0133", "P1ABC", "P0A80", "C0035", "U1FFF");
        // the trouble groups, as the service's timer task fetches them (SC 1078)
        new UpdateTroubleGroupTask().run();

        main.findViewById(R.id.ivMainFault2).performClick();
        FaultCheckActivity scan = open(FaultCheckActivity.class, main);
        AppHost.waitFor(() -> scan.itemList.size() == 9);
        assertEquals("还未检查！", text(scan, R.id.last_check_time));
        scan.findViewById(R.id.btn_check).performClick();
        play(scan, () -> FaultCheckActivity.mIsFinishAllAnimation);

        List<String> faults = new ArrayList<String>();
        for (FaultCheckItemView row : scan.itemList) {
            row.performClick();
            for (int i = 0; i < row.mLayoutFault.getChildCount(); i++) {
                View code = row.mLayoutFault.getChildAt(i);
                faults.add(row.mFaultTitle.getText() + " " + text(code, R.id.fault_number) + " " + text(code, R.id.fault_content));
            }
            assertEquals(row.mLayoutFault.getChildCount() > 0, row.mLayoutFault.getVisibility() == View.VISIBLE);
        }
        assertEquals("[燃油及进气系统 P0133 氧传感器电路响应过慢（第1排传感器1）, 电脑及输出电路 P1ABC 未知故障, 电脑及输出电路 P0A80 未知故障, "
                + "底盘系统 C0035 左前轮速传感器电路故障, 网络通讯系统 U1FFF 未知故障]", faults.toString());
        assertFalse(text(scan, R.id.last_check_time).equals("还未检查！"));
        assertEquals("开始检测", text(scan, R.id.btn_check));

        // the scan's report, kept here and accepted by the server (SC 1083)
        AppHost.waitFor(() -> report(device.ObdSn) != null);
        assertEquals("P0133,P1ABC,P0A80,C0035,U1FFF 1", report(device.ObdSn));
    }

    /** The trouble codes and upload flag of the adapter's last scan report, or null. */
    private static String report(String sn) {
        String[] r = AppHost.firstRow(
                "select trouble_code_list, upload_flag from trouble_report where sn = ? order by check_time desc", sn);
        return r == null ? null : r[0] + " " + r[1];
    }

    /** A scan without the car's computer asks to connect it, and its answer opens the right panel. */
    @Test
    public void faultScanWithoutTheCarOffersToConnect() throws Exception {
        start("13800080002");
        new UpdateTroubleGroupTask().run();
        main.findViewById(R.id.ivMainFault2).performClick();
        FaultCheckActivity scan = open(FaultCheckActivity.class, main);
        scan.findViewById(R.id.btn_check).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.car_dialog_tvMsg).getRootView();
        assertEquals("行车电脑未连接，现在开始尝试连接吗？", text(dialog, R.id.car_dialog_tvMsg));
        dialog.findViewById(R.id.btnOK).performClick();
        Intent back = next(scan);
        assertEquals("openRightBar", back.getStringExtra("type"));
        assertTrue(scan.findViewById(R.id.btn_check).isEnabled());
    }

    /** Job 13: the fuel tile shows a day's figures computed from its trips; the detail lists them. */
    @Test
    public void fuelFiguresOfADayComeFromItsTrips() throws Exception {
        start("13800080003");
        trip(at(0, 0.2), at(0, 0.3), 1800, 20, 1.6, 12.8);
        trip(at(0, 0.5), at(0, 0.6), 1200, 12, 1.2, 9.6);
        trip(at(1, 0.4), at(1, 0.5), 3600, 50, 3.5, 28);

        main.findViewById(R.id.ivMainTodayFuel).performClick();
        FuelConsumpteMainActivity fuel = open(FuelConsumpteMainActivity.class, main);
        // the first time, the guide: a cover, a step, the four steps, then gone
        FuelConsumpteGuideActivity guide = open(FuelConsumpteGuideActivity.class, fuel);
        guide.findViewById(R.id.rllyFuelGuideFirst).performClick();
        guide.findViewById(R.id.lnlyFuelGuideSecond).performClick();
        guide.findViewById(R.id.rllyFuelGuideFour).performClick();
        assertTrue(guide.isFinishing());
        AppHost.waitFor(() -> ((ViewGroup) fuel.findViewById(R.id.lnlyFuelMainTrendChart)).getChildCount() > 0);
        fuel.findViewById(R.id.right_btn).performClick();
        Intent detailIntent = next(fuel);
        GetHistoryHaoyouResp history = (GetHistoryHaoyouResp) detailIntent.getSerializableExtra("HistoryHaoyouResp");
        String today = FuelConsumpteMainActivity.getdate(new Date());
        assertEquals(today, detailIntent.getStringExtra("date"));
        assertEquals(today, history.getFc_info().get(history.getFc_info().size() - 1).getDate());
        // 2.8 L over 32 km
        assertEquals("8.75", history.getFc_info().get(history.getFc_info().size() - 1).getFc_100km());

        FuelDetailActivity detail = show(FuelDetailActivity.class, detailIntent);
        AppHost.waitFor(() -> ((ExpandableListView) detail.findViewById(R.id.fuel_detail_expanddrag_list))
                .getExpandableListAdapter().getGroupCount() == 2);
        View sum = detail.findViewById(R.id.lnlySum);
        assertEquals("32.00KM 2.80L ￥22.4 50分钟0秒", text(sum, R.id.tvTravelMa) + " " + text(sum, R.id.tvFc) + " "
                + text(sum, R.id.tvEcost) + " " + text(sum, R.id.tvTravelLen));

        // the day's mileage summary (VC 1043): the rows, and a pie chart for each of the four groups
        detail.findViewById(R.id.right_btn).performClick();
        MileageSummaryActivity summary = open(MileageSummaryActivity.class, detail);
        AppHost.waitFor(() -> text(summary, R.id.tvMileSum).equals("2"));
        ViewGroup rows = (ViewGroup) summary.findViewById(R.id.lnlyDetail);
        List<String> shown = new ArrayList<String>();
        int pies = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof GraphicalView) {
                pies++;
            } else if (row.findViewById(R.id.tvLeft) != null) {
                shown.add((text(row, R.id.tvLeft) + " " + (row.findViewById(R.id.tvMiddle).getVisibility() == View.VISIBLE
                        ? text(row, R.id.tvMiddle) + " " : "") + text(row, R.id.tvRight)).trim());
            }
        }
        assertEquals(4, pies);
        assertEquals("[行驶总里程 32.00KM, 低速里程 8.00KM 25.00%, 高速里程 24.00KM 75.00%, 里程总时间 50分, 熄火时间 0秒 0.00%, "
                + "怠速时间 5分 10.00%, 低速时间 10分 20.00%, 高速时间 35分 70.00%, 总耗油量 2.80L, 怠速耗油 0.14L 5.00%, "
                + "低速耗油 0.56L 20.00%, 高速耗油 2.10L 75.00%, 里程总油费 ￥22.40, 怠速油费 ￥0.00 0.00%, 低速油费 ￥0.00 0.00%, "
                + "高速油费 ￥0.00 100.00%, 平均时速 38.00KM/H, 最高时速 90.00KM/H]", shown.toString());
    }

    /**
     * Job 13, new trips: a trip ended since the last look makes the fuel tile open the new-trip
     * reminder (VC 1037); opening a trip marks it read (VC 1038, SC 1080), a long press names it
     * (VC 1032, SC 1077), and leaving clears the reminder (VC 1035) for the fuel screen.
     */
    @Test
    public void newTripIsShownMarkedReadAndNamed() throws Exception {
        Gateway gateway = start("13800080004");
        // the service's reminder task: first it notes the time, then it counts the trips ended since
        new RefreshRemindTask().run();
        Thread.sleep(1100);
        long now = System.currentTimeMillis();
        MileageSnapshot t = trip(now - 1200000, now, 1200, 15, 1.2, 9.6);
        new RefreshRemindTask().run();

        main.findViewById(R.id.ivMainTodayFuel).performClick();
        FuelConsumptionRemindActivity remind = open(FuelConsumptionRemindActivity.class, main);
        ExpandableListView list = (ExpandableListView) remind.findViewById(R.id.fuel_remind_expanddrag_list);
        AppHost.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("里程1 15.00KM 8.00L/100KM ￥9.6 1.20L", text(row, R.id.tvName) + " " + text(row, R.id.tvMaLen) + " "
                + text(row, R.id.tvFcP100) + " " + text(row, R.id.tvFuelCost) + " " + text(row, R.id.tvFc));

        row.findViewById(R.id.lnlyFuelConsumptionListItem).performClick();
        String userId = CommonData.getString(Vars.UserId.name());
        AppHost.waitFor(() -> gateway.store().trips(userId).get(0).get("FcMark").getAsString().equals("0"));
        assertTrue(list.isGroupExpanded(0));

        row.findViewById(R.id.lnlyFuelConsumptionListItem).performLongClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.etInput).getRootView();
        ((TextView) dialog.findViewById(R.id.etInput)).setText("上班");
        assertEquals("确定", text(dialog, R.id.btnCancel));
        dialog.findViewById(R.id.btnCancel).performClick();
        AppHost.waitFor(() -> gateway.store().trips(userId).get(0).get("Remark").getAsString().equals("上班"));
        AppHost.waitFor(() -> text(list.getChildAt(0), R.id.tvRemark).equals("上班"));
        assertEquals("上班 0 1", String.join(" ", AppHost.firstRow("select remark, fc_mark, upload_flag from mileage where id = ?", t.MaId)));

        remind.findViewById(R.id.rlBack).performClick();
        assertEquals(FuelConsumpteMainActivity.class.getName(), next(remind).getComponent().getClassName());
        assertTrue(remind.isFinishing());
        main.findViewById(R.id.ivMainTodayFuel).performClick();
        assertEquals(FuelConsumpteMainActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** Job 14: the report tile shows the day's driving, and its bar opens the day's trips (VC 1005, 1006). */
    @Test
    public void performanceOfADayOpensItsTrips() throws Exception {
        start("13800080005");
        trip(at(0, 0.2), at(0, 0.3), 1800, 20, 1.6, 12.8);
        trip(at(0, 0.5), at(0, 0.6), 1200, 12, 1.2, 9.6);

        main.findViewById(R.id.ivMainReport2).performClick();
        PerformanceMainActivity report = open(PerformanceMainActivity.class, main);
        ViewGroup chartHolder = (ViewGroup) report.findViewById(R.id.lnlyPerformMainTrendChart);
        AppHost.waitFor(() -> chartHolder.getChildCount() > 0);
        play(report, () -> true);
        Intent day = tapBars(report, chartHolder.getChildAt(0));
        assertEquals(XingnengDetailActivity.class.getName(), day.getComponent().getClassName());
        String today = FuelConsumpteMainActivity.getdate(new Date());
        assertEquals(today, day.getStringExtra("date"));

        XingnengDetailActivity trips = show(XingnengDetailActivity.class, day);
        ExpandableListView list = (ExpandableListView) trips.findViewById(R.id.expanddrag_list);
        AppHost.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        View first = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("里程1 2.50秒", text(first, R.id.textview) + " " + text(first, R.id.textview_speed));
        View rpm = list.getExpandableListAdapter().getChildView(0, 6, false, null, list);
        assertEquals("最高转速 3000r/min", text(rpm, R.id.textview) + " " + text(rpm, R.id.textview2));
    }

    /** Taps the chart from left to right, bottom to top, until a bar opens a screen. */
    private static Intent tapBars(Activity screen, View chart) {
        for (int x = 0; x < chart.getWidth(); x += 4) {
            for (int y = chart.getHeight() - 1; y >= 0; y -= 8) {
                long time = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
                    chart.dispatchTouchEvent(e);
                    e.recycle();
                }
                Intent opened = shadowOf(screen).getNextStartedActivity();
                if (opened != null) {
                    return opened;
                }
            }
        }
        throw new AssertionError("no bar opens a screen");
    }

    /** Job 15: a system's live values, read from the car when its group is opened (VC 1010). */
    @Test
    public void liveSystemDataComesFromTheCar() throws Exception {
        start("13800080006");
        connect("00:1D:A5:08:08:06").engine().rpm(2100).coolant(90).speed(35);
        main.findViewById(R.id.ivMainSystemData).performClick();
        SystemDataActivity data = open(SystemDataActivity.class, main);
        ExpandableListView list = (ExpandableListView) data.findViewById(R.id.expanddrag_list);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppHost.waitFor(() -> list.isGroupExpanded(1));
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(1); i++) {
            View child = list.getExpandableListAdapter().getChildView(1, i, false, null, list);
            values.add(text(child, R.id.textview) + " " + text(child, R.id.textview2));
        }
        assertTrue(values.toString(), values.containsAll(Arrays.asList("发动机冷却液温度 90°C", "发动机转速 2100r/min", "车速 35km/h")));
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }

    /** Job 16: a gauge added to the dashboard (VC 1009) shows the engine speed the car reports. */
    @Test
    public void dashboardGaugeShowsTheCarsValue() throws Exception {
        start("13800080007");
        connect("00:1D:A5:08:08:07").engine().rpm(2600);
        main.findViewById(R.id.ivMainCarMeter2).performClick();
        MeterMainActivity dashboard = open(MeterMainActivity.class, main);
        dashboard.mBtnAdd1.performClick();
        Intent choose = next(dashboard);
        MeterSelectActivity gauges = show(
                MeterSelectActivity.class, choose);
        gauges.mListView.performItemClick(null, 1, 1);
        shadowOf(dashboard).receiveResult(choose, shadowOf(gauges).getResultCode(), shadowOf(gauges).getResultIntent());
        assertEquals(1, dashboard.mMeterAddList.size());
        play(dashboard, () -> dashboard.mMeterAddList.get(0).mCurValue == 2600f);
        assertEquals("RPM", dashboard.mMeterAddList.get(0).mType);
    }

    /** Job 17: the connected right panel opens the driving view and its HUD, both fed by the car. */
    @Test
    public void drivingViewAndHudShowTheCar() throws Exception {
        start("13800080008");
        connect("00:1D:A5:08:08:08").engine().rpm(1800).speed(64);
        RightBarViewTypeManager.Instance.setType(RightBarViewTypeManager.Instance.getType(), RightBarViewType.Connected, device);
        // shown, the connected view keeps a copy of its adapter as the last connected one
        AppHost.waitFor(() -> CommonData.LastConnectedDevice != device);
        RightBarViewController.Instance.getView().findViewById(R.id.btnOpenVehicleDiverView).performClick();
        DriveViewActicity drive = open(DriveViewActicity.class, main);
        play(drive, () -> drive.mCricleSpeedMeter.mCurValue == 64f && drive.mLineSpeedMeter.mCurValue == 1800f);
        drive.mBtnHud.performClick();
        DriveHUDActivity hud = open(DriveHUDActivity.class, drive);
        play(hud, () -> hud.mRateMeter.mCurValue == 1800f && hud.mMeter1.mCurValue == 64f);
        // a new battery level redraws the HUD's mirrored percentage
        View mirrored = hud.findViewById(R.id.tvOverBatteryText);
        shadowOf(mirrored).clearWasInvalidated();
        hud.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(mirrored).wasInvalidated());
    }

    /** yyyyMMdd of that day, a day moved by that many days. */
    private static String day(Calendar c, int days) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, days);
        return FuelConsumpteMainActivity.getdate(d.getTime());
    }

    /** Noon of that day, moved by that many days. */
    private static long noon(Calendar c, int days) {
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, days);
        d.set(Calendar.HOUR_OF_DAY, 12);
        return d.getTimeInMillis();
    }

    /**
     * The trend's weeks run Monday to Sunday (a Sunday closes the week before it) and its months
     * are calendar months; each figure is the litres over the kilometres of its days (VC 1002).
     */
    @Test
    public void trendGroupsDaysIntoWeeksAndMonths() throws Exception {
        start("13800080009");
        // a Sunday one to two weeks back, and the first day of last month
        Calendar sunday = Calendar.getInstance();
        sunday.add(Calendar.DAY_OF_MONTH, -7);
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            sunday.add(Calendar.DAY_OF_MONTH, -1);
        }
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        trip(noon(sunday, -1), noon(sunday, -1) + 1800000, 1800, 20, 1.6, 12.8);
        trip(noon(sunday, 0), noon(sunday, 0) + 1800000, 1800, 10, 1.2, 9.6);
        trip(noon(sunday, 1), noon(sunday, 1) + 1800000, 1800, 30, 2.4, 19.2);
        trip(noon(first, -1), noon(first, -1) + 1800000, 1800, 40, 3.2, 25.6);
        trip(noon(first, 0), noon(first, 0) + 1800000, 1800, 10, 1.0, 8);

        JSONObject weeks = vc(new JSONObject().put("vcmd", "VC1002").put("start_date", day(sunday, -1)).put("end_date", day(sunday, 1)));
        assertEquals("0000", weeks.getString("scode"));
        JSONArray days = weeks.getJSONArray("fc_info");
        assertEquals("8.00 12.00 8.00", days.getJSONObject(0).getString("fc_100km") + " "
                + days.getJSONObject(1).getString("fc_100km") + " " + days.getJSONObject(2).getString("fc_100km"));
        JSONArray week = weeks.getJSONArray("week_fc_info");
        assertEquals(2, week.length());
        // Saturday and Sunday: 2.8 L over 30 km; Monday opens the next week
        assertEquals(day(sunday, -1) + " 9.33", week.getJSONObject(0).getString("begin_day_of_week") + " "
                + week.getJSONObject(0).getString("fc_100km"));
        assertEquals(day(sunday, 1) + " 8.00", week.getJSONObject(1).getString("begin_day_of_week") + " "
                + week.getJSONObject(1).getString("fc_100km"));

        JSONObject months = vc(new JSONObject().put("vcmd", "VC1002").put("start_date", day(first, -1)).put("end_date", day(first, 0)));
        JSONArray month = months.getJSONArray("month_fc_info");
        assertEquals(2, month.length());
        Calendar before = (Calendar) first.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(before.get(Calendar.YEAR) + "年" + (before.get(Calendar.MONTH) + 1) + "月 8.00",
                month.getJSONObject(0).getString("month") + " " + month.getJSONObject(0).getString("fc_100km"));
        assertEquals(first.get(Calendar.YEAR) + "年" + (first.get(Calendar.MONTH) + 1) + "月 " + day(first, 0) + " 10.00",
                month.getJSONObject(1).getString("month") + " " + month.getJSONObject(1).getString("begin_day_of_month")
                + " " + month.getJSONObject(1).getString("fc_100km"));
    }

    /**
     * This week runs from Monday to now and is compared with the whole week before it (VC 1025): a
     * trip of the Sunday before that counts in neither.
     */
    @Test
    public void thisWeekIsComparedWithTheWeekBefore() throws Exception {
        start("13800080010");
        Calendar monday = Calendar.getInstance();
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, -1);
        }
        trip(at(0, 0.5), at(0, 0.6), 1800, 20, 2.0, 16);
        trip(noon(Calendar.getInstance(), -7), noon(Calendar.getInstance(), -7) + 1800000, 1800, 20, 1.6, 12.8);
        trip(noon(monday, -8), noon(monday, -8) + 1800000, 1800, 10, 3.0, 24);

        JSONObject week = vc(new JSONObject().put("vcmd", "VC1025"));
        assertEquals("10.00 20.00 0.2500 U", week.getString("fc_p100") + " " + week.getString("ma_len") + " "
                + week.getString("fc_index") + " " + week.getString("fc_index_trend"));
    }

    /** The fuel tile's screen (its guide left aside) and, through its 详情 button, the detail of today. */
    private FuelDetailActivity todaysDetail() throws Exception {
        main.findViewById(R.id.ivMainTodayFuel).performClick();
        FuelConsumpteMainActivity fuel = open(FuelConsumpteMainActivity.class, main);
        assertEquals(FuelConsumpteGuideActivity.class.getName(), next(fuel).getComponent().getClassName());
        AppHost.waitFor(() -> ((ViewGroup) fuel.findViewById(R.id.lnlyFuelMainTrendChart)).getChildCount() > 0);
        fuel.findViewById(R.id.right_btn).performClick();
        return open(FuelDetailActivity.class, fuel);
    }

    /**
     * A day without trips has no figures: no point on the trend, no figures for today (VC 1001),
     * and its detail says so; a trip that never moved is no trip.
     */
    @Test
    public void aDayWithoutTripsHasNoFigures() throws Exception {
        start("13800080011");
        trip(at(1, 0.4), at(1, 0.5), 1800, 20, 1.6, 12.8);
        trip(at(0, 0.4), at(0, 0.5), 0, 0, 0.1, 0.8);

        JSONObject trend = vc(new JSONObject().put("vcmd", "VC1002").put("start_date", day(Calendar.getInstance(), -2))
                .put("end_date", day(Calendar.getInstance(), 0)));
        JSONArray days = trend.getJSONArray("fc_info");
        assertEquals(3, days.length());
        assertEquals("false true false", days.getJSONObject(0).has("fc_100km") + " " + days.getJSONObject(1).has("fc_100km")
                + " " + days.getJSONObject(2).has("fc_100km"));
        assertEquals("{\"scode\":\"0000\"}", vc(new JSONObject().put("vcmd", "VC1001")).toString());

        FuelDetailActivity detail = todaysDetail();
        AppHost.waitFor(() -> text(detail, R.id.tvNodatabg).equals("没该日详情"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.nodatabg).getVisibility());
        assertEquals(0, ((ExpandableListView) detail.findViewById(R.id.fuel_detail_expanddrag_list)).getExpandableListAdapter().getGroupCount());
    }

    /**
     * A trip's figures in their units (km, L, yuan and grade, hours-minutes-seconds), and the
     * day's consumption held at 49.99 L/100km however few kilometres it had (VC 1001, 1003).
     */
    @Test
    public void aTripsFiguresCarryTheirUnits() throws Exception {
        start("13800080012");
        trip(at(0, 0.4), at(0, 0.5), 3725, 0.5, 1.0, 8);
        JSONObject today = vc(new JSONObject().put("vcmd", "VC1001"));
        assertEquals("49.99 0.50 8.0", today.getString("fc_p100") + " " + today.getString("ma_len") + " "
                + today.getString("fuel_cost"));

        FuelDetailActivity detail = todaysDetail();
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.fuel_detail_expanddrag_list);
        AppHost.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
            View row = list.getExpandableListAdapter().getChildView(0, i, false, null, list);
            rows.add(text(row, R.id.tvFuelRemindChildItemName).trim() + " " + text(row, R.id.tvFuelRemindChildItemValue));
        }
        assertEquals("[行驶里程 0.50KM, 低速里程 0.12KM, 高速里程 0.38KM, 里程时间 1小时2分钟5秒, 熄火时间 0秒, 怠速时间 6分钟12秒, "
                + "低速(≤15KM/H)时间 12分钟25秒, 高速时间 43分钟28秒, 耗油总量 1.00L, 怠速耗油 0.05L, 低速耗油 0.20L, 高速耗油 0.75L, "
                + "里程油费 ￥8.0  93#, 怠速油费 ￥0.0 , 低速油费 ￥0.0 , 高速油费 ￥0.0 , 平均时速 0KM/H, 最高时速 90KM/H]", rows.toString());
    }
}
