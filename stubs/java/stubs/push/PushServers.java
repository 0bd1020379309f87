/*
 * Stand-in for the push servers, not part of the product: the push API server (tokens registered,
 * queried and deleted per app key, /push/v2.3/appkeys/{appKey}/tokens...), the delivery-receipt
 * collector (/push/v2.0/appkeys/{appKey}/message-delivery-receipts, keeping what it is sent) and an
 * image host that draws a PNG of one solid colour at the size the path asks for
 * (/image/{width}x{height}/{rrggbb}.png), for notification icons and pictures. Each answers from
 * what it is sent and from its own state.
 */
package stubs.push;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.StandInServers;

public final class PushServers {
    private static final Pattern TOKENS = Pattern.compile("/push/v2\\.3/appkeys/([^/]+)/tokens(?:/([^/]+))?");
    private static final Pattern RECEIPTS = Pattern.compile("/push/v2\\.0/appkeys/([^/]+)/message-delivery-receipts");
    private static final Pattern IMAGE = Pattern.compile("/image/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.png");

    /** appKey -> pushType + "/" + token -> the registered token. */
    private static final Map<String, Map<String, JSONObject>> TOKENS_BY_APP = new ConcurrentHashMap<>();
    /** appKey -> the receipts sent, in order. */
    private static final Map<String, List<JSONObject>> RECEIPTS_BY_APP = new ConcurrentHashMap<>();

    private PushServers() {
    }

    public static void install() {
        StandInServers.register(PushServers::api,
                "api-push.cloud.example", "alpha-api-push.cloud.example", "beta-api-push.cloud.example");
        StandInServers.register(PushServers::collector,
                "collector-push.cloud.example", "alpha-collector-push.cloud.example",
                "beta-collector-push.cloud.example");
        StandInServers.register(PushServers::images, "image-push.cloud.example");
    }

    /** The tokens registered for the app key, as the query answers them. */
    public static List<JSONObject> tokens(String appKey) {
        Map<String, JSONObject> tokens = TOKENS_BY_APP.get(appKey);
        return tokens == null ? Collections.emptyList() : new ArrayList<>(tokens.values());
    }

    /** The delivery receipts sent for the app key. */
    public static List<JSONObject> receipts(String appKey) {
        List<JSONObject> receipts = RECEIPTS_BY_APP.get(appKey);
        if (receipts == null) {
            return Collections.emptyList();
        }
        synchronized (receipts) {
            return new ArrayList<>(receipts);
        }
    }

    private static MockResponse api(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        Matcher m = TOKENS.matcher(url.encodedPath());
        if (!m.matches()) {
            return new MockResponse().setResponseCode(404).setBody("no such API: " + url.encodedPath());
        }
        // The decoded segments: a token may hold characters that the URL escapes.
        List<String> segments = url.pathSegments();
        Map<String, JSONObject> tokens = TOKENS_BY_APP.computeIfAbsent(segments.get(3), k -> new ConcurrentHashMap<>());
        String token = m.group(2) == null ? null : segments.get(5);
        String method = request.getMethod();
        if (token == null && "POST".equals(method)) {
            return register(tokens, new JSONObject(request.getBody().readUtf8()));
        }
        if (token != null && ("GET".equals(method) || "DELETE".equals(method))) {
            String pushType = url.queryParameter("pushType");
            if (pushType == null || pushType.isEmpty()) {
                return result(40001, "pushType is required");
            }
            String key = pushType + "/" + token;
            JSONObject registered = "GET".equals(method) ? tokens.get(key) : tokens.remove(key);
            if (registered == null) {
                return result(40401, "Token not found");
            }
            JSONObject body = header(0, "SUCCESS");
            if ("GET".equals(method)) {
                body.put("token", registered);
            }
            return json(body);
        }
        return new MockResponse().setResponseCode(405).setBody(method + " is not allowed here");
    }

    private static MockResponse register(Map<String, JSONObject> tokens, JSONObject body) throws JSONException {
        for (String field : new String[] {"token", "pushType", "uid", "country", "language", "timezoneId"}) {
            if (body.optString(field).isEmpty()) {
                return result(40001, field + " is required");
            }
        }
        String pushType = body.getString("pushType");
        if (!body.optString("oldToken").isEmpty()) {
            tokens.remove(pushType + "/" + body.getString("oldToken"));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject token = new JSONObject()
                .put("pushType", pushType)
                .put("token", body.getString("token"))
                .put("uid", body.getString("uid"))
                .put("country", body.getString("country"))
                .put("language", body.getString("language"))
                .put("timezoneId", body.getString("timezoneId"))
                .put("isNotificationAgreement", body.optBoolean("isNotificationAgreement"))
                .put("isAdAgreement", body.optBoolean("isAdAgreement"))
                .put("isNightAdAgreement", body.optBoolean("isNightAdAgreement"))
                .put("activatedDateTime", format.format(new Date()));
        tokens.put(pushType + "/" + body.getString("token"), token);
        return result(0, "SUCCESS");
    }

    private static MockResponse collector(RecordedRequest request) throws JSONException {
        Matcher m = RECEIPTS.matcher(request.getRequestUrl().encodedPath());
        if (!m.matches() || !"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(404).setBody("no such API");
        }
        JSONObject receipt = new JSONObject(request.getBody().readUtf8());
        String event = receipt.optString("event");
        if (!("RECEIVED".equals(event) || "OPENED".equals(event))
                || receipt.optJSONObject("messageDeliveryReceiptData") == null) {
            return result(40001, "event and messageDeliveryReceiptData are required");
        }
        List<JSONObject> receipts = RECEIPTS_BY_APP.computeIfAbsent(m.group(1), k -> new ArrayList<>());
        synchronized (receipts) {
            receipts.add(receipt);
        }
        return result(0, "SUCCESS");
    }

    private static MockResponse images(RecordedRequest request) throws Exception {
        Matcher m = IMAGE.matcher(request.getRequestUrl().encodedPath());
        if (!m.matches() || !"GET".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(404).setBody("no such image");
        }
        int width = Math.max(1, Integer.parseInt(m.group(1)));
        int height = Math.max(1, Integer.parseInt(m.group(2)));
        int rgb = Integer.parseInt(m.group(3), 16);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    private static JSONObject header(int code, String message) throws JSONException {
        return new JSONObject().put("header", new JSONObject()
                .put("isSuccessful", code == 0)
                .put("resultCode", code)
                .put("resultMessage", message));
    }

    private static MockResponse result(int code, String message) throws JSONException {
        return json(header(code, message));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
