package com.zalvovan.soulkingglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import nmss.app.NmssSa;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.UnityHost;

/** The game's own native calls (MainActivity.Soulking_Native_*) and MainActivity's messages to Unity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private UnityHost host;

    @Before
    public void start() throws Exception {
        // GET_ACCOUNTS is asked of the player and CAMERA is denied for every test here.
        // permissionsGrantedOrAskedOrDenied depends on both, so they are set before the host
        // opens.
        System.setProperty("permissions.ask", "android.permission.GET_ACCOUNTS");
        System.setProperty("permissions.deny", "android.permission.CAMERA");
        // UnityPlayer.messages is static and outlives each test, so it is emptied before the next
        // one reads it.
        UnityPlayer.messages.clear();
        host = new UnityHost().open();
    }

    @After
    public void stop() {
        host.close();
        // System properties are global to the JVM. Clearing them keeps later tests and classes
        // from inheriting this setup.
        System.clearProperty("permissions.ask");
        System.clearProperty("permissions.deny");
        System.clearProperty("signin.account");
    }

    /**
     * Returns the payloads (third element) sent to one Unity method, in send order. It holds the
     * list's lock so an append during the scan cannot break the loop.
     */
    private static List<String> messages(String method) {
        List<String> found = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    found.add(message[2]);
                }
            }
        }
        return found;
    }

    private void connectGooglePlay() throws Exception {
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_signIn 1");
        host.call("nm_session_connectToChannel 5 2");
        // Payloads are $-separated and each text is length-prefixed: 15 for ZALVOVAN_DOMAIN, 7 for
        // Success. The first field echoes the request number given as the last argument.
        assertEquals("2$15$ZALVOVAN_DOMAIN$0$7$Success$0$", UnityHost.lastMessage("nm_session_connectToChannel_callback"));
    }

    @Test
    public void securityModuleAnswersTheCertValue() throws Exception {
        host.call("Soulking_Native_SecurityRun 1000000001");
        host.call("Soulking_Native_DetectAppIntgError");
        host.call("Soulking_Native_SecurityVerifyCertValue token-abc");
        // The expected value comes from the same module instance, so this checks that the value is
        // passed to Unity, not what it contains.
        assertEquals(NmssSa.getInstObj().getCertValue("token-abc"), UnityHost.lastMessage("OnVerifyCertValue"));
    }

    @Test
    public void googlePlayReportsAndScreensNotConnectedThenConnected() throws Exception {
        File account = File.createTempFile("signout-account", ".json");
        String json = new String(Files.readAllBytes(new File("stubs/host/signin-account.json").toPath()), StandardCharsets.UTF_8);
        Files.write(account.toPath(), json.replaceFirst("\\{", "{\"signOutInGamesScreens\": true, ").getBytes(StandardCharsets.UTF_8));
        // The copied account adds signOutInGamesScreens, so the player signs out from a Play Games
        // screen once one can open.
        System.setProperty("signin.account", account.getPath());  // the player signs out in the Play Games screens

        host.call("Soulking_Native_AchievementReport 1 CgkI_first_win");
        host.call("Soulking_Native_LeaderboardReport 2 CgkI_high_score 1200");
        // Before the connection there is no screen, so no logout may be reported.
        host.call("Soulking_Native_ShowAchievementUI");  // no screen
        assertEquals("1&false&CgkI_first_win", UnityHost.lastMessage("OnAchievementReport"));
        assertEquals("2&false&CgkI_high_score", UnityHost.lastMessage("OnLeaderboardReport"));
        assertNull(UnityHost.lastMessage("OnGooglePlusLogout"));

        connectGooglePlay();
        host.call("Soulking_Native_AchievementReport 3 CgkI_first_win");
        host.call("Soulking_Native_LeaderboardReport 4 CgkI_high_score 1200");
        host.call("Soulking_Native_ShowLeaderboardUI");
        assertEquals("3&true&CgkI_first_win", UnityHost.lastMessage("OnAchievementReport"));
        assertEquals("4&true&CgkI_high_score", UnityHost.lastMessage("OnLeaderboardReport"));
        // An empty payload means the logout was sent.
        assertEquals("", UnityHost.lastMessage("OnGooglePlusLogout"));

        // With the flag gone, a screen must not report a logout. Clearing the messages keeps the
        // earlier logout from counting.
        System.clearProperty("signin.account");  // the player only leaves the screen
        UnityPlayer.messages.clear();
        host.call("Soulking_Native_ShowAchievementUI");
        assertNull(UnityHost.lastMessage("OnGooglePlusLogout"));
    }

    @Test
    public void permissionsGrantedOrAskedOrDenied() throws Exception {
        host.call("Soulking_Native_RequestPermission 1 1002 'To chat' 'Voice chat is off'");
        host.call("Soulking_Native_RequestPermission 2 1000 'To find friends' 'No friends'");
        host.call("Soulking_Native_RequestPermission 3 1001 'To scan codes' 'Codes cannot be scanned'");
        // Each answer is request&granted&code, in request order. The denied request also shows its
        // denial text as a toast.
        assertEquals(Arrays.asList("1&true&1002", "2&true&1000", "3&false&1001"), messages("OnGetPermission"));
        assertEquals("Codes cannot be scanned", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondRequestWhileOneIsPendingAnswersFalse() throws Exception {
        // Request 1 is started directly and is still pending when request 2 arrives. The order
        // shows that 2 is refused before 1 completes.
        MainActivity.Soulking_Native_RequestPermission(1, 1000, "To find friends", "No friends");
        host.call("Soulking_Native_RequestPermission 2 1000 'To find friends' 'No friends'");
        assertEquals(Arrays.asList("2&false&1000", "1&true&1000"), messages("OnGetPermission"));
    }

    @Test
    public void badgeNumberIsBroadcast() throws Exception {
        host.call("Soulking_Native_SetIconBadgeNumber 3");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, because other broadcasts may come earlier.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void focusFollowsPauseResumeAndKeyguardAndCriticalTrimWarns() throws Exception {
        // Pause drops focus. While locked, resume must send only false, and unlock gives focus
        // back.
        host.device("pause", 0);
        assertEquals("false", UnityHost.lastMessage("SetApplicationFocus"));
        host.device("lock", 0);
        UnityPlayer.messages.clear();
        host.device("resume", 0);
        assertEquals(Arrays.asList("false"), messages("SetApplicationFocus"));
        host.device("unlock", 0);
        assertEquals("true", UnityHost.lastMessage("SetApplicationFocus"));

        // Only TRIM_MEMORY_RUNNING_CRITICAL sends the memory warning. RUNNING_LOW sends nothing.
        host.device("trimMemory", ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNull(UnityHost.lastMessage("ReceivedMemoryWarning"));
        host.device("trimMemory", ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals("", UnityHost.lastMessage("ReceivedMemoryWarning"));
    }
}
