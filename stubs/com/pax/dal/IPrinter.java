// Stand-in for the terminal's printer interface (NeptuneLiteUser holds the device behind it).
package com.pax.dal;

import android.graphics.Bitmap;

import com.pax.dal.exceptions.PrinterDevException;

public interface IPrinter {
    void init() throws PrinterDevException;

    void setGray(int level) throws PrinterDevException;

    int getStatus() throws PrinterDevException;

    void printBitmap(Bitmap bitmap) throws PrinterDevException;

    void step(int dots) throws PrinterDevException;

    int start() throws PrinterDevException;
}
