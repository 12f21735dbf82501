// Stand-in for the pad SDK's reply listener: result code and the reply data.
package com.dorvovan.external;

public interface OnFrameListener {
    void onCommResult(int ret, byte[] data);
}
