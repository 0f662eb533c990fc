/*
 * Hosts two send forms in a ViewPager tied to a TabLayout, opening on the page index passed to
 * launch and closing when the cancel view is tapped. Page 0 holds the form for envelope type 1 and
 * page 1 the form for type 2.
 */
package org.quavirix.moneytree.redpackage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.quavirix.moneytree.R;

public class SendRedPackageActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private View mCancelView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_redpackage_layout);
        initView();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start it from a non-activity Context; the "type" extra
     * here is a page index, not the envelope type the forms send.
     */
    public static void launch(Context context, int pageIndex) {
        Intent intent = new Intent(context, SendRedPackageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", pageIndex);
        context.startActivity(intent);
    }

    private void initView() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The two listeners keep tab and pager in step whichever one the user moves.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        // Without the extra the first page is shown.
        mViewPager.setCurrentItem(getIntent().getIntExtra("type", 0));
        mCancelView = findViewById(R.id.tv_cancel);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 1 yields type 2 and every other position type 1, so page 0 sends type 1.
         */
        @Override
        public Fragment getItem(int position) {
            if (position != 1) {
                return SendBroadcastFragment.newInstance(1);
            } else return SendBroadcastFragment.newInstance(2);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
