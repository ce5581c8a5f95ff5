/*
 * Stand-in for TensorFlow Lite's Interpreter running the vendor's trained card-corner model, which
 * cannot be had here. This "model" finds a light quadrilateral card on a darker background in the
 * 1x128x128x3 float input and writes the four outputs that AffineJNI.precessDetections decodes:
 * 0 boxes (330x4), 1 key points (330x8), 2 class logits (330x4), 3 anchors (330x4). Its class is
 * 2 (ID portrait side) when a dark photo block fills the card's right part, else 1 (emblem side)
 * when a red emblem lies at its top left, else 3 (bank card).
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Map;

public final class Interpreter {

    private static final int SIZE = 128;
    private static final int COLUMNS = 15;
    private static final int ROWS = 11;

    public Interpreter(ByteBuffer model, int numThreads) {
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        ByteBuffer input = ((ByteBuffer) inputs[0]).duplicate().order(((ByteBuffer) inputs[0]).order());
        input.rewind();
        float[] grey = new float[SIZE * SIZE];
        float[] redness = new float[SIZE * SIZE];
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < grey.length; i++) {
            float r = input.getFloat(), g = input.getFloat(), b = input.getFloat();
            grey[i] = (r + g + b) / 3;
            redness[i] = r - (g + b) / 2;
            min = Math.min(min, grey[i]);
            max = Math.max(max, grey[i]);
        }
        // The card is the light part: its corners are the light pixels furthest out along the
        // diagonals, taken at the pixels' outer edges.
        float threshold = (min + max) / 2;
        float[] corners = new float[8];
        float[] extremes = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int light = 0;
        for (int y = 0; y < SIZE; y++) {
            int first = -1, last = -1;
            for (int x = 0; x < SIZE; x++) {
                if (grey[y * SIZE + x] <= threshold) {
                    continue;
                }
                first = first < 0 ? x : first;
                last = x;
                float[] keys = {x + y, x - y - 1, -(x + y + 2), -(x - y + 1)};
                float[][] points = {{x, y}, {x, y + 1}, {x + 1, y + 1}, {x + 1, y}};
                for (int k = 0; k < 4; k++) {
                    if (keys[k] < extremes[k]) {
                        extremes[k] = keys[k];
                        corners[2 * k] = points[k][0] / SIZE;
                        corners[2 * k + 1] = points[k][1] / SIZE;
                    }
                }
            }
            // What lies between a row's outer light pixels (print, photo) belongs to the card.
            light += first < 0 ? 0 : last - first + 1;
        }
        // Confidence: the contrast between card and background times how well the card's rows
        // fill the quadrilateral of the corners.
        double area = 0;
        for (int k = 0; k < 4; k++) {
            int n = (k + 1) % 4;
            area += corners[2 * k] * corners[2 * n + 1] - corners[2 * n] * corners[2 * k + 1];
        }
        area = Math.abs(area / 2) * SIZE * SIZE;
        double fill = light == 0 ? 0 : Math.min(light, area) / Math.max(light, area);
        double quality = Math.min(1, (max - min) / 0.5) * fill;
        float centreX = (corners[0] + corners[2] + corners[4] + corners[6]) / 4;
        float centreY = (corners[1] + corners[3] + corners[5] + corners[7]) / 4;
        float left = Math.min(corners[0], corners[2]), right = Math.max(corners[4], corners[6]);
        float top = Math.min(corners[1], corners[7]), bottom = Math.max(corners[3], corners[5]);
        float width = right - left, height = bottom - top;
        int label = share(grey, threshold, false, left + width * 0.65f, top + height * 0.15f, right - width * 0.05f, bottom - height * 0.3f) > 0.5 ? 2
                : share(redness, 0.3f, true, left, top, left + width * 0.3f, top + height * 0.4f) > 0.05 ? 1 : 3;

        float[] boxes = (float[]) outputs.get(0);
        float[] keyPoints = (float[]) outputs.get(1);
        float[] classes = (float[]) outputs.get(2);
        float[] anchors = (float[]) outputs.get(3);
        for (int i = 0; i < COLUMNS * ROWS * 2; i++) {
            float size = i < COLUMNS * ROWS ? 0.5f : 1f;
            float cx = (i % COLUMNS + 0.5f) / COLUMNS;
            float cy = (i / COLUMNS % ROWS + 0.5f) / ROWS;
            anchors[4 * i] = cx;
            anchors[4 * i + 1] = cy;
            anchors[4 * i + 2] = size;
            anchors[4 * i + 3] = size;
            boxes[4 * i] = ((left + right) / 2 - cx) / size;
            boxes[4 * i + 1] = ((top + bottom) / 2 - cy) / size;
            boxes[4 * i + 2] = (float) Math.log(Math.max(right - left, 1e-3f) / size);
            boxes[4 * i + 3] = (float) Math.log(Math.max(bottom - top, 1e-3f) / size);
            for (int k = 0; k < 4; k++) {
                keyPoints[8 * i + 2 * k] = (corners[2 * k] - cx) / size;
                keyPoints[8 * i + 2 * k + 1] = (corners[2 * k + 1] - cy) / size;
            }
            // The anchor nearest to the card's centre is the most confident one.
            double distance = Math.hypot(centreX - cx, centreY - cy) + (size < 1 ? 0.01 : 0);
            float logit = (float) (20 * (quality - 0.5) - 10 * distance);
            classes[4 * i] = -logit;
            for (int c = 1; c < 4; c++) {
                classes[4 * i + c] = c == label ? logit : logit - 1;
            }
        }
    }

    /** The share of the pixels in the box (0..1) whose value is above the threshold, or not above it. */
    private static double share(float[] values, float threshold, boolean above, float left, float top, float right, float bottom) {
        int count = 0, total = 0;
        for (int y = (int) (top * SIZE); y < bottom * SIZE; y++) {
            for (int x = (int) (left * SIZE); x < right * SIZE; x++) {
                total++;
                count += values[y * SIZE + x] > threshold == above ? 1 : 0;
            }
        }
        return total == 0 ? 0 : (double) count / total;
    }

    public void close() {
    }
}
