/*
 * Stand-in for the liveness SDK's captured frame: the JPEG bytes of one camera frame.
 */
package com.welvarex.sdk.bean;

public class LivenessFrame {

    private final byte[] image;

    public LivenessFrame(byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
