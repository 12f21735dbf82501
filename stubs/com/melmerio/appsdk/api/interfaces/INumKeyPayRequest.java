// Stand-in for the vendor service's number-keyboard payment request (AIDL), which the app calls.
package com.melmerio.appsdk.api.interfaces;

import android.os.RemoteException;

public interface INumKeyPayRequest {
    double getAmount() throws RemoteException;

    void displayTransResult(boolean success) throws RemoteException;
}
