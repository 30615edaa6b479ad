/*
 * Receives push messages, registration results and registration errors through the base intent
 * service's callbacks. For each message it filters out unwanted payloads and decodes the text, and
 * it either schedules or cancels a delayed alarm or shows a notification right away. A message may
 * also start a full-screen popup service. Notification and popup images are fetched through
 * PushNetwork with one retry, and the notification or popup appears only after a fetch succeeds.
 * Registration outcomes are reported once to the initialize listener held by the PushImpl
 * singleton, which is then reset to its default listener.
 */
package net.zalvovan.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.push.impl.PushNetwork;
import net.zalvovan.util.AlarmWakeLock;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only onMessage leads to notifications. The three registration callbacks only update PushImpl and
 * call its listener.
 */
public class GCMIntentService extends GCMBaseIntentService
{
    /**
     * Base added to the worldId hash, or to zero, when a message has no numeric pushId and no
     * numeric notificationID, so such messages share one notification slot unless worldId differs.
     */
    public static final int NOTIFICATION_ID = 20140626;
    public static final int NOTICE_NOTIFICATION_ID = 0;
    /**
     * Fetched again just before each notify call, so it never has to be set up in advance.
     */
    private NotificationManager mNotificationManager;
    /**
     * Manifest meta-data key naming an app-side custom push service; when it is set,
     * KEY_CUSTOM_PUSH_NOTIFY decides whether the stock notification is still shown.
     */
    public static final String KEY_CUSTOM_PUSH_SERVICE = "net.zalvovan.push.custom";
    public static final String KEY_CUSTOM_LOCAL_PUSH_SERVICE = "net.zalvovan.local.push.custom";
    public static final String KEY_CUSTOM_PUSH_NOTIFY = "net.zalvovan.push.custom.notify";

    /**
     * The base class is given the sender ID from the PushImpl singleton, so that singleton must be
     * configured before the system creates this service.
     */
    public GCMIntentService()
    {
        super(PushImpl.getInstance().getSenderID());
    }

    /**
     * The popup is shown only while the screen is off: if PowerManager is unavailable the screen
     * counts as off and the popup is started. The wake lock is taken before the service starts so
     * the device is awake for it.
     */
    private void startGCMPopService(Bundle extras, String pushPopupImageFilePath)
    {
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
        boolean bScreenOn = false;
        if (pm != null)
        {
            bScreenOn = pm.isScreenOn();
        }

        if (bScreenOn)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("ScreenOn  : ").append(pm.isScreenOn()).append("\n").append("don't show popup");

            net.zalvovan.Log.d("ZalvovanS.Push", buffer.toString());
        }
        else
        {
            // Wake lock
            AlarmWakeLock.wakeLock(getApplicationContext());

            Intent i = new Intent(getApplicationContext(), GCMPopupService.class);
            // Every extra from the push is forwarded, and isShowPopup true tells GCMPopupService
            // to show the popup rather than handle a notification tap.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.putExtras(extras);
            i.putExtra("isShowPopup",true);
            startService(i);
        }
    }

    /**
     * Fetches the popup image before showing the popup, with one retry. The bitmap itself is not
     * passed on, since GCMPopupService gets the path through the extras. If both attempts fail, no
     * popup is shown and nothing is logged.
     */
    private void startImagePushService(final Bundle extras, final String pushPopupImageFilePath)
    {
        final PushNetwork.GetBitmapListener retryGetBitmapListener = new PushNetwork.GetBitmapListener()
        {
            @Override
            public void onGet(int errorCode, Bitmap value)
            {
                if (errorCode == 0)
                    startGCMPopService(extras, pushPopupImageFilePath);
            }
        };

        PushNetwork.GetBitmapListener getBitmapListener = new PushNetwork.GetBitmapListener()
        {
            @Override
            public void onGet(int errorCode, Bitmap value)
            {
                if (errorCode == 0)
                    startGCMPopService(extras, pushPopupImageFilePath);
                else
                    PushNetwork.getBitmap(getApplicationContext(), pushPopupImageFilePath, retryGetBitmapListener);
            }
        };

        PushNetwork.getBitmap(getApplicationContext(), pushPopupImageFilePath, getBitmapListener);
    }

    /**
     * An empty or null popup image path skips the download and shows the popup at once.
     */
    private void startPushService(Bundle extras, String pushPopupImageFilePath)
    {
        if (!TextUtils.isEmpty(pushPopupImageFilePath))
            startImagePushService(extras, pushPopupImageFilePath);
        else
            startGCMPopService(extras, pushPopupImageFilePath);
    }

    /**
     * URL-decodes in UTF-8, so "Hello%20World" and "Hello+World" both become "Hello World". If
     * decoding throws, for example on a malformed escape such as "50%", the input is returned
     * unchanged.
     */
    private String decodeString(String origin)
    {
        String ret = new String();

        try
        {
            ret = URLDecoder.decode(origin, "UTF-8");
        }
        catch (Exception e)
        {
            ret = origin;
        }

        return ret;
    }

    /**
     * Forwards the raw push intent to an app-defined service, but only when the app holds the
     * permission built from its package name (package p gives p.permission.CUSTOM_PUSH_SERVICE).
     * The class name comes from the net.zalvovan.m.push.service meta-data. Any exception,
     * including missing meta-data or a failed startService, is printed and swallowed, so the
     * notification still goes out.
     */
    private void startUserPushService(Intent intent)
    {
        String packageName = getPackageName();
        String permission =  packageName + ".permission.CUSTOM_PUSH_SERVICE";

        boolean bGranted = Utils.checkPermission(getApplicationContext(), permission);

        if (bGranted)
        {
            net.zalvovan.Log.d("ZalvovanS.Push", packageName + ".permission.CUSTOM_PUSH_SERVICE is granted");

            try
            {
                ApplicationInfo info = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                String className = info.metaData.getString("net.zalvovan.m.push.service");
                if (TextUtils.isEmpty(className))
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("You are not setting meta-data\n");
                    buffer.append("please check your AndroidManifest.xml\n");
                    buffer.append("<meta-data\n");
                    buffer.append("android:name=\"net.zalvovan.m.push.service\"\n");
                    buffer.append("android:value=\"Your class name\" />\n");
                    net.zalvovan.Log.e("ZalvovanS.Push", buffer.toString());
                }
                else
                {
                    // The component is set on the original intent, so the custom service receives
                    // exactly the extras the push arrived with.
                    ComponentName comp = new ComponentName(getApplicationContext().getPackageName(),className);
                    startService(intent.setComponent(comp));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Quiet hours come from PushImpl, and a value of 0 in either the start or the end hour turns
     * the check off entirely.
     */
    private boolean isShowPush()
    {
        PushImpl impl = PushImpl.getInstance();
        int ignoreStartHour = impl.getIgnoreStartHour();
        int ignoreEndHour = impl.getIgnoreEndHour();
        if (ignoreStartHour != 0 && ignoreEndHour != 0)
        {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

            if (ignoreStartHour <= currentHour || ignoreEndHour >= currentHour)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append("Set ignore time").append("\n");
                buffer.append("ignoreStartHour : ").append(ignoreStartHour).append("\n");
                buffer.append("ignoreEndHour : ").append(ignoreEndHour).append("\n");
                buffer.append("currentHour : ").append(currentHour).append("\n");
                buffer.append("don't show popup");

                net.zalvovan.Log.d("ZalvovanS.Push", buffer.toString());

                return false;
            }
        }

        return true;
    }

    /**
     * Debug dump of every extra, one key per line, logged before any filtering so dropped messages
     * are visible too.
     */
    private void printPushLog(Bundle extras)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Push data : ").append(extras.toString());

        Set<String> key = extras.keySet();

        for (String k : key)
            buffer.append("\n").append(k).append(" : ").append(extras.get(k));

        net.zalvovan.Log.d("ZalvovanS.Push", buffer.toString());
    }

    /**
     * A message with no pushId counts as an in-game push. The method assumes the intent carries
     * extras.
     */
    public boolean isInGamePush(Intent intent)
    {
        String pushID = intent.getExtras().getString("pushId");

        return TextUtils.isEmpty(pushID);
    }

    /**
     * The main path for a received message. It drops messages with no extras, campaign messages,
     * messages whose numeric notificationID is disabled in local settings, and messages with an
     * empty alert. It then either schedules or cancels a reserved push, or shows the notification
     * and, if asked, the popup. Each early drop calls stopSelf.
     */
    private void startGCMIntentService(Intent intent)
    {
        Bundle extras = intent.getExtras();

        if (extras == null)
        {
            net.zalvovan.Log.e("GCMBaseIntentService", "Can not showing notification. extras is null");
            stopSelf();
            return;
        }

        printPushLog(extras);

        String campaignData = extras.getString("campaignData");

        // columbus push
        if (campaignData != null)
        {
            net.zalvovan.Log.w("GCMBaseIntentService", "Can not showing notification. cause of columbus push");
            stopSelf();
            return;
        }

        // The local-settings check applies only to an all-digit notificationID; a non-numeric one
        // passes through.
        String notificationID = extras.getString("notificationID");
        if (!TextUtils.isEmpty(notificationID))
        {
            if (TextUtils.isDigitsOnly(notificationID))
            {
                boolean isUse = PushImpl.isCanUseLocalNotification(getApplicationContext(), Integer.valueOf(notificationID));

                if (!isUse)
                {
                    StringBuffer infoLog = new StringBuffer();
                    infoLog.append("Can not showing notification. cause of setting.").append("\n");
                    infoLog.append("notificationId=").append(notificationID);
                    infoLog.append(", isUse=false");

                    net.zalvovan.Log.w("GCMBaseIntentService", infoLog.toString());
                    stopSelf();
                    return;
                }
            }
        }

        String alert = extras.getString("alert");

        if (TextUtils.isEmpty(alert))
        {
            net.zalvovan.Log.e("GCMBaseIntentService", "alert is null or empty");
            stopSelf();
            return;
        }

        String pushId = extras.getString("pushId");
        String reserveType = extras.getString("reserveType");
        String reservedDate = extras.getString("reservedDate");

        String title = extras.getString("title");
        String url = extras.getString("url");
        int csId = -1;
        long hId = -1;
        long sId = -1;
        // segmentInfo is an optional JSON object. Each missing field stays -1, and malformed JSON
        // leaves all three at -1. These values go only to the receive log.
        String segmentInfo = extras.getString("segmentInfo");
        if (!TextUtils.isEmpty(segmentInfo))
        {
            try
            {
                JSONObject object = new JSONObject(segmentInfo);
                csId = object.optInt("csId", -1);
                hId = object.optLong("hId", -1);
                sId = object.optLong("sId", -1);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Decoding happens after the empty-alert check, so an alert that decodes to an empty
        // string still continues.
        title = decodeString(title);
        alert = decodeString(alert);

        String sound = extras.getString("sound");
        String pushImageFilePath = extras.getString("pushImageFilePath");
        String popupType = extras.getString("popupType");
        String pushPopupImageFilePath = extras.getString("pushPopupImageFilePath");

        String soundPath = sound;
        if (!TextUtils.isEmpty(sound))
        {
            String defaultPath = "android.resource://" + getApplicationContext().getPackageName() + "/raw/";
            String[] splitStr = sound.split("\\.");
            soundPath = defaultPath + splitStr[0];

            int resId = Utils.getResourceId(getApplicationContext(), "raw", splitStr[0]);
            if (resId == 0)
            {
                net.zalvovan.Log.w("ZalvovanS.Push", "Sound file not setting. set default.");
                soundPath = "default";
            }
        }

        // A missing title falls back to the application's name.
        if (TextUtils.isEmpty(title))
            title = Utils.getApplicationName(getApplicationContext());

        if (alert == null)
            alert = "";

        // All three reservation fields present marks a reserved push. Instead of notifying now, it
        // builds a broadcast back to PushBroadcastReceiver flagged reservedPush, carrying the
        // already decoded title and alert.
        if (pushId != null && reserveType != null && reservedDate != null)
        {
            long selectedTime = Utils.getTime(reservedDate);

            Intent callIntent = new Intent(getApplicationContext(), PushBroadcastReceiver.class);
            callIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            callIntent.putExtra("reservedPush", true);
            callIntent.putExtra("title", title);
            callIntent.putExtra("alert", alert);
            // The alarm carries the original sound name, not the resolved soundPath, so the sound
            // is resolved again when the alarm fires.
            callIntent.putExtra("sound", sound);
            callIntent.putExtra("pushImageFilePath", pushImageFilePath);
            callIntent.putExtra("popupType", popupType);
            callIntent.putExtra("pushPopupImageFilePath", pushPopupImageFilePath);
            callIntent.putExtra("url", url);

            // The numeric pushId is the PendingIntent request code, which is what lets a later "D"
            // message for the same pushId find and cancel the alarm. Because Intent matching
            // ignores extras, the request code, action and target component decide the match. A
            // non-numeric pushId falls back to request code 0, so such reservations replace one
            // another.
            int pushIdInt = 0;

            try
            {
                pushIdInt = Integer.valueOf(pushId);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }

            PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), pushIdInt, callIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // "C" sets an exact wall-clock alarm that wakes the device at the time parsed from
            // reservedDate. "D" cancels a matching pending alarm. Any other type is only logged,
            // and nothing is scheduled.
            if (reserveType.equals("C"))
            {
                AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, selectedTime, sender);
            }
            else if (reserveType.equals("D"))
            {
                AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
                am.cancel(sender);
            }
            else
                net.zalvovan.Log.e("ZalvovanS.Push", "reserveType is wrong");
        }
        else
        {
            // Immediate pushes are checked against quiet hours first; suppressed ones stop the
            // service without logging receipt.
            boolean isShowPush = isShowPush();

            if (!isShowPush)
            {
                stopSelf();
                return;
            }

            // Notification ID example: with no worldId, an empty pushId and no notificationID the
            // ID is 0 + 20140626. A numeric notificationID replaces it outright. A numeric pushId
            // skips this block and keeps the worldId hash, or 0.
            int notiID = 0;

            String worldId = extras.getString("worldId");
            if (!TextUtils.isEmpty(worldId))
                notiID = worldId.hashCode();

            if (TextUtils.isEmpty(pushId) || !TextUtils.isDigitsOnly(pushId))
            {
                String customPushService = Utils.getMetaDataString(getApplicationContext(), KEY_CUSTOM_PUSH_SERVICE);
                boolean useNotify = Utils.getMetaDataBoolean(getApplicationContext(), KEY_CUSTOM_PUSH_NOTIFY);

                // 커스텀 푸시가 있는데 노티를 안써야 된다면!!
                if (!TextUtils.isEmpty(customPushService))
                {
                    net.zalvovan.Log.v("GCMBaseIntentService", "customPushService : " + customPushService);
                    // With a custom service configured and notify off, the method returns before
                    // logging receipt, starting the custom service or notifying. Unlike other
                    // early exits, it does not call stopSelf.
                    if (!useNotify)
                    {
                        net.zalvovan.Log.v("GCMBaseIntentService", "useNotify false. return");
                        return;
                    }
                }

                if (!TextUtils.isEmpty(notificationID) && TextUtils.isDigitsOnly(notificationID))
                {
                    int notiIDInt = Integer.valueOf(notificationID);
                    notiID = notiIDInt;
                }
                else
                    notiID += NOTIFICATION_ID;
            }

            // The receive log needs a pushId, so a missing one is reported as "0".
            if (TextUtils.isEmpty(pushId))
                pushId = String.valueOf(0);

            // Push type for the receive log. A popupType other than "none" gives 1 without a popup
            // image and 2 with one. Otherwise the result is 3 without a notification image and 4
            // with one.
            int pushType = 3;
            if (!TextUtils.isEmpty(popupType) && !popupType.equals("none"))
            {
                if (TextUtils.isEmpty(pushPopupImageFilePath))
                    pushType = 1;
                else
                    pushType = 2;
            }
            else
            {
                if (TextUtils.isEmpty(pushImageFilePath))
                    pushType = 3;
                else
                    pushType = 4;
            }

            ZalvovanLog.receivePush(pushId, pushType, csId, hId, sId);

            // Order matters: receipt is logged, the custom service gets the intent, the
            // notification is posted, then the popup is started. The popup and the image
            // notification are posted after their downloads finish.
            startUserPushService(intent);

            sendNotification(extras, title, alert, pushImageFilePath, soundPath, url, notiID);

            if (!TextUtils.isEmpty(popupType) && !popupType.equals("none"))
                startPushService(extras, pushPopupImageFilePath);
        }
    }

    /**
     * Builds the big-picture notification once its image has arrived. Tapping it starts
     * GCMPopupService with isShowPopup false and the notification ID, so that service can tell a
     * tap from a popup request.
     */
    private void notifiyImageNotification(Bundle extras, String title, String alert, Bitmap bitmap, String sound, int notiID)
    {
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(getApplicationContext(), GCMPopupService.class);
        intent.putExtras(extras);
        intent.putExtra("notificationID", notiID);
        intent.putExtra("isShowPopup", false);

        // The notification ID is reused as the request code, and FLAG_CANCEL_CURRENT drops any
        // earlier pending intent with that code, so an older notification in the same slot cannot
        // open with stale extras.
        PendingIntent pi = PendingIntent.getService(getApplicationContext(), notiID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // A drawable named push_icon wins, and without it the app icon is used.
        int smallIcon = Utils.getDrawableId(getApplicationContext(), "push_icon");
        if (smallIcon == 0)
            smallIcon = Utils.getIconResourceID(getApplicationContext());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(smallIcon)
                .setContentTitle(Html.fromHtml(title))
                .setContentText(Html.fromHtml(alert))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pi)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .setSummaryText(Html.fromHtml(alert))
                        .setBigContentTitle(Html.fromHtml(title)));

        // setDefaults replaces the earlier lights-and-vibrate flags. A null, empty or "default"
        // sound enables all defaults, including sound. "noSound" keeps lights and vibration only.
        // Any other value is played as a URI. Unlike the text path, the notification volume is not
        // checked here.
        if (TextUtils.isEmpty(sound))
            builder.setDefaults(Notification.DEFAULT_ALL);
        else if (sound.equals("default"))
            builder.setDefaults(Notification.DEFAULT_ALL);
        else if (!sound.equals("noSound"))
            builder.setSound(Uri.parse(sound));

        Notification notification = builder.build();

        mNotificationManager.notify(notiID, notification);
    }

    /**
     * Downloads the notification image, retrying once on a non-zero error code. If both attempts
     * fail, the notification is never shown and nothing is logged.
     */
    private void sendImageNotification(final Bundle extras, final String title, final String alert, final String imagePath, final String sound, final int notiID)
    {
        final PushNetwork.GetBitmapListener retryGetBitmapListener = new PushNetwork.GetBitmapListener()
        {
            @Override
            public void onGet(int errorCode, Bitmap value)
            {
                if (errorCode == 0)
                    notifiyImageNotification(extras, title, alert, value, sound, notiID);
            }
        };

        PushNetwork.GetBitmapListener getBitmapListener = new PushNetwork.GetBitmapListener()
        {
            @Override
            public void onGet(int errorCode, Bitmap value)
            {
                if (errorCode == 0)
                    notifiyImageNotification(extras, title, alert, value, sound, notiID);
                else
                    PushNetwork.getBitmap(getApplicationContext(), imagePath, retryGetBitmapListener);
            }
        };

        PushNetwork.getBitmap(getApplicationContext(), imagePath, getBitmapListener);
    }

    /**
     * Returns false only when the meta-data net.zalvovan.m.push.use.notificaiton holds the exact
     * string "false". Missing meta-data throws inside the try, and the method then returns true.
     */
    private boolean isSendNotification()
    {
        try
        {
            ApplicationInfo info = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            String useNotificaion = info.metaData.getString("net.zalvovan.m.push.use.notificaiton");

            if (!TextUtils.isEmpty(useNotificaion) && useNotificaion.equals("false"))
                return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Text-only notifications are built here. With an image path, the work moves to the download
     * path above, and the notification appears only after the image arrives.
     */
    private void sendNotification(Bundle extras, String title, String alert, String pushImageFilePath, String sound, String url, int notiID)
    {
        net.zalvovan.Log.d("GCMBaseIntentService", "sendNotification. notificationID : " + notiID);
        boolean isSend = isSendNotification();

        if (!isSend)
        {
            net.zalvovan.Log.d("GCMBaseIntentService", "Use Notification : false");
            return;
        }

        if (TextUtils.isEmpty(pushImageFilePath))
        {
            mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            Intent intent = new Intent(getApplicationContext(), GCMPopupService.class);
            intent.putExtras(extras);
            intent.putExtra("isShowPopup", false);
            intent.putExtra("notificationID", notiID);

            PendingIntent pi = PendingIntent.getService(getApplicationContext(), notiID, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            int smallIcon = Utils.getDrawableId(getApplicationContext(), "push_icon");
            if (smallIcon == 0)
                smallIcon = Utils.getIconResourceID(getApplicationContext());

            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(smallIcon)
                    .setContentTitle(Html.fromHtml(title))
                    .setContentText(Html.fromHtml(alert))
                    .setContentIntent(pi)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(Html.fromHtml(alert))
                            .setBigContentTitle(Html.fromHtml(title)));

            // Sound handling for text notifications matches the image path, except that nothing
            // sound-related is added while the notification stream volume is 0. In that case only
            // lights and vibration are kept.
            if (TextUtils.isEmpty(sound))
            {
                AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                if (volume != 0)
                    notiBuilder.setDefaults(Notification.DEFAULT_ALL);
            }
            else if (sound.equals("default"))
            {
                AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                if (volume != 0)
                    notiBuilder.setDefaults(Notification.DEFAULT_ALL);
            }
            else if (!sound.equals("noSound"))
            {
                AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

                if (volume != 0)
                    notiBuilder.setSound(Uri.parse(sound));
            }

            Notification notification = notiBuilder.build();
            mNotificationManager.notify(notiID, notification);
        }
        else
            sendImageNotification(extras, title, alert, pushImageFilePath, sound, notiID);
    }

    /**
     * A global setting in PushImpl gates every incoming message before any parsing; when it is
     * off, the message is logged and dropped.
     */
    @Override
    protected void onMessage(Context context, Intent intent)
    {
        net.zalvovan.Log.d("ZalvovanS.Push", "Push received");

        boolean isUse = PushImpl.isCanUseNotification(context);

        if (!isUse)
            net.zalvovan.Log.d("ZalvovanS.Push", "Can not excute setLocalNotification. cause of setting. notificationId=0, isUse=false");
        else
            startGCMIntentService(intent);
    }

    /**
     * Reports a registration failure to the pending initialize listener, if any, then swaps in the
     * default listener so the caller is told only once.
     */
    @Override
    protected void onError(Context context, String errorId)
    {
        net.zalvovan.Log.e("ZalvovanS.Push", "onError. errorId : " + errorId);

        PushImpl impl = PushImpl.getInstance();
        PushImpl.InitializeListener listener = impl.getInitializeListener();

        if (listener != null)
        {
            Result result = new Result(65538, "onRegistered error. errorId : " + errorId);
            listener.onInitialized(result);
            impl.setDefaultInitializeListener();
        }
    }

    /**
     * Stores the new registration ID before notifying the listener, so the listener can read it
     * from PushImpl. It then resets to the default listener.
     */
    @Override
    protected void onRegistered(Context context, String registrationId)
    {
        net.zalvovan.Log.d("ZalvovanS.Push", "onRegistered. registrationId : " + registrationId);

        PushImpl impl = PushImpl.getInstance();
        impl.setRegistrationId(registrationId);
        PushImpl.InitializeListener listener = impl.getInitializeListener();

        if (listener != null)
        {
            Result result = new Result(0, "Success");
            listener.onInitialized(result);
            impl.setDefaultInitializeListener();
        }
    }

    /**
     * Stores the ID passed in and reports unregistration to the pending listener with the same
     * error code as onError. The listener is then reset to the default.
     */
    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        net.zalvovan.Log.w("ZalvovanS.Push", "onUnregistered. registrationId : " + registrationId);

        PushImpl impl = PushImpl.getInstance();
        impl.setRegistrationId(registrationId);
        PushImpl.InitializeListener listener = impl.getInitializeListener();

        if (listener != null)
        {
            Result result = new Result(65538, "RegistrationId unregistered");
            listener.onInitialized(result);
            impl.setDefaultInitializeListener();
        }
    }

}
