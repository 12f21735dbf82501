// SDK data holder: transaction amounts in minor units.
package com.bellevan.library.smartpos.emv;

public class Amount {
    private final long mAmount, mOtherAmount;

    public Amount(long amount, long otherAmount) {
        mAmount = amount;
        mOtherAmount = otherAmount;
    }

    public long getmAmount() { return mAmount; }
    public long getmOtherAmount() { return mOtherAmount; }
}
