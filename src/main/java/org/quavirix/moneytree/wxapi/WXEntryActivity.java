/*
 * Receives WeChat's answer to the authorisation request and trades the returned code for a
 * logged-in user. handleIntent passes the answer to onResp; a successful SendAuth response sends
 * the code to the backend, and anything else closes the activity. The exchange runs on an IO
 * thread and reports on the main thread, where the user is stored before completion closes the
 * screen.
 */
package org.quavirix.moneytree.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.quavirix.moneytree.entity.Result;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.http.UserService;
import org.quavirix.moneytree.util.Const;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.quavirix.moneytree.util.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 微信授权回调：用 code 登录并保存用户
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Const.WX_APP_ID);
        // When the intent holds nothing the SDK can handle, no callback will come, so the activity
        // closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or denied authorisation, or a response of any other kind, ends here without
        // storing anything.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            authWithWechat(((SendAuth.Resp) resp).code);
        } else {
            finish();
        }
    }

    private void authWithWechat(String code) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(params));
        RetrofitService.create().create(UserService.class).authWithWechat(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<UserEntity>>() {
                    @Override
                    public void onCompleted() {
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.toast(getBaseContext(), e.getMessage());
                        finish();
                    }

                    @Override
                    public void onNext(Result<UserEntity> result) {
                        // Storing the user here is what lets the home screen skip the
                        // authorisation request the next time it is created.
                        LoginUserUtil.setLoginUser(getBaseContext(), result.getData());
                    }
                });
    }
}
