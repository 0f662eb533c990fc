/*
 * Lets a logged-in user publish a red envelope, made of a message, an amount, a count and an
 * optional picked image, placed at the device's current location. When the view is created a
 * location client starts, and its first good fix stops it, shows the city and is kept for the
 * send. The send button checks login, fix, message and non-zero numbers, then posts the fields and
 * the fix as JSON and finishes the hosting activity on success. The envelope type comes from the
 * creation arguments, and the image picker's result returns through onActivityResult.
 */
package org.quavirix.moneytree.redpackage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.entity.Result;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RedenvelopeService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.util.Const;
import org.quavirix.moneytree.util.LoadUtil;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.quavirix.moneytree.util.MapUtil;
import org.quavirix.moneytree.util.NumberUtil;
import org.quavirix.moneytree.util.ToastUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SendBroadcastFragment extends Fragment implements AMapLocationListener {
    /**
     * Envelope type read from the "type" argument in onCreate and sent as a string;
     * SendRedPackageActivity creates pages with 1 or 2.
     */
    private int mType;
    private AMapLocationClient mlocationClient;
    private Button mSendBtn;
    private EditText mContentEdt, mCountEdt, mAmountEdt;
    private TextView mCityView;
    private ImageView mSelectImageView;
    private View mAddImageBtn;
    /**
     * Null until the first fix with error code 0; the send button does nothing while it is null.
     */
    private AMapLocation mAMapLocation;
    /**
     * Kept so onDestroyView can cancel the running send.
     */
    private Subscription mSendSubscription;

    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    public static final int SEND_IMAGE = 10010;

    public static SendBroadcastFragment newInstance(int type) {
        SendBroadcastFragment fragment = new SendBroadcastFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public SendBroadcastFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle that newInstance sets; a fragment made with the bare
        // constructor has none here.
        mType = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sendbroadcast_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSendBtn = view.findViewById(R.id.btn_send);
        mAddImageBtn = view.findViewById(R.id.btn_addimage);
        mSelectImageView = view.findViewById(R.id.iv_select_image);
        mCityView = view.findViewById(R.id.tv_city);
        mContentEdt = view.findViewById(R.id.et_content);
        mCountEdt = view.findViewById(R.id.et_count);
        mAmountEdt = view.findViewById(R.id.et_amout);

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEntity userEntity = LoginUserUtil.getLoginUser(getContext());
                // If no user is logged in or no fix has arrived yet, the tap does nothing and no
                // message is shown.
                if (userEntity == null || mAMapLocation == null) return;
                String content = mContentEdt.getText().toString();
                int amount = NumberUtil.parseInt(mAmountEdt.getText().toString());
                int count = NumberUtil.parseInt(mCountEdt.getText().toString());
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.toast(getContext(), "多写一点祝福语言吧～");
                    return;
                }
                // Checks run in order: with content "hi", amount 0 and count 3, the message passes
                // and the zero amount stops the send with a toast.
                if (amount == 0 || count == 0) {
                    ToastUtil.toast(getContext(), "红包金额和数量不能为0～");
                    return;
                }
                // sendRedPackage reads mAMapLocation, which is set only by a successful fix.
                sendRedPackage(mType, userEntity.getUserId(), content, amount, count);
            }
        });
        mAddImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImage();
            }
        });

        startLocation();
    }

    /**
     * Only a fix with error code 0 counts; it stops the client, so later moves are not picked up,
     * and failures leave the client running until one succeeds.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            mlocationClient.stopLocation();
            mCityView.setText(aMapLocation.getCity());
            mAMapLocation = aMapLocation;
        }
    }

    /**
     * Builds a new client on every call. onDestroyView stops and releases it.
     */
    private void startLocation() {
        // Called once per view from onViewCreated, so each view has its own client.
        mlocationClient = new AMapLocationClient(getContext());
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);// 设置定位监听
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置为高精度定位模式
        mlocationClient.setLocationOption(locationOption);// 设置定位参数
        mlocationClient.startLocation();// 启动定位
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The client goes with the view, since it was made in onViewCreated.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        // A send still running delivers nothing once the screen is gone.
        if (mSendSubscription != null) {
            mSendSubscription.unsubscribe();
        }
    }

    /**
     * The progress dialog is dismissed in onCompleted or onError. onNext closes the hosting
     * activity on success. onDestroyView cancels the callbacks.
     */
    private void sendRedPackage(int type, int userId, String content, int amount, int count) {
        // The dialog appears before the request is built and is closed by onCompleted or onError.
        final ProgressDialog dialog = LoadUtil.create(getActivity());
        dialog.show();
        // Values mix types: type, lat and lng go as strings, and amount, count and userId as
        // numbers; type 1 becomes "1".
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", content);
        // An empty String array, serialised as an empty JSON array.
        params.put("imageBase64", new String[0]);
        params.put("type", String.valueOf(type));
        params.put("amount", amount);
        params.put("count", count);
        params.put("lat", String.valueOf(mAMapLocation.getLatitude()));
        params.put("lng", String.valueOf(mAMapLocation.getLongitude()));
        params.put("provinceName", mAMapLocation.getProvince());
        params.put("cityName", mAMapLocation.getCity());
        params.put("cityCode", MapUtil.convertCityCode(mAMapLocation.getCityCode()));
        // The province code is looked up by province name; a name missing from the table gives
        // null, which fastjson leaves out of the JSON by default.
        params.put("provinceCode", Const.PROVINCE_CODE.get(mAMapLocation.getProvince()));
        params.put("userId", userId);
        params.put("address", mAMapLocation.getAddress());
        params.put("token", LoginUserUtil.getToken(getContext()));

        String body = JSON.toJSONString(params);
        // The map becomes a JSON string, sent as the request body with media type
        // application/json.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        RedenvelopeService service = RetrofitService.create().create(RedenvelopeService.class);
        // The request runs on the io scheduler and callbacks come back on the main thread, where
        // the toast and dialog calls must run.
        mSendSubscription = service.createRedPackage(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                        Log.d("sendRedPackage", "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error's message is shown as a toast.
                        ToastUtil.toast(getContext(), e.getMessage());
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(Result result) {
                        // onNext runs before onCompleted, so the activity is already finishing
                        // when the dialog is dismissed.
                        Toast.makeText(getContext(), "发布成功～", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                });
    }

    /**
     * Opens the image picker in single-pick mode with the camera offered; the chosen path comes
     * back to onActivityResult under SEND_IMAGE.
     */
    private void addImage() {
        Intent intent = new Intent(getContext(), MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置模式 (单选)
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, SEND_IMAGE);
    }

    /**
     * Swaps the add button for the preview, so after one pick the button is hidden and the view
     * shows the image that Picasso loads from the file.
     */
    private void setSelectImage(String imagePath) {
        mSelectImageView.setVisibility(View.VISIBLE);
        mAddImageBtn.setVisibility(View.GONE);
        File imageFile = new File(imagePath);
        Picasso.with(getContext()).load(imageFile).into(mSelectImageView);
    }

    /**
     * A result without data, or with a missing or empty select_result list, changes nothing; only
     * the first path is used, since the picker allows one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEND_IMAGE && data != null) {
            List<String> selectPaths = data.getStringArrayListExtra("select_result");
            if (selectPaths == null || selectPaths.isEmpty()) {
                return;
            }
            setSelectImage(selectPaths.get(0));
        }
    }
}
