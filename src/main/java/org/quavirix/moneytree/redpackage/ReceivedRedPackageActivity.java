/*
 * Hosts the received red packets list under a toolbar and closes when its home button is pressed.
 */
package org.quavirix.moneytree.redpackage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import org.quavirix.moneytree.R;

/**
 * 收到的红包
 */
public class ReceivedRedPackageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_layout);
        setSupportActionBar(findViewById(R.id.toolbar));
        // After a recreation the fragment manager restores the list fragment on its own. Adding it
        // only on first creation stops a second copy from stacking up in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ReceivedRedPackageFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
