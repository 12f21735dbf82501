// SDK data holder: the terminal's EMV capabilities (ICS) for Emv.setICS; a fresh one holds the defaults setDefaultAppParameters sends.
package com.bellevan.library.smartpos.emv;

public class ICSparameter {
    public boolean supportPSESelection = true;
    public boolean supportCardholderConfirm = true;
    public boolean supportPartialAIDSelect = true;
    public boolean supportMultiLanguage = true;
    public boolean supportASRPD = false;
    public boolean supportRevocationOfIssuerPubKeyCert = true;
    public boolean supportDefaultDDOL = true;
    public boolean supportPINBypass = true;
    public boolean supportSubsequentPINBypass = false;
    public boolean supportGetPINTryCounter = true;
    public boolean supportExceptionFile = true;
    public boolean supportDefaultActionCodeSkipped = false;
    public boolean supportForcedOnline = true;
    public boolean supportForcedAcceptance = false;
    public boolean supportAdvice = false;
    public boolean supportIssuerReferral = false;
    public boolean supportDefaultTDOL = true;

    public boolean isEMVSupportPSESelection() { return supportPSESelection; }
    public boolean isEMVSupportCardholderConfirm() { return supportCardholderConfirm; }
    public boolean isEMVSupportPartialAIDSelect() { return supportPartialAIDSelect; }
    public boolean isEMVSupportMultiLanguage() { return supportMultiLanguage; }
    public boolean isEMVSupportASRPD() { return supportASRPD; }
    public boolean isEMVSupportRevocationOfIssuerPubKeyCert() { return supportRevocationOfIssuerPubKeyCert; }
    public boolean isEMVSupportDefaultDDOL() { return supportDefaultDDOL; }
    public boolean isEMVSupportPINBypass() { return supportPINBypass; }
    public boolean isEMVSupportSubsequentPINBypass() { return supportSubsequentPINBypass; }
    public boolean isEMVSupportGetPINTryCounter() { return supportGetPINTryCounter; }
    public boolean isEMVSupportExceptionFile() { return supportExceptionFile; }
    public boolean isEMVSupportDefaultActionCodeSkipped() { return supportDefaultActionCodeSkipped; }
    public boolean isEMVSupportForcedOnline() { return supportForcedOnline; }
    public boolean isEMVSupportForcedAcceptance() { return supportForcedAcceptance; }
    public boolean isEMVSupportAdvice() { return supportAdvice; }
    public boolean isEMVSupportIssuerReferral() { return supportIssuerReferral; }
    public boolean isEMVSupportDefaultTDOL() { return supportDefaultTDOL; }
}
