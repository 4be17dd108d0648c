package com.zendeza.ccbad.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.api.BeanFactory;
import com.zendeza.ccbad.api.VcExecutor;
import com.zendeza.ccbad.diag.maintain.MaintainCarBodyActivity;
import com.zendeza.ccbad.diag.maintain.MaintainCarBodyItemInfoActivity;
import com.zendeza.ccbad.diag.maintain.MaintainMainActivity;
import com.zendeza.ccbad.diag.maintain.MaintainRemindActivity;
import com.zendeza.ccbad.diag.maintain.MaintainResetActivity;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.impl.table.MaintainTemp;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.impl.task.RefreshRemindTask;
import com.zendeza.ccbad.impl.task.UpdateMaintainDataTask;
import com.zendeza.ccbad.impl.task.UpdateRemindTask;
import com.zendeza.ccbad.impl.task.UploadMaintainTempTask;
import com.zendeza.ccbad.impl.task.UploadRemindTask;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.SocketUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Maintenance (jobs 18-20): the Remind tile, the own schedule and the maker's schedule. */
@RunWith(RobolectricTestRunner.class)
public class MaintainTest {

    /** The main screen, signed in as a new user of that phone number. */
    private static MainActivity start(String phone) throws Exception {
        AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ObdDevice beforeLogin = new ObdDevice();
        CommonData.LastConnectedDevice = beforeLogin;
        AppHost.signIn(main, phone, "secret9");
        // After the login the right panel syncs the user's adapters (SC 1061) and sets the last connected one.
        AppHost.waitFor(() -> CommonData.LastConnectedDevice != beforeLogin);
        return main;
    }

    /** Ends the adapters' serial numbers: the app's database file outlives a run. */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /** The models of the series the tests drive (as the car model lists of [obd] give them): emission, gearbox, maker, model. */
    private static final String[][] MODELS = {{"朗逸", "1.6", "自动", "上汽大众", "2015款 1.6L 自动舒适版"},
        {"卡罗拉", "1.6", "CVT", "一汽丰田", "2014款 1.6L CVT GL-i"}, {"飞度", "1.5", "CVT", "广汽本田", "2014款 1.5L EX CVT 精英型"}};

    /**
     * An adapter of the user: bound on the server (SC 1058 I, as the first connection does), stored
     * in obd_device (VC 1017, as the right panel's sync does) and the last connected device. A car
     * not confirmed has no place of production or model yet.
     */
    private static ObdDevice connect(String snStart, String lpno, String brand, String cls, boolean confirmed) throws Exception {
        String sn = snStart + RUN;
        String[] model = null;
        for (String[] m : MODELS) {
            model = m[0].equals(cls) ? m : model;
        }
        JSONObject device = new JSONObject().put("ObdDeviceId", "D" + sn).put("ObdName", "ZCB BDU").put("ObdSn", sn)
                .put("Lpno", lpno).put("Brand", brand).put("Cls", cls).put("Emission", model[1]).put("Gearbox", model[2])
                .put("GasLabel", "93#").put("AutoConnect", "1").put("PlaceOfPro", confirmed ? "国产" : "")
                .put("FactoryOfPro", confirmed ? model[3] : "").put("Model", confirmed ? model[4] : "");
        JSONObject bind = new JSONObject().put("UserId", CommonData.getString(Vars.UserId.name())).put("Act", "I")
                .put("Info", new JSONArray().put(device));
        assertEquals("0000", new SocketUtil().sendAndWait("1058", bind).getString("StateCode"));
        assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1017").put("obd_device", device.toString())).getString("scode"));
        ObdDevice d = new ObdDevice();
        d.serialize(device);
        CommonData.LastConnectedDevice = d;
        CommonData.putString(Vars.LastConnectDeviceId.name(), d.ObdDeviceId);
        return d;
    }

    private static JSONObject vc(JSONObject command) throws Exception {
        return new JSONObject(BeanFactory.getBean(VcExecutor.class).exec(command.toString()));
    }

    /** Clicks the Remind tile and waits for the screen it opens. */
    private static Intent remindTile(MainActivity main) throws Exception {
        main.findViewById(R.id.ivMainRemind).performClick();
        return waitForNext(main);
    }

    /** Picks a value for a row of the vehicle data check in the picker it opens (SC 1059), as the owner does. */
    private static void pick(MaintainVehicleDataConfirm confirm, ListView rows, int row, String value) throws Exception {
        rows.performItemClick(null, row, row);
        Intent request = shadowOf(confirm).getNextStartedActivity();
        MaintainVehicleSubActivity picker = open(MaintainVehicleSubActivity.class, request);
        ListView values = (ListView) picker.findViewById(R.id.listBtCarModel);
        AppHost.waitFor(() -> values.getAdapter().getCount() > 0);
        assertEquals(value, values.getAdapter().getItem(0));
        values.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(confirm).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Waits for the next screen the activity opens. */
    private static Intent waitForNext(Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void assertOpens(Class<? extends Activity> cls, Intent intent) {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertOpens(cls, intent);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Today moved by that many months, as yyyy-MM-dd. */
    private static String monthsFromToday(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    /** Job 18: SC 1084 sends the tile to the vehicle data check, then the own schedule, then the maker's. */
    @Test
    public void remindTileOpensTheScreenOfTheMode() throws Exception {
        MainActivity main = start("13800090001");
        connect("SN91", "粤B90001", "大众", "朗逸", false);

        // The place of production never confirmed: the check, where the owner picks place and model.
        Intent check = remindTile(main);
        assertOpens(MaintainVehicleDataConfirm.class, check);
        MaintainVehicleDataConfirm confirm = Robolectric.buildActivity(MaintainVehicleDataConfirm.class, check).setup().get();
        ListView rows = (ListView) confirm.findViewById(R.id.maintainVehicleList);
        pick(confirm, rows, 5, "国产");
        pick(confirm, rows, 6, "2015款 1.6L 自动舒适版");
        confirm.findViewById(R.id.layout_right).performClick();
        Intent own = waitForNext(confirm);
        assertOpens(MaintainMainActivity.class, own);
        assertEquals("1", own.getStringExtra(MaintainMainActivity.HAS_OFFICIAL_DATA));

        // Confirmed, with a maker's schedule for its series: the own schedule, offering the maker's.
        own = remindTile(main);
        assertOpens(MaintainMainActivity.class, own);
        assertEquals("1", own.getStringExtra(MaintainMainActivity.HAS_OFFICIAL_DATA));

        // Switched to the maker's schedule (VC 1039, SC 1085): the maker's screen.
        assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1039").put("Type", "1")).getString("scode"));
        assertOpens(MaintainOfficialActivity.class, remindTile(main));
    }

    /** Job 18 offline: without the server the tile goes by the mode kept on the phone, if any. */
    @Test
    public void offlineRemindTileUsesTheKeptMode() throws Exception {
        MainActivity main = start("13800090006");
        connect("SN96", "粤B90601", "大众", "朗逸", true);
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector offline = new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // the gateway unreachable: its connections go to a closed port
                return Collections.singletonList("gateway.example".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        };
        ProxySelector.setDefault(offline);
        try {
            // No mode kept yet: an alert, and no screen opens.
            main.findViewById(R.id.ivMainRemind).performClick();
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请检查网络后再进行尝试"));
            assertNull(shadowOf(main).getNextStartedActivity());

            // The maker's mode chosen while online (VC 1039 keeps it in maintain_type): its screen.
            ProxySelector.setDefault(online);
            assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1039").put("Type", "1")).getString("scode"));
            ProxySelector.setDefault(offline);
            assertOpens(MaintainOfficialActivity.class, remindTile(main));
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    /** Job 19: the own schedule set up, then reset; each time the server keeps it and the next service is shown. */
    @Test
    public void ownScheduleIsSetUpAndResetAndItsNextServiceShown() throws Exception {
        MainActivity main = start("13800090002");
        connect("SN92", "粤B90201", "本田", "飞度", true);

        // No maker's schedule for this series and nothing kept yet (VC 1011): the set-up.
        MaintainMainActivity first = open(MaintainMainActivity.class, remindTile(main));
        MaintainResetActivity setUp = open(MaintainResetActivity.class, waitForNext(first));
        assertEquals("7500", text(setUp, R.id.edit_differ_mileage));
        String lastService = monthsFromToday(-3);
        type(setUp, R.id.edit_cur_mileage, "12000");
        type(setUp, R.id.edit_last_mileage, "10000");
        type(setUp, R.id.edit_differ_mileage, "5000");
        type(setUp, R.id.edit_period, "6");
        type(setUp, R.id.edit_last_time, lastService);
        setUp.findViewById(R.id.layout_right).performClick();

        // VC 1012 keeps it on the server (SC 1062); the schedule screen reads it back (VC 1011, SC 1064).
        MaintainMainActivity shown = open(MaintainMainActivity.class, waitForNext(setUp));
        AppHost.waitFor(() -> !text(shown, R.id.next_distance).isEmpty());
        assertEquals("粤B90201", text(shown, R.id.tvMaintainPlno));
        assertEquals("12000.00", text(shown, R.id.cur_distance));
        assertEquals("15000KM", text(shown, R.id.next_distance));
        assertEquals(monthsFromToday(3), text(shown, R.id.next_time));

        // A reset to an 8000 km period: back on the schedule screen the next service moves.
        shown.findViewById(R.id.btn_reset).performClick();
        Intent resetIntent = shadowOf(shown).getNextStartedActivity();
        MaintainResetActivity reset = open(MaintainResetActivity.class, resetIntent);
        assertEquals("5000", text(reset, R.id.edit_differ_mileage));
        type(reset, R.id.edit_differ_mileage, "8000");
        reset.findViewById(R.id.layout_right).performClick();
        AppHost.waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        shadowOf(shown).receiveResult(resetIntent, Activity.RESULT_OK, null);
        AppHost.waitFor(() -> text(shown, R.id.next_distance).equals("18000KM"));
    }

    /** Job 19: as the car is driven a service and a body part fall due; the tile shows them and the owner acknowledges. */
    @Test
    public void dueServiceIsRemindedAndAcknowledged() throws Exception {
        MainActivity main = start("13800090003");
        ObdDevice car = connect("SN93", "粤B90301", "本田", "飞度", true);
        // 6000 km since the last service of a 7500 km period, as the set-up screen sends it.
        assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1012").put("lpno", "粤B90301").put("init_ma", "16000")
                .put("lm_ma", "10000").put("period_ma", "7500").put("period_month", "").put("init_time", "")
                .put("act_type", "1")).getString("scode"));

        // The first body part to change at 17000 km (VC 1030, VC 1031, SC 1069, SC 1070).
        MaintainMainActivity own = open(MaintainMainActivity.class, remindTile(main));
        AppHost.waitFor(() -> text(own, R.id.next_distance).equals("17500KM"));
        own.findViewById(R.id.btn_look_table).performClick();
        MaintainCarBodyActivity body = open(MaintainCarBodyActivity.class, shadowOf(own).getNextStartedActivity());
        ListView parts = (ListView) body.findViewById(R.id.list_view);
        AppHost.waitFor(() -> parts.getAdapter().getCount() == 8);
        parts.performItemClick(null, 0, 0);
        MaintainCarBodyItemInfoActivity part = open(MaintainCarBodyItemInfoActivity.class, shadowOf(body).getNextStartedActivity());
        String partName = text(part, R.id.title);
        type(part, R.id.edit_change_mileage, "17000");
        part.findViewById(R.id.layout_right).performClick();
        AppHost.waitFor(part::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(part).getResultCode());

        // 2000 km driven, kept while offline and sent later (SC 1090); the hourly sync reads the
        // record back (SC 1064) and counts what is due: the service and the part.
        MaintainTemp driven = new MaintainTemp();
        driven.Sn = car.ObdSn;
        driven.NewMa = "2000";
        driven.addNewMaToLocal();
        new UploadMaintainTempTask().run();
        new UpdateMaintainDataTask().run();
        TextView badge = (TextView) main.findViewById(R.id.badgeMainRemind);
        AppHost.waitFor(() -> badge.getText().toString().equals("2"));

        // The tile now opens the reminder, listing the service's items and the part.
        MaintainRemindActivity remind = open(MaintainRemindActivity.class, remindTile(main));
        LinearLayout service = (LinearLayout) remind.findViewById(R.id.lnlyMaintainRemindContextAuto);
        LinearLayout partsDue = (LinearLayout) remind.findViewById(R.id.lnlyMaintainRemindContextCustom);
        AppHost.waitFor(() -> partsDue.getChildCount() > 0);
        assertEquals("您的爱车粤B90301需要保养了", text(remind, R.id.tvMaintainRemindTitle));
        assertEquals(2, service.getChildCount());
        assertEquals(1, partsDue.getChildCount());
        assertTrue(partName + " in " + AppHost.texts(partsDue), AppHost.texts(partsDue).contains(partName));

        // Acknowledged (VC 1035): the badge goes, and stays gone after the reminders' upload and sync
        // (SC 1082, SC 1081); the tile opens the schedule again.
        remind.findViewById(R.id.btnRemindKnowed).performClick();
        assertOpens(MaintainMainActivity.class, waitForNext(remind));
        AppHost.waitFor(() -> badge.getVisibility() == View.GONE);
        new UploadRemindTask().run();
        new UpdateRemindTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
        assertOpens(MaintainMainActivity.class, remindTile(main));
    }

    /** Job 19 error path: a record another phone changed first wins; the reset screen shows the server's and saves on it. */
    @Test
    public void resetAfterAnotherPhoneMaintainedShowsTheServersRecord() throws Exception {
        start("13800090008");
        ObdDevice car = connect("SN98", "粤B90801", "本田", "飞度", true);
        String lastService = monthsFromToday(-3);
        assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1012").put("lpno", "粤B90801").put("init_ma", "12000")
                .put("lm_ma", "10000").put("period_ma", "5000").put("period_month", "6").put("init_time", lastService)
                .put("act_type", "1")).getString("scode"));

        // A second set-up finds that record: refused, and the screen shows the server's interval.
        MaintainResetActivity setUp = Robolectric.buildActivity(MaintainResetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaintainResetActivity.class).putExtra("plate_no", "粤B90801")
                        .putExtra("is_initialization", true).putExtra("act_type", "1")).setup().get();
        type(setUp, R.id.edit_cur_mileage, "12000");
        type(setUp, R.id.edit_last_mileage, "10000");
        type(setUp, R.id.edit_period, "6");
        type(setUp, R.id.edit_last_time, lastService);
        setUp.findViewById(R.id.layout_right).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已被其他用户初始化"));
        assertEquals("5000", text(setUp, R.id.edit_differ_mileage));

        // The owner's other phone marks the service done at 12000 km (SC 1062 C on the server's open record).
        String userId = CommonData.getString(Vars.UserId.name());
        JSONObject open = new SocketUtil().sendAndWait("1064", new JSONObject().put("UserId", userId).put("Action", "4")
                .put("Sn", car.ObdSn)).getJSONArray("Info").getJSONObject(0);
        open.put("LmMa", "12000").put("InitMa", "12000");
        assertEquals("0", new SocketUtil().sendAndWait("1062", new JSONObject().put("UserId", userId).put("Action", "C")
                .put("Info", open)).getString("Status"));

        // This phone resets its older record: refused, and the screen shows the server's record.
        Intent intent = new Intent().putExtra("plate_no", "粤B90801").putExtra("cur_mileage", "12000")
                .putExtra("last_mileage", "10000").putExtra("differ_mileage", "5000").putExtra("differ_time", "6")
                .putExtra("last_time", lastService).putExtra("act_type", "2");
        MaintainResetActivity reset = Robolectric.buildActivity(MaintainResetActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MaintainResetActivity.class)).setup().get();
        type(reset, R.id.edit_differ_mileage, "6000");
        reset.findViewById(R.id.layout_right).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已被其他用户完成保养"));
        assertEquals("12000", text(reset, R.id.edit_last_mileage));
        assertEquals("5000", text(reset, R.id.edit_differ_mileage));

        // Saved again, now on the server's record: accepted.
        type(reset, R.id.edit_differ_mileage, "6000");
        reset.findViewById(R.id.layout_right).performClick();
        AppHost.waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
    }

    /** Job 20: the maker's schedule set by mileage, then by date; each time its next period is found. */
    @Test
    public void makersScheduleSetByMileageOrDateFindsTheNextPeriod() throws Exception {
        MainActivity main = start("13800090004");
        connect("SN94", "粤B90401", "大众", "朗逸", true);
        assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1039").put("Type", "1")).getString("scode"));

        // Never set (VC 1040, SC 1086): the setting screen; 20000 km driven, reminded by mileage (VC 1041, SC 1087).
        MaintainOfficialActivity first = open(MaintainOfficialActivity.class, remindTile(main));
        MaintainOfficialSettingActivity setting = open(MaintainOfficialSettingActivity.class, waitForNext(first));
        setting.findViewById(R.id.lnlyMileage).performClick();
        type(setting, R.id.etNowMileage, "20000");
        setting.findViewById(R.id.layout_right).performClick();

        // The maker's periods (SC 1089) at 7500 km steps: past 15000, next 22500.
        MaintainOfficialActivity shown = open(MaintainOfficialActivity.class, waitForNext(setting));
        AppHost.waitFor(() -> !text(shown, R.id.tvNeedMaintainValue).isEmpty());
        assertEquals("粤B90401", text(shown, R.id.tvMaintainPlno));
        assertEquals("20000.0", text(shown, R.id.tvCurrentValue));
        assertEquals("22500.0KM", text(shown, R.id.tvNeedMaintainValue));

        // By date, bought 13 months ago: past the 12-month period, next the 18-month one.
        shown.findViewById(R.id.btnSetting).performClick();
        Intent byDate = shadowOf(shown).getNextStartedActivity();
        setting = open(MaintainOfficialSettingActivity.class, byDate);
        setting.findViewById(R.id.lnlyTime).performClick();
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.MONTH, -13);
        type(setting, R.id.tvBuyDate, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(bought.getTime()));
        setting.findViewById(R.id.layout_right).performClick();
        AppHost.waitFor(setting::isFinishing);
        shadowOf(shown).receiveResult(byDate, shadowOf(setting).getResultCode(), null);
        bought.add(Calendar.MONTH, 18);
        String next = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(bought.getTime());
        AppHost.waitFor(() -> text(shown, R.id.tvNeedMaintainValue).equals(next));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), text(shown, R.id.tvCurrentValue));

        // The maker's book (VC 1042, items from SC 1088) marks the period reached, with its items.
        shown.findViewById(R.id.btnViewPeriod).performClick();
        Intent book = shadowOf(shown).getNextStartedActivity();
        assertEquals(2, book.getIntExtra(MaintainOfficialManualActivity.INDEX, 0));
        MaintainOfficialManualActivity manual = open(MaintainOfficialManualActivity.class, book);
        ListView periods = (ListView) manual.findViewById(R.id.listMaintainOfficialManual);
        AppHost.waitFor(() -> periods.getAdapter().getCount() == 8);
        JSONObject second = (JSONObject) periods.getAdapter().getItem(1);
        assertEquals("15000", second.getString("Mileage"));
        assertEquals("机油,机油滤清器,空气滤清器,空调滤清器,", second.getString("ReplaceItems"));
        assertEquals("轮胎,刹车片,灯光,蓄电池,", second.getString("CheckItems"));
    }

    /** Rules: the own schedule marks the next service near within 500 km or 15 days, due at 0, past beyond. */
    @Test
    public void ownScheduleMarksNearDueAndPastServices() throws Exception {
        start("13800090005");
        connect("SN95", "粤B90501", "本田", "飞度", true);
        // current mileage (last service at 10000, every 5000 km), days to the next date (every 12 months)
        Object[][] cases = {{"14500", 15, "15000KM(将到)", "(将到)"}, {"15000", 0, "15000KM(已到)", "(已到)"},
            {"15001", -1, "15000KM(已过)", "(已过)"}, {"14499", 16, "15000KM", ""}};
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String act = "1";
        for (Object[] k : cases) {
            Calendar next = Calendar.getInstance();
            next.add(Calendar.DATE, (Integer) k[1]);
            Calendar last = (Calendar) next.clone();
            last.add(Calendar.MONTH, -12);
            assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1012").put("lpno", "粤B90501").put("init_ma", k[0])
                    .put("lm_ma", "10000").put("period_ma", "5000").put("period_month", "12")
                    .put("init_time", day.format(last.getTime())).put("act_type", act)).getString("scode"));
            act = "2";
            MaintainMainActivity own = Robolectric.buildActivity(MaintainMainActivity.class).setup().get();
            AppHost.waitFor(() -> !text(own, R.id.next_distance).isEmpty());
            assertEquals(k[2], text(own, R.id.next_distance));
            assertEquals(day.format(next.getTime()) + k[3], text(own, R.id.next_time));
        }
    }

    /**
     * Rules: the maker's reminders count the periods reached since the last acknowledged one; past
     * the maker's last period its schedule gives way to the own one.
     */
    @Test
    public void makersRemindersCountPeriodsReachedSinceTheLastAcknowledged() throws Exception {
        MainActivity main = start("13800090007");
        ObdDevice car = connect("SN97", "粤B90701", "丰田", "卡罗拉", true);
        assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1039").put("Type", "1")).getString("scode"));
        assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1041").put("Type", "0").put("BuyDate", "20250101")
                .put("Dma", "12000")).getString("scode"));
        JSONObject schedule = vc(new JSONObject().put("vcmd", "VC1040")).getJSONObject("Info");
        assertEquals(3, schedule.getInt("NmpIdx"));

        // 12000 km: the 5000 and 10000 km periods reached, none acknowledged.
        TextView badge = (TextView) main.findViewById(R.id.badgeMainRemind);
        new RefreshRemindTask().run();
        AppHost.waitFor(() -> badge.getText().toString().equals("2"));
        MaintainOfficialRemindActivity remind = open(MaintainOfficialRemindActivity.class, remindTile(main));
        LinearLayout periods = (LinearLayout) remind.findViewById(R.id.lnlyMaintainOfficialRemindContextAuto);
        AppHost.waitFor(() -> periods.getChildCount() == 3);
        assertTrue(AppHost.texts(periods).contains("20000KM保养项目"));
        remind.findViewById(R.id.btnOfficialRemindKnowed).performClick();
        assertOpens(MaintainOfficialActivity.class, waitForNext(remind));
        AppHost.waitFor(() -> badge.getVisibility() == View.GONE);

        // Driven to 31000 km (SC 1090, read back by VC 1040): only the 30000 km period is new.
        drive(car, "19000");
        new RefreshRemindTask().run();
        AppHost.waitFor(() -> badge.getText().toString().equals("1"));

        // Past the last period (60000 km): the maker's screen offers the own schedule instead (VC 1039).
        drive(car, "30000");
        MaintainOfficialActivity official = Robolectric.buildActivity(MaintainOfficialActivity.class).setup().get();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已经超过官方建议的最大值60000.0KM"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertOpens(MaintainMainActivity.class, waitForNext(official));
    }

    /** Kilometres driven while offline, sent later by the upload task and read back by the maker's screen's command. */
    private static void drive(ObdDevice car, String km) throws Exception {
        MaintainTemp driven = new MaintainTemp();
        driven.Sn = car.ObdSn;
        driven.NewMa = km;
        driven.addNewMaToLocal();
        new UploadMaintainTempTask().run();
        assertEquals("0000", vc(new JSONObject().put("vcmd", "VC1040")).getString("scode"));
    }

}
