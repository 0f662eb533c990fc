/*
 * Checks app start-up under Robolectric against a freshly restarted stub server. With no stored
 * user, MainActivity shows three tabs and sends a WeChat auth request, which the tests see through
 * the WeChat SDK's log lines. When a WeChat reply carrying an auth code comes in, the entry
 * activity logs that user in, and the me tab then shows their nickname and id.
 */
package org.quavirix.moneytree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.quavirix.moneytree.Support.waitFor;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavirix.moneytree.host.WeChat;
import org.quavirix.moneytree.util.Const;
import org.quavirix.moneytree.util.LoginUserUtil;
import org.quavirix.moneytree.wxapi.WXEntryActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // An empty server makes the first login get id 1, which the second test reads back on the
        // me tab.
        Support.restartServer();
    }

    private static String nick(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString();
    }

    /**
     * True when any log line under the tag contains the text; a tag with no log lines gives false.
     */
    private static boolean loggedBy(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withNoUserItShowsThreeTabsAndAsksWeChatForACode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("红包", tabs.getTabAt(0).getText());
        assertEquals("矿藏", tabs.getTabAt(1).getText());
        assertEquals("我的", tabs.getTabAt(2).getText());
        // The SDK logs its registration with the app id and then the request it sends, so these
        // two lines show the app asked WeChat for a code.
        assertTrue(loggedBy("MicroMsg.PaySdk.WXFactory", "appId = " + Const.WX_APP_ID));
        assertTrue(loggedBy("MicroMsg.SDK.WXApiImplV10", "sendReq"));

        tabs.getTabAt(2).select();
        // The sleep and waitFor give the tab's page time to be created and its views attached
        // before the nickname is read.
        Thread.sleep(500);
        waitFor(() -> main.findViewById(R.id.tv_nickname) != null);
        assertEquals("", nick(main));
        // No reply came back, so no login user was stored.
        assertNull(LoginUserUtil.getLoginUser(main));
    }

    @Test
    public void weChatsReplyLogsTheUserInAndTheMePageShowsThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WXEntryActivity entry = WeChat.replyAuthCode("code-1").get();
        // The entry activity finishes once it has handled the reply, so finishing marks the login
        // as done.
        waitFor(() -> entry.isFinishing());
        assertEquals("微信用户1", LoginUserUtil.getLoginUser(main).getNick());

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // The page's views may load before the user does, so the wait is on a non-empty nickname
        // rather than on the view alone.
        waitFor(() -> main.findViewById(R.id.tv_nickname) != null && nick(main).length() > 0);
        assertEquals("微信用户1", nick(main));
        assertEquals("ID:1", ((TextView) main.findViewById(R.id.tv_id)).getText().toString());
    }
}
