package net.zalvovan.popup.impl;

import static org.junit.Assert.assertEquals;
import static platform.UnityHost.lastMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** "Don't show today" on a promotion (a class of its own: the SDK keeps the date it saves). */
@RunWith(RobolectricTestRunner.class)
public class DoNotShowTodayTest {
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
    public void doNotShowTodayKeepsTheEntryAwayForTheDay() throws Exception {
        host.call("nm_uiview_showPromotionView 1 23");
        // Checking the box before closing saves today's date, which the SDK keeps across tests,
        // hence a class of its own.
        host.click("nm_promotion_checkbox");
        host.click("nm_promotion_closebutton");
        assertEquals("23$1$", lastMessage(PROMOTION));
        host.call("nm_uiview_showPromotionView 1 24");
        // The same location now answers 2 instead of showing the entry.
        assertEquals("24$2$", lastMessage(PROMOTION));
    }
}
