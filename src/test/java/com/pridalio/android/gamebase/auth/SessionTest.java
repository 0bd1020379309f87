/*
 * Robolectric tests of ending a guest session, by logout and by withdraw, each from a fresh start
 * with popups off. Logout is checked on the SDK side, through the user id, the access token and
 * the TOAST SDK user id, and on the server side through a refused last-provider login.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.gamebase.GamebaseTestState.Answer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = AuthTestSupport.newStart(false);
    }

    private AuthToken loginAsGuest() throws Exception {
        Answer<AuthToken> result = new Answer<>();
        // Uses the overload that takes only a provider name; the guest account comes from the
        // device.
        Gamebase.login(activity, "guest", result);
        return result.ok();
    }

    @Test
    public void logoutEndsTheSessionOnBothSides() throws Exception {
        loginAsGuest();

        Answer<Void> logout = new Answer<>();
        Gamebase.logout(activity, logout);
        logout.ok();

        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getAccessToken());
        assertNull(ToastSdk.getUserId());
        // the stored token was dropped by the server too: the last-provider login is refused
        Answer<AuthToken> again = new Answer<>();
        Gamebase.loginForLastLoggedInProvider(activity, again);
        assertEquals(3102, again.code());

        Answer<Void> notLoggedIn = new Answer<>();
        Gamebase.logout(activity, notLoggedIn);
        // A logout with no open session is refused with code 2.
        assertEquals(2, notLoggedIn.code());
    }

    @Test
    public void withdrawDeletesTheMember() throws Exception {
        AuthToken token = loginAsGuest();

        Answer<Void> withdraw = new Answer<>();
        Gamebase.withdraw(activity, withdraw);
        withdraw.ok();
        assertNull(Gamebase.getUserID());

        // the same device logs in as a new member
        AuthToken next = loginAsGuest();
        // After withdrawal the same device's guest login makes a new member, so the user ids
        // differ.
        assertNotEquals(token.getUserId(), next.getUserId());
    }
}
