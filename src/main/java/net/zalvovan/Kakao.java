/*
 * Provides static request methods for the user's profile, friends, messages, story posts and
 * unregistering, plus value classes filled from JSON objects. Each request method logs its
 * parameters and reads the Activity held by the SessionImpl singleton. If no Activity is stored,
 * it reports result code 196610 with empty data straight to the caller's listener, on the caller's
 * thread. Otherwise it wraps the listener, either inline or in a callback class given the
 * Activity, and passes the wrapper to the KakaoImpl singleton. A session Activity must therefore
 * be in place before any request call, or that request fails at once.
 */
package net.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.impl.KakaoImpl;
import net.zalvovan.impl.SessionImpl;

import org.json.JSONObject;

/**
 * Declared abstract and holds only static methods and nested types, so callers use it without ever
 * creating an instance.
 */
public abstract class Kakao {

	/**
	 * Log tag shared by every message here, including those logged by the nested classes' JSON
	 * constructors.
	 */
	private static final String TAG = "Kakao";
	
	/**
	 * Empty marker interface that the message, story, unregister and invitation listeners extend;
	 * the profile and friends listeners do not.
	 */
	public interface ResponseListener {
	}
	
	public interface RequestMyProfileListener {
		void onReceived(Result result, KakaoProfile myKakaoProfile);
	}
	
	/**
	 * Fetches the current user's profile asynchronously. The listener may be null, in which case
	 * the outcome is only logged.
	 */
	public static void requestMyProfile(
			RequestMyProfileListener listener) {
		StringBuffer sb = new StringBuffer();
		sb.append("Parameters");
		sb.append("\nlistener : ");
		sb.append(listener);
		Log.APICalled("void Kakao.requestMyProfile()", sb.toString());
		Log.d(TAG, sb.toString());
		
		// The session Activity serves two roles here: it is the UI-thread target for the reply,
		// and it is the source of the application Context given to KakaoImpl.
		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		// With no Activity there is no UI thread to post to, so the failure reaches the listener
		// synchronously, before this method returns.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result result = new Result(
					196610,
					"Activity is null");
			// The logged profile and the one handed to the listener are separate empty instances.
			// Both have null fields, messageBlocked false and supportedDevice true.
			KakaoProfile profile = new KakaoProfile();
			StringBuffer sb_cb = new StringBuffer();
			sb_cb.append(result);
			sb_cb.append("\nprofile : ");
			sb_cb.append(profile);
			Log.d(TAG, "requestMyProfile_callback " + sb_cb.toString());
			Log.APICallback("void Kakao.requestMyProfile()", sb_cb.toString());
			if (listener != null) {
				listener.onReceived(result, new KakaoProfile());
			}
			return;
		}
		
		// KakaoImpl gets this wrapper rather than the caller's listener. The wrapper logs the
		// reply and then reposts it, so the caller's listener runs only on the Activity's UI
		// thread.
		final RequestMyProfileListener requestMyProfileListener = new RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, KakaoProfile profile) {
				StringBuffer sb_cb = new StringBuffer();
				sb_cb.append(result);
				sb_cb.append("\nprofile : ");
				sb_cb.append(profile);
				Log.d(TAG, "requestMyProfile_callback " + sb_cb.toString());
				Log.APICallback("void Kakao.requestMyProfile()", sb_cb.toString());
				if (listener != null) {
					// The reply is copied into final locals because an anonymous Runnable may
					// capture only final variables.
					final Result fResult = result;
					final KakaoProfile fProfile = profile;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(fResult, fProfile);
						}
					});
				}
			}
		};
		
		KakaoImpl kakao = KakaoImpl.getInstance();
		// KakaoImpl receives the application Context. The Activity itself stays captured only in
		// the wrapper above.
		kakao.requestMyProfile(activity.getApplicationContext(), requestMyProfileListener);
	}
	
	public interface RequestFriendsListener {
		void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList);
	}
	
	/**
	 * Follows the same flow as requestMyProfile, but the reply carries two profile lists,
	 * appBuddyList and buddyList.
	 */
	public static void requestFriends(
			RequestFriendsListener listener) {
		StringBuffer sb = new StringBuffer();
		sb.append("Parameters");
		sb.append("\nlistener : ");
		sb.append(listener);
		Log.APICalled("void Kakao.requestFriends()", sb.toString());
		Log.d(TAG, sb.toString());
		
		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result result = new Result(
					196610,
					"Activity is null");
			// On this failure path both lists are empty ArrayLists rather than null, so a listener
			// can iterate them without a null check.
			List<KakaoProfile> appBuddyList = new ArrayList<KakaoProfile>();
			List<KakaoProfile> buddyList = new ArrayList<KakaoProfile>();
			StringBuffer sb_cb = new StringBuffer();
			sb_cb.append(result);
			sb_cb.append("\nappBuddyList : ");
			sb_cb.append(appBuddyList);
			sb_cb.append("\nbuddyList : ");
			sb_cb.append(buddyList);
			Log.d(TAG, "requestFriends_callback " + sb_cb.toString());
			Log.APICallback("void Kakao.requestFriends()", sb_cb.toString());
			if (listener != null) {
				listener.onReceived(result, appBuddyList, buddyList);
			}
			return;
		}
		
		// Logs both lists, then delivers all three values to the caller's listener on the
		// Activity's UI thread.
		final RequestFriendsListener requestFriendsListener = new RequestFriendsListener() {
			@Override
			public void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList) {
				StringBuffer sb_cb = new StringBuffer();
				sb_cb.append(result);
				sb_cb.append("\nappBuddyList : ");
				sb_cb.append(appBuddyList);
				sb_cb.append("\nbuddyList : ");
				sb_cb.append(buddyList);
				Log.d(TAG, "requestFriends_callback " + sb_cb.toString());
				Log.APICallback("void Kakao.requestFriends()", sb_cb.toString());
				if (listener != null) {
					final Result fResult = result;
					final List<KakaoProfile> fAppBuddyList = appBuddyList;
					final List<KakaoProfile> fBuddyList = buddyList;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(fResult, fAppBuddyList, fBuddyList);
						}
					});
				}
			}
		};
		
		KakaoImpl kakao = KakaoImpl.getInstance();
		kakao.requestFriends(activity.getApplicationContext(), requestFriendsListener);
	}
	
	public interface SendMessageListener extends ResponseListener {
		void onSend(Result result);
	}
	
	/**
	 * Sends a message without an image. KakaoImpl is passed null in its image slot, and the
	 * wrapper is written inline here instead of using KakaoSendMessageCallback.
	 */
	public static void sendMessage(
			KakaoProfile receiver,
			String templateID,
			String executeUrl,
			Map<String, String> tags,
			SendMessageListener listener) {
		StringBuffer sb = new StringBuffer();
		sb.append("Parameters");
		sb.append("\nreceiver : ");
		sb.append(receiver);
		sb.append("\ntemplateID : ");
		sb.append(templateID);
		sb.append("\nexecuteUrl : ");
		sb.append(executeUrl);
		sb.append("\ntags : ");
		sb.append(tags);
		sb.append("\nlistener: ");
		sb.append(listener);
		Log.APICalled("void Kakao.sendMessage()", sb.toString());
		Log.d(TAG, sb.toString());

		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			// The failure Result carries the same code and text as in every other request method
			// in this class.
			Result result = new Result(
					196610,
					"Activity is null");
			StringBuffer sb_cb = new StringBuffer();
			sb_cb.append(result);
			Log.d(TAG, "sendMessage_callback " + sb_cb.toString());
			Log.APICallback("void Kakao.sendMessage()", sb_cb.toString());
			if (listener != null) {
				listener.onSend(result);
			}
			return;
		}
		
		// Logs the send result, then calls the caller's onSend on the UI thread, provided a
		// listener was supplied.
		final SendMessageListener sendMessageListener = new SendMessageListener() {
			@Override
			public void onSend(Result result) {
				StringBuffer sb_cb = new StringBuffer();
				sb_cb.append(result);
				Log.d(TAG, "sendMessage_callback " + sb_cb.toString());
				Log.APICallback("void Kakao.sendMessage()", sb_cb.toString());
				if (listener != null) {
					final Result fResult = result;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onSend(fResult);
						}
					});
				}
			}
		};
		
		KakaoImpl kakao = KakaoImpl.getInstance();
		// KakaoImpl's argument order places the image between templateID and executeUrl. The image
		// slot is filled with null here.
		kakao.sendMessage(activity.getApplicationContext(), receiver, templateID, null, executeUrl, tags, sendMessageListener);
	}
	
	/**
	 * Image variant of sendMessage. It differs from the variant above only in forwarding the
	 * Bitmap and in wrapping the listener in KakaoSendMessageCallback.
	 */
	public static void sendMessage(
			KakaoProfile receiver,
			String templateID,
			Bitmap image,
			String executeUrl,
			Map<String, String> tags,
			SendMessageListener listener) {
		StringBuffer sb = new StringBuffer();
		sb.append("Parameters");
		sb.append("\nreceiver : ");
		sb.append(receiver);
		sb.append("\ntemplateID : ");
		sb.append(templateID);
		sb.append("\nimage : ");
		sb.append(image);
		sb.append("\nexecuteUrl : ");
		sb.append(executeUrl);
		sb.append("\ntags : ");
		sb.append(tags);
		sb.append("\nlistener: ");
		sb.append(listener);
		Log.APICalled("void Kakao.sendMessage()", sb.toString());
		Log.d(TAG, sb.toString());

		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result result = new Result(
					196610,
					"Activity is null");
			StringBuffer sb_cb = new StringBuffer();
			sb_cb.append(result);
			Log.d(TAG, "sendMessage_callback " + sb_cb.toString());
			Log.APICallback("void Kakao.sendMessage()", sb_cb.toString());
			if (listener != null) {
				listener.onSend(result);
			}
			return;
		}
		
		// The caller's listener and the Activity go to KakaoSendMessageCallback, and that object
		// is what KakaoImpl receives as its listener.
		final SendMessageListener sendMessageListener = new KakaoSendMessageCallback(listener, activity);
		
		KakaoImpl kakao = KakaoImpl.getInstance();
		kakao.sendMessage(activity.getApplicationContext(), receiver, templateID, image, executeUrl, tags, sendMessageListener);
	}
	
	public interface PostStoryListener extends ResponseListener {
		void onPost(Result result);
	}
	
	/**
	 * Posts an image and message with an execute URL. It uses the same Activity check and the same
	 * failure reporting as the other request methods.
	 */
	public static void postStory(
			Bitmap image,
			String message,
			String executeUrl,
			PostStoryListener listener) {
		StringBuffer sb = new StringBuffer();
		sb.append("Parameters");
		sb.append("\nimage : ");
		sb.append(image);
		sb.append("\nmessage : ");
		sb.append(message);
		sb.append("\nexecuteUrl: ");
		sb.append(executeUrl);
		sb.append("\nlistener: ");
		sb.append(listener);
		Log.APICalled("void Kakao.postStory()", sb.toString());
		Log.d(TAG, sb.toString());

		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result result = new Result(
					196610,
					"Activity is null");
			StringBuffer sb_cb = new StringBuffer();
			sb_cb.append(result);
			Log.d(TAG, "postStory_callback " + sb_cb.toString());
			Log.APICallback("void Kakao.postStory()", sb_cb.toString());
			if (listener != null) {
				listener.onPost(result);
			}
			return;
		}
		
		// The caller's listener and the Activity are wrapped in KakaoPostStoryCallback, and the
		// wrapper is passed to KakaoImpl.
		final PostStoryListener postStoryListener = new KakaoPostStoryCallback(listener, activity);
		
		KakaoImpl kakao = KakaoImpl.getInstance();
		// This is the only request that hands KakaoImpl the Activity itself rather than its
		// application Context.
		kakao.postStory(activity, image, message, executeUrl, postStoryListener);
	}
	
	/**
	 * Runs synchronously and needs no session Activity. It reads the execute URL from KakaoImpl
	 * and logs it as the return value.
	 */
	public static String getExecuteUrl() {
		String methodName = "String Kakao.getExecuteUrl()";
		Log.APICalled(methodName, null);
		
		String executeUrl = KakaoImpl.getInstance().getExecuteUrl();
		String retStr = "executeUrl : " + executeUrl;
		Log.d(TAG, retStr);
		Log.APIReturn(methodName, retStr);
		return executeUrl;
	}
	
	public interface UnregisterListener extends ResponseListener {
		void onUnregister(Result result);
	}
	
	/**
	 * Unregisters through KakaoImpl. If no session Activity is stored, the listener gets the
	 * Activity-is-null result immediately.
	 */
	public static void unregister(UnregisterListener listener) {
		StringBuffer sb = new StringBuffer();
		sb.append("Parameters");
		sb.append("\nlistener : ");
		sb.append(listener);
		Log.APICalled("void Kakao.unregister()", sb.toString());
		Log.d(TAG, sb.toString());
		
		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result result = new Result(
					196610,
					"Activity is null");
			StringBuffer sb_cb = new StringBuffer();
			sb_cb.append(result);
			Log.d(TAG, "unregister_callback " + sb_cb.toString());
			Log.APICallback("void Kakao.unregister()", sb_cb.toString());
			if (listener != null) {
				listener.onUnregister(result);
			}
			return;
		}
		
		// The caller's listener and the Activity are wrapped in KakaoUnregisterCallback before
		// being handed to KakaoImpl along with the application Context.
		final UnregisterListener unregisterListener = new KakaoUnregisterCallback(listener, activity);
		
		KakaoImpl kakao = KakaoImpl.getInstance();
		kakao.unregister(activity.getApplicationContext(), unregisterListener);
	}
	
	/**
	 * Holds one user's profile. It can be built empty, as the failure path does, or filled from a
	 * JSON object.
	 */
	public static class KakaoProfile {

	    /**
	     * The JSON constructor never sets this field; only setPlayerID fills it, so it starts
	     * null.
	     */
	    private String playerID;
	    private String kakaoID;
	    private String nickname;
	    private String profileImageURL;
	    private String hashedUserKey;
	    /**
	     * These defaults match the fallbacks used by the JSON constructor, so an empty profile and
	     * a profile from JSON lacking these keys agree.
	     */
	    private boolean messageBlocked = false;
	    private boolean supportedDevice = true;

	    public KakaoProfile(){
	    };

	    /**
	     * Missing keys do not throw. optString yields an empty string, and the booleans fall back
	     * to false and true. A null json throws a NullPointerException at the log line.
	     */
	    public KakaoProfile(JSONObject json){
	        Log.v(TAG, "json = " + json.toString());
	        // The numeric user_id is stored as decimal text, for example 12345 becomes "12345". A
	        // missing key gives 0, so kakaoID becomes "0".
	        kakaoID = Long.toString(json.optLong("user_id"));
	        nickname = json.optString("nickname");
	        profileImageURL = json.optString("profile_image_url");
	        hashedUserKey = json.optString("hashed_talk_user_id");
	        messageBlocked = json.optBoolean("message_blocked", false);
	        supportedDevice = json.optBoolean("supported_device", true);
	    }

	    public void setPlayerID(String newPlayerID) {
	        playerID = newPlayerID;
	    }
	    
	    public String getPlayerID() {
	        return playerID;
	    }

	    public void setKakaoID(String newKakaoID) {
	        kakaoID = newKakaoID;
	    }
	    
	    public String getKakaoID() {
	        return kakaoID;
	    }

	    public String getNickname() {
	        return nickname;
	    }

	    public String getProfileImageURL() {
	        return profileImageURL;
	    }

	    public String getHashedUserKey() {
	        return hashedUserKey;
	    }

	    public boolean getMessageBlocked() {
	        return messageBlocked;
	    }

	    public boolean getSupportedDevice() {
	        return supportedDevice;
	    }

	    /**
	     * Both booleans print as literal true or false. A null string field, such as an unset
	     * playerID, prints as null.
	     */
	    @Override
	    public String toString() {
	        StringBuffer sb = new StringBuffer();
	        sb.append("KakaoProfile{playerID=");
	        sb.append(playerID);
	        sb.append(",kakaoUserID=");
	        sb.append(kakaoID);
	        sb.append(",nickname=");
	        sb.append(nickname);
	        sb.append(",profileImageUrl=");
	        sb.append(profileImageURL);
	        sb.append(",hashedUserKey=");
	        sb.append(hashedUserKey);
	        sb.append(",messageBlocked=");
	        sb.append(messageBlocked ? "true" : "false");
	        sb.append(",supportedDevice=");
	        sb.append(supportedDevice ? "true" : "false");
	        sb.append("}");
	        return sb.toString();
	    }
	}

	/**
	 * Describes one invitation campaign. Start and end times and both rewards are kept as the raw
	 * JSON strings, without parsing.
	 */
	public static class InvitationEvent {

		private String eventID;
		private int    maxSenderRewardCount;
		private String startsAt;
		private String endsAt;
		private String senderReward;
		private String receiverReward;

		public InvitationEvent() {
			super();
		}
		
		/**
		 * Each string field falls back to an empty string when its key is missing. A null json
		 * throws at the log call.
		 */
		public InvitationEvent(JSONObject json){
			Log.v(TAG, "json = " + json.toString());
			eventID            = json.optString("id");
			// A missing max_sender_rewards_count reads as 0.
			maxSenderRewardCount = json.optInt("max_sender_rewards_count", 0);
			startsAt           = json.optString("starts_at");
			endsAt             = json.optString("ends_at");
			senderReward       = json.optString("sender_reward");
			receiverReward     = json.optString("receiver_reward");
		}

		public void setEventID(String newEventID) {
			eventID = newEventID;
		}
		
		public String getEventID() {
			return eventID;
		}

		public void setMaxSenderRewardCount(int newMaxSenderRewardCount) {
			maxSenderRewardCount = newMaxSenderRewardCount;
		}

		public int getMaxSenderRewardCount() {
			return maxSenderRewardCount;
		}

		public void setStartsAt(String newStartsAt) {
			startsAt = newStartsAt;
		}

		public String getStartsAt() {
			return startsAt;
		}

		public void setEndsAt(String newEndsAt) {
			endsAt = newEndsAt;
		}

		public String getEndsAt() {
			return endsAt;
		}

		public void setSenderReward(String newSenderReward) {
			senderReward = newSenderReward;
		}

		public String getSenderReward() {
			return senderReward;
		}

		public void setReceiverReward(String newReceiverReward) {
			receiverReward = newReceiverReward;
		}

		public String getReceiverReward() {
			return receiverReward;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{eventID=");
			sb.append(eventID);
			sb.append(",maxSenderRewardCount=");
			sb.append(maxSenderRewardCount);
			sb.append(",startsAt=");
			sb.append(startsAt);
			sb.append(",endsAt=");
			sb.append(endsAt);
			sb.append(",senderReward=");
			sb.append(senderReward);
			sb.append(",receiverReward=");
			sb.append(receiverReward);
			sb.append("}");
			return sb.toString();
		}
	}

	public interface RequestInvitationEventListListener extends ResponseListener {
		void onReceived(Result result, Kakao.InvitationSender sender, List<Kakao.InvitationEvent> events);
	}

	/**
	 * Holds the invitation URL and receiver count returned alongside a list of invitation events.
	 */
	public static class InvitationSender {

		private String invitationURL;
		private int totalReceiversCount;

		public InvitationSender(){
			super();
		}

		/**
		 * A missing invitation_url becomes an empty string, and a missing total_receivers_count
		 * becomes 0.
		 */
		public InvitationSender(JSONObject json){
			Log.v(TAG, "json = " + json.toString());
			invitationURL = json.optString("invitation_url");
			totalReceiversCount = json.optInt("total_receivers_count", 0);
		}

		public void setInvitationURL(String newInvitationURL) {
			invitationURL = newInvitationURL;
		}

		public String getInvitationURL() {
			return invitationURL;
		}

		public void setTotalReceiversCount(int newTotalReceiversCount) {
			totalReceiversCount = newTotalReceiversCount;
		}

		public int getTotalReceiversCount() {
			return totalReceiversCount;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{invitationURL=");
			sb.append(invitationURL);
			sb.append(",totalReceiversCount=");
			sb.append(totalReceiversCount);
			sb.append("}");

			return sb.toString();
		}
	}

	public interface RequestInviterListener extends ResponseListener {
		void onReceived(Result result, Kakao.Inviter inviter);
	}

	/**
	 * Describes the user who sent an invitation, together with the event that invitation belongs
	 * to.
	 */
	public static class Inviter {

		private String eventID;
		private String receiverReward;
		private String invitationURL;
		private String kakaoID;
		private String nickname;
		private String profileImageURL;
		private int totalReceiversCount;

		public Inviter(){
			super();
		}

		public Inviter(JSONObject json){
			Log.d(TAG, "json = " + json.toString());
			// eventID and receiverReward come from the nested invitation_event object. If that
			// object is absent or not a JSON object, both stay null, whereas the other fields
			// become empty strings or 0.
			JSONObject event = json.optJSONObject("invitation_event");
			if (event != null){
				eventID 	   = event.optString("id");
				receiverReward = event.optString("receiver_reward");
			}

			invitationURL 	   = json.optString("invitation_url");
			// As in KakaoProfile, a missing user_id ends up as the string "0".
			kakaoID			   = Long.toString(json.optLong("user_id"));
			nickname		   = json.optString("nickname");
			profileImageURL	   = json.optString("profile_image_url");
			totalReceiversCount= json.optInt("total_receivers_count", 0);
		}

		public void setEventID(String newEventID) {
			eventID = newEventID;
		}

		public String getEventID() {
			return eventID;
		}

		public void setReceiverReward(String newReceiverReward) {
			receiverReward = newReceiverReward;
		}

		public String getReceiverReward() {
			return receiverReward;
		}

		public void setInvitationURL(String newInvitationURL) {
			invitationURL = newInvitationURL;
		}

		public String getInvitationURL() {
			return invitationURL;
		}

		public void setKakaoID(String newKakaoId) {
			kakaoID = newKakaoId;
		}

		public String getKakaoID() {
			return kakaoID;
		}

		public void setNickname(String newNickname) {
			nickname = newNickname;
		}

		public String getNickname() {
			return nickname;
		}

		public void setProfileImageURL(String newProfileImageURL) {
			profileImageURL = newProfileImageURL;
		}

		public String getProfileImageURL() {
			return profileImageURL;
		}

		public void setTotalReceiversCount(int newtotalReceiversCount) {
			totalReceiversCount = newtotalReceiversCount;
		}

		public int getTotalReceiversCount() {
			return totalReceiversCount;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{kakaoUserID=");
			sb.append(kakaoID);
			sb.append(",nickname=");
			sb.append(nickname);
			sb.append(",profileImageUrl=");
			sb.append(profileImageURL);
			sb.append(",eventID=");
			sb.append(eventID);
			sb.append(",receiverReward=");
			sb.append(receiverReward);
			sb.append(",invitationURL=");
			sb.append(invitationURL);
			sb.append(",totalReceiversCount=");
			sb.append(totalReceiversCount);
			sb.append("}");

			return sb.toString();
		}
	}

	public interface RequestAcceptedInviteesListener extends ResponseListener {
		void onReceived(Result result, List<Kakao.Invitee> invitees);
	}

	/**
	 * Describes one user who accepted an invitation, including the reward states for sender and
	 * receiver.
	 */
	public static class Invitee {

		private String kakaoID;
		private String nickname;
		private String profileImageURL;
		private String senderRewardState;
		private String receiverRewardState;
		private String senderReward;
		private String createAt;

		public Invitee(){
			super();
		}

		/**
		 * Every text field falls back to an empty string when its key is missing. A missing
		 * user_id becomes "0".
		 */
		public Invitee(JSONObject json){
			Log.d(TAG, "json = " + json.toString());
			kakaoID             = Long.toString(json.optLong("user_id")); 
			nickname            = json.optString("nickname");
			profileImageURL     = json.optString("profile_image_url");
			senderRewardState   = json.optString("sender_reward_state");
			receiverRewardState = json.optString("receiver_reward_state");
			senderReward        = json.optString("sender_reward");
			// The created_at value is kept as its raw string, without parsing.
			createAt            = json.optString("created_at");
		}

		public void setKakaoID(String newKakaoId) {
			kakaoID = newKakaoId;
		}

		public String getKakaoID() {
			return kakaoID;
		}

		public void setNickname(String newNickname) {
			nickname = newNickname;
		}

		public String getNickname() {
			return nickname;
		}

		public void setProfileImageURL(String newProfileImageURL) {
			profileImageURL = newProfileImageURL;
		}

		public String getProfileImageURL() {
			return profileImageURL;
		}

		public void setSenderRewardState(String newSenderRewardState) {
			senderRewardState = newSenderRewardState;
		}

		public String getSenderRewardState() {
			return senderRewardState;
		}

		public void setReceiverRewardState(String newReceiverRewardState) {
			receiverRewardState = newReceiverRewardState;
		}

		public String getReceiverRewardState() {
			return receiverRewardState;
		}

		public void setSenderReward(String newSenderReward) {
			senderReward = newSenderReward;
		}

		public String getSenderReward() {
			return senderReward;
		}

		public void setCreateAt(String newCreateAt) {
			createAt = newCreateAt;
		}

		public String getCreateAt() {
			return createAt;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{kakaoUserID=");
			sb.append(kakaoID);
			sb.append(",nickname=");
			sb.append(nickname);
			sb.append(",profileImageURL=");
			sb.append(profileImageURL);
			sb.append(",senderRewardState=");
			sb.append(senderRewardState);
			sb.append(",receiverRewardState=");
			sb.append(receiverRewardState);
			sb.append(",senderReward=");
			sb.append(senderReward);
			sb.append(",createAt=");
			sb.append(createAt);
			sb.append("}");

			return sb.toString();
		}
	}

	/**
	 * Returns the com.kakao.api.Kakao instance that KakaoImpl holds. It is fully qualified because
	 * this class has the same simple name.
	 */
	public static com.kakao.api.Kakao getKakao() {
		return KakaoImpl.getKakao();
	}
}
