// Stand-in for Tencent MSDK's com.tencent.msdk.remote.api.PersonInfo:
// a QQ / WeChat user's profile as a relation query returns it.
package com.tencent.msdk.remote.api;

public class PersonInfo {
    public String openId;
    public String nickName;
    public String pictureLarge;
    public String pictureSmall;
    public String province;
    public String gender;
    public String city;
    public String gpsCity;
    public float distance;
    public boolean isFriend;
    public long timestamp;
    public String lang;
    public String country;

    @Override
    public String toString() {
        return "PersonInfo{openId=" + openId + ",nickName=" + nickName + ",gender=" + gender + ",isFriend=" + isFriend + "}";
    }
}
