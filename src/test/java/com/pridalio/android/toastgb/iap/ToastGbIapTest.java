/*
 * Runs ToastGbIap against the GG, ONESTORE and ONGATE store codes, with MobillServer,
 * BillingApiClient and Ongate loaded with products. setUp configures these, then initializes the
 * SDK with a user id and then ToastGbIap. Calls report back through listener objects whose fields
 * stay null until the callback runs. Ongate and unknown-store answers arrive after one main-looper
 * idle, while GG answers need idleUntil. The tests cover product lookup per store, paid and unpaid
 * purchases, the one-purchase-at-a-time guard, user id propagation and purchases started outside
 * ToastGbIap.
 */
package com.pridalio.android.toastgb.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.nhn.android.ongate.Ongate;
import com.nhn.android.ongate.OngateProduct;
import com.nhn.android.ongate.OngatePurchaseFlowParams;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.billing.api.BillingApiClient;
import com.pridalio.android.toastgb.iap.module.IapModuleContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AllStandIns;
import stubs.iap.MobillServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToastGbIapTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AllStandIns.install();
        // The reset calls come before the adds, so each test starts from the same catalogue.
        MobillServer.reset();
        MobillServer.registerApp("iap-app-key", "jp.nyangrila.game");
        MobillServer.addProduct("iap-app-key", "gem_gg", "GG gems", "CONSUMABLE", true);
        BillingApiClient.reset();
        // Prices are in micros, so 1990000 is 1.99 USD.
        BillingApiClient.addProduct("inapp", "gem_gg", "GG gems", 1990000L, "USD");
        Ongate.reset();
        // gem_10 is active at 1.5 USD, while gem_old is inactive and must come back in the
        // inactive list.
        Ongate.addProduct(new OngateProduct("gem_10", 1001L, "10 gems", true, 1.5f, "USD"));
        Ongate.addProduct(new OngateProduct("gem_old", 1002L, "old gems", false, 0f, "USD"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastSdk.initialize(activity.getApplicationContext());
        ToastSdk.setUserId("gg-user");

        // The ONGATE extra data supplies the app id and the user id that Ongate purchases report.
        Map<String, Object> ongate = new HashMap<>();
        ongate.put("AppID", "ongate-app");
        ongate.put("UserID", "ongate-user");
        ToastGbIap.initialize(ToastGbIapConfiguration.newBuilder(activity)
                .setAppKey("iap-app-key")
                .addStore("GG")
                .addStore("ONESTORE")
                .setExtraData("ONGATE", ongate)
                .setServiceZone(ToastGbServiceZone.ALPHA)
                .build());
        // Clears any purchase-updated listener a previous test set.
        ToastGbIap.setPurchaseUpdatedListener(null);
    }

    @After
    public void tearDown() throws Exception {
        // The modules outlive the test in the process; a later test starts without them.
        Field container = ToastGbIap.class.getDeclaredField("sContainer");
        container.setAccessible(true);
        container.set(null, null);
    }

    private static void idle() {
        // Runs every task queued on the main looper, since callbacks posted there arrive only
        // then.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the IAP library works on its own threads). */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds, and each round idles the looper and then sleeps 20 ms so
        // work on other threads can post its result.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    private static final class Products implements ToastGbIapProductDetailsResponseListener {
        /**
         * Stays null until onProductDetailsResponse runs, which is how a caller tells that the
         * call has finished.
         */
        ToastGbIapResult result;
        List<ToastGbIapProduct> active;
        List<ToastGbIapProduct> inactive;

        @Override
        public void onProductDetailsResponse(String storeCode, ToastGbIapResult result, List<ToastGbIapProduct> active, List<ToastGbIapProduct> inactive) {
            this.result = result;
            this.active = active;
            this.inactive = inactive;
        }
    }

    private static final class Purchases implements ToastGbIapPurchasesResponseListener {
        ToastGbIapResult result;
        List<ToastGbIapPurchase> purchases;

        @Override
        public void onPurchasesResponse(String storeCode, ToastGbIapResult result, List<ToastGbIapPurchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }
    }

    private static final class Bought implements ToastGbIapPurchaseResponseListener {
        ToastGbIapResult result;
        ToastGbIapPurchase purchase;

        @Override
        public void onPurchaseResponse(String storeCode, ToastGbIapResult result, ToastGbIapPurchase purchase) {
            this.result = result;
            this.purchase = purchase;
        }
    }

    /**
     * Returns at once and the result fields fill in later; purchase throws
     * ToastGbInProgressException while another purchase is running.
     */
    private Bought buy(String storeCode, String productId) throws ToastGbInProgressException {
        Bought bought = new Bought();
        ToastGbIap.purchase(activity, storeCode, ToastGbIapPurchaseFlowParams.newBuilder().setProductId(productId).build(), bought);
        return bought;
    }

    @Test
    public void modulesArePickedByStoreCode() throws Exception {
        assertTrue(ToastGbIap.isInitialized());

        Products ongate = new Products();
        ToastGbIap.requestProductDetails(activity, "ONGATE", ongate);
        Products unknown = new Products();
        ToastGbIap.requestProductDetails(activity, "XX", unknown);
        idle();

        assertTrue(ongate.result.isSuccess());
        assertEquals(1, ongate.active.size());
        assertEquals("gem_10", ongate.active.get(0).getProductId());
        assertEquals("1001", ongate.active.get(0).getProductSeq());
        // A price of 1.5f times one million gives 1500000 micros, and the long seq 1001 comes back
        // as the string "1001".
        assertEquals(1500000L, ongate.active.get(0).getPriceAmountMicros());
        assertEquals("gem_old", ongate.inactive.get(0).getProductId());

        // An unknown store code gets FEATURE_NOT_SUPPORTED with both lists null.
        assertEquals(ToastGbIapResult.FEATURE_NOT_SUPPORTED, unknown.result.getCode());
        assertNull(unknown.active);
        assertNull(unknown.inactive);

        final Products google = new Products();
        ToastGbIap.requestProductDetails(activity, "GG", google);
        // GG answers from other threads, so a single idle is not enough.
        idleUntil(() -> google.result != null);
        assertTrue(google.result.getMessage(), google.result.isSuccess());
        assertEquals("gem_gg", google.active.get(0).getProductId());
        assertEquals(1990000L, google.active.get(0).getPriceAmountMicros());
    }

    @Test
    public void googlePurchaseUnpaidThenPaid() throws Exception {
        final Bought unpaid = buy("GG", "gem_gg");
        idleUntil(() -> unpaid.result != null);
        // Without payNextPurchase, the GG flow ends as USER_CANCELED.
        assertEquals(ToastGbIapResult.USER_CANCELED, unpaid.result.getCode());

        BillingApiClient.payNextPurchase();
        final Bought paid = buy("GG", "gem_gg");
        idleUntil(() -> paid.result != null);
        assertTrue(paid.result.getMessage(), paid.result.isSuccess());
        assertEquals("gem_gg", paid.purchase.getProductId());
        assertEquals("GG", paid.purchase.getStoreCode());
        // The user id comes from ToastSdk.setUserId in setUp.
        assertEquals("gg-user", paid.purchase.getUserId());
    }

    @Test
    public void onlyGoogleAsksTheServiceForActivatedPurchases() throws Exception {
        final Purchases google = new Purchases();
        ToastGbIap.requestActivatedPurchases(activity, "GG", google);
        final Purchases oneStore = new Purchases();
        ToastGbIap.requestActivatedPurchases(activity, "ONESTORE", oneStore);
        idleUntil(() -> google.result != null && oneStore.result != null);
        assertTrue(google.result.getMessage(), google.result.isSuccess());
        assertNotNull(google.purchases);
        // ONESTORE answers activated purchases with FEATURE_NOT_SUPPORTED and null purchases.
        assertEquals(ToastGbIapResult.FEATURE_NOT_SUPPORTED, oneStore.result.getCode());
        assertNull(oneStore.purchases);
    }

    @Test
    public void userIdChangeReachesTheGoogleService() throws Exception {
        Field container = ToastGbIap.class.getDeclaredField("sContainer");
        container.setAccessible(true);
        // Reaches the GG module's private mIapService through reflection to read the user id it
        // holds.
        Object module = ((IapModuleContainer) container.get(null)).get("GG");
        Field service = module.getClass().getDeclaredField("mIapService");
        service.setAccessible(true);
        final IapService iapService = (IapService) service.get(module);

        ToastSdk.setUserId("next-user");
        // A later change to the SDK user id must reach the service that has already started.
        idleUntil(() -> "next-user".equals(iapService.getUserId()));
    }

    @Test
    public void ongatePurchaseUnpaidThenPaidOneAtATime() throws Exception {
        Bought unpaid = buy("ONGATE", "gem_10");
        try {
            // The first purchase has not finished because the looper has not idled yet, so the
            // second call must throw.
            buy("ONGATE", "gem_10");
            fail("a second purchase while one runs must be refused");
        } catch (ToastGbInProgressException expected) {
        }
        idle();
        // Without markNextPurchasePaid, the Ongate flow fails with ONGATE_INSUFFICIENT_CASH and no
        // purchase.
        assertEquals(ToastGbIapResult.ONGATE_INSUFFICIENT_CASH, unpaid.result.getCode());
        assertNull(unpaid.purchase);

        Ongate.markNextPurchasePaid();
        Bought paid = buy("ONGATE", "gem_10");
        idle();
        assertTrue(paid.result.isSuccess());
        assertEquals("gem_10", paid.purchase.getProductId());
        assertEquals("ONGATE", paid.purchase.getStoreCode());
        // The purchase's user id is the UserID from the ONGATE extra data, not the SDK user id.
        assertEquals("ongate-user", paid.purchase.getUserId());

        Purchases consumable = new Purchases();
        ToastGbIap.requestConsumablePurchases(activity, "ONGATE", consumable);
        Purchases activated = new Purchases();
        ToastGbIap.requestActivatedPurchases(activity, "ONGATE", activated);
        idle();
        assertEquals(1, consumable.purchases.size());
        // The paid purchase is listed as consumable with the same payment sequence, while ONGATE
        // answers activated purchases with FEATURE_NOT_SUPPORTED.
        assertEquals(paid.purchase.getPaymentSequence(), consumable.purchases.get(0).getPaymentSequence());
        assertEquals(ToastGbIapResult.FEATURE_NOT_SUPPORTED, activated.result.getCode());
    }

    @Test
    public void aLaunchThatThrowsFreesThePurchaseGuard() throws Exception {
        // "XX" is configured but the IAP library has no service for it, so its module never starts.
        try {
            // Reinitializing with only XX fails with IllegalArgumentException.
            ToastGbIap.initialize(ToastGbIapConfiguration.newBuilder(activity)
                    .setAppKey("iap-app-key")
                    .addStore("XX")
                    .build());
            fail("the IAP library has no service for XX");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Buying on XX throws IllegalStateException, and this throw is expected to release the
            // guard that the launch set.
            buy("XX", "gem_gg");
            fail("the module of XX has no service");
        } catch (IllegalStateException expected) {
        }

        // Running setUp again restores the normal configuration, and a successful Ongate purchase
        // afterwards shows no purchase is still marked as running.
        setUp();
        Ongate.markNextPurchasePaid();
        final Bought next = buy("ONGATE", "gem_10");
        idle();
        assertTrue(next.result.isSuccess());
    }

    @Test
    public void extraDataUserIdReachesOngate() {
        Map<String, Object> extra = new HashMap<>();
        extra.put(ToastGbIap.EXTRA_USER_ID, "other-user");
        // EXTRA_USER_ID in the extra data replaces the user id that Ongate purchases report.
        ToastGbIap.setExtraData("ONGATE", extra);

        Ongate.markNextPurchasePaid();
        try {
            Bought paid = buy("ONGATE", "gem_10");
            idle();
            assertEquals("other-user", paid.purchase.getUserId());
        } catch (ToastGbInProgressException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void purchasesNotLaunchedHereGoToTheUpdatedListener() {
        final List<ToastGbIapPurchaseResult> updates = new ArrayList<>();
        ToastGbIap.setPurchaseUpdatedListener(new ToastGbIapPurchaseUpdatedListener() {
            @Override
            public void onPurchaseUpdated(String storeCode, ToastGbIapPurchaseResult result) {
                updates.add(result);
            }
        });

        // A purchase the store completes on its own (a promotion), with no purchase pending here.
        Ongate.markNextPurchasePaid();
        // Calling Ongate directly skips ToastGbIap.purchase, so no purchase listener exists and
        // the result goes to the updated listener.
        Ongate.launchPurchaseFlow(OngatePurchaseFlowParams.newBuilder().setProductId("gem_10").build());
        idle();

        assertEquals(1, updates.size());
        assertNotNull(updates.get(0).getPurchase());
        assertEquals("gem_10", updates.get(0).getPurchase().getProductId());
    }
}
