// SDK data holder: magnetic stripe tracks with each track's read error code.
package com.bellevan.library.smartpos.emv;

public class TrackData {
    private final String[] data = new String[3];
    private final int[] error = new int[3];

    public void setTrack1Data(String track) { data[0] = track; }
    public void setTrack2Data(String track) { data[1] = track; }
    public void setTrack3Data(String track) { data[2] = track; }
    public void setTrack1errode(int code) { error[0] = code; }
    public void setTrack2errode(int code) { error[1] = code; }
    public void setTrack3errode(int code) { error[2] = code; }

    /** Track 1..3 text, or null. */
    public String getTrackData(int track) { return data[track - 1]; }
    /** Track 1..3 read error code. */
    public int getTrackError(int track) { return error[track - 1]; }
}
