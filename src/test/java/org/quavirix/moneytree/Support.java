package org.quavirix.moneytree;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.quavirix.moneytree.entity.UserEntity;
import org.quavirix.moneytree.http.RedenvelopeService;
import org.quavirix.moneytree.http.RetrofitService;
import org.quavirix.moneytree.http.UserService;
import org.quavirix.moneytree.stub.StubServer;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Shared steps of the tests: a fresh stub server, logins and packets through the app's services. */
public class Support {

    public static final String SHENZHEN = "22.5431,114.0579,广东省,深圳市,0755,福田区深南大道";
    public static final String GUANGZHOU = "23.1291,113.2644,广东省,广州市,020,天河区";

    /** Stops the server a test before started (in whatever class loader) and starts one with empty state. */
    public static void restartServer() throws Exception {
        Object old = System.getProperties().get("stub.server");
        if (old != null) {
            ((HttpServer) old).stop(0);
        }
        System.getProperties().put("stub.server", StubServer.start());
    }

    public static RequestBody json(Object value) {
        return RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(value));
    }

    public static UserEntity login(String code) {
        return RetrofitService.create().create(UserService.class)
                .authWithWechat(json(map("code", code))).toBlocking().first().getData();
    }

    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Posts a packet the way SendBroadcastFragment builds it, at a fix given as amap.fix is. */
    public static void sendPacket(UserEntity sender, int type, int amount, int count, String fix) {
        String[] f = fix.split(",");
        RetrofitService.create().create(RedenvelopeService.class).createRedPackage(json(map(
                "content", "恭喜发财" + type, "imageBase64", new String[0], "type", String.valueOf(type),
                "amount", amount, "count", count, "lat", f[0], "lng", f[1], "provinceName", f[2],
                "cityName", f[3], "cityCode", String.valueOf(Long.parseLong(f[4])), "provinceCode", 440000,
                "userId", sender.getUserId(), "address", f[5], "token", "12345"))).toBlocking().first();
    }

    /** Keeps each PayReq the app makes, to read what it hands to WeChat Pay. */
    @Implements(className = "com.tencent.mm.opensdk.modelpay.PayReq", isInAndroidSdk = false)
    public static class PayRequests {
        public static final List<Object> MADE = new ArrayList<>();

        @RealObject
        private Object payReq;

        @Implementation
        protected void __constructor__() {
            MADE.add(payReq);
        }
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        assertTrue("condition not met in time", condition.call());
    }
}
