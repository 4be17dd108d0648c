/*
 * Drives the owner-service screens against the Gateway that AppHost.install returns, checking what
 * they show and what the gateway stores. Each test signs in a user of its own and stores a car
 * through request 1011. It reaches a screen either by tapping through or by building the fine list
 * straight from a violation query's answer. open pulls the next started intent from a screen's
 * shadow and builds that activity. views, texts and text read results out of view trees, and
 * tapRow picks fines by position across all city groups.
 */
package com.zendeza.ccbad.ownerpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.CashierDeskActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.ownerpay.at.OpAtResultActivity;
import com.zendeza.ccbad.ownerpay.datepick.WheelView;
import com.zendeza.ccbad.ownerpay.newly.driver.QueryViolationDriver;
import com.zendeza.ccbad.ownerpay.newly.query_violation.QueryViolationActivity;
import com.zendeza.ccbad.ownerpay.newly.query_violation.QueryViolationCarInfoActivity;
import com.zendeza.ccbad.ownerpay.tp.OpTpPayActivity;
import com.zendeza.ccbad.ownerpay.tp.OpTpResultActivity;
import com.zendeza.ccbad.ownerpay.vt.OpVtResultActivity;
import com.zendeza.ccbad.server.cmd.SC1012GetUserVehicleInfo;
import com.zendeza.ccbad.server.cmd.SC1017GetViolationInfo;
import com.zendeza.ccbad.service.service_card.BoundContactNameActivity;
import com.zendeza.ccbad.stubs.gateway.Gateway;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.GsonTool;
import com.zendeza.ccbad.util.SocketUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Owner services (jobs 38-42) from MainActivity's OwnerPay tab against the gateway replacement: a violation
 * query of a stored car, fines chosen and ordered and left unpaid at the checkout, annual ticket years and
 * vehicle tax priced; then the fine rules (the discount from five fines on, which fines can be paid) and the
 * annual ticket's first-purchase date.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnerPayTest {
    /** The car data-ownerpay.json's bureau has violation records of. */
    private static final String[] FINED_CAR = {"LicensePlateNo", "粤A8J501", "VehicleType", "02", "EngineNo", "0871562",
            "FrameNo", "LFV2A21K5E3054812"};
    /**
     * Read once when the class loads; the year lists below count back from it.
     */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Set by every signIn, so each test reads the orders of its own install.
     */
    private Gateway gateway;
    private MainActivity main;

    private void signIn(String phone) throws Exception {
        gateway = AppHost.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.signIn(main, phone, "secret13");
    }

    /** Stores a car the way the car screens do (SC 1011). */
    private static void addCar(String... fields) throws Exception {
        JSONObject car = new JSONObject();
        // Fields come in key, value pairs, and an odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2) {
            car.put(fields[i], fields[i + 1]);
        }
        JSONObject reply = new SocketUtil().sendAndWait("1011",
                new JSONObject().put("UserId", CommonData.getString("UserId")).put("VehicleInfos", car));
        // The test fails at once if the gateway refuses the car.
        assertEquals("0000", reply.optString("StateCode"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from) {
        // Takes the intent off the queue, so a second open from the same screen gets the next
        // start. With none queued the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Builds the activity by its class name and runs setup, so it is created, started and
            // resumed before it is returned.
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends View> List<T> views(View root, Class<T> type, int id) {
        List<T> found = new ArrayList<T>();
        // An id of 0 matches any view. The root is checked before its children, so results come in
        // depth-first layout order.
        if (type.isInstance(root) && (id == 0 || root.getId() == id)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type, id));
            }
        }
        return found;
    }

    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<String>();
        for (TextView v : views(root, TextView.class, id)) {
            found.add(v.getText().toString());
        }
        return found;
    }

    private static String text(View root, int id) {
        // Takes the first view with that id below root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The OwnerPay tab's car list of one service (BuyAT, BuyVT) with the user's one car, its card tapped. */
    private <T extends Activity> T tapCar(int tile) throws Exception {
        main.findViewById(tile).performClick();
        OpCarActivity cars = open(main);
        // Waits for the user's single car card to appear before tapping it.
        AppHost.waitFor(() -> ((ViewGroup) cars.findViewById(R.id.lnlyCarList)).getChildCount() == 1);
        cars.findViewById(R.id.lnlyCarList).findViewById(R.id.lnlyCar).performClick();
        // Waits until the tap has queued the next screen's start, which open then takes.
        AppHost.waitFor(() -> shadowOf(cars).peekNextStartedActivity() != null);
        return open(cars);
    }

    /** The user's car as the car lists have it (SC 1012). */
    private static VehiclesInfos car() {
        // Queries with an empty second argument and takes the first car in the answer.
        return new SC1012GetUserVehicleInfo().exec(CommonData.getString("UserId"), "").VehiclesInfos.get(0);
    }

    /** The fine list of a violation query of the user's car, opened as the query screen opens it. */
    private OpTpResultActivity fineList(String citysTpsInfos) throws Exception {
        // The cities' records and the serialized car go in under the keys the query screen uses.
        Intent intent = new Intent(main, OpTpResultActivity.class).putExtra(QueryViolationActivity.KEY_VIOLATION_CITYS,
                citysTpsInfos).putExtra(VehiclesInfos.class.getName(), car().deSerialize());
        OpTpResultActivity fines = Robolectric.buildActivity(OpTpResultActivity.class, intent).setup().get();
        AppHost.waitFor(() -> ((ViewGroup) fines.findViewById(R.id.lnlyContent)).getChildCount() > 0);
        return fines;
    }

    private static void tapRow(Activity fines, int index) {
        // Rows are counted over all city groups in order, so an index past the first city's rows
        // lands in the next city.
        views(fines.findViewById(R.id.lnlyContent), View.class, R.id.lnlyItem).get(index).performClick();
    }

    /** The argument of a "javascript:f('...')" URL the driver loaded: a JSON object in a JS string. */
    private static JSONObject jsArgument(String url) throws Exception {
        // Takes the text between the first "('" and the last "')", the JS string's body.
        String literal = url.substring(url.indexOf("('") + 2, url.lastIndexOf("')"));
        String json = literal.replace("\\'", "'").replace("\\x25", "%");
        // Undoing \' and \x25 leaves only JSON string escapes. Wrapping the text in quotes lets
        // JSONTokener read it as a JSON string and undo those, so {\"a\":\"5\x25\"} becomes
        // {"a":"5%"} before it is parsed as an object.
        return new JSONObject((String) new JSONTokener("\"" + json + "\"").nextValue());
    }

    @Test
    public void violationQueryOfAStoredCarListsItsRecords() throws Exception {
        signIn("13800013001");
        addCar(FINED_CAR);

        main.findViewById(R.id.ivMainQueryTP).performClick();
        QueryViolationCarInfoActivity cars = open(main);
        AppHost.waitFor(() -> cars.findViewById(R.id.lvQueryViolation) != null
                && ((ListView) cars.findViewById(R.id.lvQueryViolation)).getCount() == 1);
        ListView list = (ListView) cars.findViewById(R.id.lvQueryViolation);
        list.measure(0, 0);
        // The ListView has no child rows to read until it is measured and laid out, and 480 × 800
        // holds its one row.
        list.layout(0, 0, 480, 800);
        assertEquals("粤A8J501", text(list.getChildAt(0), R.id.tvLicensePlateNo));
        list.getChildAt(0).findViewById(R.id.lnlyCar).performClick();

        // The nation query's first interface runs in the WebView from the bureau's script page.
        QueryViolationActivity query = open(cars);
        AppHost.waitFor(() -> !views(query.getWindow().getDecorView(), QueryViolationDriver.class, 0).isEmpty());
        QueryViolationDriver driver = views(query.getWindow().getDecorView(), QueryViolationDriver.class, 0).get(0);
        WebView web = views(driver, WebView.class, 0).get(0);
        // The driver has to load its script page before a request is sent through it.
        AppHost.waitFor(() -> "http://tp.query.example/qv/NQ01.html".equals(shadowOf(web).getLastLoadedUrl()));

        // What the page's script does through the bridge: asks the bureau, then hands its answer back.
        driver.sendRequest(new JSONObject().put("url", "http://tp.query.example/qv/search").put("method", "POST")
                .put("encode", "UTF-8").put("step", "1").put("contentParams", "lpno=" + driver.urlEncode("粤A8J501", "UTF-8")
                        + "&engineNo=0871562&frameNo=LFV2A21K5E3054812&vehicleType=02&city=&page=1").toString());
        // The answer comes back as a receiveResponse call loaded into the WebView. Its argument
        // holds a status code and the page in Base64.
        AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:receiveResponse("));
        JSONObject result = jsArgument(shadowOf(web).getLastLoadedUrl());
        assertEquals("200", result.getString("code"));
        String page = new String(Base64.decode(result.getString("data"), Base64.DEFAULT), StandardCharsets.UTF_8);
        // The decoded page goes back through the bridge's upload call, as the page's script would
        // pass it.
        driver.uploadTpResult(page, "1", "1");

        // The upload ends the query screen, and the fine list is the next start it queued.
        AppHost.waitFor(query::isFinishing);
        OpTpResultActivity fines = open(query);
        // Six records in all, spread over the two areas, which each show once.
        AppHost.waitFor(() -> texts(fines.findViewById(R.id.lnlyContent), R.id.tvAddress).size() == 6);
        assertEquals("粤A8J501", text(fines.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(Arrays.asList("广州", "佛山"), texts(fines.findViewById(R.id.lnlyContent), R.id.tvArea));
        assertEquals(Arrays.asList("天河路与体育西路交叉口", "广州大道中华乐路段", "黄埔大道西珠江新城路段", "环市东路淘金路口",
                "佛山一环北延线", "佛山大道中季华路口"), texts(fines.findViewById(R.id.lnlyContent), R.id.tvAddress));
        // Only the fifth record carries a late fee.
        assertEquals("30.00", texts(fines.findViewById(R.id.lnlyContent), R.id.tvLateFee).get(4));
    }

    @Test
    public void chosenFinesBecomeAnOrderThatTheCheckoutLeavesUnpaid() throws Exception {
        signIn("13800013002");
        addCar(FINED_CAR);
        VehiclesInfos car = car();
        SC1017GetViolationInfo.SC1017Result query = new SC1017GetViolationInfo().exec(CommonData.getString("UserId"),
                car.VehicleInfoId, car.LicensePlateNo, car.VehicleType, car.EngineNo, car.FrameNo);
        // The fine list gets the records as the query answered them, serialized with GsonTool.
        OpTpResultActivity fines = fineList(GsonTool.toJson(query.CitysTpsInfos));

        tapRow(fines, 0);
        tapRow(fines, 1);
        assertEquals("2", text(fines.getWindow().getDecorView(), R.id.tvCount));
        // Two fines are chosen for 440.00 in all, their amounts and commissions together.
        assertEquals("440.00", text(fines.getWindow().getDecorView(), R.id.tvTotal));
        fines.findViewById(R.id.lnlySubmit).performClick();
        // a default address on file (SC 1035): the checkout shows it, and mailing stays unchosen
        assertEquals("0000", new SocketUtil().sendAndWait("1035", new JSONObject().put("UserId", CommonData.getString("UserId"))
                .put("Address", new JSONObject().put("Id", "").put("DistrictId", "440104").put("Address", "越秀路2号")
                        .put("ContactName", "李晓明").put("PhoneNo", "13900110005").put("IsDefault", "1")))
                .optString("StateCode"));

        // The address is stored after the submit tap but before open builds the checkout. The wait
        // below confirms the checkout shows it.
        OpTpPayActivity pay = open(fines);
        AppHost.waitFor(() -> text(pay.getWindow().getDecorView(), R.id.tvAddress).endsWith("越秀路2号"));
        pay.findViewById(R.id.lnlySelectContactName).performClick();
        // Only peeked, so the same intent can be handed back with the result, while open below
        // takes it off the queue.
        Intent askName = shadowOf(pay).peekNextStartedActivity();
        BoundContactNameActivity name = open(pay);
        ((EditText) name.findViewById(R.id.etContactName)).setText("李晓明");
        name.findViewById(R.id.lnlyAdd).performClick();
        // Hands the name screen's result to the checkout as if that screen had returned it.
        shadowOf(pay).receiveResult(askName, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        pay.findViewById(R.id.lnlySubmit).performClick();
        AppHost.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);

        CashierDeskActivity desk = open(pay);
        // Waits until the checkout has loaded the balance, shown as 0.00元.
        AppHost.waitFor(() -> text(desk.getWindow().getDecorView(), R.id.tvBalance).equals("0.00元"));
        assertEquals("440.00元", text(desk.getWindow().getDecorView(), R.id.tvPayMoney));
        desk.findViewById(R.id.btnPay).performClick();
        // Paying ends at a dialog offering to install a payment plugin, so the order stays unpaid.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("完成购买需要安装银联支付控件，是否安装？",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        List<JsonObject> orders = gateway.store().orders(CommonData.getString("UserId"));
        assertEquals(1, orders.size());
        // The order amount is in cents, so 440.00 is stored as 44000, and its status is A.
        assertEquals("44000", orders.get(0).get("Amount").getAsString());
        assertEquals("A", orders.get(0).get("Status").getAsString());
    }

    @Test
    public void annualTicketYearsArePricedByTheCarsTicketType() throws Exception {
        signIn("13800013003");
        // AtVehicleType 03 is the only pricing field the car gets here.
        addCar("LicensePlateNo", "粤A3K720", "AtVehicleType", "03");

        OpAtResultActivity years = tapCar(R.id.ivMainBuyAT);
        View list = years.findViewById(R.id.lnlyAtList);
        assertEquals("三类车", text(years.getWindow().getDecorView(), R.id.tvDesc));
        // Three years, from two back up to this one, each priced at 2160.00 for type 03.
        assertEquals(Arrays.asList(String.valueOf(THIS_YEAR - 2), String.valueOf(THIS_YEAR - 1), String.valueOf(THIS_YEAR)),
                texts(list, R.id.tvYear));
        assertEquals(Arrays.asList("2160.00", "2160.00", "2160.00"), texts(list, R.id.tvPrice));
    }

    @Test
    public void vehicleTaxYearsArePricedByTheCarsEmission() throws Exception {
        signIn("13800013004");
        addCar("LicensePlateNo", "粤A5M339", "VtVehicleType", "CYC", "Emission", "L1620", "EngineNo", "E55102",
                "FrameNo", "LGBH52E07FY019283");

        OpVtResultActivity years = tapCar(R.id.ivMainBuyVT);
        View list = years.findViewById(R.id.lnlyAtList);
        // Emission L1620 shows as the band above 1.6 up to 2.0 litres, priced at 420.00 for each
        // of two years.
        assertEquals("排量：1.6升以上至2.0升（含）", text(years.getWindow().getDecorView(), R.id.tvDesc));
        assertEquals(Arrays.asList(String.valueOf(THIS_YEAR - 1), String.valueOf(THIS_YEAR)), texts(list, R.id.tvYear));
        assertEquals(Arrays.asList("420.00", "420.00"), texts(list, R.id.tvPrice));
    }

    /** A violation record as the query answers it: a 100 yuan fine with a 20 yuan commission. */
    private static JSONObject fine(String fileNo, String city, String penaltyStatus, String allowDisc) throws Exception {
        // Amounts are in cents: 10000 is a 100.00 fine and 2000 is a 20.00 commission, with no
        // late fee or surcharge. PenaltyStatus and AllowDisc come from the caller.
        return new JSONObject().put("PenaltyFileNo", fileNo).put("ViolationCity", city).put("Province", "广东省")
                .put("ViolationDateTime", "20150312083000").put("ViolationLocation", "路口" + fileNo)
                .put("ViolationDescription", "机动车违反禁止标线指示的").put("Point", "3").put("PenaltyAmount", "10000")
                .put("Commission", "2000").put("LateFee", "0").put("Surcharge", "0").put("PenaltyStatus", penaltyStatus)
                .put("AllowDisc", allowDisc);
    }

    @Test
    public void fromFiveChosenFinesTheDiscountableCommissionsAreCutByAFifth() throws Exception {
        signIn("13800013005");
        addCar(FINED_CAR);
        JSONArray city = new JSONArray();
        for (String no : new String[] {"1", "2", "3", "4"}) {
            // Four payable fines with AllowDisc 1, then a fifth with AllowDisc 0.
            city.put(fine(no, "广州", "-1", "1"));
        }
        city.put(fine("5", "广州", "-1", "0"));
        OpTpResultActivity fines = fineList(new JSONArray().put(city).toString());
        View root = fines.getWindow().getDecorView();

        for (int i = 0; i < 4; i++) {
            tapRow(fines, i);
        }
        // Four chosen: 4 × (100 + 20) = 480.00.
        assertEquals("480.00", text(root, R.id.tvTotal));
        tapRow(fines, 4);
        // With five chosen, the four discountable commissions drop by a fifth to 16.00 while the
        // fifth stays at 20.00. That makes 4 × 116 + 120 = 584.00.
        assertEquals("584.00", text(root, R.id.tvTotal));
        assertEquals(Arrays.asList("16.00", "16.00", "16.00", "16.00", "20.00"), texts(root, R.id.tvCommission));
        tapRow(fines, 0);
        // Unticking the first fine leaves four, so every commission goes back to 20.00. The total
        // returns to 4 × 120 = 480.00, now counting the undiscountable fine.
        assertEquals("4", text(root, R.id.tvCount));
        assertEquals("480.00", text(root, R.id.tvTotal));
        assertEquals(Arrays.asList("20.00", "20.00", "20.00", "20.00", "20.00"), texts(root, R.id.tvCommission));
    }

    @Test
    public void onlyFinesWithPayableStatusCanBeChosen() throws Exception {
        signIn("13800013006");
        addCar(FINED_CAR);
        // Statuses -1, 0 and 1 across two cities, and only -1 can be chosen.
        JSONArray guangzhou = new JSONArray().put(fine("1", "广州", "-1", "1")).put(fine("2", "广州", "0", "1"));
        JSONArray shenzhen = new JSONArray().put(fine("3", "深圳", "1", "1"));
        OpTpResultActivity fines = fineList(new JSONArray().put(guangzhou).put(shenzhen).toString());
        View root = fines.getWindow().getDecorView();

        tapRow(fines, 1);
        tapRow(fines, 2);
        // Tapping the two unpayable rows chooses nothing, so the bottom bar stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.lnlyNextLayout).getVisibility());
        List<CheckBox> rowBoxes = views(fines.findViewById(R.id.lnlyContent), CheckBox.class, R.id.cb1);
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(rowBoxes.get(0).isEnabled(), rowBoxes.get(1).isEnabled(),
                rowBoxes.get(2).isEnabled()));
        List<CheckBox> cityBoxes = views(fines.findViewById(R.id.lnlyContent), CheckBox.class, R.id.cbArea);
        // The second city has no payable fine, so its city box is hidden.
        assertEquals(View.INVISIBLE, cityBoxes.get(1).getVisibility());

        // Select-all takes only the payable fine: one fine at 100 + 20 = 120.00.
        fines.findViewById(R.id.cbAll).performClick();
        assertEquals("1", text(root, R.id.tvCount));
        assertEquals("120.00", text(root, R.id.tvTotal));
        assertTrue(cityBoxes.get(0).isChecked());
        assertFalse(rowBoxes.get(1).isChecked());
    }

    @Test
    public void aFirstPurchaseIsPricedFromTheRegistrationMonthOn() throws Exception {
        signIn("13800013007");
        addCar("LicensePlateNo", "粤A6T215", "AtVehicleType", "02");
        OpAtResultActivity years = tapCar(R.id.ivMainBuyAT);
        View root = years.getWindow().getDecorView();
        View list = years.findViewById(R.id.lnlyAtList);
        // Three owed years are listed before any first purchase date is set.
        assertEquals(3, texts(list, R.id.tvYear).size());

        // Registered in June last year: that year's seven months and this whole year, both to be paid.
        years.findViewById(R.id.lnlyChooseFirst).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(5);
        // Year item 1 and month item 5 come out as June of last year, as the assertions below
        // show.
        picker.findViewById(R.id.btnTimeOk).performClick();
        AppHost.waitFor(() -> texts(list, R.id.tvYear).size() == 2);
        assertEquals((THIS_YEAR - 1) + "年06月", text(root, R.id.tvFirstYear));
        assertEquals(Arrays.asList(String.valueOf(THIS_YEAR - 1), String.valueOf(THIS_YEAR)), texts(list, R.id.tvYear));
        // Last year costs seven twelfths of this year's 980.00: 980 × 7 / 12 = 571.666…, shown as
        // 571.67.
        assertEquals(Arrays.asList("571.67", "980.00"), texts(list, R.id.tvPrice));
        for (CheckBox year : views(list, CheckBox.class, R.id.cbChooseYear)) {
            assertTrue(year.isChecked());
        }

        // Turned off it goes back to the owed years; a picker closed without a date asks for nothing.
        years.findViewById(R.id.lnlyChooseFirst).performClick();
        // The second tap switches the first-purchase date off again.
        assertEquals(3, texts(list, R.id.tvYear).size());
        years.findViewById(R.id.lnlyChooseFirst).performClick();
        // Closing the picker with cancel leaves the date empty and the three owed years in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTimeCancel).performClick();
        assertEquals("", text(root, R.id.tvFirstYear));
        assertEquals(3, texts(list, R.id.tvYear).size());
    }
}
