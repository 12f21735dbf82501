// Stand-in for the printer service's column parcel (one column of a multi-column line).
package com.bellevan.apiservice.aidl.printer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Has no CREATOR, unlike a real Parcelable, so Android cannot unparcel it.
 */
public class ColumnInfo implements Parcelable {
    public int alignMode;
    public int columnSpace;
    public int columnWidth;
    public String text;

    public void setAlignMode(int alignMode) { this.alignMode = alignMode; }
    public void setColumnSpace(int columnSpace) { this.columnSpace = columnSpace; }
    public void setColumnWidth(int columnWidth) { this.columnWidth = columnWidth; }
    public void setText(String text) { this.text = text; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel p, int flags) {
        p.writeInt(alignMode); p.writeInt(columnSpace); p.writeInt(columnWidth); p.writeString(text);
    }
}
