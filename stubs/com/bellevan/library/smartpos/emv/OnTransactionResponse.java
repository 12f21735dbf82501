// SDK callback: the events of the (private) startTransaction/continueTransaction flow.
package com.bellevan.library.smartpos.emv;

import java.util.List;

public interface OnTransactionResponse {
    void onEndProcess(int result);
    void onAppSelect(boolean reselect, List<CandidateAIDInfo> candidates);
    void onPinEntry(int cvm);
    Amount onUpdateTransAmount();
    void onObtainData(int identifier, byte[] name, byte[] value);
    void onSearchCardAgain();
    void onSearchCard();
    void onProcessInteractionPoint(int index);
}
