/*
 * Lets the logged-in user type a recharge amount, asks the server to create an order, and passes
 * the returned prepay parameters to the WeChat SDK to start payment. A button tap builds a JSON
 * body from the amount, user ID and session token, then posts it through OrderService on an IO
 * thread. The response's data map goes, on the main thread, to payByWechat, which copies it into a
 * PayReq and sends it. A progress dialog covers only the order request, not the WeChat payment
 * step.
 */
package org.quavirix.moneytree.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.entity.Result;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.OrderService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.util.LoadUtil;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.quavirix.moneytree.util.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 充值界面
 */

public class RechargeActivity extends AppCompatActivity {

    private EditText mRechargeEdt;
    private Button mRechargeBtn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_layout);
        setSupportActionBar(this.findViewById(R.id.toolbar));

        mRechargeEdt = findViewById(R.id.et_recharge);
        mRechargeBtn = findViewById(R.id.btn_recharge);

        mRechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 充值动作
                UserEntity loginUser = LoginUserUtil.getLoginUser(getBaseContext());
                // If no user is logged in, the tap does nothing.
                if (loginUser == null) return;
                // The text is sent as typed, without parsing or checks, so an empty field sends an
                // empty string.
                recharge(loginUser.getUserId(), mRechargeEdt.getText().toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @param userId
     * @param amount string类型的分为单位
     */
    private void recharge(int userId, String amount) {

        // The dialog is closed in both onCompleted and onError, so it is hidden whether the order
        // succeeds or fails.
        final ProgressDialog dialog = LoadUtil.create(this);
        dialog.show();

        HashMap<String, Object> orderMap = new HashMap<>();

        // The amount stays a string, so the JSON holds it in quotes; typing 100 produces
        // "amount":"100".
        orderMap.put("amount", amount);
        orderMap.put("userId", userId);

        orderMap.put("token", LoginUserUtil.getToken(getBaseContext()));

        // fastjson turns the map into one JSON object holding the three keys amount, userId and
        // token.
        String json = JSON.toJSONString(orderMap);

        // The body is labelled application/json so the server parses the fastjson output as JSON.
        RetrofitService.create().create(OrderService.class)
                .create(RequestBody.create(MediaType.parse("application/json"), json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<HashMap>>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        ToastUtil.toast(getBaseContext(), e.getMessage());
                    }

                    @Override
                    public void onNext(Result<HashMap> result) {
                        // The whole response is logged before payment starts.
                        Log.d("recharge", "" + result);
                        // The data map is passed straight on, so the server must supply the keys
                        // that payByWechat reads.
                        payByWechat(result.getData());
                    }
                });
    }

    /**
     * 微信充值，使用后台返回的预支付参数
     *
     * @param param
     */
    private void payByWechat(HashMap<String, String> param) {

        // The API object is created with a null app ID and is registered on the next step.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);

// 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        PayReq payReq = new PayReq();
        // HashMap.get returns null for any key the server left out, which leaves that PayReq field
        // null.
        payReq.appId = param.get("appid");
        payReq.partnerId = param.get("partnerid");


        payReq.prepayId = param.get("prepay_id");
        payReq.nonceStr = param.get("nonceStr");
        payReq.timeStamp = param.get("timeStamp");
        payReq.packageValue = param.get("packageValue");
        payReq.sign = param.get("sign");


        // sendReq hands the request to the WeChat app; its return value is not checked, and no
        // payment result is handled in this screen.
        api.sendReq(payReq);
    }
}
