// Stand-in part: owner-service and checkout codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The OwnerPay tab, over data-ownerpay.json and the user's cars (CarCodes). Traffic violations: the next
 * query interface of the nation (1149) or of a city (1151), the query cities (1150), the internal query
 * (1017), the bureau pages the app's WebView driver fetched (1153, see ViolationBureau), the last result
 * (1152) and query reports (1154). Orders (unpaid, in Store.orders): fines (1018), annual road ticket years
 * (1019) and order (1020), vehicle tax years (1021) and order (1022). Checkout: balance (1146), payment from
 * the balance (1051), and the Alipay (1023) and UnionPay (1067) payment requests, which nothing ever
 * completes here. Amounts are cents, as text.
 */
final class OwnerPayCodes {
    private static final String MCH_VT = "30658102";
    private static final String MCH_AT = "30658103";

    private OwnerPayCodes() {
    }

    static void register() {
        Gateway.code("1149", true,
                c -> nextInterface(c, violationData(c.store).getAsJsonArray("NationInterfaces"), "1", "2"));
        Gateway.code("1151", true, c -> nextInterface(c, city(c).getAsJsonArray("Interfaces"), "2", "1"));
        Gateway.code("1150", true, c -> {
            JsonArray addr = new JsonArray();
            for (JsonElement e : violationData(c.store).getAsJsonArray("Cities")) {
                JsonObject province = e.getAsJsonObject().deepCopy();
                for (JsonElement city : province.getAsJsonArray("Citys")) {
                    city.getAsJsonObject().remove("Interfaces");
                }
                addr.add(province);
            }
            c.out.add("Addr", addr);
        });
        Gateway.code("1017", true, OwnerPayCodes::internalQuery);
        Gateway.code("1153", true, OwnerPayCodes::uploadedPages);
        Gateway.code("1152", true, c -> {
            JsonArray result = c.store.violationResults.get(c.userId() + ":" + c.str("Lpno"));
            if (result == null) {
                throw Call.fail("3011");
            }
            c.out.add("CitysTpsInfos", result.deepCopy());
        });
        Gateway.code("1154", true, c -> {
            JsonObject report = new JsonObject();
            report.addProperty("UserId", c.userId());
            for (String f : new String[] {"VehicleInfoId", "InterfaceId", "BeginTime", "EndTime", "Status"}) {
                report.addProperty(f, c.str(f));
            }
            c.store.violationReports.add(report);
        });
        Gateway.code("1018", true, OwnerPayCodes::fineOrder);
        Gateway.code("1019", true, OwnerPayCodes::annualTicket);
        Gateway.code("1020", true, c -> yearsOrder(c, MCH_AT, "AtsInfos", "年票代办"));
        Gateway.code("1021", true, OwnerPayCodes::vehicleTax);
        Gateway.code("1022", true, c -> yearsOrder(c, MCH_VT, "VtsPricesInfos", "车船税代办"));
        Gateway.code("1146", true, c -> c.put("Balance", balance(c)));
        Gateway.code("1051", true, OwnerPayCodes::payByBalance);
        Gateway.code("1023", true, c -> payRequest(c, "Alipay"));
        Gateway.code("1067", true, c -> payRequest(c, "GdUnionpay"));
    }

    // ---- traffic violations ----

    static JsonObject violationData(Store store) {
        return store.ref.getAsJsonObject("OwnerPayViolation");
    }

    /** The bureau's vehicle of that plate (its registered numbers and Records), or null. */
    static JsonObject bureauVehicle(Store store, String plate) {
        for (JsonElement e : violationData(store).getAsJsonArray("Vehicles")) {
            if (plate.equals(Store.str(e.getAsJsonObject(), "LicensePlateNo"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** 5017 when the frame number is not the bureau vehicle's, 5040 when the engine number is not; else null. */
    static String mismatch(JsonObject vehicle, String engineNo, String frameNo) {
        if (!frameNo.equalsIgnoreCase(Store.str(vehicle, "FrameNo"))) {
            return "5017";
        }
        if (!engineNo.equalsIgnoreCase(Store.str(vehicle, "EngineNo"))) {
            return "5040";
        }
        return null;
    }

    /** CityId's entry of the query cities (Id, City, Interfaces); 3020 when unknown. */
    private static JsonObject city(Call c) {
        for (JsonElement p : violationData(c.store).getAsJsonArray("Cities")) {
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("Citys")) {
                if (c.str("CityId").equals(Store.str(e.getAsJsonObject(), "Id"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw Call.fail("3020");
    }

    /**
     * The interface after LastInterfaceId in ids (the first when it is empty or not among them): ChangeInterface
     * "0" with InterfaceId, Type ("1" an external one the WebView driver runs from Execution, else the
     * internal 1017), Execution and Params. Past the last one: cached when the car (VehicleInfoId) has a
     * result of an earlier query, else none.
     */
    private static void nextInterface(Call c, JsonArray ids, String none, String cached) {
        JsonObject car = CarCodes.car(c, c.str("VehicleInfoId"));
        int next = 0;
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsString().equals(c.str("LastInterfaceId"))) {
                next = i + 1;
            }
        }
        if (next < ids.size()) {
            String id = ids.get(next).getAsString();
            JsonObject found = violationData(c.store).getAsJsonObject("Interfaces").getAsJsonObject(id);
            c.put("ChangeInterface", "0");
            c.put("InterfaceId", id);
            for (String f : new String[] {"Type", "Execution", "Params"}) {
                c.put(f, Store.str(found, f));
            }
        } else {
            boolean hasResult = c.store.violationResults.containsKey(c.userId() + ":" + Store.str(car, "LicensePlateNo"));
            c.put("ChangeInterface", hasResult ? cached : none);
        }
    }

    /**
     * The internal query: a plate and VehicleType are needed (3016); the bureau's records of the plate when the
     * frame and engine numbers are the registered ones (5017 / 5040), none when the bureau knows no such car.
     */
    private static void internalQuery(Call c) {
        String plate = c.str("LicensePlateNo");
        if (plate.isEmpty() || c.str("VehicleType").isEmpty()) {
            throw Call.fail("3016");
        }
        JsonObject vehicle = bureauVehicle(c.store, plate);
        JsonArray records = new JsonArray();
        if (vehicle != null) {
            String wrong = mismatch(vehicle, c.str("EngineNo"), c.str("FrameNo"));
            if (wrong != null) {
                throw Call.fail(wrong);
            }
            records = vehicle.getAsJsonArray("Records");
        }
        answerViolations(c, plate, c.str("FrameNo"), c.str("VehicleType"), records);
    }

    /**
     * The bureau pages of an external interface's query (Htmls, a JSON array as text) for the car
     * VehicleInfoId: Status 0 with their records, 2 when the bureau found the car's numbers wrong, 1 when a
     * page is none of the bureau's result pages or there is none.
     */
    private static void uploadedPages(Call c) {
        JsonObject car = CarCodes.car(c, c.str("VehicleInfoId"));
        JsonArray htmls = JsonParser.parseString(c.str("Htmls")).getAsJsonArray();
        JsonArray records = new JsonArray();
        String status = htmls.size() == 0 ? "1" : "0";
        for (JsonElement e : htmls) {
            String state = ViolationBureau.state(e.getAsString());
            if (!state.equals("ok")) {
                status = state.equals("mismatch") ? "2" : "1";
                break;
            }
            records.addAll(ViolationBureau.records(e.getAsString()));
        }
        c.put("Status", status);
        if (status.equals("0")) {
            answerViolations(c, Store.str(car, "LicensePlateNo"), Store.str(car, "FrameNo"), Store.str(car, "VehicleType"),
                    records);
        }
    }

    /**
     * CitysTpsInfos: the records with the service's prices (data Service: Commission, TwoHourCommission and
     * TpCost for payable ones, PenaltyStatus -1; AllowDisc), one list per ViolationCity (else Province) in
     * the order met; kept as the car's last result for 1152 and 1018.
     */
    private static void answerViolations(Call c, String plate, String frameNo, String vehicleType, JsonArray records) {
        JsonObject service = violationData(c.store).getAsJsonObject("Service");
        Map<String, JsonArray> byCity = new LinkedHashMap<String, JsonArray>();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            boolean payable = Store.str(r, "PenaltyStatus").equals("-1");
            for (String f : new String[] {"Commission", "TwoHourCommission", "TpCost"}) {
                r.addProperty(f, payable ? Store.str(service, f) : "0");
            }
            r.addProperty("AllowDisc", Store.str(service, "AllowDisc"));
            r.addProperty("FrameNoLast4", frameNo.substring(Math.max(0, frameNo.length() - 4)));
            r.addProperty("VehicleType", vehicleType);
            String city = Store.str(r, "ViolationCity").isEmpty() ? Store.str(r, "Province") : Store.str(r, "ViolationCity");
            if (!byCity.containsKey(city)) {
                byCity.put(city, new JsonArray());
            }
            byCity.get(city).add(r);
        }
        JsonArray result = new JsonArray();
        for (JsonArray list : byCity.values()) {
            result.add(list);
        }
        c.store.violationResults.put(c.userId() + ":" + plate, result);
        c.out.add("CitysTpsInfos", result.deepCopy());
    }

    /**
     * Fines of the plate's last result (TrafficPenaltyInfo, by PenaltyFileNo; 3011 without a result, 3020 for
     * one not in it or none chosen, 3012 for one not payable) become one unpaid order: each fine, its late fee
     * and surcharge and its commission, four fifths of it (whole cents, rounded down) when five or more are
     * chosen and the fine allows a discount; plus the post cost (PostInfos.Cost) when a ticket is mailed.
     */
    private static void fineOrder(Call c) {
        String plate = c.str("LicensePlateNo");
        if (c.str("ContactName").isEmpty() || c.str("PhoneNo").isEmpty()) {
            throw Call.fail("3020");
        }
        JsonArray result = c.store.violationResults.get(c.userId() + ":" + plate);
        if (result == null) {
            throw Call.fail("3011");
        }
        JsonArray chosen = c.array("TrafficPenaltyInfo");
        if (chosen.size() == 0) {
            throw Call.fail("3020");
        }
        JsonArray lines = new JsonArray();
        long total = 0;
        for (JsonElement e : chosen) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject r = null;
            for (JsonElement city : result) {
                for (JsonElement k : city.getAsJsonArray()) {
                    if (Store.str(k.getAsJsonObject(), "PenaltyFileNo").equals(Store.str(sent, "PenaltyFileNo"))) {
                        r = k.getAsJsonObject();
                    }
                }
            }
            if (r == null) {
                throw Call.fail("3020");
            }
            if (!Store.str(r, "PenaltyStatus").equals("-1")) {
                throw Call.fail("3012");
            }
            long commission = PersonMoreCodes.cents(Store.str(r, "Commission"));
            if (chosen.size() >= 5 && Store.str(r, "AllowDisc").equals("1")) {
                commission = commission * 4 / 5;
            }
            long fine = PersonMoreCodes.cents(Store.str(r, "PenaltyAmount"));
            long late = PersonMoreCodes.cents(Store.str(r, "LateFee")) + PersonMoreCodes.cents(Store.str(r, "Surcharge"));
            total += fine + late + commission;
            JsonObject line = new JsonObject();
            line.addProperty("vioDesc", Store.str(r, "ViolationDescription"));
            line.addProperty("vioCode", Store.str(r, "ViolationCode"));
            line.addProperty("vioProvince", Store.str(r, "Province"));
            line.addProperty("vioCity", Store.str(r, "ViolationCity"));
            line.addProperty("vioLoc", Store.str(r, "ViolationLocation"));
            line.addProperty("vioDateTime", Store.str(r, "ViolationDateTime"));
            line.addProperty("penaltyStatus", Store.str(r, "PenaltyStatus"));
            line.addProperty("point", Store.str(r, "Point"));
            line.addProperty("basisAmount", String.valueOf(fine));
            line.addProperty("lateFee", Store.str(r, "LateFee"));
            line.addProperty("surcharge", Store.str(r, "Surcharge"));
            line.addProperty("commission", String.valueOf(commission));
            line.addProperty("AllowDisc", Store.str(r, "AllowDisc"));
            line.addProperty("mailFeeType", Store.str(sent, "MailFeeType"));
            line.addProperty("mailsfee", Store.str(sent, "MailsFee"));
            line.addProperty("orderStatus", "A");
            lines.add(line);
        }
        JsonElement post = c.in.get("PostInfos");
        if (post != null && post.isJsonObject()) {
            total += PersonMoreCodes.cents(Store.str(post.getAsJsonObject(), "Cost"));
        }
        String orderNo = PersonMoreCodes.placeOrder(c.store, c.userId(), PersonMoreCodes.MCH_TP, plate, total, "违章代办", lines);
        for (JsonElement line : order(c, orderNo).getAsJsonArray("Lines")) {
            line.getAsJsonObject().addProperty("orderNo", orderNo);
        }
        answerOrder(c, orderNo, total);
    }

    // ---- annual road ticket and vehicle tax ----

    /**
     * The annual ticket years of the user's car VehicleInfoId for AtVehicleType (priced by data
     * OwnerPayAnnualTicket's Prices; 3024 for another type): a first purchase (FirstBuy 1) from the
     * registration (RegistYear, RegistMonth), else from BeginYear, else the OwedYears up to this one.
     */
    private static void annualTicket(Call c) {
        JsonObject rules = c.store.ref.getAsJsonObject("OwnerPayAnnualTicket");
        JsonObject car = CarCodes.car(c, c.str("VehicleInfoId"));
        String price = Store.str(rules.getAsJsonObject("Prices"), c.str("AtVehicleType"));
        if (price.isEmpty()) {
            throw Call.fail("3024");
        }
        boolean first = c.str("FirstBuy").equals("1");
        if (first && c.str("RegistMonth").isEmpty()) {
            throw Call.fail("3020");
        }
        int[] span = span(first ? c.str("RegistYear") : c.str("BeginYear"), first ? c.str("RegistMonth") : "",
                rules.get("OwedYears").getAsInt());
        JsonArray years = years(span[0], span[1], Long.parseLong(price), rules);
        for (JsonElement y : years) {
            y.getAsJsonObject().addProperty("Commission", Store.str(rules, "Commission"));
        }
        c.put("VehicleInfoId", Store.str(car, "VehicleInfoId"));
        c.put("LicensePlateNo", Store.str(car, "LicensePlateNo"));
        c.put("VehicleOwnName", Store.str(car, "VehicleOwnName"));
        c.put("AtVehicleType", c.str("AtVehicleType"));
        c.put("CmsDiscRate", Store.str(rules, "CmsDiscRate"));
        c.put("MailsFee", Store.str(rules, "MailsFee"));
        c.out.add("AtsInfos", years);
    }

    /**
     * The vehicle tax years of the user's car VehicleInfoId, priced by data OwnerPayVehicleTax: a passenger
     * car (VtVehicleType CYC) by Emission (3022 when unknown), a commercial one (SYC) by VtSubVehicleType,
     * a truck (HCAR) by Tonnage (3023 when missing), 3021 for another type; from the first registration
     * (BeginYear, BeginMonth) on a first purchase, else the OwedYears up to this one.
     */
    private static void vehicleTax(Call c) {
        JsonObject rules = c.store.ref.getAsJsonObject("OwnerPayVehicleTax");
        JsonObject car = CarCodes.car(c, c.str("VehicleInfoId"));
        String type = c.str("VtVehicleType");
        String sub = c.str("VtSubVehicleType");
        long price;
        if (type.equals("CYC")) {
            String p = Store.str(rules.getAsJsonObject("EmissionPrices"), c.str("Emission"));
            if (p.isEmpty()) {
                throw Call.fail("3022");
            }
            price = Long.parseLong(p);
        } else if (type.equals("SYC") && sub.equals("HCAR")) {
            double tons;
            try {
                tons = Double.parseDouble(c.str("Tonnage"));
            } catch (NumberFormatException e) {
                throw Call.fail("3023");
            }
            if (tons <= 0) {
                throw Call.fail("3023");
            }
            price = Math.round(Long.parseLong(Store.str(rules, "TonPrice")) * tons);
        } else if (type.equals("SYC") && !Store.str(rules.getAsJsonObject("SubTypePrices"), sub).isEmpty()) {
            price = Long.parseLong(Store.str(rules.getAsJsonObject("SubTypePrices"), sub));
        } else {
            throw Call.fail("3021");
        }
        int[] span = span(c.str("BeginYear"), c.str("BeginMonth"), rules.get("OwedYears").getAsInt());
        JsonArray years = years(span[0], span[1], price, rules);
        long amount = 0;
        for (JsonElement y : years) {
            amount += PersonMoreCodes.cents(Store.str(y.getAsJsonObject(), "BasisAmount"))
                    + PersonMoreCodes.cents(Store.str(y.getAsJsonObject(), "LateFee"));
        }
        c.put("ResultType", "2");
        c.put("NextTaxYear", (Calendar.getInstance().get(Calendar.YEAR) + 1) + "0101");
        for (String f : new String[] {"VtVehicleType", "VtSubVehicleType", "Emission", "Tonnage", "BeginYear", "BeginMonth"}) {
            c.put(f, c.str(f));
        }
        c.put("Purpose", Store.str(car, "Purpose"));
        c.put("VehicleInfoId", Store.str(car, "VehicleInfoId"));
        c.put("LicensePlateNo", Store.str(car, "LicensePlateNo"));
        c.put("VehicleOwnName", Store.str(car, "VehicleOwnName"));
        c.put("Amount", String.valueOf(amount));
        c.put("Commission", Store.str(rules, "Commission"));
        c.put("MailsFee", Store.str(rules, "MailsFee"));
        c.out.add("VtsPricesInfos", years);
    }

    /**
     * {first year, months paid of it}: year "" is the owed years up to this one; else that year (this one at
     * the latest, 20 back at most; 3020), from month (01..12, not yet to come) when one is given ("00" none).
     */
    private static int[] span(String year, String month, int owedYears) {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        if (year.isEmpty()) {
            return new int[] {thisYear - owedYears + 1, 12};
        }
        int from = number(year);
        if (from > thisYear || from < thisYear - 20) {
            throw Call.fail("3020");
        }
        if (month.isEmpty() || month.equals("00")) {
            return new int[] {from, 12};
        }
        int m = number(month);
        if (m < 1 || m > 12 || (from == thisYear && m > Calendar.getInstance().get(Calendar.MONTH) + 1)) {
            throw Call.fail("3020");
        }
        return new int[] {from, 13 - m};
    }

    /**
     * The years from..this one: Year, BasisAmount (the year's price; the first year months twelfths of it,
     * rounded), Surcharge 0, and for a year past, late from the next New Year's Day to today: LateBeginDate,
     * LateEndDate (yyyyMMdd) and LateFee, LateFeeRatePerDay of BasisAmount a day (rounded).
     */
    private static JsonArray years(int from, int months, long price, JsonObject rules) {
        Calendar today = Calendar.getInstance();
        int thisYear = today.get(Calendar.YEAR);
        double rate = Double.parseDouble(Store.str(rules, "LateFeeRatePerDay"));
        JsonArray years = new JsonArray();
        for (int y = from; y <= thisYear; y++) {
            long basis = y == from ? Math.round(price * months / 12.0) : price;
            long late = 0;
            String lateBegin = "";
            String lateEnd = "";
            if (y < thisYear) {
                Calendar due = new GregorianCalendar(y + 1, Calendar.JANUARY, 1);
                late = Math.round(basis * rate * ((today.getTimeInMillis() - due.getTimeInMillis()) / 86400000L));
                lateBegin = (y + 1) + "0101";
                lateEnd = new SimpleDateFormat("yyyyMMdd").format(today.getTime());
            }
            JsonObject item = new JsonObject();
            item.addProperty("Year", String.valueOf(y));
            item.addProperty("BasisAmount", String.valueOf(basis));
            item.addProperty("LateFee", String.valueOf(late));
            item.addProperty("Surcharge", "0");
            item.addProperty("LateBeginDate", lateBegin);
            item.addProperty("LateEndDate", lateEnd);
            years.add(item);
        }
        return years;
    }

    /**
     * An annual ticket or vehicle tax order: the years of itemsKey (3020 when none, or without the plate, a
     * contact or Amount) as VtOrderList lines, one unpaid order of Amount (the years, their share of the
     * commission and the post cost, as the pay screen adds them).
     */
    private static void yearsOrder(Call c, String mchId, String itemsKey, String desc) {
        JsonArray items = c.array(itemsKey);
        long amount = PersonMoreCodes.cents(c.str("Amount"));
        if (items.size() == 0 || amount <= 0 || c.str("LicensePlateNo").isEmpty() || c.str("ContactName").isEmpty()
                || c.str("PhoneNo").isEmpty()) {
            throw Call.fail("3020");
        }
        String month = c.str(c.str("FirstBuy").equals("1") ? "RegistMonth" : "BeginMonth");
        boolean firstMonth = !month.isEmpty() && !month.equals("00");
        JsonArray lines = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            long basis = PersonMoreCodes.cents(Store.str(item, "BasisAmount"));
            long late = PersonMoreCodes.cents(Store.str(item, "LateFee"));
            long surcharge = PersonMoreCodes.cents(Store.str(item, "Surcharge"));
            JsonObject line = new JsonObject();
            line.addProperty("year", Store.str(item, "Year"));
            line.addProperty("month", i == 0 && firstMonth ? month : "");
            line.addProperty("basisAmount", String.valueOf(basis));
            line.addProperty("lateFee", String.valueOf(late));
            line.addProperty("lateBeginDate", Store.str(item, "LateBeginDate"));
            line.addProperty("lateEndDate", Store.str(item, "LateEndDate"));
            line.addProperty("surcharge", String.valueOf(surcharge));
            line.addProperty("commission", Store.str(item, "Commission").isEmpty() ? "0" : Store.str(item, "Commission"));
            line.addProperty("amount", String.valueOf(basis + late + surcharge));
            line.addProperty("orderCountInfo", (i + 1) + "/" + items.size());
            line.addProperty("payDateTime", "");
            lines.add(line);
        }
        String orderNo = PersonMoreCodes.placeOrder(c.store, c.userId(), mchId, c.str("LicensePlateNo"), amount, desc, lines);
        answerOrder(c, orderNo, amount);
    }

    private static void answerOrder(Call c, String orderNo, long amount) {
        c.put("ListOrderNoAmount", orderNo + "," + amount);
        c.put("Amount", String.valueOf(amount));
        c.put("Balance", balance(c));
    }

    // ---- checkout ----

    private static String balance(Call c) {
        return Store.str(c.user(), "Balance").isEmpty() ? "0" : Store.str(c.user(), "Balance");
    }

    /** The user's order (an owner-service order, Store.orders, or a service-card one) of that number, or null. */
    private static JsonObject order(Call c, String orderNo) {
        List<JsonObject> all = new ArrayList<JsonObject>(c.store.orders);
        all.addAll(c.store.serviceOrders);
        for (JsonObject o : all) {
            if (orderNo.equals(Store.str(o, "OrderNo")) && c.userId().equals(Store.str(o, "UserId"))) {
                return o;
            }
        }
        return null;
    }

    /**
     * The orders of ListOrderNoAmount ("OrderNo,Amount" entries joined by ';'): each an unpaid order of the
     * user's (3020 when unknown, 5029 when paid) of that amount, all together Amount (5047 otherwise).
     */
    private static List<JsonObject> checkoutOrders(Call c) {
        List<JsonObject> orders = new ArrayList<JsonObject>();
        long sum = 0;
        for (String entry : c.str("ListOrderNoAmount").split(";")) {
            String[] parts = entry.split(",");
            JsonObject o = parts.length == 2 ? order(c, parts[0].trim()) : null;
            if (o == null) {
                throw Call.fail("3020");
            }
            if (!Store.str(o, "Status").equals("A")) {
                throw Call.fail("5029");
            }
            long amount = PersonMoreCodes.cents(Store.str(o, "Amount"));
            if (PersonMoreCodes.cents(parts[1].trim()) != amount) {
                throw Call.fail("5047");
            }
            sum += amount;
            orders.add(o);
        }
        if (sum != PersonMoreCodes.cents(c.str("Amount"))) {
            throw Call.fail("5047");
        }
        return orders;
    }

    /** The login password (AuthType 1, Password the MD5 the login sends): 3008 when it is not the user's. */
    private static void checkPassword(Call c) {
        if (!c.str("AuthType").equals("1") || !c.str("Password").equalsIgnoreCase(Store.str(c.user(), "Password"))) {
            throw Call.fail("3008");
        }
    }

    /** A payment from the wallet is billing: checked like the others, then refused, so the orders stay unpaid. */
    private static void payByBalance(Call c) {
        checkoutOrders(c);
        checkPassword(c);
        throw Call.fail("3012");
    }

    /**
     * A payment request for the orders (UseBalance 1: the balance pays its part, DiffBalance the rest, with
     * the password): the plugin's order string (DataMessage) of a new transaction, kept in Store.checkouts.
     * Nothing pays it here, so the orders stay unpaid.
     */
    private static void payRequest(Call c, String way) {
        checkoutOrders(c);
        long amount = PersonMoreCodes.cents(c.str("Amount"));
        long due = amount;
        if (c.str("UseBalance").equals("1")) {
            checkPassword(c);
            due = amount - PersonMoreCodes.cents(balance(c));
            if (due <= 0 || PersonMoreCodes.cents(c.str("DiffBalance")) != due) {
                throw Call.fail("5047");
            }
        }
        String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%06d", Store.RANDOM.nextInt(1000000));
        JsonObject pay = new JsonObject();
        pay.addProperty("Tn", tn);
        pay.addProperty("UserId", c.userId());
        pay.addProperty("Way", way);
        pay.addProperty("ListOrderNoAmount", c.str("ListOrderNoAmount"));
        pay.addProperty("Amount", String.valueOf(amount));
        pay.addProperty("Due", String.valueOf(due));
        pay.addProperty("Status", "A");
        c.store.checkouts.add(pay);
        if (way.equals("GdUnionpay")) {
            String fields = "orderId=" + tn + "&txnAmt=" + due + "&tn=" + tn;
            c.put("DataMessage", fields + "&signMethod=MD5&signature=" + Store.md5(fields));
        } else {
            String fields = "out_trade_no=\"" + tn + "\"&subject=\"订单支付\"&total_fee=\"" + PersonMoreCodes.yuan(due) + "\"";
            c.put("DataMessage", fields + "&sign_type=\"MD5\"&sign=\"" + Store.md5(fields) + "\"");
        }
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw Call.fail("3020");
        }
    }
}
