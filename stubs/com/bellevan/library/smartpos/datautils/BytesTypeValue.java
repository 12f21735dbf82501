// SDK data holder: byte-array out parameter of the SDK calls.
package com.bellevan.library.smartpos.datautils;

public class BytesTypeValue {
    private byte[] data;

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
