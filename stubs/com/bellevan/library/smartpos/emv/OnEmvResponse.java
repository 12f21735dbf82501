// SDK callback: the events of an Emv.startEMV transaction.
package com.bellevan.library.smartpos.emv;

import java.util.List;

public interface OnEmvResponse {
    void onEndProcess(int result, String tlvData);
    void onAppSelect(boolean reselect, List<CandidateAIDInfo> candidates);
    void onPinEntry(int cvm);
    Amount onUpdateTransAmount();
    void onOnlineProcess(String tlvData);
    void onObtainData(int identifier, byte[] name, byte[] value);
    void onDisplayPanInfo(String pan);
    void onSearchCardAgain();
    void onSearchCard();
    void onProcessInteractionPoint(int index);
}
