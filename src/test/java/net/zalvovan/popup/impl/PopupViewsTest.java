package net.zalvovan.popup.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static platform.UnityHost.lastMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** Notice, promotion and exit views, called as Unity calls them (the SDK keeps its state across tests). */
@RunWith(RobolectricTestRunner.class)
public class PopupViewsTest {
    private static final String NOTICE = "nm_uiview_showNoticeView_callback";
    private static final String PROMOTION = "nm_uiview_showPromotionView_callback";
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_signIn 1");
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void noticeShowsTheListOnlyWhileThereAreNotices() throws Exception {
        host.call("nm_uiview_showNoticeView 1 10");
        // 0 when the view is shown and 1 when it is closed, both under the request id.
        assertEquals("10$0$", lastMessage(NOTICE));
        assertTrue(host.frontPage(), host.frontPage().endsWith("/mobileNotice/soulkingglobal/list"));
        host.click("marblepop_noticeview_close");
        assertEquals("10$1$", lastMessage(NOTICE));

        // With no notices, location 1 answers 1 at once and shows no dialog.
        host.server().setNotices(0);
        host.call("nm_uiview_showNoticeView 1 11");
        assertEquals("11$1$", lastMessage(NOTICE));
        assertNull(host.frontDialog());
        // other locations do not ask for the count
        host.call("nm_uiview_showNoticeView 2 12");
        assertEquals("12$0$", lastMessage(NOTICE));
        // Closed so that the open view does not carry into the next test.
        host.click("marblepop_noticeview_close");
    }

    @Test
    public void promotionAnswersUnderItsOwnName() throws Exception {
        host.call("nm_uiview_showPromotionView 1 20");
        assertEquals("20$0$", lastMessage(PROMOTION));
        assertTrue(host.frontPage(), host.frontPage().endsWith("/marblepop/pages/soulkingglobal-1.html"));
        // a page opened with the user's id loads as is, with the id
        host.link("http://[userIdLink]https://m.zalvovan.net/event?from=http");
        assertTrue(host.frontPage(), host.frontPage().startsWith("https://m.zalvovan.net/event?from=http&userId="));
        // receiveRewardOk answers 3 under the same request id; the view answers 1 only when its
        // close button is clicked.
        host.link("http://receiveRewardOk?action=close");
        assertEquals("20$3$", lastMessage(PROMOTION));
        host.click("nm_promotion_closebutton");
        assertEquals("20$1$", lastMessage(PROMOTION));
    }

    @Test
    public void promotionShowsOnlyTheEntriesOfItsLocation() throws Exception {
        host.call("nm_uiview_showPromotionView 3 21");
        assertEquals("21$2$", lastMessage(PROMOTION));
        // location 2 has only the cached image entry: no web page
        host.call("nm_uiview_showPromotionView 2 22");
        // The view is shown (0) as a dialog with no web page loaded.
        assertEquals("22$0$", lastMessage(PROMOTION));
        assertTrue(host.frontDialog() instanceof WebViewDialog);
        assertNull(host.frontPage());
        host.click("nm_promotion_closebutton"); // the SDK keeps one promotion at a time, across tests too
    }

    @Test
    public void exitButtonReachesUnity() throws Exception {
        // The listener argument is an empty string; the answer comes under showExitView_callback,
        // not under the call's own name.
        host.call("nm_uiview_showExitViewWithCloseGameListener \"\" 30");
        assertTrue(host.frontDialog() instanceof ExitDialog);
        host.click("marblepop_exitview_exitbutton");
        assertEquals("30$", lastMessage("nm_uiview_showExitView_callback"));
        assertNull(host.frontDialog());
    }
}
