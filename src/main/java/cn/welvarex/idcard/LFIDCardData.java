/*
 * One parsed ID-card reply, filled field by field by LFIDCardParser in this package.
 */
package cn.welvarex.idcard;

/**
 * The data part of the ID-card reply: the side read ("back" is the portrait side, "front" the
 * emblem side), the validity, the fields and the face image as Base64.
 */
public class LFIDCardData {

    /**
     * Empty text rather than null when the reply has no side, because the parser uses optString.
     */
    String side;
    LFIDCardValidity validity;
    LFIDCard info;
    /**
     * Null when face_image is missing or is JSON null.
     */
    String faceImage;

    public String getSide() {
        return side;
    }

    public LFIDCardValidity getValidity() {
        return validity;
    }

    public LFIDCard getInfo() {
        return info;
    }

    public String getFaceImage() {
        return faceImage;
    }
}
