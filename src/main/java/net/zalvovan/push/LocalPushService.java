/*
 * Posts a local status-bar notification whose text comes from the start intent's extras and which
 * opens the app when tapped. onStartCommand copies message, notificationId and soundFileName from
 * the extras into fields, checkRequiredParams validates them, and setNotification builds and posts
 * the notification and stops the service. The fields outlive a single command, so a key missing
 * from a later intent keeps its earlier value.
 */
package net.zalvovan.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import java.util.Set;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.util.Utils;

public class LocalPushService extends Service {

    private final String TAG = "LocalPushService";
    
    private String message;
    private int notificationId;
    private String soundFileName;
    
    /**
     * onStartCommand reads these extra keys, so callers must put their values under exactly these
     * names.
     */
    public final String KEY_MESSAGE = "message";
    public final String KEY_NOTIFICATION_ID = "notificationId";
    public final String KEY_SOUND_FILE_NAME = "soundFileName";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Nothing is posted when the app has no launchable activity. The whole start bundle is copied
     * into the launch intent, so the opened activity receives the same extras.
     */
    private void setNotification(Bundle bundle) {
        String packageName = getPackageName();
        Intent pushActivityIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if( null == pushActivityIntent ) {
            // 사용가능한 활성화가 없음.
            stopSelf();
        } else {
            // SINGLE_TOP 그리고 CLEAR_TOP 기존Activity 제거 
            pushActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pushActivityIntent.putExtras(bundle);
            
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            
            // notificationId doubles as the request code, so each id gets its own PendingIntent,
            // and FLAG_UPDATE_CURRENT swaps in the newest extras when an id is reused.
            PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), notificationId, pushActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            CharSequence title = getPackageManager().getApplicationLabel(getApplicationInfo());
            
            // A drawable named push_icon is preferred; without it the app's own icon is used.
            int iconResourceId = Utils.getDrawableId(getApplicationContext(), "push_icon");
            if( 0 == iconResourceId ) {
                iconResourceId = Utils.getIconResourceID(getApplicationContext());
            }

            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(iconResourceId)
                .setContentTitle(Html.fromHtml((String) title))
                .setContentText(Html.fromHtml(message))
                .setContentIntent(pending)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(Html.fromHtml(message)).setBigContentTitle(Html.fromHtml((String) title)));
            
            AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            int streamNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            Log.d(TAG, "streamNotificationVolume : " + streamNotificationVolume);
            
            if (streamNotificationVolume != 0){
                if ( false == TextUtils.isEmpty(soundFileName) ){
                    String pushSoundFirst = "android.resource://" + getApplicationContext().getPackageName() + "/raw/";
                    String[] soundFileArray = soundFileName.split("\\.");
                    String pushSoundSrc = pushSoundFirst + soundFileArray[0];
                    // Get Sound Resource
                    int pushSoundID = Utils.getResourceId(getApplicationContext(), "raw", soundFileArray[0]);
                    // When there is no file
                    if(0 == pushSoundID){
                        Log.d("ZalvovanS.Push", "Sound file not setting. set default.");
                        notiBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    }
                    else{
                    	notiBuilder.setSound(Uri.parse(pushSoundSrc));
                    }
                }
            } else {
                Log.d("ZalvovanS.Push", "streamNotificationVolume is 0. no sound.");
            }
            
            // Posting under an id that is already shown replaces that notification.
            notificationManager.notify(notificationId, notiBuilder.build());
            
            stopSelf();
        }
    }
    
    /**
     * Passes only with a non-empty message and a notificationId of 0 or more.
     */
    private boolean checkRequiredParams() {
        boolean isPass = true;
        
        if(TextUtils.isEmpty(message)) {
            isPass = false;
        }
        
        if(notificationId < 0) {
            isPass = false;
        }
        
        return isPass;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if(Configuration.getContext() == null){
    		android.util.Log.w(TAG, "Configuration.getContext is null");
    		Configuration.setContext(getApplicationContext());
        }
    	
        Log.v(TAG, "Local push start");
        
        Bundle bundle = (intent == null) ? null : intent.getExtras();
        if( null != bundle ) {
            Set<String> keys = bundle.keySet();
            for(String key : keys) {
                Object value = bundle.get(key);
                Log.d(TAG, "key : " + key + ", value : " + value);
            }
            
            if(bundle.containsKey(KEY_MESSAGE)) {
                message = bundle.getString(KEY_MESSAGE);
                Log.i(TAG, KEY_MESSAGE + " : " + message);
            }
            
            // If the key holds a non-int value, getInt returns -1 and the check fails. With no key
            // at all, the field keeps its earlier value, which is 0 on a fresh instance.
            if(bundle.containsKey(KEY_NOTIFICATION_ID)) {
                notificationId = bundle.getInt(KEY_NOTIFICATION_ID, -1);
                Log.i(TAG, KEY_NOTIFICATION_ID + " : " + notificationId);
            }
            
            if(bundle.containsKey(KEY_SOUND_FILE_NAME)) {
                soundFileName = bundle.getString(KEY_SOUND_FILE_NAME);
                Log.i(TAG, KEY_SOUND_FILE_NAME + " : " + soundFileName);
            }
        }
        
        boolean isPass = checkRequiredParams();
        if(false == isPass) {
            stopSelf();
        } else {
            setNotification(bundle);
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
}
