/*
 * Shows a map centred on the device, marks the red envelopes the server lists for that spot, and
 * opens a dialog when a marker is tapped. Three buttons open the send screen at a chosen page, and
 * one opens the received list. The fragment is the map's location source: turning my-location on
 * makes the map call activate, which starts a location client whose first good fix reaches
 * onLocationChanged. That fix goes to the map's blue dot, stops the client, moves the camera and
 * starts the list request, whose result becomes markers that carry their envelope. Refresh clears
 * the map and turns my-location off and on again to repeat the cycle, while the MapView gets each
 * lifecycle call forwarded and the map and client are dropped with the view.
 */
package org.quavirix.moneytree.redpackage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.List;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.dialog.OpenRedPackageFragment;
import org.quavirix.moneytree.entity.ListResult;
import org.quavirix.moneytree.entity.Redenvelope;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RedenvelopeService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.util.Const;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.quavirix.moneytree.util.MapUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for the location client and for the map's markers, and as the map's
 * location source, so all three sets of callbacks land on this instance and share its fields.
 */
public class RedPackageMapFragment extends Fragment implements AMapLocationListener, LocationSource, AMap.OnMarkerClickListener {
    private static final String TAG = "RedPackageMapFragment";
    private MapView mMapview;
    private AMap aMap;
    private View mRedPackageBtn1, mRedPackageBtn2, mRedPackageBtn3, mRefreshBtn, mReceivedRedPackagesBtn;
    private UserEntity mCurrentUser;

    /**
     * Request code sent with the coarse-location permission request.
     */
    private static final int WRITE_COARSE_LOCATION_REQUEST_CODE = 0x40;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null,
     * so no fix reaches the map outside that window.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created in activate only when null, together with mLocationOption, and released and nulled
     * by deactivate and onDestroyView, so the next activate builds a fresh pair.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Last fix with error code 0; only the success branch of onLocationChanged writes it.
     */
    private AMapLocation mLastAMapLocation;

    public static RedPackageMapFragment newInstance() {
        RedPackageMapFragment fragment = new RedPackageMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RedPackageMapFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_red_package_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMapview = view.findViewById(R.id.mapview);
        // The MapView must get onCreate with the saved state before its map is read; onResume,
        // onPause, onSaveInstanceState and onDestroyView forward the rest of its lifecycle.
        mMapview.onCreate(savedInstanceState);
        // aMap is null on the first view and again after onDestroyView, so each new view takes the
        // map of its own MapView.
        if (aMap == null) {
            aMap = mMapview.getMap();
        }
        mRedPackageBtn1 = view.findViewById(R.id.btn_redpackage_1);
        mRedPackageBtn2 = view.findViewById(R.id.btn_redpackage_2);
        mRedPackageBtn3 = view.findViewById(R.id.btn_redpackage_3);
        mRefreshBtn = view.findViewById(R.id.btn_refresh);
        mReceivedRedPackagesBtn = view.findViewById(R.id.btn_received_redpackage);

        mReceivedRedPackagesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ReceivedRedPackageActivity.class));
            }
        });
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshMap();
            }
        });
        // Page indexes 0, 1 and 2 go to SendRedPackageActivity, which opens on that tab.
        mRedPackageBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendRedPackageActivity(0);
            }
        });
        mRedPackageBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendRedPackageActivity(1);
            }
        });
        mRedPackageBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendRedPackageActivity(2);
            }
        });

        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The source must be set before setMyLocation turns my-location on, because switching it
        // on is what makes the map call activate on this fragment.
        aMap.setLocationSource(this);// 设置定位监听
        setMyLocation();
        aMap.setOnMarkerClickListener(this);

        // Asks for coarse location only when it is not yet granted; the result goes straight to
        // super, so a grant does not restart location by itself.
        checkPermission();
    }

    /**
     * Styles the blue dot with the app icon, a fully transparent accuracy circle (alpha 0) and an
     * accent-coloured outline at a 2000 ms interval, and only then enables my-location, so the map
     * activates with this style in place.
     */
    private void setMyLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle().myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));// 设置小蓝点的图标
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeColor(getResources().getColor(R.color.colorAccent));
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, WRITE_COARSE_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showSendRedPackageActivity(int pageIndex) {
        SendRedPackageActivity.launch(getContext(), pageIndex);
    }

    /**
     * aMap.clear() is what empties the map of markers, so old envelopes vanish before the next
     * list arrives.
     */
    private void clearMarkers() {
        List<Marker> markers = aMap.getMapScreenMarkers();
        markers.clear();
        aMap.clear();
    }

    /**
     * Turning my-location off makes the map call deactivate, which stops and destroys the client;
     * setMyLocation turns it back on, so activate builds a new client and the next good fix
     * reloads the list and recentres the camera.
     */
    private void refreshMap() {
        if (aMap == null) {
            aMap = mMapview.getMap();
        }
        aMap.setMyLocationEnabled(false);

        clearMarkers();
        setMyLocation();
    }

    /**
     * 加载红包列表
     */
    private void loadRedPackageList(final String cityCode, double latitude, double longitude, final long provinceCode, int state) {
        // Sends the city code, login token, coordinates, province code and state to GetList;
        // onLocationChanged passes state 0.
        RedenvelopeService service = RetrofitService.create().create(RedenvelopeService.class);
        // The request runs on the io scheduler and its result is observed on the main thread,
        // which addMarkersToMap needs because it changes the map.
        service.GetList(cityCode, LoginUserUtil.getToken(getContext()), latitude, longitude, provinceCode, state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ListResult<Redenvelope>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged and add no markers; appending "" turns a null
                        // message into the text "null".
                        Log.d("loadRedPackageList", e.getMessage() + "");
                    }

                    @Override
                    public void onNext(ListResult<Redenvelope> result) {
                        // Markers from this result go on top of whatever the map holds; only
                        // refreshMap clears them first.
                        addMarkersToMap(result.getData());
                    }
                });
    }

    /**
     * Adds one marker per envelope at its lat/lng, choosing the icon from redType: 1 gives red_2,
     * 2 gives red_3, and any other value, say 0 or 5, keeps red_1.
     */
    private void addMarkersToMap(List<Redenvelope> redenvelopes) {
        for (Redenvelope item : redenvelopes) {
            int icon = R.mipmap.red_1;
            switch (item.getRedType()) {
                case 1:
                    icon = R.mipmap.red_2;
                    break;
                case 2:
                    icon = R.mipmap.red_3;
                    break;
            }
            MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(icon)).
                    position(new LatLng(item.getLat(), item.getLng()));
            // The envelope is attached to its marker so onMarkerClick can read it back without a
            // lookup.
            aMap.addMarker(markerOption).setObject(item);
        }
    }

    /**
     * Returning true marks the click as handled, so the map skips its default marker handling; the
     * cast expects every marker to have come from addMarkersToMap.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        showOpenRedPackageDialog((Redenvelope) marker.getObject());
        return true;
    }

    /**
     * Hands the envelope to OpenRedPackageFragment as a Serializable argument under the key
     * "Redenvelope" and shows it with the tag "openRedPackage".
     */
    private void showOpenRedPackageDialog(Redenvelope redenvelope) {
        OpenRedPackageFragment fragment = new OpenRedPackageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Redenvelope", redenvelope);
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager(), "openRedPackage");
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

    /**
     * The map's own state is saved into the same bundle that onViewCreated later passes to
     * mMapview.onCreate.
     */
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

    /**
     * Acts only while the map's listener is set. A fix with error code 0 is stored, shown as the
     * blue dot and stops the client, so each activation yields one load; its city code goes
     * through MapUtil and its province name is looked up in Const.PROVINCE_CODE before the list
     * request.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.d(TAG, "onLocationChanged");
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mLastAMapLocation = aMapLocation;
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                mlocationClient.stopLocation();
                if (mLastAMapLocation != null) {
                    String cityCode = MapUtil.convertCityCode(mLastAMapLocation.getCityCode());
                    double lat = mLastAMapLocation.getLatitude();
                    double lng = mLastAMapLocation.getLongitude();
                    int provinceCode = Const.PROVINCE_CODE.get(mLastAMapLocation.getProvince());
                    loadRedPackageList(cityCode, lat, lng, provinceCode, 0);
                    // CameraPosition takes target, zoom, tilt and bearing, so the view centres on
                    // the fix at zoom 17 with 15 degrees of tilt and 15 of bearing.
                    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 17, 15, 15)));
                }
            } else {
                // On a failed fix the client is left running, so a later fix can still succeed and
                // trigger the load.
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": "
                        + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * Called by the map when my-location is turned on. Listener and options are applied on every
     * call, even to a reused client, and startLocation leads to onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        Log.d(TAG, "activate");
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getContext());
            mLocationOption = new AMapLocationClientOption();
        }
        mlocationClient.setLocationListener(this);// 设置定位监听
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置为高精度定位模式
        mlocationClient.setLocationOption(mLocationOption);// 设置定位参数
        mlocationClient.startLocation();// 启动定位
    }

    /**
     * Called by the map when my-location is turned off, as refreshMap does; once mListener is null
     * any late fix is ignored.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map goes with its view; the next view gets a new map.
        mMapview.onDestroy();
        aMap = null;
        // Releases the client as deactivate does, so none outlives the view.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }
}
