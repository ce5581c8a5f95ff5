/*
 * Stand-in for the liveness SDK's camera screen and liveness server, which cannot be had here. Its
 * "camera" is the image file named by the setting camera.frame: that frame is reported as the first
 * captured frame (code 1000), or code 1001 when no frame can be read. The listener is called on the
 * main thread.
 */
package com.welvarex.ui;

import android.os.Handler;
import android.os.Looper;

import com.welvarex.sdk.bean.LivenessFrame;
import com.welvarex.sdk.detect.LivenessResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class LFLivenessManager {

    private static final LFLivenessManager INSTANCE = new LFLivenessManager();

    public static LFLivenessManager getInstance() {
        return INSTANCE;
    }

    public void startDetect(LFLivenessBuilder builder, final LFLivenessListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            LivenessResult result;
            try {
                ArrayList<LivenessFrame> frames = new ArrayList<>();
                frames.add(new LivenessFrame(Files.readAllBytes(Paths.get(System.getProperty("camera.frame", "")))));
                result = new LivenessResult(1000, "检测成功", frames);
            } catch (IOException | RuntimeException e) {
                result = new LivenessResult(1001, "没有相机画面: " + e.getMessage(), new ArrayList<>());
            }
            final LivenessResult finished = result;
            handler.post(() -> listener.onDetectFinish(finished));
        }).start();
    }
}
