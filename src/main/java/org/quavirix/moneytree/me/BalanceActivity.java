/*
 * Shows the logged-in user's balance and opens the recharge screen. When the screen is created and
 * a stored login user exists, it fetches fresh user data through UserService. The request runs on
 * an IO thread and delivers its result on the main thread, where render writes the amount into the
 * view. A progress dialog covers the request and closes on completion or error. The toolbar's home
 * item closes the screen.
 */
package org.quavirix.moneytree.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.entity.Result;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.http.UserService;
import org.quavirix.moneytree.util.LoadUtil;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.quavirix.moneytree.util.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 钱包界面
 */

public class BalanceActivity extends AppCompatActivity {

    private TextView mAmountTv;
    private Button mRechargeBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_layout);
        setSupportActionBar(this.findViewById(R.id.toolbar));

        mAmountTv = findViewById(R.id.tv_amount);
        mRechargeBtn = findViewById(R.id.btn_recharge);
        // With no stored user no request is made, so the amount text keeps whatever the layout
        // sets.
        UserEntity loginUser = LoginUserUtil.getLoginUser(getBaseContext());
        if (loginUser != null) {
            loadUserInfo(loginUser.getUserId());
        }

        // 充值
        mRechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRechargeActivity();
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo(int userId) {

        // The dialog is closed in both onCompleted and onError, so either terminal event hides it.
        final ProgressDialog dialog = LoadUtil.create(this);
        dialog.show();

        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // lets the callbacks touch views directly.
        RetrofitService
                .create().create(UserService.class).userInfo(userId, LoginUserUtil.getToken(getBaseContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<UserEntity>>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                        Log.d("loadUserInfo", "");

                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        // A failed request only shows the exception message as a toast and leaves
                        // the amount text unchanged.
                        ToastUtil.toast(getBaseContext(), e.getMessage());
                    }

                    @Override
                    public void onNext(Result<UserEntity> userEntityResult) {
                        // The data is rendered with no null check.
                        render(userEntityResult.getData());
                    }
                });
    }

    /**
     * 渲染用户
     *
     * @param entity
     */
    private void render(UserEntity entity) {
        // String.valueOf writes the amount exactly as the server returns it, with no unit
        // conversion, so an amount of 100 shows as "¥100".
        mAmountTv.setText(String.format("¥%s", String.valueOf(entity.getAmount())));
    }

    /**
     * 显示充值界面
     */
    private void showRechargeActivity() {
        Intent intent = new Intent(getBaseContext(), RechargeActivity.class);
        startActivity(intent);
    }
}
