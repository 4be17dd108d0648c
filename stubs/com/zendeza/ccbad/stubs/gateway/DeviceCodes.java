// Stand-in part: OBD adapter codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The right panel's adapters (records with the ObdDevice fields, all text): save (1058), connect
 * count (1060), list (1061), SN binding check (1073), phone info (1075), model and PID report (1076).
 * A user binds one adapter SN; an SN belongs to one user.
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
