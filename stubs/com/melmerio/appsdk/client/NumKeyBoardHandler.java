// Stand-in for the vendor service's Bluetooth number keyboard: keeps what it is told to show, calls the listeners back; keyPress and payRequest act as the keyboard's user.
package com.melmerio.appsdk.client;

import android.os.Bundle;
import android.os.RemoteException;

import com.melmerio.appsdk.api.interfaces.INumKeyBoardCheckAIDL;
import com.melmerio.appsdk.api.interfaces.INumKeyBoardListener;
import com.melmerio.appsdk.api.interfaces.INumKeyPayRequest;

public class NumKeyBoardHandler {
    /** The keyboard is open, and the config it was opened with. */
    public static boolean open;
    public static Bundle config;
    /** The last text shown, the last signal {status, level}, the last transaction result shown. */
    public static String shown;
    public static int[] signal;
    public static Boolean transResult;
    private static INumKeyBoardCheckAIDL check;
    private static INumKeyBoardListener listener;

    public void NumKeySetCheckListener_Api(INumKeyBoardCheckAIDL l) throws RemoteException {
        check = l;
    }

    public void NumKeySetKeyboardListener_Api(INumKeyBoardListener l) throws RemoteException {
        listener = l;
    }

    public void NumKeyOpen_Api(Bundle cfg) throws RemoteException {
        config = cfg;
        open = true;
        if (listener != null) listener.onAvailable();
    }

    public void NumKeyClose_Api() throws RemoteException {
        open = false;
        if (listener != null) listener.onRelease();
    }

    /** False while the keyboard is closed. */
    public boolean NumKeyUpdateKeyboardSignal_Api(int status, int level) throws RemoteException {
        if (!open) return false;
        signal = new int[]{status, level};
        return true;
    }

    public void NumKeyDisplayText_Api(String text) throws RemoteException {
        shown = text;
    }

    /** Restores the link: the check listener hears the reattach. */
    public void NumKeyReset_Api() throws RemoteException {
        if (check != null) check.onAttach();
    }

    /** The user presses and releases a key. */
    public static void keyPress(int code, String name) throws RemoteException {
        listener.onKeyDown(code, name);
        listener.onKeyUp(code, name);
    }

    /** The user asks to pay the amount; the result the app shows lands in transResult. */
    public static void payRequest(final double amount) throws RemoteException {
        listener.onPayRequest(new INumKeyPayRequest() {
            public double getAmount() {
                return amount;
            }

            public void displayTransResult(boolean success) {
                transResult = success;
            }
        });
    }
}
