/*
 * Shows a dialog hosting a WebView that loads a given page and routes each link by what its URL
 * contains. onCreate sets the layout, looks up its views by resource name and starts loading
 * freeChargeUrl. The WebViewClient then decides, for each navigation, whether to load it in place,
 * open a game through DialogUtility, report a reward to the listener and ZalvovanLog, or hand the
 * URL to another app. The isError flag is cleared in onPageStarted, set in onReceivedError and
 * read in onPageFinished to swap the WebView for the error view. The back key and the back button
 * step through WebView history before the dialog closes.
 */
package net.zalvovan.uiview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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

import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

class FreeChargeDialog extends ZalvovanDialog{
	/**
	 * Matched anywhere in a URL. When it matches, the text after ACTION_STRING is loaded as the
	 * next page.
	 */
	private final String REWARD_STRING = "http://receiverewardok";
	private final String ACTION_STRING = "action=";
	/**
	 * This is only a substring test, so a URL with this text in its host, path or query stays
	 * inside the WebView unless it also contains REWARD_STRING.
	 */
	private final String ZALVOVAN_URL = "zalvovan.net";	
	
	public static final String KEY_PACKAGENAME = "packageName";
	/**
	 * Prefix of in-page links that open a game. The text between it and the first '?' is the game
	 * code.
	 */
	public static final String RUN_URL = "run://";
	public static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

	private final String TAG = "FreeChargeDialog";
	/**
	 * Set by onReceivedError and cleared by onPageStarted, so it reflects only errors since the
	 * latest page start.
	 */
	private boolean isError = false;
	
	private String freeChargeUrl;
	private String gameInfoUrl;
	
	private Activity activity;
	private UiView.ShowViewListener showViewListener;
	
	private ProgressBar progressBar;
	private Button backpressedButton;
	private Button closeButton;
	private TextView titleTextView;
	
	private View errorView;
	private WebView webView;
	
	/**
	 * Only stores its arguments, because the views do not exist until onCreate runs.
	 */
	public FreeChargeDialog(Activity activity, int theme, String url, String gameInfoUrl, UiView.ShowViewListener showViewListener) {
		super(activity, theme);
		
		this.freeChargeUrl = url;
		this.gameInfoUrl = gameInfoUrl;
		this.activity = activity;
		this.showViewListener = showViewListener;
		
		Log.d(TAG, "FreeChargeDialog params\nurl : "+url+"\ngameInfoUrl : "+gameInfoUrl+"\nactivity : "+activity+"\nshowViewListener : "+this.showViewListener);
	}
	private void initBackPressedButton(){
		// View ids are resolved by name at runtime, so an id renamed in the layout comes back
		// null. Views the dialog cannot work without throw an Error instead of continuing.
		backpressedButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_freecharge_view_backpressed"));
		if(backpressedButton == null){
			throw new Error("nm_freecharge_view_backpressed is not found. nm_freecharge_view.xml is modified?");
		}
		
		backpressedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : backpressedButton");
				// Only moves back. Whether this button is visible at all is decided in
				// onPageFinished.
				if(webView != null && webView.canGoBack()){
					webView.goBack();
				}
			}
		});
	}
	private void initCloseButton(){
		closeButton = (Button)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_freecharge_view_close"));
		if(closeButton == null){
			throw new Error("nm_freecharge_view_close is not found. nm_freecharge_view.xml is modified?");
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
	 * Tolerates null because the progress bar is optional in the layout. In that case page
	 * callbacks only log.
	 */
	private void setProgressBar(int visibility){
		if(progressBar == null){
			Log.w(TAG, "progressBar is null");
			return;
		}
		progressBar.setVisibility(visibility);		
	}
	private void initProgressBar(){
		// Optional view: if it is missing, this is only logged and setProgressBar does nothing.
		progressBar = (ProgressBar)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_freecharge_view_progressbar"));
		if(progressBar == null){
			Log.w(TAG, "nm_freecharge_view_progressbar is not found. nm_freecharge_view.xml is modified?");
		}
	}
	
	private void initTitleTextView(){
		titleTextView = (TextView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_freecharge_view_title"));
		if(titleTextView == null){
			Log.w(TAG, "nm_freecharge_view_title is not found. nm_freecharge_view.xml is modified?");
		}
	}
	
	private void initErrorView(){
		errorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_freecharge_view_error_layout"));
		if(errorView == null){
			Log.w(TAG, "nm_freecharge_view_error_layout is not found. nm_freecharge_view.xml is modified?");
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		webView = (WebView)findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_freecharge_view_webview"));
		if(webView == null){
			throw new Error("nm_freecharge_view_backpressed is not found. nm_freecharge_view.xml is modified?");
		}
		
		// JavaScript is needed for the page's alert and confirm calls, which webChromeClient turns
		// into native dialogs.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		// Multiple Window 지원. javascript에서 window.open 사용 가능
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Both clients are attached before loadUrl, so the first navigation already goes through
		// their routing and progress handling.
		webView.setWebViewClient(webViewClient); 
		webView.setWebChromeClient(webChromeClient);
		webView.loadUrl(freeChargeUrl);
	}
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
		// The layout has to be set before any init method runs, since each one looks up its view
		// inside it.
		setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_freecharge_view"));
		
		// The cookie is read only to be logged.
		String cookie = CookieManager.getInstance().getCookie(freeChargeUrl);
		Log.d(TAG, "cookie : "+cookie);
		
		// initWebView runs last because it starts loading, and its callbacks use the progress bar,
		// buttons, title and error view set up before it.
		initProgressBar();
		initBackPressedButton();
		initCloseButton();
		initTitleTextView();
		initErrorView();
		initWebView();
	}
	
	/**
	 * Routes navigations and keeps the progress bar, title, back button and error view in step
	 * with the page state.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "onPageStarted : "+url);
			isError = false;
			setProgressBar(View.VISIBLE);
			// On releases before Honeycomb the reward URL is also caught here at page start, with
			// the same reporting and redirect as in shouldOverrideUrlLoading. The return then
			// skips super.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if(url.contains(REWARD_STRING)) {
					Log.d(TAG, "showViewListener. onRewarded");
					if(showViewListener != null) {
						Log.d(TAG, "showViewListener. onRewarded");
						showViewListener.onRewarded();
					}
					ZalvovanLog.rewardFreeCharge();
					
					int index = url.indexOf(ACTION_STRING);
					if(index > -1){
						String outUrl = url.substring(index+ACTION_STRING.length());
						Log.d("shouldOverrideUrlLoading - substring", outUrl);
						WebView backView = view;
						backView.loadUrl(outUrl);
						return;
					}
				}
			}
			
			super.onPageStarted(view, url, favicon);
		}
		
		// Shows the page's own title, and is skipped quietly when the view or the optional title
		// text is absent.
		private void setTitle(WebView view){
			if(view == null){
				Log.w(TAG, "webView is null");
				return;
			}
			
			if(titleTextView == null){
				Log.w(TAG, "titleTextView is null");
				return;
			}
			
			String title = view.getTitle();
			titleTextView.setText(title);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v(TAG, "shouldOverrideUrlLoading : "+url);
			
			if(url.contains(ZALVOVAN_URL) && !url.contains(REWARD_STRING)) {     // 넷마블 홈페이지 이면 view.
				return super.shouldOverrideUrlLoading(view, url);
			} else if(url.contains(RUN_URL)) {            // run : 이면 내부 함수 호출.
				Log.d(TAG, "RUN WINDOW");
				
				String[] split = url.split("\\?");
				String gameCode = split[0].substring(RUN_URL.length());
				Uri uri = Uri.parse(url);
				String packageName = null;
				try {
					packageName = uri.getQueryParameter(KEY_PACKAGENAME);
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
				
				Log.v(TAG, "gameCode : "+gameCode);
				Log.v(TAG, "packageName : "+packageName);
				
				// Without a package name, the game is looked up by its code through gameInfoUrl.
				// Otherwise the package name is used directly.
				if (TextUtils.isEmpty(packageName)) {
					DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
				} else {
					DialogUtility.showRunOrInstallGame(activity, packageName, 0);
				}

				ZalvovanLog.clickShoutCut(gameCode);
				
				// Returning true keeps the WebView on the current page.
				return true;
			} else if(url.contains(REWARD_STRING)) { 
				Log.d(TAG, "showViewListener. onRewarded");
				if(showViewListener != null) {
					showViewListener.onRewarded();
				}
				ZalvovanLog.rewardFreeCharge();
				
				int index = url.indexOf(ACTION_STRING);
				if(index > -1){
					String outUrl = url.substring(index+ACTION_STRING.length());
					Log.d("shouldOverrideUrlLoading - substring", outUrl);
					WebView backView = view;
					backView.loadUrl(outUrl);
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
				
				return true;
			} else {
				// Any other URL, including http links off the site, goes to whatever app handles
				// ACTION_VIEW. If there is none, it is only logged and the dialog stays on its
				// page.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));

				try {
					activity.startActivity((intent));
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "no activity for : "+url);
				}
				return true;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "onPageFinished : "+url);
			setTitle(view);
			setProgressBar(View.GONE);
			
			// An error during this load hides the WebView and title and shows the error layout.
			// The next page start clears the flag.
			if(isError){
				webView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				titleTextView.setVisibility(View.GONE);
			} else {
				// The back button is hidden on any URL that contains the start URL. Elsewhere it
				// follows WebView history.
				if(url.contains(freeChargeUrl)){
					backpressedButton.setVisibility(View.GONE);
				} else {
					if(webView.canGoBack()){
						backpressedButton.setVisibility(View.VISIBLE);
					} else {
						backpressedButton.setVisibility(View.GONE);
					}
				}
				
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
			}
			
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			Log.w(TAG, "onReceivedError : "+freeChargeUrl);
			// Only sets the flag. onPageFinished reads it to show the error view.
			isError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	/**
	 * Replaces the WebView's JavaScript dialogs with AlertDialogs on the host activity, settling
	 * each JsResult through confirm or cancel.
	 */
	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {

			// No dialog can be shown without a live activity, so the result is cancelled at once
			// and the script continues as if the dialog were dismissed.
			if(activity == null) {
				Log.w(TAG, "onJsAlert. activity is null");
				result.cancel();
			} else if(activity.isFinishing()) {
				Log.w(TAG, "onJsAlert. activity is finishing");
				result.cancel();
			} else {
				new AlertDialog.Builder(activity).setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create().show();
			}
			
			// True tells the WebView the result is handled here, so it shows no dialog of its own.
			// The page's script waits until confirm or cancel is called.
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			
			// Same guards as onJsAlert. Here OK confirms, while both the Cancel button and
			// dismissing cancel, so the script sees true only on OK.
			if(activity == null) {
				Log.w(TAG, "onJsConfirm. activity is null");
				result.cancel();
			} else if(activity.isFinishing()) {
				Log.w(TAG, "onJsConfirm. activity is finishing");
				result.cancel();
			} else {
				new AlertDialog.Builder(activity).setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
	
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create().show();
			}
			
			return true;
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back first walks WebView history. Only from the first page does it fall through to the
		// Dialog default, which closes the dialog.
		if (webView != null) {
			if(webView.canGoBack()){
				webView.goBack();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

}
