/*
 * Fetches the current player's WeChat profile and WeChat friend lists, and holds each person's
 * data in WeChatProfile objects filled from MSDK PersonInfo. Each request gets its activity from
 * the SessionImpl singleton. If the activity is missing, it logs an error and calls the listener
 * at once, on the caller's thread, with code 196610 and empty data. Otherwise it hands MSDKImpl a
 * wrapper listener that logs the result and delivers it on the UI thread through that activity. A
 * session activity has to be in place before these calls can reach MSDKImpl.
 */
package net.zalvovan;

import android.app.Activity;

import com.tencent.msdk.remote.api.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.impl.MSDKImpl;
import net.zalvovan.impl.SessionImpl;

/***
 * This class handles WeChat service for Zalvovan.
 */
public class WeChat {

    /**
     * Tag for every log line written here, including those from WeChatProfile.parse.
     */
    final static String TAG = WeChat.class.getSimpleName();

    /***
     * This interface is used for requestMyProfile method.
     */
    public interface RequestMyProfileListener {
        /**
         * This method is called when the requestMyProfile method completes.
         */
        void onReceived(Result result, WeChatProfile profile);
    }

    /***
     * This interface is used for requestFriends method.
     */
    public interface RequestFriendsListener {
        /**
         * This method is called when the requestFriends method completes.
         */
        void onReceived(Result result, List<WeChatProfile> appBuddyList, List<WeChatProfile> buddyList);
    }

    /**
     * <b>Request WeChat profile of the user playing a game/<b><br/>
     * <br/>
     * For details about WeChatProfile, see {@link WeChatProfile}.<br/>
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        // Captured by the wrapper listener so that the call log and its callback log use the same
        // API name.
        String api_name = "void WeChat.requestMyProfile()";
        String call_param = "Parameters" + "\n" +
                "listener : " + listener;
        Log.APICalled(api_name, call_param);
        Log.d(TAG, call_param);


        // This activity is captured for later UI-thread delivery, so the reference read now is the
        // one used when the result comes back.
        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();

        // Without an activity the request stops here and reports failure instead of calling
        // MSDKImpl.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // Error code 196610 is paired with an empty WeChatProfile whose strings are null,
            // distance is 0.0, isFriend is false and timestamp is 0.
            Result result = new Result(196610, "Activity is null");
            WeChatProfile profile = new WeChatProfile();

            String callback_param = result +
                    "\n" +
                    "profile : " + profile;
            Log.d(TAG, "requestMyProfile_callback " + callback_param);
            Log.APICallback(api_name, callback_param);
            // The listener may be null. Here it is called directly on the current thread; only the
            // success path switches to the UI thread.
            if(listener != null) {
                listener.onReceived(result, profile);
            }
        } else {

            // Wrapper passed to MSDKImpl: it logs the result and then forwards it to the caller's
            // listener.
            RequestMyProfileListener impl_listener = new RequestMyProfileListener() {

                @Override
                public void onReceived(Result result, WeChatProfile profile) {
                    String callback_param = result +
                            "\n" +
                            "profile : " + profile;
                    Log.d(TAG, "requestMyProfile_callback " + callback_param);
                    Log.APICallback(api_name, callback_param);
                    if (listener != null) {
                        // Final locals let the anonymous Runnable capture values that are not
                        // final parameters.
                        final Result r = result;
                        final WeChatProfile p = profile;

                        // If this already runs on the UI thread, runOnUiThread executes at once;
                        // otherwise it posts the Runnable to the UI thread's queue.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(r, p);
                            }
                        });
                    }
                }
            };

            // Returns right away; the profile arrives later through impl_listener.
            MSDKImpl.getInstance().requestMyWeChatProfile(impl_listener);
        }
    }

    /**
     * <b>Request friend lists of the user playing a game/<b><br/>
     * <br/>
     * For details about WeChatProfile, see {@link WeChatProfile}.<br/>
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        String api_name = "void WeChat.requestFriends()";
        String call_param = "Parameters" + "\n" +
                "listener : " + listener;
        Log.APICalled(api_name, call_param);
        Log.d(TAG, call_param);

        SessionImpl session = SessionImpl.getInstance();
        final Activity activity = session.getActivity();

        // Missing activity: the same error code and log steps as requestMyProfile, with no
        // MSDKImpl request.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            List<WeChatProfile> appBuddyList = new ArrayList<WeChatProfile>();
            List<WeChatProfile> buddyList = new ArrayList<WeChatProfile>();

            String callback_param = result +
                    "\n" +
                    "appBuddyList : " + appBuddyList +
                    "\n" +
                    "buddyList : " + buddyList;
            Log.d(TAG, "requestFriends_callback " + callback_param);
            Log.APICallback(api_name, callback_param);
            if(listener != null) {
                // New empty lists are passed rather than null, so the caller's listener can always
                // iterate both.
                listener.onReceived(result, new ArrayList<WeChatProfile>(), new ArrayList<WeChatProfile>());
            }
        } else {

            // Passes the result and both lists through unchanged: the first list is named for app
            // buddies and the second for all buddies.
            RequestFriendsListener impl_listener = new RequestFriendsListener() {

                @Override
                public void onReceived(Result result, List<WeChatProfile> appBuddyList, List<WeChatProfile> buddyList) {
                    String callback_param = result +
                            "\n" +
                            "appBuddyList : " + appBuddyList +
                            "\n" +
                            "buddyList : " + buddyList;
                    Log.d(TAG, "requestMyProfile_callback " + callback_param);
                    Log.APICallback(api_name, callback_param);
                    if(listener != null) {
                        // Captured so the Runnable can hand the same list objects to the caller's
                        // listener.
                        final List<WeChatProfile> a = appBuddyList;
                        final List<WeChatProfile> b = buddyList;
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
            // The friend lists arrive asynchronously through impl_listener.
            MSDKImpl.getInstance().requestWeChatFriends(impl_listener);
        }
    }

    /**
     This class handles WeChat service data for Zalvovan.
     */
    public static class WeChatProfile {
        /**
         * Only setPlayerID assigns this field; parse leaves it untouched.
         */
        private String playerID;
        private String weChatID;
        private String nickname;
        private String profileImageURL;
        private String profileThumbnailImageURL;
        private String province;
        private String gender;
        private String city;
        private String gpsCity;
        /**
         * Stays 0.0f until parse or setDistance assigns it.
         */
        private float distance;
        private boolean isFriend;
        private long timestamp;

        private String lang;
        private String country;

        /**
         * A non-null personInfo overwrites every field except playerID, with openId stored as
         * weChatID and pictureLarge and pictureSmall as the two image URLs. A null personInfo is
         * logged and changes nothing.
         */
        public void parse(PersonInfo personInfo) {
            Log.v(TAG, "personInfo = "+personInfo);
            if(personInfo != null) {
                weChatID = personInfo.openId;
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
         * Sets the one field that parse does not fill.
         */
        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }
        public String getPlayerID() {
            return this.playerID;
        }

        /**
         * Overrides the ID that parse copies from openId.
         */
        public void setWeChatID(String weChatID) {
            this.weChatID = weChatID;
        }
        public String getWeChatID() {
            return this.weChatID;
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
         * Used by the callback logs to print the whole profile; unset strings appear as "null" and
         * the label reads WeChatID even though the field is weChatID.
         */
        @Override
        public String toString() {
            return "WeChatProfile" +
                    "{" +
                    "playerID=" + playerID +
                    "," +
                    "WeChatID=" + weChatID +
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
