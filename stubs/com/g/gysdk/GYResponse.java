// Stand-in for the Getui one-tap login SDK's GYResponse: the login's answer message.
package com.g.gysdk;

public class GYResponse {
    private final String mMsg;

    GYResponse(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
