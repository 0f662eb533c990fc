/*
 * Shows an AMap 2D map with markers for red envelopes fetched from the server around the device's
 * location. The fragment is the map's location source: enabling my-location makes the map call
 * activate, which starts a high-accuracy location client. The first successful fix goes to the
 * map's location dot, stops the client, is stored in mLastAMapLocation and triggers
 * loadRedPackageList, which adds one marker per envelope. The refresh button reloads envelopes and
 * recenters on the stored fix, and tapping any marker opens OpenOreActivity. MapView lifecycle
 * calls are forwarded from the matching fragment callbacks.
 */
package org.quavirix.moneytree.ore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.List;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.entity.ListResult;
import org.quavirix.moneytree.entity.Redenvelope;
import org.quavirix.moneytree.http.RedenvelopeService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.redpackage.ReceivedRedPackageActivity;
import org.quavirix.moneytree.redpackage.SendRedPackageActivity;
import org.quavirix.moneytree.util.Const;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.quavirix.moneytree.util.MapUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desc 矿藏
 */
public class OreMapFragment extends Fragment implements AMapLocationListener, LocationSource, AMap.OnMarkerClickListener {

    /**
     * Callback handed in by the map through activate and cleared in deactivate; onLocationChanged
     * forwards fixes only while it is set.
     */
    private OnLocationChangedListener mListener;
    private MapView mMapview;
    private AMap aMap;
    /**
     * Created lazily in activate; null means no client is running, and activate relies on that to
     * decide whether to start one.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Last successful fix; loadRedPackageList and refreshMap do nothing useful until it is set,
     * and it outlives view recreation because it is a fragment field.
     */
    private AMapLocation mLastAMapLocation;

    private View mRefreshBtn;
    private View mReceivedRedPackagesBtn;

    public static OreMapFragment newInstance(){
        OreMapFragment fragment = new OreMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ore_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMapview = view.findViewById(R.id.mapview);

        // The MapView has to get onCreate with the saved state before getMap is called on it.
        mMapview.onCreate(savedInstanceState);
        // aMap is null on first creation and after onDestroyView, so each new view fetches its own
        // map.
        if (aMap == null) {
            aMap = mMapview.getMap();
        }

        mRefreshBtn = view.findViewById(R.id.btn_refresh);
        mReceivedRedPackagesBtn = view.findViewById(R.id.btn_received_redpackage);
        mReceivedRedPackagesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ReceivedRedPackageActivity.class));
            }
        });
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshMap();
            }
        });

        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The location source is set before my-location is enabled, because enabling it is what
        // makes the map call activate on this source.
        aMap.setLocationSource(this);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);

        // Routes marker taps to onMarkerClick below.
        aMap.setOnMarkerClickListener(this);

        // Returns at once on a fresh fragment, since no fix exists yet; markers then arrive
        // through onLocationChanged. On a recreated view a stored fix makes this load immediately.
        loadRedPackageList();
    }

    private void showSendRedPackageActivity(){
        startActivity(new Intent(getContext(), SendRedPackageActivity.class));
    }

    //重置地图
    private void refreshMap(){
        // Fetches the map again if the view was torn down and recreated.
        if (aMap == null) {
            aMap = mMapview.getMap();
        }

        // The load runs asynchronously, so new markers appear after the camera move below.
        loadRedPackageList();

        // Moves the camera back to the last fix, if there is one.
        if (mLastAMapLocation != null) {
            LatLng latLng = new LatLng(mLastAMapLocation.getLatitude(), mLastAMapLocation.getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    //显示红包位置
    private void addMarkersToMap(List<Redenvelope> packages) {
        // One marker per envelope at its latitude and longitude, all with the same icon and
        // draggable.
        for (Redenvelope red : packages) {
            MarkerOptions option = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_ore_1))
                    .position(new LatLng(red.getLat(), red.getLng()))
                    .draggable(true);

            aMap.addMarker(option);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        showOpenOreActivity();
        return true;
    }

    private void showOpenOreActivity(){
        startActivity(new Intent(getContext(), OpenOreActivity.class));
    }

    private void loadRedPackageList(){
        if (mLastAMapLocation == null) {
            return;
        }
        // A new service is built from the Retrofit instance on each load.
        RedenvelopeService service = RetrofitService.create().create(RedenvelopeService.class);
        // The request takes the converted city code, the login token, the fix's latitude and
        // longitude, the province code looked up by province name, and 0.
        service.GetList(MapUtil.convertCityCode(mLastAMapLocation.getCityCode()), LoginUserUtil.getToken(getContext()),
                mLastAMapLocation.getLatitude(), mLastAMapLocation.getLongitude(),
                Const.PROVINCE_CODE.get(mLastAMapLocation.getProvince()), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListResult<Redenvelope>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; appending "" turns a null message into the text
                        // "null" so the log call gets a string.
                        Log.d("loadRedPackageList", e.getMessage() + "");
                    }

                    @Override
                    public void onNext(ListResult<Redenvelope> result) {
                        // Markers from the result list are added on top of whatever the map
                        // already shows.
                        addMarkersToMap(result.getData());
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapview.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapview.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are dropped while the map has deactivated the source.
        if (mListener != null && aMapLocation != null) {
            // An error code of 0 means the fix succeeded.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                // Stopping after the first success gives one fix per activation; refreshMap does
                // not restart the client, so it recenters on this stored fix.
                mlocationClient.stopLocation();
                mLastAMapLocation = aMapLocation;
                loadRedPackageList();
            } else {
                // On failure the client keeps running, so a later callback can still deliver a
                // fix.
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // Only one client is created; a repeated activate while one exists just replaces the
        // callback.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            // The client is stopped before it is destroyed, and the field is nulled so the next
            // activate builds a fresh one.
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the map and the location client together with the view, because the client was
        // created for this view's map. The next view gets a new map.
        mMapview.onDestroy();
        // mLastAMapLocation is kept, so the next view's onViewCreated can load markers without
        // waiting for a new fix.
        aMap = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
}
