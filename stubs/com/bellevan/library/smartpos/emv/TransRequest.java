// SDK data holder: how Emv.startEMV runs a transaction (card types, tags, which kernel steps call back).
package com.bellevan.library.smartpos.emv;

public class TransRequest {
    public boolean needBeep = true;
    /** Bit mask: 0x01 IC, 0x02 contactless, 0x08 magnetic stripe; 0 lets the service choose. */
    public int cardType;
    public int transType;
    /** Four decimal digits, e.g. "0643". */
    public String currencyCode;
    public String additionalTlvData;
    public int maxTimeoutEMVThreadWait = 60;
    public boolean magTransServiceCodeProcess, magTransQuickPass, verifyPinSkip, seePhoneContinueTrans;
    public boolean finalSelectCallback, getProcessOptionCallback, readRecordCallback, offlineDataAuthenticationCallback,
            processLimitCallback, cardHolderVerifyCallback, terminalRiskCallback, terminalActionAnalysisCallback,
            issuerAuthenticationCallback, enableAppSelectCallback;

    public boolean isNeedBeep() { return needBeep; }
    public int getCardType() { return cardType; }
    public int getmTransType() { return transType; }
    public String getmCurrencyCode() { return currencyCode; }
    public String getAdditionalTlvData() { return additionalTlvData; }
    public int getMaxTimeoutEMVThreadWait() { return maxTimeoutEMVThreadWait; }
    public boolean isMagTransServiceCodeProcess() { return magTransServiceCodeProcess; }
    public boolean isMagTransQuickPass() { return magTransQuickPass; }
    public boolean isVerifyPinSkip() { return verifyPinSkip; }
    public boolean isSeePhoneContinueTrans() { return seePhoneContinueTrans; }
    public boolean isFinalSelectCallback() { return finalSelectCallback; }
    public boolean isGetProcessOptionCallback() { return getProcessOptionCallback; }
    public boolean isReadRecordCallback() { return readRecordCallback; }
    public boolean isOfflineDataAuthenticationCallback() { return offlineDataAuthenticationCallback; }
    public boolean isProcessLimitCallback() { return processLimitCallback; }
    public boolean isCardHolderVerfyCallback() { return cardHolderVerifyCallback; }
    public boolean isTerminalRiskCallback() { return terminalRiskCallback; }
    public boolean isTerminalActionAnalysisCallback() { return terminalActionAnalysisCallback; }
    public boolean isIssuerAuthenticationCallback() { return issuerAuthenticationCallback; }
    public boolean isEnableAppSelectCallback() { return enableAppSelectCallback; }
}
