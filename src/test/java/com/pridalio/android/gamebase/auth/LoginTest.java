/*
 * Robolectric tests of the Gamebase login paths: guest, LINE through its authentication screen,
 * Twitter through its OAuth web pages, credential maps, last-provider login after a new
 * initialize, and the ban popup. Each call goes through Gamebase with an Answer as the callback,
 * and the test then reads the result or error code from that Answer. Provider screens are picked
 * up as activities started for a result on the test activity. The screen is run, and its result
 * goes back through Gamebase.onActivityResult, which is what lets the pending login complete.
 * Steps within a test depend on the session state left by the steps before.
 */
package com.pridalio.android.gamebase.auth;

import static com.pridalio.android.gamebase.auth.AuthTestSupport.await;
import static com.pridalio.android.gamebase.auth.AuthTestSupport.finishAndReturn;
import static com.pridalio.android.gamebase.auth.AuthTestSupport.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineStandInSession;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.twitter.TwitterActivity;
import com.pridalio.android.gamebase.base.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import stubs.gamebase.GatewayStandIn;
import stubs.gbauth.GatewayAuthApis;
import stubs.gamebase.GamebaseTestState.Answer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Passing true turns the popup and ban popup on, which the ban test relies on; the gateway
        // knows only LINE and Twitter after this.
        activity = AuthTestSupport.newStart(true);
    }

    /**
     * Returns the Answer without waiting, so a test can drive a provider screen before reading the
     * result; options may be null.
     */
    private Answer<AuthToken> login(String provider, Map<String, Object> options) {
        Answer<AuthToken> result = new Answer<>();
        Gamebase.login(activity, provider, options, result);
        return result;
    }

    @Test
    public void guestLoginOpensSessionAndTellsTheListeners() throws Exception {
        AuthToken token = login("guest", null).ok();

        assertNotNull(token.getUserId());
        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(java.util.Collections.singletonList("guest"), Gamebase.getAuthMappingList());
        // the auth listeners: TOAST SDK user id, the internal report's stored user id and the heartbeat
        assertEquals(token.getUserId(), ToastSdk.getUserId());
        assertEquals(token.getUserId(), PreferencesUtil.getEncryptedString("auth_last_logged_in_user_id", null));
        // The heartbeat is sent in the background, so the count is polled until it rises above
        // zero rather than read once.
        assertTrue(await(() -> GatewayStandIn.heartbeats(token.getUserId()) > 0));

        // With the session from above still open, a second guest login is expected to end with
        // code 3201 rather than a token.
        assertEquals(3201, login("guest", null).code());
    }

    @Test
    public void lineLoginGoesThroughTheLineScreenAndCancelGives3001() throws Exception {
        Answer<AuthToken> result = login("line", null);
        ShadowActivity.IntentForResult started = startedForResult(activity);
        // Gamebase.onActivityResult is routed by this request code, so the value the SDK used is
        // pinned here and handed back unchanged by finishAndReturn.
        assertEquals(38502, started.requestCode);
        // The LINE screen runs to its end and its result is passed on; only then can result.ok()
        // return, so the order of these two lines matters.
        finishAndReturn(started, LineAuthenticationActivity.class);
        assertEquals(result.ok().getUserId(), Gamebase.getUserID());

        String lineUserId = Gamebase.getAuthProviderUserID("line");
        assertNotNull(lineUserId);
        assertEquals(lineUserId, Gamebase.getAuthProviderProfile("line").getUserId());
        // The LINE token Gamebase reports must be the very one the LINE session now holds.
        assertEquals(Gamebase.getAuthProviderAccessToken("line"),
                LineStandInSession.currentToken(AuthTestSupport.LINE_CHANNEL).getAccessToken());
        assertEquals("line", Gamebase.getLastLoggedInProvider());

        Answer<Void> logout = new Answer<>();
        Gamebase.logout(activity, logout);
        logout.ok();
        // Logout signs LINE out in the background, so the test waits for the LINE session to clear
        // before the next login.
        assertTrue(await(() -> LineStandInSession.currentToken(AuthTestSupport.LINE_CHANNEL) == null));

        // Makes the next LINE screen answer with CANCEL instead of a signed-in account.
        LineAuthenticationActivity.answerNextLoginWith(LineApiResponseCode.CANCEL);
        Answer<AuthToken> canceled = login("line", null);
        // while the LINE screen is open, every other auth call is refused and leaves it running
        assertEquals(3010, login("guest", null).code());
        Answer<AuthToken> lastProvider = new Answer<>();
        Gamebase.loginForLastLoggedInProvider(activity, lastProvider);
        assertEquals(3010, lastProvider.code());
        assertEquals(3010, login("guest", null).code());
        // Closing the screen the canceled login opened is what completes that login, with 3001 and
        // no session left behind.
        finishAndReturn(startedForResult(activity), LineAuthenticationActivity.class);
        assertEquals(3001, canceled.code());
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void twitterLoginGoesThroughTheOAuthPages() throws Exception {
        Map<String, Object> options = new HashMap<>();
        // With isUsingPinCode set to false, the test expects the callback-URL path that follows
        // instead of a PIN entry.
        options.put("isUsingPinCode", false);
        Answer<AuthToken> result = login("twitter", options);

        ShadowActivity.IntentForResult started = startedForResult(activity);
        // This request code must be used again by hand when the result is returned below.
        assertEquals(38501, started.requestCode);
        // The screen is built directly instead of through finishAndReturn, because its web view
        // has to reach the callback URL before the screen can finish.
        TwitterActivity screen = Robolectric.buildActivity(TwitterActivity.class, started.intent).setup().get();
        WebView webView = screen.findViewById(jp.nyangrila.game.R.id.webview);
        // The last URL the web view loaded is the authorize page the SDK built from its request
        // token.
        String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
        assertTrue(authorizeUrl, authorizeUrl.startsWith("https://api.twitter.com/oauth/authenticate?oauth_token="));

        // the user approves on Twitter's page, which sends the web view to the callback URL
        HttpURLConnection page = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        // Redirects are turned off so that the response's Location header, the callback URL, can
        // be read instead of followed.
        page.setInstanceFollowRedirects(false);
        String callbackUrl = page.getHeaderField("Location");
        page.disconnect();
        assertTrue(callbackUrl, callbackUrl.startsWith("gamebase://twitterLoginCallback?"));
        // Feeding the callback URL to the web view client is what the screen waits for; afterwards
        // it should be finishing with its result set.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, callbackUrl);

        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        // The request code 38501 given here must match the one asserted above, or the pending
        // Twitter login would not receive the result.
        Gamebase.onActivityResult(38501, shadow.getResultCode(), shadow.getResultIntent());
        AuthToken token = result.ok();

        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals("twitter", Gamebase.getLastLoggedInProvider());
        // The Twitter user id is derived from the access token Gamebase holds, so both views of
        // the account must agree.
        assertEquals(stubs.gbauth.TwitterStandIn.userIdForToken(Gamebase.getAuthProviderAccessToken("twitter")),
                Gamebase.getAuthProviderUserID("twitter"));
    }

    @Test
    public void bannedMemberSeesTheBanPopupBeforeTheError() throws Exception {
        // Logging in, then out, leaves a member known to the gateway but no open session, which
        // the ban needs.
        String userId = login("guest", null).ok().getUserId();
        Answer<Void> logout = new Answer<>();
        Gamebase.logout(activity, logout);
        logout.ok();
        long now = System.currentTimeMillis();
        // The ban runs for 86,400,000 ms, that is 24 hours from now.
        GatewayAuthApis.ban(userId, "TEMPORARY", "cheating", now, now + 86_400_000L);

        Answer<AuthToken> result = login("guest", null);
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The login must still be pending while the popup is up; its error comes only after the
        // popup is closed.
        assertTrue(!result.done);

        // the detail page, then back to the popup, then close
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the ban detail page as an activity for a result, with this
        // request code.
        ShadowActivity.IntentForResult detail = startedForResult(activity);
        assertEquals(38293, detail.requestCode);
        // Returning from the detail page shows the popup again as a new dialog, so the test waits
        // for a dialog other than the first one.
        Gamebase.onActivityResult(38293, Activity.RESULT_OK, new Intent());
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != popup));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Closing the popup with its negative button releases the login, which fails with code 7
        // and keeps the ban details readable through getBanInfo.
        assertEquals(7, result.code());
        BanInfo banInfo = Gamebase.getBanInfo();
        assertEquals(userId, banInfo.userId);
        assertEquals("TEMPORARY", banInfo.banType);
        assertEquals("cheating", banInfo.message);
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void credentialMapLogsInWithoutProviderScreen() throws Exception {
        // a LINE token the IdP does not know: the gateway's IdP-login failure
        Map<String, Object> unknown = new HashMap<>();
        unknown.put("provider_name", "line");
        unknown.put("access_token", "not-a-line-token");
        Answer<AuthToken> refused = new Answer<>();
        Gamebase.login(activity, unknown, refused);
        assertEquals(3201, refused.code());

        Map<String, Object> credential = new HashMap<>();
        // The provider name in upper case is still accepted, and the last provider is reported in
        // lower case.
        credential.put("provider_name", "GUEST");
        credential.put("access_token", "guest-id-of-another-device");
        Answer<AuthToken> result = new Answer<>();
        Gamebase.login(activity, credential, result);
        AuthToken token = result.ok();

        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        // A credential login starts no provider screen at all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void lastProviderLoginAfterRestartAndItsErrors() throws Exception {
        Answer<AuthToken> nothingStored = new Answer<>();
        Gamebase.loginForLastLoggedInProvider(activity, nothingStored);
        // Right after a fresh start no provider has been stored, so the last-provider login fails
        // with 3103.
        assertEquals(3103, nothingStored.code());

        String userId = login("guest", null).ok().getUserId();
        // Initializing again drops the live session but keeps what was stored, which is what the
        // next last-provider login reads.
        AuthTestSupport.initialize(activity, true);
        assertNull(Gamebase.getUserID());

        Answer<AuthToken> again = new Answer<>();
        Gamebase.loginForLastLoggedInProvider(activity, again);
        assertEquals(userId, again.ok().getUserId());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        // the server no longer knows the member: its authPolicy resets the token and the provider
        GatewayAuthApis.reset();
        Answer<AuthToken> refused = new Answer<>();
        Gamebase.loginForLastLoggedInProvider(activity, refused);
        assertEquals(3102, refused.code());
        // The refusal clears both the stored token and the last provider, so a later last-provider
        // login has nothing to use.
        assertNull(Gamebase.getAccessToken());
        assertNull(Gamebase.getLastLoggedInProvider());
    }

    @Test
    public void providerWithoutClassIsNotSupported() throws Exception {
        // Facebook is made known to the gateway, and initialize runs again so the SDK picks it up,
        // while google is never registered. Both logins end with 3002 and leave no session.
        GatewayStandIn.setIdP("facebook", "facebook-app", null);
        AuthTestSupport.initialize(activity, true);

        assertEquals(3002, login("facebook", null).code());
        assertEquals(3002, login("google", null).code());
        assertNull(Gamebase.getUserID());
    }
}
