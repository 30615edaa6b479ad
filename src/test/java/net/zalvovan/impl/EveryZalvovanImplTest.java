package net.zalvovan.impl;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.UnityHost;

/** EveryZalvovan (channel 0): the member signs in on its sign-in page, then its profile and buddies decrypted. */
@RunWith(RobolectricTestRunner.class)
public class EveryZalvovanImplTest {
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
    public void signedInMemberGetsProfileAndBuddiesSplitByWhetherTheyPlay() throws Exception {
        host.call("nm_session_connectToChannel 0 3");
        // Submitting the login page with the member's id completes the connect started by request
        // 3.
        host.call("browse /member/login/submit?id=king@localhost");
        assertEquals("3$15$ZALVOVAN_DOMAIN$0$7$Success$0$", UnityHost.lastMessage("nm_session_connectToChannel_callback"));
        String playerID = (String) host.call("nm_session_getPlayerID");

        host.call("nm_everyZalvovan_requestMyProfile 4");
        String[] profile = UnityHost.lastMessage("nm_everyZalvovan_requestMyProfile_callback").split("\\$");
        // After splitting on "$", index 3 is the result code, and 7 and 11 are the player id and
        // name, each after its length at 6 and 10.
        assertEquals("0 " + playerID + " king", profile[3] + " " + profile[7] + " " + profile[11]);

        host.call("nm_everyZalvovan_requestFriends 5");
        String[] buddies = UnityHost.lastMessage("nm_everyZalvovan_requestFriends_callback").split("\\$");
        // Code 0, then one buddy in each list: the players' JSON array at index 8, the others' at
        // 11.
        assertEquals("0 1 1", buddies[3] + " " + buddies[6] + " " + buddies[9]);
        assertEquals(FacebookImplTest.FRIEND_TWO_PLAYER, new JSONArray(buddies[8]).getJSONObject(0).getString("playerID"));
        assertEquals("1000000003", new JSONArray(buddies[11]).getJSONObject(0).getString("everyZalvovanID"));

        // signing in again signs in to EveryZalvovan with the member's persistent token, without its page
        host.call("nm_session_signIn 6");
        assertEquals("1$15$ZALVOVAN_DOMAIN$0$7$Success$0$", UnityHost.lastMessage("nm_session_setChannelSignIn_callback"));

        // without the persistent token that sign-in answers that it failed
        SessionDataManager.setPersistentToken(RuntimeEnvironment.getApplication(), null);
        host.call("nm_session_signIn 7");
        assertEquals("1$15$ZALVOVAN_DOMAIN$65538$37$EveryZalvovan persistentToken is null$0$", UnityHost.lastMessage("nm_session_setChannelSignIn_callback"));
    }
}
