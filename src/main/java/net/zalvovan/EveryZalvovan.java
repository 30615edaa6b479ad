package net.zalvovan;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.impl.EveryZalvovanImpl;
import net.zalvovan.impl.SessionImpl;

import org.json.JSONObject;

/**
 * EveryZalvovan 를 관리하는 클래스 입니다.
 */
public class EveryZalvovan {

    private static final String TAG = "EveryZalvovan";

    public interface RequestMyProfileListener {
        void onReceived(Result result, EveryZalvovanProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<EveryZalvovanProfile> appBuddyList, List<EveryZalvovanProfile> buddyList);
    }

    /**
     * 플레이어의 EveryZalvovan 프로필정보를 반환한다.
     *
     * @param listener 플레이어의 프로필정보를 반환하는 콜백입니다.
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        String log = "Parameters" + "\nlistener : " + listener;
        Log.APICalled("void EveryZalvovan.requestMyProfile()", log);
        Log.d(TAG, log);

        Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            EveryZalvovanProfile profile = new EveryZalvovanProfile();

            log = result + "\nprofile : " + profile;
            Log.d(TAG, "requestMyProfile_callback " + log);
            Log.APICallback("void EveryZalvovan.requestMyProfile()", log);

            if (listener != null) {
                listener.onReceived(result, profile);
            }
            return;
        }

        RequestMyProfileListener requestMyProfileListener = new RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, EveryZalvovanProfile profile) {
                String log = result + "\nprofile : " + profile;
                Log.d(TAG, "requestMyProfile_callback " + log);
                Log.APICallback("void EveryZalvovan.requestMyProfile()", log);

                if (listener != null) {
                    listener.onReceived(result, profile);
                }
            }
        };

        EveryZalvovanImpl.getInstance().requestMyProfile(activity.getApplicationContext(), requestMyProfileListener);
    }

    /**
     * EveryZalvovan 친구 목록을 반환한다.
     *
     * @param listener 게임을 하는 친구와 하지 않는 친구 목록을 반환하는 콜백입니다.
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        String log = "Parameters" + "\nlistener : " + listener;
        Log.APICalled("void EveryZalvovan.requestFriends()", log);
        Log.d(TAG, log);

        Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");

            Result result = new Result(196610, "Activity is null");
            List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();
            List<EveryZalvovanProfile> buddyList = new ArrayList<EveryZalvovanProfile>();

            log = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
            Log.d(TAG, "requestFriends_callback " + log);
            Log.APICallback("void EveryZalvovan.requestFriends()", log);

            if (listener != null) {
                listener.onReceived(result, appBuddyList, buddyList);
            }
            return;
        }

        RequestFriendsListener requestFriendsListener = new RequestFriendsListener() {
            @Override
            public void onReceived(Result result, List<EveryZalvovanProfile> appBuddyList, List<EveryZalvovanProfile> buddyList) {
                String log = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
                Log.d(TAG, "requestFriends_callback " + log);
                Log.APICallback("void EveryZalvovan.requestFriends()", log);

                if (listener != null) {
                    listener.onReceived(result, appBuddyList, buddyList);
                }
            }
        };

        EveryZalvovanImpl.getInstance().requestFriends(activity.getApplicationContext(), requestFriendsListener);
    }

    /**
     * EveryZalvovan 프로필 정보를 관리하는 클래스입니다.
     */
    public static class EveryZalvovanProfile {
        private String playerID;
        private String everyZalvovanID;
        private String nickname;
        private String profileImageURL;
        private String profileThumbnailImageURL;
        private String statusMessage;

        public EveryZalvovanProfile() {
        }

        public EveryZalvovanProfile(JSONObject json) {
            everyZalvovanID = json.optString("cn");
            nickname = json.optString("nickname");
            profileImageURL = json.optString("profileImageUrl");
            profileThumbnailImageURL = json.optString("profileThumbnailImageUrl");
            statusMessage = json.optString("statusMessage");
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getEveryZalvovanID() {
            return everyZalvovanID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getProfileThumbnailImageURL() {
            return profileThumbnailImageURL;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("EveryZalvovanProfile{playerID=");
            buffer.append(playerID);
            buffer.append(",everyZalvovanID=");
            buffer.append(everyZalvovanID);
            buffer.append(",nickname=");
            buffer.append(nickname);
            buffer.append(",profileImageURL=");
            buffer.append(profileImageURL);
            buffer.append(",profileThumbnailImageURL=");
            buffer.append(profileThumbnailImageURL);
            buffer.append(",statusMessage=");
            buffer.append(statusMessage);
            buffer.append("}");
            return buffer.toString();
        }
    }
}
