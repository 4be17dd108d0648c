/*
 * Drives the expense book end to end under Robolectric, and each test begins in openBook, which
 * signs in a fresh user and empties the local expense cache and category tables. Screens are never
 * launched by the framework: open, or an explicit buildActivity call, takes the intent the last
 * click started and sets up that activity by hand. Results travel back through receiveResult, and
 * data on the server side is seeded straight through SCAccount. Every asynchronous load is awaited
 * with AppHost.waitFor before anything is asserted, so a test reads only texts that have been
 * filled in.
 */
package com.zendeza.ccbad.hand_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.ccbad.AppHost;
import com.zendeza.ccbad.R;
import com.zendeza.ccbad.hand_account.adapter.ShowCategoryDataAdapter;
import com.zendeza.ccbad.hand_account.logic.AccountService;
import com.zendeza.ccbad.hand_account.logic.IDataCallBack;
import com.zendeza.ccbad.hand_account.view.CategoryItemSelectView;
import com.zendeza.ccbad.impl.SqliteManager;
import com.zendeza.ccbad.main.MainActivity;
import com.zendeza.ccbad.model.Categorys;
import com.zendeza.ccbad.server.cmd.SCAccount;
import com.zendeza.ccbad.util.DateUtil;
import com.zendeza.ccbad.util.UserUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The expense book (jobs 21-25) from MainActivity's expense tile against the gateway replacement:
 * the dashboard and the summaries, recording / editing / deleting an entry, the categories, then
 * the amount limits and drafts, and the summary pies' percentages and slices.
 */
@RunWith(RobolectricTestRunner.class)
public class HandAccountTest {
    /**
     * Set by openBook and kept so tests can pause and resume the dashboard, after which it shows
     * fresh totals.
     */
    private ActivityController<HandAccountMainActivity> dashboard;

    /** Signs in a new user and opens the expense book from the main screen's tile. */
    private HandAccountMainActivity openBook(String phone) throws Exception {
        AppHost.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a fresh install: no one signed in (an earlier test's user stays in the app's static data), no
        // expense-book cache or category table of an earlier run (the database has a fixed path, user ids repeat)
        UserUtil.clearUserId(main);
        SqliteManager.getInstance().executeNoQuery("delete from account_cache;");
        SqliteManager.getInstance().executeNoQuery("delete from acount_category;");
        // The first click comes before sign-in and must start nothing, which shows the tile is
        // gated on a login.
        main.findViewById(R.id.ivMainHandAccount).performClick();
        assertNull("the tile asks for a login first", shadowOf(main).getNextStartedActivity());
        AppHost.signIn(main, phone, "secret10");
        // After sign-in the same click starts the dashboard, and its intent is built into the
        // controller stored in dashboard.
        main.findViewById(R.id.ivMainHandAccount).performClick();
        dashboard = Robolectric.buildActivity(HandAccountMainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final TextView maintain = (TextView) dashboard.get().findViewById(R.id.tvMaintainCosts);
        // The maintenance total is filled in asynchronously, so an empty text means the dashboard
        // has not loaded yet and returning earlier would race the first assertions.
        AppHost.waitFor(() -> maintain.getText().length() > 0);
        return dashboard.get();
    }

    /**
     * Builds and sets up whatever activity the last click started, typed to the caller's class by
     * an unchecked cast. A wrong expected type fails at the caller's assignment with
     * ClassCastException, and a click that started nothing leaves intent null and fails with
     * NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // Reached only if the intent names a class the classpath lacks; wrapping it lets
            // callers skip a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Passes once a toast with exactly this text has been shown at any point, even if later toasts
     * followed it.
     */
    private static void waitToast(String text) throws InterruptedException {
        AppHost.waitFor(() -> ShadowToast.showedToast(text));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window through the decor view, so ids inside the activity's fragments are
     * found too.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Books entries through the app's own SC class: {CatId, amount} pairs, dated today. */
    private static void book(String... catAndAmount) throws Exception {
        JSONArray data = new JSONArray();
        // Each pair becomes one entry object with an empty Remark and E1Val. The arguments must
        // come in pairs, since an odd count makes catAndAmount[i + 1] run past the end.
        for (int i = 0; i < catAndAmount.length; i += 2) {
            data.put(new JSONObject().put("CatId", catAndAmount[i]).put("AiDate", DateUtil.getDate_yyyyMMdd(new Date()))
                    .put("Remark", "").put("AmtCny", catAndAmount[i + 1]).put("E1Val", ""));
        }
        // Goes to the server directly, past the charge screen, so the book's screens see these
        // entries only once they load again.
        SCAccount.addAccounts(data);
    }

    /**
     * Two saves in the maintenance tile's category, 300 and then 150.5, add up to 450.50 on the
     * dashboard, in the month list (one row at 100.00%) and in the year list's group row.
     */
    @Test
    public void recordTwoExpensesAndSeeTheDashboardAndSummariesAddThemUp() throws Exception {
        HandAccountMainActivity book = openBook("13800010001");
        assertEquals("￥ 0.00", text(book, R.id.tvMaintainCosts));

        // The maintenance tile opens the charge screen with its category already set, as the next
        // assertion checks.
        book.findViewById(R.id.lnlyMaintain).performClick();
        ChargeActivity charge = open(book);
        assertEquals("保养维修--保养费", text(charge, R.id.tvCostName));
        type(charge, R.id.edInputCost, "300");
        // Save-and-record-again keeps the screen open and clears the amount for the next entry,
        // while the plain save at btnSave then closes it.
        charge.findViewById(R.id.btnSaveReCharge).performClick();
        waitToast("保存成功！");
        assertEquals("", text(charge, R.id.edInputCost));
        type(charge, R.id.edInputCost, "150.5");
        charge.findViewById(R.id.btnSave).performClick();
        AppHost.waitFor(charge::isFinishing);

        // The dashboard loads its totals again on resume, and 300 + 150.5 shows as ￥ 450.50 once
        // that load lands.
        dashboard.pause().resume();
        AppHost.waitFor(() -> text(book, R.id.tvMaintainCosts).equals("￥ 450.50"));

        book.findViewById(R.id.btnSummary).performClick();
        SummaryActivity summary = open(book);
        MonthFragment month = (MonthFragment) summary.getSupportFragmentManager().findFragmentByTag("MonthFragment");
        // The fragment's root turns visible only after loading, so it marks the point where the
        // texts can be read.
        AppHost.waitFor(() -> month.getView().findViewById(R.id.lnlyFragmentRootView).getVisibility() == View.VISIBLE);
        // The note shows the same total as a whole number: 450.50 appears as ￥450.
        assertEquals("￥450", text(month.getView(), R.id.tvNoteValue));
        ListView list = (ListView) month.getView().findViewById(R.id.lvMonthSummary);
        // Asks the adapter for a fresh row view at position 0 instead of reading the ListView's
        // children, which need not be laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList("保养费", "￥ 450.50", "100.00%"),
                Arrays.asList(text(row, R.id.tvLeft), text(row, R.id.tvMiddle), text(row, R.id.tvRight)));

        // lnlyAdd swaps the month fragment in lnlyDetail for the year fragment, and the swap is
        // asynchronous, so the test waits on the fragment's type.
        summary.findViewById(R.id.lnlyAdd).performClick();
        AppHost.waitFor(() -> summary.getSupportFragmentManager().findFragmentById(R.id.lnlyDetail) instanceof YearFragment);
        YearFragment year = (YearFragment) summary.getSupportFragmentManager().findFragmentById(R.id.lnlyDetail);
        AppHost.waitFor(() -> year.getView().findViewById(R.id.lnlyFragmentRootView).getVisibility() == View.VISIBLE);
        ExpandableListView groups = (ExpandableListView) year.getView().findViewById(R.id.lvYearSummary);
        // Group 0 is the category group, and its row joins the group name, the total and the
        // share.
        View group = groups.getExpandableListAdapter().getGroupView(0, false, null, groups);
        assertEquals("保养维修 ￥ 450.50 100.00%",
                text(group, R.id.tvLeft) + " " + text(group, R.id.tvMiddle) + " " + text(group, R.id.tvRight));
    }

    @Test
    public void recordEditAndDeleteAnEntry() throws Exception {
        HandAccountMainActivity book = openBook("13800010002");
        book.findViewById(R.id.lnlyNoteOne).performClick();
        ChargeActivity charge = open(book);
        // The picker is opened and confirmed at once, so it takes its initial selection, which the
        // next assertion shows is the fuel category; fuel is the category that brings up the oil
        // volume row.
        charge.findViewById(R.id.lnlyCategorySelect).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CategoryItemPickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        assertEquals("经常费用--油费", text(charge, R.id.tvCostName));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.lnlyOilCharge).getVisibility());
        type(charge, R.id.edInputCost, "200");
        type(charge, R.id.edInputOilMass, "30.5");
        // The date picker is confirmed with its initial date as well.
        charge.findViewById(R.id.lnlyDateSelect).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        charge.findViewById(R.id.lnlyRemark).performClick();
        // The remark screen is started for a result, so the test builds it from that intent and
        // later hands its result code and intent back through receiveResult, as the framework
        // would on return.
        ShadowActivity.IntentForResult toRemark = shadowOf(charge).getNextStartedActivityForResult();
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, toRemark.intent).setup().get();
        // The remark screen shows the amount typed so far.
        assertEquals("￥200", text(remark, R.id.tvCost));
        type(remark, R.id.edRemark, "加满");
        // Leaving by back sets the result that carries the remark to the charge screen.
        remark.onBackPressed();
        shadowOf(charge).receiveResult(toRemark.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("加满", text(charge, R.id.edRemark));
        charge.findViewById(R.id.btnSave).performClick();
        AppHost.waitFor(charge::isFinishing);

        book.findViewById(R.id.btnDetail).performClick();
        DetailActivity detail = open(book);
        // One group for the one month that has an entry, filled once the list's asynchronous load
        // is done.
        AppHost.waitFor(() -> detail.detailExpandableListAdapter.getGroupCount() == 1);
        View entry = entryRow(detail);
        assertEquals("经常费用--油费 30.5L ￥200.00", text(entry, R.id.tvLeft) + " " + text(entry, R.id.tvMiddle) + " " + text(entry, R.id.tvRight));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.ivMark).getVisibility());

        // edit: the entry opens with its stored fields, a new amount is saved and the list reloads
        entry.performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        ChargeActivity edit = Robolectric.buildActivity(ChargeActivity.class, toEdit.intent).setup().get();
        // The remark filling in marks the point where the stored entry has been loaded into the
        // form.
        AppHost.waitFor(() -> text(edit, R.id.edRemark).equals("加满"));
        assertEquals("30.5", text(edit, R.id.edInputOilMass));
        type(edit, R.id.edInputCost, "180");
        // On this screen lnlyAdd is the control that saves, and the screen finishes once the
        // update goes through.
        edit.findViewById(R.id.lnlyAdd).performClick();
        AppHost.waitFor(edit::isFinishing);
        // The detail screen gets only the result code here, and that is enough for it to load
        // again and show ￥180.00.
        shadowOf(detail).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), null);
        // entryRow is called inside the wait so each poll draws the row from the reloaded adapter.
        AppHost.waitFor(() -> text(entryRow(detail), R.id.tvRight).equals("￥180.00"));

        // delete, after the confirmation
        entryRow(detail).performClick();
        ShadowActivity.IntentForResult toDelete = shadowOf(detail).getNextStartedActivityForResult();
        ChargeActivity delete = Robolectric.buildActivity(ChargeActivity.class, toDelete.intent).setup().get();
        delete.findViewById(R.id.btnDelete).performClick();
        // btnOK in the confirmation dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        AppHost.waitFor(delete::isFinishing);
        shadowOf(detail).receiveResult(toDelete.intent, shadowOf(delete).getResultCode(), null);
        // After the reload there are zero groups, and the no-data view is shown in place of the
        // list.
        AppHost.waitFor(() -> detail.detailExpandableListAdapter.getGroupCount() == 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lnlyNoData).getVisibility());
    }

    /** The first entry of the first day of the first month, as the detail list's nested lists draw it. */
    private static View entryRow(DetailActivity detail) {
        // The outer adapter's child at (0, 0) is itself an ExpandableListView of days, and its own
        // child at (0, 0) is the entry row. Both are built fresh with a null convertView, so each
        // call reflects the adapters' current data.
        ExpandableListView outer = (ExpandableListView) detail.findViewById(R.id.elvDetail);
        ExpandableListView days = (ExpandableListView) detail.detailExpandableListAdapter.getChildView(0, 0, true, null, outer);
        return days.getExpandableListAdapter().getChildView(0, 0, true, null, days);
    }

    /**
     * A category is added as a level-1 name with one level-2 child and then shows up on the list
     * screen and in the charge screen's picker. It is then renamed in the list's edit mode and
     * deleted in its delete mode.
     */
    @Test
    public void addRenameAndDeleteACategory() throws Exception {
        HandAccountMainActivity book = openBook("13800010003");
        book.findViewById(R.id.lnlyNoteOne).performClick();
        ChargeActivity charge = open(book);
        charge.findViewById(R.id.lnlyAdd).performClick();
        // The list screen's controller is kept so refreshed can pause and resume it after each
        // change.
        ActivityController<Lv1CategoryActivity> lv1Screen = Robolectric.buildActivity(Lv1CategoryActivity.class,
                shadowOf(charge).getNextStartedActivity()).setup();
        Lv1CategoryActivity lv1 = lv1Screen.get();
        // The list starts with its no-data view, so the single row seen later is the new category.
        AppHost.waitFor(() -> lv1.findViewById(R.id.lnlyNoData).getVisibility() == View.VISIBLE);

        lv1.findViewById(R.id.btnAdd).performClick();
        AddAndEditCategoryActivityImpl addLv1 = open(lv1);
        type(addLv1, R.id.etAddCategory, "自驾游");
        // Saving the level-1 name moves on to the level-2 screen, and the success toast comes only
        // after the level-2 save.
        addLv1.findViewById(R.id.lnlyAdd).performClick();
        AddLv2CategoryActivity addLv2 = open(addLv1);
        type(addLv2, R.id.etAddCategory, "门票");
        addLv2.findViewById(R.id.lnlyAdd).performClick();
        waitToast("类目添加成功！");
        // The list screen that was started is never built; instead the existing one is brought
        // back through refreshed.
        assertEquals(Lv1CategoryActivity.class.getName(), shadowOf(addLv2).getNextStartedActivity().getComponent().getClassName());
        ShowCategoryDataAdapter rows = refreshed(lv1Screen, "自驾游");

        // the new category is offered when recording an expense (from the local category table)
        charge.findViewById(R.id.lnlyCategorySelect).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CategoryItemPickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CategoryItemPickerDialog picker = (CategoryItemPickerDialog) ShadowDialog.getLatestDialog();
        // categoryList holds the level-1 names in wheel order, and the new name is last.
        String[] lv1Names = ((CategoryItemSelectView) picker.findViewById(R.id.category_select_view))
                .categoryList.toArray(new String[0]);
        assertEquals("自驾游", lv1Names[lv1Names.length - 1]);
        picker.dismiss();

        // rename: edit mode, the row's edit icon
        lv1.findViewById(R.id.btnEdit).performClick();
        ListView list = (ListView) lv1.findViewById(R.id.lvShowCategory);
        // Row 0 is the only row, and with edit mode on its ivRight icon opens the rename screen.
        rows.getView(0, null, list).findViewById(R.id.ivRight).performClick();
        AddAndEditCategoryActivityImpl rename = open(lv1);
        assertEquals("自驾游", text(rename, R.id.etAddCategory));
        type(rename, R.id.etAddCategory, "长途自驾");
        rename.findViewById(R.id.lnlyAdd).performClick();
        waitToast("类目修改成功！");
        // refreshed reads the adapter again after resuming, and later clicks go through the
        // adapter it returns.
        rows = refreshed(lv1Screen, "长途自驾");

        // delete: delete mode, the row's delete icon, the confirmation
        lv1.findViewById(R.id.btnDelete).performClick();
        rows.getView(0, null, list).findViewById(R.id.ivLeft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        waitToast("删除成功");
        // The adapter is polled through getCategoryDataAdapter on every check, because the reload
        // after the delete is asynchronous.
        AppHost.waitFor(() -> lv1.getCategoryDataAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, lv1.findViewById(R.id.lnlyNoData).getVisibility());
    }

    @Test
    public void amountLimitsAndUnsentEntriesKeptAsDrafts() throws Exception {
        HandAccountMainActivity book = openBook("13800010004");
        book.findViewById(R.id.lnlyRepair).performClick();
        ChargeActivity charge = open(book);
        // at most six digits before the point and two after it: a longer input falls back
        type(charge, R.id.edInputCost, "123456");
        // 1234567 has seven integer digits and 12.345 has three decimals, so each is refused and
        // the text stays 123456.
        type(charge, R.id.edInputCost, "1234567");
        assertEquals("123456", text(charge, R.id.edInputCost));
        type(charge, R.id.edInputCost, "12.345");
        assertEquals("123456", text(charge, R.id.edInputCost));
        // Zero gets past the input limits but is refused on save with its own toast, as is an
        // empty amount, and neither refusal closes the screen.
        type(charge, R.id.edInputCost, "0");
        charge.findViewById(R.id.btnSave).performClick();
        assertEquals("金额不能为0！", ShadowToast.getTextOfLatestToast());
        type(charge, R.id.edInputCost, "");
        charge.findViewById(R.id.btnSave).performClick();
        assertEquals("金额不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(charge.isFinishing());

        // a save the server refuses is kept and comes back on the next visit. Here the picked category
        // is gone: another phone of this user added it, this one loaded the category table (as the book
        // does when it opens), then the other phone deleted it.
        JSONArray trip = new JSONArray().put(new JSONObject().put("Name", "旅行").put("Lv", "1").put("PrName", ""))
                .put(new JSONObject().put("Name", "门票").put("Lv", "2").put("PrName", "旅行"));
        // addCategory stores the pair on the server and writes each new Id into the objects, which
        // is why trip can be read for an Id below.
        assertTrue(SCAccount.addCategory(trip));
        final List<Categorys> loaded = new ArrayList<Categorys>();
        // Only onSuccess is recorded, so the wait below ends only once a load succeeds; a failing
        // load leaves loaded empty and the wait unmet.
        AccountService.getInstance(book).getCategorys(new IDataCallBack<Categorys>() {
            @Override
            public void onSuccess(Categorys result, String msg) {
                loaded.add(result);
            }

            @Override
            public void onFail(Categorys result, String msg, int code) {
            }

            @Override
            public void onLoadedCache(Categorys result) {
            }
        }, true);
        AppHost.waitFor(() -> !loaded.isEmpty());
        // Deleting the level-1 category by its server Id leaves the copy loaded above in the local
        // table, so the picker still offers it while the save is refused.
        assertTrue(SCAccount.delCategory(new JSONArray().put(new JSONObject().put("Id", trip.getJSONObject(0).getString("Id")))));
        book.findViewById(R.id.lnlyNoteOne).performClick();
        ChargeActivity general = open(book);
        general.findViewById(R.id.lnlyCategorySelect).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CategoryItemPickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        CategoryItemSelectView wheels = (CategoryItemSelectView) ShadowDialog.getLatestDialog().findViewById(R.id.category_select_view);
        // Moves the level-1 wheel to the stale category and then calls the scroll-finished handler
        // directly, as a real scroll would when it stops; the confirmed name shows its level-2
        // child was picked along with it.
        wheels.categoryWheelView.setCurrentItem(wheels.categoryList.indexOf("旅行"));
        wheels.onScrollingFinished(wheels.categoryWheelView);
        ShadowDialog.getLatestDialog().findViewById(R.id.date_btn_ok).performClick();
        assertEquals("旅行--门票", text(general, R.id.tvCostName));
        type(general, R.id.edInputCost, "88");
        general.findViewById(R.id.btnSave).performClick();
        // The refused save leaves the screen open and keeps the entry as a draft.
        waitToast("保存失败，请检查您的网络连接！");
        assertFalse(general.isFinishing());
        // Opening the general charge screen again brings back the draft amount as a decimal: 88
        // returns as 88.0.
        book.findViewById(R.id.lnlyNoteOne).performClick();
        ChargeActivity again = open(book);
        assertEquals("88.0", text(again, R.id.edInputCost));
    }

    @Test
    public void summaryPercentagesSumAndPiesKeepTheTopFiveSlicesWithTheRestAsOther() throws Exception {
        HandAccountMainActivity book = openBook("13800010005");
        JSONArray own = new JSONArray();
        // Three level-1 categories are added in order, each with one level-2 child, so the level-2
        // objects sit at indexes 1, 3 and 5 of own and carry their server Ids after addCategory.
        for (String[] pair : new String[][] {{"旅行", "门票"}, {"停车位", "车位费"}, {"改装", "轮毂"}}) {
            own.put(new JSONObject().put("Name", pair[0]).put("Lv", "1").put("PrName", ""));
            own.put(new JSONObject().put("Name", pair[1]).put("Lv", "2").put("PrName", pair[0]));
        }
        assertTrue(SCAccount.addCategory(own));
        // seven categories in seven groups: six shares above 5% (one past the five slices) and one under;
        // shares rounded one by one would add up to 100.01%
        book("101", "100", "201", "90", "301", "80", "401", "70", own.getJSONObject(1).getString("Id"), "60",
                own.getJSONObject(3).getString("Id"), "50", own.getJSONObject(5).getString("Id"), "12");

        book.findViewById(R.id.btnSummary).performClick();
        SummaryActivity summary = open(book);
        MonthFragment month = (MonthFragment) summary.getSupportFragmentManager().findFragmentByTag("MonthFragment");
        // The amounts add up to 462, and 100, 90, 80, 70, 60, 50 and 12 give 21.65, 19.48, 17.32,
        // 15.15, 12.99, 10.82 and 2.60 percent when each is rounded alone. Those shares add up to
        // 100.01, so the sum check below catches rounding done row by row. Six labels mean the pie
        // is done: five slices plus one for the rest.
        AppHost.waitFor(() -> month.labelTexts.size() == 6);
        ListView list = (ListView) month.getView().findViewById(R.id.lvMonthSummary);
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String percent = text(list.getAdapter().getView(i, null, list), R.id.tvRight);
            // Each row's share is cut at the percent sign and summed exactly in BigDecimal, so
            // reaching 100.00 needs the shown two-decimal values to add up with no drift.
            sum = sum.add(new BigDecimal(percent.substring(0, percent.indexOf('%'))));
        }
        // All seven categories are listed, even though the pie keeps only five of them.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(new BigDecimal("100.00"), sum);
        // Slices follow descending amount: the four built-in categories at 100 to 70, then 门票 at
        // 60, while 车位费 (50) and 轮毂 (12) fall into the rest.
        assertEquals(Arrays.asList("油费", "保养费", "洗车", "保险费", "门票", "其它"), month.labelTexts);
        // The rest slice is 50 + 12 = 62 of 462, which is 13.42 percent.
        assertEquals(13.42f, month.values.get(5), 0.001f);

        summary.findViewById(R.id.lnlyAdd).performClick();
        AppHost.waitFor(() -> summary.getSupportFragmentManager().findFragmentById(R.id.lnlyDetail) instanceof YearFragment);
        YearFragment year = (YearFragment) summary.getSupportFragmentManager().findFragmentById(R.id.lnlyDetail);
        AppHost.waitFor(() -> year.labelTexts.size() == 6);
        // The year pie groups by level-1 name, and with one child per group its order and rest
        // slice match the month pie.
        assertEquals(Arrays.asList("经常费用", "保养维修", "爱车美容", "保险年检", "旅行", "其它"), year.labelTexts);
        assertEquals(13.42f, year.values.get(5), 0.001f);
    }

    /** Brings the list screen back to the front (as the add/edit screens do); waits for its one row, name. */
    private static ShowCategoryDataAdapter refreshed(ActivityController<Lv1CategoryActivity> lv1, String name)
            throws InterruptedException {
        // The adapter is read after the resume, so the caller gets the one the reload fills, and
        // the wait compares Name exactly.
        lv1.pause().resume();
        ShowCategoryDataAdapter rows = lv1.get().getCategoryDataAdapter();
        AppHost.waitFor(() -> rows.getCount() == 1 && rows.getItem(0).Name.equals(name));
        return rows;
    }
}
