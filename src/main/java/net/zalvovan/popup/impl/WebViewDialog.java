package net.zalvovan.popup.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.UiView;
import net.zalvovan.analytics.ReferralReceiver;
import net.zalvovan.attribution.AttributionNetwork;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.uiview.ZalvovanDialog;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends ZalvovanDialog {

	private static final String TAG = WebViewDialog.class.getName();

	private Activity activity;
	private Context context;
	private LinearLayout loadingLayout;
	private LinearLayout imageViewLayout;

	/**
	 * One slot per showUrls index. A slot holds a WebView only for non-image entries that have no
	 * cached file; every other slot stays null, so each use checks for null first.
	 */
	private View[] views;

	private ScrollView imageViewScrollView;
	private WebView linkWebView;
	private Button closeWebViewButton;

	private CheckBox checkBox;
	private TextView doNotShowTodayTextView;
	private FrameLayout webViewFrameLayout;
	private View errorView;
	private View mainView;
	private int theme;

	private int webViewLocation = 0;
	/**
	 * Number of entries already closed. The entry on screen is showUrls.get(size - 1 -
	 * currentrlOrder), so with three entries the order 0, 1, 2 shows index 2, 1, 0.
	 */
	private int currentrlOrder = 0;
	private ArrayList<JSONObject> showUrls = new ArrayList<JSONObject>();
	private JSONObject currentUrl = new JSONObject();

	/**
	 * Bitmaps decoded for the image entry on screen, recycled by clearImageViewData when the entry
	 * is closed.
	 */
	private ArrayList<Bitmap> currentBitmap = new ArrayList<Bitmap>();
	/**
	 * URLs whose load reported an error. moveWebViewFirst reloads an entry's page when its fileUrl
	 * is in this list.
	 */
	private List<String> errorUrls = new ArrayList<String>();

	/**
	 * Set to 5% of the display only when not full screen. widthMargin is also subtracted twice
	 * when image widths are computed.
	 */
	private int widthMargin = 0;
	private int heightMargin = 0;
	private int displayWidth = 0;
	private int displayHeight = 0;
	private boolean isFullScreen = false;
	private boolean isError = false;
	/**
	 * Set once the last entry has closed, so later close() calls only return true and do not log
	 * or notify a second time.
	 */
	private boolean closeCallbackFlag = false;
	/**
	 * Written by checkHeapSize and read by getImageViewData as inSampleSize, so checkHeapSize must
	 * run just before each decode.
	 */
	private int bitmapSamplingValue = 1;
	private String gameUrl;
	private String playerID;
	/**
	 * Matches the first "https" or, failing that, "http" anywhere in the string. The greedy
	 * optional "s" prefers "https".
	 */
	private Pattern protocolPattern = Pattern.compile("https{0,1}");
	private UiView.ShowViewListener showViewListener;

	/**
	 * Keeps only the passed entries that match webViewLocation and were not hidden today, then
	 * sorts them by descending priority. Image entries (webViewTypeCd "0") whose local images are
	 * missing, or whose image sizes fail the heap estimate, are dropped.
	 */
	public WebViewDialog(Activity activity, int webViewLocation, boolean isFullScreen, int theme,
			ArrayList<JSONObject> showUrls, String gameUrl, String playerID, UiView.ShowViewListener showViewListener) {
		super(activity, theme);
		this.activity = activity;
		context = activity.getApplicationContext();
		this.showViewListener = showViewListener;
		this.gameUrl = gameUrl;
		this.isFullScreen = isFullScreen;
		this.webViewLocation = webViewLocation;
		this.showUrls.clear();
		this.playerID = playerID;
		for (JSONObject jsonObject : showUrls) {
			String fileUrl = jsonObject.optString("fileUrl");
			// The stored value for this fileUrl is the yyyyMMdd date saved by
			// processDoNotShowToday. When it equals today's date the entry is skipped until the
			// date changes.
			String date = DataManager.loadTransactions(context, fileUrl);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Date date2 = new Date();
			String systemTime = sdf.format(date2);
			if (!date.equals(systemTime)) {
				int webViewLoc = jsonObject.optInt("webViewLoc", 0);
				// Location 이 같을 때만 addURl
				if (webViewLocation == webViewLoc) {
					boolean isAdd = true;
					
					// Only entries with a cached file are checked. A non-image entry is always
					// added, and an image entry whose referenced images are not all stored locally
					// has its HTML file and its "temp" file deleted so they are fetched again.
					String fileData = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(jsonObject));
					if(!TextUtils.isEmpty(fileData)) {
						String fileType = jsonObject.optString("webViewTypeCd");
						if (fileType.equals("0")) {
							isAdd = checkImageViewData(fileData);
						}
						if (!isAdd) {
							new File(context.getFilesDir(), getFileNameFromUrl(jsonObject)).delete();
							new File(context.getFilesDir(), getTempFileNameFromUrl(jsonObject)).delete();
						}
					}

					if (isAdd) {
						this.showUrls.add(jsonObject);
					}
				}
			}
		}

		// With priorities 0, 5 and 2 the list becomes 5, 2, 0. Index 2, which holds priority 0, is
		// shown first because onCreate starts from the end of the list.
		Collections.sort(this.showUrls, new priorityCompare());

		// From here on showUrls is the constructor parameter, since it shadows the field. The size
		// test and the loop below walk every passed entry, and removal acts only on the field.
		if (showUrls.size() == 0) {
			return;
		}

		List<JSONObject> toRemoveObject = new ArrayList<JSONObject>();
		for (int i = 0; i < showUrls.size(); i++) {
			String fileType = showUrls.get(i).optString("webViewTypeCd");
			if (fileType.equals("0")) {
				String fileData = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(showUrls.get(i)));
				// getFirstHeapSizeCheckResult returns false for empty file data, so an image entry
				// with no cached file is removed here along with one whose images would not fit
				// the heap.
				if (!getFirstHeapSizeCheckResult(fileData)) {
					toRemoveObject.add(showUrls.get(i));
				}
			}
		}
		for (int i = 0; i < toRemoveObject.size(); i++) {
			this.showUrls.remove(toRemoveObject.get(i));
		}
	}

	@SuppressLint("InlinedApi")
	private void setSubScreenWindowParams() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		window.setAttributes(layoutParams);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}	
	
	/**
	 * When the current entry carries a nonzero adKey, referral data is added to the URL. The URL
	 * is then opened with an ACTION_VIEW intent, and any failure, including a missing handler, is
	 * only printed.
	 */
	private void startActivityFromUrl(String requestUrl) {
		try {
			int adKey = getAdKey();
			if (adKey != 0) {
				requestUrl = ReferralReceiver.makeReferralUrl(requestUrl, adKey);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
			activity.startActivity(intent);
		} catch (Exception e) {
			// pass ActivityNotFoundException
			e.printStackTrace();
		}
	}

	/**
	 * An entry counts as cross-promotion only when its priority is exactly 0. A missing priority
	 * reads as -1.
	 */
	private boolean isCrossPromotionView() {
		boolean isCrossPromotion = false;
		if (currentUrl != null) {
			int priority = currentUrl.optInt("priority", -1);
			if (priority == 0) {
				isCrossPromotion = true;
			}
		}
		return isCrossPromotion;
	}

	private int getAdKey() {
		int adKey = 0;
		Log.v(TAG, "getAdKey.");
		if (currentUrl == null) {
			Log.v(TAG, "getAdKey. currentUrl is null.");
		} else {
			adKey = currentUrl.optInt("adKey", 0);
			Log.v(TAG, "adKey : " + adKey);
		}
		return adKey;
	}

	/**
	 * Returns null when there is no current entry or it has no targetGameCode.
	 * sendAttributionOpenLog treats that as a non-cross-promotion entry.
	 */
	private String getTargetGameCode() {
		String targetGameCode = null;
		Log.v(TAG, "getTargetGameCode.");
		if (currentUrl == null) {
			Log.v(TAG, "getTargetGameCode. currentUrl is null.");
		} else {
			targetGameCode = currentUrl.optString("targetGameCode", null);
			Log.v(TAG, "targetGameCode : " + targetGameCode);
		}
		return targetGameCode;
	}

	/**
	 * The attribution data is read inside the pool task, so getAdKey and getTargetGameCode use
	 * whatever currentUrl holds when the task runs, not when the click happened. The response is
	 * only logged.
	 */
	private void sendAppClick() {
		final SessionImpl sessionImpl = SessionImpl.getInstance();
		ThreadPoolExecutor threadPool = SessionImpl.getInstance().getThreadPool();
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				AttributionNetwork.AttributionData attructionData = new AttributionNetwork.AttributionData();
				attructionData.adKey = getAdKey();
				attructionData.deviceKey = Utils.getAndroidID(context);
				attructionData.gameCode = getTargetGameCode();
				attructionData.platformAdId = Utils.getAdvertisingId(context);
				attructionData.channelUserId = sessionImpl.getPlayerID();

				HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
					@Override
					public void onReceive(Result result, String response) {
						Log.d(TAG, "appClick onReceived result : " + result + ", response : " + response);
					}
				};

				String attributionUrl = sessionImpl.getUrl("attributionUrl");
				AttributionNetwork.appClick(context, attributionUrl, attructionData, httpAsyncTaskListener);
			}
		});
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentUrl = showUrls.get(showUrls.size() - 1);

		// Acceleration is set before setSubScreenWindowParams, which overwrites the flags and sets
		// it again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		if (isFullScreen == false) {
			setSubScreenWindowParams();
		}

		setContentView(Utils.getResourceId(activity, "layout", "nm_promotion_view"));

		mainView = findViewById(Utils.getResourceId(activity, "id", "nm_promotion_layout"));
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mainView.getLayoutParams();

		// Get Screen Size
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Example: a 1080x1920 display in windowed mode gives margins of 54 and 96 pixels on each
		// side of the promotion layout.
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();

		if (isFullScreen == false) {
			widthMargin = (int) (displayWidth * 0.05);
			heightMargin = (int) (displayHeight * 0.05);
			param.setMargins(widthMargin, heightMargin, widthMargin, heightMargin);
		}

		mainView.setLayoutParams(param);

		imageViewLayout = (LinearLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_imageview_layout"));
		imageViewScrollView = (ScrollView) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_scrollview"));
		loadingLayout = (LinearLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_loading"));
		checkBox = (CheckBox) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_checkbox"));
		doNotShowTodayTextView = (TextView) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_textview"));
		int deviceOrientation = activity.getResources().getConfiguration().orientation;
		// In full screen portrait the "do not show today" label is forced to 15sp.
		if (isFullScreen && Configuration.ORIENTATION_PORTRAIT == deviceOrientation) {
			doNotShowTodayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}

		closeWebViewButton = (Button) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_closebutton"));
		closeWebViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// A missing todayEnableFlag defaults to "Y". Only "N" hides the checkbox and its label for
		// the first entry.
		String todayEnableFlag = currentUrl.optString("todayEnableFlag", "Y");
		if (todayEnableFlag.equals("N")) {
			checkBox.setVisibility(View.INVISIBLE);
			doNotShowTodayTextView.setVisibility(View.INVISIBLE);
		}

		errorView = (View) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_error_layout"));

		WebViewClient webViewClient = new WebViewClient() {

			@SuppressLint("DefaultLocale")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.v(TAG, "shouldOverrideUrlLoading " + url);
				isError = false;
				boolean isCrossPromotion = isCrossPromotionView();
				if (isCrossPromotion) {
					sendAppClick();
				}

				// reverse order를 가져옵니다.
				int invertOrder = showUrls.size() - 1 - currentrlOrder;
				// The reward callback fires before any reload. With "...?action=NEXT" the view
				// then loads "NEXT". Without action= nothing is loaded, but the URL is still
				// consumed.
				if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
					if (showViewListener != null) {
						showViewListener.onRewarded();
					}
					// ?action= 이후의 스트림을 가져옵니다.
					int subStart = url.indexOf("action=");
					if (subStart > -1) {
						String action = url.substring(subStart + "action=".length());
						Log.v(TAG, "reload url : " + action);
						view.loadUrl(action);
					}
					return true;
				} else if (url.toLowerCase().contains("http://[run]".toLowerCase())) {
					Log.d(TAG, "RUN WINDOW");
					sendClickLog();
					String gameCode = url.substring(("http://[run]").length());
					// The run-or-install prompt gets a callback that steps the dialog to its next
					// entry or closes it.
					DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, getAdKey(), new Runnable() {

						@Override
						public void run() {
							WebViewDialog.this.close();
						}
					});
					return true;
					// 외부 새창으로 빠질때
				} else if (url.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
					Log.d(TAG, "NEW WINDOW");
					sendClickLog();
					String requestUrl = url.substring(("http://[blankLink]").length());
					requestUrl = checkValidProtocol(requestUrl);
					startActivityFromUrl(requestUrl);
					return true;
					// 웹뷰 새창으로 유저아이디 히든값 넘길때
				} else if (url.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
					Log.d(TAG, "USERID WINDOW");
					sendClickLog();
					String requestUrl = url.substring(("http://[userIdLink]").length());
					requestUrl = checkValidProtocol(requestUrl);
					// The player ID is added as a query parameter. "page?x=1" becomes
					// "page?x=1&userId=P" and "page" becomes "page?userId=P". The result loads in
					// the current entry's WebView, if that entry has one.
					if (requestUrl.contains("?")) {
						requestUrl += "&userId=" + playerID;
						if (views[invertOrder] != null) {
							((WebView) views[invertOrder]).loadUrl(requestUrl);
						}
					} else {
						requestUrl += "?userId=" + playerID;
						if (views[invertOrder] != null) {
							((WebView) views[invertOrder]).loadUrl(requestUrl);
						}
					}

					// 현재 페이지 같은 웹뷰 새창으로 전환시
				} else if (url.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
					Log.d(TAG, "CURRENT WINDOW");
					sendClickLog();
					String requestUrl = url.substring(("http://[selfLink]").length());
					requestUrl = checkValidProtocol(requestUrl);
					// order 최대 개수에서 current만큼 더 처리되었는지에 따라 결정합니다.
					if (views[invertOrder] != null) {
						if(views[invertOrder] instanceof WebView) {
							((WebView) views[invertOrder]).loadUrl(requestUrl);
						}
					}

				} else if (url.contains("couponInput") || url.contains("couponinput")) {
					// JSONObject.quote wraps the clipboard text in quotes and escapes it, and the
					// result is passed to the page's inputApply function. An empty clipboard
					// leaves the page as it is.
					String clipData = Utils.getClipData(activity);
					Log.v("clipData", clipData);
					if (!TextUtils.isEmpty(clipData)) {
						// quote the clipboard text so it stays a JS string literal
						view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
					} else {
						Log.w(TAG, "clipData is null or empty");
					}
					return true;
				} else {
					// A click is logged only when the URL differs, ignoring case, from the entry's
					// own fileUrl.
					String curUrl = currentUrl.optString("fileUrl", "");
					if(!curUrl.equalsIgnoreCase(url)) {
						Log.d(TAG, "DEFAULT WINDOW");
						sendClickLog();	
					}
					
					// 구글스토어 or 스토어 바로가기
					if (url.contains("market://details?id=")) {
						startActivityFromUrl(url);
						return true;
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}
				}

				// Reached only by the [userIdLink] and [selfLink] branches. Returning true stops
				// the WebView from loading the marker URL itself.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.v(TAG, "onReceivedError " + failingUrl);

				if (loadingLayout.getVisibility() == View.VISIBLE) {
					loadingLayout.setVisibility(View.GONE);
				}

				if (mainView.getVisibility() == View.INVISIBLE) {
					mainView.setVisibility(View.VISIBLE);
				}

				isError = true;

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.v(TAG, "onPageStarted " + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.v(TAG, "onPageFinished " + url);
				if (loadingLayout.getVisibility() == View.VISIBLE) {
					loadingLayout.setVisibility(View.GONE);
				}

				// On error the failed page is hidden behind the error view and its URL is kept for
				// a reload when its entry comes up again. On success the page is shown and the
				// error view is hidden.
				if (isError) {
					if (errorView.getVisibility() == View.INVISIBLE) {
						errorView.setVisibility(View.VISIBLE);
					}

					if (view.getVisibility() == View.VISIBLE) {
						view.setVisibility(View.INVISIBLE);
					}

					errorUrls.add(url);

				} else {
					if (mainView.getVisibility() == View.INVISIBLE) {
						mainView.setVisibility(View.VISIBLE);
					}

					if (view.getVisibility() == View.INVISIBLE) {
						view.setVisibility(View.VISIBLE);
					}

					if (errorView.getVisibility() == View.VISIBLE) {
						errorView.setVisibility(View.INVISIBLE);
					}
				}

				super.onPageFinished(view, url);
			}
		};

		// Overlay used for links tapped on image entries. close() blanks it and hides it again.
		linkWebView = (WebView) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_link_webview"));
		linkWebView.getSettings().setJavaScriptEnabled(true);
		linkWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		linkWebView.setWebViewClient(webViewClient);
		webViewFrameLayout = (FrameLayout) findViewById(Utils.getResourceId(activity, "id", "nm_promotion_framelayout"));

		// On API levels below 11, promotion cookies are set for the full fileUrl of every entry
		// before any view is created.
		if (Build.VERSION.SDK_INT < 11) {
			for (int i = 0; i < showUrls.size(); i++) {
				String url = showUrls.get(i).optString("fileUrl", "");
				if (!TextUtils.isEmpty(url)) {
					Map<String, String> cookies = PopupImpl.getInstance().getCookieForPromotionView();
					CookieHelper.setCookies(activity.getApplicationContext(), url, cookies);
				}
			}
		}

		// FrameLayout draws later children on top. WebViews are added in index order, so the
		// highest index, which is shown first, ends up on top of earlier ones. Creating any
		// WebView hides the image scroll view.
		views = new View[showUrls.size()];
		for (int i = 0; i < showUrls.size(); i++) {
			JSONObject urlJsonObject = showUrls.get(i);
			String fileData = DataManager.getFileData(activity, getFileNameFromUrl(urlJsonObject));
			String fileType = urlJsonObject.optString("webViewTypeCd");

			if (TextUtils.isEmpty(fileData) && !fileType.equals("0")) {
				Log.d(TAG, "create webview index: " + i);
				views[i] = new WebView(activity);
				FrameLayout.LayoutParams viewsLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				views[i].setLayoutParams(viewsLayoutParams);
				((WebView) views[i]).getSettings().setJavaScriptEnabled(true);
				((WebView) views[i]).setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				((WebView) views[i]).setWebViewClient(webViewClient);
				webViewFrameLayout.addView(views[i]);

				String url = urlJsonObject.optString("fileUrl");
				SessionImpl sessionImpl = SessionImpl.getInstance();

				Map<String, String> values = sessionImpl.getZalvovanSDeviceInfo();
				values.put("NMGameToken", sessionImpl.getGameToken());
				Context context = sessionImpl.getApplicationContext();

				String domain = getDomain(url);
				Log.v(TAG, "set cookie " + domain);
				CookieHelper.setCookies(context, domain, values);
				((WebView) views[i]).loadUrl(url);
				if (imageViewScrollView.getVisibility() == View.VISIBLE) {
					imageViewScrollView.setVisibility(View.GONE);
				}
			}
		}

		// When the first entry shown is an image entry, its cached HTML is turned into ImageViews
		// and the scroll view is made visible again.
		int index = showUrls.size() - 1;
		JSONObject urlJsonObject = showUrls.get(index);
		String fileType = urlJsonObject.optString("webViewTypeCd");
		if (fileType.equals("0")) {
			String fileData = DataManager.getFileData(activity, getFileNameFromUrl(urlJsonObject));
			if ((imageViewScrollView.getVisibility() != View.VISIBLE)) {
				imageViewScrollView.setVisibility(View.VISIBLE);
			}
			getImageViewData(fileData, imageViewLayout);
		}

		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (mainView.getVisibility() == View.INVISIBLE) {
			mainView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Takes the text between "://" and the first "/". If there is no "/", it stops at the first
	 * "?" instead, and if neither exists the rest is returned. Input that is empty or has no "://"
	 * returns null.
	 */
	protected String getDomain(String url) {
		String domain = null;
		if(!TextUtils.isEmpty(url)) {
			int startIndex = url.indexOf("://");
			if(-1 != startIndex) {
				domain = url.substring(startIndex+3);//+3 is to eliminate '://'
				
				int endIndex = domain.indexOf("/");
				if(-1 == endIndex) {
					endIndex = domain.indexOf("?");	
					if( -1 != endIndex) {
						domain = domain.substring(0, endIndex);	
					}
				} else {
					domain = domain.substring(0, endIndex);
				}
			}
		}
		return domain;
	}

	private String checkValidProtocol(String toLoadUrl) {

		if (!TextUtils.isEmpty(toLoadUrl)) {
			Matcher matcher = protocolPattern.matcher(toLoadUrl);
			String protocol = null;
			if (matcher.find()) {
				protocol = matcher.group();
			}

			if (TextUtils.isEmpty(protocol)) {
				return toLoadUrl;
			}

			if (protocol.equals("http") && !toLoadUrl.startsWith("http:")) {
				toLoadUrl = toLoadUrl.replaceFirst("http", "http:");
				return toLoadUrl;
			}
			if (protocol.equals("https") && !toLoadUrl.startsWith("https:")) {
				toLoadUrl = toLoadUrl.replaceFirst("https", "https:");

			}
		}
		return toLoadUrl;
	}

	/**
	 * With one entry, a non-image entry passes. An image entry needs cached HTML, every referenced
	 * image stored locally, and a heap estimate that fits; that estimate opens each image URL to
	 * read its size. With several entries, the first non-image entry, or the first image entry
	 * with cached HTML and all images local, makes it true.
	 */
	private boolean checkShowUrls() {
		if (1 == showUrls.size()) {
			JSONObject firstShowUrl = showUrls.get(showUrls.size() - 1);
			if (firstShowUrl.optString("webViewTypeCd", "").equals("0")) {
				String fileData = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(firstShowUrl));
				if (TextUtils.isEmpty(fileData)) {
					Log.v(TAG, "fileData is null");
					return false;
				} else {
					if (!checkImageViewData(fileData)) {
						Log.v(TAG, "imageViewData is null");
						return false;
					} else {
						if (!checkImageHeapData(fileData)) {
							Log.v(TAG, "heapSize is overflow");
							return false;
						} else {
							return true;
						}

					}
				}
			} else {
				return true;
			}
		} else {
			// HTML + Image case
			for (JSONObject showUrl : showUrls) {
				if (!showUrl.optString("webViewTypeCd", "").equals("0")) {
					return true;
				} else {
					String fileData = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(showUrl));
					if (TextUtils.isEmpty(fileData)) {
						continue;
					}

					if (checkImageViewData(fileData)) {
						return true;
					}
				}
			}
			Log.v(TAG, "fileData is null or imageViewData is null");
			return false;
		}
	}

	/**
	 * Logs an impression only for an entry with a nonzero adKey and a non-empty targetGameCode.
	 * Each return logs why it stopped.
	 */
	private void sendAttributionOpenLog() {
		Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + currentUrl);
		if (activity == null) {
			Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
			return;
		}

		int adKey = getAdKey();
		if (adKey == 0) {
			Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
			return;
		}

		String targetGameCode = getTargetGameCode();
		if (TextUtils.isEmpty(targetGameCode)) {
			Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
			return;
		}

		ZalvovanLog.impression(activity.getApplicationContext(), adKey, targetGameCode);
		Log.v(TAG, "sendAttributionOpenLog sent.");
	}

	/**
	 * Returns a status message and notifies the listener of success or failure. On success the
	 * show and open logs are sent after show(), so currentUrl has already been set by onCreate.
	 */
	public String open() {
		int showURlSize = showUrls.size();

		Log.v(TAG, "open. showUrls size : " + showUrls.size());

		String message = null;
		if (showURlSize > 0) {
			if (!checkShowUrls()) {
				Log.d(TAG, "WebViewPopup failed");
				if (showViewListener != null)
					showViewListener.onFailed();
				message = "There is no data to show WebView";
			} else {
				show();
				Log.d(TAG, "WebViewPopup opened");
				if (showViewListener != null)
					showViewListener.onOpened();
				message = "WebView has been opened successfully";
				ZalvovanLog.showPopupView();
				sendAttributionOpenLog();
			}
		} else {
			Log.v(TAG, "open. showUrls size is 0");
			Log.d(TAG, "WebViewPopup failed");
			if (showViewListener != null)
				showViewListener.onFailed();
			message = "There is no data to show WebView";
		}

		return message;
	}

	/**
	 * Recycling frees the pixel memory of every bitmap from the previous image entry before the
	 * next one is decoded.
	 */
	private void clearImageViewData() {
		for (Bitmap bitmap : currentBitmap) {
			bitmap.recycle();
		}
		currentBitmap.clear();
	}

	/**
	 * Returns false when another entry follows and true once the dialog has finished. For three
	 * entries, calls with currentrlOrder 0 and 1 advance to indexes 1 and 0, and the third call
	 * cancels. In both paths the closing page is blanked and the "do not show today" choice is
	 * saved for the entry being closed, before currentUrl moves on.
	 */
	public boolean close() {
		isError = false;
		if (linkWebView != null) {
			if (linkWebView.getVisibility() == View.VISIBLE) {
				linkWebView.loadUrl("about:blank");
				linkWebView.setVisibility(View.GONE);
			}
		}
		imageViewScrollView.smoothScrollTo(0, 0);
		clearImageViewData();

		int invertOrder = showUrls.size() - 1 - currentrlOrder;
		if (currentrlOrder < showUrls.size() - 1) {
			if ((WebView) views[invertOrder] != null) {
				((WebView) views[invertOrder]).loadUrl("about:blank");
			}

			// The checkbox choice is saved and the close is logged while currentUrl still points
			// at the closing entry. The show log is sent before showNextWebView switches to the
			// next one.
			processDoNotShowToday();
			sendWebViewCloseLog();
			ZalvovanLog.showPopupView();
			showNextWebView();
			return false;
		} else {
			if (closeCallbackFlag) {
				return true;
			}

			if ((WebView) views[invertOrder] != null) {
				((WebView) views[invertOrder]).loadUrl("about:blank");
			}
			
			processDoNotShowToday();
			cancel();

			// Segment IDs default to -1 when the entry has no segmentInfo, and seq defaults to 0.
			int seq = currentUrl.optInt("seq", 0);

			int csId = -1;
			long hId = -1;
			long sId = -1;

			JSONObject jsonObject = currentUrl.optJSONObject("segmentInfo");
			if (jsonObject != null) {
				csId = jsonObject.optInt("csId", -1);
				hId = jsonObject.optLong("hId", -1);
				sId = jsonObject.optLong("sId", -1);
			}

			ZalvovanLog.closePopupView(webViewLocation, seq, csId, hId, sId);

			Log.d(TAG, "WebViewPopup closed");
			if (showViewListener != null) {
				showViewListener.onClosed();
			}
			closeCallbackFlag = true;
			// Resets the promotion flag on the shared popup instance after the listener has been
			// told the dialog closed.
			PopupImpl.getInstance().setIsCalledPromotion(false);
			return true;
		}
	}

	private void sendWebViewCloseLog() {

		int seq = currentUrl.optInt("seq", 0);

		int csId = -1;
		long hId = -1;
		long sId = -1;

		JSONObject jsonObject = currentUrl.optJSONObject("segmentInfo");
		if (jsonObject != null) {
			csId = jsonObject.optInt("csId", -1);
			hId = jsonObject.optLong("hId", -1);
			sId = jsonObject.optLong("sId", -1);
		}

		ZalvovanLog.closePopupView(webViewLocation, seq, csId, hId, sId);
	}

	/**
	 * Called after currentrlOrder has been incremented, so index = size - currentrlOrder is the
	 * slot of the entry just closed and index - 1 is the current one. Example: size 3, order 1
	 * gives index 2 for the old view and 1 for the new. An image entry without cached HTML is
	 * skipped with another close().
	 */
	private void moveWebViewFirst() {
		String fileData = DataManager.getFileData(activity, getFileNameFromUrl(currentUrl));
		int index = showUrls.size() - currentrlOrder;
		if (TextUtils.isEmpty(fileData)) {
			if (currentUrl.optString("webViewTypeCd").equals("0")) {

				close();
			} else {
				if (imageViewScrollView.getVisibility() != View.GONE) {
					imageViewScrollView.setVisibility(View.GONE);
				}

				if (views[index] != null) {
					views[index].setVisibility(View.GONE);
				}

				// A current page that failed earlier is loaded again in its own WebView.
				String currentFileUrl = currentUrl.optString("fileUrl", "");
				if (errorUrls.contains(currentFileUrl)) {
					if (views[index - 1] != null) {
						((WebView) views[index - 1]).loadUrl(currentFileUrl);
					}
				}
			}
		} else {
			// A non-image entry with a cached file gets no changes here. An image entry hides the
			// previous WebView and renders its images into the scroll view.
			if (currentUrl.optString("webViewTypeCd").equals("0")) {
				if (views[index] != null) {
					views[index].setVisibility(View.GONE);
				}
				if (imageViewScrollView.getVisibility() != View.VISIBLE) {
					imageViewScrollView.setVisibility(View.VISIBLE);
				}
				getImageViewData(fileData, imageViewLayout);
			}
		}
	}

	/**
	 * The next entry becomes current before the impression is logged and the views are switched.
	 * The checkbox is then cleared, and its visibility follows the new entry's todayEnableFlag,
	 * where a missing flag reads as "" and so counts as shown.
	 */
	private void showNextWebView() {
		currentrlOrder++;
		Log.d(TAG, "WebViewPopup " + currentrlOrder + "'s popUp closed");

		currentUrl = showUrls.get(showUrls.size() - 1 - currentrlOrder);
		sendAttributionOpenLog();
		moveWebViewFirst();

		if ((showUrls.size() - currentrlOrder - 1) >= 0) {
			checkBox.setChecked(false);
			if (currentUrl.optString("todayEnableFlag").equals("N")) {
				checkBox.setVisibility(View.INVISIBLE);
				doNotShowTodayTextView.setVisibility(View.INVISIBLE);
			} else {
				checkBox.setVisibility(View.VISIBLE);
				doNotShowTodayTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Saves today's yyyyMMdd date under the entry's fileUrl. The constructor reads that record
	 * back to skip the entry for the rest of the day.
	 */
	private void processDoNotShowToday() {
		if (checkBox.isChecked()) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Date date = new Date();
			String systemTime = sdf.format(date);

			JSONObject doNotShowToay = new JSONObject();
			try {
				doNotShowToay.put("date", systemTime);
				doNotShowToay.put("noticeUrl", currentUrl.optString("fileUrl", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.v(TAG, "User clicked checkbox. save info.\n" + doNotShowToay);
			DataManager.saveTransaction(activity.getApplicationContext(), doNotShowToay);
		}
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * Returns the last "/" segment of fileUrl, e.g. ".../promo/a.html" gives "a.html". Java's
	 * split drops trailing empty parts, so "a/b/" gives "b", and an empty fileUrl gives "".
	 */
	public String getFileNameFromUrl(JSONObject url) {
		String[] fileNameArray = url.optString("fileUrl", "").split("/");
		String fileName = fileNameArray[fileNameArray.length - 1];
		return fileName;
	}

	private String getTempFileNameFromUrl(JSONObject url) {
		String[] fileNameArray = url.optString("fileUrl", "").split("/");
		// The temporary name is the file name with "temp" appended, e.g. "a.html" becomes
		// "a.htmltemp".
		String fileName = fileNameArray[fileNameArray.length - 1] + "temp";
		return fileName;
	}

	/**
	 * Image sources are matched only when written exactly as <img src=" with double quotes.
	 * Returns true when there are no images. Otherwise it returns false as soon as one image's
	 * last path segment is not found as a local file.
	 */
	private boolean checkImageViewData(String data) {
		// 1. 이미지 파일 URL 추출

		List<String> imageResult = new ArrayList<String>();
		List<String> linkResult = new ArrayList<String>();

		Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
		Matcher imageMatcher = imgTagParseRegex.matcher(data);

		while (imageMatcher.find()) {
			imageResult.add(imageMatcher.group());
		}

		Pattern linkTagParseRegex = Pattern.compile("(?<=<a href=\")[^\"]*");
		Matcher linkMatcher = linkTagParseRegex.matcher(data);

		while (linkMatcher.find()) {
			linkResult.add(linkMatcher.group());
		}

		if (imageResult.size() == 0) {
			return true;
		} else {
			// Check Image in local
			for (int i = 0; i < imageResult.size(); i++) {
				String[] splitUrl = imageResult.get(i).split("/");
				String fileName = splitUrl[splitUrl.length - 1];
				boolean isExistFile = Utils.isExistFile(activity, fileName);
				if (!isExistFile) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Reads each image's dimensions from its URL without decoding pixels. Each image counts as
	 * width * height * 4 bytes in whole megabytes, e.g. 1080x1920 is 8294400 bytes, which gives 7.
	 * Returns false when the current heap plus the sum reaches 90% of the maximum heap, or when
	 * any image could not be opened.
	 */
	private boolean checkImageHeapData(String data) {
		List<String> imageResult = new ArrayList<String>();
		List<String> linkResult = new ArrayList<String>();

		Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
		Matcher imageMatcher = imgTagParseRegex.matcher(data);

		while (imageMatcher.find()) {
			imageResult.add(imageMatcher.group());
		}

		Pattern linkTagParseRegex = Pattern.compile("(?<=<a href=\")[^\"]*");
		Matcher linkMatcher = linkTagParseRegex.matcher(data);

		while (linkMatcher.find()) {
			linkResult.add(linkMatcher.group());
		}
		if (imageResult.size() == 0) {
			return true;
		} else {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;
			long imageHeapSizeSum = 0;
			boolean exceptionFlag = false;
			for (int i = 0; i < imageResult.size(); i++) {
				String imageUrl = imageResult.get(i);
				try {
					InputStream imageStream = new URL(imageUrl).openConnection().getInputStream();
					try {
						BitmapFactory.decodeStream(imageStream, null, bitmapOptions);
					} finally {
						imageStream.close();
					}
					// Integer division truncates each image's estimate separately, so several
					// small images can sum to 0.
					imageHeapSizeSum += ((((bitmapOptions.outWidth) * bitmapOptions.outHeight)) * 4) / 1048576;
				} catch (MalformedURLException e) {
					exceptionFlag = true;
				} catch (IOException e) {
					exceptionFlag = true;
				}
			}
			long currentHeapSize = Runtime.getRuntime().totalMemory() / 1048576;
			long maxHeapSize = (long) ((Runtime.getRuntime().maxMemory() / 1048576) * 0.9F);
			Log.v(TAG, "currentHeapSize : " + currentHeapSize);
			Log.v(TAG, "maxHeapSize : " + maxHeapSize);
			Log.v(TAG, "imageHeapSizeSum : " + imageHeapSizeSum);
			Log.v(TAG, "exceptionFlag : " + exceptionFlag);

			if ((currentHeapSize + imageHeapSizeSum) >= maxHeapSize) {
				return false;
			} else {
				if (exceptionFlag) {
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Estimates the decoded size at the given scale and sets bitmapSamplingValue as a side effect.
	 * For 2160x3840 at scale 1, 33177600 bytes gives 31 MB. With a current heap of 100 and a
	 * maximum of 230 it fits, so sampling is 1. If scale 1 does not fit, halving each side is
	 * tried once. A caller scale above 1 that does not fit fails with sampling reset to 1.
	 */
	private boolean checkHeapSize(int width, int height, int scaleFactor) {
		if (scaleFactor == 0) {
			scaleFactor = 1;
		}
		long currentHeapSize = Runtime.getRuntime().totalMemory() / 1048576;
		long maxHeapSize = (long) ((Runtime.getRuntime().maxMemory() / 1048576) * 0.9F);
		long imageSize = ((((width / scaleFactor) * (height / scaleFactor))) * 4) / 1048576;

		// Below API level 11 the native heap allocation is used as the current size instead of the
		// Java heap total.
		if (Build.VERSION.SDK_INT < 11) {
			currentHeapSize = Debug.getNativeHeapAllocatedSize() / 1048576;
		}

		Log.v(TAG, "HEAP SIZE CHECK > Image Size : " + imageSize + " / Current Heap Size : " + currentHeapSize
				+ " / Max Heap Size : " + maxHeapSize);

		boolean canLoad = true;

		if ((currentHeapSize + imageSize) >= maxHeapSize) {
			if (1 == scaleFactor) {
				scaleFactor = 2;
				imageSize = ((((width / scaleFactor) * (height / scaleFactor))) * 4) / 1048576;
				if ((currentHeapSize + imageSize) >= maxHeapSize) {
					bitmapSamplingValue = 1;
					canLoad = false;
				} else {
					bitmapSamplingValue = scaleFactor;
					canLoad = true;
				}
			} else {
				bitmapSamplingValue = 1;
				canLoad = false;
			}
		} else {
			bitmapSamplingValue = scaleFactor;
			canLoad = true;
		}

		return canLoad;
	}

	/**
	 * Returns false for empty data. With no images it returns the result of checkImageViewData.
	 * Otherwise each local image's bounds are checked against the heap, and the first failure
	 * returns false. It also refreshes displayWidth and displayHeight, which the scale division
	 * below needs before onCreate has run.
	 */
	private boolean getFirstHeapSizeCheckResult(String fileData) {
		boolean imageDataCheckResult = false;
		Log.v(TAG, "getFirstHeapSizeCheckResult : " + fileData);
		if (!TextUtils.isEmpty(fileData)) {
			imageDataCheckResult = checkImageViewData(fileData);
			List<String> imageResult = new ArrayList<String>();

			Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
			Matcher imageMatcher = imgTagParseRegex.matcher(fileData);

			while (imageMatcher.find()) {
				imageResult.add(imageMatcher.group());
			}

			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();

			for (int i = 0; i < imageResult.size(); i++) {
				String imageUrl = imageResult.get(i);
				String[] splitUrl = imageUrl.split("/");
				String fileName = splitUrl[splitUrl.length - 1];

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(activity.getFilesDir() + "/" + fileName, options);

				int photoWidth = options.outWidth;
				int photoHeight = options.outHeight;

				// Determine how much to scale down the image
				int scaleFactor = Math.min(photoWidth / displayWidth, photoHeight / displayHeight);

				boolean heapSizeCheckFlag = checkHeapSize(photoWidth, photoHeight, scaleFactor);
				imageDataCheckResult = heapSizeCheckFlag;
				if(imageDataCheckResult==false){
					return imageDataCheckResult;
				}
			}
		} else {
			Log.v(TAG, "fileData is null");
		}
		return imageDataCheckResult;
	}

	/**
	 * Replaces the container's children with one ImageView per img tag, pairing the i-th image
	 * with the i-th anchor link. No images, missing local files, too little heap or a failed
	 * decode all close the entry instead.
	 */
	private void getImageViewData(String data, View view) {

		((ViewGroup) view).removeAllViews();
		boolean imageDataCheckResult = false;

		if (!TextUtils.isEmpty(data)) {
			imageDataCheckResult = checkImageViewData(data);
		}

		if (imageDataCheckResult) {
			// 1. 이미지 파일 URL 추출

			List<String> imageResult = new ArrayList<String>();
			List<String> linkResult = new ArrayList<String>();

			Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
			Matcher imageMatcher = imgTagParseRegex.matcher(data);

			while (imageMatcher.find()) {
				imageResult.add(imageMatcher.group());
			}

			Pattern linkTagParseRegex = Pattern.compile("(?<=<a href=\")[^\"]*");
			Matcher linkMatcher = linkTagParseRegex.matcher(data);

			while (linkMatcher.find()) {
				linkResult.add(linkMatcher.group());
			}

			if (imageResult.size() == 0) {
				close();
			} else {
				for (int i = 0; i < imageResult.size(); i++) {
					String imageUrl = imageResult.get(i);
					String link = null;
					try {
						// With fewer links than images, the images without a link get no click
						// handler.
						link = linkResult.get(i);
					} catch (IndexOutOfBoundsException e) {
						// pass this exception
						e.printStackTrace();
					}
					String[] splitUrl = imageUrl.split("/");
					final String fileName = splitUrl[splitUrl.length - 1];

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);

					int photoWidth = options.outWidth;
					int photoHeight = options.outHeight;

					// Determine how much to scale down the image
					int scaleFactor = Math.min(photoWidth / displayWidth, photoHeight / displayHeight);

					boolean heapSizeCheckFlag = checkHeapSize(photoWidth, photoHeight, scaleFactor);

					if (!heapSizeCheckFlag) {
						Log.w(TAG, "CLOSE WEBVIEW, CAUSE : LOW MEMORY");
						close();
						return;
					}

					// Decode the image file into a Bitmap sized to fill the
					// view
					options.inJustDecodeBounds = false;
					// The sampling value was just set by the checkHeapSize call for this image.
					options.inSampleSize = bitmapSamplingValue;
					options.inPurgeable = true;

					options.inDither = false;

					Bitmap bitmap = BitmapFactory
							.decodeFile(activity.getApplicationContext().getFilesDir() + "/" + fileName, options);
					if (bitmap == null) {

						Log.w(TAG, "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");

						// bitmap is not exist on internal storage.
						// delete file and close webview.
						File file = new File(activity.getFilesDir() + "/" + fileName);
						if (file.exists()) {
							boolean isDelete = file.delete();
							Log.v(TAG, "file is deleted : " + isDelete);
						}

						File fileHtml = new File(context.getFilesDir(), getFileNameFromUrl(currentUrl));
						if (fileHtml.exists()) {
							boolean isDelete = fileHtml.delete();
							Log.v(TAG, "html file is deleted : " + isDelete);
						}

						close();
						return;
					}

					currentBitmap.add(bitmap);
					// The view width is the display width minus both side margins. Height keeps
					// the aspect ratio: a 1080x1920 bitmap with margins of 54 gets width 972 and
					// height 1920 * 972 / 1080 = 1728.
					int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - (widthMargin * 2);
					int height = (bitmap.getHeight() * displayWidth) / bitmap.getWidth();

					ImageView imageView = new ImageView(activity);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);

					FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(displayWidth, height);
					imageView.setLayoutParams(imageViewLayoutParams);
					imageView.setImageBitmap(bitmap);
					if (!TextUtils.isEmpty(link)) {
						final String link_ = link;
						// Handles the same markers as the WebView client. Targets that stay in-app
						// load into the linkWebView overlay instead of the entry's own view.
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								boolean isCrossPromotion = isCrossPromotionView();
								if (isCrossPromotion) {
									sendAppClick();
								}

								if (link_.toLowerCase().contains("http://[run]".toLowerCase())) {
									Log.d(TAG, "RUN WINDOW");
									sendClickLog();
									String gameCode = link_.substring(("http://[run]").length());
									DialogUtility.showRunorInstallGame(activity, gameUrl, gameCode, getAdKey(), new Runnable() {
										@Override
										public void run() {
											close();
										}
									});
									// 외부 새창으로 빠질때
								} else if (link_.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
									Log.d(TAG, "NEW WINDOW");
									sendClickLog();
									String requestUrl = link_.substring(("http://[blankLink]").length());
									requestUrl = checkValidProtocol(requestUrl);
									startActivityFromUrl(requestUrl);
									// 웹뷰 새창으로 유저아이디 히든값 넘길때
								} else if (link_.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
									Log.d(TAG, "USERID WINDOW");
									sendClickLog();
									String requestUrl = link_.substring(("http://[userIdLink]").length());
									requestUrl = checkValidProtocol(requestUrl);
									linkWebView.setVisibility(View.VISIBLE);
									if (requestUrl.contains("?")) {
										requestUrl += "&userId=" + playerID;
										linkWebView.loadUrl(requestUrl);
									} else {
										requestUrl += "?userId=" + playerID;
										linkWebView.loadUrl(requestUrl);
									}
									// 현재 페이지 같은 웹뷰 새창으로 전환시
								} else if (link_.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
									Log.d(TAG, "CURRENT WINDOW");
									sendClickLog();
									String requestUrl = link_.substring(("http://[selfLink]").length());
									requestUrl = checkValidProtocol(requestUrl);
									// Only currentPage
									linkWebView.setVisibility(View.VISIBLE);
									linkWebView.loadUrl(requestUrl);

								} else if (link_.contains("market://details?id=")) {
									Log.d(TAG, "DEFAULT WINDOW");
									sendClickLog();
									startActivityFromUrl(link_);
								} else if (!TextUtils.isEmpty(link_) && !link_.contains("#")) {
									Log.d(TAG, "DEFAULT WINDOW");
									sendClickLog();
									linkWebView.setVisibility(View.VISIBLE);
									linkWebView.loadUrl(link_);
								}
							}
						});
					}

					((ViewGroup) view).addView(imageView);
				}

			}
		} else {
			Log.w(TAG, "CLOSE WEBVIEW, CAUSE : IMAGE NOT FOUND");
			close();
		}
	}

	/**
	 * Logs a click for the current entry with its location and seq. Segment IDs are -1 when the
	 * entry has no segmentInfo.
	 */
	private void sendClickLog() {
		if (currentUrl != null) {
			int seq = currentUrl.optInt("seq", 0);
			int csId = -1;
			long hId = -1;
			long sId = -1;
			JSONObject jsonObject = currentUrl.optJSONObject("segmentInfo");
			if (jsonObject != null) {
				csId = jsonObject.optInt("csId", -1);
				hId = jsonObject.optLong("hId", -1);
				sId = jsonObject.optLong("sId", -1);
			}
			ZalvovanLog.clickPopupView(webViewLocation, seq, csId, hId, sId);
		}
	}

	@Override
	public void dismiss() {
		// Removes the layout's children before the window is dismissed.
		if (mainView != null) {
			((ViewGroup) mainView).removeAllViews();
		}
		super.dismiss();
	}

	/**
	 * Orders entries by descending priority, with a missing priority read as 0. Equal priorities
	 * keep their relative order because Collections.sort is stable.
	 */
	private class priorityCompare implements Comparator<JSONObject> {
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			int lhsInt = lhs.optInt("priority", 0);
			int rhsInt = rhs.optInt("priority", 0);

			if (lhsInt > rhsInt)
				return -1;
			else if (lhsInt < rhsInt)
				return 1;
			else
				return 0;
		}
	}
}
