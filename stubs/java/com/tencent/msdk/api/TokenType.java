// Stand-in for Tencent MSDK's com.tencent.msdk.api.TokenType: kinds of tokens a login hands out.
package com.tencent.msdk.api;

public final class TokenType {
    public static final int eToken_QQ_Access = 1;
    public static final int eToken_QQ_Pay = 2;
    public static final int eToken_WX_Access = 3;

    private TokenType() {
    }
}
