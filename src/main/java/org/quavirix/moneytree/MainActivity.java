/*
 * Builds the home screen as three swipeable pages under a tab strip, and when no logged-in user is
 * stored asks WeChat for authorisation. loginWithWechat only sends the request; WeChat's answer
 * goes to a separate activity that saves the user, so this screen runs on without a user in the
 * meantime.
 */
package org.quavirix.moneytree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.quavirix.moneytree.me.MeFragment;
import org.quavirix.moneytree.ore.OreMapFragment;
import org.quavirix.moneytree.redpackage.RedPackageMapFragment;
import org.quavirix.moneytree.util.Const;
import org.quavirix.moneytree.util.LoginUserUtil;

/**
 * 首页：红包地图、矿藏、我的；没有登录用户时请求微信授权
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Both listeners are needed: this one moves the tab indicator on swipes, and the next one
        // moves the pager on tab taps.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Runs on every creation, recreation included, so the request is repeated for as long as
        // no user is stored.
        if (LoginUserUtil.getLoginUser(this) == null) {
            loginWithWechat();
        }
    }

    /**
     * 请求微信授权，微信把 code 交给 WXEntryActivity
     */
    private void loginWithWechat() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, Const.WX_APP_ID);
        api.registerApp(Const.WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "moneytree";
        api.sendReq(req);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the red packet map and 1 the ore map; any other position is the Me
            // page, and with a count of 3 that can only be position 2.
            switch (position) {
                case 0:
                    return RedPackageMapFragment.newInstance();
                case 1:
                    return OreMapFragment.newInstance();
                default:
                    return MeFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
