// Stand-in for the terminal's buzzer service contract (a device).
package com.bellevan.apiservice.aidl.buzzer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBuzzer extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.buzzer.IBuzzer";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements IBuzzer {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static IBuzzer asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof IBuzzer ? (IBuzzer) i : null;
        }
        @Override public IBinder asBinder() { return this; }
    }

    int beep(int mode, int frequency, int durationMs, int volume) throws RemoteException;
}
