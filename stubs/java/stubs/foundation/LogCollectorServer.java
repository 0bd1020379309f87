/*
 * Stand-in for the log collector and the logger settings server, not part of the product: they
 * answer on this machine for every zone's host (see stubs/hosts and StandInServers).
 *   POST /{version}/log              a JSON array of flat log objects; each is checked and kept,
 *                                    and the answer lists one result per log, in order.
 *   GET  /{version}/{appKey}/logsconf the settings held for the app key (404 for an unknown key).
 * Tests read what was collected and set the settings and the collector's availability.
 */
package stubs.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.StandInServers;

public final class LogCollectorServer {

    private static final Pattern LOG_PATH = Pattern.compile("^/(v[0-9]+)/log$");
    private static final Pattern SETTINGS_PATH = Pattern.compile("^/(v[0-9]+)/([^/]+)/logsconf$");
    private static final String[] REQUIRED = {"projectName", "logType", "logLevel", "body"};

    private static final Map<String, List<JSONObject>> LOGS = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> SETTINGS = new ConcurrentHashMap<>();
    private static volatile boolean available = true;

    private LogCollectorServer() {
    }

    public static void install() {
        StandInServers.register(LogCollectorServer::collect,
                "api-logncrash.cloud.pridalio.com",
                "alpha-api-logncrash.cloud.pridalio.com",
                "beta-api-logncrash.cloud.pridalio.com");
        StandInServers.register(LogCollectorServer::settings,
                "setting-logncrash.cloud.pridalio.com",
                "alpha-setting-logncrash.cloud.pridalio.com",
                "beta-setting-logncrash.cloud.pridalio.com");
    }

    /** The logs collected so far for the app key (projectName), in the order received. */
    public static List<JSONObject> logs(String appKey) {
        List<JSONObject> logs = LOGS.get(appKey);
        if (logs == null) {
            return Collections.emptyList();
        }
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** Holds the settings result ("result" object of the settings answer) for the app key. */
    public static void putSettings(String appKey, JSONObject result) {
        SETTINGS.put(appKey, result);
    }

    /** While unavailable the collector answers 503 and keeps nothing. */
    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static void reset() {
        LOGS.clear();
        SETTINGS.clear();
        available = true;
    }

    private static MockResponse collect(RecordedRequest request) throws Exception {
        Matcher path = LOG_PATH.matcher(request.getPath());
        if (!"POST".equals(request.getMethod()) || !path.matches()) {
            return new MockResponse().setResponseCode(404).setBody("no such API");
        }
        if (!available) {
            return new MockResponse().setResponseCode(503).setBody("{\"message\":\"collector unavailable\"}");
        }
        JSONArray logs;
        try {
            logs = new JSONArray(request.getBody().readUtf8());
        } catch (Exception e) {
            return header(false, 400, "Malformed body: " + e.getMessage(), null);
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.optJSONObject(i);
            String missing = null;
            for (String key : REQUIRED) {
                if (log == null || log.optString(key, "").isEmpty()) {
                    missing = key;
                    break;
                }
            }
            if (missing != null) {
                results.put(new JSONObject().put("resultCode", 101).put("resultMessage", "Missing " + missing));
                continue;
            }
            List<JSONObject> kept = LOGS.computeIfAbsent(log.getString("projectName"),
                    key -> Collections.synchronizedList(new ArrayList<>()));
            kept.add(log);
            results.put(new JSONObject().put("resultCode", 0).put("resultMessage", "Success")
                    .put("transactionID", log.optString("transactionID")));
        }
        return header(true, 0, "Success", results);
    }

    private static MockResponse header(boolean successful, int code, String message, JSONArray results) throws Exception {
        JSONObject answer = new JSONObject().put("header", new JSONObject()
                .put("isSuccessful", successful).put("resultCode", code).put("resultMessage", message));
        if (results != null) {
            answer.put("body", new JSONObject().put("data", new JSONObject().put("resultList", results)));
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    private static MockResponse settings(RecordedRequest request) throws Exception {
        Matcher path = SETTINGS_PATH.matcher(request.getPath());
        if (!"GET".equals(request.getMethod()) || !path.matches()) {
            return new MockResponse().setResponseCode(404).setBody("no such API");
        }
        JSONObject result = SETTINGS.get(path.group(2));
        if (result == null) {
            return new MockResponse().setResponseCode(404).setBody("{\"status\":404,\"message\":\"unknown app key\"}");
        }
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("status", 200).put("result", result).toString());
    }
}
