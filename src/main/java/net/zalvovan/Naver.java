/*
 * Requests the current user's Naver profile and defines the profile value it returns.
 * requestMyProfile reads the activity from the SessionImpl singleton, which must have been set
 * through Session.createSession. With no activity it fails at once with an error result and an
 * empty profile. Otherwise it hands NaverImpl a logging wrapper that forwards the reply on the UI
 * thread. NaverProfile is filled either from an XML response or through its setters.
 */
package net.zalvovan;

import android.app.Activity;
import android.text.TextUtils;

import net.zalvovan.impl.NaverImpl;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.XMLParser;

public class Naver {
    private static final String TAG = "Naver";
    
    /**
     * Plain holder for profile fields; playerID is never read from XML and stays null until
     * setPlayerID is called.
     */
    public static class NaverProfile {

        private String resultCode;
        private String playerID;
        private String naverID;
        private String encryptID;
        private String email;
        private String nickname;
        private String profileImageURL;
        /**
         * Starts as OTHER so getGender and toString have a value when the XML is empty or fails to
         * parse.
         */
        private Profile.Gender gender = Profile.Gender.OTHER;

        public NaverProfile() { }

        /**
         * Parsing is best effort: an empty string or a parse exception leaves every string field
         * null and gender OTHER, and no exception reaches the caller.
         */
        public NaverProfile(String xmlString) {

            if (TextUtils.isEmpty(xmlString)) {
                Log.e(TAG, "xmlString is null or empty");
                return;
            }

			XMLParser parser = new XMLParser();
			XMLParser.Element root;
			try {
				root = parser.parse(xmlString);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Each field is read from the tag that search finds, and tag names differ from field
			// names, e.g. enc_id fills encryptID and profile_image fills profileImageURL.
			resultCode = root.search("resultcode").getValue();
			encryptID = root.search("enc_id").getValue();
			naverID = root.search("id").getValue();
			email = root.search("email").getValue();
			nickname = root.search("nickname").getValue();
			profileImageURL = root.search("profile_image").getValue();
			String genderStr = root.search("gender").getValue();
			gender = Profile.Gender.getGender(genderStr);
        }

        public String getResultCode() {
            return resultCode;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }
        public String getPlayerID() {
            return playerID;
        }

        public void setNaverID(String naverID) {
            this.naverID = naverID;
        }
        public String getNaverID() {
            return naverID;
        }

        public void setEncrytID(String encryptID) {
            this.encryptID = encryptID;
        }
        public String getEncryptID() {
            return encryptID;
        }

        public void setEmail(String email) {
            this.email = email;
        }
        public String getEmail() {
            return email;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

		public Profile.Gender getGender() {
			return gender;
		}

		/**
		 * resultCode is left out of this text even though the XML constructor sets it.
		 */
		@Override
		public String toString() {

			StringBuffer strBuff = new StringBuffer();
			strBuff.append("NaverProfile{");
			strBuff.append("playerID=");
			strBuff.append(playerID);
			strBuff.append(",naverID=");
			strBuff.append(naverID);
			strBuff.append(",encryptID=");
			strBuff.append(encryptID);
			strBuff.append(",email=");
			strBuff.append(email);
			strBuff.append(",nickname=");
			strBuff.append(nickname);
			strBuff.append(",profileImageURL=");
			strBuff.append(profileImageURL);
			strBuff.append(",gender=");
			strBuff.append(gender.getName());
			strBuff.append("}");

			return strBuff.toString();
		}
    };

	/**
	 * @brief Callback to receive the Naver profile
	 */
	public interface RequestMyProfileListener {
		void onReceived(Result result, NaverProfile profile);
	}


	/**
	 * @brief Requests the Naver profile of the current user.
	 *
	 * @param listener
	 */
	public static void requestMyProfile(RequestMyProfileListener listener) {
		String arg = "Parameters\nlistener : " + listener;
		Log.APICalled("void Naver.requestMyProfile()", arg);
        Log.d(TAG, arg);

		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		// Without an activity there is no UI thread to post to, so the failure is reported
		// straight away on the caller's thread.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			final Result result = new Result(196610, "Activity is null");
			NaverProfile profile = new NaverProfile();
			String callback = "" + result + "\n" + "profile: " + profile;
			Log.d(TAG, "requestMyProfile_callback " + callback);
			Log.APICallback("void Naver.requestMyProfile()", callback);
			if (listener != null) {
				// The listener receives a fresh empty profile, not the instance that was just
				// logged.
				listener.onReceived(result, new NaverProfile());
			}
		} else {
			final RequestMyProfileListener inlistener = listener;
			// Wraps the caller's listener so every reply is logged first and then handed over on
			// the activity's UI thread, whatever thread NaverImpl answers on.
			RequestMyProfileListener listener2 = new RequestMyProfileListener() {
				@Override
				public void onReceived(Result result, NaverProfile profile) {
					String callback = "" + result + "\n" + "profile: " + profile;
                    Log.d(TAG, "requestMyProfile_callback " + callback);
					Log.APICallback("void Naver.requestMyProfile()", callback);
					// A null caller listener still gets the logging; only the hand-off is skipped.
					if (inlistener != null) {
						// The parameters are not final, so final copies are made for the Runnable
						// to capture.
						final Result result2 = result;
						final NaverProfile profile2 = profile;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								inlistener.onReceived(result2, profile2);
							}
						});
					}
				}
			};

			NaverImpl naverImpl = NaverImpl.getInstance();
			naverImpl.requestMyProfile(listener2);
		}
	}
};
