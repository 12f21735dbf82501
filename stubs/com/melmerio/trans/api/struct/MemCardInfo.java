// Stand-in for the SDK's memory-card selector: card slot and card type.
package com.melmerio.trans.api.struct;

public class MemCardInfo {
    private final byte cardNo, cardType;

    public MemCardInfo(int cardNo, int cardType) {
        this.cardNo = (byte) cardNo;
        this.cardType = (byte) cardType;
    }

    public byte getCardNo() {
        return cardNo;
    }

    public byte getCardType() {
        return cardType;
    }
}
