/*
 * Shows a screen with a horizontal list of two fixed user avatars and a one-second countdown; when
 * the count passes zero, the count text is hidden and a back button that closes the screen is
 * shown. onCreate wires the views, fills the list, then creates the Timer and schedules the
 * countdown on it. onDestroy cancels the Timer. Each tick fires on the Timer's thread but posts
 * its work to the UI thread, so mBackCount and the views are only changed there.
 */
package org.quavirix.moneytree.ore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.quavirix.moneytree.R;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.redpackage.adapter.RedPackageUserListAdapter;

public class OpenOreActivity extends AppCompatActivity{
    private RecyclerView mListView;
    private TextView mBackCountView;
    private ImageView mBackView;

    private Timer mStartBackCountTimer;
    /**
     * Each tick decrements before checking, so starting at 3 the shown values are 2, 1, 0, and the
     * tick that reaches -1 ends the countdown.
     */
    private int mBackCount = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ore_layout);

        mListView = findViewById(R.id.listview);
        mBackCountView = findViewById(R.id.tv_back_count);
        mBackView = findViewById(R.id.iv_back);

        // The back button only closes the screen; the countdown decides when it becomes visible.
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initListView();

        // The Timer has to exist before startBackCountTimer runs, because that method schedules on
        // this field.
        mStartBackCountTimer = new Timer();
        startBackCountTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the Timer stops its thread and any pending ticks, so no tick touches the
        // views after the activity is gone.
        if(mStartBackCountTimer != null){
            mStartBackCountTimer.cancel();
        }
    }

    private void startBackCountTimer(){
        // First tick after 1000 ms, then every 1000 ms after the previous run (fixed delay).
        mStartBackCountTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBackCount--;
                        if(mBackCount < 0){
                            // This cancel() resolves to the enclosing TimerTask, since Runnable
                            // has none; it stops further ticks but leaves the Timer itself alive
                            // until onDestroy.
                            cancel();
                            mBackCountView.setVisibility(View.GONE);
                            mBackView.setVisibility(View.VISIBLE);
                        }else{
                            mBackCountView.setText(String.valueOf(mBackCount));
                        }
                    }
                });
            }
        }, 1 * 1000, 1 * 1000);
    }

    private void initListView(){
        RedPackageUserListAdapter adapter = new RedPackageUserListAdapter();

        // Both entries carry the same avatar URL and no other fields, so the list shows two
        // identical items.
        List<UserEntity> users = new ArrayList<UserEntity>();
        UserEntity entity = new UserEntity();
        entity.setAvator("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1538209589443&di=58e79f42a4546ebee8db5218d2f39b28&imgtype=0&src=http%3A%2F%2Fimg.tukexw.com%2Fimg%2F9f830eff9a52c07c.jpg");
        users.add(entity);

        UserEntity entity2 = new UserEntity();
        entity2.setAvator("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1538209589443&di=58e79f42a4546ebee8db5218d2f39b28&imgtype=0&src=http%3A%2F%2Fimg.tukexw.com%2Fimg%2F9f830eff9a52c07c.jpg");
        users.add(entity2);

        adapter.addDatas(users);

        // The third argument reverses the layout, so items start from the end edge of the
        // horizontal list.
        mListView.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, true));
        mListView.setAdapter(adapter);
    }
}
