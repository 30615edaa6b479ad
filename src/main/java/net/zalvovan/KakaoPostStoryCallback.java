/*
 * Wraps a caller's post-story listener: onPost writes the result text to the debug log and the API
 * trace. If a listener was given, it then hands the same result to that listener on the activity's
 * UI thread; with a null listener only the logging happens.
 */
package net.zalvovan;

import android.app.Activity;

class KakaoPostStoryCallback implements Kakao.PostStoryListener {
    private final Activity activity;
    private final Kakao.PostStoryListener listener;

    KakaoPostStoryCallback(Kakao.PostStoryListener postStoryListener, Activity activity) {
        this.listener = postStoryListener;
        this.activity = activity;
    }

    public void onPost(final Result result) {
        String returnValue = result.toString();
        Log.d("Kakao", "postStory_callback " + returnValue);
        Log.APICallback("void Kakao.postStory()", returnValue);
        if (this.listener != null) {
            // deliver the result to the caller on the UI thread
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onPost(result);
                }
            });
        }
    }
}
