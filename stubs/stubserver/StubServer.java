// Stand-in for the app's backend server (https://api.lockserver.example, and the file and image
// hosts https://files.example, https://server.example, https://lockserver.example): serves every
// endpoint of app.network.UserApi / DeviceApi and the auth-code calls on 127.0.0.1 with the
// envelope {code, message, data}, keeping users, tokens, SMS codes, locks, keys, fobs, passwords,
// cards, agents, records, settings, push data, versions and files in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Tables (rows are plain maps, readable through {@link #rows}): users, keys (userType = relation
 * 1 landlord, 2 agent, 3 tenant, 4 guest; state 0 valid, 1 taken back), locks, fobs, passwords,
 * cards, records, settings, pushTokens, pushMessages, uploads, reports, testReports.
 * Auth codes: authKey = {@link #authKey}(rootKey, lockId, n), n = authTime or the lock's token.
 */
public class StubServer {
    static final String FAR = "2099-12-31 23:59:59";
    static final long SMS_TTL = 5 * 60_000L;

    interface Handler { Object handle(Req r) throws Exception; }

    /** A refused request: answered with HTTP 200 and a non-zero code. */
    static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Refuse(int code, String message) { super(message); this.code = code; }
    }

    static final class Part {
        String name, fileName;
        byte[] data;
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    static final class Req {
        String method, path, user;
        Map<String, String> query = new HashMap<>();
        Object json;
        Map<String, Part> parts = new HashMap<>();
    }

    static final class Route {
        final String method; final boolean open; final Handler handler;
        Route(String method, boolean open, Handler handler) { this.method = method; this.open = open; this.handler = handler; }
    }

    /** A raw (non-envelope) answer: file downloads. */
    static final class Raw {
        final int status; final byte[] body;
        Raw(int status, byte[] body) { this.status = status; this.body = body; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Object[]> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Integer, Map<String, Object>> firmware = new HashMap<>();
    private final Map<String, Object> shareInfo = new LinkedHashMap<>();
    private final Map<String, Object> nbGateway = new LinkedHashMap<>();
    private Map<String, Object> appVersion;
    private long seq;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        for (String t : new String[]{"users", "keys", "locks", "fobs", "passwords", "cards", "records", "settings",
                "pushTokens", "pushMessages", "uploads", "reports", "testReports"}) db.put(t, new ArrayList<>());
        files.put("share/logo.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGMwTpsJAAICATNWh+JUAAAAAElFTkSuQmCC"));
        shareInfo.putAll(row("title", "智能门锁", "content", "手机开门，钥匙随时分享", "imageUrl", "/files/share/logo.png"));
        nbGateway.putAll(row("ip", "127.0.0.1", "port", 5683));

        // UserApi
        route("POST", "/users/loginByCode", true, this::loginByCode);
        route("GET", "/users/getUserDeviceSet", false, this::getUserDeviceSet);
        route("POST", "/file/upload", false, this::uploadFile);
        route("GET", "/users/shortMessage", true, this::shortMessage);
        route("POST", "/users/notifyUser", true, this::notifyUser);
        route("POST", "/users/register", true, this::register);
        route("POST", "/users/login", true, this::login);
        route("POST", "/users/updateIsShare", false, r -> setting(r, "isShare", "isShare", "share"));
        route("POST", "/report/upload", false, this::reportUpload);
        route("POST", "/share/getCurrentShareInfo", false, this::shareInfo);
        route("POST", "/users/setQuietSet", false, r -> setting(r, "isQuiet", "isQuiet", "quiet", "mute"));
        route("POST", "/push/uploadPhoneToken", false, this::uploadPhoneToken);
        route("POST", "/push/getPushList", false, this::pushList);
        // DeviceApi
        route("POST", "/devices/findLoginAllLock", false, this::findLoginAllLock);
        route("GET", "/list/getVersion", false, this::firmwareVersion);
        route("POST", "/devices/updateDevice", false, r -> install(r, true));
        route("POST", "/devices/install", false, r -> install(r, false));
        route("GET", "/devices/getRemote", false, r -> new LinkedHashMap<>(nbGateway));
        route("POST", "/devices/testReport", false, this::testReport);
        route("GET", "/devices/masterNoCheckIn", false, this::masterNoCheckIn);
        route("POST", "/devices/setupDevice", false, r -> setupDevice(r, true));
        route("GET", "/devices/setupDeviceCheckIn", false, this::checkIn);
        route("POST", "/devices/updateRootKey", false, this::updateRootKey);
        route("GET", "/devices/findExpireKeysByDeviceId", false, this::expiredKeys);
        route("GET", "/devices/getAuthBluekey", false, r -> authCode(r, s(r, "deviceId"), i(r, 0, "token")));
        route("POST", "/devices/addTenant", false, this::addTenant);
        route("GET", "/devices/getOwerBlueKeys", false, this::blueKeys);
        route("POST", "/devices/preAddBindKey", false, this::preAddBindKey);
        route("POST", "/devices/addBindKey", false, this::addBindKey);
        route("GET", "/devices/findAgentKeysByDeviceId", false, r -> keyList(r, k -> k.get("userType").equals(2) && valid(k)));
        route("POST", "/devices/addAgent", false, this::addAgent);
        route("POST", "/devices/addKeyboard", false, this::addKeyboard);
        route("POST", "/devices/saveRfCard", false, this::saveRfCard);
        route("POST", "/devices/uploadLockLogs", false, this::uploadLockLogs);
        route("GET", "/list/getAndroidVersion", false, r -> appVersion == null ? null : new LinkedHashMap<>(appVersion));
        route("GET", "/devices/findAllKeysByDeviceId", false, r -> keyList(r, this::valid));
        route("POST", "/devices/deleteRfCard", false, this::deleteRfCard);
        route("POST", "/devices/getLockLogsByPage", false, this::lockLogs);
        route("POST", "/devices/preRecoveryKeyByOnly", false, r -> recover(r, false));
        route("POST", "/devices/recoveryKeyByOnly", false, r -> recover(r, true));
        route("POST", "/devices/deleteBindKey", false, this::deleteBindKey);
        route("POST", "/devices/deleteKeyboard", false, this::deleteKeyboard);
        route("POST", "/devices/checkLockInstalledByLockIds", false, this::checkInstalled);
        route("POST", "/devices/getAddUserkey", false, r -> authCode(r, s(r, "deviceId", "lockId"), i(r, 0, "token")));
        route("POST", "/devices/preSetupDevice", false, r -> setupDevice(r, false));
        route("POST", "/devices/getBindUniqAuthKey", false, r -> authCode(r, s(r, "deviceId", "lockId"), i(r, 0, "token")));
        route("POST", "/devices/getPrivatekey", false,
                r -> authCode(r, s(r, "deviceId", "lockId", "lockedId"), (int) (System.currentTimeMillis() / 1000)));
        route("GET", "/devices/getDeviceAuthKey", false, r -> authCode(r, s(r, "deviceId"), i(r, 0, "token")));
        route("POST", "/devices/preRecoveryKeyByTenant", false, this::preRecoveryByTenant);
        // Downloads (ForegroundService) and stored images (install photos, share image)
        route("GET", "/file/downloadFirmware", false, r -> file(s(r, "filePath")));
    }

    private void route(String method, String path, boolean open, Handler h) { routes.put(path, new Route(method, open, h)); }

    // ------------------------------------------------------------------ life cycle

    public void start() { executor = Executors.newCachedThreadPool(); http.setExecutor(executor); http.start(); }

    public void stop() { http.stop(0); if (executor != null) executor.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    // ------------------------------------------------------------------ seeding, for tests and the start

    public synchronized void addUser(String phone, String password, String userName, int userType) {
        if (find("users", "phone", phone) != null) throw new IllegalArgumentException("user exists: " + phone);
        t("users").add(row("phone", phone, "password", password, "userName", userName, "userType", userType));
    }

    /** An installed lock whose landlord is ownerPhone; returns the landlord's keyId. */
    public synchronized String addLock(String lockId, String mac, String ownerPhone, String roomName, String roomAddress) {
        t("locks").add(row("lockId", lockId, "mac", mac, "installed", true, "installer", null, "projectName", null,
                "roomName", roomName, "roomAddress", roomAddress, "masterName", userName(ownerPhone, null),
                "masterPhone", ownerPhone, "installImg", null, "rootKey", null, "electricity", null));
        return addKey(lockId, ownerPhone, 1, ownerPhone, now(), FAR);
    }

    /** A phone key (relation userType 1-4) on a lock; dates in yyyy-MM-dd HH:mm:ss. Returns its keyId. */
    public synchronized String addKey(String lockId, String phone, int userType, String authPhone, String startDate, String expireDate) {
        return (String) grant(lockId, phone, userType, authPhone, startDate, expireDate, null).get("keyId");
    }

    public synchronized void setRootKey(String lockId, String rootKey) { lockOf(lockId).put("rootKey", rootKey); }

    /** The SMS code last issued to phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        Object[] c = smsCodes.get(phone);
        return c == null ? null : (String) c[0];
    }

    public synchronized void setAppVersion(int versionCode, String versionName, String desc, int forceUpdate, byte[] apk) {
        String name = "app/smartlock-" + versionCode + ".apk";
        files.put(name, apk);
        appVersion = row("versionCode", versionCode, "versionName", versionName, "desc", desc, "fileName", name,
                "forceUpdate", forceUpdate, "fileSize", (long) apk.length);
    }

    public synchronized void setFirmware(int firmwareType, int version, byte[] image) {
        String name = "firmware/" + firmwareType + "-" + version + ".bin";
        files.put(name, image);
        firmware.put(firmwareType, row("firmwareType", firmwareType, "version", version, "fileVersion", version,
                "fileName", name, "fileSize", image.length));
    }

    /** A copy of one table's rows. */
    public synchronized List<Map<String, Object>> rows(String table) {
        return t(table).stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    /** The auth code a lock checks: MD5(rootKey UTF-8, lockId UTF-8, n as 4 bytes big-endian), upper-case hex. */
    public static String authKey(String rootKey, String lockId, int n) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(rootKey.getBytes(StandardCharsets.UTF_8));
            md.update(lockId.getBytes(StandardCharsets.UTF_8));
            md.update(ByteBuffer.allocate(4).putInt(n).array());
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        Map<String, String> extra = new HashMap<>();
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) r.query.put(dec(kv.substring(0, eq)), dec(kv.substring(eq + 1)));
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) r.parts = multipart(in, ct);
            else if (in.length > 0) r.json = gson.fromJson(new String(in, StandardCharsets.UTF_8), Object.class);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Object result;
            synchronized (this) {
                r.user = auth == null ? null : tokens.get(auth);
                Route route = routes.get(r.path);
                if (route == null && r.path.startsWith("/files/") && r.method.equals("GET")) {
                    result = file(r.path.substring(7));
                } else if (route == null) {
                    result = new Raw(404, envelope(404, "not found", null));
                } else if (!route.method.equals(r.method)) {
                    result = new Raw(405, envelope(405, "method not allowed", null));
                } else if (!route.open && r.user == null) {
                    result = new Raw(401, envelope(401, "未登录或登录已过期", null));
                } else {
                    try {
                        result = route.handler.handle(r);
                        if (!(result instanceof Raw)) result = envelope(0, "success", result);
                    } catch (Refuse e) {
                        result = envelope(e.code, e.getMessage(), null);
                    }
                }
            }
            if (result instanceof Raw) {
                status = ((Raw) result).status;
                body = ((Raw) result).body;
                if (status == 200) {
                    type = "application/octet-stream";
                    extra.put("file-length", String.valueOf(body.length));
                }
            } else {
                body = (byte[]) result;
            }
        } catch (Exception e) {
            status = 500;
            body = envelope(500, String.valueOf(e), null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        extra.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private byte[] envelope(int code, String message, Object data) {
        Map<String, Object> m = row("code", code, "message", message, "data", data);
        return gson.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    private Raw file(String name) {
        byte[] b = name == null ? null : files.get(name.startsWith("/") ? name.substring(1) : name);
        return b == null ? new Raw(404, envelope(404, "file not found", null)) : new Raw(200, b);
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** multipart/form-data: each part's name, optional filename and bytes. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return parts;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            Part part = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
                for (String attr : line.split(";")) {
                    attr = attr.trim();
                    if (attr.startsWith("name=")) part.name = attr.substring(5).replace("\"", "");
                    if (attr.startsWith("filename=")) part.fileName = attr.substring(9).replace("\"", "");
                }
            }
            part.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (part.name != null) parts.put(part.name, part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private List<Map<String, Object>> t(String table) {
        List<Map<String, Object>> l = db.get(table);
        if (l == null) throw new IllegalArgumentException("no table " + table);
        return l;
    }

    private Map<String, Object> find(String table, Object... kv) {
        return t(table).stream().filter(m -> {
            for (int i = 0; i < kv.length; i += 2) if (!Objects.equals(m.get((String) kv[i]), kv[i + 1])) return false;
            return true;
        }).findFirst().orElse(null);
    }

    private List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    static Refuse refuse(String message) { return new Refuse(1, message); }

    /** Value of the first present key, from the JSON body, the query or the text parts. */
    private static Object v(Req r, String... keys) {
        for (String k : keys) {
            Object o = r.json instanceof Map ? ((Map<?, ?>) r.json).get(k) : null;
            if (o == null) o = r.query.get(k);
            if (o == null && r.parts.containsKey(k) && r.parts.get(k).fileName == null) o = r.parts.get(k).text();
            if (o != null) return o;
        }
        return null;
    }

    static String s(Req r, String... keys) {
        Object o = v(r, keys);
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null || o.toString().isEmpty() || o.toString().equals("null") ? null : o.toString();
    }

    static int i(Req r, int def, String... keys) {
        Object o = v(r, keys);
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        try { return o == null ? def : (int) Double.parseDouble(o.toString()); } catch (NumberFormatException e) { return def; }
    }

    static String need(String value, String message) {
        if (value == null) throw refuse(message);
        return value;
    }

    static String now() { return fmt(System.currentTimeMillis()); }

    static String fmt(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis)); }

    static long parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            throw refuse("日期格式应为 yyyy-MM-dd HH:mm:ss");
        }
    }

    private String newId() {
        return String.format("%016X", random.nextLong());
    }

    private String userName(String phone, String fallback) {
        Map<String, Object> u = find("users", "phone", phone);
        return u != null ? (String) u.get("userName") : fallback;
    }

    private Map<String, Object> lockOf(String lockId) {
        Map<String, Object> l = find("locks", "lockId", need(lockId, "缺少锁编号"));
        if (l == null) throw refuse("锁不存在");
        return l;
    }

    private boolean expired(Map<String, Object> k) { return parse((String) k.get("expireDate")) <= System.currentTimeMillis(); }

    /** A key not taken back and not expired. */
    private boolean valid(Map<String, Object> k) { return k.get("state").equals(0) && !expired(k); }

    private Map<String, Object> validKey(String lockId, String phone) {
        return t("keys").stream().filter(k -> k.get("lockId").equals(lockId) && k.get("userId").equals(phone) && valid(k))
                .findFirst().orElse(null);
    }

    /** The caller's relation to a lock (1-4), or 0 without a valid key. */
    private int relation(String lockId, String phone) {
        Map<String, Object> k = validKey(lockId, phone);
        return k == null ? 0 : (Integer) k.get("userType");
    }

    /** The caller's valid key on the lock, or installer rights; refuses otherwise. */
    private Map<String, Object> member(Req r, String lockId) {
        Map<String, Object> l = lockOf(lockId);
        if (validKey(lockId, r.user) == null && !r.user.equals(l.get("installer"))) throw refuse("您没有此锁的有效钥匙");
        return l;
    }

    private Map<String, Object> grant(String lockId, String phone, int userType, String authPhone, String start, String end, String name) {
        if (start == null) start = now();
        if (end == null) end = FAR;
        if (parse(end) <= parse(start)) throw refuse("结束时间必须晚于开始时间");
        Map<String, Object> k = row("keyId", newId(), "lockId", lockId, "userId", phone, "authUserId", authPhone,
                "userType", userType, "openMode", 3, "keyType", userType == 1 ? 0 : 1, "role", userType == 1 ? 1 : 0,
                "password", null, "startDate", start, "expireDate", end,
                "state", 0, "userName", name, "setup", 0, "seq", ++seq);
        t("keys").add(k);
        push(phone, "收到新钥匙", "您收到了一把门锁钥匙", 0, lockId, (String) k.get("keyId"));
        return k;
    }

    private void push(String phone, String title, String text, int msgtype, String lockId, String keyId) {
        t("pushMessages").add(row("phone", phone, "title", title, "text", text, "msgtype", msgtype, "lockId", lockId,
                "keyId", keyId, "createTime", now(), "seq", ++seq));
    }

    static Map<String, Object> keyBean(Map<String, Object> k) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : new String[]{"keyId", "userId", "authUserId", "lockId", "openMode", "keyType", "role", "password",
                "startDate", "expireDate"}) m.put(f, k.get(f));
        return m;
    }

    private Map<String, Object> userInfo(String phone, String lockId, String fallbackName) {
        return row("userName", userName(phone, fallbackName == null ? phone : fallbackName), "phoneNumber", phone,
                "userType", relation(lockId, phone));
    }

    private Map<String, Object> keyWrapper(Map<String, Object> k) {
        String lockId = (String) k.get("lockId");
        Map<String, Object> owner = userInfo((String) k.get("userId"), lockId, (String) k.get("userName"));
        owner.put("userType", k.get("userType"));
        return row("ownerUserInfo", owner, "authUserInfo", userInfo((String) k.get("authUserId"), lockId, null),
                "keyInfo", keyBean(k));
    }

    private Map<String, Object> blueKeyWrapper(Map<String, Object> f) {
        String lockId = (String) f.get("lockId");
        return row("ownerUserInfo", userInfo((String) f.get("userId"), lockId, null),
                "authUserInfo", userInfo((String) f.get("authUserId"), lockId, null),
                "blueKeyInfo", row("blueKeyId", f.get("bindKeyId"), "mac", f.get("mac"), "lockId", lockId,
                        "name", f.get("name"), "startDate", f.get("startDate"), "expireDate", f.get("expireDate")));
    }

    /** 1 (not editable, reset first) while a tenant is checked in. */
    private int deviceStatus(String lockId) {
        return t("keys").stream().anyMatch(k -> k.get("lockId").equals(lockId) && k.get("userType").equals(3) && valid(k)) ? 1 : 0;
    }

    private Map<String, Object> installInfo(Map<String, Object> l) {
        return row("projectName", l.get("projectName"), "roomName", l.get("roomName"), "masterAddress", l.get("roomAddress"),
                "masterName", l.get("masterName"), "masterPhone", l.get("masterPhone"), "installImg", l.get("installImg"),
                "deviceStatus", deviceStatus((String) l.get("lockId")));
    }

    private Map<String, Object> lockBean(Map<String, Object> l, Map<String, Object> key) {
        Map<String, Object> m = row("lockId", l.get("lockId"), "mac", l.get("mac"), "installed", l.get("installed"),
                "roomName", l.get("roomName"), "roomAddress", l.get("roomAddress"), "electricity", l.get("electricity"),
                // The lock hardware: 3 has separate write and notify characteristics, 4 one for both.
                "deviceType", l.getOrDefault("deviceType", 3));
        if (key != null) {
            m.put("userType", key.get("userType"));
            m.put("keyBean", keyBean(key));
        }
        return m;
    }

    static <T> Map<String, Object> page(Req r, List<T> all, String listName) {
        int page = Math.max(1, i(r, 1, "page", "pageNum")), size = Math.max(1, i(r, 20, "pageSize"));
        int from = Math.min(all.size(), (page - 1) * size);
        return row(listName, new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))), "totalCount", all.size(),
                "page", page, "pageSize", size);
    }

    // ------------------------------------------------------------------ users, push, share, files

    private Object shortMessage(Req r) {
        String phone = s(r, "phoneNumber");
        if (phone == null || !phone.matches("\\d{11}")) throw refuse("请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, new Object[]{code, System.currentTimeMillis()});
        return null;
    }

    private void checkCode(String phone, String code) {
        Object[] c = smsCodes.get(phone);
        if (c == null || code == null || !c[0].equals(code)) throw refuse("验证码错误");
        if (System.currentTimeMillis() - (Long) c[1] > SMS_TTL) throw refuse("验证码已过期");
        smsCodes.remove(phone);
    }

    private Map<String, Object> session(Map<String, Object> u) {
        String token = newId() + newId();
        tokens.put(token, (String) u.get("phone"));
        return row("phone", u.get("phone"), "token", token, "userName", u.get("userName"), "userType", u.get("userType"));
    }

    private Map<String, Object> registered(String phone) {
        Map<String, Object> u = find("users", "phone", need(phone, "请输入手机号"));
        if (u == null) throw refuse("该手机号未注册");
        return u;
    }

    private Object login(Req r) {
        Map<String, Object> u = registered(s(r, "phoneNumber", "phone"));
        if (!Objects.equals(u.get("password"), s(r, "password"))) throw refuse("密码错误");
        return session(u);
    }

    private Object loginByCode(Req r) {
        Map<String, Object> u = registered(s(r, "phoneNumber", "phone"));
        checkCode((String) u.get("phone"), s(r, "code", "smsCode", "verifyCode"));
        return session(u);
    }

    private Object register(Req r) {
        String phone = need(s(r, "phoneNumber", "phone"), "请输入手机号");
        if (find("users", "phone", phone) != null) throw refuse("该手机号已注册");
        String password = need(s(r, "password"), "请输入密码");
        checkCode(phone, s(r, "code", "smsCode", "verifyCode"));
        String name = s(r, "userName");
        t("users").add(row("phone", phone, "password", password, "userName", name == null ? phone : name,
                "userType", i(r, 1, "userType") == 2 ? 2 : 1));
        return null;
    }

    /** Change (or reset) the password, proven by an SMS code. */
    private Object notifyUser(Req r) {
        Map<String, Object> u = registered(s(r, "phoneNumber", "phone"));
        String password = need(s(r, "password", "newPassword"), "请输入新密码");
        checkCode((String) u.get("phone"), s(r, "code", "smsCode", "verifyCode"));
        u.put("password", password);
        return null;
    }

    /** A per-user lock setting (isShare, isQuiet); 0 until set. */
    private Object flag(String phone, String lockId, String field) {
        Map<String, Object> m = find("settings", "phone", phone, "lockId", lockId);
        return m == null ? 0 : m.get(field);
    }

    private Object setting(Req r, String field, String... keys) {
        String lockId = s(r, "deviceId", "lockId");
        member(r, lockId);
        int value = i(r, -1, keys);
        if (value != 0 && value != 1) throw refuse("参数错误");
        Map<String, Object> m = find("settings", "phone", r.user, "lockId", lockId);
        if (m == null) t("settings").add(m = row("phone", r.user, "lockId", lockId, "isShare", 0, "isQuiet", 0));
        m.put(field, value);
        return null;
    }

    private Object getUserDeviceSet(Req r) {
        String lockId = s(r, "deviceId");
        member(r, lockId);
        return row("deviceId", lockId, "phoneNumber", r.user, "isShare", flag(r.user, lockId, "isShare"),
                "isQuiet", flag(r.user, lockId, "isQuiet"));
    }

    private Object uploadPhoneToken(Req r) {
        String token = need(s(r, "deviceToken"), "缺少设备令牌"), uuid = s(r, "deviceUuid");
        t("pushTokens").removeIf(m -> m.get("phone").equals(r.user) && Objects.equals(m.get("deviceUuid"), uuid));
        t("pushTokens").add(row("phone", r.user, "deviceToken", token, "deviceUuid", uuid, "deviceType", i(r, 1, "deviceType")));
        return null;
    }

    private Object pushList(Req r) {
        List<Map<String, Object>> all = where("pushMessages", m -> m.get("phone").equals(r.user));
        all.sort(Comparator.comparing((Map<String, Object> m) -> (Long) m.get("seq")).reversed());
        return page(r, all.stream().map(m -> row("title", m.get("title"), "text", m.get("text"), "msgtype", m.get("msgtype"),
                "lockId", m.get("lockId"), "keyId", m.get("keyId"), "createTime", m.get("createTime")))
                .collect(Collectors.toList()), "pushMsgList");
    }

    private Object shareInfo(Req r) {
        int type = i(r, 0, "shareType");
        if (type < 0 || type > 3) throw refuse("不支持的分享类型");
        Map<String, Object> m = new LinkedHashMap<>(shareInfo);
        m.put("link", baseUrl() + "/share?type=" + type);
        m.put("shareType", type);
        return m;
    }

    private Object uploadFile(Req r) {
        Part p = r.parts.get("file");
        if (p == null || p.fileName == null) throw refuse("缺少文件");
        t("uploads").add(row("phone", r.user, "fileName", p.fileName, "size", p.data.length,
                "deviceType", i(r, 1, "deviceType"), "time", now(), "data", p.data));
        return row("fileName", p.fileName, "size", p.data.length);
    }

    private Object reportUpload(Req r) {
        if (!(r.json instanceof List)) throw refuse("报告应为数组");
        t("reports").add(row("phone", r.user, "time", now(), "items", r.json));
        return row("count", ((List<?>) r.json).size());
    }

    private Object firmwareVersion(Req r) {
        Map<String, Object> f = firmware.get(i(r, -1, "firmwareType"));
        if (f == null) throw refuse("暂无该型号固件");
        return new LinkedHashMap<>(f);
    }

    // ------------------------------------------------------------------ locks, install

    private Object findLoginAllLock(Req r) {
        List<Map<String, Object>> keys = where("keys", k -> k.get("userId").equals(r.user) && valid(k));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> k : keys) {
            Map<String, Object> l = find("locks", "lockId", k.get("lockId"));
            if (l != null) all.add(lockBean(l, k));
        }
        Map<String, Object> m = page(r, all, "lockInfoList");
        // The version follows the whole list, so it changes exactly when the list does.
        return row("version", gson.toJson(all).hashCode() & 0x7fffffff, "lockInfoList", m.get("lockInfoList"));
    }

    private Object checkInstalled(Req r) {
        Object ids = v(r, "lockIds");
        List<Map<String, Object>> out = new ArrayList<>();
        if (ids instanceof List) for (Object id : (List<?>) ids) {
            Map<String, Object> l = find("locks", "lockId", id);
            if (l == null) continue;
            Map<String, Object> m = lockBean(l, null);
            if (r.user.equals(l.get("installer"))) m.put("installInfo", installInfo(l));
            out.add(m);
        }
        return out;
    }

    private Object install(Req r, boolean update) {
        String lockId = need(s(r, "deviceId"), "缺少锁编号"), master = s(r, "masterMobile");
        Map<String, Object> l = find("locks", "lockId", lockId);
        Map<String, Object> u = find("users", "phone", r.user);
        if (update) {
            if (l == null) throw refuse("锁未安装");
            if (!r.user.equals(l.get("installer"))) throw refuse("只能修改自己安装的锁");
            if (deviceStatus(lockId) == 1) throw refuse("该锁目前处于不可修改状态，请先去重置锁");
        } else {
            if (u == null || !u.get("userType").equals(2)) throw refuse("只有安装人员可以安装门锁");
            if (l != null) throw refuse("该锁已安装");
            need(master, "请输入房东手机号");
            t("locks").add(l = row("lockId", lockId, "mac", null, "installed", true, "installer", r.user,
                    "rootKey", null, "electricity", null));
        }
        String[][] fields = {{"mac", "mac"}, {"projectName", "projectName"}, {"roomName", "roomName"},
                {"roomAddress", "roomAddr"}, {"masterName", "masterName"}};
        for (String[] f : fields) {
            String value = s(r, f[1]);
            if (value != null || !update) l.put(f[0], value);
        }
        Part photo = r.parts.get("file");
        if (photo != null && photo.fileName != null) {
            int dot = photo.fileName.lastIndexOf('.');
            String name = "install/" + lockId + "-" + (++seq) + (dot < 0 ? "" : photo.fileName.substring(dot));
            files.put(name, photo.data);
            l.put("installImg", "/files/" + name);
        }
        String oldMaster = (String) l.get("masterPhone");
        if (master != null && !master.equals(oldMaster)) {
            if (oldMaster != null) {
                for (Map<String, Object> k : where("keys", k -> k.get("lockId").equals(lockId) && k.get("userId").equals(oldMaster)
                        && k.get("state").equals(0))) k.put("state", 1);
                push(oldMaster, "门锁已移除", "房屋 " + l.get("roomName") + " 的门锁已不再属于您", 2, lockId, null);
            }
            l.put("masterPhone", master);
            grant(lockId, master, 1, master, null, FAR, s(r, "masterName"));
        }
        return null;
    }

    private Object testReport(Req r) {
        t("testReports").add(row("deviceId", need(s(r, "deviceId"), "缺少锁编号"), "testInstructions", s(r, "testInstructions"),
                "testResult", i(r, -1, "testResult"), "testStage", i(r, -1, "testStage"),
                "userPhone", r.user, "time", now()));
        return null;
    }

    private Object updateRootKey(Req r) {
        String lockId = s(r, "lockedId", "deviceId", "lockId");
        member(r, lockId).put("rootKey", need(s(r, "rootKey"), "缺少根密钥"));
        return null;
    }

    private Object authCode(Req r, String lockId, int n) {
        Map<String, Object> l = member(r, lockId);
        if (l.get("rootKey") == null) throw new Refuse(205, "缺少锁的根密钥，请重新获取公钥");
        return row("authKey", authKey((String) l.get("rootKey"), lockId, n), "authTime", n);
    }

    // ------------------------------------------------------------------ keys

    private Object masterNoCheckIn(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> k : where("keys", k -> k.get("userId").equals(r.user) && valid(k)
                && ((Integer) k.get("userType")) <= 2)) {
            String lockId = (String) k.get("lockId");
            if (deviceStatus(lockId) == 0 && find("locks", "lockId", lockId) != null) out.add(lockBean(lockOf(lockId), k));
        }
        return out;
    }

    /** The caller (landlord or agent) gives phone a tenant or guest key. */
    private Map<String, Object> share(Req r, String lockId, String phone, int userType, String start, String end, String name) {
        lockOf(lockId);
        need(phone, "请输入手机号");
        int mine = relation(lockId, r.user);
        if (userType < 2 || userType > 4) throw refuse("钥匙类型错误");
        if (mine == 0 || mine >= userType) throw refuse("您无权分享此锁的钥匙");
        if (validKey(lockId, phone) != null) throw refuse("该用户已有此锁的钥匙");
        if (userType == 3 && deviceStatus(lockId) == 1) throw refuse("该锁已有租客入住");
        return grant(lockId, phone, userType, r.user, start, end, name);
    }

    private Object checkIn(Req r) {
        String lockId = s(r, "deviceId"), phone = s(r, "phoneNumber");
        Map<String, Object> k = validKey(lockId, phone);
        if (k != null && k.get("userType").equals(3) && relation(lockId, r.user) > 0
                && relation(lockId, r.user) < 3) return keyBean(k);
        return keyBean(share(r, lockId, phone, 3, null, fmt(System.currentTimeMillis() + 365L * 86_400_000L), null));
    }

    private Object addTenant(Req r) {
        return keyBean(share(r, s(r, "deviceId", "lockId"), s(r, "phoneNumber", "tenantPhoneNumber"),
                i(r, 3, "userType"), s(r, "startDate", "startTime"), s(r, "expireDate", "endTime"), s(r, "userName")));
    }

    private Object addAgent(Req r) {
        return keyBean(share(r, s(r, "deviceId"), s(r, "agentPhoneNumber"), 2, null, FAR, s(r, "userName")));
    }

    private Object keyList(Req r, Predicate<Map<String, Object>> p) {
        String lockId = s(r, "deviceId");
        member(r, lockId);
        int mine = relation(lockId, r.user);
        Predicate<Map<String, Object>> visible = k -> (mine > 0 && mine <= 2) || r.user.equals(k.get("userId"))
                || r.user.equals(k.get("authUserId"));
        List<Map<String, Object>> keys = where("keys", k -> k.get("lockId").equals(lockId) && visible.test(k)
                && k.get("state").equals(0));
        keys.sort(Comparator.comparing((Map<String, Object> k) -> (Integer) k.get("userType")).thenComparing(k -> (Long) k.get("seq")));
        List<Map<String, Object>> list = keys.stream().filter(p).map(this::keyWrapper).collect(Collectors.toList());
        return row("keyWrapperList", list, "keyCount", list.size(), "totalCount", keys.size());
    }

    private Object expiredKeys(Req r) {
        @SuppressWarnings("unchecked")
        Map<String, Object> m = (Map<String, Object>) keyList(r, this::expired);
        String lockId = s(r, "deviceId");
        m.put("blueKeyWrapperList", where("fobs", f -> f.get("lockId").equals(lockId) && f.get("state").equals(1)
                && expired(f)).stream().map(this::blueKeyWrapper).collect(Collectors.toList()));
        return m;
    }

    /** The key of owner (default: the caller) on the lock, if the caller may take it back. */
    private Map<String, Object> recoverable(Req r, String lockId, String owner) {
        lockOf(lockId);
        Map<String, Object> k = t("keys").stream().filter(x -> x.get("lockId").equals(lockId) && x.get("userId").equals(owner)
                && x.get("state").equals(0)).min(Comparator.comparing(this::expired)).orElse(null);
        if (k == null) throw refuse("钥匙不存在或已收回");
        int mine = relation(lockId, r.user);
        if (!owner.equals(r.user) && !r.user.equals(k.get("authUserId")) && (mine == 0 || mine >= (Integer) k.get("userType")))
            throw refuse("您无权收回此钥匙");
        return k;
    }

    private Object recover(Req r, boolean confirm) {
        String lockId = s(r, "deviceId", "lockId");
        String owner = s(r, "ownerPhoneNumber", "owerUserPhone", "userId");
        Map<String, Object> k = recoverable(r, lockId, owner == null ? r.user : owner);
        if (!confirm) return keyBean(k);
        k.put("state", 1);
        String phone = (String) k.get("userId");
        t("passwords").removeIf(p -> lockId.equals(p.get("lockId")) && phone.equals(p.get("userId")));
        t("cards").removeIf(c -> lockId.equals(c.get("lockId")) && k.get("keyId").equals(c.get("keyId")));
        if (!phone.equals(r.user)) push(phone, "钥匙已收回", "您的一把门锁钥匙已被收回", 1, lockId, (String) k.get("keyId"));
        return null;
    }

    private Object preRecoveryByTenant(Req r) {
        String lockId = s(r, "deviceId", "lockId");
        Map<String, Object> k = validKey(lockId, r.user);
        if (k == null || (Integer) k.get("userType") < 3) throw refuse("只有租客可以退还钥匙");
        return keyBean(k);
    }

    /** preSetupDevice checks the caller's key; setupDevice marks it set up on the lock. */
    private Object setupDevice(Req r, boolean confirm) {
        String lockId = s(r, "deviceId", "lockId");
        member(r, lockId);
        Map<String, Object> k = validKey(lockId, r.user);
        if (k == null) throw refuse("您没有此锁的有效钥匙");
        if (confirm) k.put("setup", 1);
        return keyBean(k);
    }

    // ------------------------------------------------------------------ fobs, keypad passwords, RF cards, records

    private Object preAddBindKey(Req r) {
        String lockId = s(r, "deviceId");
        member(r, lockId);
        String fobId = need(s(r, "bindKeyId"), "缺少蓝牙扣编号");
        if (find("fobs", "lockId", lockId, "bindKeyId", fobId, "state", 1) != null) throw refuse("该蓝牙扣已绑定");
        t("fobs").removeIf(f -> f.get("lockId").equals(lockId) && f.get("bindKeyId").equals(fobId));
        Map<String, Object> mine = validKey(lockId, r.user);
        String owner = s(r, "owerUserPhone"), auth = s(r, "authUserPhone");
        String start = s(r, "startTime"), end = s(r, "endTime");
        if (start == null) start = mine != null ? (String) mine.get("startDate") : now();
        if (end == null) end = mine != null ? (String) mine.get("expireDate") : FAR;
        if (parse(end) <= parse(start)) throw refuse("结束时间必须晚于开始时间");
        Map<String, Object> f = row("bindKeyId", fobId, "lockId", lockId, "mac", s(r, "bindKeyMac"), "name", fobId,
                "userId", owner == null ? r.user : owner, "authUserId", auth == null ? r.user : auth,
                "startDate", start, "expireDate", end, "keyId", newId(),
                "password", String.format("%06d", random.nextInt(1_000_000)), "addType", i(r, 0, "addType"), "state", 0);
        t("fobs").add(f);
        return row("keyId", f.get("keyId"), "userId", f.get("userId"), "authUserId", f.get("authUserId"), "lockId", lockId,
                "openMode", 4, "keyType", 0, "role", 0, "password", f.get("password"), "startDate", start, "expireDate", end);
    }

    private Object addBindKey(Req r) {
        String lockId = s(r, "deviceId"), fobId = s(r, "bindKeyId", "blueKeyId"), keyId = s(r, "keyId");
        member(r, lockId);
        Map<String, Object> f = t("fobs").stream().filter(x -> x.get("lockId").equals(lockId)
                && (x.get("bindKeyId").equals(fobId) || x.get("keyId").equals(keyId))).findFirst().orElse(null);
        if (f == null) throw refuse("蓝牙扣未预绑定");
        f.put("state", 1);
        return blueKeyWrapper(f);
    }

    /** The app sends its own phone (owerUserphone): the landlord and agents get every bound fob, others their own. */
    private Object blueKeys(Req r) {
        String lockId = s(r, "deviceId");
        member(r, lockId);
        int mine = relation(lockId, r.user);
        return where("fobs", f -> f.get("lockId").equals(lockId) && f.get("state").equals(1) && !expired(f)
                && (mine == 1 || mine == 2 || r.user.equals(f.get("userId")))).stream().map(this::blueKeyWrapper).collect(Collectors.toList());
    }

    private Object deleteBindKey(Req r) {
        String lockId = s(r, "deviceId"), fobId = s(r, "bindKeyId");
        member(r, lockId);
        Map<String, Object> f = find("fobs", "lockId", lockId, "bindKeyId", fobId);
        if (f == null) throw refuse("蓝牙扣不存在");
        int mine = relation(lockId, r.user);
        if (!r.user.equals(f.get("userId")) && (mine == 0 || mine > 2)) throw refuse("您无权删除此蓝牙扣");
        t("fobs").remove(f);
        return null;
    }

    private Object addKeyboard(Req r) {
        String lockId = s(r, "lockId", "deviceId");
        member(r, lockId);
        int no = i(r, -1, "pwdNo");
        String pwd = need(s(r, "pwd"), "请输入密码");
        if (!pwd.matches("\\d{4,12}")) throw refuse("密码应为4到12位数字");
        String user = s(r, "userId");
        Map<String, Object> p = row("lockId", lockId, "userId", user == null ? r.user : user, "pwdNo", no, "pwd", pwd,
                "useCountLimit", i(r, 255, "useCountLimit"), "useCountRemain", i(r, 255, "useCountRemain", "useCountLimit"),
                "startTime", s(r, "startTime"), "endTime", s(r, "endTime"));
        t("passwords").removeIf(x -> x.get("lockId").equals(lockId) && x.get("pwdNo").equals(no));
        t("passwords").add(p);
        return new LinkedHashMap<>(p);
    }

    private Object deleteKeyboard(Req r) {
        String lockId = s(r, "deviceId", "lockId");
        member(r, lockId);
        Map<String, Object> k = find("keys", "keyId", s(r, "keyId"));
        String user = k != null ? (String) k.get("userId") : r.user;
        int no = i(r, -1, "pwdNo");
        int before = t("passwords").size();
        t("passwords").removeIf(p -> p.get("lockId").equals(lockId) && p.get("userId").equals(user)
                && (no == -1 || no == 255 || p.get("pwdNo").equals(no)));
        return row("deleted", before - t("passwords").size());
    }

    private Object saveRfCard(Req r) {
        String lockId = s(r, "deviceId", "lockId");
        member(r, lockId);
        int index = i(r, -1, "rfId", "cardIndex");
        if (index < 0) throw refuse("缺少卡片编号");
        String start = s(r, "startTime"), end = s(r, "endTime");
        if (start != null && end != null && parse(end) <= parse(start)) throw refuse("结束时间必须晚于开始时间");
        Map<String, Object> c = row("lockId", lockId, "keyId", s(r, "keyId"), "cardIndex", index, "startTime", start,
                "endTime", end, "action", i(r, 0, "action"), "userId", r.user);
        t("cards").removeIf(x -> x.get("lockId").equals(lockId) && x.get("cardIndex").equals(index));
        t("cards").add(c);
        return new LinkedHashMap<>(c);
    }

    private Object deleteRfCard(Req r) {
        String lockId = s(r, "deviceId", "lockId");
        member(r, lockId);
        int index = i(r, -1, "rfId", "cardIndex");
        int before = t("cards").size();
        t("cards").removeIf(c -> c.get("lockId").equals(lockId) && c.get("cardIndex").equals(index));
        return row("deleted", before - t("cards").size());
    }

    private Object uploadLockLogs(Req r) {
        Object list = v(r, "deviceLogsDtoList");
        if (!(list instanceof List)) throw refuse("缺少开门记录");
        String power = s(r, "deviceElectricity");
        int n = 0;
        for (Object o : (List<?>) list) {
            if (!(o instanceof Map)) continue;
            Req one = new Req();
            one.json = o;
            String lockId = s(one, "lockId"), time = s(one, "openTime");
            Map<String, Object> l = find("locks", "lockId", lockId);
            if (l == null) continue;
            t("records").add(row("lockId", lockId, "userId", s(one, "userId"), "openMode", i(one, 0, "openMode"),
                    "openTime", time == null ? now() : time, "status", i(one, 0, "status"), "uploader", r.user));
            if (power != null && power.matches("-?\\d+")) l.put("electricity", power);
            n++;
        }
        return row("count", n);
    }

    private Object lockLogs(Req r) {
        String lockId = s(r, "deviceId", "lockId");
        member(r, lockId);
        int mine = relation(lockId, r.user);
        List<Map<String, Object>> all = where("records", x -> x.get("lockId").equals(lockId) && (r.user.equals(x.get("userId"))
                || (mine > 0 && mine <= 2 && flag((String) x.get("userId"), lockId, "isShare").equals(1))));
        all.sort(Comparator.comparing((Map<String, Object> x) -> (String) x.get("openTime")).reversed());
        return page(r, all.stream().map(x -> row("lockId", x.get("lockId"), "userId", x.get("userId"), "openMode", x.get("openMode"),
                "openTime", x.get("openTime"), "status", x.get("status"))).collect(Collectors.toList()), "openDoorRecordList");
    }

    // ------------------------------------------------------------------ start

    /**
     * java -cp gson-2.10.1.jar:out stubserver.StubServer [port] [user=phone,password,name,userType]...
     * [lock=lockId,mac,ownerPhone,roomName,roomAddress]...
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer(port);
        for (String a : args) {
            String[] f = a.contains("=") ? a.substring(a.indexOf('=') + 1).split(",", -1) : new String[0];
            if (a.startsWith("user=") && f.length == 4) server.addUser(f[0], f[1], f[2], Integer.parseInt(f[3]));
            if (a.startsWith("lock=") && f.length == 5) server.addLock(f[0], f[1], f[2], f[3], f[4]);
        }
        server.start();
        System.out.println("stub backend listening on " + server.baseUrl());
    }
}
