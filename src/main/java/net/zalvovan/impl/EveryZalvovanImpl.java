/*
 * Signs a user in to the EveryZalvovan channel and then fetches that user's own profile and buddy
 * list. Sign-in tries autoSignIn first when a persistent token is stored: it posts the token,
 * saves the returned tokens and cookies, and lets accessToServer notify the SignInCallback. With
 * no token, or when auto sign-in fails, it starts LoginActivity and parks the callback in
 * signInCallback until onActivityResult picks it up. Profile and buddy responses arrive encrypted,
 * so both requests first load the shared CipherOption held in option. Buddies then pass through
 * requestProfiles, which splits them by whether the auth server returns a player ID, and every
 * listener is reached through the responseRequest helpers.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.EveryZalvovan;
import net.zalvovan.Log;
import net.zalvovan.LoginActivity;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.crypto.CipherOption;
import net.zalvovan.util.crypto.SimpleCrypto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Normally reached through getInstance, but the constructor is public, so any other instance keeps
 * its own option and signInCallback.
 */
public class EveryZalvovanImpl {
	/**
	 * Transformation handed to CipherOption along with the key and iv that the server supplies in
	 * getCipherOption.
	 */
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";
	private static final String TAG = EveryZalvovanImpl.class.getName();
	/**
	 * The holder idiom creates the instance on the first call, through JVM class initialization,
	 * which is lazy and thread-safe without locking.
	 */
	public static EveryZalvovanImpl getInstance()
	{
		return EveryZalvovanImplHolder.instance;
	}
	public EveryZalvovanImpl()
	{

	}
	private static class EveryZalvovanImplHolder
	{
		static final EveryZalvovanImpl instance = new EveryZalvovanImpl();
	}

	/**
	 * Failure paths that stop before accessToServer pass null for both strings, while
	 * accessToServer passes its own result with the user key and token it was given.
	 */
	public interface SignInCallback
	{
		void onSignIn(Result result, String userKey, String accessToeken);
	}

	/**
	 * Reports only whether the option field was set, so callers go on to read option directly.
	 */
	private interface GetCipherOptionListener
	{
		void onGetCipherOption(boolean isSuccess);
	}
	/**
	 * Requests the "security" constants at version "1.0.0" for this game and zone. The
	 * CipherOption is built only when the result succeeds and both key and iv are non-empty. In
	 * every other case option is left as it was and false is reported.
	 */
	private void getCipherOption(final Context context, String gameCode, String zone, final GetCipherOptionListener listener)
	{
		SessionNetwork.GetGMC2Listener getGMC2Listener = new SessionNetwork.GetGMC2Listener() {
			@Override
			public void onGetGMC2(Result result, Map<String, String> consts) {
				if (result.isSuccess())
				{
					String sKey = consts.get("key");
					String iv = consts.get("iv");

					if(TextUtils.isEmpty(sKey) || TextUtils.isEmpty(iv))
					{
						listener.onGetCipherOption(false);
					}
					else
					{
						// Assigned before the listener fires, because requestGetProfile and
						// requestGetBuddyList read the field rather than taking it as a parameter.
						option = new CipherOption(CIPHER_ALGORITHM, sKey, iv);
						listener.onGetCipherOption(true);
					}
				}
				else
				{
					listener.onGetCipherOption(false);
				}
			}
		};

		SessionNetwork.getGMC2(context, "security", "1.0.0", gameCode, zone, getGMC2Listener, true);
	}

	/**
	 * An empty stored token fails at once without any network call. Otherwise the token is posted
	 * to applicationSignUrl with the game code and the default locale. The callback then receives
	 * a JSON error, a server error code, a transport result, or the outcome of accessToServer.
	 */
	public void autoSignIn(final Activity activity, final SignInCallback callback)
	{
		Log.d(TAG, "Try everyZalvovan auto signIn");
		String persistentToken = SessionDataManager.getPersistentToken(activity.getApplicationContext());
		
		if (TextUtils.isEmpty(persistentToken)) {
			Log.d(TAG, "EveryZalvovan persistentToken is null");
			if (callback != null) {
				callback.onSignIn(new Result(65538, "EveryZalvovan persistentToken is null"), null, null);
			}
		} else {
			String url = SessionImpl.getInstance().getUrl("applicationSignUrl");
			String gameCode = Configuration.getGameCode();
			// Locale.toString gives forms such as "en_US", or just "en" when no country is set.
			String lang = Locale.getDefault().toString();

			HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {

				@Override
				public void onReceive(final Result result, String response) {
					if (result.isSuccess()) {

						try {
							final JSONObject jsonObject = new JSONObject(response);

							JSONObject responseJsonObject = jsonObject.getJSONObject("response");

							// Only 0 counts as success, and any other value clears the stored
							// persistent token below. A missing errorCode or errorMessage throws
							// and lands in the JSONException branch.
							int errorCode = responseJsonObject.getInt("errorCode");
							String errorMessage = responseJsonObject.getString("errorMessage");

							if (errorCode == 0) {
								JSONObject cookieObj = responseJsonObject.getJSONObject("cookies");
								String publicToken = cookieObj.getString("PublicToken");

								// SecureToken is optional and read from the nested "$" field. A
								// missing object or field yields an empty string, so the cookie
								// map always carries the key.
								JSONObject secureTokenObj = cookieObj.optJSONObject("SecureToken");
								String secureToken = secureTokenObj != null ? secureTokenObj.optString("$") : "";

								JSONObject clients = responseJsonObject.getJSONObject("clients");
								String cn = clients.getString("cn");
								String pinId = clients.getString("DisplayCn");
								boolean mobileVerification = clients.getBoolean("MobileVerification");
								// The server hands back a persistent token that replaces the
								// stored one, so the next autoSignIn posts this new value.
								String persistentToken = clients.getString("PersistentSignToken");

								// Both tokens are saved before the cookies and accessToServer,
								// since getRequestCookie reads the channel token back through
								// SessionImpl.
								SessionDataManager.setPersistentToken(activity.getApplicationContext(), persistentToken);
								SessionDataManager.setChannelToken(activity.getApplicationContext(), Channel.EveryZalvovan, publicToken);

								Map<String, String> values = new HashMap<String, String>();
								values.put("PublicToken", publicToken);
								values.put("PersistentSignToken", persistentToken);
								values.put("cn", cn);
								values.put("DisplayCn", pinId);
								values.put("MobileVerification", String.valueOf(mobileVerification));
								values.put("SecureToken", secureToken);

								// The same six values are written to three hosts, each once bare
								// and once with a leading dot so the cookie also matches
								// subdomains.
								CookieHelper.setCookies(activity.getApplicationContext(), "zalvovan.net", values);
								CookieHelper.setCookies(activity.getApplicationContext(), ".zalvovan.net", values);
								
								CookieHelper.setCookies(activity.getApplicationContext(), "zalvovan.com", values);
								CookieHelper.setCookies(activity.getApplicationContext(), ".zalvovan.com", values);
								
								CookieHelper.setCookies(activity.getApplicationContext(), "zalvovan.com.cn", values);
								CookieHelper.setCookies(activity.getApplicationContext(), ".zalvovan.com.cn", values);
								Log.d(TAG, "EveryZalvovan auto signIn success");

								// The caller is told of success only after this second request
								// completes, with cn as the user key and the PublicToken as the
								// access token.
								accessToServer(callback, cn, publicToken);

							} else {
								Log.d(TAG, "applicationSignIn errorCode : " + errorCode + ", errorMessage : " + errorMessage +
										"\napplicationSignIn fail. delete persistentToken");
								// Clearing the token makes the next signIn skip auto sign-in and
								// open LoginActivity directly.
								SessionDataManager.setPersistentToken(activity.getApplicationContext(), null);
								
								if (callback != null) {
									Result result1 = new Result(65538, "errorCode:" + errorCode);
									callback.onSignIn(result1, null, null);
								}
							}
						} catch (JSONException e) {
							// Any required field that is missing, such as cookies, clients or cn,
							// ends up here. Unlike a server error code, this path keeps the stored
							// persistent token.
							e.printStackTrace();

							if (callback != null) {
								Result result1 = new Result(196613, e.getMessage());
								callback.onSignIn(result1, null, null);
							}
						}
					} else if (callback != null) {
						// A transport-level failure is forwarded with the HTTP task's own Result
						// unchanged.
						callback.onSignIn(result, null, null);
					}
				}
			};

			SessionNetwork.applicationSignIn(url, gameCode, lang, persistentToken, httpAsyncTaskListener);
		}
	}

	/**
	 * A stored token leads to a silent attempt first, and LoginActivity is shown only when there
	 * is no token or that attempt fails. The final answer arrives through the callback, either
	 * directly or later through onActivityResult.
	 */
	public void signIn(final Activity activity, final SignInCallback callback)
	{
		String persistentToken = SessionDataManager.getPersistentToken(activity.getApplicationContext());

		if (TextUtils.isEmpty(persistentToken)) {
			// Only one pending login callback is kept, so a second signIn before the activity
			// returns replaces the first one.
			this.signInCallback = callback;
			Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
			activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
		} else {
			autoSignIn(activity, new SignInCallback() {
				@Override
				public void onSignIn(Result result, String userKey, String accessToken) {

					if (result.isSuccess()) {
						accessToServer(callback, userKey, accessToken);
					} else {
						// The callback must be stored before the activity launches, because
						// onActivityResult reads it from the field.
						EveryZalvovanImpl.this.signInCallback = callback;
						Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
						activity.startActivityForResult(intent, REQUEST_CODE_EVERYNETMARBLE_LOGIN);
					}
				}
			});
		}
	}

	/**
	 * A null listener is only logged. When SessionImpl holds an activity, delivery is posted
	 * through runOnUiThread, which runs immediately if the caller is already on the UI thread.
	 * With no activity the listener runs on the calling thread.
	 */
	private void responseRequestMyProfile(final EveryZalvovan.RequestMyProfileListener listener, final Result result, final EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile) {
		if (listener == null) {
			Log.w(TAG, "listener is null");
		} else {
			Activity activity = SessionImpl.getInstance().getActivity();

			if (activity == null) {
				listener.onReceived(result, everyZalvovanProfile);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onReceived(result, everyZalvovanProfile);
					}
				});
			}
		}
	}

	/**
	 * Same delivery rule as responseRequestMyProfile, carrying the two lists instead of a single
	 * profile.
	 */
	private void responseRequestFriends(final EveryZalvovan.RequestFriendsListener listener, final Result result,
										final List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanProfileList,
										final List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanBudyList) {
		if (listener == null) {
			Log.w(TAG, "listener is null");
		} else {
			Activity activity = SessionImpl.getInstance().getActivity();

			if (activity == null) {
				listener.onReceived(result, everyZalvovanProfileList, everyZalvovanBudyList);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onReceived(result, everyZalvovanProfileList, everyZalvovanBudyList);
					}
				});
			}
		}
	}

	/**
	 * An empty channel ID means no EveryZalvovan login, and the listener gets a null profile.
	 * Later failures pass an empty profile instead. The cipher option is fetched only while option
	 * is null and is reused by later calls.
	 */
	public void requestMyProfile(final Context context, final EveryZalvovan.RequestMyProfileListener requestMyProfileListener) {
		String everyZalvovanID = SessionImpl.getInstance().getChannelID(Channel.EveryZalvovan);

		if (everyZalvovanID == null || everyZalvovanID.length() == 0) {
			Log.i(TAG, "EveryZalvovan is not logined");
			Result result = new Result(196609, "EveryZalvovan is not logined");
			responseRequestMyProfile(requestMyProfileListener, result, null);
		} else {

			if (option == null) {
				getCipherOption(context, Configuration.getGameCode(), Configuration.getZone(), new GetCipherOptionListener() {
					@Override
					public void onGetCipherOption(boolean isSuccess) {
						if(isSuccess)
						{
							requestGetProfile(requestMyProfileListener);
						}
						else
						{
							Result result = new Result(65538,"Fail to get security values.");
							responseRequestMyProfile(requestMyProfileListener, result, new EveryZalvovan.EveryZalvovanProfile());
						}
					}
				});
			} else {
				requestGetProfile(requestMyProfileListener);
			}
		}
	}

	/**
	 * Mirrors requestMyProfile, except that every failure here delivers two fresh empty lists
	 * rather than null.
	 */
	public void requestFriends(final Context context, final EveryZalvovan.RequestFriendsListener requestFriendsListener) {

		String everyZalvovanID = SessionImpl.getInstance().getChannelID(Channel.EveryZalvovan);

		if (everyZalvovanID == null || everyZalvovanID.length() == 0) {
			Log.i(TAG, "EveryZalvovan is not logined");
			Result result = new Result(196609, "EveryZalvovan is not logined");
			responseRequestFriends(requestFriendsListener, result, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
		} else {

			if (option == null) {
				getCipherOption(context, Configuration.getGameCode(), Configuration.getZone(), new GetCipherOptionListener() {
					@Override
					public void onGetCipherOption(boolean isSuccess) {
						if(isSuccess)
						{
							requestGetBuddyList(requestFriendsListener);
						}
						else
						{
							Result result = new Result(65538,"Fail to get security values.");
							responseRequestFriends(requestFriendsListener, result, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
						}
					}
				});
			} else {
				requestGetBuddyList(requestFriendsListener);
			}
		}
	}

	/**
	 * Posts to profileUrl with the PublicToken cookie and forwards the result whatever it is. The
	 * user key and token pass through unchanged, even when the request fails.
	 */
	private void accessToServer(final SignInCallback callback, final String userKey, final String accessToken) {
		String url = SessionImpl.getInstance().getUrl("profileUrl");
		List<String> cookie = getRequestCookie();
		EveryZalvovanNetwork.access(url, cookie, Configuration.getGameCode(), new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				if(callback != null)
				{
					callback.onSignIn(result, userKey, accessToken);
				}
			}
		});
	}

	/**
	 * Requests the signed-in user's profile by channel ID, sending option so the request can be
	 * built with it.
	 */
	private void requestGetProfile(final EveryZalvovan.RequestMyProfileListener requestMyProfileListener) {
		String url = SessionImpl.getInstance().getUrl("profileUrl");
		List<String> cookie = getRequestCookie();
		String cn = SessionImpl.getInstance().getChannelID(Channel.EveryZalvovan);

		EveryZalvovanNetwork.getProfiles(url, option, cookie, cn, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(final Result result, String response) {
				
				if (result.isSuccess()) {
					String responseData;
					try
					{
						// The body is ciphertext and is decrypted with the same option. A decrypt
						// failure reports the raw response in the message and stops here.
						responseData = SimpleCrypto.decrypt(response, option);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Result nmResult = new Result(65538, "Fail to decrypt: " + response);
						responseRequestMyProfile(requestMyProfileListener, nmResult, new EveryZalvovan.EveryZalvovanProfile());
						return;
					}
					
					List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanProfileList = loadJson(responseData, "profiles");
					
					// A null list, meaning invalid JSON or no "profiles" array, and an empty array
					// are both treated as failure here. The buddy path instead accepts an empty
					// list.
					if (everyZalvovanProfileList == null || everyZalvovanProfileList.size() == 0) {

						Result nmResult = new Result(65538, "Fail to parse profile: " + responseData);
						responseRequestMyProfile(requestMyProfileListener, nmResult, new EveryZalvovan.EveryZalvovanProfile());

					} else {
						// Only the first profile is used, and it is stamped with the current
						// session's player ID before delivery.
						EveryZalvovan.EveryZalvovanProfile everyZalvovanProfile = everyZalvovanProfileList.get(0);

						everyZalvovanProfile.setPlayerID(Session.getInstance().getPlayerID());

						responseRequestMyProfile(requestMyProfileListener, result, everyZalvovanProfile);
					}
				}
				else
				{
					responseRequestMyProfile(requestMyProfileListener, result, new EveryZalvovan.EveryZalvovanProfile());
				}
			}
		});
	}

	/**
	 * Builds a single cookie string of the form "PublicToken=<token>; " from the channel token
	 * saved at sign-in.
	 */
	private List<String> getRequestCookie() {
		List<String> cookies = new ArrayList<String>();

		String emaToken = SessionImpl.getInstance().getChannelToken(Channel.EveryZalvovan);

		String publicToken = "PublicToken=" + emaToken + "; ";
		cookies.add(publicToken);

		return cookies;
	}

	/**
	 * Returns null when the text is not a JSON object or when key is absent or not an array.
	 * Otherwise it returns a possibly empty list that skips non-object elements. For example,
	 * {"buddies":[{...},5]} gives one profile.
	 */
	private List<EveryZalvovan.EveryZalvovanProfile> loadJson(String jsonData, String key) {
		JSONObject obj;

		try {
			obj = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		List<EveryZalvovan.EveryZalvovanProfile> profiles = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
		JSONArray jsonArray = obj.optJSONArray(key);

		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject profileJson = jsonArray.optJSONObject(i);
				if (profileJson != null) {
					EveryZalvovan.EveryZalvovanProfile profile = new EveryZalvovan.EveryZalvovanProfile(profileJson);
					profiles.add(profile);
				}
			}

			return profiles;
		}
		return null;
	}

	/**
	 * Fetches the encrypted buddy list from communityUrl and decrypts it with option. A non-empty
	 * list is passed on to requestProfiles to be matched against game players.
	 */
	private void requestGetBuddyList(final EveryZalvovan.RequestFriendsListener requestFriendsListener) {
		String url = SessionImpl.getInstance().getUrl("communityUrl");
		List<String> cookie = getRequestCookie();
		EveryZalvovanNetwork.getBuddyList(url, option, cookie, Configuration.getGameCode(), new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				
				if (result.isSuccess()) {
					
					String responseData;
					try
					{
						responseData = SimpleCrypto.decrypt(response, option);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Result nmResult = new Result(65538, "Fail to decrypt: " + response);
						responseRequestFriends(requestFriendsListener, nmResult, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
						return;
					}
					
					List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanProfileList = loadJson(responseData, "buddies");

					if (everyZalvovanProfileList == null) {

						Result nmResult = new Result(65538, "Fail to parse profile list: " + responseData);
						responseRequestFriends(requestFriendsListener, nmResult, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
					} else {

						// Zero buddies counts as success with two empty lists, and requestProfiles
						// is never called.
						if (everyZalvovanProfileList.size() == 0) {
							Result nmResult = new Result(0, "Success");
							List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanProfileList1 = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
							List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanBudyList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
							responseRequestFriends(requestFriendsListener, nmResult, everyZalvovanProfileList1, everyZalvovanBudyList);
						} else {

							// Keyed by EveryZalvovan ID, so duplicate IDs keep only the last
							// profile, and the keys become the ID list sent to the auth server.
							Map<String, EveryZalvovan.EveryZalvovanProfile> map = new HashMap<String, EveryZalvovan.EveryZalvovanProfile>();

							for (EveryZalvovan.EveryZalvovanProfile profile : everyZalvovanProfileList) {
								String key = profile.getEveryZalvovanID();
								map.put(key, profile);
							}

							requestProfiles(map, requestFriendsListener);
						}
					}
				} else {
					responseRequestFriends(requestFriendsListener, result, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
				}
			}
		});
	}

	/**
	 * Sends the buddy IDs to authUrl with this session's device key, player ID, channel code, game
	 * code and game token. Buddies whose IDs come back with a player ID get it set and go into the
	 * first list. The rest go into budyList.
	 */
	private void requestProfiles(final Map<String, EveryZalvovan.EveryZalvovanProfile> profileMap,
			final EveryZalvovan.RequestFriendsListener requestFriendsListener) {

		SessionImpl sessionImpl = SessionImpl.getInstance();

		Activity activity = sessionImpl.getActivity();

		String url = sessionImpl.getUrl("authUrl");
		String deviceKey = sessionImpl.getDeviceKey();
		String playerID = sessionImpl.getPlayerID();
		String channelCode = Channel.EveryZalvovan.getChannelCode();
		String gameCode = Configuration.getGameCode();
		String gameToken = sessionImpl.getGameToken();

		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(final Result result, String response) {
				if (result.isSuccess()) {

					try {
						final JSONObject jsonObject = new JSONObject(response);

						// A missing resultCode becomes -1 and so fails the 200 check.
						// resultMessage is required, and its absence throws into the JSONException
						// branch.
						int resultCode = jsonObject.optInt("resultCode", -1);
						String resultMessage = jsonObject.getString("resultMessage");

						if (200 == resultCode) {
							JSONObject resultJsonObject = jsonObject.getJSONObject("resultData");

							// The count is only logged. The split below relies on the players
							// array alone.
							int count = resultJsonObject.optInt("count", -1);

							Log.i(TAG, "player count : " + count);

							JSONArray playersJsonArray = resultJsonObject.getJSONArray("players");

							List<EveryZalvovan.EveryZalvovanProfile> budyList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
							List<EveryZalvovan.EveryZalvovanProfile> everyZalvovanProfileList = new ArrayList<EveryZalvovan.EveryZalvovanProfile>();
							Map<String, String> playerIDs = new HashMap<String, String>();

							for (int i = 0; i < playersJsonArray.length(); i++) {
								JSONObject playerJsonObject = playersJsonArray.getJSONObject(i);

								String playerID = playerJsonObject.optString("playerId");
								String everyZalvovanID = playerJsonObject.optString(Channel.EveryZalvovan.getIdKey());

								// Entries that lack either ID are skipped, so the matching buddies
								// end up in budyList.
								if (!TextUtils.isEmpty(playerID) && !TextUtils.isEmpty(everyZalvovanID)) {
									playerIDs.put(everyZalvovanID, playerID);
								}
							}

							// For example, if the map holds A and B and the server returns a
							// player only for A, then A gets that player ID in the first list and
							// B goes to budyList.
							for (String key : profileMap.keySet()) {
								EveryZalvovan.EveryZalvovanProfile profile = profileMap.get(key);
								if (playerIDs.containsKey(key)) {
									profile.setPlayerID(playerIDs.get(key));
									everyZalvovanProfileList.add(profile);
								} else {
									budyList.add(profile);
								}
							}

							Log.i(TAG, "everyZalvovanProfileList : " + everyZalvovanProfileList + "\nbudyList: " + budyList);

							// Both list sizes are passed to ZalvovanLog before the listener is
							// called.
							ZalvovanLog.getBuddyList(everyZalvovanProfileList.size(), budyList.size(), Channel.EveryZalvovan);

							Result result1 = new Result(0, "Success");
							responseRequestFriends(requestFriendsListener, result1, everyZalvovanProfileList, budyList);
						} else {
							Result result1 = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
							responseRequestFriends(requestFriendsListener, result1, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result result1 = new Result(196613, e.getMessage());
						responseRequestFriends(requestFriendsListener, result1, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
					}
				} else {
					responseRequestFriends(requestFriendsListener, result, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
				}
			}
		};

		// The activity is checked only after the response handler is built but before any request
		// is sent. A null activity fails at once with two empty lists.
		if (activity == null) {
			Result result1 = new Result(65538, "activity is null");
			responseRequestFriends(requestFriendsListener, result1, new ArrayList<EveryZalvovan.EveryZalvovanProfile>(), new ArrayList<EveryZalvovan.EveryZalvovanProfile>());
			return;
		}

		List<String> idList = new ArrayList<String>(profileMap.keySet());
		SessionNetwork.profiles(activity.getApplicationContext(), url, deviceKey, playerID, channelCode, gameCode, idList, gameToken, httpAsyncTaskListener);
	}


	/**
	 * Request code used when LoginActivity is started from signIn. onActivityResult only logs the
	 * requestCode it receives.
	 */
	private final int REQUEST_CODE_EVERYNETMARBLE_LOGIN = 20140724;


	/**
	 * A resultCode of 0 equals Activity.RESULT_CANCELED and -1 equals Activity.RESULT_OK. Every
	 * branch clears signInCallback so a finished login cannot fire the same callback again.
	 */
	public void onActivityResult(Context context, final int requestCode, final int resultCode, final Intent data) {

		Log.i(TAG, "[onActivityResult] requestCode: " + requestCode + " resultCode: " + resultCode);

		if (0 == resultCode) {
			// Cancel
			if (signInCallback != null) {
				Result result = new Result(131073, "User canceled EveryZalvovan logIn");
				signInCallback.onSignIn(result, null, null);
				signInCallback = null;
			}

		} else if (-1 == resultCode) {
			// success
			String channelID = SessionDataManager.getChannelID(context, Channel.EveryZalvovan);
			// On success the channel ID and token stored by the login flow are read back from
			// SessionDataManager and verified through accessToServer.
			String channelToken = SessionDataManager.getChannelToken(context, Channel.EveryZalvovan);

			accessToServer(signInCallback, channelID, channelToken);
			signInCallback = null;

		} else {
			// unknown error
			if (signInCallback != null) {
				Result result = new Result(65537, "UnKnown");
				signInCallback.onSignIn(result, null, null);
				signInCallback = null;
			}
		}
	}

	/**
	 * Shared by all profile and buddy requests. It stays null until the first successful
	 * getCipherOption, then is reused for the life of this instance.
	 */
	private CipherOption option;
	/**
	 * Pending callback for an interactive login, set by signIn and consumed and cleared by
	 * onActivityResult.
	 */
	private SignInCallback signInCallback;
}
