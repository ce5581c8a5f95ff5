/*
 * Pure Java maths with no shared state. precessDetections greedily picks the highest-scoring
 * anchors and decodes their boxes and corners. blurDetection scores focus from grey bytes such as
 * LFBitmapUtils.getByteArrayByBitmap produces, and encrypt Base64-encodes text. Each method works
 * only on its arguments.
 */
package cn.welvarex.transformation;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's detection maths, in Java: decoding of the corner model's outputs, the blur score and
 * the encoding of the request's extra field.
 */
public class AffineJNI {

    /**
     * Decodes the corner model's outputs. For each anchor i: anchors[4i..4i+3] = centre x, centre y,
     * width, height; classes[numClasses*i+c] = logit of class c (0 is background); boxes[4i..4i+3]
     * = centre offsets and log size factors; keyPoints[8i..8i+7] = offsets of the corners TL, BL,
     * BR, TR from the anchor centre in anchor sizes. Returns [count, then for each of the
     * maxDetections best anchors: label, score, box (left, top, right, bottom), corners (8)].
     */
    public static float[] precessDetections(int batchSize, int numClasses, int numAnchors, int maxDetections, float[] boxes, float[] keyPoints, float[] classes, float[] anchors) {
        // Slot 0 holds the count, then 14 floats per detection: label, score, 4 box values and 8
        // corner values; slots past the count stay 0.
        float[] result = new float[1 + maxDetections * 14];
        // An anchor picked once is skipped in later rounds, so it never appears twice; anchors
        // that overlap are still picked separately.
        boolean[] used = new boolean[numAnchors];
        for (int d = 0; d < maxDetections; d++) {
            int best = -1;
            int bestLabel = 0;
            float bestLogit = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < numAnchors; i++) {
                // Class 0 is background and never chosen, and used anchors skip the class loop;
                // each round makes numAnchors × (numClasses − 1) comparisons.
                for (int c = 1; c < numClasses && !used[i]; c++) {
                    if (classes[numClasses * i + c] > bestLogit) {
                        bestLogit = classes[numClasses * i + c];
                        best = i;
                        bestLabel = c;
                    }
                }
            }
            // best stays -1 when every anchor is used, when numAnchors is 0 or when no logit beats
            // negative infinity, for example all NaN; the loop then ends early with a smaller
            // count.
            if (best < 0) {
                break;
            }
            used[best] = true;
            float cx = anchors[4 * best], cy = anchors[4 * best + 1], w = anchors[4 * best + 2], h = anchors[4 * best + 3];
            // Example: anchor centre x 0.5, width 0.2 and offset 0.1 give box centre x 0.5 + 0.1 ×
            // 0.2 = 0.52.
            float boxX = cx + boxes[4 * best] * w, boxY = cy + boxes[4 * best + 1] * h;
            // Size is the anchor size times e to the log factor: factor 0 keeps width 0.2, and
            // factor ln 2 doubles it to 0.4.
            float boxW = w * (float) Math.exp(boxes[4 * best + 2]), boxH = h * (float) Math.exp(boxes[4 * best + 3]);
            int at = 1 + d * 14;
            result[at] = bestLabel;
            // Sigmoid of the logit: logit 0 scores 0.5, and logit 2 scores about 0.88.
            result[at + 1] = (float) (1 / (1 + Math.exp(-bestLogit)));
            // Centre and size become edges: centre 0.52 and width 0.4 give left 0.32 and right
            // 0.72.
            result[at + 2] = boxX - boxW / 2;
            result[at + 3] = boxY - boxH / 2;
            result[at + 4] = boxX + boxW / 2;
            result[at + 5] = boxY + boxH / 2;
            for (int k = 0; k < 4; k++) {
                // Corners are placed from the anchor's centre and size, not from the decoded box.
                result[at + 6 + 2 * k] = cx + keyPoints[8 * best + 2 * k] * w;
                result[at + 7 + 2 * k] = cy + keyPoints[8 * best + 2 * k + 1] * h;
            }
            // Updated every round, so after a break it holds the number of detections filled.
            result[0] = d + 1;
        }
        return result;
    }

    /**
     * Blur score of grey pixels (0..255, row by row): the variance of the Laplacian v, as
     * 100 / (100 + v). A sharp image scores near 0, a blurred or flat one near 1.
     */
    public static double blurDetection(byte[] pixels, int width, int height) {
        double sum = 0;
        double sumSquares = 0;
        long count = 0;
        // Border pixels are skipped because their 4-neighbour Laplacian would read outside the
        // image; an image under 3 pixels in either dimension has no inner pixel.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                // & 0xFF reads each signed byte as 0..255. Example: four neighbours of 10 and a
                // centre of 20 give 40 − 80 = −40.
                int laplacian = (pixels[i - 1] & 0xFF) + (pixels[i + 1] & 0xFF) + (pixels[i - width] & 0xFF)
                        + (pixels[i + width] & 0xFF) - 4 * (pixels[i] & 0xFF);
                sum += laplacian;
                sumSquares += (double) laplacian * laplacian;
                count++;
            }
        }
        if (count == 0) {
            // With no inner pixels there is nothing to measure, and the image scores 1, as if
            // blurred.
            return 1;
        }
        double mean = sum / count;
        // Variance from the running sums as E[L²] − E[L]²; variance 100 gives 100 / 200 = 0.5, the
        // default blur_threshold in LFSpUtils, and variance 900 gives 0.1.
        double variance = sumSquares / count - mean * mean;
        return 100 / (100 + variance);
    }

    /**
     * The text as Base64 of its UTF-8 bytes, which the server reads back.
     */
    public static String encrypt(String text) {
        // NO_WRAP keeps the output on one line with no newlines, so it fits in a form field as is.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
