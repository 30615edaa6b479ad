/*
 * Wraps a caller's unregister listener: onUnregister writes the result text to the debug log and
 * the API trace, then passes the result to the listener on the activity's UI thread. A null
 * listener means the result is only logged.
 */
package net.zalvovan;

import android.app.Activity;

class KakaoUnregisterCallback implements Kakao.UnregisterListener {
    private final Activity activity;
    private final Kakao.UnregisterListener listener;

    KakaoUnregisterCallback(Kakao.UnregisterListener unregisterListener, Activity activity) {
        this.listener = unregisterListener;
        this.activity = activity;
    }

    /**
     * result is final so the anonymous Runnable below can capture it after this method returns.
     */
    public void onUnregister(final Result result) {
        String returnValue = result.toString();
        Log.d("Kakao", "unregister_callback " + returnValue);
        Log.APICallback("void Kakao.unregister()", returnValue);
        if (this.listener != null) {
            // deliver the result to the caller on the UI thread
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onUnregister(result);
                }
            });
        }
    }
}
