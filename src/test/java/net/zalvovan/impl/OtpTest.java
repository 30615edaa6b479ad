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

/** OTP: issuing one, another player reading and using it, and the errors (format, unknown code, restriction). */
@RunWith(RobolectricTestRunner.class)
public class OtpTest {
    private static final String SUCCESS = "$15$ZALVOVAN_DOMAIN$0$7$Success$";
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_signIn 2");
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void anotherPlayerReadsAndUsesTheOtp() throws Exception {
        String owner = (String) host.call("nm_session_getPlayerID");
        host.call("nm_session_issueOTP 3");
        // The answer holds length 8 and then the OTP itself at index 7.
        String otp = UnityHost.lastMessage("nm_session_issueOTP_callback").split("\\$")[7];
        assertTrue(otp, otp.matches("[A-Z0-9]{8}"));

        // Resetting and signing in again gives a second player, the copier, who then reads the
        // owner's OTP.
        host.call("nm_session_resetSession");
        host.call("nm_session_signIn 4");
        String copier = (String) host.call("nm_session_getPlayerID");
        host.call("nm_session_requestOTPInfo " + otp + " 5");
        // 8 and 32 are the lengths of the OTP and the owner id, and "america" follows its length
        // 7.
        assertEquals("5" + SUCCESS + "8$" + otp + "$32$" + owner + "$7$america$0$0$0$$",
                UnityHost.lastMessage("nm_session_requestOTPInfo_callback"));
        host.call("nm_session_copyPlayerIDWithOTP " + otp + " 6");
        assertEquals("6" + SUCCESS + "0$0$$", UnityHost.lastMessage("nm_session_copyPlayerIDWithOTP_callback"));
        // Copying takes over the owner's player id and drops the game token.
        assertEquals(owner, host.call("nm_session_getPlayerID"));
        assertNull(host.call("nm_session_getGameToken"));

        // the owner's next OTP shows who used the last one
        host.call("nm_session_signIn 7");
        host.call("nm_session_issueOTP 8");
        String issued = UnityHost.lastMessage("nm_session_issueOTP_callback");
        // The dollars are escaped because $ is a regex anchor; after the OTP come 1 and a JSON
        // list holding the copier's playerId.
        assertTrue(issued, issued.matches("8" + SUCCESS.replace("$", "\\$") + "8\\$\\w{8}\\$1\\$\\d+\\$\\[\\{.*\"playerId\":\"" + copier + "\".*"));
    }

    @Test
    public void wrongOtpsAreAnsweredAndFiveFailuresRestrictTheInput() throws Exception {
        // An OTP length of 7 makes issuing fail; 8 is restored before the input checks, which
        // measure against it.
        host.call("nm_configuration_setOTPLength 7");
        host.call("nm_session_issueOTP 3");
        assertTrue(UnityHost.lastMessage("nm_session_issueOTP_callback").startsWith("3$15$ZALVOVAN_DOMAIN$196610$"));
        host.call("nm_configuration_setOTPLength 8");

        // "SHORT" fails the length check; "ABCD-123" below has 8 characters, so it passes the
        // length check and fails the match.
        host.call("nm_session_requestOTPInfo SHORT 4");
        assertEquals("4$15$ZALVOVAN_DOMAIN$393217$17$wrong OTP(length)$0$$0$$0$$0$0$0$$",
                UnityHost.lastMessage("nm_session_requestOTPInfo_callback"));
        host.call("nm_session_copyPlayerIDWithOTP ABCD-123 5");
        assertEquals("5$15$ZALVOVAN_DOMAIN$393217$21$wrong OTP(not maches)$0$0$$",
                UnityHost.lastMessage("nm_session_copyPlayerIDWithOTP_callback"));

        // Four unknown codes here and one below make five failures in a row; each of the four
        // still answers 393217.
        for (int i = 1; i <= 4; i++) {
            host.call("nm_session_requestOTPInfo UNKNOWN" + i + " 6");
            assertTrue(UnityHost.lastMessage("nm_session_requestOTPInfo_callback").startsWith("6$15$ZALVOVAN_DOMAIN$393217$"));
        }
        host.call("nm_session_copyPlayerIDWithOTP UNKNOWN5 7");
        String restricted = UnityHost.lastMessage("nm_session_copyPlayerIDWithOTP_callback");
        // The restriction answers 5 failures and a 19-character time, as in "yyyy-MM-dd HH:mm:ss".
        assertTrue(restricted, restricted.matches("7\\$15\\$ZALVOVAN_DOMAIN\\$393219\\$.*\\$5\\$19\\$\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\$"));
    }
}
