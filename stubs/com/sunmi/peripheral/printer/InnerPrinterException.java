// Stand-in for the terminal SDK's bind error.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
}
