/*
 * Drives the location API against the LocationHandler double, whose static fix flag and fields
 * supply the position. One test walks the whole lifecycle in order. It starts, locates, reads the
 * cached position and details, clears the buffer and stops, then repeats without a fix. Callback
 * results are logged as strings and checked at the end.
 */
package com.melmerio.trans.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.melmerio.appsdk.client.LocationHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationApiTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Logs a success as "lat,lng city" and an error as "code message".
     */
    private final LocationApi.AidlLocationCallback callback = new LocationApi.AidlLocationCallback() {
        public void onSuccess(Bundle b) { events.add(b.getDouble("lat") + "," + b.getDouble("lng") + " " + b.getString("city")); }
        public void onError(int code, String msg) { events.add(code + " " + msg); }
    };

    @Before
    public void reset() {
        LocationHandler.fix = true;
        LocationHandler.lat = 53.9;
        LocationHandler.lng = 27.5667;
        LocationHandler.city = "Minsk";
        LocationHandler.province = "Minsk Region";
        LocationHandler.address = "Nezavisimosti 1";
    }

    @Test
    public void locateAndReadThePosition() {
        assertEquals(0, LocationApi.LocationStart_Api());
        assertTrue(LocationApi.LocationLoc_Api(5000));
        // After a successful locate, the result is 0 and the getters return the double's values.
        assertEquals(0, LocationApi.LocationResult_Api());
        assertEquals(53.9, LocationApi.LocationGetLat_Api(), 0);
        assertEquals(27.5667, LocationApi.LocationGetLng_Api(), 0);
        assertEquals("Nezavisimosti 1", LocationApi.LocationGetAddress_Api());
        assertEquals("Minsk", LocationApi.LocationGetCity_Api());
        Bundle info = new Bundle();
        LocationApi.LocationGetLocInfo_Api(info);
        assertEquals("Minsk Region", info.getString(LocationApi.LOCINFO_PROVINCE));
        LocationApi.LocationSetCoorType_Api("gcj02");
        assertEquals("gcj02", LocationApi.LocationGetCoorType_Api());

        // With a fix present, this adds the first logged event.
        LocationApi.getLocationInfo(new Bundle(), callback);
        // Clearing turns the result to -1 and the city to null. After stop, locating fails.
        LocationApi.LocationClrBuff_Api();
        assertEquals(-1, LocationApi.LocationResult_Api());
        assertNull(LocationApi.LocationGetCity_Api());
        LocationApi.LocationStop_Api();
        assertFalse(LocationApi.LocationLoc_Api(5000));

        LocationHandler.fix = false;
        LocationApi.getLocationInfo(new Bundle(), callback);
        // A null callback is accepted and logs nothing, so the log ends with two entries.
        LocationApi.getLocationInfo(new Bundle(), null);
        LocationApi.LocationStart_Api();
        assertFalse(LocationApi.LocationLoc_Api(5000));
        // The failure text is also kept for the error getter.
        assertEquals("no fix", LocationApi.LocationGetErrInfo_Api());
        assertEquals(2, events.size());
        assertEquals("53.9,27.5667 Minsk", events.get(0));
        assertEquals("-1 no fix", events.get(1));
    }
}
