/*
 * Fetches the current player's QQ profile and QQ friend lists, and holds each person's data in
 * QQProfile objects filled from MSDK PersonInfo. Each request first reads the activity stored in
 * the SessionImpl singleton. If there is none, it logs an error and calls the caller's listener at
 * once, on the calling thread, with result code 196610 and empty data. Otherwise it wraps the
 * listener in one that logs the result and posts delivery to the UI thread, then passes that
 * wrapper to MSDKImpl. A session activity must therefore be registered before either request is
 * made.
 */
package net.zalvovan;

import android.app.Activity;

import com.tencent.msdk.remote.api.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.impl.MSDKImpl;
import net.zalvovan.impl.SessionImpl;

/***
 * This class handles QQ service for Zalvovan.
 */
public class QQ {

    /**
     * Log tag shared by both request methods and by QQProfile.parse.
     */
    final static String TAG = QQ.class.getSimpleName();

    /***
     * This interface is used for requestMyProfile method.
     */
    public interface RequestMyProfileListener {
        /**
         * This method is called when the requestMyProfile method completes.
         */
        public void onReceived(Result result, QQProfile profile);
    }

    /***
     * This interface is used for requestFriends method.
     */
    public interface RequestFriendsListener {
        /**
         * This method is called when the requestFriends method completes.
         */
        public void onReceived(Result result, List<QQProfile> appBuddyList, List<QQProfile> buddyList);
    }

    /**
     * <b>Request QQ profile of the user playing a game/<b><br/>
     * <br/>
     * For details about QQProfile, see {@link QQProfile}.<br/>
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        // The anonymous wrapper below also captures this label, so the call entry and its callback
        // entry carry the same API name.
        String api_name = "void QQ.requestMyProfile()";
        String call_param = "Parameters" + "\n" +
                "listener : " + listener;
        Log.APICalled(api_name, call_param);
        Log.d(TAG, call_param);


        // The activity is read once, and the wrapper keeps this same reference, so later delivery
        // posts to the activity that was current when the request was made.
        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();

        // No activity means no session, so MSDKImpl is never called and the listener gets an error
        // result instead.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // Fixed error code 196610 with a text message; the profile sent with it is a new,
            // empty QQProfile whose fields are all null, 0 or false.
            Result result = new Result(196610, "Activity is null");
            QQProfile profile = new QQProfile();

            String callback_param = result +
                    "\n" +
                    "profile : " + profile;
            Log.d(TAG, "requestMyProfile_callback " + callback_param);
            Log.APICallback(api_name, callback_param);
            // A null listener is allowed; the error is still logged. In this branch delivery is
            // synchronous on the caller's thread, not posted to the UI thread.
            if(listener != null) {
                listener.onReceived(result, profile);
            }
        } else {

            // Wrapper given to MSDKImpl: it logs whatever MSDKImpl reports, then forwards it to
            // the caller's listener.
            RequestMyProfileListener impl_listener = new RequestMyProfileListener() {

                @Override
                public void onReceived(Result result, QQProfile profile) {
                    String callback_param = result +
                            "\n" +
                            "profile : " + profile;
                    Log.d(TAG, "requestMyProfile_callback " + callback_param);
                    Log.APICallback(api_name, callback_param);
                    if (listener != null) {
                        // Copies the parameters into final locals so the Runnable below can
                        // capture them.
                        final Result r = result;
                        final QQProfile p = profile;

                        // runOnUiThread runs the Runnable at once if this is already the UI
                        // thread; otherwise it queues it, so the caller's listener always runs on
                        // the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(r, p);
                            }
                        });
                    }
                }
            };

            // The result arrives later through impl_listener; this method returns without waiting
            // for it.
            MSDKImpl.getInstance().requestMyQQProfile(impl_listener);
        }
    }

    /**
     * <b>Request friend lists of the user playing a game/<b><br/>
     * <br/>
     * For details about QQProfile, see {@link QQProfile}.<br/>
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        String api_name = "void QQ.requestFriends()";
        String call_param = "Parameters" + "\n" +
                "listener : " + listener;
        Log.APICalled(api_name, call_param);
        Log.d(TAG, call_param);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();

        // Same failure path as requestMyProfile: error code 196610, logged, and no MSDKImpl call.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            List<QQProfile> appBuddyList = new ArrayList<QQProfile>();
            List<QQProfile> buddyList = new ArrayList<QQProfile>();

            String callback_param = result +
                    "\n" +
                    "appBuddyList : " + appBuddyList +
                    "\n" +
                    "buddyList : " + buddyList;
            Log.d(TAG, "requestFriends_callback " + callback_param);
            Log.APICallback(api_name, callback_param);
            if(listener != null) {
                // The listener receives two new empty lists, not null, so callers can iterate them
                // without a null check.
                listener.onReceived(result, new ArrayList<QQProfile>(), new ArrayList<QQProfile>());
            }
        } else {

            // Forwards the result and both lists unchanged; the first list is named for app
            // buddies and the second for all buddies.
            RequestFriendsListener impl_listener = new RequestFriendsListener() {

                @Override
                public void onReceived(Result result, List<QQProfile> appBuddyList, List<QQProfile> buddyList) {
                    String callback_param = result +
                            "\n" +
                            "appBuddyList : " + appBuddyList +
                            "\n" +
                            "buddyList : " + buddyList;
                    Log.d(TAG, "requestMyProfile_callback " + callback_param);
                    Log.APICallback(api_name, callback_param);
                    if(listener != null) {
                        // Final copies let the Runnable capture the lists and the result.
                        final List<QQProfile> a = appBuddyList;
                        final List<QQProfile> b = buddyList;
                        final Result r = result;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(r, a, b);
                            }
                        });
                    }
                }
            };
            // Like the profile request, this one completes asynchronously through impl_listener.
            MSDKImpl.getInstance().requestQQFriends(impl_listener);
        }
    }

    /**
     This class handles QQ service data for Zalvovan.
     */
    public static class QQProfile {
        /**
         * parse never sets this field; it changes only through setPlayerID.
         */
        private String playerID;
        private String QQID;
        private String nickname;
        private String profileImageURL;
        private String profileThumbnailImageURL;
        private String province;
        private String gender;
        private String city;
        private String gpsCity;
        /**
         * Defaults to 0.0f until parse or setDistance assigns it.
         */
        private float distance;
        private boolean isFriend;
        private long timestamp;

        private String lang;
        private String country;

        /**
         * Copies every PersonInfo field except playerID, mapping openId to QQID, pictureLarge to
         * the full image URL and pictureSmall to the thumbnail URL. A null personInfo is only
         * logged and leaves the profile unchanged.
         */
        public void parse(PersonInfo personInfo) {
            Log.v(TAG, "personInfo = "+personInfo);
            if(personInfo != null) {
                QQID = personInfo.openId;
                nickname = personInfo.nickName;
                profileImageURL = personInfo.pictureLarge;
                profileThumbnailImageURL = personInfo.pictureSmall;
                province = personInfo.province;
                gender = personInfo.gender;
                city = personInfo.city;
                gpsCity = personInfo.gpsCity;
                distance = personInfo.distance;
                isFriend = personInfo.isFriend;
                timestamp = personInfo.timestamp;
                lang = personInfo.lang;
                country = personInfo.country;
            }
        }

        public String getProvince() {
            return this.province;
        }

        public String getGender() {
            return this.gender;
        }

        public String getCity() {
            return this.city;
        }

        public String getGpsCity() {
            return this.gpsCity;
        }

        public float getDistance() {
            return this.distance;
        }

        public boolean isFriend() {
            return this.isFriend;
        }

        public long getTimestamp() {
            return this.timestamp;
        }

        public String getLang() {
            return this.lang;
        }

        public String getCountry() {
            return this.country;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setGpsCity(String gpsCity) {
            this.gpsCity = gpsCity;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        /**
         * Sets the flag that isFriend() returns.
         */
        public void setFriend(boolean isFriend) {
            this.isFriend = isFriend;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setCountry(String country) {
            this.country = country;
        }


        /**
         * Lets code outside parse attach a player ID.
         */
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }
        public String getPlayerID() {
            return this.playerID;
        }

        public void setQQID(String QQID) {
            this.QQID = QQID;
        }
        public String getQQID() {
            return this.QQID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
        public String getNickname() {
            return this.nickname;
        }


        public void setProfileImageURL(String imageURL) {
            this.profileImageURL = imageURL;
        }
        public String getProfileImageURL() {
            return this.profileImageURL;
        }

        public void setProfileThumbnailImageURL(String imageURL) {
            this.profileThumbnailImageURL = imageURL;
        }
        public String getProfileThumbnailImageURL() {
            return this.profileThumbnailImageURL;
        }

        /**
         * Builds the text used in the callback logs; fields that were never set print as "null",
         * so an empty profile shows playerID=null, distance=0.0, isFriend=false, timestamp=0.
         */
        @Override
        public String toString() {
            return "QQProfile" +
                    "{" +
                    "playerID=" + playerID +
                    "," +
                    "QQID=" + QQID +
                    "," +
                    "nickname=" + nickname +
                    "," +
                    "profileImageURL=" + profileImageURL +
                    "," +
                    "profileThumbnailImageURL=" + profileThumbnailImageURL +
                    "," +
                    "province=" + province +
                    "," +
                    "gender=" + gender +
                    "," +
                    "city=" + city +
                    "," +
                    "gpsCity=" + gpsCity +
                    "," +
                    "distance=" + distance +
                    "," +
                    "isFriend=" + isFriend +
                    "," +
                    "timestamp=" + timestamp +
                    "," +
                    "lang=" + lang +
                    "," +
                    "country=" + country +
                    "}";
        }
    }
}
