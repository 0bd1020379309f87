/*
 * Stand-in for the gamebase gateway, not part of the product: the WebSocket server the SDK talks to
 * (wss://[alpha-|beta-]gamebase-lh.cloud.pridalio.com:11443/lh). It reads the request envelope the
 * SDK's WebSocketClient sends ({"header":{productId, apiId, transactionId, appId, accessToken?},
 * "parameter":{...}, "payload":{...}}) and answers with {"header":{transactionId, isSuccessful,
 * resultCode, resultMessage}, ...body}. It answers launching (getLaunching, getLaunchingStatus:
 * the app's launching information from the console state below) and presence (heartbeat,
 * setGameUserData, setLevelUpData, completePurchase: kept in its own state); other areas add their
 * APIs with addApis (the auth APIs). It also serves the console's localized UI strings
 * ({"lang":{"key":"text"}}) at https://gamebase-lh.cloud.pridalio.com/localizedstring.json. A test
 * or the start command may change the console state and send a kickout push to the connected
 * clients.
 */
package stubs.gamebase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import stubs.StandInServers;

public final class GatewayStandIn {
    /** Another area's gateway APIs: the answer to a request, or null when it is not theirs. */
    public interface Api {
        String answer(String requestJson);
    }

    public static final String[] HOSTS = {
            "gamebase-lh.cloud.pridalio.com",
            "alpha-gamebase-lh.cloud.pridalio.com",
            "beta-gamebase-lh.cloud.pridalio.com"
    };

    /** Where the console's localized UI strings are served. */
    public static final String STRINGS_PATH = "/localizedstring.json";

    static final int SUCCESS = 0;
    static final int INVALID_PARAMETER = -4000001;
    static final int UNKNOWN_API = -4000002;
    static final int INVALID_MEMBER = -4010204;
    static final int BANNED_MEMBER = -4010205;

    private static final Gson GSON = new Gson();
    private static final List<Api> APIS = new CopyOnWriteArrayList<>();
    private static final Set<WebSocket> SOCKETS = new CopyOnWriteArraySet<>();

    // the console's settings of the app
    private static int statusCode;
    private static String statusMessage;
    private static String appTypeCode;
    private static Map<String, Object> notice;
    private static Map<String, Object> maintenance;
    private static String logPolicy;
    private static String logPolicyReason;
    private static String csUrl;
    private static String marketUrl;
    private static Map<String, Object> idP;
    private static Map<String, String> appKeys;
    private static Map<String, String> storeApps;
    private static Map<String, Map<String, String>> localizedStrings;

    // presence
    private static final Map<String, Integer> HEARTBEATS = new HashMap<>();
    private static final Set<String> INVALID_MEMBERS = new HashSet<>();
    private static final Set<String> BANNED_MEMBERS = new HashSet<>();
    private static final Map<String, Map<String, Object>> GAME_USER_DATA = new HashMap<>();
    private static final List<Map<String, Object>> LEVEL_UPS = new ArrayList<>();
    private static final List<Map<String, Object>> COMPLETED_PURCHASES = new ArrayList<>();

    static {
        reset();
    }

    private GatewayStandIn() {
    }

    public static void install() {
        StandInServers.register(request -> {
            if (STRINGS_PATH.equals(request.getPath())) {
                synchronized (GatewayStandIn.class) {
                    return new MockResponse().setHeader("Content-Type", "application/json")
                            .setBody(GSON.toJson(localizedStrings));
                }
            }
            if (!"/lh".equals(request.getPath())) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().withWebSocketUpgrade(new Listener());
        }, HOSTS);
    }

    public static void addApis(Api api) {
        if (!APIS.contains(api)) {
            APIS.add(api);
        }
    }

    /** Back to the console's first settings, with no presence records. */
    public static synchronized void reset() {
        statusCode = 200;
        statusMessage = "IN_SERVICE";
        appTypeCode = "REAL";
        notice = null;
        maintenance = null;
        logPolicy = "SDK";
        logPolicyReason = "SDK";
        csUrl = null;
        marketUrl = "market://details?id=jp.nyangrila.game";
        idP = new LinkedHashMap<>();
        idP.put("guest", clientInfo("guest", null));
        appKeys = new LinkedHashMap<>();
        storeApps = new LinkedHashMap<>();
        localizedStrings = new LinkedHashMap<>();
        HEARTBEATS.clear();
        INVALID_MEMBERS.clear();
        BANNED_MEMBERS.clear();
        GAME_USER_DATA.clear();
        LEVEL_UPS.clear();
        COMPLETED_PURCHASES.clear();
    }

    public static synchronized void setLaunchingStatus(int code, String message) {
        statusCode = code;
        statusMessage = message;
    }

    public static synchronized void setAppTypeCode(String typeCode) {
        appTypeCode = typeCode;
    }

    public static synchronized void setNotice(String title, String message, String url) {
        notice = new LinkedHashMap<>();
        notice.put("title", title);
        notice.put("message", message);
        notice.put("url", url);
    }

    public static synchronized void setMaintenance(String pageTypeCode, String url, String message,
                                                   String beginDate, String endDate, String timezone) {
        maintenance = new LinkedHashMap<>();
        maintenance.put("pageTypeCode", pageTypeCode);
        maintenance.put("url", url);
        maintenance.put("message", message);
        maintenance.put("beginDate", beginDate);
        maintenance.put("endDate", endDate);
        maintenance.put("timezone", timezone);
        maintenance.put("localBeginDate", beginDate);
        maintenance.put("localEndDate", endDate);
    }

    public static synchronized void setLogPolicy(String policy, String reason) {
        logPolicy = policy;
        logPolicyReason = reason;
    }

    public static synchronized void setCsUrl(String url) {
        csUrl = url;
    }

    /** Registers an IdP for the app, as the console does. */
    public static synchronized void setIdP(String providerName, String clientId, String clientSecret) {
        idP.put(providerName, clientInfo(clientId, clientSecret));
    }

    /** The IdP's additional info in the console, a JSON object's text (e.g. {"isUsingPinCode":false}). */
    public static synchronized void setIdPAdditional(String providerName, String additionalJson) {
        map(idP.get(providerName)).put("additional", additionalJson);
    }

    /** The app key of another product of the app ("iap", "push"). */
    public static synchronized void setAppKey(String product, String appKey) {
        appKeys.put(product, appKey);
    }

    /** The IAP app id the app has in a store ("GG", "ONESTORE"). */
    public static synchronized void setStoreApp(String storeCode, String iapId) {
        storeApps.put(storeCode, iapId);
    }

    /** A localized UI string the console serves. */
    public static synchronized void setLocalizedString(String languageCode, String key, String text) {
        Map<String, String> strings = localizedStrings.get(languageCode);
        if (strings == null) {
            strings = new LinkedHashMap<>();
            localizedStrings.put(languageCode, strings);
        }
        strings.put(key, text);
    }

    public static synchronized void setMemberInvalid(String userId) {
        INVALID_MEMBERS.add(userId);
    }

    public static synchronized void setMemberBanned(String userId) {
        BANNED_MEMBERS.add(userId);
    }

    public static synchronized int heartbeats(String userId) {
        Integer count = HEARTBEATS.get(userId);
        return count == null ? 0 : count;
    }

    public static synchronized Map<String, Object> gameUserData(String userId) {
        return GAME_USER_DATA.get(userId);
    }

    public static synchronized List<Map<String, Object>> levelUps() {
        return new ArrayList<>(LEVEL_UPS);
    }

    public static synchronized List<Map<String, Object>> completedPurchases() {
        return new ArrayList<>(COMPLETED_PURCHASES);
    }

    /**
     * Sends a kickout push to every connected client: it is to stop the heartbeat, log out,
     * disconnect and show the texts given in each language; data is handed to the game.
     * Returns how many clients it was sent to.
     */
    public static int kickout(String type, Map<String, Map<String, String>> messages, String defaultLanguage, String data) {
        Map<String, Object> serverPush = new LinkedHashMap<>();
        serverPush.put("type", type);
        serverPush.put("version", "1");
        serverPush.put("stamp", UUID.randomUUID().toString());
        serverPush.put("disconnect", true);
        serverPush.put("stopHeartbeat", true);
        serverPush.put("popup", messages != null);
        serverPush.put("logout", true);
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("isSuccessful", true);
        header.put("resultCode", SUCCESS);
        header.put("resultMessage", "SUCCESS");
        header.put("serverPush", serverPush);
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("header", header);
        push.put("result", data);
        if (messages != null) {
            Map<String, Object> popup = new LinkedHashMap<>();
            popup.put("defaultLanguage", defaultLanguage);
            popup.put("messages", messages);
            push.put("popup", popup);
        }
        String json = GSON.toJson(push);
        int sent = 0;
        for (WebSocket socket : SOCKETS) {
            if (socket.send(json)) {
                sent++;
            }
        }
        return sent;
    }

    /** The same, with the texts as a JSON object's text ({"en":{"title":"…","message":"…"}}), as a line gives them. */
    public static int kickout(String type, String messagesJson, String defaultLanguage, String data) {
        return kickout(type, messagesJson == null ? null
                : GSON.<Map<String, Map<String, String>>>fromJson(messagesJson,
                        new TypeToken<Map<String, Map<String, String>>>() { }.getType()), defaultLanguage, data);
    }

    static String answer(String requestJson) {
        Map<String, Object> request;
        try {
            request = GSON.fromJson(requestJson, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (RuntimeException e) {
            return reply(null, INVALID_PARAMETER, "not a JSON request", null);
        }
        Map<String, Object> header = map(request.get("header"));
        String transactionId = (String) header.get("transactionId");
        String productId = String.valueOf(header.get("productId"));
        String apiId = String.valueOf(header.get("apiId"));
        if ("launching".equals(productId)) {
            if ("getLaunching".equals(apiId) || "getLaunchingStatus".equals(apiId)) {
                return reply(transactionId, SUCCESS, "SUCCESS", launching((String) header.get("appId"),
                        (String) map(request.get("payload")).get("deviceLanguage")));
            }
        } else if ("presence".equals(productId)) {
            String answer = presence(transactionId, apiId, header, map(request.get("parameter")));
            if (answer != null) {
                return answer;
            }
        }
        for (Api api : APIS) {
            String answer = api.answer(requestJson);
            if (answer != null) {
                return answer;
            }
        }
        return reply(transactionId, UNKNOWN_API, "unknown api " + productId + "/" + apiId, null);
    }

    private static synchronized Map<String, Object> launching(String appId, String deviceLanguage) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("code", statusCode);
        status.put("message", statusMessage);

        Map<String, Object> app = new LinkedHashMap<>();
        app.put("typeCode", appTypeCode);
        app.put("language", Collections.singletonMap("deviceLanguage", deviceLanguage));
        Map<String, Object> accessInfo = new LinkedHashMap<>();
        accessInfo.put("serverAddress", "wss://" + HOSTS[0] + ":11443/lh");
        accessInfo.put("csInfo", csUrl);
        app.put("accessInfo", accessInfo);
        app.put("relatedUrls", Collections.singletonMap("csUrl", csUrl));
        app.put("install", Collections.singletonMap("url", marketUrl));
        app.put("idP", idP);

        Map<String, Object> log = new LinkedHashMap<>();
        log.put("policy", logPolicy);
        log.put("reason", logPolicyReason);
        Map<String, Object> tcgbClient = new LinkedHashMap<>();
        tcgbClient.put("forceRemoteSettings", Collections.singletonMap("log", log));

        Map<String, Object> launching = new LinkedHashMap<>();
        launching.put("status", status);
        launching.put("app", app);
        if (notice != null) {
            launching.put("notice", notice);
        }
        if (maintenance != null) {
            launching.put("maintenance", maintenance);
        }
        launching.put("tcgbClient", tcgbClient);

        Map<String, Object> tcProduct = new LinkedHashMap<>();
        tcProduct.put("gamebase", Collections.singletonMap("appKey", appId));
        for (Map.Entry<String, String> appKey : appKeys.entrySet()) {
            tcProduct.put(appKey.getKey(), Collections.singletonMap("appKey", appKey.getValue()));
        }
        List<Map<String, Object>> tcIap = new ArrayList<>();
        for (Map.Entry<String, String> store : storeApps.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("storeCode", store.getKey());
            item.put("id", store.getValue());
            item.put("name", store.getKey());
            tcIap.add(item);
        }

        Map<String, Object> body = new LinkedHashMap<>();
        body.put("launching", launching);
        body.put("tcProduct", tcProduct);
        body.put("tcIap", tcIap);
        return body;
    }

    private static synchronized String presence(String transactionId, String apiId,
                                                Map<String, Object> header, Map<String, Object> parameter) {
        String userId = (String) (parameter.containsKey("userId") ? parameter.get("userId") : header.get("userId"));
        switch (apiId) {
            case "heartbeat":
                if (userId == null || header.get("accessToken") == null) {
                    return reply(transactionId, INVALID_PARAMETER, "userId and accessToken are required", null);
                }
                if (BANNED_MEMBERS.contains(userId)) {
                    return reply(transactionId, BANNED_MEMBER, "banned member", null);
                }
                if (INVALID_MEMBERS.contains(userId)) {
                    return reply(transactionId, INVALID_MEMBER, "invalid member", null);
                }
                HEARTBEATS.put(userId, heartbeats(userId) + 1);
                return reply(transactionId, SUCCESS, "SUCCESS", null);
            case "setGameUserData":
                GAME_USER_DATA.put(userId, new LinkedHashMap<>(parameter));
                return reply(transactionId, SUCCESS, "SUCCESS", null);
            case "setLevelUpData":
                LEVEL_UPS.add(new LinkedHashMap<>(parameter));
                return reply(transactionId, SUCCESS, "SUCCESS", null);
            case "completePurchase":
                COMPLETED_PURCHASES.add(new LinkedHashMap<>(parameter));
                return reply(transactionId, SUCCESS, "SUCCESS", null);
            default:
                return null;
        }
    }

    private static String reply(String transactionId, int resultCode, String resultMessage, Map<String, Object> body) {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("transactionId", transactionId);
        header.put("isSuccessful", resultCode == SUCCESS);
        header.put("resultCode", resultCode);
        header.put("resultMessage", resultMessage);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("header", header);
        if (body != null) {
            response.putAll(body);
        }
        return GSON.toJson(response);
    }

    private static Map<String, Object> clientInfo(String clientId, String clientSecret) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("clientId", clientId);
        if (clientSecret != null) {
            info.put("clientSecret", clientSecret);
        }
        return info;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    private static final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            SOCKETS.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            webSocket.send(answer(text));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            SOCKETS.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            SOCKETS.remove(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            SOCKETS.remove(webSocket);
        }
    }
}
