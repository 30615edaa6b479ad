package net.zalvovan;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.customersupport.impl.CustomerSupportImpl;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.popup.impl.PopupImpl;
import net.zalvovan.uiview.UiViewImpl;

/**
 * UiView
 * Notice, promotion, coupon, customer support, review, exit, reward, free charge,
 * quick menu, cafe and terms of service views.
 */
public class UiView
{
    /** Log Tag */
    static final String TAG = UiView.class.getName();

    /**
     * Pages of the customer support view.
     */
    public static enum CustomerSupportPage {
        /**
         * Each page carries the name handed to the customer support view. It can differ from the
         * constant name, e.g. InquiryHistory gives "inquiryHistory".
         */
        Home("home"),
        FAQ("faq"),
        Inquiry("inquiry"),
        Guide("guide"),
        InquiryHistory("inquiryHistory");

        private final String pageName;

        private CustomerSupportPage(String pageName) {
            this.pageName = pageName;
        }

        public String getPageName() {
            return pageName;
        }
    }

    /**
     * Direction in which the quick menu opens.
     */
    public static enum QuickMenutype {
        TOP_TO_BOTTOM,
        RIGHT_TO_LEFT,
        BOTTOM_TO_TOP,
        LEFT_TO_RIGHT
    }

    /**
     * Options of the quick menu.
     */
    public static class QuickMenuOptions
    {
        /**
         * Value holder. Every field is set once in the constructor and there are no setters.
         */
        private QuickMenutype menuType;
        private int width;
        private int height;
        /**
         * Named as percents, but this class does not clamp them to any range.
         */
        private int positionXPercent;
        private int positionYPercent;
        private String cafeID;
        private String facebookFanPageUrl;
        private String facebookFanPageID;
        private boolean enableNoticeView;
        private boolean enableCafeView;
        private boolean enableMoreGamesView;
        private boolean enableFanPageView;
        private boolean enableCustomerSupportView;

        /**
         * No argument is checked. Nulls and any int values are stored as given.
         */
        public QuickMenuOptions(QuickMenutype menuType, int width, int height, int positionXPercent, int positionYPercent,
                                String cafeID, String facebookFanPageUrl, String facebookFanPageID,
                                boolean enableNoticeView, boolean enableCafeView, boolean enableMoreGamesView,
                                boolean enableFanPageView, boolean enableCustomerSupportView)
        {
            this.menuType = menuType;
            this.width = width;
            this.height = height;
            this.positionXPercent = positionXPercent;
            this.positionYPercent = positionYPercent;
            this.cafeID = cafeID;
            this.facebookFanPageUrl = facebookFanPageUrl;
            this.facebookFanPageID = facebookFanPageID;
            this.enableNoticeView = enableNoticeView;
            this.enableCafeView = enableCafeView;
            this.enableMoreGamesView = enableMoreGamesView;
            this.enableFanPageView = enableFanPageView;
            this.enableCustomerSupportView = enableCustomerSupportView;
        }

        public QuickMenutype getMenuType() {
            return menuType;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getPositionXPercent() {
            return positionXPercent;
        }

        public int getPositionYPercent() {
            return positionYPercent;
        }

        public String getCafeID() {
            return cafeID;
        }

        public String getFacebookFanPageUrl() {
            return facebookFanPageUrl;
        }

        public String getFacebookFanPageID() {
            return facebookFanPageID;
        }

        public boolean isEnableNoticeView() {
            return enableNoticeView;
        }

        public boolean isEnableCafeView() {
            return enableCafeView;
        }

        public boolean isEnableMoreGamesView() {
            return enableMoreGamesView;
        }

        public boolean isEnableFanPageView() {
            return enableFanPageView;
        }

        public boolean isEnableCustomerSupportView() {
            return enableCustomerSupportView;
        }
    }

    /**
     * Data of one reward shown by the reward view.
     */
    public static class RewardViewData
    {
        /**
         * Value holder. Fields are set once in the constructor and there are no setters.
         */
        private String rewardCode;
        private String gameName;
        private String rewardDescription;
        private String itemImageUrl;

        public RewardViewData(String rewardCode, String gameName, String rewardDescription, String itemImageUrl)
        {
            this.rewardCode = rewardCode;
            this.gameName = gameName;
            this.rewardDescription = rewardDescription;
            this.itemImageUrl = itemImageUrl;
        }

        public String getRewardCode() {
            return rewardCode;
        }

        public String getGameName() {
            return gameName;
        }

        public String getRewardDescription() {
            return rewardDescription;
        }

        public String getItemImageUrl() {
            return itemImageUrl;
        }

        /**
         * Used when lists of rewards are logged. Null fields print as "null".
         */
        @Override
        public String toString()
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("RewardViewData{");
            buffer.append("rewardCode=");
            buffer.append(rewardCode);
            buffer.append(", gameName=");
            buffer.append(gameName);
            buffer.append(", rewardDescription=");
            buffer.append(rewardDescription);
            buffer.append(", itemImageUrl=");
            buffer.append(itemImageUrl);
            buffer.append("}");
            return buffer.toString();
        }
    }

    // CallBack
    /**
     * Callback of the views: opened, closed, failed and rewarded.
     */
    public static interface ShowViewListener
    {
        /**
         * Through the UiView wrappers these run on the UI thread. The exception is the onFailed
         * sent when no activity exists, which runs on the calling thread.
         */
        public void onOpened();

        public void onClosed();

        public void onFailed();

        public void onRewarded();
    }

    /**
     * Callback of reqeustRewardViewData.
     */
    public static interface RequestRewardViewDataListener
    {
        /**
         * When no activity exists the list passed here is empty, never null.
         */
        public void onReceived(Result result, List<RewardViewData> rewardViewDataList);
    }

    /**
     * Called when the user closes the game from the exit view.
     */
    public static interface CloseGameListener
    {
        public void onGameClosed();
    }

    // Method
    /**
     * Logs the view's callbacks and forwards them to the listener on the UI thread.
     */
    private static ShowViewListener onUiThread(final Activity activity, final String view, final ShowViewListener listener)
    {
        // Shared wrapper for the views. Each callback is logged, then passed to the listener on
        // the UI thread.
        return new ShowViewListener() {
            private void forward(String callback, Runnable call)
            {
                // For view "showGameReviewView" this logs "showGameReviewView_callback onOpened"
                // and the API name "void UiView.showGameReviewView()".
                Log.d(TAG, view + "_callback " + callback);
                Log.APICallback("void UiView." + view + "()", callback);
                // The runnables read listener without a check. They are posted only when it is
                // non-null, and listener is final, so it cannot change in between.
                if (listener != null)
                    activity.runOnUiThread(call);
            }

            public void onRewarded()
            {
                forward("onRewarded", new Runnable() { public void run() { listener.onRewarded(); } });
            }

            public void onOpened()
            {
                forward("onOpened", new Runnable() { public void run() { listener.onOpened(); } });
            }

            public void onFailed()
            {
                forward("onFailed", new Runnable() { public void run() { listener.onFailed(); } });
            }

            public void onClosed()
            {
                forward("onClosed", new Runnable() { public void run() { listener.onClosed(); } });
            }
        };
    }

    /**
     * Returns the session's activity. If there is none, it logs the failure under methodName and
     * returns null; the caller must then report onFailed itself.
     */
    private static Activity getActivity(String methodName, String callbackName)
    {
        Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Log.d(TAG, callbackName + " onFailed");
            Log.APICallback(methodName, "onFailed");
        }
        return activity;
    }

    /**
     * Shows the notice view.
     *
     * @param location notice location
     * @param listener callback
     */
    public static void showNoticeView(final int location, final ShowViewListener listener)
    {
        String params = "Parameters\nlocation : " + location + "\nlistener : " + listener;
        Log.APICalled("void UiView.showNoticeView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showNoticeView()", "showNoticeView_callback");
        if(activity == null) {
            // Called directly on the caller's thread, since there is no activity to post to.
            if(listener != null)
                listener.onFailed();
            return;
        }

        ShowViewListener showViewListener = new UiViewShowNoticeViewCallback(listener, activity);
        PopupImpl.getInstance().showNotice(location, null, showViewListener, false);
    }

    /**
     * Shows the promotion view of the given location.
     *
     * @param location promotion location
     * @param listener callback
     */
    public static void showPromotionView(final int location, final ShowViewListener listener)
    {
        String params = "Parameters\nlocation : " + location + "\nlistener : " + listener;
        Log.APICalled("void UiView.showPromotionView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showPromotionView()", "showPromotionView_callback");
        if(activity == null) {
            if(listener != null)
                listener.onFailed();
            return;
        }

        ShowViewListener showViewListener = new UiViewShowPromotionViewCallback(listener, activity);
        PopupImpl.getInstance().showWebView(location, false, showViewListener, false);
    }

    /**
     * Shows the coupon view.
     *
     * @param listener callback
     */
    public static void showCouponView(final ShowViewListener listener)
    {
        String params = "Parameters\nlistener : " + listener;
        Log.APICalled("void UiView.showCouponView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showCouponView()", "showCouponView_callback");
        if(activity == null) {
            if(listener != null)
                listener.onFailed();
            return;
        }

        // Same logging and UI-thread forwarding as onUiThread, written out inline. onRewarded is
        // posted through UiViewRewardedRunnable.
        ShowViewListener showViewListener = new ShowViewListener() {
            public void onRewarded()
            {
                Log.d(TAG, "showCouponView_callback onRewarded");
                Log.APICallback("void UiView.showCouponView()", "onRewarded");
                if (listener != null)
                    activity.runOnUiThread(new UiViewRewardedRunnable(this, listener));
            }

            public void onOpened()
            {
                Log.d(TAG, "showCouponView_callback onOpened");
                Log.APICallback("void UiView.showCouponView()", "onOpened");
                if (listener != null)
                    activity.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            listener.onOpened();
                        }
                    });
            }

            public void onFailed()
            {
                Log.d(TAG, "showCouponView_callback onFailed");
                Log.APICallback("void UiView.showCouponView()", "onFailed");
                if (listener != null)
                    activity.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            listener.onFailed();
                        }
                    });
            }

            public void onClosed()
            {
                Log.d(TAG, "showCouponView_callback onClosed");
                Log.APICallback("void UiView.showCouponView()", "onClosed");
                if (listener != null)
                    activity.runOnUiThread(new Runnable() {
                        public void run()
                        {
                            listener.onClosed();
                        }
                    });
            }
        };

        UiViewImpl.getInstance().showCoupon(activity, showViewListener);
    }

    /**
     * Shows the customer support view at the given page.
     *
     * @param page customer support page
     * @param listener callback
     */
    public static void showCustomerSupportView(final CustomerSupportPage page, final ShowViewListener listener)
    {
        String params = "Parameters\npage : " + page + "\nlistener : " + listener;
        Log.APICalled("void UiView.showCustomerSupportView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showCustomerSupportView()", "showCustomerSupportView_callback");
        if(activity == null) {
            if(listener != null)
                listener.onFailed();
            return;
        }

        // Callbacks are logged as showCustomerSupportView_callback and forwarded on the UI thread.
        ShowViewListener showViewListener = onUiThread(activity, "showCustomerSupportView", listener);

        CustomerSupportImpl.getInstance().showConsult(activity, page, showViewListener);
    }

    /**
     * Asks the user to review the game.
     *
     * @param listener callback
     */
    public static void showGameReviewView(final ShowViewListener listener)
    {
        String params = "Parameters\nlistener : " + listener;
        Log.APICalled("void UiView.showGameReviewView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showGameReviewView()", "showGameReviewView_callback");
        if(activity == null) {
            if(listener != null)
                listener.onFailed();
            return;
        }

        // Callbacks are logged as showGameReviewView_callback and forwarded on the UI thread.
        ShowViewListener showViewListener = onUiThread(activity, "showGameReviewView", listener);

        CustomerSupportImpl.getInstance().showReview(activity, showViewListener);
    }

    /**
     * Shows the exit view. The exit button closes the exit view and calls the listener,
     * which closes the game.
     *
     * @param gameLinkUrl link of the more-games button
     * @param listener called when the user chooses to close the game
     */
    public static void showExitView(final String gameLinkUrl, final CloseGameListener listener)
    {
        String params = "Parameters\ngameLinkUrl : " + gameLinkUrl + "\nlistener : " + listener;
        Log.APICalled("void UiView.showExitView()", params);
        Log.d(TAG, params);

        // Without an activity nothing is shown and the listener is never called, unlike the views
        // that report onFailed.
        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            return;
        }

        View.OnClickListener closeGameListener = new View.OnClickListener() {
            public void onClick(View view)
            {
                // The exit view is closed before the listener runs, so it is gone even if the
                // listener ends the game at once.
                PopupImpl.getInstance().closeExit();

                Log.d(TAG, "showExitView_callback onGameClosed");
                Log.APICallback("void UiView.showExitView()", "onGameClosed");
                // Called from the click handler, so it runs on the UI thread.
                if (listener != null)
                    listener.onGameClosed();
            }
        };

        PopupImpl.getInstance().showExit(gameLinkUrl, closeGameListener);
    }

    /**
     * Shows the exit view. The exit button closes the exit view and finishes the activity.
     *
     * @param gameLinkUrl link of the more-games button
     */
    public static void showExitView(final String gameLinkUrl)
    {
        String params = "Parameters\ngameLinkUrl : " + gameLinkUrl;
        Log.APICalled("void UiView.showExitView()", params);
        Log.d(TAG, params);

        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            return;
        }

        View.OnClickListener closeGameListener = new View.OnClickListener() {
            public void onClick(View view)
            {
                PopupImpl.getInstance().closeExit();

                Log.d(TAG, "showExitView close game : finish activity");
                // Finishes the activity captured when the view was shown, even if the session's
                // activity has changed since.
                activity.finish();
            }
        };

        PopupImpl.getInstance().showExit(gameLinkUrl, closeGameListener);
    }

    /**
     * Requests the data of the given rewards.
     *
     * @param rewardCodeList reward codes
     * @param listener callback
     */
    public static void reqeustRewardViewData(final List<String> rewardCodeList, final RequestRewardViewDataListener listener)
    {
        String params = "Parameters\nrewardCodeList : " + rewardCodeList + "\nlistener : " + listener;
        Log.APICalled("void UiView.reqeustRewardViewData()", params);
        Log.d(TAG, params);

        final Activity activity = SessionImpl.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // Reported on the calling thread with a failure Result and an empty list, so the
            // listener always receives a non-null list.
            Result result = new Result(196610, "Activity is null");
            List<RewardViewData> rewardViewDataList = new ArrayList<RewardViewData>();
            String s = result + "\nrewardViewDataList : " + rewardViewDataList;
            Log.d(TAG, "reqeustRewardViewData_callback " + s);
            Log.APICallback("void UiView.reqeustRewardViewData()", s);
            if(listener != null)
                listener.onReceived(result, rewardViewDataList);
            return;
        }

        RequestRewardViewDataListener requestRewardViewDataListener = new UiViewRequestRewardViewDataCallback(listener, activity);
        // rewardCodeList is passed on as given. It is not checked for null or empty here.
        UiViewImpl.getInstance().requestRewardItemWebView(rewardCodeList, requestRewardViewDataListener);
    }

    /**
     * Shows one reward view for each of the given rewards.
     *
     * @param rewardCodeList reward codes
     * @param listener callback
     */
    public static void showRewardView(final List<String> rewardCodeList, final ShowViewListener listener)
    {
        String params = "Parameters\nrewardCodeList : " + rewardCodeList + "\nlistener : " + listener;
        Log.APICalled("void UiView.showRewardView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showRewardView()", "showRewardView_callback");
        if(activity == null) {
            if(listener != null)
                listener.onFailed();
            return;
        }

        ShowViewListener showViewListener = new UiViewShowRewardViewCallback(listener, activity);
        UiViewImpl.getInstance().showRewardView(rewardCodeList, showViewListener);
    }

    /**
     * Shows the free charge view.
     *
     * @param listener callback
     */
    public static void showFreeChargeView(final ShowViewListener listener)
    {
        String params = "Parameters\nlistener : " + listener;
        Log.APICalled("void UiView.showFreeChargeView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showFreeChargeView()", "showFreeChargeView_callback");
        if(activity == null) {
            if(listener != null)
                listener.onFailed();
            return;
        }

        ShowViewListener showViewListener = new UiViewShowFreeChargeViewCallback(listener, activity);
        UiViewImpl.getInstance().showFreeCharge(activity, showViewListener);
    }

    /**
     * Shows the quick menu.
     *
     * @param options quick menu options
     * @param listener callback
     */
    public static void showQuickMenuView(final QuickMenuOptions options, final ShowViewListener listener)
    {
        // QuickMenuOptions does not override toString, so this log shows only the default object
        // text.
        String params = "Parameters\noptions : " + options + "\nlistener : " + listener;
        Log.APICalled("void UiView.showQuickMenuView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showQuickMenuView()", "showQuickMenuView_callback");
        if(activity == null) {
            if(listener != null)
                listener.onFailed();
            return;
        }

        ShowViewListener showViewListener = new UiViewShowQuickMenuViewCallback(listener, activity);
        UiViewImpl.getInstance().showQuickMenuView(options, showViewListener);
    }

    /**
     * Hides the quick menu.
     */
    public static void hideQuickMenuView()
    {
        // Takes no parameters, so null is logged as the parameter text.
        Log.APICalled("void UiView.hideQuickMenuView()", null);

        final Activity activity = SessionImpl.getInstance().getActivity();
        // There is no listener. Without an activity the call is only logged and nothing is hidden.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            return;
        }

        UiViewImpl.getInstance().hideQuickMenuView();
    }

    /**
     * Shows the cafe view.
     *
     * @param cafeID cafe id
     * @param listener callback
     */
    public static void showCafeView(final String cafeID, final ShowViewListener listener)
    {
        String params = "Parameters\ncafeID : " + cafeID + "\nlistener : " + listener;
        Log.APICalled("void UiView.showCafeView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showCafeView()", "showCafeView_callback");
        if(activity == null) {
            if(listener != null)
                listener.onFailed();
            return;
        }

        ShowViewListener showViewListener = new UiViewShowCafeViewCallback(listener, activity);
        // cafeID is passed on as given, without a null check here.
        UiViewImpl.getInstance().showCafe(activity, cafeID, showViewListener);
    }

    /**
     * Shows the terms of service view once per player.
     *
     * @param listener callback
     */
    public static void showTermsOfServiceView(final ShowViewListener listener)
    {
        String params = "Parameters\nlistener : " + listener;
        Log.APICalled("void UiView.showTermsOfServiceView()", params);
        Log.d(TAG, params);

        final Activity activity = getActivity("void UiView.showTermsOfServiceView()", "showTermsOfServiceView_callback");
        if(activity == null) {
            if(listener != null)
                listener.onFailed();
            return;
        }

        ShowViewListener showViewListener = new UiViewShowTermsOfServiceViewCallback(listener, activity);
        UiViewImpl.getInstance().showTermsOfServiceView(activity, showViewListener);
    }
}
