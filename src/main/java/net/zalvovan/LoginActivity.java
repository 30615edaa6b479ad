/*
 * Shows a web login page in a WebView and turns a completed login into stored session data.
 * onCreate builds the login address from the session's loginUrl and loads it. When a page whose
 * address contains loginUrl plus "/catchLogin" starts loading, the cookies for that address are
 * parsed and stored, the result is set to RESULT_OK and the activity finishes. Page errors swap
 * the WebView for an error view, and a layout listener toggles fullscreen as the soft keyboard
 * appears and goes.
 */
package net.zalvovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

public class LoginActivity extends Activity {
	private final String TAG = LoginActivity.class.getName();

	private TextView title;
	private View progress;
	private WebView webView;
	private View errorView;
	/**
	 * Set by onReceivedError and cleared at each page start; onPageFinished reads it to choose
	 * between the WebView and the error view.
	 */
	private boolean isError = false;
	private String loginUrl;
	private final String completeUrl = "/catchLogin";
	
	/**
	 * Reads the cookies the WebView holds for url and stores the channel ID, channel token and
	 * persistent token it finds; with no cookies nothing is stored.
	 */
	private void getChannelInfo(String url) {
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		String cookie = cm.getCookie(url);

		android.util.Log.v(TAG, "cookies : " + (cookie != null ? "present" : "null"));
		if (cookie != null) {
			// Splitting on ";" leaves a leading space on later names, which is why names are
			// matched with contains rather than equals.
			String[] mcookies = cookie.split(";");
			for (String temp : mcookies) {
				// A limit of 2 keeps any "=" inside a value; a piece without "=" gives one element
				// and is skipped.
				String[] mValue = temp.split("=", 2);
				if (mValue.length > 1) {
					if (mValue[0].contains("UserNumber")) {
						String channelID = mValue[1];
						android.util.Log.v(TAG, "channelID : " + channelID);
						SessionDataManager.setChannelID(getApplicationContext(), Channel.EveryZalvovan, channelID);
					} else if (mValue[0].contains("PublicToken")) {
						String channelToken = mValue[1];
						android.util.Log.v(TAG, "channelToken received");
						SessionDataManager.setChannelToken(getApplicationContext(), Channel.EveryZalvovan, channelToken);
					} else if (mValue[0].contains("PersistentToken")) {
						String PersistentToken = mValue[1];
						android.util.Log.v(TAG, "PersistentToken received");
						SessionDataManager.setPersistentToken(getApplicationContext(), PersistentToken);
					}
				}
			}

		}
	}

	 

	/**
	 * Inflates the layout, finds views by resource name through Utils, configures the WebView and
	 * its clients, and wires the header buttons. onCreate calls it before loadUrl, so every view
	 * field is set by the time the callbacks run.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setUi() {
		
		int layoutID = Utils.getLayoutId(getApplicationContext(), "nm_login_activity");
		setContentView(layoutID);
		int sign_activity_error = Utils.getViewId(getApplicationContext(), "nm_sign_activity_error");
		errorView = (View) findViewById(sign_activity_error);
		
		int progressID = Utils.getViewId(getApplicationContext(), "nm_sign_activity_progress_bar");
		progress = (View) findViewById(progressID);

		int webID = Utils.getViewId(getApplicationContext(), "nm_sign_activity_webview");
		webView = (WebView) findViewById(webID);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setNeedInitialFocus(false);
		// No cache and no saved form data, so the login page is fetched fresh and typed values are
		// not kept.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(false);

		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				android.util.Log.v(TAG, "onPageStarted " + url);
				
				// Clearing the flag here means a reload after an error shows the page again,
				// unless a new error arrives.
				isError = false;
				
				if (url.contains(getUrlWithoutProtocol(loginUrl + completeUrl))) {
					getChannelInfo(url);
					setResult(Activity.RESULT_OK);
					finish();
				}

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				android.util.Log.v(TAG, "onPageFinished " + url);
				String titleStr = view.getTitle();
				// title is assigned at the end of setUi, which runs before any page is loaded, so
				// it is already set here.
				title.setText(titleStr);

				if (isError) {
					webView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
				} else {
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				android.util.Log.v(TAG, "shouldOverrideUrlLoading " + url);
				
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				android.util.Log.v(TAG, "onReceivedError " + failingUrl);
				isError = true;

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				android.util.Log.v(TAG, "onJsAlert " + message);
				
				// Returning true below tells the WebView that the app handles the alert, so result
				// must be confirmed or cancelled. When the activity is finishing, no dialog can be
				// shown, so the alert is cancelled at once.
				if (isFinishing()) {
					android.util.Log.w(TAG, "onJsAlert. activity is finishing");
					result.cancel();
				} else {
					// The cancel listener covers dismissal by the back key, so the page's script
					// is not left waiting.
					new AlertDialog.Builder(LoginActivity.this).setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									result.cancel();
								}
							}).create().show();
				}
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				android.util.Log.v(TAG, "onJsConfirm " + message);
				
				if (isFinishing()) {
					android.util.Log.w(TAG, "onJsConfirm. activity is finishing");
					result.cancel();
				} else {
					// OK confirms, while the negative button and dismissal both cancel, so the
					// page's confirm() sees true only for OK.
					new AlertDialog.Builder(LoginActivity.this).setMessage(message)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									result.cancel();
								}
							}).create().show();
				}

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (100 <= newProgress)
					progress.setVisibility(View.GONE);
				else
					progress.setVisibility(View.VISIBLE);

				super.onProgressChanged(view, newProgress);
			}
		});

		int titleID = Utils.getViewId(getApplicationContext(), "nm_base_header_title");
		title = (TextView) findViewById(titleID);

		int backpressID = Utils.getViewId(getApplicationContext(), "nm_base_header_backpress_button");
		Button backPressBtn = (Button) findViewById(backpressID);
		backPressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					LoginActivity.this.finish();
				}
			}
		});

		int refeshID = Utils.getViewId(getApplicationContext(), "nm_base_header_refresh_button");
		Button refresh = (Button) findViewById(refeshID);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}

	/**
	 * Called when the keyboard is up: leaves fullscreen and uses adjustResize so the window
	 * shrinks to the area above the keyboard.
	 */
	private void keyboradOn() {
		Window window = getWindow();
		if (window == null) {
			android.util.Log.e(TAG, "window is null");
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/**
	 * Called when the keyboard is down: clears and then sets FLAG_FULLSCREEN to return to
	 * fullscreen.
	 */
	private void keyboardOff() {
		Window window = getWindow();
		if (window == null) {
			android.util.Log.e(TAG, "window is null");
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Runs only when Configuration.IS_CLEAR_FULLSCREEN is true; otherwise the window is left as it
	 * is. It enters fullscreen and registers a layout listener that switches between keyboradOn
	 * and keyboardOff as the visible area changes.
	 */
	private void calculateSize() {
		if (!Configuration.IS_CLEAR_FULLSCREEN) {
			android.util.Log.e(TAG, "Configuration.IS_CLEAR_FULLSCREEN is changed : " + false);
			return;
		}

		final Window window = getWindow();
		if (window == null) {
			android.util.Log.e(TAG, "window is null");
			return;
		}

		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final View decordView = window.getDecorView();
		if (decordView == null) {
			android.util.Log.e(TAG, "decordView is null");
			return;
		}

		ViewTreeObserver viewTreeObserver = decordView.getViewTreeObserver();
		if (viewTreeObserver == null) {
			android.util.Log.e(TAG, "decordView is null");
			return;
		}

		ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decordView.getWindowVisibleDisplayFrame(rect);
				int screenHeight = decordView.getRootView().getHeight();
				int keypadHeight = screenHeight - rect.bottom;

				// More than 15 percent of the root height hidden counts as a keyboard. With a
				// 2000-pixel root, a visible bottom at 1200 gives 800 > 300 and calls keyboradOn,
				// while a bottom at 1950 gives 50 and calls keyboardOff.
				if (keypadHeight > screenHeight * 0.15) {
					keyboradOn();
				} else {
					keyboardOff();
				}
			}
		};

		// addOnGlobalLayoutListener throws IllegalStateException when the observer is no longer
		// alive; the error is printed and no listener is added.
		try {
			viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		calculateSize();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, which setUi calls, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		calculateSize();
		setUi();

		SessionImpl session = SessionImpl.getInstance();

		loginUrl = session.getUrl("loginUrl");
		
		CookieManager cm = CookieManager.getInstance();
		android.util.Log.v(TAG, "cookie : " + (cm.getCookie(loginUrl) != null ? "present" : "null"));
		
		// The address takes the form loginUrl + "/login?locale=" followed by the locale, game
		// code, tracking ID, device key and Android ID as query values.
		StringBuffer tempStr = new StringBuffer();
		tempStr.append(loginUrl);
		tempStr.append("/login?locale=");
		tempStr.append(Locale.getDefault().toString());
		tempStr.append("&gameCode=");
		tempStr.append(Configuration.getGameCode());
		tempStr.append("&trackingId=");
		tempStr.append(session.getTrackingID());
		tempStr.append("&encryptedDeviceKey=");
		tempStr.append(session.getDeviceKey());
		tempStr.append("&nmDeviceKey=");
		tempStr.append(Utils.getAndroidID(getApplicationContext()));

		webView.loadUrl(tempStr.toString());
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	private String getUrlWithoutProtocol(final String url) {
		if (url == null)
			return null;
		String ret = url;
		int startIndex = url.indexOf(':');
		if (-1 == startIndex)
			return ret;

		ret = url.substring(startIndex);
		return ret;
	}
}
