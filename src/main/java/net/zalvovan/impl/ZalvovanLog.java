/*
 * Builds analytics events as String-to-Object maps and passes each to the LogImpl singleton with a
 * log-type constant and a per-event detail number. Most payloads carry the value of
 * Configuration.getGameCode() under "GameCode" and go straight to sendPlatformLog. heartBeat,
 * exitGame and receivedPushExecute instead call savePlatformLog, which also takes a Context. Three
 * static timestamps connect pairs of calls: a show method records a start time and the matching
 * close method reports the elapsed time. The attribution events build their payloads on the thread
 * pool obtained from SessionImpl, not on the calling thread.
 */
package net.zalvovan.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.util.Utils;

/**
 * Log Class
 */
public class ZalvovanLog {
    /**
     * Used only for the error logged by exitGame when no application context is available.
     */
    public static final String TAG = "ZalvovanLog";

    // LogType
    public static final int ACCOUNT = 1;
    /**
     * These values go in the first argument of sendPlatformLog or savePlatformLog. The second
     * argument is a detail number that each method passes literally, and the same detail number
     * recurs across types, so an event is identified only by the pair, for example (PROMOTION, 18)
     * or (ACCOUNT, 2).
     */
    public static final int GAME_START = 3;
    public static final int APP_STATUS = 4;
    public static final int PROFILE = 100;
    public static final int COMMUNITY = 101;
    public static final int PROMOTION = 102;
    public static final int PUSH = 103;
    public static final int ATTRIBUTION = 104;
    public static final int HEART_BEAT = 99;
    public static final int Latency = 201;
    public static final int CRASH_REPORT = 202;
    public static final int FACEBOOK_DEEP_LINK = 7777;

    /**
     * Wall-clock start of the notice view, set by showNoticeView and read by closeNoticeView.
     * There is one slot for all callers, so a second show overwrites the first. If closeNoticeView
     * runs before any show, the reported time is measured from 0, which is the whole epoch in
     * milliseconds.
     */
    private static long noticeTime = 0;
    private static long popupTime = 0;
    /**
     * Unlike the two fields above, this holds a System.nanoTime reading. Only differences between
     * two readings mean anything, so a close without an earlier show reports a meaningless
     * duration.
     */
    private static long freeChargeTime = 0;

    /**
     * Sends an empty payload, with no GameCode, as detail 99 under ACCOUNT through the
     * Context-taking save path.
     */
    public static void heartBeat(Context context) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        LogImpl.getInstance().savePlatformLog(context, ACCOUNT, 99, logDesc);
    }

    /**
     * ChannelCode is the literal 100 here, not a value from a Channel. The advertising ID comes
     * from Utils and is looked up on the calling thread.
     */
    public static void signIn(Context context) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("ChannelCode", 100);
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("PlatformADID", Utils.getAdvertisingId(context));

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 2, logDesc);
    }

    /**
     * The channel user ID is read from SessionImpl at call time, so it reflects whatever the
     * session holds for this channel at that moment.
     */
    public static void connecToChannel(Channel channel) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("ActionChannelType", channel.getChannelCode());
        logDesc.put("ActionChannelUserId", SessionImpl.getInstance().getChannelID(channel));
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 8, logDesc);
    }

    /**
     * Unlike connecToChannel, the channel user ID comes from the caller and is not looked up in
     * SessionImpl.
     */
    public static void disconnecToChannel(Channel channel, String channelID) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("ActionChannelType", channel.getChannelCode());
        logDesc.put("ActionChannelUserId", channelID);
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 9, logDesc);
    }

    /**
     * Uses the same fixed ChannelCode 100 as signIn.
     */
    public static void gameStart() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", 100);

        LogImpl.getInstance().sendPlatformLog(GAME_START, 1, logDesc);
    }

    /**
     * APP_STATUS detail 1 marks going to the background. foreGround uses detail 2, and both send
     * only GameCode.
     */
    public static void backGround() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(APP_STATUS, 1, logDesc);
    }

    public static void foreGround() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(APP_STATUS, 2, logDesc);
    }

    /**
     * Both counts are boxed as Integer, and the Channel supplies the channel code.
     */
    public static void getBuddyList(int playedBuddyCount, int unplayedBuddyCount, Channel channel) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("PlayBuddy_CNT", playedBuddyCount);
        logDesc.put("UnplayBuddy_CNT", unplayedBuddyCount);
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channel.getChannelCode());

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, logDesc);
    }

    /**
     * A null executeUri leaves the "ExecuteUri" key out, but the event is still sent.
     */
    public static void sendMessage(Channel channel, String receiverId, String executeUri) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("ReceiverId", receiverId);
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channel.getChannelCode());

        if (executeUri != null)
            try {
                // Percent-encodes the URI as UTF-8, so "a b&c" is stored as "a+b%26c". If the
                // encoding exception is ever caught, the key is omitted and the log is still sent.
                logDesc.put("ExecuteUri", URLEncoder.encode(executeUri, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 2, logDesc);
    }

    public static void postStory(Channel channel) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channel.getChannelCode());

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 3, logDesc);
    }

    /**
     * COMMUNITY details 6 to 9 (invite list, own profile, inviter list, delete inviters) all carry
     * GameCode and ChannelCode. getInviteList also adds Invite_CNT.
     */
    public static void getInviteList(Channel channel, int count) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("Invite_CNT", count);
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channel.getChannelCode());

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 6, logDesc);
    }

    public static void getMyProfile(Channel channel) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channel.getChannelCode());

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, logDesc);
    }

    public static void getInviterList(Channel channel) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channel.getChannelCode());

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 8, logDesc);
    }

    public static void deleteInviters(Channel channel) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channel.getChannelCode());

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 9, logDesc);
    }

    public static void showCoupon() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 6, logDesc);
    }

    public static void showAchievement() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 8, logDesc);
    }

    /**
     * Only records the start time. The notice view has no show event of its own.
     */
    public static void showNoticeView() {
        noticeTime = System.currentTimeMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static void closeNoticeView() {
        long currentTime = System.currentTimeMillis();
        // Elapsed milliseconds since the last showNoticeView. For example, show at 1000 and close
        // at 4500 gives RemainTime 3500.
        long remainTime = currentTime - noticeTime;

        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("RemainTime", remainTime);
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 13, logDesc);
    }

    /**
     * The notice key is logged as given, with no check against an earlier show.
     */
    public static void clickNoticeView(int key) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("NoticeKey", key);
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 14, logDesc);
    }

    /**
     * Only stamps popupTime. closePopupView computes the elapsed time from it.
     */
    public static void showPopupView() {
        popupTime = System.currentTimeMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static void closePopupView(int location, int key, int crossSegmentId, long historyId, long segmentId) {
        long currentTime = System.currentTimeMillis();
        // Same millisecond difference as closeNoticeView, based on popupTime. Concurrent popups
        // share the single timestamp.
        long remainTime = currentTime - popupTime;

        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("RemainTime", remainTime);
        logDesc.put("Location", location);
        logDesc.put("PopupKey", key);
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 15, logDesc);

    }

    /**
     * Same identifying fields as closePopupView but without RemainTime, as detail 16.
     */
    public static void clickPopupView(int location, int key, int crossSegmentId, long historyId, long segmentId) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("Location", location);
        logDesc.put("PopupKey", key);
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 16, logDesc);
    }

    public static void showExitView(int key) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ExitKey", key);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 17, logDesc);
    }

    /**
     * Uses the same (PROMOTION, 18) pair as clickExitView, but it goes through savePlatformLog,
     * which needs a Context. When SessionImpl has no application context, the event is dropped and
     * only an error is logged.
     */
    public static void exitGame(int key) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ExitKey", key);

        Context context = SessionImpl.getInstance().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "context is null");
        } else {
            LogImpl.getInstance().savePlatformLog(context, PROMOTION, 18, logDesc);
        }
    }

    /**
     * The same payload as exitGame but sent through sendPlatformLog, so it needs no Context.
     */
    public static void clickExitView(int key) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ExitKey", key);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 18, logDesc);
    }

    public static void showReviewView() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 19, logDesc);
    }

    /**
     * The button value is forwarded unchanged. Its meaning is up to the caller.
     */
    public static void clickReviewButton(int ClickButton) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ClickButton", ClickButton);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 20, logDesc);
    }

    public static void showGoodReviewViewSuccess() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 21, logDesc);
    }

    /**
     * rewardSuccess (detail 22) carries RewardCode. rewardFail (detail 23) sends GameCode alone.
     */
    public static void rewardSuccess(String rewardCode) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("RewardCode", rewardCode);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 22, logDesc);
    }

    public static void rewardFail() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 23, logDesc);
    }

    public static void showConsultView() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 24, logDesc);
    }

    public static void showFreeChargeView() {
        // The start time is stamped before the show event is sent, so the later duration includes
        // the time spent sending this event.
        freeChargeTime = System.nanoTime();
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 25, logDesc);
    }

    public static void closeFreeChargeView() {
        long currentTime = System.nanoTime();
        // Converts the nanosecond difference to milliseconds by integer division. For example,
        // 2,500,400,000 ns becomes 2500 ms, and the remainder is dropped.
        long remainTime = (currentTime - freeChargeTime) / 1000000;

        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("RemainTime", remainTime);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 26, logDesc);
    }

    /**
     * RunGameCode is the code passed by the caller, logged next to this app's own GameCode.
     */
    public static void clickShoutCut(String runGameCode) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("RunGameCode", runGameCode);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 27, logDesc);
    }

    public static void rewardFreeCharge() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 28, logDesc);
    }

    /**
     * PUSH detail 1 sends only GameCode. sendPush (detail 2) adds the ReceiverId string as given.
     */
    public static void updatePush() {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PUSH, 1, logDesc);
    }

    public static void sendPush(String receiverId) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ReceiverId", receiverId);

        LogImpl.getInstance().sendPlatformLog(PUSH, 2, logDesc);
    }

    public static void receivePush(String senderId, int pushType, int crossSegmentId, long historyId, long segmentId) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        // SenderId keeps its type when it is empty, null or non-numeric. A digits-only string
        // becomes a Long, so "12345" is stored as 12345L and "ab12" stays a String. A digits-only
        // string larger than Long.MAX_VALUE makes Long.valueOf throw NumberFormatException, and
        // then no log is sent.
        if (TextUtils.isEmpty(senderId) || TextUtils.isDigitsOnly(senderId) == false) {
            logDesc.put("SenderId", senderId);
        } else {
            logDesc.put("SenderId", Long.valueOf(senderId));
        }
        logDesc.put("PushType", pushType);
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(PUSH, 3, logDesc);
    }

    /**
     * GameCode and Context are supplied by the caller instead of Configuration and SessionImpl.
     * The segment ID here is a long, while receivePush takes an int, and the event goes through
     * savePlatformLog as PUSH detail 4.
     */
    public static void receivedPushExecute(Context context, String gameCode, String senderId, long crossSegmentId,
            long historyId, long segmentId) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", gameCode);
        if (TextUtils.isEmpty(senderId) || TextUtils.isDigitsOnly(senderId) == false) {
            logDesc.put("SenderId", senderId);
        } else {
            logDesc.put("SenderId", Long.valueOf(senderId));
        }
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        LogImpl.getInstance().savePlatformLog(context, PUSH, 4, logDesc);
    }

    /**
     * The report text is placed in the payload unchanged, with no length limit or encoding step.
     */
    public static void sendCrashReport(String reportContent) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ReportContent", reportContent);

        LogImpl.getInstance().sendPlatformLog(CRASH_REPORT, 1, logDesc);
    }

    /**
     * The caller's detail number becomes the event detail. Any "Type" entry is removed from the
     * caller's own map, so the caller sees that change afterwards.
     */
    public static void sendLatency(int type, Map<String, Object> logDesc) {
        if (logDesc.containsKey("Type")) {
            logDesc.remove("Type");
        }

        LogImpl.getInstance().sendPlatformLog(Latency, type, logDesc);
    }

    /**
     * The caller's map is forwarded as is, with no GameCode added, always as detail 1.
     */
    public static void sendFacebookDeepLinkLog(Map<String, Object> logDesc) {
        int detailID = 1;
        LogImpl.getInstance().sendPlatformLog(FACEBOOK_DEEP_LINK, detailID, logDesc);
    }

    /**
     * sendSetWorldLog (ACCOUNT 20) and sendRemoveWorldLog (ACCOUNT 21) differ only in the detail
     * number.
     */
    public static void sendSetWorldLog(String worldID) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("WorldId", worldID);

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 20, logDesc);
    }

    public static void sendRemoveWorldLog(String worldID) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("WorldId", worldID);

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 21, logDesc);
    }

    /**
     * Shared payload for the three attribution events, run on a pool thread by each caller. An
     * adKey of 0 leaves ADKey out: launch always passes 0, while impression with adKey 7 stores
     * ADKey 7. The player ID, Android ID and advertising ID are read when the task runs, not when
     * it is queued.
     */
    private static Map<String, Object> makeAttributionLog(Context context, int adKey, String targetGameCode) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        if (adKey != 0) {
            logDesc.put("ADKey", adKey);
        }
        logDesc.put("TargetGameCode", targetGameCode);

        String ID = SessionImpl.getInstance().getPlayerID();
        logDesc.put("UserID", ID);

        String anroidId = Utils.getAndroidID(context);
        logDesc.put("DeviceKey", anroidId);

        String ADID = Utils.getAdvertisingId(context);
        logDesc.put("PlatformADID", ADID);

        return logDesc;
    }

    /**
     * The synchronized lock covers only the submission of the task. The payload is built and sent
     * later on a pool thread, so events may reach LogImpl in a different order from these calls.
     */
    public static synchronized void impression(final Context context, final int adKey, final String targetGameCode) {
        final Context finalContext = context;
        final int finalAdKey = adKey;
        final String finalTargetGameCode = targetGameCode;

        // The pool is taken from SessionImpl on each call. Building the payload off the caller's
        // thread keeps the Utils ID lookups off it as well.
        final ThreadPoolExecutor threadPoolExecutor = SessionImpl.getInstance().getThreadPool();

        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> logDesc = ZalvovanLog.makeAttributionLog(finalContext, finalAdKey,
                        finalTargetGameCode);
                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 1, logDesc);
            }
        });
    }

    /**
     * The same flow as impression but with ATTRIBUTION detail 3, and without the synchronized
     * modifier.
     */
    public static void install(final Context context, final int adKey, final String targetGameCode) {
        final Context finalContext = context;
        final int finalAdKey = adKey;
        final String finalTargetGameCode = targetGameCode;

        final ThreadPoolExecutor threadPoolExecutor = SessionImpl.getInstance().getThreadPool();

        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> logDesc = ZalvovanLog.makeAttributionLog(finalContext, finalAdKey,
                        finalTargetGameCode);
                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 3, logDesc);
            }
        });
    }

    /**
     * Takes no ad key and passes 0, so its payload never contains ADKey. It is sent as ATTRIBUTION
     * detail 4.
     */
    public static void launch(final Context context, final String targetGameCode) {
        final Context finalContext = context;
        final String finalTargetGameCode = targetGameCode;

        final ThreadPoolExecutor threadPoolExecutor = SessionImpl.getInstance().getThreadPool();

        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> logDesc = ZalvovanLog.makeAttributionLog(finalContext, 0, finalTargetGameCode);
                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 4, logDesc);
            }
        });
    }
}
