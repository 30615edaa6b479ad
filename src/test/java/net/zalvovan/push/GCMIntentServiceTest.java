package net.zalvovan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import net.zalvovan.push.impl.PushImpl;
import platform.UnityHost;

/** GCM messages reaching the app: the notification they post, what tapping it runs, reserved pushes. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private UnityHost host;

    @Before
    public void start() throws Exception {
        // Every test gets a fresh host and creates the SDK session before it sends anything else.
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
    }

    @After
    public void stop() {
        host.close();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void messagePostsANotificationThatOpensItsPageWhenTapped() throws Exception {
        // the game's GCM service hands Unity the registration id
        assertEquals(PushImpl.getInstance().getRegistrationId(), UnityHost.lastMessage("SetPushRegistrationID"));

        // Fields arrive URL-encoded ("Event%20today"), and the posted text is decoded. A message
        // with a pushId shows under notification ID 0.
        host.call("gcm '{\"alert\":\"Event%20today\",\"title\":\"Soul%20King\",\"pushId\":\"55\",\"url\":\"https://127.0.0.1/event\"}'");
        assertEquals("Event today", UnityHost.notificationText(0));
        // The tap reports true. The activity it starts is the last one in startedActivities().
        assertEquals(true, host.call("tap 0"));
        Intent opened = host.startedActivities().get(host.startedActivities().size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://127.0.0.1/event", opened.getDataString());
        // The notification is removed once tapped.
        assertNull(UnityHost.notificationText(0));

        // an in-game push without an ID goes under the SDK's; a columbus (campaign) push is not shown
        host.call("gcm '{\"alert\":\"campaign\",\"campaignData\":\"{}\"}'");
        // This is checked before the plain push is posted under the same ID, so a null here cannot
        // be hidden by a later post.
        assertNull(UnityHost.notificationText(GCMIntentService.NOTIFICATION_ID));
        host.call("gcm '{\"alert\":\"hi\"}'");
        assertEquals("hi", UnityHost.notificationText(GCMIntentService.NOTIFICATION_ID));
        host.call("tap " + GCMIntentService.NOTIFICATION_ID);
        // A push without a url opens the game's MainActivity.
        assertEquals(com.zalvovan.soulkingglobal.MainActivity.class.getName(), host.startedActivities().get(host.startedActivities().size() - 1).getComponent().getClassName());
    }

    @Test
    public void reservedPushSetsItsAlarmAndItsDeleteCancelsIt() throws Exception {
        // This date is far ahead, so the alarm can never be due while the test runs.
        String date = "20991231235959";
        host.call("gcm '{\"alert\":\"Later\",\"pushId\":\"56\",\"reserveType\":\"C\",\"reservedDate\":\"" + date + "\"}'");
        assertEquals(1, alarms().size());
        // Both sides parse yyyyMMddHHmmss in the JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(date).getTime(), alarms().get(0).getTriggerAtMs());
        // A reserved push posts nothing until its alarm fires.
        assertNull(UnityHost.notificationText(0));
        // Type "D" with the same pushId cancels the alarm that type "C" set.
        host.call("gcm '{\"alert\":\"Later\",\"pushId\":\"56\",\"reserveType\":\"D\",\"reservedDate\":\"" + date + "\"}'");
        assertTrue(alarms().isEmpty());

        // one that is due fires at once and posts its notification
        host.call("gcm '{\"alert\":\"Now\",\"pushId\":\"57\",\"reserveType\":\"C\",\"reservedDate\":\"20240101000000\"}'");
        assertEquals("Now", UnityHost.notificationText(GCMIntentService.NOTIFICATION_ID));
    }
}
