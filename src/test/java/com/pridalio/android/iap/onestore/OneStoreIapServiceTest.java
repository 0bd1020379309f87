/*
 * Tests the IapService created for store code "ONESTORE", where each store interaction goes
 * through a proxy activity. The service starts the proxy, and the proxy in turn starts a store
 * screen for a result. relayStoreScreen plays the Android side of that exchange: it builds the
 * proxy from the recorded intent, finds the store screen the proxy started, answers it with
 * PurchaseClient.answer and hands the result back. The tests cover the login dialog, unpaid and
 * paid purchases, reprocessing on a user change, legacy database rows and a proxy recreated
 * mid-flow. They check MobillServer, LogCollectorServer audits and the updates listener, awaiting
 * each asynchronous result.
 */
package com.pridalio.android.iap.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pridalio.android.iap.IapTestSupport.audited;
import static com.pridalio.android.iap.IapTestSupport.await;
import static com.pridalio.android.iap.IapTestSupport.setup;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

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
import com.pridalio.android.iap.onestore.client.ProxyLoginActivity;
import com.pridalio.android.iap.onestore.client.ProxyPurchaseActivity;
import com.pridalio.android.iap.onestore.client.api.PurchaseClient;
import com.pridalio.android.iap.onestore.purchase.LegacyPurchaseDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.AllStandIns;
import stubs.foundation.LogCollectorServer;
import stubs.iap.MobillServer;

@RunWith(RobolectricTestRunner.class)
public class OneStoreIapServiceTest {
    private static final String APP_KEY = "onestore-app-key";

    private Activity activity;
    private IapService service;
    /**
     * A thread-safe list, because the listener appends from the service while the test thread
     * polls it. relayStoreScreen also reads it so that it can fail at once when a flow ends early.
     */
    private final List<IapPurchaseResult> updates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AllStandIns.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset so that payments and logs from an earlier test cannot satisfy this test's awaits.
        MobillServer.reset();
        LogCollectorServer.reset();
        MobillServer.registerApp(APP_KEY, activity.getPackageName());
        MobillServer.addProduct(APP_KEY, "coin500", "500 coins", "CONSUMABLE", true);
        // coin_none is active on MobillServer but absent from PurchaseClient's catalog below, so
        // the details query reports it as invalid.
        MobillServer.addProduct(APP_KEY, "coin_none", "Missing coins", "CONSUMABLE", true);
        PurchaseClient.reset();
        // The price is the string "1200" with no currency given; the details test expects 1200 and
        // "KRW".
        PurchaseClient.addProduct("inapp", "coin500", "500 coins", "1200");

        service = IapServices.newService(IapConfiguration.newBuilder(activity)
                .setAppKey(APP_KEY)
                .setStoreCode("ONESTORE")
                .setPurchasesUpdatedListener(updates::addAll)
                .build());
    }

    @After
    public void tearDown() throws Exception {
        IapTestSupport.dispose(service);
    }

    @Test
    public void loginDialogThenProductDetailsWithPrices() throws Exception {
        assertTrue(service instanceof OneStoreIapService);
        // The store's user is logged out, so setup reports "login needed".
        assertEquals(301, setup(service).getCode());

        final List<Object> answer = new CopyOnWriteArrayList<>();
        service.queryProductDetails(activity, (result, details, invalid) -> {
            answer.add(result);
            answer.add(details);
            answer.add(invalid);
        });
        // The dialog is shown asynchronously, so the test polls for it before clicking its button.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads the service to start ProxyLoginActivity, which
        // relayStoreScreen checks by class name before answering the proxy's store screen.
        relayStoreScreen(ProxyLoginActivity.class);
        await(() -> !answer.isEmpty());

        assertTrue(answer.get(0).toString(), ((IapResult) answer.get(0)).isSuccess());
        IapProductDetails coins = (IapProductDetails) ((List<?>) answer.get(1)).get(0);
        assertEquals("coin500", coins.getProductId());
        // A zero delta means the string "1200" must come through as exactly 1200.
        assertEquals(1200f, coins.getPrice(), 0f);
        assertEquals("KRW", coins.getPriceCurrencyCode());
        assertEquals("coin_none", ((IapProduct) ((List<?>) answer.get(2)).get(0)).getProductId());
    }

    @Test
    public void declinedLoginDialogReportsLoginNeeded() throws Exception {
        setup(service);
        final List<IapResult> results = new CopyOnWriteArrayList<>();
        service.queryConsumablePurchases(activity, (result, purchases) -> results.add(result));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !results.isEmpty());
        assertEquals(301, results.get(0).getCode());
    }

    @Test
    public void purchaseThroughTheProxyActivityUnpaidThenPaid() throws Exception {
        setup(service);
        service.setUserId("user-1");
        IapPurchaseFlowParams params = IapPurchaseFlowParams.newBuilder()
                .setProductId("coin500").setDeveloperPayload("order-9").build();

        // The purchase flow logs in without a dialog.
        service.launchPurchaseFlow(activity, params);
        relayStoreScreen(ProxyLoginActivity.class);
        relayStoreScreen(ProxyPurchaseActivity.class);
        // updates must still be empty during each relay, so this result is the one sent after the
        // purchase proxy was answered.
        await(() -> !updates.isEmpty());
        assertEquals(1, updates.get(0).getCode());

        updates.clear();
        PurchaseClient.payNextPurchase();
        service.launchPurchaseFlow(activity, params);
        relayStoreScreen(ProxyPurchaseActivity.class);
        await(() -> !updates.isEmpty());

        IapPurchaseResult result = updates.get(0);
        assertTrue(result.toString(), result.isSuccess());
        IapPurchase purchase = result.getPurchase();
        assertEquals("coin500", purchase.getProductId());
        assertEquals("order-9", purchase.getDeveloperPayload());
        // The price comes through as 1200 without conversion, matching the catalog's "1200".
        assertEquals(1200f, purchase.getPrice(), 0f);
        assertEquals("VERIFY_COMPLETED", MobillServer.statusOf(purchase.getPaymentSequence()));
        // Each step is audited through the foundation's logger.
        await(() -> audited(APP_KEY, "VERIFY_PURCHASE") && audited(APP_KEY, "CONSUME_PURCHASE"));

        final List<List<IapPurchase>> consumables = new CopyOnWriteArrayList<>();
        service.queryConsumablePurchases(activity, (r, purchases) -> consumables.add(purchases));
        await(() -> !consumables.isEmpty());
        // The consumed purchase is still listed as a consumable; the two are matched by payment
        // sequence.
        assertEquals(purchase.getPaymentSequence(), consumables.get(0).get(0).getPaymentSequence());

        final List<IapResult> activated = new CopyOnWriteArrayList<>();
        // The activated query must answer with code -2 and a null list. Only consumable, inapp
        // products are registered in this file's catalogs.
        service.queryActivatedPurchases(activity, (r, purchases) -> {
            activated.add(r);
            assertNull(purchases);
        });
        await(() -> !activated.isEmpty());
        assertEquals(-2, activated.get(0).getCode());
    }

    @Test
    public void changedUserIdReprocessesAStorePurchaseWithoutPayloadAtTheProductPrice() throws Exception {
        setup(service);
        // A purchase the store made that never reached the server (no developer payload).
        PurchaseClient.payNextPurchase();
        // This is the same answer call that relayStoreScreen uses for a real store screen, here
        // given a hand-built intent that names the product and its type.
        PurchaseClient.answer(new Intent().putExtra("productId", "coin500").putExtra("productType", "inapp"));

        service.setUserId("user-5");

        // A recorded payment is not necessarily verified yet, so its VERIFY_COMPLETED status is
        // awaited together with its existence.
        await(() -> MobillServer.payments().size() == 1
                && "VERIFY_COMPLETED".equals(MobillServer.statusOf(MobillServer.payments().get(0).getString("paymentSeq"))));
        JSONObject payment = MobillServer.payments().get(0);
        assertEquals("user-5", payment.getString("userId"));
        assertEquals(1200, payment.getDouble("price"), 0);
    }

    @Test
    public void legacyRowsThatVerifyAreDeletedAtTheirNonReservedPrice() throws Exception {
        LegacyPurchaseDatabase database = new LegacyPurchaseDatabase(activity);
        SQLiteDatabase db = database.getWritableDatabase();
        String table = constant("TABLE_NAME");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + constant("COLUMN_PURCHASE_DATA") + " TEXT, "
                + constant("COLUMN_SIGNATURE") + " TEXT, " + constant("COLUMN_SEQ") + " TEXT)");
        insert(db, table, "seq-1", "ORDER-1", "coin500", "user-4");
        insert(db, table, "seq-2", "ORDER-2", "coin_unknown", "user-4");

        service.setUserId("user-4");
        setup(service);

        // A new LegacyPurchaseDatabase is opened on each poll, so the count reflects the current
        // rows.
        await(() -> new LegacyPurchaseDatabase(activity).loadPurchases().size() == 1);
        assertEquals("seq-2", new LegacyPurchaseDatabase(activity).loadPurchases().get(0).getSeq());
        JSONObject payment = MobillServer.payments().get(0);
        assertEquals("ORDER-1", payment.getString("paymentId"));
        assertEquals("user-4", payment.getString("userId"));
        // 1200 matches the price written into the row's payload, and paymentId is the row's order
        // ID.
        assertEquals(1200, payment.getDouble("price"), 0);
    }

    /**
     * Writes one legacy row. The purchase JSON holds the order ID, the product, a token derived
     * from the order ID (for example "ORDER-1-token") and a Base64 payload that
     * PurchasePayloadFactory builds for a consumable at "1200" for the given user. Signature and
     * sequence columns are filled as well.
     */
    private static void insert(SQLiteDatabase db, String table, String seq, String orderId, String productId,
                               String userId) throws Exception {
        String payload = PurchasePayloadFactory.ofNonReserved("CONSUMABLE", "1200", userId).toBase64();
        ContentValues values = new ContentValues();
        values.put(constant("COLUMN_PURCHASE_DATA"), new JSONObject().put("orderId", orderId)
                .put("productId", productId).put("purchaseToken", orderId + "-token")
                .put("developerPayload", payload).toString());
        values.put(constant("COLUMN_SIGNATURE"), "sig");
        values.put(constant("COLUMN_SEQ"), seq);
        // insertOrThrow makes a failed insert fail the test at once, instead of leaving the table
        // one row short.
        db.insertOrThrow(table, null, values);
    }

    /**
     * Reads a String constant of LegacyPurchaseDatabase by name. setAccessible allows reading a
     * field that is not public, and get(null) reads it as a static field.
     */
    private static String constant(String name) throws Exception {
        Field field = LegacyPurchaseDatabase.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    public void aLoginProxyRecreatedWhileTheStoreScreenIsOpenStillLogsIn() throws Exception {
        setup(service);
        service.setUserId("user-1");
        final List<IapResult> results = new CopyOnWriteArrayList<>();
        service.queryConsumablePurchases(activity, (result, purchases) -> results.add(result));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        relayStoreScreen(ProxyLoginActivity.class, true);
        await(() -> !results.isEmpty());
        assertTrue(results.get(0).toString(), results.get(0).isSuccess());
    }

    /** Opens the proxy activity the service started and answers the store screen it starts. */
    private void relayStoreScreen(Class<? extends Activity> proxyClass) throws Exception {
        relayStoreScreen(proxyClass, false);
    }

    /** recreated: the proxy is rebuilt while the store screen is open, as after a configuration change. */
    private void relayStoreScreen(Class<? extends Activity> proxyClass, boolean recreated) throws Exception {
        // Started activities are recorded for the whole app: skip the store screens already answered.
        final Intent[] started = {null};
        // getNextStartedActivity removes each intent it returns. An intent without a component is
        // therefore dropped for good, and the first proxy intent found ends the wait.
        await(() -> {
            // A flow that ended before its store screen fails here with its result, not by timing out.
            assertTrue("no store screen: " + updates, updates.isEmpty());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Intent proxyIntent = started[0];
        // The first intent with a component must be the proxy this step expects, so a flow that
        // starts a different proxy, such as an extra login, fails here.
        assertEquals(proxyClass.getName(), proxyIntent.getComponent().getClassName());
        // Only create() runs. The proxy must have started its store screen by then, because the
        // loop below reads the for-result record without waiting, and a null record would throw.
        ActivityController<? extends Activity> proxyController = Robolectric.buildActivity(proxyClass, proxyIntent).create();
        Activity proxy = proxyController.get();
        // The service's worker records the proxy's own start in two steps, so under load that
        // record can land after the store screen's: the store screen is the one with no component.
        ShadowActivity.IntentForResult storeScreen;
        do {
            storeScreen = shadowOf(proxy).getNextStartedActivityForResult();
        } while (storeScreen.intent.getComponent() != null);
        // After recreation, every for-result record on the new instance must have a component, so
        // a recreated proxy that starts the store screen again fails the test.
        if (recreated) {
            proxy = proxyController.recreate().get();
            ShadowActivity.IntentForResult again;
            while ((again = shadowOf(proxy).getNextStartedActivityForResult()) != null) {
                assertTrue("a second store screen", again.intent.getComponent() != null);
            }
        }
        // PurchaseClient.answer produces the store's result for the recorded request.
        // receiveResult delivers that result to the current proxy (the recreated one when
        // recreated is true) with the same intent, so it matches the original request.
        Instrumentation.ActivityResult result = PurchaseClient.answer(storeScreen.intent);
        shadowOf(proxy).receiveResult(storeScreen.intent, result.getResultCode(), result.getResultData());
        // The proxy must finish itself once it has the store's answer.
        assertTrue(proxy.isFinishing());
    }

}
