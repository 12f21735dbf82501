// SDK data holder: int-array out parameter of the SDK calls.
package com.bellevan.library.smartpos.datautils;

public class IntArrayTypeValue {
    private int[] mData;

    public int[] getmData() { return mData; }
    public void setmData(int[] data) { mData = data; }
}
