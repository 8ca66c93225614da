package com.eldevik.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's server (http://api.example:8888/ and http://bikeserver.example:8888/, both
 * pointed at 127.0.0.1 by stubs/hosts). One process serves both names. State is kept in memory:
 * accounts, sessions (cookie "sessionid"), verification codes, profiles, plan progress; the ride
 * area keeps ride records and files in its own section below.
 * errno: 0 ok, 1 failure, 2 no session, 11 phone already registered, 12 user unknown, 13 wrong code.
 * The SMS gateway's stand-in: a code it would text is printed to this server's log.
 * Run by itself: see README ("Replacement server"); tests use start()/stop().
 */
public class ReplacementServer {

    public static final int PORT = 8888;
    public static final String COOKIE = "sessionid";

    /** One request: its JSON body, the account of its session (null if none), the reply cookie. */
    protected static class Call {
        final JSONObject body;
        final Account user;
        final String cookie; // the session id the request came with
        String session; // a new session to set

        Call(JSONObject body, Account user, String cookie) {
            this.body = body;
            this.user = user;
            this.cookie = cookie;
        }
    }

    protected interface Handler {
        JSONObject handle(Call call) throws JSONException;
    }

    private static class Route {
        final boolean needsSession;
        final Handler handler;

        Route(boolean needsSession, Handler handler) {
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    /** A user's data on the server. */
    protected static class Account {
        final String username;
        String password;
        JSONObject userinfo; // null until the app uploads one
        int userinfoSynTime;
        final Map<Integer, JSONObject> planProgresses = new TreeMap<>();
        final Map<Integer, Integer> planProgressTimes = new HashMap<>();
        int cursorSynTime;

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    protected final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(); // username -> code last texted
    private final SecureRandom random = new SecureRandom();
    private int lastStamp;
    private HttpServer http;

    public ReplacementServer() {
        accountRoutes();
        planProgressRoutes();
        rideRoutes();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ReplacementServer server = new ReplacementServer();
        server.start();
        System.out.println("[server] listening on 127.0.0.1:" + PORT + " (api.example, bikeserver.example)");
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    // ---------------------------------------------------------------- accounts and profiles

    private void accountRoutes() {
        route("/user/get_verification_key/", false, call -> {
            String username = call.body.optString("username");
            boolean exists = accounts.containsKey(username);
            if (call.body.optInt("is_register") == 1 && exists) return errno(11);
            if (call.body.optInt("is_register") == 0 && !exists) return errno(12);
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(username, code);
            System.out.println("[server] SMS to " + username + ": verification code " + code);
            return errno(0);
        });
        route("/user/register/", false, call -> {
            String username = call.body.optString("username");
            if (accounts.containsKey(username)) return errno(11);
            if (!takeCode(username, call.body.optString("verification_code"))) return errno(13);
            Account account = new Account(username, call.body.optString("password"));
            accounts.put(username, account);
            call.session = newSession(account);
            return errno(0);
        });
        route("/user/reset_password/", false, call -> {
            Account account = accounts.get(call.body.optString("username"));
            if (account == null) return errno(12);
            if (!takeCode(account.username, call.body.optString("verification_code"))) return errno(13);
            account.password = call.body.optString("password");
            return errno(0);
        });
        route("/user/login/", false, call -> {
            Account account = accounts.get(call.body.optString("username"));
            if (account == null) return errno(12);
            if (!account.password.equals(call.body.optString("password"))) return errno(1);
            call.session = newSession(account);
            return errno(0);
        });
        route("/user/logout/", false, call -> {
            if (call.cookie != null) sessions.remove(call.cookie);
            return errno(0);
        });
        route("/user/change_password/", true, call -> {
            if (!call.user.password.equals(call.body.optString("old_password"))) return errno(1);
            call.user.password = call.body.optString("new_password");
            return errno(0);
        });
        route("/user/get_userinfo/", true, call -> {
            Account a = call.user;
            JSONObject reply = errno(0).put("syn_time", a.userinfoSynTime);
            if (a.userinfo != null && call.body.optInt("syn_time") < a.userinfoSynTime) {
                reply.put("userinfo", a.userinfo);
            }
            return reply;
        });
        route("/user/set_userinfo/", true, call -> {
            JSONObject in = call.body.getJSONObject("userinfo");
            JSONObject userinfo = new JSONObject();
            userinfo.put("nickname", in.getString("nickname"));
            userinfo.put("sex", in.getInt("sex"));
            userinfo.put("height", in.getInt("height"));
            userinfo.put("weight", in.getInt("weight"));
            userinfo.put("birthday", in.getString("birthday"));
            userinfo.put("device_id", in.optString("device_id", ""));
            call.user.userinfo = userinfo;
            call.user.userinfoSynTime = stamp();
            return errno(0).put("syn_time", call.user.userinfoSynTime);
        });
    }

    private boolean takeCode(String username, String code) {
        if (code.isEmpty() || !code.equals(codes.get(username))) return false;
        codes.remove(username);
        return true;
    }

    private String newSession(Account account) {
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(id, account);
        return id;
    }

    // ---------------------------------------------------------------- plan progress

    private void planProgressRoutes() {
        route("/bike/get_plan_progress/", true, call -> {
            Account a = call.user;
            int since = call.body.optInt("syn_time");
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, JSONObject> e : a.planProgresses.entrySet()) {
                if (a.planProgressTimes.get(e.getKey()) > since) list.put(e.getValue());
            }
            return errno(0).put("syn_time", a.cursorSynTime).put("plan_progresses", list);
        });
        route("/bike/set_plan_progress/", true, call -> {
            Account a = call.user;
            JSONArray list = call.body.optJSONArray("plan_progresses");
            int time = stamp();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject in = list.getJSONObject(i);
                JSONObject progress = new JSONObject();
                progress.put("plan_id", in.getInt("plan_id"));
                progress.put("plan_name", in.optString("plan_name"));
                progress.put("last_run_time", in.getInt("last_run_time"));
                progress.put("progress", in.getInt("progress"));
                progress.put("progress_state", in.optInt("progress_state"));
                a.planProgresses.put(in.getInt("plan_id"), progress);
                a.planProgressTimes.put(in.getInt("plan_id"), time);
            }
            if (list != null && list.length() > 0) a.cursorSynTime = time;
            return errno(0).put("syn_time", a.cursorSynTime);
        });
    }

    // ---------------------------------------------------------------- ride records and files
    // (RecordSync, OssUploadSync, OssDownloadSync): the ride area's section.

    // Per account: records by record id (each with "is_oss_upload"), the stamp of each record's
    // last change, the account's latest record stamp, and the ride files by record id.
    private final Map<Account, Map<Integer, JSONObject>> records = new HashMap<>();
    private final Map<Account, Map<Integer, Integer>> recordTimes = new HashMap<>();
    private final Map<Account, Integer> recordSynTimes = new HashMap<>();
    private final Map<Account, Map<Integer, String>> rideFiles = new HashMap<>();

    private void rideRoutes() {
        // {syn_time, records[...]}: stores the records sent, replies with every record changed
        // after syn_time (those just sent included) and the new syn_time.
        route("/bike/sync_records/", true, call -> {
            Account a = call.user;
            Map<Integer, JSONObject> mine = records.computeIfAbsent(a, k -> new TreeMap<>());
            Map<Integer, Integer> times = recordTimes.computeIfAbsent(a, k -> new HashMap<>());
            int since = call.body.optInt("syn_time");
            JSONArray in = call.body.optJSONArray("records");
            if (in != null && in.length() > 0) {
                int time = stamp();
                for (int i = 0; i < in.length(); i++) {
                    JSONObject r = in.getJSONObject(i);
                    int id = r.getInt("record_id");
                    JSONObject record = new JSONObject();
                    for (String key : new String[]{"record_id", "distance", "duration", "heat", "heart", "cadence", "speed_avg"}) {
                        record.put(key, r.getInt(key));
                    }
                    record.put("date", r.getString("date"));
                    record.put("plan_name", r.getString("plan_name"));
                    record.put("is_oss_upload", rideFiles.getOrDefault(a, Map.of()).containsKey(id) ? 1 : 0);
                    mine.put(id, record);
                    times.put(id, time);
                }
                recordSynTimes.put(a, time);
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<Integer, JSONObject> e : mine.entrySet()) {
                if (times.get(e.getKey()) > since) out.put(e.getValue());
            }
            return errno(0).put("syn_time", recordSynTimes.getOrDefault(a, 0)).put("records", out);
        });
        // {record_id, content}: keeps the ride file under its record id and marks the record's OSS flag.
        route("/bike/upload_record_file/", true, call -> {
            Account a = call.user;
            int id = call.body.getInt("record_id");
            rideFiles.computeIfAbsent(a, k -> new HashMap<>()).put(id, call.body.getString("content"));
            JSONObject record = records.getOrDefault(a, Map.of()).get(id);
            if (record != null) {
                record.put("is_oss_upload", 1);
                int time = stamp();
                recordTimes.get(a).put(id, time);
                recordSynTimes.put(a, time);
            }
            return errno(0);
        });
        // {record_id} -> {errno, content}; errno 1 when no file is kept under that id.
        route("/bike/download_record_file/", true, call -> {
            String content = rideFiles.getOrDefault(call.user, Map.of()).get(call.body.getInt("record_id"));
            return content == null ? errno(1) : errno(0).put("content", content);
        });
    }

    /** The records kept for this user, by record id (tests). */
    public synchronized Map<Integer, JSONObject> records(String username) {
        return records.getOrDefault(accounts.get(username), Map.of());
    }

    /** The ride file kept for this user under the record id, or null (tests). */
    public synchronized String rideFile(String username, int recordId) {
        return rideFiles.getOrDefault(accounts.get(username), Map.of()).get(recordId);
    }

    // ---------------------------------------------------------------- for tests and the log

    /** Creates an account directly, as if it had registered earlier. */
    public synchronized void addAccount(String username, String password) {
        accounts.put(username, new Account(username, password));
    }

    /** The last verification code texted to this user and not yet used (the SMS log), or null. */
    public synchronized String codeSentTo(String username) {
        return codes.get(username);
    }

    /** The profile the app last uploaded for this user, or null. */
    public synchronized JSONObject userinfo(String username) {
        Account account = accounts.get(username);
        return account == null ? null : account.userinfo;
    }

    // ---------------------------------------------------------------- plumbing

    protected void route(String path, boolean needsSession, Handler handler) {
        routes.put(path, new Route(needsSession, handler));
    }

    protected static JSONObject errno(int errno) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("errno", errno);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    /** A change stamp (seconds since 1970), later than every one given before. */
    protected int stamp() {
        lastStamp = Math.max(lastStamp + 1, (int) (System.currentTimeMillis() / 1000));
        return lastStamp;
    }

    private void serve(HttpExchange exchange) throws IOException {
        // the raw target: URI.getPath() would read "//bike/..." as a host name
        String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/");
        Route route = routes.get(path);
        int status = 200;
        JSONObject reply;
        String session = null;
        if (route == null) {
            status = 404;
            reply = errno(1);
        } else {
            synchronized (this) {
                String cookie = cookie(exchange);
                Account user = cookie == null ? null : sessions.get(cookie);
                if (route.needsSession && user == null) {
                    reply = errno(2);
                } else {
                    Call call;
                    try {
                        call = new Call(body(exchange), user, cookie);
                        reply = route.handler.handle(call);
                        session = call.session;
                    } catch (JSONException e) {
                        reply = errno(1);
                    }
                }
            }
        }
        System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " -> " + reply);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (session != null) {
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String cookie(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
            }
        }
        return null;
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buf);
        }
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
