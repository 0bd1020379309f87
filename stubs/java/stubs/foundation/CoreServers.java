/*
 * Stand-in for the SDK's core launching server and device-log server, not part of the product:
 * they answer on this machine (see stubs/hosts and StandInServers).
 *   GET  /v1/projects/{projectId}/launching    the project's launching information; whether the
 *                                              optional-field policy applies is held per project
 *                                              (on unless a test turns it off).
 *   POST /v1/projects/{projectId}/app-details  a JSON object of app details for that project;
 *                                              kept, and answered 400 when it names another project.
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

import org.json.JSONObject;

import stubs.StandInServers;

public final class CoreServers {

    private static final Pattern LAUNCHING_PATH = Pattern.compile("^/v1/projects/([^/?]+)/launching(\\?.*)?$");
    private static final Pattern DETAILS_PATH = Pattern.compile("^/v1/projects/([^/?]+)/app-details$");

    private static final Map<String, Boolean> OPTIONAL_POLICY = new ConcurrentHashMap<>();
    private static final Map<String, List<JSONObject>> DETAILS = new ConcurrentHashMap<>();

    private CoreServers() {
    }

    public static void install() {
        StandInServers.register(CoreServers::launching,
                "launching-core.cloud.pridalio.com",
                "alpha-launching-core.cloud.pridalio.com",
                "beta-launching-core.cloud.pridalio.com");
        StandInServers.register(CoreServers::deviceLog,
                "device-log.cloud.pridalio.com",
                "alpha-device-log.cloud.pridalio.com",
                "beta-device-log.cloud.pridalio.com");
    }

    public static void setOptionalPolicyEnabled(String projectId, boolean enabled) {
        OPTIONAL_POLICY.put(projectId, enabled);
    }

    /** The app details received for the project, in order. */
    public static List<JSONObject> appDetails(String projectId) {
        List<JSONObject> details = DETAILS.get(projectId);
        if (details == null) {
            return Collections.emptyList();
        }
        synchronized (details) {
            return new ArrayList<>(details);
        }
    }

    public static void reset() {
        OPTIONAL_POLICY.clear();
        DETAILS.clear();
    }

    private static MockResponse launching(RecordedRequest request) throws Exception {
        Matcher path = LAUNCHING_PATH.matcher(request.getPath());
        if (!"GET".equals(request.getMethod()) || !path.matches()) {
            return new MockResponse().setResponseCode(404).setBody("no such API");
        }
        String projectId = path.group(1);
        boolean optionalPolicy = OPTIONAL_POLICY.computeIfAbsent(projectId, key -> true);
        JSONObject answer = new JSONObject()
                .put("header", new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                        .put("resultMessage", "SUCCESS"))
                .put("launching", new JSONObject().put("projectId", projectId)
                        .put("optionalPolicy", new JSONObject().put("enable", optionalPolicy)));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    private static MockResponse deviceLog(RecordedRequest request) throws Exception {
        Matcher path = DETAILS_PATH.matcher(request.getPath());
        if (!"POST".equals(request.getMethod()) || !path.matches()) {
            return new MockResponse().setResponseCode(404).setBody("no such API");
        }
        String projectId = path.group(1);
        JSONObject details;
        try {
            details = new JSONObject(request.getBody().readUtf8());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody("malformed body");
        }
        if (!projectId.equals(details.optString("projectId"))) {
            return new MockResponse().setResponseCode(400).setBody("project mismatch");
        }
        DETAILS.computeIfAbsent(projectId, key -> Collections.synchronizedList(new ArrayList<>())).add(details);
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("header", new JSONObject().put("isSuccessful", true)
                        .put("resultCode", 0).put("resultMessage", "SUCCESS")).toString());
    }
}
