// Stand-in for Tencent MSDK's com.tencent.msdk.api.MsdkBaseInfo: the game's QQ and WeChat app ids and keys.
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String wxAppKey;
}
