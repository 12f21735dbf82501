// SDK data holder: printer status copied from the service by Printer.getStatus.
package com.bellevan.library.smartpos.printer;

public class PrintStatus {
    private int mGray;
    private boolean mIsHavePaper;
    private int mTemperature;
    private boolean mIsLowBattery;

    public int getmGray() { return mGray; }
    public void setmGray(int gray) { mGray = gray; }
    public boolean getmIsHavePaper() { return mIsHavePaper; }
    public void setmIsHavePaper(boolean havePaper) { mIsHavePaper = havePaper; }
    public int getmTemperature() { return mTemperature; }
    public void setmTemperature(int temperature) { mTemperature = temperature; }
    public boolean getmIsLowBattery() { return mIsLowBattery; }
    public void setmIsLowBattery(boolean lowBattery) { mIsLowBattery = lowBattery; }
}
