/*
 * Stand-in for the WeChat app's part in a run (WeChat is a sign-in and billing host and is not
 * rebuilt): it delivers a login reply the way WeChat does, by starting the app's WXEntryActivity
 * with a SendAuth.Resp bundle and the message extras that the open SDK's handleIntent checks.
 */
package org.quavirix.moneytree.host;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.quavirix.moneytree.wxapi.WXEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WeChat {

    /** Starts WXEntryActivity with a successful login reply carrying this auth code. */
    public static ActivityController<WXEntryActivity> replyAuthCode(String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = "moneytree";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(bundle);
        String content = "weixin://sendresp?appid=" + org.quavirix.moneytree.util.Const.WX_APP_ID;
        int sdkVersion = 0x28000000;
        String appPackage = "com.tencent.mm";
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", appPackage);
        // The SDK's own checksum over the message, computed by the SDK as WeChat computes it.
        byte[] checksum = (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, sdkVersion, appPackage);
        intent.putExtra("_mmessage_checksum", checksum);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
