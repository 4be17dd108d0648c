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
    /** Trips (1065/1066): the MileageSnapshot fields as the client sent them, and UserId. */
    final List<JsonObject> trips = new ArrayList<JsonObject>();
    /** Fault scan reports (1083) by Id: the TroubleReport fields (Sn, TroubleCodeList, CheckTime) and UserId. */
    final Map<String, JsonObject> troubleReports = new HashMap<String, JsonObject>();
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
    /** 1097 feedback messages in the order they came: UserId, Version, Content, Sex, DrivingAge, Time. */
    final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
    /** 1074 analytics events (the Event fields and the sender's UserId) in the order they came. */
    final List<JsonObject> analyticsEvents = new ArrayList<JsonObject>();
    /** UserId -> shares reported by 1128. */
    final Map<String, Integer> shares = new HashMap<String, Integer>();
    /** Adapter SN -> maintenance records (MaintainData fields), 1062/1064/1090. */
    final Map<String, List<JsonObject>> maintainRecords = new HashMap<String, List<JsonObject>>();
    /** Adapter SN -> body-check alarms (MaintainAlarm fields) by AlarmItemId, 1069/1070. */
    final Map<String, Map<String, JsonObject>> maintainAlarms = new HashMap<String, Map<String, JsonObject>>();
    /** Remind Id -> reminder (Remind fields and UserId), 1081/1082. */
    final Map<String, JsonObject> reminds = new HashMap<String, JsonObject>();
    /** Adapter SN -> maintenance mode, "0" own schedule, "1" maker's (1084/1085). */
    final Map<String, String> maintainTypes = new HashMap<String, String>();
    /** Adapter SN -> maker's schedule setting {Sn, Type, BuyDate, Dma} (1086/1087/1090). */
    final Map<String, JsonObject> officialSettings = new HashMap<String, JsonObject>();
    /** Expense book: UserId -> the user's own categories (AccountCategory fields, Type "U"), 1098-1102. */
    final Map<String, List<JsonObject>> accountCategories = new HashMap<String, List<JsonObject>>();
    /** Expense book entries (Account fields: CatId, AiDate, Remark, AmtCny, E1Val; Id, UserId), 1099-1110. */
    final List<JsonObject> accountEntries = new ArrayList<JsonObject>();
    /** The next Id of an expense book category or entry. */
    int nextAccountBookId = 100001;
    /** Service-card orders (1141): OrderNo, UserId, ServiceId, ServiceName, BuyNum, Amount, Number, Months, UsedNum, Status A unpaid / B paid, CreateTime, PayTime, BeginDate, EndDate. */
    final List<JsonObject> serviceOrders = new ArrayList<JsonObject>();
    /** Live consume codes (1139): Code -> {OrderNo, UserId, Expires}. */
    final Map<String, JsonObject> consumeCodes = new HashMap<String, JsonObject>();
    /** Services consumed with a code (1140): UserId, OrderNo, MerchantId, MerchantName, ServiceName, ValidityTo, ConsumeTime. */
    final List<JsonObject> consumptions = new ArrayList<JsonObject>();
    /** Delivery addresses (1035/1036/1042), with the 1036 reply fields; Userid is the owner. */
    final List<JsonObject> addresses = new ArrayList<JsonObject>();
    /** Bank cards (1039/1040), with the 1039 reply fields and the owner's UserId. */
    final List<JsonObject> bankCards = new ArrayList<JsonObject>();
    /** My cars (1011/1012/1131/1045): the VehiclesInfos fields, all text, and UserId. */
    final List<JsonObject> vehicles = new ArrayList<JsonObject>();
    /**
     * Aggregate orders of every kind, listed by 1033 and their lines by 1034: UserId, OrderNo, MchId, Status
     * (A unpaid, B paid, C done), Amount (cents), Date (yyyyMMdd), Time (HHmmss), Desc (the plate in brackets),
     * LicensePlateNo, Lines (TpOrderList or VtOrderList entries with the client's field names).
     */
    final List<JsonObject> orders = new ArrayList<JsonObject>();
    /** Wallet records (1046/1127): Id, UserId, IEFlag (I/E), Amount and Balance (cents), Type, Desc, CreateDate. */
    final List<JsonObject> walletRecords = new ArrayList<JsonObject>();
    /** Recharge orders (1008/1068), never paid here: OrderNo, UserId, Way, Amount, Tn, Status. */
    final List<JsonObject> recharges = new ArrayList<JsonObject>();
    /** Withdrawal requests (1031): Id, UserId, Amount, Way, To, Status. */
    final List<JsonObject> withdrawals = new ArrayList<JsonObject>();
    /** Messages to one user (1126): Id, UserId, Dt (yyyyMMddHHmmss), Msg; notices to all are in data-pimore.json. */
    final List<JsonObject> messages = new ArrayList<JsonObject>();
    /** Points and coins earned (1124/1125): UserId, Kind (Point or Coin), Value, Text, Date (yyyyMMdd). */
    final List<JsonObject> awards = new ArrayList<JsonObject>();
    /** The next Id of a car, order, wallet record, withdrawal or message. */
    int nextPiMoreId = 1001;
    /** Violation query results (1017/1153) by "UserId:plate": the CitysTpsInfos that 1152 answers and 1018 orders from. */
    final Map<String, com.google.gson.JsonArray> violationResults = new HashMap<String, com.google.gson.JsonArray>();
    /** Violation query reports (1154): UserId, VehicleInfoId, InterfaceId, BeginTime, EndTime, Status. */
    final List<JsonObject> violationReports = new ArrayList<JsonObject>();
    /** Checkout payment requests (1023/1067), never paid here: Tn, UserId, Way, ListOrderNoAmount, Amount, Due, Status. */
    final List<JsonObject> checkouts = new ArrayList<JsonObject>();
    /** PhoneOsName -> the release published last (publishVersion); 1054 falls back to data.json's Version. */
    final Map<String, JsonObject> releases = new HashMap<String, JsonObject>();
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

    /** A user's trips uploaded by 1065 (copies). */
    public synchronized List<JsonObject> trips(String userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject t : trips) {
            if (userId.equals(str(t, "UserId"))) {
                list.add(t.deepCopy());
            }
        }
        return list;
    }

    /** A user's aggregate orders (Store.orders), oldest first (copies). */
    public synchronized List<JsonObject> orders(String userId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : orders) {
            if (userId.equals(str(o, "UserId"))) {
                list.add(o.deepCopy());
            }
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

    /** Money booked into a user's wallet from outside the app (a refund or a transfer by the back office). */
    public synchronized void credit(String userId, long cents, String desc) {
        PersonMoreCodes.book(this, userId, "I", cents, "转入", desc);
    }

    /** A medal of data.json's Medals list (its "n-id" entry) given to the user by the back office. */
    public synchronized void giveMedal(String userId, String entry) {
        JsonObject u = users.get(userId);
        u.addProperty("HasMedals", str(u, "HasMedals").isEmpty() ? entry : str(u, "HasMedals") + "," + entry);
    }

    /** An unpaid order (status A) placed for the user as the payment codes place them; returns its OrderNo. */
    public synchronized String placeOrder(String userId, String mchId, String plate, long cents, String desc,
            com.google.gson.JsonArray lines) {
        return PersonMoreCodes.placeOrder(this, userId, mchId, plate, cents, desc, lines);
    }

    /** Ends every session, as a server restart does: the next request of a signed-in client gets 1006. */
    public synchronized void endSessions() {
        sessions.clear();
    }

    /** The payment provider's notice that a service-card order was paid now (the app's checkout leaves it unpaid). */
    public synchronized void payServiceOrder(String orderNo) {
        ServiceCodes.pay(this, orderNo, new Date());
    }

    /** A merchant's scanner taking a consume code now: one use of its service, added to the buy history. */
    public synchronized void consumeServiceCode(String code, String merchantId) {
        ServiceCodes.consume(this, code, merchantId, new Date());
    }

    /**
     * Publishes a release of the app for a PhoneOsName: its APK and, when given, a bsdiff patch from the
     * release published before it, served as files with their MD5s; clients older than minUsable must update.
     */
    public synchronized void publishVersion(String os, String version, String minUsable, String changes,
            byte[] apk, byte[] patch) {
        InfoCodes.publish(this, os, version, minUsable, changes, apk, patch);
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
