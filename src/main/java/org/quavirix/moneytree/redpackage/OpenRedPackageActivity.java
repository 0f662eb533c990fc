/*
 * Shows one red envelope's details: sender avatar and nickname, amount with its unit, a horizontal
 * list of users who received it and a pager of ad images. Callers use the static startActivity
 * helper, which packs the envelope id and type into the intent. onCreate reads them back and, only
 * when a logged-in user is stored, requests the detail while a progress dialog is shown. The
 * result is rendered on the main thread by render, which fills the views and builds both adapters.
 */
package org.quavirix.moneytree.redpackage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.entity.RedenvelopeDetail;
import org.quavirix.moneytree.entity.Result;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RedenvelopeService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.redpackage.adapter.AdListAdapter;
import org.quavirix.moneytree.redpackage.adapter.RedPackageUserListAdapter;
import org.quavirix.moneytree.util.LoadUtil;
import org.quavirix.moneytree.util.LoginUserUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OpenRedPackageActivity extends AppCompatActivity{
    private RecyclerView mListView;
    private ViewPager mAdViewPager;
    private ImageView mAvatarIv;
    private TextView mNicknameTv;
    private TextView mAmountTv;
    private TextView mTypeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_red_package);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mListView = findViewById(R.id.listview);
        mAdViewPager = findViewById(R.id.ad_viewpager);
        mAvatarIv = findViewById(R.id.iv_avatar);
        mNicknameTv = findViewById(R.id.tv_nickname);
        mAmountTv = findViewById(R.id.tv_amount);
        mTypeTv = findViewById(R.id.tv_type);

        Intent intent = getIntent();
        UserEntity user = LoginUserUtil.getLoginUser(getBaseContext());
        if(intent != null && user != null){
            // Missing extras default to 0 for both id and type.
            loadRedPackageDetail(intent.getIntExtra("id", 0), intent.getIntExtra("type", 0), user.getUserId());
        }
    }

    /**
     * Entry point for opening this screen; it sets the id and type extras that onCreate reads.
     */
    public static void startActivity(Context context, int id, int type){
        Intent intent = new Intent(context, OpenRedPackageActivity.class);
        // The new-task flag lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void loadRedPackageDetail(int id, int type, int userId){
        // The dialog is dismissed in both onCompleted and onError; on success onNext runs before
        // onCompleted, so rendering happens while it is still shown.
        final ProgressDialog dialog = LoadUtil.create(this);
        dialog.show();
        RedenvelopeService service = RetrofitService.create().create(RedenvelopeService.class);
        // The token is read from stored login data on each request, alongside the envelope id,
        // type and user id.
        service.redPackageDetail(id,  LoginUserUtil.getToken(getBaseContext()), type, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<RedenvelopeDetail>>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        Log.d("loadRedPackageDetail", "" + e.getMessage());
                    }

                    @Override
                    public void onNext(Result<RedenvelopeDetail> result) {
                        // The detail payload is rendered directly; nothing here checks it before
                        // use.
                        render(result.getData());
                    }
                });
    }

    private void render(RedenvelopeDetail data){
        Picasso.with(getBaseContext()).load(data.getUserAvator()).into(mAvatarIv);
        mNicknameTv.setText(data.getUserNick());
        mAmountTv.setText(String.valueOf(data.getAmount()));
        // A red type of 0 labels the amount as ore ("矿石"); any other value labels it in yuan
        // ("元").
        mTypeTv.setText(data.getRedType() == 0 ? "矿石" : "元");

        initListView(data.getReceiveUsers());

        List<String> ads = data.getImages();
        // A null or empty image list is replaced by one bundled asset, so the pager always has at
        // least one page.
        if(ads == null || ads.isEmpty()){
            ads = new ArrayList<String>();
            ads.add("file:///android_asset/default_ad.jpg");
        }
        initAdListView(ads);
    }

    private void initListView(List<UserEntity> receiverUsers){
        RedPackageUserListAdapter adapter = new RedPackageUserListAdapter();

        adapter.addDatas(receiverUsers);

        // Receiver avatars are laid out horizontally with reversed order, starting from the end
        // edge.
        mListView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, true));
        mListView.setAdapter(adapter);
    }

    private void initAdListView(List<String> paths){
        AdListAdapter adapter = new AdListAdapter();

        adapter.addDatas(paths);

        mAdViewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button closes this screen; other items go to the default
            // handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
