/*
 * Stand-in for the liveness SDK's result: code 1000 with the captured frames, or a failure code.
 */
package com.welvarex.sdk.detect;

import com.welvarex.sdk.bean.LivenessFrame;

import java.util.ArrayList;

public class LivenessResult {

    private final int errorCode;
    private final String errorMsg;
    private final ArrayList<LivenessFrame> frames;

    public LivenessResult(int errorCode, String errorMsg, ArrayList<LivenessFrame> frames) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.frames = frames;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ArrayList<LivenessFrame> getFrameArrayList() {
        return frames;
    }
}
