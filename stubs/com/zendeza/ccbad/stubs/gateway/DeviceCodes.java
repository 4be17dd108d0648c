// Stand-in part: OBD adapter codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The right panel's adapters (records with the ObdDevice fields, all text): save (1058), connect
 * count (1060), list (1061), SN binding check (1073), phone info (1075), model and PID report (1076).
 * A user binds one adapter SN; an SN belongs to one user. The car reference data of data-obd.json:
 * brands (1055), series (1056), models (1057, 1059). Trips (MileageSnapshot records as the client
 * sent them): upload (1065), fetch (1066).
 */
final class DeviceCodes {
    private DeviceCodes() {
    }

    static void register() {
        Gateway.code("1058", true, DeviceCodes::save);
        Gateway.code("1060", true, c -> {
            JsonObject d = c.store.device(c.userId(), "ObdDeviceId", c.str("ObdDeviceId"));
            if (d == null) {
                throw Call.fail("3017");
            }
            d.addProperty("CsCount", c.str("CsCount"));
        });
        Gateway.code("1061", true, c -> {
            JsonArray info = new JsonArray();
            for (JsonObject d : c.store.devicesOf(c.userId())) {
                if (c.str("ObdDeviceId").isEmpty() || c.str("ObdDeviceId").equals(Store.str(d, "ObdDeviceId"))) {
                    info.add(d.deepCopy());
                }
            }
            c.out.add("Info", info);
        });
        Gateway.code("1073", true, c -> {
            String sn = c.str("ObdSn");
            c.put("CurUserBounded", otherSnOfUser(c, sn) ? "1" : "0");
            c.put("MatchUserList", join(otherUsersOfSn(c, sn)));
        });
        Gateway.code("1075", true, c -> {
            JsonObject info = new JsonObject();
            for (String f : new String[] {"DeviceId", "Factory", "Model", "System", "SystemVersion"}) {
                info.addProperty(f, c.str(f));
            }
            c.store.phoneInfos.put(c.userId() + ":" + c.str("DeviceId"), info);
        });
        Gateway.code("1076", true, c -> {
            JsonObject report = new JsonObject();
            report.addProperty("UserId", c.userId());
            for (String f : new String[] {"Brand", "Cls", "Gearbox", "Emission", "PlaceOfPro", "FactoryOfPro", "ModelInfo", "Sn", "Pids"}) {
                report.addProperty(f, c.str(f));
            }
            c.store.pidReports.add(report);
            JsonObject d = c.store.device(c.userId(), "ObdSn", c.str("Sn"));
            if (d != null) {
                for (String f : new String[] {"Brand", "Cls", "Gearbox", "Emission", "PlaceOfPro", "FactoryOfPro", "Pids"}) {
                    d.addProperty(f, c.str(f));
                }
                d.addProperty("Model", c.str("ModelInfo"));
            }
        });
        Gateway.code("1055", false, c -> c.out.add("BrandInfo", c.store.ref.getAsJsonObject("CarBrands").deepCopy()));
        Gateway.code("1056", false, c -> {
            JsonObject series = c.store.ref.getAsJsonObject("CarSeries").getAsJsonObject(c.str("Brand"));
            c.out.add("ClsInfo", series == null ? new JsonObject() : series.deepCopy());
        });
        Gateway.code("1057", false, DeviceCodes::models);
        Gateway.code("1059", false, c -> {
            JsonArray info = new JsonArray();
            for (JsonElement e : modelsOf(c)) {
                JsonObject m = e.getAsJsonObject();
                if (Store.str(m, "Emission").equals(c.str("Emission"))
                        && automatic(Store.str(m, "Gearbox")) == automatic(c.str("Gearbox"))) {
                    info.add(m.deepCopy());
                }
            }
            c.out.add("Info", info);
        });
        Gateway.code("1065", true, DeviceCodes::uploadTrips);
        Gateway.code("1066", true, DeviceCodes::trips);
    }

    /** The models of the request's Brand and Cls in data-obd.json (empty when unknown). */
    private static JsonArray modelsOf(Call c) {
        JsonObject ofBrand = c.store.ref.getAsJsonObject("CarModels").getAsJsonObject(c.str("Brand"));
        JsonArray models = ofBrand == null ? null : ofBrand.getAsJsonArray(c.str("Cls"));
        return models == null ? new JsonArray() : models;
    }

    private static boolean automatic(String gearbox) {
        return !gearbox.equals("手动");
    }

    /**
     * 1057: the series' models. The picture-list request (with PicSize, VC1024) gets them grouped by
     * emission, model name -> logo URL; the picker's request (BTCarModelActivity) gets the rows.
     */
    private static void models(Call c) {
        JsonArray rows = modelsOf(c);
        if (!c.in.has("PicSize")) {
            c.out.add("ModelInfo", rows.deepCopy());
            return;
        }
        JsonObject byEmission = new JsonObject();
        for (JsonElement e : rows) {
            JsonObject m = e.getAsJsonObject();
            String emission = Store.str(m, "Emission");
            if (!byEmission.has(emission)) {
                byEmission.add(emission, new JsonObject());
            }
            byEmission.getAsJsonObject(emission).addProperty(Store.str(m, "Model"), "");
        }
        c.out.add("ModelInfo", byEmission);
    }

    /** 1065: stores each trip of Info under the user, replacing one with its MaId; ChangeCount counts them. */
    private static void uploadTrips(Call c) {
        int changed = 0;
        for (JsonElement e : c.array("Info")) {
            JsonObject trip = e.getAsJsonObject().deepCopy();
            String maId = Store.str(trip, "MaId");
            if (maId.isEmpty()) {
                throw Call.fail("3020");
            }
            JsonObject old = trip(c, maId);
            if (old != null) {
                c.store.trips.remove(old);
            }
            trip.addProperty("UserId", c.userId());
            c.store.trips.add(trip);
            changed++;
        }
        c.put("ChangeCount", String.valueOf(changed));
    }

    /**
     * 1066 Action 5: the user's trips begun since BeginDate that the client lacks or holds in
     * another version (MaIdList and MaMd5List: MD5 of MaId&Remark&FcMark&AccltMark). Action 3: the
     * trips of DeviceId begun from BeginDate to EndDate (whole days).
     */
    private static void trips(Call c) throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        long from = day.parse(c.str("BeginDate")).getTime();
        long to = Long.MAX_VALUE;
        String action = c.str("Action");
        if (action.equals("3")) {
            to = day.parse(c.str("EndDate")).getTime() + 24 * 3600 * 1000L;
        } else if (!action.equals("5")) {
            throw Call.fail("3020");
        }
        List<String> ids = Arrays.asList(c.str("MaIdList").split(","));
        List<String> md5s = Arrays.asList(c.str("MaMd5List").split(","));
        JsonArray info = new JsonArray();
        for (JsonObject t : c.store.trips) {
            long begin = Long.parseLong(Store.str(t, "MaBeginTime"));
            if (!Store.str(t, "UserId").equals(c.userId()) || begin < from || begin >= to
                    || (action.equals("3") && !Store.str(t, "DeviceId").equals(c.str("DeviceId")))) {
                continue;
            }
            int known = ids.indexOf(Store.str(t, "MaId"));
            String md5 = Store.md5(Store.str(t, "MaId") + "&" + Store.str(t, "Remark") + "&" + Store.str(t, "FcMark")
                    + "&" + Store.str(t, "AccltMark"));
            if (action.equals("3") || known < 0 || known >= md5s.size() || !md5s.get(known).equalsIgnoreCase(md5)) {
                JsonObject copy = t.deepCopy();
                copy.remove("UserId");
                info.add(copy);
            }
        }
        c.out.add("Info", info);
    }

    private static JsonObject trip(Call c, String maId) {
        for (JsonObject t : c.store.trips) {
            if (Store.str(t, "UserId").equals(c.userId()) && Store.str(t, "MaId").equals(maId)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Act I adds the adapters of Info (reply Status 0; 1 when the user already bound another SN,
     * 2 when the SN is another user's). Act C finds each entry's adapter by ObdDeviceId, U and M by
     * ObdSn, and copies the entry's other fields onto it (3017 when not found).
     */
    private static void save(Call c) {
        String act = c.str("Act");
        for (JsonElement e : c.array("Info")) {
            JsonObject entry = e.getAsJsonObject();
            if (act.equals("I")) {
                String sn = Store.str(entry, "ObdSn");
                if (otherSnOfUser(c, sn)) {
                    c.put("Status", "1");
                    return;
                }
                if (!otherUsersOfSn(c, sn).isEmpty()) {
                    c.put("Status", "2");
                    return;
                }
                JsonObject d = c.store.device(c.userId(), "ObdDeviceId", Store.str(entry, "ObdDeviceId"));
                if (d == null) {
                    d = c.store.device(c.userId(), "ObdSn", sn);
                }
                if (d != null) {
                    c.store.devices.remove(d);
                }
                JsonObject added = copyText(entry, new JsonObject(), "");
                added.addProperty("UserId", c.userId());
                c.store.devices.add(added);
                c.put("Status", "0");
            } else if (act.equals("C") || act.equals("U") || act.equals("M")) {
                String key = act.equals("C") ? "ObdDeviceId" : "ObdSn";
                JsonObject d = c.store.device(c.userId(), key, Store.str(entry, key));
                if (d == null) {
                    throw Call.fail("3017");
                }
                copyText(entry, d, key);
            } else {
                throw Call.fail("3020");
            }
        }
    }

    /** Copies every field but skip (and UserId) as text. */
    private static JsonObject copyText(JsonObject from, JsonObject to, String skip) {
        for (Map.Entry<String, JsonElement> f : from.entrySet()) {
            if (!f.getKey().equals(skip) && !f.getKey().equals("UserId")) {
                to.addProperty(f.getKey(), Store.str(from, f.getKey()));
            }
        }
        return to;
    }

    /** Whether the signed-in user has an adapter with a non-empty SN other than sn. */
    private static boolean otherSnOfUser(Call c, String sn) {
        for (JsonObject d : c.store.devicesOf(c.userId())) {
            String own = Store.str(d, "ObdSn");
            if (!own.isEmpty() && !own.equals(sn)) {
                return true;
            }
        }
        return false;
    }

    /** User names of the other users with an adapter of that SN. */
    private static List<String> otherUsersOfSn(Call c, String sn) {
        List<String> names = new ArrayList<String>();
        for (JsonObject d : c.store.devices) {
            String owner = Store.str(d, "UserId");
            if (!sn.isEmpty() && sn.equals(Store.str(d, "ObdSn")) && !owner.equals(c.userId())) {
                names.add(Store.str(c.store.users.get(owner), "UserName"));
            }
        }
        return names;
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) {
            sb.append(sb.length() == 0 ? "" : ",").append(s);
        }
        return sb.toString();
    }
}
