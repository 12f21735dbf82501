// Stand-in for the terminal SDK's printer error.
package com.pax.dal.exceptions;

public class PrinterDevException extends Exception {
}
