package net.zalvovan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** Facebook jobs as Unity calls them; the sign-in account's Friend Two plays the game, Friend Three not. */
@RunWith(RobolectricTestRunner.class)
public class FacebookImplTest {
    /**
     * The Facebook, Kakao, QQ and EveryZalvovan tests all expect this player id for Friend Two.
     */
    static final String FRIEND_TWO_PLAYER = "7A1C3F5E9B2D4F60A8C1E3B5D7F90002";
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_signIn 2");
    }

    @After
    public void stop() {
        // System properties are JVM-wide; clearing this one keeps the cancel out of later tests.
        System.clearProperty("signin.cancel");
        host.close();
    }

    @Test
    public void friendsAreThosePlayingAndTheirInvitationsCanBeDeleted() throws Exception {
        host.call("nm_session_connectToChannel 1 3");
        assertEquals("3$15$ZALVOVAN_DOMAIN$0$7$Success$0$", UnityHost.lastMessage("nm_session_connectToChannel_callback"));

        host.call("nm_facebook_requestFriends 4");
        String[] friends = UnityHost.lastMessage("nm_facebook_requestFriends_callback").split("\\$");
        assertEquals("0 1", friends[3] + " " + friends[6]);
        JSONObject friend = new JSONArray(friends[8]).getJSONObject(0);
        assertEquals(FRIEND_TWO_PLAYER + " 1000000002", friend.getString("playerID") + " " + friend.getString("facebookID"));

        host.call("nm_facebook_requestInviters 5");
        // Friend Two is checked as an inviter first, so that the empty answer after deleting shows
        // the delete worked.
        assertTrue(UnityHost.lastMessage("nm_facebook_requestInviters_callback").contains(FRIEND_TWO_PLAYER));
        host.call("nm_facebook_deleteInviters '[\"" + FRIEND_TWO_PLAYER + "\"]' 6");
        host.call("nm_facebook_requestInviters 7");
        // Once the invitation is deleted, only the success fields and a zero count remain.
        assertEquals("7$15$ZALVOVAN_DOMAIN$0$7$Success$0$", UnityHost.lastMessage("nm_facebook_requestInviters_callback"));
    }

    @Test
    public void aCanceledPublishPermissionReachesUnityAndSignOutClosesTheSession() throws Exception {
        host.call("nm_session_connectToChannel 1 3");
        // Set after connecting, so the connect itself is not canceled, only the permission request
        // of the post.
        System.setProperty("signin.cancel", "true");
        host.call("nm_facebook_postStatusUpdate msg name null null null null 4");
        assertEquals("4$15$ZALVOVAN_DOMAIN$131073$37$request permission. but user canceled$",
                UnityHost.lastMessage("nm_facebook_postStatusUpdate_callback"));

        host.call("nm_session_disconnectFromChannel 1 5");
        // After disconnecting, profile requests fail with code 196609.
        host.call("nm_facebook_requestMyProfile 6");
        assertTrue(UnityHost.lastMessage("nm_facebook_requestMyProfile_callback").startsWith("6$15$ZALVOVAN_DOMAIN$196609$"));
    }
}
