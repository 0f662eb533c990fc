/*
 * Drives the red-packet sending form under Robolectric against the stub server, and checks what
 * the form posted by reading the Shenzhen list back through the app's own RedenvelopeService. Each
 * test starts from a freshly restarted server, a logged-in sender and the amap.fix property set to
 * the Shenzhen fix, which the location client hands the form on the main looper; tearDown clears
 * the property again. The tests cover which page each map button opens, the form's input checks,
 * sending with no fix or after the form is destroyed, and picking an image.
 */
package org.quavirix.moneytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.quavirix.moneytree.Support.SHENZHEN;
import static org.quavirix.moneytree.Support.json;
import static org.quavirix.moneytree.Support.login;
import static org.quavirix.moneytree.Support.map;
import static org.quavirix.moneytree.Support.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavirix.moneytree.entity.Redenvelope;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RedenvelopeService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.http.UserService;
import org.quavirix.moneytree.redpackage.SendRedPackageActivity;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendRedPackageTest {

    /**
     * Shadow of the test application, used to grant permissions and to take the intents that the
     * main screen starts.
     */
    private final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Talks to the stub server through the app's own service interface, apart from any activity,
     * so tests can check what the form actually posted.
     */
    private final RedenvelopeService packets = RetrofitService.create().create(RedenvelopeService.class);

    /** The device's image store, holding one picture. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection but each row has one value, so it serves
            // only one-column queries like the picker's DATA query; MatrixCursor.addRow throws
            // when the row length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/red.jpg"});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the other methods do nothing,
         * since only queries are made.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Restarting first gives each test an empty server, so packet ids and list contents do not
        // carry over from other tests.
        Support.restartServer();
        // The location client reads this property each time it delivers a fix, so it must be set
        // before any form is built.
        System.setProperty("amap.fix", SHENZHEN);
        // Logs in as "sender" on the fresh server and stores that user as the app's login user
        // before any activity reads it.
        LoginUserUtil.setLoginUser(RuntimeEnvironment.getApplication(), login("sender"));
        app.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Cleared so the fix does not leak into later tests in the same JVM; the no-fix test also
        // relies on the property being unset.
        System.clearProperty("amap.fix");
    }

    private SendRedPackageActivity form() throws Exception {
        SendRedPackageActivity form = Robolectric.buildActivity(SendRedPackageActivity.class).setup().get();
        // The fix arrives through a Handler post on the main looper, so the city label fills in
        // only while waitFor idles the looper; the wait ends when the label shows the city part of
        // SHENZHEN.
        waitFor(() -> form.findViewById(R.id.tv_city) != null
                && ((TextView) form.findViewById(R.id.tv_city)).getText().toString().equals("深圳市"));
        return form;
    }

    private static void fill(Activity form, String content, String amount, String count) {
        ((EditText) form.findViewById(R.id.et_content)).setText(content);
        ((EditText) form.findViewById(R.id.et_amout)).setText(amount);
        ((EditText) form.findViewById(R.id.et_count)).setText(count);
        // The click runs the form's checks and, if they pass, its post; callers read the outcome
        // from the latest toast or from the server list.
        form.findViewById(R.id.btn_send).performClick();
    }

    private List<Redenvelope> shenzhen() {
        // City code 755 is the fix's 0755 with the leading zero dropped, as Support.sendPacket
        // posts it; the other arguments match StubServerTest.list.
        return packets.GetList("755", "12345", 0, 0, 440000, 0).toBlocking().first().getData();
    }

    @Test
    public void eachMapButtonOpensTheFormOnItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btn_redpackage_1, R.id.btn_redpackage_2, R.id.btn_redpackage_3};
        // Button 1 maps to page 0 of the form's ViewPager, and buttons 2 and 3 both map to page 1.
        int[] pages = {0, 1, 1};
        for (int i = 0; i < 3; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity also removes the intent it returns, so the next loop pass
            // reads the intent started by the next button.
            Intent intent = app.getNextStartedActivity();
            SendRedPackageActivity form = Robolectric.buildActivity(SendRedPackageActivity.class, intent).setup().get();
            assertEquals(pages[i], ((ViewPager) form.findViewById(R.id.container)).getCurrentItem());
        }
    }

    @Test
    public void theFormRefusesAnEmptyGreetingAndAZeroCountThenPosts() throws Exception {
        SendRedPackageActivity form = form();
        fill(form, "", "500", "3");
        assertEquals("多写一点祝福语言吧～", ShadowToast.getTextOfLatestToast());
        fill(form, "大吉大利", "500", "0");
        assertEquals("红包金额和数量不能为0～", ShadowToast.getTextOfLatestToast());
        // A blank amount gets the same toast as a zero count, so the form treats blank as zero.
        fill(form, "大吉大利", "", "3");
        assertEquals("红包金额和数量不能为0～", ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts reached the server.
        assertTrue(shenzhen().isEmpty());

        fill(form, "大吉大利", "500", "3");
        // The form finishes itself after a successful post, so finishing marks the round trip as
        // done.
        waitFor(form::isFinishing);
        Redenvelope sent = shenzhen().get(0);
        assertEquals("大吉大利", sent.getContent());
        assertEquals(1, sent.getRedType());
        // The latitude comes from the Shenzhen fix, not from anything typed into the form.
        assertEquals(22.5431, sent.getLat(), 1e-9);
        UserEntity receiver = login("receiver");
        packets.unpackRedPackage(sent.getId(), json(map("userId", receiver.getUserId()))).toBlocking().first();
        // 500 split over 3 shares gives the first opener 500/3 = 166, the same split
        // StubServerTest checks.
        assertEquals(166, RetrofitService.create().create(UserService.class)
                .userInfo(receiver.getUserId(), "12345").toBlocking().first().getData().getAmount());
    }

    @Test
    public void noSendWithoutAFixAndNoCallbackAfterLeaving() throws Exception {
        // With the property unset, the location client delivers a fix with error code 12, and
        // sending must then not reach the server.
        System.clearProperty("amap.fix");
        fill(Robolectric.buildActivity(SendRedPackageActivity.class).setup().get(), "大吉大利", "500", "3");
        assertTrue(shenzhen().isEmpty());

        System.setProperty("amap.fix", SHENZHEN);
        ActivityController<SendRedPackageActivity> left = Robolectric.buildActivity(SendRedPackageActivity.class).setup();
        fill(left.get(), "大吉大利", "500", "3");
        // The form is destroyed right after the click and before waitFor runs the looper, so any
        // handling of the response comes after the form is gone.
        left.pause().stop().destroy();
        Throwable[] crash = {null};
        // Exceptions thrown by callbacks run on this thread's looper land here instead of ending
        // the test, and are checked at the end.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        waitFor(() -> shenzhen().size() == 1);
        // Once the server holds the packet, the sleep gives the response time to come back, and
        // idle then runs whatever it posted to the main looper.
        Thread.sleep(300);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Restored so later tests on this thread keep the default handling.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void aPickedImageReplacesTheAddButton() throws Exception {
        // Registered before the picker is built because the picker queries images in onCreate;
        // without it the list would be empty and the click at position 0 would throw.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        SendRedPackageActivity form = form();
        form.findViewById(R.id.btn_addimage).performClick();
        ShadowActivity shadowForm = Shadows.shadowOf(form);
        // peek leaves the request queued; the same intent is handed to receiveResult below so the
        // form can match the result to its request.
        Intent request = shadowForm.peekNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), request.getComponent().getClassName());

        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request).setup().get();
        // The picker's content view is a bare ListView of paths, so position 0 is the single image
        // the provider returns.
        ListView list = (ListView) Shadows.shadowOf(picker).getContentView();
        list.performItemClick(null, 0, 0);
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        assertEquals("/sdcard/DCIM/red.jpg", result.getStringArrayListExtra("select_result").get(0));

        // Delivers the picker's result to the form as if the picker had returned to it.
        shadowForm.receiveResult(request, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_select_image).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.btn_addimage).getVisibility());
    }
}
