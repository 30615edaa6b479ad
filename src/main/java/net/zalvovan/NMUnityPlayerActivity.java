/*
 * Connects a Unity game to the platform SDK. The activity passes its lifecycle, permission and
 * activity-result events to the Session singleton. A large set of static nm_* methods turn plain
 * ints and strings from the Unity side into SDK enums, lists and maps, then call Session,
 * Configuration, UiView, Push, the social-channel classes and the helpers. Asynchronous calls
 * return nothing directly: each listener builds a '$'-separated string that starts with the
 * caller's handlerNum and sends it with UnityPlayer.UnitySendMessage to the GameObject named in
 * _cbGameObject, under a method name of the form <entry point>_callback. The receiver reads fields
 * by position, so field order is part of the contract. Synchronous getters return their value
 * directly, and nm_session_createSession must run before callbacks can reach a named object.
 */
package net.zalvovan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.uiview.UiViewImpl;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every bridge method and field here is static, so they act through UnityPlayer.currentActivity
 * and the SDK singletons rather than through an instance. Only the lifecycle overrides depend on
 * the running activity object.
 */
public class NMUnityPlayerActivity extends UnityPlayerActivity {

	/**
	 * Tag used by every log call in this class, so one filter shows all bridge traffic, including
	 * each serialised callback payload (OTP payloads excepted).
	 */
	private static final String TAG = "Zalvovan UnityPlugin Android";
    
    /**
     * Set to true by nm_session_createSession and never reset. onResume checks it so nothing is
     * passed to the session before the Unity side has asked for one. It is static, so it outlives
     * a recreated activity within the same process.
     */
    private static boolean isCalledCreateSession = false;

    /**
     * Name of the Unity GameObject that receives every UnitySendMessage callback. It is empty
     * until nm_session_createSession stores a name, and each later call overwrites it. Listeners
     * read the field when they fire, so replies still pending go to the latest name.
     */
    static String _cbGameObject = "";
    
	/**
	 * Calls super first, then clears the window background, creates the shared Handler if none
	 * exists, and gives Configuration the activity found in UnityPlayer.currentActivity rather
	 * than this.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// Uses android.util.Log by its full name because the bare name Log in this package refers
		// to another class, the one that also has sendGameLog.
		android.util.Log.i(TAG, "NMUnityPlayerActivity Version : " + _VERSION);
		
		// Passing null removes the window's background drawable, so no extra background is drawn
		// behind the Unity content.
		getWindow().setBackgroundDrawable(null);

		// shandler is static, so a recreated activity keeps the existing Handler. The no-argument
		// constructor binds it to the Looper of the thread running onCreate.
		if(shandler == null) {
			shandler = new Handler();
        }
        
        // The same context hand-off is repeated by most Configuration bridge methods before each
        // read or write, so those calls do not depend on this having run.
        Configuration.setContext(UnityPlayer.currentActivity);
    }
    
	/**
	 * Unlike the other lifecycle forwards, this one is gated on isCalledCreateSession, so nothing
	 * reaches a session until nm_session_createSession has run at least once in this process. The
	 * session is told before super.onResume, the same order used by every forward here.
	 */
	@Override
    protected void onResume()
	{
		Log.i(TAG, "onResume");

		if(isCalledCreateSession) {
			Session session = Session.getInstance();
			if(session != null) {
				session.onResume();
			}
		}

		super.onResume();
    }

	/**
	 * Passed on whenever a Session instance exists, whether or not isCalledCreateSession is set.
	 * The null check means a pause that comes before any session is created is simply skipped.
	 */
	@Override
    protected void onPause()
	{
		Log.i(TAG, "onPause");

		Session session = Session.getInstance();
		if(session != null) {
			session.onPause();
		}

		super.onPause();
    }

	/**
	 * Same pattern as onPause: the session hook runs first, then the framework's own onStop.
	 */
	@Override
	protected void onStop()
	{
		Log.i(TAG, "onStop");

		Session session = Session.getInstance();
		if(session != null) {
			session.onStop();
		}

		super.onStop();
	}

	/**
	 * The session hears of the destroy before super. Nothing in this class clears the Session
	 * singleton, _cbGameObject or shandler, so they outlive this activity instance.
	 */
	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy");

		Session session = Session.getInstance();
		if(session != null) {
			session.onDestroy();
		}

		super.onDestroy();
	}

	/**
	 * The parameter uses the full android.content.res.Configuration name because the bare name
	 * Configuration in this file is the SDK settings class of this package.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		Log.i(TAG, "onConfigurationChanged");

		Session session = Session.getInstance();
		if(session != null) {
			session.onConfigurationChanged(newConfig);
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Permission results go to the session first with the arrays unchanged, then to the framework.
	 * Any filtering by requestCode is left to Session.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Session session = Session.getInstance();
		if(session != null) {
			session.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Every activity result reaches the session before super, whatever its requestCode, so channel
	 * flows started elsewhere can receive their results there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "onActivityResult");

		Session session = Session.getInstance();
		if(session != null) {
			session.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	//end override

	private static final String _VERSION = "3.9.2";
	

    /**
     * Static, so onCreate creates it at most once per process and keeps it across activity
     * instances.
     */
    private static Handler shandler = null;


    
    //region Util
    public static StringBuilder addByteValue(StringBuilder res, byte value) {
		// Each numeric and boolean writer in this group appends the value's default string form
		// followed by '$', and the receiver splits on '$' for these fields. For example, byte -3
		// gives "-3$". All writers return the same builder, so calls can be chained.
		res.append(value);
		res.append("$");
		return res;
	}

	public static StringBuilder addIntValue(StringBuilder res, int value) {
		// Int form: handlerNum 12 becomes "12$". Every callback payload starts with this field so
		// the receiver can match a reply to the request that carried the same number.
		res.append(value);
		res.append("$");
		return res;
	}

	public static StringBuilder addLongValue(StringBuilder res, long value) {
		// Long values are written in full decimal, such as a zero timestamp becoming "0$", with no
		// unit or formatting added.
		res.append(value);
		res.append("$");
		return res;
	}

	public static StringBuilder addFloatVallue(StringBuilder res, float value) {
		// Uses Java's float-to-string form, so 1.5f gives "1.5$", while values below 0.001 come
		// out in exponent notation, such as "1.0E-5$". The receiver must accept both forms.
		res.append(value);
		res.append("$");
		return res;
	}

	public static StringBuilder addDoubleValue(StringBuilder res, double value) {
		// Same rule as the float writer but with double precision, so 0.1 gives "0.1$" and very
		// small values also switch to exponent notation.
		res.append(value);
		res.append("$");
		return res;
	}

	public static StringBuilder addStringValue(StringBuilder res, String value) {
		// Null is written as the empty string, so the receiver cannot tell a missing value from
		// "".
		if(value == null) {
			value = "";
		}
		// The length comes first so the receiver can take exactly that many characters, and a '$'
		// inside the value does no harm. "a$b" becomes "3$a$b$" and null becomes "0$$". The length
		// is String.length(), a count of UTF-16 code units, not bytes.
		res.append(value.length());
		res.append("$");
		res.append(value);
		res.append("$");
		return res;
	}

	public static StringBuilder addBooleanValue(StringBuilder res, boolean value) {
		// Writes the literal words, "true$" or "false$", not 1 or 0, so the receiver has to
		// compare text.
		res.append(value ? "true" : "false");
		res.append("$");
		return res;
	}

	public static StringBuilder addResultValue(StringBuilder res, Result result) {
		// A missing Result is replaced by one with code 65537 and message "Unknown", so every
		// callback still carries all result fields in the same positions.
		if(result == null) {
			result = new Result(65537, "Unknown");
		}

		// Layout: length-prefixed domain, then code, then length-prefixed message. Domain "NM",
		// code 0 and an empty message give "2$NM$0$0$$", five '$'-terminated tokens in all. A null
		// domain or message is written as empty.
		String domain = result.getDomain();
		if(domain == null) {
			domain = "";
		}
		int code = result.getCode();
		String message = result.getMessage();
		if(message == null) {
			message = "";
		}

		res.append(domain.length());
		res.append("$");
		res.append(domain);
		res.append("$");

		res.append(code);
		res.append("$");

		//message
		res.append(message.length());
		res.append("$");
		res.append(message);
		res.append("$");

		return res;
	}

	public static int getChannelNumber(Channel channel) {
		// The numbers are fixed and sparse: 3, 4 and 8 are not used. Any channel not listed,
		// including null, falls back to 0, the same number as EveryZalvovan, so the receiver
		// cannot tell those cases apart.
		int channelNum = 0; // EveryZalvovan default
		if(channel == Channel.EveryZalvovan) {
			channelNum = 0;
		} else if(channel == Channel.Facebook) {
			channelNum = 1;
		} else if(channel == Channel.Kakao) {
			channelNum = 2;
		} else if(channel == Channel.GooglePlus) {
			channelNum = 5;
		} else if(channel == Channel.AppleGameCenter) {
			channelNum = 6;
		} else if(channel == Channel.Naver) {
			channelNum = 7;
		} else if(channel == Channel.QQ) {
			channelNum = 9;
		} else if(channel == Channel.WeChat) {
			channelNum = 10;
		} else if(channel == Channel.CO) {
			channelNum = 11;
		}

		return channelNum;
	}

	public static Channel getChannel(int channelNum) {
		// Inverse of getChannelNumber for the listed numbers. Any other number, such as 3 or -1,
		// yields EveryZalvovan instead of an error, and that value then goes to the SDK call.
		Channel channel = Channel.EveryZalvovan; // EveryZalvovan default
		if(channelNum == 0) {
			channel = Channel.EveryZalvovan;
		} else if(channelNum == 1) {
			channel = Channel.Facebook;
		} else if(channelNum == 2) {
			channel = Channel.Kakao;
		} else if(channelNum == 5) {
			channel =  Channel.GooglePlus;
		} else if(channelNum == 6) {
			channel = Channel.AppleGameCenter;
		} else if(channelNum == 7) {
			channel = Channel.Naver;
		} else if(channelNum == 9) {
			channel = Channel.QQ;
		} else if(channelNum == 10) {
			channel = Channel.WeChat;
		} else if(channelNum == 11) {
			channel = Channel.CO;
		}

		return channel;
	}

	public static Session.ChannelConnectOptionType getChannelConnectOptionType(int channelConnectOptionNum) {
		// 0 to 3 select the four option types, and any other number becomes Cancel, the same as 0.
		// Sign-in callbacks encode option types with getType().getValue() rather than this table,
		// so the numbers Unity receives come from those enum values.
		Session.ChannelConnectOptionType channelConnectOptionType = Session.ChannelConnectOptionType.Cancel;
		if(channelConnectOptionNum == 0) {
			channelConnectOptionType= Session.ChannelConnectOptionType.Cancel;
		} else if(channelConnectOptionNum == 1) {
			channelConnectOptionType = Session.ChannelConnectOptionType.UpdateChannelConnection;
		} else if(channelConnectOptionNum == 2) {
			channelConnectOptionType = Session.ChannelConnectOptionType.LoadChannelConnection;
		} else if(channelConnectOptionNum == 3) {
			channelConnectOptionType = Session.ChannelConnectOptionType.CreateChannelConnection;
		}

		return channelConnectOptionType;
	}

	public static CipherType getCipherType(int cipherTypeNum) {
		// 0 is RC4_40 and 1 is AES_128_CBC; every other number, negatives included, also yields
		// RC4_40.
		CipherType cipherType = CipherType.RC4_40;
		if(cipherTypeNum == 0) {
			cipherType = CipherType.RC4_40;
		} else if(cipherTypeNum == 1) {
			cipherType = CipherType.AES_128_CBC;
		}

		return cipherType;
	}

	public static Push.AllowPushNotification getAllowPushNotification(int pushNotificationNum) {
		// 1 maps to ON and 2 to OFF. 0 and any other number map to NONE, which is also the
		// starting value.
		Push.AllowPushNotification allowPushNotification =Push.AllowPushNotification.NONE;
		if(pushNotificationNum == 1) {
			allowPushNotification =Push.AllowPushNotification.ON;
		} else if(pushNotificationNum == 2) {
			allowPushNotification =Push.AllowPushNotification.OFF;
		}
		return allowPushNotification;
	}

	public static int getAllowPushNotificationNum(Push.AllowPushNotification pushNotification) {
		// Inverse of getAllowPushNotification: ON gives 1, OFF gives 2, and NONE or null gives 0.
		// The three values therefore round-trip through the two methods.
		int allowPushNotification = 0;
		if(pushNotification == Push.AllowPushNotification.ON) {
			allowPushNotification = 1;
		} else if (pushNotification == Push.AllowPushNotification.OFF) {
			allowPushNotification = 2;
		}
		return allowPushNotification;
	}
	//endregion Util


    //region NM UnityPlugin
	//region Session
	//region callback
	public static boolean nm_session_createSession(String cbGameObject) {

		// The name is stored before the session check, so a repeat call only changes the callback
		// target and returns true without creating a second session. Setting isCalledCreateSession
		// also turns on the onResume forward from now on.
		_cbGameObject = cbGameObject;
        isCalledCreateSession = true;

		if(Session.getInstance() == null) {
			// Returns whatever Session.createSession reports, unchanged. If creation fails, the
			// name and flag set above stay in place.
			return  Session.createSession(UnityPlayer.currentActivity);
		} else {
			return true;
		}
	}

	/**
	 * Starts sign-in and replies once on nm_session_signIn_callback. The payload is handlerNum,
	 * the Result, the option count, then five fields per option: type value, player ID, channel
	 * number, channel ID and region.
	 */
	public static void nm_session_signIn(final int handlerNum) {
		Log.i(TAG, "nm_session_signIn");

		Session.getInstance().signIn(new Session.SignInListener() {
			@Override
			public void onSignIn(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				// A null list is sent as count 0, so a count always follows the Result. Options
				// are written as flat fields, not JSON: one option adds an int, a length-prefixed
				// string, an int and two more length-prefixed strings.
				if(channelConnectOptionList != null) {
					addIntValue(res, channelConnectOptionList.size());
					for(Session.ChannelConnectOption channelConnectOption : channelConnectOptionList) {
						// getChannelNumber turns the option's channel into the same sparse numbers
						// the request methods accept, so Unity can pass it back to
						// nm_session_connectToChannel or nm_session_selectChannelConnectOption.
						addIntValue(res, channelConnectOption.getType().getValue());
						addStringValue(res, channelConnectOption.getPlayerID());
						addIntValue(res, getChannelNumber(channelConnectOption.getChannel()));
						addStringValue(res, channelConnectOption.getChannelID());
						addStringValue(res, channelConnectOption.getRegion());
					}
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_session_signIn_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_signIn_callback", res.toString());
			}
		});
	}

	public static void nm_session_setChannelSignIn(final int handlerNum) {
		Log.i(TAG, "nm_session_setChannelSignIn");

		// Registers a listener with the session instead of starting an action. Whenever the
		// session calls it, a payload of handlerNum, Result and channel number goes to
		// nm_session_setChannelSignIn_callback, always tagged with the handlerNum given here.
		Session.getInstance().setChannelSignInListener(new Session.ChannelSignInListener() {
			@Override
			public void onChannelSignIn(Result result, Channel channel) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				addIntValue(res, getChannelNumber(channel));

				Log.i(TAG, "nm_session_setChannelSignIn_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_setChannelSignIn_callback", res.toString());
			}
		});
	}
    
	public static void nm_session_connectToChannel(final int channel, final int handlerNum) {
		Log.i(TAG, "nm_session_connectToChannel");

		// The work is posted to the UI thread with runOnUiThread on UnityPlayer.currentActivity,
		// so this returns before the connection starts. The raw channel number and handlerNum go
		// to NMUnityPlayerActivityConnectToChannelRunnable; this method does no conversion and
		// sends no callback itself.
		UnityPlayer.currentActivity.runOnUiThread(new NMUnityPlayerActivityConnectToChannelRunnable(channel, handlerNum));
	}

	public static void nm_session_selectChannelConnectOption(final int type, final int channel, final String playerID, final String channelID, final String region, final int handlerNum) {
		Log.i(TAG, "nm_session_selectChannelConnectOption");

		// The option is rebuilt from plain values. The type goes through
		// getChannelConnectOptionType, so unknown numbers become Cancel, and the channel goes
		// through getChannel, so unknown numbers become EveryZalvovan. The three strings pass
		// through as given, null included.
		Session.ChannelConnectOption option = new Session.ChannelConnectOption(getChannelConnectOptionType(type), playerID, getChannel(channel), channelID, region);
		Session.getInstance().selectChannelConnectOption(option, new Session.SelectChannelConnectOptionListener() {
			@Override
			public void onSelect(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				// The reply is only handlerNum and Result; the chosen option is not echoed back.
				addResultValue(res, result);

				Log.i(TAG, "nm_session_selectChannelConnectOption_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_selectChannelConnectOption_callback", res.toString());
			}
		});
	}

	public static void nm_session_disconnectFromChannel(final int channel, final int handlerNum) {
		Log.i(TAG, "nm_session_disconnectFromChannel");

		// Unknown channel numbers resolve to EveryZalvovan through getChannel, so a bad number
		// reaches the session as that channel rather than failing here.
		Session.getInstance().disconnectFromChannel(getChannel(channel), new Session.DisconnectFromChannelListener() {
			@Override
			public void onDisconnect(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_session_disconnectFromChannel_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_disconnectFromChannel_callback", res.toString());
			}
		});
	}

	public static void nm_session_issueOTP(final int handlerNum) {
		Log.i(TAG, "nm_session_issueOTP");

		// Payload order: handlerNum, Result, the OTP as a length-prefixed string, then the history
		// block.
		Session.IssueOTPListener issueOTPListener = new Session.IssueOTPListener() {
			@Override
			public void onIssue(Result result, String OTP, List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				addStringValue(res, OTP);

				// History is a count, followed by a single length-prefixed JSON array of
				// {gameCode, playerId, creationDate} only when the count is above zero. A null or
				// empty list sends just "0$", so the receiver must read the JSON string only for a
				// non-zero count.
				if(OTPAuthenticationHistoryList != null && OTPAuthenticationHistoryList.size() > 0) {
					addIntValue(res, OTPAuthenticationHistoryList.size());
					JSONArray historyList = new JSONArray();
					for(Session.OTPAuthenticationHistory item : OTPAuthenticationHistoryList) {
						JSONObject history = new JSONObject();
						// An entry whose put throws is left out of the array and the loop
						// continues. The count written above is the full list size, taken before
						// the array is built.
						try {
							history.put("gameCode", item.getGameCode());
							history.put("playerId", item.getPlayerID());
							history.put("creationDate", item.getCreationDate());
							historyList.put(history);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, historyList.toString());
				} else {
					addIntValue(res, 0);
				}

				// the payload carries the OTP, so only the handler is logged
				Log.i(TAG, "nm_session_issueOTP_callback : " + handlerNum);
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_issueOTP_callback", res.toString());
			}
		};

		// The listener is built first and then handed to issueOTP. Session.getInstance() is read
		// at call time, so a session must already exist.
		Session.getInstance().issueOTP(issueOTPListener);
	}

	public static void nm_session_requestOTPInfo(final String OTP, final int handlerNum) {
		Log.i(TAG, "nm_session_requestOTPInfo");

		Session.RequestOTPInfoListener requestOTPInfoListener = new Session.RequestOTPInfoListener() {
			@Override
			public void onReceived(Result result, Session.OTPInfo OTPInfo, Session.RestrictOTPInput restrictOTPInput) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// OTP info fields come in the order OTP, player ID, region, followed by a history
				// block in the same count-then-JSON form as nm_session_issueOTP.
				addStringValue(res, OTPInfo.getOTP());
				addStringValue(res, OTPInfo.getPlayerID());
				addStringValue(res, OTPInfo.getRegion());

				List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList = OTPInfo.getOTPAuthenticationHistoryList();
				if(OTPAuthenticationHistoryList != null && OTPAuthenticationHistoryList.size() > 0) {
					addIntValue(res, OTPAuthenticationHistoryList.size());
					JSONArray historyList = new JSONArray();
					for(Session.OTPAuthenticationHistory item : OTPAuthenticationHistoryList) {
						JSONObject history = new JSONObject();
						try {
							history.put("gameCode", item.getGameCode());
							history.put("playerId", item.getPlayerID());
							history.put("creationDate", item.getCreationDate());
							historyList.put(history);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, historyList.toString());
				} else {
					addIntValue(res, 0);
				}

				// The restriction data ends the payload: the fail count as an int, then the retry
				// date-time as a length-prefixed string, exactly as the session supplied it.
				addIntValue(res, restrictOTPInput.getFailCount());
				addStringValue(res, restrictOTPInput.getRetryDateTime());

				// the payload carries the OTP, so only the handler is logged
				Log.i(TAG, "nm_session_requestOTPInfo_callback : " + handlerNum);
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_requestOTPInfo_callback", res.toString());
			}
		};

		// The OTP typed on the Unity side is passed on unchanged; any format or length check is
		// left to Session.
		Session.getInstance().requestOTPInfo(OTP, requestOTPInfoListener);
	}

	public static void nm_session_copyPlayerIDWithOTP(final String OTP, final int handlerNum) {
		Log.i(TAG, "nm_session_copyPlayerIDWithOTP");

		Session.CopyPlayerIDWithOTPListener copyPlayerIDWithOTPListener = new Session.CopyPlayerIDWithOTPListener() {
			@Override
			public void onCopy(Result result, Session.RestrictOTPInput restrictOTPInput) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Same restriction tail as nm_session_requestOTPInfo, placed straight after the
				// Result: fail count, then retry date-time. It is logged in full because no OTP is
				// in this payload.
				addIntValue(res, restrictOTPInput.getFailCount());
				addStringValue(res, restrictOTPInput.getRetryDateTime());

				Log.i(TAG, "nm_session_copyPlayerIDWithOTP_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_session_copyPlayerIDWithOTP_callback", res.toString());
			}
		};

		Session.getInstance().copyPlayerIDWithOTP(OTP, copyPlayerIDWithOTPListener);
	}

	public static void nm_session_resetSession() {
		Log.i(TAG, "nm_session_resetSession");

		// Synchronous and sends no callback. _cbGameObject and isCalledCreateSession keep their
		// values, so later callbacks still go to the same object and onResume still passes events
		// to the session.
		Session.getInstance().resetSession();
	}
	//endregion callback

	//region not callback
	public static String nm_session_getPlayerID() {
		Log.i(TAG, "nm_session_getPlayerID");

		// The session getters from here on return the session's value directly to Unity, with no
		// '$' serialisation and no callback.
		return Session.getInstance().getPlayerID();
	}

	public static String nm_session_getGameToken() {
		Log.i(TAG, "nm_session_getGameToken");

		return Session.getInstance().getGameToken();
	}

	public static String nm_session_getCipherData(int cipherTypeNum) {
		Log.i(TAG, "nm_session_getCipherData");

		// The type number goes through getCipherType, so unknown numbers fetch RC4_40 data, while
		// the returned string still echoes the number that was passed in.
		Cipher cipher = Session.getInstance().getCipherData(getCipherType(cipherTypeNum));
		if(cipher != null) {
			// Format: type number, then the length-prefixed secret key and initial vector. Type 1
			// with key "k" and vector "v" gives "1$1$k$1$v$". Null is returned when the session
			// has no cipher for the type.
			StringBuilder res = new StringBuilder();
			addIntValue(res, cipherTypeNum);
			addStringValue(res, cipher.getSecretKey());
			addStringValue(res, cipher.getAESInitialVector());
			return res.toString();
		}

		return null;
	}

	public static String nm_session_getChannelID(int channel) {
		Log.i(TAG, "nm_session_getChannelID");

		// The channel number goes through getChannel first, so numbers outside the table ask for
		// the EveryZalvovan channel ID.
		return Session.getInstance().getChannelID(getChannel(channel));
	}

	public static String nm_session_getCountryCode() {
		Log.i(TAG, "nm_session_getCountryCode");

		return Session.getInstance().getCountryCode();
	}

	public static String nm_session_getJoinedCountryCode() {
		Log.i(TAG, "nm_session_joinedCountryCode");

		return Session.getInstance().getJoinedCountryCode();
	}

	public static String nm_session_getIPAddress() {
		Log.i(TAG, "nm_session_getIpAddress");

		return Session.getInstance().getIPAddress();
	}

	public static String nm_session_getRegion() {
		Log.i(TAG, "nm_session_getRegion");

		// Among the session getters, only this one checks for a missing session: it logs an error
		// and returns null instead of calling into a null instance.
		Session session = Session.getInstance();
		if(session == null) {
			Log.e(TAG, "session is null");
			return null;
		}
		return session.getRegion();
	}

	public static void nm_session_setWorld(String worldID) {
		// The world calls are synchronous and send no callback. The world ID is logged exactly as
		// given.
		Log.i(TAG, "nm_session_setWorld worldID:" + worldID);

		Session.getInstance().setWorld(worldID);
	}

	public static String nm_session_getWorld() {
		Log.i(TAG, "nm_session_getWorld");

		return Session.getInstance().getWorld();
	}

	public static void nm_session_removeWorld() {
		Log.i(TAG, "nm_session_removeWorld");

		Session.getInstance().removeWorld();
	}
	//endregion not callback
	//endregion Session

	//region Configuration
	//region SDK only get
	public static String nm_configuration_getSDKVersion() {
		// Read without setting a context first, unlike the Configuration getters and setters that
		// follow.
		return Configuration.getSDKVersion();
	}
	//endregion SDK only get

	public static String nm_configuration_getGameCode() {
		// The Configuration getters and setters below re-bind the context to
		// UnityPlayer.currentActivity before touching Configuration, so they do not depend on
		// onCreate having run. The get/set pairs follow the same pattern.
		Configuration.setContext(UnityPlayer.currentActivity);
		return Configuration.getGameCode();
	}

	public static void nm_configuration_setGameCode(String gameCode) {
		Configuration.setContext(UnityPlayer.currentActivity);
		Configuration.setGameCode(gameCode);
	}

	public static String nm_configuration_getZone() {
		Configuration.setContext(UnityPlayer.currentActivity);
		return Configuration.getZone();
	}

	public static void nm_configuration_setZone(String zone) {
		Configuration.setContext(UnityPlayer.currentActivity);
		Configuration.setZone(zone);
	}

	public static String nm_configuration_getMarket() {
		Configuration.setContext(UnityPlayer.currentActivity);
		return Configuration.getMarket();
	}

	public static void nm_configuration_setMarket(String market) {
		Configuration.setContext(UnityPlayer.currentActivity);
		Configuration.setMarket(market);
	}

	public static boolean nm_configuration_getUseLog() {
		Configuration.setContext(UnityPlayer.currentActivity);
		return Configuration.getUseLog();
	}

	public static void nm_configuration_setUseLog(boolean useLog) {
		Configuration.setContext(UnityPlayer.currentActivity);
		Configuration.setUseLog(useLog);
	}

	/**
	 * Seconds, returned as the int Configuration holds.
	 */
	public static int nm_configuration_getHttpTimeOutSec() {
		Configuration.setContext(UnityPlayer.currentActivity);
		return Configuration.getHttpTimeOutSec();
	}

	public static void nm_configuration_setHttpTimeOutSec(int timeoutSec) {
		Configuration.setContext(UnityPlayer.currentActivity);
		// The timeout is passed through with no range check, so 0 or a negative number reaches
		// Configuration unchanged.
		Configuration.setHttpTimeOutSec(timeoutSec);
	}

	public static int nm_configuration_getLanguage() {
		Configuration.setContext(UnityPlayer.currentActivity);
		Configuration.Language language = Configuration.getLanguage();
		// Codes 0 to 15 follow the order of the branches below, so JAPANESE gives 2 and RUSSIAN
		// gives 15. A language not listed also yields 0, the same as NONE.
		int languageCode = 0; // NONE default
		if(language == Configuration.Language.NONE) {
			languageCode = 0;
		} else if(language == Configuration.Language.KOREAN) {
			languageCode = 1;
		} else if(language == Configuration.Language.JAPANESE) {
			languageCode = 2;
		} else if(language == Configuration.Language.ENGLISH) {
			languageCode = 3;
		} else if(language == Configuration.Language.THAI) {
			languageCode = 4;
		} else if(language == Configuration.Language.SIMPLIFIED_CHINESE) {
			languageCode = 5;
		} else if(language == Configuration.Language.TRADITIONAL_CHINESE) {
			languageCode = 6;
		} else if(language == Configuration.Language.TURKISH) {
			languageCode = 7;
		} else if(language == Configuration.Language.ARABIC) {
			languageCode = 8;
		} else if(language == Configuration.Language.FRENCH) {
			languageCode = 9;
		} else if(language == Configuration.Language.ITALIAN) {
			languageCode = 10;
		} else if(language == Configuration.Language.GERMAN) {
			languageCode = 11;
		} else if(language == Configuration.Language.SPANISH) {
			languageCode = 12;
		} else if(language == Configuration.Language.PORTUGUESE) {
			languageCode = 13;
		} else if(language == Configuration.Language.INDONESIAN) {
			languageCode = 14;
		} else if(language == Configuration.Language.RUSSIAN) {
			languageCode = 15;
		}
		return languageCode;
	}

	public static void nm_configuration_setLanguage(int languageCode) {
		// Inverse of nm_configuration_getLanguage: codes outside 0 to 15 become NONE. The mapping
		// runs before the context is set because it does not need one.
		Configuration.Language language = Configuration.Language.NONE;
		if(languageCode == 0) {
			language = Configuration.Language.NONE;
		} else if (languageCode == 1) {
			language = Configuration.Language.KOREAN;
		} else if (languageCode == 2) {
			language = Configuration.Language.JAPANESE;
		} else if (languageCode == 3) {
			language = Configuration.Language.ENGLISH;
		} else if (languageCode == 4) {
			language = Configuration.Language.THAI;
		} else if (languageCode == 5) {
			language = Configuration.Language.SIMPLIFIED_CHINESE;
		} else if (languageCode == 6) {
			language = Configuration.Language.TRADITIONAL_CHINESE;
		} else if (languageCode == 7) {
			language = Configuration.Language.TURKISH;
		} else if (languageCode == 8) {
			language = Configuration.Language.ARABIC;
		} else if (languageCode == 9) {
			language = Configuration.Language.FRENCH;
		} else if(languageCode == 10) {
			language = Configuration.Language.ITALIAN;
		} else if(languageCode == 11) {
			language = Configuration.Language.GERMAN;
		} else if(languageCode == 12) {
			language = Configuration.Language.SPANISH;
		} else if(languageCode == 13) {
			language = Configuration.Language.PORTUGUESE;
		} else if (languageCode == 14) {
			language = Configuration.Language.INDONESIAN;
		} else if (languageCode == 15) {
			language = Configuration.Language.RUSSIAN;
		}

		Configuration.setContext(UnityPlayer.currentActivity);
		Configuration.setLanguage(language);
	}

	public static String nm_configuration_getCustomLanguage() {
		Configuration.setContext(UnityPlayer.currentActivity);
		// The custom language is a free-form string passed through both ways with no conversion.
		return Configuration.getCustomLanguage();
	}

	public static void nm_configuration_setCustomLanguage(String customLanguage) {
		Configuration.setContext(UnityPlayer.currentActivity);
		Configuration.setCustomLanguage(customLanguage);
	}

	public static boolean nm_configuration_getUsePush() {
		Configuration.setContext(UnityPlayer.currentActivity);
		// The push flag is a plain boolean read with the context set first, like the other
		// settings here.
		return Configuration.getUsePush();
	}

	public static void nm_configuration_setUsePush(boolean usePush) {
		Configuration.setContext(UnityPlayer.currentActivity);
		Configuration.setUsePush(usePush);
	}

	public static boolean nm_configuration_getUseFixedPlayerID() {
		Configuration.setContext(UnityPlayer.currentActivity);
		// The fixed-player-ID flag is handled the same way: context first, then a direct read or
		// write.
		return Configuration.getUseFixedPlayerID();
	}

	public static void nm_configuration_setUseFixedPlayerID(boolean useFixedPlayerID) {
		Configuration.setContext(UnityPlayer.currentActivity);
		Configuration.setUseFixedPlayerID(useFixedPlayerID);
	}

	public static int nm_configuration_getOTPLength() {
		// The OTP settings are static fields on Session, not Configuration values, so they need no
		// context and are read and written whether or not a session instance exists yet.
		return Session.OTP_LENGTH;
	}

	public static void nm_configuration_setOTPLength(int otpLength) {
		// No bounds are checked; the length is stored exactly as given, zero or negative included.
		Session.OTP_LENGTH = otpLength;
	}

	public static int nm_configuration_getOTPLifeCycle() {
		return Session.OTP_LIFE_CYCLE;
	}

	public static void nm_configuration_setOTPLifeCycle(int otpLifeCycle) {
		// The lifecycle value is stored as given, in whatever unit Session uses for it.
		Session.OTP_LIFE_CYCLE = otpLifeCycle;
	}

	public static int nm_configuration_getOTPHistoryPeriod() {
		return Session.OTP_HISTORY_PERIOD;
	}

	public static void nm_configuration_setOTPHistoryPeriod(int otpHistoryPeriod) {
		// The history period is handled the same way: the field is read or written directly with
		// no conversion.
		Session.OTP_HISTORY_PERIOD = otpHistoryPeriod;
	}

	public static void nm_configuration_setUseChannelConnectionModified(boolean useChannelConnectionModified) {
		// This setting can only be written: the class has no matching getter.
		Session.USE_CHANNEL_CONNECTION_MODIFIED = useChannelConnectionModified;
	}

	public static boolean nm_configuration_getIsHiddenNoticeTitleBar() {
		// The title-bar flag is a static field on Configuration, read and written directly without
		// setting a context.
		return Configuration.IS_HIDDEN_NOTICE_TITLE_BAR;
	}

	public static void nm_configuration_setIsHiddenNoticeTitleBar(boolean isHiddenNoticeTitleBar) {
		Configuration.IS_HIDDEN_NOTICE_TITLE_BAR = isHiddenNoticeTitleBar;
	}

	public static String nm_configuration_getLocalizedLevel() {
		// The localized level is also read without setting a context, unlike the language getters.
		return Configuration.getLocalizedLevel();
	}

	public static void nm_configuration_setLocalizedLevel(String level) {
		Configuration.setLocalizedLevel(level);
	}
	//endregion Configuration
	
	//region Cipher
	public static String nm_cipher_encrypt(String cleartext, int cipherTypeNum) {
		// The cipher is looked up from the session on every call. Null means the session has no
		// cipher for the type, and the caller then gets null, not the input text.
		Session session = Session.getInstance();
		Cipher cipher = session.getCipherData(getCipherType(cipherTypeNum));
		if(cipher == null) {
			return null;
		}
		return cipher.encrypt(cleartext);
	}

	public static String nm_cipher_decrypt(String encrypted, int cipherTypeNum) {
		// Mirror of nm_cipher_encrypt: same lookup, same type fallback through getCipherType, and
		// null when no cipher is found.
		Session session = Session.getInstance();
		Cipher cipher = session.getCipherData(getCipherType(cipherTypeNum));
		if(cipher == null) {
			return null;
		}
		return cipher.decrypt(encrypted);
	}
	//endregion Cipher

	//region UiView
	public static void nm_uiview_showNoticeView(int location, final int handlerNum) {
		// View events go to one callback name, with a state code after handlerNum: 0 opened, 1
		// closed, 2 failed, 3 rewarded. Handler 7 closing its view sends "7$1$". The location int
		// goes to UiView unchanged.
		Log.i(TAG, "nm_uiview_showNoticeView");

		UiView.showNoticeView(location, new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showNoticeView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showNoticeView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showNoticeView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				// A rewarded event carries only state 3; no reward details are added to the
				// payload.
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showNoticeView_callback", res.toString());
			}
		});
	}

	public static void nm_uiview_showPromotionView(int location, final int handlerNum) {
		// Same four state codes as nm_uiview_showNoticeView, delivered to
		// nm_uiview_showPromotionView_callback. The location int goes to UiView unchanged.
		Log.i(TAG, "nm_uiview_showPromotionView");

		UiView.showPromotionView(location, new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showPromotionView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showPromotionView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showPromotionView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showPromotionView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showNoticeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showPromotionView_callback", res.toString());
			}
		});
	}
	
	public static void nm_uiview_showCouponView(final int handlerNum) {
		// Takes no parameter besides handlerNum and reports the usual state codes 0 to 3 on
		// nm_uiview_showCouponView_callback.
		Log.i(TAG, "nm_uiview_showCouponView");

		UiView.showCouponView(new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCouponView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCouponView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCouponView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCouponView_callback", res.toString());
			}
		});
	}

	public static void nm_uiview_showCustomerSupportView(int pageNum, final int handlerNum) {
		Log.i(TAG, "nm_uiview_showCustomerSupportView");

		// Page numbers: 1 FAQ, 2 Inquiry, 3 Guide, 4 InquiryHistory. 0 and any other value open
		// Home.
		UiView.CustomerSupportPage page = UiView.CustomerSupportPage.Home;
		if(pageNum == 1) {
			page = UiView.CustomerSupportPage.FAQ;
		} else if(pageNum == 2) {
			page = UiView.CustomerSupportPage.Inquiry;
		} else if(pageNum == 3) {
			page = UiView.CustomerSupportPage.Guide;
		} else if(pageNum == 4) {
			page = UiView.CustomerSupportPage.InquiryHistory;
		}
		
		// The chosen page does not appear in the reply; only handlerNum and the state code 0 to 3
		// are sent.
		UiView.showCustomerSupportView(page, new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showCustomerSupportView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCustomerSupportView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showCustomerSupportView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCustomerSupportView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showCustomerSupportView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCustomerSupportView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showCustomerSupportView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCustomerSupportView_callback", res.toString());
			}
		});
	}

	public static void nm_uiview_showGameReviewView(final int handlerNum) {
		// Same state-code payload as the other views, on nm_uiview_showGameReviewView_callback.
		Log.i(TAG, "nm_uiview_showGameReviewView");
		
		UiView.showGameReviewView(new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showGameReviewView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showGameReviewView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showGameReviewView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showGameReviewView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showGameReviewView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showGameReviewView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showGameReviewView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showGameReviewView_callback", res.toString());
			}
		});
	}
	
	//region exitView
	public static void nm_uiview_showExitViewWithCloseGameListener(String gameLinkUrl, final int handlerNum) {
		Log.i(TAG, "nm_uiview_showExitView");

		// The payload is only handlerNum, such as "5$", with no Result or state code. It is sent
		// when the listener's onGameClosed runs.
		UiView.CloseGameListener closeGameListener = new UiView.CloseGameListener() {
			@Override
			public void onGameClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);

				Log.i(TAG, "nm_uiview_showExitView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showExitView_callback", res.toString());
			}
		};
		
		UiView.showExitView(gameLinkUrl, closeGameListener);
	}
	
	public static void nm_uiview_showExitView(String gameLinkUrl) {
		// This overload passes no listener, so nothing goes to Unity from this path.
		Log.i(TAG, "nm_uiview_showExitView");

		UiView.showExitView(gameLinkUrl);
	}
	//endregion exitView

	//region rewardView
	public static void nm_uiview_requestRewardViewData(String jsonRewardCodeArray, final int handlerNum) {
		Log.i(TAG, "nm_uiview_requestRewardViewData");

		// rewardCodeList stays null when the JSON is empty or invalid. A parse error is printed
		// and the request still goes out with null.
		List<String> rewardCodeList = null;
		if(!TextUtils.isEmpty(jsonRewardCodeArray)) {
			try {
				JSONArray array = new JSONArray(jsonRewardCodeArray);
				// The double cast through raw List lets the compiler accept Utils.toList's result
				// as List<String> without any runtime check on the elements.
				rewardCodeList = (List<String>)(List)Utils.toList(array);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

		UiView.reqeustRewardViewData(rewardCodeList, new UiView.RequestRewardViewDataListener() {
			@Override
			public void onReceived(Result result, List<UiView.RewardViewData> rewardViewDataList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				// Unlike the OTP and friends callbacks, items are flat fields, not JSON: a count,
				// then four length-prefixed strings per item (reward code, game name, description,
				// image URL). No items gives just "0$".
				if(rewardViewDataList != null && rewardViewDataList.size() > 0) {
					addIntValue(res, rewardViewDataList.size());
					for(UiView.RewardViewData rewardViewData : rewardViewDataList) {
						addStringValue(res, rewardViewData.getRewardCode());
						addStringValue(res, rewardViewData.getGameName());
						addStringValue(res, rewardViewData.getRewardDescription());
						addStringValue(res, rewardViewData.getItemImageUrl());
					}

				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_uiview_requestRewardViewData_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_requestRewardViewData_callback", res.toString());
			}
		});
	}

	public static void nm_uiview_showRewardView(String jsonRewardCodeArray, final int handlerNum) {
		Log.i(TAG, "nm_uiview_showRewardView");

		// Same reward-code parsing as nm_uiview_requestRewardViewData, with null on empty or
		// invalid JSON. The reply uses the state codes 0 to 3 instead of data.
		List<String> rewardCodeList = null;
		if(!TextUtils.isEmpty(jsonRewardCodeArray)) {
			try {
				JSONArray array = new JSONArray(jsonRewardCodeArray);
				rewardCodeList = (List<String>)(List)Utils.toList(array);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

		UiView.showRewardView(rewardCodeList, new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showRewardView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showRewardView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showRewardView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showRewardView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showRewardView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showRewardView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showRewardView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showRewardView_callback", res.toString());
			}
		});
	}

	public static void nm_uiview_showFreeChargeView(final int handlerNum) {
		// Takes only handlerNum and sends the usual state codes on
		// nm_uiview_showFreeChargeView_callback.
		Log.i(TAG, "nm_uiview_showFreeChargeView");

		UiView.showFreeChargeView(new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showFreeChargeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showFreeChargeView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showFreeChargeView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showFreeChargeView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showCouponView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showFreeChargeView_callback", res.toString());
			}
		});
	}
	//endregion rewardView

	//region quickMenuView
	public static void nm_uiview_hideQuickMenuView() {
		Log.i(TAG, "nm_uiview_hideQuickMenuView");

		// Synchronous and sends no callback to Unity.
		UiView.hideQuickMenuView();
	}

	public static void nm_uiview_showQuickMenuView(int viewType, int width, int height, int positionXPercent, int positionYPercent, String cafeID,
												   String fanPageURL, String fanPageID, boolean enabledNoticeView, boolean enabledCafeView
	, boolean enabledMoreGamesView, boolean enabledFanPageView, boolean enabledCustomerSupport, final int handlerNum) {
		Log.i(TAG, "nm_uiview_showQuickMenuView");
		
		UiView.QuickMenutype quickMenutype;
		UiView.QuickMenuOptions quickMenuOptions;
		
		// viewType 0 to 3 choose the direction. Any other value is logged as an error and falls
		// back to TOP_TO_BOTTOM, the same as 0.
		if ( 0 == viewType ) {
			// "0": TOP_TO_BOTTOM
			quickMenutype = UiView.QuickMenutype.TOP_TO_BOTTOM;
		} else if (1 == viewType) {
			// "1": RIGHT_TO_LEFT
			quickMenutype = UiView.QuickMenutype.RIGHT_TO_LEFT;
		} else if (2 == viewType) {
			// "2": BOTTOM_TO_TOP
			quickMenutype = UiView.QuickMenutype.BOTTOM_TO_TOP;
		} else if (3 == viewType) {
			// "3": LEFT_TO_RIGHT
			quickMenutype = UiView.QuickMenutype.LEFT_TO_RIGHT;
		} else {
			Log.e(TAG, "viewType is wrong value " + viewType);
			// default TOP_TO_BOTTOM
			quickMenutype = UiView.QuickMenutype.TOP_TO_BOTTOM;
			Log.w(TAG, "set quickMenutype TOP_TO_BOTTOM");
		}

		// Size, position percentages and the cafe and fan-page settings pass unchanged into
		// QuickMenuOptions. No range check is applied here, so a position of 150 reaches UiView as
		// given.
		quickMenuOptions = new UiView.QuickMenuOptions(quickMenutype, width, height, positionXPercent, positionYPercent,
																  cafeID, fanPageURL, fanPageID, enabledNoticeView, enabledCafeView, 
																  enabledMoreGamesView, enabledFanPageView, enabledCustomerSupport);

		// Events go to nm_uiview_showQuickMenuView_callback with the usual state codes 0 to 3.
		UiView.ShowViewListener showViewListener = new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showQuickMenuView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showQuickMenuView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showQuickMenuView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showQuickMenuView_callback", res.toString());
			}
		};
		
		UiView.showQuickMenuView(quickMenuOptions, showViewListener);
	}
	//endregion quickMenuView
	
	//region extra feature view
	public static void nm_uiview_showCafeView(String cafeId, final int handlerNum) {
		Log.i(TAG, "nm_uiview_showCafeView");
     
		// The cafe ID goes to UiView unchanged, and the state codes come back on
		// nm_uiview_showCafeView_callback.
		UiView.showCafeView(cafeId, new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCafeView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCafeView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCafeView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showCafeView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showCafeView_callback", res.toString());
			}
		});
	}

	public static void nm_uiview_showFanPageView(String facebookFanPageID, String facebookFanPageUrl) {
		Log.i(TAG, "nm_uiview_showFanPageView");
		
		// Goes straight to the UiViewImpl singleton rather than the UiView facade and passes no
		// listener, so Unity gets no callback.
		UiViewImpl.getInstance().showFanPage(facebookFanPageID, facebookFanPageUrl);
	}
	//endregion extra feature view

	//region displayView
	public static void nm_uiview_showTermsOfServiceView(final int handlerNum) {
		Log.i(TAG, "nm_uiview_showTermsOfServiceView");

		// Same state-code payload as the other views, on
		// nm_uiview_showTermsOfServiceView_callback.
		UiView.showTermsOfServiceView(new UiView.ShowViewListener() {
			@Override
			public void onOpened() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 0);
				Log.i(TAG, "nm_uiview_showTermsOfServiceView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showTermsOfServiceView_callback", res.toString());
			}

			@Override
			public void onClosed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 1);
				Log.i(TAG, "nm_uiview_showTermsOfServiceView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showTermsOfServiceView_callback", res.toString());
			}

			@Override
			public void onFailed() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 2);
				Log.i(TAG, "nm_uiview_showTermsOfServiceView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showTermsOfServiceView_callback", res.toString());
			}

			@Override
			public void onRewarded() {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addIntValue(res, 3);
				Log.i(TAG, "nm_uiview_showTermsOfServiceView_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_uiview_showTermsOfServiceView_callback", res.toString());
			}
		});
	}
	//endregion displayView
	//endregion UiView

	//region Push
	public static void nm_push_sendPushNotification(String message, String jsonplayerIDArray, final int handlerNum) {
		Log.i(TAG, "nm_push_sendPushNotification");

		// playerIDList stays null for an empty or unparsable JSON array, and the send still goes
		// out with null.
		List<String> playerIDList = null;
		if(!TextUtils.isEmpty(jsonplayerIDArray)) {
			try {
				JSONArray array = new JSONArray(jsonplayerIDArray);

				playerIDList = (List<String>)(List)Utils.toList(array);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

		// The reply is handlerNum and Result only.
		Push.sendPushNotification(message, playerIDList, new Push.SendPushNotificationListener() {
			@Override
			public void onSend(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_push_sendPushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_sendPushNotification_callback", res.toString());
			}
		});
	}

	public static void nm_push_sendPushNotificationWithNotificationID(String message, int notificationID, String jsonplayerIDArray, final int handlerNum) {
		// Same as nm_push_sendPushNotification plus a notificationID, and it replies on the same
		// nm_push_sendPushNotification_callback name, so the Unity side tells the two apart only
		// by handlerNum.
		Log.i(TAG, "nm_push_sendPushNotificationWithNotificationID.  notificationID  : " + notificationID);

		List<String> playerIDList = null;
		if(!TextUtils.isEmpty(jsonplayerIDArray)) {
			try {
				JSONArray array = new JSONArray(jsonplayerIDArray);

				playerIDList = (List<String>)(List)Utils.toList(array);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}

		Push.sendPushNotification(message, notificationID, playerIDList, new Push.SendPushNotificationListener() {
			@Override
			public void onSend(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_push_sendPushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_sendPushNotification_callback", res.toString());
			}
		});
	}

	public static void nm_push_setUsePushNotification(boolean use, final int handlerNum) {
		Log.i(TAG, "nm_push_setUsePushNotification");

		// Replies with handlerNum and Result only; the new setting is not echoed back.
		Push.setUsePushNotification(use, new Push.SetUsePushNotificationListener() {
			@Override
			public void onSet(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_push_setUsePushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_setUsePushNotification_callback", res.toString());
			}
		});
	}

	public static void nm_push_setUsePushNotificationWithNotificationID(boolean use, int notificationID, final int handlerNum) {
		Log.i(TAG, "nm_push_setUsePushNotificationWithNotificationID.  notificationID  : " + notificationID);

		// Shares the nm_push_setUsePushNotification_callback name with the plain setter; the
		// notificationID is only logged and passed on.
		Push.setUsePushNotification(use, notificationID, new Push.SetUsePushNotificationListener() {
			@Override
			public void onSet(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_push_setUsePushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_setUsePushNotification_callback", res.toString());
			}
		});
	}

	public static void nm_push_getUsePushNotification(final int handlerNum) {
		Log.i(TAG, "nm_push_getUsePushNotification");

		Push.getUsePushNotification(new Push.GetUsePushNotificationListener() {
			@Override
			public void onGet(Result result, boolean use) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// The flag follows the Result as "true$" or "false$".
				addBooleanValue(res, use);

				Log.i(TAG, "nm_push_getUsePushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_getUsePushNotification_callback", res.toString());
			}
		});
	}

	public static void nm_push_getUsePushNotificationList(final int handlerNum) {
		Log.i(TAG, "nm_push_getUsePushNotification");

		Push.getUsePushNotificationList(new Push.GetUsePushNotificationListListener() {
			@Override
			public void onGet(Result result, List<Push.UsePush> usePushList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				// Flat pairs, not JSON: a count, then the notification ID and use flag for each
				// entry. Two entries with IDs 10 and 11 add "2$10$true$11$false$" after the
				// Result.
				if(usePushList != null && usePushList.size() > 0) {
					addIntValue(res, usePushList.size());
					for(Push.UsePush usePush : usePushList) {
						addIntValue(res, usePush.getNotificationID());
						addBooleanValue(res, usePush.isUse());
					}
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_push_getUsePushNotificationList_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_getUsePushNotificationList_callback", res.toString());
			}
		});
	}

	public static int nm_push_setLocalNotification(final int sec, final String message, final int notificationID, final String soundFileName, final String jsonExtras) {
		Log.i(TAG, "nm_push_setLocalNotification");

		// extras stays null when jsonExtras is empty or not a valid JSON object, and the
		// notification is still scheduled.
		Map<String, Object> extras = null;
		if(!TextUtils.isEmpty(jsonExtras)) {
			try {
				JSONObject jsonExtrasDataObj = new JSONObject(jsonExtras);
				extras = Utils.toMap(jsonExtrasDataObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Synchronous: the int Push returns goes straight back to Unity, with no callback.
		return Push.setLocalNotification(sec, message, notificationID, soundFileName, extras);
	}

	public static boolean nm_push_cancelLocalNotification(int localPushID) {
		Log.i(TAG, "nm_push_cancleLocalNotification");

		// Returns Push's boolean directly, with no callback.
		return  Push.cancelLocalNotification(localPushID);
	}

	public static void nm_push_setAllowPushNotification(int noticeNum, int gameNum, int nightNotice, final int handlerNum) {
		Log.i(TAG, "nm_push_setAllowPushNotification");

		// Each of the three ints goes through getAllowPushNotification on its own: 1 ON, 2 OFF,
		// anything else NONE. The input (1, 2, 0) sends ON for notices, OFF for game and NONE for
		// night.
		Push.setAllowPushNotification(getAllowPushNotification(noticeNum),
												   getAllowPushNotification(gameNum),
												   getAllowPushNotification(nightNotice),
												   new Push.SetAllowPushNotificationListener() {
													   @Override
													   public void onSet(Result result) {
														   StringBuilder res = new StringBuilder();
														   addIntValue(res, handlerNum);
														   addResultValue(res, result);

														   Log.i(TAG, "nm_push_setAllowPushNotification_callback : " + res.toString());
														   UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_setAllowPushNotification_callback", res.toString());
													   }
												   });
	}

	public static void nm_push_getAllowPushNotification(final int handlerNum) {
		Log.i(TAG, "nm_push_getAllowPushNotification");

		Push.getAllowPushNotification(new Push.GetAllowPushNotificationListener() {
			@Override
			public void onGet(Result result, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				
				// Three ints in the order notice, game, night notice, each 0, 1 or 2 from
				// getAllowPushNotificationNum.
				addIntValue(res, getAllowPushNotificationNum(notice));
				addIntValue(res, getAllowPushNotificationNum(game));
				addIntValue(res, getAllowPushNotificationNum(nightNotice));
										
				Log.i(TAG, "nm_push_getAllowPushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_getAllowPushNotification_callback", res.toString());
			}
		});
	}

	public static void nm_push_setWorldsAllowPushNotification(String jsonWorldAllows, final int handlerNum) {
		Log.i(TAG, "nm_push_setWorldsAllowPushNotification : " + jsonWorldAllows);

		// Input is a JSON array of objects with the capitalised keys WorldID, Notice, Game and
		// NightNotice. [{"WorldID":"w1","Notice":1,"Game":2,"NightNotice":0}] yields one entry
		// with ON, OFF and NONE.
		List<Push.WorldAllowPushNotification> worldAllowPushNotificationList = null;
		if(!TextUtils.isEmpty(jsonWorldAllows)) {
			try {
				JSONArray jsonArray = new JSONArray(jsonWorldAllows);
				// The list is created before the loop. If a later element lacks a key, getString
				// or getInt throws JSONException, the loop stops, and the entries already added
				// are still sent. An empty or unparsable string sends null.
				worldAllowPushNotificationList = new ArrayList<>();
				for(int i = 0 ; i < jsonArray.length() ; i++){
					JSONObject jsonObject  = (JSONObject)jsonArray.get(i);

					String worldID = jsonObject.getString("WorldID");
					Push.AllowPushNotification notice = getAllowPushNotification(jsonObject.getInt("Notice"));
					Push.AllowPushNotification game = getAllowPushNotification(jsonObject.getInt("Game"));
					Push.AllowPushNotification nightNotice = getAllowPushNotification(jsonObject.getInt("NightNotice"));

					Push.WorldAllowPushNotification worldAllow = new Push.WorldAllowPushNotification(worldID, notice, game, nightNotice);
					worldAllowPushNotificationList.add(worldAllow);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Push.setWorldsAllowPushNotification(worldAllowPushNotificationList, new Push.SetWorldsAllowPushNotificationListener() {
			@Override
			public void onSet(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_push_setWorldsAllowPushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_setWorldsAllowPushNotification_callback", res.toString());
			}
		});
	}

	public static void nm_push_getWorldsAllowPushNotification(final int handlerNum) {
		Log.i(TAG, "nm_push_getWorldsAllowPushNotification");

		Push.getWorldsAllowPushNotification(new Push.GetWorldsAllowPushNotificationListener() {
			@Override
			public void onGet(Result result, List<Push.WorldAllowPushNotification> worldAllowPushNotificationList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				// The output uses the lower-case keys worldID, notice, game and nightNotice, which
				// differ in case from the keys nm_push_setWorldsAllowPushNotification reads. It is
				// sent as a count, then the JSON only when the count is non-zero.
				if(worldAllowPushNotificationList != null && worldAllowPushNotificationList.size() > 0) {
					addIntValue(res, worldAllowPushNotificationList.size());
					JSONArray jsonWorldAllows = new JSONArray();
					for(Push.WorldAllowPushNotification worldAllowPushNotification : worldAllowPushNotificationList) {
						JSONObject worldAllow = new JSONObject();
						try {
							worldAllow.put("worldID", worldAllowPushNotification.getWorldID());
							worldAllow.put("notice", getAllowPushNotificationNum(worldAllowPushNotification.getNotice()));
							worldAllow.put("game", getAllowPushNotificationNum(worldAllowPushNotification.getGame()));
							worldAllow.put("nightNotice", getAllowPushNotificationNum(worldAllowPushNotification.getNightNotice()));
							jsonWorldAllows.put(worldAllow);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, jsonWorldAllows.toString());
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_push_getWorldsAllowPushNotification_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_push_getWorldsAllowPushNotification_callback", res.toString());
			}
		});
	}
	//endregion Push

	//region SNSConnector
	//region Facebook
	public static void nm_facebook_addpermissions(String permissionsArray) {
		Log.i(TAG, "nm_facebook_addpermissions");

		// permissions stays null when the JSON is empty or invalid, and Facebook.addPermissions is
		// still called with it.
		List<String> permissions = null;
		if(!TextUtils.isEmpty(permissionsArray)) {
			try {
				JSONArray array = new JSONArray(permissionsArray);
				permissions = (List<String>)(List)Utils.toList(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Facebook.addPermissions(permissions);
	}

	public static void nm_facebook_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nm_facebook_requestMyProfile");

		Facebook.requestMyProfile(new Facebook.RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, Facebook.FacebookProfile facebookProfile) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// A missing profile sends three empty strings, "0$$" each, so the field count
				// after the Result stays at three.
				if(facebookProfile != null) {
					addStringValue(res, facebookProfile.getPlayerID());
					addStringValue(res, facebookProfile.getFacebookID());
					addStringValue(res, facebookProfile.getName());
				} else {
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
				}

				Log.i(TAG, "nm_facebook_requestMyProfile_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_requestMyProfile_callback", res.toString());
			}
		});
	}

	public static void nm_facebook_requestFriends(final int handlerNum) {
		Log.i(TAG, "nm_facebook_requestFriends");

		Facebook.requestFriends(new Facebook.RequestFriendsListener() {
			@Override
			public void onReceived(Result result, List<Facebook.FacebookProfile> facebookProfileList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Friends are a count, then, only when non-zero, one length-prefixed JSON array of
				// {playerID, facebookID, name}.
				if(facebookProfileList != null && facebookProfileList.size() > 0) {
					addIntValue(res, facebookProfileList.size());
					JSONArray friends = new JSONArray();
					for(Facebook.FacebookProfile facebookProfile : facebookProfileList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", facebookProfile.getPlayerID());
							profile.put("facebookID", facebookProfile.getFacebookID());
							profile.put("name", facebookProfile.getName());
							friends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, friends.toString());
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_facebook_requestFriends_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_requestFriends_callback", res.toString());
			}
		});
	}

	public static void nm_facebook_inviteFriends(String message, String title, final int handlerNum) {
		Log.i(TAG, "nm_facebook_inviteFriends");

		Facebook.inviteFriends(message, title,
				new Facebook.InviteFriendsListener(){
					@Override
					public void onInvite(Result result, List<String> facebookIDList) {
						StringBuilder res = new StringBuilder();
						addIntValue(res, handlerNum);
						addResultValue(res, result);
						// Invited IDs are wrapped as objects, {"facebookID": id}, rather than sent
						// as a bare string array.
						if(facebookIDList != null && facebookIDList.size() > 0) {
							addIntValue(res, facebookIDList.size());
							JSONArray facebookIDs = new JSONArray();
							for(String facebookID : facebookIDList) {
								JSONObject id = new JSONObject();
								try {
									id.put("facebookID", facebookID);
									facebookIDs.put(id);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							addStringValue(res, facebookIDs.toString());
						} else {
							addIntValue(res, 0);
						}

						Log.i(TAG, "nm_facebook_inviteFriends_callback : " + res.toString());
						UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_inviteFriends_callback", res.toString());
					}
				});
	}

	public static void nm_facebook_requestInviters(final int handlerNum) {
		Log.i(TAG, "nm_facebook_requestInviters");

		Facebook.requestInviters(new Facebook.RequestInvitersListener() {
			@Override
			public void onReceived(Result result, List<Facebook.FacebookProfile> facebookProfileList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Same count-then-JSON shape and keys as nm_facebook_requestFriends.
				if(facebookProfileList != null && facebookProfileList.size() > 0) {
					addIntValue(res, facebookProfileList.size());
					JSONArray inviters = new JSONArray();
					for(Facebook.FacebookProfile facebookProfile : facebookProfileList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", facebookProfile.getPlayerID());
							profile.put("facebookID", facebookProfile.getFacebookID());
							profile.put("name", facebookProfile.getName());
							inviters.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, inviters.toString());
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_facebook_requestInviters_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_requestInviters_callback", res.toString());
			}
		});
	}

	public static void nm_facebook_deleteInviters(String jsonplayerIDArray, final int handlerNum) {
		Log.i(TAG, "nm_facebook_deleteInviters");

		// Same lenient parsing as the other JSON array inputs: null on empty or invalid text, and
		// the delete request still goes out.
		List<String> playerIDList = null;
		if(!TextUtils.isEmpty(jsonplayerIDArray)) {
			try {
				JSONArray array = new JSONArray(jsonplayerIDArray);
				playerIDList = (List<String>) (List) Utils.toList(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Facebook.deleteInviters(playerIDList, new Facebook.DeleteInvitersListener() {
			@Override
			public void onDelete(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_facebook_deleteInviters_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_deleteInviters_callback", res.toString());
			}
		});
	}

	public static void nm_facebook_postPhoto(String message, String imageFilePath, final int handlerNum) {
		Log.i(TAG, "nm_facebook_postPhoto message:" + message + ", imageFilePath:" + imageFilePath);

		// The image is read from the file path. If the file cannot be opened, the exception is
		// printed and bitmap stays null. BitmapFactory.decodeStream also returns null for data it
		// cannot decode, so Facebook.postPhoto may receive null.
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(imageFilePath);
			BufferedInputStream buf = new BufferedInputStream(in);
			bitmap = BitmapFactory.decodeStream(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Facebook.postPhoto(message, bitmap, new Facebook.PostPhotoListener() {
			@Override
			public void onPost(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_facebook_postPhoto_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_postPhoto_callback", res.toString());
			}
		});
	}

	public static void nm_facebook_postStatusUpdate(String message, String name, String picture, String link ,
													String caption, String description, final int handlerNum) {
		Log.i(TAG, "nm_facebook_postStatusUpdate");
		
		// All six strings pass through unchanged, and the reply is handlerNum and Result.
		Facebook.postStatusUpdate(message, name, picture, link, caption, description,
				new Facebook.PostStatusUpdateListener() {
					@Override
					public void onPost(Result result) {
						StringBuilder res = new StringBuilder();
						addIntValue(res, handlerNum);
						addResultValue(res, result);

						Log.i(TAG, "nm_facebook_postStatusUpdate_callback : " + res.toString());
						UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_postStatusUpdate_callback", res.toString());
					}
				});
	}

	public static void nm_facebook_postStatusUpdateWithName(String name, String picture, String link ,
															 String caption, String description, String jsonExtras, final int handlerNum) {
		Log.i(TAG, "nm_facebook_postStatusUpdate");

		// extras come from a JSON object. The double cast through raw Map passes Utils.toMap's
		// Map<String, Object> as Map<String, String> without a runtime check on the values.
		Map<String, String> extras = null;
		if(!TextUtils.isEmpty(jsonExtras)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonExtras);
				extras = (Map<String, String>)(Map)Utils.toMap(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Unlike nm_facebook_postStatusUpdate, this takes no message but does take extras, and it
		// replies on the same nm_facebook_postStatusUpdate_callback name.
		Facebook.postStatusUpdate(name, picture, link, caption, description, extras,
				new Facebook.PostStatusUpdateListener() {
					@Override
					public void onPost(Result result) {
						StringBuilder res = new StringBuilder();
						addIntValue(res, handlerNum);
						addResultValue(res, result);
						
						Log.i(TAG, "nm_facebook_postStatusUpdate_callback : " + res.toString());
						UnityPlayer.UnitySendMessage(_cbGameObject, "nm_facebook_postStatusUpdate_callback", res.toString());
					}
				});
	}
	//endregion Facebook

	//region Kakao
	public static void nm_kakao_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nm_kakao_requestMyProfile");

		Kakao.requestMyProfile(new Kakao.RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, Kakao.KakaoProfile kakaoProfile) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// A missing profile is written as five empty strings and two false flags, keeping
				// seven fields after the Result.
				if(kakaoProfile != null) {
					addStringValue(res, kakaoProfile.getPlayerID());
					addStringValue(res, kakaoProfile.getKakaoID());
					addStringValue(res, kakaoProfile.getNickname());
					addStringValue(res, kakaoProfile.getProfileImageURL());
					addStringValue(res, kakaoProfile.getHashedUserKey());
					addBooleanValue(res, kakaoProfile.getMessageBlocked());
					addBooleanValue(res, kakaoProfile.getSupportedDevice());
				} else {
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addBooleanValue(res, false);
					addBooleanValue(res, false);
				}

				Log.i(TAG, "nm_kakao_requestMyProfile_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_kakao_requestMyProfile_callback", res.toString());
			}
		});
	}

	public static void nm_kakao_requestFriends(final int handlerNum) {
		Log.i(TAG, "nm_kakao_requestFriends");

		Kakao.requestFriends(new Kakao.RequestFriendsListener() {
			@Override
			public void onReceived(Result result, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Two blocks follow the Result: app friends, then other friends, each a count plus
				// a JSON array only when the count is non-zero. With no app friends and two
				// others, the tail reads "0$", then "2$" and the length-prefixed JSON.
				if (appBuddyList != null && appBuddyList.size() > 0) {
					addIntValue(res, appBuddyList.size());
					JSONArray appFriends = new JSONArray();
					for (Kakao.KakaoProfile kakaoProfile : appBuddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", kakaoProfile.getPlayerID());
							profile.put("kakaoUserID", kakaoProfile.getKakaoID());
							profile.put("nickname", kakaoProfile.getNickname());
							profile.put("profileImageUrl", kakaoProfile.getProfileImageURL());
							profile.put("hashedUserKey", kakaoProfile.getHashedUserKey());
							profile.put("messageBlocked", kakaoProfile.getMessageBlocked());
							profile.put("supportedDevice", kakaoProfile.getSupportedDevice());
							appFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, appFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				if (buddyList != null && buddyList.size() > 0) {
					addIntValue(res, buddyList.size());
					JSONArray nonAppFriends = new JSONArray();
					for (Kakao.KakaoProfile kakaoProfile : buddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", kakaoProfile.getPlayerID());
							profile.put("kakaoUserID", kakaoProfile.getKakaoID());
							profile.put("nickname", kakaoProfile.getNickname());
							profile.put("profileImageUrl", kakaoProfile.getProfileImageURL());
							profile.put("hashedUserKey", kakaoProfile.getHashedUserKey());
							profile.put("messageBlocked", kakaoProfile.getMessageBlocked());
							profile.put("supportedDevice", kakaoProfile.getSupportedDevice());
							nonAppFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, nonAppFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_kakao_requestFriends_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_kakao_requestFriends_callback", res.toString());
			}
		});
	}

	public static void nm_kakao_sendMessage(String kakaoID, String templateID, String executeURL, String jsonTagDic, final int handlerNum) {
		Log.i(TAG, "nm_kakao_sendMessage kakaoID:" + kakaoID + ", templateID:" + templateID + ", executeURL:" + executeURL + ", jsonTagDic:" + jsonTagDic);

		// Only the Kakao ID is set on this new profile; its other fields are left as the
		// no-argument constructor sets them.
		Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile();
		kakaoProfile.setKakaoID(kakaoID);

		// The tag map starts empty rather than null, so Kakao.sendMessage always receives a map.
		// Only string values are kept: {"name":"Ann","level":3} keeps name and drops level.
		Map<String, String> jsonTagMap = new HashMap<>();
		if(!TextUtils.isEmpty(jsonTagDic)) {
			try {
				JSONObject jsonTagDicObj = new JSONObject(jsonTagDic);
				Map<String, Object> objectMap = Utils.toMap(jsonTagDicObj);
				for(Map.Entry<String, Object> entry : objectMap.entrySet()) {
					if(entry.getValue() instanceof String) {
						jsonTagMap.put(entry.getKey(), (String)entry.getValue());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Kakao.sendMessage(kakaoProfile, templateID, executeURL, jsonTagMap, new Kakao.SendMessageListener() {
			@Override
			public void onSend(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_kakao_sendMessage_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_kakao_sendMessage_callback", res.toString());
			}
		});
	}

	public static void nm_kakao_sendMessageWithBitmap(String kakaoID, String templateID, String imageFilePath , String executeURL, String jsonTagDic, final int handlerNum) {
		Log.i(TAG, "nm_kakao_sendMessageWithBitmap kakaoID:" + kakaoID + ", templateID:" + templateID + ", imageFilePath:" + imageFilePath
				+ ", executeURL:" + executeURL + ", jsonTagDic:" + jsonTagDic);

		Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile();
		kakaoProfile.setKakaoID(kakaoID);

		// Loads the image in the same way as nm_facebook_postPhoto, so a missing or undecodable
		// file sends null. The reply shares the nm_kakao_sendMessage_callback name.
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(imageFilePath);
			BufferedInputStream buf = new BufferedInputStream(in);
			bitmap = BitmapFactory.decodeStream(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> jsonTagMap = new HashMap<>();
		if(!TextUtils.isEmpty(jsonTagDic)) {
			try {
				JSONObject jsonTagDicObj = new JSONObject(jsonTagDic);
				Map<String, Object> objectMap = Utils.toMap(jsonTagDicObj);
				for(Map.Entry<String, Object> entry : objectMap.entrySet()) {
					if(entry.getValue() instanceof String) {
						jsonTagMap.put(entry.getKey(), (String)entry.getValue());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Kakao.sendMessage(kakaoProfile, templateID, bitmap, executeURL, jsonTagMap, new Kakao.SendMessageListener() {
			@Override
			public void onSend(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_kakao_sendMessage_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_kakao_sendMessage_callback", res.toString());
			}
		});
	}

	public static void nm_kakao_postStory(String imageFilePath , String message, String executeURL, final int handlerNum) {
		Log.i(TAG, "nm_kakao_postStory imageFilePath:" + imageFilePath + ", message:" + message + ", executeURL:" + executeURL);

		// Same file-to-bitmap step as the other image calls; the message and executeURL pass
		// through unchanged.
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(imageFilePath);
			BufferedInputStream buf = new BufferedInputStream(in);
			bitmap = BitmapFactory.decodeStream(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Kakao.postStory(bitmap, message, executeURL, new Kakao.PostStoryListener() {
			@Override
			public void onPost(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_kakao_postStory_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_kakao_postStory_callback", res.toString());
			}
		});
	}

	public static void nm_kakao_unregister(final int handlerNum) {
		Log.i(TAG, "nm_kakao_unregister handlerNum:"+handlerNum);

		// The reply is handlerNum and Result only.
		Kakao.unregister(new Kakao.UnregisterListener() {
			@Override
			public void onUnregister(Result result) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);

				Log.i(TAG, "nm_kakao_unregister_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_kakao_unregister_callback", res.toString());
			}
		});
	}
	//endregion Kakao

	//region Naver
	public static void nm_naver_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nm_naver_requestMyProfile");

		Naver.requestMyProfile(new Naver.RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, Naver.NaverProfile naverProfile) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Gender is sent as its getValue() int. A missing profile sends six empty strings
				// and the value of Profile.Gender.OTHER, keeping seven fields after the Result.
				if(naverProfile != null) {
					addStringValue(res, naverProfile.getPlayerID());
					addStringValue(res, naverProfile.getNaverID());
					addStringValue(res, naverProfile.getEncryptID());
					addStringValue(res, naverProfile.getEmail());
					addStringValue(res, naverProfile.getNickname());
					addStringValue(res, naverProfile.getProfileImageURL());
					addIntValue(res, naverProfile.getGender().getValue());
				} else {
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addIntValue(res, Profile.Gender.OTHER.getValue());
				}

				Log.i(TAG, "nm_naver_requestMyProfile_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_naver_requestMyProfile_callback", res.toString());
			}
		});
	}
	//endregion Naver

	//region GooglePlus
	public static void nm_googlePlus_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nm_googlePlus_requestMyProfile");

		GooglePlus.requestMyProfile(new GooglePlus.RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, GooglePlus.GooglePlusProfile googlePlusProfile) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Four length-prefixed strings then the gender int. A missing profile uses empty
				// strings and Profile.Gender.OTHER in the same positions.
				if(googlePlusProfile != null) {
					addStringValue(res, googlePlusProfile.getPlayerID());
					addStringValue(res, googlePlusProfile.getGooglePlusID());
					addStringValue(res, googlePlusProfile.getNickname());
					addStringValue(res, googlePlusProfile.getProfileImageURL());
					addIntValue(res, googlePlusProfile.getGender().getValue());
				} else {
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addIntValue(res, Profile.Gender.OTHER.getValue());
				}

				Log.i(TAG, "nm_googlePlus_requestMyProfile_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_googlePlus_requestMyProfile_callback", res.toString());
			}
		});
	}

	public static void nm_googlePlus_requestFriends(final int handlerNum) {
		Log.i(TAG, "nm_googlePlus_requestFriends");

		GooglePlus.requestFriends(new GooglePlus.RequestFriendsListener() {
			@Override
			public void onReceived(Result result, List<GooglePlus.GooglePlusProfile> appBuddyList, List<GooglePlus.GooglePlusProfile> buddyList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// App and other friends follow the same two-block layout as Kakao. Gender goes
				// into the JSON as its int value.
				if(appBuddyList != null && appBuddyList.size() > 0) {
					addIntValue(res, appBuddyList.size());
					JSONArray appFriends = new JSONArray();
					for(GooglePlus.GooglePlusProfile googlePlusProfile : appBuddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", googlePlusProfile.getPlayerID());
							profile.put("googlePlusID", googlePlusProfile.getGooglePlusID());
							profile.put("nickname", googlePlusProfile.getNickname());
							profile.put("profileImageURL", googlePlusProfile.getProfileImageURL());
							profile.put("gender", googlePlusProfile.getGender().getValue());
							appFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, appFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				if(buddyList != null && buddyList.size() > 0) {
					addIntValue(res, buddyList.size());
					JSONArray nonAppFriends = new JSONArray();
					for(GooglePlus.GooglePlusProfile googlePlusProfile : buddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", googlePlusProfile.getPlayerID());
							profile.put("googlePlusID", googlePlusProfile.getGooglePlusID());
							profile.put("nickname", googlePlusProfile.getNickname());
							profile.put("profileImageURL", googlePlusProfile.getProfileImageURL());
							profile.put("gender", googlePlusProfile.getGender().getValue());
							nonAppFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, nonAppFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_googlePlus_requestFriends_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_googlePlus_requestFriends_callback", res.toString());
			}
		});
	}
	//endregion GooglePlus

	//region EveryZalvovan
	public static void nm_everyZalvovan_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nm_everyZalvovan_requestMyProfile");

		EveryZalvovan.requestMyProfile(new EveryZalvovan.RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Six length-prefixed strings; a missing profile sends six empty ones so the field
				// count stays fixed.
				if(everyZalvovanProfile != null) {
					addStringValue(res, everyZalvovanProfile.getPlayerID());
					addStringValue(res, everyZalvovanProfile.getEveryZalvovanID());
					addStringValue(res, everyZalvovanProfile.getNickname());
					addStringValue(res, everyZalvovanProfile.getProfileImageURL());
					addStringValue(res, everyZalvovanProfile.getProfileThumbnailImageURL());
					addStringValue(res, everyZalvovanProfile.getStatusMessage());
				} else {
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
				}

				Log.i(TAG, "nm_everyZalvovan_requestMyProfile_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_everyZalvovan_requestMyProfile_callback", res.toString());
			}
		});
	}

	public static void nm_everyZalvovan_requestFriends(final int handlerNum) {
		Log.i(TAG, "nm_everyZalvovan_requestFriends");

		EveryZalvovan.requestFriends(new EveryZalvovan.RequestFriendsListener() {
			@Override
			public void onReceived(Result result, List<EveryZalvovan.EveryZalvovanProfile> appBuddyList, List<EveryZalvovan.EveryZalvovanProfile> buddyList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Same two-block count-then-JSON layout, with everyZalvovanID and the two image
				// URLs among the keys.
				if(appBuddyList != null && appBuddyList.size() > 0) {
					addIntValue(res, appBuddyList.size());
					JSONArray appFriends = new JSONArray();
					for(EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile : appBuddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", everyZalvovanProfile.getPlayerID());
							profile.put("everyZalvovanID", everyZalvovanProfile.getEveryZalvovanID());
							profile.put("nickname", everyZalvovanProfile.getNickname());
							profile.put("profileImageURL", everyZalvovanProfile.getProfileImageURL());
							profile.put("profileThumbnailImageURL", everyZalvovanProfile.getProfileThumbnailImageURL());
							profile.put("statusMessage", everyZalvovanProfile.getStatusMessage());
							appFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, appFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				if(buddyList != null && buddyList.size() > 0) {
					addIntValue(res, buddyList.size());
					JSONArray nonAppFriends = new JSONArray();
					for(EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile : buddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", everyZalvovanProfile.getPlayerID());
							profile.put("everyZalvovanID", everyZalvovanProfile.getEveryZalvovanID());
							profile.put("nickname", everyZalvovanProfile.getNickname());
							profile.put("profileImageURL", everyZalvovanProfile.getProfileImageURL());
							profile.put("profileThumbnailImageURL", everyZalvovanProfile.getProfileThumbnailImageURL());
							profile.put("statusMessage", everyZalvovanProfile.getStatusMessage());
							nonAppFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, nonAppFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_everyZalvovan_requestFriends_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_everyZalvovan_requestFriends_callback", res.toString());
			}
		});
	}

	//endregion everyZalvovan

	//region QQ
	public static void nm_qq_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nm_qq_requestMyProfile");

		QQ.requestMyProfile(new QQ.RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, QQ.QQProfile qqProfile) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Fourteen fields in fixed order: nine strings (player ID through GPS city, gender
				// being a string here), distance as a float, isFriend as "true"/"false", the
				// timestamp as a long, then language and country. A missing profile writes the
				// same fourteen with empty strings, 0.0, false and 0.
				if(qqProfile != null) {
					addStringValue(res, qqProfile.getPlayerID());
					addStringValue(res, qqProfile.getQQID());
					addStringValue(res, qqProfile.getNickname());
					addStringValue(res, qqProfile.getProfileImageURL());
					addStringValue(res, qqProfile.getProfileThumbnailImageURL());
					addStringValue(res, qqProfile.getProvince());
					addStringValue(res, qqProfile.getGender());
					addStringValue(res, qqProfile.getCity());
					addStringValue(res, qqProfile.getGpsCity());
					addFloatVallue(res, qqProfile.getDistance());
					addBooleanValue(res, qqProfile.isFriend());
					addLongValue(res, qqProfile.getTimestamp());
					addStringValue(res, qqProfile.getLang());
					addStringValue(res, qqProfile.getCountry());
				} else {
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					// Written by Float.toString as "0.0$".
					addFloatVallue(res, 0.0f);
					addBooleanValue(res, false);
					addLongValue(res, 0);
					addStringValue(res, null);
					addStringValue(res, null);
				}

				Log.i(TAG, "nm_qq_requestMyProfile_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_qq_requestMyProfile_callback", res.toString());
			}
		});
	}

	public static void nm_qq_requestFriends(final int handlerNum) {
		Log.i(TAG, "nm_qq_requestFriends");

		QQ.requestFriends(new QQ.RequestFriendsListener() {
			@Override
			public void onReceived(Result result, List<QQ.QQProfile> appBuddyList, List<QQ.QQProfile> buddyList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Each JSON friend holds the same fourteen values, with distance as a number,
				// isFriend as a boolean and timestamp as a long.
				if(appBuddyList != null && appBuddyList.size() > 0) {
					addIntValue(res, appBuddyList.size());
					JSONArray appFriends = new JSONArray();
					for(QQ.QQProfile qqProfile : appBuddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", qqProfile.getPlayerID());
							profile.put("qqID", qqProfile.getQQID());
							profile.put("nickname", qqProfile.getNickname());
							profile.put("profileImageURL", qqProfile.getProfileImageURL());
							profile.put("profileThumbnailImageURL", qqProfile.getProfileThumbnailImageURL());
							profile.put("province", qqProfile.getProvince());
							profile.put("gender", qqProfile.getGender());
							profile.put("city", qqProfile.getCity());
							profile.put("gpsCity", qqProfile.getGpsCity());
							profile.put("distance", qqProfile.getDistance());
							profile.put("isFriend", qqProfile.isFriend());
							profile.put("timestamp", qqProfile.getTimestamp());
							profile.put("lang", qqProfile.getLang());
							profile.put("country", qqProfile.getCountry());
							appFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, appFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				if(buddyList != null && buddyList.size() > 0) {
					addIntValue(res, buddyList.size());
					JSONArray nonAppFriends = new JSONArray();
					for(QQ.QQProfile qqProfile : buddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", qqProfile.getPlayerID());
							profile.put("qqID", qqProfile.getQQID());
							profile.put("nickname", qqProfile.getNickname());
							profile.put("profileImageURL", qqProfile.getProfileImageURL());
							profile.put("profileThumbnailImageURL", qqProfile.getProfileThumbnailImageURL());
							profile.put("province", qqProfile.getProvince());
							profile.put("gender", qqProfile.getGender());
							profile.put("city", qqProfile.getCity());
							profile.put("gpsCity", qqProfile.getGpsCity());
							profile.put("distance", qqProfile.getDistance());
							profile.put("isFriend", qqProfile.isFriend());
							profile.put("timestamp", qqProfile.getTimestamp());
							profile.put("lang", qqProfile.getLang());
							profile.put("country", qqProfile.getCountry());
							nonAppFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, nonAppFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_qq_requestFriends_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_qq_requestFriends_callback", res.toString());
			}
		});
	}
	//endregion QQ

	//region WeChat
	public static void nm_weChat_requestMyProfile(final int handlerNum) {
		Log.i(TAG, "nm_weChat_requestMyProfile");

		WeChat.requestMyProfile(new WeChat.RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, WeChat.WeChatProfile weChatProfile) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Same fourteen-field layout as nm_qq_requestMyProfile, with the WeChat ID in
				// place of the QQ ID.
				if(weChatProfile != null) {
					addStringValue(res, weChatProfile.getPlayerID());
					addStringValue(res, weChatProfile.getWeChatID());
					addStringValue(res, weChatProfile.getNickname());
					addStringValue(res, weChatProfile.getProfileImageURL());
					addStringValue(res, weChatProfile.getProfileThumbnailImageURL());
					addStringValue(res, weChatProfile.getProvince());
					addStringValue(res, weChatProfile.getGender());
					addStringValue(res, weChatProfile.getCity());
					addStringValue(res, weChatProfile.getGpsCity());
					addFloatVallue(res, weChatProfile.getDistance());
					addBooleanValue(res, weChatProfile.isFriend());
					addLongValue(res, weChatProfile.getTimestamp());
					addStringValue(res, weChatProfile.getLang());
					addStringValue(res, weChatProfile.getCountry());
				} else {
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addStringValue(res, null);
					addFloatVallue(res, 0.0f);
					addBooleanValue(res, false);
					addLongValue(res, 0);
					addStringValue(res, null);
					addStringValue(res, null);
				}

				Log.i(TAG, "nm_weChat_requestMyProfile_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_weChat_requestMyProfile_callback", res.toString());
			}
		});
	}


	public static void nm_weChat_requestFriends(final int handlerNum) {
		Log.i(TAG, "nm_weChat_requestFriends");

		WeChat.requestFriends(new WeChat.RequestFriendsListener() {
			@Override
			public void onReceived(Result result, List<WeChat.WeChatProfile> appBuddyList, List<WeChat.WeChatProfile> buddyList) {
				StringBuilder res = new StringBuilder();
				addIntValue(res, handlerNum);
				addResultValue(res, result);
				// Same two-block JSON layout and keys as the QQ friends callback, with weChatID in
				// place of qqID.
				if(appBuddyList != null && appBuddyList.size() > 0) {
					addIntValue(res, appBuddyList.size());
					JSONArray appFriends = new JSONArray();
					for (WeChat.WeChatProfile weChatProfile : appBuddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", weChatProfile.getPlayerID());
							profile.put("weChatID", weChatProfile.getWeChatID());
							profile.put("nickname", weChatProfile.getNickname());
							profile.put("profileImageURL", weChatProfile.getProfileImageURL());
							profile.put("profileThumbnailImageURL", weChatProfile.getProfileThumbnailImageURL());
							profile.put("province", weChatProfile.getProvince());
							profile.put("gender", weChatProfile.getGender());
							profile.put("city", weChatProfile.getCity());
							profile.put("gpsCity", weChatProfile.getGpsCity());
							profile.put("distance", weChatProfile.getDistance());
							profile.put("isFriend", weChatProfile.isFriend());
							profile.put("timestamp", weChatProfile.getTimestamp());
							profile.put("lang", weChatProfile.getLang());
							profile.put("country", weChatProfile.getCountry());
							appFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, appFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				if(buddyList != null && buddyList.size() > 0) {
					addIntValue(res, buddyList.size());
					JSONArray nonAppFriends = new JSONArray();
					for(WeChat.WeChatProfile weChatProfile : buddyList) {
						JSONObject profile = new JSONObject();
						try {
							profile.put("playerID", weChatProfile.getPlayerID());
							profile.put("weChatID", weChatProfile.getWeChatID());
							profile.put("nickname", weChatProfile.getNickname());
							profile.put("profileImageURL", weChatProfile.getProfileImageURL());
							profile.put("profileThumbnailImageURL", weChatProfile.getProfileThumbnailImageURL());
							profile.put("province", weChatProfile.getProvince());
							profile.put("gender", weChatProfile.getGender());
							profile.put("city", weChatProfile.getCity());
							profile.put("gpsCity", weChatProfile.getGpsCity());
							profile.put("distance", weChatProfile.getDistance());
							profile.put("isFriend", weChatProfile.isFriend());
							profile.put("timestamp", weChatProfile.getTimestamp());
							profile.put("lang", weChatProfile.getLang());
							profile.put("country", weChatProfile.getCountry());
							nonAppFriends.put(profile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					addStringValue(res, nonAppFriends.toString());
				} else {
					addIntValue(res, 0);
				}

				Log.i(TAG, "nm_weChat_requestFriends_callback : " + res.toString());
				UnityPlayer.UnitySendMessage(_cbGameObject, "nm_weChat_requestFriends_callback", res.toString());
			}
		});
	}

	//endregion WeChat

	//endregion SNSConnector


	//region Msdk
	public static String nm_msdk_getPayToken() {
		Log.i(TAG, "nm_msdk_getPayToken");
		// The MSDK getters return values straight from MSDK to Unity, with no conversion.
		return MSDK.getPayToken();
	}

	public static String nm_msdk_getPfKey() {
		Log.i(TAG, "nm_msdk_getPfKey");
		return MSDK.getPfKey();
	}

	public static String nm_msdk_getPf(String gameCustomInfo) {
		Log.i(TAG, "nm_msdk_getPf");
		return MSDK.getPf(gameCustomInfo);
	}
	//endregion Msdk

	//region Log
	public static void nm_log_sendGameLog(int logID, int detailID, String pcSeq, String jsonLogDataDic) {
		Log.i(TAG, "nm_log_sendGameLog");

		// logDataDic stays null for an empty or invalid JSON object, and the game log is still
		// sent.
		Map<String, Object> logDataDic = null;
		if(!TextUtils.isEmpty(jsonLogDataDic)) {
			try {
				JSONObject jsonLogDataObj = new JSONObject(jsonLogDataDic);
				logDataDic = Utils.toMap(jsonLogDataObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Log here is the same-package class also used for Log.i, not android.util.Log.
		Log.sendGameLog(logID, detailID, pcSeq, logDataDic);
	}
	//endregion Log

	//region Util
	public static String nm_util_getTimeZone() {
		Log.i(TAG, "nm_utils_getTimeZone");
		// The util getters pass the helper's string straight back to Unity.
		return Util.getTimeZone();
	}

	public static String nm_util_getNMDeviceKey() {
		Log.i(TAG, "nm_utils_getNMDeviceKey");
		return Util.getNMDeviceKey();
	}
	//endregion Util
    //endregion NM UnityPlugin
}
