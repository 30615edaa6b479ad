/*
 * Static entry point to Google Plus features that logs each call and hands the real work to the
 * GooglePlusImpl singleton. The two request methods first read the current Activity from the
 * SessionImpl singleton. If there is none, they answer the listener at once with Result 196610 and
 * empty data. Otherwise they wrap the caller's listener so the impl's answer is logged and then
 * re-posted to the UI thread through that Activity. The two getters log and return what the impl
 * holds, and GooglePlusProfile is the data object passed back to listeners.
 */
package net.zalvovan;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.impl.GooglePlusImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * Google Plus를 관리하는 클래스 입니다.
 */
public abstract class GooglePlus {

	private static final String TAG = "GooglePlus";

	public static boolean IS_INCLUDE_DRIVE_API = false;

	public static boolean ADD_PLUS_SCOPE = false;

	/**
	 * Logs the flag's value before and after the assignment; because ADD_PLUS_SCOPE is public,
	 * writing the field directly skips this logging.
	 */
	public static void setAddPlusScope(boolean addScope) {
		android.util.Log.i(TAG, "GooglePlus.addPlusScope(" + addScope + ")");
		android.util.Log.i(TAG, "addPlusScope(before) " + ADD_PLUS_SCOPE );
		ADD_PLUS_SCOPE = addScope;
		android.util.Log.i(TAG, "addPlusScope(after) " + ADD_PLUS_SCOPE );
	}

	public static boolean getAddPlusScope() {
		return ADD_PLUS_SCOPE;
	}

	/**
	 * 플레이어의 프로필정보를 반환한다.
	 * 
	 * @param listener 플레이어의 프로필정보를 반환하는 콜백입니다.
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		
		// The same parameter string feeds both the API-call log and the debug log; the unqualified
		// Log here is a different class from the fully qualified android.util.Log used in
		// setAddPlusScope.
		String log = "Parameters" + "\nlistener : " + listener;
		Log.APICalled("void GooglePlus.requestMyProfile()", log);
		Log.d(TAG, log);
		
		SessionImpl session = SessionImpl.getInstance();
		
		final Activity activity = session.getActivity();
		// With no Activity there is nothing to post to the UI thread, so the listener runs
		// synchronously on the caller's thread, before requestMyProfile returns.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			
			Result retResult = new Result(196610, "Activity is null");
			GooglePlusProfile profile = new GooglePlusProfile();
			
			log = retResult + "\nprofile : " + profile;
			Log.d(TAG, "requestMyProfile_callback " + log);
			Log.APICallback("void GooglePlus.requestMyProfile()", log);

			if (listener != null) {
				listener.onReceived(retResult, new GooglePlusProfile());
			}
			return;
		}
		
		// Wrapper handed to the impl. It logs the result on whatever thread the impl calls back
		// on, then re-posts the delivery to the UI thread via the captured Activity. With a null
		// listener the request still runs and is only logged.
		final RequestMyProfileListener requestMyProfile = new RequestMyProfileListener() {
			@Override
			public void onReceived(final Result result, final GooglePlusProfile profile) {
				
				String log = result + "\nprofile : " + profile;
				Log.d(TAG, "requestMyProfile_callback " + log);
				Log.APICallback("void GooglePlus.requestMyProfile()", log);

				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(result, profile);
						}
					});
				}
			}
		};
		
		GooglePlusImpl impl = GooglePlusImpl.getInstance();
		// The impl gets the application context, while the Activity captured above is used only to
		// reach the UI thread.
		impl.requestMyProfile(activity.getApplicationContext(), requestMyProfile);
	}
	
	/**
	 * Google Plus 친구 목록을 반환한다.
	 * 
	 * @param listener Google Plus 친구 목록을 반환하는 콜백입니다.
	 */
	public static void requestFriends(final RequestFriendsListener listener) {
		
		String log = "Parameters" + "\nlistener : " + listener;
		Log.APICalled("void GooglePlus.requestFriends()", log);
		Log.d(TAG, log);

		SessionImpl session = SessionImpl.getInstance();
		
		final Activity activity = session.getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			
			Result retResult = new Result(196610, "Activity is null");
			// Both lists are new and empty, so a listener can iterate them without null checks on
			// this failure path.
			List<GooglePlusProfile> appBuddyList = new ArrayList<GooglePlusProfile>();
			List<GooglePlusProfile> buddyList = new ArrayList<GooglePlusProfile>();
			
			log = retResult + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
			Log.d(TAG, "requestFriends_callback " + log);
			Log.APICallback("void GooglePlus.requestFriends()", log);

			if (listener != null) {
				listener.onReceived(retResult, appBuddyList, buddyList);
			}
			return;
		}
		
		// Same pattern as requestMyProfile: log the impl's answer, then pass both lists unchanged
		// to the caller's listener on the UI thread.
		final RequestFriendsListener requestFriends = new RequestFriendsListener() {
			@Override
			public void onReceived(final Result result, final List<GooglePlusProfile> appBuddyList, final List<GooglePlusProfile> buddyList) {
				
				String log = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
				Log.d(TAG, "requestFriends_callback " + log);
				Log.APICallback("void GooglePlus.requestFriends()", log);

				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(result, appBuddyList, buddyList);
						}
					});
				}
			}
		};
		
		GooglePlusImpl impl = GooglePlusImpl.getInstance();
		impl.requestFriends(activity.getApplicationContext(), requestFriends);
	}
	
	/**
	 * GooglePlus 로그인 힌트 데이타를 가져온다.
	 * @return GooglePlus 로그인 힌트 데이타.
	 */
	public static Bundle getConnectionHint() {
				
		String log = "Bundle GooglePlus.getConnectionHint()";
		Log.APICalled(log, null);
		
		// Unlike the request methods, there is no session or Activity check here; whatever the
		// impl holds is logged and returned as is.
		GooglePlusImpl impl = GooglePlusImpl.getInstance();
		Bundle hint = impl.getConnectionHint();
		
		log = "connectionHint : " + hint;
		Log.d(TAG, log);
		Log.APIReturn("Bundle GooglePlus.getConnectionHint()", log);
		
		return hint;
	}
	
	/**
	 * GooglePlus API에 접근할 수 있는 GoogleApiClient 객체를 얻는다.
	 * @return GoogleApiClient 객체. GooglePlus API에 접근할 수 있다.
	 */
	public static GoogleApiClient getGoogleAPIClient() {
				
		String log = "GoogleApiClient GooglePlus.getGoogleAPIClient()";
		Log.APICalled(log, null);
		
		GooglePlusImpl impl = GooglePlusImpl.getInstance();
		GoogleApiClient googleApiClient = impl.getGooglePlusClient();
		
		// isConnected is logged only for a non-null client, so a null client is still returned to
		// the caller without any error.
		if (googleApiClient != null) {
			log = "googleApiClient.isConnected() : " + googleApiClient.isConnected();
			Log.v(TAG, log);
		}
		
		log = "googleApiClient : " + googleApiClient;
		Log.d(TAG, log);
		Log.APIReturn("GoogleApiClient GooglePlus.getGoogleAPIClient()", log);
		
		return googleApiClient;
	}
	
	/**
	 * Callback for requestMyProfile. It runs on the UI thread when an Activity exists, and on the
	 * caller's thread when the no-Activity error is reported.
	 */
	public interface RequestMyProfileListener {
		public abstract void onReceived(Result result, GooglePlusProfile profile);
	}

	/**
	 * Callback for requestFriends, with the same threading rule as RequestMyProfileListener; on
	 * the no-Activity path both lists are empty.
	 */
	public interface RequestFriendsListener {
		public abstract void onReceived(Result result,
				List<GooglePlusProfile> appBuddyList,
				List<GooglePlusProfile> buddyList);
	}
	
	/**
	 * Google Plus 프로필 정보를 관리하는 클래스입니다.
	 */
	public static class GooglePlusProfile {
		private String playerID;
		private String googlePlusID;
		private String nickname;
		private String profileImageURL;
		/**
		 * No member assigns gender after this initializer, so getGender returns OTHER for every
		 * instance.
		 */
		private Profile.Gender gender = Profile.Gender.OTHER;

		public GooglePlusProfile() {}
		
		/**
		 * Player.getPlayerId fills googlePlusID, not playerID; playerID stays null until
		 * setPlayerID is called.
		 */
		public GooglePlusProfile(Player player) {
			googlePlusID = player.getPlayerId();
			nickname = player.getDisplayName();
			profileImageURL = player.getIconImageUrl();
		}

		/**
		 * Zalvovan 플레이어 ID를 설정한다.
		 * @param playerID 플레이어 ID
		 */
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}

		/**
		 * Zalvovan 플레이어 ID를 반환한다
		 * @return Zalvovan 플레이어 ID.
		 */
		public String getPlayerID() {
			return playerID;
		}

		/**
		 * Google Plus ID를 설정한다.
		 * @param id Google Plus ID
		 */
		public void setGooglePlusID(String id) {
			this.googlePlusID = id;
		}

		/**
		 * Google Plus ID를 반환한다.
		 * @return Google Plus ID
		 */
		public String getGooglePlusID() {
			return googlePlusID;
		}

		/**
		 * Google Plus 닉네임를 설정한다.
		 * @param nickname Google Plus 닉네임
		 */
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		/**
		 * Google Plus 닉네임를 반환한다
		 * @return Google Plus 닉네임.
		 */
		public String getNickname() {
			return nickname;
		}

		/**
		 * Google Plus 프로필 이미지 URL을 설정한다.
		 * @param imageURL 프로필 이미지 URL
		 */
		public void setProfileImageURL(String imageURL) {
			this.profileImageURL = imageURL;
		}

		/**
		 * Google Plus 프로필 이미지 URL을 반환한다.
		 * @return Google Plus 프로필 이미지 URL
		 */
		public String getProfileImageURL() {
			return profileImageURL;
		}

		/**
		 * Google Plus 프로필 의 성별을 반환한다.
		 * @return Google Plus 프로필 의 성별
		 */
		public Profile.Gender getGender() {
			return gender;
		}

		@Override
		public String toString() {
			// The output omits gender. With the no-argument constructor it reads
			// GooglePlusProfile{playerID=null,googlePlusID=null,nickname=null,profileImageURL=null}.
			StringBuffer buffer = new StringBuffer();
			buffer.append("GooglePlusProfile{playerID=");
			buffer.append(playerID);
			buffer.append(",googlePlusID=");
			buffer.append(googlePlusID);
			buffer.append(",nickname=");
			buffer.append(nickname);
			buffer.append(",profileImageURL=");
			buffer.append(profileImageURL);
			buffer.append("}");
			return buffer.toString();
		}

	}
}
