/*
 * Shows one red packet's sender and greeting in a dialog and, when the logged-in user taps open,
 * asks the backend to unpack the packet for them. The packet comes in through the arguments under
 * the key Redenvelope and is read once in onCreate, so the dialog must be created with those
 * arguments set. The unpack call runs on an IO thread and reports on the main thread. On success
 * it opens the packet detail screen with the packet's id and type and closes the dialog; on
 * failure it only toasts the error message and leaves the dialog open.
 */
package org.quavirix.moneytree.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.entity.Redenvelope;
import org.quavirix.moneytree.entity.Result;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RedenvelopeService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.redpackage.OpenRedPackageActivity;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.quavirix.moneytree.util.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 拆红包弹窗：显示发送人和祝福语，拆开后进入红包详细
 */
public class OpenRedPackageFragment extends DialogFragment {

    private Redenvelope mRedenvelope;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRedenvelope = (Redenvelope) getArguments().getSerializable("Redenvelope");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_open_red_package, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_nickname)).setText(mRedenvelope.getUserNick());
        ((TextView) view.findViewById(R.id.tv_content)).setText(mRedenvelope.getContent());
        view.findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEntity user = LoginUserUtil.getLoginUser(getContext());
                // With no stored user the tap does nothing.
                if (user != null) {
                    unpackRedPackage(user.getUserId());
                }
            }
        });
    }

    private void unpackRedPackage(int userId) {
        HashMap<String, Object> params = new HashMap<>();
        // The request body is a JSON object holding userId and token, while the packet id goes
        // separately as the call's first argument.
        params.put("userId", userId);
        params.put("token", LoginUserUtil.getToken(getContext()));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(params));
        RetrofitService.create().create(RedenvelopeService.class)
                .unpackRedPackage(mRedenvelope.getId(), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.toast(getContext(), e.getMessage());
                    }

                    // The response body is not read, so any successful response counts as opened;
                    // a refused call, such as opening the same packet twice, ends in onError
                    // instead.
                    @Override
                    public void onNext(Result result) {
                        OpenRedPackageActivity.startActivity(getContext(), mRedenvelope.getId(), mRedenvelope.getRedType());
                        dismiss();
                    }
                });
    }
}
