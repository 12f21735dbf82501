// SDK callback: asks for the on-screen keyboard layout (software PIN pads only); only passed through.
package com.bellevan.library.smartpos.pin;

public interface GetRegionCallBack {
}
