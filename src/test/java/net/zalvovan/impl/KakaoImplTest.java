package net.zalvovan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/**
 * Kakao jobs as Unity calls them, signed in to Kakao (channel 2). The session is created once a JVM and keeps the
 * first test's activity, so the test that has the SDK start an activity runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KakaoImplTest {
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_signIn 2");
        // Every test connects to Kakao here and checks it, so a failed connect shows up in setup
        // rather than inside a test.
        host.call("nm_session_connectToChannel 2 3");
        assertEquals("3$15$ZALVOVAN_DOMAIN$0$7$Success$0$", UnityHost.lastMessage("nm_session_connectToChannel_callback"));
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Named to sort first under NAME_ASCENDING: posting a story has the SDK start an activity,
     * which the session keeps for the whole JVM.
     */
    @Test
    public void aStoryIsPostedAndFriendsAreSplitByWhetherTheyPlay() throws Exception {
        host.call("nm_kakao_requestFriends 4");
        String[] fields = UnityHost.lastMessage("nm_kakao_requestFriends_callback").split("\\$");
        assertEquals("0 1 1", fields[3] + " " + fields[6] + " " + fields[9]);
        assertEquals(FacebookImplTest.FRIEND_TWO_PLAYER, new JSONArray(fields[8]).getJSONObject(0).getString("playerID"));
        assertEquals("1000000003", new JSONArray(fields[11]).getJSONObject(0).getString("kakaoUserID"));

        host.call("nm_kakao_postStory src/main/res/drawable/nm_quickmenu_menu_background.png story kakao://exec 5");
        // Pressing OK confirms the story dialog; the callback is read after it.
        host.call("press OK");
        assertEquals("5$15$ZALVOVAN_DOMAIN$0$7$Success$", UnityHost.lastMessage("nm_kakao_postStory_callback"));
    }

    @Test
    public void kakaoErrorsReachUnityAndSignOutLogsKakaoOut() throws Exception {
        // 999 is no friend of the signed-in account, so Kakao's error comes back under
        // KAKAO_DOMAIN, whose length is 12.
        host.call("nm_kakao_sendMessage 999 1234 kakao://exec {} 4");
        String send = UnityHost.lastMessage("nm_kakao_sendMessage_callback");
        assertTrue(send, send.startsWith("4$12$KAKAO_DOMAIN$65538$") && send.contains("receiver 999 is not a friend"));

        host.call("nm_session_disconnectFromChannel 2 5");
        assertEquals("5$15$ZALVOVAN_DOMAIN$0$7$Success$", UnityHost.lastMessage("nm_session_disconnectFromChannel_callback"));
        // Once signed out, Kakao calls fail in Kakao's domain rather than the session's.
        host.call("nm_kakao_requestMyProfile 6");
        assertTrue(UnityHost.lastMessage("nm_kakao_requestMyProfile_callback").startsWith("6$12$KAKAO_DOMAIN$65538$"));
    }
}
