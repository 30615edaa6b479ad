package net.zalvovan;

import static org.junit.Assert.assertEquals;

import net.zalvovan.push.GCMIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** The push jobs Unity calls on NMUnityPlayerActivity, through the platform and GCM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String OK = "$15$ZALVOVAN_DOMAIN$0$7$Success$";
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
    }

    @After
    public void stop() {
        host.close();
    }

    private String signIn() throws Exception {
        host.call("nm_session_setChannelSignIn 1");
        host.call("nm_session_signIn 1");
        return "'[\"" + host.call("nm_session_getPlayerID") + "\"]'";
    }

    @Test
    public void sentPushReachesTheTargetsDevice() throws Exception {
        String me = signIn();
        // registers this device with this test's platform (sign-in skips it when the SDK's saved push info is unchanged)
        host.call("nm_push_setUsePushNotification true 1");
        host.call("nm_push_sendPushNotification hello " + me + " 2");
        assertEquals("2" + OK, UnityHost.lastMessage("nm_push_sendPushNotification_callback"));
        assertEquals("hello", UnityHost.notificationText(GCMIntentService.NOTIFICATION_ID));
        host.call("nm_push_sendPushNotificationWithNotificationID eight 8 " + me + " 3");
        assertEquals("3" + OK, UnityHost.lastMessage("nm_push_sendPushNotification_callback"));
        assertEquals("eight", UnityHost.notificationText(8));
        // all three off: a push that comes anyway is not shown
        host.call("nm_push_setAllowPushNotification 2 2 2 6");
        assertEquals("6" + OK, UnityHost.lastMessage("nm_push_setAllowPushNotification_callback"));
        host.call("gcm '{\"alert\":\"off\"}'");
        assertEquals("hello", UnityHost.notificationText(GCMIntentService.NOTIFICATION_ID));

        // 0 is the notice push's ID
        host.call("nm_push_sendPushNotificationWithNotificationID zero 0 " + me + " 4");
        assertEquals("4$15$ZALVOVAN_DOMAIN$196610$23$notificationID is wrong$", UnityHost.lastMessage("nm_push_sendPushNotification_callback"));
        host.call("nm_push_setUsePushNotificationWithNotificationID false 0 5");
        assertEquals("5$15$ZALVOVAN_DOMAIN$196610$19$notificationID <= 0$", UnityHost.lastMessage("nm_push_setUsePushNotification_callback"));
    }

    @Test
    public void useFlagIsSetOnTheServerAndReadBack() throws Exception {
        signIn();
        host.call("nm_push_setUsePushNotification false 20");
        assertEquals("20" + OK, UnityHost.lastMessage("nm_push_setUsePushNotification_callback"));
        host.call("nm_push_getUsePushNotification 21");
        assertEquals("21" + OK + "false$", UnityHost.lastMessage("nm_push_getUsePushNotification_callback"));
        host.call("nm_push_setUsePushNotification true 22");
        host.call("nm_push_getUsePushNotification 23");
        assertEquals("23" + OK + "true$", UnityHost.lastMessage("nm_push_getUsePushNotification_callback"));
    }

    @Test
    public void allowSettingsKeepWhatNoneLeavesOut() throws Exception {
        signIn();
        host.call("nm_push_setAllowPushNotification 1 2 1 30");
        assertEquals("30" + OK, UnityHost.lastMessage("nm_push_setAllowPushNotification_callback"));
        host.call("nm_push_setAllowPushNotification 0 1 0 31");
        host.call("nm_push_getAllowPushNotification 32");
        assertEquals("32" + OK + "1$1$1$", UnityHost.lastMessage("nm_push_getAllowPushNotification_callback"));
        host.call("nm_push_setAllowPushNotification 0 0 0 33");
        assertEquals("33$15$ZALVOVAN_DOMAIN$65538$49$Notice push, game push, night notice push is none$",
                UnityHost.lastMessage("nm_push_setAllowPushNotification_callback"));

        host.call("nm_push_setWorldsAllowPushNotification '[{\"WorldID\":\"w1\",\"Notice\":1,\"Game\":2,\"NightNotice\":2},"
                + "{\"WorldID\":\"w2\",\"Notice\":2,\"Game\":1,\"NightNotice\":1}]' 34");
        assertEquals("34" + OK, UnityHost.lastMessage("nm_push_setWorldsAllowPushNotification_callback"));
        host.call("nm_push_setWorldsAllowPushNotification '[{\"WorldID\":\"w1\",\"Notice\":0,\"Game\":1,\"NightNotice\":0}]' 35");
        host.call("nm_push_getWorldsAllowPushNotification 36");
        assertEquals("36" + OK + "2$107$[{\"worldID\":\"w1\",\"notice\":1,\"game\":1,\"nightNotice\":2},"
                + "{\"worldID\":\"w2\",\"notice\":2,\"game\":1,\"nightNotice\":1}]$",
                UnityHost.lastMessage("nm_push_getWorldsAllowPushNotification_callback"));
    }

    @Test
    public void signedOutTheJobsAnswerNotAuthenticated() throws Exception {
        host.call("nm_session_resetSession");
        String error = "$15$ZALVOVAN_DOMAIN$196609$17$Not authenticated$";
        host.call("nm_push_sendPushNotification hi '[\"P2\"]' 40");
        assertEquals("40" + error, UnityHost.lastMessage("nm_push_sendPushNotification_callback"));
        host.call("nm_push_setUsePushNotification true 41");
        assertEquals("41" + error, UnityHost.lastMessage("nm_push_setUsePushNotification_callback"));
        host.call("nm_push_setAllowPushNotification 1 1 1 42");
        assertEquals("42" + error, UnityHost.lastMessage("nm_push_setAllowPushNotification_callback"));
        host.call("nm_push_setWorldsAllowPushNotification '[{\"WorldID\":\"w1\",\"Notice\":1,\"Game\":1,\"NightNotice\":1}]' 43");
        assertEquals("43" + error, UnityHost.lastMessage("nm_push_setWorldsAllowPushNotification_callback"));
    }
}
