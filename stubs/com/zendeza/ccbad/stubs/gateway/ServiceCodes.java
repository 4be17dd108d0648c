// Stand-in part: service-card and shop codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Services: cards (1134 on sale by category, 1147 all, 1135 details, 1142 categories) and shops
 * (1136 by service and area, the default city without one, sorted and paged, 1145 by service,
 * 1143 by keyword, 1137 details) from data-services.json; card orders (1141, left unpaid), their details (1144), the user's bought
 * services (1138), consume codes (1139), a service's counts (1156) and the buy history (1140) from
 * what the store keeps. Prices and amounts are in cents, dates yyyyMMddHHmmss.
 */
final class ServiceCodes {
    /** A consume code stays valid this long. */
    static final int CODE_VALID_SECONDS = 5 * 60;
    /** A bought service lasts BuyNum times the card's Validity months, at most this many. */
    static final int MAX_MONTHS = 6;
    private static final Pattern TERM = Pattern.compile("(\\w+)\\s*(>=|<=|<|>|=)\\s*'([^']*)'");
    private static int orderSeq = 0;

    private ServiceCodes() {
    }

    static void register() {
        Gateway.code("1134", false, c -> {
            JsonArray infos = new JsonArray();
            for (JsonObject card : cards(c)) {
                if ("7".equals(Store.str(card, "Status"))
                        && (c.str("CategoryId").isEmpty() || c.str("CategoryId").equals(Store.str(card, "CategoryId")))) {
                    infos.add(cardInfo(c, card));
                }
            }
            c.out.add("ServiceCardInfos", infos);
        });
        Gateway.code("1147", false, c -> {
            JsonArray infos = new JsonArray();
            for (JsonObject card : cards(c)) {
                infos.add(cardInfo(c, card));
            }
            c.out.add("ServiceCardInfos", infos);
        });
        Gateway.code("1135", false, c -> {
            JsonObject card = card(c, c.str("ServiceId"));
            for (Map.Entry<String, JsonElement> e : cardInfo(c, card).entrySet()) {
                c.out.add(e.getKey(), e.getValue());
            }
            c.out.add("ServiceExtra", card.get("ServiceExtra").deepCopy());
            c.out.add("Introduce", card.get("Introduce").deepCopy());
        });
        Gateway.code("1142", false, c -> c.out.add("Infos", c.store.ref.getAsJsonArray("ServiceCardTypes").deepCopy()));
        Gateway.code("1136", false, c -> {
            String sort = c.str("Sort");
            // no area asked: the default city, the one the screen names when it has no position
            String city = c.str("CityCode").isEmpty() && c.str("DistrictId").isEmpty()
                    ? Store.str(c.store.ref, "ServiceShopDefaultCity") : c.str("CityCode");
            List<JsonObject> shops = shops(c, c.str("ServiceId"), city, c.str("DistrictId"));
            sortShops(shops, sort.equals("2") ? "JoinTime" : sort.equals("3") ? "Grade" : "Distance");
            c.out.add("Infos", page(c, shops));
        });
        Gateway.code("1145", false, c -> {
            if (c.str("ServiceId").isEmpty()) {
                throw Call.fail("3020");
            }
            List<JsonObject> shops = shops(c, c.str("ServiceId"), "", "");
            sortShops(shops, c.str("Longitude").isEmpty() ? "JoinTime" : "Distance");
            c.out.add("Infos", page(c, shops));
        });
        Gateway.code("1143", false, c -> {
            String key = c.str("KeyWord").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> shops = new ArrayList<JsonObject>();
            for (JsonObject shop : shops(c, "", "", "")) {
                if (!key.isEmpty() && (Store.str(shop, "Name").toLowerCase(Locale.ROOT).contains(key)
                        || Store.str(shop, "Address").toLowerCase(Locale.ROOT).contains(key))) {
                    shops.add(shop);
                }
            }
            sortShops(shops, "Distance");
            JsonArray infos = new JsonArray();
            for (JsonObject shop : shops) {
                infos.add(pick(shop, "MerchantId", "Name", "Address"));
            }
            c.out.add("Infos", infos);
        });
        Gateway.code("1137", false, ServiceCodes::shopDetail);
        Gateway.code("1141", true, ServiceCodes::placeOrder);
        Gateway.code("1144", true, c -> {
            JsonObject o = order(c, c.str("OrderNo"));
            boolean paid = "B".equals(Store.str(o, "Status"));
            c.put("OrderNo", Store.str(o, "OrderNo"));
            c.put("ServiceName", Store.str(o, "ServiceName"));
            c.put("Num", Store.str(o, "BuyNum"));
            c.put("Amount", Store.str(o, "Amount"));
            c.put("CreateTime", Store.str(o, "CreateTime"));
            // the screen reads PayTime of every order: an unpaid one's stands at its creation
            c.put("PayTime", paid ? Store.str(o, "PayTime") : Store.str(o, "CreateTime"));
            c.put("BeginDate", Store.str(o, "BeginDate"));
            c.put("ExpireDate", Store.str(o, "EndDate"));
            c.put("Status", paid ? "0" : "1");
        });
        Gateway.code("1138", true, ServiceCodes::boughtServices);
        Gateway.code("1139", true, c -> {
            JsonObject o = order(c, c.str("OrderNo"));
            Date now = new Date();
            if (!"B".equals(Store.str(o, "Status")) || left(o, now) <= 0) {
                throw Call.fail("9051");
            }
            for (Iterator<JsonObject> it = c.store.consumeCodes.values().iterator(); it.hasNext();) {
                if (Store.str(it.next(), "OrderNo").equals(Store.str(o, "OrderNo"))) {
                    it.remove();
                }
            }
            String code;
            do {
                code = String.format("%012d", Math.abs(Store.RANDOM.nextLong() % 1000000000000L));
            } while (c.store.consumeCodes.containsKey(code));
            JsonObject entry = new JsonObject();
            entry.addProperty("OrderNo", Store.str(o, "OrderNo"));
            entry.addProperty("UserId", c.userId());
            entry.addProperty("Expires", now.getTime() + CODE_VALID_SECONDS * 1000L);
            c.store.consumeCodes.put(code, entry);
            c.put("Code", code);
            c.out.addProperty("RemainSeconds", CODE_VALID_SECONDS);
        });
        Gateway.code("1156", true, c -> {
            JsonObject o = order(c, c.str("OrderNo"));
            counts(o, new Date(), c.out);
            c.put("Count", Store.str(o, "Number"));
        });
        Gateway.code("1140", true, c -> {
            String before = term(c.str("DataExpr"), "Consumetime", "<");
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject r : c.store.consumptions) {
                if (c.userId().equals(Store.str(r, "UserId"))
                        && (before == null || Store.str(r, "ConsumeTime").compareTo(before) < 0)) {
                    list.add(r);
                }
            }
            Collections.sort(list, (a, b) -> Store.str(b, "ConsumeTime").compareTo(Store.str(a, "ConsumeTime")));
            JsonArray infos = new JsonArray();
            for (int i = 0; i < list.size() && i < number(c.str("Num"), 10); i++) {
                infos.add(pick(list.get(i), "MerchantName", "ServiceName", "ValidityTo", "ConsumeTime"));
            }
            c.out.add("Infos", infos);
        });
    }

    // ---- what happens outside the app: the payment provider's notice and a merchant's scanner ----

    /** The order is paid at that time: its uses (BuyNum x the card's Num) run from then for its months. */
    static void pay(Store store, String orderNo, Date when) {
        JsonObject o = null;
        for (JsonObject order : store.serviceOrders) {
            if (order.get("OrderNo").getAsString().equals(orderNo)) {
                o = order;
            }
        }
        if (o == null || !"A".equals(Store.str(o, "Status"))) {
            throw new IllegalStateException("no unpaid service order " + orderNo);
        }
        Calendar end = Calendar.getInstance();
        end.setTime(when);
        end.add(Calendar.MONTH, Integer.parseInt(Store.str(o, "Months")));
        o.addProperty("Status", "B");
        o.addProperty("PayTime", format(when, "yyyyMMddHHmmss"));
        o.addProperty("BeginDate", format(when, "yyyyMMddHHmmss"));
        o.addProperty("EndDate", format(end.getTime(), "yyyyMMddHHmmss"));
    }

    /**
     * A merchant takes a live consume code at that time: one use of its order, recorded in the
     * owner's buy history (ConsumeTime to the millisecond); the code is spent.
     */
    static void consume(Store store, String code, String merchantId, Date when) {
        JsonObject entry = store.consumeCodes.get(code);
        if (entry == null || entry.get("Expires").getAsLong() < when.getTime()) {
            throw new IllegalStateException("no live consume code " + code);
        }
        JsonObject o = null;
        for (JsonObject order : store.serviceOrders) {
            if (order.get("OrderNo").getAsString().equals(Store.str(entry, "OrderNo"))) {
                o = order;
            }
        }
        JsonObject shop = null;
        for (JsonElement e : store.ref.getAsJsonArray("ServiceShops")) {
            if (Store.str(e.getAsJsonObject(), "MerchantId").equals(merchantId)) {
                shop = e.getAsJsonObject();
            }
        }
        if (shop == null || !shop.getAsJsonArray("Services").contains(o.get("ServiceId")) || left(o, when) <= 0) {
            throw new IllegalStateException("merchant " + merchantId + " cannot take code " + code);
        }
        store.consumeCodes.remove(code);
        o.addProperty("UsedNum", String.valueOf(Integer.parseInt(Store.str(o, "UsedNum")) + 1));
        JsonObject r = new JsonObject();
        r.addProperty("UserId", Store.str(o, "UserId"));
        r.addProperty("OrderNo", Store.str(o, "OrderNo"));
        r.addProperty("MerchantId", merchantId);
        r.addProperty("MerchantName", Store.str(shop, "Name"));
        r.addProperty("ServiceName", Store.str(o, "ServiceName"));
        r.addProperty("ValidityTo", Store.str(o, "EndDate"));
        r.addProperty("ConsumeTime", format(when, "yyyyMMddHHmmssSSS"));
        store.consumptions.add(r);
    }

    // ---- cards ----

    private static List<JsonObject> cards(Call c) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : c.store.ref.getAsJsonArray("ServiceCards")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject card(Call c, String serviceId) {
        for (JsonObject card : cards(c)) {
            if (Store.str(card, "ServiceId").equals(serviceId)) {
                return card;
            }
        }
        throw Call.fail("3020");
    }

    /** The ServiceCardInfo fields; CountAll is the number of shops that serve the card. */
    private static JsonObject cardInfo(Call c, JsonObject card) {
        JsonObject info = pick(card, "ServiceId", "ServiceCardName", "Num", "Price", "Validity", "ImageUrl", "Status", "VehicleType");
        info.addProperty("CountAll", String.valueOf(shops(c, Store.str(card, "ServiceId"), "", "").size()));
        return info;
    }

    // ---- shops ----

    /**
     * Shops serving the card (any when serviceId is empty) in the district (else the city, else
     * anywhere), each with the BusinessShopInfo fields: ServiceType the categories of its cards,
     * Distance the km from the request's Longitude/Latitude ("" without them).
     */
    private static List<JsonObject> shops(Call c, String serviceId, String cityCode, String districtId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : c.store.ref.getAsJsonArray("ServiceShops")) {
            JsonObject shop = e.getAsJsonObject();
            Set<String> services = new LinkedHashSet<String>();
            for (JsonElement s : shop.getAsJsonArray("Services")) {
                services.add(s.getAsString());
            }
            if ((!serviceId.isEmpty() && !services.contains(serviceId))
                    || (!districtId.isEmpty() && !districtId.equals(Store.str(shop, "DistrictId")))
                    || (districtId.isEmpty() && !cityCode.isEmpty() && !cityCode.equals(Store.str(shop, "CityCode")))) {
                continue;
            }
            JsonObject info = pick(shop, "MerchantId", "MerchantshopType", "ImageUrl", "Name", "Grade", "JoinTime",
                    "Address", "FullAddress", "Longitude", "Latitude");
            Set<String> types = new LinkedHashSet<String>();
            for (String id : services) {
                types.add(Store.str(card(c, id), "CategoryId"));
            }
            JsonArray serviceType = new JsonArray();
            for (String t : types) {
                serviceType.add(t);
            }
            info.add("ServiceType", serviceType);
            info.addProperty("Distance", distance(c, shop));
            list.add(info);
        }
        return list;
    }

    /** Great-circle km from the request's position, two decimals; "" when the request has none. */
    private static String distance(Call c, JsonObject shop) {
        if (c.str("Longitude").isEmpty() || c.str("Latitude").isEmpty()) {
            return "";
        }
        double lat1 = Math.toRadians(Double.parseDouble(c.str("Latitude")));
        double lat2 = Math.toRadians(Double.parseDouble(Store.str(shop, "Latitude")));
        double dLng = Math.toRadians(Double.parseDouble(Store.str(shop, "Longitude")) - Double.parseDouble(c.str("Longitude")));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(Locale.ROOT, "%.2f", 2 * 6371.0 * Math.asin(Math.sqrt(a)));
    }

    /** Nearest first ("Distance", kept as it is without distances), newest first ("JoinTime") or best first ("Grade"). */
    private static void sortShops(List<JsonObject> shops, final String by) {
        Collections.sort(shops, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (by.equals("JoinTime")) {
                    return Store.str(b, "JoinTime").compareTo(Store.str(a, "JoinTime"));
                }
                if (by.equals("Grade")) {
                    return Double.compare(Double.parseDouble(Store.str(b, "Grade")), Double.parseDouble(Store.str(a, "Grade")));
                }
                String da = Store.str(a, "Distance");
                String db = Store.str(b, "Distance");
                return da.isEmpty() || db.isEmpty() ? 0 : Double.compare(Double.parseDouble(da), Double.parseDouble(db));
            }
        });
    }

    /** Page PageNo (from 1) of PageSize entries. */
    private static JsonArray page(Call c, List<JsonObject> list) {
        int size = number(c.str("PageSize"), 10);
        int from = (number(c.str("PageNo"), 1) - 1) * size;
        JsonArray out = new JsonArray();
        for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** ShopDetailInfo; each served card's Num is how many uses the requesting user can still consume. */
    private static void shopDetail(Call c) {
        JsonObject shop = null;
        for (JsonElement e : c.store.ref.getAsJsonArray("ServiceShops")) {
            if (Store.str(e.getAsJsonObject(), "MerchantId").equals(c.str("MerchantId"))) {
                shop = e.getAsJsonObject();
            }
        }
        if (shop == null) {
            throw Call.fail("3020");
        }
        Store.Session s = c.store.session(c.str("SessionId"));
        String userId = s != null && s.userId.equals(c.str("UserId")) ? s.userId : "";
        JsonObject d = pick(shop, "Name", "Grade", "MerchantshopType", "MaintainBrand", "Address", "Longitude", "Latitude",
                "Tel", "PhoneNo", "OpenTime", "CloseTime", "Extrointroduce", "Images");
        d.addProperty("MechantId", Store.str(shop, "MerchantId"));
        JsonArray services = new JsonArray();
        Date now = new Date();
        for (JsonElement id : shop.getAsJsonArray("Services")) {
            JsonObject info = cardInfo(c, card(c, id.getAsString()));
            int left = 0;
            for (JsonObject o : c.store.serviceOrders) {
                if (userId.equals(Store.str(o, "UserId")) && id.getAsString().equals(Store.str(o, "ServiceId"))
                        && "B".equals(Store.str(o, "Status"))) {
                    left += left(o, now);
                }
            }
            info.addProperty("Num", String.valueOf(left));
            services.add(info);
        }
        d.add("ServiceInfos", services);
        d.add("ServiceExtra", shop.get("ServiceExtra").deepCopy());
        d.add("Introduce", shop.get("Introduce").deepCopy());
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            c.out.add(e.getKey(), e.getValue());
        }
    }

    // ---- orders ----

    /** BuyNum cards of an on-sale card (9050 when off sale): an unpaid order of Price x BuyNum. */
    private static void placeOrder(Call c) {
        JsonObject card = card(c, c.str("ServiceId"));
        int buyNum = number(c.str("BuyNum"), 0);
        if (buyNum < 1) {
            throw Call.fail("3020");
        }
        if (!"7".equals(Store.str(card, "Status"))) {
            throw Call.fail("9050");
        }
        Date now = new Date();
        JsonObject o = new JsonObject();
        o.addProperty("OrderNo", format(now, "yyyyMMddHHmmss") + String.format("%04d", ++orderSeq % 10000));
        o.addProperty("UserId", c.userId());
        o.addProperty("ServiceId", Store.str(card, "ServiceId"));
        o.addProperty("ServiceName", Store.str(card, "ServiceCardName"));
        o.addProperty("BuyNum", String.valueOf(buyNum));
        o.addProperty("Amount", String.valueOf(Long.parseLong(Store.str(card, "Price")) * buyNum));
        o.addProperty("Number", String.valueOf(buyNum * Integer.parseInt(Store.str(card, "Num"))));
        o.addProperty("Months", String.valueOf(Math.min(buyNum * Integer.parseInt(Store.str(card, "Validity")), MAX_MONTHS)));
        o.addProperty("UsedNum", "0");
        o.addProperty("Status", "A");
        o.addProperty("CreateTime", format(now, "yyyyMMddHHmmss"));
        c.store.serviceOrders.add(o);
        c.put("OrderNo", Store.str(o, "OrderNo"));
        c.put("Amount", Store.str(o, "Amount"));
    }

    /** The signed-in user's order (3020 when unknown). */
    private static JsonObject order(Call c, String orderNo) {
        for (JsonObject o : c.store.serviceOrders) {
            if (Store.str(o, "OrderNo").equals(orderNo) && Store.str(o, "UserId").equals(c.userId())) {
                return o;
            }
        }
        throw Call.fail("3020");
    }

    /**
     * The user's paid orders as BuyO2OServiceInfo. TabNo 1: those with uses left, soonest ending
     * first, after the cursor "EndDate>='d';Orderno='n'"; TabNo 2: all, latest bought first, after
     * "BeginDate<='d';Orderno='n'". At most Num.
     */
    private static void boughtServices(Call c) {
        final boolean consumable = !"2".equals(c.str("TabNo"));
        final String dateField = consumable ? "EndDate" : "BeginDate";
        String date = term(c.str("DataExpr"), dateField, consumable ? ">=" : "<=");
        String orderNo = term(c.str("DataExpr"), "Orderno", "=");
        Date now = new Date();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : c.store.serviceOrders) {
            if (c.userId().equals(Store.str(o, "UserId")) && "B".equals(Store.str(o, "Status"))
                    && (!consumable || left(o, now) > 0)) {
                list.add(o);
            }
        }
        Comparator<JsonObject> order = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byDate = Store.str(a, dateField).compareTo(Store.str(b, dateField));
                int result = byDate != 0 ? byDate : Store.str(a, "OrderNo").compareTo(Store.str(b, "OrderNo"));
                return consumable ? result : -result;
            }
        };
        Collections.sort(list, order);
        JsonObject cursor = new JsonObject();
        cursor.addProperty(dateField, date == null ? "" : date);
        cursor.addProperty("OrderNo", orderNo == null ? "" : orderNo);
        JsonArray infos = new JsonArray();
        Map<String, String> statusOf = new HashMap<String, String>();
        for (JsonObject card : cards(c)) {
            statusOf.put(Store.str(card, "ServiceId"), Store.str(card, "Status"));
        }
        for (JsonObject o : list) {
            if (infos.size() >= number(c.str("Num"), 10)) {
                break;
            }
            if (date != null && order.compare(o, cursor) <= 0) {
                continue;
            }
            JsonObject info = pick(o, "ServiceId", "OrderNo", "Number", "BeginDate", "EndDate");
            info.addProperty("Name", Store.str(o, "ServiceName"));
            counts(o, now, info);
            info.addProperty("CanConsumed", String.valueOf(left(o, now)));
            info.addProperty("Status", statusOf.get(Store.str(o, "ServiceId")));
            infos.add(info);
        }
        c.out.add("ServiceInfos", infos);
    }

    /** UsedNum, and OvertimeNum: the uses left unconsumed once the order has ended. */
    private static void counts(JsonObject o, Date now, JsonObject out) {
        int used = Integer.parseInt(Store.str(o, "UsedNum"));
        boolean ended = "B".equals(Store.str(o, "Status")) && Store.str(o, "EndDate").compareTo(format(now, "yyyyMMddHHmmss")) < 0;
        out.addProperty("UsedNum", String.valueOf(used));
        out.addProperty("OvertimeNum", String.valueOf(ended ? Integer.parseInt(Store.str(o, "Number")) - used : 0));
    }

    /** Uses a paid order still has now (0 once ended). */
    private static int left(JsonObject o, Date now) {
        JsonObject n = new JsonObject();
        counts(o, now, n);
        return Integer.parseInt(Store.str(o, "Number")) - Integer.parseInt(Store.str(n, "UsedNum"))
                - Integer.parseInt(Store.str(n, "OvertimeNum"));
    }

    // ---- helpers ----

    private static JsonObject pick(JsonObject from, String... fields) {
        JsonObject to = new JsonObject();
        for (String f : fields) {
            to.addProperty(f, Store.str(from, f));
        }
        return to;
    }

    /** The value of a "field op 'value'" term of a DataExpr (terms separated by ';'), or null. */
    private static String term(String expr, String field, String op) {
        Matcher m = TERM.matcher(expr);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(field) && m.group(2).equals(op)) {
                return m.group(3);
            }
        }
        return null;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(date);
    }
}
