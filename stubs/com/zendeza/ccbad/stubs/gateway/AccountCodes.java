// Stand-in part: account codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Start, login and account: register (1005) and password reset (1052) by SMS code, login (1006),
 * user check (1026), logout (1027), heartbeat (1129), push binding (1091) and the file-server
 * cookie (1095) that the upload server checks.
 */
final class AccountCodes {
    /** A verification code stays valid this long. */
    static final long VCODE_VALID_MS = 10 * 60 * 1000L;

    private AccountCodes() {
    }

    static void register() {
        Gateway.code("1005", false, c -> verification(c, true));
        Gateway.code("1052", false, c -> verification(c, false));
        Gateway.code("1006", false, AccountCodes::login);
        Gateway.code("1026", true, c -> userData(c, c.user()));
        Gateway.code("1027", false, c -> {
            Store.Session s = c.store.sessions.get(c.str("SessionId"));
            if (s != null && (c.str("UserId").isEmpty() || s.userId.equals(c.str("UserId")))) {
                c.store.sessions.remove(c.str("SessionId"));
                Gateway.log("LOGOUT " + s.userId);
            }
        });
        Gateway.code("1129", true, c -> c.store.sessions.get(c.str("SessionId")).lastHeartBeat = c.str("ReqDateTime"));
        Gateway.code("1091", true, c -> {
            JsonObject b = new JsonObject();
            for (String f : new String[] {"BdUserId", "BdChannelId", "DeviceType"}) {
                b.addProperty(f, c.str(f));
            }
            c.store.pushBindings.put(c.userId(), b);
        });
        Gateway.code("1095", true, c -> {
            String token = Store.randomHex(16);
            c.store.fsTokens.put(token, c.userId());
            c.put("FsSec", "uid=" + c.userId() + "#time=" + c.str("DateTime") + "#sec=" + token);
        });
    }

    /** Act S sends a new code (written to the log), V checks it, R checks it and registers or sets the password. */
    private static void verification(Call c, boolean isRegister) {
        String phone = c.str("PhoneNo");
        if (!phone.matches("1[0-9]{10}")) {
            throw Call.fail("3002");
        }
        JsonObject user = c.store.userByName(phone);
        if (isRegister && user != null) {
            throw Call.fail("3004");
        }
        if (!isRegister && user == null) {
            throw Call.fail("3007");
        }
        String key = c.code + ":" + phone;
        String act = c.str("Act");
        if (act.equals("S")) {
            String vcode = String.format("%06d", Store.RANDOM.nextInt(1000000));
            c.store.vcodes.put(key, new String[] {vcode, String.valueOf(System.currentTimeMillis())});
            Gateway.log("VCODE " + phone + " " + vcode + " (" + c.code + ")");
        } else if (act.equals("V") || act.equals("R")) {
            String[] sent = c.store.vcodes.get(key);
            if (sent == null || !sent[0].equals(c.str("Vcode"))
                    || System.currentTimeMillis() - Long.parseLong(sent[1]) > VCODE_VALID_MS) {
                throw Call.fail("3029");
            }
            if (act.equals("R")) {
                String password = c.str("Password");
                if (!password.matches("[0-9A-Fa-f]{32}")) {
                    throw Call.fail("3020");
                }
                if (isRegister) {
                    user = c.store.newUser(phone, password);
                } else {
                    user.addProperty("Password", password.toUpperCase());
                    c.store.endSessionsOf(Store.str(user, "UserId"));
                }
                c.store.vcodes.remove(key);
                c.put("UserId", Store.str(user, "UserId"));
            }
        } else {
            throw Call.fail("3020");
        }
    }

    /** UserName (user name or phone) and Password (MD5) give a new SessionId and the UserData fields. */
    private static void login(Call c) {
        String name = c.str("UserName");
        String password = c.str("Password");
        if (name.isEmpty() || password.isEmpty()) {
            throw Call.fail("3020");
        }
        JsonObject user = c.store.userByName(name);
        if (user == null) {
            throw Call.fail("3007");
        }
        if (!password.equalsIgnoreCase(Store.str(user, "Password"))) {
            throw Call.fail("3008");
        }
        c.put("SessionId", c.store.openSession(Store.str(user, "UserId")));
        userData(c, user);
    }

    /** The fields model.UserData reads, with MedalInfo built from data.json's Medals. */
    static void userData(Call c, JsonObject user) {
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (!e.getKey().equals("Password") && !e.getKey().equals("HasMedals")) {
                c.out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        JsonObject medals = c.store.ref.getAsJsonObject("Medals");
        String has = Store.str(user, "HasMedals");
        StringBuilder notGet = new StringBuilder();
        for (JsonElement m : medals.getAsJsonArray("List")) {
            if (!(',' + has + ',').contains(',' + m.getAsString() + ',')) {
                notGet.append(notGet.length() == 0 ? "" : ",").append(m.getAsString());
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("Dir", Store.str(medals, "Dir"));
        info.addProperty("HasGet", has);
        info.addProperty("NotGet", notGet.toString());
        c.out.add("MedalInfo", info);
    }
}
