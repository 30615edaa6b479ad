package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.GooglePlus;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding one GoogleApiClient and at most one pending sign-in callback.
 */
public class GooglePlusImpl {
    private static final String TAG = GooglePlusImpl.class.getName();

    private static final String PREF_NAME = "channel.googleplus";
    /**
     * Set only after a full sign-in succeeds and removed by signOut. Auto sign-in is attempted
     * only while it is set.
     */
    private static final String PREF_KEY_SIGNED_IN = "signedIn";

    private static final String META_DATA_APP_ID = "com.google.android.gms.games.APP_ID";
    private static final String META_DATA_CLIENT_ID = "google.client.id";
    private static final String META_DATA_CLIENT_SECRET = "google.client.secret";

    public interface SignInCallback {
        void onSignIn(Result result, String userKey, String accessToken);
    }

    public interface SignOutListener {
        void onSignOut(Result result);
    }

    private GoogleApiClient googleApiClient;
    private Bundle connectionHint;
    private SignInCallback signInCallback;

    private GooglePlusImpl() {
    }

    /**
     * The holder class is initialised only on the first getInstance call. Class initialisation
     * runs once, so every thread gets the same instance.
     */
    private static class GooglePlusImplHolder {
        static final GooglePlusImpl instance = new GooglePlusImpl();
    }

    public static GooglePlusImpl getInstance() {
        return GooglePlusImplHolder.instance;
    }

    public String getClientID(Context context) {
        return Utils.getMetaDataString(context, META_DATA_CLIENT_ID);
    }

    public String getClientSecret(Context context) {
        return Utils.getMetaDataString(context, META_DATA_CLIENT_SECRET);
    }

    public String getAppID(Context context) {
        return Utils.getMetaDataString(context, META_DATA_APP_ID);
    }

    public Bundle getConnectionHint() {
        return connectionHint;
    }

    public GoogleApiClient getGooglePlusClient() {
        return googleApiClient;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The callback is cleared before it is invoked, so each sign-in is answered at most once. A
     * signIn started from inside the callback stores a new callback that is not wiped. Later
     * results with nothing pending only log a warning.
     */
    private void responseSignIn(Result result, String userKey, String accessToken) {
        SignInCallback callback = signInCallback;
        signInCallback = null;

        if (callback == null) {
            Log.w(TAG, "signInCallback is null");
        } else {
            callback.onSignIn(result, userKey, accessToken);
        }
    }

    /**
     * The client is connected: the current player's ID is the user key and a server auth code is the token.
     */
    private void onConnected(final Context context) {
        Player player = Games.Players.getCurrentPlayer(googleApiClient);

        if (player == null) {
            responseSignIn(new Result(65538, "GooglePlus current player is null"), null, null);
            return;
        }

        final String userKey = player.getPlayerId();
        // The auth code arrives asynchronously. userKey is captured now, so it reflects the player
        // at connect time.
        Games.getGamesServerAuthCode(googleApiClient, getClientID(context)).setResultCallback(
                new ResultCallback<Games.GetServerAuthCodeResult>() {
                    @Override
                    public void onResult(Games.GetServerAuthCodeResult result) {
                        if (result.getStatus().isSuccess()) {
                            Log.d(TAG, "GooglePlus signIn success. userKey : " + userKey);
                            // commit writes synchronously, so the flag is on disk before the
                            // caller hears of success.
                            getPreferences(context).edit().putBoolean(PREF_KEY_SIGNED_IN, true).commit();
                            responseSignIn(new Result(0, "Success"), userKey, result.getCode());
                        } else {
                            Result nmResult = new Result(65538, "Fail to get GooglePlus auth code. statusCode : " + result.getStatus().getStatusCode());
                            responseSignIn(nmResult, null, null);
                        }
                    }
                });
    }

    public void signIn(final Activity activity, final boolean isAuto, final SignInCallback callback) {
        Log.v(TAG, "signIn isAuto : " + isAuto);

        // These early failures answer the given callback directly on the caller's thread and leave
        // any pending signInCallback untouched.
        if (!Utils.checkSDK(Channel.GooglePlus)) {
            if (callback != null) {
                callback.onSignIn(new Result(196611, "GooglePlus SDK not found"), null, null);
            }
            return;
        }

        final Context context = activity.getApplicationContext();

        // Auto sign-in fails fast, without any UI, unless an earlier sign-in succeeded and was not
        // signed out.
        if (isAuto && !getPreferences(context).getBoolean(PREF_KEY_SIGNED_IN, false)) {
            if (callback != null) {
                callback.onSignIn(new Result(131074, "GooglePlus is not signed in"), null, null);
            }
            return;
        }

        // Replaces any pending callback. A sign-in still in flight will then answer this caller
        // instead of its own.
        signInCallback = callback;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The client is built only once. Its listeners keep the activity and context of
                // the first signIn, so resolution screens always start from that first activity.
                if (googleApiClient == null) {
                    googleApiClient = new GoogleApiClient.Builder(context)
                            .addApi(Games.API)
                            .addScope(Games.SCOPE_GAMES)
                            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected(Bundle hint) {
                                    Log.d(TAG, "GoogleApiClient onConnected");
                                    connectionHint = hint;
                                    GooglePlusImpl.this.onConnected(context);
                                }

                                @Override
                                public void onConnectionSuspended(int cause) {
                                    // Only logged. The pending callback stays set until a
                                    // reconnect reaches onConnected or a failure is reported.
                                    Log.d(TAG, "GoogleApiClient onConnectionSuspended : " + cause);
                                }
                            })
                            .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult connectionResult) {
                                    Log.d(TAG, "GoogleApiClient onConnectionFailed : " + connectionResult.getErrorCode());
                                    // The resolution screen's result must be forwarded to
                                    // onActivityResult to continue. If the intent cannot be sent,
                                    // connecting is simply retried.
                                    if (connectionResult.hasResolution()) {
                                        try {
                                            connectionResult.startResolutionForResult(activity, 20140709);
                                        } catch (IntentSender.SendIntentException e) {
                                            googleApiClient.connect();
                                        }
                                    } else {
                                        responseSignIn(new Result(65538, "GooglePlus connection failed. errorCode : " + connectionResult.getErrorCode()), null, null);
                                    }
                                }
                            }).build();
                }

                // Already connected: the connect step is skipped and the code goes straight to
                // fetching the auth code.
                if (googleApiClient.isConnected()) {
                    onConnected(context);
                } else {
                    googleApiClient.connect();
                }
            }
        });
    }

    /**
     * Always reports success. It disconnects only when connected, and clears the flag so later
     * auto sign-ins fail fast.
     */
    public void signOut(SignOutListener listener) {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }

        Context context = SessionImpl.getInstance().getApplicationContext();
        getPreferences(context).edit().remove(PREF_KEY_SIGNED_IN).commit();

        Log.d(TAG, "GooglePlus signOut success");

        if (listener != null) {
            listener.onSignOut(new Result(0, "Success"));
        }
    }

    /**
     * Result of the sign-in resolution screen (request code 20140709)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked. The caller must forward only the result of the sign-in
        // resolution started above.
        Log.v(TAG, "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);

        if (Activity.RESULT_OK == resultCode) {
            // Reconnecting leads to onConnected, which answers the pending callback. If the client
            // is already connected or is null, nothing answers here.
            if (googleApiClient != null && !googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
        } else if (Activity.RESULT_CANCELED == resultCode) {
            responseSignIn(new Result(131073, "User canceled GooglePlus signIn"), null, null);
        } else {
            responseSignIn(new Result(65537, "GooglePlus signIn resultCode : " + resultCode), null, null);
        }
    }

    /**
     * Answers synchronously. The listener must be non-null, and failures still pass an empty
     * profile rather than null.
     */
    public void requestMyProfile(Context context, GooglePlus.RequestMyProfileListener listener) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            Log.i(TAG, "GooglePlus is not logined");
            listener.onReceived(new Result(196609, "GooglePlus is not logined"), new GooglePlus.GooglePlusProfile());
            return;
        }

        Player player = Games.Players.getCurrentPlayer(googleApiClient);
        if (player == null) {
            listener.onReceived(new Result(65538, "GooglePlus current player is null"), new GooglePlus.GooglePlusProfile());
            return;
        }

        GooglePlus.GooglePlusProfile profile = new GooglePlus.GooglePlusProfile(player);
        // Stamped with the session's own player ID, not a value from the Games profile.
        profile.setPlayerID(SessionImpl.getInstance().getPlayerID());

        ZalvovanLog.getMyProfile(Channel.GooglePlus);
        listener.onReceived(new Result(0, "Success"), profile);
    }

    /**
     * The listener must be non-null. Every failure passes two empty lists, never null.
     */
    public void requestFriends(final Context context, final GooglePlus.RequestFriendsListener listener) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            Log.i(TAG, "GooglePlus is not logined");
            listener.onReceived(new Result(196609, "GooglePlus is not logined"),
                    new ArrayList<GooglePlus.GooglePlusProfile>(), new ArrayList<GooglePlus.GooglePlusProfile>());
            return;
        }

        Games.Players.loadConnectedPlayers(googleApiClient, false).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
            @Override
            public void onResult(Players.LoadPlayersResult result) {
                if (!result.getStatus().isSuccess()) {
                    listener.onReceived(new Result(65538, "Fail to load GooglePlus friends. statusCode : " + result.getStatus().getStatusCode()),
                            new ArrayList<GooglePlus.GooglePlusProfile>(), new ArrayList<GooglePlus.GooglePlusProfile>());
                    return;
                }

                // Keyed by Google+ ID, so a repeated ID keeps the last profile seen.
                Map<String, GooglePlus.GooglePlusProfile> profileMap = new HashMap<String, GooglePlus.GooglePlusProfile>();
                PlayerBuffer players = result.getPlayers();
                for (int i = 0; i < players.getCount(); i++) {
                    GooglePlus.GooglePlusProfile profile = new GooglePlus.GooglePlusProfile(players.get(i));
                    profileMap.put(profile.getGooglePlusID(), profile);
                }

                // With no friends the auth server is never contacted; success is reported with
                // both lists empty.
                if (profileMap.size() == 0) {
                    ZalvovanLog.getBuddyList(0, 0, Channel.GooglePlus);
                    listener.onReceived(new Result(0, "Success"),
                            new ArrayList<GooglePlus.GooglePlusProfile>(), new ArrayList<GooglePlus.GooglePlusProfile>());
                } else {
                    requestProfiles(context, profileMap, listener);
                }
            }
        });
    }

    /**
     * Asks the auth server which friends play the game: those get their player ID and go to the app buddy list.
     */
    private void requestProfiles(Context context, final Map<String, GooglePlus.GooglePlusProfile> profileMap,
            final GooglePlus.RequestFriendsListener listener) {
        // Session values are read at call time. A sign-out or token change after this point does
        // not affect the request already sent.
        SessionImpl sessionImpl = SessionImpl.getInstance();

        String url = sessionImpl.getUrl("authUrl");
        String deviceKey = sessionImpl.getDeviceKey();
        String playerID = sessionImpl.getPlayerID();
        String channelCode = Channel.GooglePlus.getChannelCode();
        String gameCode = Configuration.getGameCode();
        String gameToken = sessionImpl.getGameToken();

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                List<GooglePlus.GooglePlusProfile> appBuddyList = new ArrayList<GooglePlus.GooglePlusProfile>();
                List<GooglePlus.GooglePlusProfile> buddyList = new ArrayList<GooglePlus.GooglePlusProfile>();

                // Transport-level failures pass the HTTP result through unchanged.
                if (!result.isSuccess()) {
                    listener.onReceived(result, appBuddyList, buddyList);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing resultCode becomes -1 and fails the 200 check. A missing
                    // resultMessage throws and is reported as a parse error.
                    int resultCode = jsonObject.optInt("resultCode", -1);
                    String resultMessage = jsonObject.getString("resultMessage");

                    if (200 == resultCode) {
                        JSONObject resultJsonObject = jsonObject.getJSONObject("resultData");
                        Log.i(TAG, "player count : " + resultJsonObject.optInt("count", -1));

                        JSONArray playersJsonArray = resultJsonObject.getJSONArray("players");
                        Map<String, String> playerIDs = new HashMap<String, String>();
                        for (int i = 0; i < playersJsonArray.length(); i++) {
                            JSONObject playerJsonObject = playersJsonArray.getJSONObject(i);
                            String friendPlayerID = playerJsonObject.optString("playerId");
                            String googlePlusID = playerJsonObject.optString(Channel.GooglePlus.getIdKey());

                            // Entries missing either ID are dropped. A repeated Google+ ID keeps
                            // the last player ID.
                            if (!TextUtils.isEmpty(friendPlayerID) && !TextUtils.isEmpty(googlePlusID)) {
                                playerIDs.put(googlePlusID, friendPlayerID);
                            }
                        }

                        // Each friend lands in exactly one list. For example, 3 friends with 1
                        // matched by the server give 1 app buddy and 2 buddies.
                        for (String key : profileMap.keySet()) {
                            GooglePlus.GooglePlusProfile profile = profileMap.get(key);
                            if (playerIDs.containsKey(key)) {
                                profile.setPlayerID(playerIDs.get(key));
                                appBuddyList.add(profile);
                            } else {
                                buddyList.add(profile);
                            }
                        }

                        ZalvovanLog.getBuddyList(appBuddyList.size(), buddyList.size(), Channel.GooglePlus);
                        listener.onReceived(new Result(0, "Success"), appBuddyList, buddyList);
                    } else {
                        Result nmResult = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        listener.onReceived(nmResult, appBuddyList, buddyList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Every call that can throw comes before the lists are filled, so both lists
                    // are empty here.
                    listener.onReceived(new Result(196613, e.getMessage()), appBuddyList, buddyList);
                }
            }
        };

        // The order follows HashMap iteration, so it is not stable between calls.
        List<String> idList = new ArrayList<String>(profileMap.keySet());
        SessionNetwork.profiles(context, url, deviceKey, playerID, channelCode, gameCode, idList, gameToken, httpAsyncTaskListener);
    }
}
