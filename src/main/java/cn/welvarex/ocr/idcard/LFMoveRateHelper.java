/*
 * Static state shared by every caller; clear sets lastCorners back to null.
 */
package cn.welvarex.ocr.idcard;

/**
 * Keeps the corners of the last frame, to tell how far the card moved; cleared after each result.
 */
public class LFMoveRateHelper {

    private static float[] lastCorners;

    public static void clear() {
        lastCorners = null;
    }
}
