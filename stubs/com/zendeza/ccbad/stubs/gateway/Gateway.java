// Stand-in for the app's servers, which cannot be reached: the JSON gateway (gateway.example:80,
// POST /gateway/reqSer.htm, spoken by util/SocketUtil) and the upload server
// (upload-server.example:80, used by uploadpic/*). The code's host names reach it through the
// hosts file next to this class (-Djdk.net.hosts.file).
package com.zendeza.ccbad.stubs.gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The in-process server: one HTTP/1.1 listener on a loopback address, port 80, for every host
 * name in the hosts file. Routes: POST /gateway/reqSer.htm (the JSON gateway, one Code per
 * ReqSerCode), the upload server's /uploadFile, /upload and /uploadProgress (UploadServer), the
 * violation query site's /qv/ (ViolationBureau), and GET of the files it stores. {@link #start()}
 * is the one call tests and the start make.
 *
 * The log (one line per request, and "VCODE phone code" for each verification code sent) is the
 * file named by -Dgateway.log, default java.io.tmpdir/ccbad-gateway-&lt;address&gt;.log, emptied by the
 * instance that binds the port. When another copy of this class in the same JVM (another class
 * loader, e.g. a second Robolectric sandbox) already serves, start() returns an instance that reads
 * that shared log but has no store of its own (store() is null).
 */
public final class Gateway {
    public static final int PORT = 80;
    /** The key util/SocketUtil signs requests with. */
    static final String SIGNATURE_KEY = "SIGNATURE_KEY_PLACEHOLDER";

    private static final Map<String, Code> CODES = new HashMap<String, Code>();
    private static final Set<String> LOGIN_CODES = new HashSet<String>();
    /** The JVM-wide system property that names the loopback address the serving copy bound. */
    private static final String ADDRESS = "gateway.address";
    private static File LOG;
    private static Gateway running;

    static {
        AccountCodes.register();
        DeviceCodes.register();
        InfoCodes.register();
        ServiceCodes.register();
        AccountBookCodes.register();
        MaintainCodes.register();
        SettingsCodes.register();
        PersonCodes.register();
        PersonMoreCodes.register();
        OwnerPayCodes.register();
        DiagCodes.register();
    }

    private final Store store;

    private Gateway(Store store) {
        this.store = store;
    }

    /**
     * Starts the server once (later calls return the same instance): loads the data*.json files,
     * binds port 80 on the first free loopback address (127.0.0.1, 127.0.0.2, ...: other JVMs on
     * this machine may run their own copy), writes the hosts file that -Djdk.net.hosts.file names
     * from the template that -Dgateway.hosts names, with that address, and serves on daemon threads.
     */
    public static synchronized Gateway start() {
        if (running != null) {
            return running;
        }
        String bound = System.getProperty(ADDRESS);
        if (bound != null) {
            LOG = logFile(bound);
            log("another copy in this JVM serves " + bound + "; using the shared log only");
            running = new Gateway(null);
            return running;
        }
        ServerSocket server = null;
        InetAddress address = null;
        for (int i = 1; server == null; i++) {
            try {
                address = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) i});
                server = new ServerSocket();
                server.bind(new InetSocketAddress(address, PORT));
            } catch (BindException e) {
                server = null;
                if (i == 254) {
                    throw new IllegalStateException("no free loopback address for port " + PORT, e);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot open port " + PORT, e);
            }
        }
        try {
            String template = new String(Files.readAllBytes(new File(System.getProperty("gateway.hosts")).toPath()),
                    StandardCharsets.UTF_8);
            Files.write(new File(System.getProperty("jdk.net.hosts.file")).toPath(),
                    template.replace("127.0.0.1", address.getHostAddress()).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the hosts file", e);
        }
        System.setProperty(ADDRESS, address.getHostAddress());
        LOG = logFile(address.getHostAddress());
        synchronized (LOG) {
            LOG.delete();
        }
        Store store = new Store(loadData());
        InfoCodes.seedFiles(store);
        running = new Gateway(store);
        log("listening on " + server.getLocalSocketAddress());
        final ServerSocket listener = server;
        Thread accept = new Thread("stub-gateway") {
            @Override
            public void run() {
                while (true) {
                    try {
                        serve(listener.accept());
                    } catch (IOException e) {
                        log("accept failed: " + e);
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return running;
    }

    /** -Dgateway.log, else java.io.tmpdir/ccbad-gateway-&lt;address&gt;.log. */
    private static File logFile(String address) {
        return new File(System.getProperty("gateway.log",
                new File(System.getProperty("java.io.tmpdir"), "ccbad-gateway-" + address + ".log").getPath()));
    }

    /** The server's data, or null when another copy serves the port. */
    public Store store() {
        return store;
    }

    /** The log file. */
    public File logFile() {
        return LOG;
    }

    /** The log's lines so far. */
    public List<String> log() {
        synchronized (LOG) {
            try {
                return LOG.exists() ? Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The last verification code sent to that phone number (1005 or 1052, Act "S"), or null. */
    public String verificationCode(String phoneNo) {
        String code = null;
        for (String line : log()) {
            int at = line.indexOf(" VCODE " + phoneNo + " ");
            if (at >= 0) {
                code = line.substring(at + 8 + phoneNo.length()).split(" ")[0];
            }
        }
        return code;
    }

    /** Registers the handler of a ReqSerCode; login: the request must carry a live SessionId (else 1006). */
    static void code(String reqSerCode, boolean login, Code handler) {
        CODES.put(reqSerCode, handler);
        if (login) {
            LOGIN_CODES.add(reqSerCode);
        }
    }

    static void log(String line) {
        String stamped = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line + "\n";
        synchronized (LOG) {
            try {
                FileOutputStream out = new FileOutputStream(LOG, true);
                try {
                    out.write(stamped.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                System.err.print("stub-gateway log: " + e + " " + stamped);
            }
        }
    }

    private static void serve(final Socket socket) {
        Thread t = new Thread("stub-gateway-conn") {
            @Override
            public void run() {
                try {
                    InputStream in = new BufferedInputStream(socket.getInputStream());
                    OutputStream out = new BufferedOutputStream(socket.getOutputStream());
                    Http h;
                    while ((h = Http.read(in, out)) != null) {
                        running.route(h);
                        if (!h.keepAlive()) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    // the client went away
                } catch (RuntimeException e) {
                    log("request failed: " + e);
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        // closing anyway
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void route(Http h) throws IOException {
        if (h.path.equals("/gateway/reqSer.htm") && h.method.equals("POST")) {
            gateway(h);
        } else if (UploadServer.handles(h)) {
            UploadServer.serve(h, store);
        } else if (ViolationBureau.handles(h)) {
            ViolationBureau.serve(h, store);
        } else if (h.method.equals("GET")) {
            Store.Blob blob;
            synchronized (store) {
                blob = store.blobs.get(h.path);
            }
            if (blob == null) {
                log("GET " + h.header("Host") + h.path + " -> 404");
                h.reply(404, "text/plain;charset=UTF-8", new byte[0]);
            } else {
                h.reply(200, blob.contentType, blob.data);
            }
        } else {
            log(h.method + " " + h.header("Host") + h.path + " -> 404");
            h.reply(404, "text/plain;charset=UTF-8", new byte[0]);
        }
    }

    /** One JSON gateway request: body JSONPARAMS=<url-encoded JSON>, reply StateCode=XXXX&JSONPARAMS=<JSON>. */
    private void gateway(Http h) throws IOException {
        String form = new String(h.body(null), StandardCharsets.UTF_8);
        JsonObject in;
        try {
            in = JsonParser.parseString(Http.formValue(form, "JSONPARAMS")).getAsJsonObject();
        } catch (RuntimeException e) {
            in = null;
        }
        String state;
        String jsessionId = h.cookie("JSESSIONID");
        String setCookie = null;
        Call c = new Call(in == null ? "" : Store.str(in, "ReqSerCode"), in, store);
        synchronized (store) {
            if (!store.jsessionIds.contains(jsessionId)) {
                jsessionId = Store.randomHex(16).toUpperCase();
                store.jsessionIds.add(jsessionId);
                setCookie = "Set-Cookie: JSESSIONID=" + jsessionId + "; Path=/";
            }
            state = run(c);
        }
        JsonObject out = state.equals("0000") ? c.out : new JsonObject();
        log("REQ " + c.code + " " + masked(in) + " -> " + state + " " + out);
        byte[] body = ("StateCode=" + state + "&JSONPARAMS=" + out).getBytes(StandardCharsets.UTF_8);
        h.reply(200, "text/html;charset=UTF-8", body, setCookie);
    }

    /** Checks the signature and the session, runs the code; returns the StateCode. */
    private String run(Call c) {
        if (c.in == null || !signed(c.in)) {
            return "1004";
        }
        Code handler = CODES.get(c.code);
        if (handler == null) {
            log("no handler for code " + c.code);
            return "1001";
        }
        if (LOGIN_CODES.contains(c.code)) {
            Store.Session s = store.session(c.str("SessionId"));
            String userId = c.str("UserId");
            if (s == null || (!userId.isEmpty() && !userId.equals(s.userId))) {
                return "1006";
            }
            c.userId = s.userId;
        }
        try {
            handler.handle(c);
            return "0000";
        } catch (Call.Failure f) {
            return f.stateCode;
        } catch (Exception e) {
            log("code " + c.code + " failed: " + e);
            return "1001";
        }
    }

    /** SocketUtil's ReqSignature: MD5 of the request fields and the key (a field it left null was appended as "null"). */
    private static boolean signed(JsonObject in) {
        String[] fields = {"ReqDateTime", "ReqSerCode", "ReqClientId", "PhoneSeqNo", "Ver", "SessionId"};
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            sb.append(sb.length() == 0 ? "" : "&").append(f).append('=').append(in.has(f) ? Store.str(in, f) : "null");
        }
        sb.append("&SignatureKey=").append(SIGNATURE_KEY);
        return Store.md5(sb.toString()).equalsIgnoreCase(Store.str(in, "ReqSignature"));
    }

    private static String masked(JsonObject in) {
        if (in == null) {
            return "(no JSONPARAMS)";
        }
        JsonObject copy = in.deepCopy();
        for (String f : new String[] {"ReqDateTime", "ReqSerCode", "PhoneSeqNo", "Ver", "ProId", "ReqClientId", "ReqSignature"}) {
            copy.remove(f);
        }
        if (copy.has("Password")) {
            copy.addProperty("Password", "***");
        }
        return copy.toString();
    }

    /**
     * The reference data: every data*.json in this class's source folder (or the folder named by
     * -Dgateway.data), read from the working directory, their top-level entries merged.
     */
    private static JsonObject loadData() {
        File dir = new File(System.getProperty("gateway.data", "stubs/com/zendeza/ccbad/stubs/gateway"));
        File[] files = dir.listFiles((d, name) -> name.startsWith("data") && name.endsWith(".json"));
        if (files == null || files.length == 0) {
            throw new IllegalStateException("no data*.json in " + dir.getAbsolutePath());
        }
        JsonObject data = new JsonObject();
        for (File file : files) {
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                    data.add(e.getKey(), e.getValue());
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
        return data;
    }
}
