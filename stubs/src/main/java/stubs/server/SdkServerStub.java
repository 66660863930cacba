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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerStub {
    public static final int SUCCESS = 1;
    public static final int UNKNOWN_SERVICE = 404;

    /** Computes a reply, {"state":..., "data":...}, from a request's data. */
    public interface Service {
        JSONObject handle(JSONObject data) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Service> services = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> resApks = new ConcurrentHashMap<>();

    private SdkServerStub() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        services.put("mcs.combine", this::combine);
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

    private JSONObject combine(JSONObject data) throws Exception {
        JSONObject replies = new JSONObject();
        for (Iterator<String> it = data.keys(); it.hasNext();) {
            String service = it.next();
            replies.put(service, dispatch(service, data.optJSONObject(service), "combined"));
        }
        return ok(replies);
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
