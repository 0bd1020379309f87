/*
 * Tests the IapService created for store code "GG" under Robolectric, checking its effects on
 * MobillServer, on the purchases the store still owns and on the purchases-updated listener. setUp
 * registers one app key and four products with MobillServer and a matching price catalog with
 * BillingApiClient, then builds the service. Each test drives setup, user IDs, product queries,
 * purchase flows or legacy database rows through the service. The service answers asynchronously,
 * so every check first polls with await until a callback list fills or server state changes. The
 * connectedStore and owned helpers open a second store connection to read what the store owns,
 * which is how consumption is observed.
 */
package com.pridalio.android.iap.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pridalio.android.iap.IapTestSupport.audited;
import static com.pridalio.android.iap.IapTestSupport.await;
import static com.pridalio.android.iap.IapTestSupport.setup;

import android.app.Activity;
import android.util.Base64;

import com.pridalio.android.iap.IapConfiguration;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFlowParams;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.IapServices;
import com.pridalio.android.iap.IapTestSupport;
import com.pridalio.android.iap.google.billing.api.BillingApiClient;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.billing.api.BillingSetupListener;
import com.pridalio.android.iap.google.billing.api.PurchaseFlowParams;
import com.pridalio.android.iap.google.legacy.LegacyPurchaseDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.AllStandIns;
import stubs.foundation.LogCollectorServer;
import stubs.iap.MobillServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleIapServiceTest {
    /**
     * Used for the MobillServer registration, the service configuration and the audit checks, so
     * all three must share this value.
     */
    private static final String APP_KEY = "google-app-key";

    private Activity activity;
    private IapService service;
    /**
     * A thread-safe list, because the listener appends each batch of results while the test thread
     * polls it and clears it between flows.
     */
    private final List<IapPurchaseResult> updates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AllStandIns.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both servers are reset so that payments and logs from an earlier test cannot satisfy
        // this test's awaits or index lookups such as payments().get(0).
        MobillServer.reset();
        LogCollectorServer.reset();
        MobillServer.registerApp(APP_KEY, activity.getPackageName());
        // The last argument marks a product active: gem_old is registered with false, and the
        // details test expects it in neither the valid list nor the invalid list. gem_missing is
        // active here but is absent from the store catalog below, which makes it the invalid one.
        MobillServer.addProduct(APP_KEY, "gem100", "100 gems", "CONSUMABLE", true);
        MobillServer.addProduct(APP_KEY, "gem_old", "Old gems", "CONSUMABLE", false);
        MobillServer.addProduct(APP_KEY, "gem_missing", "Missing gems", "CONSUMABLE", true);
        MobillServer.addProduct(APP_KEY, "vip_month", "VIP", "AUTO_RENEWABLE", true);
        BillingApiClient.reset();
        // Store prices are in micros: gem100's 1990000 reaches the product details and the payment
        // as 1990000 / 1000000 = 1.99. The types "inapp" and "subs" decide which owned list a
        // purchase appears in.
        BillingApiClient.addProduct("inapp", "gem100", "100 gems", 1990000, "USD");
        BillingApiClient.addProduct("inapp", "gem_old", "Old gems", 990000, "USD");
        BillingApiClient.addProduct("subs", "vip_month", "VIP", 4990000, "USD");

        // The "GG" store code is what makes IapServices return a GoogleIapService, as the first
        // test asserts; updates::addAll collects every batch the service reports.
        service = IapServices.newService(IapConfiguration.newBuilder(activity)
                .setAppKey(APP_KEY)
                .setStoreCode("GG")
                .setPurchasesUpdatedListener(updates::addAll)
                .build());
    }

    @After
    public void tearDown() throws Exception {
        // queriesNeedAUserAndActivatedPurchasesListSubscriptions already disposes its service, so
        // dispose must tolerate being called a second time here.
        IapTestSupport.dispose(service);
    }

    @Test
    public void setupThenChangedUserIdReprocessesAnUnfinishedPurchase() throws Exception {
        assertTrue(service instanceof GoogleIapService);
        // A purchase the store made that never reached the server (no developer payload).
        BillingApiClient store = connectedStore();
        // Without this call the store ends the next flow unpaid, as the first launch in the
        // purchase test shows.
        BillingApiClient.payNextPurchase();
        store.launchPurchaseFlow(activity, PurchaseFlowParams.newBuilder()
                .setProductId("gem100").setProductType("inapp").build());
        // Waits until the store owns the item, so that reprocessing has something to find.
        await(() -> owned(store).size() == 1);

        assertTrue(setup(service).isSuccess());
        service.setUserId("user-2");

        // The owned list emptying shows that the reprocessed purchase was consumed; the payment
        // checks below confirm that it was also verified.
        await(() -> owned(store).isEmpty());
        JSONObject payment = MobillServer.payments().get(0);
        assertEquals("user-2", payment.getString("userId"));
        // This price comes from gem100's catalog entry of 1990000 micros, because the purchase
        // carries no payload of its own.
        assertEquals(1.99, payment.getDouble("price"), 0.001);
        assertEquals("VERIFY_COMPLETED", MobillServer.statusOf(payment.getString("paymentSeq")));
    }

    @Test
    public void productDetailsLeaveOutInactiveAndSplitByStoreKnowledge() throws Exception {
        setup(service);
        // The callback's three arguments are stored in order, so index 0 is the result, index 1
        // the valid details and index 2 the invalid products.
        final List<Object> answer = new ArrayList<>();
        service.queryProductDetails(activity, (result, details, invalid) -> {
            answer.add(result);
            answer.add(details);
            answer.add(invalid);
        });
        await(() -> !answer.isEmpty());

        assertTrue(((IapResult) answer.get(0)).isSuccess());
        List<String> valid = new ArrayList<>();
        for (Object details : (List<?>) answer.get(1)) {
            valid.add(((IapProductDetails) details).getProductId());
        }
        // gem_old is missing because it is inactive, and gem_missing because the store does not
        // know it; the test also fixes this order.
        assertEquals(List.of("gem100", "vip_month"), valid);
        IapProductDetails gems = (IapProductDetails) ((List<?>) answer.get(1)).get(0);
        assertEquals(1.99f, gems.getPrice(), 0.001f);
        assertEquals("USD", gems.getPriceCurrencyCode());
        List<String> invalid = new ArrayList<>();
        for (Object product : (List<?>) answer.get(2)) {
            invalid.add(((IapProduct) product).getProductId());
        }
        // The inactive product is left out; one the store does not know is invalid.
        assertEquals(List.of("gem_missing"), invalid);
    }

    @Test
    public void unpaidPurchaseEndsCanceledAndPaidOneIsVerifiedConsumedAndListed() throws Exception {
        setup(service);
        service.setUserId("user-1");
        IapPurchaseFlowParams params = IapPurchaseFlowParams.newBuilder()
                .setProductId("gem100")
                .setDeveloperPayload("order-7")
                .putExtra("gamebasePayload", "gb-7")
                .build();

        service.launchPurchaseFlow(activity, params);
        await(() -> !updates.isEmpty());
        assertEquals(1, updates.get(0).getCode());

        // Cleared so that the next await waits for the second flow's result instead of seeing the
        // first one again.
        updates.clear();
        BillingApiClient.payNextPurchase();
        service.launchPurchaseFlow(activity, params);
        await(() -> !updates.isEmpty());

        IapPurchaseResult result = updates.get(0);
        assertTrue(result.toString(), result.isSuccess());
        IapPurchase purchase = result.getPurchase();
        assertEquals("gem100", purchase.getProductId());
        assertEquals("user-1", purchase.getUserId());
        assertEquals("order-7", purchase.getDeveloperPayload());
        assertEquals("gb-7", purchase.getExtra("gamebasePayload"));
        assertEquals("VERIFY_COMPLETED", MobillServer.statusOf(purchase.getPaymentSequence()));
        // A fresh store connection that owns no inapp purchase shows that the paid purchase was
        // consumed.
        assertTrue(owned(connectedStore()).isEmpty());

        // Each step is audited through the foundation's logger.
        await(() -> audited(APP_KEY, "VERIFY_PURCHASE") && audited(APP_KEY, "CHANGE_PURCHASE_STATUS")
                && audited(APP_KEY, "CONSUME_PURCHASE"));

        // The service still lists the purchase as a consumable after the store consumed it; the
        // two are matched by payment sequence.
        List<IapPurchase> consumables = queryConsumables();
        assertEquals(1, consumables.size());
        assertEquals(purchase.getPaymentSequence(), consumables.get(0).getPaymentSequence());
    }

    @Test
    public void purchaseOfAnUnregisteredProductFailsBeforeTheStore() throws Exception {
        setup(service);
        service.setUserId("user-1");
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gem_none").build());
        await(() -> !updates.isEmpty());
        assertEquals(4, updates.get(0).getCode());

        updates.clear();
        service.setUserId(null);
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("gem100").build());
        await(() -> !updates.isEmpty());
        assertEquals(9, updates.get(0).getCode());
        assertTrue(MobillServer.payments().isEmpty());
    }

    @Test
    public void queriesNeedAUserAndActivatedPurchasesListSubscriptions() throws Exception {
        setup(service);
        final List<IapResult> results = new CopyOnWriteArrayList<>();
        service.queryConsumablePurchases(activity, (result, purchases) -> results.add(result));
        await(() -> !results.isEmpty());
        assertEquals(9, results.get(0).getCode());

        service.setUserId("user-3");
        BillingApiClient.payNextPurchase();
        service.launchPurchaseFlow(activity, IapPurchaseFlowParams.newBuilder().setProductId("vip_month").build());
        await(() -> !updates.isEmpty());
        assertTrue(updates.get(0).toString(), updates.get(0).isSuccess());

        final List<List<IapPurchase>> active = new CopyOnWriteArrayList<>();
        service.queryActivatedPurchases(activity, (result, purchases) -> active.add(purchases));
        await(() -> !active.isEmpty());
        assertEquals("vip_month", active.get(0).get(0).getProductId());
        // A subscription is not consumed: the store still owns it.
        assertEquals(1, owned(connectedStore(), "subs").size());

        IapTestSupport.dispose(service);
        assertNull(service.getUserId());
    }

    @Test
    public void legacyDatabaseRowsThatVerifyAreDeleted() throws Exception {
        LegacyPurchaseDatabase database = new LegacyPurchaseDatabase(activity);
        database.createTable();
        database.insertPurchase("seq-1", receipt("GPA.1", "gem100", legacyPayload("user-4")), "sig",
                "gem100", "user-4", "GG", "PURCHASED", "1");
        database.insertPurchase("seq-2", receipt("GPA.2", "gem_none", legacyPayload("user-4")), "sig",
                "gem_none", "user-4", "GG", "PURCHASED", "1");

        service.setUserId("user-4");
        setup(service);

        // A new LegacyPurchaseDatabase is opened on each poll, so the count reflects the rows as
        // they currently stand.
        await(() -> new LegacyPurchaseDatabase(activity).queryPurchases().size() == 1);
        assertEquals("seq-2", new LegacyPurchaseDatabase(activity).queryPurchases().get(0).getPaymentSeq());
        JSONObject payment = MobillServer.payments().get(0);
        assertEquals("GPA.1", payment.getString("paymentId"));
        assertEquals("user-4", payment.getString("userId"));
        // 0.99 comes from the legacy payload, not from gem100's store price of 1.99, and paymentId
        // is the receipt's order ID.
        assertEquals(0.99, payment.getDouble("price"), 0.001);
    }

    /**
     * Builds the developer payload that a legacy row carries: JSON with a payment sequence, the
     * user ID under userSession, and price, priceMicros and currency. It is encoded as Base64 with
     * NO_WRAP so that no line breaks end up inside the receipt JSON.
     */
    private static String legacyPayload(String userId) throws Exception {
        String json = new JSONObject()
                .put("paymentSeq", "old-1")
                .put("userSession", new JSONObject().put("userId", userId))
                .put("price", "0.99").put("priceMicros", 990000).put("currency", "USD")
                .toString();
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    /**
     * The purchase token is derived from the order ID; for example, "GPA.1" gives "GPA.1-token".
     */
    private static String receipt(String orderId, String productId, String payload) throws Exception {
        return new JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseToken", orderId + "-token").put("developerPayload", payload).toString();
    }

    /**
     * Returns the purchase list from the first answer and ignores its result code.
     */
    private List<IapPurchase> queryConsumables() throws Exception {
        final List<List<IapPurchase>> answer = new CopyOnWriteArrayList<>();
        service.queryConsumablePurchases(activity, (result, purchases) -> answer.add(purchases));
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    private BillingApiClient connectedStore() throws Exception {
        // A separate client with a no-op purchase listener, used only to read what the store owns.
        BillingApiClient store = BillingApiClient.newBuilder(activity).setListener((code, purchases) -> { }).build();
        // A one-element array, so that the anonymous listener can set a flag that the await lambda
        // reads.
        final boolean[] done = {false};
        store.startSetup(new BillingSetupListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                // Any response code counts as finished; this helper does not check it.
                done[0] = true;
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        await(() -> done[0]);
        return store;
    }

    /**
     * Defaults to "inapp"; subscriptions need the two-argument form with "subs".
     */
    private static List<BillingPurchase> owned(BillingApiClient store) {
        return owned(store, "inapp");
    }

    private static List<BillingPurchase> owned(BillingApiClient store, String type) {
        return store.queryPurchases(type).getPurchases();
    }
}
