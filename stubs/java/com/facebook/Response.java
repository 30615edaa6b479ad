// Stand-in for the Facebook Android SDK 3.x Response (the real SDK is not available here):
// the answer of a stand-in Request, either a graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final Request request;
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(Request request, GraphObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.graphObject = graphObject;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: request: " + request + ", graphObject: " + graphObject + ", error: " + error + "}";
    }
}
