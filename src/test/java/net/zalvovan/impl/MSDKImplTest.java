package net.zalvovan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** QQ (channel 9) and WeChat (10), which share Tencent MSDK's one login. */
@RunWith(RobolectricTestRunner.class)
public class MSDKImplTest {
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
    public void qqFriendsPayTokenAndQQSignInAgainAfterTheSessionSignsOutWeChat() throws Exception {
        host.call("nm_session_connectToChannel 9 3");
        assertEquals("3$15$ZALVOVAN_DOMAIN$0$7$Success$0$", UnityHost.lastMessage("nm_session_connectToChannel_callback"));

        host.call("nm_qq_requestFriends 4");
        String[] fields = UnityHost.lastMessage("nm_qq_requestFriends_callback").split("\\$");
        assertEquals("0 1 1", fields[3] + " " + fields[6] + " " + fields[9]);
        assertEquals(FacebookImplTest.FRIEND_TWO_PLAYER, new JSONArray(fields[8]).getJSONObject(0).getString("playerID"));
        // A pay token is available once QQ is connected.
        assertNotNull(host.call("nm_msdk_getPayToken"));

        // sign-in signs out of WeChat, which the player has not connected: QQ's login stays
        host.call("nm_session_signIn 5");
        // Answered under request 1 from setChannelSignIn; the trailing 9 is QQ's channel, whose
        // login survived the WeChat sign-out.
        assertEquals("1$15$ZALVOVAN_DOMAIN$0$7$Success$9$", UnityHost.lastMessage("nm_session_setChannelSignIn_callback"));
    }

    @Test
    public void weChatProfileUntilSignedOut() throws Exception {
        host.call("nm_session_connectToChannel 10 3");
        host.call("nm_weChat_requestMyProfile 4");
        String[] profile = UnityHost.lastMessage("nm_weChat_requestMyProfile_callback").split("\\$");
        // Index 9 is the WeChat id and 11 the name, whose length 12 sits at index 10.
        assertEquals("0 1000000001 Local Player", profile[3] + " " + profile[9] + " " + profile[11]);

        host.call("nm_session_disconnectFromChannel 10 5");
        host.call("nm_weChat_requestMyProfile 6");
        // Once disconnected, profile requests fail; 21 is the length of the message.
        assertTrue(UnityHost.lastMessage("nm_weChat_requestMyProfile_callback").startsWith("6$15$ZALVOVAN_DOMAIN$196609$21$WeChat is not logined$"));
    }
}
