// Stand-in part: reference-data codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * Answers from data.json: app version check (1054, also over the releases publishVersion adds), cloud file
 * version (1092, over the files data.json lists and those later codes record), ads (1096) and oil prices (1106);
 * the app's analytics events (1074) are kept.
 */
final class InfoCodes {
    private InfoCodes() {
    }

    static void register() {
        Gateway.code("1054", false, InfoCodes::version);
        Gateway.code("1092", false, InfoCodes::fileVersion);
        Gateway.code("1074", false, c -> {
            for (JsonElement e : c.array("Events")) {
                JsonObject event = e.getAsJsonObject().deepCopy();
                event.addProperty("UserId", c.str("UserId"));
                c.store.analyticsEvents.add(event);
            }
        });
        Gateway.code("1096", false, c -> {
            JsonObject ads = c.store.ref.getAsJsonObject("Ads");
            StringBuilder list = new StringBuilder("host=").append(Store.str(ads, "Host"));
            int i = 0;
            for (JsonElement e : ads.getAsJsonArray("List")) {
                JsonObject ad = e.getAsJsonObject();
                list.append('\n').append("ad").append(++i).append('=').append(Store.str(ad, "Image")).append(',')
                        .append(Store.str(ad, "Skip")).append(',').append(Store.str(ad, "Title")).append(',')
                        .append(Store.str(ad, "Description"));
            }
            c.put("AdList", list.toString());
        });
        Gateway.code("1106", false, c -> {
            JsonObject found = null;
            int best = -1;
            for (JsonElement e : c.store.ref.getAsJsonArray("OilPrices")) {
                JsonObject p = e.getAsJsonObject();
                String province = Store.str(p, "Province");
                String city = Store.str(p, "City");
                // the city's entry beats the province's, which beats the default (empty Province)
                int score = province.isEmpty() ? 0 : !province.equals(c.str("ProvinceName")) ? -1
                        : city.isEmpty() ? 1 : city.equals(c.str("CityName")) ? 2 : -1;
                if (score > best) {
                    best = score;
                    found = p;
                }
            }
            if (found == null) {
                throw Call.fail("3020");
            }
            c.put("OilPrice", found.getAsJsonObject("Price").toString());
        });
    }

    /**
     * Version (the client's) against the release of its PhoneOsName (the one published last, else data.json's
     * Version.<PhoneOsName>): Useable 2 newest, 1 newer one offered, 0 must update. Patch is always there
     * (the client reads it): the release's patch when it starts from the client's version, else empty fields.
     */
    private static void version(Call c) {
        String os = c.str("PhoneOsName");
        JsonObject v = c.store.releases.containsKey(os) ? c.store.releases.get(os)
                : c.store.ref.getAsJsonObject("Version").getAsJsonObject(os);
        if (v == null) {
            throw Call.fail("3020");
        }
        String local = c.str("Version");
        String useable = compare(local, Store.str(v, "Version")) >= 0 ? "2"
                : compare(local, Store.str(v, "MinUsable")) < 0 ? "0" : "1";
        c.put("Useable", useable);
        for (String f : new String[] {"Version", "FileUrl", "FileSize", "FileMd5", "Alert", "PublishDate"}) {
            c.put(f, Store.str(v, f));
        }
        c.put("ChangeContent", v.get("ChangeContent").toString());
        JsonObject p = v.getAsJsonObject("Patch");
        boolean fits = p != null && compare(local, Store.str(p, "From")) == 0;
        JsonObject patch = new JsonObject();
        for (String f : new String[] {"FileUrl", "FileSize", "FileMd5"}) {
            patch.addProperty(f, fits ? Store.str(p, f) : "");
        }
        c.out.add("Patch", patch);
    }

    /** See Store.publishVersion: files under FileHost's /app/<os>/<version>/, sizes in MB as the client shows them. */
    static void publish(Store store, String os, String version, String minUsable, String changes, byte[] apk,
            byte[] patch) {
        JsonObject before = store.releases.containsKey(os) ? store.releases.get(os)
                : store.ref.getAsJsonObject("Version").getAsJsonObject(os);
        String host = Store.str(store.ref, "FileHost");
        String dir = "/app/" + os + "/" + version + "/";
        JsonObject v = new JsonObject();
        v.addProperty("Version", version);
        v.addProperty("MinUsable", minUsable);
        JsonObject file = store.putBlob(host, dir + "zcb.apk", apk, "application/vnd.android.package-archive");
        v.addProperty("FileUrl", Store.str(file, "Url"));
        v.addProperty("FileSize", megabytes(apk.length));
        v.addProperty("FileMd5", Store.str(file, "Md5"));
        v.addProperty("Alert", "发现新版本" + version);
        v.addProperty("PublishDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        JsonObject change = new JsonObject();
        change.addProperty("ti", version);
        change.addProperty("co", changes);
        JsonArray list = new JsonArray();
        list.add(change);
        v.add("ChangeContent", list);
        if (patch != null) {
            JsonObject f = store.putBlob(host, dir + "zcb.patch", patch, "application/octet-stream");
            JsonObject p = new JsonObject();
            p.addProperty("From", Store.str(before, "Version"));
            p.addProperty("FileUrl", Store.str(f, "Url"));
            p.addProperty("FileSize", megabytes(patch.length));
            p.addProperty("FileMd5", Store.str(f, "Md5"));
            v.add("Patch", p);
        }
        store.releases.put(os, v);
    }

    private static String megabytes(int bytes) {
        return String.format(Locale.ROOT, "%.2f", bytes / 1048576.0);
    }

    /** FileKey's file: Status 2 unknown; else 1 when newer than the client's (Mode 0 Md5 differs, 1 LmTime later, 2 both), 0 otherwise; Url. */
    private static void fileVersion(Call c) {
        JsonObject f = c.store.files.get(c.str("FileKey"));
        if (f == null) {
            c.put("Status", "2");
            c.put("Url", "");
            return;
        }
        boolean md5Differs = !Store.str(f, "Md5").equalsIgnoreCase(c.str("Md5"));
        boolean later = Store.str(f, "LmTime").compareTo(c.str("LmTime")) > 0;
        String mode = c.str("Mode");
        boolean newer;
        if (mode.equals("0")) {
            newer = md5Differs;
        } else if (mode.equals("1")) {
            newer = later;
        } else if (mode.equals("2")) {
            newer = md5Differs && later;
        } else {
            throw Call.fail("3020");
        }
        c.put("Status", newer ? "1" : "0");
        c.put("Url", Store.str(f, "Url"));
    }

    /** Serves data.json's Files (Text or Base64 content) under FileHost; those with a FileKey are known to 1092. */
    static void seedFiles(Store store) {
        String host = Store.str(store.ref, "FileHost");
        for (JsonElement e : store.ref.getAsJsonArray("Files")) {
            JsonObject f = e.getAsJsonObject();
            byte[] data = f.has("Base64") ? Base64.getDecoder().decode(Store.str(f, "Base64"))
                    : Store.str(f, "Text").getBytes(StandardCharsets.UTF_8);
            JsonObject described = store.putBlob(host, Store.str(f, "Path"), data, Store.str(f, "ContentType"));
            if (f.has("FileKey")) {
                store.files.put(Store.str(f, "FileKey"), described);
            }
        }
    }

    /** Compares dotted version numbers ("1.10" > "1.9"); non-digits separate parts. */
    static int compare(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
