// Stand-in part: "my cars" codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The user's cars, records with the fields of ownerpay.VehiclesInfos (all text): save (1011), list (1012),
 * delete (1131) and the annual inspection reminder (1045). The personal centre, the owner services and the
 * reminders all keep their cars here.
 */
final class CarCodes {
    /** The fields of a car as the client reads them (ownerpay.VehiclesInfos). */
    static final String[] FIELDS = {"VehicleInfoId", "VehicleType", "BuyCarDate", "EngineNo", "FrameNo",
        "LicensePlateColor", "LicensePlateNo", "NeedAnnualAuditRemind", "NeedTpRemind", "Tonnage", "VehicleOwnName",
        "Emission", "Purpose", "VtVehicleType", "VtSubVehicleType", "AtVehicleType", "Brand", "Cls", "Model",
        "RegistDate"};
    /** The vehicle-tax type: a main type sent with a value brings its sub type, emission and tonnage along. */
    static final String[] VT_GROUP = {"VtSubVehicleType", "Emission", "Tonnage"};

    private CarCodes() {
    }

    static void register() {
        Gateway.code("1011", true, CarCodes::save);
        Gateway.code("1012", true, c -> {
            JsonArray list = new JsonArray();
            for (JsonObject car : carsOf(c)) {
                if (c.str("VehicleInfoId").isEmpty() || c.str("VehicleInfoId").equals(Store.str(car, "VehicleInfoId"))) {
                    list.add(view(car));
                }
            }
            c.out.add("VehiclesInfos", list);
        });
        Gateway.code("1131", true, c -> {
            c.store.vehicles.remove(car(c, c.str("VehicleInfoId")));
            countCars(c);
        });
        Gateway.code("1045", true, CarCodes::annualAudit);
    }

    /**
     * VehicleInfos without a VehicleInfoId adds a car (a plate is needed, 3016; the user's plates are unique,
     * 3015), with one the user's car is updated (3017 when unknown): a field sent with a value replaces the
     * stored one, an empty one leaves it (the reminder screens send only what they change). NeedAnnalAuditRemind
     * is the reminder screens' name of NeedAnnualAuditRemind. Reply: VehicleInfoId.
     */
    private static void save(Call c) {
        JsonElement sent = c.in.get("VehicleInfos");
        if (sent == null || !sent.isJsonObject()) {
            throw Call.fail("3020");
        }
        JsonObject in = sent.getAsJsonObject();
        if (in.has("NeedAnnalAuditRemind") && !in.has("NeedAnnualAuditRemind")) {
            in.add("NeedAnnualAuditRemind", in.get("NeedAnnalAuditRemind"));
        }
        String id = Store.str(in, "VehicleInfoId");
        String plate = Store.str(in, "LicensePlateNo");
        JsonObject car;
        boolean added = id.isEmpty();
        if (added) {
            if (plate.isEmpty()) {
                throw Call.fail("3016");
            }
            car = new JsonObject();
            for (String f : FIELDS) {
                car.addProperty(f, "");
            }
            car.addProperty("VehicleInfoId", String.valueOf(c.store.nextPiMoreId++));
            car.addProperty("UserId", c.userId());
        } else {
            car = car(c, id);
        }
        JsonObject other = plate.isEmpty() ? null : carByPlate(c, plate);
        if (other != null && other != car) {
            throw Call.fail("3015");
        }
        boolean vtSent = !Store.str(in, "VtVehicleType").isEmpty();
        for (String f : FIELDS) {
            String v = Store.str(in, f);
            boolean group = vtSent && in.has(f) && Arrays.asList(VT_GROUP).contains(f);
            if (!f.equals("VehicleInfoId") && (!v.isEmpty() || group)) {
                car.addProperty(f, v);
            }
        }
        if (added) {
            c.store.vehicles.add(car);
            countCars(c);
            PersonMoreCodes.award(c, "AddCar", plate);
            PersonMoreCodes.message(c.store, c.userId(), "您已添加爱车" + plate + "，可在爱车管理中完善车辆信息。");
        }
        c.put("VehicleInfoId", Store.str(car, "VehicleInfoId"));
    }

    /**
     * The car VehicleId's next inspection date (NextAnnualAuditDate, yyyyMMdd) and the inspection stations of
     * its plate's province (CheckStations). Inspections fall on the anniversaries of the registration date
     * (RegistDate, else the first of BuyCarDate's month): every two years while the car is under six years
     * old, every year after; without either date NextAnnualAuditDate is empty.
     */
    private static void annualAudit(Call c) {
        JsonObject car = car(c, c.str("VehicleId"));
        String regist = Store.str(car, "RegistDate");
        String buy = Store.str(car, "BuyCarDate");
        String base = regist.length() == 8 ? regist : buy.length() == 6 ? buy + "01" : "";
        String next = "";
        if (!base.isEmpty()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            try {
                Calendar when = Calendar.getInstance();
                when.setTime(f.parse(base));
                Calendar today = Calendar.getInstance();
                int age = 0;
                while (!when.after(today)) {
                    int step = age < 6 ? 2 : 1;
                    when.add(Calendar.YEAR, step);
                    age += step;
                }
                next = f.format(when.getTime());
            } catch (ParseException e) {
                throw Call.fail("3020");
            }
        }
        c.put("NextAnnualAuditDate", next);
        String province = Store.str(car, "LicensePlateNo").isEmpty() ? "" : Store.str(car, "LicensePlateNo").substring(0, 1);
        JsonArray stations = new JsonArray();
        for (JsonElement e : c.store.ref.getAsJsonArray("PiMoreCheckStations")) {
            JsonObject s = e.getAsJsonObject();
            if (province.equals(Store.str(s, "Province"))) {
                JsonObject station = s.deepCopy();
                station.remove("Province");
                stations.add(station);
            }
        }
        c.out.add("CheckStations", stations);
    }

    static List<JsonObject> carsOf(Call c) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject car : c.store.vehicles) {
            if (c.userId().equals(Store.str(car, "UserId"))) {
                list.add(car);
            }
        }
        return list;
    }

    /** The user's car of that id; 3017 when there is none. */
    static JsonObject car(Call c, String id) {
        for (JsonObject car : carsOf(c)) {
            if (id.equals(Store.str(car, "VehicleInfoId"))) {
                return car;
            }
        }
        throw Call.fail("3017");
    }

    static JsonObject carByPlate(Call c, String plate) {
        for (JsonObject car : carsOf(c)) {
            if (plate.equals(Store.str(car, "LicensePlateNo"))) {
                return car;
            }
        }
        return null;
    }

    /** A car as the client reads it: every field, no UserId. */
    private static JsonObject view(JsonObject car) {
        JsonObject v = car.deepCopy();
        v.remove("UserId");
        return v;
    }

    /** The user's VechicleNum, which the login reply carries to the personal centre. */
    private static void countCars(Call c) {
        c.user().addProperty("VechicleNum", String.valueOf(carsOf(c).size()));
    }
}
