/*
 * Robolectric tests of the Me page, the balance screen and recharge, run against a backend where a
 * receiver has already opened a red packet shared three ways. Support.PayRequests is installed as
 * a shadow, and the WeChat pay model package is instrumented, so the pay requests the app sends
 * are recorded in PayRequests.MADE where the tests can inspect them.
 */
package org.quavirix.moneytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.quavirix.moneytree.Support.SHENZHEN;
import static org.quavirix.moneytree.Support.json;
import static org.quavirix.moneytree.Support.login;
import static org.quavirix.moneytree.Support.map;
import static org.quavirix.moneytree.Support.waitFor;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RedenvelopeService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.me.BalanceActivity;
import org.quavirix.moneytree.me.RechargeActivity;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Support.PayRequests.class, instrumentedPackages = "com.tencent.mm.opensdk.modelpay")
public class MeTest {

    private final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
    private UserEntity user;

    @Before
    public void setUp() throws Exception {
        Support.restartServer();
        // MADE is static and so outlives each test; clearing it stops requests from earlier tests
        // from being counted.
        Support.PayRequests.MADE.clear();
        UserEntity sender = login("sender");
        Support.sendPacket(sender, 1, 500, 3, SHENZHEN);
        user = login("receiver");
        // Opening packet 1 as the receiver gives them a share of 500 split three ways, which is
        // 166 as a whole number; later checks expect that as the balance.
        RetrofitService.create().create(RedenvelopeService.class)
                .unpackRedPackage(1, json(map("userId", user.getUserId()))).toBlocking().first();
        // Storing the receiver as the logged-in user keeps MainActivity from starting WeChat
        // authorisation.
        LoginUserUtil.setLoginUser(RuntimeEnvironment.getApplication(), user);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Consumes the next started intent, checks that it targets the expected activity, and builds
     * that activity from the same intent so that its extras arrive.
     */
    private <T extends android.app.Activity> T follow(Class<T> type) {
        Intent intent = app.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void mePageShowsTheUserAndLeadsToBalanceAndRecharge() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        waitFor(() -> main.findViewById(R.id.tv_nickname) != null && text(main.findViewById(R.id.tv_nickname)).length() > 0);
        assertEquals(user.getNick(), text(main.findViewById(R.id.tv_nickname)));
        assertEquals("ID:" + user.getId(), text(main.findViewById(R.id.tv_id)));
        assertEquals("166", text(main.findViewById(R.id.tv_amount)));
        assertEquals("0", text(main.findViewById(R.id.tv_ore)));

        // Dropping the intents queued so far makes follow see only the one started by the click.
        app.clearNextStartedActivities();
        main.findViewById(R.id.ll_amount_layout).performClick();
        BalanceActivity balance = follow(BalanceActivity.class);
        waitFor(() -> text(balance.findViewById(R.id.tv_amount)).equals("¥166"));
        balance.findViewById(R.id.btn_recharge).performClick();
        follow(RechargeActivity.class);
    }

    @Test
    public void rechargeHandsTheOrderToWeChatPayAndStaysUnpaid() throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.et_recharge)).setText("100");
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitFor(() -> !Support.PayRequests.MADE.isEmpty());
        // The app id, partner id and package must equal fixed values, while the prepay id is
        // checked only for its prefix and the sign only for its length.
        PayReq pay = (PayReq) Support.PayRequests.MADE.get(0);
        assertEquals("wx0000000000000000", pay.appId);
        assertEquals("1900000000", pay.partnerId);
        assertTrue(pay.prepayId.startsWith("wx"));
        assertEquals("Sign=WXPay", pay.packageValue);
        assertEquals(32, pay.sign.length());

        // The order is never paid, so a fresh balance screen must still show the 166 set up before
        // the test.
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        waitFor(() -> text(balance.findViewById(R.id.tv_amount)).equals("¥166"));
    }

    @Test
    public void anEmptyAmountShowsTheServersRefusal() throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("400"));
        assertTrue(Support.PayRequests.MADE.isEmpty());

        // With the user logged out, a second click must complete without throwing; nothing else is
        // asserted.
        LoginUserUtil.setLoginUser(RuntimeEnvironment.getApplication(), null);
        recharge.findViewById(R.id.btn_recharge).performClick();
    }
}
