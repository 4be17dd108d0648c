// Stand-in part: the data of the replacement for the app's servers (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's own in-memory data, plus the reference data loaded from data.json (ref). Gateway
 * runs every code while holding this object's lock; public methods lock it too, for tests.
 */
public final class Store {
    /** A session idle longer than this is gone (the client's heartbeat comes every 20 minutes). */
    static final long SESSION_IDLE_MS = 30 * 60 * 1000L;
    static final SecureRandom RANDOM = new SecureRandom();

    static final class Session {
        final String userId;
        long lastSeen = System.currentTimeMillis();
        String lastHeartBeat = "";

        Session(String userId) {
            this.userId = userId;
        }
    }

    /** A file the server hands out by URL path: uploads and reference files. */
    static final class Blob {
        final byte[] data;
        final String contentType;

        Blob(byte[] data, String contentType) {
            this.data = data;
            this.contentType = contentType;
        }
    }

    /** data.json. */
    public final JsonObject ref;
    /** UserId -> record: the UserData fields plus Password (the MD5 the client sends). */
    final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Set<String> jsessionIds = new HashSet<String>();
    /** "code:phone" -> {verification code, issue time}. */
    final Map<String, String[]> vcodes = new HashMap<String, String[]>();
    /** OBD adapters, each with the ObdDevice fields (all text) and its UserId. */
    final List<JsonObject> devices = new ArrayList<JsonObject>();
    /** 1076 reports: vehicle model and supported mode-1 PIDs per adapter SN. */
    final List<JsonObject> pidReports = new ArrayList<JsonObject>();
    /** UserId -> push binding (BdUserId, BdChannelId, DeviceType). */
    final Map<String, JsonObject> pushBindings = new HashMap<String, JsonObject>();
    /** "UserId:DeviceId" -> phone info (Factory, Model, System, SystemVersion). */
    final Map<String, JsonObject> phoneInfos = new HashMap<String, JsonObject>();
    /** FileKey -> {Url, Md5, LmTime} for 1092. */
    final Map<String, JsonObject> files = new HashMap<String, JsonObject>();
    /** URL path -> content, served by GET. */
    final Map<String, Blob> blobs = new HashMap<String, Blob>();
    /** File-server token (from 1095) -> UserId. */
    final Map<String, String> fsTokens = new HashMap<String, String>();
    /** Upload progressId -> {bytes read, total}. */
    final Map<String, long[]> progress = new HashMap<String, long[]>();
    /** Every stored upload: type, fileName, size, url, UserId. */
    final List<JsonObject> uploads = new ArrayList<JsonObject>();
    private int nextUserId = 10001;

    Store(JsonObject ref) {
        this.ref = ref;
    }

    // ---- for tests and the start ----

    /** The record of a user by UserId, user name or phone number (a copy), or null. */
    public synchronized JsonObject user(String idOrName) {
        JsonObject u = users.containsKey(idOrName) ? users.get(idOrName) : userByName(idOrName);
        return u == null ? null : u.deepCopy();
    }

    /** A user's OBD adapters (copies). */
    public synchronized List<JsonObject> devices(String userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject d : devicesOf(userId)) {
            list.add(d.deepCopy());
        }
        return list;
    }

    /** Every upload stored so far (copies). */
    public synchronized List<JsonObject> uploads() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject u : uploads) {
            list.add(u.deepCopy());
        }
        return list;
    }

    /** Ends every session, as a server restart does: the next request of a signed-in client gets 1006. */
    public synchronized void endSessions() {
        sessions.clear();
    }

    // ---- used by the codes ----

    JsonObject userByName(String name) {
        for (JsonObject u : users.values()) {
            if (name.equals(str(u, "UserName")) || name.equals(str(u, "PhoneNo"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject newUser(String phoneNo, String passwordMd5) {
        JsonObject u = new JsonObject();
        u.addProperty("UserId", String.valueOf(nextUserId++));
        u.addProperty("UserName", phoneNo);
        u.addProperty("PhoneNo", phoneNo);
        u.addProperty("Nick", "");
        u.addProperty("Lv", "1");
        u.addProperty("Point", "0");
        u.addProperty("Coin", "0");
        u.addProperty("Balance", "0");
        u.addProperty("UnReadMsgs", "0");
        u.addProperty("VechicleNum", "0");
        u.addProperty("PendingOrderNum", "0");
        u.addProperty("MyServiceNum", "0");
        u.addProperty("ObdUsedLength", "");
        u.addProperty("AvatarUrl", "");
        u.addProperty("RealName", "");
        u.addProperty("IdCardNo", "");
        u.addProperty("HasMedals", "");
        u.addProperty("Password", passwordMd5.toUpperCase());
        users.put(str(u, "UserId"), u);
        return u;
    }

    /** Opens a session for the user; the user's earlier sessions end (a later login squeezes them out). */
    String openSession(String userId) {
        endSessionsOf(userId);
        String id = randomHex(16);
        sessions.put(id, new Session(userId));
        return id;
    }

    void endSessionsOf(String userId) {
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
            if (it.next().userId.equals(userId)) {
                it.remove();
            }
        }
    }

    /** The live session of that id (touched), or null when unknown or idle too long. */
    Session session(String id) {
        Session s = sessions.get(id);
        long now = System.currentTimeMillis();
        if (s != null && now - s.lastSeen > SESSION_IDLE_MS) {
            sessions.remove(id);
            s = null;
        }
        if (s != null) {
            s.lastSeen = now;
        }
        return s;
    }

    List<JsonObject> devicesOf(String userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject d : devices) {
            if (userId.equals(str(d, "UserId"))) {
                list.add(d);
            }
        }
        return list;
    }

    /** The user's adapter whose field has that value, or null. */
    JsonObject device(String userId, String field, String value) {
        for (JsonObject d : devicesOf(userId)) {
            if (value.equals(str(d, field))) {
                return d;
            }
        }
        return null;
    }

    /** Stores a file under a URL path and returns its {Url, Md5, LmTime} description. */
    JsonObject putBlob(String host, String path, byte[] data, String contentType) {
        blobs.put(path, new Blob(data, contentType));
        JsonObject f = new JsonObject();
        f.addProperty("Url", "http://" + host + path);
        f.addProperty("Md5", md5(data));
        f.addProperty("LmTime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        return f;
    }

    // ---- helpers ----

    /** A field as text: "" when missing or null, objects and arrays as their JSON. */
    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }
}
