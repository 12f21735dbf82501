// SDK callback: card found (1 IC, 2 contactless, 8 magnetic stripe with its tracks) or the search error.
package com.bellevan.library.smartpos.emv;

public interface OnSearchCardCallback {
    void onSuccess(int cardType, TrackData trackData);
    void onError(int errorCode);
}
