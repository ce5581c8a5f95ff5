/*
 * Sends a card image, with a signed parameter map, to a fixed OCR endpoint and reports the result
 * to the callback given at construction. getIDCard builds the map through getIDCardParams, which
 * in turn adds an encrypted extra block from getExtraParam, then sends it with LFHttpUtils.post.
 * The success handler runs the parsed data through a chain of checks, each ending in a fail code,
 * before delivering the card info and portrait image. The failure handler still delivers data for
 * code 1018 responses that carry a body.
 */
package cn.welvarex.idcard;

import android.content.Context;

import cn.welvarex.ocr.LFCardOcr;
import cn.welvarex.transformation.AffineJNI;
import cn.welvarex.utils.Sha256;
import cn.welvarex.utils.http.LFBaseResult;
import cn.welvarex.utils.http.LFHttpCallback;
import cn.welvarex.utils.http.LFHttpParamUtils;
import cn.welvarex.utils.http.LFHttpUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LFIDCardResultPresenter {

    private static final String ID_CARD_URL = "https://api.ocr-vendor.example/api/inte/v2/sdk/ocr/idcard";

    private IIDCardResultCallback idCardResultCallback;

    private Context context;

    public LFIDCardResultPresenter(Context context, IIDCardResultCallback callback) {
        this.context = context;
        idCardResultCallback = callback;
    }

    /**
     * Serialises the detection type, the auto flag and supportCopy (as is_vertical 1 or 0) with
     * LFHttpParamUtils.getExtraData, then encrypts the text natively. Any exception leaves the
     * returned value empty, and the request is still sent.
     */
    private String getExtraParam(String detectionType, int isAuto, boolean supportCopy) {
        String extraValue = "";
        try {
            Map<String,Object> extraInner = new HashMap<>();
            extraInner.put("detection_type", detectionType);
            extraInner.put("is_auto", isAuto);
            extraInner.put("is_vertical", supportCopy ? 1 : 0);
            String originData = LFHttpParamUtils.getExtraData(extraInner);
            extraValue = AffineJNI.encrypt(originData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extraValue;
    }

    private Map<String,Object> getIDCardParams(byte[] imageData, int cardSide, String detectionType, int isAuto, boolean supportCopy) {
        // One millisecond timestamp is used both for the timestamp field and inside the signature,
        // so the two always agree.
        long timestampCurrent = new Date().getTime();
        // LinkedHashMap keeps entries in the order they are put.
        Map<String,Object> param = new LinkedHashMap<>();
        param.put("sequence_id", LFHttpParamUtils.getSequenceID());
        param.put("api_id", LFCardOcr.appId);
        // Side 1 maps to back, 0 to front and any other value to auto; for example, 2 sends auto.
        if (1 == cardSide) {
            param.put("side", "back");
        } else {
            if (0 == cardSide) {
                param.put("side", "front");
            } else {
                param.put("side", "auto");
            }
        }
        param.put("return_type", true);
        param.put("extra", getExtraParam(detectionType, isAuto, supportCopy));
        param.put("timestamp", String.valueOf(timestampCurrent));
        StringBuilder infoBuilder = new StringBuilder();
        // The signature is the SHA-256 of appId, appSecret and the timestamp, concatenated in that
        // order.
        infoBuilder.append(LFCardOcr.appId).append(LFCardOcr.appSecret).append(timestampCurrent);
        String sign = Sha256.getSHA256(infoBuilder.toString());
        param.put("sign", sign);
        param.put("file", imageData);
        return param;
    }

    public void getIDCard(final byte[] imageData, final int side, final String detectionType, final int isAuto, final boolean supportCopy) {
        LFHttpUtils.post(context, ID_CARD_URL, getIDCardParams(imageData, side, detectionType, isAuto, supportCopy), new LFHttpCallback() {
            @Override
            public void onSuccess(final LFBaseResult baseResult) {
                // Checks run in a fixed order and stop at the first failure. No data or no
                // validity gives 16, an invalid card 17, a front request answered with another
                // side 18, a back request answered with another side 19, and missing info 16.
                final LFIDCardData responseData = LFIDCardParser.parseIDCardData(baseResult.getData());
                if (null == responseData) {
                    if (idCardResultCallback != null) {
                        idCardResultCallback.fail("16", "解析数据失败");
                    }
                } else {
                    LFIDCardValidity validity = responseData.getValidity();
                    if (null == validity) {
                        if (idCardResultCallback != null) {
                            idCardResultCallback.fail("16", "解析数据失败");
                        }
                    } else {
                        if (!validity.isValid()) {
                            if (idCardResultCallback != null) {
                                idCardResultCallback.fail("17", "身份证识别有误");
                            }
                        } else {
                            // Only requests for side 0 or 1 are checked against the returned side;
                            // for auto, for example side 2, any returned side goes straight to the
                            // info check.
                            boolean frontSide = "front".equals(responseData.getSide());
                            if (side == 0 && !frontSide) {
                                if (idCardResultCallback != null) {
                                    idCardResultCallback.fail("18", "请提供身份证国徽面");
                                }
                            } else {
                                if (side == 1 && !"back".equals(responseData.getSide())) {
                                    if (idCardResultCallback != null) {
                                        idCardResultCallback.fail("19", "请提供身份证人像面");
                                    }
                                } else {
                                    LFIDCard idCardInfo = responseData.getInfo();
                                    if (null == idCardInfo) {
                                        if (idCardResultCallback != null) {
                                            idCardResultCallback.fail("16", "解析数据失败");
                                        }
                                    } else {
                                        if (idCardResultCallback != null) {
                                            idCardResultCallback.callback(idCardInfo, responseData.getFaceImage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(LFBaseResult baseResult, String errorCode, String errorDetail, String contextMsg) {
                // With no callback there is nobody to report to, so nothing is parsed.
                if (null == idCardResultCallback) {
                    return;
                }
                // For code 1018 with a body, the parsed info and face image are delivered through
                // callback without the validity or side checks used on success. Otherwise the
                // failure is reported with contextMsg as its message, not errorDetail.
                if ("1018".equals(errorCode) && null != baseResult) {
                    LFIDCardData responseData = LFIDCardParser.parseIDCardData(baseResult.getData());
                    if (null != responseData) {
                        if (idCardResultCallback != null) {
                            idCardResultCallback.callback(responseData.getInfo(), responseData.getFaceImage());
                        }
                    } else {
                        if (idCardResultCallback != null) {
                            idCardResultCallback.fail(errorCode, contextMsg);
                        }
                    }
                } else {
                    if (idCardResultCallback != null) {
                        idCardResultCallback.fail(errorCode, contextMsg);
                    }
                }
            }
        });
    }

    public interface IIDCardResultCallback {
        void callback(LFIDCard idCard, String portraitImage);

        void fail(String errorCode, String errorMsg);
    }

}
