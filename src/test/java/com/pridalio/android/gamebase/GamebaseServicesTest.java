package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.gamebase.GamebaseTestState.await;
import static stubs.gamebase.GamebaseTestState.configuration;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import stubs.foundation.LogCollectorServer;
import stubs.gamebase.GamebaseTestState;
import stubs.gamebase.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class GamebaseServicesTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears SDK state left by earlier tests in the same process, so each test initializes
        // from scratch.
        GamebaseTestState.newStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Records a callback's outcome. The fields are volatile because the SDK may call back on a
     * thread other than the one making the assertions.
     */
    private static final class Closed implements GamebaseCallback {
        volatile boolean done;
        volatile GamebaseException error;

        @Override
        public void onCallback(GamebaseException exception) {
            error = exception;
            done = true;
        }
    }

    @Test
    public void languageCodesAndStringsFromTheBundledFile() throws Exception {
        GamebaseTestState.initialize(activity, configuration(false));
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();

        // Strings load in the background, so the test waits for a known key. An unknown key then
        // gives "-" rather than null or the key itself.
        assertTrue(await(() -> "Close".equals(language.getLocalizedStringValue("common_close_button"))));
        assertEquals("-", language.getLocalizedStringValue("no_such_key"));
        assertEquals("en", Gamebase.getDeviceLanguageCode());
        // Setting fr raises no error, but the getter below still answers en.
        Gamebase.setDisplayLanguageCode("fr");
        assertEquals("a language without strings falls back to English", "en", Gamebase.getDisplayLanguageCode());
    }

    @Test
    public void languageStringsFromAUrl() throws Exception {
        GatewayStandIn.setLocalizedString("ja", "common_close_button", "閉じる");
        GamebaseTestState.initialize(activity, configuration(false));
        GamebaseLanguage language = GamebaseSystemInfo.getInstance().getGamebaseLanguage();

        language.setGamebaseStringSourceInfoPair(new Pair<>(GamebaseStringSourceType.NETWORK,
                "https://gamebase-lh.cloud.pridalio.com" + GatewayStandIn.STRINGS_PATH));
        language.initialize(activity.getApplication(), "ja");

        // Waiting for ja as the display language before the lookup keeps the assertion from racing
        // the download.
        assertTrue(await(() -> "ja".equals(Gamebase.getDisplayLanguageCode())));
        assertEquals("閉じる", language.getLocalizedStringValue("common_close_button"));
    }

    @Test
    public void contactOpensTheCustomerServicePage() throws Exception {
        GatewayStandIn.setCsUrl("https://cs.example/help");
        GamebaseTestState.initialize(activity, configuration(false));
        Closed closed = new Closed();

        Gamebase.Contact.openContact(activity, closed);

        // openContact starts WebViewActivity for a result. The test rebuilds it from the recorded
        // intent to see what it loads. RESULT_OK is then fed back through
        // Gamebase.onActivityResult with the same request code, and only then is the callback
        // marked done.
        org.robolectric.shadows.ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        WebView webView = findView(Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get(), WebView.class);
        assertEquals("https://cs.example/help", shadowOf(webView).getLastLoadedUrl());
        Gamebase.onActivityResult(page.requestCode, Activity.RESULT_OK, null);
        assertTrue(closed.done);
        assertNull("closing the page is a success", closed.error);
    }

    @Test
    public void contactWithoutAnAddressFails() throws Exception {
        GamebaseTestState.initialize(activity, configuration(false));
        Closed closed = new Closed();

        Gamebase.Contact.openContact(activity, closed);

        // Without a contact URL the callback runs before openContact returns, with error 7001, and
        // no page is started for a result.
        assertEquals(7001, closed.error.getCode());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aPageWithoutAnAddressShowsItsBodyAsGiven() throws Exception {
        // The body holds quotes, a '#' and a '%', so the check shows the HTML reaches
        // loadDataWithBaseURL unchanged rather than encoded.
        String body = "<p style=\"color:#f80\">100% done</p>";
        WebViewIntent page = new WebViewIntent(activity, WebViewActivity.class).setBody(body);
        WebView webView = findView(Robolectric.buildActivity(WebViewActivity.class, page).setup().get(), WebView.class);
        assertEquals(body, shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void webViewShowsThePageHandsSchemesOnAndCloses() throws Exception {
        GamebaseTestState.initialize(activity, configuration(false));
        Closed closed = new Closed();
        final List<String> schemeUrls = new CopyOnWriteArrayList<>();

        Gamebase.WebView.showWebView(activity, "https://news.example/today",
                new GamebaseWebViewConfiguration.Builder().setTitleText("News").build(), closed,
                Collections.singletonList("mygame://"), new GamebaseDataCallback<String>() {
                    @Override
                    public void onCallback(String data, GamebaseException exception) {
                        schemeUrls.add(data);
                    }
                });

        org.robolectric.shadows.ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        WebViewActivity webViewActivity = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        WebView webView = findView(webViewActivity, WebView.class);
        assertEquals("https://news.example/today", shadowOf(webView).getLastLoadedUrl());
        // findView returns the first TextView found depth first, which here carries the title
        // given in the configuration.
        assertEquals("News", findView(webViewActivity, TextView.class).getText().toString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mygame://reward?id=3"));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://news.example/next"));
        assertEquals(Collections.singletonList("mygame://reward?id=3"), schemeUrls);

        // closeWebView finishes the activity. Even with RESULT_OK passed back, a page closed this
        // way reports ANDROID_ACTIVITY_DESTROYED, unlike the contact page that the user closed.
        Gamebase.WebView.closeWebView(activity);
        assertTrue(webViewActivity.isFinishing());
        Gamebase.onActivityResult(page.requestCode, Activity.RESULT_OK, null);
        assertEquals(com.pridalio.android.gamebase.base.GamebaseError.ANDROID_ACTIVITY_DESTROYED, closed.error.getCode());

        // openWebBrowser does not use the SDK's page; it starts a plain ACTION_VIEW intent
        // carrying the URL.
        Gamebase.WebView.openWebBrowser(activity, "https://example.com/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/", browser.getDataString());
    }

    @Test
    public void utilAlertToastAndPermissions() throws Exception {
        // Only activeApp is called, with no initialize, before the util calls below.
        Gamebase.activeApp(activity.getApplication());

        Gamebase.Util.showAlert(activity, "Notice", "Saved.");
        Gamebase.Util.showToast(activity, "Hello", Toast.LENGTH_SHORT);
        // The dialog and toast may be posted to the main looper, so it is idled before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notice", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        List<String> camera = Collections.singletonList(Manifest.permission.CAMERA);
        // Robolectric grants no runtime permissions by default, so CAMERA starts denied.
        assertFalse(Gamebase.Util.checkPermissions(activity, camera));
        final List<Boolean> granted = new CopyOnWriteArrayList<>();
        PermissionsUtil.Callback callback = new PermissionsUtil.Callback() {
            @Override
            public void onSuccess() {
                granted.add(true);
            }

            @Override
            public void onFailure(GamebaseException e) {
                granted.add(false);
            }
        };
        // an interrupted request comes back with empty arrays
        Gamebase.Util.requestPermissions(activity, camera, callback);
        // Each request starts GetPermissionsActivity on the application. Building it from that
        // intent and calling onRequestPermissionsResult with request code 10 stands in for the
        // system dialog. Empty arrays lead to onFailure, which gives the first false.
        Robolectric.buildActivity(GetPermissionsActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity())
                .setup().get().onRequestPermissionsResult(10, new String[0], new int[0]);
        Gamebase.Util.requestPermissions(activity, camera, callback);
        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(GetPermissionsActivity.class.getName(), request.getComponent().getClassName());
        GetPermissionsActivity permissions = Robolectric.buildActivity(GetPermissionsActivity.class, request).setup().get();
        // Granting CAMERA on the shadow application before the result makes checkPermissions agree
        // with the GRANTED result afterwards.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        permissions.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The order false, then true shows each request called back exactly once: first failed,
        // then succeeded.
        assertEquals(Arrays.asList(false, true), granted);
        assertTrue(permissions.isFinishing());
        assertTrue(Gamebase.Util.checkPermissions(activity, camera));
    }

    @Test
    public void systemInformationAndDebugMode() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Values set on the shadow TelephonyManager before initialize are what the carrier getters
        // report. The SIM country "jp" comes back upper-cased as "JP".
        shadowOf(telephony).setSimOperator("44010");
        shadowOf(telephony).setNetworkOperatorName("Docomo");
        shadowOf(telephony).setSimCountryIso("jp");
        GamebaseTestState.initialize(activity, configuration(false));

        assertEquals("2.6.2", Gamebase.getSDKVersion());
        assertEquals("44010", Gamebase.getCarrierCode());
        assertEquals("Docomo", Gamebase.getCarrierName());
        assertEquals("JP", Gamebase.getCountryCodeOfUSIM());
        assertEquals("US", Gamebase.getCountryCodeOfDevice());
        assertTrue(Gamebase.isInitialized());
        // A null exception counts as success.
        assertTrue(Gamebase.isSuccess(null));

        // Turning debug mode on also sets the ToastSdk debug flag and raises Logger to VERBOSE.
        // Turning it off drops the level back to WARN.
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        assertTrue(ToastSdk.isDebugMode());
        assertEquals("the launching's SDK policy follows the debug mode", Logger.VERBOSE, Logger.getLogLevel());
        Gamebase.setDebugMode(false);
        assertEquals(Logger.WARN, Logger.getLogLevel());
    }

    @Test
    public void logPolicyOfTheLaunchingOverridesTheDebugMode() throws Exception {
        // With the launching's log policy OFF, a later setDebugMode(true) leaves the level at
        // WARN, so the policy received at initialize wins.
        GatewayStandIn.setLogPolicy("OFF", "quiet release");
        GamebaseTestState.initialize(activity, configuration(false));

        Gamebase.setDebugMode(true);

        assertEquals(Logger.WARN, Logger.getLogLevel());
    }

    @Test
    public void stabilityEventsAreLoggedThroughTheLogger() throws Exception {
        GamebaseTestState.initialize(activity, configuration(false));
        // A one-element array lets the anonymous callback set a flag the test can read.
        final boolean[] done = new boolean[1];

        // not logged in: the logout fails, and InternalReport reports it
        Gamebase.logout(activity, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                done[0] = true;
            }
        });

        assertTrue(await(() -> done[0]));
        // The report reaches the collector after the callback has run, so it is awaited
        // separately. Its GBErrorCode field is the string "2", not a number.
        assertTrue("logout before login is reported as failed", await(() -> stabilityLog("GB_AUTH_LOGOUT_FAILED") != null));
        org.json.JSONObject log = stabilityLog("GB_AUTH_LOGOUT_FAILED");
        assertEquals("ERROR", log.getString("logLevel"));
        assertEquals("2", log.getString("GBErrorCode"));
    }

    @Test
    public void reportsMadeTogetherWhileSetupRunsAllWaitForItsLogger() throws Exception {
        GamebaseTestState.initialize(activity, configuration(false));
        InternalReport report;
        // the report's setup waits here to get its logger, for a while that is shorter than 5 s
        synchronized (com.pridalio.android.logger.LoggerManager.getInstance()) {
            report = new InternalReport(activity, null, "real");
            for (int i = 0; i < 10; i++) {
                report.log(com.pridalio.android.logger.LogLevel.ERROR, "Test", "GB_TEST_WAITED_" + i,
                        Collections.<String, Object>emptyMap());
            }
            // Sleeping 2.5 s while holding the lock keeps the setup waiting without passing its
            // limit.
            Thread.sleep(2500);
        }
        // Every one of the ten bodies must arrive, so no log made during the wait may be dropped.
        for (int i = 0; i < 10; i++) {
            final String body = "GB_TEST_WAITED_" + i;
            assertTrue(body, await(() -> stabilityLog(body) != null));
        }
    }

    /** The stability log with that body, as the collector got it. */
    private static org.json.JSONObject stabilityLog(String body) {
        for (org.json.JSONObject log : LogCollectorServer.logs("gamebase-stability-real")) {
            if (body.equals(log.optString("body"))) {
                return log;
            }
        }
        return null;
    }

    /**
     * Throws an AssertionError naming the type instead of returning null, so a missing view fails
     * at the lookup itself.
     */
    private static <T extends View> T findView(Activity activity, Class<T> type) {
        T view = find((ViewGroup) activity.findViewById(android.R.id.content), type);
        if (view == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return view;
    }

    /**
     * Each child is tested before its own children are searched, so the first match in child order
     * wins. The group passed in is never tested itself.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
