package net.zalvovan;

/**
 * Sign-in channels.
 * value: name used in preference keys and JSON keys,
 * channelCode: code sent to the auth server and written in logs,
 * idKey: field of the server's player JSON holding the channel ID,
 * packageName: class of the channel's SDK, probed by Utils.checkSDK.
 */
public enum Channel {
    EveryZalvovan("EveryZalvovan", "0", "everyZalvovanKey", "net.zalvovan.LoginActivity"),
    Facebook("Facebook", "1", "facebookKey", "com.facebook.Session"),
    Kakao("Kakao", "2", "kakaoKey", "com.kakao.api.Kakao"),
    GooglePlus("GooglePlus", "5", "googlePlusKey", "com.google.android.gms.common.api.GoogleApiClient"),
    AppleGameCenter("AppleGameCenter", "6", "appleGameCenterKey", ""),
    Naver("Naver", "7", "naverKey", "com.nhn.android.naverlogin.OAuthLogin"),
    QQ("QQ", "9", "qqKey", "com.tencent.msdk.api.WGPlatform"),
    WeChat("WeChat", "10", "weChatKey", "com.tencent.msdk.api.WGPlatform"),
    CO("CO", "11", "coKey", "com.cosdk.global.COSDK");

    private final String value;
    private final String channelCode;
    private final String idKey;
    private final String packageName;

    Channel(String value, String channelCode, String idKey, String packageName) {
        this.value = value;
        this.channelCode = channelCode;
        this.idKey = idKey;
        this.packageName = packageName;
    }

    public String getValue() {
        return value;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getIdKey() {
        return idKey;
    }

    public String getPackageName() {
        return packageName;
    }
}
