// Stand-in for the Facebook Android SDK 3.x FacebookOperationCanceledException (the real SDK is not available here):
// raised when the user cancels a log in, a permission request or a dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
