// Stand-in part: expense book codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The expense book (hand_account): categories (1098 list, 1100 add, 1101 rename, 1102 delete with
 * their children and entries), entries (1099 by date, 1103 add, 1104 edit, 1105 delete, 1110 one),
 * and the sums over the stored entries: the dashboard's month / week / today totals (1107), the
 * month or year summary by category with percentages (1108) and the year's itemised detail (1109).
 * Default categories (Type S) and the dashboard's categories come from data-expenses.json; the user's
 * own are Type U. Amounts go out with two decimals, percentages as "12.34%" summing to 100%.
 */
final class AccountBookCodes {
    static final String[] ENTRY_FIELDS = {"CatId", "AiDate", "Remark", "AmtCny", "E1Val"};
    static final String[] DASHBOARD = {"OilCost", "Tolls", "Parking", "Maintain", "Upkeep", "CarWash"};
    static final BigDecimal MAX_AMOUNT = new BigDecimal(1000000);

    private AccountBookCodes() {
    }

    static void register() {
        Gateway.code("1098", true, c -> {
            JsonArray list = new JsonArray();
            for (JsonObject cat : categories(c)) {
                list.add(cat.deepCopy());
            }
            c.out.add("CategoryList", list);
        });
        Gateway.code("1099", true, c -> {
            JsonArray list = new JsonArray();
            for (JsonObject e : entries(c)) {
                String day = Store.str(e, "AiDate");
                if (day.compareTo(c.str("AiStartDate")) >= 0 && day.compareTo(c.str("AiEndDate")) <= 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("Id", Store.str(e, "Id"));
                    for (String f : ENTRY_FIELDS) {
                        item.addProperty(f, Store.str(e, f));
                    }
                    list.add(item);
                }
            }
            c.out.add("AccItemList", list);
        });
        Gateway.code("1100", true, AccountBookCodes::addCategories);
        Gateway.code("1101", true, c -> {
            Map<JsonObject, String> names = new LinkedHashMap<JsonObject, String>();
            for (JsonElement e : c.array("Data")) {
                String name = Store.str(e.getAsJsonObject(), "Name");
                if (name.isEmpty()) {
                    throw Call.fail("3020");
                }
                names.put(ownCategory(c, Store.str(e.getAsJsonObject(), "Id")), name);
            }
            for (Map.Entry<JsonObject, String> e : names.entrySet()) {
                e.getKey().addProperty("Name", e.getValue());
            }
        });
        Gateway.code("1102", true, AccountBookCodes::deleteCategories);
        Gateway.code("1103", true, c -> {
            List<JsonObject> added = new ArrayList<JsonObject>();
            for (JsonElement e : c.array("Data")) {
                JsonObject entry = checkedEntry(c, e.getAsJsonObject());
                entry.addProperty("UserId", c.userId());
                added.add(entry);
            }
            for (JsonObject entry : added) {
                entry.addProperty("Id", String.valueOf(c.store.nextAccountBookId++));
                c.store.accountEntries.add(entry);
            }
        });
        Gateway.code("1104", true, c -> {
            List<JsonObject[]> edits = new ArrayList<JsonObject[]>();
            for (JsonElement e : c.array("Data")) {
                edits.add(new JsonObject[] {entry(c, Store.str(e.getAsJsonObject(), "Id")), checkedEntry(c, e.getAsJsonObject())});
            }
            for (JsonObject[] edit : edits) {
                for (String f : ENTRY_FIELDS) {
                    edit[0].addProperty(f, Store.str(edit[1], f));
                }
            }
        });
        Gateway.code("1105", true, c -> {
            List<JsonObject> gone = new ArrayList<JsonObject>();
            for (JsonElement e : c.array("Data")) {
                gone.add(entry(c, Store.str(e.getAsJsonObject(), "Id")));
            }
            c.store.accountEntries.removeAll(gone);
        });
        Gateway.code("1107", true, AccountBookCodes::dashboard);
        Gateway.code("1108", true, AccountBookCodes::summary);
        Gateway.code("1109", true, AccountBookCodes::detail);
        Gateway.code("1110", true, c -> {
            JsonObject entry = entry(c, c.str("Id"));
            JsonObject result = new JsonObject();
            for (String f : ENTRY_FIELDS) {
                result.addProperty(f, Store.str(entry, f));
            }
            c.out.add("Result", result);
        });
    }

    // ---- categories ----

    /** The default categories followed by the user's own. */
    static List<JsonObject> categories(Call c) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : c.store.ref.getAsJsonArray("ExpenseCategories")) {
            all.add(e.getAsJsonObject());
        }
        List<JsonObject> own = c.store.accountCategories.get(c.userId());
        if (own != null) {
            all.addAll(own);
        }
        return all;
    }

    static JsonObject category(Call c, String id) {
        for (JsonObject cat : categories(c)) {
            if (Store.str(cat, "Id").equals(id)) {
                return cat;
            }
        }
        return null;
    }

    /** One of the user's own categories by Id (3001 when there is none). */
    static JsonObject ownCategory(Call c, String id) {
        JsonObject cat = category(c, id);
        if (cat == null || !Store.str(cat, "Type").equals("U")) {
            throw Call.fail("3001");
        }
        return cat;
    }

    /**
     * Data: {Name, Lv, PrName} each; a level-2 item's parent is the level-1 category of that name (one
     * added earlier in the same request counts). Result: {Id, PrId} for each item, in request order.
     */
    private static void addCategories(Call c) {
        List<JsonObject> added = new ArrayList<JsonObject>();
        List<JsonObject> visible = categories(c);
        for (JsonElement e : c.array("Data")) {
            JsonObject item = e.getAsJsonObject();
            String name = Store.str(item, "Name");
            String lv = Store.str(item, "Lv");
            String prId = "";
            if (lv.equals("2")) {
                for (JsonObject cat : visible) {
                    if (Store.str(cat, "Lv").equals("1") && Store.str(cat, "Name").equals(Store.str(item, "PrName"))) {
                        prId = Store.str(cat, "Id");
                    }
                }
            }
            if (name.isEmpty() || !(lv.equals("1") || lv.equals("2")) || (lv.equals("2") && prId.isEmpty())) {
                throw Call.fail("3020");
            }
            JsonObject cat = new JsonObject();
            cat.addProperty("Id", String.valueOf(c.store.nextAccountBookId++));
            cat.addProperty("Name", name);
            cat.addProperty("Lv", lv);
            cat.addProperty("PrId", prId);
            cat.addProperty("Type", "U");
            added.add(cat);
            visible.add(cat);
        }
        List<JsonObject> own = c.store.accountCategories.get(c.userId());
        if (own == null) {
            own = new ArrayList<JsonObject>();
            c.store.accountCategories.put(c.userId(), own);
        }
        own.addAll(added);
        JsonArray result = new JsonArray();
        for (JsonObject cat : added) {
            JsonObject r = new JsonObject();
            r.addProperty("Id", Store.str(cat, "Id"));
            r.addProperty("PrId", Store.str(cat, "PrId"));
            result.add(r);
        }
        c.out.add("Result", result);
    }

    /** Data: {Id} each; the user's own category goes with its children and every entry booked to them. */
    private static void deleteCategories(Call c) {
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : c.array("Data")) {
            ids.add(Store.str(ownCategory(c, Store.str(e.getAsJsonObject(), "Id")), "Id"));
        }
        List<JsonObject> own = c.store.accountCategories.get(c.userId());
        List<JsonObject> gone = new ArrayList<JsonObject>();
        for (JsonObject cat : own) {
            if (ids.contains(Store.str(cat, "Id")) || ids.contains(Store.str(cat, "PrId"))) {
                gone.add(cat);
            }
        }
        own.removeAll(gone);
        List<String> goneIds = new ArrayList<String>();
        for (JsonObject cat : gone) {
            goneIds.add(Store.str(cat, "Id"));
        }
        List<JsonObject> entries = new ArrayList<JsonObject>();
        for (JsonObject entry : entries(c)) {
            if (goneIds.contains(Store.str(entry, "CatId"))) {
                entries.add(entry);
            }
        }
        c.store.accountEntries.removeAll(entries);
    }

    // ---- entries ----

    static List<JsonObject> entries(Call c) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject e : c.store.accountEntries) {
            if (Store.str(e, "UserId").equals(c.userId())) {
                list.add(e);
            }
        }
        return list;
    }

    /** The user's entry by Id (3001 when there is none). */
    static JsonObject entry(Call c, String id) {
        for (JsonObject e : entries(c)) {
            if (Store.str(e, "Id").equals(id)) {
                return e;
            }
        }
        throw Call.fail("3001");
    }

    /**
     * The Account fields of a request item, checked (3020): a level-2 category the user sees, a date
     * yyyyMMdd, an amount above 0 and at most 1,000,000 yuan.
     */
    static JsonObject checkedEntry(Call c, JsonObject item) {
        JsonObject cat = category(c, Store.str(item, "CatId"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(Store.str(item, "AmtCny"));
            day(Store.str(item, "AiDate"));
        } catch (NumberFormatException | ParseException e) {
            throw Call.fail("3020");
        }
        if (cat == null || !Store.str(cat, "Lv").equals("2") || amount.signum() <= 0 || amount.compareTo(MAX_AMOUNT) > 0) {
            throw Call.fail("3020");
        }
        JsonObject entry = new JsonObject();
        for (String f : ENTRY_FIELDS) {
            entry.addProperty(f, Store.str(item, f));
        }
        return entry;
    }

    static Calendar day(String yyyyMMdd) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setLenient(false);
        if (yyyyMMdd.length() != 8) {
            throw new ParseException(yyyyMMdd, 0);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(f.parse(yyyyMMdd));
        return cal;
    }

    // ---- sums ----

    /**
     * CurrDate yyyyMMdd: for its month, its week (Monday to Sunday) and the day itself, the sums of
     * the six dashboard categories and of all entries (CurrMon / CurrWeek / CurrDay); the previous
     * month's total (PreMon); the six categories' Ids.
     */
    private static void dashboard(Call c) {
        String date = c.str("CurrDate");
        Calendar day;
        try {
            day = day(date);
        } catch (ParseException e) {
            throw Call.fail("3020");
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar monday = (Calendar) day.clone();
        monday.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, 6);
        Calendar pre = (Calendar) day.clone();
        pre.set(Calendar.DAY_OF_MONTH, 1);
        pre.add(Calendar.MONTH, -1);
        String month = date.substring(0, 6);
        String preMonth = f.format(pre.getTime()).substring(0, 6);

        JsonObject ids = c.store.ref.getAsJsonObject("ExpenseDashboard");
        JsonObject result = new JsonObject();
        result.add("Ids", ids.deepCopy());
        result.addProperty("PreMon", money(sum(c, preMonth + "01", preMonth + "31", null)));
        result.add("Month", period(c, ids, month + "01", month + "31", "CurrMon"));
        result.add("Week", period(c, ids, f.format(monday.getTime()), f.format(sunday.getTime()), "CurrWeek"));
        result.add("Today", period(c, ids, date, date, "CurrDay"));
        c.out.add("Result", result);
    }

    /** The dashboard categories' sums and the total (under totalName) of the entries dated from..to. */
    private static JsonObject period(Call c, JsonObject ids, String from, String to, String totalName) {
        JsonObject sums = new JsonObject();
        for (String key : DASHBOARD) {
            sums.addProperty(key, money(sum(c, from, to, Store.str(ids, key))));
        }
        sums.addProperty(totalName, money(sum(c, from, to, null)));
        return sums;
    }

    /** The amounts of the user's entries dated from..to (yyyyMMdd) in that category (null: all). */
    private static BigDecimal sum(Call c, String from, String to, String catId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject e : entries(c)) {
            String day = Store.str(e, "AiDate");
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && (catId == null || catId.equals(Store.str(e, "CatId")))) {
                sum = sum.add(new BigDecimal(Store.str(e, "AmtCny")));
            }
        }
        return sum;
    }

    /**
     * CurrDate yyyyMM: the month's total and one item per level-2 category (CatName, Value: the summed
     * Ext1 value with its unit, Cost, Percent). CurrDate yyyy: the year's total and one group per
     * level-1 category (Lv1 with its share of the year, Lv2s with their shares of the group). Largest
     * first.
     */
    private static void summary(Call c) {
        String period = c.str("CurrDate");
        if (!period.matches("[0-9]{4}|[0-9]{6}")) {
            throw Call.fail("3020");
        }
        Map<JsonObject, List<JsonObject>> byCat = new LinkedHashMap<JsonObject, List<JsonObject>>();
        for (JsonObject cat : categories(c)) {
            List<JsonObject> booked = new ArrayList<JsonObject>();
            for (JsonObject e : entries(c)) {
                if (Store.str(e, "AiDate").startsWith(period) && Store.str(e, "CatId").equals(Store.str(cat, "Id"))) {
                    booked.add(e);
                }
            }
            if (!booked.isEmpty()) {
                byCat.put(cat, booked);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("Total", money(total(byCat.values())));
        JsonArray infos = new JsonArray();
        if (period.length() == 6) {
            infos = items(byCat);
        } else {
            Map<JsonObject, Map<JsonObject, List<JsonObject>>> byParent = new LinkedHashMap<JsonObject, Map<JsonObject, List<JsonObject>>>();
            Map<JsonObject, List<JsonObject>> parentEntries = new LinkedHashMap<JsonObject, List<JsonObject>>();
            for (Map.Entry<JsonObject, List<JsonObject>> e : byCat.entrySet()) {
                JsonObject parent = category(c, Store.str(e.getKey(), "PrId"));
                if (!byParent.containsKey(parent)) {
                    byParent.put(parent, new LinkedHashMap<JsonObject, List<JsonObject>>());
                    parentEntries.put(parent, new ArrayList<JsonObject>());
                }
                byParent.get(parent).put(e.getKey(), e.getValue());
                parentEntries.get(parent).addAll(e.getValue());
            }
            JsonArray lv1s = items(parentEntries);
            List<JsonObject> parents = largestFirst(parentEntries);
            for (int i = 0; i < parents.size(); i++) {
                JsonObject group = new JsonObject();
                group.add("Lv1", lv1s.get(i));
                group.add("Lv2s", items(byParent.get(parents.get(i))));
                infos.add(group);
            }
        }
        result.add("Infos", infos);
        c.out.add("Result", result);
    }

    /** The categories of the map, the one with the largest sum first. */
    private static List<JsonObject> largestFirst(final Map<JsonObject, List<JsonObject>> byCat) {
        List<JsonObject> cats = new ArrayList<JsonObject>(byCat.keySet());
        Collections.sort(cats, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return total(Collections.singletonList(byCat.get(b))).compareTo(total(Collections.singletonList(byCat.get(a))));
            }
        });
        return cats;
    }

    /**
     * One AccountItem per category of the map (CatName, Value: the summed Ext1 values with the unit, ""
     * when none was given, Cost, Percent of the map's sum), largest first.
     */
    private static JsonArray items(Map<JsonObject, List<JsonObject>> byCat) {
        List<JsonObject> cats = largestFirst(byCat);
        List<BigDecimal> costs = new ArrayList<BigDecimal>();
        for (JsonObject cat : cats) {
            costs.add(total(Collections.singletonList(byCat.get(cat))));
        }
        List<String> percents = percents(costs);
        JsonArray items = new JsonArray();
        for (int i = 0; i < cats.size(); i++) {
            JsonObject cat = cats.get(i);
            BigDecimal ext = null;
            for (JsonObject entry : byCat.get(cat)) {
                String v = Store.str(entry, "E1Val");
                if (v.matches("[0-9]+(\\.[0-9]+)?")) {
                    ext = (ext == null ? BigDecimal.ZERO : ext).add(new BigDecimal(v));
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("CatName", Store.str(cat, "Name"));
            item.addProperty("Value", ext == null || Store.str(cat, "Ext1Unit").isEmpty() ? ""
                    : ext.stripTrailingZeros().toPlainString() + Store.str(cat, "Ext1Unit"));
            item.addProperty("Cost", money(costs.get(i)));
            item.addProperty("Percent", percents.get(i));
            items.add(item);
        }
        return items;
    }

    /**
     * Each cost's share of their sum as "12.34%", rounded by largest remainder so that the shares add
     * up to exactly 100.00%.
     */
    static List<String> percents(List<BigDecimal> costs) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal cost : costs) {
            sum = sum.add(cost);
        }
        final long[] hundredths = new long[costs.size()];
        final BigDecimal[] rest = new BigDecimal[costs.size()];
        List<Integer> order = new ArrayList<Integer>();
        long left = 10000;
        for (int i = 0; i < costs.size(); i++) {
            BigDecimal exact = costs.get(i).multiply(new BigDecimal(10000)).divide(sum, 12, RoundingMode.DOWN);
            hundredths[i] = exact.longValue();
            rest[i] = exact.subtract(new BigDecimal(hundredths[i]));
            left -= hundredths[i];
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return rest[b].compareTo(rest[a]);
            }
        });
        for (int i = 0; i < left; i++) {
            hundredths[order.get(i)]++;
        }
        List<String> out = new ArrayList<String>();
        for (long h : hundredths) {
            out.add(String.format(Locale.US, "%d.%02d%%", h / 100, h % 100));
        }
        return out;
    }

    /**
     * CurrYear yyyy: the months with entries (latest first, Mon "M月", Cost), their days (latest first,
     * Day "M月d日", Cost) and the day's entries (CatName "level 1--level 2", Id, Value: Ext1 value with
     * its unit, Cost, Remarked 1/0).
     */
    private static void detail(Call c) throws ParseException {
        String year = c.str("CurrYear");
        if (!year.matches("[0-9]{4}")) {
            throw Call.fail("3020");
        }
        List<JsonObject> entries = new ArrayList<JsonObject>();
        for (JsonObject e : entries(c)) {
            if (Store.str(e, "AiDate").startsWith(year)) {
                entries.add(e);
            }
        }
        Collections.sort(entries, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.str(b, "AiDate").compareTo(Store.str(a, "AiDate"));
            }
        });
        Map<String, Map<String, List<JsonObject>>> months = new LinkedHashMap<String, Map<String, List<JsonObject>>>();
        for (JsonObject e : entries) {
            Calendar day = day(Store.str(e, "AiDate"));
            String mon = (day.get(Calendar.MONTH) + 1) + "月";
            String dayName = mon + day.get(Calendar.DAY_OF_MONTH) + "日";
            if (!months.containsKey(mon)) {
                months.put(mon, new LinkedHashMap<String, List<JsonObject>>());
            }
            if (!months.get(mon).containsKey(dayName)) {
                months.get(mon).put(dayName, new ArrayList<JsonObject>());
            }
            months.get(mon).get(dayName).add(e);
        }
        JsonArray monInfos = new JsonArray();
        for (Map.Entry<String, Map<String, List<JsonObject>>> m : months.entrySet()) {
            JsonArray dayInfos = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> d : m.getValue().entrySet()) {
                JsonArray details = new JsonArray();
                for (JsonObject e : d.getValue()) {
                    JsonObject cat = category(c, Store.str(e, "CatId"));
                    JsonObject parent = category(c, Store.str(cat, "PrId"));
                    JsonObject item = new JsonObject();
                    item.addProperty("CatName", Store.str(parent, "Name") + "--" + Store.str(cat, "Name"));
                    item.addProperty("Id", Store.str(e, "Id"));
                    item.addProperty("Value", Store.str(cat, "Ext1Unit").isEmpty() ? ""
                            : Store.str(e, "E1Val") + Store.str(cat, "Ext1Unit"));
                    item.addProperty("Cost", money(new BigDecimal(Store.str(e, "AmtCny"))));
                    item.addProperty("Remarked", Store.str(e, "Remark").isEmpty() ? "0" : "1");
                    details.add(item);
                }
                JsonObject day = new JsonObject();
                day.addProperty("Day", d.getKey());
                day.addProperty("Cost", money(total(Collections.singletonList(d.getValue()))));
                day.add("Details", details);
                dayInfos.add(day);
            }
            List<List<JsonObject>> monthEntries = new ArrayList<List<JsonObject>>(m.getValue().values());
            JsonObject month = new JsonObject();
            month.addProperty("Mon", m.getKey());
            month.addProperty("Cost", money(total(monthEntries)));
            month.add("DayInfos", dayInfos);
            monInfos.add(month);
        }
        JsonObject result = new JsonObject();
        result.add("MonInfos", monInfos);
        c.out.add("Result", result);
    }

    static BigDecimal total(Iterable<List<JsonObject>> groups) {
        BigDecimal sum = BigDecimal.ZERO;
        for (List<JsonObject> group : groups) {
            for (JsonObject e : group) {
                sum = sum.add(new BigDecimal(Store.str(e, "AmtCny")));
            }
        }
        return sum;
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
