/*
 * Stand-in for the game's own server (manifest meta-data Star_IP, plain HTTP on 127.0.0.1:18080),
 * not part of the product. It answers from what it is sent and from its own state:
 *  - POST /auth/amfphp/Services/Star.php, api=SDK.genOrder: creates a pending order and answers
 *    its payid.
 *  - GET /auth/sdk/{platform}/{acid}/PayGamebase/v1: credits the oldest pending order of that acid
 *    and openid (and fpid, when the order named one) to the paymentSeq; a paymentSeq already
 *    credited answers its order again.
 *  - GET /auth/sdk/{platform}/{acid}/PayKddi/v1: the same for a KDDI receipt (Base64 XML with
 *    item_id and commodity_id); answers the receipt's itemId and commodityId.
 *  - GET /auth/sdk/{platform}/{acid}/Trace/v1: keeps the msg.
 *  - POST /auth/sdk/push/v1 (the remote-notification poll URL), channelid=...: the pushes queued
 *    for that channel (queuePush) and their notification types.
 */
package stubs.game;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.StandInServers;

public final class GameServer implements StandInServers.Handler {
    public static final String PUSH_PATH = "/auth/sdk/push/v1";
    private static final Pattern NOTIFY = Pattern.compile("/auth/sdk/([^/]+)/([^/]+)/([^/]+)/v1");

    /** An order made by genOrder; paymentSeq is set once it is credited. */
    public static final class Order {
        public final String payid;
        public final Map<String, String> params;
        public volatile String paymentSeq;

        Order(String payid, Map<String, String> params) {
            this.payid = payid;
            this.params = params;
        }
    }

    public static final List<Order> orders = new CopyOnWriteArrayList<>();
    public static final List<String> traces = new CopyOnWriteArrayList<>();
    /** The channel of each poll received, in order. */
    public static final List<String> polls = new CopyOnWriteArrayList<>();
    private static final Map<String, List<JSONObject>> pushes = new LinkedHashMap<>();
    private static final Map<String, Map<Integer, String>> pushTypes = new LinkedHashMap<>();

    public static void install() {
        StandInServers.register(new GameServer(), StandInServers.GAME_SERVER_HOST);
    }

    /** Queues a push for a channel: type "1" = time in seconds after local midnight, "2" = epoch seconds. */
    public static synchronized void queuePush(String channel, int ptype, String ptypeName, String type, long time, String content) {
        try {
            pushes.computeIfAbsent(channel, c -> new ArrayList<>()).add(new JSONObject()
                    .put("ptype", String.valueOf(ptype)).put("type", type)
                    .put("time", String.valueOf(time)).put("content", content));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        pushTypes.computeIfAbsent(channel, c -> new LinkedHashMap<>()).put(ptype, ptypeName);
    }

    @Override
    public MockResponse handle(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        if ("POST".equals(request.getMethod())) {
            params.putAll(form(request.getBody().readUtf8()));
        }
        if (path.equals("/auth/amfphp/Services/Star.php")) {
            return json(star(params));
        }
        if (path.equals(PUSH_PATH)) {
            return json(poll(params.get("channelid")));
        }
        Matcher m = NOTIFY.matcher(path);
        if (m.matches()) {
            String acid = m.group(2);
            switch (m.group(3)) {
                case "PayGamebase":
                    return json(payGamebase(acid, params));
                case "PayKddi":
                    return json(payKddi(acid, params));
                case "Trace":
                    traces.add(params.get("msg"));
                    return json(new JSONObject().put("code", "0"));
                default:
                    break;
            }
        }
        return new MockResponse().setResponseCode(404).setBody("no such path " + path);
    }

    private static JSONObject star(Map<String, String> params) throws Exception {
        if (!"SDK.genOrder".equals(params.get("api"))) {
            return error("unknown api " + params.get("api"));
        }
        for (String key : new String[] {"AC_ID", "cpOrderID", "amount", "openid"}) {
            if (params.get(key) == null || params.get(key).isEmpty()) {
                return error("missing " + key);
            }
        }
        Order order = new Order(String.valueOf(100001 + orders.size()), params);
        orders.add(order);
        return new JSONObject().put("code", "0").put("payid", order.payid).put("cpOrderID", params.get("cpOrderID"));
    }

    private static JSONObject payGamebase(String acid, Map<String, String> params) throws Exception {
        String paymentSeq = params.get("paymentSeq");
        if (paymentSeq == null || paymentSeq.isEmpty() || params.get("accessToken") == null || params.get("accessToken").isEmpty()) {
            return error("missing paymentSeq or accessToken");
        }
        Order order = credit(acid, params.get("openid"), params.get("fpid"), paymentSeq);
        return order == null ? error("no pending order") : new JSONObject().put("code", "0").put("payid", order.payid);
    }

    private static JSONObject payKddi(String acid, Map<String, String> params) throws Exception {
        String receipt;
        try {
            receipt = new String(Base64.getDecoder().decode(params.get("receipt")), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return error("bad receipt");
        }
        String itemId = tag(receipt, "item_id");
        String commodityId = tag(receipt, "commodity_id");
        if (itemId == null || commodityId == null || !itemId.equals(params.get("fpid"))) {
            return error("receipt does not name this item");
        }
        Order order = credit(acid, params.get("openid"), itemId, commodityId);
        return order == null ? error("no pending order")
                : new JSONObject().put("code", "0").put("itemId", itemId).put("commodityId", commodityId);
    }

    private static synchronized Order credit(String acid, String openid, String fpid, String paymentSeq) {
        for (Order order : orders) {
            if (paymentSeq.equals(order.paymentSeq)) {
                return order;
            }
        }
        for (Order order : orders) {
            String orderFpid = order.params.get("fpid");
            if (order.paymentSeq == null && acid.equals(order.params.get("AC_ID"))
                    && order.params.get("openid").equals(openid)
                    && (orderFpid == null || orderFpid.equals(fpid))) {
                order.paymentSeq = paymentSeq;
                return order;
            }
        }
        return null;
    }

    private static synchronized JSONObject poll(String channel) throws Exception {
        if (channel == null || channel.isEmpty()) {
            return error("missing channelid");
        }
        polls.add(channel);
        JSONArray types = new JSONArray();
        Map<Integer, String> channelTypes = pushTypes.get(channel);
        if (channelTypes != null) {
            for (Map.Entry<Integer, String> type : channelTypes.entrySet()) {
                types.put(new JSONObject().put("id", type.getKey()).put("name", type.getValue()));
            }
        }
        JSONArray push = new JSONArray();
        List<JSONObject> queued = pushes.get(channel);
        if (queued != null) {
            for (JSONObject p : queued) {
                push.put(p);
            }
        }
        return new JSONObject().put("code", "0").put("push_type", types).put("push", push);
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static JSONObject error(String msg) throws Exception {
        return new JSONObject().put("code", "-1").put("msg", msg);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
