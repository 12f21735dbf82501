// SDK data holder: a certification authority public key for Emv.manageCAPubKey.
package com.bellevan.library.smartpos.emv;

public class CAPublicKeyInfo {
    public int alg, digestFlag, index;
    public byte[] digest, expDate, exponent, pubKey, rid;

    public int getAlg() { return alg; }
    public byte[] getDigest() { return digest; }
    public int getDigestFlag() { return digestFlag; }
    public byte[] getExpDate() { return expDate; }
    public byte[] getExponent() { return exponent; }
    public int getIndex() { return index; }
    public byte[] getPubKey() { return pubKey; }
    public byte[] getRid() { return rid; }
}
