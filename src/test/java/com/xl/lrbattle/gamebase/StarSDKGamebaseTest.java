package com.xl.lrbattle.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.kddi.market.alml.lib.ALMLClient;
import com.pridalio.android.gamebase.Gamebase;
import com.unity3d.player.UnityPlayer;
import com.xl.activity.MainActivity;
import com.xl.lrbattle.StarSDKUtil;
import com.xl.utils.GameInterFace;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubs.AllStandIns;

@RunWith(RobolectricTestRunner.class)
public class StarSDKGamebaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int seen;

    @Before
    public void setUp() throws Exception {
        AllStandIns.install();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        seen = UnityPlayer.sentMessages.size();
    }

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
        await(method, () -> UnityPlayer.sentMessages.size() > seen);
        String[] sent = UnityPlayer.sentMessages.get(seen++);
        assertEquals(method, sent[1]);
        return new JSONObject(sent[2]);
    }

    /** The launcher, then the game's activity it goes on to, then the game's init call. */
    private UnityPlayerActivity startGame() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        String target = app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        assertEquals(UnityPlayerActivity.class.getName(), target);
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class,
                next.setClassName(app, target)).setup().get();
        StarSDKUtil.init("{\"ObserverGameObject\":\"Star\"}");
        JSONObject init = reply(GameInterFace.STARSDK_INIT_CALLBACK);
        assertEquals("0", init.getString("code"));
        await("Gamebase initialized", Gamebase::isInitialized);
        return game;
    }

    @Test
    public void loginRepliesByProviderAndTriesTheLastProviderFirst() throws Exception {
        startGame();
        StarSDKUtil.login();
        assertEquals("-2", reply(GameInterFace.STARSDK_LOGIN_CALLBACK).getString("code"));

        StarSDKUtil.login("LoginType_Guest");
        JSONObject guest = reply(GameInterFace.STARSDK_LOGIN_CALLBACK);
        assertEquals("0", guest.getString("code"));
        assertEquals(Gamebase.getUserID(), guest.getString("uid"));
        assertEquals(Gamebase.getAccessToken(), guest.getString("sessionkey"));
        assertEquals(guest.getString("uid"), GameCodeManager.GetShareOpenid(StarSDK_gamebase.currentActivity));

        // the last provider (guest) is tried before the one asked for
        StarSDKUtil.login("LoginType_Facebook");
        assertEquals(guest.getString("uid"), reply(GameInterFace.STARSDK_LOGIN_CALLBACK).getString("uid"));

        StarSDKUtil.logout();
        assertEquals("0", reply(GameInterFace.STARSDK_LOGOUT_CALLBACK).getString("code"));
        StarSDKUtil.login("LoginType_Facebook");
        JSONObject facebook = reply(GameInterFace.STARSDK_LOGIN_CALLBACK);
        assertEquals("-1", facebook.getString("code"));
        assertTrue(facebook.getString("msg").contains("facebook"));
    }

    @Test
    public void adjustIsSetUpOnStartAndGetsTheGamesEvents() throws Exception {
        assertTrue(app instanceof GamebaseApplication);
        assertSame(app, Adjust.config.context);
        startGame();
        int before = Adjust.tracked.size();
        StarSDKUtil.excuteOther("adjust", "{\"key\":\"abc123\",\"price\":\"1.2\"}");
        await("adjust event", () -> Adjust.tracked.size() > before);
    }

    @Test
    public void auMarketLicenceIsRefusedAndItsPurchasesFailTheReceiptCheck() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("AU_open", "1");
        startGame();
        assertTrue(ALMLManager.getInstance().IsBinded());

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
        await("licence refusal", () -> refused[0]);
        await("licence alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getTitle().toString().contains("onAuthorizeLicenseResult"));

        String pay = "{\"cporderid\":\"au1\",\"price\":\"120\",\"fpid\":\"gem_120\",\"productName\":\"Gems\",\"openid\":\"u1\"}";
        StarSDKUtil.pay(pay);
        assertEquals("-1", reply(GameInterFace.STARSDK_PAY_CALLBACK).getString("code"));

        ALMLClient.payNextPurchase();
        StarSDKUtil.pay(pay.replace("au1", "au2"));
        assertEquals("-1", reply(GameInterFace.STARSDK_PAY_CALLBACK).getString("code"));
    }
}
