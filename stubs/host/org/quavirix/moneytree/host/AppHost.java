/*
 * Stand-in for the Android device that hosts the app: runs MoneyTree under Robolectric from its
 * launcher activity against the stub server (StubServer), and prints what each tab's screen shows.
 * It does the host's part and no more. With -Dwx.code=CODE it also delivers WeChat's login reply
 * (see WeChat); the location fix comes from -Damap.fix (see AMapLocationClient in stubs/android).
 * Run from the project root: mvn -q test -Dtest=AppHost [-Damap.fix=...] [-Dwx.code=...]
 */
package org.quavirix.moneytree.host;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavirix.moneytree.MainActivity;
import org.quavirix.moneytree.R;
import org.quavirix.moneytree.stub.StubServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        HttpServer server = StubServer.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            String code = System.getProperty("wx.code");
            if (code != null) {
                WeChat.replyAuthCode(code);
                settle();
            }
            TabLayout tabs = main.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                settle();
                System.out.println("== tab " + tabs.getTabAt(i).getText());
                print(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + i).getView());
            }
        } finally {
            server.stop(0);
        }
    }

    /** Lets requests finish and the main thread run what they posted. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof MapView) {
            System.out.println("  map: " + ((MapView) view).getMap().getMapScreenMarkers().size() + " markers on screen (the location dot included)");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
