// Stand-in for the Facebook Android SDK 3.x AppLinkData (the real SDK is not available here).
// A deferred app link is the link of the ad the app was installed from; here the install came from no ad
// unless system property "facebook.deferredAppLink" names the link's target URI.
// The handler gets its answer on the main looper (null when there is no deferred link).
package com.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        String link = System.getProperty("facebook.deferredAppLink");
        final AppLinkData appLinkData = link == null ? null : new AppLinkData(Uri.parse(link));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(appLinkData);
            }
        });
    }
}
