/*
 * Checks the key manager's results against values the JDK's own crypto computes (DESede and AES,
 * RSA, SHA-256, ECDSA and ECDH). Before each test, setUp installs the terminal with no model and
 * takes the manager from it. Most calls leave their output in the shared holder out, which is read
 * right after each call. The tests cover several paths: wrapped symmetric keys used by type and
 * index, RSA keys made on the device or loaded from JDK parts, a key service that dies mid-call,
 * DER export of a public key, and an ECDH exchange that ends with a derived key being loaded.
 */
package com.bellevan.library.smartpos.keymanager;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.bellevan.apiservice.ApiService;
import com.bellevan.apiservice.aidl.keymanager.IKeyManager;
import com.bellevan.library.smartpos.Terminal;
import com.bellevan.library.smartpos.datautils.BytesTypeValue;
import com.bellevan.library.smartpos.datautils.IntArrayTypeValue;
import com.bellevan.library.smartpos.util.BytesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeyManagerTest {
    /**
     * Reassigned in setUp before every test.
     */
    private KeyManager km;
    /**
     * Reused by every call that returns bytes, so each result must be read before the next such
     * call.
     */
    private final BytesTypeValue out = new BytesTypeValue();

    @Before
    public void setUp() {
        Terminal.install(null);
        km = KeyManager.getInstance(Terminal.app());
    }

    /**
     * Spaces only make the literals readable and are removed before conversion, so "0123 4567"
     * gives the same four bytes as "01234567".
     */
    private static byte[] hex(String s) { return BytesUtils.hexStringToBytes(s.replace(" ", "")); }

    /**
     * Joins the arrays in argument order. ByteArrayOutputStream.write cannot throw here, so no
     * exception handling is needed.
     */
    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }

    /** DES-family (8/16/24-byte key) or AES cipher without padding; CBC when an IV is given. */
    private static byte[] crypt(boolean aes, byte[] key, boolean encrypt, byte[] iv, byte[] data) throws Exception {
        // A 16-byte double-length key K1K2 is extended to K1K2K1, giving DESede the 24 bytes it
        // takes. AES keys and 24-byte keys pass through unchanged.
        byte[] k = aes || key.length == 24 ? key : cat(key, Arrays.copyOf(key, 8));
        // NoPadding needs data that is a whole number of blocks: 8 bytes for DESede and 16 for
        // AES. Every data value in these tests is 16 bytes.
        Cipher c = Cipher.getInstance((aes ? "AES" : "DESede") + (iv == null ? "/ECB/NoPadding" : "/CBC/NoPadding"));
        SecretKeySpec spec = new SecretKeySpec(k, aes ? "AES" : "DESede");
        int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        if (iv == null) c.init(mode, spec); else c.init(mode, spec, new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /**
     * The check value is the first 3 bytes of an all-zero block encrypted in ECB: an 8-byte block
     * for DES keys and a 16-byte block for AES keys.
     */
    private static byte[] kcv(boolean aes, byte[] key) throws Exception {
        return Arrays.copyOf(crypt(aes, key, true, null, new byte[aes ? 16 : 8]), 3);
    }

    /**
     * toByteArray is big-endian two's complement, so a 1024-bit modulus comes out as 129 bytes
     * with a leading 0x00. Copying the last len bytes right-aligned keeps 128 bytes. A value one
     * byte short instead gets a zero pad byte in front.
     */
    private static byte[] unsigned(BigInteger v, int len) {
        byte[] b = v.toByteArray(), r = new byte[len];
        int n = Math.min(b.length, len);
        System.arraycopy(b, b.length - n, r, len - n, n);
        return r;
    }

    @Test
    public void symmetricKeysLoadUnderTheirProtectingKeyAndWorkByIndex() throws Exception {
        byte[] tmk = hex("0123456789ABCDEF FEDCBA9876543210"), pek = hex("1122334455667788 99AABBCCDDEEFF00");
        // The session key is encrypted under the master key in ECB, and the manager receives it in
        // that form.
        byte[] wrapped = crypt(false, tmk, true, null, pek);
        // Loads the master key in clear under type 2, index 1. The getInstalledKey result later
        // shows this pair as 0x201, that is type << 8 | index.
        assertEquals(0, km.loadSymKey(2, 1, 2, 0, 0, tmk, 16, out));
        assertArrayEquals(kcv(false, tmk), out.getData());
        // The fourth and fifth arguments, 2 and 1, match the type and index the master key was
        // loaded under. The manager returns the check value of the unwrapped key, so unwrapping
        // must yield pek itself.
        assertEquals(0, km.loadSymKey(3, 5, 2, 2, 1, wrapped, 16, out));
        assertArrayEquals(kcv(false, pek), out.getData());
        // The same load with 16 in place of the master key's type 2 is refused.
        assertEquals(-536674301, km.loadSymKey(3, 5, 2, 16, 1, wrapped, 16, out));
        // A check value of three zero bytes does not match pek's and is rejected with ERR_KCV. The
        // real 3-byte check value lets the same key load under type 4, index 6.
        assertEquals(ApiService.ERR_KCV, km.loadSymKeyWithKCV(4, 6, 2, 2, 1, wrapped, 16, new byte[3], 3));
        assertEquals(0, km.loadSymKeyWithKCV(4, 6, 2, 2, 1, wrapped, 16, kcv(false, pek), 3));

        byte[] data = hex("0000000000000000 1111111111111111"), iv = hex("0102030405060708");
        // With a fourth argument of 0 and no IV, the output equals the JDK's ECB encryption. With
        // 1 and an IV, as in the next call, it matches CBC.
        assertEquals(0, km.symEncryptByIndex(3, 5, 2, 0, null, 0, data, 16, 0, out));
        assertArrayEquals(crypt(false, pek, true, null, data), out.getData());
        assertEquals(0, km.symDecryptByIndex(3, 5, 2, 1, iv, 8, crypt(false, pek, true, iv, data), 16, 0, out));
        assertArrayEquals(data, out.getData());
        // Key 4/6 holds pek as well. The expected MAC is bytes 8 to 16 of the CBC encryption under
        // a zero IV, meaning the last ciphertext block of the 16-byte data.
        assertEquals(0, km.macByIndex(4, 6, 2, null, 0, data, 16, 0, 0, out));
        assertArrayEquals(Arrays.copyOfRange(crypt(false, pek, true, new byte[8], data), 8, 16), out.getData());

        IntArrayTypeValue installed = new IntArrayTypeValue();
        assertEquals(0, km.getInstalledKey(10, installed));
        // The installed list gives each key as type << 8 | index, in loading order: 2/1, 3/5 and
        // 4/6.
        assertArrayEquals(new int[] {0x201, 0x305, 0x406}, installed.getmData());
        assertEquals(0, km.getKeyKCV(3, 5, out));
        assertArrayEquals(kcv(false, pek), out.getData());
        // Deleting 3/5 leaves 2/1 in place. deleteAllKey then empties the list that
        // getInstalledKey returns.
        assertEquals(0, km.deleteKeyByIndex(3, 5));
        assertEquals(ApiService.ERR_NO_KEY, km.getKeyStatus(3, 5));
        assertEquals(0, km.getKeyStatus(2, 1));
        assertEquals(0, km.deleteAllKey());
        assertEquals(0, km.getInstalledKey(10, installed));
        assertEquals(0, installed.getmData().length);
    }

    @Test
    public void rsaKeysSignVerifyAndDecrypt() throws Exception {
        RsaKeyPairType pair = new RsaKeyPairType();
        // Creates a 1024-bit pair on the device under type 11, index 1. The modulus comes back as
        // 128 bytes and the public exponent as 65537.
        assertEquals(0, km.genRsaKeyPair(11, 1, 1024, pair));
        assertEquals(1024, pair.getmBits());
        assertEquals(128, pair.getmModulus().length);
        assertEquals(65537, pair.getmPubExp());

        byte[] message = "receipt 42".getBytes();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(message);
        // Only the 32-byte SHA-256 digest is passed in, yet the result verifies as a standard
        // SHA256withRSA signature over the full message.
        assertEquals(0, km.rsaSingByIndex(1, 4, digest, 2, out));
        byte[] signature = out.getData();
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, pair.getmModulus()), BigInteger.valueOf(65537)));
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(pub);
        check.update(message);
        assertEquals(true, check.verify(signature));
        assertEquals(0, km.rsaVerifyByIndex(1, 4, digest, signature, signature.length, 2));
        // Flipping one bit of the digest makes verification fail. Signing a 20-byte digest with
        // the same arguments is also refused.
        digest[0] ^= 1;
        assertEquals(-536674301, km.rsaVerifyByIndex(1, 4, digest, signature, signature.length, 2));
        assertEquals(-536674301, km.rsaSingByIndex(1, 4, new byte[20], 2, out));

        KeyPair host = loadRsaKeyPair(2, 1024);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, host.getPublic());
        byte[] secret = hex("00112233445566778899AABBCCDDEEFF");
        byte[] wrapped = rsa.doFinal(secret);
        // Decryption uses type 11 and index 2, where loadRsaKeyPair put the JDK pair. The manager
        // undoes the JDK's PKCS#1 padding, and its encryption output can be decrypted by the JDK
        // private key.
        assertEquals(0, km.rsaDecryptByIndex(11, 2, wrapped, wrapped.length, 2, out));
        assertArrayEquals(secret, out.getData());
        assertEquals(0, km.rsaEncryptByIndex(11, 2, secret, secret.length, 2, out));
        rsa.init(Cipher.DECRYPT_MODE, host.getPrivate());
        assertArrayEquals(secret, rsa.doFinal(out.getData()));
    }

    /** A new RSA key pair of [bits], loaded under index [index] of key type 11. */
    private KeyPair loadRsaKeyPair(int index, int bits) throws Exception {
        // Key generation takes noticeably longer at 4096 bits than at 1024.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(bits);
        KeyPair host = g.generateKeyPair();
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) host.getPrivate();
        // Loads the pair as CRT parts. The modulus is bits / 8 bytes and each prime, exponent and
        // coefficient is bits / 16 bytes. At 1024 bits that means a 128-byte modulus and five
        // 64-byte parts, all stripped of sign bytes and left-padded by unsigned.
        assertEquals(0, km.loadRsaKeyPair(11, index, bits, unsigned(k.getModulus(), bits / 8), 65537, unsigned(k.getPrimeP(), bits / 16),
                unsigned(k.getPrimeQ(), bits / 16), unsigned(k.getPrimeExponentP(), bits / 16), unsigned(k.getPrimeExponentQ(), bits / 16),
                unsigned(k.getCrtCoefficient(), bits / 16)));
        return host;
    }

    @Test
    public void a4096BitKeySigns() throws Exception {
        // At 4096 bits the modulus is 512 bytes and the parts 256 bytes each. Index 3 is then
        // passed as the first argument for signing.
        KeyPair host = loadRsaKeyPair(3, 4096);
        byte[] message = "receipt 42".getBytes();
        assertEquals(0, km.rsaSingByIndex(3, 4, MessageDigest.getInstance("SHA-256").digest(message), 2, out));
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(host.getPublic());
        check.update(message);
        assertTrue(check.verify(out.getData()));
    }

    @Test
    public void aServiceThatDiesDuringVerificationAcceptsNoSignature() {
        final Binder dead = new Binder();
        // Every method of this IKeyManager proxy throws DeadObjectException. Attaching it under
        // DESCRIPTOR lets queryLocalInterface on the binder return the proxy directly.
        dead.attachInterface((IKeyManager) Proxy.newProxyInstance(IKeyManager.class.getClassLoader(),
                new Class<?>[] {IKeyManager.class}, (proxy, method, args) -> { throw new DeadObjectException(); }), IKeyManager.DESCRIPTOR);
        Terminal.bind(new ApiService() {
            @Override public IBinder getKeyManager() { return dead; }
        });
        // When the service dies, verification returns -536674302 and never 0, so a failed call
        // cannot pass for a valid signature.
        assertEquals(-536674302, km.rsaVerifyByIndex(1, 4, new byte[32], new byte[128], 128, 2));
    }

    @Test
    public void derPublicKeyHasTheModulusLengthItDeclares() throws Exception {
        RsaKeyPairType pair = new RsaKeyPairType();
        assertEquals(0, km.genRsaKeyPair(11, 1, 1024, pair));
        byte[] mod = pair.getmModulus();
        assertEquals(0, km.getRSAPublicKeyWithDEREncoded(11, 1, 0, out));
        // The expected encoding is SEQUENCE 0x88 = 136 bytes, made of INTEGER 0x80 = 128 bytes
        // holding the modulus plus INTEGER 65537. That gives 3 + 128 + 5 = 136.
        assertArrayEquals(cat(hex("308188028180"), mod, hex("0203010001")), out.getData());
        // Type 2 keeps the modulus positive with a leading zero, which the INTEGER length counts.
        assertEquals(0, km.getRSAPublicKeyWithDEREncoded(11, 1, 2, out));
        // The leading zero grows the INTEGER to 0x81 = 129 bytes and the SEQUENCE to 0x89 = 137.
        assertArrayEquals(cat(hex("30818902818100"), mod, hex("0203010001")), out.getData());
        // The prefix is an X.509 header whose BIT STRING holds 0x8D = 141 bytes: one unused-bits
        // byte plus the 140-byte SEQUENCE. Parsing it with the JDK proves the lengths are
        // consistent.
        RSAPublicKey parsed = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
                cat(hex("30819F300D06092A864886F70D010101050003818D00"), out.getData())));
        assertEquals(new BigInteger(1, mod), parsed.getModulus());
    }

    @Test
    public void ecdhExchangeChecksTheHostSignatureAndLoadsTheDerivedKbpk() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp521r1"));
        KeyPair host = g.generateKeyPair();
        byte[] hostRandom = hex("0102030405060708");
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(host.getPrivate());
        // The host signs its encoded public key followed by its random value. The device is
        // expected to check this exact concatenation.
        signer.update(cat(host.getPublic().getEncoded(), hostRandom));
        byte[] signature = signer.sign();
        BytesTypeValue devicePub = new BytesTypeValue(), deviceRandom = new BytesTypeValue(), sn = new BytesTypeValue();

        // A random value other than the one signed fails the signature check, and no key appears
        // at type 9, index 2.
        assertEquals(-536674301, km.exchangeKeyWithECDH(host.getPublic().getEncoded(), hex("0807060504030201"), signature,
                2, 6, devicePub, deviceRandom, sn));
        assertEquals(ApiService.ERR_NO_KEY, km.getKeyStatus(9, 2));
        // A public key cut to 40 bytes is also rejected.
        byte[] truncated = Arrays.copyOf(host.getPublic().getEncoded(), 40);
        assertEquals(-536674301, km.exchangeKeyWithECDH(truncated, hostRandom, signature, 2, 6, devicePub, deviceRandom, sn));

        assertEquals(0, km.exchangeKeyWithECDH(host.getPublic().getEncoded(), hostRandom, signature, 2, 6, devicePub, deviceRandom, sn));
        // After success the device returns its serial number, its X.509-encoded public key and its
        // own random value.
        assertArrayEquals(ApiService.serialNumber.getBytes(), sn.getData());
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(host.getPrivate());
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(devicePub.getData())), true);
        // The key is SHA-256 over the shared secret, the counter 00000001, the host random and the
        // device random. This gives 32 bytes, and its check value is taken as an AES key over a
        // 16-byte zero block.
        byte[] kbpk = MessageDigest.getInstance("SHA-256").digest(
                cat(agreement.generateSecret(), hex("00000001"), hostRandom, deviceRandom.getData()));
        assertEquals(0, km.getKeyKCV(9, 2, out));
        assertArrayEquals(kcv(true, kbpk), out.getData());
    }
}
