// SDK data holder: magnetic stripe tracks; the read error code the SDK sets for each track is not kept.
package com.bellevan.library.smartpos.emv;

public class TrackData {
    private final String[] data = new String[3];

    public void setTrack1Data(String track) { data[0] = track; }
    public void setTrack2Data(String track) { data[1] = track; }
    public void setTrack3Data(String track) { data[2] = track; }
    public void setTrack1errode(int code) { }
    public void setTrack2errode(int code) { }
    public void setTrack3errode(int code) { }

    /** Track 1..3 text, or null. */
    public String getTrackData(int track) { return data[track - 1]; }
}
