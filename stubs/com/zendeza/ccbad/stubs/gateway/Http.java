// Stand-in part: the HTTP/1.1 layer of the replacement for the app's servers (see Gateway).
package com.zendeza.ccbad.stubs.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One HTTP/1.1 request read from a connection, and its reply. Written over plain sockets rather than
 * com.sun.net.httpserver because that server rewrites header names to "Content-length" and
 * "Set-cookie", while util/SocketUtil matches "Content-Length" and "Set-Cookie" case-sensitively and
 * would read no body.
 */
final class Http {
    final String method;
    final String path;
    final String query;
    /** Header names in lower case. */
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final InputStream in;
    private final OutputStream out;
    private boolean bodyRead;

    private Http(String method, String target, InputStream in, OutputStream out) {
        this.method = method;
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.query = q < 0 ? "" : target.substring(q + 1);
        this.in = in;
        this.out = out;
    }

    /** Reads the request line and headers; null when the peer closed the connection. */
    static Http read(InputStream in, OutputStream out) throws IOException {
        String line = line(in);
        while (line != null && line.isEmpty()) {
            line = line(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        Http h = new Http(parts[0], parts[1], in, out);
        while ((line = line(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                // A header sent twice keeps only its last value here, whereas HTTP/1.1 treats
                // repeated field lines as one combined field, so a second Cookie line replaces the
                // first.
                h.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return h;
    }

    String header(String name) {
        String v = headers.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }

    /** The value of one cookie of the Cookie header (everything after "name=" up to ';'), or "". */
    String cookie(String name) {
        for (String part : header("Cookie").split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return "";
    }

    /** A parameter of the query string, URL-decoded, or "". */
    String param(String name) {
        return formValue(query, name);
    }

    long contentLength() {
        String v = header("Content-Length");
        return v.isEmpty() ? -1 : Long.parseLong(v);
    }

    /**
     * Reads the whole body (Content-Length or chunked). progress, when given, is {read, total}
     * and is updated under its own lock as bytes arrive (total -1 while unknown).
     */
    byte[] body(long[] progress) throws IOException {
        bodyRead = true;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Only a Transfer-Encoding of exactly "chunked" is decoded here, whereas under HTTP/1.1 a
        // list such as "gzip, chunked" also ends in chunked framing; such a body is read by
        // Content-Length instead.
        if (header("Transfer-Encoding").equalsIgnoreCase("chunked")) {
            while (true) {
                String size = line(in);
                if (size == null) {
                    throw new IOException("chunked body cut short");
                }
                int semi = size.indexOf(';');
                long remain = Long.parseLong((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (remain == 0) {
                    while ((size = line(in)) != null && !size.isEmpty()) {
                        // trailers are ignored
                    }
                    break;
                }
                copy(remain, buf, body, progress);
                line(in);
            }
        } else {
            long length = contentLength();
            if (length > 0) {
                copy(length, buf, body, progress);
            }
        }
        return body.toByteArray();
    }

    private void copy(long remain, byte[] buf, ByteArrayOutputStream body, long[] progress) throws IOException {
        while (remain > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, remain));
            if (n < 0) {
                throw new IOException("body cut short, " + remain + " bytes missing");
            }
            body.write(buf, 0, n);
            remain -= n;
            if (progress != null) {
                synchronized (progress) {
                    progress[0] += n;
                }
            }
        }
    }

    boolean keepAlive() {
        // Any request without "Connection: close" is kept open here, whatever its version, whereas
        // under HTTP/1.1 an HTTP/1.0 request that does not ask for keep-alive ends its connection.
        return !header("Connection").equalsIgnoreCase("close");
    }

    /** Writes the reply; extraHeaders are whole "Name: value" lines (nulls skipped). */
    void reply(int status, String contentType, byte[] body, String... extraHeaders) throws IOException {
        if (!bodyRead) {
            body(null);
        }
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        for (String h : extraHeaders) {
            if (h != null) {
                head.append(h).append("\r\n");
            }
        }
        head.append("Connection: ").append(keepAlive() ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    /** The URL-decoded value of name in an application/x-www-form-urlencoded text, or "". */
    static String formValue(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                try {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return "";
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    /** One line up to CRLF (or LF) as ISO-8859-1; null at end of stream before any byte. */
    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            sb.append((char) b);
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
