/*
 * Signs a user in with the code the stub backend issues, then checks that the session survives
 * being dropped from memory and reloaded from stored preferences. Both the uid and the phone must
 * come back unchanged after the reload.
 */
package com.alroza.xinfeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Hosts;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String PHONE = "13800138000";

    @Test
    public void signsInWithTheIssuedCodeAndKeepsTheSessionAcrossAReload() throws Exception {
        Hosts.backend();
        long uid = Hosts.signIn(PHONE);
        assertEquals(PHONE, UserManager.getInstance().getUserInfo().getPhone());

        Hosts.forgetSession();
        // Checked here so that the next assertion proves loadFromPrefs restored the session from
        // storage, not that it was never cleared.
        assertFalse(UserManager.getInstance().isLoggedIn());
        UserManager.getInstance().loadFromPrefs();
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals(uid, UserManager.getInstance().getUid());
        assertEquals(PHONE, UserManager.getInstance().getUserInfo().getPhone());
    }
}
