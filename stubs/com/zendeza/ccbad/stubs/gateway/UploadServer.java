// Stand-in part: the upload server (upload-server.example:80) of the replacement for the app's
// servers (see Gateway), as uploadpic/UploadFile, UploadFileHttp and CheckUploadFileHttp use it.
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * POST /uploadFile (logs, type normal/crash) and /upload (pictures, type certificate):
 * ?progressId=ID, Cookie secInfos=<1095's FsSec with '#' as '&'>, a multipart/form-data body with
 * fields type, browserVer, domain, keepFileName and the file part "photo". The reply is an HTML page
 * with &lt;input id="fs_status" value="200"&gt; and a second input whose value is the stored file's
 * URL (or, when fs_status is not 200, the error). GET or POST /uploadProgress?progressId=ID answers
 * {"status":"200","re":{"progress":"0".."100"}} while the upload of that id is known, else status 404.
 */
final class UploadServer {
    static final String HOST = "upload-server.example";

    private UploadServer() {
    }

    static boolean handles(Http h) {
        return h.path.equals("/uploadFile") || h.path.equals("/upload") || h.path.equals("/uploadProgress");
    }

    static void serve(Http h, Store store) throws IOException {
        if (h.path.equals("/uploadProgress")) {
            progress(h, store);
        } else if (!h.method.equals("POST")) {
            h.reply(405, "text/plain;charset=UTF-8", new byte[0]);
        } else {
            upload(h, store);
        }
    }

    private static void progress(Http h, Store store) throws IOException {
        String id = h.param("progressId");
        if (id.isEmpty() && h.method.equals("POST")) {
            id = Http.formValue(new String(h.body(null), StandardCharsets.UTF_8), "progressId");
        }
        long[] p;
        synchronized (store) {
            p = store.progress.get(id);
        }
        JsonObject reply = new JsonObject();
        JsonObject re = new JsonObject();
        if (p == null) {
            reply.addProperty("status", "404");
        } else {
            long percent;
            synchronized (p) {
                percent = p[1] <= 0 ? 0 : Math.min(100, p[0] * 100 / p[1]);
            }
            reply.addProperty("status", "200");
            re.addProperty("progressId", id);
            re.addProperty("progress", String.valueOf(percent));
        }
        reply.add("re", re);
        h.reply(200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void upload(Http h, Store store) throws IOException {
        String id = h.param("progressId");
        long[] p = {0, h.contentLength()};
        if (!id.isEmpty()) {
            synchronized (store) {
                store.progress.put(id, p);
            }
        }
        byte[] body = h.body(p);
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        Map<String, String> fileInfo = new HashMap<String, String>();
        String status;
        String result;
        String userId;
        synchronized (store) {
            userId = store.fsTokens.get(param(h.cookie("secInfos"), "sec"));
        }
        if (userId == null) {
            status = "403";
            result = "invalid secInfos";
        } else if (!multipart(body, boundary(h.header("Content-Type")), fields, fileInfo) || !fields.containsKey("photo")) {
            status = "400";
            result = "no file part";
        } else {
            String type = text(fields, "type");
            String name = fileInfo.get("filename");
            String stored = "1".equals(text(fields, "keepFileName")) || name.lastIndexOf('.') < 0
                    ? name : Store.randomHex(8) + name.substring(name.lastIndexOf('.'));
            String path = "/files/" + type + "/" + userId + "/" + stored;
            byte[] data = fields.get("photo");
            JsonObject record;
            synchronized (store) {
                record = store.putBlob(HOST, path, data, fileInfo.get("contentType"));
                record.addProperty("type", type);
                record.addProperty("route", h.path);
                record.addProperty("fileName", name);
                record.addProperty("size", data.length);
                record.addProperty("UserId", userId);
                store.uploads.add(record);
            }
            status = "200";
            result = Store.str(record, "Url");
        }
        synchronized (p) {
            p[1] = Math.max(p[0], 1);
            p[0] = p[1];
        }
        Gateway.log("UPLOAD " + h.path + " progressId=" + id + " user=" + userId + " -> " + status + " " + result);
        String page = "<html><body><input type=\"hidden\" id=\"fs_status\" value=\"" + status + "\"/>"
                + "<input type=\"hidden\" id=\"fs_result\" value=\"" + result + "\"/></body></html>";
        h.reply(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** name's value inside a value made of name=value pairs joined by '&'. */
    private static String param(String pairs, String name) {
        for (String pair : pairs.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.startsWith("boundary=")) {
                return p.substring(9).replace("\"", "");
            }
        }
        return "";
    }

    private static String text(Map<String, byte[]> fields, String name) {
        byte[] v = fields.get(name);
        return v == null ? "" : new String(v, StandardCharsets.UTF_8).trim();
    }

    /** Splits a multipart/form-data body into fields (name -> bytes); the file part's filename and type go to fileInfo. */
    private static boolean multipart(byte[] body, String boundary, Map<String, byte[]> fields, Map<String, String> fileInfo) {
        if (boundary.isEmpty()) {
            return false;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                return false;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            fields.put(name, Arrays.copyOfRange(body, headEnd + 4, next));
            if (head.contains("filename=")) {
                fileInfo.put("filename", attribute(head, "filename"));
                String type = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                fileInfo.put("contentType", type);
            }
            pos = next + 2;
        }
        return true;
    }

    private static String attribute(String head, String name) {
        String key = " " + name + "=\"";
        int at = head.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = head.indexOf(key);
        }
        return at < 0 ? "" : head.substring(at + key.length(), head.indexOf('"', at + key.length()));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
