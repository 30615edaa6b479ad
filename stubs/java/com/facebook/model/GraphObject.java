// Stand-in for the Facebook Android SDK 3.x model.GraphObject (the real SDK is not available here):
// a Graph answer wrapping its JSON object.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject jsonObject;

    public GraphObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getInnerJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "GraphObject{" + jsonObject + "}";
    }
}
