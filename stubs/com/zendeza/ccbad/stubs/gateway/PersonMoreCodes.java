// Stand-in part: personal-centre codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The personal centre's wallet, orders, points and coins, messages and medals: recharge by Alipay (1008) or
 * UnionPay (1068), which only place an unpaid recharge order (billing); withdraw (1031); orders (1033, service-card
 * orders too) and an order's lines (1034); wallet records (1046) and payment detail by day (1127); points (1124)
 * and coins (1125) by day; messages (1126); medals (1132) and a medal's text (1133). Also registers the cars (CarCodes).
 * Amounts are cents, as text.
 */
final class PersonMoreCodes {
    /** Recharge bounds in cents (10 to 2000 yuan), the same the recharge screen enforces. */
    static final long RECHARGE_MIN = 1000;
    static final long RECHARGE_MAX = 200000;
    /** Records in a list reply when the request names no count. */
    static final int PAGE = 10;
    /** The merchant id of violation-fine orders, whose lines are TpOrderList entries (others: VtOrderList). */
    static final String MCH_TP = "30658101";
    /** The merchant id under which the order list shows service-card orders (Store.serviceOrders). */
    static final String MCH_O2O = "30658113";

    private PersonMoreCodes() {
    }

    static void register() {
        CarCodes.register();
        Gateway.code("1008", true, c -> recharge(c, "Alipay"));
        Gateway.code("1068", true, c -> recharge(c, "GdUnionpay"));
        Gateway.code("1031", true, PersonMoreCodes::withdraw);
        Gateway.code("1033", true, PersonMoreCodes::orderList);
        Gateway.code("1034", true, PersonMoreCodes::orderLines);
        Gateway.code("1046", true, PersonMoreCodes::walletRecords);
        Gateway.code("1127", true, PersonMoreCodes::paymentDetail);
        Gateway.code("1124", true, c -> awardDays(c, "Point", "SumPoint"));
        Gateway.code("1125", true, c -> awardDays(c, "Coin", "SumCoin"));
        Gateway.code("1126", true, PersonMoreCodes::messages);
        Gateway.code("1132", true, PersonMoreCodes::medals);
        Gateway.code("1133", false, c -> {
            JsonObject medal = c.store.ref.getAsJsonObject("PiMoreMedals").getAsJsonObject(c.str("Id"));
            if (medal == null) {
                throw Call.fail("3020");
            }
            c.out.add("Data", medal.deepCopy());
        });
    }

    // ---- wallet ----

    /**
     * Amount (cents, 10 to 2000 yuan, else 3020) gives an unpaid recharge order and the payment plugin's
     * order string (DataMessage); the balance changes only when a payment arrives, which never happens here.
     */
    private static void recharge(Call c, String way) {
        long amount = cents(c.str("Amount"));
        if (amount < RECHARGE_MIN || amount > RECHARGE_MAX) {
            throw Call.fail("3020");
        }
        String orderNo = now("yyyyMMddHHmmss") + c.store.nextPiMoreId++;
        String tn = orderNo + String.format("%06d", Store.RANDOM.nextInt(1000000));
        JsonObject order = new JsonObject();
        order.addProperty("OrderNo", orderNo);
        order.addProperty("UserId", c.userId());
        order.addProperty("Way", way);
        order.addProperty("Amount", String.valueOf(amount));
        order.addProperty("Tn", tn);
        order.addProperty("Status", "A");
        c.store.recharges.add(order);
        if (way.equals("GdUnionpay")) {
            String fields = "orderId=" + orderNo + "&txnAmt=" + amount + "&tn=" + tn;
            c.put("DataMessage", fields + "&signMethod=MD5&signature=" + Store.md5(fields));
        } else {
            String fields = "out_trade_no=\"" + orderNo + "\"&subject=\"账户充值\"&total_fee=\"" + yuan(amount) + "\"";
            c.put("DataMessage", fields + "&sign_type=\"MD5\"&sign=\"" + Store.md5(fields) + "\"");
        }
    }

    /**
     * Amount (cents, more than 0 and at most the balance, else 3020) leaves the wallet for a bank card of the
     * user's (Way B, UserBankInfoId; 3045 when not found) or an Alipay account (Way A: GwAccount, RealName and
     * IdCardNo, 3031 when a name or number is missing, 3033 / 3032 when they differ from the registered ones).
     */
    private static void withdraw(Call c) {
        long amount = cents(c.str("Amount"));
        JsonObject user = c.user();
        if (amount <= 0 || amount > cents(Store.str(user, "Balance"))) {
            throw Call.fail("3020");
        }
        String to;
        if (c.str("Way").equals("B")) {
            JsonObject card = bankCard(c, c.str("UserBankInfoId"));
            String no = Store.str(card, "BankCardNo");
            to = Store.str(card, "Bankname") + "（尾号" + no.substring(Math.max(0, no.length() - 4)) + "）";
        } else if (c.str("Way").equals("A")) {
            if (c.str("GwAccount").isEmpty()) {
                throw Call.fail("3020");
            }
            if (c.str("RealName").isEmpty() || c.str("IdCardNo").isEmpty()) {
                throw Call.fail("3031");
            }
            if (!Store.str(user, "RealName").isEmpty() && !Store.str(user, "RealName").equals(c.str("RealName"))) {
                throw Call.fail("3033");
            }
            if (!Store.str(user, "IdCardNo").isEmpty() && !Store.str(user, "IdCardNo").equalsIgnoreCase(c.str("IdCardNo"))) {
                throw Call.fail("3032");
            }
            to = "支付宝账户" + c.str("GwAccount");
        } else {
            throw Call.fail("3020");
        }
        book(c.store, c.userId(), "E", amount, "提现", "提现至" + to);
        JsonObject w = new JsonObject();
        w.addProperty("Id", String.valueOf(c.store.nextPiMoreId++));
        w.addProperty("UserId", c.userId());
        w.addProperty("Amount", String.valueOf(amount));
        w.addProperty("Way", c.str("Way"));
        w.addProperty("To", to);
        w.addProperty("Status", "A");
        c.store.withdrawals.add(w);
        message(c.store, c.userId(), "您申请提现" + yuan(amount) + "元至" + to + "，我们将在3-5个工作日内处理完成。");
    }

    /** The user's bank card of that Id (the 1038/1039 records); 3045 when there is none. */
    private static JsonObject bankCard(Call c, String id) {
        for (JsonObject card : c.store.bankCards) {
            if (id.equals(Store.str(card, "Id")) && c.userId().equals(Store.str(card, "UserId"))) {
                return card;
            }
        }
        throw Call.fail("3045");
    }

    /** Books an income (I) or expense (E) into the user's wallet: the new Balance and a wallet record. */
    static void book(Store store, String userId, String ieFlag, long cents, String type, String desc) {
        JsonObject user = store.users.get(userId);
        long balance = cents(Store.str(user, "Balance")) + (ieFlag.equals("I") ? cents : -cents);
        user.addProperty("Balance", String.valueOf(balance));
        JsonObject r = new JsonObject();
        r.addProperty("Id", String.valueOf(store.nextPiMoreId++));
        r.addProperty("UserId", userId);
        r.addProperty("IEFlag", ieFlag);
        r.addProperty("Amount", String.valueOf(cents));
        r.addProperty("Balance", String.valueOf(balance));
        r.addProperty("Type", type);
        r.addProperty("Desc", desc);
        r.addProperty("CreateDate", now("yyyyMMddHHmmss"));
        store.walletRecords.add(r);
    }

    /** IEFlag ("" both, I, E) and NeedCount: the newest wallet records (WalletIERecords) and RealCount. */
    private static void walletRecords(Call c) {
        String flag = c.str("IEFlag");
        if (!flag.isEmpty() && !flag.equals("I") && !flag.equals("E")) {
            throw Call.fail("3020");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : newestFirst(c.store.walletRecords, c.userId())) {
            if (flag.isEmpty() || flag.equals(Store.str(r, "IEFlag"))) {
                list.add(r);
            }
        }
        page(c, list, "WalletIERecords", "IEFlag", "Amount", "Type", "Id", "CreateDate", "Balance", "Desc");
    }

    /**
     * Num records, newest first, those after (DataExpr "ID>n") or before ("ID<n") a record or from the newest
     * (""), by day (Data: Date, Balance at the day's last record, R: Id, M the amount, T "+收入" or "-支出" and
     * the description).
     */
    private static void paymentDetail(Call c) {
        List<JsonObject> records = window(c, newestFirst(c.store.walletRecords, c.userId()));
        JsonArray days = new JsonArray();
        JsonObject day = null;
        for (JsonObject r : records) {
            String date = Store.str(r, "CreateDate").substring(0, 8);
            if (day == null || !date.equals(Store.str(day, "Date"))) {
                day = new JsonObject();
                day.addProperty("Date", date);
                day.addProperty("Balance", Store.str(r, "Balance"));
                day.add("R", new JsonArray());
                days.add(day);
            }
            boolean income = Store.str(r, "IEFlag").equals("I");
            JsonObject item = new JsonObject();
            item.addProperty("Id", Store.str(r, "Id"));
            item.addProperty("M", (income ? "+" : "-") + yuan(cents(Store.str(r, "Amount"))) + "元");
            item.addProperty("T", (income ? "+收入 " : "-支出 ") + Store.str(r, "Desc"));
            day.getAsJsonArray("R").add(item);
        }
        c.out.add("Data", days);
    }

    // ---- orders ----

    /** An unpaid order (see Store.orders); the plate goes into Desc in brackets, where the order list reads it. */
    static String placeOrder(Store store, String userId, String mchId, String plate, long cents, String desc,
            JsonArray lines) {
        Date now = new Date();
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + store.nextPiMoreId++;
        JsonObject o = new JsonObject();
        o.addProperty("UserId", userId);
        o.addProperty("OrderNo", orderNo);
        o.addProperty("MchId", mchId);
        o.addProperty("Status", "A");
        o.addProperty("Amount", String.valueOf(cents));
        o.addProperty("Date", new SimpleDateFormat("yyyyMMdd").format(now));
        o.addProperty("Time", new SimpleDateFormat("HHmmss").format(now));
        o.addProperty("Desc", plate.isEmpty() ? desc : desc + "(" + plate + ")");
        o.addProperty("LicensePlateNo", plate);
        o.add("Lines", lines.deepCopy());
        store.orders.add(o);
        int pending = 0;
        for (JsonObject x : store.orders) {
            if (userId.equals(Store.str(x, "UserId")) && Store.str(x, "Status").equals("A")) {
                pending++;
            }
        }
        store.users.get(userId).addProperty("PendingOrderNum", String.valueOf(pending));
        return orderNo;
    }

    /**
     * NeedCount (default 10): the user's newest orders (AggrOrderList), the service-card orders (1141) among them
     * under MchId MCH_O2O with the service's name as Desc, and RealCount.
     */
    private static void orderList(Call c) {
        List<JsonObject> list = newestFirst(c.store.orders, c.userId());
        for (JsonObject s : newestFirst(c.store.serviceOrders, c.userId())) {
            String created = Store.str(s, "CreateTime");
            JsonObject o = new JsonObject();
            o.addProperty("OrderNo", Store.str(s, "OrderNo"));
            o.addProperty("MchId", MCH_O2O);
            o.addProperty("Status", Store.str(s, "Status"));
            o.addProperty("Amount", Store.str(s, "Amount"));
            o.addProperty("Date", created.substring(0, 8));
            o.addProperty("Time", created.substring(8));
            o.addProperty("Desc", Store.str(s, "ServiceName"));
            list.add(o);
        }
        Collections.sort(list, (a, b) -> (Store.str(b, "Date") + Store.str(b, "Time"))
                .compareTo(Store.str(a, "Date") + Store.str(a, "Time")));
        page(c, list, "AggrOrderList", "Status", "Amount", "Time", "MchId", "Date", "Desc", "OrderNo");
    }

    /**
     * The lines of the user's orders of MchId, LicensePlateNo and CreateDateTime (Date and Time joined), under
     * TpOrderList for violation fines and VtOrderList for the others; 3020 when there is no such order.
     */
    private static void orderLines(Call c) {
        JsonArray lines = new JsonArray();
        boolean found = false;
        for (JsonObject o : newestFirst(c.store.orders, c.userId())) {
            if (c.str("MchId").equals(Store.str(o, "MchId")) && c.str("LicensePlateNo").equals(Store.str(o, "LicensePlateNo"))
                    && c.str("CreateDateTime").equals(Store.str(o, "Date") + Store.str(o, "Time"))) {
                found = true;
                lines.addAll(o.getAsJsonArray("Lines").deepCopy());
            }
        }
        if (!found) {
            throw Call.fail("3020");
        }
        c.out.add(c.str("MchId").equals(MCH_TP) ? "TpOrderList" : "VtOrderList", lines);
    }

    // ---- points, coins, messages, medals ----

    /** Gives the user data-pimore.json's PiMoreAwards entry (points and coins) for what they did. */
    static void award(Call c, String what, String detail) {
        JsonObject a = c.store.ref.getAsJsonObject("PiMoreAwards").getAsJsonObject(what);
        JsonObject user = c.user();
        for (String kind : new String[] {"Point", "Coin"}) {
            long value = a.get(kind).getAsLong();
            JsonObject r = new JsonObject();
            r.addProperty("UserId", c.userId());
            r.addProperty("Kind", kind);
            r.addProperty("Value", String.valueOf(value));
            r.addProperty("Text", Store.str(a, "Text") + " " + detail);
            r.addProperty("Date", now("yyyyMMdd"));
            c.store.awards.add(r);
            user.addProperty(kind, String.valueOf(cents(Store.str(user, kind)) + value));
        }
    }

    /** The user's points or coins by day, newest day first: Date, the total so far (sumKey), Record (Text, kind). */
    private static void awardDays(Call c, String kind, String sumKey) {
        List<JsonObject> days = new ArrayList<JsonObject>();
        long total = 0;
        JsonObject day = null;
        for (JsonObject r : c.store.awards) {
            if (!c.userId().equals(Store.str(r, "UserId")) || !kind.equals(Store.str(r, "Kind"))) {
                continue;
            }
            if (day == null || !Store.str(r, "Date").equals(Store.str(day, "Date"))) {
                day = new JsonObject();
                day.addProperty("Date", Store.str(r, "Date"));
                day.add("Record", new JsonArray());
                days.add(day);
            }
            total += cents(Store.str(r, "Value"));
            day.addProperty(sumKey, String.valueOf(total));
            JsonObject item = new JsonObject();
            item.addProperty("Text", Store.str(r, "Text"));
            item.addProperty(kind, Store.str(r, "Value"));
            day.getAsJsonArray("Record").add(item);
        }
        Collections.reverse(days);
        JsonArray data = new JsonArray();
        for (JsonObject d : days) {
            data.add(d);
        }
        c.out.add("Data", data);
    }

    /**
     * A message to one user, counted in the user's UnReadMsgs until the next 1126. Message ids have eight digits,
     * as the notices' do: the client orders its message table by the id's text.
     */
    static void message(Store store, String userId, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", String.format("%08d", store.nextPiMoreId++));
        m.addProperty("UserId", userId);
        m.addProperty("Dt", now("yyyyMMddHHmmss"));
        m.addProperty("Msg", text);
        store.messages.add(m);
        JsonObject user = store.users.get(userId);
        user.addProperty("UnReadMsgs", String.valueOf(cents(Store.str(user, "UnReadMsgs")) + 1));
    }

    /** The user's messages and the notices to all (Data: Id, Dt, Msg), windowed as in 1127; none left unread. */
    private static void messages(Call c) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : c.store.ref.getAsJsonArray("PiMoreNotices")) {
            all.add(e.getAsJsonObject());
        }
        all.addAll(newestFirst(c.store.messages, c.userId()));
        JsonArray data = new JsonArray();
        for (JsonObject m : window(c, all)) {
            JsonObject item = new JsonObject();
            for (String f : new String[] {"Id", "Dt", "Msg"}) {
                item.addProperty(f, Store.str(m, f));
            }
            data.add(item);
        }
        c.out.add("Data", data);
        c.user().addProperty("UnReadMsgs", "0");
    }

    /** Data: Dir and the medals of data.json's Medals list the user has (HasGet) and has not (NotGet), with their texts. */
    private static void medals(Call c) {
        JsonObject medals = c.store.ref.getAsJsonObject("Medals");
        JsonObject texts = c.store.ref.getAsJsonObject("PiMoreMedals");
        String has = "," + Store.str(c.user(), "HasMedals") + ",";
        JsonArray hasGet = new JsonArray();
        JsonArray notGet = new JsonArray();
        for (JsonElement e : medals.getAsJsonArray("List")) {
            String entry = e.getAsString();
            String id = entry.substring(entry.indexOf('-') + 1);
            JsonObject m = texts.has(id) ? texts.getAsJsonObject(id).deepCopy() : new JsonObject();
            m.addProperty("Id", id);
            (has.contains("," + entry + ",") ? hasGet : notGet).add(m);
        }
        JsonObject data = new JsonObject();
        data.addProperty("Dir", Store.str(medals, "Dir"));
        data.add("HasGet", hasGet);
        data.add("NotGet", notGet);
        c.out.add("Data", data);
    }

    // ---- helpers ----

    /** The user's records, by Id from the newest. */
    private static List<JsonObject> newestFirst(List<JsonObject> records, String userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : records) {
            if (userId.equals(Store.str(r, "UserId"))) {
                list.add(r);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** The first NeedCount (default 10) of list as array name with those fields, and RealCount. */
    private static void page(Call c, List<JsonObject> list, String name, String... fields) {
        int need = c.str("NeedCount").isEmpty() ? PAGE : (int) cents(c.str("NeedCount"));
        JsonArray out = new JsonArray();
        for (JsonObject r : list.subList(0, Math.min(need, list.size()))) {
            JsonObject item = new JsonObject();
            for (String f : fields) {
                item.addProperty(f, Store.str(r, f));
            }
            out.add(item);
        }
        c.out.add(name, out);
        c.put("RealCount", String.valueOf(out.size()));
    }

    /** Num records by Id from the newest, after (DataExpr "ID>n") or before ("ID<n") Id n, or from the newest (""). */
    private static List<JsonObject> window(Call c, List<JsonObject> records) {
        String expr = c.str("DataExpr");
        if (!expr.isEmpty() && !expr.matches("ID[<>][0-9]+")) {
            throw Call.fail("3020");
        }
        long num = cents(c.str("Num"));
        List<JsonObject> sorted = new ArrayList<JsonObject>(records);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(cents(Store.str(b, "Id")), cents(Store.str(a, "Id")));
            }
        });
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject r : sorted) {
            long id = cents(Store.str(r, "Id"));
            long at = expr.isEmpty() ? 0 : Long.parseLong(expr.substring(3));
            if (list.size() < num && (expr.isEmpty() || (expr.charAt(2) == '>' ? id > at : id < at))) {
                list.add(r);
            }
        }
        return list;
    }

    /** A whole number sent as text ("" is 0); 3020 when it is not one. */
    static long cents(String text) {
        if (text.isEmpty()) {
            return 0;
        }
        if (!text.matches("-?[0-9]+")) {
            throw Call.fail("3020");
        }
        return Long.parseLong(text);
    }

    static String yuan(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
