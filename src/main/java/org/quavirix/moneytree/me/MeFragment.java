/*
 * Shows the logged-in user's profile: avatar, nickname, ID, balance and ore count. Each onStart
 * with a stored user reloads the data through UserService. The request runs on an IO thread and
 * its result is rendered on the main thread. The Subscription is kept so that onStop can cancel a
 * pending request before it reaches the views. A progress bar is visible while the load is
 * running. Tapping the amount area opens BalanceActivity.
 */
package org.quavirix.moneytree.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.entity.Result;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.http.UserService;
import org.quavirix.moneytree.util.LoginUserUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的信息展示
 */

public class MeFragment extends Fragment {


    private ImageView mAvatarIv;
    private TextView mNicknameTv, mAmountTv, mIdTv, mOreTv;
    private ContentLoadingProgressBar mLoadPb;
    /**
     * Holds the most recent load; each loadUserInfo call replaces it, and onStop cancels it.
     */
    private Subscription mSubscription;

    /**
     * The argument bundle is empty; nothing in this fragment reads it.
     */
    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_me_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, before onStart runs, so they exist when loadUserInfo first uses
        // mLoadPb.
        mAvatarIv = view.findViewById(R.id.iv_avatar);
        mNicknameTv = view.findViewById(R.id.tv_nickname);
        mAmountTv = view.findViewById(R.id.tv_amount);
        mIdTv = view.findViewById(R.id.tv_id);
        mOreTv = view.findViewById(R.id.tv_ore);
        mLoadPb = view.findViewById(R.id.pb_load);

        // 查看余额
        view.findViewById(R.id.ll_amount_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBalanceActivity();
            }
        });

    }

    public void showBalanceActivity() {
        Intent intent = new Intent(getContext(), BalanceActivity.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the fragment becomes visible again, so coming back from
        // BalanceActivity or RechargeActivity shows a refreshed balance.
        UserEntity loginUser = LoginUserUtil.getLoginUser(getContext());
        if (loginUser != null) {
            loadUserInfo(loginUser.getUserId());
        }
    }

    /**
     * A request still running delivers nothing once stopped; onStart loads again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * 渲染用户
     *
     * @param entity
     */
    private void render(UserEntity entity){
        mNicknameTv.setText(entity.getNick());
        // An ID of 42 is shown as "ID:42".
        mIdTv.setText(String.format("ID:%d",entity.getId()));
        mAmountTv.setText(String.valueOf(entity.getAmount()));
        mOreTv.setText(String.valueOf(entity.getOreCount()));
        // Picasso fetches the avatar URL in the background and sets the image when it arrives.
        Picasso.with(getContext()).load(entity.getAvator()).into(mAvatarIv);
    }



    /**
     * 获取用户信息
     */
    private void loadUserInfo(int userId) {

        mLoadPb.show();
        // Assigning the new subscription drops the reference to any earlier one; only this latest
        // load is cancelled in onStop.
        mSubscription = RetrofitService
                .create().create(UserService.class).userInfo(userId, LoginUserUtil.getToken(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<UserEntity>>() {
                    @Override
                    public void onCompleted() {
                        mLoadPb.hide();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the bar is hidden and the fields keep their previous values; no
                        // message is shown.
                        mLoadPb.hide();
                    }

                    @Override
                    public void onNext(Result<UserEntity> userEntityResult) {
                        // The data is rendered on the main thread with no null check.
                        render(userEntityResult.getData());
                    }
                });
    }

}
