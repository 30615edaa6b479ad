package net.zalvovan.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * Turns the screen on while a push popup is shown (wakeLock from GCMIntentService,
 * releaseWakeLock from GCMPopupService once the popup is up).
 */
public class AlarmWakeLock {
    private static final String TAG = "AlarmWakeLock";
    private static final long WAKE_LOCK_TIMEOUT_MS = 10 * 1000;

    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static synchronized void wakeLock(Context context) {
        releaseWakeLock();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "ZalvovanS:AlarmWakeLock");
        wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        Log.v(TAG, "wakeLock acquired");
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                Log.v(TAG, "wakeLock released");
            }
            wakeLock = null;
        }
    }
}
