// Stand-in for the terminal's vendor-service client: hands out the card, fingerprint, number-keyboard and location handlers of the service (stand-ins in this process; the card reader is reached through a binder as from another process).
package com.melmerio.appsdk.client;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.melmerio.appsdk.api.cards.ICHandler;

public class SdkApi {
    private static final SdkApi instance = new SdkApi();
    private static final CardReaderService cardReader = new CardReaderService();
    /** The service's process died: every call through the card reader's binder fails, as a real binder's then do. */
    public static boolean serviceDied;
    /** Forwards each transaction to the card-reader service without exposing it as a local interface, so calls go through ICHandler's proxy. */
    private static final IBinder cardBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (serviceDied) throw new DeadObjectException();
            return cardReader.transact(code, data, reply, flags);
        }
    };
    private final FingerHandler finger = new FingerHandler();
    private final NumKeyBoardHandler numKeyBoard = new NumKeyBoardHandler();
    private final LocationHandler location = new LocationHandler();

    public static SdkApi getInstance() {
        return instance;
    }

    public ICHandler getIcHandler() {
        return ICHandler.Stub.asInterface(cardBinder);
    }

    public FingerHandler getFingerHandler() {
        return finger;
    }

    public NumKeyBoardHandler getNumKeyBoardHandler() {
        return numKeyBoard;
    }

    public LocationHandler getLocationHandler() {
        return location;
    }
}
