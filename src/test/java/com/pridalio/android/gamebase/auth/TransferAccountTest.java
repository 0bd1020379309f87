/*
 * Robolectric tests of the transfer account: issuing, querying and renewing it while logged in,
 * then logging in on this device with its id and password. Each test starts fresh with popups off.
 * The member is created through a guest credential with a fixed guest id, and then logged out so
 * that the transfer login runs without a session. Password rules are checked on the client before
 * any request, as is the need to be logged in.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountFailInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import stubs.gamebase.GamebaseTestState.Answer;

@RunWith(RobolectricTestRunner.class)
public class TransferAccountTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = AuthTestSupport.newStart(false);
    }

    /**
     * Waits for the renewal and returns the new transfer account; a renewal error fails the test.
     */
    private static TransferAccountInfo renew(TransferAccountRenewConfiguration configuration) throws Exception {
        Answer<TransferAccountInfo> result = new Answer<>();
        Gamebase.renewTransferAccount(configuration, result);
        return result.ok();
    }

    @Test
    public void issueQueryRenewAndTransferToThisDevice() throws Exception {
        // the member plays on another device
        Map<String, Object> otherDevice = new HashMap<>();
        otherDevice.put("provider_name", "guest");
        // A guest id unlike this device's own makes the member look like one created on another
        // device.
        otherDevice.put("access_token", "guest-id-of-the-old-device");
        Answer<AuthToken> login = new Answer<>();
        Gamebase.login(activity, otherDevice, login);
        String userId = login.ok().getUserId();

        Answer<TransferAccountInfo> issued = new Answer<>();
        Gamebase.issueTransferAccount(issued);
        TransferAccountInfo info = issued.ok();
        assertNotNull(info.account.id);
        assertNotNull(info.account.password);

        Answer<TransferAccountInfo> queried = new Answer<>();
        Gamebase.queryTransferAccount(queried);
        assertEquals(info.account.id, queried.ok().account.id);

        TransferAccountInfo auto = renew(TransferAccountRenewConfiguration.newAutoRenewConfiguration(RenewalTargetType.ID_PASSWORD));
        // Automatic renewal of ID_PASSWORD replaces the account id along with the password.
        assertNotEquals(info.account.id, auto.account.id);
        TransferAccountInfo manual = renew(TransferAccountRenewConfiguration.newManualRenewConfiguration("My-pass_1!"));
        // Manual renewal keeps the id from the automatic renewal and sets the given password.
        assertEquals(auto.account.id, manual.account.id);
        assertEquals("My-pass_1!", manual.account.password);

        Answer<Void> logout = new Answer<>();
        Gamebase.logout(activity, logout);
        // Logging out first means the transfer login below has to open the session itself.
        logout.ok();

        // this device: a wrong password first, with the failure's details
        Answer<AuthToken> wrong = new Answer<>();
        Gamebase.transferAccountWithIdPLogin(manual.account.id, "wrong-password", wrong);
        assertEquals(3044, wrong.code());
        TransferAccountFailInfo failInfo = TransferAccountFailInfo.from(wrong.error);
        assertNotNull(failInfo);
        // The failure's details come from the error; after one wrong password the count is 1.
        assertEquals(1, failInfo.failCount);
        assertNull(Gamebase.getUserID());

        Answer<AuthToken> moved = new Answer<>();
        Gamebase.transferAccountWithIdPLogin(manual.account.id, "My-pass_1!", moved);
        // The right password logs in as the member from the other device, under the guest
        // provider.
        assertEquals(userId, moved.ok().getUserId());
        assertEquals(userId, Gamebase.getUserID());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
    }

    @Test
    public void manualRenewalRefusesPasswordsOutsideTheRule() throws Exception {
        // not logged in yet: refused without a request
        Answer<TransferAccountInfo> loggedOut = new Answer<>();
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("My-pass_1!"), loggedOut);
        // Without a session the renewal fails with code 2.
        assertEquals(2, loggedOut.code());

        Answer<AuthToken> login = new Answer<>();
        Gamebase.login(activity, "guest", login);
        login.ok();

        Answer<TransferAccountInfo> refused = new Answer<>();
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("with space"), refused);
        // A password containing a space is refused with code 3, while My-pass_1! was accepted
        // above.
        assertEquals(3, refused.code());
    }
}
