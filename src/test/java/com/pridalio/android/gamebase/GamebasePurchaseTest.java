/*
 * Runs the Gamebase.Purchase calls inside a started GamebaseSession, with BillingApiClient and
 * GatewayStandIn giving the store and server answers. Each request takes an Answer, which the test
 * awaits for its data or error. The tests cover listing items and a purchase that stays unpaid
 * unless payNextPurchase came first, along with that purchase's report to the gateway. They also
 * cover switching the store code, rejecting bad item seqs, allowing one purchase at a time, and
 * releasing that guard when the launch throws.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.iap.google.billing.api.BillingApiClient;
import com.pridalio.android.toastgb.iap.ToastGbIap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.gamebase.GatewayStandIn;
import stubs.gamebase.GamebaseTestState.Answer;

@RunWith(RobolectricTestRunner.class)
public class GamebasePurchaseTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // start() returns the activity used for every purchase call; finish() in tearDown closes
        // the session so the next test starts fresh.
        activity = GamebaseSession.start();
    }

    @After
    public void tearDown() throws Exception {
        GamebaseSession.finish();
    }

    @Test
    public void buyAnItemByItsSeqAndReportIt() throws Exception {
        Answer<List<PurchasableItem>> items = new Answer<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, items);
        items.await();
        assertNull(String.valueOf(items.error), items.error);
        // The session offers exactly one purchasable item, and the console list returns the same
        // one.
        assertEquals(1, items.data.size());
        PurchasableItem item = items.data.get(0);
        assertEquals("gem_gg", item.marketItemId);

        Answer<List<PurchasableItem>> console = new Answer<>();
        Gamebase.Purchase.requestItemListAtIAPConsole(activity, console);
        console.await();
        assertEquals("gem_gg", console.data.get(0).marketItemId);

        Answer<PurchasableReceipt> unpaid = new Answer<>();
        // Without payNextPurchase the billing flow ends unpaid, giving error 4002 and no receipt.
        Gamebase.Purchase.requestPurchase(activity, item.itemSeq, unpaid);
        unpaid.await();
        assertNull(unpaid.data);
        assertEquals(4002, unpaid.error.getCode());

        // Sets up the billing client to pay the next purchase, so the request right after it
        // returns a receipt.
        BillingApiClient.payNextPurchase();
        Answer<PurchasableReceipt> paid = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, item.itemSeq, paid);
        paid.await();
        assertNull(String.valueOf(paid.error), paid.error);
        assertEquals("gem_gg", paid.data.marketItemId);
        // After the receipt, the purchase is reported to the gateway; waiting for a paySeq equal
        // to the receipt's paymentSeq shows that report was made.
        final String paymentSeq = paid.data.paymentSeq;
        GamebaseSession.idleUntil(() -> {
            for (Map<String, Object> completed : GatewayStandIn.completedPurchases()) {
                if (paymentSeq.equals(completed.get("paySeq"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void purchasesAndRetryTransactions() throws Exception {
        // The three queries run one after another, each awaited, and their results are checked
        // afterwards.
        Answer<List<PurchasableReceipt>> notConsumed = new Answer<>();
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumed);
        notConsumed.await();
        Answer<List<PurchasableReceipt>> activated = new Answer<>();
        Gamebase.Purchase.requestActivatedPurchases(activity, activated);
        activated.await();
        Answer<PurchasableRetryTransactionResult> retry = new Answer<>();
        Gamebase.Purchase.requestRetryTransaction(activity, retry);
        retry.await();

        assertNull(String.valueOf(notConsumed.error), notConsumed.error);
        assertNotNull(notConsumed.data);
        assertNull(String.valueOf(activated.error), activated.error);
        assertNotNull(activated.data);
        // With nothing pending, a retry returns empty success and fail lists rather than null
        // ones.
        assertTrue(retry.data.successList.isEmpty());
        assertTrue(retry.data.failList.isEmpty());
    }

    @Test
    public void storeCodeChangeReachesTheIapManager() throws Exception {
        Gamebase.Purchase.setStoreCode("ONESTORE");
        assertEquals("ONESTORE", Gamebase.Purchase.getStoreCode());

        // ONE store has no activated purchases: the manager now asks for the new store's.
        Answer<List<PurchasableReceipt>> activated = new Answer<>();
        Gamebase.Purchase.requestActivatedPurchases(activity, activated);
        activated.await();
        // The failure leaves data null and puts everything in the error: code 4201 with detail
        // code -2.
        assertNull(activated.data);
        assertEquals(4201, activated.error.getCode());
        assertEquals(-2, activated.error.getDetailCode());
    }

    @Test
    public void onePurchaseAtATimeAndOnlyRealItemSeqs() throws Exception {
        Answer<PurchasableReceipt> noSeq = new Answer<>();
        // Item seq 0 and a seq the store doesn't list both fail with code 3.
        Gamebase.Purchase.requestPurchase(activity, 0, noSeq);
        noSeq.await();
        assertEquals(3, noSeq.error.getCode());

        Answer<PurchasableReceipt> unknown = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, 987654L, unknown);
        unknown.await();
        assertEquals(3, unknown.error.getCode());

        Answer<List<PurchasableItem>> items = new Answer<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, items);
        long itemSeq = items.await().data.get(0).itemSeq;
        Answer<PurchasableReceipt> first = new Answer<>();
        // first is not awaited, so second is issued while first is still running and is refused
        // with 4003; first then ends unpaid with 4002 because payment was never set up.
        Gamebase.Purchase.requestPurchase(activity, itemSeq, first);
        Answer<PurchasableReceipt> second = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, itemSeq, second);
        second.await();
        assertEquals(4003, second.error.getCode());
        first.await();
        assertEquals(4002, first.error.getCode());
    }

    @Test
    public void aLaunchThatThrowsFreesThePurchaseGuard() throws Exception {
        Answer<List<PurchasableItem>> items = new Answer<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, items);
        long itemSeq = items.await().data.get(0).itemSeq;

        // Without its store modules the IAP front throws when the purchase flow is launched.
        Field container = ToastGbIap.class.getDeclaredField("sContainer");
        container.setAccessible(true);
        Object modules = container.get(null);
        Answer<PurchasableReceipt> thrown = new Answer<>();
        container.set(null, null);
        try {
            Gamebase.Purchase.requestPurchase(activity, itemSeq, thrown);
            thrown.await();
        } finally {
            container.set(null, modules);
        }
        // The launch failure comes back through the callback as 4201; it is not thrown to the
        // caller.
        assertEquals(4201, thrown.error.getCode());

        // A follow-up purchase that reaches the usual unpaid 4002 instead of 4003 shows the guard
        // was released after the throw.
        Answer<PurchasableReceipt> next = new Answer<>();
        Gamebase.Purchase.requestPurchase(activity, itemSeq, next);
        next.await();
        assertEquals(4002, next.error.getCode());
    }
}
