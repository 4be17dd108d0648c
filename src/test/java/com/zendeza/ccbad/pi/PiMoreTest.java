/*
 * Robolectric tests that drive the personal-centre screens end to end against the gateway that
 * AppHost.install sets up. AppHost.install returns a Gateway whose store lets a test seed orders,
 * credits and medals, read user fields back, and search its request log. Each test signs in its
 * own phone number, then moves from screen to screen by clicking views. It takes the intent that
 * was started with next and builds the target activity from it with open. Server replies arrive
 * asynchronously, so assertions on them sit behind AppHost.waitFor conditions. Results from
 * screens started for a result are delivered by hand through receiveResult.
 */
package com.zendeza.ccbad.pi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.table.ObdDevice;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.myview.HorizontalListView;
import com.zendeza.ccbad.ownerpay.VehiclesInfos;
import com.zendeza.ccbad.pi.lovecar.DelLoveCarActivity;
import com.zendeza.ccbad.pi.lovecar.LoveCarActivity;
import com.zendeza.ccbad.pi.lovecar.LoveCarDetaliActivity;
import com.zendeza.ccbad.pi.lovecar.LoveCarTpCarTyPeActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerAddress2Activity;
import com.zendeza.ccbad.pi.mycar.CarManagerAddressActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerEngineNoActivity;
import com.zendeza.ccbad.pi.mycar.CarManagerFrameNoActivity;
import com.zendeza.ccbad.pi.myorder.QryMyOrderActivity;
import com.zendeza.ccbad.pi.myorder.QryTpOrderActivity;
import com.zendeza.ccbad.pi.wallet.MyWalletActivity;
import com.zendeza.ccbad.pi.wallet.PaymentDetailActivity;
import com.zendeza.ccbad.pi.wallet.recharge.AccountRechargeDetailActivity;
import com.zendeza.ccbad.pi.wallet.recharge.AccountRechargeMainActivity;
import com.zendeza.ccbad.pi.wallet.withdraw.WithdrawAccountAcitvity;
import com.zendeza.ccbad.server.cmd.SC1141PlaceAnServerCardOrder;
import com.zendeza.ccbad.service.my_service.ServiceOrderDetailsActivity;
import com.zendeza.ccbad.stubs.gateway.Gateway;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.CookieUtil;
import com.zendeza.ccbad.util.SocketUtil;
import com.zendeza.ccbad.util.StateCode;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Personal centre, jobs 32-37: wallet, orders, points and coins, medals, messages, my cars. */
@RunWith(RobolectricTestRunner.class)
public class PiMoreTest {

    /**
     * Adds a car through the detail screen and its input screens, edits its engine number, then
     * deletes it. After each change the list screen's controller is paused and resumed, and the
     * list is expected to show the change.
     */
    @Test
    public void carAddedEditedAndDeleted() throws Exception {
        AppHost.install();
        MainActivity main = signIn("13800120011");
        main.findViewById(R.id.lnlyLoveCar).performClick();
        // The controller is kept so the list screen can be paused and resumed after each change.
        ActivityController<LoveCarActivity> listC = Robolectric.buildActivity(LoveCarActivity.class, next(main)).setup();
        LoveCarActivity list = listC.get();
        ListView cars = list.findViewById(R.id.listView);

        // add: plate through the province and number screens, type, engine and frame numbers, save
        list.findViewById(R.id.lnlyAddCar).performClick();
        // The controller is kept so the plate chosen on the number screen can be handed back to
        // this same detail screen with newIntent.
        ActivityController<LoveCarDetaliActivity> detailC = Robolectric.buildActivity(LoveCarDetaliActivity.class, next(list)).setup();
        LoveCarDetaliActivity detail = detailC.get();
        detail.findViewById(R.id.rlVehicleNo).performClick();
        CarManagerAddressActivity area = open(CarManagerAddressActivity.class, detail);
        ListView areas = area.findViewById(R.id.listView);
        // The province grid sits inside the first row of the area list. getView builds that row
        // without a parent view, and its first grid item is clicked.
        GridView provinces = (GridView) areas.getAdapter().getView(0, null, areas).findViewById(R.id.gridView);
        provinces.getAdapter().getView(0, null, provinces).findViewById(R.id.lnlyGridItem).performClick();
        CarManagerAddress2Activity number = open(CarManagerAddress2Activity.class, area);
        ((EditText) number.findViewById(R.id.etLicensePlateNo)).setText("a12345");
        // The add button starts the detail screen again. Its intent goes to the existing detail
        // activity through newIntent, so nothing already entered there is lost.
        number.findViewById(R.id.lnlyAdd).performClick();
        detailC.newIntent(next(number));
        // The small-vehicle button is the choice that later shows up as VehicleType "02".
        chooseType(detail, R.id.btnSmallVehicle);
        enterNumber(detail, R.id.rlEngineNo, CarManagerEngineNoActivity.class, R.id.etEngineNo, "eng123456");
        enterNumber(detail, R.id.rlFrameNo, CarManagerFrameNoActivity.class, R.id.etFrameNo, "LFV2A21K0E3000001");
        detail.findViewById(R.id.lnlyAdd).performClick();
        // dialogText is null until a dialog is showing, so this waits until the save reply has put
        // up the success dialog.
        AppHost.waitFor(() -> "车辆信息保存成功！".equals(dialogText()));
        clickOk();
        // The detail screen finishes with RESULT_OK only after the success dialog has been
        // confirmed.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        listC.pause().resume();
        AppHost.waitFor(() -> cars.getAdapter().getCount() == 1);
        VehiclesInfos car = (VehiclesInfos) cars.getAdapter().getItem(0);
        // The plate is the chosen province prefix plus the typed number in upper case, so "a12345"
        // becomes "粤A12345". The engine number "eng123456" is likewise stored as "ENG123456".
        assertEquals("粤A12345", car.LicensePlateNo);
        assertEquals("02", car.VehicleType);
        assertEquals("ENG123456", car.EngineNo);
        assertEquals("LFV2A21K0E3000001", car.FrameNo);

        // edit: the engine number of the listed car
        cars.performItemClick(null, 0, 0);
        // Clicking a row starts a new detail screen filled from the chosen car, which the next
        // assertion checks.
        detail = Robolectric.buildActivity(LoveCarDetaliActivity.class, next(list)).setup().get();
        assertEquals("ENG123456", ((TextView) detail.findViewById(R.id.tvEngineNo)).getText().toString());
        enterNumber(detail, R.id.rlEngineNo, CarManagerEngineNoActivity.class, R.id.etEngineNo, "eng654321");
        detail.findViewById(R.id.lnlyAdd).performClick();
        AppHost.waitFor(() -> "车辆信息保存成功！".equals(dialogText()));
        clickOk();
        listC.pause().resume();
        // The wait is on the changed engine number; the row count afterwards shows that the edit
        // did not add a second car.
        AppHost.waitFor(() -> "ENG654321".equals(((VehiclesInfos) cars.getAdapter().getItem(0)).EngineNo));
        assertEquals(1, cars.getAdapter().getCount());
        assertEquals("粤A12345", ((VehiclesInfos) cars.getAdapter().getItem(0)).LicensePlateNo);

        // delete it
        list.findViewById(R.id.lnlyDelCar).performClick();
        DelLoveCarActivity del = open(DelLoveCarActivity.class, list);
        ListView delList = del.findViewById(R.id.listView);
        // The first row's delete button puts up a confirmation dialog naming the plate. The delete
        // request is sent only after OK.
        delList.getAdapter().getView(0, null, delList).findViewById(R.id.btnDel).performClick();
        assertEquals("确认删除车辆粤A12345？", dialogText());
        clickOk();
        AppHost.waitFor(() -> "删除成功！".equals(dialogText()));
        listC.pause().resume();
        // With no cars left, the list screen hides its ListView rather than showing an empty one.
        AppHost.waitFor(() -> cars.getVisibility() == View.INVISIBLE);
        // the delete screen opened again lists no car
        list.findViewById(R.id.lnlyDelCar).performClick();
        // A new delete screen is opened from a fresh click to prove the server no longer returns
        // the car.
        assertEquals(0, ((ListView) open(DelLoveCarActivity.class, list).findViewById(R.id.listView)).getAdapter().getCount());
    }


    /**
     * Seeds two orders straight into the store, then checks the order list and one order's fine
     * lines. Amounts are in cents: 48000 shows as "-480.00元", and a fine of "20000" shows as
     * "200.00元".
     */
    @Test
    public void orderListAndOneOrdersLines() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = signIn("13800120021");
        String userId = CommonData.getString("UserId");
        JsonArray fines = new JsonArray();
        fines.add(tpLine("20150512083000", "广东省", "广州市", "天河路", "闯红灯", "6", "20000"));
        fines.add(tpLine("20150601181500", "广东省", "广州市", "中山大道", "违章停车", "0", "15000"));
        // The order total of 35000 is the sum of the two fines, 20000 + 15000.
        gateway.store().placeOrder(userId, QryMyOrderActivity.CHID_TpOrder, "粤A12345", 35000, "违章代办", fines);
        gateway.store().placeOrder(userId, QryMyOrderActivity.CHID_VtOrder, "粤B54321", 48000, "车船税代办", new JsonArray());

        main.findViewById(R.id.lnlyMyOrder).performClick();
        QryMyOrderActivity orders = open(QryMyOrderActivity.class, main);
        ListView list = orders.findViewById(R.id.listView);
        // The adapter can still be null before the first reply arrives, hence the null check
        // inside the wait.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // Row 0 holds the order placed last, so the list runs newest first.
        assertEquals("车船税代办(粤B54321)", text(first, R.id.tvTitle));
        assertEquals("-480.00元", text(first, R.id.tvAmount));
        assertEquals("等待付款", text(first, R.id.tvOrderTypeShow));

        // Position 1 is the earlier order, of the fine-handling channel, which opens the
        // line-by-line order screen.
        list.performItemClick(null, 1, 1);
        QryTpOrderActivity detail = open(QryTpOrderActivity.class, orders);
        assertEquals("粤A12345", text(detail.getWindow().getDecorView(), R.id.tvLicensePlateNo));
        ListView lines = detail.findViewById(R.id.listView);
        AppHost.waitFor(() -> lines.getAdapter().getCount() == 2);
        View line = lines.getAdapter().getView(0, null, lines);
        // The location is the province, city and place joined with no separator.
        assertEquals("广东省广州市天河路", text(line, R.id.tvVioLocation));
        assertEquals("闯红灯", text(line, R.id.tvVioDesc));
        assertEquals("6分", text(line, R.id.tvPoint));
        assertEquals("200.00元", text(line, R.id.tvBasisAmount));
    }

    /**
     * Places a service-card order with SC 1141 next to a tax order, and checks its list row and
     * its detail screen.
     */
    @Test
    public void serviceCardOrderListedAndOpened() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = signIn("13800120091");
        String userId = CommonData.getString("UserId");
        gateway.store().placeOrder(userId, QryMyOrderActivity.CHID_VtOrder, "粤B54321", 48000, "车船税代办", new JsonArray());
        // exec sends the order request and returns its reply. The returned order number is used
        // below to check both the date column and the detail screen.
        String orderNo = SC1141PlaceAnServerCardOrder.exec(userId, "S1001", "1").OrderNo;

        main.findViewById(R.id.lnlyMyOrder).performClick();
        QryMyOrderActivity orders = open(QryMyOrderActivity.class, main);
        ListView list = orders.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // both made within the same second or so: either may come first
        int row = "精洗车卡".equals(text(list.getAdapter().getView(0, null, list), R.id.tvTitle)) ? 0 : 1;
        View service = list.getAdapter().getView(row, null, list);
        assertEquals("精洗车卡", text(service, R.id.tvTitle));
        assertEquals("-299.00元", text(service, R.id.tvAmount));
        assertEquals("等待付款", text(service, R.id.tvOrderTypeShow));
        // The date column is the first eight characters of the order number split 4-2-2 with
        // hyphens.
        assertEquals(orderNo.substring(0, 4) + "-" + orderNo.substring(4, 6) + "-" + orderNo.substring(6, 8),
                text(service, R.id.tvDateTime));

        list.performItemClick(null, row, row);
        ServiceOrderDetailsActivity detail = open(ServiceOrderDetailsActivity.class, orders);
        // The detail screen fills in after its own request, so the order number is awaited before
        // the other fields are read.
        AppHost.waitFor(() -> orderNo.equals(text(detail.getWindow().getDecorView(), R.id.tvOrderNo)));
        assertEquals("精洗车卡", text(detail.getWindow().getDecorView(), R.id.tvServiceName));
    }

    /**
     * Goes from wallet to recharge by the bank-card way with 50 yuan. The server accepts the
     * request, but the app asks to install the payment plugin, so nothing is paid.
     */
    @Test
    public void rechargeLeftUnpaid() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = signIn("13800120031");
        main.findViewById(R.id.lnlyWallet).performClick();
        MyWalletActivity wallet = open(MyWalletActivity.class, main);
        wallet.findViewById(R.id.rlRecharge).performClick();
        AccountRechargeMainActivity ways = open(AccountRechargeMainActivity.class, wallet);
        ways.findViewById(R.id.btnGdUnitpay).performClick();
        AccountRechargeDetailActivity recharge = open(AccountRechargeDetailActivity.class, ways);
        ((EditText) recharge.findViewById(R.id.etRechargeMoney)).setText("50");
        recharge.findViewById(R.id.btnRechargeOk).performClick();
        // The plugin prompt is an AlertDialog, not the app's own dialog, so it is read through
        // ShadowAlertDialog.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("完成购买需要安装银联支付控件，是否安装？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // 50 yuan is sent as Amount 5000 in cents. The substring check depends on UserId coming
        // before Amount in the logged request, and on the logged reply code 0000.
        assertTrue(gateway.log().stream().anyMatch(l -> l.contains("REQ 1068 {\"UserId\":\"" + CommonData.getString("UserId")
                + "\",\"Amount\":5000") && l.contains("-> 0000")));
        // Accepting the request did not change the balance, because no payment followed.
        assertEquals("0", gateway.store().user("13800120031").get("Balance").getAsString());
        // Nothing was started after the prompt, since it is still waiting for an answer.
        assertTrue(shadowOf(recharge).peekNextStartedActivity() == null);
    }

    /**
     * A car added through SC 1011 raises the unread count to 1. Opening the message screen fetches
     * three messages and resets the count. The messages are then shown again from local storage
     * when the server cannot be reached.
     */
    @Test
    public void messagesFetchedAndKept() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = signIn("13800120041");
        addCar(CommonData.getString("UserId"), "粤A54321");
        assertEquals("1", gateway.store().user("13800120041").get("UnReadMsgs").getAsString());

        main.findViewById(R.id.lnlyUnReadMsgs).performClick();
        // The intent is kept so the same screen can be built a second time later.
        Intent open = next(main);
        ZytMessageActivity messages = Robolectric.buildActivity(ZytMessageActivity.class, open).setup().get();
        ListView list = messages.findViewById(R.id.pflvMsgList);
        // messageCount leaves out the pull list's header and footer rows.
        AppHost.waitFor(() -> messageCount(list) == 3);
        assertEquals("您已添加爱车粤A54321，可在爱车管理中完善车辆信息。", messageText(list, 0));
        // Fetching the messages cleared the server's unread count.
        assertEquals("0", gateway.store().user("13800120041").get("UnReadMsgs").getAsString());

        // kept in the message table: shown again while the server cannot be reached
        gateway.store().endSessions();
        // endSessions leaves the screen unable to refresh, so anything shown now comes from what
        // was stored on the first visit.
        messages = Robolectric.buildActivity(ZytMessageActivity.class, open).setup().get();
        ListView again = messages.findViewById(R.id.pflvMsgList);
        // This is asserted without waiting, so the stored rows must already be in the list once
        // setup returns.
        assertEquals(3, messageCount(again));
        AppHost.waitFor(() -> "刷新失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您已添加爱车粤A54321，可在爱车管理中完善车辆信息。", messageText(again, 0));
    }

    /**
     * Two cars added through SC 1011 each earn 20 points and some coins. Both lists show one group
     * with a running total, and one child row per event in the order the cars were added.
     */
    @Test
    public void pointsAndCoinsListed() throws Exception {
        AppHost.install();
        MainActivity main = signIn("13800120051");
        addCar(CommonData.getString("UserId"), "粤A11111");
        addCar(CommonData.getString("UserId"), "粤A22222");

        main.findViewById(R.id.lnlyPoint).performClick();
        MemPointsActivity points = open(MemPointsActivity.class, main);
        ExpandableListView pointList = points.findViewById(R.id.listView);
        AppHost.waitFor(() -> pointList.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter pa = pointList.getExpandableListAdapter();
        // Two cars at 20 points each give the total of 40.
        assertEquals("累积：40分", text(pa.getGroupView(0, true, null, pointList), R.id.tvSum));
        assertEquals(2, pa.getChildrenCount(0));
        assertEquals("添加爱车 粤A11111", text(pa.getChildView(0, 0, false, null, pointList), R.id.tvContent));
        assertEquals("获得20积分", text(pa.getChildView(0, 0, false, null, pointList), R.id.tvValue));

        main.findViewById(R.id.lylnCoin).performClick();
        ZytCoinActivity coins = open(ZytCoinActivity.class, main);
        ExpandableListView coinList = coins.findViewById(R.id.listView);
        AppHost.waitFor(() -> coinList.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter ca = coinList.getExpandableListAdapter();
        assertEquals("累积：10币", text(ca.getGroupView(0, true, null, coinList), R.id.tvSum));
        // The coin total of 10 with 5 on the second row matches 5 coins per added car.
        assertEquals("获得5币", text(ca.getChildView(0, 1, false, null, coinList), R.id.tvValue));
    }

    /**
     * Checks the medal wall on the main screen, the medal centre, one medal's page, and the
     * fuel-use ranking built from locally saved trips.
     */
    @Test
    public void medalsAndRanking() throws Exception {
        Gateway gateway = AppHost.install();
        ActivityController<MainActivity> mainC = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainC.get();
        ObdDevice beforeLogin = new ObdDevice();
        // A placeholder device is set before sign-in. Its replacement is the sign that the login
        // steps have run.
        CommonData.LastConnectedDevice = beforeLogin;
        AppHost.signIn(main, "13800120101", "secret12");
        AppHost.waitFor(() -> CommonData.LastConnectedDevice != beforeLogin);
        gateway.store().giveMedal(CommonData.getString("UserId"), "2-m002");
        // back on the main screen the user is checked again (SC 1026): the medal wall, the got ones first
        mainC.pause().resume();
        HorizontalListView wall = main.findViewById(R.id.lvMedal);
        AppHost.waitFor(() -> wall.getAdapter() != null && "m002".equals(wall.getAdapter().getItem(0)));

        main.findViewById(R.id.ibMoreMedal).performClick();
        MedalCenterActivity centre = open(MedalCenterActivity.class, main);
        HorizontalListView got = centre.findViewById(R.id.hlvMyMedalList);
        ListView notGot = centre.findViewById(R.id.lvNewMedal);
        // The medal centre loads asynchronously; the two medals not yet earned are awaited first,
        // and the earned list is read after.
        AppHost.waitFor(() -> notGot.getAdapter() != null && notGot.getAdapter().getCount() == 2);
        assertEquals(1, got.getAdapter().getCount());
        assertEquals("平稳驾驶", text(got.getAdapter().getView(0, null, got), R.id.tvMedalName));
        View first = notGot.getAdapter().getView(0, null, notGot);
        assertEquals("节油达人", text(first, R.id.tvMedalName));
        assertEquals("单次行程百公里油耗低于车型平均值即可获得。", text(first, R.id.tvMedalDesc));

        // the medal and ranking screens' spin animations would keep the looper busy
        ShadowChoreographer.setPaused(true);
        try {
            wall.performItemClick(null, 0, 0);
            Intent show = next(main);
            assertEquals("http://fs.gateway.example/medal/m002_b.png", show.getStringExtra("URL"));
            // The medal page is told to fetch the large image with a GET request.
            assertTrue(show.getBooleanExtra("GET", false));
            // no cookie cached: the screen fetches one (SC 1095) before it asks for the image
            CookieUtil.saveCookie("");
            ShowMedalActivity medal = Robolectric.buildActivity(ShowMedalActivity.class, show).setup().get();
            AppHost.waitFor(() -> "连续十次行程无急加速、急刹车即可获得。".equals(text(medal.getWindow().getDecorView(), R.id.tvDesc))
                    && ((ImageView) medal.findViewById(R.id.ivMedal)).getDrawable() != null);
            // the ranking: this year's trips of the last connected adapter, the fewest litres a 100 km first
            ObdDevice device = new ObdDevice();
            // A new id for each run means only the trips saved below belong to this device.
            device.ObdDeviceId = "D" + Long.toString(System.currentTimeMillis(), 36);
            CommonData.LastConnectedDevice = device;
            Calendar day = Calendar.getInstance();
            // Trips start at 8:00 on the first day of the current year, one hour apart, so all 20
            // fall within this year.
            day.set(Calendar.DAY_OF_YEAR, 1);
            day.set(Calendar.HOUR_OF_DAY, 8);
            for (int i = 0; i < 20; i++) {
                // The fuel figures are (51 + 5 × i) / 10: 5.1 when i is 0, 5.6 when i is 1, 6.1
                // when i is 2, and so on up to 14.6. Each trip's speed is 40.
                AppHost.saveTrip(device, day.getTimeInMillis() + i * 3600000L, String.valueOf((51 + 5 * i) / 10.0), "40");
            }
            // a trip without speed is left out
            AppHost.saveTrip(device, day.getTimeInMillis() + 20 * 3600000L, "4.1", "0");
            main.findViewById(R.id.lnlyRanking).performClick();
            ChooseRankingActivity choose = open(ChooseRankingActivity.class, main);
            choose.findViewById(R.id.rlShengYou).performClick();
            MyRankingActivity ranking = open(MyRankingActivity.class, choose);
            ListView rows = ranking.findViewById(R.id.listView);
            AppHost.waitFor(() -> rows.getVisibility() == View.VISIBLE);
            // Only three rows are shown. With the values above they are 5.1, 5.6 and 6.1, lowest
            // first.
            assertEquals(3, rows.getAdapter().getCount());
            View top = rows.getAdapter().getView(0, null, rows);
            assertEquals("1 百公里油耗：5.1L/100KM", text(top, R.id.tvRanking) + " " + text(top, R.id.tv_AvgFc));
            assertEquals("百公里油耗：6.1L/100KM", text(rows.getAdapter().getView(2, null, rows), R.id.tv_AvgFc));
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    // ---- rules ----

    @Test
    public void withdrawLimits() throws Exception {
        // Sets up a real name (SC 1037) and a bank card (SC 1040), credits 10000 cents, then tries
        // withdrawals. The balance handed to the withdraw screen can differ from the server's; the
        // server has the final say.
        Gateway gateway = AppHost.install();
        MainActivity main = signIn("13800120061");
        String userId = CommonData.getString("UserId");
        SocketUtil socket = new SocketUtil();
        assertEquals("0000", socket.sendAndWait("1037", new JSONObject().put("UserId", userId).put("RealName", "张三")
                .put("IdCardNo", "440106199001011234")).optString("StateCode"));
        JSONObject card = new JSONObject().put("BankCardNo", "6222020000000001").put("Bankname", "工商银行")
                .put("Branchbankprovince", "广东").put("Branchbankcity", "广州").put("Branchbankname", "天河支行")
                .put("Cardtype", "储蓄卡").put("Holdername", "张三").put("Idcardno", "440106199001011234");
        assertEquals("0000", socket.sendAndWait("1040", new JSONObject().put("UserId", userId).put("BankInfos", card))
                .optString("StateCode"));
        // From here the server balance is 10000, against which the larger request below is
        // refused.
        gateway.store().credit(userId, 10000, "退款");

        // nothing to withdraw: the button stays off
        assertTrue(!withdrawScreen(main, "0").findViewById(R.id.btnWithdrawOk).isEnabled());
        // a card must be chosen; more than the balance is refused by the server
        WithdrawAccountAcitvity withdraw = withdrawScreen(main, "20000");
        withdraw.findViewById(R.id.btnWithdrawOk).performClick();
        // Without a chosen card the screen refuses locally, before any request is sent.
        assertEquals("请选择要提现的银行", dialogText());
        chooseFirstCard(withdraw);
        withdraw.findViewById(R.id.btnWithdrawOk).performClick();
        // Server errors are shown as the error prefix plus the text StateCode holds for that code.
        AppHost.waitFor(() -> ("出错：" + StateCode.getState("3020")).equals(dialogText()));
        // The refused request left the balance unchanged.
        assertEquals("10000", gateway.store().user(userId).get("Balance").getAsString());
        // the whole balance goes
        withdraw = withdrawScreen(main, "10000");
        chooseFirstCard(withdraw);
        withdraw.findViewById(R.id.btnWithdrawOk).performClick();
        AppHost.waitFor(() -> "提款发起成功，我们将在3-5个工作日内处理完成。".equals(dialogText()));
        assertEquals("0", gateway.store().user(userId).get("Balance").getAsString());
    }

    /**
     * Checks that the recharge button is enabled only for 10 to 2000 yuan, and that SC 1068
     * accepts only 1000 to 200000 cents. Those are the same bounds at 100 cents a yuan.
     */
    @Test
    public void rechargeAmountBounds() throws Exception {
        AppHost.install();
        signIn("13800120071");
        // The screen is built without the way screen, so the recharge type it reads is set
        // directly here.
        CommonData.putString("RechargeType", "RechargeType_GdUnitpay");
        AccountRechargeDetailActivity recharge = Robolectric.buildActivity(AccountRechargeDetailActivity.class).setup().get();
        EditText money = recharge.findViewById(R.id.etRechargeMoney);
        View ok = recharge.findViewById(R.id.btnRechargeOk);
        String[] typed = {"9", "10", "2000", "2001"};
        boolean[] enabled = {false, true, true, false};
        for (int i = 0; i < typed.length; i++) {
            money.setText(typed[i]);
            // The typed text is the assertion message, so a failure names the amount that broke.
            assertEquals(typed[i], enabled[i], ok.isEnabled());
        }
        // the server holds the same bounds (cents)
        SocketUtil socket = new SocketUtil();
        long[] amounts = {999, 1000, 200000, 200001};
        String[] codes = {"3020", "0000", "0000", "3020"};
        for (int i = 0; i < amounts.length; i++) {
            JSONObject send = new JSONObject().put("UserId", CommonData.getString("UserId")).put("Amount", amounts[i]);
            // 999 and 200001 are one cent outside the bounds and get 3020. 1000 and 200000 are
            // exactly on the bounds and get 0000.
            assertEquals(String.valueOf(amounts[i]), codes[i], socket.sendAndWait("1068", send).optString("StateCode"));
        }
    }

    /**
     * Checks paging on the order list (pages of 10) and on the payment detail (pages of 20) by
     * calling onLoadMore directly.
     */
    @Test
    public void paging() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = signIn("13800120081");
        String userId = CommonData.getString("UserId");

        // orders: 10 at first, 10 more asked on load-more, then nothing more
        for (int i = 1; i <= 12; i++) {
            // The plate ends in i % 10, so order 10 gets "粤C00000". Order i costs i × 100 cents.
            gateway.store().placeOrder(userId, QryMyOrderActivity.CHID_VtOrder, "粤C0000" + (i % 10), i * 100, "车船税代办",
                    new JsonArray());
        }
        main.findViewById(R.id.lnlyMyOrder).performClick();
        QryMyOrderActivity orders = open(QryMyOrderActivity.class, main);
        ListView list = orders.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        orders.onLoadMore(null);
        // The second page brings 2 more orders, making 12.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 12);
        orders.onLoadMore(null);
        // A third load finds nothing more, shows the toast, and leaves the count unchanged.
        AppHost.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getCount());

        // payment detail: 20 records a page, older ones before the last one shown, the same day kept together
        for (int i = 1; i <= 25; i++) {
            // Credit i is i cents, so the newest credit is 25 cents and the oldest is 1 cent.
            gateway.store().credit(userId, i, "转入" + i);
        }
        PaymentDetailActivity detail = Robolectric.buildActivity(PaymentDetailActivity.class).setup().get();
        ExpandableListView days = detail.findViewById(R.id.listView);
        // All 25 credits are made in one run, so they fall into a single group. The first page
        // fills it with 20.
        AppHost.waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 1
                && days.getExpandableListAdapter().getChildrenCount(0) == 20);
        detail.onLoadMore(null);
        // The next page adds the 5 older credits to the same group instead of starting a new one.
        AppHost.waitFor(() -> days.getExpandableListAdapter().getChildrenCount(0) == 25);
        assertEquals(1, days.getExpandableListAdapter().getGroupCount());
        ExpandableListAdapter a = days.getExpandableListAdapter();
        // Child 0 is the newest credit, 25 cents or "+0.25元"; child 24 is the oldest, 1 cent or
        // "+0.01元".
        assertEquals("+0.25元", text(a.getChildView(0, 0, false, null, days), R.id.tvValue));
        assertEquals("+0.01元", text(a.getChildView(0, 24, false, null, days), R.id.tvValue));
    }

    // ---- helpers ----

    private static JsonObject tpLine(String when, String province, String city, String place, String what, String point,
            String fine) {
        // Builds one fine line for a seeded order, with late fee, commission and mail fee all
        // zero. The point and fine values are strings, as the line screen reads them.
        JsonObject l = new JsonObject();
        l.addProperty("vioDateTime", when);
        l.addProperty("vioProvince", province);
        l.addProperty("vioCity", city);
        l.addProperty("vioLoc", place);
        l.addProperty("vioDesc", what);
        l.addProperty("point", point);
        l.addProperty("basisAmount", fine);
        l.addProperty("lateFee", "0");
        l.addProperty("commission", "0");
        l.addProperty("mailsfee", "0");
        l.addProperty("orderStatus", "A");
        return l;
    }

    /** A car saved the way the detail screen saves it (SC 1011). */
    private static void addCar(String userId, String plate) throws Exception {
        JSONObject car = new JSONObject().put("VehicleInfoId", "").put("LicensePlateNo", plate).put("VehicleType", "02")
                .put("EngineNo", "E12345").put("FrameNo", "F12345");
        JSONObject sent = new JSONObject().put("UserId", userId).put("VehicleInfos", car);
        // The reply code is asserted, so a refused car fails the test at setup and not at a later
        // assertion.
        assertEquals("0000", new SocketUtil().sendAndWait("1011", sent).optString("StateCode"));
    }

    /**
     * The cast assumes the list has wrapped its adapter for header and footer views. Subtracting
     * both leaves only the message rows.
     */
    private static int messageCount(ListView list) {
        return list.getAdapter().getCount() - ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount()
                - ((HeaderViewListAdapter) list.getAdapter()).getFootersCount();
    }

    private static String messageText(ListView list, int i) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        // The wrapped adapter is used so that index 0 is the first message and not a header row.
        return text(a.getWrappedAdapter().getView(i, null, list), R.id.tvMsg);
    }

    /** The wallet opened with that balance, its withdraw entry (the bank cards, SC 1039) and the withdraw screen. */
    private static WithdrawAccountAcitvity withdrawScreen(Activity main, String balance) throws Exception {
        // The balance is passed as the wallet's extra, so the wallet starts with it instead of the
        // server's figure.
        Intent intent = new Intent(main, MyWalletActivity.class).putExtra(MyWalletActivity.BALANCE_KEY, balance);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, intent).setup().get();
        wallet.findViewById(R.id.rlWithdraw).performClick();
        // The withdraw entry first fetches the bank cards and starts the withdraw screen only when
        // they arrive, so this waits for that start.
        AppHost.waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        return open(WithdrawAccountAcitvity.class, wallet);
    }

    private static void chooseFirstCard(WithdrawAccountAcitvity withdraw) {
        withdraw.findViewById(R.id.btnSelectBankCard).performClick();
        // Idling the main looper lets the card popup appear before it is looked up as the latest
        // popup window.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView cards = popup.getContentView().findViewById(R.id.lstSelectBank);
        cards.performItemClick(null, 0, 0);
    }

    private static String text(View v, int id) {
        // Fails with a cast or null error if the id is not a TextView in that view.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static MainActivity signIn(String phone) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test user shares this password; only the phone number differs from test to test.
        AppHost.signIn(main, phone, "secret12");
        return main;
    }

    private static Intent next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // screen started after the last one taken.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    private static <T extends Activity> T open(Class<T> cls, Activity from) {
        Intent next = next(from);
        // Checks that the started intent names the expected screen before building it, so a wrong
        // click fails here with a clear message.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The detail screen's type row: the type screen, a type button, its result back to the detail screen. */
    private static void chooseType(LoveCarDetaliActivity detail, int button) {
        detail.findViewById(R.id.rlVehicleType).performClick();
        // The intent is peeked, not taken, so open below can still take it. It is kept to route
        // the result back.
        Intent started = shadowOf(detail).peekNextStartedActivityForResult().intent;
        LoveCarTpCarTyPeActivity type = open(LoveCarTpCarTyPeActivity.class, detail);
        type.findViewById(button).performClick();
        type.findViewById(R.id.lnlyAdd).performClick();
        // Robolectric does not pass a finished screen's result back by itself; receiveResult hands
        // the type screen's result to the detail screen.
        shadowOf(detail).receiveResult(started, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
    }

    /** A number row of the detail screen: its input screen, the text, its result back to the detail screen. */
    private static void enterNumber(LoveCarDetaliActivity detail, int row, Class<? extends Activity> cls, int edit,
            String text) {
        detail.findViewById(row).performClick();
        // As in chooseType, the intent is peeked first so that open can still take it, and it is
        // kept to route the result.
        Intent started = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity input = open(cls, detail);
        ((EditText) input.findViewById(edit)).setText(text);
        input.findViewById(R.id.lnlyAdd).performClick();
        shadowOf(detail).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null is returned for no dialog or a dismissed one, so waits comparing a literal with
        // this value stay false until the dialog shows.
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView tv = d.findViewById(R.id.tvMessge);
        // Dialogs without a tvMessge view, such as the payment-plugin prompt, also give null here.
        return tv == null ? null : tv.getText().toString();
    }

    private static void clickOk() {
        // Assumes a dialog has been shown; it clicks OK on the latest one even if it has already
        // been dismissed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
    }
}
