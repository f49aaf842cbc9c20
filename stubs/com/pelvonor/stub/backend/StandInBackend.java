/*
 * Stands in for the app's backend on this machine: the HTTP API (a small HTTP/1.1 server of its own) whose URLs utils/ApiUtils builds
 * (getDomain()/getHost() + path + the common params p, v, c, vs, n, token, _uid, _mtime, _sign)
 * and, through ChatBroker, the MQTT chat server that the API hands out. It listens on 127.0.0.1 at
 * a free port and keeps everything it is sent in memory, so what one call writes the next reads.
 *
 * Answers have the form the callers parse: {"status":"ok", ...fields} on success (the fields sit
 * beside "status", and under "data" where a caller reads "data"), {"status":"err","err_code":..,
 * "err_msg":..} on failure (read by http/MySingleton.showErrorCode and MyApplication). A request
 * whose _uid/token pair is not the one its login gave gets err_code "uid_or_token_err".
 * The SMS code it "sends" for a phone is read with sentCode(phone). Payments stay unpaid.
 * The app is pointed here through its own settings: PreferenceManager's domain and OSS endpoint = baseUrl().
 */
package com.pelvonor.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public final class StandInBackend {

    private static StandInBackend running;

    private final ServerSocket socket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-backend-worker");
        t.setDaemon(true);
        return t;
    });
    private final ChatBroker broker;
    final Store store = new Store();
    /** phone -> the last SMS code sent to it. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** uid -> the token its last login gave; read by the broker without taking the store's lock. */
    final Map<Long, String> tokens = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();
    /** Uploaded files and the backend's own, served at the file domain (this server's root). */
    final Files files = new Files();
    private final Map<String, ApiHandlers.Handler> routes = ApiHandlers.table();

    private StandInBackend() throws IOException {
        broker = new ChatBroker((clientId, username, password) -> {
            if (username == null || password == null) {
                return false;
            }
            String token = tokens.get(parseLong(username));
            return token != null && token.equals(new String(password, StandardCharsets.UTF_8));
        });
        ApiHandlers.seed(store);
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-backend");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the backend and its broker once per process; later calls return the running one. */
    public static synchronized StandInBackend start() throws IOException {
        if (running == null) {
            running = new StandInBackend();
        }
        return running;
    }

    /** The API base, without a trailing slash: what the app's domain setting holds. */
    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** The broker's host:port, as handed out in chat_server_data. */
    public String brokerAddress() {
        return broker.address();
    }

    /** The SMS code last "sent" to this phone, or null when none was asked for. */
    public String sentCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True while a chat client of this user is subscribed to the user's topic. */
    public boolean chatConnected(long uid) {
        return broker.hasSubscriber(userTopic(uid));
    }

    public synchronized void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        workers.shutdownNow();
        broker.stop();
        if (running == this) {
            running = null;
        }
    }

    void publish(String topic, JSONObject payload) {
        broker.publish(topic, payload.toJSONString());
    }

    static String userTopic(long uid) {
        return "user/" + uid;
    }

    static String roomTopic(long roomId) {
        return "room/" + roomId;
    }

    // ---- HTTP ----
    // A plain HTTP/1.1 server on a socket: the JDK's com.sun.net.httpserver turns away the app's
    // URLs, whose queries carry '|', '{' and '}' unencoded (OkHttp sends them as they are).

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                workers.execute(() -> serveConnection(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serveConnection(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                Map<String, String> headers = new HashMap<>();
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                int length = (int) parseLong(headers.get("content-length"));
                byte[] body = new byte[length];
                for (int read = 0; read < length; ) {
                    int n = in.read(body, read, length - read);
                    if (n < 0) {
                        return;
                    }
                    read += n;
                }
                String[] parts = requestLine.split(" ");
                String target = parts.length > 1 ? parts[1] : "/";
                int q = target.indexOf('?');
                Map<String, String> params = new LinkedHashMap<>();
                parseForm(q < 0 ? null : target.substring(q + 1), params);
                String type = headers.get("content-type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                String path = q < 0 ? target : target.substring(0, q);
                if (!files.serve(parts[0], path, headers, body, out)) {
                    respond(out, path, params);
                }
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b >= 0; b = in.read()) {
            if (b == '\n') {
                int last = line.length() - 1;
                return last >= 0 && line.charAt(last) == '\r' ? line.substring(0, last) : line.toString();
            }
            line.append((char) b);
        }
        return line.length() == 0 ? null : line.toString();
    }

    private void respond(OutputStream out, String rawPath, Map<String, String> params) throws IOException {
        String path = rawPath.replaceAll("/+", "/");
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        ApiHandlers.Handler handler = routes.get(path);
        Object answer;
        int code = 200;
        if (handler == null) {
            code = 404;
            answer = err("no_api", "no such api: " + path);
        } else {
            try {
                synchronized (this) {
                    Call call = new Call(this, path, params);
                    // a request that names a user must carry the token that user's login gave
                    if (call.me == null && (!handler.isPublic() || call.num("_uid") > 0)) {
                        answer = err("uid_or_token_err", "请重新登录");
                    } else {
                        answer = handler.handle(call);
                    }
                }
            } catch (RuntimeException e) {
                code = 500;
                answer = err("server_error", String.valueOf(e));
            }
        }
        boolean page = answer instanceof String;
        byte[] bytes = (page ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + (page ? "text/html" : "application/json") + "; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            // the app sends some values unencoded; a stray '%' is taken as it is
            return s;
        }
    }

    static long parseLong(String s) {
        try {
            return s == null || s.isEmpty() ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- answers ----

    static JSONObject ok() {
        JSONObject answer = new JSONObject(true);
        answer.put("status", "ok");
        return answer;
    }

    static JSONObject err(String code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("status", "err");
        answer.put("err_code", code);
        answer.put("err_msg", msg);
        return answer;
    }

    /** One request: its params and, when its _uid/token pair is a login's, that user. */
    static final class Call {
        final StandInBackend backend;
        final Store store;
        final String path;
        final Map<String, String> params;
        final JSONObject me;
        final long now = System.currentTimeMillis();

        Call(StandInBackend backend, String path, Map<String, String> params) {
            this.backend = backend;
            this.store = backend.store;
            this.path = path;
            this.params = params;
            JSONObject user = store.get("user", parseLong(params.get("_uid")));
            this.me = user != null && user.getString("token").equals(params.get("token")) ? user : null;
        }

        String str(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        long num(String name) {
            return parseLong(params.get(name));
        }

        long myUid() {
            return me == null ? 0 : me.getLongValue("uid");
        }

        int page() {
            return (int) Math.max(1, num("page"));
        }
    }

    // ---- the generic store ----

    /** Named tables of JSON rows keyed by id; users are keyed by uid. */
    static final class Store {
        private final Map<String, Map<Long, JSONObject>> tables = new ConcurrentHashMap<>();
        private final AtomicLong ids = new AtomicLong(10000);

        private Map<Long, JSONObject> table(String name) {
            return tables.computeIfAbsent(name, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        }

        long nextId() {
            return ids.incrementAndGet();
        }

        JSONObject insert(String name, JSONObject row) {
            long id = row.containsKey("id") ? row.getLongValue("id") : nextId();
            row.put("id", id);
            table(name).put(id, row);
            return row;
        }

        JSONObject get(String name, long id) {
            return table(name).get(id);
        }

        JSONObject remove(String name, long id) {
            return table(name).remove(id);
        }

        List<JSONObject> find(String name, Predicate<JSONObject> filter) {
            List<JSONObject> found = new ArrayList<>();
            synchronized (table(name)) {
                for (JSONObject row : table(name).values()) {
                    if (filter.test(row)) {
                        found.add(row);
                    }
                }
            }
            return found;
        }

        JSONObject first(String name, Predicate<JSONObject> filter) {
            List<JSONObject> found = find(name, filter);
            return found.isEmpty() ? null : found.get(0);
        }

        int removeWhere(String name, Predicate<JSONObject> filter) {
            int n = 0;
            for (JSONObject row : find(name, filter)) {
                table(name).remove(row.getLongValue("id"));
                n++;
            }
            return n;
        }

        /** Newest first, one page of size rows (pages start at 1). */
        static List<JSONObject> page(List<JSONObject> rows, int page, int size) {
            List<JSONObject> sorted = new ArrayList<>(rows);
            sorted.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("id")).reversed());
            int from = Math.min(sorted.size(), (page - 1) * size);
            return new ArrayList<>(sorted.subList(from, Math.min(sorted.size(), from + size)));
        }
    }
}
