/*
 * Stand-in for the IAP (mobill) server, not part of the product: answers the SDK's product list,
 * reserve, verify (reserved and non-reserved), change status, consume, consumable and active
 * purchase list calls from what it is sent and from its own state (the apps and products a test
 * registers, the reservations and payments it made).
 */
package stubs.iap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.StandInServers;

public final class MobillServer implements StandInServers.Handler {
    private static final long SUBSCRIPTION_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static final Map<String, App> APPS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> RESERVATIONS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> PAYMENTS = new LinkedHashMap<>();
    private static final Map<String, String> STATUS = new LinkedHashMap<>();
    private static long sequence = 1000;

    private static final class App {
        final String appId;
        final Map<String, JSONObject> products = new LinkedHashMap<>();

        App(String appId) {
            this.appId = appId;
        }
    }

    public static void install() {
        StandInServers.register(new MobillServer(),
                "billing.example", "alpha-billing.example", "beta-billing.example", "billing-accel.example");
    }

    public static synchronized void reset() {
        APPS.clear();
        RESERVATIONS.clear();
        PAYMENTS.clear();
        STATUS.clear();
    }

    /** Registers an app key and the application id (package name) it belongs to. */
    public static synchronized void registerApp(String appKey, String appId) {
        APPS.put(appKey, new App(appId));
    }

    public static synchronized void addProduct(String appKey, String productId, String productName,
                                               String productType, boolean using) throws JSONException {
        App app = APPS.get(appKey);
        app.products.put(productId, new JSONObject()
                .put("productId", productId)
                .put("productSeq", ++sequence)
                .put("productName", productName)
                .put("productType", productType)
                .put("usingStatus", using ? "USE" : "NOT_USE"));
    }

    /** The status of a payment: VERIFIED, VERIFY_COMPLETED, CONSUMED..., or null if unknown. */
    public static synchronized String statusOf(String paymentSeq) {
        return STATUS.get(paymentSeq);
    }

    @Override
    public MockResponse handle(RecordedRequest request) throws Exception {
        synchronized (MobillServer.class) {
            App app = APPS.get(appKey(request));
            if (app == null) {
                return failure(1100, "Unknown app key.");
            }
            List<String> path = request.getRequestUrl().pathSegments();
            String body = request.getBody().readUtf8();
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String last = path.get(path.size() - 1);
            if (path.size() == 4 && "products".equals(path.get(2))) {
                return products(app, "USE".equals(request.getRequestUrl().queryParameter("target")));
            } else if (path.size() == 4 && "reserve".equals(path.get(2))) {
                return reserve(app, last, json);
            } else if (path.size() == 4 && "verify".equals(path.get(2))) {
                return verify(json);
            } else if (path.size() == 4 && "payment".equals(path.get(2))) {
                return pay(app, last, json);
            } else if ("change".equals(last)) {
                return change(json.optString("accessToken"), json.optString("status"));
            } else if ("consumable".equals(last)) {
                return list(json.optString("userKey"), json.optString("marketId"), false);
            } else if ("activePurchaseList".equals(last)) {
                return list(json.optString("userKey"), null, true);
            } else if ("consume".equals(last)) {
                return consume(json.optString("paymentSeq"), json.optString("accessToken"));
            }
            return new MockResponse().setResponseCode(404);
        }
    }

    /** The app key header (the one whose name ends in "AppKey"). */
    private static String appKey(RecordedRequest request) {
        for (String name : request.getHeaders().names()) {
            if (name.toLowerCase().endsWith("-appkey")) {
                return request.getHeader(name);
            }
        }
        return null;
    }

    private static MockResponse products(App app, boolean usingOnly) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject product : app.products.values()) {
            if (!usingOnly || "USE".equals(product.getString("usingStatus"))) {
                list.put(product);
            }
        }
        return success(new JSONObject().put("appSeq", 1).put("appId", app.appId)
                .put("appUsingStatus", "USE").put("productList", list));
    }

    private static MockResponse reserve(App app, String storeCode, JSONObject body) throws JSONException {
        JSONObject product = app.products.get(body.optString("productId"));
        if (product == null || !"USE".equals(product.getString("usingStatus"))) {
            return failure(1100, "The product is not available.");
        }
        String paymentSeq = String.valueOf(++sequence);
        JSONObject reservation = new JSONObject(body.toString())
                .put("paymentSeq", paymentSeq)
                .put("accessToken", UUID.randomUUID().toString())
                .put("marketId", storeCode)
                .put("appId", app.appId);
        RESERVATIONS.put(paymentSeq, reservation);
        return success(new JSONObject().put("productId", product.getString("productId"))
                .put("marketId", storeCode).put("appId", app.appId)
                .put("paymentSeq", paymentSeq).put("accessToken", reservation.getString("accessToken")));
    }

    private static MockResponse verify(JSONObject body) throws JSONException {
        String paymentSeq = body.optString("paymentSeq");
        JSONObject reservation = RESERVATIONS.get(paymentSeq);
        JSONObject receipt = receipt(body);
        if (reservation == null || receipt == null
                || !reservation.getString("productId").equals(body.optString("productId"))
                || !reservation.getString("productId").equals(receipt.optString("productId"))) {
            return failure(1106, "The purchase could not be verified.");
        }
        if (!PAYMENTS.containsKey(paymentSeq)) {
            App app = appOf(reservation.getString("appId"));
            JSONObject payment = payment(app, reservation, receipt);
            // Keys the reservation was sent beyond its own come back with the purchase.
            for (Iterator<String> keys = reservation.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!payment.has(key) && !isReservationKey(key)) {
                    payment.put(key, reservation.get(key));
                }
            }
            PAYMENTS.put(paymentSeq, payment);
            STATUS.put(paymentSeq, "VERIFIED");
        }
        return success(PAYMENTS.get(paymentSeq));
    }

    private static MockResponse pay(App app, String storeCode, JSONObject body) throws JSONException {
        JSONObject receipt = receipt(body);
        if (receipt == null || !body.optString("productId").equals(receipt.optString("productId"))
                || !app.products.containsKey(body.optString("productId"))) {
            return failure(1106, "The purchase could not be verified.");
        }
        for (JSONObject payment : PAYMENTS.values()) {
            if (receipt.optString("orderId").equals(payment.optString("paymentId"))) {
                return success(payment);
            }
        }
        String paymentSeq = String.valueOf(++sequence);
        JSONObject payer = new JSONObject(body.toString())
                .put("paymentSeq", paymentSeq)
                .put("accessToken", UUID.randomUUID().toString())
                .put("marketId", storeCode);
        JSONObject payment = payment(app, payer, receipt);
        PAYMENTS.put(paymentSeq, payment);
        STATUS.put(paymentSeq, "VERIFIED");
        return success(payment);
    }

    private static JSONObject payment(App app, JSONObject payer, JSONObject receipt) throws JSONException {
        JSONObject product = app.products.get(payer.getString("productId"));
        String type = product.getString("productType");
        long time = receipt.optLong("purchaseTime", System.currentTimeMillis());
        JSONObject payment = new JSONObject()
                .put("channel", payer.optString("userChannel"))
                .put("appId", app.appId)
                .put("marketId", payer.getString("marketId"))
                .put("userId", payer.optString("userKey"))
                .put("paymentSeq", payer.getString("paymentSeq"))
                .put("productId", product.getString("productId"))
                .put("productSeq", product.getLong("productSeq"))
                .put("productType", type)
                .put("paymentId", receipt.optString("orderId"))
                .put("originalPaymentId", receipt.optString("orderId"))
                .put("accessToken", payer.getString("accessToken"))
                .put("price", payer.optDouble("price"))
                .put("currency", payer.optString("currency"))
                .put("purchaseTimeMillis", time)
                .putOpt("developerPayload", payer.opt("developerPayload"));
        if (type.endsWith("AUTO_RENEWABLE")) {
            payment.put("expiryTimeMillis", time + SUBSCRIPTION_MILLIS);
        }
        return payment;
    }

    private static boolean isReservationKey(String key) {
        return key.equals("userChannel") || key.equals("userKey") || key.equals("location");
    }

    private static JSONObject receipt(JSONObject body) {
        try {
            return new JSONObject(body.optString("receipt"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static App appOf(String appId) {
        for (App app : APPS.values()) {
            if (app.appId.equals(appId)) {
                return app;
            }
        }
        return null;
    }

    private static MockResponse change(String accessToken, String status) throws JSONException {
        String paymentSeq = seqOf(accessToken);
        if (paymentSeq == null) {
            return failure(1100, "Unknown access token.");
        }
        if (status.equals(STATUS.get(paymentSeq)) || "CONSUMED".equals(STATUS.get(paymentSeq))) {
            return failure(5024, "The purchase was already consumed.");
        }
        STATUS.put(paymentSeq, status);
        return success(null);
    }

    private static MockResponse consume(String paymentSeq, String accessToken) throws JSONException {
        JSONObject payment = PAYMENTS.get(paymentSeq);
        if (payment == null || !payment.getString("accessToken").equals(accessToken)) {
            return failure(1100, "Unknown payment.");
        }
        if ("CONSUMED".equals(STATUS.get(paymentSeq))) {
            return failure(5024, "The purchase was already consumed.");
        }
        STATUS.put(paymentSeq, "CONSUMED");
        return success(null);
    }

    private static String seqOf(String accessToken) throws JSONException {
        for (JSONObject payment : PAYMENTS.values()) {
            if (payment.getString("accessToken").equals(accessToken)) {
                return payment.getString("paymentSeq");
            }
        }
        return null;
    }

    /** Consumables not yet consumed by the game, or subscriptions that have not expired. */
    private static MockResponse list(String userKey, String storeCode, boolean active) throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject payment : PAYMENTS.values()) {
            if (!payment.getString("userId").equals(userKey)
                    || (storeCode != null && !payment.getString("marketId").equals(storeCode))) {
                continue;
            }
            boolean subscription = payment.has("expiryTimeMillis");
            if (active ? subscription && payment.getLong("expiryTimeMillis") > now
                    : "CONSUMABLE".equals(payment.getString("productType"))
                    && !"CONSUMED".equals(STATUS.get(payment.getString("paymentSeq")))) {
                list.put(payment);
            }
        }
        return success(list);
    }

    private static MockResponse success(Object result) throws JSONException {
        return answer(new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                .put("resultMessage", "SUCCESS"), result);
    }

    private static MockResponse failure(int code, String message) throws JSONException {
        return answer(new JSONObject().put("isSuccessful", false).put("resultCode", code)
                .put("resultMessage", message), null);
    }

    private static MockResponse answer(JSONObject header, Object result) throws JSONException {
        JSONObject body = new JSONObject().put("header", header).putOpt("result", result);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** The payments the server holds, for a test's checks. */
    public static synchronized List<JSONObject> payments() {
        return new ArrayList<>(PAYMENTS.values());
    }
}
