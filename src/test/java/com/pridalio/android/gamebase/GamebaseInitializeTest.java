/*
 * Walks Gamebase initialization through each launching answer GatewayStandIn can be set to give,
 * and checks the result handed back together with the popups, toasts and started activities that
 * follow. Each test resets GamebaseTestState and builds a fresh activity. The gateway is
 * configured first, then initialize or startInitialize runs. awaitDialog polls until the expected
 * dialog is the latest one, and click presses a button and drains the main looper. Codes 201, 300,
 * 301, 302 and 303 each have their own popup, while 500 and 399 show an Error popup.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.gamebase.GamebaseTestState.await;
import static stubs.gamebase.GamebaseTestState.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.gamebase.GamebaseTestState;
import stubs.gamebase.GamebaseTestState.Initialized;
import stubs.gamebase.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GamebaseTestState.newStart();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Polls until the newest alert dialog's title equals title, then returns that dialog; if it
     * never appears, the assertion message names the title.
     */
    private static AlertDialog awaitDialog(final String title) throws Exception {
        assertTrue("dialog " + title, await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void initializeBeforeActiveAppFailsWith32() throws Exception {
        // startInitialize returns without waiting for the answer; activeApp was never called here,
        // so the result is error 32 and Gamebase stays uninitialized.
        Initialized result = GamebaseTestState.startInitialize(activity, configuration(false));

        assertTrue(await(() -> result.done));
        assertEquals(32, result.error.getCode());
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void initializeGetsTheLaunchingInformationFromTheGateway() throws Exception {
        GatewayStandIn.setAppKey("iap", "iap-key-1");

        // initialize waits for the answer; the key set above comes back in the launching
        // information under "iap".
        Initialized result = GamebaseTestState.initialize(activity, configuration(false));

        assertNull(result.error);
        assertEquals(200, result.info.getStatus().getCode());
        assertEquals("iap-key-1", result.info.getAppKey("iap"));
        assertTrue(Gamebase.isInitialized());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertNotNull(Gamebase.Launching.getLaunchingInformations());
        // With no app type code set on the gateway, isSandbox stays false.
        assertFalse(Gamebase.isSandbox());
    }

    @Test
    public void sandboxToastAndNoticeComeBeforeTheAnswer() throws Exception {
        GatewayStandIn.setAppTypeCode("SANDBOX");
        GatewayStandIn.setNotice("Event", "A new event starts today.", null);
        // activeApp must come before initialization; the first test shows error 32 without it.
        Gamebase.activeApp(activity.getApplication());

        Initialized result = GamebaseTestState.startInitialize(activity, configuration(true));

        AlertDialog notice = awaitDialog("Event");
        assertEquals("A new event starts today.", String.valueOf(shadowOf(notice).getMessage()));
        assertEquals("Sandbox environment...", ShadowToast.getTextOfLatestToast());
        // While a notice is shown, the initialize answer is held until it is dismissed, yet the
        // sandbox toast has already appeared.
        assertFalse("the answer waits for the notice", result.done);
        click(notice, DialogInterface.BUTTON_POSITIVE);
        assertTrue(await(() -> result.done));
        assertTrue(Gamebase.isSandbox());
    }

    @Test
    public void updateRecommendedOpensTheMarket() throws Exception {
        GatewayStandIn.setLaunchingStatus(201, "Version 2 is out.");

        Initialized result = GamebaseTestState.initialize(activity, configuration(true));

        // A 201 status still succeeds; the recommendation popup comes after the answer rather than
        // holding it back.
        assertNull("the answer does not wait for the status popup", result.error);
        AlertDialog popup = awaitDialog("Update recommended");
        // The negative button lets the player skip; the positive one opens the app's store page
        // with ACTION_VIEW on a market URI.
        assertEquals("Later", popup.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(popup, DialogInterface.BUTTON_POSITIVE);
        // The store intent is started for a result from the test's activity, so it is taken from
        // the shadow's started-for-result queue.
        Intent market = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=jp.nyangrila.game", market.getDataString());
    }

    @Test
    public void maintenanceShowsTheMaintenancePage() throws Exception {
        GatewayStandIn.setLaunchingStatus(303, "Under maintenance.");
        // The message given here is what the maintenance page later receives in its script call.
        GatewayStandIn.setMaintenance("DEFAULT", null, "Server upgrade", "2026-12-16 02:00", "2026-12-16 04:00", "Asia/Tokyo");

        GamebaseTestState.initialize(activity, configuration(true));

        click(awaitDialog("Maintenance"), DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Building WebViewActivity from the captured intent runs it as the app would, loading the
        // bundled maintenance page.
        WebViewActivity webViewActivity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = findWebView(webViewActivity);
        assertEquals("file:///android_asset/www/maintenance/gamebase-maintenance.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://getMaintenanceInfo"));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onGamebaseProtocol(\"getMaintenanceInfo\", {"));
        assertTrue(script, script.contains("\"message\":\"Server upgrade\""));
    }

    @Test
    public void serviceClosedEndsTheActivities() throws Exception {
        GatewayStandIn.setLaunchingStatus(302, "The service has ended.");

        GamebaseTestState.initialize(activity, configuration(true));

        click(awaitDialog("Service closed"), DialogInterface.BUTTON_POSITIVE);
        // Confirming the service-closed popup finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blockedUserPopupComesBackWhileBlocked() throws Exception {
        GatewayStandIn.setLaunchingStatus(301, "This account is blocked.");

        GamebaseTestState.initialize(activity, configuration(true));

        AlertDialog blocked = awaitDialog("Blocked user");
        click(blocked, DialogInterface.BUTTON_POSITIVE);
        // Dismissing does not clear a block: a new dialog instance with the same title and message
        // replaces the one that was clicked.
        assertTrue("shown anew", await(() -> ShadowAlertDialog.getLatestAlertDialog() != blocked));
        AlertDialog again = awaitDialog("Blocked user");
        assertEquals("This account is blocked.", String.valueOf(shadowOf(again).getMessage()));
    }

    @Test
    public void updateRequiredOpensTheMarketWithoutComingBack() throws Exception {
        GatewayStandIn.setLaunchingStatus(300, "Version 2 is required.");

        GamebaseTestState.initialize(activity, configuration(true));

        AlertDialog required = awaitDialog("Update required");
        assertEquals("Version 2 is required.", String.valueOf(shadowOf(required).getMessage()));
        // After the store page is opened, the latest dialog is still this same instance, so no new
        // popup appears, unlike the blocked-user case.
        click(required, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=jp.nyangrila.game", market.getDataString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == required);
    }

    @Test
    public void errorStatusShowsTheServerMessageAndAnUnknownOneItsCode() throws Exception {
        GatewayStandIn.setLaunchingStatus(500, "The launching server failed.");
        GamebaseTestState.initialize(activity, configuration(true));
        AlertDialog error = awaitDialog("Error");
        assertEquals("The launching server failed.", String.valueOf(shadowOf(error).getMessage()));
        click(error, DialogInterface.BUTTON_POSITIVE);

        // A second initialize with code 399, which has no popup of its own, shows Error with a
        // message built from the code; the server text "?" is ignored.
        GatewayStandIn.setLaunchingStatus(399, "?");
        GamebaseTestState.initialize(activity, configuration(true));
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != error));
        AlertDialog unknown = awaitDialog("Error");
        assertEquals("Unknown status code (399)", String.valueOf(shadowOf(unknown).getMessage()));
    }

    /**
     * Pressing a dialog button can post work to the main looper; idling runs it before the test
     * checks the outcome.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Looks only one level under the content view's first child for a WebView; any other layout
     * fails with an AssertionError.
     */
    private static WebView findWebView(Activity activity) {
        android.view.ViewGroup root = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        android.view.ViewGroup layout = (android.view.ViewGroup) root.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                return (WebView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no web view");
    }
}
