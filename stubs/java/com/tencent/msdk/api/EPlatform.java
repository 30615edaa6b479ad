// Stand-in for Tencent MSDK's com.tencent.msdk.api.EPlatform: the platform a user signs in with.
package com.tencent.msdk.api;

public enum EPlatform {
    ePlatform_None(0),
    ePlatform_Weixin(1),
    ePlatform_QQ(2);

    private final int value;

    EPlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
