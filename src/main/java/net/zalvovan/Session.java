/*
 * Public front of the session API: each instance method logs its call through the package's Log
 * class, then hands the work to the SessionImpl singleton, which holds the shared state such as
 * the current Activity, player ID and world. createSession must run first, because it stores the
 * Activity in SessionImpl and keeps it only when the configuration check passes; until then
 * getInstance returns null. The asynchronous calls share one pattern: with no stored Activity they
 * answer the caller's listener at once with a fixed error Result and empty data, otherwise they
 * wrap the listener so each result is logged and then delivered on the Activity's UI thread. The
 * nested classes carry channel connect options and OTP data through those listeners, and the
 * lifecycle methods pass the host Activity's callbacks on to SessionImpl.
 */
package net.zalvovan;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.customersupport.impl.CustomerSupportImpl;
import net.zalvovan.impl.ConfigurationImpl;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.uiview.UiViewImpl;

/**
 * <p>
 * Session 클래스를 사용하려면 createSession(Activity activity) 메서드를 먼저
 * 호출하여야 합니다.
 * </p>
 * <p>
 * Session 클래스의 인스턴스를 얻으려면 getInstance() 메서드를 사용하여야 합니다.
 * </p>
 */
public class Session {
	/**
	 * Tag for the debug and error lines; getName gives the fully qualified name, so every line is
	 * tagged net.zalvovan.Session.
	 */
	private static final String TAG = Session.class.getName();

	/** What the logs show of an OTP or a token: whether it is set, never the value itself. */
	private static String maskSecret(String secret) {
		// Only null is told apart; an empty string counts as set and also prints "(hidden)", so
		// the logs cannot show whether an OTP or token was empty.
		return (secret == null) ? "null" : "(hidden)";
	}

	/**
	 * Kinds of choice offered after a channel sign-in or connect; each constant carries a numeric
	 * code from 0 to 3 in declaration order and a label spelled the same as the constant.
	 */
	public enum ChannelConnectOptionType {
		Cancel(0, "Cancel"),
		UpdateChannelConnection(1, "UpdateChannelConnection"),
		LoadChannelConnection(2, "LoadChannelConnection"),
		CreateChannelConnection(3, "CreateChannelConnection");

		/**
		 * Numeric code of the option, e.g. LoadChannelConnection has 2; it is read only through
		 * getValue.
		 */
		private int value;
		private String optionName;

		ChannelConnectOptionType(int value, String optionName) {
			this.value = value;
			this.optionName = optionName;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return optionName;
		}
	}

	/**
	 * Carrier for one channel connect choice, built once from five values and never changed
	 * afterwards; lists of these reach the signIn and connectToChannel listeners, and one of them
	 * is handed back to selectChannelConnectOption, which routes it by its channel.
	 */
	public static class ChannelConnectOption {
		private ChannelConnectOptionType type;
		private String playerID;
		private Channel channel;
		private String channelID;
		private String region;

		public ChannelConnectOption(ChannelConnectOptionType type, String playerID, Channel channel, String channelID, String region) {
			this.type = type;
			this.playerID = playerID;
			this.channel = channel;
			this.channelID = channelID;
			this.region = region;
		}

		@Override
		public String toString() {
			// Calls type.getName() and channel.getValue(), so type and channel must be non-null
			// for this to work, while null IDs or region just print as "null".
			return "ChannelConnectOption{" +
					"Type=" + type.getName() +
					", PlayerID=" + playerID +
					", Channel=" + channel.getValue() +
					", ChannelID=" + channelID +
					", Region=" + region +
					'}';
		}

		public ChannelConnectOptionType getType() {
			return type;
		}

		public String getPlayerID() {
			return playerID;
		}

		public Channel getChannel() {
			return channel;
		}

		public String getChannelID() {
			return channelID;
		}

		public String getRegion() {
			return region;
		}
	}

	/**
	 * Record of one OTP use: game code, player ID and creation date, all kept as plain strings
	 * with no parsing or checks here.
	 */
	public static class OTPAuthenticationHistory {
		private String gameCode;
		private String playerID;
		private String creationDate;

		public OTPAuthenticationHistory(String gameCode, String playerID, String creationDate) {
			this.gameCode = gameCode;
			this.playerID = playerID;
			this.creationDate = creationDate;
		}

		public String getGameCode() {
			return gameCode;
		}

		public String getPlayerID() {
			return playerID;
		}

		public String getCreationDate() {
			return creationDate;
		}

		public void setGameCode(String gameCode) {
			this.gameCode = gameCode;
		}

		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public void setCreationDate(String creationDate) {
			this.creationDate = creationDate;
		}

		@Override
		public String toString() {
			return "OTPAuthenticationHistory{" +
					"GameCode=" + gameCode +
					", PlayerID=" + playerID +
					", CreationDate=" + creationDate +
					'}';
		}
	}

	/**
	 * Result of an OTP lookup: the OTP, the player ID and region it belongs to, and its use
	 * history.
	 */
	public static class OTPInfo {
		private String OTP;
		private String playerID;
		private String region;
		private List<OTPAuthenticationHistory> OTPAuthenticationHistoryList;

		public OTPInfo() {
			// The no-argument form fills every field with an empty string or an empty list, so the
			// early-error path in requestOTPInfo can hand out an object whose getters never return
			// null.
			OTP = new String();
			playerID = new String();
			region = new String();
			OTPAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();
		}

		public OTPInfo(String OTP, String playerID, String region, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
			this.OTP = OTP;
			this.playerID = playerID;
			this.region = region;
			// The list reference is stored as given, so the caller and this object share the same
			// list.
			this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
		}

		public String getOTP() {
			return OTP;
		}

		public String getPlayerID() {
			return playerID;
		}

		public String getRegion() {
			return region;
		}

		public List<OTPAuthenticationHistory> getOTPAuthenticationHistoryList() {
			return OTPAuthenticationHistoryList;
		}

		public void setOTP(String OTP) {
			this.OTP = OTP;
		}

		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public void setOTPAuthenticationHistoryList(List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
			this.OTPAuthenticationHistoryList = OTPAuthenticationHistoryList;
		}

		@Override
		public String toString() {
			// The OTP goes through maskSecret, but the player ID, region and each history entry's
			// own toString are printed in full.
			return "OTPInfo{" +
					"OTP=" + maskSecret(OTP) +
					", PlayerID=" + playerID +
					", Region=" + region +
					", OTPAuthenticationHistoryList=" + OTPAuthenticationHistoryList +
					'}';
		}
	}

	/**
	 * Limits on OTP input returned with OTP lookups and copies: how many attempts failed and a
	 * retry time string; the fields are package-private, so code in net.zalvovan can set them
	 * without the setters.
	 */
	public static class RestrictOTPInput {
		int failCount;
		String retryDateTime;

		public RestrictOTPInput() {
			// Defaults of zero failures and an empty retry time are what the early-error paths of
			// requestOTPInfo and copyPlayerIDWithOTP send to the listener.
			failCount = 0;
			retryDateTime = new String();
		}

		public RestrictOTPInput(int failCount, String retryDateTime) {
			this.failCount = failCount;
			this.retryDateTime = retryDateTime;
		}

		public int getFailCount() {
			return failCount;
		}

		public void setFailCount(int failCount) {
			this.failCount = failCount;
		}

		public String getRetryDateTime() {
			return retryDateTime;
		}

		public void setRetryDateTime(String retryDateTime) {
			this.retryDateTime = retryDateTime;
		}

		@Override
		public String toString() {
			return "RestrictOTPInput{" +
					"FailCount=" + failCount +
					", RetryDateTime=" + retryDateTime +
					'}';
		}
	}

	/**
	 * signIn() 콜백입니다.
	 * <p>
	 * {@link #signIn(SignInListener)}
	 * </p>
	 */
	public interface SignInListener {
		/**
		 * onSignIn 콜백을 호출합니다.
		 * @param result {@link Result}
		 * @param channelConnectOptionList {@link ChannelConnectOption}
		 */
		public void onSignIn(Result result, List<ChannelConnectOption> channelConnectOptionList);
	}

	/**
	 * setChannelSignInListener() 콜백입니다.
	 * <p>
	 * {@link #setChannelSignInListener(ChannelSignInListener)}
	 * </p>
	 */
	public interface ChannelSignInListener {
		/**
		 * onChannelSignIn 콜백을 호출합니다.
		 * @param result {@link Result}
		 * @param channel {@link Channel}
		 */
		public void onChannelSignIn(Result result, Channel channel);
	}

	/**
	 * connectToChannel() 콜백입니다.
	 * <p>
	 * {@link #connectToChannel(Channel, ConnectToChannelListener)}
	 * </p>
	 */
	public interface ConnectToChannelListener {
		/**
		 * onConnect 콜백을 호출합니다.
		 * @param result {@link Result}
		 * @param channelConnectOptionList {@link ChannelConnectOption}
		 */
		public void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
	}

	/**
	 * selectChannelConnectOption() 콜백입니다.
	 * <p>
	 * {@link #selectChannelConnectOption(ChannelConnectOption, SelectChannelConnectOptionListener)}
	 * </p>
	 */
	public interface SelectChannelConnectOptionListener {
		/**
		 * Select Option 콜백을 호출합니다.
		 * @param result {@link Result}
		 */
		public void onSelect(Result result);
	}

	/**
	 * disconnectFromChannel() 콜백입니다.
	 * <p>
	 * {@link #disconnectFromChannel(Channel, DisconnectFromChannelListener)}
	 * </p>
	 */
	public interface DisconnectFromChannelListener {
		/**
		 * disconnect 콜백을 호출합니다.
		 * @param result {@link Result}
		 */
		public void onDisconnect(Result result);
	}

	/**
	 * OTP 발급 콜백입니다.
	 * {@link #issueOTP(IssueOTPListener)}
	 */
	public interface IssueOTPListener {
		/**
		 * issueOTP 콜백을 호출합니다.
		 * @param result
		 * @param OTP
		 * @param OTPAuthenticationHistoryList OTP 사용 이력
		 */
		public void onIssue(Result result, String OTP, List<OTPAuthenticationHistory> OTPAuthenticationHistoryList);
	}

	/**
	 * requestOTPInfo(String OTP, RequestOTPInfoListener listener) 콜백입니다.
	 * <p>
	 * {@link #requestOTPInfo(String, RequestOTPInfoListener)}
	 * </p>
	 */
	public interface RequestOTPInfoListener {
		/**
		 * requestOTPInfo(String OTP) 콜백을 호출합니다.
		 * @param result
		 * @param OTPInfo
		 * @param restrictOTPInput
		 */
		public void onReceived(Result result, OTPInfo OTPInfo, RestrictOTPInput restrictOTPInput);
	}

	/**
	 * copyPlayerIDWithOTP(String OTP, CopyPlayerIDWithOTPListener listener) 콜백입니다.
	 * <p>
	 * {@link #copyPlayerIDWithOTP(String, CopyPlayerIDWithOTPListener)}
	 * </p>
	 */
	public interface CopyPlayerIDWithOTPListener {
		/**
		 * copyPlayerIDWithOTP(String OTP) 콜백을 호출합니다.
		 * @param result
		 * @param restrictOTPInput
		 */
		public void onCopy(Result result, RestrictOTPInput restrictOTPInput);
	}

	public static boolean USE_CHANNEL_CONNECTION_MODIFIED = false;

	/**
	 * OTP 자리수
	 */
	public static int OTP_LENGTH = 8;

	/**
	 * OTP 유지 시간 (Second)
	 */
	public static int OTP_LIFE_CYCLE = 3 /* minute */ * 60;

	/**
	 * OTP 발급 이력 조회 기간 (Day)
	 */
	public static int OTP_HISTORY_PERIOD = 30;

	/**
	 * Lazy holder: the JVM builds the single Session only when SessionHolder is first touched,
	 * which happens only in getInstance, and class initialisation makes that creation thread-safe
	 * without locks.
	 */
	private static class SessionHolder {
        static final Session instance = new Session();
    }

	/**
	 * Private so the holder's instance is the only Session; all state lives in SessionImpl, not
	 * here.
	 */
	private Session() { }

	/**
	 * Session 클래스 초기화하기 위한 함수입니다.
	 * @param activity Current Activity
	 * @return 초기화 성공 여부
	 */
	public static boolean createSession(final Activity activity) {
        // Logs through both the package's Log and android.util.Log before any checks, so even a
        // failed call leaves a trace of the argument.
        Log.APICalled("boolean Session.createSession()", "Parameters\n" +
				"activity : " + activity);
        android.util.Log.d(TAG, "Parameters\n" +
                "activity : " + activity);

        // A null Activity returns false before anything is stored in SessionImpl, so a session
        // created earlier keeps its current Activity.
        if (activity == null) {
            final String msg = "Activity is null. init fail";
            android.util.Log.e(TAG, msg);
            Log.APIReturn("boolean Session.createSession()", "Activity is null. " + "return false");
            return false;
        }

		// The Activity is stored before the configuration is checked, and the configuration checks
		// run in this order: dynamic settings first, then printing, then checkConfiguration, which
		// decides the outcome.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		sessionImpl.setActivity(activity);

		ConfigurationImpl configImpl = ConfigurationImpl.getInstance();
		configImpl.checkDynamicConfiguration();
		configImpl.print();

		boolean configurationIsSet = configImpl.checkConfiguration();
        if (!configurationIsSet) {
            final String msg = "Configuration setting is fail";
            android.util.Log.e(TAG, msg);
			// Clearing the Activity on a failed check keeps getInstance returning null and sends
			// every asynchronous call down its "not called" error path, as if createSession had
			// never run.
			sessionImpl.setActivity(null);
            Log.APIReturn("boolean Session.createSession()", msg + ". " + "return false");
            return false;
        }

		// SessionImpl is initialised only once the configuration is valid; both false returns skip
		// it.
		sessionImpl.initialize();

		final String msg = "return true";
		Log.d(TAG, msg);
		Log.APIReturn("boolean Session.createSession()", msg);
		return true;
    }

	/**
	 * Session 클래스의 인스턴스를 얻기 위한 함수입니다.
	 * @return Singleton Session instance.
	 */
    public static Session getInstance() {
        // The stored Activity is the only test of whether createSession succeeded, so
        // setActivity(null) later makes this return null again.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();
        if (activity == null) {
            final String msg = "Activity is null. call API. boolean createSession(Activity activity)";
            Log.e(TAG, msg);
            return null;
        }

		// Every successful call returns the same object, because the holder field is built once.
		return SessionHolder.instance;
    }

    /**
	 * 사용자의 인증 처리를 위하여 호출됩니다.
	 * 처리가 끝나면 콜백이 호출됩니다.
	 * @param listener {@link SignInListener}
	 */
    public void signIn(final SignInListener listener) {
        // Starts the sign-in handled by SessionImpl; the listener receives a Result and the
        // connect options that the user can then pass to selectChannelConnectOption.
        Log.APICalled("void Session.signIn()", "Parameters\n" +
				"listener : " + listener);
        Log.d(TAG, "Parameters\n" +
                "listener : " + listener);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
        if (activity == null) {
            final String msg = "Session.createSession(Activity activity) not called";
            Log.e(TAG, msg);

            // Without an Activity the listener runs right away on the caller's thread with the
            // fixed error Result and an empty, non-null option list, since there is no Activity
            // whose UI thread could be used.
            final Result result = new Result(196610, "Activity is null");
			final List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
            Log.d(TAG, "signIn_callback " + result + "\n" +
					"channelConnectOptionList : " + channelConnectOptionList);
            Log.APICallback("void Session.signIn()", result + "\n" +
					"channelConnectOptionList : " + channelConnectOptionList);

            if (listener != null) {
                listener.onSignIn(result, channelConnectOptionList);
            }

            return;
        }

		// The wrapper logs each result and then forwards it; the Activity it posts to is the one
		// read at call time, captured by the closure, even if setActivity replaces it before the
		// answer comes.
		sessionImpl.signIn(new SignInListener() {
			@Override
			public void onSignIn(final Result result, final List<ChannelConnectOption> channelConnectOptionList) {
				Log.d(TAG, "signIn_callback " + result + "\n" +
						"channelConnectOptionList : " + channelConnectOptionList);
				Log.APICallback("void Session.signIn()", result + "\n" +
						"channelConnectOptionList : " + channelConnectOptionList);
				if (listener != null) {
					// runOnUiThread runs the Runnable at once when already on the UI thread and
					// otherwise queues it there, so the caller's listener always runs on the UI
					// thread on this path.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onSignIn(result, channelConnectOptionList);
						}
					});
				}
			}
		}, false, false);
    }

	/**
	 * 채널 로그인 결과를 받을 콜백을 등록합니다.
	 * @param listener {@link ChannelSignInListener}
	 */
	public void setChannelSignInListener(ChannelSignInListener listener) {
		// Registers the listener that SessionImpl calls on channel sign-in results; unlike the
		// other asynchronous calls it can fire more than once and is kept until it is replaced.
		Log.APICalled("void Session.setChannelSignInListener()", "Parameters\n" +
				"listener : " + listener);
		Log.d(TAG, "Parameters\n" +
				"listener : " + listener);

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			final String msg = "Session.createSession(Activity activity) not called";
			Log.e(TAG, msg);

			// With no Activity nothing is registered; the listener is called once, synchronously,
			// with the error Result and a null channel.
			final Result result = new Result(196610, "Activity is null");
			final Channel channel = null;
			Log.d(TAG, "setChannelSignInListener_callback " + result + "\n" +
					"channel : " + channel);
			Log.APICallback("void Session.setChannelSignInListener()", result + "\n" +
					"channel : " + channel);

			if (listener != null) {
				listener.onChannelSignIn(result, channel);
			}

			return;
		}

		// Wrapper handed to SessionImpl in place of the caller's listener, so every channel
		// sign-in result is logged before it is posted to the UI thread.
		ChannelSignInListener channelAuthListener = new ChannelSignInListener() {
			@Override
			public void onChannelSignIn(final Result result, final Channel channel) {
				Log.d(TAG, "setChannelSignInListener_callback " + result + "\n" +
						"channel : " + channel);
				Log.APICallback("void Session.setChannelSignInListener()", result + "\n" +
						"channel : " + channel);

				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						listener.onChannelSignIn(result, channel);
						}
					});
				}
			}
		};
		// Whatever SessionImpl held before is replaced by this wrapper; a null listener still
		// registers a wrapper that only logs.
		sessionImpl.setChannelSignInListener(channelAuthListener);
	}

	/**
	 * 채널에 연결합니다.
	 * 결과와 채널 연결 옵션 목록이 콜백으로 전달됩니다.
	 * @param channel
	 * @param listener {@link ConnectToChannelListener}
	 */
	public void connectToChannel(Channel channel, final ConnectToChannelListener listener) {
		// Connects to the given channel; the options delivered to the listener describe how the
		// connection can go on and are answered through selectChannelConnectOption.
		Log.APICalled("void Session.connectToChannel()", "Parameters\n" +
				"channel : " + channel + "\n" +
				"listener : " + listener);
		Log.d(TAG, "Parameters\n" +
				"channel : " + channel + "\n" +
				"listener : " + listener);

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			final String msg = "Session.createSession(Activity activity) not called";
			Log.e(TAG, msg);

			final Result result = new Result(196610, "Activity is null");
			// The error path hands an empty list, not null, so listeners can iterate without a
			// check; its log line shows the channel instead of the list.
			final List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
			Log.d(TAG, "connectToChannel_callback " + result + "\n" +
					"channel : " + channel);
			Log.APICallback("void Session.connectToChannel()", result + "\n" +
					"channel : " + channel);

			if (listener != null) {
				listener.onConnect(result, channelConnectOptionList);
			}

			return;
		}

		// The closure keeps the channel argument so that each callback log line names the channel
		// it was asked for.
		ConnectToChannelListener ConnectToChannelListener = new ConnectToChannelListener() {
			@Override
			public void onConnect(final Result result, final List<ChannelConnectOption> channelConnectOptionList) {
				Log.d(TAG, "connectToChannel_callback " + channel + "\n" +
						result + "\n" +
						"channelConnectOptionList : " + channelConnectOptionList);
				Log.APICallback("void Session.connectToChannel()", channel + "\n" +
						result + "\n" +
						"channelConnectOptionList : " + channelConnectOptionList);

				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onConnect(result, channelConnectOptionList);
						}
					});
				}
			}
		};
		// SessionImpl gets the wrapper, never the caller's listener, so every result passes
		// through the logging and the UI thread hand-off.
		sessionImpl.connectToChannel(channel, ConnectToChannelListener);
	}

	/**
	 * 선택한 채널 연결 옵션을 적용하는 함수입니다.
	 * @param selectOption {@link ChannelConnectOption}
	 * @param listener {@link SelectChannelConnectOptionListener}
	 */
	public void selectChannelConnectOption(ChannelConnectOption selectOption, final SelectChannelConnectOptionListener listener) {
		// Applies one of the options received from signIn or connectToChannel; the listener
		// receives only a Result.
		Log.APICalled("void Session.selectChannelConnectOption()", "Parameters\n" +
				"option : " + selectOption + "\n" +
				"listener : " + listener);
		Log.d(TAG, "Parameters\n" +
				"option : " + selectOption + "\n" +
				"listener : " + listener);

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			final String msg = "Session.createSession(Activity activity) not called";
			Log.e(TAG, msg);

			final Result result = new Result(196610, "Activity is null");
			// Early-error path: the listener gets the error Result synchronously, and the option
			// is not read at all.
			Log.d(TAG, "selectChannelConnectOption_callback " + result);
			Log.APICallback("void Session.selectChannelConnectOption()", result.toString());

			if (listener != null) {
				listener.onSelect(result);
			}

			return;
		}

		SelectChannelConnectOptionListener SelectChannelConnectOptionListener = new SelectChannelConnectOptionListener() {
			@Override
			public void onSelect(final Result result) {
				Log.d(TAG, "selectChannelConnectOption_callback " + result);
				Log.APICallback("void Session.selectChannelConnectOption()", result.toString());

				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onSelect(result);
						}
					});
				}
			}
		};
		// The channel is taken from the option itself, so selectOption must not be null once an
		// Activity is stored, or getChannel throws here.
		sessionImpl.selectChannelConnectOption(selectOption.getChannel(), selectOption, SelectChannelConnectOptionListener);
	}

	/**
	 * 채널 연결을 해제합니다.
	 * 처리가 끝나면 콜백이 호출됩니다.
	 * @param channel {@link Channel}
	 * @param listener {@link DisconnectFromChannelListener}
	 */
	public void disconnectFromChannel(Channel channel, final DisconnectFromChannelListener listener) {
		// Disconnects the given channel; the listener receives only a Result, posted to the UI
		// thread on success and called directly on the early-error path.
		Log.APICalled("void Session.disconnectFromChannel()", "Parameters\n" +
				"channel : " + channel + "\n" +
				"listener : " + listener);
		Log.d(TAG, "Parameters\n" +
				"channel : " + channel + "\n" +
				"listener : " + listener);

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			final String msg = "Session.createSession(Activity activity) not called";
			Log.e(TAG, msg);

			final Result result = new Result(196610, "Activity is null");
			// The channel is logged so the error line shows which disconnect failed.
			Log.d(TAG, "disconnectFromChannel_callback " + channel + ", " + result);
			Log.APICallback("void Session.disconnectFromChannel()", result.toString());

			if (listener != null) {
				listener.onDisconnect(result);
			}

			return;
		}

		// The wrapper's log lines name both the channel and the Result, so a reader can match a
		// callback to its request.
		DisconnectFromChannelListener DisconnectFromChannelListener = new DisconnectFromChannelListener() {
			@Override
			public void onDisconnect(final Result result) {
				Log.d(TAG, "disconnectFromChannel_callback " + channel + ", " + result);
				Log.APICallback("void Session.disconnectFromChannel()", channel + ", " + result);

				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onDisconnect(result);
						}
					});
				}
			}
		};
		sessionImpl.disconnectFromChannel(channel, DisconnectFromChannelListener);
	}

	/**
	 * OTP 발급
	 * @param listener {@link IssueOTPListener}
	 */
	public void issueOTP(final IssueOTPListener listener) {
		// Asks SessionImpl to issue a new OTP; the listener gets the Result, the OTP and its use
		// history.
		Log.APICalled("void Session.issueOTP()", "Parameters\n" +
				"listener : " + listener);
		Log.d(TAG, "Parameters\n" +
				"listener : " + listener);

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			final String msg = "Session.createSession(Activity activity) not called";
			Log.e(TAG, msg);

			final Result result = new Result(196610, "Activity is null");
			Log.d(TAG, "issueOTP_callback " + result);
			Log.APICallback("void Session.issueOTP()", result.toString());

			if (listener != null) {
				// With no Activity the listener receives an empty OTP and an empty history list
				// rather than nulls.
				listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
			}

			return;
		}

		IssueOTPListener IssueOTPListener = new IssueOTPListener() {
			@Override
			public void onIssue(final Result result, final String OTP, final List<OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
				// the issued OTP itself is kept out of the logs
				final String maskedOTP = maskSecret(OTP);
				Log.d(TAG, "issueOTP_callback " + result + " OTP : " + maskedOTP + ", " +
						"OTPAuthenticationHistoryList : " + OTPAuthenticationHistoryList);
				Log.APICallback("void Session.issueOTP()", result + " OTP : " + maskedOTP + ", " +
						"OTPAuthenticationHistoryList : " + OTPAuthenticationHistoryList);

				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only the logs are masked; the listener still receives the real OTP.
							listener.onIssue(result, OTP, OTPAuthenticationHistoryList);
						}
					});
				}
			}
		};
		sessionImpl.issueOTP(IssueOTPListener);
	}

	/**
	 * OTP 유효성 확인, OTP 정보 조회
	 * @param OTP
	 * @param listener {@link RequestOTPInfoListener}
	 */
	public void requestOTPInfo(String OTP, final RequestOTPInfoListener listener) {
		// The OTP is masked once, before either log call, so the raw value never reaches the logs
		// on any path.
		final String maskedOTP = maskSecret(OTP);
		Log.APICalled("void Session.requestOTPInfo()", "Parameters\n" +
				"OTP : " + maskedOTP + ", " +
				"listener : " + listener);
		Log.d(TAG, "Parameters\n" +
				"OTP : " + maskedOTP + ", " +
				"listener : " + listener);

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			final String msg = "Session.createSession(Activity activity) not called";
			Log.e(TAG, msg);

			final Result result = new Result(196610, "Activity is null");
			Log.d(TAG, "requestOTP_callback " + result);
			Log.APICallback("void Session.requestOTPInfo()", result.toString());

			if (listener != null) {
				// Placeholder OTPInfo and RestrictOTPInput built by their no-argument constructors
				// give the listener empty but non-null data.
				listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
			}

			return;
		}

		RequestOTPInfoListener RequestOTPInfoListener = new RequestOTPInfoListener() {
			@Override
			public void onReceived(final Result result, final OTPInfo OTPInfo, final RestrictOTPInput restrictOTPInput) {
				// OTPInfo is logged through its own toString, which masks the OTP it contains.
				Log.d(TAG, "requestOTPInfo_callback " + result + " OTPInfo : " + OTPInfo + " RestrictOTPInput : " + restrictOTPInput);
				Log.APICallback("void Session.requestOTPInfo()", result + " OTPInfo : " + OTPInfo + " RestrictOTPInput : " + restrictOTPInput);

				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(result, OTPInfo, restrictOTPInput);
						}
					});
				}
			}
		};
		// The raw OTP goes to SessionImpl; only the log lines use the masked form.
		sessionImpl.requestOTPInfo(OTP, RequestOTPInfoListener);
	}

	/**
	 * OTP 유효성 확인, 사용자 PlayerID 복사 처리
	 * @param OTP
	 * @param listener {@link CopyPlayerIDWithOTPListener}
	 */
	public void copyPlayerIDWithOTP(String OTP, final CopyPlayerIDWithOTPListener listener) {
		// Checks the OTP and copies a player ID through SessionImpl; the listener receives the
		// Result and the input limits.
		final String maskedOTP = maskSecret(OTP);
		Log.APICalled("void Session.copyPlayerIDWithOTP()", "Parameters\n" +
				"OTP : " + maskedOTP + ", " +
				"listener : " + listener);
		Log.d(TAG, "Parameters\n" +
				"OTP : " + maskedOTP + ", " +
				"listener : " + listener);

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if (activity == null) {
			final String msg = "Session.createSession(Activity activity) not called";
			Log.e(TAG, msg);

			final Result result = new Result(196610, "Activity is null");
			Log.d(TAG, "copyPlayerIDWithOTP_callback " + result);
			Log.APICallback("void Session.copyPlayerIDWithOTP()", result.toString());

			if (listener != null) {
				// The early-error path sends a default RestrictOTPInput with zero failures and an
				// empty retry time.
				listener.onCopy(result, new RestrictOTPInput());
			}

			return;
		}

		CopyPlayerIDWithOTPListener CopyPlayerIDWithOTPListener = new CopyPlayerIDWithOTPListener() {
			@Override
			public void onCopy(final Result result, final RestrictOTPInput restrictOTPInput) {

				Log.d(TAG, "copyPlayerIDWithOTP_callback " + result);
				// The debug line carries only the Result, while the API callback log also carries
				// the input limits.
				Log.APICallback("void Session.copyPlayerIDWithOTP()", result + " RestrictOTPInput : " + restrictOTPInput);

				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onCopy(result, restrictOTPInput);
						}
					});
				}
			}
		};
		// As in requestOTPInfo, the unmasked OTP is what SessionImpl receives.
		sessionImpl.copyPlayerIDWithOTP(OTP, CopyPlayerIDWithOTPListener);
	}

    /**
     * Users' playerID를 얻기 위한 함수입니다.
     * @return playerID
     */
    public String getPlayerID() {
        // Reads the player ID from SessionImpl with no Activity check, so it runs even before
        // createSession, returning whatever SessionImpl holds then.
        Log.APICalled("String session.getPlayerID()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        String playerID = sessionImpl.getPlayerID();

        String msg = "playerID : " + playerID;
        Log.d(TAG, msg);
        Log.APIReturn("String session.getPlayerID()", msg);
        return playerID;
    }

    /**
     * 넷마블 게임토큰을 얻기 위한 함수입니다.
     * @return 게임토큰
     */
    public String getGameToken() {
        Log.APICalled("String Session.getGameToken()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        // The token is returned as is; only the copy written to the logs is replaced by
        // maskSecret's marker.
        String gameToken = sessionImpl.getGameToken();

        // the token value itself is kept out of the logs
        final String msg = "gameToken : " + maskSecret(gameToken);
        Log.d(TAG, msg);
        Log.APIReturn("String Session.getGameToken()", msg);
        return gameToken;
    }

	/**
	 * 파라미터로 입력하는 {@link CipherType}에 대한 {@link Cipher} 값을 반환합니다.
	 * @param cipherType
	 * @return {@link Cipher}
	 */
	public Cipher getCipherData(CipherType cipherType) {
		Log.APICalled("Cipher Session.getCipherData()", "Parameters\n" +
				"cipherType : " + cipherType);
		Log.d(TAG, "Parameters\n" +
				"cipherType : " + cipherType);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		// Looks the cipher up in SessionImpl by type and logs it through the Cipher's own
		// toString.
		Cipher cipher = sessionImpl.getCipherData(cipherType);
		final String msg = "cipher : " + cipher;
		Log.d(TAG, msg);
		Log.APIReturn("Cipher Session.getCipherData()", msg);
		return cipher;
	}

	/**
	 * 채널 아이디를 반환합니다.
	 * @param channel {@link Channel}
	 * @return channelID
	 */
	public String getChannelID(Channel channel) {
		Log.APICalled("String Session.getChannelID()", "Parameters\n" +
				"channel : " + channel);
		Log.d(TAG, "Parameters\n" +
				"channel : " + channel);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		// Returns the ID that SessionImpl holds for the given channel; no check is made on the
		// channel argument here.
		String channelID = sessionImpl.getChannelID(channel);
		final String msg = "channelID : " + channelID;
		Log.d(TAG, msg);
		Log.APIReturn("String Session.getChannelID()", msg);
		return channelID;
	}

	/**
	 * 국가코드를 반환합니다.
	 * @return 국가코드
	 */
	public String getCountryCode() {
		Log.APICalled("String Session.getCountryCode()", null);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		// Current country code as SessionImpl reports it, unlike getJoinedCountryCode, which
		// reports the code recorded when the account was first created.
		String countryCode = sessionImpl.getCountryCode();

		final String msg = "countryCode : " + countryCode;
		Log.d(TAG, msg);
		Log.APIReturn("String Session.getCountryCode()", msg);
		return countryCode;
	}

	/**
	 * 게임 계정이 최초 생성된 시점의 국가코드를 반환합니다.
	 * @return 국가코드
	 */
	public String getJoinedCountryCode() {
		Log.APICalled("String Session.getJoinedCountryCode()", null);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		// Reads the country code stored when the account was first created, which may differ from
		// getCountryCode.
		String joinCountryCode = sessionImpl.getJoinedCountryCode();

		final String msg = "JoinedCountryCode : " + joinCountryCode;
		Log.d(TAG, msg);
		Log.APIReturn("String Session.getJoinedCountryCode()", msg);
		return joinCountryCode;
	}

	/**
	 * 클라이언트 IP 주소를 반환합니다.
	 * @return IP 주소
	 */
	public String getIPAddress() {
		Log.APICalled("String Session.getIPAddress()", null);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		// The value comes from SessionImpl.getClientIP and is logged in full.
		String IPAddress = sessionImpl.getClientIP();

		final String msg = "IP address : " + IPAddress;
		Log.d(TAG, msg);
		Log.APIReturn("String Session.getIPAddress()", msg);
		return IPAddress;
	}

	/**
	 * 지역 설정
	 * @param region
	 */
	public void setRegion(String region) {
		// do nothing
	}

	/**
	 * region을 반환합니다.
	 * @return region
	 */
	public String getRegion() {
		Log.APICalled("String Session.getRegion()", null);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		// Reads the region from SessionImpl; setRegion has no effect on it.
		String region = sessionImpl.getRegion();

		final String msg = "region : " + region;
		Log.d(TAG, msg);
		Log.APIReturn("String Session.getRegion()", msg);
		return region;
	}

    /**
     * 월드를 설정하기 위한 함수입니다.
     * @param worldID world ID
     */
    public void setWorld(String worldID) {
        Log.APICalled("void Session.setWorld()", "Parameters\n" +
				"worldID : " + worldID);
        Log.d(TAG, "Parameters\n" +
                "worldID : " + worldID);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        // Stores the world ID in SessionImpl, where getWorld reads it back and removeWorld clears
        // it.
        sessionImpl.setWorld(worldID);
    }

    /**
     * 설정 월드값을 얻기 위한 함수입니다.
     * @return 설정 월드값
     */
    public String getWorld() {
        Log.APICalled("String Session.getWorld()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        String world = sessionImpl.getWorld();

        final String msg = "world : " + world;
        Log.d(TAG, msg);
        Log.APIReturn("String Session.getWorld()", msg);
        return world;
    }

    /**
     * 설정한 월드값을 삭제하기 위한 함수입니다.
     */
    public void removeWorld() {
        Log.APICalled("void Session.removeWorld()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        // Clears the world set by setWorld; what getWorld returns afterwards is up to SessionImpl.
        sessionImpl.removeWorld();
    }

    /**
     * 세션을 초기화하기 위한 함수입니다.
     */
    public void resetSession() {
        Log.APICalled("void Session.resetSession()", null);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        // Passes the reset to SessionImpl; this method clears no state itself.
        sessionImpl.resetSession();
    }

    /**
     * 넷마블 SDK에서 사용할 Activity를 설정하기 위한 함수입니다.
     * @param activity Current Activity
     */
    public void setActivity(Activity activity) {
        Log.APICalled("void Session.setActivity()", "Parameters\n" +
				"activity : " + activity);
        Log.d(TAG, "Parameters\n" +
                "activity : " + activity);

        SessionImpl sessionImpl = SessionImpl.getInstance();
        // Replaces the Activity without the configuration check that createSession makes; null
        // sends all later asynchronous calls down their error path, and callbacks already pending
        // still post to the Activity they captured.
        sessionImpl.setActivity(activity);
    }

	/**
	 * 퍼블리셔에서 작성한 Activity의 onResume()이 호출될 때 같이 호출되어야 하는 함수 입니다.
	 */
    public void onResume() {
        Log.APICalled("void Session.onResume()", null);

		SessionImpl sessionImpl = SessionImpl.getInstance();
        // Lifecycle hooks from here on only log and forward, and none of them checks that an
        // Activity is stored.
        sessionImpl.onResume();
    }

	/**
	 * 퍼블리셔에서 작성한 Activity의 onPause()이 호출될 때 같이 호출되어야 하는 함수 입니다.
	 */
    public void onPause() {
        Log.APICalled("void Session.onPause()", null);

		SessionImpl sessionImpl = SessionImpl.getInstance();
        sessionImpl.onPause();
    }

	/**
	 * 퍼블리셔에서 작성한 Activity의 onStop()이 호출될 때 같이 호출되어야 하는 함수 입니다.
	 */
    public void onStop() {
        Log.APICalled("void Session.onStop()", null);

		SessionImpl sessionImpl = SessionImpl.getInstance();
        sessionImpl.onStop();
    }

	/**
	 * 퍼블리셔에서 작성한 Activity의 onDestroy()이 호출될 때 같이 호출되어야 하는 함수 입니다.
	 */
    public void onDestroy() {
        Log.APICalled("void Session.onDestroy()", null);

		SessionImpl sessionImpl = SessionImpl.getInstance();
        sessionImpl.onDestroy();
    }

	/**
	 * 퍼블리셔에서 작성한 Activity의 onConfigurationChanged(android.content.res.Configuration newConfig)이 호출될 때 같이 호출되어야 하는 함수 입니다.
	 */
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		Log.APICalled("void Session.onConfigurationChanged()", "Parameters\n" +
						"newConfig : " + newConfig);

		SessionImpl sessionImpl = SessionImpl.getInstance();
		// The new configuration is forwarded unchanged and only the API log records it; there is
		// no debug line.
		sessionImpl.onConfigurationChanged(newConfig);
	}

    /**
	 * 퍼블리셔에서 작성한 Activity의 onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)가 호출될 때 같이 호출되어야 하는 함수 입니다.
	 */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Builds the log text with no separators, e.g. permissions {"A","B"} and grantResults
		// {0,-1} give "permissions : AB, grantResults : 0-1"; a null array just leaves its part
		// empty.
		StringBuilder sb = new StringBuilder();
		sb.append("Parameters\n" + "requestCode : " + requestCode + ", permissions : ");
		if (permissions != null) {
			for (String perm : permissions) {
				sb.append(perm);
			}
		}
		sb.append(", grantResults : ");
		if (grantResults != null) {
			for (int res : grantResults) {
				sb.append(res);
			}
		}
		final String params = sb.toString();

		Log.APICalled("void Session.onRequestPermissionsResult()", params);
        Log.d(TAG, params);

		SessionImpl sessionImpl = SessionImpl.getInstance();
        // The arrays are forwarded as received, including null.
        sessionImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
	 * 퍼블리셔에서 작성한 Activity의 onActivityResult(int requestCode, int resultCode, android.content.Intent data)가 호출될 때 같이 호출되어야 하는 함수 입니다.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String params = "Parameters\n" +
                "requestCode : " + requestCode + "\n" +
				"resultCode : " + resultCode + "\n" +
				"data : " + data;
		Log.APICalled("void Session.onActivityResult()", params);
        Log.d(TAG, params);

		SessionImpl sessionImpl = SessionImpl.getInstance();
        // The same result goes to three handlers in this order: SessionImpl, then customer
        // support, then the UI view, so each one sees every activity result regardless of which
        // one started the request.
        sessionImpl.onActivityResult(requestCode, resultCode, data);
		CustomerSupportImpl.getInstance().onActivityResult(requestCode, resultCode, data);
		UiViewImpl.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
