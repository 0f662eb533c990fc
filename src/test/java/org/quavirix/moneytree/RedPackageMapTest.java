/*
 * Robolectric tests of the red packet map page, with the location fix set through the amap.fix
 * system property before the home screen is built. Setup places two packets at the Shenzhen fix
 * and one at the Guangzhou fix, logs in a separate opener and grants coarse location, so only the
 * two Shenzhen packets are expected in view. Markers that carry a Redenvelope are the ones counted
 * as packets.
 */
package org.quavirix.moneytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.quavirix.moneytree.Support.GUANGZHOU;
import static org.quavirix.moneytree.Support.SHENZHEN;
import static org.quavirix.moneytree.Support.login;
import static org.quavirix.moneytree.Support.sendPacket;
import static org.quavirix.moneytree.Support.waitFor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavirix.moneytree.entity.Redenvelope;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.redpackage.OpenRedPackageActivity;
import org.quavirix.moneytree.redpackage.RedPackageMapFragment;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedPackageMapTest {

    private UserEntity sender;

    @Before
    public void setUp() throws Exception {
        Support.restartServer();
        sender = login("sender");
        sendPacket(sender, 1, 500, 3, SHENZHEN);
        sendPacket(sender, 2, 300, 2, SHENZHEN);
        sendPacket(sender, 1, 100, 1, GUANGZHOU);
        LoginUserUtil.setLoginUser(RuntimeEnvironment.getApplication(), login("opener"));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so the fix is cleared after each test.
        System.clearProperty("amap.fix");
    }

    /**
     * The map is looked up afresh on each call, since the page's view, and the map with it, can be
     * rebuilt.
     */
    private static AMap map(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RedPackageMapFragment) {
                return ((MapView) f.getView().findViewById(R.id.mapview)).getMap();
            }
        }
        throw new AssertionError("no map page");
    }

    private static List<Marker> packetMarkers(AMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.getObject() instanceof Redenvelope) {
                markers.add(m);
            }
        }
        return markers;
    }

    /**
     * Compares icons by their centre pixel alone rather than as whole bitmaps.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private MainActivity start(String fix) {
        System.setProperty("amap.fix", fix);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void fixShowsTheCitysPacketsWithTheirTypesIconsAndRefreshOrANewViewReloads() throws Exception {
        MainActivity activity = start(SHENZHEN);
        AMap map = map(activity);
        waitFor(() -> packetMarkers(map).size() == 2);
        for (Marker m : packetMarkers(map)) {
            // Type 1 packets must carry the red_2 icon, and every other type red_3.
            int icon = ((Redenvelope) m.getObject()).getRedType() == 1 ? R.mipmap.red_2 : R.mipmap.red_3;
            assertEquals(centre(BitmapFactory.decodeResource(activity.getResources(), icon)), centre(m.getIcons().get(0).getBitmap()));
        }

        sendPacket(sender, 1, 100, 1, SHENZHEN);
        activity.findViewById(R.id.btn_refresh).performClick();
        // Refresh clears the markers at once, before the reload brings back the two old packets
        // and the new one.
        assertEquals(0, packetMarkers(map).size());
        waitFor(() -> packetMarkers(map).size() == 3);

        // Moving to the third page takes the first page beyond the pager's default offscreen limit
        // of one, so its view is destroyed. Coming back builds a new view and map, which must load
        // all three packets again.
        ViewPager pages = activity.findViewById(R.id.container);
        pages.setCurrentItem(2, false);
        pages.setCurrentItem(0, false);
        AMap newView = map(activity);
        waitFor(() -> packetMarkers(newView).size() == 3);
    }

    /**
     * Idling the main looper lets the dialog's fragment transaction run, after which the dialog
     * can be found by its tag.
     */
    private static View tap(MainActivity activity, RedPackageMapFragment page, Marker marker) {
        page.onMarkerClick(marker);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("openRedPackage")).getView();
    }

    @Test
    public void tappingAMarkerOpensThePacketOnce() throws Exception {
        MainActivity activity = start(SHENZHEN);
        AMap map = map(activity);
        waitFor(() -> packetMarkers(map).size() == 2);
        Marker marker = packetMarkers(map).get(0);
        Redenvelope packet = (Redenvelope) marker.getObject();
        // The red packet map is taken to be the first fragment added, which matches its position 0
        // in the pager.
        RedPackageMapFragment page = (RedPackageMapFragment) activity.getSupportFragmentManager().getFragments().get(0);

        View dialog = tap(activity, page, marker);
        assertEquals(packet.getContent(), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_open).performClick();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent opened = app.getNextStartedActivity();
        assertEquals(OpenRedPackageActivity.class.getName(), opened.getComponent().getClassName());

        OpenRedPackageActivity detail = Robolectric.buildActivity(OpenRedPackageActivity.class, opened).setup().get();
        TextView amount = detail.findViewById(R.id.tv_amount);
        waitFor(() -> amount.getText().length() > 0);
        // A type 1 packet of 500 for three gives 166 as a whole number, and the type 2 packet of
        // 300 for two gives 150.
        int share = packet.getRedType() == 1 ? 166 : 150;
        assertEquals(String.valueOf(share), amount.getText().toString());
        assertEquals(sender.getNick(), ((TextView) detail.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("元", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.ad_viewpager)).getAdapter().getCount());

        // Opening the same packet again is refused: the dialog toasts the error, whose message
        // carries the 409 status, and no detail screen starts.
        tap(activity, page, marker).findViewById(R.id.btn_open).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("409"));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void withoutAFixNoMarkersShowAndTheErrorIsLogged() throws Exception {
        MainActivity activity = start("");
        AMap map = map(activity);
        // Without a fix the page logs under the AmapErr tag. The test waits for that entry, then
        // sleeps and idles so that any late marker would already be on the map.
        waitFor(() -> !ShadowLog.getLogsForTag("AmapErr").isEmpty());
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(packetMarkers(map).isEmpty());
    }
}
