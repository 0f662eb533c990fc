/*
 * Exercises the app's Retrofit service interfaces directly against a freshly restarted stub
 * server, as plain JUnit tests with no activity involved. Helpers log users in, post packets at
 * the Shenzhen or Guangzhou fix, open packets and re-read users, and assertRefused expects a call
 * to fail with a given HTTP status. The tests cover listing by city, share splitting, repeat and
 * late opens, packet details, order creation, ore packets and input checks.
 */
package org.quavirix.moneytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.quavirix.moneytree.Support.GUANGZHOU;
import static org.quavirix.moneytree.Support.SHENZHEN;
import static org.quavirix.moneytree.Support.json;
import static org.quavirix.moneytree.Support.login;
import static org.quavirix.moneytree.Support.map;
import static org.quavirix.moneytree.Support.sendPacket;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.quavirix.moneytree.entity.Redenvelope;
import org.quavirix.moneytree.entity.RedenvelopeDetail;
import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.OrderService;
import org.quavirix.moneytree.http.RedenvelopeService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.http.SystemService;
import org.quavirix.moneytree.http.UserService;

import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;

/** The app's service interfaces against the stub backend. */
public class StubServerTest {

    private final RedenvelopeService packets = RetrofitService.create().create(RedenvelopeService.class);

    @Before
    public void setUp() throws Exception {
        Support.restartServer();
    }

    private List<Redenvelope> list(String cityCode) {
        // Only the city code varies between calls; "755" is the Shenzhen fix's 0755 as sendPacket
        // posts it.
        return packets.GetList(cityCode, "12345", 0, 0, 440000, 0).toBlocking().first().getData();
    }

    private void open(int id, UserEntity user) {
        // Blocking on first() waits for the server's answer, and a refusal surfaces as an
        // HttpException.
        packets.unpackRedPackage(id, json(map("userId", user.getUserId(), "token", "12345"))).toBlocking().first();
    }

    private UserEntity user(UserEntity user) {
        // Re-reads the user so that amounts reflect the opens made since login.
        return RetrofitService.create().create(UserService.class).userInfo(user.getUserId(), "12345").toBlocking().first().getData();
    }

    /**
     * The call must fail with an HttpException of this status; any other exception propagates, and
     * if the call succeeds, fail throws an AssertionError, which the catch does not take.
     */
    private static void assertRefused(int status, Observable<?> call) {
        try {
            call.toBlocking().first();
            fail("accepted");
        } catch (HttpException e) {
            assertEquals(status, e.code());
        }
    }

    @Test
    public void servesEveryCallOfTheApp() {
        UserEntity sender = login("code-a");
        UserEntity receiver = login("code-b");
        sendPacket(sender, 1, 500, 3, SHENZHEN);
        sendPacket(sender, 2, 300, 1, SHENZHEN);
        // The Guangzhou packet posts city code 20, so it must not show up in the 755 list.
        sendPacket(sender, 1, 100, 1, GUANGZHOU);

        List<Redenvelope> shenzhen = list("755");
        assertEquals(2, shenzhen.size());
        // The first packet sent comes first, so this is the type-1 packet with 500 over 3 shares.
        Redenvelope first = shenzhen.get(0);
        assertEquals(1, first.getRedType());
        assertEquals(22.5431, first.getLat(), 1e-9);
        assertEquals(sender.getNick(), first.getUserNick());
        // sendPacket sets the content to a fixed greeting followed by the type, here 1.
        assertEquals("恭喜发财1", first.getContent());

        open(first.getId(), receiver);
        // The first of 3 shares of 500 is 500/3 = 166.
        assertEquals(166, user(receiver).getAmount());
        // A second open by the same receiver is refused with 409.
        assertRefused(409, packets.unpackRedPackage(first.getId(), json(map("userId", receiver.getUserId()))));

        RedenvelopeDetail detail = packets.redPackageDetail(first.getId(), "12345", 0, receiver.getUserId()).toBlocking().first().getData();
        // Asked with the receiver's id, the detail's amount equals that receiver's 166 share.
        assertEquals(166, detail.getAmount());
        assertEquals(sender.getNick(), detail.getUserNick());
        assertEquals(1, detail.getReceiveUsers().size());
        assertEquals(receiver.getNick(), detail.getReceiveUsers().get(0).getNick());
        // sendPacket posts an empty imageBase64 array, so the detail has no images.
        assertTrue(detail.getImages().isEmpty());

        OrderService orders = RetrofitService.create().create(OrderService.class);
        HashMap<?, ?> prepay = orders.create(json(map("amount", "100", "userId", sender.getUserId(), "token", "12345")))
                .toBlocking().first().getData();
        assertEquals("Sign=WXPay", prepay.get("packageValue"));
        // Only the sign's length is checked, not its value.
        assertEquals(32, ((String) prepay.get("sign")).length());
        // An empty amount string is refused with 400.
        assertRefused(400, orders.create(json(map("amount", "", "userId", sender.getUserId(), "token", "12345"))));

        String advice = RetrofitService.create().create(SystemService.class).advice("12345").toBlocking().first().getData();
        assertTrue(advice.startsWith("红包请在当天领取"));
    }

    @Test
    public void sameCodeGivesSameUserAndUnknownUsersAreRefused() {
        UserEntity a = login("code-a");
        // Logging in twice with one code returns the same user rather than a new one.
        assertEquals(a.getUserId(), login("code-a").getUserId());
        assertNotEquals(a.getUserId(), login("code-b").getUserId());
        assertEquals(0, a.getAmount());
        // Id 99 was never issued after the restart, so both the user lookup and a packet posted
        // for that user are refused with 404.
        assertRefused(404, RetrofitService.create().create(UserService.class).userInfo(99, "12345"));
        assertRefused(404, packets.createRedPackage(json(map("userId", 99, "amount", 100, "count", 1))));
    }

    @Test
    public void refusesZeroAmountOrCount() {
        UserEntity a = login("code-a");
        assertRefused(400, packets.createRedPackage(json(map("userId", a.getUserId(), "amount", 0, "count", 1))));
        assertRefused(400, packets.createRedPackage(json(map("userId", a.getUserId(), "amount", 100, "count", 0))));
        // Neither refused packet was stored.
        assertTrue(list("755").isEmpty());
    }

    @Test
    public void sharesSplitWhatIsLeftAndAnEmptyPacketLeavesTheList() {
        UserEntity sender = login("s");
        sendPacket(sender, 1, 500, 3, SHENZHEN);
        // Each share is what is left divided by the shares left, rounded down: 500/3 = 166 leaves
        // 334, 334/2 = 167 leaves 167, and the last opener takes 167, so the three shares sum to
        // 500.
        int[] expected = {166, 167, 167};
        for (int i = 0; i < 3; i++) {
            UserEntity receiver = login("r" + i);
            // Id 1 is the first packet posted after the restart.
            open(1, receiver);
            assertEquals(expected[i], user(receiver).getAmount());
        }
        // Once every share is taken, the packet drops out of the list.
        assertTrue(list("755").isEmpty());
        // A fourth opener is refused with 410.
        assertRefused(410, packets.unpackRedPackage(1, json(map("userId", login("late").getUserId()))));
        // The detail still lists all three receivers after the packet is emptied.
        assertEquals(3, packets.redPackageDetail(1, "12345", 0, 0).toBlocking().first().getData().getReceiveUsers().size());
    }

    @Test
    public void oreTypeCreditsTheOreCount() {
        UserEntity sender = login("s");
        UserEntity receiver = login("r");
        // Type 0 pays into the ore count instead of the amount: 40 over 2 shares gives the first
        // opener 20 ore and no money.
        sendPacket(sender, 0, 40, 2, SHENZHEN);
        open(1, receiver);
        UserEntity after = user(receiver);
        assertEquals(20, after.getOreCount());
        assertEquals(0, after.getAmount());
    }

    @Test
    public void refusesOrdersThatAreNotAPositiveNumber() {
        UserEntity a = login("a");
        OrderService orders = RetrofitService.create().create(OrderService.class);
        // Non-numeric, zero and negative amounts are each refused with 400, while "1" passes and
        // returns non-empty prepay data.
        for (String amount : new String[]{"abc", "0", "-5"}) {
            assertRefused(400, orders.create(json(map("amount", amount, "userId", a.getUserId()))));
        }
        assertFalse(orders.create(json(map("amount", "1", "userId", a.getUserId()))).toBlocking().first().getData().isEmpty());
    }
}
