/*
 * Robolectric tests of the ore map page, driven by a location fix set through the amap.fix system
 * property before the home screen is built. Setup places two packets at the Shenzhen fix, logs the
 * sender in and grants coarse location. start finds the ore page among the fragments and keeps its
 * map, so that oreMarkers can count what is on screen.
 */
package org.quavirix.moneytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.quavirix.moneytree.Support.SHENZHEN;
import static org.quavirix.moneytree.Support.login;
import static org.quavirix.moneytree.Support.sendPacket;
import static org.quavirix.moneytree.Support.waitFor;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.ore.OpenOreActivity;
import org.quavirix.moneytree.ore.OreMapFragment;
import org.quavirix.moneytree.redpackage.ReceivedRedPackageActivity;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class OreMapTest {

    private final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
    private MainActivity main;
    private OreMapFragment page;
    private AMap map;

    @Before
    public void setUp() throws Exception {
        Support.restartServer();
        UserEntity sender = login("sender");
        sendPacket(sender, 1, 500, 3, SHENZHEN);
        sendPacket(sender, 2, 300, 2, SHENZHEN);
        LoginUserUtil.setLoginUser(RuntimeEnvironment.getApplication(), sender);
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so a fix left set would leak into later tests.
        System.clearProperty("amap.fix");
    }

    private void start(String fix) {
        System.setProperty("amap.fix", fix);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OreMapFragment) {
                page = (OreMapFragment) f;
                map = ((MapView) f.getView().findViewById(R.id.mapview)).getMap();
            }
        }
    }

    /** The ore markers in sight of the fix. */
    private List<Marker> oreMarkers() {
        List<Marker> markers = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            // Ore markers are told apart from other markers by their icon, which is 40 pixels
            // wide.
            if (m.getIcons().get(0).getWidth() == 40) {
                markers.add(m);
            }
        }
        return markers;
    }

    @Test
    public void aFixShowsOreMarkersAndRefreshOrANewViewLoadsThemAgain() throws Exception {
        start(SHENZHEN);
        waitFor(() -> oreMarkers().size() == 2);
        // The test expects refresh to add a second set of markers rather than replace the first,
        // so 2 markers become 4.
        page.getView().findViewById(R.id.btn_refresh).performClick();
        waitFor(() -> oreMarkers().size() == 4);

        // Detaching and attaching destroys and rebuilds the page's view, so the map has to be
        // fetched again; the new view is still expected to show 4 markers.
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        map = ((MapView) page.getView().findViewById(R.id.mapview)).getMap();
        waitFor(() -> oreMarkers().size() == 4);
    }

    @Test
    public void withoutAFixNothingIsLoaded() throws Exception {
        start("");
        // Nothing is awaited here, so the sleep and the main looper idle give any late load the
        // time to post markers before the check.
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(oreMarkers().isEmpty());
    }

    @Test
    public void tappingOreCountsDownToTheBackButton() throws Exception {
        start(SHENZHEN);
        waitFor(() -> oreMarkers().size() == 2);
        // Calls the page's marker handler directly, as a tap would.
        page.onMarkerClick(oreMarkers().get(0));
        Intent intent = app.getNextStartedActivity();
        assertEquals(OpenOreActivity.class.getName(), intent.getComponent().getClassName());
        OpenOreActivity ore = Robolectric.buildActivity(OpenOreActivity.class, intent).setup().get();
        // The back button appears only once the countdown ends, and by then the count text is
        // gone.
        waitFor(() -> ore.findViewById(R.id.iv_back).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ore.findViewById(R.id.tv_back_count).getVisibility());
        ore.findViewById(R.id.iv_back).performClick();
        assertTrue(ore.isFinishing());

        // Back on the ore page, the received packets button must start ReceivedRedPackageActivity.
        page.getView().findViewById(R.id.btn_received_redpackage).performClick();
        assertEquals(ReceivedRedPackageActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }
}
