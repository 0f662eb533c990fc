/*
 * Stand-in for AMap's location fix (see AMapLocationClient): a Location with the place names and
 * codes that AMap's service would add, or an error code and its info.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int mErrorCode;
    private String mErrorInfo = "success";
    private String mProvince, mCity, mCityCode, mAddress;

    private AMapLocation() {
        super("amap");
    }

    /**
     * Reads "lat,lng,province,city,cityCode,address"; no setting gives error code 12.
     */
    static AMapLocation fromSetting(String setting) {
        AMapLocation location = new AMapLocation();
        if (setting == null || setting.trim().isEmpty()) {
            location.mErrorCode = 12;
            location.mErrorInfo = "no location fix set (amap.fix)";
            return location;
        }
        String[] parts = setting.split(",", 6);
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.mProvince = parts[2].trim();
        location.mCity = parts[3].trim();
        location.mCityCode = parts[4].trim();
        location.mAddress = parts[5].trim();
        return location;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public String getAddress() {
        return mAddress;
    }
}
