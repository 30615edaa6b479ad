package net.zalvovan.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static platform.UnityHost.lastMessage;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** Coupon, reward, free charge, quick menu, cafe, fan page and terms of service views, called as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class UiViewsTest {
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

    /** The page calls the upload bridge and the user cancels the image picker; returns what the web view loaded last. */
    private static String uploadCanceled(WebView webView) {
        FileUploader uploader = (FileUploader) shadowOf(webView).getJavascriptInterface("ZalvovanS");
        uploader.uploadImage("uploaded");
        shadowOf(Looper.getMainLooper()).idle();
        uploader.executeUpload(null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pageViewsLoadTheirPages() throws Exception {
        host.call("nm_uiview_showCouponView 10");
        assertEquals("10$0$", lastMessage("nm_uiview_showCouponView_callback"));
        assertTrue(host.frontPage(), host.frontPage().endsWith("/coupon/coupon/events"));
        host.click("nm_coupon_view_close");
        assertEquals("10$1$", lastMessage("nm_uiview_showCouponView_callback"));

        host.call("nm_uiview_showCafeView cafe1 11");
        assertEquals("11$0$", lastMessage("nm_uiview_showCafeView_callback"));
        assertTrue(host.frontPage(), host.frontPage().endsWith("/cafe/gateway/login"));
        // the page's upload bridge answers the cafe's own pages only (the user cancels the image picker here)
        WebView webView = (WebView) host.frontDialog().findViewById(Utils.getViewId(host.frontDialog().getContext(), "nm_cafe_view_webview"));
        String cafePage = host.frontPage();
        host.link("https://www.example.com/");
        assertEquals("https://www.example.com/", uploadCanceled(webView));
        host.link(cafePage);
        assertEquals("javascript:uploaded('131073','USER_CANCELED')", uploadCanceled(webView));
        host.click("nm_cafe_view_close");
        assertEquals("11$1$", lastMessage("nm_uiview_showCafeView_callback"));

        host.call("nm_uiview_showFanPageView 12345 https://www.facebook.com/soulking");
        assertTrue(host.frontDialog() instanceof FanpageDialog);
        assertEquals("https://www.facebook.com/soulking", host.frontPage());
    }

    @Test
    public void rewardViewsShowEachKnownReward() throws Exception {
        host.call("nm_uiview_requestRewardViewData '[\"DAILY_LOGIN\",\"FRIENDS_5\"]' 20");
        String data = lastMessage("nm_uiview_requestRewardViewData_callback");
        assertTrue(data, data.startsWith("20$15$ZALVOVAN_DOMAIN$0$7$Success$2$11$DAILY_LOGIN$14$soulkingglobal$17$Daily login bonus$"));
        assertTrue(data, data.contains("$9$FRIENDS_5$14$soulkingglobal$20$Five friends invited$"));

        host.call("nm_uiview_showRewardView '[\"DAILY_LOGIN\",\"FRIENDS_5\"]' 21");
        assertEquals("21$0$", lastMessage("nm_uiview_showRewardView_callback"));
        host.click("nm_achievement_reward_ok");
        assertTrue(host.frontDialog() instanceof RewardDialog);
        assertEquals("21$0$", lastMessage("nm_uiview_showRewardView_callback"));
        host.click("nm_achievement_reward_ok");
        assertEquals("21$1$", lastMessage("nm_uiview_showRewardView_callback"));
    }

    @Test
    public void rewardsTheServerDoesNotKnowGiveNoView() throws Exception {
        host.call("nm_uiview_requestRewardViewData '[\"NO_SUCH_REWARD\"]' 22");
        assertEquals("22$15$ZALVOVAN_DOMAIN$0$7$Success$0$", lastMessage("nm_uiview_requestRewardViewData_callback"));
        host.call("nm_uiview_showRewardView '[\"NO_SUCH_REWARD\"]' 23");
        assertEquals("23$2$", lastMessage("nm_uiview_showRewardView_callback"));
        assertNull(host.frontDialog());
    }

    @Test
    public void freeChargeAnswersUnderItsOwnName() throws Exception {
        host.call("nm_uiview_showFreeChargeView 30");
        assertEquals("30$0$", lastMessage("nm_uiview_showFreeChargeView_callback"));
        assertTrue(host.frontPage(), host.frontPage().endsWith("/freecharge/v1/freecharge"));
        host.link("http://receiverewardok");
        assertEquals("30$3$", lastMessage("nm_uiview_showFreeChargeView_callback"));
        // a reward whose next page is on the site is still a reward, and its next page loads
        host.link("http://receiverewardok?action=https://m.zalvovan.net/freecharge");
        assertEquals("https://m.zalvovan.net/freecharge", host.frontPage());
        host.click("nm_freecharge_view_close");
        assertEquals("30$1$", lastMessage("nm_uiview_showFreeChargeView_callback"));
    }

    @Test
    public void quickMenuIsAddedOverTheGameAndRemoved() throws Exception {
        // the session's activity (a later test's nm_session_createSession keeps the first one)
        ViewGroup content = (ViewGroup) SessionImpl.getInstance().getActivity().findViewById(android.R.id.content);
        int views = content.getChildCount();
        host.call("nm_uiview_showQuickMenuView 0 100 100 90 10 cafe1 https://www.facebook.com/soulking 12345 true true true true true 40");
        assertEquals("40$0$", lastMessage("nm_uiview_showQuickMenuView_callback"));
        assertEquals(views + 1, content.getChildCount());
        host.call("nm_uiview_hideQuickMenuView");
        assertEquals("40$1$", lastMessage("nm_uiview_showQuickMenuView_callback"));
        assertEquals(views, content.getChildCount());
    }

    @Test
    public void termsAgreedAreNotShownAgain() throws Exception {
        host.call("nm_uiview_showTermsOfServiceView 50");
        assertEquals("50$0$", lastMessage("nm_uiview_showTermsOfServiceView_callback"));
        host.click("nm_tos_terms_button_layout");
        assertTrue(host.frontDialog() instanceof TermsOfServiceDialog);
        host.click("nm_tos_personal_button_layout");
        assertEquals("50$1$", lastMessage("nm_uiview_showTermsOfServiceView_callback"));

        host.call("nm_uiview_showTermsOfServiceView 51");
        assertEquals("51$1$", lastMessage("nm_uiview_showTermsOfServiceView_callback"));
        assertNull(host.frontDialog());
    }
}
