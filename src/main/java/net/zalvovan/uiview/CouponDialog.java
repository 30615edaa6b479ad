package net.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

class CouponDialog extends ZalvovanDialog {

    /**
     * Reward links are matched with contains, which is case-sensitive, so both spellings are
     * listed and each is matched anywhere in the URL.
     */
    private final String REWARD_STRING_1 = "http://receiverewardok";
    private final String REWARD_STRING_2 = "http://receiveRewardOk";

    private final String couponLogsUri = "/coupon/logs";
    public static final String couponUri = "/coupon/events";

    /**
     * In a reward link, the text after the first occurrence of this marker is treated as the next
     * page to open.
     */
    private final String ACTION_STRING = "action=";
    private final String TAG = "FreeChargeDialog";

    public final static String GOOGLE_MARKET_BASE_URL = "market://details?id=";
    /**
     * Prefix of links that ask to run or install an app; the text after it is taken as the package
     * name.
     */
    public final static String RUN_URL = "run://";

    private Activity activity;

    private String couponUrl;
    private String gameInfoUrl;
    private UiView.ShowViewListener showViewListener;

    private Button closeButton;
    private Button backpressedButton;
    private TextView titleTextView;
    private WebView webView;
    private View errorView;
    private ProgressBar progressBar;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so only a failure during the current
     * load reaches onPageFinished.
     */
    private boolean isError = false;
    /**
     * True only while the last page that finished loading is exactly couponUrl plus couponUri;
     * both back actions read it.
     */
    private boolean isMainUrl = false;

    /**
     * Only stores the arguments, because no layout exists until onCreate runs, so views can't be
     * looked up here.
     */
    public CouponDialog(Activity context, int theme, String url, String gameInfoUrl,
                        UiView.ShowViewListener showViewListener) {
        super(context, theme);
        this.couponUrl = url;
        this.gameInfoUrl = gameInfoUrl;
        this.activity = context;
        this.showViewListener = showViewListener;

        Log.d(TAG, new StringBuilder()
                .append("CouponDialog params\n")
                .append("url : ")
                .append(url)
                .append("\ngameInfoUrl : ")
                .append(gameInfoUrl)
                .append("\nactivity : ")
                .append(context)
                .append("\nshowViewListener : ")
                .append(showViewListener)
                .toString());
    }

    private void initBackPressedButton() {
        // The view is looked up by resource name through Utils. A missing button throws an Error,
        // which stops onCreate before the WebView loads anything.
        backpressedButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_backpressed"));

        // nm_coupon_view_backpressed가 없으면 nm_coupon_view.xml 파일을 jar파일에 맞게 바꾸셨는지 다시한번 봐주세요.
        if (backpressedButton == null)
            throw new Error("nm_coupon_view_backpressed is not found. nm_coupon_view.xml is modified?");

        backpressedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : " + "backpressedButton");

                // On the main page this button acts as a usage-list button and opens the logs
                // page.
                if (isMainUrl) {
                    // 사용 리스트
                    // 메인페이지에서만 변경합니다.
                    if (webView == null) {
                        Log.e(TAG, "webView is null");
                        return;
                    }
                    webView.loadUrl(couponUrl+couponLogsUri);
                    return;
                }

                // Away from the main page, the button reopens the main page as a new load instead
                // of stepping back through history. With no history it does nothing.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.loadUrl(couponUrl+couponUri);
                    }
                }
            }
        });
    }

    /**
     * url이 couponUri인 페이지에서 뒤로가기 버튼을 사용리스트로 변경
     * 다른페이지에서는 backbutton 이미지로 변경
     * @param isMainUrl url이 couponUri 페이지인지에 대해서
     */
    private void setBackPressButtonDrawable(boolean isMainUrl) {
        if (backpressedButton == null) {
            Log.e(TAG, "backpressedButton is null");
            return;
        }
        if (isMainUrl) {
            // The drawable is looked up by name on every call, because the same button swaps
            // between the usage-list image and the back arrow as pages finish loading.
            int useListDrawableId = Utils.getDrawableId(activity.getApplicationContext(), "nm_coupon_uselist_drawable");
            backpressedButton.setBackgroundResource(useListDrawableId);
            return;
        }

        int backButtonDrawableId = Utils.getDrawableId(activity.getApplicationContext(), "nm_coupon_back_button_drawable");
        backpressedButton.setBackgroundResource(backButtonDrawableId);
    }

    private void initCloseButton() {
        closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_close"));

        // nm_coupon_view_close가 없으면 nm_coupon_view.xml 파일을 jar파일에 맞게 바꾸셨는지 다시한번 봐주세요.
        if (closeButton == null)
            throw new Error("nm_coupon_view_close is not found. nm_coupon_view.xml is modified?");

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : " + "closeButton");
                dismiss();
            }
        });
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; if the layout has no progress bar
     * it only logs.
     */
    private void setProgressBar(int visible) {
        if (progressBar == null) {
            Log.w(TAG, "progressBar is null");
            return;
        }
        progressBar.setVisibility(visible);
    }

    /**
     * Accepts only http and https, compared without regard to case; a javascript:, intent: or
     * scheme-less URL returns false, so such follow-up links are logged and never loaded.
     */
    private boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Compares hosts only, ignoring case, path, port and scheme, so any page on couponUrl's host
     * counts. It returns false when either URL is null or couponUrl has no host.
     */
    private boolean isCouponPage(String pageUrl) {
        if (pageUrl == null || couponUrl == null) {
            return false;
        }
        String couponHost = Uri.parse(couponUrl).getHost();
        return couponHost != null && couponHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    private void initProgressBar() {
        progressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_progressbar"));

        // nm_coupon_view_progressbar 가없으면 progressbar에 대한 표시를 하지 않습니다.
        if (progressBar == null) {
            Log.w(TAG, "nm_coupon_view_progressbar is not found. nm_coupon_view.xml is modified?");
        }
    }

    private void initTitleTextView() {
        titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_title"));

        // nm_coupon_view_title 가없으면 title에 대한 표시를 하지 않습니다.
        if (titleTextView == null) {
            Log.w(TAG, "nm_coupon_view_title is not found. nm_coupon_view.xml is modified?");
        }
    }

    /**
     * Unlike the title and progress bar, this view gets no click listener here, so tapping the
     * error screen does not retry.
     */
    private void initErrorView() {
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_error_layout"));

        if (errorView == null) {
            Log.w(TAG, "nm_coupon_view_error_layout is not found. nm_coupon_view.xml is modified?");
            return;
        }
    }

    // JavaScript사용하기 때문에 SetJavaScriptEnable을 사용해야 합니다.
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Throws an Error if the WebView is missing, because the dialog has no use without it.
        webView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_coupon_view_webview"));

        // nm_coupon_view_webview가 없으면 nm_coupon_view.xml 파일을 jar파일에 맞게 바꾸셨는지 다시한번 봐주세요.
        if (webView == null)
            throw new Error("nm_coupon_view_backpressed is not found. nm_coupon_view.xml is modified?");

        // JavaScript must be on for the coupon page's own scripts and for the
        // javascript:inputApply call made when a couponInput link is followed.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // JavaScript에서 alert를 구현하기 위해서는 webView.setWebChromeClient를 구현하고 onJsAlert를 구현해야 합니다.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Both clients are attached before this first load so that its start, overrides, errors
        // and finish all pass through them.
        webView.loadUrl(couponUrl+couponUri);
    }

    WebViewClient webViewClient = new WebViewClient() {

        // Clears the previous page's error and shows the progress bar before anything else, so
        // even a reward link handled below leaves the bar showing until a later page finishes.
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;
            setProgressBar(View.VISIBLE);

            // On versions below Honeycomb, reward links are also handled as the page starts. This
            // path skips the host check in shouldOverrideUrlLoading and returns without calling
            // super once a follow-up URL is found.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
                    Log.d(TAG, "showViewListener. onRewarded");
                    if (showViewListener != null) {
                        Log.d(TAG, "showViewListener. onRewarded");
                        showViewListener.onRewarded();
                    }
                    // For example, if "action=" starts at index 25 of the URL, the follow-up URL
                    // is everything from index 32 onward, since the marker is 7 characters long.
                    int actionIndex = url.indexOf(ACTION_STRING);
                    if (actionIndex > -1) {
                        String actionUrl = url.substring(actionIndex + ACTION_STRING.length());
                        Log.d("shouldOverrideUrlLoading - substring", actionUrl);
                        if (isWebUrl(actionUrl)) {
                            view.loadUrl(actionUrl);
                        } else {
                            Log.w(TAG, "action url is not http(s) : " + actionUrl);
                        }
                        return;
                    }
                }
            }

            super.onPageStarted(view, url, favicon);
        }

        // Copies the WebView's current page title into the header; it does nothing when there is
        // no title view.
        private void setTitle(WebView webView) {
            if (webView == null) {
                Log.w(TAG, "webView is null");
                return;
            }
            if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
                return;
            }

            String title = webView.getTitle();
            titleTextView.setText(title);
        }

        // Checks are made in order: run link, then reward link, then coupon input. Returning true
        // keeps the WebView from loading the URL itself, and anything unmatched goes to the
        // default handling.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);

            if (url.contains(RUN_URL)) {
                Log.d(TAG, "RUN WINDOW");
                String packageName = url.substring(RUN_URL.length());
                DialogUtility.showRunorInstallGame(activity, gameInfoUrl, packageName, 0, null);
                return true;
            } else if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
                // A reward is granted only while the page now showing shares couponUrl's host;
                // from any other host the link is swallowed without calling onRewarded.
                if (!isCouponPage(view.getUrl())) {
                    Log.w(TAG, "reward url from other page : " + view.getUrl());
                    return true;
                }
                Log.d(TAG, "showViewListener. onRewarded");
                if (showViewListener != null) {
                    showViewListener.onRewarded();
                }
                // A reward link without "action=" falls out of this chain to the default handling
                // after onRewarded has fired.
                int actionIndex = url.indexOf(ACTION_STRING);
                if (actionIndex > -1) {
                    String actionUrl = url.substring(actionIndex + ACTION_STRING.length());
                    Log.d("shouldOverrideUrlLoading - substring", actionUrl);
                    if (isWebUrl(actionUrl)) {
                        view.loadUrl(actionUrl);
                    } else {
                        Log.w(TAG, "action url is not http(s) : " + actionUrl);
                    }
                    return true;
                }
            } else if(url.contains("couponInput") || url.contains("couponinput")) {
                // Clipboard text is read through Utils each time a coupon-input link is followed;
                // when it is empty, nothing is sent to the page, but the link is still swallowed.
                String clipData = Utils.getClipData(activity);
                Log.v("clipData", clipData);

                if (!TextUtils.isEmpty(clipData)) {
                    // 클립보드 내용을 JavaScript 문자열 리터럴로 안전하게 변환합니다.
                    String quotedClipData = JSONObject.quote(clipData).replace("%", "\\u0025");
                    view.loadUrl("javascript:inputApply(" + quotedClipData + ")");
                } else {
                    Log.w(TAG, "clipData is null or empty");
                }
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        // Decides between the error screen and the page once loading ends, using the isError flag
        // that onReceivedError may have set during this load.
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            setTitle(view);
            setProgressBar(View.GONE);

            if(isError) {
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.GONE);
            } else {

                // Exact string equality, so the main page reached with a trailing slash or a query
                // string does not count, and the back actions then reload it.
                if (url.equals(couponUrl + couponUri)) {
                    isMainUrl = true;
                } else {
                    isMainUrl = false;
                }
                setBackPressButtonDrawable(isMainUrl);

                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.VISIBLE);
            }

            super.onPageFinished(view, url);
        }

        // Only records the failure; the switch to the error screen waits for onPageFinished.
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + couponUrl);

            isError = true;

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /**
     * webView에서 alert, confirm창을 띄울 수 있도록 조종하는 부분입니다.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        // Returning true tells the WebView this client handles the alert, so every path must call
        // confirm or cancel, or the page's script stays blocked. When the activity is missing or
        // finishing, no dialog can be shown, so the alert is cancelled at once.
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity) ;

                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        });

                builder.create().show() ;
            }

            return true ;
        }

        // OK confirms, so the page's confirm() returns true; the Cancel button and dismissing the
        // dialog both cancel, so it returns false.
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity) ;

                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        result.confirm();
                                    }
                                }
                        )
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                }
                        )
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }) ;

                builder.create().show() ;
            }

            return true ;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through Utils and must be set before any of the init
        // methods call findViewById.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_coupon_view"));

        // The coupon site's cookie string is read only to be logged.
        String cookies = CookieManager.getInstance().getCookie(couponUrl);
        Log.d(TAG, "cookie : " + cookies);

        // The other views are set up before initWebView, because its first load triggers callbacks
        // that use them.
        initProgressBar();
        initBackPressedButton();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
    }

    @Override
    public void onBackPressed() {

        if(!isMainUrl){
            webView.loadUrl(couponUrl+couponUri);
        }else{
            super.onBackPressed();
        }
    }
}
