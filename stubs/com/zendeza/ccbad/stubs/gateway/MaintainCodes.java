// Stand-in part: maintenance codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maintenance, per adapter SN of the signed-in user (3017 for an SN the user has not bound). Own schedule: records with the MaintainData fields (the open one
 * MntFlag 0, finished ones 1) saved (1062) and read (1064); body-check alarms with the MaintainAlarm
 * fields read (1069) and saved (1070); reminders with the Remind fields read (1081) and saved
 * (1082). Maker's schedule: the mode (1084 with the vehicle data state, 1085), the setting with the
 * Type (0 by mileage, 1 by date, 2 not set), BuyDate (yyyyMMdd) and Dma fields (1086, 1087), the
 * maker's items (1088) and periods (1089) from data-maintain.json, and the mileage driven (1090).
 * Every field is text, as the client's serializer needs.
 */
final class MaintainCodes {
    private MaintainCodes() {
    }

    static void register() {
        Gateway.code("1062", true, MaintainCodes::saveRecord);
        Gateway.code("1064", true, c -> {
            JsonArray info = new JsonArray();
            List<JsonObject> records = records(c, adapter(c, c.str("Sn")));
            JsonObject open = open(records);
            if (open != null) {
                info.add(open.deepCopy());
            }
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i) != open) {
                    info.add(records.get(i).deepCopy());
                }
            }
            c.out.add("Info", info);
            c.put("OfficialFlag", schedule(c, adapter(c, c.str("Sn"))) == null ? "0" : "1");
        });
        Gateway.code("1069", true, c -> {
            List<String> wanted = Arrays.asList(c.str("AlarmItemId").split(","));
            JsonArray info = new JsonArray();
            for (JsonObject a : alarms(c, adapter(c, c.str("Sn"))).values()) {
                if (wanted.contains(Store.str(a, "AlarmItemId"))) {
                    info.add(a.deepCopy());
                }
            }
            c.out.add("Info", info);
        });
        Gateway.code("1070", true, c -> {
            Map<String, JsonObject> alarms = alarms(c, adapter(c, c.str("Sn")));
            JsonObject held = alarms.get(c.str("AlarmItemId"));
            if (held != null && !Store.str(held, "Id").equals(c.str("Id"))) {
                c.put("Status", "1");
                c.out.add("Info", held.deepCopy());
                return;
            }
            alarms.put(c.str("AlarmItemId"), text(c.in, new JsonObject(), "Id", "Sn", "AlarmItemId", "CondClass",
                    "CondMilleage", "CondDate"));
            c.put("Status", "0");
        });
        Gateway.code("1081", true, c -> {
            JsonArray info = new JsonArray();
            for (JsonObject r : c.store.reminds.values()) {
                if (c.userId().equals(Store.str(r, "UserId")) && (c.str("Id").isEmpty() || c.str("Id").equals(Store.str(r, "Id")))) {
                    info.add(text(r, new JsonObject(), REMIND_FIELDS));
                }
            }
            c.out.add("Info", info);
        });
        Gateway.code("1082", true, c -> {
            JsonObject in = c.in.getAsJsonObject("Info");
            if (in == null || c.store.device(c.userId(), "ObdDeviceId", Store.str(in, "DeviceId")) == null) {
                throw Call.fail("3020");
            }
            for (Iterator<JsonObject> it = c.store.reminds.values().iterator(); it.hasNext();) {
                JsonObject r = it.next();
                if (Store.str(r, "DeviceId").equals(Store.str(in, "DeviceId"))
                        && Store.str(r, "Business").equals(Store.str(in, "Business"))) {
                    it.remove();
                }
            }
            JsonObject r = text(in, new JsonObject(), REMIND_FIELDS);
            r.addProperty("UserId", c.userId());
            c.store.reminds.put(Store.str(in, "Id"), r);
        });
        Gateway.code("1084", true, c -> {
            JsonObject device = adapter(c, c.str("Sn"));
            String type = c.store.maintainTypes.containsKey(c.str("Sn")) ? c.store.maintainTypes.get(c.str("Sn")) : "0";
            if (Store.str(device, "PlaceOfPro").isEmpty() || Store.str(device, "Model").isEmpty()) {
                c.put("Status", "0");
            } else if (schedule(c, device) != null) {
                c.put("Status", "1");
            } else {
                c.put("Status", "2");
                type = "0";
            }
            c.put("Type", type);
        });
        Gateway.code("1085", true, c -> {
            String type = c.str("Type");
            if (!type.equals("0") && !(type.equals("1") && schedule(c, adapter(c, c.str("Sn"))) != null)) {
                throw Call.fail("3020");
            }
            c.store.maintainTypes.put(c.str("Sn"), type);
        });
        Gateway.code("1086", true, c -> {
            JsonObject device = adapter(c, c.str("Sn"));
            JsonObject s = c.store.officialSettings.get(c.str("Sn"));
            if (s == null) {
                s = new JsonObject();
                s.addProperty("Sn", c.str("Sn"));
                s.addProperty("Type", "2");
                s.addProperty("BuyDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
                JsonObject open = open(records(c, device));
                s.addProperty("Dma", open == null ? "0" : Store.str(open, "Dma"));
            }
            c.out.add("Info", s.deepCopy());
        });
        Gateway.code("1087", true, c -> {
            adapter(c, c.str("Sn"));
            JsonObject in = c.in.getAsJsonObject("Info");
            String type = Store.str(in, "Type");
            if ((!type.equals("0") && !type.equals("1")) || Store.str(in, "BuyDate").length() != 8) {
                throw Call.fail("3020");
            }
            JsonObject s = text(in, new JsonObject(), "Type", "BuyDate", "Dma");
            s.addProperty("Sn", c.str("Sn"));
            c.store.officialSettings.put(c.str("Sn"), s);
        });
        Gateway.code("1088", true, c -> c.out.add("Info", c.store.ref.getAsJsonArray("MaintainItems").deepCopy()));
        Gateway.code("1089", true, c -> {
            JsonArray info = new JsonArray();
            JsonObject schedule = schedule(c, adapter(c, c.str("Sn")));
            if (schedule != null) {
                for (JsonElement e : schedule.getAsJsonArray("Periods")) {
                    JsonObject p = text(e.getAsJsonObject(), new JsonObject(), "Index", "Mileage", "Month", "Items");
                    p.addProperty("Sn", c.str("Sn"));
                    info.add(p);
                }
            }
            c.out.add("Info", info);
        });
        Gateway.code("1090", true, c -> {
            BigDecimal newMa = new BigDecimal(c.str("NewMa"));
            JsonObject open = open(records(c, adapter(c, c.str("Sn"))));
            JsonObject s = c.store.officialSettings.get(c.str("Sn"));
            for (JsonObject o : new JsonObject[] {open, s}) {
                if (o != null) {
                    o.addProperty("Dma", new BigDecimal(Store.str(o, "Dma")).add(newMa).toPlainString());
                }
            }
        });
    }

    private static final String[] RECORD_FIELDS = {"MntId", "Lpno", "Dma", "LmMa", "InitMa", "InitTime", "LuTime",
        "MntFlag", "Sn", "PeriodMa", "PeriodMonth"};
    private static final String[] REMIND_FIELDS = {"Id", "DeviceId", "Business", "Flag", "Count", "Setting", "UploadFlag"};

    /**
     * With Action (I set-up, M reset, C maintained) and one Info record: Status 0 when it applies to
     * the SN's open record, else Status 1 with the open record another phone made (I when one is
     * open, M and C when the open one has another MntId). C closes the open record (MntFlag 1, LuTime
     * now) and opens a new one from Info, which the reply's Info carries. Without Action (the upload
     * task), Info is a list of records stored as they are; ChangeCount tells how many.
     */
    private static void saveRecord(Call c) {
        if (c.str("Action").isEmpty()) {
            int count = 0;
            for (JsonElement e : c.array("Info")) {
                JsonObject in = e.getAsJsonObject();
                List<JsonObject> records = records(c, adapter(c, Store.str(in, "Sn")));
                for (Iterator<JsonObject> it = records.iterator(); it.hasNext();) {
                    if (Store.str(it.next(), "MntId").equals(Store.str(in, "MntId"))) {
                        it.remove();
                    }
                }
                records.add(text(in, new JsonObject(), RECORD_FIELDS));
                count++;
            }
            c.put("ChangeCount", String.valueOf(count));
            return;
        }
        String action = c.str("Action");
        JsonObject in = c.in.getAsJsonObject("Info");
        if (in == null || !Arrays.asList("I", "M", "C").contains(action)) {
            throw Call.fail("3020");
        }
        List<JsonObject> records = records(c, adapter(c, Store.str(in, "Sn")));
        JsonObject open = open(records);
        if (open != null && (action.equals("I") || !Store.str(open, "MntId").equals(Store.str(in, "MntId")))) {
            c.put("Status", "1");
            c.out.add("Info", open.deepCopy());
            return;
        }
        JsonObject record = text(in, new JsonObject(), RECORD_FIELDS);
        record.addProperty("MntFlag", "0");
        if (action.equals("C")) {
            if (open != null) {
                open.addProperty("MntFlag", "1");
                open.addProperty("LuTime", String.valueOf(System.currentTimeMillis()));
            }
            record.addProperty("MntId", Store.randomHex(8));
            c.out.add("Info", record.deepCopy());
        } else if (open != null) {
            records.remove(open);
        }
        records.add(record);
        c.put("Status", "0");
    }

    /** The adapter's records, oldest first (created on first use). */
    private static List<JsonObject> records(Call c, JsonObject adapter) {
        String sn = Store.str(adapter, "ObdSn");
        List<JsonObject> list = c.store.maintainRecords.get(sn);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            c.store.maintainRecords.put(sn, list);
        }
        return list;
    }

    private static JsonObject open(List<JsonObject> records) {
        for (JsonObject r : records) {
            if (Store.str(r, "MntFlag").equals("0")) {
                return r;
            }
        }
        return null;
    }

    /** The adapter's body-check alarms by AlarmItemId (created on first use). */
    private static Map<String, JsonObject> alarms(Call c, JsonObject adapter) {
        String sn = Store.str(adapter, "ObdSn");
        Map<String, JsonObject> map = c.store.maintainAlarms.get(sn);
        if (map == null) {
            map = new HashMap<String, JsonObject>();
            c.store.maintainAlarms.put(sn, map);
        }
        return map;
    }

    /** The signed-in user's adapter with that SN; 3017 when the user has none. */
    private static JsonObject adapter(Call c, String sn) {
        JsonObject d = sn.isEmpty() ? null : c.store.device(c.userId(), "ObdSn", sn);
        if (d == null) {
            throw Call.fail("3017");
        }
        return d;
    }

    /** The maker's schedule (data-maintain.json's MaintainSchedules) for the adapter's brand and series, or null. */
    private static JsonObject schedule(Call c, JsonObject adapter) {
        for (JsonElement e : c.store.ref.getAsJsonArray("MaintainSchedules")) {
            JsonObject s = e.getAsJsonObject();
            if (Store.str(s, "Brand").equals(Store.str(adapter, "Brand")) && Store.str(s, "Cls").equals(Store.str(adapter, "Cls"))) {
                return s;
            }
        }
        return null;
    }

    /** Copies the named fields as text. */
    private static JsonObject text(JsonObject from, JsonObject to, String... fields) {
        for (String f : fields) {
            to.addProperty(f, Store.str(from, f));
        }
        return to;
    }
}
