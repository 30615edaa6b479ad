// Stand-in for the Facebook Android SDK 3.x FacebookServiceException (the real SDK is not available here):
// an error answered by the Graph service, with its request error.
package com.facebook;

public class FacebookServiceException extends FacebookException {
    private final FacebookRequestError requestError;

    public FacebookServiceException(FacebookRequestError requestError, String message) {
        super(message);
        this.requestError = requestError;
    }

    public FacebookRequestError getRequestError() {
        return requestError;
    }
}
