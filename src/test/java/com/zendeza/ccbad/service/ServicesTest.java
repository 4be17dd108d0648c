/*
 * Robolectric tests that drive the Services tab from the main screen through wash-card buying,
 * shop lists, consume codes, buy history and the join-merchant page, and that call the server
 * commands for consume codes, service paging and shop sorting directly. Each UI test starts with
 * signedIn, then follows started intents with open, building each next activity from the intent
 * the previous one fired. Adapter-backed lists are read through rows, which waits for an exact row
 * count first. Tests that take the Gateway from AppHost.install change orders in its store to pay
 * or consume them without the cashier or a shop. Location comes from system properties set by at
 * before signedIn and cleared after every test.
 */
package com.zendeza.ccbad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.CashierDeskActivity;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.impl.Vars;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.model.BuyO2OServiceInfo;
import com.zendeza.ccbad.model.BusinessShopInfo;
import com.zendeza.ccbad.server.cmd.SC1136QueryBusinessShop;
import com.zendeza.ccbad.server.cmd.SC1138QueryBuyO2OService;
import com.zendeza.ccbad.server.cmd.SC1139GenerateCode;
import com.zendeza.ccbad.server.cmd.SC1141PlaceAnServerCardOrder;
import com.zendeza.ccbad.service.join_merchant.JoinMerchantActivity;
import com.zendeza.ccbad.service.my_service.BuyHistoryActivity;
import com.zendeza.ccbad.service.my_service.MyServiceMainActivity;
import com.zendeza.ccbad.service.my_service.MyServiceTabView;
import com.zendeza.ccbad.service.my_service.QrCodeActivity;
import com.zendeza.ccbad.service.my_service.ServiceOrderDetailsActivity;
import com.zendeza.ccbad.service.service_card.BuyServiceActivity;
import com.zendeza.ccbad.service.service_card.CarwashMainActivity;
import com.zendeza.ccbad.service.service_card.SearchShopActivity;
import com.zendeza.ccbad.service.service_card.ServiceDetailsActivity;
import com.zendeza.ccbad.service.service_card.ServiceShopActivity;
import com.zendeza.ccbad.service.service_card.ShopDetailActivity;
import com.zendeza.ccbad.service.service_card.ShopMapActivity;
import com.zendeza.ccbad.stubs.gateway.Gateway;
import com.zendeza.ccbad.util.CommonData;
import com.zendeza.ccbad.util.LocationHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Services from the main screen's Services tab (jobs 43-46). */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** A fresh start of the app (its static cache of CommonData emptied, as in a new process), signed in. */
    private static MainActivity signedIn(String phone) throws Exception {
        // Emptied first so that values a previous test left there, such as the user id that
        // userId() reads, do not reach this test.
        CommonData.clear();
        AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null phone leaves the app signed out, which the join-merchant test relies on.
        if (phone != null) {
            AppHost.signIn(main, phone, "secret14");
        }
        // Leaves the main screen on the Services tab, whose image views the tests click next.
        main.findViewById(R.id.layoutServices).performClick();
        return main;
    }

    /**
     * The start may happen asynchronously, so it waits on peek, which leaves the intent queued. It
     * then takes the intent with get, which removes it so a later call sees the following start.
     * The activity is built from that same intent so its extras reach it, and setup takes it
     * through create, start and resume.
     */
    private static <T extends Activity> T open(Activity from, Class<T> cls) throws Exception {
        AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The list's rows (views from its adapter), once it holds count of them. */
    private static List<View> rows(AbsListView list, int count) throws Exception {
        // Waits for the exact count, not just an adapter, because lists fill in pages or after a
        // query returns. Passing null as convertView gives each row a new view, unlinked from the
        // views the list itself shows.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<View> rows = new ArrayList<View>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < count; i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** Picks that district in the shop list's area popup. */
    private static void pickDistrict(ServiceShopActivity shops, String name) throws Exception {
        shops.findViewById(R.id.lnlyArea).performClick();
        // The area choices live in a popup window, so they are found through the application's
        // latest popup, not the activity's views.
        View area = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AbsListView districts = (AbsListView) area.findViewById(R.id.gvDistrict);
        // The count is taken from the adapter as it is now, so rows returns at once. Every row
        // whose label matches is clicked. A name with no match clicks nothing.
        for (View d : rows(districts, districts.getAdapter().getCount())) {
            if (text(d, R.id.btnDistrict).equals(name)) {
                d.findViewById(R.id.btnDistrict).performClick();
            }
        }
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole window from its decor view, so any view in the activity's layout can
        // be found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String userId() {
        // Set by sign-in, so it is only meaningful after signedIn with a phone.
        return CommonData.getString(Vars.UserId.name());
    }

    /** Where the location stand-in puts the phone (its setting); the app has no fix yet, as after a fresh start. */
    private static void at(String latitude, String longitude, String city, String district) {
        // Must run before signedIn so the app's first location lookup reads these values. The
        // address joins province, city and district, for example the Futian call gives the
        // province followed by the city and then the district.
        System.setProperty("location.latitude", latitude);
        System.setProperty("location.longitude", longitude);
        System.setProperty("location.province", "广东省");
        System.setProperty("location.city", city);
        System.setProperty("location.district", district);
        System.setProperty("location.address", "广东省" + city + district);
        // Drops any fix already held, so the next lookup reads the properties just set.
        LocationHelper.getInstance().clearLocationInfo();
    }

    @After
    public void locationUnset() {
        // Clears every property at() sets, so a test that never calls at() sees none of them.
        for (String part : new String[] {"latitude", "longitude", "province", "city", "district", "address"}) {
            System.clearProperty("location." + part);
        }
        LocationHelper.getInstance().clearLocationInfo();
    }

    /** A paid order of one S1001 wash card (10 uses) of the signed-in user. */
    private static String paidWashCard(Gateway gateway) {
        // Quantity "1" orders one card. Paying through the store skips the cashier, and the
        // returned order number lets callers generate codes against it.
        String orderNo = SC1141PlaceAnServerCardOrder.exec(userId(), "S1001", "1").OrderNo;
        gateway.store().payServiceOrder(orderNo);
        return orderNo;
    }

    @Test
    public void cardsListedAndOneBoughtIntoAnUnpaidOrder() throws Exception {
        MainActivity main = signedIn("13800001401");
        main.findViewById(R.id.ivMainCarWash).performClick();
        CarwashMainActivity carwash = open(main, CarwashMainActivity.class);
        // Three cards, in the order the server returns them. The price row shows a single card's
        // price.
        List<View> cards = rows((AbsListView) carwash.findViewById(R.id.listView), 3);
        assertEquals("精洗车卡", text(cards.get(0), R.id.tvCardName));
        assertEquals("普通洗车卡", text(cards.get(1), R.id.tvCardName));
        assertEquals("小保养套餐", text(cards.get(2), R.id.tvCardName));
        assertEquals("￥299.00", text(cards.get(0), R.id.tvPrice));

        cards.get(0).performClick();
        ServiceDetailsActivity details = open(carwash, ServiceDetailsActivity.class);
        AppHost.waitFor(() -> text(details, R.id.tvCardName).equals("精洗车卡"));
        assertEquals("10", text(details, R.id.tvServiceShopCountAll));

        details.findViewById(R.id.btnBuy).performClick();
        BuyServiceActivity buy = open(details, BuyServiceActivity.class);
        // One click raises the quantity from 1 to 2, so the sum is 2 × 299.00 = 598.00.
        buy.findViewById(R.id.btnAddNum).performClick();
        assertEquals("598.00元", text(buy, R.id.tvSum));
        buy.findViewById(R.id.btnSubmitOrder).performClick();
        AppHost.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(buy).getNextStartedActivity();
        assertEquals(CashierDeskActivity.class.getName(), checkout.getComponent().getClassName());
        // The cashier gets the amount in cents: 598.00 × 100 = 59800.
        assertEquals("59800", checkout.getStringExtra("CashierDeskPayAmount"));
        // The extra holds comma-separated entries. The first entry's part before the comma is
        // taken as the order number.
        String orderNo = checkout.getStringExtra("CashierDeskListOrderNoAmount").split(",")[0];

        // The order page is opened directly because the cashier is never completed, which leaves
        // the order unpaid.
        Intent show = new Intent(RuntimeEnvironment.getApplication(), ServiceOrderDetailsActivity.class)
                .putExtra(ServiceOrderDetailsActivity.ORDER_NO, orderNo);
        ServiceOrderDetailsActivity order = Robolectric.buildActivity(ServiceOrderDetailsActivity.class, show).setup().get();
        AppHost.waitFor(() -> text(order, R.id.tvOrderNo).equals(orderNo));
        assertEquals("待付款", text(order, R.id.tvStatus));
        assertEquals("2张", text(order, R.id.tvNum));
        assertEquals("598.00元", text(order, R.id.tvAmount));
    }

    @Test
    public void shopsFilteredByAreaAndSearchedByKeyword() throws Exception {
        at("22.5410", "114.0580", "深圳市", "福田区");
        MainActivity main = signedIn("13800001402");
        main.findViewById(R.id.ivMainCarWash).performClick();
        CarwashMainActivity carwash = open(main, CarwashMainActivity.class);
        rows((AbsListView) carwash.findViewById(R.id.listView), 3).get(0).findViewById(R.id.btnShop).performClick();
        ServiceShopActivity shops = open(carwash, ServiceShopActivity.class);
        AbsListView list = (AbsListView) shops.findViewById(R.id.listView);
        // the default city's shops serving the wash card, then the phone's district once its position is known
        AppHost.waitFor(() -> list.getAdapter().getCount() > 0 && text(shops, R.id.tvArea).equals("福田区"));

        // a district with no shop serving the card: the no-data view says so
        pickDistrict(shops, "罗湖区");
        AppHost.waitFor(() -> shops.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE);
        assertEquals("没有数据", text(shops, R.id.tvNodatabg));
        pickDistrict(shops, "福田区");
        AppHost.waitFor(() -> text(shops, R.id.tvArea).equals("福田区"));
        // Exactly two shops in the phone's district serve the card.
        List<View> inFutian = rows(list, 2);
        assertEquals("福田精洗中心", text(inFutian.get(0), R.id.tvTitle));
        assertEquals("福田洗车", text(inFutian.get(1), R.id.tvTitle));

        // a shop's address opens the map with the shop there
        inFutian.get(0).findViewById(R.id.lnlyAddress).performClick();
        ShopMapActivity map = open(shops, ShopMapActivity.class);
        // The first marker on the map, read from the Baidu MapView.
        Marker marker = ((MapView) map.findViewById(R.id.mvShopMapView)).getMap().getMarkers().get(0);
        // A 1e-9 tolerance means the marker must sit exactly at the shop's stored coordinates.
        assertEquals(22.5370, marker.getPosition().latitude, 1e-9);
        assertEquals(114.0600, marker.getPosition().longitude, 1e-9);

        shops.findViewById(R.id.ivRight).performClick();
        SearchShopActivity search = open(shops, SearchShopActivity.class);
        ((EditText) search.findViewById(R.id.etSearch)).setText("空调");
        search.findViewById(R.id.btnOK).performClick();
        List<View> found = rows((AbsListView) search.findViewById(R.id.lvResult), 1);
        assertEquals("天河空调专修", text(found.get(0), R.id.tvTitle));
        found.get(0).performClick();
        ShopDetailActivity shop = open(search, ShopDetailActivity.class);
        AppHost.waitFor(() -> text(shop, R.id.tvName).equals("天河空调专修"));
        assertEquals("天河区中山大道西50号", text(shop, R.id.tvAddress));
    }

    @Test
    public void consumeCodeShownAsQrCodeThatDecodesToIt() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = signedIn("13800001403");
        paidWashCard(gateway);
        main.findViewById(R.id.ivMainMyService).performClick();
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The controller is kept so the list activity can later be paused and resumed as if the
        // user left and came back.
        ActivityController<MyServiceMainActivity> controller = Robolectric.buildActivity(MyServiceMainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MyServiceMainActivity mine = controller.get();
        View row = rows((AbsListView) mine.findViewById(R.id.listView), 1).get(0);
        assertEquals("精洗车卡", text(row, R.id.tvCardName));
        // A paid S1001 order gives ten uses, all still open.
        assertEquals("可消费（10）", text(row, R.id.tvCanConsumed));

        row.findViewById(R.id.btnQrcode).performClick();
        // Pauses the list while the QR page is on top, so the later resume is a real return to it.
        controller.pause();
        QrCodeActivity qr = open(mine, QrCodeActivity.class);
        String code = text(qr, R.id.tvCode);
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgView)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource expects for zxing to decode.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The QR content is Base64 text. Once decoded it must join a fixed prefix, the user id and
        // the code shown on screen, separated by colons.
        assertEquals("ZFT_SERVICE:" + userId() + ":" + code, new String(Base64.decode(read, Base64.DEFAULT)));

        // a shop takes the code; back on my services the row shows the use
        gateway.store().consumeServiceCode(code, "M0001");
        qr.finish();
        // Resuming lets the list reload, and the wait reads a fresh row until it shows one use.
        controller.resume();
        AbsListView list = (AbsListView) mine.findViewById(R.id.listView);
        AppHost.waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.hasConsumed).equals("已消费（1）"));
    }

    @Test
    public void buyHistoryListed() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = signedIn("13800001404");
        String orderNo = paidWashCard(gateway);
        for (String merchant : new String[] {"M0001", "M0006"}) {
            BuyO2OServiceInfo.ConsumeCodeInfo code = new BuyO2OServiceInfo.ConsumeCodeInfo();
            // A fresh code is generated for each use, since each code is consumed once in this
            // loop.
            assertEquals("0000", SC1139GenerateCode.exec(userId(), orderNo, "S1001", code));
            gateway.store().consumeServiceCode(code.Code, merchant);
            // Gives the two uses distinct consume times, so their order in the history is fixed.
            Thread.sleep(5); // consume times are kept to the millisecond
        }
        main.findViewById(R.id.ivMainMyService).performClick();
        MyServiceMainActivity mine = open(main, MyServiceMainActivity.class);
        mine.findViewById(R.id.ivRight).performClick();
        // The history entry sits in a popup opened from the right-hand title button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lylnHistoryCost).performClick();
        BuyHistoryActivity history = open(mine, BuyHistoryActivity.class);
        // One history row per consumed code, each naming the shop where it was used and the card
        // it came from.
        List<View> used = rows((AbsListView) history.findViewById(R.id.listView), 2);
        assertEquals("海珠车美人", text(used.get(0), R.id.tvShopName));
        assertEquals("天河车友汽车服务中心", text(used.get(1), R.id.tvShopName));
        assertEquals("精洗车卡", text(used.get(0), R.id.tvCardName));
    }

    @Test
    public void joinMerchantPageForThePhonesArea() throws Exception {
        at("23.1350", "113.3230", "广州市", "天河区");
        // Signed out: the page only needs the phone's area, not a user.
        MainActivity main = signedIn(null);
        main.findViewById(R.id.ivMainJoinMerchant).performClick();
        JoinMerchantActivity join = open(main, JoinMerchantActivity.class);
        String url = shadowOf((WebView) join.findViewById(R.id.webview)).getLastLoadedUrl();
        // The t parameter's value is not checked, only what precedes and follows it.
        assertTrue(url, url.startsWith(JoinMerchantActivity.DEFAULT_URL + "?t="));
        // The URL ends with the province, city and district that at() set.
        assertTrue(url, url.endsWith("&p=广东省&c=广州市&d=天河区&v=1"));
        // the page is there (the WebView here loads nothing)
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void consumeCodesOnlyForPaidServicesWithUsesLeft() throws Exception {
        Gateway gateway = AppHost.install();
        signedIn("13800001406");
        BuyO2OServiceInfo.ConsumeCodeInfo code = new BuyO2OServiceInfo.ConsumeCodeInfo();
        // S2001 is ordered but not yet paid.
        String orderNo = SC1141PlaceAnServerCardOrder.exec(userId(), "S2001", "1").OrderNo;
        // Code generation on an unpaid order gives this non-success result.
        assertEquals("9051", SC1139GenerateCode.exec(userId(), orderNo, "S2001", code));

        gateway.store().payServiceOrder(orderNo);
        List<BuyO2OServiceInfo> consumable = new ArrayList<BuyO2OServiceInfo>();
        // Query type "1" lists consumable services. After payment the order is the only one.
        assertEquals("0000", SC1138QueryBuyO2OService.exec(userId(), "1", "10", "", consumable));
        assertEquals(1, consumable.size());
        assertEquals("0000", SC1139GenerateCode.exec(userId(), orderNo, "S2001", code));
        gateway.store().consumeServiceCode(code.Code, "M0007");
        // After one use the same refusal code returns, so this S2001 order has no uses left.
        assertEquals("9051", SC1139GenerateCode.exec(userId(), orderNo, "S2001", code));

        // used up: no longer consumable, still among all bought
        consumable.clear();
        List<BuyO2OServiceInfo> all = new ArrayList<BuyO2OServiceInfo>();
        assertEquals("0000", SC1138QueryBuyO2OService.exec(userId(), "1", "10", "", consumable));
        // Query type "2" lists everything bought, where the used-up order still appears with one
        // use recorded.
        assertEquals("0000", SC1138QueryBuyO2OService.exec(userId(), "2", "10", "", all));
        assertEquals(0, consumable.size());
        assertEquals("1", all.get(0).UsedNum);
    }

    @Test
    public void myServicesPagedWithoutRepeats() throws Exception {
        Gateway gateway = AppHost.install();
        MainActivity main = signedIn("13800001407");
        Set<String> bought = new HashSet<String>();
        // Twelve paid orders, more than one page of ten.
        for (int i = 0; i < 12; i++) {
            bought.add(paidWashCard(gateway));
        }
        main.findViewById(R.id.ivMainMyService).performClick();
        MyServiceMainActivity mine = open(main, MyServiceMainActivity.class);
        AbsListView list = (AbsListView) mine.findViewById(R.id.listView);
        // The first page holds ten rows.
        rows(list, 10);
        // The first page of the view pager holds the tab view that loads more.
        MyServiceTabView tab = (MyServiceTabView) ((ViewGroup) mine.findViewById(R.id.vPager)).getChildAt(0);
        // Called directly, with null, in place of a pull on the list. It loads the remaining 2,
        // for 10 + 2 = 12.
        tab.onLoadMore(null);
        rows(list, 12);
        // A third load finds nothing and reports it with a toast, leaving the count at 12.
        tab.onLoadMore(null);
        AppHost.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        Set<String> shown = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((BuyO2OServiceInfo) list.getAdapter().getItem(i)).OrderNo);
        }
        assertEquals(12, list.getAdapter().getCount());
        // Twelve rows and twelve distinct order numbers equal to those bought, so no order is
        // repeated or missing across pages.
        assertEquals(bought, shown);
    }

    @Test
    public void shopsSortedAndPaged() throws Exception {
        AppHost.install();
        // One instance is reused because its paging calls continue from the query before them.
        SC1136QueryBusinessShop query = new SC1136QueryBusinessShop();
        ArrayList<BusinessShopInfo> shops = new ArrayList<BusinessShopInfo>();
        // Guangzhou's 12 shops, best graded first, 10 a page
        assertEquals("0000", query.getResreshDataWhenAreaChanged("", 10, "", "", "440100", "", shops));
        assertEquals(10, shops.size());
        assertEquals("天河车友汽车服务中心", shops.get(0).Name);
        // The next page adds the last 2, making 12.
        assertEquals("0000", query.getMoreDataOrderByGrade("", shops));
        assertEquals(12, shops.size());
        assertEquals("天河精洗", shops.get(11).Name);
        // No shops remain, so the list stays at 12.
        assertEquals("0000", query.getMoreDataOrderByGrade("", shops));
        assertEquals(12, shops.size());

        // newest first; nearest first from the phone's position
        assertEquals("0000", query.getResreshDataOrderByJoinTime("S2001", 10, shops));
        assertEquals("白云快修", shops.get(0).Name);
        // Longitude comes before latitude here, the reverse of at(). 440106 is the district passed
        // with the city.
        assertEquals("0000", query.getResreshDataOrderByDistance("S1001", 10, "113.3230", "23.1350", "440100", "440106", shops));
        assertEquals("天河车友汽车服务中心", shops.get(0).Name);
        assertEquals("天河精洗", shops.get(1).Name);
        assertEquals("天河快洗店", shops.get(2).Name);

        // more of the nearest, in the city and district that the nearest-first query named
        SC1136QueryBusinessShop near = new SC1136QueryBusinessShop();
        assertEquals("0000", near.getResreshDataOrderByDistance("S1001", 10, "113.3230", "23.1350", "440100", "440106", shops));
        // Only a success result is checked, not which shops are added.
        assertEquals("0000", near.getMoreDataOrderByDistance("S1001", shops));
    }
}
