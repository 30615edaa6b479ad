// Stand-in for the Facebook Android SDK 3.x Request (the real SDK is not available here).
// Graph requests are answered from the local account of local.LocalAccount instead of graph.facebook.com:
// GET /me, /me/ids_for_business, /me/friends, /me/apprequests (the account file's optional "apprequests"
// array, entries {"id", "from": {"id", "name"}}), POST /me/photos and /me/feed (need publish_actions),
// DELETE /{app request id}. Anything else gets a Graph error.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import local.LocalAccount;

public class Request {
    private static final String TAG = "FacebookRequest";

    /** App requests the user has deleted. */
    private static final Set<String> deletedRequestIds = new HashSet<String>();
    private static long lastObjectId = System.currentTimeMillis();

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    Callback getCallback() {
        return callback;
    }

    /** Answers the request from the local account. */
    Response execute() {
        if (session == null || !session.isOpened()) {
            return error(2500, "An active access token must be used to query information about the current user.");
        }
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            JSONObject account = LocalAccount.get();
            if (HttpMethod.GET == httpMethod && "me".equals(path)) {
                return answer(me(account));
            } else if (HttpMethod.GET == httpMethod && "me/ids_for_business".equals(path)) {
                return answer(idsForBusiness(account));
            } else if (HttpMethod.GET == httpMethod && "me/friends".equals(path)) {
                return answer(friends(account));
            } else if (HttpMethod.GET == httpMethod && "me/apprequests".equals(path)) {
                return answer(appRequests(account));
            } else if (HttpMethod.POST == httpMethod && ("me/photos".equals(path) || "me/feed".equals(path))) {
                return post(account, path);
            } else if (HttpMethod.DELETE == httpMethod && path.length() > 0 && path.indexOf('/') < 0) {
                return delete(account, path);
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return error(2500, "Unknown path components: /" + path);
    }

    private JSONObject me(JSONObject account) throws JSONException {
        JSONObject me = new JSONObject();
        me.put("id", account.optString("id"));
        me.put("name", account.optString("name"));
        if (session.getPermissions().contains("email") && account.has("email")) {
            me.put("email", account.optString("email"));
        }
        String gender = account.optString("gender");
        if ("M".equalsIgnoreCase(gender)) {
            me.put("gender", "male");
        } else if ("F".equalsIgnoreCase(gender)) {
            me.put("gender", "female");
        }
        return me;
    }

    private JSONObject idsForBusiness(JSONObject account) throws JSONException {
        JSONObject app = new JSONObject();
        app.put("id", session.getApplicationId());
        JSONObject entry = new JSONObject();
        entry.put("id", account.optString("id"));
        entry.put("app", app);
        JSONArray data = new JSONArray();
        data.put(entry);
        JSONObject result = new JSONObject();
        result.put("data", data);
        return result;
    }

    private JSONObject friends(JSONObject account) throws JSONException {
        JSONArray data = new JSONArray();
        JSONArray friends = account.optJSONArray("friends");
        int limit = Integer.MAX_VALUE;
        String limitParameter = parameters.getString("limit");
        if (limitParameter != null) {
            limit = Integer.parseInt(limitParameter);
        }
        int total = 0;
        if (friends != null && session.getPermissions().contains("user_friends")) {
            total = friends.length();
            for (int i = 0; i < friends.length() && data.length() < limit; i++) {
                JSONObject friend = friends.getJSONObject(i);
                JSONObject item = new JSONObject();
                item.put("id", friend.optString("id"));
                item.put("name", friend.optString("name"));
                data.put(item);
            }
        }
        JSONObject summary = new JSONObject();
        summary.put("total_count", total);
        JSONObject result = new JSONObject();
        result.put("data", data);
        result.put("summary", summary);
        return result;
    }

    private JSONObject appRequests(JSONObject account) throws JSONException {
        JSONObject to = new JSONObject();
        to.put("id", account.optString("id"));
        to.put("name", account.optString("name"));
        JSONArray data = new JSONArray();
        JSONArray requests = account.optJSONArray("apprequests");
        if (requests != null) {
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = new JSONObject(requests.getJSONObject(i).toString());
                synchronized (deletedRequestIds) {
                    if (deletedRequestIds.contains(request.optString("id"))) {
                        continue;
                    }
                }
                request.put("to", to);
                data.put(request);
            }
        }
        JSONObject result = new JSONObject();
        result.put("data", data);
        return result;
    }

    private Response post(JSONObject account, String path) throws JSONException {
        if (!session.getPermissions().contains("publish_actions")) {
            return error(200, "(#200) The user hasn't authorized the application to perform this action");
        }
        JSONObject result = new JSONObject();
        String objectId = Long.toString(nextObjectId());
        if ("me/photos".equals(path)) {
            byte[] picture = parameters.getByteArray("picture");
            if (picture == null || picture.length == 0) {
                return error(324, "(#324) Requires upload file");
            }
            result.put("id", objectId);
            result.put("post_id", account.optString("id") + "_" + nextObjectId());
            Log.d(TAG, "photo posted " + objectId + " (" + picture.length + " bytes) message: " + parameters.getString("message"));
        } else {
            if (parameters.getString("message") == null && parameters.getString("link") == null) {
                return error(100, "(#100) Missing message or attachment");
            }
            result.put("id", account.optString("id") + "_" + objectId);
            Log.d(TAG, "feed posted " + result.optString("id") + " message: " + parameters.getString("message"));
        }
        return answer(result);
    }

    private Response delete(JSONObject account, String id) throws JSONException {
        JSONArray requests = account.optJSONArray("apprequests");
        if (requests != null) {
            for (int i = 0; i < requests.length(); i++) {
                if (id.equals(requests.getJSONObject(i).optString("id"))) {
                    synchronized (deletedRequestIds) {
                        if (deletedRequestIds.add(id)) {
                            Log.d(TAG, "app request deleted " + id);
                            JSONObject result = new JSONObject();
                            result.put("success", true);
                            return answer(result);
                        }
                    }
                }
            }
        }
        return error(100, "(#100) Unsupported delete request: " + id);
    }

    private static synchronized long nextObjectId() {
        return ++lastObjectId;
    }

    private Response answer(JSONObject jsonObject) {
        return new Response(this, new GraphObject(jsonObject), null);
    }

    private Response error(int code, String message) {
        return new Response(this, null, new FacebookRequestError(code, message));
    }

    @Override
    public String toString() {
        return "{Request: graphPath: " + graphPath + ", httpMethod: " + httpMethod + ", parameters: " + parameters + "}";
    }
}
