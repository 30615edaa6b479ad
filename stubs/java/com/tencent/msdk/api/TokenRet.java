// Stand-in for Tencent MSDK's com.tencent.msdk.api.TokenRet: one token of a login.
package com.tencent.msdk.api;

public class TokenRet {
    public int type;
    public String value;

    public TokenRet() {
    }

    public TokenRet(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
