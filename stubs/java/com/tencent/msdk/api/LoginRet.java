// Stand-in for Tencent MSDK's com.tencent.msdk.api.LoginRet: the result of a login or the saved login record.
package com.tencent.msdk.api;

import java.util.Vector;

public class LoginRet {
    public int flag = CallbackFlag.eFlag_Error;
    public String desc;
    public int platform = EPlatform.ePlatform_None.val();
    public String open_id;
    public String pf;
    public String pf_key;
    public Vector<TokenRet> token = new Vector<TokenRet>();
}
