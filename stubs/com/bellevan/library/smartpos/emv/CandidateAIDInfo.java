// SDK data holder: one application the card offers (raw tag values).
package com.bellevan.library.smartpos.emv;

public class CandidateAIDInfo {
    private byte[] appName, api, ppseAsrpd, adfAsrpd, codeTableIndex, label, dfName;

    public void setAppname_tag9F12(byte[] v) { appName = v; }
    public void setAPI_tag87(byte[] v) { api = v; }
    public void setPpse_ASRPD_tag9F0A(byte[] v) { ppseAsrpd = v; }
    public void setADF_ASRPD(byte[] v) { adfAsrpd = v; }
    public void setCodeTableIndex_tag9F11(byte[] v) { codeTableIndex = v; }
    public void setApplicationLabel_tag50(byte[] v) { label = v; }
    public void setDFName_tag84(byte[] v) { dfName = v; }
}
