/*
 * Runs the game's SDK bridge, StarSDKUtil, end to end on the Gamebase platform under Robolectric.
 * Each test restarts the app through newStart, starts the launcher and game activity, calls init,
 * and then drives login, payment, analytics, licence, maintenance or push flows. Server data is
 * set up through GatewayStandIn, MobillServer, BillingApiClient and GameServer. Each answer is
 * read as the next message that UnityPlayer records for the game, using the shared counter seen,
 * so replies have to be read in the order they are sent.
 */
package com.xl.lrbattle.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.kddi.market.alml.lib.ALMLClient;
import com.pridalio.android.gamebase.Gamebase;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
import com.pridalio.android.gamebase.auth.twitter.TwitterActivity;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.push.ToastPush;
import com.pridalio.android.push.fcm.FirebaseMessageReceiver;
import com.unity3d.player.UnityPlayer;
import com.xl.activity.MainActivity;
import com.xl.lrbattle.StarSDK;
import com.xl.lrbattle.StarSDKUtil;
import com.xl.utils.GameInterFace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.pridalio.android.iap.google.billing.api.BillingApiClient;

import stubs.AllStandIns;
import stubs.game.GameServer;
import stubs.gamebase.GamebaseTestState;
import stubs.gamebase.GatewayStandIn;
import stubs.iap.MobillServer;

@RunWith(RobolectricTestRunner.class)
public class StarSDKGamebaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index of the next unread message in UnityPlayer.sentMessages; setUp starts it at the current
     * size so messages from earlier tests are skipped, and reply moves it on by one per message.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        newStart();
        // Both permissions are granted up front so the launcher goes straight to the game without
        // any dialog.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        seen = UnityPlayer.sentMessages.size();
    }

    /** A new start of the app: the SDK's process state forgotten, then the application's onCreate. */
    private void newStart() throws Exception {
        GamebaseTestState.newStart();
        // Clears PreferencesUtil's static instance through reflection so the next start builds a
        // new one, as a new process would.
        java.lang.reflect.Field preferences = PreferencesUtil.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // Runs the application's start again by hand, after the SDK state is cleared.
        app.onCreate();
        AllStandIns.install();
        // the app in the consoles: its IAP app, and one item in the IAP console and the store
        GatewayStandIn.setAppKey("iap", "nyangrila-iap");
        GatewayStandIn.setStoreApp("GG", "nyangrila-gg");
        MobillServer.reset();
        BillingApiClient.reset();
        MobillServer.registerApp("nyangrila-iap", app.getPackageName());
        MobillServer.addProduct("nyangrila-iap", "gem_120", "Gems", "CONSUMABLE", true);
        // The same product in the billing client, so the item sold here is gem_120 alone.
        BillingApiClient.addProduct("inapp", "gem_120", "Gems", 120000000L, "JPY");
        // LINE has an IdP entry with no secret and Twitter one with key and secret; Facebook has
        // none.
        GatewayStandIn.setIdP("line", "line-channel", null);
        GatewayStandIn.setIdP("twitter", "twitter-key", "twitter-secret");
    }

    /**
     * Polls for up to 20 seconds of wall time, idling the main looper and sleeping 20 ms each
     * round so that work on other threads can get done; it fails with the name of what it waited
     * for.
     */
    private static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next message to the game, which must go to this method. */
    private JSONObject reply(String method) throws Exception {
        // Consumes exactly one message, so an extra message sent in between fails the method-name
        // check.
        await(method, () -> UnityPlayer.sentMessages.size() > seen);
        String[] sent = UnityPlayer.sentMessages.get(seen++);
        assertEquals(method, sent[1]);
        return new JSONObject(sent[2]);
    }

    /** The launcher, then the game's activity it goes on to, then the game's init call. */
    private UnityPlayerActivity startGame() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permissions are already granted, so the first started activity is the game's intent
        // and no loop past permission prompts is needed.
        Intent next = shadowOf(main).getNextStartedActivity();
        String target = app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        assertEquals(UnityPlayerActivity.class.getName(), target);
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class,
                next.setClassName(app, target)).setup().get();
        StarSDKUtil.init("{\"ObserverGameObject\":\"Star\"}");
        // The init reply can come before Gamebase has finished initialising, so the helper waits
        // for that too.
        JSONObject init = reply(GameInterFace.STARSDK_INIT_CALLBACK);
        assertEquals("0", init.getString("code"));
        await("Gamebase initialized", Gamebase::isInitialized);
        return game;
    }

    @Test
    public void loginRepliesByProviderAndTriesTheLastProviderFirst() throws Exception {
        startGame();
        StarSDKUtil.login();
        // Login with no type is answered with code "-2".
        assertEquals("-2", reply(GameInterFace.STARSDK_LOGIN_CALLBACK).getString("code"));

        StarSDKUtil.login("LoginType_Guest");
        JSONObject guest = reply(GameInterFace.STARSDK_LOGIN_CALLBACK);
        assertEquals("0", guest.getString("code"));
        assertEquals(Gamebase.getUserID(), guest.getString("uid"));
        assertEquals(Gamebase.getAccessToken(), guest.getString("sessionkey"));
        // After a guest login the share openid is the Gamebase user ID.
        assertEquals(guest.getString("uid"), GameCodeManager.GetShareOpenid(StarSDK_gamebase.currentActivity));

        // on the next start the last provider (guest) is tried before the one asked for
        newStart();
        // seen is not reset by newStart, so replies read before the restart stay behind it.
        startGame();
        StarSDKUtil.login("LoginType_Facebook");
        JSONObject again = reply(GameInterFace.STARSDK_LOGIN_CALLBACK);
        assertEquals("0", again.getString("code"));
        // Facebook was asked for, yet the login went through as guest.
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        StarSDKUtil.logout();
        assertEquals("0", reply(GameInterFace.STARSDK_LOGOUT_CALLBACK).getString("code"));
        // With the last session logged out, Facebook is really tried, and it fails with code "-1"
        // and a message naming it.
        StarSDKUtil.login("LoginType_Facebook");
        JSONObject facebook = reply(GameInterFace.STARSDK_LOGIN_CALLBACK);
        assertEquals("-1", facebook.getString("code"));
        assertTrue(facebook.getString("msg").contains("facebook"));
    }

    /** The next activity started for a result, past the system's permission prompts. */
    private static ShadowActivity.IntentForResult startedForResult(Activity game) throws Exception {
        // One-element array so the lambda can hand the found start back.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next recorded start, so those whose request code is 0 or less are
        // dropped for good.
        await("activity started for a result", () -> (started[0] = shadowOf(game).getNextStartedActivityForResult()) != null
                && started[0].requestCode > 0);
        return started[0];
    }

    @Test
    public void lineAndTwitterLoginsComeBackThroughTheGameActivity() throws Exception {
        UnityPlayerActivity game = startGame();
        StarSDKUtil.login("LoginType_Line");
        ShadowActivity.IntentForResult line = startedForResult(game);
        // Building the LINE screen from the intent runs it; its result code and data are then
        // handed to the game activity as the answer to its request.
        Activity lineScreen = Robolectric.buildActivity(LineAuthenticationActivity.class, line.intent).setup().get();
        shadowOf(game).receiveResult(line.intent, shadowOf(lineScreen).getResultCode(), shadowOf(lineScreen).getResultIntent());
        JSONObject lineLogin = reply(GameInterFace.STARSDK_LOGIN_CALLBACK);
        assertEquals("0", lineLogin.getString("code"));
        assertEquals(Gamebase.getUserID(), lineLogin.getString("uid"));
        assertEquals("line", Gamebase.getLastLoggedInProvider());

        StarSDKUtil.logout();
        assertEquals("0", reply(GameInterFace.STARSDK_LOGOUT_CALLBACK).getString("code"));
        StarSDKUtil.login("LoginType_Twitter");
        ShadowActivity.IntentForResult twitter = startedForResult(game);
        TwitterActivity twitterScreen = Robolectric.buildActivity(TwitterActivity.class, twitter.intent).setup().get();
        // The web view on the Twitter screen.
        WebView page = twitterScreen.findViewById(jp.nyangrila.game.R.id.webview);
        // Twitter's page shows the PIN; its script (which Robolectric's web view doesn't run) hands it over
        String pin = new java.util.Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream()).useDelimiter("\\A").next()
                .replaceAll("(?s).*<code>(.*)</code>.*", "$1");
        // The interface object the page's script would call, under the name it was registered
        // with.
        Object script = shadowOf(page).getJavascriptInterface("twitterJsInterface");
        java.lang.reflect.Method getPinCode = script.getClass().getMethod("getPinCode", String.class);
        // Lets the reflective call go through even if the interface's class isn't public.
        getPinCode.setAccessible(true);
        getPinCode.invoke(script, pin);
        // The Twitter screen sets its result and finishes once it has the PIN; only then is that
        // result read.
        await("twitter screen done", twitterScreen::isFinishing);
        shadowOf(game).receiveResult(twitter.intent, shadowOf(twitterScreen).getResultCode(), shadowOf(twitterScreen).getResultIntent());
        JSONObject twitterLogin = reply(GameInterFace.STARSDK_LOGIN_CALLBACK);
        assertEquals("0", twitterLogin.getString("code"));
        assertEquals("twitter", Gamebase.getLastLoggedInProvider());
        assertEquals(Gamebase.getAccessToken(), twitterLogin.getString("sessionkey"));
        StarSDKUtil.logout();
        assertEquals("0", reply(GameInterFace.STARSDK_LOGOUT_CALLBACK).getString("code"));
    }

    /**
     * Builds the pay request with a fixed price of "120" and product name "Gems"; the arguments go
     * in unescaped, so they must not hold quotes.
     */
    private static String pay(String order, String fpid, String openid) {
        return "{\"cporderid\":\"" + order + "\",\"price\":\"120\",\"fpid\":\"" + fpid
                + "\",\"productName\":\"Gems\",\"openid\":\"" + openid + "\"}";
    }

    /**
     * Linear search of the orders the game server got, by their cpOrderID parameter; null when the
     * server never got that order.
     */
    private static GameServer.Order order(String cpOrderId) {
        for (GameServer.Order order : GameServer.orders) {
            if (cpOrderId.equals(order.params.get("cpOrderID"))) {
                return order;
            }
        }
        return null;
    }

    @Test
    public void payOrdersOnTheGameServerThenBuysThroughGamebaseAndConsumesTheReceipt() throws Exception {
        startGame();
        StarSDKUtil.login("LoginType_Guest");
        String uid = reply(GameInterFace.STARSDK_LOGIN_CALLBACK).getString("uid");
        shadowOf(Looper.getMainLooper()).idle(); // the login hands the store's set-up to the UI thread
        StarSDKUtil.getSkuDetails("gem_120");
        // the list goes into the reply as it is, so the game gets it as a string of JSON
        JSONObject sku = new JSONArray(reply(GameInterFace.STARSDK_SKUDETAILS_CALLBACK).getString("details")).getJSONObject(0);
        assertEquals("gem_120", sku.getString("fpid"));

        StarSDKUtil.pay(pay("c0", "not_sold", uid)); // not in the item list: aborted
        // Lets the next purchase through; without this call a purchase stays unpaid, as with c3
        // below.
        BillingApiClient.payNextPurchase();
        StarSDKUtil.pay(pay("c1", "gem_120", uid));
        assertEquals("0", reply(GameInterFace.STARSDK_PAY_CALLBACK).getString("code"));
        // The aborted c0 never reached the game server, while c1 was credited with a payment
        // sequence.
        assertEquals(null, order("c0"));
        assertTrue(order("c1").paymentSeq != null);

        // the game server has no order of this player for the payment
        BillingApiClient.payNextPurchase();
        // The order is placed for another player, though the store payment goes through.
        StarSDKUtil.pay(pay("c2", "gem_120", "someone-else"));
        assertEquals("-1", reply(GameInterFace.STARSDK_PAY_CALLBACK).getString("code"));
        // The order c2 exists on the game server but was not credited.
        assertEquals(null, order("c2").paymentSeq);

        // both receipts are still unconsumed at the store: one check-order reply each
        StarSDKUtil.checkOrderSuccess();
        String first = reply(GameInterFace.STARSDK_CHECKORDER_CALLBACK).getString("code");
        String second = reply(GameInterFace.STARSDK_CHECKORDER_CALLBACK).getString("code");
        // The two replies can come in either order, so they are sorted before the compare: one
        // "-1" and one "0".
        assertEquals("[-1, 0]", new java.util.TreeSet<>(java.util.Arrays.asList(first, second)).toString());

        // unpaid: the order waits on the game server; the store's cancel sends the game nothing
        StarSDKUtil.pay(pay("c3", "gem_120", uid));
        // The unpaid order still reaches the game server.
        await("order c3", () -> order("c3") != null);
        // Keeps the main looper running for two seconds of wall time to give any late reply a
        // chance to show up.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // seen equal to the count means no unread message came in.
        assertEquals(seen, UnityPlayer.sentMessages.size());
        assertEquals(null, order("c3").paymentSeq);

        // the shop opened: the pending receipts are consumed without a reply, c2's payment credits the waiting order
        // (a role with no party, power or party role)
        StarSDKUtil.submitExtendData("{\"type\":\"Type_OpenCharge\",\"openid\":\"" + uid
                + "\",\"professionid\":\"3\",\"profession\":\"Mage\"}");
        // submitExtendData stores the role's fields on the StarSDK instance.
        assertEquals("Mage", StarSDK.getInstance().extendInfo.profession);
        // c3 gets a payment sequence in the background after the shop opens.
        await("order c3 credited", () -> order("c3").paymentSeq != null);
        shadowOf(Looper.getMainLooper()).idle();
        // Still no message to the game after the crediting.
        assertEquals(seen, UnityPlayer.sentMessages.size());
    }

    @Test
    public void adjustIsSetUpOnStartAndGetsTheGamesEvents() throws Exception {
        // The application is GamebaseApplication, and Adjust was configured with it during the
        // app's start, before any activity ran.
        assertTrue(app instanceof GamebaseApplication);
        assertSame(app, Adjust.config.context);
        startGame();
        int before = Adjust.tracked.size();
        // Sends an event through the "adjust" channel with a key and a price.
        StarSDKUtil.excuteOther("adjust", "{\"key\":\"abc123\",\"price\":\"1.2\"}");
        // One more tracked Adjust event is enough to pass.
        await("adjust event", () -> Adjust.tracked.size() > before);
    }

    @Test
    public void auMarketLicenceIsRefusedAndItsPurchasesFailTheReceiptCheck() throws Exception {
        // AU_open is switched on in the app's metadata before the start, and the game start binds
        // ALML.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("AU_open", "1");
        startGame();
        assertTrue(ALMLManager.getInstance().IsBinded());

        // One-element array so the callback can report back.
        final boolean[] refused = new boolean[1];
        StarSDK_gamebase.helper.AuthorizeLicense(new AuMarketHelper.Gamebase_AuthorizeLicenseCallBack() {
            @Override
            public void Success(String ezNumber) {
                fail("licensed");
            }

            @Override
            public void Error() {
                refused[0] = true;
            }
        });
        // The refusal calls Error and also shows an alert whose title names
        // onAuthorizeLicenseResult.
        await("licence refusal", () -> refused[0]);
        await("licence alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getTitle().toString().contains("onAuthorizeLicenseResult"));

        // The request carries openid "u1", since no login happens in this test.
        String pay = "{\"cporderid\":\"au1\",\"price\":\"120\",\"fpid\":\"gem_120\",\"productName\":\"Gems\",\"openid\":\"u1\"}";
        StarSDKUtil.pay(pay);
        // Without a paid purchase the pay call fails with "-1".
        assertEquals("-1", reply(GameInterFace.STARSDK_PAY_CALLBACK).getString("code"));

        // Even with the next ALML purchase let through, the payment is answered with "-1".
        ALMLClient.payNextPurchase();
        StarSDKUtil.pay(pay.replace("au1", "au2"));
        assertEquals("-1", reply(GameInterFace.STARSDK_PAY_CALLBACK).getString("code"));
    }

    @Test
    public void maintenanceShowsItsPopupAndPageOnTheGamesStart() throws Exception {
        // Launching status 303 with a maintenance entry; startGame still expects init code "0".
        GatewayStandIn.setLaunchingStatus(303, "Under maintenance.");
        GatewayStandIn.setMaintenance("DEFAULT", null, "Server upgrade", "2026-12-16 02:00", "2026-12-16 04:00", "Asia/Tokyo");
        UnityPlayerActivity game = startGame();
        await("maintenance popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maintenance", shadowOf(popup).getTitle().toString());
        // The popup's positive button opens the maintenance page in WebViewActivity for a result.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent page = startedForResult(game).intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void aPushTellsTheListenerWhetherTheGameIsInFront() throws Exception {
        // One entry per delivered push: whether the app counted as in the background.
        List<Boolean> background = new ArrayList<>();
        ToastPush.setOnReceiveMessageListener((message, isBackground) -> background.add(isBackground));
        try {
            // The game activity is built directly, without the launcher, and stays in front until
            // paused.
            ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            await("Gamebase initialized", Gamebase::isInitialized);
            // The same push intent is delivered twice through new service instances, with start
            // ids 1 and 2.
            Intent push = FirebaseMessagingService.messageIntent(new RemoteMessage.Builder("sender-1")
                    .addData("messageId", "m-1").addData("title", "Event").addData("body", "Come back").build());
            Robolectric.buildService(FirebaseMessageReceiver.class, push).create().startCommand(0, 1);
            await("push in front", () -> background.size() == 1);
            // Pausing and stopping the game puts the app in the background for the second push.
            game.pause().stop();
            Robolectric.buildService(FirebaseMessageReceiver.class, push).create().startCommand(0, 2);
            await("push in the background", () -> background.size() == 2);
            assertEquals("[false, true]", background.toString());
        } finally {
            // The listener is set on ToastPush itself, so it is cleared even when the test fails,
            // so it can't reach later tests.
            ToastPush.setOnReceiveMessageListener(null);
        }
    }
}
