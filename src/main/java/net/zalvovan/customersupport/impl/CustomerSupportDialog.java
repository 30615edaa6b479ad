/*
 * Shows a web page inside a dialog, with back and close buttons, a title taken from the page, a
 * progress bar and an error layout. A WebViewClient keeps links on the starting URL's host inside
 * the view and sends market links and links to other hosts to the activity as ACTION_VIEW intents.
 * onReceivedError sets isError, and onPageFinished reads it to swap the WebView for the error
 * layout. File picks from the page go to FileUploader under request code 20140828, and results
 * only come back when the caller passes its activity result to onActivityResult here. dismiss
 * clears activity and url.
 */
package net.zalvovan.customersupport.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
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
import net.zalvovan.uiview.FileUploader;
import net.zalvovan.uiview.ZalvovanDialog;
import net.zalvovan.util.Utils;

class CustomerSupportDialog extends ZalvovanDialog {
	private final static String TAG = CustomerSupportDialog.class.getName();
	/**
	 * Checked with contains, so any URL that holds this prefix anywhere is sent out as an intent.
	 */
	private final String MARKET_LINK_URL = "market://details?id=";

	private Activity activity;
	private String url;

	/**
	 * Callback handed over by the page's file chooser; it is kept until onActivityResult gives it
	 * a Uri, then set to null so it is answered once.
	 */
	private ValueCallback<Uri> valueCallback;
	private ValueCallback<Uri[]> valueCallbackForLollipop;
	private FileUploader fileUploader;

	private WebView webView;
	private TextView titleTextView;

	/**
	 * Reset at every page start and every in-view navigation, and set by onReceivedError;
	 * onPageFinished reads it to choose between the error layout and the normal layout.
	 */
	private boolean isError = false;

	public CustomerSupportDialog(Activity activity, int theme, String url) {
		super(activity, theme);

		this.activity = activity;
		this.url = url;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport"));

		final ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_progressbar"));
		final View errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_error_layout"));

		webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_webview"));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setNeedInitialFocus(false);
		// Pages are always fetched fresh and no form input is stored.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(false);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);

		final Button backpressedButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_backpressed"));
		backpressedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					// 웹뷰 이전 페이지로 돌아가기
					webView.goBack();
				} else {
					// With no history the button hides itself; onPageFinished shows it again once
					// history exists.
					backpressedButton.setVisibility(View.GONE);
				}
			}
		});

		Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 다이얼로그 닫기(CancelListener 동작시키기)
				cancel();
				// cancel runs the cancel listener first, then the overridden dismiss clears
				// activity and url.
				dismiss();
			}
		});

		titleTextView = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_title"));

		final String supportHost = url == null ? null : Uri.parse(url).getHost();

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v(TAG, "onPageStarted : " + url);
				isError = false;
				progressBar.setVisibility(View.VISIBLE);

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v(TAG, "shouldOverrideUrlLoading : " + url);

				boolean result = false;

				isError = false;

				if (url.contains(MARKET_LINK_URL)
						|| (supportHost != null && !supportHost.equalsIgnoreCase(Uri.parse(url).getHost()))) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning true tells the WebView the navigation is handled, so the current
					// page stays.
					result = true;
				} else {
					progressBar.setVisibility(View.VISIBLE);
					// The base WebViewClient returns false here, so the WebView loads the link
					// itself while the progress bar shows.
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
				super.onPageFinished(view, url);
				Log.v(TAG, "onPageFinished : " + url);

				setTitle(view);

				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				// isError comes from onReceivedError during this load; the title is cleared so a
				// failed page shows no stale title.
				if (isError) {
					// 에러 레이아웃
					webView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
					titleTextView.setText("");
				} else {
					// 정상 레이아웃
					webView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}

				// The back button shows only while the WebView has history to return to.
				if (webView.canGoBack()) {
					backpressedButton.setVisibility(View.VISIBLE);
				} else {
					backpressedButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.v(TAG, "onReceivedError : " + url);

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

		WebChromeClient webChromeClient = new WebChromeClient() {
			// window.alert
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				Log.w(TAG, "onJsAlert : " + message);

				// When the activity is null (after dismiss) or finishing, the JsResult is
				// cancelled so the page script does not block. Returning true keeps the WebView's
				// default dialog from showing.
				if (activity == null) {
					Log.w("webview", "this activity is null");
					result.cancel();
				} else if (activity.isFinishing()) {
					Log.w("webview", "this activity is closed");
					result.cancel();
				} else {
					// Not cancelable, so pressing OK is the only way out and confirm is always
					// called.
					new AlertDialog.Builder(activity)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
							.setCancelable(false)
							.create()
							.show();
				}

				return true;
			}

			// window.confirm
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				Log.w(TAG, "onJsConfirm : " + message);

				if (activity == null) {
					Log.w("webview", "this activity is null");
					result.cancel();
				} else if (activity.isFinishing()) {
					Log.w("webview", "this activity is closed");
					result.cancel();
				} else {
					// OK answers the script's confirm with true through result.confirm, and Cancel
					// answers false through result.cancel.
					new AlertDialog.Builder(activity)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											result.confirm();
										}
									})
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											result.cancel();
										}
									})
							.setCancelable(false)
							.create()
							.show();
				}

				return true;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.e("Console Webview", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
				// Returning true marks the message as handled after logging it.
				return true;
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				Log.v(TAG, "onShowFileChooser");
				// fileUploader is assigned after setWebChromeClient but before loadUrl, so it
				// exists before any page can open a chooser.
				valueCallbackForLollipop = filePathCallback;
				fileUploader.openSelectImage();
				return true;
			}

			//For Android 2.3 이하 버전
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				Log.v(TAG, "openFileChooser For Android < 3.0");
				valueCallback = uploadMsg;
				fileUploader.openSelectImage();
			}

			//For Android 3.0+
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				Log.v(TAG, "openFileChooser For For Android 3.0+");
				valueCallback = uploadMsg;
				fileUploader.openSelectImage();
			}

			//For Android 4.1+
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Log.v(TAG, "openFileChooser For For Android 4.1+");
				valueCallback = uploadMsg;
				fileUploader.openSelectImage();
			}
		};
		webView.setWebChromeClient(webChromeClient);

		// This request code must match the one onActivityResult checks.
		fileUploader = new FileUploader(activity, webView, 20140828, supportHost);
		// Page scripts reach fileUploader as window.ZalvovanS.
		webView.addJavascriptInterface(fileUploader, "ZalvovanS");

		// URL 로딩
		webView.loadUrl(url);
	}

	@Override
	public void dismiss() {
		// Once activity is null, later JS alerts and confirms are cancelled rather than shown.
		activity = null;
		url = null;
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		// The back key walks web history first and closes the dialog only when there is no page to
		// go back to.
		if (webView != null && webView.canGoBack()) {
			// 웹뷰 이전 페이지로 돌아가기
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Dialog has no onActivityResult of its own, so this runs only when called from outside with
	 * the activity's result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 20140828) {
			// JavaScript upload path: used only when no chooser callback is waiting. A null intent
			// reports 131073 and "USER_CANCELED" back to the page script.
			if (fileUploader != null && valueCallback == null && valueCallbackForLollipop == null) {
				if (data == null) {
					Log.w(TAG, "data is null");
					fileUploader.callJSCallback(String.valueOf(131073), "USER_CANCELED");
					return;
				}
				Uri fileUri = data.getData();
				fileUploader.executeUpload(fileUri);
			}

			if (valueCallback != null) {
				// A null intent passes null to the callback and clears it, so the WebView can open
				// a chooser again; the return also skips the Lollipop branch.
				if (data == null) {
					valueCallback.onReceiveValue(null);
					valueCallback = null;

					Log.w(TAG, "data is null");
					return;
				}

				Uri results = null;
				// A non-OK result that still carries data passes null.
				if (data != null && resultCode == Activity.RESULT_OK) {
					results = data.getData();
				}

				valueCallback.onReceiveValue(results);
				valueCallback = null;
			}

			if (valueCallbackForLollipop != null) {
				if (data == null) {
					valueCallbackForLollipop.onReceiveValue(null);
					valueCallbackForLollipop = null;

					Log.w(TAG, "data is null");
					return;
				}

				Uri[] uris = null;

				// 이미지 선택 취소
				Uri data_uri = null;
				if (data != null && resultCode == Activity.RESULT_OK) {
					data_uri = data.getData();
				}

				// The array is built even when data_uri is null, so a cancel that still returns an
				// intent gives the callback an array holding one null, not a null array.
				uris = new Uri[]{data_uri};

				valueCallbackForLollipop.onReceiveValue(uris);
				valueCallbackForLollipop = null;
			}
		}
	}
}
