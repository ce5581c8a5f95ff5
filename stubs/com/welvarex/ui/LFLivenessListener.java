/*
 * Stand-in for the liveness SDK's listener, called on the main thread when detection ends.
 */
package com.welvarex.ui;

import com.welvarex.sdk.detect.LivenessResult;

public interface LFLivenessListener {
    void onDetectFinish(LivenessResult result);
}
