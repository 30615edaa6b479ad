// Stand-in for the Facebook Android SDK 3.x SessionState (the real SDK is not available here):
// the states the stand-in Session passes through.
package com.facebook;

public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
