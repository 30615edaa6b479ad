package net.zalvovan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.UnityHost;

/**
 * Local notifications and the notification-ID list. One test: the SDK keeps the activity of its first
 * createSession (nm_session_createSession creates the session once a JVM), so only a JVM's first test
 * has the SDK's Android (alarms, saved settings) and the host's as one.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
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

    private static boolean noAlarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty();
    }

    @Test
    public void localNotificationComesWhenItsAlarmFiresUnlessCancelledOrItsIdIsOff() throws Exception {
        // The call returns the local notification's number, starting at 1. With a first argument
        // of 1, the text shows under ID 3 by the time it is checked.
        assertEquals(1, host.call("nm_push_setLocalNotification 1 'Energy full' 3 null '{\"stage\": 5}'"));
        assertEquals("Energy full", UnityHost.notificationText(3));

        // Numbers count up. Cancelling by number removes its alarm.
        assertEquals(2, host.call("nm_push_setLocalNotification 60 later 4 null null"));
        assertEquals(true, host.call("nm_push_cancelLocalNotification 2"));
        assertTrue(noAlarms());
        // A first argument of 0 is refused with -1, and so is notification ID 0 on the next line.
        assertEquals(-1, host.call("nm_push_setLocalNotification 0 now 3 null null"));
        assertEquals(-1, host.call("nm_push_setLocalNotification 1 notice 0 null null"));

        // an ID turned off stops local notifications and GCM messages under it; the list keeps one entry an ID
        host.call("nm_push_setUsePushNotificationWithNotificationID false 5 1");
        host.call("nm_push_setUsePushNotificationWithNotificationID true 6 2");
        host.call("nm_push_setUsePushNotificationWithNotificationID false 6 3");
        host.call("nm_push_getUsePushNotificationList 4");
        // There are two entries, for IDs 5 and 6. ID 6's later false replaced its earlier true.
        assertEquals("4$15$ZALVOVAN_DOMAIN$0$7$Success$2$5$false$6$false$", UnityHost.lastMessage("nm_push_getUsePushNotificationList_callback"));
        // An ID that is turned off refuses the notification with -1 and sets no alarm.
        assertEquals(-1, host.call("nm_push_setLocalNotification 1 off 5 null null"));
        assertTrue(noAlarms());
        // ID 5 is off and shows nothing. ID 7 was never set, so it is on.
        host.call("gcm '{\"alert\":\"off\",\"notificationID\":\"5\"}'");
        host.call("gcm '{\"alert\":\"on\",\"notificationID\":\"7\"}'");
        assertNull(UnityHost.notificationText(5));
        assertEquals("on", UnityHost.notificationText(7));
    }
}
