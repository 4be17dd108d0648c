// Stand-in part: the traffic bureau's violation query site (tp.query.example), which the app's WebView
// query driver (ownerpay.newly.driver.QueryViolationDriver) reaches through an interface's script page.
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * The violation query site. GET /qv/&lt;InterfaceId&gt;.html is the script page (violation-query.html next
 * to this class) of each external query interface of data-ownerpay.json. POST /qv/search (form lpno,
 * engineNo, frameNo, vehicleType, city, page) answers one page of the car's records as HTML: body
 * data-state "ok" with data-page / data-pages and one table row per record, its fields as data-
 * attributes; or data-state "mismatch" when the engine or frame number is not the registered one. A
 * car the bureau has no record of gets an empty "ok" page. {@link #records} reads such a page back.
 */
final class ViolationBureau {
    /** The record fields the bureau's pages carry. */
    static final String[] FIELDS = {"PenaltyFileNo", "ViolationDateTime", "Province", "ViolationCity",
            "ViolationLocation", "ViolationDescription", "ViolationCode", "Point", "PenaltyAmount", "LateFee",
            "Surcharge", "PenaltyStatus", "PenaltyFileType", "ConfirmDate", "LateBeginDate", "LateEndDate"};

    private ViolationBureau() {
    }

    static boolean handles(Http h) {
        return h.path.startsWith("/qv/");
    }

    static void serve(Http h, Store store) throws IOException {
        if (h.path.equals("/qv/search") && h.method.equals("POST")) {
            String form = new String(h.body(null), StandardCharsets.UTF_8);
            String page;
            synchronized (store) {
                page = search(store, form);
            }
            Gateway.log("QV search " + Http.formValue(form, "lpno") + " page " + Http.formValue(form, "page"));
            h.reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (h.method.equals("GET") && isScriptPage(store, h.path)) {
            File dir = new File(System.getProperty("gateway.data", "stubs/com/zendeza/ccbad/stubs/gateway"));
            h.reply(200, "text/html;charset=UTF-8", Files.readAllBytes(new File(dir, "violation-query.html").toPath()));
        } else {
            Gateway.log(h.method + " " + h.header("Host") + h.path + " -> 404");
            h.reply(404, "text/plain;charset=UTF-8", new byte[0]);
        }
    }

    private static boolean isScriptPage(Store store, String path) {
        JsonObject interfaces = OwnerPayCodes.violationData(store).getAsJsonObject("Interfaces");
        for (String id : interfaces.keySet()) {
            String execution = Store.str(interfaces.getAsJsonObject(id), "Execution");
            if (!execution.isEmpty() && execution.endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    private static String search(Store store, String form) {
        JsonObject vehicle = OwnerPayCodes.bureauVehicle(store, Http.formValue(form, "lpno"));
        if (vehicle != null && OwnerPayCodes.mismatch(vehicle, Http.formValue(form, "engineNo"),
                Http.formValue(form, "frameNo")) != null) {
            return "<html><head><meta charset=\"utf-8\"></head><body data-state=\"mismatch\">"
                    + "<p>车辆信息与登记信息不符</p></body></html>";
        }
        String city = Http.formValue(form, "city");
        JsonArray found = new JsonArray();
        if (vehicle != null) {
            for (JsonElement e : vehicle.getAsJsonArray("Records")) {
                if (city.isEmpty() || city.equals(Store.str(e.getAsJsonObject(), "ViolationCity"))) {
                    found.add(e);
                }
            }
        }
        int size = OwnerPayCodes.violationData(store).get("PageSize").getAsInt();
        int pages = Math.max(1, (found.size() + size - 1) / size);
        int page = Math.min(Math.max(1, parseInt(Http.formValue(form, "page"))), pages);
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>违章查询结果</title></head>")
                .append("<body data-state=\"ok\" data-page=\"").append(page).append("\" data-pages=\"").append(pages)
                .append("\"><p>").append(escape(Http.formValue(form, "lpno"))).append(" 共").append(found.size())
                .append("条违章记录</p><table><tr><th>违章时间</th><th>违章城市</th><th>违章地点</th><th>违章行为</th>")
                .append("<th>扣分</th><th>罚款(分)</th></tr>");
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject r = found.get(i).getAsJsonObject();
            sb.append("<tr");
            for (String f : FIELDS) {
                sb.append(" data-").append(f.toLowerCase()).append("=\"").append(escape(Store.str(r, f))).append('"');
            }
            sb.append('>');
            for (String f : new String[] {"ViolationDateTime", "ViolationCity", "ViolationLocation", "ViolationDescription",
                    "Point", "PenaltyAmount"}) {
                sb.append("<td>").append(escape(Store.str(r, f))).append("</td>");
            }
            sb.append("</tr>");
        }
        return sb.append("</table></body></html>").toString();
    }

    /** A result page's state: "ok", "mismatch", or "" when the text is no page of this site. */
    static String state(String html) {
        return Jsoup.parse(html).body().attr("data-state");
    }

    /** The records of an "ok" result page (FIELDS, as text). */
    static JsonArray records(String html) {
        JsonArray records = new JsonArray();
        for (Element row : Jsoup.parse(html).select("tr[data-penaltyfileno]")) {
            JsonObject r = new JsonObject();
            for (String f : FIELDS) {
                r.addProperty(f, row.attr("data-" + f.toLowerCase()));
            }
            records.add(r);
        }
        return records;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
