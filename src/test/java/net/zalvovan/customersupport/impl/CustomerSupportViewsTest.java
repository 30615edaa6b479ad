package net.zalvovan.customersupport.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static platform.UnityHost.lastMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** Customer support and game review views, called as Unity calls them (the SDK keeps its state across tests). */
@RunWith(RobolectricTestRunner.class)
public class CustomerSupportViewsTest {
    private static final String REVIEW = "nm_uiview_showGameReviewView_callback";
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void customerSupportLoadsThePageAsked() throws Exception {
        // The answer is 10$0$ once shown and 10$1$ once closed.
        host.call("nm_uiview_showCustomerSupportView 4 10");
        assertEquals("10$0$", lastMessage("nm_uiview_showCustomerSupportView_callback"));
        // This page must load the inquiry history for this game's code.
        assertTrue(host.frontPage(), host.frontPage().contains("/consult?urlparam=inquiryHistory&gameCode=soulkingglobal&"));
        host.click("nm_customersupport_close");
        assertEquals("10$1$", lastMessage("nm_uiview_showCustomerSupportView_callback"));
    }

    @Test
    public void reviewOpinionIsRewardedOnce() throws Exception {
        host.call("nm_uiview_showGameReviewView 20");
        assertEquals("before sign-in: no game token", "20$2$", lastMessage(REVIEW));

        host.call("nm_session_signIn 1");
        host.call("nm_uiview_showGameReviewView 21");
        assertEquals("21$0$", lastMessage(REVIEW));
        // Opinion opens the reply page. Reaching its result link reports 3 and opens the reward
        // dialog, and confirming reports 1.
        host.click("dialog_opinion");
        assertTrue(host.frontPage(), host.frontPage().endsWith("/reply/reply/soulkingglobal/99"));
        host.link("/reply/reply/soulkingglobal/99/result");
        assertEquals("21$3$", lastMessage(REVIEW));
        assertTrue(host.frontDialog() instanceof CustomerSupportRewardReviewDialog);
        host.click("dialog_confirm");
        assertEquals("21$1$", lastMessage(REVIEW));

        // Once rewarded, the view is not offered again and answers 2.
        host.call("nm_uiview_showGameReviewView 22");
        assertEquals("22$2$", lastMessage(REVIEW));
    }
}
