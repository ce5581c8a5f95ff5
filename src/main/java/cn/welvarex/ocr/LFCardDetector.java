/*
 * Base class for on-device card detection. The constructor checks that LFCardOcr holds an app id
 * and secret, memory-maps a TensorFlow Lite model from the app assets, creates the interpreter,
 * and allocates the input buffer and the four output arrays the interpreter writes into.
 * Subclasses implement detectCard and draw on protected helpers. modelDetectCard resizes and
 * normalises a bitmap, runs the model and post-processes the outputs natively; checkCardSide and
 * isLocated test that result; getStandardBitmap crops the card region into fields the subclass
 * reads; isBlur scores sharpness natively. The minimum score and blur threshold are static, so
 * setting them affects every instance.
 */
package cn.welvarex.ocr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.welvarex.transformation.AffineJNI;
import cn.welvarex.utils.FileUtils;
import cn.welvarex.utils.LFBitmapUtils;
import cn.welvarex.utils.LFLog;
import cn.welvarex.utils.LogDebug;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.tensorflow.lite.Interpreter;

public abstract class LFCardDetector {

    private static final String TAG = "LFCardDetector";

    private static float MIN_SCORE = 0.98f;

    /**
     * A native blur score above this value counts as blurred; with the default 0.5, a score of
     * 0.62 is blurred and 0.5 itself is not.
     */
    private static double BLUR_THRESHOLD = 0.5;

    protected static float getMinScore() {
        return MIN_SCORE;
    }

    public static void setMinScore(float score) {
        MIN_SCORE = score;
    }

    public static void setBlurThreshold(double blurThreshold) {
        BLUR_THRESHOLD = blurThreshold;
    }

    public static double getBlurThreshold() {
        return BLUR_THRESHOLD;
    }

    private static final int DIM_BATCH_SIZE = 1;
    private static final int DIM_PIXEL_SIZE = 3;
    private static final int DIM_IMG_SIZE_X = 128;
    private static final int DIM_IMG_SIZE_Y = 128;
    /**
     * Each channel byte c is fed to the model as (c - 128) / 128, so 0 becomes -1.0 and 255
     * becomes about 0.992.
     */
    private static final int IMAGE_MEAN = 128;
    private static final float IMAGE_STD = 128.0f;

    /**
     * Set by getStandardBitmap: the card crop with a margin, and either a wider crop or the whole
     * source image.
     */
    protected Bitmap mStandardBitmap = null;

    protected Bitmap mAdjustOriginBitmap = null;

    private ByteBuffer imgData = null;

    /**
     * Keys 0 to 3 follow the model's output order. The interpreter writes into the arrays
     * registered here, and modelDetectCard then passes those arrays to native post-processing.
     */
    private HashMap<Integer, Object> outputs = new HashMap<>();
    private float[] boxes = null;
    private float[] keyPoints = null;
    private float[] classes = null;
    private float[] anchors = null;

    private String modelPath;

    protected Context context;

    protected Handler mMainHandler;

    private Interpreter interpreter;

    public LFCardDetector(final Context context, final LFSDKInitCallback lfSDKInitCallback) {
        mMainHandler = new Handler(Looper.getMainLooper());
        // Missing credentials end construction early, leaving context and interpreter null, so
        // modelDetectCard later returns null.
        if (TextUtils.isEmpty(LFCardOcr.appId)) {
            Log.e(TAG, "未设置appId");
            if (lfSDKInitCallback != null) {
                lfSDKInitCallback.error("21", "未设置appId");
            }
            return;
        }

        if (TextUtils.isEmpty(LFCardOcr.appSecret)) {
            Log.e(TAG, "未设置appSecret");
            if (lfSDKInitCallback != null) {
                lfSDKInitCallback.error("21", "未设置appSecret");
            }
            return;
        }

        // modelPath must be set before loadModelFile, which opens the asset under that name.
        modelPath = "ocr.model.wma";
        MappedByteBuffer modelOuterData = loadModelFile(context);
        if (modelOuterData != null) {
            this.context = context;
            try {
                interpreter = new Interpreter(modelOuterData, 1);
                if (lfSDKInitCallback != null) {
                    lfSDKInitCallback.success();
                }
            } catch (UnsatisfiedLinkError e) {
                LFLog.e(e.getMessage());
                if (lfSDKInitCallback != null) {
                    lfSDKInitCallback.error("21", "cpu is not support");
                }
            }
            // Direct buffer in native byte order, sized for one 128x128 image with three float
            // channels: 1*128*128*3*4 = 196608 bytes.
            imgData = ByteBuffer.allocateDirect(DIM_BATCH_SIZE * DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y * DIM_PIXEL_SIZE * 4);
            imgData.order(ByteOrder.nativeOrder());

            // Output sizes follow 330 entries per batch: 1320 box floats, 2640 key point floats,
            // 1320 class floats and 1320 anchor floats.
            boxes = new float[DIM_BATCH_SIZE * 330 * 4];
            keyPoints = new float[DIM_BATCH_SIZE * 330 * 8];
            classes = new float[DIM_BATCH_SIZE * 330 * 4];
            anchors = new float[2 * 330 * 2];

            outputs.put(0, boxes);
            outputs.put(1, keyPoints);
            outputs.put(2, classes);
            outputs.put(3, anchors);
        } else {
            Log.e(TAG, "sdk初始化失败");
            if (lfSDKInitCallback != null) {
                lfSDKInitCallback.error("21", "sdk初始化失败");
            }
        }
    }

    public abstract void detectCard(int cardType, boolean compress, boolean isCorrect, Bitmap cardImage, int cardSide, Map<String, Object> extra, final LFCardRecognizeListener listener);

    protected float[] modelDetectCard(Bitmap cardImage) {
        // Returns null when construction did not create the interpreter.
        if (interpreter == null) {
            Log.e(TAG, "sdk初始化错误.");
            return null;
        }
        cardImage = LFBitmapUtils.getResizedBitmap(cardImage, DIM_IMG_SIZE_X, DIM_IMG_SIZE_Y);
        convertBitmapToByteBuffer(cardImage);
        interpreter.runForMultipleInputsOutputs(new Object[]{imgData}, outputs);
        return AffineJNI.precessDetections(DIM_BATCH_SIZE, 4, 330, 1, boxes, keyPoints, classes, anchors);
    }

    /**
     * Class values are matched within 0.1 of a whole number: 1 for the ID front, 2 for the ID back
     * and 3 for a bank card. Returns true when the class does not match checkSide.
     */
    protected boolean checkCardSide(float label, int checkSide) {
        boolean result = false;
        switch (checkSide) {
            case 0: { // id card front
                // Bounds are exclusive, so a label of exactly 0.9 or 1.1 counts as a mismatch.
                if ((label > 0.9 && label < 1.1)) {
                    return false;
                }
                LogDebug.d("LFCardDetector,id card front error type");
                result = true;
                break;
            }
            case 1: { // id card back
                if ((label > 1.9 && label < 2.1)) {
                    return false;
                }
                LogDebug.d("LFCardDetector,id card back error type");
                result = true;
                break;
            }
            case 3: // either id card side
                if (label > 0.9 && label < 1.1) {
                    return false;
                } else if (label > 1.9 && label < 2.1) {
                    return false;
                } else {
                    LogDebug.d("LFCardDetector,smart error type");
                    return true;
                }
            case 2: { // bank card front
                if ((label > 2.9 && label < 3.1)) {
                    return false;
                }
                LogDebug.d("LFCardDetector,bank card front error type");
                result = true;
                break;
            }
            // Any other checkSide, such as 5, reports no mismatch.
            default: {
                break;
            }
        }
        return result;
    }

    private void convertBitmapToByteBuffer(Bitmap bitmap) {
        if (imgData != null) {
            // Rewinding lets every call overwrite the same buffer from the start. Pixels are
            // written row by row as R, G, B floats.
            imgData.rewind();
            int[] intValues = new int[DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y];
            // The array holds 16384 ints read with a stride equal to the bitmap width, so the
            // bitmap must already be 128 by 128.
            bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int pixel = 0;
            for (int i = 0; i < DIM_IMG_SIZE_Y; ++i) {
                for (int j = 0; j < DIM_IMG_SIZE_X; ++j) {
                    final int val = intValues[pixel++];
                    imgData.putFloat((((val >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
                    imgData.putFloat((((val >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
                    imgData.putFloat(((val & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
                }
            }
        }
    }

    protected boolean getStandardBitmap(float[] location, boolean verticalCheck, Bitmap originBitmap) {
        // location holds four normalised x,y pairs; the box is taken from their extremes and
        // scaled to pixels. When verticalCheck is false or location is null, nothing is cropped,
        // the fields keep their earlier values and true is returned.
        if (verticalCheck && location != null) {
            float left = Math.min(location[0], location[2]);
            float top = Math.min(location[1], location[7]);
            float right = Math.max(location[4], location[6]);
            float bottom = Math.max(location[3], location[5]);
            int lefti = (int) (left * originBitmap.getWidth());
            int topi = (int) (top * originBitmap.getHeight());
            int width = (int) ((right - left) * originBitmap.getWidth());
            int height = (int) ((bottom - top) * originBitmap.getHeight());
            int bitmapWidth = originBitmap.getWidth();
            int bitmapHeight = originBitmap.getHeight();
            // A box reaching within 50 pixels of the right or bottom edge is rejected with false.
            if (lefti + width > bitmapWidth - 50 || topi + height > bitmapHeight - 50) {
                return false;
            }
            // The margin starts at 60 pixels and shrinks by 10 until the crop fits. Example: a
            // 1000x800 image with a box from 0.25 to 0.75 on both axes gives lefti 250, topi 200,
            // width 500 and height 400. The 50-pixel test passes (750 and 600), and k = 60 gives a
            // 620x520 crop at (190, 140), which fits.
            int k = 60;
            int lefti2 = lefti - k; // 标准裁剪区域
            int topi2 = topi - k; // 标准裁剪区域
            int width2 = width + k * 2;
            int height2 = height + k * 2;
            while (lefti2 < 0 || topi2 < 0 || lefti2 + width2 > bitmapWidth || topi2 + height2 > bitmapHeight) {
                k -= 10;
                lefti2 = lefti - k;
                topi2 = topi - k;
                width2 = width + k * 2;
                height2 = height + k * 2;
            }
            mStandardBitmap = Bitmap.createBitmap(originBitmap, lefti2, topi2, width2, height2);

            // A second crop with a 30-pixel margin is made only when more than 400 pixels of width
            // lie outside the first crop; in the example 1000 - 620 = 380, so the whole image is
            // kept.
            if (bitmapWidth - width2 > 400) { // 若有更多的背景, 调整原始待作仿射变换的图片
                int k2 = 30;
                int lefti3 = lefti2 - k2; // 标准裁剪区域
                int topi3 = topi2 - k2; // 标准裁剪区域
                int width3 = width2 + k2 * 2;
                int height3 = height2 + k2 * 2;
                while (lefti3 < 0 || topi3 < 0 || lefti3 + width3 > bitmapWidth || topi3 + height3 > bitmapHeight) {
                    k2 -= 10;
                    lefti3 = lefti2 - k2;
                    topi3 = topi2 - k2;
                    width3 = width2 + k2 * 2;
                    height3 = height2 + k2 * 2;
                }
                mAdjustOriginBitmap = Bitmap.createBitmap(originBitmap, lefti3, topi3, width3, height3);
            } else {
                mAdjustOriginBitmap = originBitmap;
            }
        }
        return true;
    }

    public void close() {
        // Does nothing if construction never created the interpreter.
        if (interpreter != null) {
            interpreter.close();
        }
    }

    protected boolean isBlur(Bitmap bitmapForBlur) {
        boolean isBlur = false;
        // Only the cropped bitmap is scored: its bytes and its own width and height, not the
        // original's, go to the native call.
        bitmapForBlur = LFBitmapUtils.cropBitmap(bitmapForBlur, 40);
        byte[] pixels = LFBitmapUtils.getByteArrayByBitmap(bitmapForBlur);
        double blurResult = AffineJNI.blurDetection(pixels, bitmapForBlur.getWidth(), bitmapForBlur.getHeight());
        LFLog.e("blur score:" + blurResult + ", vs blur threshold:" + BLUR_THRESHOLD);
        if (blurResult > BLUR_THRESHOLD) {
            isBlur = true;
        }
        return isBlur;
    }

    protected boolean isLocated(float[] result) {
        // Requires at least 15 values. Indexes 7, 8, 9 and 14 must lie strictly between 0.06 and
        // 0.4 and indexes 10 to 13 strictly between 0.7 and 0.99; otherwise the method returns
        // false.
        if (result[7] > 0.06 && result[7] < 0.4 && result[8] > 0.06 && result[8] < 0.4 && result[9] > 0.06
                && result[9] < 0.4 && result[10] > 0.7 && result[10] < 0.99 && result[11] > 0.7
                && result[11] < 0.99 && result[12] > 0.7 && result[12] < 0.99 && result[13] > 0.7 && result[13] < 0.99
                && result[14] > 0.06 && result[14] < 0.4) {
            return true;
        }
        return false;
    }

    private MappedByteBuffer loadModelFile(Context context) {
        MappedByteBuffer buffer = null;
        AssetFileDescriptor assetFileDescriptor = null;
        FileInputStream inputStream = null;
        try {
            // Any IOException, such as a missing asset, returns null, which the constructor
            // reports as an init failure.
            assetFileDescriptor = context.getAssets().openFd(modelPath);
            inputStream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
            final FileChannel fileChannel = inputStream.getChannel();
            long startOffset = assetFileDescriptor.getStartOffset();
            long declaredLength = assetFileDescriptor.getDeclaredLength();
            // The mapping covers only this asset's bytes, starting at its offset inside the
            // package file.
            buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            // read the mapped model through once
            int modelSize = buffer.remaining();
            byte[] modelBytes = new byte[modelSize];
            buffer.get(modelBytes, 0, modelSize);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "未找到模型文件");
        } finally {
            // The mapping stays valid once the file is closed.
            FileUtils.close(inputStream);
            FileUtils.close(assetFileDescriptor);
        }
        return buffer;
    }

}
