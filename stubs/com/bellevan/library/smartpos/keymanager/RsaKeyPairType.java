// SDK data holder: RSA public key (bits, modulus, public exponent) read from the key manager.
package com.bellevan.library.smartpos.keymanager;

public class RsaKeyPairType {
    private int mBits;
    private byte[] mModulus;
    private int mPubExp;

    public int getmBits() { return mBits; }
    public void setmBits(int bits) { mBits = bits; }
    public byte[] getmModulus() { return mModulus; }
    public void setmModulus(byte[] modulus) { mModulus = modulus; }
    public int getmPubExp() { return mPubExp; }
    public void setmPubExp(int pubExp) { mPubExp = pubExp; }
}
