// Stand-in part: diagnostics codes of the replacement for the app's JSON gateway (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Diagnostics. Fault scan: the trouble groups (1078), the stored codes a scan read explained and
 * sorted into their groups (1079: every group, in order, with its "code:text" lines; a code's group
 * by the longest prefix of data-diag.json's TroubleGroupPrefixes, its text from TroubleCodeTexts,
 * else 未知故障), the scan reports (1083, TroubleReport fields, kept by Id). Trips uploaded by 1065:
 * a remark (1077) and the read marks of a new fuel or acceleration figure (1080, Type Fc or
 * Acclt); an unknown trip is 3020.
 */
final class DiagCodes {
    private DiagCodes() {
    }

    static void register() {
        Gateway.code("1077", true, c -> trip(c).addProperty("Remark", c.str("Remark")));
        Gateway.code("1078", true, c -> c.out.add("TroubleGroup", c.store.ref.getAsJsonArray("TroubleGroups").deepCopy()));
        Gateway.code("1079", true, DiagCodes::explain);
        Gateway.code("1080", true, c -> {
            String type = c.str("Type");
            if (!type.equals("Fc") && !type.equals("Acclt")) {
                throw Call.fail("3020");
            }
            trip(c).addProperty(type.equals("Fc") ? "FcMark" : "AccltMark", c.str("Mark"));
        });
        Gateway.code("1083", true, c -> {
            for (JsonElement e : c.array("Info")) {
                JsonObject report = e.getAsJsonObject().deepCopy();
                report.addProperty("UserId", c.userId());
                report.addProperty("UploadFlag", "1");
                c.store.troubleReports.put(Store.str(report, "Id"), report);
            }
        });
    }

    /** The user's uploaded trip of the request's MaId. */
    private static JsonObject trip(Call c) {
        for (JsonObject t : c.store.trips) {
            if (c.userId().equals(Store.str(t, "UserId")) && c.str("MaId").equals(Store.str(t, "MaId"))) {
                return t;
            }
        }
        throw Call.fail("3020");
    }

    /** 1079: TroubleCodeList "P0133,C0035" -> TroubleInfo [{name: group, info: ["P0133:text", ...]}, ...]. */
    private static void explain(Call c) {
        JsonObject prefixes = c.store.ref.getAsJsonObject("TroubleGroupPrefixes");
        JsonObject texts = c.store.ref.getAsJsonObject("TroubleCodeTexts");
        Map<String, JsonArray> byGroup = new LinkedHashMap<String, JsonArray>();
        for (JsonElement g : c.store.ref.getAsJsonArray("TroubleGroups")) {
            byGroup.put(g.getAsString(), new JsonArray());
        }
        for (String code : c.str("TroubleCodeList").split(",")) {
            code = code.trim().toUpperCase();
            if (code.isEmpty()) {
                continue;
            }
            String group = null;
            for (int n = code.length(); n > 0 && group == null; n--) {
                group = prefixes.has(code.substring(0, n)) ? Store.str(prefixes, code.substring(0, n)) : null;
            }
            JsonArray lines = byGroup.get(group);
            if (lines == null) {
                throw Call.fail("3020");
            }
            lines.add(code + ":" + (texts.has(code) ? Store.str(texts, code) : "未知故障"));
        }
        JsonArray info = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byGroup.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("name", e.getKey());
            item.add("info", e.getValue());
            info.add(item);
        }
        c.out.add("TroubleInfo", info);
    }
}
