/*
 * Connects game calls to the Facebook Android SDK and to the game's auth server, and reports
 * outcomes to caller-supplied listeners as Result objects. Each public method first checks shared
 * state held by SessionImpl: the Activity, and for several calls the game token. It then checks
 * that the Facebook SDK is present and that the active Facebook Session is open, and issues Graph
 * requests from the UI thread. Friend and inviter lookups chain a Graph call to
 * SessionNetwork.profiles to map Facebook IDs to player IDs, while deleting inviters maps player
 * IDs back to Facebook keys before deleting app requests. The two direct posting methods may first
 * ask for publish_actions, and deferred deep-link data is kept in static fields and sent as a log.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AppLinkData;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Facebook;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton with no instance fields: every call reads its context afresh from SessionImpl, and the
 * only stored data are the static deep-link values near the end of the class.
 */
public class FacebookImpl{
	private static final String TAG = FacebookImpl.class.getName();
	
	/**
	 * The private constructor leaves getInstance as the only way to obtain the object.
	 */
	private FacebookImpl(){}
	
	/**
	 * Holder idiom: the JVM initializes this nested class, and so creates the instance, only on
	 * the first getInstance call, and class initialization makes that creation thread-safe without
	 * locking.
	 */
	private static class FacebookImplHolder{
		static final FacebookImpl instance = new FacebookImpl();
	}
	
	/**
	 * Returns the one shared instance; the first call triggers the holder's initialization.
	 */
	public static FacebookImpl getInstance(){
		return FacebookImplHolder.instance;
	}
	
	//--------------------------------------------------------
	// Request MyProfile
	//--------------------------------------------------------
	public void requestMyProfile(final Facebook.RequestMyProfileListener requestMyProfileListener){
		// Fetches the signed-in user's Graph /me node and combines its id and name with the player
		// ID from SessionImpl into a FacebookProfile. Checks run in the order activity, game
		// token, SDK, open session, and the first failure ends the call with a null profile. Only
		// the missing-activity case calls the listener synchronously on the caller's thread; every
		// later outcome is posted to the UI thread.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		// Without an Activity there is no UI thread to post to, so this branch reports directly.
		if(null == activity){
			String message = "Session is not created. call API\nboolean session.createSession(Activity activity)";
			net.zalvovan.Log.e(TAG, message);
			final Result result = new Result(196609, message);
			requestMyProfileListener.onReceived(result, null);
		}else{
			final String gameToken = sessionImpl.getGameToken();
			// TextUtils.isEmpty treats both null and an empty string as a missing token.
			if(TextUtils.isEmpty(gameToken)){
				final String message = "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196609, message);
						requestMyProfileListener.onReceived(result, null);
					}
				});
			}else{
				// The SDK check comes before Session.getActiveSession, so no Session call is made
				// when this check fails.
				boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
				if(isExistFacebookSDK == false){
					String message = "Facebook SDK not found";
					net.zalvovan.Log.e(TAG, message);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Result result = new Result(196611, message);
							requestMyProfileListener.onReceived(result, null);
						}
					});
					return;
				}
		
				// An existing but closed session fails the same way as no session, with the same
				// code as the missing-activity case.
				final Session session = Session.getActiveSession();
				if(null == session || !session.isOpened()){
					String message = "Facebook session is null or not opened";
					net.zalvovan.Log.w(TAG, message);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Result result = new Result(196609, message);
							requestMyProfileListener.onReceived(result, null);
						}
					});
					return;
				}
		
				// Runs when the /me request finishes; it reads the player ID from sessionImpl at
				// that moment, not when requestMyProfile was called.
				final Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {
						net.zalvovan.Log.d(TAG, "facebook /me callback" + response);
						
						// A null graph object is treated as a Graph failure, and the whole
						// Response is appended to the message for diagnosis.
						if(null == response.getGraphObject()){
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Result result = new Result(65538, "facebook error" + response);
									requestMyProfileListener.onReceived(result, null);
								}
							});
							return;
						}
						
						JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
						// optString returns an empty string instead of throwing when a key is
						// absent, so a reply lacking id or name still succeeds with empty fields.
						final String facebookID = jsonObject.optString("id");
						final String nickName = jsonObject.optString("name");
						final String ownPlayerID = sessionImpl.getPlayerID();
						final Facebook.FacebookProfile myProfile = new Facebook.FacebookProfile(ownPlayerID, facebookID, nickName);

						activity.runOnUiThread(new Runnable() {
							public void run() {
								// The usage log is sent on the UI thread just before the listener
								// receives the profile.
								ZalvovanLog.getMyProfile(Channel.Facebook);
								
								final Result result = new Result(0, "Success");
								requestMyProfileListener.onReceived(result, myProfile);
							}
						});
					}
				};
				
				// The batch is built and started from the UI thread, and every result of the
				// request reaches the listener through the callback defined above.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						RequestBatch requestBatch = new RequestBatch();
						
						final int timeOut = Configuration.getHttpTimeOutSec();
						// The configured timeout is in seconds and setTimeout takes milliseconds;
						// for example 10 s becomes 10000 ms.
						requestBatch.setTimeout(timeOut * 1000);
						// A one-request batch for /me with no extra parameters.
						requestBatch.add(new com.facebook.Request(session, "/me", null, HttpMethod.GET, callback));
						
						requestBatch.executeAsync();
					}
				});
			}
		}
	}
	
	//--------------------------------------------------------
	// Request FBFriends
	//--------------------------------------------------------
	private void responseRequestFriends(final Facebook.RequestFriendsListener listener, final Result result, final List<Facebook.FacebookProfile> friendList){
		// Single delivery point for friend results. It logs and drops the result when the listener
		// is null, calls the listener directly on the current thread when there is no Activity,
		// and otherwise posts to the UI thread. Callers that already run on the UI thread still
		// pass through here, which adds one more post.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if(null == listener){
			net.zalvovan.Log.v(TAG, "listener is null");
		}else if(null == activity){
			net.zalvovan.Log.w(TAG, "activity is null");
			listener.onReceived(result, friendList);
		}else{
			activity.runOnUiThread(new Runnable() {
				public void run() {
					listener.onReceived(result, friendList);
				}
			});
		}
	}
	
	/**
	 * Sends the deduplicated Facebook IDs to the auth server through SessionNetwork.profiles and
	 * turns the returned players into FacebookProfiles, attaching the Graph nickname from
	 * facebookNameMap. All session values are read once here, before the request goes out.
	 */
	private void requestProfiles(final List<String> facebookIDList, final Map<String, String> facebookNameMap, final Facebook.RequestFriendsListener requestFriendsListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		final String authUrl = sessionImpl.getUrl("authUrl");
		final String deviceKey = sessionImpl.getDeviceKey();
		final String ownPlayerID = sessionImpl.getPlayerID();
		final String channelCode = Channel.Facebook.getChannelCode();
		final String gameCode = Configuration.getGameCode();
		final String gameToken = sessionImpl.getGameToken();
		
		// Each branch of this handler ends in responseRequestFriends, so the listener gets one
		// Result per server reply.
		final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			public void onReceive(Result result, String response) {
				
				// A failed transport Result is passed through unchanged with a null list.
				if(result.isSuccess() == true){
					try {
						JSONObject responseJsonObject = new JSONObject(response);
						// A missing resultCode defaults to -1 and so falls into the error branch;
						// a missing resultMessage throws and lands in the JSONException handler.
						int resultCode = responseJsonObject.optInt("resultCode", -1);
						String resultMessage = responseJsonObject.getString("resultMessage");
						// Only 200 counts as success; any other code, including -1, is reported
						// together with the server's message.
						if (200 == resultCode) {
							JSONObject resultDataJsonObject = responseJsonObject.getJSONObject("resultData");
							// count is only logged; the result size comes from the players array.
							int count = resultDataJsonObject.optInt("count", -1);
							net.zalvovan.Log.v(TAG, "player count : " + count);
							
							JSONArray playersJsonArray = resultDataJsonObject.getJSONArray("players");
							List<Facebook.FacebookProfile> facebookProfileList = new ArrayList<Facebook.FacebookProfile>();
							
							for(int i = 0 ; i < playersJsonArray.length() ; i++){
								JSONObject playerJsonObject = playersJsonArray.getJSONObject(i);
								String playerID = playerJsonObject.optString("playerId");
								String facebookID = playerJsonObject.optString("facebookKey");
								
								// Players lacking either key are skipped, so the result can be
								// shorter than the ID list sent. For example, sending A, B and C
								// and getting back A and C, with a blank playerId on C, yields one
								// profile.
								if(TextUtils.isEmpty(playerID) || TextUtils.isEmpty(facebookID)){
									continue; 
								}
								
								// The nickname stays null when the server returns a facebookKey
								// that was not among the friends sent.
								String field_nickName = null;
								if(facebookNameMap.containsKey(facebookID)){
									field_nickName = facebookNameMap.get(facebookID);
								}
								
								Facebook.FacebookProfile facebookProfile = new Facebook.FacebookProfile(playerID, facebookID, field_nickName);
								facebookProfileList.add(facebookProfile);
							}

							net.zalvovan.Log.v(TAG, "facebookProfileList : " + facebookProfileList);

							// Logs the number of matched profiles before the success result is
							// delivered.
							ZalvovanLog.getBuddyList(facebookProfileList.size(), 0, Channel.Facebook);
							
							Result resultFBFriends = new Result(0, "Success");
							responseRequestFriends(requestFriendsListener, resultFBFriends, facebookProfileList);
							
						}else{
							// Non-200 codes produce a failure Result with a null list, with the
							// server's code and message embedded in the text.
							Result resultFBFriends = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
							responseRequestFriends(requestFriendsListener, resultFBFriends, null);
						}
					} catch (JSONException e) {
						// Covers malformed JSON and a missing resultMessage, resultData or
						// players. Each is reported with code 196613, the code this class uses for
						// every JSONException, and a null list.
						e.printStackTrace();
						Result resultFBFriends = new Result(196613, e.getMessage());
						responseRequestFriends(requestFriendsListener, resultFBFriends, null);
					}
				}else{
					// The network layer's own failure Result reaches the listener as is.
					responseRequestFriends(requestFriendsListener, result, null);
				}
			}
		};
		
		// The application context, not the Activity, is handed to the network layer along with the
		// session values read above.
		SessionNetwork.profiles(activity.getApplicationContext(), authUrl, deviceKey, ownPlayerID, channelCode, gameCode, facebookIDList, gameToken, httpAsyncTaskListener);
	}
	
	/**
	 * Loads the user's Facebook friends and returns those who are also players, through a Graph
	 * /me/friends call followed by requestProfiles. Guards run in the order activity, game token,
	 * SDK, open session, each failing with a null list. An empty friend list short-circuits to
	 * success with an empty list, and the auth server is not contacted.
	 */
	public void requestFBFriends(final Facebook.RequestFriendsListener requestFriendsListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		// This failure goes through responseRequestFriends, which calls the listener directly
		// because there is no Activity to post to.
		if(null == activity){
			String message = "Session is not created. call API\nboolean session.createSession(Activity activity)";
			net.zalvovan.Log.e(TAG, message);
			final Result result = new Result(196609, message);
			responseRequestFriends(requestFriendsListener, result, null);
		}else{
			final String gameToken = sessionImpl.getGameToken();
			if(TextUtils.isEmpty(gameToken)){
				final String message = "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196609, message);
						responseRequestFriends(requestFriendsListener, result, null);
					}
				});
			}else{
				boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
				if(isExistFacebookSDK == false){
					String message = "Facebook SDK not found";
					net.zalvovan.Log.e(TAG, message);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Result result = new Result(196611, message);
							responseRequestFriends(requestFriendsListener, result, null);
						}
					});
					return;
				}
		
				final Session session = Session.getActiveSession();
				if(null == session || !session.isOpened()){
					String message = "Facebook session is null or not opened";
					net.zalvovan.Log.w(TAG, message);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Result result = new Result(196609, message);
							responseRequestFriends(requestFriendsListener, result, null);
						}
					});
					return;
				}
		
				// On completion, collects friend IDs and names from the data array, then either
				// reports an empty success or hands off to requestProfiles.
				final Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {
						net.zalvovan.Log.d(TAG, "facebook /me/friends callback" + response);
						
						// No graph object means the Graph call failed; the listener gets code
						// 65538 with the response text.
						if(null == response.getGraphObject()){
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Result result = new Result(65538, "facebook error" + response);
									responseRequestFriends(requestFriendsListener, result, null);
								}
							});
							return;
						}
						
						JSONObject graphObjectInnerJSONObject = response.getGraphObject().getInnerJSONObject();
						try {
							// A missing data array, or an entry without an id, throws and is
							// reported as code 196613 on the UI thread.
							JSONArray dataJsonArray = graphObjectInnerJSONObject.getJSONArray("data");
							final List<String> facebookIDList = new ArrayList<String>();//facebook ID 목록
							final Map<String, String> facebookNameMap = new HashMap<String, String>();//facebook ID 와 nickName
							
							for(int i = 0 ; i < dataJsonArray.length() ; i++){
								JSONObject childJsonObject = dataJsonArray.getJSONObject(i);
								String facebookID = childJsonObject.getString("id");
								
								// Duplicates are dropped with a linear List.contains check, which
								// keeps the list order and the first name seen for each ID.
								if(facebookIDList.contains(facebookID) == false){
									facebookIDList.add(facebookID);
									// optString gives an empty string when name is absent, so the
									// map may hold empty nicknames.
									String nickName = childJsonObject.optString("name");
									facebookNameMap.put(facebookID, nickName);
								}
							}

							net.zalvovan.Log.v(TAG, "facebookIdList : " + facebookIDList);

							// No friends returned: success is reported with a fresh empty list,
							// never null, and the buddy log records 0.
							if(0 == facebookIDList.size()){
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ZalvovanLog.getBuddyList(0, 0, Channel.Facebook);
																				
										final Result result = new Result(0, "Success");
										final List<Facebook.FacebookProfile> facebookProfileList = new ArrayList<Facebook.FacebookProfile>();
										responseRequestFriends(requestFriendsListener, result, facebookProfileList);
									}
								});
							}else{
								// requestProfiles delivers its own results through
								// responseRequestFriends, so nothing more is done here.
								requestProfiles(facebookIDList, facebookNameMap, requestFriendsListener);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Result result = new Result(196613, e.getMessage());
									responseRequestFriends(requestFriendsListener, result, null);
								}
							});
						}
					}
				};
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Bundle parameters = new Bundle();
						// Asks Graph for up to 5000 friends in one page; further pages are not
						// requested.
						parameters.putString("limit", "5000");
						
						RequestBatch requestBatch = new RequestBatch();
						final int timeOut = Configuration.getHttpTimeOutSec();
						requestBatch.setTimeout(timeOut * 1000);
						requestBatch.add(new com.facebook.Request(session, "/me/friends", parameters, HttpMethod.GET, callback));
						
						requestBatch.executeAsync();
					}
				});
			}
		}
	}
	
	//--------------------------------------------------------
	// Invite Friends
	//--------------------------------------------------------
	public void inviteFriends(final String inviteMessage, final String title, final Facebook.InviteFriendsListener inviteFriendsListener){
		// Opens the Facebook requests dialog so the user can invite friends who do not yet use the
		// app, then reports the invited IDs. Unlike the lookup methods it does not require a game
		// token. Every failure and cancel path passes a new empty list rather than null, so
		// listeners can iterate the list without a null check.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		// With no Activity the listener is called synchronously on the caller's thread; every
		// other outcome is posted to the UI thread.
		if(null == activity){
			String message = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
			net.zalvovan.Log.e(TAG, message);
			final Result result = new Result(196609, message);
			inviteFriendsListener.onInvite(result, new ArrayList<String>());
		}else{
			boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
			if(isExistFacebookSDK == false){
				String message = "Facebook SDK not found";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196611, message);
						inviteFriendsListener.onInvite(result, new ArrayList<String>());
					}
				});
				return;
			}
	
			// Checked after the SDK test: a null or empty message fails with code 196610 before
			// any session lookup.
			if(TextUtils.isEmpty(inviteMessage)){
				String message = "message is null or empty";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196610, message);
						inviteFriendsListener.onInvite(result, new ArrayList<String>());
					}
				});
				return;
			}
	
			final Session session = Session.getActiveSession();
			if(null == session || !session.isOpened()){
				net.zalvovan.Log.d(TAG, "Facebook session is null or not opened");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196609, "Facebook session is null or not opened");
						inviteFriendsListener.onInvite(result, new ArrayList<String>());
					}
				});
				return;
			}
			
			// An Android dialog has to be built and shown on the UI thread, so everything from the
			// parameter Bundle onward runs inside this Runnable.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Bundle parameters = new Bundle();
					// title is optional; an empty title is left out of the parameters.
					if(!TextUtils.isEmpty(title )){
						parameters.putString("title", title);
					}
					parameters.putString("message", inviteMessage);
					// The app_non_users filter limits the friend picker to people who have not
					// used the app.
					parameters.putString("filters", "app_non_users");
					
					// The completion listener sorts out the outcome. With an error it reports a
					// cancel, a service error or a network error; with no error it reports success
					// only if the dialog returned a request id.
					WebDialog requestDialog = new WebDialog.RequestsDialogBuilder(activity, session, parameters).setOnCompleteListener(new WebDialog.OnCompleteListener() {
						public void onComplete(Bundle values, FacebookException error) {
		
							net.zalvovan.Log.d(TAG, "values : " + values);
							if(null != error) {
								net.zalvovan.Log.d(TAG, "error : " + error);
								// A dialog the user dismissed arrives as
								// FacebookOperationCanceledException and is reported with code
								// 131073.
								if (error instanceof FacebookOperationCanceledException) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											Result result = new Result(131073, "Request cancelled");
											inviteFriendsListener.onInvite(result, new ArrayList<String>());
										}
									});
								} else if (error instanceof FacebookServiceException) {
									FacebookServiceException facebookServiceException = (FacebookServiceException)error;
									int errorCode = facebookServiceException.getRequestError().getErrorCode();
									// Service error 4201 is passed through with the
									// FACEBOOK_DOMAIN domain and the raw Facebook code; every
									// other service error maps to the generic network error.
									if(4201 == errorCode){
										activity.runOnUiThread(new Runnable() {
											public void run() {
												Result result = new Result("FACEBOOK_DOMAIN", errorCode, "Facebook service error:" + errorCode);
												inviteFriendsListener.onInvite(result, new ArrayList<String>());
											}
										});
									} else {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												Result result = new Result(65539, "Facebook network Error");
												inviteFriendsListener.onInvite(result, new ArrayList<String>());
											}
										});
									}
								} else {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											Result result = new Result(65539, "Facebook network Error");
											inviteFriendsListener.onInvite(result, new ArrayList<String>());
										}
									});
								}
							} else {
								// No error but no request id is also treated as a cancel, in the
								// else branch below.
								final String request = values.getString("request");
								if (request != null) {
									final Result result = new Result(0, "Success");
									final List<String> invitedFacebookIDList = new ArrayList<String>();
									// Invited IDs come back as indexed keys to[0], to[1] and so
									// on, and the loop stops at the first missing index. For
									// example, values holding to[0] and to[1] give two IDs, while
									// a gap at to[1] would drop to[2] onward.
									int i = 0;
									String key = "to[" + i + "]";
									while(true){
										if(values.containsKey(key) == true){
											String value = values.getString(key);
											invitedFacebookIDList.add(value);
										}else{
											break;
										}
										key = "to[" + ++i + "]";
									}
		
									net.zalvovan.Log.v(TAG, "invitedFacebookIDList : " + invitedFacebookIDList);
									// The listener is posted before the invite log is sent, and
									// the log is skipped when no ID was read.
									activity.runOnUiThread(new Runnable() {
										public void run() {
											inviteFriendsListener.onInvite(result, invitedFacebookIDList);
										}
									});
		
									net.zalvovan.Log.v(TAG, "invitedFacebookIDList.size() : " + invitedFacebookIDList.size());
									if(invitedFacebookIDList.size() > 0){
										ZalvovanLog.getInviteList(Channel.Facebook, invitedFacebookIDList.size());
									}
		
								} else {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											Result result = new Result(131073, "Request cancelled");
											inviteFriendsListener.onInvite(result, new ArrayList<String>());
										}
									});
								}
							}
						}
					}).build();
					
					requestDialog.show();
				}
			});
		}
	}
	
	//--------------------------------------------------------
	// Request Inviters
	//--------------------------------------------------------
	private void requestProfiles(final List<String> facebookIDList, final Map<String, String> facebookNameMap, final Facebook.RequestInvitersListener requestInvitersListener){
		// Inviter variant of the profile lookup. It uses the same request and parsing rules as the
		// friends version, but passes the literal channel code "1" and calls the listener directly
		// from the network callback, not through runOnUiThread. Players without a playerId or
		// facebookKey are skipped, and nicknames come from facebookNameMap.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		final String gameToken = sessionImpl.getGameToken();
		final String authUrl = sessionImpl.getUrl("authUrl");
		final String deviceKey = sessionImpl.getDeviceKey();
		final String ownPlayerID = sessionImpl.getPlayerID();
		
		final String channelCode = "1";
		final String gameCode = Configuration.getGameCode();

		final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			public void onReceive(Result result, String response) {
				
				if(result.isSuccess() == true){
					try {
						JSONObject responseJsonObject = new JSONObject(response);
						int resultCode = responseJsonObject.optInt("resultCode", -1);
						String resultMessage = responseJsonObject.getString("resultMessage");
						if (200 == resultCode) {
							JSONObject resultDataJsonObject = responseJsonObject.getJSONObject("resultData");
							int count = resultDataJsonObject.optInt("count", -1);
							net.zalvovan.Log.v(TAG, "player count : " + count);
							
							JSONArray playersJsonArray = resultDataJsonObject.getJSONArray("players");
							List<Facebook.FacebookProfile> facebookProfileList = new ArrayList<Facebook.FacebookProfile>();
							
							for(int i = 0 ; i < playersJsonArray.length() ; i++){
								JSONObject playerJsonObject = playersJsonArray.getJSONObject(i);
								String playerID = playerJsonObject.optString("playerId");
								String facebookID = playerJsonObject.optString("facebookKey");
								
								if(TextUtils.isEmpty(playerID) || TextUtils.isEmpty(facebookID)){
									continue; 
								}
							
								String field_nickName = null;
								if(facebookNameMap.containsKey(facebookID)){
									field_nickName = facebookNameMap.get(facebookID);
								}

								Facebook.FacebookProfile facebookProfile = new Facebook.FacebookProfile(playerID, facebookID, field_nickName);		
								facebookProfileList.add(facebookProfile);
							}

							net.zalvovan.Log.v(TAG, "facebookProfileList : " + facebookProfileList);
							
							// The inviter log is written before the listener sees the list.
							ZalvovanLog.getInviterList(Channel.Facebook);
							
							final Result resultInviter = new Result(0, "Success");
							requestInvitersListener.onReceived(resultInviter, facebookProfileList);
						}else{
							final Result resultInviter = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
							// Any code other than 200 is reported with the server's code and
							// message and a null list.
							requestInvitersListener.onReceived(resultInviter, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						final Result resultInviter = new Result(196613, e.getMessage());
						requestInvitersListener.onReceived(resultInviter, null);
					}
				}else{
					// A failed transport Result is forwarded unchanged with a null list.
					requestInvitersListener.onReceived(result, null);
				}
			}
		};
		
		SessionNetwork.profiles(activity.getApplicationContext(), authUrl, deviceKey, ownPlayerID, channelCode, gameCode, facebookIDList, gameToken, httpAsyncTaskListener);
	} 
	
	/**
	 * Lists who has sent the user app requests and maps those senders to players. It reads
	 * /me/apprequests, collects unique senders from each request's from object, then calls the
	 * inviter requestProfiles. Guards run in the order activity, SDK, game token, open session. If
	 * there are no inviters, the result is success with an empty list and no server call.
	 */
	public void requestInviters(final Facebook.RequestInvitersListener requestInvitersListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if(null == activity){
			String message = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
			net.zalvovan.Log.e(TAG, message);
			final Result result = new Result(196609, message);
			requestInvitersListener.onReceived(result, null);
		}else{
			boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
			if(isExistFacebookSDK == false){
				String message = "Facebook SDK not found";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196611, message);
						requestInvitersListener.onReceived(result, null);
					}
				});
				return;
			}
		
			// Unlike requestMyProfile, the game token is checked after the SDK test here, so a
			// missing SDK is reported first.
			final String gameToken = sessionImpl.getGameToken();
			if(TextUtils.isEmpty(gameToken)){
				final String message = "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196609, message);
						requestInvitersListener.onReceived(result, null);
					}
				});
			}else{
		
				final Session session = Session.getActiveSession();
				if(null == session || !session.isOpened()){
					String message = "Facebook session is null or not opened";
					net.zalvovan.Log.e(TAG, message);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Result result = new Result(196609, "Facebook session is null or not opened");
							requestInvitersListener.onReceived(result, null);
						}
					});
					return;
				}
		
				final Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {
						net.zalvovan.Log.d(TAG, "facebook /me/apprequests callback" + response);
						
						// This failure is reported straight from the Graph callback, without the
						// runOnUiThread post the other branches here use.
						if(null == response.getGraphObject()){
							Result result = new Result(65538, "facebook error" + response);
							requestInvitersListener.onReceived(result, null);
							return;
						}
						
						JSONObject graphObjectInnerJSONObject = response.getGraphObject().getInnerJSONObject();
						List<String> inviterFacebbokIDList = new ArrayList<String>(); //동일한 사람으로 부터 여러번 invite 받을 수 있다. - 사람은 동일하나 다른 invite id 와 함께 여러번 날아올 수 있다. 동일한 사람은 여기서 걸러준다.
						Map<String, String> facebookNameMap = new HashMap<String, String>(); //inviterFacebbokIDList 에 대응하는 nickName 저장
						
						try {
							JSONArray dataJsonArray = graphObjectInnerJSONObject.getJSONArray("data");
							for(int i = 0 ; i < dataJsonArray.length() ; i++){
								JSONObject childJsonObject = dataJsonArray.getJSONObject(i);
								// from is required: a request lacking it, or a from without an id,
								// throws and the whole lookup fails with code 196613.
								JSONObject fromJosnObject = childJsonObject.getJSONObject("from");
								final String faceBookID = fromJosnObject.getString("id");
								
								if(inviterFacebbokIDList.contains(faceBookID) == false){
									inviterFacebbokIDList.add(faceBookID);
									String nickName = fromJosnObject.optString("name");
									facebookNameMap.put(faceBookID, nickName);
								}
							} 

							net.zalvovan.Log.v(TAG, "inviterFacebbokIDList : " + inviterFacebbokIDList);

							// Zero unique inviters is still a success: the inviter log is written
							// and an empty list, never null, is returned.
							if(0 == inviterFacebbokIDList.size()){
								activity.runOnUiThread(new Runnable() {
									public void run() {
										ZalvovanLog.getInviterList(Channel.Facebook);
										Result resultInviters = new Result(0, "Success");
										List<Facebook.FacebookProfile> facebookProfileList = new ArrayList<Facebook.FacebookProfile>();
										
										requestInvitersListener.onReceived(resultInviters, facebookProfileList);
									}
								});
							}else{
								//Store Profiles 로 친구들의 플레이어 아이디를 쿼리해와서 리턴해 주어야 한다.
								requestProfiles(inviterFacebbokIDList, facebookNameMap, requestInvitersListener);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Result resultInviters = new Result(196613, e.getMessage());
									requestInvitersListener.onReceived(resultInviters, null);
								}
							});
						}
					}
				};
				
				activity.runOnUiThread(new Runnable() {
					public void run() {
						RequestBatch requestBatch = new RequestBatch();
						final int timeOut = Configuration.getHttpTimeOutSec();
						// Uses the same seconds-to-milliseconds timeout conversion as the other
						// Graph calls.
						requestBatch.setTimeout(timeOut * 1000);
						requestBatch.add(new com.facebook.Request(session, "/me/apprequests", null, HttpMethod.GET, callback));
						
						requestBatch.executeAsync();
					}
				});
			}
		}
	}
	
	//--------------------------------------------------------
	// Delete Inviters
	//--------------------------------------------------------
	private void requestAppRequests(final List<String> facebookKeyList, final Facebook.DeleteInvitersListener deleteInvitersListener){
		// Second half of deleting inviters. It fetches the user's app requests, keeps the request
		// ids whose sender is in facebookKeyList, and sends one DELETE per id in a single batch.
		// Success is reported right after the batch starts, and the per-delete callbacks only log,
		// so a delete that fails does not change the Result. Each listener call is null-checked,
		// so a null listener is allowed.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		
		// The active session is read here without an isOpened check; deleteInviters made that
		// check before the profile lookup that leads here.
		final Session session = Session.getActiveSession();
		final Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				net.zalvovan.Log.d(TAG, "facebook /me/apprequests callback " + response);
				
				// No graph object means the fetch of app requests failed; the listener gets code
				// 65538 with the response text.
				if(null == response.getGraphObject()){
					if(null != deleteInvitersListener){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								final Result result = new Result(65538, "facebook error " + response);
								deleteInvitersListener.onDelete(result);
							}
						});
					}
					return;
				}
				
				JSONObject graphObjectInnerJSONObject = response.getGraphObject().getInnerJSONObject();
				try {
					JSONArray dataJsonArray = graphObjectInnerJSONObject.getJSONArray("data");
					List<String> idList = new ArrayList<String>();
				
					for(int i = 0 ; i < dataJsonArray.length() ; i++){
						JSONObject childJsonObject = dataJsonArray.getJSONObject(i);
						JSONObject fromJosnObject = childJsonObject.getJSONObject("from");
						final String faceBookID = fromJosnObject.getString("id");
					
						// Matching is by sender ID, so every request from a listed sender is
						// deleted. For example, two requests from sender X and one from Y, with
						// only X listed, yield two request ids.
						if(facebookKeyList.contains(faceBookID) == true){
							final String id = childJsonObject.getString("id");
							// Request ids are deduplicated so no id is deleted twice in one batch.
							if(idList.contains(id) == false){
								idList.add(id);
							}
						}
					}

					net.zalvovan.Log.v(TAG, "count : " + idList.size() + ", idList : " + idList);
					
					// If none of the user's requests come from the listed senders, nothing is
					// deleted, but the delete log and a success Result are still produced.
					if(0 == idList.size()){
						ZalvovanLog.deleteInviters(Channel.Facebook);
						if(null != deleteInvitersListener){
							activity.runOnUiThread(new Runnable() {
								public void run() {
									final Result result = new Result(0, "Success");
									deleteInvitersListener.onDelete(result);
								}
							});
						}
					}else{
						RequestBatch requestBatch = new RequestBatch();
						final int timeOut = Configuration.getHttpTimeOutSec();
						requestBatch.setTimeout(timeOut * 1000);
						
						for(final String id : idList){
							// Each Graph request path is the app request id itself, sent with the
							// DELETE method.
							requestBatch.add(new com.facebook.Request(session, id, null, HttpMethod.DELETE, new Request.Callback() {
								public void onCompleted(Response response) {
									net.zalvovan.Log.d(TAG, "facebook " + id + " delete callback" + response);
								}
							}));
						}
						// The batch runs asynchronously; the log and the success Result below do
						// not wait for it to finish.
						requestBatch.executeAsync();
						ZalvovanLog.deleteInviters(Channel.Facebook);
						
						if(null != deleteInvitersListener){
							activity.runOnUiThread(new Runnable() {
								public void run() {
									final Result result = new Result(0, "Success");
									deleteInvitersListener.onDelete(result);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(null != deleteInvitersListener){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Result result = new Result(196613, e.getMessage());
								deleteInvitersListener.onDelete(result);
							}
						});
					}
				}
			}
		};
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				RequestBatch requestBatch = new RequestBatch();
				final int timeOut = Configuration.getHttpTimeOutSec();
				requestBatch.setTimeout(timeOut * 1000);
				requestBatch.add(new com.facebook.Request(session, "/me/apprequests", null, HttpMethod.GET, callback));
				
				requestBatch.executeAsync();
			}
		});
	}
	
	/**
	 * First half of deleting inviters. It sends the given player IDs to the auth server, collects
	 * the facebookKey of each returned player, and passes those keys to requestAppRequests. It
	 * reads the same channel code and session values as the friends lookup. A null listener is
	 * tolerated on every path.
	 */
	private void requestProfiles(final List<String> inviterPlayerIDList, final Facebook.DeleteInvitersListener deleteInvitersListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		final String authUrl = sessionImpl.getUrl("authUrl");
		final String deviceKey = sessionImpl.getDeviceKey();
		final String ownPlayerID = sessionImpl.getPlayerID();
		final String channelCode = Channel.Facebook.getChannelCode();
		final String gameCode = Configuration.getGameCode();
		final String gameToken = sessionImpl.getGameToken();

		final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {

			public void onReceive(final Result result, final String response) {
				if(result.isSuccess() == true){
					try {
						JSONObject responseJsonObject = new JSONObject(response);
						int resultCode = responseJsonObject.optInt("resultCode", -1);
						String resultMessage = responseJsonObject.getString("resultMessage");
						
						if(200 == resultCode){
							JSONObject resultDataJsonObject = responseJsonObject.getJSONObject("resultData");
							int count = resultDataJsonObject.optInt("count", -1);
							net.zalvovan.Log.v(TAG, "player count : " + count);
							
							JSONArray playersJsonArray = resultDataJsonObject.getJSONArray("players");
							List<String> facebookKeyList = new ArrayList<String>();
							
							for(int i = 0 ; i < playersJsonArray.length() ; i++){
								JSONObject playerJsonObject = playersJsonArray.getJSONObject(i);
								// Players without a facebookKey are skipped; the has() check keeps
								// getString from throwing for them.
								if(playerJsonObject.has("facebookKey")){
									final String facebookKey = playerJsonObject.getString("facebookKey");
									facebookKeyList.add(facebookKey);
								}
							}

							net.zalvovan.Log.v(TAG, "facebookKeyList : " + facebookKeyList);
							
							// When no submitted player has a Facebook key there is nothing to
							// delete, so the run ends as a success after logging.
							if(0 == facebookKeyList.size()){
								ZalvovanLog.deleteInviters(Channel.Facebook);
								if(null != deleteInvitersListener){
									activity.runOnUiThread(new Runnable() {
										public void run() {
											final Result result = new Result(0, "Success");
											deleteInvitersListener.onDelete(result);
										}
									});
								}
							}else{
								// From here requestAppRequests owns all further listener calls.
								requestAppRequests(facebookKeyList, deleteInvitersListener);
							}
						}else{
							// Non-200 codes are reported with the server's code and message, and
							// no Graph call is made.
							if(null != deleteInvitersListener){
								activity.runOnUiThread(new Runnable() {
									public void run() {
										final Result result = new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
										deleteInvitersListener.onDelete(result);
									}
								});
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(null != deleteInvitersListener){
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Result result = new Result(196613, e.getMessage());
									deleteInvitersListener.onDelete(result);
								}
							});
						}
					}
				}else{
					if(null != deleteInvitersListener){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								deleteInvitersListener.onDelete(result);
							}
						});
					}
				}
			}
		};

		// Unlike the other lookups, the list sent here holds player IDs rather than Facebook IDs.
		SessionNetwork.profiles(activity.getApplicationContext(), authUrl, deviceKey, ownPlayerID, channelCode, gameCode, inviterPlayerIDList, gameToken, httpAsyncTaskListener);
	}
	
	
	/**
	 * Removes the app requests that the given players sent to this user. Guards run in the order
	 * activity, SDK, game token, non-empty ID list, open session, and the work then flows through
	 * requestProfiles and requestAppRequests. From the list check onward the listener is
	 * null-checked; the earlier guards call it without a check.
	 */
	public void deleteInviters(final List<String> inviterPlayerIDList, final Facebook.DeleteInvitersListener deleteInvitersListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if(null == activity){
			String message = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
			net.zalvovan.Log.e(TAG, message);
			final Result result = new Result(196609, message);
			deleteInvitersListener.onDelete(result);
		}else{
			boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
			if(isExistFacebookSDK == false){
				String message = "Facebook SDK not found";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196611, message);
						deleteInvitersListener.onDelete(result);
					}
				});
				return;
			}
	
			final String gameToken = sessionImpl.getGameToken();
			if(TextUtils.isEmpty(gameToken)){
				final String message = "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196609, message);
						deleteInvitersListener.onDelete(result);
					}
				});
			}else{
		
				// A null or empty list fails with code 196610 before the Facebook session is
				// consulted.
				if(null == inviterPlayerIDList || 0 == inviterPlayerIDList.size()){
					String message = "inviterPlayerIDList is null or size 0";
					net.zalvovan.Log.e(TAG, message);
					if(null != deleteInvitersListener){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Result result = new Result(196610, message);
								deleteInvitersListener.onDelete(result);
							}
						});
					}
	
					return;
				}
						
				final Session session = Session.getActiveSession();
				if(null == session || !session.isOpened()){
					String message = "Facebook session is null or not opened";
					net.zalvovan.Log.w(TAG, message);
					if(null != deleteInvitersListener){
						activity.runOnUiThread(new Runnable() {
							public void run() {
								Result result = new Result(196609, "Facebook session is null or not opened");
								deleteInvitersListener.onDelete(result);
							}
						});
					}
					return;
				}
		
				//inviterPlayerID list 를 가지고 facebookKeyList 를 얻어 온다.
				requestProfiles(inviterPlayerIDList, deleteInvitersListener);
			}
		}
	}
	
	/**
	 * Posts a status to /me/feed through the Graph API, without any dialog. It is called only
	 * after publish_actions has been confirmed on the session. The message is always sent, while
	 * the other fields are sent only when they are non-empty.
	 */
	private void meFeed(final Session session, final String feedMessage, final String name, final String picture, final String link, final String caption, final String description, final Facebook.PostStatusUpdateListener postFeedListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		final Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				net.zalvovan.Log.d(TAG, "facebook /me/feed callback " + response);
				
				// A missing graph object is reported as code 65538 with the response text
				// appended.
				if(null == response.getGraphObject()){
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Result result = new Result(65538, "facebook error " + response);
							postFeedListener.onPost(result);
						}
					});
				}else{
					JSONObject graphObjectInnerJSONObject = response.getGraphObject().getInnerJSONObject();
					net.zalvovan.Log.d(TAG, graphObjectInnerJSONObject.toString());

					try {
						// Success depends on the reply carrying an id; a reply without one throws
						// and is reported as code 196613.
						final String id = graphObjectInnerJSONObject.getString("id");
						net.zalvovan.Log.d(TAG, "id : " + id);
						// The story log is written before the success is posted.
						ZalvovanLog.postStory(Channel.Facebook);
						
						activity.runOnUiThread(new Runnable() {
							public void run() {
								final Result result = new Result(0, "Success");
								postFeedListener.onPost(result);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							public void run() {
								final Result result = new Result(196613, e.getMessage());
								postFeedListener.onPost(result);
							}
						});
					}
				}
			}
		};
		
		final Bundle paramters = new Bundle();
		paramters.putString("message", feedMessage);
		
		// Each optional field is added only when non-empty, so an empty string has the same effect
		// as leaving the field out.
		if(!TextUtils.isEmpty(name)){
			paramters.putString("name", name);
		}
		if(!TextUtils.isEmpty(picture)){
			paramters.putString("picture", picture);
		}
		if(!TextUtils.isEmpty(link)){
			paramters.putString("link", link);
		}
		if(!TextUtils.isEmpty(caption)){
			paramters.putString("caption", caption);
		}
		if(!TextUtils.isEmpty(description)){
			paramters.putString("description", description);
		}
		
		// Like every other Graph call in this class, the batch is started from the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				RequestBatch requestBatch = new RequestBatch();
				final int timeOut = Configuration.getHttpTimeOutSec();
				requestBatch.setTimeout(timeOut * 1000);
				requestBatch.add(new com.facebook.Request(session, "/me/feed", paramters, HttpMethod.POST, callback));
				
				requestBatch.executeAsync();				
			}
		});
	}
	
	/**
	 * Shows the Facebook feed dialog prefilled with the given fields, so the user edits and posts
	 * the story. It needs only an open session, not publish_actions or a game token. After the
	 * dialog closes, the listener is called once from the completion listener, posted to the UI
	 * thread.
	 */
	public void postStatusUpdate(final String name, final String picture, final String link, final String caption, final String description, final Map<String, String> extras, final Facebook.PostStatusUpdateListener postStatusUpdateListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if(null == activity){
			String message = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
			net.zalvovan.Log.e(TAG, message);
			final Result result = new Result(196609, message);
			postStatusUpdateListener.onPost(result);
		}else{
			boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
			if(isExistFacebookSDK == false){
				String message = "Facebook SDK not found";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196611, message);
						postStatusUpdateListener.onPost(result);
					}
				});
				return;
			}
		
			final Session session = Session.getActiveSession();
			if(null == session || !session.isOpened()){
				String message = "Facebook session is null or not opened";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196609, "Facebook session is null or not opened");
						postStatusUpdateListener.onPost(result);
					}
				});
				return;
			}
			
			final Bundle parameters = new Bundle();
			// Only non-empty named fields go into the dialog's parameters.
			if(!TextUtils.isEmpty(name)){
				parameters.putString("name", name);
			}
			if(!TextUtils.isEmpty(picture)){
				parameters.putString("picture", picture);
			}
			if(!TextUtils.isEmpty(link)){
				parameters.putString("link", link);
			}
			if(!TextUtils.isEmpty(caption)){
				parameters.putString("caption", caption);
			}
			if(!TextUtils.isEmpty(description)){
				parameters.putString("description", description);
			}
			
			// extras are copied after the named fields, so an extras key such as link replaces the
			// link argument; a null extras map is skipped.
			if(null != extras){
				Set<String> keys = extras.keySet();
				for(String key : keys){
					String value = extras.get(key);
					parameters.putString(key, value);
				}
			}

			// The builder is created on the calling thread, but it is built and shown on the UI
			// thread below.
			final WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(activity, session, parameters);
			feedDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
				public void onComplete(Bundle values, FacebookException error) {
					Result result = null;
					
					if(error != null){
						if (error instanceof FacebookOperationCanceledException) {
							result = new Result(131073, "Request cancelled");
						}else if(error instanceof FacebookServiceException){
							FacebookServiceException facebookServiceException = (FacebookServiceException)error;
							FacebookRequestError facebookRequestError = facebookServiceException.getRequestError();
							// A service exception without a request error leaves errorCode at 0,
							// which maps to the network-error result.
							int errorCode = 0;
							if(null != facebookRequestError){
								errorCode = facebookRequestError.getErrorCode();
							}

							// Here service error 4201 is reported as a cancel, whereas
							// inviteFriends passes the same code through with the Facebook domain.
							if(4201 == errorCode){
								result = new Result(131073, "Request cancelled");
							} else {
								result = new Result(65539, "Network Error");
							}
						}else{
							result = new Result(65539, "Network Error");
						}
					}else{
						// A dialog closed without an error but without a post_id is treated as
						// cancelled.
						final String postId = values.getString("post_id");
						if(postId != null){
							result = new Result(0, "Success");
						}else{
							result = new Result(131073, "Request cancelled");
						}
					}
					// result is assigned in several branches and so is not effectively final; it
					// is copied to a final local for the Runnable to capture.
					final Result resultClone = result;
					activity.runOnUiThread(new Runnable() {
						public void run() {
							postStatusUpdateListener.onPost(resultClone);
						}
					});
				}
			});
				
			// Building and showing the dialog are posted to the UI thread, and the result arrives
			// later through the completion listener.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					final WebDialog feedDialog = feedDialogBuilder.build();
					feedDialog.show();
				}
			});
		}
	}
	
	/**
	 * Posts a feed story directly through meFeed, first obtaining publish_actions when the session
	 * lacks it. With the permission present the post starts at once. Otherwise a one-shot session
	 * callback waits for the permission request to finish, then either posts or reports a cancel
	 * or a network error.
	 */
	public void postStatusUpdate(final String feedMessage, final String name, final String picture, final String link, final String caption, final String description, final Facebook.PostStatusUpdateListener postFeedListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if(null == activity){
			String message = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
			net.zalvovan.Log.e(TAG, message);
			final Result result = new Result(196609, message);
			postFeedListener.onPost(result);
		}else{
			boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
			if(!isExistFacebookSDK){
				String message = "Facebook SDK not found";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196611, message);
						postFeedListener.onPost(result);
					}
				});
				return;
			}
			
			final Session session = Session.getActiveSession();
			if(null == session || !session.isOpened()){
				String message = "Facebook session is null or not opened";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196609, "Facebook session is null or not opened");
						postFeedListener.onPost(result);
					}
				});
				return;
			}
			
			// getPermissions lists the permissions the session currently holds, and only
			// publish_actions is checked.
			List<String> permissions = session.getPermissions();
			if(!permissions.contains("publish_actions")){//publish permission check
				net.zalvovan.Log.d(TAG, "permisssion check fail. request permmision : publish_actions");
				List<String> requestPermissions = new ArrayList<String>();
				requestPermissions.add("publish_actions");
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, requestPermissions);
				
				// The callback is registered before requestNewPublishPermissions so that it sees
				// the state change caused by that request.
				session.addCallback(new Session.StatusCallback() {
					
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if(null != session){
							// It removes itself on its first call, so it runs once per permission
							// request, whatever state is reported.
							session.removeCallback(this);
						}
						
						// An exception ends the flow: a cancel maps to code 131073 and anything
						// else to the network error.
						if(null != exception){
							if (exception instanceof FacebookOperationCanceledException) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Result result = new Result(131073, "request permission. but user canceled");
										postFeedListener.onPost(result);
									}
								});
							}else{
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Result result = new Result(65539, "Network Error");
										postFeedListener.onPost(result);
									}
								});
							}
						}else if(null != session && session.isOpened()){
							// The user may reopen the session but decline the permission; that is
							// reported as a cancel, not as an error.
							List<String> permissions = session.getPermissions();
							if(!permissions.contains("publish_actions")){
								//permission 을 허용하지 않은 것으로 간주
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Result result = new Result(131073, "request permission. but user canceled");
										postFeedListener.onPost(result);
									}
								});
							}else{
								meFeed(session, feedMessage, name, picture, link, caption, description, postFeedListener);
							}
						}else{
							// CLOSED_LOGIN_FAILED is reported as a cancel; any other state is only
							// logged and the listener is not called.
							if(SessionState.CLOSED_LOGIN_FAILED == state){
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Result result = new Result(131073, "request permission. but user canceled");
										postFeedListener.onPost(result);
									}
								});
							}
							net.zalvovan.Log.v(TAG, "facebook state : " + state);
						}
					}
				});
				// The permission request drives the flow from here: this method returns, and the
				// callback above finishes the work.
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			}else{
				meFeed(session, feedMessage, name, picture, link, caption, description, postFeedListener);
			}
		}
	}
	
	/**
	 * Uploads one image with a caption to /me/photos. The message and the image are both required
	 * and are checked here, after any permission prompt. A missing argument is therefore found
	 * only once publish_actions is held.
	 */
	private void mePhoto(final Session session, final String postPhotoMessage, final Bitmap image, final Facebook.PostPhotoListener postPhotoListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		
		// An empty or null caption fails with code 196610 before anything is encoded or sent.
		if(TextUtils.isEmpty(postPhotoMessage)){
			String message = "message is null.";
			net.zalvovan.Log.e(TAG, message);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Result result = new Result(196610, "message is null.");
					postPhotoListener.onPost(result);
				}
			});
			return;
		}
		
		if(null == image){
			String message = "image is null.";
			net.zalvovan.Log.e(TAG, message);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Result result = new Result(196610, "image is null.");
					postPhotoListener.onPost(result);
				}
			});
			return;
		}
		
		final Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				net.zalvovan.Log.d(TAG, "facebook /me/photos callback " + response);
				
				// No graph object is reported as code 65538 with the response text appended.
				if(null == response.getGraphObject()){
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Result result = new Result(65538, "facebook error " + response);
							postPhotoListener.onPost(result);
						}
					});
				}else{
					JSONObject graphObjectInnerJSONObject = response.getGraphObject().getInnerJSONObject();
					net.zalvovan.Log.d(TAG, graphObjectInnerJSONObject.toString());
					
					try {
						// As with the feed post, success needs an id in the reply; without one the
						// result is code 196613.
						final String id = graphObjectInnerJSONObject.getString("id");
						net.zalvovan.Log.d(TAG, "id : " + id);
						ZalvovanLog.postStory(Channel.Facebook);
						
						activity.runOnUiThread(new Runnable() {
							public void run() {
								final Result result = new Result(0, "Success");
								postPhotoListener.onPost(result);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							public void run() {
								final Result result = new Result(196613, e.getMessage());
								postPhotoListener.onPost(result);
							}
						});
					}
				}
			}
		};
		
		final Bundle paramters = new Bundle();
		paramters.putString("message", postPhotoMessage);
		
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The Bitmap is encoded as PNG into memory; PNG is lossless, so the quality value of 100
		// has no effect. The bytes are sent as the picture parameter.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		paramters.putByteArray("picture", out.toByteArray());
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				RequestBatch requestBatch = new RequestBatch();
				final int timeOut = Configuration.getHttpTimeOutSec();
				requestBatch.setTimeout(timeOut * 1000);
				requestBatch.add(new com.facebook.Request(session, "/me/photos", paramters, HttpMethod.POST, callback));
				
				requestBatch.executeAsync();
			}
		});
	}
	
	/**
	 * Same permission flow as the direct postStatusUpdate, ending in mePhoto instead of meFeed. If
	 * publish_actions is already held the upload starts at once; otherwise a one-shot callback
	 * decides after the permission request.
	 */
	public void postPhoto(final String postPhotoMessage, final Bitmap image, final Facebook.PostPhotoListener postPhotoListener){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		if(null == activity){
			String message = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
			net.zalvovan.Log.e(TAG, message);
			final Result result = new Result(196609, message);
			postPhotoListener.onPost(result);
		}else{
			boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
			if(isExistFacebookSDK == false){
				String message = "Facebook SDK not found";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196611, message);
						postPhotoListener.onPost(result);
					}
				});
				return;
			}
			
			final Session session = Session.getActiveSession();
			if(null == session || !session.isOpened()){
				String message = "Facebook session is null or not opened";
				net.zalvovan.Log.e(TAG, message);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Result result = new Result(196609, "Facebook session is null or not opened");
						postPhotoListener.onPost(result);
					}
				});
				return;
			}
			
			List<String> permissions = session.getPermissions();
			if(!permissions.contains("publish_actions")){//publish permission check
				net.zalvovan.Log.d(TAG, "permisssion check fail. request permmision : publish_actions");
				List<String> requestPermissions = new ArrayList<String>();
				requestPermissions.add("publish_actions");
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, requestPermissions);
				
				session.addCallback(new Session.StatusCallback() {
					
					// Same decision logic as the feed flow's callback: it removes itself, maps
					// exceptions, confirms the permission, then uploads.
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if(null != session){
							session.removeCallback(this);
						}
						
						if(null != exception){
							if (exception instanceof FacebookOperationCanceledException) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Result result = new Result(131073, "request permission. but user canceled");
										postPhotoListener.onPost(result);
									}
								});
							}else{
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Result result = new Result(65539, "Network Error");
										postPhotoListener.onPost(result);
									}
								});
							}
						}else if(null != session && session.isOpened()){
							List<String> permissions = session.getPermissions();
							if(!permissions.contains("publish_actions")){
								//permission 을 허용하지 않은 것으로 간주
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Result result = new Result(131073, "request permission. but user canceled");
										postPhotoListener.onPost(result);
									}
								});
							}else{
								mePhoto(session, postPhotoMessage, image, postPhotoListener);
							}
						}else{
							if(SessionState.CLOSED_LOGIN_FAILED == state){
								activity.runOnUiThread(new Runnable() {
									public void run() {
										Result result = new Result(131073, "request permission. but user canceled");
										postPhotoListener.onPost(result);
									}
								});
							}
							net.zalvovan.Log.v(TAG, "facebook state  : " + state);
						}
					}
				});
				session.requestNewPublishPermissions(newPermissionsRequest);
				return;
			}else{
				mePhoto(session, postPhotoMessage, image, postPhotoListener);
			}
		}
	}
	
	/**
	 * The deferred deep-link values are static: fetchDeferredAppLinkData's completion handler
	 * writes them and sendLog reads them. They keep the last values set, so a later fetch that
	 * cannot read the query leaves the earlier campaign values in place.
	 */
	private static String deepLink;
	private static String campaignName;
	private static String adSetName;
	private static String adName;
	
	/**
	 * Asks the Facebook SDK for a deferred app link. When one with a target URI arrives, it stores
	 * the URI and its campaign query parameters and sends a deep-link log. There is no listener,
	 * and a missing link or URI ends the call without any log or report.
	 */
	public void fetchDeferredAppLinkData(){
		SessionImpl sessionImpl = SessionImpl.getInstance();
		// Uses SessionImpl's application context, not the Activity, so the fetch does not depend
		// on a session Activity.
		final Context context = sessionImpl.getApplicationContext();
		if(null == context){
			net.zalvovan.Log.e(TAG, "context is null");
		}else{
			AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					if(null != appLinkData){
						Uri uri = appLinkData.getTargetUri();
						if(null != uri){
							deepLink = uri.toString();
							// getQueryParameter throws UnsupportedOperationException for opaque
							// URIs. The catch lets the log go out with deepLink set and the
							// campaign fields unchanged. In a hierarchical URI, a missing
							// parameter gives null for that field.
							try{
								campaignName = uri.getQueryParameter("campaignName");
								adSetName = uri.getQueryParameter("adSetName");
								adName = uri.getQueryParameter("adName");
							}catch(UnsupportedOperationException e){
								e.printStackTrace();
							}
							
							// The log is sent only when a target URI was found.
							sendLog(context);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Builds the deep-link log from the static fields plus app details; campaign values may be
	 * null when the URI lacked those parameters.
	 */
	private static void sendLog(final Context context){
		Map<String, Object> logDataMap = new HashMap<String, Object>();
		logDataMap.put("Campaign_Name", campaignName);
		logDataMap.put("ADSet_Name", adSetName);
		logDataMap.put("AD_Name", adName);
		logDataMap.put("match_type", "DeepLink");
		logDataMap.put("app_version", Utils.getAppVersion(context));
		logDataMap.put("app_name", context.getPackageName());
		logDataMap.put("DeepLink", deepLink);
		logDataMap.put("src_sdk", "Facebook");
		
		// The limit-ad-tracking flag stored by SessionDataManager is sent as 1 or 0.
		boolean isEnabled = SessionDataManager.getIsLimitAdTrackingEnabled(context);
		if(isEnabled){
			logDataMap.put("google_ad_tracking", 1);
		}else{
			logDataMap.put("google_ad_tracking", 0);
		}
		
		ZalvovanLog.sendFacebookDeepLinkLog(logDataMap);
	}
}
