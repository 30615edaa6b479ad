// Stand-in for the Kakao SDK's com.kakao.api.KakaoResponseHandler (the real SDK is not available here):
// receives the answer of a stand-in Kakao call on the main looper.
package com.kakao.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public abstract class KakaoResponseHandler {
    public KakaoResponseHandler(Context context) {
    }

    protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);

    void deliverComplete(final JSONObject result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onComplete(200, 0, result);
            }
        });
    }

    void deliverError(final int httpStatus, final int kakaoStatus, final JSONObject result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onError(httpStatus, kakaoStatus, result);
            }
        });
    }
}
