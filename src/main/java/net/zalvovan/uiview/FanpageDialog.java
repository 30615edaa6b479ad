/*
 * Shows a dialog whose WebView opens one fan page URL, with a header holding a title, a back
 * button, a close button and a progress bar. onCreate sets the layout, looks up each view by
 * resource name, and calls initWebView last, because its load triggers callbacks that use the
 * other views. The WebViewClient shows progress, copies the page title, and on each finished page
 * chooses between the page and an error screen using the isError flag that onReceivedError sets.
 * It also hides the back button on the fan page itself. The WebChromeClient turns JavaScript alert
 * and confirm calls into dialogs on the activity.
 */
package net.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import net.zalvovan.Log;
import net.zalvovan.util.Utils;

class FanpageDialog extends ZalvovanDialog {
    private Activity activity;

    private String fanPageUrl;

    private Button closeButton;
    private Button backpressedButton;
    private TextView titleTextView;
    private WebView webView;
    /**
     * Shown in place of the WebView after a failed load; tapping it reloads the page.
     */
    private View errorView;

    private ProgressBar progressBar;
    private final String TAG = "FanpageDialog";
    /**
     * Cleared in onPageStarted and set in onReceivedError, so onPageFinished sees only a failure
     * from the current load.
     */
    private boolean isError = false;

    /**
     * Only stores the arguments; views are looked up in onCreate once the layout exists.
     */
    public FanpageDialog(Activity context, int theme, String url) {
        super(context, theme);
        fanPageUrl = url;
        activity = context;

        Log.d(TAG, new StringBuilder()
                .append("FanpageDialog params\n\n")
                .append("cafeUrl : ")
                .append(url)
                .append("\nactivity : ")
                .append(context)
                .toString());
    }

    private void initBackPressedButton() {
        // The button is required, and a missing one throws an Error. A click steps back one page
        // in the WebView's history and does nothing when there is none.
        backpressedButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_backpressed"));

        // nm_fanpage_view_backpressed가 없으면 nm_fanpage_view.xml 파일을 jar파일에 맞게 바꾸셨는지 다시한번 봐주세요.
        if (backpressedButton == null)
            throw new Error("nm_fanpage_view_backpressed is not found. nm_fanpage_view.xml is modified?");

        backpressedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : " + "backpressedButton");

                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        });
    }

    private void initCloseButton() {
        closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_close"));

        // nm_fanpage_view_close가 없으면 nm_fanpage_view.xml 파일을 jar파일에 맞게 바꾸셨는지 다시한번 봐주세요.
        if (closeButton == null)
            throw new Error("nm_fanpage_view_close is not found. nm_fanpage_view.xml is modified?");

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : " + "closeButton");
                dismiss();
            }
        });
    }

    /**
     * Takes a View visibility constant; if the layout has no progress bar it only logs.
     */
    private void setProgressBar(int visible) {
        if (progressBar == null) {
            Log.w(TAG, "progressBar is null");
            return;
        }
        progressBar.setVisibility(visible);
    }

    private void initProgressBar() {
        progressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_progressbar"));

        // nm_fanpage_view_progressbar 가없으면 progressbar에 대한 표시를 하지 않습니다.
        if (progressBar == null)
            Log.w(TAG, "nm_fanpage_view_progressbar is not found. nm_fanpage_view.xml is modified?");
    }

    private void initTitleTextView() {
        titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_title"));

        // nm_fanpage_view_title 가없으면 title에 대한 표시를 하지 않습니다.
        if (titleTextView == null)
            Log.w(TAG, "nm_fanpage_view_title is not found. nm_fanpage_view.xml is modified?");
    }

    private void initErrorView() {
        // Optional view: without it, failures are only logged. With it, a tap reloads the current
        // URL, which runs onPageStarted again and clears isError.
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_error_layout"));

        if (errorView == null) {
            Log.w(TAG, "nm_fanpage_view_error_layout is not found. nm_fanpage_view.xml is modified?");
        } else {
            errorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.v(TAG, "errorView click");

                    if (webView != null) {
                        webView.reload();
                    }
                }

            });
        }
    }

    // JavaScript사용하기 때문에 SetJavaScriptEnable을 사용해야 합니다.
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Throws an Error when the WebView is missing, because the dialog has no use without it.
        webView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_fanpage_view_webview"));

        // nm_fanpage_view_webview가 없으면 nm_fanpage_view.xml 파일을 jar파일에 맞게 바꾸셨는지 다시한번 봐주세요.
        if (webView == null)
            throw new Error("nm_fanpage_view_webview is not found. nm_fanpage_view.xml is modified?");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // JavaScript에서 alert를 구현하기 위해서는 webView.setWebChromeClient를 구현하고 onJsAlert를 구현해야 합니다.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        webView.loadUrl(fanPageUrl);
    }

    /**
     * A field initialiser, so it exists before onCreate calls initWebView. It reads the outer
     * dialog's views and flags directly.
     */
    WebViewClient webViewClient = new WebViewClient() {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;
            // Shows the progress bar as each page starts; onPageFinished hides it again.
            setProgressBar(View.VISIBLE);

            super.onPageStarted(view, url, favicon);
        }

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

        // Logs only; every URL goes to the default handling, so links open inside this WebView.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            setTitle(view);
            setProgressBar(View.GONE);

            if(isError) {
                webView.setVisibility(View.GONE);
                if (errorView != null) errorView.setVisibility(View.VISIBLE);
                if (titleTextView != null) titleTextView.setVisibility(View.GONE);
            } else {
                // Uses contains, so the fan page URL with extra text after it also hides the
                // button. Any other page shows the button only when there is history to go back
                // to.
                if (url.contains(fanPageUrl)) {
                    backpressedButton.setVisibility(View.GONE);
                } else {
                    // Without history, goBack would do nothing, so the button is hidden rather
                    // than left inert.
                    if (webView.canGoBack())
                        backpressedButton.setVisibility(View.VISIBLE);
                    else
                        backpressedButton.setVisibility(View.GONE);
                }

                webView.setVisibility(View.VISIBLE);
                if (errorView != null) errorView.setVisibility(View.GONE);
                if (titleTextView != null) titleTextView.setVisibility(View.VISIBLE);
            }

            super.onPageFinished(view, url);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only records the failure; onPageFinished swaps in the error screen.
            Log.w(TAG, "onReceivedError : " + fanPageUrl);

            isError = true;

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /**
     * webView에서 alert, confirm창을 띄울 수 있도록 조종하는 부분입니다.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        // Returning true means this client handles the alert, so each path calls confirm or cancel
        // to release the page's script. No dialog is shown on a missing or finishing activity.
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

        // OK confirms, so the page's confirm() returns true; the Cancel button or dismissing the
        // dialog cancels, so it returns false.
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
        // The layout must be set before the init methods run findViewById; they run in an order
        // that leaves the WebView, whose load starts the callbacks, for last.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_fanpage_view"));

        // The fan page's cookie string is read only to be logged.
        String cookies = CookieManager.getInstance().getCookie(fanPageUrl);
        Log.d(TAG, "cookie : " + cookies);

        initProgressBar();
        initBackPressedButton();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
    }

    /**
     * Steps back through the WebView's history first, and dismisses the dialog only when there is
     * no earlier page.
     */
    @Override
    public void onBackPressed() {
        // backbutton이 눌렸을때 webview에서 이전 페이지로 이동할 수 있다면
        // webview에서 이전 페이지로 이동합니다.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
