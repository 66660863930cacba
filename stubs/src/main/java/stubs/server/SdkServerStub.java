/*
 * Stand-in for the game SDK's server, which can't be had. A small HTTP server on 127.0.0.1 and a free port,
 * started and stopped by tests and examples. It answers the SDK's wire: a POST of {"service", "data", "ver"} gets
 * {"state": {"code", "msg"}, "data"}, code 1 for success, each reply computed from the request and from the state
 * that the test or example gives it. Files (packages, APKs, patches) are plain GETs of what serveFile was given.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerStub {
    public static final int SUCCESS = 1;
    public static final int UNKNOWN_SERVICE = 404;
    /** A request without the parameters its service needs. */
    public static final int PARAM_ERROR = 10;
    /** update.increment.check: no newer version of the resource. */
    public static final int NO_UPDATE = 2;

    /** Computes a reply, {"state":..., "data":...}, from a request's data. */
    public interface Service {
        JSONObject handle(JSONObject data) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    // init state: the channel handed out, the game's versions, the config
    private volatile String channelId;
    private volatile String resFlag;
    private volatile int latestVersionCode;
    private volatile int minVersionCode;
    private volatile String updateUrl = "";
    private volatile String updateDesc = "";
    private volatile JSONObject switches = new JSONObject();
    private volatile JSONObject settings = new JSONObject();
    /** update.increment.check: the latest version of each resource, {resourceType, resourceUrl, resourceVer}. */
    private final Map<String, JSONObject> latestResources = new ConcurrentHashMap<>();
    private KeyPair keyPair;
    private final AtomicBoolean fail133 = new AtomicBoolean();
    private final AtomicInteger sids = new AtomicInteger();
    private final Map<String, JSONObject> resApks = new ConcurrentHashMap<>();

    private SdkServerStub() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        services.put("mcs.combine", this::combine);
        services.put("system.channel.check", this::channelCheck);
        services.put("system.game.check", this::gameCheck);
        services.put("system.config", this::systemConfig);
        services.put("stat.report", this::statReport);
        services.put("update.increment.check", this::incrementCheck);
        services.put("system.key.get", this::keyGet);
        services.put("res.pkginfo.get", this::resPkgInfo);
    }

    public static SdkServerStub start() throws IOException {
        SdkServerStub server = new SdkServerStub();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address the SDK posts to (GlobalVars.serverUrl). */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    /** Serves the content at /files/name and returns its url. */
    public String serveFile(String name, byte[] content) {
        files.put(name, content);
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
    }

    /** Every request received, in order, as {"service", "data", "ver"}; a combined one also lists its parts. */
    public List<JSONObject> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The services received, in order. */
    public List<String> getServices() {
        List<String> names = new ArrayList<>();
        for (JSONObject request : getRequests()) {
            names.add(request.optString("service"));
        }
        return names;
    }

    /** The channel and resFlag that system.channel.check hands out; the zip is served as the resFlag's package. */
    public String setChannel(String channelId, String resFlag, byte[] zip) {
        this.channelId = channelId;
        this.resFlag = resFlag;
        return serveFile(resFlag + ".zip", zip);
    }

    /** system.game.check: an app below latest needs the update, below min it is forced. */
    public void setGame(int latestVersionCode, int minVersionCode, String url, String desc) {
        this.latestVersionCode = latestVersionCode;
        this.minVersionCode = minVersionCode;
        this.updateUrl = url;
        this.updateDesc = desc;
    }

    /** What system.config answers. */
    public void setConfig(JSONObject switches, JSONObject settings) {
        this.switches = switches;
        this.settings = settings;
    }

    /**
     * Answers the service (one a page calls through callSdkServer) by echoing its data: a field encrypted with this
     * server's public key comes back decrypted, and the reply holds a new sid and its timeout. A "password" that
     * doesn't decrypt gets code 134.
     */
    public void echo(String service) {
        services.put(service, this::echoReply);
    }

    /** The next echoed call gets code 133 and this server makes a new key pair. */
    public void failOnceWith133() {
        fail133.set(true);
    }

    private synchronized KeyPair keyPair() throws Exception {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }

    private JSONObject keyGet(JSONObject data) throws Exception {
        String key = Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
        return ok(new JSONObject().put("key", key));
    }

    private JSONObject echoReply(JSONObject data) throws Exception {
        if (fail133.compareAndSet(true, false)) {
            synchronized (this) {
                keyPair = null;
            }
            return reply(133, "key expired", null);
        }
        JSONObject echo = new JSONObject();
        for (Iterator<String> it = data.keys(); it.hasNext();) {
            String name = it.next();
            Object value = data.get(name);
            String plain = value instanceof String ? decrypt((String) value) : null;
            if (plain == null && "password".equals(name)) {
                return reply(134, "password not verified", null);
            }
            echo.put(name, plain == null ? value : plain);
        }
        return ok(echo.put("sid", "sid" + sids.incrementAndGet()).put("timeout", 3600));
    }

    private String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair().getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
        JSONObject state = new JSONObject().put("code", code).put("msg", msg);
        JSONObject reply = new JSONObject().put("state", state);
        return data == null ? reply : reply.put("data", data);
    }

    public static JSONObject ok(JSONObject data) throws JSONException {
        return reply(SUCCESS, "ok", data);
    }

    private JSONObject dispatch(String service, JSONObject data, String ver) throws Exception {
        requests.add(new JSONObject().put("service", service).put("data", data).put("ver", ver));
        Service handler = services.get(service);
        return handler == null ? reply(UNKNOWN_SERVICE, "unknown service " + service, null) : handler.handle(data);
    }

    /**
     * The latest version of a resource APK (res.pkginfo.get): the url of its full file and, when patchUrl is not
     * null, of a bsdiff patch from version patchFrom.
     */
    public void setResApk(String name, int version, String fullUrl, int patchFrom, String patchUrl) throws JSONException {
        resApks.put(name, new JSONObject().put("version", version).put("full", fullUrl).put("patchFrom", patchFrom)
                .putOpt("patch", patchUrl));
    }

    /** upd_type 0 when pkg_ver is the latest, 2 with a patch from pkg_ver unless upd_flag is 1 (forced full), else 1. */
    private JSONObject resPkgInfo(JSONObject data) throws JSONException {
        JSONObject apk = resApks.get(data.optString("pkg_name"));
        if (apk == null) {
            return reply(UNKNOWN_SERVICE, "unknown package " + data.optString("pkg_name"), null);
        }
        int ver = data.optInt("pkg_ver");
        if (ver >= apk.getInt("version")) {
            return ok(new JSONObject().put("upd_type", 0));
        }
        if (apk.has("patch") && ver == apk.getInt("patchFrom") && data.optInt("upd_flag", 0) != 1) {
            return ok(new JSONObject().put("upd_type", 2).put("pkg_addr", apk.getString("patch")));
        }
        return ok(new JSONObject().put("upd_type", 1).put("pkg_addr", apk.getString("full")));
    }

    /** A combine with no services is a parameter error. */
    private JSONObject combine(JSONObject data) throws Exception {
        if (data.length() == 0) {
            return reply(PARAM_ERROR, "no services", null);
        }
        JSONObject replies = new JSONObject();
        for (Iterator<String> it = data.keys(); it.hasNext();) {
            String service = it.next();
            replies.put(service, dispatch(service, data.optJSONObject(service), "combined"));
        }
        return ok(replies);
    }

    /** Accepts a report that has a name. */
    private JSONObject statReport(JSONObject data) throws JSONException {
        return data.optString("name").isEmpty() ? reply(PARAM_ERROR, "no name", null) : ok(new JSONObject());
    }

    private JSONObject channelCheck(JSONObject data) throws JSONException {
        if (resFlag == null) {
            return reply(500, "no channel", null);
        }
        return ok(new JSONObject().put("channelId", channelId).put("resFlag", resFlag));
    }

    private JSONObject gameCheck(JSONObject data) throws JSONException {
        int versionCode = data.optInt("versionCode");
        return ok(new JSONObject().put("isNeedUpdate", versionCode < latestVersionCode ? 1 : 0)
                .put("isForceUpdate", versionCode < minVersionCode ? 1 : 0)
                .put("updateUrl", updateUrl).put("desc", updateDesc));
    }

    private JSONObject systemConfig(JSONObject data) throws JSONException {
        return ok(new JSONObject().put("switches", switches).put("settings", settings));
    }

    /** Gives the latest version of a resource, its type and the url of its package (update.increment.check). */
    public void setLatestResource(String resource, int type, String version, String url) throws JSONException {
        latestResources.put(resource,
                new JSONObject().put("resourceType", type).put("resourceUrl", url).put("resourceVer", version));
    }

    /** The latest upResource when its version is newer than currResourceVer, else NO_UPDATE with no data. */
    private JSONObject incrementCheck(JSONObject data) throws JSONException {
        JSONObject latest = latestResources.get(data.optString("upResource"));
        if (latest == null || compareVersions(latest.getString("resourceVer"), data.optString("currResourceVer")) <= 0) {
            return reply(NO_UPDATE, "no newer version", null);
        }
        return ok(new JSONObject(latest.toString()));
    }

    /** Compares dotted versions part by part, as numbers where both parts are digits. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d{1,18}") && q.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                body = files.get(path.substring(path.lastIndexOf('/') + 1));
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
                JSONObject data = request.optJSONObject("data");
                body = dispatch(request.optString("service"), data == null ? new JSONObject() : data,
                        request.optString("ver")).toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1;) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
