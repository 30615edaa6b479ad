// Stand-in for the Facebook Android SDK 3.x RequestBatch (the real SDK is not available here):
// runs its stand-in Requests in order and hands each answer to its callback on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
    private final List<Request> requests = new ArrayList<Request>();
    private int timeoutInMilliseconds;

    public RequestBatch() {
    }

    /** The answers are local and come at once, well within any timeout. */
    public void setTimeout(int timeoutInMilliseconds) {
        this.timeoutInMilliseconds = timeoutInMilliseconds;
    }

    public boolean add(Request request) {
        return requests.add(request);
    }

    public void executeAsync() {
        final List<Request> batch = new ArrayList<Request>(requests);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (Request request : batch) {
                    Response response = request.execute();
                    if (request.getCallback() != null) {
                        request.getCallback().onCompleted(response);
                    }
                }
            }
        });
    }
}
