/*
 * Stand-in for the device's GPS and AMap's location service (com.amap.api.location), which these
 * machines do not have. startLocation delivers one fix on the main thread: the one set for this
 * machine in the system property amap.fix as "lat,lng,province,city,cityCode,address", or, when
 * none is set, a fix with a non-zero error code and its info.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onLocationChanged(AMapLocation.fromSetting(System.getProperty("amap.fix")));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mDeliver);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }
}
