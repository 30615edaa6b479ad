/*
 * Collects game log records, stamps each with common session and device fields, and posts them as
 * gzipped JSON to the session's log URL. addGameLogData sends one record at once, while
 * saveGameLogData writes a record to the on-disk QueueFile for later. Any batch the server rejects
 * is written back to that queue. makeLogTimer schedules a repeating task that takes up to
 * SEND_LOG_COUNT queued records per tick and sends them through the same path, so a failed batch
 * returns to the queue for a later tick. One shared instance, reached through getInstance, owns
 * the timer and the current task.
 */
package net.zalvovan.impl.log;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPOutputStream;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

import org.json.JSONObject;

public class LogManager {
	private static final String TAG = "LogManager";

	/**
	 * The timer runs on a daemon thread, so it does not keep the process alive by itself.
	 */
	protected LogManager() {
		timer = new Timer("ZalvovanSLog", true);
	}

	/**
	 * The holder class is initialized by the JVM only on the first call, so the instance and its
	 * timer are built lazily and exactly once.
	 */
	public static LogManager getInstance() {
		return LogManagerHolder.instance;
	}

	/**
	 * Cancels any previously scheduled task before building a new one, so calling this again
	 * restarts the period instead of adding a second repeating task. Only the task swap is under
	 * timer_lock; scheduling happens after the lock is released.
	 */
	public void makeLogTimer() {
		synchronized (timer_lock) {
			if (task != null) {
				task.cancel();
			}
			task = new TimerTask() {
				@Override
				public void run() {
					Context context = getContext();

					if (context == null) {
						Log.e(TAG, "It is the time to saved log. but context is null");
						return;
					}

					// The size is read once up front and bounds the loop below, so records
					// re-queued during this tick are not drained in the same tick.
					int size = QueueFile.getInstance().size();
					if (size == 0) {
						Log.v(TAG, "It is the time to saved log. but saved fail log is null or empty");
						return;
					}

					Runtime runtime = Runtime.getRuntime();
					long allocatedMemory = runtime.totalMemory();
					long allocatableMemory = runtime.maxMemory();
					long freeMemory = runtime.freeMemory();
					// Headroom is the heap not yet grown into (max minus total) plus free space
					// inside the current heap; e.g. max 256 MB, total 200 MB and free 10 MB give
					// 66 MB, well above the 2 MB floor.
					long remainMemoryMB = (allocatableMemory - allocatedMemory + freeMemory) / (1024 * 1024);
					// When memory is tight the whole tick is skipped and the queue is left
					// untouched for the next tick.
					if (SEND_LOG_LIMIT_MEMORY > remainMemoryMB) {
						Log.v(TAG, "It is the time to saved log. but remainMemoryMB : " + remainMemoryMB);
						return;
					}

					List<Map<String, Object>> gameLogDataList = new ArrayList<>();
					QueueFile queuFile = QueueFile.getInstance();
					// Each peek removes the head record, so records taken here leave the file
					// before they are sent; a failed send adds them back. With 12 queued, one tick
					// removes 5 and the rest wait for later ticks. A null entry uses up an
					// iteration without being collected.
					for (int i = 0; i < size; i++) {
						try {
							JSONObject jsonObject = queuFile.peek();
							if (jsonObject != null) {
								Map<String, Object> gameLogData = Utils.toMap(jsonObject);
								gameLogDataList.add(gameLogData);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A read error stops the loop, but records collected so far are still
							// sent.
							break;
						}

						if (SEND_LOG_COUNT == gameLogDataList.size()) {
							break;
						}
					}

					sendGameLogListToServer(context, gameLogDataList);
				}
			};
		}

		int interval = Configuration.getSendGameLogDataIntervalMin();
		Log.v(TAG, "getSendGameLogDataIntervalMin : " + interval);
		// Zero or negative configured intervals are raised to one minute.
		if (1 > interval) {
			Log.w(TAG, "SendGameLogDataIntervalMin is less than 1. set 1");
			interval = 1;
		}
		Log.v(TAG, "Make a new timer. interval(minutes) : " + interval);

		try {
			// The interval is in minutes; the first delay and the period are both interval * 60000
			// ms, so 1 gives a first run after one minute and then one run every minute.
			// Scheduling on a cancelled timer or with a cancelled task throws
			// IllegalStateException, which is caught and printed.
			timer.schedule(task, interval * 1000 * 60, interval * 1000 * 60);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one record immediately; it reaches the queue only if the send fails. The common fields
	 * are merged into the caller's map in place and overwrite keys with the same names.
	 */
	public void addGameLogData(Map<String, Object> gameLogData) {
		Context context = getContext();

		if (context == null) {
			Log.e(TAG, "addGameLogData. context is null");
			return;
		}

		if (gameLogData == null) {
			Log.e(TAG, "addGameLogData. gameLogData is null");
			return;
		}
		Log.v(TAG, "addGameLogData . gameLogData : " + gameLogData);

		Map<String, Object> commonLog = getCommonLog();
		gameLogData.putAll(commonLog);

		List<Map<String, Object>> gameLogDataList = new ArrayList<>();
		gameLogDataList.add(gameLogData);
		sendGameLogListToServer(context, gameLogDataList);
	}

	/**
	 * Re-queues the records of a failed send. It is synchronized on this instance together with
	 * saveGameLogData, so their queue writes do not interleave. A record that fails to convert or
	 * write is printed and skipped, and the rest are still added.
	 */
	private synchronized void addGameLogDataList(Context context, List<Map<String, Object>> gameLogDataList) {
		Log.v(TAG, "addGameLogDataList.");
		if (context == null) {
			Log.e(TAG, "addGameLogDataList. context is null");
			return;
		}

		if (gameLogDataList == null || gameLogDataList.size() == 0) {
			Log.v(TAG, "addGameLogDataList. gameLogDatas is null or empty");
			return;
		}

		QueueFile queuFile = QueueFile.getInstance();
		for (Map<String, Object> gameLogData : gameLogDataList) {
			try {
				JSONObject jsonObject = (JSONObject) Utils.toJSON(gameLogData);
				queuFile.add(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Persists one record for the timer to send later instead of sending now. Common fields, I_Now
	 * included, are stamped at save time, not send time.
	 */
	public synchronized void saveGameLogData(Context context, Map<String, Object> gameLogData) {
		if (gameLogData == null || gameLogData.size() == 0) {
			Log.e(TAG, "saveGameLogData. gameLogData is null or empty");
			return;
		}

		Map<String, Object> commonLog = getCommonLog();
		gameLogData.putAll(commonLog);

		try {
			JSONObject jsonObject = (JSONObject) Utils.toJSON(gameLogData);
			QueueFile.getInstance().add(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the channel codes of every Channel value with a non-empty ID in the session, in enum
	 * order and comma-separated; e.g. two linked channels with codes a and b give "a,b". When no
	 * channel has an ID, the result is "100".
	 */
	public String getChannelTypeData() {
		StringBuffer channelTypeData = new StringBuffer();
		boolean isGuest = true;

		SessionImpl session = SessionImpl.getInstance();
		for (Channel channelID : Channel.values()) {
			String id = session.getChannelID(channelID);
			if (TextUtils.isEmpty(id)) {
				continue;
			}

			isGuest = false;
			if (channelTypeData.length() > 0) {
				channelTypeData.append(",");
			}

			channelTypeData.append(channelID.getChannelCode());
		}

		if (isGuest) {
			channelTypeData.append("100");
		}

		return channelTypeData.toString();
	}

	/**
	 * Builds a fresh map of session, device and time fields on each call. Null or empty session
	 * values become empty strings, so every key is always present.
	 */
	private Map<String, Object> getCommonLog() {
		SessionImpl sessionImpl = SessionImpl.getInstance();
		Map<String, Object> logDesMap = new HashMap<>();
		logDesMap.put("I_PID", sessionImpl.getPlayerID());
		logDesMap.put("I_CountryCD", sessionImpl.getCountryCode());
		logDesMap.put("I_LanguageCD", Locale.getDefault().toString());
		logDesMap.put("I_OS", "1");
		logDesMap.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
		logDesMap.put("I_DeviceModel", Utils.getDeviceModelName());
		logDesMap.put("I_TimeZone", Utils.getTimeZoneOnLog());
		logDesMap.put("I_SDKVersion", Configuration.getSDKVersion());
		logDesMap.put("I_ChannelType", getChannelTypeData());
		// This placeholder is always overwritten below, by the client IP or by an empty string.
		logDesMap.put("I_ConnectIP", "0");
		logDesMap.put("I_TID", sessionImpl.getTrackingID());

		String city = sessionImpl.getCity();
		if (TextUtils.isEmpty(city)) {
			logDesMap.put("I_City", new String());
		} else {
			logDesMap.put("I_City", city);
		}

		String joinedCountryCode = sessionImpl.getJoinedCountryCode();
		if (TextUtils.isEmpty(joinedCountryCode)) {
			logDesMap.put("I_JoinedCountryCode", new String());
		} else {
			logDesMap.put("I_JoinedCountryCode", joinedCountryCode);
		}

		Context context = SessionImpl.getInstance().getApplicationContext();
		if (context == null) {
			Log.e(TAG, "context is null");
		}

		String region = sessionImpl.getRegion();
		if (TextUtils.isEmpty(region)) {
			logDesMap.put("I_Region", new String());
		} else {
			logDesMap.put("I_Region", region);
		}

		String AndroidID = Utils.getAndroidID(context);
		if (TextUtils.isEmpty(AndroidID)) {
			Log.e(TAG, "ANDROID_ID is null or empty");
			logDesMap.put("I_UDID", new String());
		} else {
			logDesMap.put("I_UDID", AndroidID);
		}

		String clientIP = sessionImpl.getClientIP();
		if (TextUtils.isEmpty(clientIP)) {
			logDesMap.put("I_ConnectIP", new String());
		} else {
			logDesMap.put("I_ConnectIP", clientIP);
		}

		String platformADID = sessionImpl.getPlatformADID();
		if (TextUtils.isEmpty(platformADID)) {
			logDesMap.put("I_PlatformADID", new String());
		} else {
			logDesMap.put("I_PlatformADID", platformADID);
		}

		String world = sessionImpl.getWorld();
		if (TextUtils.isEmpty(world)) {
			logDesMap.put("I_World", new String());
		} else {
			logDesMap.put("I_World", world);
		}

		logDesMap.put("I_GameVersion", Utils.getAppVersion(context));

		// Local time with milliseconds; Locale.US keeps the digits and separators fixed whatever
		// the device locale is.
		DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
		String curTime = dataFormat.format(Calendar.getInstance().getTime());
		logDesMap.put("I_Now", curTime);
		return logDesMap;
	}

	/**
	 * Wraps the records in a request envelope, with the list under I_LogDes, and sends it. The
	 * callback keeps the same context and list, so on failure those exact maps are re-queued.
	 */
	private void sendGameLogListToServer(final Context context, final List<Map<String, Object>> gameLogDataList) {
		if (gameLogDataList == null || gameLogDataList.size() == 0) {
			Log.e(TAG, "gameLogDataList is null");
			return;
		}

		Map<String, Object> gameLogListMap = new HashMap<>();
		gameLogListMap.put("I_LogId", 0);
		gameLogListMap.put("I_LogDetailId", 0);
		gameLogListMap.put("I_PCSeq", 0);
		gameLogListMap.put("I_PID", SessionImpl.getInstance().getPlayerID());
		gameLogListMap.put("I_GameCode", "netmarbles");
		gameLogListMap.put("I_ConnectIP", "0");
		// Request Time
		DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
		String requestTime = dataFormat.format(Calendar.getInstance().getTime());
		gameLogListMap.put("I_RequestTime", requestTime);
		gameLogListMap.put("I_LogDes", gameLogDataList);
		sendGameLog(gameLogListMap, new SendGameLogDataListener() {
			@Override
			public void onSend(boolean isSuccess) {
				if (isSuccess) {
					Log.d(TAG, "Send game log success");
				} else {
					Log.d(TAG, "Send game log failed. add fail log");
					addGameLogDataList(context, gameLogDataList);
				}
			}
		});
	}

	/**
	 * Posts the envelope as the gzipped text "body=" followed by its JSON, and reports success or
	 * failure to listener.
	 */
	private void sendGameLog(Map<String, Object> gameLogData, final SendGameLogDataListener listener) {
		final SessionImpl sessionImpl = SessionImpl.getInstance();
		String url = sessionImpl.getUrl("logUrl");
		// Without a log URL the send counts as a failure. It is delivered on the UI thread when an
		// activity exists and directly on the calling thread otherwise; with no listener nothing
		// is reported.
		if (url == null) {
			if (listener == null) {
				Log.v(TAG, "sendGameLog. listener is null");
				return;
			}

			Activity activity = sessionImpl.getActivity();
			if (activity == null) {
				Log.v(TAG, "sendGameLog. Activity is null");
				listener.onSend(false);
				return;
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onSend(false);
				}
			});
			return;
		}

		HttpAsyncTask httpConnector = new HttpAsyncTask(url, "POST");
		httpConnector.addHeader("Content-Encoding", "gzip");
		httpConnector.addHeader("Charset", "UTF-8");
		httpConnector.addHeader("Content-type", "application/octet-stream");

		JSONObject jsonObject = (JSONObject) Utils.toJSON(gameLogData);
		String body = "body="+jsonObject.toString();
		StringBuffer log = new StringBuffer("Request sendGameLog").append("\nbody : ").append(body);
		Log.v(TAG, log.toString());

		httpConnector.execute(encodeToGZip(body), new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
					if (TextUtils.isEmpty(response)) {
						if (listener != null) {
							listener.onSend(false);
						}
					} else if (response.equals("\"OK\"")) {
						if (listener != null) {
							listener.onSend(true);
						}
					} else if (response.equals("\"RETRY\"")) {
						if (listener != null) {
							listener.onSend(false);
						}
					} else {
						Log.w(TAG, "Unexpected result : " + response);
						if (listener != null) {
							listener.onSend(true);
						}
					}
				} else {
					if (listener != null) {
						listener.onSend(false);
					}
				}
			}
		});
	}

	/**
	 * Compresses the body's UTF-8 bytes with gzip, matching the Content-Encoding header set by
	 * sendGameLog.
	 */
	private byte[] encodeToGZip(String requestBody) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutputStream = null;
		try {
			gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
			gzipOutputStream.write(requestBody.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing finishes the gzip stream and writes its trailer, so it has to run before
			// toByteArray. On an encoding or write error, the bytes written so far are returned.
			if (gzipOutputStream != null) {
				try {
					gzipOutputStream.close();
				} catch (IOException e) {
					// do nothing
				}
			}
		}
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Prefers the current activity's application context and falls back to the one held by
	 * Configuration, which callers check for null.
	 */
	private Context getContext() {
		SessionImpl session = SessionImpl.getInstance();

		Activity activity = session.getActivity();
		Context context;
		if (activity == null) {
			context = Configuration.getContext();
		} else {
			context = activity.getApplicationContext();
		}

		return context;
	}

	/**
	 * Most records taken from the queue in one timer tick.
	 */
	private final int SEND_LOG_COUNT = 5;
	/**
	 * Minimum heap headroom, in megabytes, a timer tick needs before it drains the queue.
	 */
	private final long SEND_LOG_LIMIT_MEMORY = 2;
	private Timer timer;
	/**
	 * The currently scheduled task; makeLogTimer cancels and replaces it under timer_lock.
	 */
	private TimerTask task;
	final static Object lock = new Object();
	final static Object timer_lock = new Object();

	public static final String PREFS_NAME = "GAME_LOG_DATA";
	public static final String PREFS_KEY = "GAME_LOG_DATA_KEY";
	public static final String PREFS_FAIL_COUNT = "GAME_LOG_FAIL_COUNT";

	public static volatile int logTimeoutMilliseconds = 0;
	public static int MAX_LOG_TIMEOUT_MILLISECONDS = 1000 * 60 * 2;

	/**
	 * Receives the outcome of one send; false means the records should go back to the queue.
	 */
	private interface SendGameLogDataListener {
		void onSend(boolean isSuccess);
	}

	private static class LogManagerHolder {
		static final LogManager instance = new LogManager();
	}
}
