package net.zalvovan.impl;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import platform.UnityHost;

/** Channel sign-in, automatic sign-in and the jobs' answer before their channel is signed in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSignInTest {
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
        // Channel sign-in is on before signIn, which the re-sign-in check below relies on.
        host.call("nm_session_setChannelSignIn 1");
        host.call("nm_session_signIn 2");
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void naverGooglePlusAndCOSignInAgainWhenTheSessionSignsIn() throws Exception {
        // Three channels are connected, so the profile and friend calls below run signed in.
        host.call("nm_session_connectToChannel 7 3");
        host.call("nm_session_connectToChannel 5 4");
        host.call("nm_session_connectToChannel 11 5");
        assertEquals("5$15$ZALVOVAN_DOMAIN$0$7$Success$0$", UnityHost.lastMessage("nm_session_connectToChannel_callback"));
        host.call("nm_naver_requestMyProfile 6");
        // Index 3 is the result code 0. Indexes 9 and 13 pin values of the local player.
        String[] naver = UnityHost.lastMessage("nm_naver_requestMyProfile_callback").split("\\$");
        assertEquals("0 1000000001 local.player@localhost", naver[3] + " " + naver[9] + " " + naver[13]);
        host.call("nm_googlePlus_requestFriends 7");
        String[] friends = UnityHost.lastMessage("nm_googlePlus_requestFriends_callback").split("\\$");
        assertEquals("0 1 1", friends[3] + " " + friends[6] + " " + friends[9]);

        // Only messages sent by this sign-in are counted.
        int before = UnityPlayer.messages.size();
        host.call("nm_session_signIn 8");
        List<String> channelSignIns = new ArrayList<String>();
        for (String[] message : UnityPlayer.messages.subList(before, UnityPlayer.messages.size())) {
            if (message[1].equals("nm_session_setChannelSignIn_callback")) {
                channelSignIns.add(message[2]);
            }
        }
        // The channels may answer in any order, so the answers are sorted. Each one names its
        // channel in the last field.
        Collections.sort(channelSignIns);
        assertEquals("[1$15$ZALVOVAN_DOMAIN$0$7$Success$11$, 1$15$ZALVOVAN_DOMAIN$0$7$Success$5$, 1$15$ZALVOVAN_DOMAIN$0$7$Success$7$]",
                channelSignIns.toString());
    }

    @Test
    public void jobsBeforeTheirChannelIsSignedInAnswerTheirError() throws Exception {
        String[] calls = { "nm_facebook_requestFriends", "nm_kakao_requestFriends", "nm_naver_requestMyProfile",
                "nm_googlePlus_requestMyProfile", "nm_everyZalvovan_requestFriends", "nm_qq_requestFriends", "nm_weChat_requestMyProfile" };
        // Each answer follows the request number. Kakao's uses its own 12-character domain, and
        // the rest use ZALVOVAN_DOMAIN.
        String[] answers = { "196609$38$Facebook session is null or not opened", "KAKAO_DOMAIN$65538$41${\"status\":-401,\"message\":\"not logged in\"}",
                "196609$20$Naver is not logined", "196609$25$GooglePlus is not logined", "196609$28$EveryZalvovan is not logined",
                "196609$17$QQ is not logined", "196609$21$WeChat is not logined" };
        for (int i = 0; i < calls.length; i++) {
            host.call(calls[i] + " 3");
            String domain = answers[i].startsWith("KAKAO") ? "3$12$" : "3$15$ZALVOVAN_DOMAIN$";
            // Only a prefix as long as the expected text is compared, so extra trailing fields do
            // not fail the test.
            assertEquals(calls[i], domain + answers[i], UnityHost.lastMessage(calls[i] + "_callback").substring(0, domain.length() + answers[i].length()));
        }
    }
}
