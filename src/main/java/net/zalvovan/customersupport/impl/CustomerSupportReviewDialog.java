/*
 * Shows a review page in a WebView dialog and closes itself when the page navigates to the result
 * address. Navigation to any URL containing url + "/result" sets isSendReview and dismisses.
 * Callers read that flag through getIsSendReview. Other pages load in place, with the progress
 * bar, error layout, title and back button updated from the WebViewClient callbacks, and
 * setIsLogging turns on URL logging.
 */
package net.zalvovan.customersupport.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.uiview.ZalvovanDialog;
import net.zalvovan.util.Utils;

class CustomerSupportReviewDialog extends ZalvovanDialog {
	private final static String TAG = CustomerSupportReviewDialog.class.getName();

	private Activity activity;
	private String url;

	private boolean isError = false;
	private String resultUrl;
	/**
	 * Read inside every page callback, so changing it takes effect at the next navigation.
	 */
	private boolean isLogging = false;
	/**
	 * Only ever set to true, and never reset, so it stays true for the rest of this instance's
	 * life.
	 */
	private boolean isSendReview = false;

	public CustomerSupportReviewDialog(Activity activity, int theme, String url) {
		super(activity, theme);

		this.activity = activity;
		this.url = url;

		resultUrl = url + "/result";
	}

	public void setIsLogging(boolean isLogging) {
		this.isLogging = isLogging;
	}

	public boolean getIsSendReview() {
		return isSendReview;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_review"));

		final ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_progressbar"));
		final View errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_error_layout"));

		final WebView webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_webview"));
		webView.getSettings().setJavaScriptEnabled(true); // Enable Javascript

		// Unlike the support dialog, this button never hides itself; only onPageFinished and
		// onReceivedError change its visibility.
		final Button backpressedButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_backpressed"));
		backpressedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					// 웹뷰 이전 페이지로 돌아가기
					webView.goBack();
				}
			}
		});

		Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 다이얼로그 닫기(CancelListener 동작시키기)
				cancel();
				dismiss();
			}
		});

		final TextView titleTextView = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_title"));

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isError = false;
				progressBar.setVisibility(View.VISIBLE);

				if (isLogging) {
					Log.i(TAG, "url " + url);
				}
				
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isLogging) {
					Log.i(TAG, "shouldOverrideUrlLoading url " + url);
				}

				isError = false;

				// Stays true for the result URL, so the WebView does not load it and the dialog
				// closes instead.
				boolean result = true;

				// Substring match, so query strings or deeper paths after the result address also
				// count.
				if (url.contains(resultUrl)) {
					isSendReview = true;
					// Runs the override below, which clears activity and url.
					dismiss(); // 창종료
				} else {
					progressBar.setVisibility(View.VISIBLE);
					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}

			private void setTitle(WebView webView) {
				if (webView == null) {
					Log.e(TAG, "webView is null");
					return;
				}

				if (titleTextView == null) {
					Log.e(TAG, "titleTextView is null");
					return;
				}

				String title = webView.getTitle();
				titleTextView.setText(title);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setTitle(view);

				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				// On error the back button keeps the visibility onReceivedError gave it; only a
				// normal load updates it here.
				if (isError) {
					// 에러 레이아웃
					webView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					titleTextView.setText("");
				} else {
					// 정상 레이아웃
					if (webView.canGoBack()) {
						backpressedButton.setVisibility(View.VISIBLE);
					} else {
						backpressedButton.setVisibility(View.GONE);
					}

					webView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				isError = true;

				if (webView.canGoBack()) {
					backpressedButton.setVisibility(View.VISIBLE);
				} else {
					backpressedButton.setVisibility(View.GONE);
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		};

		webView.setWebViewClient(webViewClient);

		// A plain WebChromeClient, so this dialog adds no JavaScript dialog or file-chooser
		// handling of its own.
		WebChromeClient webChromeClient = new WebChromeClient();
		webView.setWebChromeClient(webChromeClient);

		webView.loadUrl(url);
	}

	/**
	 * Drops the activity and url references; resultUrl and isSendReview are kept, so
	 * getIsSendReview still answers after closing.
	 */
	@Override
	public void dismiss() {
		activity = null;
		url = null;
		super.dismiss();
	}
}
