// Stand-in for the vendor service's location module: reports the position a test sets once started, computes distances, calls the callback back.
package com.melmerio.appsdk.client;

import android.os.Bundle;
import android.os.RemoteException;

import com.melmerio.appsdk.api.interfaces.IAidlLocationCallbackAIDL;

public class LocationHandler {
    /** The module gets a fix, and where it is; errInfo is what it reports without a fix. */
    public static boolean fix = true;
    public static double lat, lng;
    public static String address = "", province = "", city = "", district = "", errInfo = "no fix";
    public static String coorType = "wgs84";
    private static boolean started, located;

    public int LocationStart_Api() throws RemoteException {
        started = true;
        located = fix;
        return 0;
    }

    public void LocationStop_Api() throws RemoteException {
        started = false;
    }

    public int LocationResult_Api() throws RemoteException {
        return located ? 0 : -1;
    }

    public boolean LocationLoc_Api(int timeout) throws RemoteException {
        located = started && fix;
        return located;
    }

    public double LocationGetLat_Api() throws RemoteException {
        return located ? lat : 0;
    }

    public double LocationGetLng_Api() throws RemoteException {
        return located ? lng : 0;
    }

    public String LocationGetAddress_Api() throws RemoteException {
        return located ? address : "";
    }

    public String LocationGetErrInfo_Api() throws RemoteException {
        return located ? "" : errInfo;
    }

    /** Great-circle distance in metres. */
    public double LocationCalDistance_Api(double lat1, double lng1, double lat2, double lng2) throws RemoteException {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    public String LocationGetCoorType_Api() throws RemoteException {
        return coorType;
    }

    public void LocationSetCoorType_Api(String type) throws RemoteException {
        coorType = type;
    }

    public String LocationGetProvince_Api() throws RemoteException {
        return located ? province : null;
    }

    public String LocationGetCity_Api() throws RemoteException {
        return located ? city : null;
    }

    public String LocationGetDistrict_Api() throws RemoteException {
        return located ? district : null;
    }

    public void LocationGetLocInfo_Api(Bundle out) throws RemoteException {
        if (!located) return;
        out.putString("province", province);
        out.putString("city", city);
        out.putString("district", district);
    }

    public void LocationClrBuff_Api() throws RemoteException {
        located = false;
    }

    /** onSuccess with lat, lng, address, province, city, district; onError(-1, errInfo) without a fix. */
    public void getLocationInfo(Bundle params, IAidlLocationCallbackAIDL cb) throws RemoteException {
        if (!fix) {
            cb.onError(-1, errInfo);
            return;
        }
        Bundle b = new Bundle();
        b.putDouble("lat", lat);
        b.putDouble("lng", lng);
        b.putString("address", address);
        b.putString("province", province);
        b.putString("city", city);
        b.putString("district", district);
        cb.onSuccess(b);
    }
}
