// Stand-in for the terminal SDK's print darkness.
package com.dorvovan.oaf.apiv3.device.printer;

public enum GrayLevelEnum {
    LEVEL_4,
}
