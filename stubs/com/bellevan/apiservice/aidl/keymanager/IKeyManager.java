// Stand-in for the terminal's key manager (PED) service contract (a device).
package com.bellevan.apiservice.aidl.keymanager;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bellevan.apiservice.aidl.crypto.RsaKeyPair;
import com.bellevan.apiservice.aidl.data.BytesValue;
import com.bellevan.apiservice.aidl.data.IntArrayValue;

/**
 * Declares the key manager's calls for loading, using, querying and deleting keys, and every one
 * returns an int. Results come back through BytesValue, IntArrayValue or RsaKeyPair arguments, or
 * through plain arrays in GenerateAndExportIpek. Stub has no onTransact override, so a subclass is
 * reached only through queryLocalInterface on the same object and never by binder transaction.
 */
public interface IKeyManager extends IInterface {
    String DESCRIPTOR = "com.bellevan.apiservice.aidl.keymanager.IKeyManager";

    /** Binder side; asInterface answers the local object only (no cross-process proxy). */
    abstract class Stub extends android.os.Binder implements IKeyManager {
        public Stub() { attachInterface(this, DESCRIPTOR); }
        public static IKeyManager asInterface(IBinder obj) {
            IInterface i = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return i instanceof IKeyManager ? (IKeyManager) i : null;
        }
        @Override public IBinder asBinder() { return this; }
    }

    int loadSymKey(int keyType, int keyIndex, int alg, int protectKeyTypeAndIndex, byte[] keyData, int keyDataLen, BytesValue kcv) throws RemoteException;
    int loadSymKeyWithKCV(int keyType, int keyIndex, int alg, int protectKeyTypeAndIndex, byte[] keyData, int keyDataLen, byte[] kcv, int kcvLen) throws RemoteException;
    int loadTr31Key(byte[] keyBlock, int keyBlockLen, BytesValue kcv) throws RemoteException;
    int loadTr31KeyByIndex(int keyType, int keyIndex, int kbpkIndex, byte[] keyBlock, int keyBlockLen, BytesValue kcv) throws RemoteException;
    int loadRsaPubKey(int keyType, int keyIndex, int bits, byte[] modulus, int pubExp) throws RemoteException;
    int loadRsaKeyPair(int keyType, int keyIndex, int bits, byte[] modulus, int pubExp, byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qinv) throws RemoteException;
    int genRsaKeyPair(int keyType, int keyIndex, int bits, RsaKeyPair keyPair) throws RemoteException;
    int readRsaKey(int keyType, int keyIndex, RsaKeyPair keyPair) throws RemoteException;
    int rsaEncryptByIndex(int keyType, int keyIndex, byte[] data, int dataLen, int paddingMode, BytesValue result) throws RemoteException;
    int rsaDecryptByIndex(int keyType, int keyIndex, byte[] data, int dataLen, int paddingMode, BytesValue result) throws RemoteException;
    int loadDukptIpek(int keyType, int keyIndex, int alg, int protectKeyTypeAndIndex, byte[] ipek, byte[] ksn, BytesValue kcv) throws RemoteException;
    int exportDukptKsn(int keyType, int keyIndex, BytesValue ksn) throws RemoteException;
    int increaseKSN(int keyType, int keyIndex) throws RemoteException;
    int loadDukptAES(int keyType, int keyIndex, int alg, int protectKeyTypeAndIndex, byte[] ipek, byte[] ksn, BytesValue kcv) throws RemoteException;
    int loadDukptAES_WithKCV(int keyType, int keyIndex, int alg, int protectKeyTypeAndIndex, byte[] ipek, byte[] ksn, byte[] kcv, int kcvLen) throws RemoteException;
    int DukptAES_exportKsn(int keyIndex, BytesValue ksn) throws RemoteException;
    int DukptAES_EncryptByIndex(int keyType, int keyIndex, int keyUsage, int workingKeyAlg, int algMode, byte[] iv, int ivLen, byte[] data, int dataLen, int paddingMode, BytesValue result) throws RemoteException;
    int DukptAES_DecryptByIndex(int keyType, int keyIndex, int keyUsage, int workingKeyAlg, int algMode, byte[] iv, int ivLen, byte[] data, int dataLen, int paddingMode, BytesValue result) throws RemoteException;
    int DukptAES_macByIndex(int keyType, int keyIndex, int keyUsage, int workingKeyAlg, byte[] iv, int ivLen, byte[] data, int dataLen, int mode, BytesValue mac) throws RemoteException;
    int getKeyKCV(int keyType, int keyIndex, BytesValue kcv) throws RemoteException;
    int getInstalledKey(int maxKeyNum, IntArrayValue keyIndex) throws RemoteException;
    int getKeyStatus(int keyType, int keyIndex) throws RemoteException;
    int symEncryptByIndex(int keyType, int keyIndex, int alg, int algMode, byte[] iv, int ivLen, byte[] data, int dataLen, int paddingMode, BytesValue result) throws RemoteException;
    int symDecryptByIndex(int keyType, int keyIndex, int alg, int algMode, byte[] iv, int ivLen, byte[] data, int dataLen, int paddingMode, BytesValue result) throws RemoteException;
    int macByIndex(int keyType, int keyIndex, int alg, byte[] iv, int ivLen, byte[] data, int dataLen, int mode, int flag, BytesValue mac) throws RemoteException;
    int setKeyGroupName(String name) throws RemoteException;
    int deleteKeyByIndex(int keyType, int keyIndex) throws RemoteException;
    int deleteAllKey() throws RemoteException;
    int loadRsaEncryptedSymKey(int keyType, int keyIndex, int alg, int rsaKeyIndex, byte[] ksn, int ksnLen, byte[] keyData, int keyDataLen, byte[] kcv, int kcvLen, int mode) throws RemoteException;
    int ReEncryptSymKey(int protectKeyType, int protectKeyIndex, int targetKeyAlg, byte[] cipherKey, int cipherKeyLen, byte[] modulus, int modulusLen, int pubExp, BytesValue result, int flag) throws RemoteException;
    int GenerateAndExportIpek(int bdkIndex, byte[] ksn, int ksnLen, byte[] modulus, int modulusLen, int pubExp, byte[] encryptedKey, int[] encryptedKeyLen, byte[] kcv, int kcvLen, int flag) throws RemoteException;
}
