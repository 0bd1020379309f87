/*
 * Robolectric tests of adding, forcing and removing auth mappings, both by provider name through
 * the LINE screen and by a credential map holding a LINE token. Each test starts with popups off
 * and logs in as a guest through a credential whose access_token is a guest id, so two ids give
 * two different members. A mapping refused with 3302 carries a ForcingMappingTicket in its error,
 * and addMappingForcibly takes that ticket's key. Between steps the tests wait for the LINE
 * session to be signed out, because logout and failed mappings end it in the background.
 */
package com.pridalio.android.gamebase.auth;

import static com.pridalio.android.gamebase.auth.AuthTestSupport.finishAndReturn;
import static com.pridalio.android.gamebase.auth.AuthTestSupport.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.linecorp.linesdk.LineStandInSession;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import stubs.gamebase.GamebaseTestState.Answer;

@RunWith(RobolectricTestRunner.class)
public class MappingTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = AuthTestSupport.newStart(false);
    }

    /**
     * The guest id is sent as the access_token, so the same id leads back to the same member.
     */
    private AuthToken loginAsGuest(String guestId) throws Exception {
        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", "guest");
        credential.put("access_token", guestId);
        Answer<AuthToken> result = new Answer<>();
        Gamebase.login(activity, credential, result);
        return result.ok();
    }

    private void logout() throws Exception {
        Answer<Void> logout = new Answer<>();
        Gamebase.logout(activity, logout);
        logout.ok();
    }

    private static void lineSignedOut() throws Exception {
        // Waits until the LINE session holds no token, and fails if that never happens.
        assertTrue(AuthTestSupport.await(() -> LineStandInSession.currentToken(AuthTestSupport.LINE_CHANNEL) == null));
    }

    @Test
    public void addByNameForciblyByNameAndRemove() throws Exception {
        String first = loginAsGuest("device-a").getUserId();

        Answer<AuthToken> added = new Answer<>();
        Gamebase.addMapping(activity, "line", added);
        finishAndReturn(startedForResult(activity), LineAuthenticationActivity.class);
        // Mapping keeps the member: the result carries the user id of the guest who was logged in.
        assertEquals(first, added.ok().getUserId());
        assertEquals(Arrays.asList("guest", "line"), Gamebase.getAuthMappingList());
        // mapped while guest: the session goes on under the new provider
        assertEquals("line", Gamebase.getLastLoggedInProvider());
        logout();
        lineSignedOut();

        // another member maps the same LINE account: refused, then forced with the ticket
        String second = loginAsGuest("device-b").getUserId();
        Answer<AuthToken> refused = new Answer<>();
        Gamebase.addMapping(activity, "line", refused);
        finishAndReturn(startedForResult(activity), LineAuthenticationActivity.class);
        // The LINE account is already mapped to the first member, so mapping it to the second one
        // is refused.
        assertEquals(3302, refused.code());
        lineSignedOut();
        Answer<AuthToken> forced = new Answer<>();
        // The forcing key is read out of the refusal's error and sent with a new pass through the
        // LINE screen.
        Gamebase.addMappingForcibly(activity, "line", ForcingMappingTicket.from(refused.error).forcingMappingKey, forced);
        finishAndReturn(startedForResult(activity), LineAuthenticationActivity.class);
        // The forced mapping moves the LINE account to the second member, whose id comes back.
        assertEquals(second, forced.ok().getUserId());

        Answer<Void> removed = new Answer<>();
        Gamebase.removeMapping(activity, "line", removed);
        removed.ok();
        assertEquals(Arrays.asList("guest"), Gamebase.getAuthMappingList());
        // Removing the mapping leaves the session open under the same member, with only guest
        // mapped.
        assertEquals(second, Gamebase.getUserID());
    }

    @Test
    public void addByCredentialThenForciblyWithTheTicket() throws Exception {
        // Signing in to LINE directly gives a token to use in a credential map, with no screen
        // started for the mapping.
        String lineToken = LineStandInSession.signIn(AuthTestSupport.LINE_CHANNEL).getAccessToken().getAccessToken();
        Map<String, Object> lineCredential = new HashMap<>();
        lineCredential.put("provider_name", "line");
        lineCredential.put("access_token", lineToken);

        String first = loginAsGuest("device-a").getUserId();
        Answer<AuthToken> added = new Answer<>();
        Gamebase.addMapping(activity, lineCredential, added);
        assertTrue(added.ok().getAuthMappingInfoKeyList().contains("line"));
        logout();

        // the same LINE account on another member: refused with a ticket for a forced mapping
        lineSignedOut();
        // Logout signed LINE out, so a fresh sign-in supplies the token for the second member's
        // attempt.
        lineCredential.put("access_token",
                LineStandInSession.signIn(AuthTestSupport.LINE_CHANNEL).getAccessToken().getAccessToken());
        String second = loginAsGuest("device-b").getUserId();
        Answer<AuthToken> refused = new Answer<>();
        // A copy is passed, so whatever the SDK does with its argument never touches
        // lineCredential, which is reused below.
        Gamebase.addMapping(activity, new HashMap<>(lineCredential), refused);
        assertEquals(3302, refused.code());
        ForcingMappingTicket ticket = ForcingMappingTicket.from(refused.error);
        assertNotNull(ticket);
        // The ticket names the member that holds the LINE account now, and the provider involved.
        assertEquals(first, ticket.mappedUserId);
        assertEquals("line", ticket.idPCode);

        // the failed mapping logged the provider out: the game signs in to LINE again
        lineSignedOut();
        lineCredential.put("access_token",
                LineStandInSession.signIn(AuthTestSupport.LINE_CHANNEL).getAccessToken().getAccessToken());
        Answer<AuthToken> forced = new Answer<>();
        // The ticket's key goes with a newly signed-in token; the mapping then succeeds for the
        // second member.
        Gamebase.addMappingForcibly(activity, new HashMap<>(lineCredential), ticket.forcingMappingKey, forced);
        assertEquals(second, forced.ok().getUserId());
        assertEquals(Arrays.asList("guest", "line"), Gamebase.getAuthMappingList());

    }
}
