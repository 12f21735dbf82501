// SDK data holder: one column of Printer.printMultiStringInLine.
package com.bellevan.library.smartpos.printer;

public class PrinterColumnInfo {
    private final String text;
    private final int columnWidth, alignMode, columnSpace;

    public PrinterColumnInfo(String text, int columnWidth, int alignMode, int columnSpace) {
        this.text = text;
        this.columnWidth = columnWidth;
        this.alignMode = alignMode;
        this.columnSpace = columnSpace;
    }

    public String getText() { return text; }
    public int getColumnWidth() { return columnWidth; }
    public int getAlignMode() { return alignMode; }
    public int getColumnSpace() { return columnSpace; }
}
