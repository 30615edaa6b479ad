/*
 * Shows a notice web page inside a dialog and decides, link by link, what happens to each
 * navigation inside it. onCreate finds the layout views, loads the notice URL and installs a
 * WebViewClient. That client either lets the WebView load a link itself or consumes it: it can
 * open a game, an external app, a reward follow-up page or a coupon paste. The isError flag
 * carries a load failure from onReceivedError to onPageFinished, which then switches between the
 * page and the error view. WebView history sets whether the back button shows. The close buttons
 * and onBackPressed share one close sequence: blank page, listener onClosed, close log and a reset
 * of the PopupImpl notice flag.
 */
package net.zalvovan.popup.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.uiview.ZalvovanDialog;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

public class NoticeDialog extends ZalvovanDialog {

    private static final String TAG = NoticeDialog.class.getName();
    /**
     * Matched against the lowercased URL, so this marker in any letter case selects the reward
     * branch.
     */
    private final String REWARD_STRING = "receiverewardok";
    /**
     * Scheme prefix for game-launch links; the text between it and the first "?" is taken as the
     * game code.
     */
    public static final String RUN_URL = "run://";
    private final String ACTION_STRING = "action=";

    private Activity activity;
    private TextView titleTextView;
    private ProgressBar progressBar;
    private Button backButton;
    private Button mainBackButton;
    private View errorView;
    private View headerView;
    private WebView webView;
    private String title;
    private String noticeUrl;
    private String gameUrl;
    /**
     * Set by onReceivedError and cleared when a new navigation starts or the user goes back;
     * onPageFinished reads it to choose between the page and the error view.
     */
    private boolean isError = false;
    /**
     * Matches "http", or greedily "https", anywhere in a string; used only by checkValidProtocol.
     */
    private Pattern protocolPattern = Pattern.compile("https{0,1}");
    private UiView.ShowViewListener showViewListener;

    /**
     * Reports onOpened to the listener during construction, not when the dialog is shown; views,
     * including webView, stay null until onCreate runs.
     */
    public NoticeDialog(Activity activity, int themeResId, String url, String gameUrl, String title,
            UiView.ShowViewListener listener) {
        super(activity, themeResId);
        this.activity = activity;
        noticeUrl = url;
        this.gameUrl = gameUrl;
        this.title = title;
        showViewListener = listener;

        if (null != showViewListener) {
            showViewListener.onOpened();
        }

        Log.d(TAG, "NoticePopUp opened");
    }

    /**
     * Reads the text after the last "/" as the notice sequence number, e.g. ".../notice/123" gives
     * 123. Null or empty input, no "/", a trailing "/", non-numeric text or a number beyond int
     * range all give 0; a parse failure is printed and swallowed.
     */
    private int getSeqFromUrl(String url) {
        int result = 0;
        String resultString = "0";

        if (TextUtils.isEmpty(url)) {
            return result;
        }

        int lastSeperatorIndex = url.lastIndexOf("/");
        if (-1 != lastSeperatorIndex && url.length() > lastSeperatorIndex + 1) {
            resultString = url.substring(lastSeperatorIndex + 1);
        }

        try {
            result = Integer.parseInt(resultString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            result = 0;
        }

        return result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Used only to resolve layout and view ids by name through Utils.getResourceId.
        Context context = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(Utils.getResourceId(context, "layout", "marblepop_noticeview"));

        headerView = findViewById(Utils.getResourceId(context, "id", "marblepop_noticeview_header"));
        mainBackButton =
                (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_noticeview_main_close"));
        // Floating close button, shown instead of the header while the title bar is configured
        // hidden.
        mainBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the current page with a blank one before cancelling, so the notice
                // content is unloaded as the dialog goes away.
                webView.loadUrl("about:blank");
                cancel();

                Log.d(TAG, "NoticePopUp closed");

                if (null != showViewListener) {
                    showViewListener.onClosed();
                }
                ZalvovanLog.closeNoticeView();
                PopupImpl.getInstance().setIsCalledNotice(false);
            }
        });
        // Picks the first close control the user sees; onPageFinished swaps header and floating
        // button again as navigation depth changes.
        if (Configuration.IS_HIDDEN_NOTICE_TITLE_BAR) {
            headerView.setVisibility(View.GONE);
            mainBackButton.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            mainBackButton.setVisibility(View.GONE);
        }

        titleTextView = (TextView) findViewById(Utils.getResourceId(context, "id", "marblepop_noticeview_title"));
        // With no title given, the layout's text stays until onPageFinished sets the page's own
        // title.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        progressBar =
                (ProgressBar) findViewById(Utils.getResourceId(context, "id", "marblepop_noticeview_progressbar"));

        errorView = findViewById(Utils.getResourceId(context, "id", "marblepop_noticeview_error_layout"));

        backButton =
                (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_noticeview_backpressed"));
        // Hidden at start because the first page is the notice root with no history;
        // onPageFinished shows it once the WebView can go back.
        backButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    // Cleared before going back so an error on the current page does not hide the
                    // previous one.
                    isError = false;
                    webView.goBack();
                }
            }
        });

        Button closeButton = (Button) findViewById(Utils.getResourceId(context, "id", "marblepop_noticeview_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl("about:blank");
                cancel();

                Log.d(TAG, "NoticePopUp closed");

                if (null != showViewListener) {
                    showViewListener.onClosed();
                }
                ZalvovanLog.closeNoticeView();
                PopupImpl.getInstance().setIsCalledNotice(false);
            }
        });

        // webView is assigned only here, after the click listeners that use it are set; they
        // dereference it only on click, by which time it exists.
        webView = (WebView) findViewById(Utils.getResourceId(context, "id", "marblepop_noticeview_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Branches are tested in order and the first match wins, so a link containing both
        // "mobileNotice" and the reward marker is treated as a notice link. Returning true
        // consumes the link; reaching the super call lets the WebView load it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.v(TAG, "shouldOverrideUrlLoading : " + url);
                // Reset here so an error on the previous page does not hide the next one.
                isError = false;
                String requestUrl = null;

                // Returning to the root hides the back button, while opening any other notice logs
                // a click with the sequence number from the URL's last segment; both still load in
                // the WebView.
                if (url.contains("mobileNotice")) {

                    if (url.equals(noticeUrl)) {
                        backButton.setVisibility(View.INVISIBLE);
                        if (Configuration.IS_HIDDEN_NOTICE_TITLE_BAR) {
                            headerView.setVisibility(View.GONE);
                            mainBackButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ZalvovanLog.clickNoticeView(getSeqFromUrl(url));
                    }

                } else if (url.toLowerCase().contains(REWARD_STRING)) {
                    Log.d(TAG, "showViewListener. onRewarded");

                    if (null != showViewListener) {
                        showViewListener.onRewarded();
                    }

                    // Without "action=" the reward link falls through and the WebView loads it
                    // unchanged.
                    int subString = url.indexOf(ACTION_STRING);

                    if (subString > -1) {
                        String rewardUrl = url.substring(subString + ACTION_STRING.length());
                        Log.d("shouldOverrideUrlLoading - substring", rewardUrl);
                        view.loadUrl(rewardUrl);
                        return true;
                    }
                } else if (url.toLowerCase().contains("http://[run]".toLowerCase())) {
                    Log.d(TAG, "RUN WINDOW");
                    int seq = getSeqFromUrl(url);
                    String gameCode = url.substring("http://[run]".length());
                    DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, 0, null);
                    ZalvovanLog.clickNoticeView(seq);
                    return true;
                } else if (url.contains(RUN_URL)) {
                    Log.d(TAG, "RUN WINDOW");
                    String gameCode = url.split("\\?")[0].substring(RUN_URL.length());
                    String packageName = null;
                    Uri uri = Uri.parse(url);

                    try {
                        packageName = uri.getQueryParameter("packageName");
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "gameCode : " + gameCode);
                    Log.v(TAG, "packageName : " + packageName);

                    // With no package name the game is looked up by code through the session's
                    // "gameInfoUrl"; with one, it is run or installed directly by package.
                    if (TextUtils.isEmpty(packageName)) {
                        String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                        DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                    } else {
                        DialogUtility.showRunOrInstallGame(activity, packageName, 0);
                    }

                    ZalvovanLog.clickShoutCut(gameCode);
                    return true;
                } else if (url.toLowerCase().contains("market://details?id=".toLowerCase())) {
                    Log.d(TAG, "INSTALL GAME");
                    if (url.contains("http://[blankLink]")) {
                        requestUrl = url.substring("http://[blankLink]".length());
                        requestUrl = checkValidProtocol(requestUrl);
                    } else {
                        requestUrl = url;
                    }
                    ZalvovanLog.clickNoticeView(getSeqFromUrl(url));
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
                    Log.d(TAG, "NEW WINDOW");
                    requestUrl = url.substring("http://[blankLink]".length());

                    requestUrl = checkValidProtocol(requestUrl);
                    ZalvovanLog.clickNoticeView(getSeqFromUrl(url));
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("couponInput") || url.contains("couponinput")) {
                    String clipData = Utils.getClipData(activity);
                    Log.v("clipData", clipData);
                    if (!TextUtils.isEmpty(clipData)) {
                        // escape so the clipboard text stays inside the JS string literal
                        String escapedClipData = clipData.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        view.loadUrl("javascript:inputApply('" + escapedClipData + "')");
                    } else {
                        Log.w(TAG, "clipData is null or empty");
                    }
                    return true;
                } else {
                    // Any other link is logged with seq 0 and left to the WebView to load.
                    ZalvovanLog.clickNoticeView(0);
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v(TAG, "onReceivedError : " + description);
                // Only flags the failure; the error view is swapped in later by onPageFinished.
                isError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.v(TAG, "onPageFinished : " + url);
                String webTitle = view.getTitle();
                // Title bar follows the loaded page's title; it is cleared below when the load
                // failed.
                titleTextView.setText(webTitle);

                // On error the WebView's parent container and the WebView are hidden and errorView
                // shown; a successful load reverses all three.
                if (isError) {
                    ((View) webView.getParent()).setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    titleTextView.setText("");
                } else {
                    ((View) webView.getParent()).setVisibility(View.VISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }

                // The progress bar is only hidden here, never shown again, so it covers just the
                // first load.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }

                // At the notice root, or with no history, the back button is hidden and, when the
                // title bar is configured hidden, the floating close button returns. Deeper pages
                // with history show the header and its back button.
                if (url.equals(noticeUrl)) {
                    backButton.setVisibility(View.INVISIBLE);
                    if (Configuration.IS_HIDDEN_NOTICE_TITLE_BAR) {
                        headerView.setVisibility(View.GONE);
                        mainBackButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (webView.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                        if (Configuration.IS_HIDDEN_NOTICE_TITLE_BAR) {
                            headerView.setVisibility(View.VISIBLE);
                            mainBackButton.setVisibility(View.GONE);
                        }
                    } else {
                        backButton.setVisibility(View.INVISIBLE);
                        if (Configuration.IS_HIDDEN_NOTICE_TITLE_BAR) {
                            headerView.setVisibility(View.GONE);
                            mainBackButton.setVisibility(View.VISIBLE);
                        }
                    }
                }

                super.onPageFinished(view, url);
            }
        });
        // set cookie in API 10 to less
        if (Build.VERSION.SDK_INT < 11) {
            // Sets the PopupImpl cookie map for noticeUrl only on API levels below 11, before the
            // first load so that request carries it.
            Map<String, String> cookie = PopupImpl.getInstance().getCookieForPromotionView();
            CookieHelper.setCookies(activity.getApplicationContext(), noticeUrl, cookie);
        }
        webView.loadUrl(noticeUrl);

        // Logged once per onCreate; each close path logs closeNoticeView to pair with it.
        ZalvovanLog.showNoticeView();
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        // Reloads the current page after a configuration change, keeping the same URL and history.
        webView.reload();
    }

    @Override
    public void onBackPressed() {
        // Back walks WebView history first; at the notice root, or with no history left, it closes
        // with the same steps as the close buttons and then lets the superclass handle back.
        if (webView.canGoBack()) {
            if (webView.getUrl().equals(noticeUrl)) {
                Log.d(TAG, "NoticePopUp closed");

                if (null != showViewListener) {
                    showViewListener.onClosed();
                }

                ZalvovanLog.closeNoticeView();
                webView.loadUrl("about:blank");
                PopupImpl.getInstance().setIsCalledNotice(false);

                super.onBackPressed();
            } else {
                isError = false;
                webView.goBack();
            }
        } else {
            Log.d(TAG, "NoticePopUp closed");

            if (null != showViewListener) {
                showViewListener.onClosed();
            }

            ZalvovanLog.closeNoticeView();
            webView.loadUrl("about:blank");
            PopupImpl.getInstance().setIsCalledNotice(false);

            super.onBackPressed();
        }

    }

    private String checkValidProtocol(String toLoadUrl) {
        //When the url is blank
        if (TextUtils.isEmpty(toLoadUrl)) {
            return toLoadUrl;
        }

        Matcher matcher = protocolPattern.matcher(toLoadUrl);
        String protocol = null;

        // find() takes the first match anywhere in the string, and the greedy "s{0,1}" makes
        // "https" win over "http" at the same spot.
        if (matcher.find()) {
            protocol = matcher.group();
        }

        //When no protocol or unsupported protocol. (not http or https)
        if (TextUtils.isEmpty(protocol)) {
            return toLoadUrl;
        }

        //When the text's contain is supported protocol, but has not valid protocol form (colon).
        if (protocol.equals("http") && !toLoadUrl.startsWith("http:")) {
            return toLoadUrl.replaceFirst("http", "http:");
        } else if (protocol.equals("https") && !toLoadUrl.startsWith("https:")) {
            return toLoadUrl.replaceFirst("https", "https:");
        }

        return toLoadUrl;
    }
}
