// Stand-in for Tencent MSDK's com.tencent.msdk.api.CallbackFlag: result flags of MSDK callbacks.
package com.tencent.msdk.api;

public final class CallbackFlag {
    public static final int eFlag_Succ = 0;
    public static final int eFlag_Error = -1;

    private CallbackFlag() {
    }
}
