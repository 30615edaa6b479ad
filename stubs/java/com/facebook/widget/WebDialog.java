// Stand-in for the Facebook Android SDK 3.x widget.WebDialog (the real SDK is not available here).
// The dialog is shown and the local account (local.LocalAccount) answers it at once: a requests dialog
// sends the request to all of the account's friends, a feed dialog posts the story. With system property
// "signin.cancel" set the user cancels it instead. The answer reaches the listener on the main looper.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import local.LocalAccount;

public class WebDialog extends Dialog {
    private static final String TAG = "FacebookWebDialog";
    private static final String ACTION_APPREQUESTS = "apprequests";
    private static final String ACTION_FEED = "feed";

    private static long lastObjectId = System.currentTimeMillis();

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener onCompleteListener;

    private WebDialog(Context context, String action, Bundle parameters, OnCompleteListener onCompleteListener) {
        super(context);
        this.action = action;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.onCompleteListener = onCompleteListener;
        setTitle(action);
    }

    @Override
    public void show() {
        super.show();
        Log.d(TAG, "dialog " + action + " " + parameters);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                dismiss();
                complete();
            }
        });
    }

    private void complete() {
        Bundle values = null;
        FacebookException error = null;
        if (LocalAccount.cancelled()) {
            error = new FacebookOperationCanceledException("User canceled the dialog.");
        } else {
            JSONObject account = LocalAccount.get();
            values = new Bundle();
            if (ACTION_APPREQUESTS.equals(action)) {
                JSONArray friends = account.optJSONArray("friends");
                if (friends != null && friends.length() > 0) {
                    values.putString("request", Long.toString(nextObjectId()));
                    for (int i = 0; i < friends.length(); i++) {
                        values.putString("to[" + i + "]", friends.optJSONObject(i).optString("id"));
                    }
                }
            } else if (ACTION_FEED.equals(action)) {
                values.putString("post_id", account.optString("id") + "_" + nextObjectId());
            }
            Log.d(TAG, "dialog " + action + " answered " + values);
        }
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(values, error);
        }
    }

    private static synchronized long nextObjectId() {
        return ++lastObjectId;
    }

    public static class BuilderBase {
        private final Context context;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        BuilderBase(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.action = action;
            this.parameters = parameters;
        }

        public BuilderBase setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, action, parameters, listener);
        }
    }

    public static class RequestsDialogBuilder extends BuilderBase {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, ACTION_APPREQUESTS, parameters);
        }
    }

    public static class FeedDialogBuilder extends BuilderBase {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, ACTION_FEED, parameters);
        }
    }
}
