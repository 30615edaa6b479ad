/*
 * Wraps the Kakao SDK in a singleton that signs a user in, restores a stored sign-in, fetches the
 * user's profile and friends, sends link messages, posts stories, and signs out or unregisters.
 * initialize must run first: it builds the Kakao client from the app's manifest meta-data, creates
 * the shared login handler on the UI thread and loads saved tokens from SharedPreferences, which a
 * token listener then keeps up to date. The request methods check for the SDK with Utils.checkSDK
 * and report code 196611 when it is absent; otherwise they switch to the session activity's UI
 * thread before calling the SDK. SDK replies become Result objects for the caller's listener.
 * Sign-in runs login, then a profile request, then loginCallback with the Kakao ID, and a friends
 * request is followed by a server lookup that attaches player IDs to app friends.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Kakao.KakaoProfile;
import net.zalvovan.Kakao.ResponseListener;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoImpl {
	private final static String TAG = KakaoImpl.class.getName();
	/**
	 * Name of the private SharedPreferences file that setKakaoToken opens to hold the access_token
	 * and refresh_token entries.
	 */
	public final static String PREF_KEY = "channel.kakao";

	/**
	 * Receives the outcome of signIn or persistedSignIn. userKey is the Kakao ID on success, null
	 * when the SDK is missing, login fails or no token is stored, and an empty string when the
	 * profile request returns no profile.
	 */
	public interface SignInCallback {

		public void onSignIn(Result result, String userKey);

	}

	/**
	 * getKakaoResponseHandler recognises this type with instanceof and clears the stored Kakao
	 * channel ID and token before calling onSignOut, on both success and error.
	 */
	public interface SignOutListener extends ResponseListener {

		public void onSignOut(Result result);

	}

	/**
	 * Splits a friends response into app friends, keyed by Kakao ID, and other friends, kept in
	 * arrival order.
	 */
	private static class KakaoBuddyList {
		/**
		 * Keyed by Kakao ID, so two entries with the same ID keep only the later one.
		 * requestProfiles removes entries from this map as it matches them to players.
		 */
		private Map<String, KakaoProfile> appBuddyList = new HashMap<>();
		private List<KakaoProfile> buddyList = new ArrayList<>();

		/*
		 * Constructors
		 */
		public KakaoBuddyList(JSONObject json) {
			// app friends
			JSONArray appFriendArray = json.optJSONArray("app_friends_info");
			// non app friends
			JSONArray friendArray = json.optJSONArray("friends_info");

			// A missing array makes optJSONArray return null, so that group stays empty instead of
			// failing.
			if (appFriendArray != null) {
				int n = appFriendArray.length();
				for (int i = 0; i < n; i++) {
					JSONObject buddy = appFriendArray.optJSONObject(i);
					// Elements that are not JSON objects are skipped.
					if (buddy != null) {
						KakaoProfile profile = new KakaoProfile(buddy);

						appBuddyList.put(profile.getKakaoID(), profile);
					}
				}
			}

			if (friendArray != null) {
				int n = friendArray.length();
				for (int i = 0; i < n; i++) {
					JSONObject buddy = friendArray.optJSONObject(i);
					if (buddy != null) {
						KakaoProfile profile = new KakaoProfile(buddy);

						buddyList.add(profile);
					}
				}
			}
		}

		/*
		 * Getters
		 */
		public Map<String, KakaoProfile> getAppBuddyList() {
			return appBuddyList;
		}

		public List<KakaoProfile> getBuddyList() {
			return buddyList;
		}

		@Override
		public String toString() {
			StringBuffer stringBuffer = new StringBuffer();

			stringBuffer.append("KakaoBuddyList{");
			if (appBuddyList != null) {
				stringBuffer.append("\nappBuddyList{");
				for (KakaoProfile buddy : appBuddyList.values()) {
					stringBuffer.append(buddy.toString());
				}
				stringBuffer.append("}");
			}

			if (buddyList != null) {
				stringBuffer.append("\nbuddyList{");
				for (KakaoProfile buddy : buddyList) {
					stringBuffer.append(buddy.toString());
				}
				stringBuffer.append("}");
			}
			stringBuffer.append("}");
			return stringBuffer.toString();
		}

	}

	/**
	 * Set only in createKakao, so every SDK call below assumes initialize returned true.
	 */
	private Kakao kakao;

	/**
	 * Holds the callback from the latest signIn or persistedSignIn. The login handler and the
	 * profile callback read it at reply time, so a newer sign-in takes over where an earlier one
	 * would have reported.
	 */
	private SignInCallback loginCallback;

	/**
	 * Built on the UI thread by initialize and shared by login, onActivityResult and authorize.
	 */
	private KakaoResponseHandler loginResponseHandler;

	/**
	 * Read from the meta-data key kakao.client.id. It also forms the redirect scheme.
	 */
	private String clientId;

	/**
	 * Opened by setKakaoToken. The token getters need initialize to have run first.
	 */
	private SharedPreferences pref;

	/**
	 * Saved by sendMessage so that the shared success handler can log the receiver and the execute
	 * URL.
	 */
	private String sendMessageExecuteUri;
	private String sendMessageReceiverID;
	/**
	 * Stored by postStory and read back through the static getters. postStoryCallback is the
	 * listener that onPostStory reports to.
	 */
	private String postStoryExecuteURLString;
	private String postStoryMessage;
	private net.zalvovan.Kakao.PostStoryListener postStoryCallback;

	/**
	 * On success, builds a KakaoProfile from the reply JSON and stamps it with the session's
	 * player ID. On error, passes the raw JSON text in a KAKAO_DOMAIN result with a null profile.
	 */
	private void requestMyProfileRunOnUiThread(Context context, final net.zalvovan.Kakao.RequestMyProfileListener getUserCallback) {
		KakaoResponseHandler handler = new KakaoResponseHandler(context) {
			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Result nmResult = new Result("KAKAO_DOMAIN", 65538, result.toString());

				getUserCallback.onReceived(nmResult, null);
			}

			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				ZalvovanLog.getMyProfile(Channel.Kakao);
				Result nmResult = new Result(0, "Success");
				net.zalvovan.Kakao.KakaoProfile profile = new net.zalvovan.Kakao.KakaoProfile(result);
				profile.setPlayerID(SessionImpl.getInstance().getPlayerID());
				getUserCallback.onReceived(nmResult, profile);
			}
		};

		kakao.localUser(handler);
	}

	/**
	 * The listener is called later from the SDK handler, not from this method. Only the
	 * missing-SDK case answers at once, on the calling thread.
	 */
	public void requestMyProfile(final Context context, final net.zalvovan.Kakao.RequestMyProfileListener getUserCallback) {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		if (!isExistKakaoSDK) {
			Result result = new Result(196611, "Kakao SDK is not included.");
			getUserCallback.onReceived(result, null);
		} else {
			SessionImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestMyProfileRunOnUiThread(context, getUserCallback);
				}
			});
		}
	}

	/**
	 * Posts the friends result to the session activity's UI thread, because requestProfiles calls
	 * this from the HTTP task's listener.
	 */
	private void responseRequestFriends(final net.zalvovan.Kakao.RequestFriendsListener listener, final Result result,
			final List<net.zalvovan.Kakao.KakaoProfile> appBuddyList,
			final List<net.zalvovan.Kakao.KakaoProfile> buddyList) {
		SessionImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onReceived(result, appBuddyList, buddyList);
			};
		});
	}

	/**
	 * Sends the Kakao IDs of the app friends to the server through SessionNetwork.profiles,
	 * together with the session's auth URL, device key, player ID, game code and game token. It
	 * then splits the app friends by whether the reply names a player for them.
	 */
	private void requestProfiles(KakaoBuddyList buddyList,
			final net.zalvovan.Kakao.RequestFriendsListener requestFriendsListener) {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);

		if (isExistKakaoSDK) {
			SessionImpl sessionImpl = SessionImpl.getInstance();
			Activity activity = sessionImpl.getActivity();
			String authUrl = sessionImpl.getUrl("authUrl");
			String deviceKey = sessionImpl.getDeviceKey();
			String playerID = sessionImpl.getPlayerID();
			String channelCode = Channel.Kakao.getChannelCode();
			String gameCode = Configuration.getGameCode();
			String gameToken = sessionImpl.getGameToken();
			List<String> kakaoIDList = new ArrayList<String>();

			// Only app friends are looked up. Other friends go straight to the unplayed list.
			for (KakaoProfile profile : buddyList.getAppBuddyList().values()) {
				kakaoIDList.add(profile.getKakaoID());
			}

			HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String response) {
					if (result.isSuccess()) {
						JSONArray playersJsonArray;

						try {
							JSONObject jsonObject = new JSONObject(response);
							int resultCode = jsonObject.getInt("resultCode");

							// A reply that parses but has a resultCode other than 200 ends the
							// call with code 65538 and that code in the message.
							if (200 != resultCode) {
								Result nmResult = new Result(65538, "Result code : " + resultCode);

								responseRequestFriends(requestFriendsListener, nmResult, null, null);
								return;
							}

							JSONObject resultJsonObject = jsonObject.getJSONObject("resultData");

							playersJsonArray = resultJsonObject.getJSONArray("players");
						} catch (JSONException e) {
							e.printStackTrace();

							Result nmResult = new Result(196613, "No players data");
							responseRequestFriends(requestFriendsListener, nmResult, null, null);
							return;
						}

						// This is the same map that buddyList holds, not a copy, so the removals
						// below change it.
						Map<String, KakaoProfile> kakaoProfileList = buddyList.getAppBuddyList();
						List<KakaoProfile> profileList = new ArrayList<KakaoProfile>();

						// Example: with app friends A, B and C and players returned for A and C,
						// profileList becomes [A, C] with their player IDs and B stays in the map.
						// A player whose Kakao ID is not an app friend, or that repeats an ID
						// already removed, is ignored.
						for (int i = 0; i < playersJsonArray.length(); i++) {
							JSONObject playerJsonObject = playersJsonArray.optJSONObject(i);

							if (playerJsonObject != null) {
								// Entries missing either ID are skipped. The name of the Kakao ID
								// field comes from Channel.Kakao.getIdKey().
								String playerID = playerJsonObject.optString("playerId", null);
								String kakaoID = playerJsonObject.optString(Channel.Kakao.getIdKey());

								if (!TextUtils.isEmpty(playerID) && !TextUtils.isEmpty(kakaoID)) {
									if (kakaoProfileList.containsKey(kakaoID)) {
										KakaoProfile profile = kakaoProfileList.get(kakaoID);
										profile.setPlayerID(playerID);
										profileList.add(profile);
										kakaoProfileList.remove(kakaoID);
									}
								}
							}
						}

						Result result1 = new Result(0, "Success");
						// App friends left without a player are appended after the non-app
						// friends. buddyList's own list is modified in place to do this.
						List<KakaoProfile> noPlayerID = new ArrayList<KakaoProfile>(kakaoProfileList.values());
						List<KakaoProfile> unplayedBuddyList = buddyList.getBuddyList();

						unplayedBuddyList.addAll(noPlayerID);
						ZalvovanLog.getBuddyList(profileList.size(), unplayedBuddyList.size(), Channel.Kakao);

						responseRequestFriends(requestFriendsListener, result1, profileList, unplayedBuddyList);
					} else {
						// A failed HTTP result is passed on unchanged.
						responseRequestFriends(requestFriendsListener, result, null, null);
					}
				}
			};

			SessionNetwork.profiles(activity.getApplicationContext(), authUrl, deviceKey, playerID, channelCode,
					gameCode, kakaoIDList, gameToken, httpAsyncTaskListener);
		} else {
			Result result = new Result(196611, "Kakao SDK is not included.");
			// This path answers on the caller's thread, unlike the paths above, which go through
			// responseRequestFriends.
			requestFriendsListener.onReceived(result, null, null);
		}
	}

	/**
	 * Fetches the friends list from the SDK. With no app friends it answers at once with an empty
	 * played list; otherwise requestProfiles asks the server which app friends are players.
	 */
	private void requestFriendsRunOnUiThread(Context context,
			final net.zalvovan.Kakao.RequestFriendsListener getBuddyListCallback) {
		kakao.friends(new KakaoResponseHandler(context) {
			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Result nmResult = new Result("KAKAO_DOMAIN", 65538, result.toString());

				getBuddyListCallback.onReceived(nmResult, null, null);
			}

			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {

				KakaoBuddyList buddyList = new KakaoBuddyList(result);

				// The map is created along with the object, so this branch is taken when there are
				// zero app friends.
				if (buddyList.getAppBuddyList() == null || buddyList.getAppBuddyList().size() == 0) {
					Result nmResult = new Result(0, "Success");
					List<KakaoProfile> profileList = new ArrayList<KakaoProfile>(buddyList.getAppBuddyList().values());

					ZalvovanLog.getBuddyList(profileList.size(), buddyList.getBuddyList().size(), Channel.Kakao);

					getBuddyListCallback.onReceived(nmResult, profileList, buddyList.getBuddyList());
				} else {
					requestProfiles(buddyList, getBuddyListCallback);
				}
			}
		});
	}

	/**
	 * Moves the SDK request onto the session activity's UI thread. The listener is called later
	 * from the handlers.
	 */
	public void requestFriends(final Context context, final net.zalvovan.Kakao.RequestFriendsListener getBuddyListCallback) {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		if (!isExistKakaoSDK) {
			Result result = new Result(196611, "Kakao SDK is not included.");
			getBuddyListCallback.onReceived(result, null, null);
		} else {
			SessionImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requestFriendsRunOnUiThread(context, getBuddyListCallback);
				}
			});
		}
	}

	/**
	 * Rejects a null receiver with code 196610 before any SDK check. The meta-info starts with os
	 * and devicetype, then gets executeurl when one is given, then the caller's tags. Because
	 * putAll runs afterwards, the tags can overwrite any of those keys, while image is put last
	 * and so wins over a tag with that key.
	 */
	public void sendMessage(final Context context, final net.zalvovan.Kakao.KakaoProfile receiver, final String templateId,
			final Bitmap image,
			final String executeUrl, final Map<String, String> tags,
			final net.zalvovan.Kakao.SendMessageListener sendMessageCallback) {
		if (receiver == null) {
			Log.e(TAG, "receiver is null");
			Result result = new Result(196610, "receiver is null");
			sendMessageCallback.onSend(result);
		} else {
			boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
			if (!isExistKakaoSDK) {
				Log.e(TAG, "Kakao SDK not found");
				Result result = new Result(196611, "Kakao SDK is not included.");
				sendMessageCallback.onSend(result);
			} else {
				SessionImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
						linkMessageMetaInfo.put("os", "android");
						linkMessageMetaInfo.put("devicetype", "phone");

						if (!TextUtils.isEmpty(executeUrl)) {
							sendMessageExecuteUri = executeUrl;
							linkMessageMetaInfo.put("executeurl", sendMessageExecuteUri);
						}

						if (tags != null) {
							linkMessageMetaInfo.putAll(tags);
						}

						// Stored so that the success handler can log who received the message.
						sendMessageReceiverID = receiver.getKakaoID();

						if (image != null) {
							linkMessageMetaInfo.put("image", image);
						}

						kakao.sendLinkMessage(context,
								getKakaoResponseHandler(context, sendMessageCallback),
								sendMessageReceiverID, templateId, linkMessageMetaInfo);
					}
				});

			}
		}
	}

	/**
	 * A null bitmap is rejected with code 196610 before any state changes. Otherwise the callback,
	 * execute URL and message are stored for onPostStory and the static getters, and the SDK
	 * starts ThirdPartyPostStoryActivity with the bitmap.
	 */
	public void postStory(final Activity activity, final Bitmap bitmap, final String message,
			final String executeUrl, final net.zalvovan.Kakao.PostStoryListener shareSnsCallback) {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		if (!isExistKakaoSDK) {
			Result result = new Result(196611, "Kakao SDK is not included.");
			shareSnsCallback.onPost(result);
		} else if (bitmap == null) {
			Result result = new Result(196610, "Bitmap is null. Check your parameter.");
			shareSnsCallback.onPost(result);
		} else {
			/*
			 * Kakao Story
			 */
			postStoryCallback = shareSnsCallback;
			postStoryExecuteURLString = executeUrl;
			postStoryMessage = message;

			SessionImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					kakao.startPostStoryActivity(getKakaoResponseHandler(activity, shareSnsCallback),
							activity,
							ThirdPartyPostStoryActivity.class,
							bitmap,
							message);
				}
			});
		}
	}

	public String getExecuteUrl() {
		return null;
	}

	/**
	 * On either outcome the shared handler clears the stored Kakao channel ID and token. On
	 * success it also logs the disconnect.
	 */
	public void unregister(final Context context, final net.zalvovan.Kakao.UnregisterListener unregisterCallback) {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		if (!isExistKakaoSDK) {
			Result result = new Result(196611, "Kakao SDK is not included.");
			unregisterCallback.onUnregister(result);
		} else {
			SessionImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					kakao.unregister(getKakaoResponseHandler(context, unregisterCallback));
				}
			});
		}
	}

	/**
	 * Holder idiom: the instance is created on the first call, and class initialisation guarantees
	 * that this happens once, even across threads.
	 */
	public static KakaoImpl getInstance() {
		return KakaoImplHolder.instance;
	}

	private static class KakaoImplHolder {
		static final KakaoImpl instance = new KakaoImpl();
	}

	public String getVersion() {
		return "1.3.2";
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * Returns the token saved by the token listener, or null when none is stored.
	 */
	public String getAccessToken() {
		String accessToken = pref.getString("access_token", null);

		return accessToken;
	}

	public String getRefreshToken() {
		String accessToken = pref.getString("refresh_token", null);

		return accessToken;
	}

	/**
	 * Static access to the SDK client for code that does not hold the instance.
	 */
	public static Kakao getKakao() {
		KakaoImpl impl = KakaoImpl.getInstance();

		return impl.kakao;
	}

	public static String getPostStoryExecuteString() {
		KakaoImpl impl = KakaoImpl.getInstance();

		return impl.postStoryExecuteURLString;
	}

	public static String getPostStoryMessage() {
		KakaoImpl impl = KakaoImpl.getInstance();

		return impl.postStoryMessage;
	}

	/**
	 * A missing response field counts as 65537 and so reaches the error branch. A value of 0 gives
	 * success, 131073 gives a user-cancel result, and any other value gives a KAKAO_DOMAIN error
	 * carrying the whole JSON text. Nothing is reported if postStory has not stored a callback.
	 */
	public static void onPostStory(JSONObject result) {
		Log.v(TAG, "onPostStory " + result);
		KakaoImpl impl = KakaoImpl.getInstance();

		if (impl.postStoryCallback != null) {
			int response = result.optInt("response", 65537);
			Result nmResult;

			if (response == 0) {
				ZalvovanLog.postStory(Channel.Kakao);
				nmResult = new Result(0, "Success");
			} else if (131073 == response) {
				nmResult = new Result(131073, "User canceled.");
			} else {
				nmResult = new Result("KAKAO_DOMAIN", 65538, result.toString());
			}

			impl.postStoryCallback.onPost(nmResult);
		}
	}

	/**
	 * Builds the Kakao client from the application meta-data. Returns false, leaving kakao unset,
	 * when package info or meta-data is missing, the client ID or secret is empty, or the
	 * constructor throws.
	 */
	private boolean createKakao(Activity activity) {
		ApplicationInfo appInfo = null;
		String kakaoRedirectUrl;
		boolean bRet = false;

		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (appInfo != null) {
			Bundle metaData = appInfo.metaData;

			/*
			 * setting keys
			 */
			if (metaData != null) {
				clientId = metaData.getString("kakao.client.id");
				String clientSecret = metaData.getString("kakao.client.secret");

				kakaoRedirectUrl = "kakao" + clientId + "://exec";

				if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
					Log.e(TAG, "clientId or clientSecret is null. Check your application setting.");
				} else {
					try {
						kakao = new Kakao(activity, clientId, clientSecret, kakaoRedirectUrl);
						bRet = true;
					} catch (Exception e) {
						e.printStackTrace();

						Log.e(TAG, "Fail to create 'Kakao'.");
					}
				}
			}
		}

		return bRet;
	}

	/**
	 * Registers the token listener before restoring the saved tokens, so that every later token
	 * change from the SDK is written to the preferences file.
	 */
	private void setKakaoToken(Activity activity) {
		pref = activity.getSharedPreferences(PREF_KEY, Activity.MODE_PRIVATE);
		/*
		 * Setting token listener
		 */
		Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
			@Override
			public void onSetTokens(String accessToken, String refreshToken) {
				Log.v(TAG, "accessToken set : " + !TextUtils.isEmpty(accessToken));
				Log.v(TAG, "refreshToken set : " + !TextUtils.isEmpty(refreshToken));

				// If either token is empty, both keys are removed. This listener therefore never
				// leaves only one of the pair stored.
				if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
					pref.edit().remove("access_token").remove("refresh_token").commit();
				} else {
					pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
				}
			}
		};

		kakao.setTokenListener(tokenListener);

		/*
		 * Setting tokens
		 */
		String accessToken = pref.getString("access_token", null);
		String refreshToken = pref.getString("refresh_token", null);

		// Either value may be null when nothing was saved. persistedSignIn relies on
		// kakao.hasTokens after this call.
		kakao.setTokens(accessToken, refreshToken);
	}

	/**
	 * Adapts the profile reply into a loginCallback call, using the Kakao ID as the user key, or
	 * an empty string when no profile came back.
	 */
	private net.zalvovan.Kakao.RequestMyProfileListener getUserCallback() {
		net.zalvovan.Kakao.RequestMyProfileListener userCallback = new net.zalvovan.Kakao.RequestMyProfileListener() {

			@Override
			public void onReceived(Result result, net.zalvovan.Kakao.KakaoProfile profile) {

				String userKey = "";
				if (profile != null) {
					userKey = profile.getKakaoID();
				}

				if (loginCallback != null) {
					loginCallback.onSignIn(result, userKey);
				}

			}

		};
		return userCallback;
	}

	/**
	 * On login success it requests the profile, whose callback then reports the sign-in. On
	 * failure it reports at once with a null key. Neither path does anything while loginCallback
	 * is null.
	 */
	private void createLoginResponseHandler(final Activity activity) {
		loginResponseHandler = new KakaoResponseHandler(activity) {
			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				if (loginCallback != null) {
					Result nmResult = new Result("KAKAO_DOMAIN", 65538, result.toString());

					loginCallback.onSignIn(nmResult, null);
				}
			}

			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				if (loginCallback != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							requestMyProfile(activity, getUserCallback());
						}
					});
				}
			}
		};
	}

	/**
	 * Returns true only if the SDK is present and createKakao succeeds. The login handler is
	 * created later on the UI thread, while tokens are restored now on the calling thread.
	 */
	public boolean initialize(final Activity activity) {
		boolean initialized = false;

		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);

		if (!isExistKakaoSDK) {
			Log.w(TAG, "Kakao SDK is not included.");
		} else if (createKakao(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					createLoginResponseHandler(activity);
				}
			});

			setKakaoToken(activity);
			initialized = true;
		}

		return initialized;
	}

	/**
	 * Stores the callback for the login handler, then starts the SDK login on the UI thread. The
	 * result arrives through loginResponseHandler, with onActivityResult passing the login
	 * activity's result back to the SDK.
	 */
	public void signIn(final Activity activity, final SignInCallback signInCallback) {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		if (!isExistKakaoSDK) {
			Result result = new Result(196611, "Kakao SDK is not included.");
			signInCallback.onSignIn(result, null);
		} else {
			loginCallback = signInCallback;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					kakao.login(activity, loginResponseHandler);
				}
			});
		}
	}

	/**
	 * Restores a sign-in without login UI. With stored tokens it goes straight to the profile
	 * request; without them it reports code 131074.
	 */
	public void persistedSignIn(Context context, SignInCallback signInCallback) {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		if (!isExistKakaoSDK) {
			Result result = new Result(196611, "Kakao SDK is not included.");
			signInCallback.onSignIn(result, null);
		} else {
			loginCallback = signInCallback;

			if (kakao.hasTokens()) {
				requestMyProfile(context, getUserCallback());
			} else {
				Result nmResult = new Result(131074, "not found kakao access token");

				if (signInCallback != null) {
					signInCallback.onSignIn(nmResult, null);
				}
			}
		}
	}

	/**
	 * Builds one handler for send, story, unregister and sign-out replies and picks the reply by
	 * the listener's runtime type. A listener that matches none of the types is not called. The
	 * channel ID is read when the handler is built, so the unregister log still has it after the
	 * stored value is cleared.
	 */
	private KakaoResponseHandler getKakaoResponseHandler(final Context context, final ResponseListener callback) {
		String kakaoID = SessionImpl.getInstance().getChannelID(Channel.Kakao);

		KakaoResponseHandler handler = new KakaoResponseHandler(context) {
			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Log.v(TAG, "httpStatus : " + httpStatus + ", kakaoStatus : " + kakaoStatus + ", result : " + result);

				Result nmResult = new Result("KAKAO_DOMAIN", 65538, result.toString());

				if (callback != null) {
					// The types are tested in this order, so a listener that implements several
					// interfaces is notified only through the first one that matches.
					if (callback instanceof net.zalvovan.Kakao.SendMessageListener) {
						((net.zalvovan.Kakao.SendMessageListener) callback).onSend(nmResult);
					} else if (callback instanceof net.zalvovan.Kakao.PostStoryListener) {
						((net.zalvovan.Kakao.PostStoryListener) callback).onPost(nmResult);
					} else if (callback instanceof net.zalvovan.Kakao.UnregisterListener) {
						// Unregister and sign-out clear the stored channel ID and token even on
						// error, so the local session ends whatever the server answers.
						SessionDataManager.setChannelID(context, Channel.Kakao, null);
						SessionDataManager.setChannelToken(context, Channel.Kakao, null);

						((net.zalvovan.Kakao.UnregisterListener) callback).onUnregister(nmResult);
					} else if (callback instanceof SignOutListener) {
						SessionDataManager.setChannelID(context, Channel.Kakao, null);
						SessionDataManager.setChannelToken(context, Channel.Kakao, null);

						((SignOutListener) callback).onSignOut(nmResult);
					}
				}
			}

			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				Result nmResult = new Result(0, "Success");

				if (callback != null) {
					if (callback instanceof net.zalvovan.Kakao.SendMessageListener) {
						// Logs the receiver and execute URL saved by the latest sendMessage call.
						ZalvovanLog.sendMessage(Channel.Kakao, sendMessageReceiverID, sendMessageExecuteUri);
						((net.zalvovan.Kakao.SendMessageListener) callback).onSend(nmResult);
					} else if (callback instanceof net.zalvovan.Kakao.PostStoryListener) {
						ZalvovanLog.postStory(Channel.Kakao);
						((net.zalvovan.Kakao.PostStoryListener) callback).onPost(nmResult);
					} else if (callback instanceof net.zalvovan.Kakao.UnregisterListener) {
						ZalvovanLog.disconnecToChannel(Channel.Kakao, kakaoID);
						SessionDataManager.setChannelID(context, Channel.Kakao, null);
						SessionDataManager.setChannelToken(context, Channel.Kakao, null);

						((net.zalvovan.Kakao.UnregisterListener) callback).onUnregister(nmResult);
					} else if (callback instanceof SignOutListener) {
						SessionDataManager.setChannelID(context, Channel.Kakao, null);
						SessionDataManager.setChannelToken(context, Channel.Kakao, null);

						((SignOutListener) callback).onSignOut(nmResult);
					}
				}
			}
		};

		return handler;
	}

	/**
	 * An empty stored channel ID counts as already signed out, so success is reported without
	 * calling the SDK. Otherwise the SDK logout runs on the UI thread, and the shared handler
	 * clears the stored data.
	 */
	public void signOut(final Context context, final SignOutListener signOutCallback) {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		if (!isExistKakaoSDK) {
			if (signOutCallback != null) {
				Result result = new Result(196611, "Kakao SDK is not included.");
				signOutCallback.onSignOut(result);
			}
		} else {
			String channelID = SessionDataManager.getChannelID(context, Channel.Kakao);

			/*
			 * No stored channel ID: already signed out, so skip the Kakao logout.
			 */
			if (TextUtils.isEmpty(channelID)) {
				Log.d(TAG, "Already kakao logout complete");

				if (signOutCallback != null) {
					Result result = new Result(0, "Success");

					signOutCallback.onSignOut(result);
				}
			} else {
				SessionImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						kakao.logout(getKakaoResponseHandler(context, signOutCallback));
					}
				});
			}
		}
	}

	/**
	 * Passes the activity result to the SDK with the login handler. If that leaves no tokens,
	 * authorize is started with the same handler, so its outcome also reports through the login
	 * flow.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		if (isExistKakaoSDK) {
			kakao.onActivityResult(requestCode, resultCode, data, activity, loginResponseHandler);
			
			if (!kakao.hasTokens()) {
			    kakao.authorize(loginResponseHandler);
			}
		}
	}
}
