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

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = AuthTestSupport.newStart(false);
    }

    private AuthToken loginAsGuest() throws Exception {
        AuthTestSupport.Result<AuthToken> result = new AuthTestSupport.Result<>();
        Gamebase.login(activity, "guest", result);
        return result.ok();
    }

    @Test
    public void logoutEndsTheSessionOnBothSides() throws Exception {
        loginAsGuest();

        AuthTestSupport.Result<Void> logout = new AuthTestSupport.Result<>();
        Gamebase.logout(activity, logout);
        logout.ok();

        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getAccessToken());
        assertNull(ToastSdk.getUserId());
        // the stored token was dropped by the server too: the last-provider login is refused
        AuthTestSupport.Result<AuthToken> again = new AuthTestSupport.Result<>();
        Gamebase.loginForLastLoggedInProvider(activity, again);
        assertEquals(3102, again.code());

        AuthTestSupport.Result<Void> notLoggedIn = new AuthTestSupport.Result<>();
        Gamebase.logout(activity, notLoggedIn);
        assertEquals(2, notLoggedIn.code());
    }

    @Test
    public void withdrawDeletesTheMember() throws Exception {
        AuthToken token = loginAsGuest();

        AuthTestSupport.Result<Void> withdraw = new AuthTestSupport.Result<>();
        Gamebase.withdraw(activity, withdraw);
        withdraw.ok();
        assertNull(Gamebase.getUserID());

        // the same device logs in as a new member
        AuthToken next = loginAsGuest();
        assertNotEquals(token.getUserId(), next.getUserId());
    }
}
