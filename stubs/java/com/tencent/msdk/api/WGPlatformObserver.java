// Stand-in for Tencent MSDK's com.tencent.msdk.api.WGPlatformObserver: receives login and relation results.
package com.tencent.msdk.api;

import com.tencent.msdk.remote.api.RelationRet;

public interface WGPlatformObserver {
    void OnLoginNotify(LoginRet ret);

    void OnRelationNotify(RelationRet ret);
}
