// Stand-in for the SK planet T store IAP library's IapResponse (com.skplanet.dodo): the content of an answer.
package com.skplanet.dodo;

public class IapResponse {
    private final String content;

    public IapResponse(String content) {
        this.content = content;
    }

    public int getContentLength() {
        return content.length();
    }

    public String getContentToString() {
        return content;
    }
}
