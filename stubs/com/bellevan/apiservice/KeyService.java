// Stand-in for the terminal's key manager / PED service (a device): keeps keys per group and runs the crypto with them.
package com.bellevan.apiservice;

import com.bellevan.apiservice.aidl.crypto.RsaKeyPair;
import com.bellevan.apiservice.aidl.data.BytesValue;
import com.bellevan.apiservice.aidl.data.IntArrayValue;
import com.bellevan.apiservice.aidl.keymanager.IKeyManager;
import com.bellevan.library.smartpos.util.BytesUtils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static com.bellevan.apiservice.ApiService.ERR_KCV;
import static com.bellevan.apiservice.ApiService.ERR_NO_KEY;
import static com.bellevan.apiservice.ApiService.ERR_PARAM;
import static com.bellevan.apiservice.ApiService.part;

/**
 * Algorithms: 1 DES, 2 TDES 16 bytes, 3 TDES 24 bytes, 4 AES-128, 5 AES-192, 6 AES-256. Key types the
 * SDK fixes: 1 DUKPT, 9 KBPK, 11 RSA. A key slot is (type << 8 | index), the form getInstalledKey lists.
 * A protecting key (protectKeyTypeAndIndex with a non-zero index) decrypts the loaded key in ECB.
 * Algorithm mode 1 is CBC (with the IV), any other ECB; padding mode 0 only (whole blocks).
 * RSA padding 1 is raw, 2 is PKCS#1 v1.5. KCV: the first 3 bytes of a zero block encrypted.
 * TR-31 key blocks: version D under an AES KBPK (type 9). AES DUKPT keys follow X9.24-3 (AES-128 working keys).
 */
public class KeyService extends IKeyManager.Stub {
    /**
     * Keeps keys in memory in static maps, one map per group name, each keyed by slot (type
     * shifted left 8 bits, or'd with index), and runs DES/TDES/AES, CMAC, RSA, TR-31 and DUKPT
     * operations on them through the Java crypto API. keys() returns the map of the group last set
     * by setKeyGroupName and creates it on first use, so every load, lookup and delete acts on
     * that group only; reset clears all groups and returns to the default group. Most operations
     * run inside guard, which turns a missing key (NoKey) into ERR_NO_KEY and any other exception,
     * including a failed check, into ERR_PARAM, while a KCV mismatch returns ERR_KCV. Loaded
     * symmetric keys pass through unwrap, which decrypts them in ECB under the protecting key when
     * its index is non-zero, and then through store, which rejects lengths that don't fit the
     * algorithm. A Key holds either symmetric fields (alg, value, and ksn for DUKPT) or RSA fields
     * (bits and the big-integer parts).
     */
    public static final class Key {
        public int alg;
        public byte[] value, ksn;
        public int bits;
        public BigInteger n, e, p, q, dp, dq, qinv;
    }

    /** Key groups by name (setKeyGroupName picks the current one); "" is the default group. */
    public static final Map<String, Map<Integer, Key>> groups = new LinkedHashMap<>();
    public static String group = "";

    public static void reset() {
        groups.clear();
        group = "";
    }

    public static Map<Integer, Key> keys() {
        Map<Integer, Key> m = groups.get(group);
        if (m == null) groups.put(group, m = new LinkedHashMap<>());
        return m;
    }

    /** The key in a slot of the current group, or null. */
    public static Key key(int type, int index) { return keys().get(type << 8 | index); }

    private static final class NoKey extends Exception {
        private static final long serialVersionUID = 1L;
    }

    private interface Op { int run() throws Exception; }

    private static int guard(Op op) {
        try {
            return op.run();
        } catch (NoKey e) {
            return ERR_NO_KEY;
        } catch (Exception e) {
            return ERR_PARAM;
        }
    }

    private static Key need(int type, int index) throws NoKey {
        Key k = key(type, index);
        if (k == null) throw new NoKey();
        return k;
    }

    private static Key sym(int type, int index) throws NoKey {
        Key k = need(type, index);
        if (k.value == null) throw new NoKey();
        return k;
    }

    private static void check(boolean ok) {
        if (!ok) throw new IllegalArgumentException();
    }

    private static boolean validLength(int alg, int len) {
        return alg >= 1 && alg <= 3 ? len == 8 || len == 16 || len == 24 : alg >= 4 && alg <= 6 && (len == 16 || len == 24 || len == 32);
    }

    private static Key store(int type, int index, int alg, byte[] value) {
        check(validLength(alg, value.length));
        Key k = new Key();
        k.alg = alg;
        k.value = value;
        keys().put(type << 8 | index, k);
        return k;
    }

    static byte[] crypt(int alg, byte[] key, boolean encrypt, boolean cbc, byte[] iv, byte[] data) throws GeneralSecurityException {
        boolean aes = alg >= 4;
        byte[] k = key;
        if (!aes && key.length != 24) {
            k = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, key.length, 8);
            if (key.length == 8) System.arraycopy(key, 0, k, 8, 8);
        }
        Cipher c = Cipher.getInstance((aes ? "AES" : "DESede") + (cbc ? "/CBC/NoPadding" : "/ECB/NoPadding"));
        SecretKeySpec spec = new SecretKeySpec(k, aes ? "AES" : "DESede");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (cbc) c.init(mode, spec, new IvParameterSpec(iv)); else c.init(mode, spec);
        return c.doFinal(data);
    }

    private static int block(int alg) { return alg >= 4 ? 16 : 8; }

    static byte[] kcv(int alg, byte[] key) throws GeneralSecurityException {
        return part(crypt(alg, key, true, false, null, new byte[block(alg)]), 3);
    }

    private static byte[] unwrap(int protectKeyTypeAndIndex, byte[] data) throws Exception {
        int index = protectKeyTypeAndIndex & 0xFF;
        if (index == 0) return data;
        Key pk = sym((protectKeyTypeAndIndex >> 8) & 0xF, index);
        return crypt(pk.alg, pk.value, false, false, null, data);
    }

    @Override public int loadSymKey(int type, int index, int alg, int protect, byte[] keyData, int keyDataLen, BytesValue kcv) {
        return guard(() -> {
            Key k = store(type, index, alg, unwrap(protect, part(keyData, keyDataLen)));
            kcv.setData(kcv(alg, k.value));
            return 0;
        });
    }

    @Override public int loadSymKeyWithKCV(int type, int index, int alg, int protect, byte[] keyData, int keyDataLen, byte[] kcv, int kcvLen) {
        return guard(() -> {
            byte[] k = unwrap(protect, part(keyData, keyDataLen));
            check(validLength(alg, k.length));
            if (!Arrays.equals(part(kcv(alg, k), kcvLen), part(kcv, kcvLen))) return ERR_KCV;
            store(type, index, alg, k);
            return 0;
        });
    }

    /** Without an index the key goes to type 0 at the block's key version number (at least 1), under KBPK 1. */
    @Override public int loadTr31Key(byte[] keyBlock, int keyBlockLen, BytesValue kcv) {
        return guard(() -> {
            int version = Integer.parseInt(new String(keyBlock, 9, 2, StandardCharsets.US_ASCII));
            return loadTr31KeyByIndex(0, Math.max(1, version), 1, keyBlock, keyBlockLen, kcv);
        });
    }

    @Override public int loadTr31KeyByIndex(int type, int index, int kbpkIndex, byte[] keyBlock, int keyBlockLen, BytesValue kcv) {
        return guard(() -> {
            String s = new String(keyBlock, 0, keyBlockLen, StandardCharsets.US_ASCII);
            check(s.charAt(0) == 'D' && Integer.parseInt(s.substring(1, 5)) == keyBlockLen);
            Key kbpk = sym(9, kbpkIndex);
            check(kbpk.alg >= 4);
            int h = 16;
            for (int i = Integer.parseInt(s.substring(12, 14)); i > 0; i--) h += Integer.parseInt(s.substring(h + 2, h + 4), 16);
            byte[] mac = BytesUtils.hexStringToBytes(s.substring(keyBlockLen - 32));
            byte[] plain = crypt(4, tr31Key(kbpk.value, 0), false, true, mac, BytesUtils.hexStringToBytes(s.substring(h, keyBlockLen - 32)));
            byte[] header = s.substring(0, h).getBytes(StandardCharsets.US_ASCII);
            byte[] macked = Arrays.copyOf(header, h + plain.length);
            System.arraycopy(plain, 0, macked, h, plain.length);
            if (!Arrays.equals(cmac(tr31Key(kbpk.value, 1), macked), mac)) return ERR_KCV;
            int n = ((plain[0] & 0xFF) << 8 | (plain[1] & 0xFF)) / 8;
            int alg = s.charAt(7) == 'A' ? 2 + n / 8 : n / 8;
            Key k = store(type, index, alg, Arrays.copyOfRange(plain, 2, 2 + n));
            kcv.setData(kcv(alg, k.value));
            return 0;
        });
    }

    /** TR-31 version D key derivation (CMAC counter mode): usage 0 encryption key, 1 MAC key. */
    static byte[] tr31Key(byte[] kbpk, int usage) throws GeneralSecurityException {
        byte[] out = new byte[kbpk.length];
        for (int i = 0; i * 16 < out.length; i++) {
            byte[] data = {(byte) (i + 1), 0, (byte) usage, 0, 0, (byte) (kbpk.length / 8), (byte) (kbpk.length >> 5), (byte) (kbpk.length << 3)};
            byte[] b = cmac(kbpk, data);
            System.arraycopy(b, 0, out, i * 16, Math.min(16, out.length - i * 16));
        }
        return out;
    }

    /** AES-CMAC (RFC 4493). */
    static byte[] cmac(byte[] key, byte[] msg) throws GeneralSecurityException {
        byte[] k1 = shift(crypt(4, key, true, false, null, new byte[16])), k2 = shift(k1);
        int n = Math.max(1, (msg.length + 15) / 16), last = (n - 1) * 16;
        boolean whole = msg.length > 0 && msg.length % 16 == 0;
        byte[] data = Arrays.copyOf(msg, n * 16);
        if (!whole) data[msg.length] = (byte) 0x80;
        for (int i = 0; i < 16; i++) data[last + i] ^= (whole ? k1 : k2)[i];
        return Arrays.copyOfRange(crypt(4, key, true, true, new byte[16], data), last, last + 16);
    }

    private static byte[] shift(byte[] b) {
        byte[] r = new byte[16];
        for (int i = 0; i < 16; i++) r[i] = (byte) (b[i] << 1 | (i < 15 ? (b[i + 1] & 0xFF) >>> 7 : 0));
        if (b[0] < 0) r[15] ^= (byte) 0x87;
        return r;
    }

    // ---- RSA ----

    private static byte[] fixed(BigInteger v, int len) {
        byte[] b = v.toByteArray(), out = new byte[len];
        int n = Math.min(b.length, len);
        System.arraycopy(b, b.length - n, out, len - n, n);
        return out;
    }

    private static Key rsa(int type, int index, int bits, byte[] modulus, int pubExp) {
        check(bits > 0 && bits % 8 == 0);
        Key k = new Key();
        k.bits = bits;
        k.n = new BigInteger(1, part(modulus, bits / 8));
        k.e = BigInteger.valueOf(pubExp);
        check(k.n.bitLength() > bits - 8 && k.e.signum() > 0);
        keys().put(type << 8 | index, k);
        return k;
    }

    private static Key rsaKey(int type, int index) throws NoKey {
        Key k = need(type, index);
        if (k.n == null) throw new NoKey();
        return k;
    }

    /** Public key operation; padding 2 wraps the data in a PKCS#1 v1.5 type 2 block first. */
    static byte[] rsaPublic(BigInteger n, BigInteger e, byte[] data, int padding) {
        int len = (n.bitLength() + 7) / 8;
        byte[] m = data;
        if (padding == 2) {
            check(data.length <= len - 11);
            m = new byte[len];
            m[1] = 2;
            SecureRandom r = new SecureRandom();
            for (int i = 2; i < len - data.length - 1; i++) while (m[i] == 0) m[i] = (byte) r.nextInt();
            System.arraycopy(data, 0, m, len - data.length, data.length);
        }
        BigInteger v = new BigInteger(1, m);
        check(v.compareTo(n) < 0);
        return fixed(v.modPow(e, n), len);
    }

    /** Private key operation (CRT); padding 2 removes a PKCS#1 v1.5 type 2 block. */
    static byte[] rsaPrivate(Key k, byte[] data, int padding) {
        check(k.p != null);
        BigInteger c = new BigInteger(1, data);
        check(c.compareTo(k.n) < 0);
        BigInteger m1 = c.modPow(k.dp, k.p), m2 = c.modPow(k.dq, k.q);
        BigInteger m = m2.add(k.qinv.multiply(m1.subtract(m2)).mod(k.p).multiply(k.q));
        byte[] out = fixed(m, k.bits / 8);
        if (padding != 2) return out;
        int sep = 2;
        while (sep < out.length && out[sep] != 0) sep++;
        check(out[0] == 0 && out[1] == 2 && sep >= 10 && sep < out.length);
        return Arrays.copyOfRange(out, sep + 1, out.length);
    }

    @Override public int loadRsaPubKey(int type, int index, int bits, byte[] modulus, int pubExp) {
        return guard(() -> {
            rsa(type, index, bits, modulus, pubExp);
            return 0;
        });
    }

    @Override public int loadRsaKeyPair(int type, int index, int bits, byte[] modulus, int pubExp, byte[] p, byte[] q, byte[] dp, byte[] dq, byte[] qinv) {
        return guard(() -> {
            Key k = rsa(type, index, bits, modulus, pubExp);
            k.p = new BigInteger(1, p);
            k.q = new BigInteger(1, q);
            k.dp = new BigInteger(1, dp);
            k.dq = new BigInteger(1, dq);
            k.qinv = new BigInteger(1, qinv);
            if (k.p.multiply(k.q).equals(k.n)) return 0;
            keys().remove(type << 8 | index);
            return ERR_PARAM;
        });
    }

    @Override public int genRsaKeyPair(int type, int index, int bits, RsaKeyPair keyPair) {
        return guard(() -> {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(new RSAKeyGenParameterSpec(bits, RSAKeyGenParameterSpec.F4));
            RSAPrivateCrtKey pk = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
            Key k = new Key();
            k.bits = bits;
            k.n = pk.getModulus();
            k.e = pk.getPublicExponent();
            k.p = pk.getPrimeP();
            k.q = pk.getPrimeQ();
            k.dp = pk.getPrimeExponentP();
            k.dq = pk.getPrimeExponentQ();
            k.qinv = pk.getCrtCoefficient();
            keys().put(type << 8 | index, k);
            return readRsaKey(type, index, keyPair);
        });
    }

    @Override public int readRsaKey(int type, int index, RsaKeyPair keyPair) {
        return guard(() -> {
            Key k = rsaKey(type, index);
            keyPair.mBits = k.bits;
            keyPair.mModulus = fixed(k.n, k.bits / 8);
            keyPair.mPubExp = k.e.intValue();
            return 0;
        });
    }

    @Override public int rsaEncryptByIndex(int type, int index, byte[] data, int dataLen, int padding, BytesValue result) {
        return guard(() -> {
            Key k = rsaKey(type, index);
            result.setData(rsaPublic(k.n, k.e, part(data, dataLen), padding));
            return 0;
        });
    }

    @Override public int rsaDecryptByIndex(int type, int index, byte[] data, int dataLen, int padding, BytesValue result) {
        return guard(() -> {
            result.setData(rsaPrivate(rsaKey(type, index), part(data, dataLen), padding));
            return 0;
        });
    }

    @Override public int loadRsaEncryptedSymKey(int type, int index, int alg, int rsaKeyIndex, byte[] ksn, int ksnLen,
                                                byte[] keyData, int keyDataLen, byte[] kcv, int kcvLen, int mode) {
        return guard(() -> {
            byte[] k = rsaPrivate(rsaKey(11, rsaKeyIndex), part(keyData, keyDataLen), 2);
            check(validLength(alg, k.length));
            if (kcvLen > 0 && !Arrays.equals(part(kcv(alg, k), kcvLen), part(kcv, kcvLen))) return ERR_KCV;
            store(type, index, alg, k);
            return 0;
        });
    }

    /** Flag 0: the key under the RSA key; flag 1: followed by its 3-byte KCV. */
    @Override public int ReEncryptSymKey(int protectKeyType, int protectKeyIndex, int targetKeyAlg, byte[] cipherKey, int cipherKeyLen,
                                         byte[] modulus, int modulusLen, int pubExp, BytesValue result, int flag) {
        return guard(() -> {
            check(flag == 0 || flag == 1);
            byte[] k = unwrap(protectKeyType << 8 | protectKeyIndex, part(cipherKey, cipherKeyLen));
            check(validLength(targetKeyAlg, k.length));
            byte[] enc = rsaPublic(new BigInteger(1, part(modulus, modulusLen)), BigInteger.valueOf(pubExp), k, 2);
            byte[] out = Arrays.copyOf(enc, enc.length + 3 * flag);
            if (flag == 1) System.arraycopy(kcv(targetKeyAlg, k), 0, out, enc.length, 3);
            result.setData(out);
            return 0;
        });
    }

    // ---- DUKPT ----

    private static Key dukpt(int index, int ksnLen) throws NoKey {
        Key k = sym(1, index);
        if (k.ksn == null || k.ksn.length != ksnLen) throw new NoKey();
        return k;
    }

    @Override public int loadDukptIpek(int type, int index, int alg, int protect, byte[] ipek, byte[] ksn, BytesValue kcv) {
        return guard(() -> {
            check(ksn.length == 10);
            Key k = store(1, index, 2, unwrap(protect, ipek));
            check(k.value.length == 16);
            k.ksn = ksn.clone();
            kcv.setData(kcv(2, k.value));
            return 0;
        });
    }

    @Override public int exportDukptKsn(int type, int index, BytesValue ksn) {
        return guard(() -> {
            ksn.setData(dukpt(index, 10).ksn.clone());
            return 0;
        });
    }

    /** Next transaction counter (21 bits) with at most 10 one bits. */
    @Override public int increaseKSN(int type, int index) {
        return guard(() -> {
            byte[] ksn = dukpt(index, 10).ksn;
            int counter = ((ksn[7] & 0x1F) << 16) | ((ksn[8] & 0xFF) << 8) | (ksn[9] & 0xFF);
            do counter++; while (Integer.bitCount(counter) > 10);
            check(counter < (1 << 21));
            ksn[7] = (byte) ((ksn[7] & 0xE0) | (counter >> 16));
            ksn[8] = (byte) (counter >> 8);
            ksn[9] = (byte) counter;
            return 0;
        });
    }

    @Override public int loadDukptAES(int type, int index, int alg, int protect, byte[] ipek, byte[] ksn, BytesValue kcv) {
        return guard(() -> {
            check(alg >= 4 && ksn.length == 12);
            Key k = store(1, index, alg, unwrap(protect, ipek));
            k.ksn = ksn.clone();
            kcv.setData(kcv(alg, k.value));
            return 0;
        });
    }

    @Override public int loadDukptAES_WithKCV(int type, int index, int alg, int protect, byte[] ipek, byte[] ksn, byte[] kcv, int kcvLen) {
        return guard(() -> {
            check(alg >= 4 && ksn.length == 12);
            byte[] k = unwrap(protect, ipek);
            check(validLength(alg, k.length));
            if (!Arrays.equals(part(kcv(alg, k), kcvLen), part(kcv, kcvLen))) return ERR_KCV;
            store(1, index, alg, k).ksn = ksn.clone();
            return 0;
        });
    }

    @Override public int DukptAES_exportKsn(int index, BytesValue ksn) {
        return guard(() -> {
            ksn.setData(dukpt(index, 12).ksn.clone());
            return 0;
        });
    }

    /** X9.24-3 AES-128 working key of the key's current KSN for a key usage (e.g. 0x2000 MAC, 0x3000/0x3001 data). */
    static byte[] aesWorkingKey(Key k, int usage) throws GeneralSecurityException {
        int counter = ByteBuffer.wrap(k.ksn, 8, 4).getInt(), path = 0;
        byte[] key = k.value;
        for (int mask = 0x80000000; mask != 0; mask >>>= 1) {
            if ((counter & mask) == 0) continue;
            path |= mask;
            key = derive(key, 0x8000, k.alg - 2, key.length * 8, k.ksn, path);
        }
        return derive(key, usage, 2, 128, k.ksn, counter);
    }

    private static byte[] derive(byte[] key, int usage, int alg, int bits, byte[] ksn, int counter) throws GeneralSecurityException {
        byte[] out = new byte[bits / 8];
        for (int i = 0; i * 16 < out.length; i++) {
            ByteBuffer d = ByteBuffer.allocate(16).put((byte) 1).put((byte) (i + 1)).putShort((short) usage).putShort((short) alg).putShort((short) bits);
            d.put(ksn, 4, 4).putInt(counter);
            byte[] b = crypt(4, key, true, false, null, d.array());
            System.arraycopy(b, 0, out, i * 16, Math.min(16, out.length - i * 16));
        }
        return out;
    }

    private static int usage(int keyUsage, int fallback) { return keyUsage >= 0x1000 ? keyUsage : fallback; }

    @Override public int DukptAES_EncryptByIndex(int type, int index, int keyUsage, int workingKeyAlg, int algMode, byte[] iv, int ivLen,
                                                 byte[] data, int dataLen, int padding, BytesValue result) {
        return guard(() -> {
            check(padding == 0);
            byte[] wk = aesWorkingKey(dukpt(index, 12), usage(keyUsage, 0x3000));
            result.setData(crypt(4, wk, true, algMode == 1, part(iv, ivLen), part(data, dataLen)));
            return 0;
        });
    }

    @Override public int DukptAES_DecryptByIndex(int type, int index, int keyUsage, int workingKeyAlg, int algMode, byte[] iv, int ivLen,
                                                 byte[] data, int dataLen, int padding, BytesValue result) {
        return guard(() -> {
            check(padding == 0);
            byte[] wk = aesWorkingKey(dukpt(index, 12), usage(keyUsage, 0x3001));
            result.setData(crypt(4, wk, false, algMode == 1, part(iv, ivLen), part(data, dataLen)));
            return 0;
        });
    }

    /** CMAC under the working key; mode 1 first pads the data with zeros to whole blocks. */
    @Override public int DukptAES_macByIndex(int type, int index, int keyUsage, int workingKeyAlg, byte[] iv, int ivLen,
                                             byte[] data, int dataLen, int mode, BytesValue mac) {
        return guard(() -> {
            byte[] d = part(data, dataLen);
            if (mode == 1) d = Arrays.copyOf(d, (d.length + 15) / 16 * 16);
            mac.setData(cmac(aesWorkingKey(dukpt(index, 12), usage(keyUsage, 0x2000)), d));
            return 0;
        });
    }

    /**
     * Derives a TDES DUKPT IPEK from the symmetric key at bdkIndex (any type but DUKPT) and the KSN, keeps it
     * as DUKPT key bdkIndex, and exports it under the host's RSA key (PKCS#1 v1.5); a non-zero flag also
     * answers its KCV.
     */
    @Override public int GenerateAndExportIpek(int bdkIndex, byte[] ksn, int ksnLen, byte[] modulus, int modulusLen, int pubExp,
                                               byte[] encryptedKey, int[] encryptedKeyLen, byte[] kcv, int kcvLen, int flag) {
        return guard(() -> {
            Key bdk = null;
            for (Map.Entry<Integer, Key> e : keys().entrySet()) {
                if ((e.getKey() & 0xFF) == bdkIndex && e.getKey() >> 8 != 1 && e.getValue().value != null) bdk = e.getValue();
            }
            if (bdk == null) throw new NoKey();
            check(bdk.value.length == 16 && ksn.length >= 10);
            byte[] ipek = ipek(bdk.value, ksn);
            byte[] enc = rsaPublic(new BigInteger(1, part(modulus, modulusLen)), BigInteger.valueOf(pubExp), ipek, 2);
            System.arraycopy(enc, 0, encryptedKey, 0, enc.length);
            encryptedKeyLen[0] = enc.length;
            if (flag != 0) System.arraycopy(kcv(2, ipek), 0, kcv, 0, Math.min(3, kcvLen));
            Key k = store(1, bdkIndex, 2, ipek);
            k.ksn = Arrays.copyOf(ksn, 10);
            k.ksn[7] &= (byte) 0xE0;
            k.ksn[8] = 0;
            k.ksn[9] = 1;
            return 0;
        });
    }

    /** X9.24 TDES IPEK of a 16-byte BDK and a KSN (counter bits cleared). */
    static byte[] ipek(byte[] bdk, byte[] ksn) throws GeneralSecurityException {
        byte[] reg = Arrays.copyOf(ksn, 8);
        reg[7] &= (byte) 0xE0;
        byte[] variant = bdk.clone();
        for (int i : new int[] {0, 1, 2, 3, 8, 9, 10, 11}) variant[i] ^= (byte) 0xC0;
        byte[] ipek = Arrays.copyOf(crypt(2, bdk, true, false, null, reg), 16);
        System.arraycopy(crypt(2, variant, true, false, null, reg), 0, ipek, 8, 8);
        return ipek;
    }

    // ---- queries and housekeeping ----

    @Override public int getKeyKCV(int type, int index, BytesValue kcv) {
        return guard(() -> {
            Key k = sym(type, index);
            kcv.setData(kcv(k.alg, k.value));
            return 0;
        });
    }

    @Override public int getInstalledKey(int maxKeyNum, IntArrayValue keyIndex) {
        int[] all = new int[keys().size()];
        int i = 0;
        for (int slot : keys().keySet()) all[i++] = slot;
        keyIndex.setmData(Arrays.copyOf(all, Math.max(0, Math.min(maxKeyNum, all.length))));
        return 0;
    }

    @Override public int getKeyStatus(int type, int index) { return key(type, index) == null ? ERR_NO_KEY : 0; }

    @Override public int symEncryptByIndex(int type, int index, int alg, int algMode, byte[] iv, int ivLen, byte[] data, int dataLen,
                                           int padding, BytesValue result) {
        return guard(() -> {
            check(padding == 0);
            Key k = sym(type, index);
            result.setData(crypt(k.alg, k.value, true, algMode == 1, part(iv, ivLen), part(data, dataLen)));
            return 0;
        });
    }

    @Override public int symDecryptByIndex(int type, int index, int alg, int algMode, byte[] iv, int ivLen, byte[] data, int dataLen,
                                           int padding, BytesValue result) {
        return guard(() -> {
            check(padding == 0);
            Key k = sym(type, index);
            result.setData(crypt(k.alg, k.value, false, algMode == 1, part(iv, ivLen), part(data, dataLen)));
            return 0;
        });
    }

    /** CBC-MAC (last block) under the key, from the IV (zeros without one), data zero-padded to whole blocks. */
    @Override public int macByIndex(int type, int index, int alg, byte[] iv, int ivLen, byte[] data, int dataLen, int mode, int flag, BytesValue mac) {
        return guard(() -> {
            Key k = sym(type, index);
            int b = block(k.alg);
            byte[] d = part(data, dataLen);
            d = Arrays.copyOf(d, (d.length + b - 1) / b * b);
            byte[] v = iv == null || ivLen == 0 ? new byte[b] : part(iv, ivLen);
            byte[] c = crypt(k.alg, k.value, true, true, v, d);
            mac.setData(Arrays.copyOfRange(c, c.length - b, c.length));
            return 0;
        });
    }

    @Override public int setKeyGroupName(String name) {
        if (name == null || name.length() > 1024) return ERR_PARAM;
        group = name;
        return 0;
    }

    @Override public int deleteKeyByIndex(int type, int index) { return keys().remove(type << 8 | index) == null ? ERR_NO_KEY : 0; }

    @Override public int deleteAllKey() {
        keys().clear();
        return 0;
    }
}
