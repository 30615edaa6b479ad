/*
 * Shows a fullscreen dialog that asks the user to accept up to two documents, the terms of service
 * and a personal-information policy, each loaded from a URL into its own WebView and paired with a
 * check toggle. adjustLayout rebuilds the whole view on create and on every configuration change:
 * it picks a portrait or landscape layout, then runs the init steps in a fixed order. One
 * WebViewClient serves both WebViews; it shows and hides each document's progress bar and marks
 * its page as loaded. Timers reload a page every ten seconds until that page has loaded. A URL
 * left empty hides its section and counts as already accepted, and once both toggles are selected
 * checkAllAgree records the acceptance and closes the dialog.
 */
package net.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.zalvovan.Log;
import net.zalvovan.Session;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

/**
 * 서비스 약관 동의 다이얼로그 클래스
 */
class TermsOfServiceDialog extends ZalvovanDialog {
    private final String TAG = TermsOfServiceDialog.class.getSimpleName();

    /**
     * Tags set on each WebView so the shared WebViewClient can tell which document a callback
     * belongs to; any view whose tag is not TERMS_WEBVIEW_TAG is handled as the personal one.
     */
    private final String TERMS_WEBVIEW_TAG = "TERMS_WEBVIEW_TAG";
    private final String PERSONAL_WEBVIEW_TAG = "PERSONAL_WEBVIEW_TAG";

    /**
     * Passed as the duration argument when the acceptance toast is built in checkAllAgree.
     */
    private final int TERMS_OF_SERVICE_TOAST_TIME = 3000;

    private LinearLayout tosAgreeTotalLayout;
    private LinearLayout termsAgreeLayout;
    private LinearLayout personalAgreeLayout;
    private LinearLayout tosAgreeLayout;
    private WebView termsWebView;
    private WebView personalWebView;
    private Activity activity;
    private ProgressBar termsProgressBar;
    private ProgressBar personalProgressBar;
    private String termsURL;
    private String personalURL;
    private TextView titleTextView;
    private FrameLayout termsAgreeButtonLayout;
    private FrameLayout personalAgreeButtonLayout;
    private ImageView termsAgreeCheckImageView;
    private ImageView personalAgreecheckImageView;
    private TextView termsAgreeTextView;
    private TextView personalAgreeTextView;
    /**
     * Created in initTimer only when the matching URL is non-empty and used by initWebView to
     * retry the load; its own task cancels it and sets it to null once the page has finished.
     */
    private Timer termsTimer;
    private Timer personalTimer;
    /**
     * Written by onPageFinished on the UI thread and read by the timer tasks on the timer thread
     * to decide between reloading and stopping.
     */
    private boolean finishTermsWebViewLoad;
    private boolean finishPersonalWebViewLoad;

    /**
     * Results readable by callers; both become true together, and only in checkAllAgree, right
     * before the dialog dismisses itself.
     */
    public boolean isSelectedTermsOfService;
    public boolean isSelectedPersonal;

    /**
     * Uses a translucent fullscreen theme without a title bar; the URLs are kept as given, and a
     * null or empty one means that document is not shown.
     */
    public TermsOfServiceDialog(Activity activity, String termsURL, String personalURL) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.termsURL = termsURL;
        this.personalURL = personalURL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustLayout();
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
        adjustLayout();
    }

    /**
     * Every call inflates a fresh layout, so all view fields are looked up again. The order
     * matters: initTimer must run before initLayout, which drops timers for empty URLs, and before
     * initWebView, which schedules them. initButtonLayout must run before initLayout, because
     * initLayout pre-selects the button layouts.
     */
    private void adjustLayout() {
        Context context = activity.getApplicationContext();
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_tos_portrait"));
        } else {
            setContentView(Utils.getResourceId(context, "layout", "nm_tos_landscape"));
        }

        initTimer();
        initTitleTextView();
        initButtonLayout();
        initButton();
        initLayout();
        initProgressBar();
        initWebView();
    }

    private void initTimer() {
        if (!TextUtils.isEmpty(termsURL)) {
            termsTimer = new Timer();
        }
        if (!TextUtils.isEmpty(personalURL)) {
            personalTimer = new Timer();
        }
    }

    private void initLayout() {
        tosAgreeTotalLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_agree_total_layout"));
        tosAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_agree_layout"));
        termsAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_layout"));
        personalAgreeLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_layout"));
        // An empty terms URL hides that section and pre-selects its button, so checkAllAgree then
        // waits only on the other toggle; clearing the timer keeps initWebView from scheduling
        // retries.
        if (TextUtils.isEmpty(termsURL)) {
            termsAgreeLayout.setVisibility(View.GONE);
            termsAgreeButtonLayout.setSelected(true);

            termsTimer = null;
        }

        if (TextUtils.isEmpty(personalURL)) {
            personalAgreeLayout.setVisibility(View.GONE);
            personalAgreeButtonLayout.setSelected(true);

            personalTimer = null;
        }

        // With only one section visible, a weight sum of 1 lets it take the whole row. 250 pixels
        // of padding on the long sides insets it: top and bottom in portrait, left and right in
        // landscape.
        if (TextUtils.isEmpty(termsURL) || TextUtils.isEmpty(personalURL)) {
            tosAgreeLayout.setWeightSum(1);
            tosAgreeLayout.setGravity(Gravity.NO_GRAVITY);

            Context context = activity.getApplicationContext();
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                tosAgreeTotalLayout.setPadding(0, 250, 0, 250);
            } else {
                tosAgreeTotalLayout.setPadding(250, 0, 250, 0);
            }
        }
    }

    /**
     * The progress bars are optional in the layout, so a missing bar only logs a warning instead
     * of failing.
     */
    private void setTermsProgressBar(int val) {
          if (termsProgressBar == null) {
                Log.w(TAG, "termsProgressBar is null");
          } else {
                termsProgressBar.setVisibility(val);
          }
    }

    private void setPersonalProgressBar(int val) {
          if (personalProgressBar == null) {
                Log.w(TAG, "personalProgressBar is null");
          } else {
                  personalProgressBar.setVisibility(val);
          }
    }

    /**
     * Missing progress bars are only logged, unlike the WebViews, whose absence throws in
     * initWebView.
     */
    private void initProgressBar() {
        termsProgressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_progressbar"));
        if (termsProgressBar == null) {
            Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");
        }

        personalProgressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_progressbar"));
        if (personalProgressBar == null) {
            Log.w(TAG, "nm_tos_view_progressbar is not found. nm_tos.xml is modified?");
        }
    }

    /**
     * Both WebViews get JavaScript, plugins and multiple windows enabled, and they share one
     * client pair. A missing WebView throws an Error because the dialog cannot show its documents
     * without it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        termsWebView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_webview"));
        if (termsWebView == null) {
            throw new Error("nm_tos_terms_webview is not found. nm_tos.xml is modified?");
        }

        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        termsWebView.getSettings().setSupportMultipleWindows(true);
        termsWebView.setTag(TERMS_WEBVIEW_TAG);
        termsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        termsWebView.setWebViewClient(webViewClient);
        termsWebView.setWebChromeClient(webChromeClient);
        termsWebView.loadUrl(termsURL);

        // The task first fires ten seconds after scheduling and then every ten seconds. While the
        // page has not finished, it posts a reload to the UI thread, because WebView calls must
        // run there. Once onPageFinished has set the flag, it cancels and clears the timer. For
        // example, a page still loading at the 10-second tick is reloaded, and if that load
        // finishes before the 20-second tick, the timer stops at that tick.
        if (termsTimer != null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                      if (finishTermsWebViewLoad == false) {
                            activity.runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                        termsWebView.loadUrl(termsURL);
                                  }
                            });
                      } else {
                            if (termsTimer != null) {
                                  termsTimer.cancel();
                                  termsTimer = null;
                            }
                      }
                }
            };
            termsTimer.schedule(task, 10000, 10000);
        }

        personalWebView = (WebView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_webview"));
        if (personalWebView == null) {
            throw new Error("nm_tos_personal_webview is not found. nm_tos.xml is modified?");
        }

        personalWebView.getSettings().setJavaScriptEnabled(true);
        personalWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        personalWebView.getSettings().setSupportMultipleWindows(true);
        personalWebView.setTag(PERSONAL_WEBVIEW_TAG);
        personalWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        personalWebView.setWebViewClient(webViewClient);
        personalWebView.setWebChromeClient(webChromeClient);
        personalWebView.loadUrl(personalURL);

        // Same retry scheme as for the terms page, driven by finishPersonalWebViewLoad and
        // personalTimer.
        if (personalTimer != null) {
            TimerTask task = new TimerTask() {
                  @Override
                  public void run() {
                        if (finishPersonalWebViewLoad == false) {
                              activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                          personalWebView.loadUrl(personalURL);
                                    }
                              });
                        } else {
                              if (personalTimer != null) {
                                    personalTimer.cancel();
                                    personalTimer = null;
                              }
                        }
                  }
            };
            personalTimer.schedule(task, 10000, 10000);
        }
    }

    /**
     * A missing title view is only logged; otherwise the title comes from a string resource looked
     * up by name.
     */
    private void initTitleTextView() {
        titleTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_termsOfService_view_title is not found. nm_tos_view.xml is modified?");
            return;
        } else {
            int titleId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_title");
            String titleText = activity.getApplicationContext().getResources().getString(titleId);
            titleTextView.setText(titleText);
        }
    }

    /**
     * Each toggle flips its selected state and swaps the check image between nm_tos_agree_check
     * (off) and nm_tos_agree_check_pressed (on), then re-checks whether both documents are
     * accepted. checkAllAgree reads only the selected state, not the image.
     */
    private void initButtonLayout() {
        termsAgreeButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_button_layout"));
        personalAgreeButtonLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_button_layout"));

        termsAgreeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                net.zalvovan.Log.v(TAG, "termsAgreeButtonLayout click");
                if (termsAgreeButtonLayout.isSelected()) {
                    int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
                    termsAgreeCheckImageView.setBackgroundResource(resID);
                    termsAgreeButtonLayout.setSelected(false);
                } else {
                    int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
                    termsAgreeCheckImageView.setBackgroundResource(resID);
                    termsAgreeButtonLayout.setSelected(true);
                }

                checkAllAgree();
            }
        });

        personalAgreeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personalAgreeButtonLayout.isSelected()) {
                    int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check");
                    personalAgreecheckImageView.setBackgroundResource(resID);
                    personalAgreeButtonLayout.setSelected(false);
                } else {
                    int resID = Utils.getResourceId(activity, "drawable", "nm_tos_agree_check_pressed");
                    personalAgreecheckImageView.setBackgroundResource(resID);
                    personalAgreeButtonLayout.setSelected(true);
                }

                checkAllAgree();
            }
        });
    }

    /**
     * Both labels show the same accept string resource.
     */
    private void initButton() {
        termsAgreeCheckImageView = (ImageView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_imageview"));
        personalAgreecheckImageView = (ImageView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_imageview"));

        termsAgreeTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_terms_textview"));
        int acceptId = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_terms_of_service_accept");
        String acceptText = activity.getApplicationContext().getResources().getString(acceptId);
        termsAgreeTextView.setText(acceptText);

        personalAgreeTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_tos_personal_textview"));
        personalAgreeTextView.setText(acceptText);
    }

    /**
     * Shared by both WebViews; the view tag decides which progress bar and load flag each callback
     * touches.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (view.getTag().equals(TERMS_WEBVIEW_TAG)) {
                setTermsProgressBar(View.VISIBLE);
            } else {
                setPersonalProgressBar(View.VISIBLE);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(view.getTag().equals(TERMS_WEBVIEW_TAG)) {
                setTermsProgressBar(View.GONE);

                // Setting this flag lets the retry timer stop at its next tick instead of
                // reloading.
                finishTermsWebViewLoad = true;
            } else {
                setPersonalProgressBar(View.GONE);

                finishPersonalWebViewLoad = true;
            }

            super.onPageFinished(view, url);
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient() {};

    /**
     * Runs after every toggle click and only acts when both button layouts are selected, counting
     * the ones pre-selected for empty URLs. It then sets the public flags, saves that the dialog
     * was shown for the current player ID, and dismisses the dialog.
     */
    private void checkAllAgree() {
        if (termsAgreeButtonLayout.isSelected() && personalAgreeButtonLayout.isSelected()) {

            isSelectedTermsOfService = true;
            isSelectedPersonal = true;

            String playerID = SessionImpl.getInstance().getPlayerID();
            UiViewImpl.getInstance().saveShowedTermsOfServiceView(playerID);
            
            // Only for the KR country code, a toast with the app's label and today's date confirms
            // that push-notification consent was processed.
            if(Session.getInstance().getCountryCode().equals("KR") == true) {
            	int stringId = activity.getApplicationInfo().labelRes;
            	String appName = activity.getString(stringId);
            	Toast.makeText(activity, "[ "+ appName + " ] " + getCurrentTime() + " 푸시 알림 수신 동의가 처리되었습니다.", TERMS_OF_SERVICE_TOAST_TIME).show();
            }

            dismiss();
        }
    }

    /**
     * Formats the current local time as a four-digit year, then two-digit month and day, joined by
     * ". ".
     */
    private String getCurrentTime() {
        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);

        SimpleDateFormat curDateFormat = new SimpleDateFormat("yyyy. MM. dd");
        return curDateFormat.format(nowDate);
    }
}
