/*
 * Wraps a remote key-manager service for loading keys, looking them up and running cryptographic
 * operations, and reports results as integer status codes instead of throwing. Almost every public
 * method follows one path: a device-model gate, local argument checks, a lookup of the service
 * manager through ServiceManager, binding IKeyManager from it, one remote call, and a copy of the
 * result into a caller-supplied holder only when the call returns 0. One shared instance, obtained
 * through getInstance, holds the Context used for every lookup. RSA signing and verifying build
 * and parse PKCS#1 padding locally around raw remote RSA calls. getRSAPublicKeyWithDEREncoded
 * builds DER locally, and exchangeKeyWithECDH derives a key with the standard Java security APIs
 * before loading it through loadSymKey.
 */
package com.bellevan.library.smartpos.keymanager;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.bellevan.apiservice.aidl.IServiceManager;
import com.bellevan.apiservice.aidl.crypto.RsaKeyPair;
import com.bellevan.apiservice.aidl.data.BytesValue;
import com.bellevan.apiservice.aidl.data.IntArrayValue;
import com.bellevan.apiservice.aidl.device.IDevice;
import com.bellevan.apiservice.aidl.keymanager.IKeyManager;
import com.bellevan.library.smartpos.datautils.BytesTypeValue;
import com.bellevan.library.smartpos.datautils.IntArrayTypeValue;
import com.bellevan.library.smartpos.servicemanager.ServiceManager;
import com.bellevan.library.smartpos.util.BytesUtils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;

/**
 * The constructor is private, so instances come only from getInstance. The only state an instance
 * keeps is the stored context and the two constant prefix arrays, so calls do not depend on one
 * another except through keys held by the remote service.
 */
public class KeyManager {
    /**
     * Passed to ServiceManager.getServiceManager on every call. It is the context from the call
     * that first created the instance, so later getInstance calls with a different context do not
     * replace it.
     */
    Context context;
    /**
     * Created lazily, under the class lock in getInstance, and never reset.
     */
    private static KeyManager instance = null;
    // DER DigestInfo prefixes used for PKCS#1 v1.5 signature padding
    private byte[] ASN1_HASH_SHA1 = {48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};
    /**
     * Each prefix is copied whole into a signature block in rsaSingByIndex and compared whole in
     * rsaVerifyByIndex. Those methods hard-code the lengths 15 for the SHA-1 form and 19 for the
     * SHA-256 form, which are the lengths of these two arrays.
     */
    private byte[] ASN1_HASH_SHA256 = {48, 49, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1, 5, 0, 4, 32};
    private KeyManager(Context mCtx) {
        this.context = mCtx;
    }


    /**
     * Returns null whenever ServiceManager.checkServiceManager rejects the context, even if an
     * instance already exists, so callers must null-check every result. The check and the lazy
     * creation both run under the class lock, so two threads cannot each create an instance.
     */
    public static KeyManager getInstance(Context context) {
        synchronized (KeyManager.class) {

            boolean bIsServiceManager = ServiceManager.checkServiceManager(context);

            if(!bIsServiceManager) {

                return null;
            }

            if (instance == null) {
                instance = new KeyManager(context);
            }
            return instance;
        } //end synchronized
    }

    /**
     * Deprecated form that takes the protection key type and index already packed into one int and
     * forwards it unchanged, with no range check. The next overload builds the same int from two
     * separate arguments.
     */
    @Deprecated
    public int loadSymKey(int keyType, int keyIndex, int alg, int protectKeyTypeAndIndex, byte[] keyData, int keyDataLen, BytesTypeValue kcvBytesTypeValue){
        // Default result. It stays in ret, and is returned, when the remote call throws
        // RemoteException before assigning, because the catch block only prints the trace.
        int ret = -536674302;
        // Devices reporting DEVICE_MODE_F100 get 21 at once, before any argument check. The same
        // gate opens most methods in this class.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        // Argument failures return -536674301 without contacting the service. keyData must be
        // non-null, because its length is read before the try block and the catch handles only
        // RemoteException.
        if(kcvBytesTypeValue == null)return -536674301;
        if(keyData.length==0)return -536674301;
        if(keyDataLen==0)return -536674301;

        try {

            // A null service manager gives -536674303. The same code is used when the key-manager
            // proxy below is null.
            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            BytesValue kcv = new BytesValue();

            // Turns the binder returned by getKeyManager into an IKeyManager proxy. Every method
            // repeats this binding instead of caching it, so each call sees the service's current
            // binder.
            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            // The service fills kcv. It is forwarded to the caller's holder only on a 0 result, so
            // after a failure the holder keeps whatever it held before.
            ret = mKeyManager.loadSymKey(keyType, keyIndex, alg, protectKeyTypeAndIndex, keyData, keyDataLen, kcv);

            if(ret == 0){

                kcvBytesTypeValue.setData(kcv.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 装载对称密钥
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引取值 [1-64]
     * @param alg 密钥算法，参考 {@link KeyDefine}
     * @param protectKeyType 保护密钥类型，参考 {@link KeyDefine}
     * @param protectKeyIndex 保护密钥索引，取值[1-64]
     * @param keyData 密钥数据内容 ,ALG_SYM_DES 8B/16B/24B,ALG_SYM_AES 16B/24B/32B or DUKPT IPEK.
     * @param keyDataLen 密钥数据长度，注意如果是DUKPT IPEK 长度要传1
     * @param kcvBytesTypeValue KCV内容，值变参数
     * @return 返回值参考 {@link ErrorCode}
     */
    public int loadSymKey(int keyType, int keyIndex, int alg, int protectKeyType, int protectKeyIndex, byte[] keyData, int keyDataLen, BytesTypeValue kcvBytesTypeValue){
        // Same flow as the deprecated overload above. The only difference is that the protection
        // key type and index arrive separately and are range-checked and packed here.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(kcvBytesTypeValue == null)return -536674301;
        // The protection type must lie in 0-15 and the index in 0-255, because each must fit its
        // own field of the packed int below. A negative or larger value would otherwise spill into
        // the other field.
        if(protectKeyIndex > 0xFF || protectKeyIndex < 0 || protectKeyType > 0xF || protectKeyType < 0)return -536674301;
        if(keyData.length==0)return -536674301;
        if(keyDataLen==0)return -536674301;
        // Packs the type into bits 8-11 and the index into bits 0-7. For example, type 2 with
        // index 5 gives (2 << 8) | 5 = 0x205 = 517, and type 0 with index 0 gives 0, the value
        // exchangeKeyWithECDH uses.
        int protectKeyTypeAndIndex = ((protectKeyType & 0xF) << 8) | (protectKeyIndex & 0xFF);
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            BytesValue kcv = new BytesValue();

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            // Same remote call as in the deprecated overload. Only the way the protection
            // arguments are supplied differs.
            ret = mKeyManager.loadSymKey(keyType, keyIndex, alg, protectKeyTypeAndIndex, keyData, keyDataLen, kcv);

            if(ret == 0){

                kcvBytesTypeValue.setData(kcv.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Deprecated byte-array variant. The KCV is written into a caller array instead of a holder,
     * and protectKeyTypeAndIndex must already be packed.
     */
    @Deprecated
    public int loadSymKey(int keyType, int keyIndex, int alg, int protectKeyTypeAndIndex, byte[] keyData, int keyDataLen, byte[] kcvBytesValue){
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        BytesValue kcv = new BytesValue();

        // The caller's array must hold at least 3 bytes, because exactly 3 KCV bytes are copied
        // into it on success. A shorter array returns 7 before the service is contacted. A null
        // array throws here, outside the try block.
        if(kcvBytesValue.length < 3)return 7;

        if(keyData.length==0)return -536674301;
        if(keyDataLen==0)return -536674301;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.loadSymKey(keyType, keyIndex, alg, protectKeyTypeAndIndex, keyData, keyDataLen, kcv);

            if(ret == 0){

                // Copies only the first 3 bytes of the service's KCV into positions 0-2 of the
                // caller's array. Any later bytes of that array are left as they were, so callers
                // should read just those three.
                System.arraycopy(kcv.getData(), 0, kcvBytesValue, 0, 3);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 装载对称密钥
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引取值 [1-48]
     * @param alg 密钥算法，参考 {@link KeyDefine}
     * @param protectKeyType 保护密钥类型，参考 {@link KeyDefine}
     * @param protectKeyIndex 保护密钥索引，取值[1-48]
     * @param keyData 密钥数据内容,,ALG_SYM_DES 8B/16B/24B,ALG_SYM_AES 16B/24B/32B or DUKPT IPEK
     * @param keyDataLen 密钥数据长度，注意如果是DUKPT IPEK 长度要传1
     * @param kcvBytesValue KCV内容，值变参数
     * @return 返回值参考 {@link ErrorCode}
     */
    public int loadSymKey(int keyType, int keyIndex, int alg, int protectKeyType, int protectKeyIndex, byte[] keyData, int keyDataLen, byte[] kcvBytesValue){
        // Non-deprecated byte-array variant. It combines the 3-byte KCV copy of the previous
        // method with the range checking and packing of the holder overload.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        BytesValue kcv = new BytesValue();

        if(kcvBytesValue.length < 3)return 7;

        if(keyData.length==0)return -536674301;
        if(keyDataLen==0)return -536674301;
        // Checked after the length checks, so a KCV array shorter than 3 bytes is reported as 7
        // even when the protection arguments are also out of range.
        if(protectKeyIndex > 0xFF || protectKeyIndex < 0 || protectKeyType > 0xF || protectKeyType < 0)return -536674301;
        // Same packing as the holder overload. For example, type 1 with index 10 becomes 0x10A =
        // 266.
        int protectKeyTypeAndIndex = ((protectKeyType & 0xF) << 8) | (protectKeyIndex & 0xFF);
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.loadSymKey(keyType, keyIndex, alg, protectKeyTypeAndIndex, keyData, keyDataLen, kcv);

            if(ret == 0){

                // Takes the first 3 KCV bytes only. This requires the service to return at least 3
                // bytes; otherwise the copy throws, and the broader Exception catch here absorbs
                // it.
                System.arraycopy(kcv.getData(), 0, kcvBytesValue, 0, 3);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Deprecated TR-31 loader that sends only the key block and its length, with no target index
     * or KBPK index. loadTr31KeyByIndex takes those explicitly.
     */
    @Deprecated
    public int loadTr31Key(byte[] keyBlockData, int keyBlockDataLen, BytesTypeValue kcvBytesTypeValue){
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(kcvBytesTypeValue == null)return -536674301;
        if(keyBlockData.length==0)return -536674301;
        if(keyBlockDataLen==0)return -536674301;

        BytesValue kcv = new BytesValue();
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            // The KCV reported by the service is forwarded to the holder only when the load
            // returns 0.
            ret = mKeyManager.loadTr31Key(keyBlockData, keyBlockDataLen, kcv);
            if(ret == 0){

                kcvBytesTypeValue.setData(kcv.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 装载一个RSA公钥
     * @param keyType 密钥数据类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号 [1-64]. 如果装载的是CA公钥，密钥索引号范围为 [1-15];
     * @param bits 公钥数据Modulus数据长度,当密钥数据类型为0x0B和0x0C时该值为[1024, 2048, 4096]
     * @param modulus 公钥数据Modulus数据
     * @param pubExp 公钥数据相应的e数据
     * @return 返回值参考 {@link ErrorCode}
     */
    public int loadRsaPubKey(int keyType, int keyIndex, int bits, byte[] modulus, int pubExp) {
        // Loads only a public key. The modulus array and exponent go to the service exactly as
        // given, with no local length check against bits.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        // The caller's keyType is ignored: it is overwritten with 11 before the remote call. The
        // same overwrite appears in the other RSA methods, so only keyIndex chooses the slot.
        keyType = 11;

        IServiceManager serviceManager;

        try {
            serviceManager = ServiceManager.getServiceManager(context);

            if (serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if (mKeyManager == null)return -536674303;
            // Checked only after the service is bound, so a missing service is reported first.
            // Only a remainder of exactly 1 is rejected: 1024 passes, 1025 is refused, and 1026
            // and 1027 go on to the service.
            if(bits % 8 == 1)return -536674301;
            ret = mKeyManager.loadRsaPubKey(keyType, keyIndex, bits, modulus, pubExp);

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Deprecated DUKPT IPEK loader with a pre-packed protection argument. Like the non-deprecated
     * overload, it forces keyType to 1 and edits the KSN in place before sending it.
     */
    @Deprecated
    public int loadDukptIpek(int keyType, int keyIndex, int alg, int protectKeyTypeAndIndex, byte[] ipekData, byte[] iKsnData, BytesTypeValue kcvBytesTypeValue){
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(kcvBytesTypeValue == null)return -536674301;
        if(ipekData.length==0)return -536674301;
        if(iKsnData.length==0)return -536674301;
        BytesValue kcv = new BytesValue();
        // Any keyType the caller passes is replaced, so every DUKPT load here goes to the service
        // with the same type.
        keyType = 1;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            // Edits the caller's KSN array in place: byte 7 keeps only its top three bits (0x3F
            // becomes 0x20), and bytes 8 and 9 become 00 01, which leaves the last 21 bits equal
            // to 1. The array needs at least 10 bytes. A shorter one throws an index exception
            // that the RemoteException catch does not handle.
            iKsnData[7] = (byte) (iKsnData[7] & 0xE0);
            iKsnData[8] = 0x00;
            iKsnData[9] = 0x01;

            ret = mKeyManager.loadDukptIpek(keyType, keyIndex, alg, protectKeyTypeAndIndex, ipekData, iKsnData, kcv);

            if(ret == 0){

                kcvBytesTypeValue.setData(kcv.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 装载DUKPT IPEK密钥
     * @param keyType   密钥类型，参考 {@link KeyDefine}
     * @param keyIndex  密钥索引号取值 [1-16]
     * @param alg   密钥算法，参考 {@link KeyDefine}
     * @param protectKeyType    保护密钥类型，参考 {@link KeyDefine}
     * @param protectKeyIndex   保护密钥索引,取值[1-64]
     * @param ipekData  IPEK密钥,长度16字节
     * @param iKsnData  KSN,长度10字节
     * @param kcvBytesTypeValue KCV内容，值变参数
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int loadDukptIpek(int keyType, int keyIndex, int alg, int protectKeyType, int protectKeyIndex, byte[] ipekData, byte[] iKsnData, BytesTypeValue kcvBytesTypeValue){
        // Packs the protection arguments like loadSymKey, then applies the same KSN edit as the
        // deprecated overload before one remote load. The KCV comes back through the holder on
        // success.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(kcvBytesTypeValue == null)return -536674301;
        if(ipekData.length==0)return -536674301;
        if(iKsnData.length==0)return -536674301;
        // Same 4-bit type and 8-bit index limits as loadSymKey. For example, type 3 with index 256
        // is refused before anything is sent.
        if(protectKeyIndex > 0xFF || protectKeyIndex < 0 || protectKeyType > 0xF || protectKeyType < 0)return -536674301;
        int protectKeyTypeAndIndex = ((protectKeyType & 0xF) << 8) | (protectKeyIndex & 0xFF);
        BytesValue kcv = new BytesValue();
        keyType = 1;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            // Same in-place KSN edit: the low five bits of byte 7 are cleared and bytes 8-9 are
            // set to 00 01. The caller sees the edited bytes after return, whatever the result, so
            // reusing the array later sends the edited value.
            iKsnData[7] = (byte) (iKsnData[7] & 0xE0);
            iKsnData[8] = 0x00;
            iKsnData[9] = 0x01;
            ret = mKeyManager.loadDukptIpek(keyType, keyIndex, alg, protectKeyTypeAndIndex, ipekData, iKsnData, kcv);
            if(ret == 0){

                kcvBytesTypeValue.setData(kcv.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    @Deprecated
    public int loadDukptIpek(int keyType, int keyIndex, int alg, byte[] ipekData, byte[] iKsnData, BytesTypeValue kcvBytesTypeValue){
        // Deprecated overload with no protection arguments. protectKeyTypeAndIndex is fixed at 0,
        // and unlike the other two overloads it sends the caller's KSN unedited, so this method
        // imposes no minimum KSN length.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        int protectKeyTypeAndIndex  = 0;
        if(kcvBytesTypeValue == null)return -536674301;
        if(ipekData.length==0)return -536674301;
        if(iKsnData.length==0)return -536674301;
        BytesValue kcv = new BytesValue();
        keyType = 1;


        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.loadDukptIpek(keyType, keyIndex, alg, protectKeyTypeAndIndex, ipekData, iKsnData, kcv);
            if(ret == 0){

                kcvBytesTypeValue.setData(kcv.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }


    /**
     * 导出DUKPT KSN
     * @param keyType 密钥类型
     * @param keyIndex 密钥索引号， 取值[1-16].
     * @param ksnBytesTypeValue KSN内容，值变参数
     *                          参考 {@link KeyDefine}
     * @return 错误码 参考 {@link ErrorCode}
     */
    public int exportDukptKsn(int keyType, int keyIndex, BytesTypeValue ksnBytesTypeValue){
        // keyType is discarded and set to 1 below, so only keyIndex selects which DUKPT key's KSN
        // the service reports.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(ksnBytesTypeValue == null)return -536674301;

        BytesValue ksn = new BytesValue();
        keyType = 1;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.exportDukptKsn(keyType, keyIndex, ksn);

            if(ret == 0){

                // The KSN bytes from the service replace the holder's data only on a 0 result. On
                // failure the holder is left untouched.
                ksnBytesTypeValue.setData(ksn.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 增加DUKPT KSN
     * @param keyType 密钥类型
     * @param keyIndex 密钥索引号
     * @return 错误码 参考 {@link ErrorCode}
     */
    public int increaseKSN(int keyType, int keyIndex){
        // Has no output besides the status code. keyType is forced to 1 as in the other DUKPT
        // calls, so only keyIndex chooses which key's KSN the service advances.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        keyType = 1;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.increaseKSN(keyType, keyIndex);

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 注入一个RSA密钥对
     * @param keyType 密钥数据类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号[1-2]
     * @param rsaBits 密钥长度, 参考Keydefine中MODULUS_BITS_RSA定义
     * @param rsaKeyPairType 保存返回的RSA参数
     *                       ｛
     *                          int mBits ;
     *                          byte[ 256 ] mModulus ;
     *                          int mPubExp ;
     *                       ｝
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int genRsaKeyPair(int keyType, int keyIndex, int rsaBits, RsaKeyPairType rsaKeyPairType){
        // Asks the service to generate a key pair in a slot and copies back the public parts it
        // reports. keyType is forced to 11, so the caller's value has no effect.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(rsaKeyPairType == null)return -536674301;

        RsaKeyPair rsaKeyPair = new RsaKeyPair();
        keyType = 11;
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            // Only 1024 and 2048 are accepted, and the check runs after the service is bound. With
            // no service the result is therefore -536674303 even for a size such as 4096.
            if(rsaBits != 1024 && rsaBits != 2048)return -536674301;
            ret = mKeyManager.genRsaKeyPair(keyType, keyIndex, rsaBits, rsaKeyPair);

            if(ret == 0){
                // Bits, modulus and exponent are copied into the caller's holder only on 0. The
                // holder's private-key side is never filled, because only public values come back.
                rsaKeyPairType.setmBits(rsaKeyPair.getmBits());
                rsaKeyPairType.setmModulus(rsaKeyPair.getmModulus());
                rsaKeyPairType.setmPubExp(rsaKeyPair.getmPubExp());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取RSA公钥参数
     * @param keyType 密钥数据类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号[1-2]
     * @param rsaKeyPairType 保存返回的RSA参数
     *                       ｛
     *                          int mBits ;
     *                          byte[ 256 ] mModulus ;
     *                          int mPubExp ;
     *                       ｝
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int readRsaKey(int keyType, int keyIndex, RsaKeyPairType rsaKeyPairType){
        // Reads the public parameters of the key in a slot. keyType is again forced to 11, and the
        // holder is left unchanged when the service returns non-zero.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(rsaKeyPairType == null)return -536674301;
        RsaKeyPair rsaKeyPair = new RsaKeyPair();
        keyType = 11;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.readRsaKey(keyType, keyIndex, rsaKeyPair);

            if(ret == 0){

                rsaKeyPairType.setmBits(rsaKeyPair.getmBits());
                rsaKeyPairType.setmModulus(rsaKeyPair.getmModulus());
                rsaKeyPairType.setmPubExp(rsaKeyPair.getmPubExp());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取密钥KCV值
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号
     * @param kcvBytesTypeValue 保存返回的KCV值
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int getKeyKCV(int keyType, int keyIndex, BytesTypeValue kcvBytesTypeValue){
        // Unlike the RSA and DUKPT methods, this one passes keyType to the service as given. On
        // success the returned KCV replaces the holder's data.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(kcvBytesTypeValue == null)return -536674301;

        BytesValue kcv = new BytesValue();

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.getKeyKCV(keyType, keyIndex, kcv);

            if(ret == 0){

                kcvBytesTypeValue.setData(kcv.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 装载一个RSA密钥对
     * @param keyType 密钥数据类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号 [1-2]
     * @param bits 公钥数据modulus数据长度，1024/2048/4096
     * @param modulus 公钥数据modulus数据 256byte
     * @param pubExp 按照公钥数据e数据
     * @param p 私钥数据p数据，长度为公钥modulus数据一半
     * @param q 私钥数据q数据，长度为公钥modulus数据一半
     * @param dp 加密密钥Exponent1 数据，长度为公钥modulus数据一半
     * @param dq 加密密钥Exponent2 数据，长度为公钥modulus数据一半
     * @param qinv 加密密钥Coefficient 数据，长度为公钥modulus数据一半
     * @return 返回值参考 {@link ErrorCode}
     *      */
    public int loadRsaKeyPair(int keyType, int keyIndex, int bits, byte[] modulus, int pubExp, byte[] p,
    byte[] q, byte[] dp, byte[] dq, byte[] qinv){
        // keyType is forced to 11 as in the other RSA loaders. The CRT components p, q, dp, dq and
        // qinv are forwarded without any local length checks; only bits is screened.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        keyType = 11;
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            // Same screen as loadRsaPubKey: only a bit count whose remainder modulo 8 is exactly 1
            // is refused here.
            if(bits % 8 == 1)return -536674301;
            ret = mKeyManager.loadRsaKeyPair(keyType, keyIndex, bits, modulus, pubExp, p, q, dp, dq, qinv);
        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取已经注入的密钥索引列表
     * @param maxKeyNum 表示最多能获取多少条索引，该值是keyIndex中元素个数的大小
     * @param keyIndex 保存返回的密钥索引列表
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int getInstalledKey(int maxKeyNum, IntArrayTypeValue keyIndex){
        // maxKeyNum is forwarded unchecked. The service decides how many indexes it reports, and
        // the result is copied into the caller's holder only on 0.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(keyIndex == null)return -536674301;

        IntArrayValue mintArrayValue = new IntArrayValue();
        try {
            IServiceManager serviceManager = ServiceManager.getServiceManager(context);
            if(serviceManager == null)return -536674303;
            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            ret = mKeyManager.getInstalledKey(maxKeyNum, mintArrayValue);

            if(ret == 0){
                // Hands the service's int array to the holder. A failed query leaves the holder as
                // it was.
                keyIndex.setmData(mintArrayValue.getmData());
            }
        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * RSA数据加密，RSA加密参考 {@link KeyManager#loadRsaPubKey(int, int, int, byte[], int)} 或者{@link loadRsaKeyPair}
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 公钥索引号[1-64]
     * @param data 需要被加密的数据, 长度不能超过(密钥长度/8 - 11),paddingMode为无填充时必须等于 密钥长度/8。
     * @param dataLen 待加密数据的长度
     * @param paddingMode 密钥填充模式
     *                    SMApiKeyManager.RSA_PADDING_MODE_NONE ：无填充模式，密钥长度固定为密钥长度/8
     *                    SMApiKeyManager.RSA_PADDING_MODE_PKCS1 ：PKCS#1padding模式
     * @param resultBytesTypeValue 保存的加密后的数据
     * @return 返回值参考 {@link ErrorCode}
     *      */
    public int rsaEncryptByIndex(int keyType, int keyIndex, byte[] data, int dataLen, int paddingMode,
                                 BytesTypeValue resultBytesTypeValue){
        // Rejects empty data or a zero dataLen locally. Whether the length suits the key size and
        // padding mode is left to the service. keyType is forced to 11.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(resultBytesTypeValue == null)return -536674301;
        if(data.length==0)return -536674301;
        if(dataLen==0)return -536674301;
        keyType = 11;
        BytesValue resultBytesValue = new BytesValue();
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            ret = mKeyManager.rsaEncryptByIndex(keyType, keyIndex, data, dataLen, paddingMode, resultBytesValue);

            if(ret == 0){
                resultBytesTypeValue.setData(resultBytesValue.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * RSA数据解密，RSA加密参考 {@link KeyManager#loadRsaKeyPair(int, int, int, byte[], int, byte[], byte[], byte[], byte[], byte[])}
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 私钥索引号[1-64]
     * @param data 需要被解密的数据,长度必须等于 密钥长度/8。
     * @param dataLen 待解密数据的长度
     * @param paddingMode 密钥填充模式
     *                    SMApiKeyManager.RSA_PADDING_MODE_NONE ：无填充模式，密钥长度固定为密钥长度/8
     *                    SMApiKeyManager.RSA_PADDING_MODE_PKCS1 ：PKCS#1padding模式
     * @param resultBytesTypeValue 保存的解密后的数据
     * @return 返回值参考 {@link ErrorCode}
     *      */
    public int rsaDecryptByIndex(int keyType, int keyIndex, byte[] data, int dataLen, int paddingMode,
                                 BytesTypeValue resultBytesTypeValue){
        // Mirror of rsaEncryptByIndex that calls the service's decrypt operation. It has the same
        // local checks, the same forced keyType, and copies the result only on 0.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(resultBytesTypeValue == null)return -536674301;
        if(data.length==0)return -536674301;
        if(dataLen==0)return -536674301;
        keyType = 11;
        BytesValue resultBytesValue = new BytesValue();
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            ret = mKeyManager.rsaDecryptByIndex(keyType, keyIndex, data, dataLen, paddingMode, resultBytesValue);

            if(ret == 0){
                resultBytesTypeValue.setData(resultBytesValue.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }


    /**
     * RsaPublicKey Operation
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 公钥索引号[1-64]
     * @param data 需要被解密的数据,长度必须等于 密钥长度/8。
     * @param dataLen 待解密数据的长度
     * @param paddingMode 密钥填充模式
     *                    SMApiKeyManager.RSA_PADDING_MODE_NONE ：无填充模式，密钥长度固定为密钥长度/8
     *                    SMApiKeyManager.RSA_PADDING_MODE_PKCS1 ：PKCS#1padding模式
     * @param resultBytesTypeValue 保存的解密后的数据
     * @return 返回值参考 {@link ErrorCode}
     *      */
    public int rsaPublicKeyOperationByIndex(int keyType, int keyIndex, byte[] data, int dataLen, int paddingMode,
                                 BytesTypeValue resultBytesTypeValue){
        // Runs the raw public-key operation by calling the service's rsaEncryptByIndex, but
        // without the empty-data and zero-length checks that rsaEncryptByIndex applies.
        // rsaVerifyByIndex uses the same remote call.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(resultBytesTypeValue == null)return -536674301;
        keyType = 11;
        BytesValue resultBytesValue = new BytesValue();
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            // Routed to encrypt because encryption by index is the public-key direction. The
            // result is copied only on 0.
            ret = mKeyManager.rsaEncryptByIndex(keyType, keyIndex, data, dataLen, paddingMode, resultBytesValue);

            if(ret == 0){
                resultBytesTypeValue.setData(resultBytesValue.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * RsaPrivatekey Operation
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 公钥索引号[1-64]
     * @param data 需要被解密的数据,长度必须等于 密钥长度/8。
     * @param dataLen 待解密数据的长度
     * @param paddingMode 密钥填充模式
     *                    SMApiKeyManager.RSA_PADDING_MODE_NONE ：无填充模式，密钥长度固定为密钥长度/8
     *                    SMApiKeyManager.RSA_PADDING_MODE_PKCS1 ：PKCS#1padding模式
     * @param resultBytesTypeValue 保存的解密后的数据
     * @return 返回值参考 {@link ErrorCode}
     *      */
    public int rsaPrivateKeyOperationByIndex(int keyType, int keyIndex, byte[] data, int dataLen, int paddingMode,
                                 BytesTypeValue resultBytesTypeValue){
        // Runs the private-key operation through the service's rsaDecryptByIndex, again without
        // local data-length checks. rsaSingByIndex reaches the same remote call after building its
        // own padding.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(resultBytesTypeValue == null)return -536674301;
        keyType = 11;
        BytesValue resultBytesValue = new BytesValue();
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            // Decrypt by index is the private-key direction, so this is the raw private operation.
            ret = mKeyManager.rsaDecryptByIndex(keyType, keyIndex, data, dataLen, paddingMode, resultBytesValue);

            if(ret == 0){
                resultBytesTypeValue.setData(resultBytesValue.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * RSA数据签名
     * @param keyIndex 私钥索引号[1-64]
     * @param hashAlg 使用的HASH算法
     *                    1:SHA1算法
     *                    4：SHA256算法
     * @param digest 摘要数据
     * @param paddingMode RSA填充模式
     *                    2 ：PKCS#1padding模式
     * @param resultBytesTypeValue 签名数据
     * @return 返回值参考 {@link ErrorCode}
     *      */
    public int rsaSingByIndex(int keyIndex, int hashAlg, byte[] digest, int paddingMode,
                              BytesTypeValue resultBytesTypeValue){
        // Builds a PKCS#1 v1.5 signature block locally and has the private key in slot keyIndex
        // transform it. The block is 00 01, nb_pad bytes of 0xFF, 00, the DigestInfo prefix and
        // the digest, with its total length taken from the key size that readRsaKey reports.
        int ret = -536674302;
        if(resultBytesTypeValue == null)return -536674301;
        BytesValue resultBytesValue = new BytesValue();
        byte[] final_data;
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            // Only padding mode 2 together with hash 1 (SHA-1) or 4 (SHA-256) gets through. The
            // check runs after the service is bound, so a missing service is reported first.
            if((paddingMode != 2) || (hashAlg != 1 && hashAlg != 4 ))return -536674301;
            RsaKeyPair rsaKeyPair = new RsaKeyPair();
            // Reads the key with type 11 only to learn its bit length. Any failure code from this
            // read is returned directly, and no signing is attempted.
            ret = mKeyManager.readRsaKey(11, keyIndex, rsaKeyPair);
            if(ret != 0 ){
                return ret;
            }
            // The block is exactly as long as the modulus in bytes, for example 256 for a 2048-bit
            // key.
            final_data = new byte[rsaKeyPair.getmBits()/8];
            int index;//摘要所在的开始位置
            int nb_pad;//补0xff的长度
            //根据使用的hash算法计算填充ff的长度
            if(hashAlg == 1){
                // nb_pad is the modulus length minus the 3 framing bytes, the 15-byte prefix and
                // the 20-byte digest. For a 2048-bit key this is 256 - 3 - 15 - 20 = 218.
                nb_pad = (rsaKeyPair.getmBits()/8 - 3 - 15 - 20);
                if(digest.length != 20 )return -536674301;
            }else{
                // For SHA-256 the prefix is 19 bytes and the digest 32, so a 2048-bit key gives
                // 256 - 54 = 202 and a 1024-bit key gives 128 - 54 = 74.
                nb_pad = (rsaKeyPair.getmBits()/8 - 3 - 19 - 32);
                if(digest.length != 32 )return -536674301;
            }
            // At least 8 padding bytes are required, so the modulus must be at least 62 bytes for
            // SHA-256 (54 + 8) and 46 for SHA-1 (38 + 8). This also stops a negative nb_pad from
            // reaching the array writes.
            if(nb_pad < 8)return -536674301;
            // The leading 00 01 marks a signature-type block. The 0xFF run and the 00 separator
            // written next complete the framing before the prefix.
            final_data[0] = 0x00;
            final_data[1] = 0x01;
            for(int i = 0; i < nb_pad; i++){
                final_data[2 + i] = (byte) 0xff;
            }
            final_data[2 + nb_pad] = 0x00;
            // index now points just past the 00 separator at 2 + nb_pad. With a 2048-bit SHA-256
            // key it is 205.
            index = nb_pad + 3;
            //取出标识和摘要，拼接数据
            if(hashAlg == 1){
                // Prefix then digest are appended, so afterwards index equals the block length:
                // 205 + 19 + 32 = 256. That value becomes dataLen in the private-key call.
                System.arraycopy(ASN1_HASH_SHA1, 0, final_data, index, 15);
                System.arraycopy(digest, 0, final_data, index + 15, 20);
                index = index + 15 + 20;
            }else{
                System.arraycopy(ASN1_HASH_SHA256, 0, final_data, index, 19);
                System.arraycopy(digest, 0, final_data, index + 19, 32);
                index = index + 19 + 32;
            }

            //私钥解密
            ret = mKeyManager.rsaDecryptByIndex(11, keyIndex, final_data, index, 1, resultBytesValue);

            // The private-key transform of the fully padded block is the signature. The remote
            // call always uses mode 1, while the caller's paddingMode only gates entry. The
            // signature is copied to the holder on 0.
            if(ret == 0){
                resultBytesTypeValue.setData(resultBytesValue.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }


    /**
     * RSA数据签名验证
     * @param keyIndex 私钥索引号[1-64]
     * @param hashAlg 使用的HASH算法
     *                    1:SHA1算法
     *                    4：SHA256算法
     * @param digest 摘要数据
     * @param signatureMsg 签名数据,当使用 PKCS#1 padding模式，长度必须等于密钥长度/8。
     * @param signatureMsgLen 签名数据长度
     * @param paddingMode RSA填充模式
     *                    2 ：PKCS#1padding模式
     * @return 返回值参考 {@link ErrorCode}
     *      */
    public int rsaVerifyByIndex(int keyIndex, int hashAlg, byte[] digest, byte[] signatureMsg, int signatureMsgLen, int paddingMode){
        // Verifies a PKCS#1 v1.5 signature by running the public-key operation on it and parsing
        // the recovered block locally. The checks are 00 01, at least eight 0xFF bytes, 00, the
        // expected DigestInfo prefix and then the digest. It returns 0 only when every check
        // passes, passes on a non-zero service code unchanged, and gives -536674302 on
        // RemoteException.
        int ret;
        BytesValue resultBytesValue = new BytesValue();
        // Scratch buffers sized to the prefix and digest lengths, so that Arrays.equals compares
        // exactly those slices of the recovered block.
        byte[] ansSHA1 = new byte[15];
        byte[] ansSHA256 = new byte[19];
        byte[] dig_SHA1 = new byte[20];
        byte[] dig_SHA256 = new byte[32];

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            // Same entry rule as signing: mode 2 with hash 1 or 4, otherwise -536674301.
            if((paddingMode != 2) || (hashAlg != 1 && hashAlg != 4 ))return -536674301;
            //使用公钥加密签名数据
            ret = mKeyManager.rsaEncryptByIndex(11, keyIndex, signatureMsg, signatureMsgLen, 1, resultBytesValue);
            if(ret != 0 ){
                return ret;
            }
            //判断解密后数据
            if((resultBytesValue.getData()[0] != 0x00 )||(resultBytesValue.getData()[1] != 0x01 ))return -536674301;
            int index;//摘要所在的开始位置
            int nb_pad;//补0xff的长度
            //根据使用的hash算法校验填充ff的长度
            if(hashAlg == 1){
                // nb_pad is derived from the recovered block's own length. A 256-byte block with
                // SHA-1 gives 256 - 38 = 218, so the block must already have the length the key
                // size implies.
                nb_pad = resultBytesValue.getData().length - 3 - 15 - 20;
                if(digest.length != 20 )return -536674301;
            }else{
                nb_pad = resultBytesValue.getData().length - 3 - 19 - 32;
                if(digest.length != 32 )return -536674301;
            }
            // Requires at least 8 padding bytes and a 00 separator right after them. For a
            // 256-byte SHA-256 block the separator is checked at 2 + 202 = 204.
            if(nb_pad < 8 || resultBytesValue.getData()[2 + nb_pad] != 0x00)return -536674301;
            // Every byte between the 00 01 header and the separator must be 0xFF. The first other
            // value rejects the signature.
            for(int i = 0; i < nb_pad; i++){
                if(resultBytesValue.getData()[2 + i] != (byte)0xff)return -536674301;
            }
            // Start of the DigestInfo prefix, one byte past the separator.
            index = nb_pad + 3;
            //拆分出sha标识和摘要，与用户传过来的数据比对
            if(hashAlg == 1){
                // The embedded prefix must match the SHA-1 one exactly, and then the next 20 bytes
                // must equal the caller's digest. Either mismatch gives -536674301.
                System.arraycopy(resultBytesValue.getData(), index, ansSHA1, 0, 15);
                if(!Arrays.equals(ASN1_HASH_SHA1, ansSHA1))return -536674301;
                System.arraycopy(resultBytesValue.getData(), index + 15, dig_SHA1, 0, 20);
                if(!Arrays.equals(dig_SHA1, digest))return -536674301;
            }else{
                // Same two comparisons for SHA-256, using 19 prefix bytes and a 32-byte digest.
                System.arraycopy(resultBytesValue.getData(), index, ansSHA256, 0, 19);
                if(!Arrays.equals(ASN1_HASH_SHA256, ansSHA256))return -536674301;
                System.arraycopy(resultBytesValue.getData(), index + 19, dig_SHA256, 0, 32);
                if(!Arrays.equals(dig_SHA256, digest))return -536674301;
            }
        } catch (RemoteException e) {

            e.printStackTrace();
            return -536674302;
        }

        // Reached only when every framing, prefix and digest comparison has passed.
        return 0;
    }

    /**
     * 对用传入的数据进行对称加密,加密参考 {@link loadSymKey}
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号[1-64]
     * @param alg 密钥算法，参考 {@link KeyDefine}
     * @param algMode 算法对应的操作模式，参考 {@link KeyDefine}
     * @param initVector 初始向量（加密）,长度为8/16 bytes (3DES/AES),该参数仅在操作模式为CBC时有效
     * @param vectorLen 初始向量的长度
     * @param data 待加密的数据
     * @param dataLen 待加密数据的长度
     * @param paddingMode 密钥填充模式,0,1,2.. 当前仅支持0
     * @param resultBytesTypeValue 保存的加密后的数据
     * @return 返回值参考 {@link ErrorCode}
     *      */
    public int symEncryptByIndex(int keyType, int keyIndex, int alg, int algMode, byte[] initVector, int vectorLen, byte[] data, int dataLen, int paddingMode,
                                 BytesTypeValue resultBytesTypeValue){
        // Symmetric encryption through the service. initVector, vectorLen, algMode and paddingMode
        // are forwarded without local checks; only empty data or a zero dataLen are refused here.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(resultBytesTypeValue == null)return -536674301;
        if(data.length==0)return -536674301;
        if(dataLen==0)return -536674301;
        BytesValue encryptedResult = new BytesValue();

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if (serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if (mKeyManager == null)return -536674303;

            ret = mKeyManager.symEncryptByIndex(keyType, keyIndex, alg, algMode, initVector, vectorLen, data, dataLen, paddingMode, encryptedResult);

            if (ret == 0) {

                // The ciphertext reaches the holder only on 0.
                resultBytesTypeValue.setData(encryptedResult.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 使用指定的密钥和指定的加密算法对加密数据进行解密,解密参考 {@link loadSymKey}
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号[1-64]
     * @param alg 密钥算法，参考 {@link KeyDefine}
     * @param algMode 算法对应的操作模式，参考 {@link KeyDefine}
     * @param initVector 初始向量（加密）,长度为8/16 bytes (3DES/AES),该参数仅在操作模式为CBC时有效
     * @param vectorLen 初始向量的长度
     * @param data 待加密的数据
     * @param dataLen 待加密数据的长度
     * @param paddingMode 密钥填充模式,0,1,2.. 当前仅支持0
     * @param resultBytesTypeValue 保存的加密后的数据
     * @return 返回值参考 {@link ErrorCode}
     *      */
    public int symDecryptByIndex(int keyType, int keyIndex, int alg, int algMode, byte[] initVector, int vectorLen, byte[] data, int dataLen, int paddingMode,
                                 BytesTypeValue resultBytesTypeValue){
        // Mirror of symEncryptByIndex for decryption, with the same checks and the same
        // copy-on-success rule.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(resultBytesTypeValue == null)return -536674301;
        if(data.length==0)return -536674301;
        if(dataLen==0)return -536674301;
        BytesValue decryptedResult = new BytesValue();

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null) return -536674303;

            ret = mKeyManager.symDecryptByIndex(keyType, keyIndex, alg, algMode, initVector, vectorLen, data, dataLen, paddingMode, decryptedResult);

            if(ret == 0){

                resultBytesTypeValue.setData(decryptedResult.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Computes a MAC through the service with the key at keyType and keyIndex. mode and flag are
     * forwarded without local interpretation, and only empty data or a zero length are rejected
     * here. The MAC bytes are copied into the holder on 0.
     */
    public int macByIndex(int keyType, int keyIndex, int alg, byte[] initVector, int vectorLen, byte[] data, int dataLen, int mode, int flag, BytesTypeValue macBytesTypeValue){
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(macBytesTypeValue == null)return -536674301;
        if(data.length==0)return -536674301;
        if(dataLen==0)return -536674301;
        IServiceManager serviceManager;
        BytesValue mac = new BytesValue();

        try {

            serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.macByIndex(keyType, keyIndex, alg, initVector, vectorLen, data, dataLen, mode, flag, mac);

            if(ret == 0){

                macBytesTypeValue.setData(mac.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
    *设置密钥组名称
    *@param name 组名,参数长度≤1024B
    *@return 0 成功 其它 失败,详见具体错误码
    *      */
    public int setKeyGroupName(String name){
        // The name is passed unchanged, and this method does not check its length. The result is
        // the service's status.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.setKeyGroupName(name);

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Deprecated form with a pre-packed protection argument. The KCV here is input that the
     * service checks the key against; nothing but the status comes back.
     */
    @Deprecated
    public int loadSymKeyWithKCV(int keyType, int keyIndex, int alg, int protectKeyTypeAndIndex, byte[] keyData, int keyDataLen, byte[] kcv, int kcvLen){
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(keyData.length==0)return -536674301;
        if(keyDataLen==0)return -536674301;
        IServiceManager serviceManager;

        try {
            serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.loadSymKeyWithKCV(keyType, keyIndex, alg, protectKeyTypeAndIndex, keyData, keyDataLen, kcv, kcvLen);

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 该接口用于将对称密钥（包含明文密钥和密文密钥）写入密码芯片指定索引，并对该密钥数据进行验证，如果密钥验证失败则该密钥无法正常使用。
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号[1-64]
     * @param alg 密钥算法，参考 {@link KeyDefine}
     * @param protectKeyType 保护密钥类型，参考 {@link KeyDefine}
     * @param protectKeyIndex 保护密钥索引
     * @param keyData 密钥数据
     * @param keyDataLen 密钥数据长度
     * @param kcv KCV内容
     * @param kcvLen KCV长度
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int loadSymKeyWithKCV(int keyType, int keyIndex, int alg, int protectKeyType, int protectKeyIndex, byte[] keyData, int keyDataLen, byte[] kcv, int kcvLen){
        // Packs the protection arguments like loadSymKey and sends the caller's expected KCV with
        // the key. Unlike loadSymKey, no KCV is returned to the caller.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(keyData.length==0)return -536674301;
        if(keyDataLen==0)return -536674301;
        IServiceManager serviceManager;
        // Same 4-bit type and 8-bit index limits as in loadSymKey. Type 15 with index 255 packs to
        // 0xFFF = 4095, the largest accepted value.
        if(protectKeyIndex > 0xFF || protectKeyIndex < 0 || protectKeyType > 0xF || protectKeyType < 0)return -536674301;
        int protectKeyTypeAndIndex = ((protectKeyType & 0xF) << 8) | (protectKeyIndex & 0xFF);
        try {
            serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.loadSymKeyWithKCV(keyType, keyIndex, alg, protectKeyTypeAndIndex, keyData, keyDataLen, kcv, kcvLen);

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 删除指定索引的密钥
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号取值为[1-48]
     * @return 错误码，参考 {@link ErrorCode}*/
    public int deleteKeyByIndex(int keyType, int keyIndex){
        // Catches any Exception rather than only RemoteException. A failure during the lookup or
        // the call therefore leaves ret at its default instead of propagating.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        IServiceManager serviceManager;
        try {

            serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.deleteKeyByIndex(keyType, keyIndex);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 清空所有的密钥
     * @return 错误码，参考 {@link ErrorCode}*/
    public int deleteAllKey(){
        // Removes every key through one remote call, with no argument and no local confirmation
        // step. Exceptions of any kind are caught as in deleteKeyByIndex.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        IServiceManager serviceManager;

        try {

            serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.deleteAllKey();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 获取密钥状态
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号取值为[1-64]
     * @return 错误码，参考 {@link ErrorCode}*/
    public int getKeyStatus(int keyType, int keyIndex){
        // The service's answer is returned unchanged, so whatever status value it reports for the
        // key is this method's result.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        IServiceManager serviceManager;

        try {

            serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.getKeyStatus(keyType, keyIndex);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 装载 TR31格式的密钥块
     * @param keyType 密钥类型参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号取值为[1-64]
     * @param kbpkIndex KBPK索引号[1-2]
     * @param keyBlockData 密钥块数据
     * @param keyBlockDataLen 密钥块数据长度
     * @param kcvValue 密钥KCV值的返回内容参数
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int loadTr31KeyByIndex(int keyType, int keyIndex, int kbpkIndex, byte[] keyBlockData, int keyBlockDataLen, BytesTypeValue kcvValue){
        // The target slot and the KBPK index are sent with the block, without local checks. The
        // KCV from the service is copied into kcvValue only on 0.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(keyBlockData.length==0)return -536674301;
        if(keyBlockDataLen==0)return -536674301;
        IServiceManager serviceManager;
        try {

            serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            // Allocated only after the service is bound, since it is needed only for the remote
            // call.
            BytesValue kcvBytesValue = new BytesValue();

            ret = mKeyManager.loadTr31KeyByIndex(keyType, keyIndex, kbpkIndex, keyBlockData, keyBlockDataLen, kcvBytesValue);

            if (ret == 0){

                kcvValue.setData(kcvBytesValue.getData());
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Creates a fresh EC key pair on the named curve secp521r1 (NIST P-521) with the platform's
     * default provider. Each call gives a new pair; exchangeKeyWithECDH uses it for the device
     * side.
     */
    private static KeyPair generateKeyPair() throws GeneralSecurityException {
        // Generate an EC P-521 keypair
        ECGenParameterSpec ecSpec = new ECGenParameterSpec("secp521r1");
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
        keyPairGenerator.initialize(ecSpec);
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Signs input under the given private key with SHA-512 and ECDSA, and returns the provider's
     * encoded signature bytes.
     */
    private static byte[] sign(PrivateKey ecPrivate, byte[] input)
            throws GeneralSecurityException {
        // SHA512withECDSA
        Signature signature = Signature.getInstance("SHA512withECDSA");

        signature.initSign(ecPrivate);
        signature.update(input);

        return signature.sign();
    }

    /**
     * Returns whether encSignature is a valid SHA-512 ECDSA signature of input under the given
     * public key. A malformed signature encoding can make Signature.verify throw
     * SignatureException instead of returning false.
     */
    private static boolean verify(PublicKey ecPublic, byte[] input, byte[] encSignature)
            throws GeneralSecurityException {
        // SHA512withECDSA
        Signature signature = Signature.getInstance("SHA512withECDSA");
        signature.initVerify(ecPublic);
        signature.update(input);
        return signature.verify(encSignature);
    }

    /**
     * Negotiation a temporary KBPK key used to import the protection keys with
     * ECDH P-521 protocol
     * @param hostPubKey HOST NIST P-521 Public Key
     * @param hostRandom Host random 8 bytes
     * @param signature Host signature
     * @param kbpkindex KBPK index
     * @param alg key algorithm of the derived KBPK
     * @param devicePubKey Device PUBLIC KEY
     * @param deviceRandom 8bytes random of Device
     * @param deviceSN Device serial number
     *
     */

    public int exchangeKeyWithECDH( byte[] hostPubKey,
                                    byte[] hostRandom,          //8 btes only
                                    byte[] signature,
                                    int kbpkindex,
                                    int alg,
                                    BytesTypeValue devicePubKey, //在调用时的返回参数
                                    BytesTypeValue deviceRandom, //在调用时的返回参数
                                    BytesTypeValue deviceSN
    )
    {
        // Runs the whole negotiation locally with java.security, then loads the derived key
        // through loadSymKey. Every GeneralSecurityException along the way ends in the final
        // -536674301.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        try {

            // hostPubKey must be an X.509 SubjectPublicKeyInfo encoding of an EC key. A bad
            // encoding throws InvalidKeySpecException, which is caught at the end.
            X509EncodedKeySpec ecPubSpec = new X509EncodedKeySpec(hostPubKey);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            PublicKey hostPublicKey = keyFactory.generatePublic(ecPubSpec);

            // The signed message is the re-encoded host key of keyLen bytes followed by the first
            // 8 hostRandom bytes, so it is keyLen + 8 bytes long. hostRandom must hold at least 8
            // bytes; otherwise the copy throws an exception that is not caught here.
            int keyLen = hostPublicKey.getEncoded().length;
            byte[] hostKeyRandom = new byte[keyLen + 8];
            System.arraycopy(hostPublicKey.getEncoded(), 0, hostKeyRandom, 0, keyLen);
            System.arraycopy(hostRandom, 0, hostKeyRandom, keyLen, 8);

            Log.i("FTSDK", " ===> Step: Verify the signature");
            // Verification uses SHA-256 with ECDSA under the host's own key, not the SHA-512
            // helpers above. A failed check returns -536674301 before any device key is generated.
            Signature signCheck = Signature.getInstance("SHA256withECDSA");
            signCheck.initVerify(hostPublicKey);
            signCheck.update(hostKeyRandom);
            boolean ret = signCheck.verify(signature);
            Log.d("FTSDK", " ==> Verify Result:" + ret);
            if (!ret) {
                return -536674301;
            }

            //2.generate the device public key
            Log.i("FTSDK", " ===> Step: Generate Device EC P-521 keypair");
            // A new device pair is made on every call. Its encoded public key is written to
            // devicePubKey at once, so the caller's holder changes even if a later step fails.
            KeyPair deviceKeyPair = generateKeyPair();
            PrivateKey devicePrivateKey = deviceKeyPair.getPrivate();
            PublicKey devicePublicKey = deviceKeyPair.getPublic();
            devicePubKey.setData(devicePublicKey.getEncoded());

            Log.d("FTSDK", " ==> PublicKey:" + BytesUtils.bytesToString(devicePublicKey.getEncoded()));

            //3.generate the device random token
            Log.i("FTSDK", " ===> Step: Generate 8-byte Host Random Token");
            // Eight random bytes become the device token. They are written to deviceRandom and
            // reused below as the last part of the key input.
            SecureRandom random = new SecureRandom();
            byte[] innerToken = new byte[8];
            random.nextBytes(innerToken);
            deviceRandom.setData(innerToken);
            Log.d("FTSDK", " ==> Random Token:" + BytesUtils.bytesToString(innerToken));

            //4.Calculate shared secret Z
            Log.i("FTSDK", " ===> Step: SDK Calculate shared secret Z ");
            // ECDH between the device's private key and the host's public key. The host key must
            // be usable with the device's P-521 key; otherwise the provider throws and the method
            // returns -536674301.
            KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(devicePrivateKey);
            keyAgreement.doPhase(hostPublicKey, true);
            SecretKey secretKey = keyAgreement.generateSecret("AES");

            //5.derive the key as SHA-256(Z || 00000001 || hostRandom || deviceRandom)
            Log.i("FTSDK", " ===> Step: SDK Create keying input and derive an AES-256 key");
            // The key input is Z, then the 4-byte big-endian counter 00000001, then hostRandom,
            // then the device token. For a 66-byte shared secret that totals 66 + 4 + 8 + 8 = 86
            // bytes.
            byte[] keyInput = new byte[secretKey.getEncoded().length + 4 + 8 + 8];
            int pos = 0;
            System.arraycopy(secretKey.getEncoded(), 0, keyInput, pos, secretKey.getEncoded().length);
            pos += secretKey.getEncoded().length;
            System.arraycopy(BytesUtils.hexStringToBytes("00000001"), 0, keyInput, pos, 4);
            pos += 4;
            System.arraycopy(hostRandom, 0, keyInput, pos, 8);
            pos += 8;
            System.arraycopy(innerToken, 0, keyInput, pos, 8);

            // SHA-256 of the key input gives 32 bytes, which are the raw material for the KBPK
            // loaded below.
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] key = sha256.digest(keyInput);

            Log.v("FTSDK", " ===> SDK Send:PublicKey + Token + SN");
            //
            // set PublicKey + token + SN
            //

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            // The service is looked up only after derivation, so a missing service returns
            // -536674303 after devicePubKey and deviceRandom have already been written.
            if (serviceManager == null) {
                return -536674303;
            }

            // A RemoteException while binding the device interface leaves device null, which is
            // reported as -536674303 just below.
            IDevice device = null;
            try {
                device = IDevice.Stub.asInterface(serviceManager.getDevice());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (device == null) {
                return -536674303;
            }
            // A failure reading the serial number is only printed. deviceSN keeps its earlier
            // content and the key load still goes ahead.
            try{
                deviceSN.setData(device.getSerialNumber().getBytes());
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }

            //Load the derived key as KBPK
            int kbpkLen = 32;
            // The key length depends on alg: 2 or 4 gives 16 bytes, 3 or 5 gives 24, and 6 or any
            // other value keeps 32. The whole 32-byte digest is passed along with this length.
            int iRet;
            switch (alg) {
                case 2:
                case 4:
                    kbpkLen = 16;
                    break;
                case 3:
                case 5:
                    kbpkLen = 24;
                    break;
                case 6:
                    kbpkLen = 32;
                    break;
                default:
                    break;
            }
            // Loaded as key type 9 at kbpkindex with protection type 0 and index 0, through the
            // eight-argument loadSymKey. That method's model gate and checks therefore apply too,
            // and the KCV it returns is not passed back to this method's caller.
            BytesTypeValue kcvBytesTypeValue = new BytesTypeValue();
            iRet = loadSymKey(9, kbpkindex, alg, 0, 0, key, kbpkLen, kcvBytesTypeValue);
            if (iRet == 0) {
                Log.e("FTSDK", " ==> loadSymKey(KBPK)  Success \n");
            } else {
                Log.e("FTSDK", String.format(" ==> loadSymKey(KBPK) fail errCode =0x%x\n", iRet));
            }
            // The load's status is the method's result. Only a GeneralSecurityException from the
            // earlier steps reaches the final -536674301.
            return iRet;

        }catch (GeneralSecurityException e){e.printStackTrace();}
        return -536674301;
    }

    /**
     * 使用DUKPT算法，装载AES密钥加密的IPEK密钥
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号，DUKPT索引，取值为[1-16]
     * @param alg 密钥算法，参考 {@link KeyDefine}
     * @param protectKeyType 保护密钥类型，参考 {@link KeyDefine}
     * @param protectKeyIndex 保护密钥索引
     * @param ipekData IPEK数据
     * @param iKsnData IPEK数据对应的KSN数据,长度固定为12byte
     * @param kcvBytesTypeValue 密钥KCV值的返回内容参数
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int loadDukptAES(int keyType, int keyIndex, int alg, int protectKeyType, int protectKeyIndex, byte[] ipekData, byte[] iKsnData, BytesTypeValue kcvBytesTypeValue){
        // AES DUKPT counterpart of loadDukptIpek. It forces keyType to 1, packs the protection
        // arguments and fixes the KSN's last four bytes before the remote load.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(kcvBytesTypeValue == null)return -536674301;
        if(ipekData.length==0)return -536674301;
        if(iKsnData.length==0)return -536674301;
        if(protectKeyIndex > 0xFF || protectKeyIndex < 0 || protectKeyType > 0xF || protectKeyType < 0)return -536674301;
        int protectKeyTypeAndIndex = ((protectKeyType & 0xF) << 8) | (protectKeyIndex & 0xFF);
        BytesValue kcv = new BytesValue();
        keyType = 1;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            // The KSN must be exactly 12 bytes. The check comes after the service is bound, so a
            // missing service is reported first.
            if(iKsnData.length != 12)return -536674301;
            // Overwrites the caller's array in place so that bytes 8-11 read 00 00 00 01. Bytes
            // 0-7 are kept, and the caller sees the edited array after return.
            iKsnData[8] = 0x00;
            iKsnData[9] = 0x00;
            iKsnData[10] = 0x00;
            iKsnData[11] = 0x01;

            ret = mKeyManager.loadDukptAES(keyType, keyIndex, alg, protectKeyTypeAndIndex, ipekData, iKsnData, kcv);

            if(ret == 0){

                kcvBytesTypeValue.setData(kcv.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 该接口用于将DUKPT(AES)密钥（包含明文密钥和密文密钥）写入密码芯片指定索引，并对该密钥数据进行验证，如果密钥验证失败则该密钥无法正常使用。
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号，Dukpt 索引号[1-16]
     * @param alg 密钥算法，参考 {@link KeyDefine}
     * @param protectKeyType 保护密钥类型
     * @param protectKeyIndex 保护密钥密钥索引
     * @param ipekData IPEK 数据
     * @param iKsnData IKSN 数据
     * @param kcv KCV值的返回内容
     * @param kcvLen KCV 值长度
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int loadDukptAES_WithKCV(int keyType, int keyIndex, int alg, int protectKeyType, int protectKeyIndex, byte[] ipekData, byte[] iKsnData, byte[] kcv, int kcvLen){
        // Like loadDukptAES, but the caller supplies the expected KCV as input for the service to
        // check, and no KCV is returned.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(ipekData.length==0)return -536674301;
        if(iKsnData.length==0)return -536674301;
        keyType = 1;
        if(protectKeyIndex > 0xFF || protectKeyIndex < 0 || protectKeyType > 0xF || protectKeyType < 0)return -536674301;
        int protectKeyTypeAndIndex = (((protectKeyType & 0xF) << 8) | (protectKeyIndex & 0xFF));

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;
            // Same 12-byte rule and the same in-place rewrite of bytes 8-11 to 00 00 00 01 as
            // loadDukptAES.
            if(iKsnData.length != 12)return -536674301;
            iKsnData[8] = 0x00;
            iKsnData[9] = 0x00;
            iKsnData[10] = 0x00;
            iKsnData[11] = 0x01;

            ret = mKeyManager.loadDukptAES_WithKCV(keyType, keyIndex, alg, protectKeyTypeAndIndex, ipekData, iKsnData, kcv, kcvLen);
        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 导出DUKPT(AES)密钥的KSN
     * @param keyIndex 密钥索引号，DUKPT索引，取值为[1-16]
     * @param ksnBytesTypeValue 密钥KSN值的返回内容参数
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int DukptAES_exportKsn(int keyIndex, BytesTypeValue ksnBytesTypeValue){
        // Takes no key type at all: only keyIndex goes to the service. The KSN bytes it reports
        // reach the holder only on 0.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(ksnBytesTypeValue == null)return -536674301;

        BytesValue ksn = new BytesValue();

        try {
            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if (serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if (mKeyManager == null)return -536674303;

            ret = mKeyManager.DukptAES_exportKsn(keyIndex, ksn);

            if (ret == 0) {

                ksnBytesTypeValue.setData(ksn.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 对用传入的数据使用Dukpt的密钥进行加密
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号，DUKPT索引，如果keyIndex非法范围，则使用ksn对应的密钥加解密，如果ksn数据也非法，则返回错误
     * @param keyUsage 密钥用法，参考 {@link KeyDefine}
     * @param workingKeyAlg 密钥算法，参考 {@link KeyDefine}
     * @param algMode 算法对应的操作模式，参考 {@link KeyDefine}
     * @param initVector 初始向量（加密）,长度为8/16字节(3des/aes),操作模式为CBC时有效
     * @param vectorLen 初始向量的长度
     * @param data 待加密数据
     * @param dataLen 待加密数据的长度
     * @param paddingMode 密钥填充模式,0,1,2.. 当前仅支持0
     * @param resultBytesTypeValue 保存加密之后的数据
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int DukptAES_EncryptByIndex(int keyType, int keyIndex, int keyUsage, int workingKeyAlg, int algMode, byte[] initVector, int vectorLen, byte[] data, int dataLen, int paddingMode, BytesTypeValue resultBytesTypeValue){
        // keyType is forced to 1. keyIndex, keyUsage, workingKeyAlg, algMode and the IV go to the
        // service unchanged, and only empty data or a zero dataLen are refused locally.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(resultBytesTypeValue == null)return -536674301;
        if(data.length==0)return -536674301;
        if(dataLen==0)return -536674301;
        BytesValue result = new BytesValue();
        keyType = 1;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.DukptAES_EncryptByIndex(keyType, keyIndex, keyUsage, workingKeyAlg, algMode, initVector, vectorLen, data, dataLen, paddingMode, result);

            if(ret == 0){

                resultBytesTypeValue.setData(result.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }


    /**
     * 对用传入的数据使用Dukpt的密钥进行解密
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号，DUKPT索引，如果keyIndex非法范围，则使用ksn对应的密钥加解密，如果ksn数据也非法，则返回错误
     * @param keyUsage 密钥用法，参考 {@link KeyDefine}
     * @param workingKeyAlg 密钥算法，参考 {@link KeyDefine}
     * @param algMode 算法对应的操作模式，参考 {@link KeyDefine}
     * @param initVector 初始向量（加密）,长度为8/16字节(3des/aes),操作模式为CBC时有效
     * @param vectorLen 初始向量的长度
     * @param data 待加密数据
     * @param dataLen 待加密数据的长度
     * @param paddingMode 密钥填充模式,0,1,2.. 当前仅支持0
     * @param resultBytesTypeValue 保存加密之后的数据
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int DukptAES_DecryptByIndex(int keyType, int keyIndex, int keyUsage, int workingKeyAlg, int algMode, byte[] initVector, int vectorLen, byte[] data, int dataLen, int paddingMode, BytesTypeValue resultBytesTypeValue){
        // Mirror of DukptAES_EncryptByIndex for decryption, with the same forced keyType and
        // copy-on-success rule.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(resultBytesTypeValue == null)return -536674301;
        if(data.length==0)return -536674301;
        if(dataLen==0)return -536674301;
        BytesValue result = new BytesValue();
        keyType = 1;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.DukptAES_DecryptByIndex(keyType, keyIndex, keyUsage, workingKeyAlg, algMode, initVector, vectorLen, data, dataLen, paddingMode, result);

            if(ret == 0){

                resultBytesTypeValue.setData(result.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * DUKPT(AES)密钥计算mac
     * @param keyType 密钥类型，参考 {@link KeyDefine}
     * @param keyIndex 密钥索引号，DUKPT索引
     * @param keyUsage 密钥用法，参考 {@link KeyDefine}
     * @param workingKeyAlg 密钥算法，参考 {@link KeyDefine}
     * @param initVector 初始化向量
     * @param vectorLen 初始化向量长度
     * @param data 需要进行mac校验的数据
     * @param dataLen 需要进行mac校验的数据的长度
     * @param mode 填充模式，0表示不填充,1表示后面补0
     * @param macBytesTypeValue mac 保存校验后的mac数据
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int DukptAES_macByIndex(int keyType, int keyIndex, int keyUsage, int workingKeyAlg, byte[] initVector, int vectorLen, byte[] data, int dataLen, int mode, BytesTypeValue macBytesTypeValue){
        // keyType is forced to 1 as in the other AES DUKPT calls. mode is forwarded unchanged, and
        // the MAC is copied only on 0.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(macBytesTypeValue == null)return -536674301;
        if(data.length==0)return -536674301;
        if(dataLen==0)return -536674301;
        BytesValue mac = new BytesValue();
        keyType = 1;

        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.DukptAES_macByIndex(keyType, keyIndex, keyUsage, workingKeyAlg, initVector, vectorLen, data, dataLen, mode, mac);

            if(ret == 0){
                macBytesTypeValue.setData(mac.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 该接口用于将对称密钥（明文密钥）用RSA密钥加密后写入密码芯片指定索引，并对该密钥数据进行验证，如果密钥验证失败则该密钥无法正常使用。
     * @param keyType 待装载密钥类型，取值参考 {@link KeyDefine}
     * @param keyIndex 待装载密钥索引号，取值范围[1-64]
     * @param alg 待装载密钥算法，取值参考 {@link KeyDefine}
     * @param rsaKeyIndex 保护密钥RSA密钥索引号，取值范围[1-4]
     * @param iKsnData 保护密钥KSN数据，Scheme为LEGACY时为NULL，其它方式需要传KSN。
     * @param ksnLen 保护密钥KSN数据长度
     * @param keyData 待装载的密钥密文数据
     * @param keyDataLen 待装载的密钥密文数据长度
     * @param kcv 待装载密钥kcv
     * @param kcvLen 待装载的密钥kcv数据长度,必须为3字节长度
     * @param mode 装载密钥Scheme, 取值参考 {@link KeyDefine}
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int loadRsaEncryptedSymKey(int keyType, int keyIndex, int alg, int rsaKeyIndex, byte[] iKsnData, int ksnLen, byte[] keyData, int keyDataLen, byte[] kcv, int kcvLen, int mode){
        // Only keyData and keyDataLen are checked locally. iKsnData, its length, the KCV and mode
        // go to the service as given, including a null KSN.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        if(keyData.length==0)return -536674301;
        if(keyDataLen==0)return -536674301;
        IServiceManager serviceManager;

        try {
            serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            ret = mKeyManager.loadRsaEncryptedSymKey(keyType, keyIndex, alg, rsaKeyIndex, iKsnData, ksnLen, keyData, keyDataLen, kcv, kcvLen, mode);

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 该接口实现将对称密钥转换为对称密钥明文字并公钥重加密字符串，用于导出对称密钥。
     * 将已注入的对称密钥（明文密钥）以公钥的形式进行重加密处理后返回，仅支持模数为1024/1026、指数为3/65537方式的公钥。
     * @param ProtectKeyType 保护密钥类型，取值参考 {@link KeyDefine}
     * @param ProtectKeyIndex 保护密钥索引，取值范围[1-64]
     * @param TargetKeyAlg 待噶装载密钥密文算法，取值参考 {@link KeyDefine}
     * @param CipherKey 待重加密的密钥密文数据
     * @param CipherKeyLen 待重加密的密钥密文数据长度
     * @param Modulus 公钥的modulus
     * @param ModulusLen 公钥的modulus长度
     * @param PubExp 公钥的exp,只支持3/65537(0x3/ 0x10001)
     * @param resultBytesValue 返回公钥重加密字符串
     * @param Flag 密钥密文输出标志，0：无KCV；1：附带3字节KCV；3：TR31标准格式，附带KCV
     * @return 错误码，参考 {@link ErrorCode}
     */
    public int reEncryptSymKey(int ProtectKeyType, int ProtectKeyIndex, int TargetKeyAlg, byte[] CipherKey, int CipherKeyLen, byte[] Modulus, int ModulusLen, int PubExp, BytesTypeValue resultBytesValue, int Flag){
        // No local argument checks before the remote ReEncryptSymKey call. The re-encrypted bytes
        // reach resultBytesValue only on 0, and Flag is passed last, as the service expects.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        try {
            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if(serviceManager == null)return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if(mKeyManager == null)return -536674303;

            BytesValue bytesValue = new BytesValue();
            ret = mKeyManager.ReEncryptSymKey(ProtectKeyType, ProtectKeyIndex, TargetKeyAlg, CipherKey, CipherKeyLen, Modulus, ModulusLen, PubExp, bytesValue, Flag);
            if(ret == 0){
                resultBytesValue.setData(bytesValue.getData());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 该接口实现机具生成 DUKPT IPEK，内部保存后使用公钥重加密返回给后台，通讯密钥由RAS密钥协商产生
     * @param bdkIndex BDK索引
     * @param ksn Sn data + counter
     * @param ksnLen KSN的有效位数，传4表示使用Sn data + counter中前4位，传10表示使用Sn data + counter全部
     * @param modulus 公钥的modulus
     * @param modulusLen 公钥的modulus长度
     * @param pubExp 公钥的exp
     * @param encryptedKey 返回的重加密IPEK
     * @param EncryptedKeyLen 用于标志公钥模长，可为：1024、1026、2048、3072、4096、4098
     * @param kcv 导出IPEK的KCV
     * @param kcvLen KCV的长度
     * @param flag 导出IPEK 的KCV级别
     * @return 0 成功 其它 失败,详见具体错误码，encryptedKey返回公钥重加密的IPEK，KCV被返回
     * @throws RemoteException
     */
    public int GenerateAndExportIpek(int bdkIndex, byte[] ksn, int ksnLen, byte[] modulus, int modulusLen, int pubExp, byte[] encryptedKey, int[] EncryptedKeyLen, byte[] kcv, int kcvLen, int flag) throws RemoteException {
        // Output travels through the caller's encryptedKey, EncryptedKeyLen and kcv arrays, which
        // are handed to the remote call directly rather than through holder objects.
        // RemoteException is declared but caught inside, so it never reaches the caller.
        int ret = -536674302;
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        // A second model gate: both F100 and F600_300 devices get 21 here.
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F600_300)return 21;
        try {
            IServiceManager serviceManager = ServiceManager.getServiceManager(context);
            if(serviceManager == null)return -536674303;
            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());
            if(mKeyManager == null)return -536674303;
            ret = mKeyManager.GenerateAndExportIpek(bdkIndex, ksn, ksnLen, modulus, modulusLen, pubExp, encryptedKey,
                    EncryptedKeyLen, kcv, kcvLen, flag);
        } catch (RemoteException e) {

            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 将后台读取的RSA公钥参数转换为DER公钥数据
     * @param keyType 待装载密钥类型，取值参考 {@link KeyDefine}
     * @param keyIndex 待装载密钥索引号，取值范围[1-64]
     * @param DERModulusType Modulus类型，取值如下
     *                       添加为正数：2，默认为0。
     * @param bytesTypeValue 返回转换后的字节数组
     * @return 0 成功 其它 失败,详见具体错误码
     */
    public int getRSAPublicKeyWithDEREncoded(int keyType, int keyIndex, int DERModulusType, BytesTypeValue bytesTypeValue) {
        // Builds a DER RSAPublicKey, SEQUENCE { INTEGER modulus, INTEGER exponent }, from the key
        // the service reports. The modulus and exponent are wrapped as INTEGERs with short or long
        // length forms, and both are then wrapped in a SEQUENCE.
        int ret = -536674302;
        RsaKeyPair rsaKeyPair = new RsaKeyPair();
        if (ServiceManager.getDeviceModel() == ServiceManager.DEVICE_MODE_F100)return 21;
        try {

            IServiceManager serviceManager = ServiceManager.getServiceManager(context);

            if (serviceManager == null) return -536674303;

            IKeyManager mKeyManager = IKeyManager.Stub.asInterface(serviceManager.getKeyManager());

            if (mKeyManager == null) return -536674303;

            // Always reads type 11, so the keyType argument is ignored. A read failure is returned
            // before any encoding starts.
            ret = mKeyManager.readRsaKey(11, keyIndex, rsaKeyPair);
            if(ret != 0 ){
                return ret;
            }
            int highZeroNum = 0;
            // Type 2 reserves one leading zero byte before the modulus, left at its default 0 by
            // the array allocation. A modulus with its top bit set then still encodes as a
            // positive INTEGER.
            if (DERModulusType == 2) {
                highZeroNum = 1;
            }
            // Content length of the modulus INTEGER, in bytes, taken from the reported bit count:
            // 2048 bits gives 256.
            int modulusLen = rsaKeyPair.getmBits() / 8;
            byte[] modulusAndLenData = null;
            // Short-form length below 128 bytes: tag 02, one length byte, then the content.
            if (modulusLen + highZeroNum < 128) {
                modulusAndLenData = new byte[2 + modulusLen + highZeroNum];
                modulusAndLenData[0] = 0x02;
                modulusAndLenData[1] = (byte) (modulusLen + highZeroNum);
                System.arraycopy(rsaKeyPair.getmModulus(), 0, modulusAndLenData, 2 + highZeroNum, modulusLen);
            }
            // Long forms: 128-255 uses 81 plus one length byte, and above 255 uses 82 plus two
            // bytes. For a 2048-bit key with type 2, 257 content bytes encode as 02 82 01 01,
            // making 261 bytes in all.
            if (modulusLen + highZeroNum >= 128) {
                if (modulusLen + highZeroNum <= 255) {
                    modulusAndLenData = new byte[3 + modulusLen + highZeroNum];
                    modulusAndLenData[0] = 0x02;
                    modulusAndLenData[1] = (byte) 0x81;
                    modulusAndLenData[2] = (byte) (modulusLen + highZeroNum);
                    System.arraycopy(rsaKeyPair.getmModulus(), 0, modulusAndLenData, 3 + highZeroNum, modulusLen);
                }
                if (modulusLen + highZeroNum > 255) {
                    modulusAndLenData = new byte[4 + modulusLen + highZeroNum];
                    modulusAndLenData[0] = 0x02;
                    modulusAndLenData[1] = (byte) 0x82;
                    modulusAndLenData[2] = (byte) ((modulusLen + highZeroNum) >> 8);
                    modulusAndLenData[3] = (byte) (modulusLen + highZeroNum);
                    System.arraycopy(rsaKeyPair.getmModulus(), 0, modulusAndLenData, 4 + highZeroNum, modulusLen);
                }
            }
            // public exponent as an even-length hex string
            String pubExp = Integer.toHexString(rsaKeyPair.getmPubExp());

            // An odd-length hex string gets a leading 0 so that it converts to whole bytes: 65537
            // gives "10001", then "010001", then 01 00 01, and 3 gives "03".
            if (pubExp.length() % 2 != 0) {
                pubExp = "0" + pubExp;
            }
            byte[] pubExpData = BytesUtils.hexStringToBytes(pubExp);
            // A single length byte always suffices here, since an int exponent has at most 4
            // bytes. 65537 encodes as 02 03 01 00 01.
            byte[] pubExpAndLenData = new byte[2 + pubExpData.length];
            pubExpAndLenData[0] = 0x02;
            pubExpAndLenData[1] = (byte) pubExpData.length;
            System.arraycopy(pubExpData, 0, pubExpAndLenData, 2, pubExpData.length);
            // The two INTEGER encodings are placed back to back to form the SEQUENCE body.
            byte[] all02Data = new byte[modulusAndLenData.length + pubExpAndLenData.length];
            System.arraycopy(modulusAndLenData, 0, all02Data, 0, modulusAndLenData.length);
            System.arraycopy(pubExpAndLenData, 0, all02Data, modulusAndLenData.length, pubExpAndLenData.length);

            byte[] allData = null;
            int len = all02Data.length;
            // The outer SEQUENCE uses the same length forms. A 1024-bit key with type 0 gives a
            // 136-byte body (131 + 5), encoded as 30 81 88 for 139 bytes in total.
            if (len < 128) {
                allData = new byte[2 + len];
                allData[0] = 0x30;
                allData[1] = (byte) len;
                System.arraycopy(all02Data, 0, allData, 2, len);
            }
            if (len >= 128) {
                if (len <= 255) {
                    allData = new byte[3 + len];
                    allData[0] = 0x30;
                    allData[1] = (byte) 0x81;
                    allData[2] = (byte) len;
                    System.arraycopy(all02Data, 0, allData, 3, len);
                }
                if (len > 255) {
                    allData = new byte[4 + len];
                    allData[0] = 0x30;
                    allData[1] = (byte) 0x82;
                    allData[2] = (byte) (len >> 8);
                    allData[3] = (byte) len;
                    System.arraycopy(all02Data, 0, allData, 4, len);
                }
            }
            // The encoding is written to the holder, and ret still holds the 0 from readRsaKey,
            // which becomes the result.
            bytesTypeValue.setData(allData);

        } catch (RemoteException e) {

            e.printStackTrace();
        }
        return ret;
    }
}
