/*
 * Holds a whole bank-card reply: request and image IDs, the status string and the parsed
 * LFBankCard.
 */
package cn.welvarex.bankcard;

public class LFBankCardResult {

    private String requestId;
    /**
     * The bank-card test expects a status other than OK, such as NO_CARD, to come back as the
     * failure code.
     */
    private String status;
    private String imageId;
    private LFBankCard bankCard;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public LFBankCard getBankCard() {
        return bankCard;
    }

    public void setBankCard(LFBankCard bankCard) {
        this.bankCard = bankCard;
    }
}
