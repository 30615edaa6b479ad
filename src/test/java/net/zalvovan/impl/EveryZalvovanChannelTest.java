package net.zalvovan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** EveryZalvovan: LoginActivity's login page, the auto sign-in of a later sign-in, disconnecting (one test: the SDK keeps its activity in statics). */
@RunWith(RobolectricTestRunner.class)
public class EveryZalvovanChannelTest {
    /**
     * Callback fields are prefixed by their length, as 15 for "ZALVOVAN_DOMAIN" and 7 for
     * "Success"; each answer starts with the request id of its call.
     */
    private static final String SUCCESS = "$15$ZALVOVAN_DOMAIN$0$7$Success$";
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_setChannelSignIn 1");
        host.call("nm_session_signIn 2");
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void everyZalvovanConnectsThroughItsLoginPageAndSignsInAgainByItself() throws Exception {
        host.call("nm_session_connectToChannel 0 3");
        host.submit();
        assertEquals("3" + SUCCESS + "0$", UnityHost.lastMessage("nm_session_connectToChannel_callback"));
        String memberNumber = (String) host.call("nm_session_getChannelID 0");
        assertTrue(memberNumber, memberNumber.matches("\\d+"));

        // the next sign-in finds the channel on the player and signs in to it with the persistent token
        host.call("nm_session_signIn 4");
        // This answer carries request id 1, the one given to nm_session_setChannelSignIn in start,
        // not the 4 of this sign-in.
        assertEquals("1" + SUCCESS + "0$", UnityHost.lastMessage("nm_session_setChannelSignIn_callback"));

        host.call("nm_session_disconnectFromChannel 0 5");
        assertEquals("5" + SUCCESS, UnityHost.lastMessage("nm_session_disconnectFromChannel_callback"));
        // Disconnecting drops the channel's member number, so the lookup answers null.
        assertNull(host.call("nm_session_getChannelID 0"));
    }
}
