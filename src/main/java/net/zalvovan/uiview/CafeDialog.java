/*
 * Shows a web page inside a dialog, with a title, a back button, a close button, a progress bar
 * and an error view around a WebView. onCreate inflates the layout and finds each view by resource
 * name, then sets up the WebView last, because that step starts the load whose callbacks drive the
 * other views. The WebViewClient keeps an isError flag for each load, which onPageFinished reads
 * to show either the page or the error view. The WebChromeClient stores the page's file-chooser
 * callback and asks the FileUploader to pick an image. onActivityResult later returns the picked
 * Uri to the waiting callback, or passes it straight to the FileUploader when no callback is
 * waiting.
 */
package net.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.util.Utils;

class CafeDialog extends ZalvovanDialog {
    private final String TAG = "CafeDialog";
    /**
     * Request code given to FileUploader and checked in onActivityResult, so only results for this
     * dialog's picker are handled.
     */
    private static final int CAFE_RESULT_CODE = 20150414;

    /**
     * Used for every resource lookup, for building alert dialogs and for the FileUploader.
     */
    private Activity activity;
    private String cafeUrl;

    private Button backpressedButton;
    private Button closeButton;
    private ProgressBar progressBar;
    private WebView webView;
    private View errorView;
    private TextView titleTextView;

    /**
     * Set by onReceivedError and cleared at each page start or URL override; onPageFinished reads
     * it to choose between the page and the error view.
     */
    private boolean isError = false;

    private FileUploader fileUploader;
    /**
     * Pending callback from the openFileChooser overloads; it is held until onActivityResult
     * answers it and sets it back to null.
     */
    private ValueCallback<Uri> valueCallback;
    /**
     * Pending callback from onShowFileChooser; onActivityResult answers it with a one-element
     * array and then clears it.
     */
    private ValueCallback<Uri[]> valueCallbackForLollipop;

    public CafeDialog(Activity activity, int dialogTheme, String url) {
        super(activity, dialogTheme);

        cafeUrl = url;
        this.activity = activity;

        Log.d(TAG, "FreeChargeDialog params\n" +
                "url : " + url + "\n" +
                "cafeUrl : " + cafeUrl + "\n" +
                "activity : " + activity);
    }

    private void initBackPressedButton(){
        backpressedButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_backpressed"));

        // A missing back button throws an Error because onPageFinished changes its visibility with
        // no null check, whereas the optional views only log a warning.
        if(backpressedButton == null) {
            throw new Error("nm_cafe_view_backpressed is not found. nm_cafe_view.xml is modified?");
        }

        backpressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : backpressedButton");
                // Only steps back within WebView history; with no history the click does nothing,
                // while the hardware back key in onBackPressed closes the dialog instead.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    private void initCloseButton() {
        closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_close"));

        if(closeButton == null) {
            throw new Error("nm_cafe_view_close is not found. nm_cafe_view.xml is modified?");
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "User Click : closeButton");
                dismiss();
            }
        });
    }

    /**
     * Tolerates a null bar, since initProgressBar only logs a warning when the layout lacks one.
     */
    private void setProgressBar(int visibility) {
        if(progressBar == null) {
            Log.w(TAG, "progressBar is null");
        } else {
            progressBar.setVisibility(visibility);
        }
    }

    private void initProgressBar() {
        progressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_progressbar"));

        if (progressBar == null) {
            Log.w(TAG, "nm_cafe_view_progressbar is not found. nm_cafe_view.xml is modified?");
        }
    }

    private void initTitleTextView() {
        titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_title"));

        if (titleTextView == null) {
            Log.w(TAG, "nm_cafe_view_title is not found. nm_cafe_view.xml is modified?");
        }
    }

    private void initErrorView() {
        errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_error_layout"));

        if(errorView == null) {
            Log.w(TAG, "nm_cafe_view_error_layout is not found. nm_cafe_view.xml is modified?");
        } else {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "errorView click");
                    // Tapping the error view retries by reloading; onPageStarted then clears
                    // isError, so a successful reload brings the page back.
                    if(webView != null) {
                        webView.reload();
                    }
                }
            });
        }
    }

    WebViewClient webViewClient = new WebViewClient() {

        // 페이지 읽기 시작
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            // Reset here so that an error from an earlier load cannot hide this one.
            isError = false;

            setProgressBar(View.VISIBLE);

            super.onPageStarted(view, url, favicon);
        }

        private void setTitle(WebView webView) {
            if (webView == null) {
                Log.w(TAG, "webView is null");
            } else if (titleTextView == null) {
                Log.w(TAG, "titleTextView is null");
            } else {
                // Shows the page's own title as loaded by the WebView.
                String titleText = webView.getTitle();
                titleTextView.setText(titleText);
            }
        }

        // 새 url 로 로딩
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            isError = false;

            // The super result lets the WebView load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        // 페이로드 읽기 완료
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            setTitle(view);
            setProgressBar(View.GONE);

            // When the load failed, the WebView and title are hidden and the error view is shown;
            // otherwise the reverse happens and the back button is updated.
            if(isError) {
                webView.setVisibility(View.GONE);
                if (errorView != null) errorView.setVisibility(View.VISIBLE);
                if (titleTextView != null) titleTextView.setVisibility(View.GONE);
            } else {
                // This is a substring test. Example: if cafeUrl is A, then A followed by a query
                // string contains A and hides the back button even when history exists; any other
                // URL shows the button only if webView.canGoBack().
                if(url.contains(cafeUrl)) { //index page check before webView.canGoBack()
                    backpressedButton.setVisibility(View.GONE);
                } else if (webView.canGoBack()) {
                    backpressedButton.setVisibility(View.VISIBLE);
                } else {
                    backpressedButton.setVisibility(View.GONE);
                }

                webView.setVisibility(View.VISIBLE);
                if (errorView != null) errorView.setVisibility(View.GONE);
                if (titleTextView != null) titleTextView.setVisibility(View.VISIBLE);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + cafeUrl);
            // Only sets the flag; the views change later, in onPageFinished.
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {

        // Android 5.0+ 적용
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            Log.v(TAG, "onShowFileChooser");
            // Returning true means this class must answer filePathCallback later, which
            // onActivityResult does once the picker returns.
            valueCallbackForLollipop = filePathCallback;
            fileUploader.openSelectImage();
            return true;
        }

        // Android 2.3 적용
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.v(TAG, "openFileChooser For Android < 3.0");
            valueCallback = uploadMsg;
            fileUploader.openSelectImage();
        }

        // Android 3.0+ 적용
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.v(TAG, "openFileChooser For For Android 3.0+");

            valueCallback = uploadMsg;
            fileUploader.openSelectImage();
        }

        // Android 4.1+ 적용
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            Log.v(TAG, "openFileChooser For For Android 4.1+");

            valueCallback = uploadMsg;
            fileUploader.openSelectImage();
        }

        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
            // Every path settles the JsResult exactly once, because the page script waits until it
            // is settled: it is cancelled when the activity is gone or finishing, otherwise it is
            // confirmed or cancelled from the dialog.
            if (activity == null) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
            } else {
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
            }

            // Returning true tells the WebView that the alert was handled here, so it shows no
            // default dialog.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (activity == null) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
            } else if (activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
            } else {
                // OK confirms, so the script's confirm() gets true; the Cancel button and backing
                // out of the dialog both cancel, giving false.
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
            }

            return true;
        };
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_cafe_view_webview"));

        if(webView == null) {
            throw new Error("nm_cafe_view_webview is not found. nm_cafe_view.xml is modified?");
        }

        // Created before the JavaScript interface and the chrome client use it; it receives the
        // WebView, the request code and the host parsed from cafeUrl.
        fileUploader = new FileUploader(activity, webView, CAFE_RESULT_CODE, Uri.parse(cafeUrl).getHost());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setSupportMultipleWindows(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        // Page script reaches fileUploader through the global name ZalvovanS.
        webView.addJavascriptInterface(fileUploader, "ZalvovanS");

        // Called after both clients are attached, so the first load already goes through them.
        webView.loadUrl(cafeUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_cafe_view"));

        // Only whether a cookie exists for cafeUrl is logged, not its value.
        String cookie = CookieManager.getInstance().getCookie(cafeUrl);
        Log.d(TAG, "cookie exists : " + (cookie != null));

        // initWebView runs last because its loadUrl starts callbacks that use the progress bar,
        // back button, title and error view found before it.
        initProgressBar();
        initBackPressedButton();
        initCloseButton();
        initTitleTextView();
        initErrorView();
        initWebView();
    }

    @Override
    public void onBackPressed() {
        // Back first walks WebView history and only closes the dialog when none is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Not a Dialog override; it handles results for CAFE_RESULT_CODE passed to it from outside.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == CAFE_RESULT_CODE) {
            // When no WebView callback is waiting, the picked Uri goes to
            // fileUploader.executeUpload; resultCode is not checked on this path.
            if(fileUploader != null && (valueCallback == null) && (valueCallbackForLollipop == null)) { //if webview not use the FileUploader, use it
                if(intent == null) {
                    Log.w(TAG, "data is null");
                } else {
                    Uri results = intent.getData();

                    fileUploader.executeUpload(results);
                }
            }

            // A null intent answers with null. A non-null intent answers with its data only for
            // RESULT_OK and with null otherwise. The callback is cleared either way so the next
            // chooser can store a new one.
            if (valueCallback != null) {
                if(intent == null) {
                    valueCallback.onReceiveValue(null);
                    valueCallback = null;
                    Log.w(TAG, "data is null");
                    return;
                } else {
                    Uri results = null;
                    if (intent != null && resultCode == Activity.RESULT_OK)
                        results = intent.getData();

                    valueCallback.onReceiveValue(results);//callback webview
                    valueCallback = null;
                }
            }

            if (valueCallbackForLollipop != null) {
                if(intent == null) {
                    valueCallbackForLollipop.onReceiveValue(null);
                    valueCallbackForLollipop = null;
                    Log.w(TAG, "data is null");
                } else {
                    Uri uri = null;
                    if (intent != null && resultCode == Activity.RESULT_OK)
                        uri = intent.getData();

                    // Example: RESULT_OK with data U gives {U}; any other resultCode gives a
                    // one-element array that holds null.
                    Uri[] results = { uri };
                    valueCallbackForLollipop.onReceiveValue(results);
                    valueCallbackForLollipop = null;
                }
            }
        }
    }
}
