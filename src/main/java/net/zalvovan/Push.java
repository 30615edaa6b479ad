/*
 * Exposes static entry points for sending remote pushes, turning push reception on or off, reading
 * and writing the notice, game and night-notice allow settings (globally and per world), and
 * scheduling or cancelling local notifications. Each public method logs its call, reads the shared
 * activity and, where needed, the game token from the SessionImpl singleton, and checks its
 * arguments in a fixed order. On the first failed check it builds a Result and reports it without
 * calling PushImpl. Calls that pass hand the application context, their arguments and a wrapping
 * callback to the PushImpl singleton, which reports back later; local notification calls return
 * their outcome directly. UsePush, WorldAllowPushNotification and the AllowPushNotification states
 * carry settings between callers, PushImpl and the listener interfaces.
 */
package net.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.impl.SessionImpl;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.util.Utils;

import org.json.JSONObject;

/**
 * Push
 * Push notifications, local notifications and the settings for which pushes are allowed.
 */
public class Push
{
    /** Log Tag */
    final static String TAG = Push.class.getName();

    /** notificationID reserved for notice push */
    private static int NOTICE_PUSH = 0;

    /**
     * Three-state setting used by the notice, game and night-notice allow calls. When no session
     * activity exists, getAllowPushNotification reports OFF for all three values, not NONE.
     */
    public static enum AllowPushNotification {
        /** Push settings information does not exist on the server */
        NONE,
        /** Push is allowed */
        ON,
        /** Push are not allowed */
        OFF
    }

    /**
     * Whether the push with the given notificationID is in use.
     */
    public static class UsePush
    {
        /**
         * The no-arg constructor leaves this at 0, the same value the ID checks elsewhere in this
         * class reject. UsePush itself performs no range check.
         */
        private int notificationID = 0;
        /**
         * Starts as true, so a UsePush built with the no-arg constructor reports the push as in
         * use until setUse(false) is called.
         */
        private boolean isUse      = true;

        /**
         * constructor
         */
        public UsePush()
        {
        }

        /**
         * constructor
         *
         * @param notificationID
         * @param isUse
         */
        public UsePush(int notificationID, boolean isUse)
        {
            // Both values are stored exactly as given, with no validation, so 0 or a negative ID
            // is accepted here.
            this.notificationID = notificationID;
            this.isUse = isUse;
        }

        /**
         * If notificationID is specified by the push indicating
         * If it is used
         *
         * @return true: use, false: not in use
         */
        public boolean isUse()
        {
            return isUse;
        }

        /**
         * Use by specifying the notificationID
         *
         * @param isUse true: use, false: not use
         */
        public void setUse(boolean isUse)
        {
            this.isUse = isUse;
        }

        /**
         * Get notificationID for push to use
         *
         * @return notificationID
         */
        public int getNotificationID()
        {
            return notificationID;
        }

        /**
         * Push to specify the notificationID in use
         *
         * @param notificationID
         */
        public void setNotificationID(int notificationID)
        {
            this.notificationID = notificationID;
        }

        /**
         * UsePush has the object value is converted into a string.
         *
         * @return UsePush string value.
         */
        @Override
        public String toString()
        {
            // Builds a fixed-format debug string; for example, ID 3 in use gives
            // "UsePush{notificationID=3, isUse=true}".
            StringBuffer buffer = new StringBuffer();
            buffer.append("UsePush{");
            buffer.append("notificationID=");
            buffer.append(notificationID);
            buffer.append(", isUse=");
            buffer.append(isUse);
            buffer.append("}");
            return buffer.toString();
        }
    }

    /**
     * Pairs a world ID with its three allow settings. A list of these is what
     * setWorldsAllowPushNotification passes to PushImpl and what
     * GetWorldsAllowPushNotificationListener receives.
     */
    public static class WorldAllowPushNotification {
        private String worldID;
        private AllowPushNotification notice;
        private AllowPushNotification game;
        private AllowPushNotification nightNotice;

        /**
         * Stores all four values without null checks. toString later depends on the three settings
         * being non-null.
         */
        public WorldAllowPushNotification(String worldID, AllowPushNotification notice, AllowPushNotification game, AllowPushNotification nightNotice) {
            this.worldID = worldID;
            this.notice = notice;
            this.game = game;
            this.nightNotice = nightNotice;
        }

        public String getWorldID() {
            return worldID;
        }

        public void setWorldID(String worldID) {
            this.worldID = worldID;
        }

        public AllowPushNotification getNotice() {
            return notice;
        }

        public void setNotice(AllowPushNotification notice) {
            this.notice = notice;
        }

        public AllowPushNotification getGame() {
            return game;
        }

        public void setGame(AllowPushNotification game) {
            this.game = game;
        }

        public AllowPushNotification getNightNotice() {
            return nightNotice;
        }

        public void setNightNotice(AllowPushNotification nightNotice) {
            this.nightNotice = nightNotice;
        }

        @Override
        public String toString() {
            // Calls name() on each of the three settings, so all three must be non-null here or a
            // NullPointerException is thrown. worldID may be null and is appended as "null".
            // Example: ("w1", ON, OFF, NONE) gives "WorldAllowPushNotification{worldID=w1,
            // notice=ON, game=OFF, nightNotice=NONE}".
            StringBuffer buffer = new StringBuffer();
            buffer.append("WorldAllowPushNotification{");
            buffer.append("worldID=");
            buffer.append(worldID);
            buffer.append(", notice=");
            buffer.append(notice.name());
            buffer.append(", game=");
            buffer.append(game.name());
            buffer.append(", nightNotice=");
            buffer.append(nightNotice.name());
            buffer.append("}");
            return buffer.toString();
        }
    }

    // CallBack
    /**
     * SendPushNotification notification callback
     *
     * @see {@link net.zalvovan.Push}
     */
    public static interface SendPushNotificationListener
    {
        /**
         * SendPushNotification notification callback method
         *
         * @param result <code>Result</code>
         */
        public void onSend(Result result);
    }

    /**
     * SetUsePushNotification callback
     *
     * @see {@link net.zalvovan.Push}
     */
    public static interface SetUsePushNotificationListener
    {
        /**
         * Receives the outcome of either setUsePushNotification overload. On the rejection paths,
         * the Result carries code 196610, or 196609 when the game token is missing.
         */
        public void onSet(Result result);
    }

    /**
     * GetUsePushNotification callback
     *
     * @see {@link net.zalvovan.Push}
     */
    public static interface GetUsePushNotificationListener
    {
        /**
         * isUse is false on every rejection path shown, and whenever the server result is
         * unsuccessful. A true value only comes from a successful read whose PushAllowFlag is 0.
         */
        public void onGet(Result result, boolean isUse);
    }

    /**
     * GetUsePushNotificationList Whether to use a push list callback
     *
     * @see {@link net.zalvovan.Push}
     */
    public static interface GetUsePushNotificationListListener
    {
        /**
         * When no session activity exists, usePushList is an empty list, not null. Otherwise the
         * contents come from PushImpl through the wrapping callback.
         */
        public void onGet(Result result, List<UsePush> usePushList);
    }

    // Method
    /**
     * Send a push notification to the players in the list.
     *
     * @param message To send a message
     * @param playerIDList To receive the list of people
     * @param listener callback
     */
    public static void sendPushNotification(final String message, final List<String> playerIDList, final SendPushNotificationListener listener)
    {
        // Concatenates the raw arguments for the call logs. The list and the listener are rendered
        // with their own toString, and a null list appears as "null".
        String params = "Parameters\nmessage : " + message + "\nplayerIDList : " + playerIDList + "\nlistener : " + listener;
        Log.APICalled("void Push.sendPushNotification()", params);
        Log.d(TAG, params);

        // Every later check needs this activity, either to post callbacks or to obtain the
        // application context. A null value means the session holds no activity; the log text
        // names Session.createSession(Activity) as the call that must come first.
        final Activity activity = SessionImpl.getInstance().getActivity();
        // Without an activity nothing can be posted to the UI thread, so this path alone calls the
        // listener synchronously on the caller's thread, before the method returns.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            String resultValue = result.toString();
            Log.d(TAG, "sendPushNotification_callback " + resultValue);
            Log.APICallback("void Push.sendPushNotification()", resultValue);
            if(listener != null)
                listener.onSend(result);
            return;
        }

        // TextUtils.isEmpty treats both null and "" as empty, so either is rejected with the same
        // Result.
        if(TextUtils.isEmpty(message)) {
            Log.e(TAG, "message is null");
            final Result result = new Result(196610, "message is null");
            String resultValue = result.toString();
            Log.d(TAG, "sendPushNotification_callback " + resultValue);
            Log.APICallback("void Push.sendPushNotification()", resultValue);
            // The Result is final so the anonymous Runnable can capture it. The listener runs
            // later on the UI thread, after this method has already returned.
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSend(result);
                }
            });
            return;
        }

        // Rejects both a null list and a list with zero entries. Individual entries are not
        // inspected, so a list such as [""] passes.
        if(playerIDList == null || playerIDList.size() == 0) {
            Log.e(TAG, "playerIDList is null or empty");
            final Result result = new Result(196610, "playerIDList is null or empty");
            String resultValue = result.toString();
            Log.d(TAG, "sendPushNotification_callback " + resultValue);
            Log.APICallback("void Push.sendPushNotification()", resultValue);
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSend(result);
                }
            });
            return;
        }

        // The token check runs after the argument checks, so argument errors win. For example, an
        // empty message combined with a missing token reports "message is null" with code 196610,
        // not the authentication error.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if(TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            // 196609 is used only for the missing-token case. Every other rejection in this class
            // uses 196610.
            final Result result = new Result(196609, "Not authenticated");
            String resultValue = result.toString();
            Log.d(TAG, "sendPushNotification_callback " + resultValue);
            Log.APICallback("void Push.sendPushNotification()", resultValue);
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSend(result);
                }
            });
            return;
        }

        // The caller's listener, which may be null, is wrapped together with the activity.
        // PushImpl reports the send result to this wrapper, never to the caller's listener
        // directly.
        SendPushNotificationListener sendPushNotificationListener = new PushSendPushNotificationCallback(listener, activity);

        // This overload sends without extras, passing null, so the send carries no notificationID.
        PushImpl.getInstance().sendPush(activity.getApplicationContext(), message, playerIDList, null, sendPushNotificationListener);
    }

    /**
     * Send the player to a push notification message and belongs to the list.
     *
     * @param message To send a message
     * @param notificationID The push identification (greater than 0)
     * @param playerIDList To receive the list of people
     * @param listener callback
     */
    public static void sendPushNotification(final String message, final int notificationID, final List<String> playerIDList, final SendPushNotificationListener listener)
    {
        // Same logging as the overload without an ID, with notificationID added to the parameter
        // text.
        String params = "Parameters\nmessage : " + message + "\nnotificationID : " + notificationID + "\nplayerIDList : " + playerIDList + "\nlistener : " + listener;
        Log.APICalled("void Push.sendPushNotification()", params);
        Log.d(TAG, params);

        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            String resultValue = result.toString();
            Log.d(TAG, "sendPushNotification_callback " + resultValue);
            Log.APICallback("void Push.sendPushNotification()", resultValue);
            if(listener != null)
                listener.onSend(result);
            return;
        }

        if(TextUtils.isEmpty(message)) {
            Log.e(TAG, "message is null");
            final Result result = new Result(196610, "message is null");
            String resultValue = result.toString();
            Log.d(TAG, "sendPushNotification_callback " + resultValue);
            Log.APICallback("void Push.sendPushNotification()", resultValue);
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSend(result);
                }
            });
            return;
        }

        // Notice 예약어 0 사용할 수 없음
        if(NOTICE_PUSH >= notificationID) {
            // NOTICE_PUSH holds 0, so this rejects every ID of 0 or below. For example,
            // notificationID 0 fails because 0 >= 0, and notificationID 1 passes. This check comes
            // before the player list and token checks, so an invalid ID is reported first.
            Log.e(TAG, "notificationId is wrong.\n 0 : notice push\n can not be less than 0.\n notificationId : " + notificationID);
            final Result result = new Result(196610, "notificationID is wrong");
            String resultValue = result.toString();
            Log.d(TAG, "sendPushNotification_callback " + resultValue);
            Log.APICallback("void Push.sendPushNotification()", resultValue);
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSend(result);
                }
            });
            return;
        }

        // Same null-or-empty rule as the overload without an ID; entries themselves are not
        // checked.
        if(playerIDList == null || playerIDList.size() == 0) {
            Log.e(TAG, "playerIDList is null or empty");
            final Result result = new Result(196610, "playerIDList is null or empty");
            String resultValue = result.toString();
            Log.d(TAG, "sendPushNotification_callback " + resultValue);
            Log.APICallback("void Push.sendPushNotification()", resultValue);
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSend(result);
                }
            });
            return;
        }

        String gameToken = SessionImpl.getInstance().getGameToken();
        if(TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            final Result result = new Result(196609, "Not authenticated");
            String resultValue = result.toString();
            Log.d(TAG, "sendPushNotification_callback " + resultValue);
            Log.APICallback("void Push.sendPushNotification()", resultValue);
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSend(result);
                }
            });
            return;
        }

        // This uses a different wrapper type from the overload without an ID, although the
        // caller's listener interface is the same.
        SendPushNotificationListener sendPushNotificationListener = new PushSendPushNotificationWithIDCallback(listener, activity);

        // The ID travels to PushImpl as a boxed Integer under the key "notificationID". For
        // example, notificationID 5 gives extras {"notificationID"=5}.
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("notificationID", notificationID);
        PushImpl.getInstance().sendPush(activity.getApplicationContext(), message, playerIDList, extras, sendPushNotificationListener);
    }

    /**
     * Push notifications used to set whether.
     *
     * @param use In use
     * @param listener callback
     */
    public static void setUsePushNotification(final boolean use, final SetUsePushNotificationListener listener)
    {
        // Only the flag and the listener are logged, because this overload takes no ID.
        String params = "Parameters\nuse : " + use + "\nlistener : " + listener;
        Log.APICalled("void Push.setUsePushNotification()", params);
        Log.d(TAG, params);

        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            String resultValue = result.toString();
            Log.d(TAG, "setUsePushNotification_callback " + resultValue);
            Log.APICallback("void Push.setUsePushNotification()", resultValue);
            if(listener != null)
                listener.onSet(result);
            return;
        }

        // Reached only when an activity exists, so the missing-token callback can be posted to the
        // UI thread.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if(TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            final Result result = new Result(196609, "Not authenticated");
            String resultValue = result.toString();
            Log.d(TAG, "setUsePushNotification_callback " + resultValue);
            Log.APICallback("void Push.setUsePushNotification()", resultValue);
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSet(result);
                }
            });
            return;
        }

        // Declared final because the anonymous UpdatePushListener below captures it. The caller's
        // listener is wrapped once, here.
        final SetUsePushNotificationListener setUsePushNotificationListener = new PushSetUsePushNotificationCallback(listener, activity);

        // UpdatePush
        PushImpl.UpdatePushListener updatePushListener = new PushImpl.UpdatePushListener() {
            @Override
            public void onUpdated(Result result) {
                Log.d(TAG, "updatePushInfo_callback " + result);
                // PushImpl reports through the UpdatePushListener, and that result is forwarded
                // unchanged to the wrapper. The chain is PushImpl, then updatePushListener, then
                // the wrapper, then presumably the caller's listener.
                setUsePushNotificationListener.onSet(result);
            }
        };

        SessionImpl sessionImpl    = SessionImpl.getInstance();
        // The player ID is read without an emptiness check and is passed to PushImpl as the user
        // key.
        String userKey = sessionImpl.getPlayerID();
        // The Android ID is preferred as the device key. TextUtils.isEmpty catches both null and
        // "", and in either case the session's stored device key is used instead.
        String deviceKey = Utils.getAndroidID(activity.getApplicationContext());
        if(TextUtils.isEmpty(deviceKey))
        {
            Log.w(TAG, "setUsePushNotification. AndroidID is null");
            deviceKey = sessionImpl.getDeviceKey();
        }

        // The boolean is mapped to one of two fixed push-type codes: use = true sends 1000111 and
        // use = false sends 1000000.
        int pushType = use ? 1000111 : 1000000;
        // The token checked above is passed along together with the user key, push type and device
        // key.
        PushImpl.getInstance().setUsePushNotification(activity.getApplicationContext(), userKey, pushType, deviceKey, gameToken, updatePushListener);
    }

    /**
     * setUsePushNotification overloading. notificationID specify.
     *
     * @param use In use
     * @param notificationID According to push local notices to apply the notificationID
     * @param listener callback
     */
    public static void setUsePushNotification(final boolean use, final int notificationID, final SetUsePushNotificationListener listener)
    {
        String params = "Parameters\nuse : " + use + "\nnotificationID : " + notificationID + "\nlistener : " + listener;
        Log.APICalled("void Push.setUsePushNotification()", params);
        Log.d(TAG, params);

        // This overload checks only the activity and the ID; unlike the overload without an ID, it
        // has no game-token check.
        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            String resultValue = result.toString();
            Log.d(TAG, "setUsePushNotification_callback " + resultValue);
            Log.APICallback("void Push.setUsePushNotification()", resultValue);
            if(listener != null)
                listener.onSet(result);
            return;
        }

        // Notice 예약어 0 사용할 수 없음
        if(NOTICE_PUSH >= notificationID) {
            // Any ID of 0 or below is rejected here, the same as in the other ID checks. The error
            // text is built up piece by piece for the log only.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("notificationId is wrong.");
            stringBuffer.append("\n 0 : notice push");
            stringBuffer.append("\n can not be less than 1.");
            stringBuffer.append("\n notificationId : " + notificationID);
            Log.e(TAG, stringBuffer.toString());
            Log.d(TAG, "setUsePushNotification_callback notificationID <= 0");
            Log.APICallback("void Push.setUsePushNotification()", "notificationID <= 0");
            if(listener != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other rejection paths, the Result is created inside the
                        // Runnable. It therefore exists only on the UI thread and is not passed to
                        // Log.APICallback; that call receives the plain text "notificationID <= 0"
                        // instead.
                        final Result result = new Result(196610, "notificationID <= 0");
                        listener.onSet(result);
                    }
                });
            return;
        }

        // The ID-specific wrapper is passed straight to PushImpl, with no intermediate
        // UpdatePushListener.
        SetUsePushNotificationListener setUsePushNotificationListener = new PushSetUsePushNotificationWithIDCallback(listener, activity);
        // The boolean and the ID go to PushImpl unchanged, with no push-type mapping and no user
        // or device key.
        PushImpl.getInstance().setUsePushNotification(activity.getApplicationContext(), use, notificationID, setUsePushNotificationListener);
    }

    /**
     * To determine whether to use the push information that are set.
     *
     * @param listener callback
     */
    public static void getUsePushNotification(final GetUsePushNotificationListener listener)
    {
        String params = "Parameters\nlistener : " + listener;
        Log.APICalled("void Push.getUsePushNotification()", params);
        Log.d(TAG, params);

        // Getters check only for an activity; no game-token check precedes the PushImpl request.
        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            // False is the value reported whenever the state could not be read, in this case
            // because there is no activity.
            boolean isUse = false;
            String resultValue = result + "\nisUse : " + isUse;
            Log.d(TAG, "getUsePushNotification_callback " + resultValue);
            Log.APICallback("void Push.getUsePushNotification()", resultValue);
            if(listener != null)
                listener.onGet(result, isUse);
            return;
        }

        // Declared final because the anonymous listener below forwards its result to it.
        final GetUsePushNotificationListener getUsePushNotificationListener = new PushGetUsePushNotificationCallback(activity, listener);

        PushImpl.GetRegistedDataListener getRegistedDataListener = new PushImpl.GetRegistedDataListener() {
            /**
             * 공지사항 받기 수신여부를 세팅한다
             * @param result 성공 / 실패 결과
             * @param registedData 서버로부터 공지사항을 수신 받아올 정보
             * <pre>
             * {@code registedData
             * PushAllowFlag : 푸시 수신 여부 [ -1:정보없음, 0:수신 ]
             * }
             * </pre>
             */
            @Override
            public void onReceived(Result result, JSONObject registedData) {
                Log.d(TAG, "getRegistedDataListener_callback " + result + ", registedData : " + registedData);
                // isUse starts false, and only a successful result can set it to true.
                boolean isUse = false;
                if(result.isSuccess()) {
                    // optInt yields -1 when the key is missing or its value cannot be read as an
                    // int. Only 0 counts as in use. For example, a flag of -1 or 1 leaves isUse
                    // false, and a flag of 0 sets it true.
                    int pushAllowFlag = registedData.optInt("PushAllowFlag", -1);
                    if(pushAllowFlag == 0)
                        isUse = true;
                }
                // The original Result is forwarded together with the derived flag, so a failed
                // read arrives as (failure Result, false).
                getUsePushNotificationListener.onGet(result, isUse);
            }
        };

        // The request goes out without user, device or token arguments; PushImpl answers through
        // getRegistedDataListener.
        PushImpl.getInstance().getPushInfo(activity.getApplicationContext(), getRegistedDataListener);
    }

    /**
     * Push notification information that is registered for any item, that will be.
     *
     * @param listener callback
     */
    public static void getUsePushNotificationList(final GetUsePushNotificationListListener listener)
    {
        String params = "Parameters\nlistener : " + listener;
        Log.APICalled("void Push.getUsePushNotificationList()", params);
        Log.d(TAG, params);

        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            // A fresh empty list is passed rather than null, so a listener can iterate the result
            // without a null check on this path.
            List<UsePush> usePushList = new ArrayList<UsePush>();
            String resultValue = result + "\nusePushList : " + usePushList;
            Log.d(TAG, "getUsePushNotificationList_callback " + resultValue);
            Log.APICallback("void Push.getUsePushNotificationList()", resultValue);
            if(listener != null)
                listener.onGet(result, usePushList);
            return;
        }

        GetUsePushNotificationListListener getUsePushNotificationListener = new PushGetUsePushNotificationListCallback(activity, listener);

        // PushImpl fills the list and reports through the wrapper built from the activity and the
        // caller's listener.
        PushImpl.getInstance().getUsePushNotificationList(activity.getApplicationContext(), getUsePushNotificationListener);
    }

    /**
     * Local Notification<br>
     * Schedules a local notification after sec seconds (at least 1).<br>
     * [notificationID should be greater than or equal to 1] 0 cannot be used.
     *
     * @param sec
     * @param message
     * @param notificationID Greater than 0
     * @param soundFileName
     * @param extras
     * @return the local notification ID, or -1 on failure
     */
    public static int setLocalNotification(final int sec, final String message, final int notificationID, final String soundFileName, final Map<String, Object> extras)
    {
        String params = "Parameters\nsec : " + sec + "\nmessage : " + message + "\nnotificationID : " + notificationID + "\nsoundFileName: " + soundFileName + "\nextras: " + extras;
        Log.APICalled("void Push.setLocalNotification()", params);
        Log.d(TAG, params);

        // -1 is the failure value, and every early return below returns it unchanged.
        int localNotificationID = -1;
        // Local notifications report no Result; every outcome is the returned int, and no listener
        // is involved.
        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final String returnValue = "Activity is null" +
                    "\nlocalNotificationID : " + localNotificationID;
            Log.d(TAG, returnValue);
            Log.APIReturn("void Push.setLocalNotification()", returnValue);
            return localNotificationID;
        }

        // 최소 1초 유예 필요
        if(1 > sec) {
            // The delay must be at least 1 second. For example, sec 0 returns -1 and sec 1
            // proceeds to the message check.
            String returnValue = "sec is less than 1";
            Log.e(TAG, returnValue);
            returnValue += "\nlocalNotificationID : " + localNotificationID;
            Log.d(TAG, returnValue);
            Log.APIReturn("void Push.setLocalNotification()", returnValue);
            return localNotificationID;
        }

        // 메세지 비어있으면 푸시 보내지 않음
        if(TextUtils.isEmpty(message)) {
            // Null and "" are both rejected, in each case returning -1.
            String returnValue = "message is null or empty";
            Log.e(TAG, returnValue);
            returnValue += "\nlocalNotificationID : " + localNotificationID;
            Log.d(TAG, returnValue);
            Log.APIReturn("void Push.setLocalNotification()", returnValue);
            return localNotificationID;
        }

        // Notice 예약어 0 사용할 수 없음
        if(NOTICE_PUSH >= notificationID) {
            // IDs of 0 or below are rejected, so notificationID 0 returns -1 and 1 proceeds. The
            // detailed text goes to the error log, and a shorter text goes to the return log.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("notificationId is wrong.");
            stringBuffer.append("\n 0 : notice push");
            stringBuffer.append("\n can not be less than 1.");
            stringBuffer.append("\n notificationId : " + notificationID);
            Log.e(TAG, stringBuffer.toString());
            final String returnValue = "notificationID is less than 0" +
                    "\nlocalNotificationID: " + localNotificationID;
            Log.d(TAG, returnValue);
            Log.APIReturn("void Push.setLocalNotification()", returnValue);
            return localNotificationID;
        }

        PushImpl pushImpl = PushImpl.getInstance();
        // The returned ID comes from PushImpl and is returned as is. This method does not check
        // whether it equals the requested notificationID.
        localNotificationID = pushImpl.setLocalNotification(activity.getApplicationContext(), sec, message, notificationID, soundFileName, extras);
        String returnValue = "localNotificationID : " + localNotificationID;
        Log.d(TAG, returnValue);
        Log.APIReturn("void Push.setLocalNotification()", returnValue);
        return localNotificationID;
    }

    /**
     * Only delegates to cancelLocalNotification, so both names behave identically.
     */
    public static boolean cancleLocalNotification(final int localPushID)
    {
        return cancelLocalNotification(localPushID);
    }

    /**
     * Cancels a scheduled local notification.
     *
     * @param localPushID
     * @return true if cancelled
     */
    public static boolean cancelLocalNotification(final int localPushID)
    {
        String params = "Parameters\nlocalPushID : " + localPushID;
        Log.APICalled("boolean Push.cancelLocalNotification()", params);
        Log.d(TAG, params);

        // Without an activity no cancellation is attempted, and false is returned.
        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");
            final String returnValue = "Activity is null" +
                    "\nreturn : false";
            Log.d(TAG, returnValue);
            Log.APIReturn("boolean Push.cancelLocalNotification()", returnValue);
            return false;
        }

        // Notice 예약어 0 사용할 수 없음
        if(NOTICE_PUSH >= localPushID) {
            // IDs of 0 or below are rejected here with a false return, matching the rule
            // setLocalNotification applies to the IDs it accepts.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("localNotificationID is wrong.");
            stringBuffer.append("\n 0 : notice push");
            stringBuffer.append("\n can not be less than 1.");
            stringBuffer.append("\n localNotificationID : " + localPushID);
            Log.e(TAG, stringBuffer.toString());
            final String returnValue = "localPushID less than 1" +
                    "\nreturn : false";
            Log.d(TAG, returnValue);
            Log.APIReturn("boolean Push.cancelLocalNotification()", returnValue);
            return false;
        }

        boolean isCancel = false;
        PushImpl pushImpl = PushImpl.getInstance();
        // The boolean comes straight from PushImpl for the given ID, and that value is what the
        // caller receives.
        isCancel = pushImpl.cancelLocalNotification(activity.getApplicationContext(), localPushID);
        String returnValue = "return : " + isCancel;
        Log.d(TAG, returnValue);
        Log.APIReturn("boolean Push.cancelLocalNotification()", returnValue);
        return isCancel;
    }

    /**
     * Deletes all pending local notifications.
     */
    public static void deleteAllNotification()
    {
        // Null is logged as the parameter text because this method takes no arguments.
        Log.APICalled("void Push.deleteAllNotification()", null);

        final Activity activity = SessionImpl.getInstance().getActivity();
        // With no activity this returns silently. There is no listener or return value, so the
        // caller cannot tell that nothing was deleted.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called.\n activity is null");
            return;
        }

        PushImpl pushImpl = PushImpl.getInstance();
        // Only the application context is passed; PushImpl decides what counts as a pending
        // notification.
        pushImpl.deleteAllNotification(activity.getApplicationContext());
    }

    /**
     * Sets whether notice, game and night notice pushes are allowed.
     *
     * @param notice Push.AllowPushNotification.NONE/ON/OFF
     * @param game Push.AllowPushNotification.NONE/ON/OFF
     * @param nightNotice Push.AllowPushNotification.NONE/ON/OFF
     * @param listener
     */
    public static void setAllowPushNotification(final AllowPushNotification notice, final AllowPushNotification game, final AllowPushNotification nightNotice, final SetAllowPushNotificationListener listener)
    {
        // The three settings are logged with their enum names, and a null setting appears as
        // "null". No null check is made on them before they reach PushImpl.
        String params = "Parameters\nnotice : " + notice + "\ngame" + game + "\nnightNotice" + nightNotice + "\nlistener : " + listener;
        Log.APICalled("void Push.setAllowPushNotification()", params);
        Log.d(TAG, params);

        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            String resultValue = result.toString();
            Log.d(TAG, "setAllowPushNotification_callback " + resultValue);
            Log.APICallback("void Push.setAllowPushNotification()", resultValue);
            if(listener != null)
                listener.onSet(result);
            return;
        }

        // As in the other setters, the token check follows the activity check, so the
        // missing-token callback can be posted to the UI thread.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if(TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            final Result result = new Result(196609, "Not authenticated");
            String resultValue = result.toString();
            Log.d(TAG, "setAllowPushNotification_callback " + resultValue);
            Log.APICallback("void Push.setAllowPushNotification()", resultValue);
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSet(result);
                }
            });
            return;
        }

        // Listener
        SetAllowPushNotificationListener setAllowPushNotificationListener = new PushSetAllowPushNotificationCallback(listener, activity);

        // 정보
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String userKey = sessionImpl.getPlayerID();
        // The same fallback as in setUsePushNotification: the Android ID is used when non-empty,
        // otherwise the session's device key.
        String deviceKey = Utils.getAndroidID(activity.getApplicationContext());
        if(TextUtils.isEmpty(deviceKey))
        {
            Log.w(TAG, "setUsePushNotification. AndroidID is null");
            deviceKey = sessionImpl.getDeviceKey();
        }

        // The user key, the three settings and the token are passed on; PushImpl reports through
        // the wrapper.
        PushImpl.getInstance().requestUpdateAllowPush(activity.getApplicationContext(), userKey, notice, game, nightNotice, gameToken, setAllowPushNotificationListener);
    }

    /**
     * Gets whether notice, game and night notice pushes are allowed.
     *
     * @param listener 설정에 대한 결과(GetAllowPushNotificationListener)
     */
    public static void getAllowPushNotification(final GetAllowPushNotificationListener listener)
    {
        String params = "Parameters\nlistener : " + listener;
        Log.APICalled("void Push.getAllowPushNotification()", params);
        Log.d(TAG, params);

        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            // A single OFF value is reported for all three settings when there is no activity, not
            // NONE, which means no server information.
            AllowPushNotification isUse = AllowPushNotification.OFF;
            String resultValue = result + "\nNotice : " + isUse + "\nGame : " + isUse + "\nNightNotice : " + isUse;
            Log.d(TAG, "getAllowPushNotification_callback " + resultValue);
            Log.APICallback("void Push.getAllowPushNotification()", resultValue);
            if(listener != null)
                listener.onGet(result, isUse, isUse, isUse);
            return;
        }

        // Listener
        GetAllowPushNotificationListener getAllowPushNotificationListener = new PushGetAllowPushNotificationCallback(activity, listener);

        // 정보
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String userKey = sessionImpl.getPlayerID();

        // PushImpl fills in notice, game and night-notice through the wrapper built above.
        PushImpl.getInstance().requestAllowPush(activity.getApplicationContext(), userKey, getAllowPushNotificationListener);
    }

    /**
     * Sets which pushes are allowed per world.
     */
    public static void setWorldsAllowPushNotification(final List<WorldAllowPushNotification> worldAllowPushNotificationList, final SetWorldsAllowPushNotificationListener listener)
    {
        // The list is logged through its toString, which calls WorldAllowPushNotification.toString
        // for each entry, so any entry with a null setting throws here, before any check runs.
        String params = "Parameters\nworldAllowPushNotifications : " + worldAllowPushNotificationList + "\nlistener" + listener;
        Log.APICalled("void Push.setWorldsAllowPushNotification()", params);
        Log.d(TAG, params);

        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            String resultValue = result.toString();
            Log.d(TAG, "setWorldsAllowPushNotification_callback " + resultValue);
            Log.APICallback("void Push.setWorldsAllowPushNotification()", resultValue);
            if(listener != null)
                listener.onSet(result);
            return;
        }

        // Only the activity and the token are checked. The list is not inspected for null or
        // emptiness before it reaches PushImpl.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if(TextUtils.isEmpty(gameToken)) {
            Log.e(TAG, "Not authenticated");
            final Result result = new Result(196609, "Not authenticated");
            String resultValue = result.toString();
            Log.d(TAG, "setWorldsAllowPushNotification_callback " + resultValue);
            Log.APICallback("void Push.setWorldsAllowPushNotification()", resultValue);
            if(listener != null) activity.runOnUiThread(new Runnable() {
                public void run() {
                    listener.onSet(result);
                }
            });
            return;
        }

        // Listener
        SetWorldsAllowPushNotificationListener setWorldsAllowPushNotificationListener = new PushSetWorldsAllowPushNotificationCallback(listener, activity);

        // The caller's list is handed to PushImpl as is; this method keeps no reference to it.
        PushImpl.getInstance().requestUpdateWorldsAllowPush(activity.getApplicationContext(), worldAllowPushNotificationList, setWorldsAllowPushNotificationListener);
    }

    /**
     * Gets which pushes are allowed per world.
     *
     * @param listener 응답 값
     */
    public static void getWorldsAllowPushNotification(final GetWorldsAllowPushNotificationListener listener)
    {
        String params = "Parameters\nlistener : " + listener;
        Log.APICalled("void Push.getWorldsAllowPushNotification()", params);
        Log.d(TAG, params);

        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            String resultValue = result.toString();
            Log.d(TAG, "getWorldsAllowPushNotification_callback " + resultValue);
            Log.APICallback("void Push.getWorldsAllowPushNotification()", resultValue);
            // This path passes a null list, unlike getUsePushNotificationList, which passes an
            // empty one, so listeners must check for null.
            if(listener != null)
                listener.onGet(result, null);
            return;
        }

        // Listener
        GetWorldsAllowPushNotificationListener getWorldsAllowPushNotificationListener = new PushGetWorldsAllowPushNotificationCallback(activity, listener);

        // PushImpl supplies the per-world list through the wrapper built from the activity and the
        // caller's listener.
        PushImpl.getInstance().requestWorldsAllowPush(activity.getApplicationContext(), getWorldsAllowPushNotificationListener);
    }

    /**	The notice, game, night notifications to set the callback that can be allowed from
     *
     * @see {@link net.zalvovan.Push#setAllowPushNotification(Push.AllowPushNotification, Push.AllowPushNotification, Push.AllowPushNotification, Push.SetAllowPushNotificationListener)}
     */
    public static interface SetAllowPushNotificationListener
    {
        /**
         * Receives the outcome of setAllowPushNotification. The rejection paths give code 196610
         * for no activity and 196609 for a missing token.
         */
        public void onSet(Result result);
    }

    /** The set value of the notice, game, night notifications callback that can be allowed from the push
     *
     * @see {@link net.zalvovan.Push#getAllowPushNotification(Push.GetAllowPushNotificationListener)}
     */
    public static interface GetAllowPushNotificationListener
    {
        /**
         * On the no-activity path all three arguments are OFF. Otherwise the values come from
         * PushImpl through the wrapping callback.
         */
        public void onGet(Result result, net.zalvovan.Push.AllowPushNotification notice, net.zalvovan.Push.AllowPushNotification game, net.zalvovan.Push.AllowPushNotification nightNotice);
    }

    /** Callback of setting which pushes are allowed per world
     *
     * @see {@link net.zalvovan.Push#setWorldsAllowPushNotification(List, Push.SetWorldsAllowPushNotificationListener)}
     */
    public static interface SetWorldsAllowPushNotificationListener
    {
        /**
         * Receives the outcome of setWorldsAllowPushNotification, using the same codes as the
         * other setters on rejection.
         */
        public void onSet(final Result result);
    }

    /**
     * Receives the per-world allow settings from getWorldsAllowPushNotification.
     */
    public static interface GetWorldsAllowPushNotificationListener
    {
        /**
         * The list is null when no session activity exists; otherwise its entries come from
         * PushImpl.
         */
        public void onGet(final Result result, List<net.zalvovan.Push.WorldAllowPushNotification> worldAllowPushNotificationList);
    }
}
