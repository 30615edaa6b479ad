/*
 * Fetches a promotion configuration from the server, pre-caches the HTML and images it names into
 * app-private storage, and shows the notice, promotion web view and exit dialogs. initialize()
 * sends the request and sets popupStatus to 1. The response callback fills webViews, exitView and
 * showUrls, sets popupStatus to 2 on success or 0 on failure, then runs every Runnable waiting in
 * queue. showWebView and showNotice put themselves in a queue when the session or popup data is
 * not ready, and retry later with isRequestAtQueue true. On that retry they report onFailed if the
 * data is still not ready. The isCalledNotice and isCalledPromotion flags turn away a second call
 * while one is in progress.
 */
package net.zalvovan.popup.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.UiView;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.uiview.UiViewImpl;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single process-wide instance, so dialogs, flags and fetched data are shared by every caller.
 */
public class PopupImpl {
	/**
	 * Holder idiom: the instance is built on first getInstance() call, and JVM class
	 * initialization makes that creation happen once even across threads.
	 */
	private static class PopupImplHolder {
		static final PopupImpl instance = new PopupImpl();
	}

	private static final String TAG = PopupImpl.class.getName();

	public static PopupImpl getInstance() {
		return PopupImplHolder.instance;
	}

	private NoticeDialog noticeDialog;
	public WebViewDialog getWebViewDialog() {
		return webViewDialog;
	}

	private WebViewDialog webViewDialog;
	private ExitDialog exitDialog;

	// 0: 미요청, 1: 요청 중, 2: 성공
	private volatile int popupStatus = 0;

	private volatile boolean isCalledNotice = false;
	private volatile boolean isCalledPromotion = false;
	/**
	 * Deferred showWebView retries, drained in order by the requestMarblePopInfo callback whether
	 * the request succeeded or failed.
	 */
	private volatile Queue<Runnable> queue;

	/**
	 * Starts as an empty object so showExit has something to pass before the first successful
	 * response.
	 */
	private JSONObject exitView;
	private JSONArray webViews;
	/**
	 * Entries from webViews that passed the date check in preLoading; handed to WebViewDialog.
	 */
	private ArrayList<JSONObject> showUrls;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<JSONObject>> showUrlMap;

	private int currentLocation;

	private PopupImpl() {
		queue = new LinkedList<Runnable>();

		exitView = new JSONObject();
		webViews = new JSONArray();
		showUrls = new ArrayList<JSONObject>();
		showUrlMap = new HashMap<Integer, List<JSONObject>>();

		currentLocation = 0;
	}

	/**
	 * @param imageUrl 이미지 파일 Url
	 * @param file 이미지 파일
	 * @param tempFile 저장할 temp 파일
	 * @return 저장 성공 여부
	 */
	private boolean saveBitmapToFile(String imageUrl, File file, File tempFile) {

		// Streams the URL body into tempFile in 2048-byte chunks and then renames it onto file. It
		// returns true once the copy finishes, whatever renameTo returns. Any IOException, from
		// opening the URL to writing, makes it return false.
		try {
			URL url = new URL(imageUrl);
			InputStream inputStream = url.openStream();// Read Server Response

			OutputStream outputStream = new FileOutputStream(tempFile);// Create New File

			int len = 0;
			int bufferSize = 2048;
			byte[] buffer = new byte[bufferSize];
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			inputStream.close();
			outputStream.close();

			if (tempFile!=null && tempFile.canRead()){
				if (tempFile.renameTo(file)) {
					tempFile.delete();
				}
			}

			return true;

		} catch (IOException e) {
		}

		return false;
	}

	/**
	 * @param imageFromUrl 이미지 Url
	 * @return 이미지가 캐시되어 있거나 저장에 성공했는지 여부
	 */
	private boolean saveBitmapFromUrl(String imageFromUrl) {
		SessionImpl session = SessionImpl.getInstance();
		Context context = session.getApplicationContext();

		StringBuffer log = new StringBuffer();
		log.append("preLoading UiView imageUrl").append("\n");
		log.append(imageFromUrl).append("\n");

		String[] imageUrlArray = imageFromUrl.split("/");
		String imageFileName = imageUrlArray[imageUrlArray.length - 1];
		String imageTempFileName = imageFileName+"temp";
		File imageFile = new File(context.getFilesDir(), imageFileName);
		File imageTempFile = new File(context.getFilesDir(), imageTempFileName);

		if (imageFile != null && imageFile.exists()) {
			log.append("preLoading UiView image is already cached").append("\n");
			log.append("preLoading UiView End");
			Log.v(TAG, log.toString());
		} else {
			boolean result = saveBitmapToFile(imageFromUrl, imageFile, imageTempFile);
			if(result){
				log.append("preLoading webViewPopUp image cache completed").append("\n");
				Log.v(TAG, log.toString());
			}else{
				// A failed download leaves no file under the final name, so the next call tries
				// again instead of treating it as cached.
				if (imageFile != null && imageFile.exists()) {
					imageFile.delete();
				}
				Log.v(TAG, log.toString());
				// Returns true both for an already cached file and for a fresh successful
				// download.
				return false;
			}
		}
		return true;
	}

	/**
	 * @param htmlFileUrl HTML 파일 Url
	 */
	private void getHTMLData(String htmlFileUrl) {

		// Empty or null URL: nothing is requested.
		if(TextUtils.isEmpty(htmlFileUrl)){
			return;
		}

		SessionImpl session = SessionImpl.getInstance();
		final Context context = session.getApplicationContext();

		final String[] webViewFileNameArray = htmlFileUrl.split("/");
		// The last path segment is the key that the rewritten HTML is stored under.
		final String webViewFileName = webViewFileNameArray[webViewFileNameArray.length - 1];

		final String method = "GET";
		final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(htmlFileUrl, method);
		final Map<String, String> params = new HashMap<String, String>();

		httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(final Result result, String response) {

				final String response_ = response;

				// Parsing and image downloads run off the callback, on the session thread pool
				// when one exists, otherwise on a new thread.
				Runnable requestHttp = new Runnable() {
					@Override
					public void run() {
						if(result.isSuccess()) {
							ArrayList<String> imageUrlList = new ArrayList<String>();

							// Lookbehind match captures only the src value of each tag written
							// exactly as <img src="...">; other attribute orders or quote styles
							// are not rewritten.
							Pattern imgTagParseRegex = Pattern.compile("(?<=<img src=\")[^\"]*");
							Matcher matcher = imgTagParseRegex.matcher(response_);

							while (matcher.find()) {
								imageUrlList.add(matcher.group());
							}

							String matcherResult[] = new String[imageUrlList.size()];

							String regex = "(?<=<img src=\")[^\"]*";
							String splitRegexResult[] = response_.split(regex);

							StringBuffer htmlStringBuffer = new StringBuffer();
							StringBuffer imageNameStringBuffer = new StringBuffer();

							boolean isSave = true;

							for (int i = 0; i < imageUrlList.size(); i++) {
								String imageUrl = imageUrlList.get(i);
								// Every image is tried even after one fails, but a single failure
								// clears isSave.
								boolean isSavedBitmap = saveBitmapFromUrl(imageUrl);
								if (!isSavedBitmap) {
									isSave = false;
									Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download FAIL.");
								} else {
									Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download SUCCESS.");
								}

								String[] imageNameArray = imageUrl.split("/");
								matcherResult[i] = imageNameArray[imageNameArray.length - 1];
							}

							// img src 를 로컬에 저장된 이미지 파일 경로로 바꾼다
							for (int i = 0; i < splitRegexResult.length; i++) {
								htmlStringBuffer.append(splitRegexResult[i]);

								if (i + 1 <= matcherResult.length) {
									htmlStringBuffer.append("file://" + context.getFilesDir() + "/");
									htmlStringBuffer.append(matcherResult[i]);
									imageNameStringBuffer.append(matcherResult[i] + "/");
								}
							}

							// The HTML is stored only when every referenced image is on disk, so a
							// stored page never points at a missing local file.
							if (isSave) {
								Log.v(TAG, "WebViewFileName : " + webViewFileName + " / Image Download COMPLETE.");
								DataManager.insertHtmlToDB(context, webViewFileName, htmlStringBuffer.toString());
							}
						}
					}
				};

				SessionImpl session = SessionImpl.getInstance();
				ThreadPoolExecutor threadPoolExecutor = session.getThreadPool();
				if (threadPoolExecutor == null) {
					Thread httpThread = new Thread(requestHttp);
					httpThread.start();
				} else {
					threadPoolExecutor.execute(requestHttp);
				}
			}
		});
	}

	/**
	 * 이미지 url및 웹뷰 Html 프리로딩
	 */
	private void preLoading() {
		SessionImpl sessionImpl = SessionImpl.getInstance();
		Context context = sessionImpl.getApplicationContext();

		ArrayList<JSONObject> webViewList = new ArrayList<JSONObject>();
		try
		{
			// Copies the JSON array into a list; a JSONException stops the copy early and keeps
			// the entries read so far.
			for (int index = 0; index < webViews.length(); index++)
			{
				JSONObject webViewObj = webViews.getJSONObject(index);
				webViewList.add(webViewObj);
			}
		} catch (JSONException jsonException)
		{
			jsonException.printStackTrace();
		}

		for(int i=0;i<webViewList.size();i++){
			JSONObject dataJsonObject = webViewList.get(i);
			String fileUrl = dataJsonObject.optString("fileUrl");
			// The stored value for this file URL is compared with today's date in yyyyMMdd form.
			// Entries whose stored value equals today are skipped entirely: not downloaded and not
			// added to showUrls.
			String date = DataManager.loadTransactions(context, fileUrl);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			final Date systemDate = new Date();
			final String systemTime = formatter.format(systemDate);
			// 해당 웹파일이 새로운 파일이 아닐경우(기존 다운받은 파일) 다운받지 않는다

			if (!date.equals(systemTime)) {
				dataJsonObject = webViewList.get(i);
				final String fileType = dataJsonObject.optString("webViewTypeCd");

				StringBuffer log = new StringBuffer();
				log.append("preLoading UiView fileUrl").append("\n");
				log.append(fileUrl).append("\n");

				// Only type "0" entries have an HTML file to fetch; other types are just added to
				// showUrls.
				if (fileType.equals("0"))       // 해당 프로모션이 웹일때 웹 파일을 다운로드한다.
				{
					String[] webViewFileNameArray = fileUrl.split("/");
					String webViewFileName = webViewFileNameArray[webViewFileNameArray.length - 1];
					String webviewFileData = DataManager.getFileData(context, webViewFileName);
					// 해당 웹파일이 없을 경우에 다운로드한다
					if (webviewFileData == null) {
						Log.v(TAG, log.toString());
						getHTMLData(fileUrl);
					}else{
						log.append("preLoading UiView fileUrl is already cached");
						Log.v(TAG, log.toString());
					}
				}

				showUrls.add(dataJsonObject);
			}
		}
	}

	private void requestMarblePopInfo() {
		// Expects webView.webViews, exitView and exitView.game in the response; a missing key
		// throws JSONException and resets popupStatus to 0.
		final HttpAsyncTask.HttpAsyncTaskListener httpCallback = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
					try {
						JSONObject responseDataJSONObject = new JSONObject(response);
						JSONObject webView = responseDataJSONObject.getJSONObject("webView");
						webViews = webView.getJSONArray("webViews");

						exitView = responseDataJSONObject.getJSONObject("exitView");

						// showUrls is replaced before preLoading refills it, so repeated responses
						// do not pile up entries.
						showUrls = new ArrayList<JSONObject>();

						String imgUrl = exitView.getJSONObject("game").optString("imgUrl");
						saveBitmapFromUrl(imgUrl);

						preLoading();

						popupStatus = 2;
					} catch (JSONException e) {
						e.printStackTrace();
						popupStatus = 0;
					}
				} else {
					popupStatus = 0;
				}

				// Runs the queued showWebView retries on this callback's thread. Each retry checks
				// popupStatus, so it opens the dialog after a success and reports onFailed after a
				// failure.
				while (queue.peek() != null) {
					Log.d(TAG, "queue poll...");
					Runnable r = (Runnable) queue.poll();
					r.run();
				}
			}
		};

		// While a request is in flight, a second call sends nothing and the caller relies on its
		// queued Runnable being drained.
		if (1 == popupStatus) {
			Log.v(TAG, "popupStatus : " + popupStatus);
		} else {
			SessionImpl session = SessionImpl.getInstance();
			Context context = session.getApplicationContext();
			String marblePopUrl = session.getUrl("marblePopUrl");
			String playerId = session.getPlayerID();

			PopupNetwork.requestMarblePopInfo(context, marblePopUrl, playerId, httpCallback);
			// Set after the request call returns, so a callback that runs before this line would
			// have its status overwritten with 1.
			popupStatus = 1;
		}
	}

	/**
	 * 프로모션뷰를 보는데 필요한 쿠키 값 생성
	 * @return 쿠키 이름과 값
	 */
	public Map<String, String> getCookieForPromotionView() {
		SessionImpl session = SessionImpl.getInstance();

		String gameCode = Configuration.getGameCode();
		String marketType = Configuration.getMarket();
		String timeZone = Utils.getTimeZone();

		Map<String, String> cookieMap = new HashMap<String, String>();
		cookieMap.put("gameCode", gameCode);
		cookieMap.put("channelingCode", "100");
		cookieMap.put("timeZone", timeZone);
		cookieMap.put("marketType", marketType);
		cookieMap.put("NS_Lang", Locale.getDefault().toString());
		// 국가 코드
		String region = session.getRegion();
		// Empty or null region and token are stored as empty strings, so every key is always
		// present in the map.
		if (TextUtils.isEmpty(region)) {
			cookieMap.put("NS_Region", new String());
		} else {
			cookieMap.put("NS_Region", region);
		}
		// 유저 식별자
		String playerId = session.getPlayerID();
		cookieMap.put("userId", playerId);
		cookieMap.put("playerID", playerId);
		cookieMap.put("playerId", playerId);
		// 게임 토큰
		String gameToken = session.getGameToken();
		if (TextUtils.isEmpty(gameToken)) {
			cookieMap.put("gameToken", new String());
		} else {
			cookieMap.put("gameToken", gameToken);
		}

		// Only the cookie names are logged, not their values.
		Log.v(TAG, "cookie : " + cookieMap.keySet());

		return cookieMap;
	}

	public void initialize() {
		Log.v(TAG, "popup initialize");
		requestMarblePopInfo();
	}

	private void showNotice(final String title, final UiView.ShowViewListener showViewListener) {
		final SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		String noticeUrl = session.getUrl("noticeUrl");
		String gameCode = Configuration.getGameCode();
		final String url = noticeUrl + "/" + gameCode + "/list";

		// Dialog creation and cookie writes need the UI thread, so they are posted to the session
		// activity.
		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				String infoUrl = session.getUrl("gameInfoUrl");
				int orientation = activity.getRequestedOrientation();
				noticeDialog = new NoticeDialog(activity, theme, url, infoUrl, title,
						showViewListener);

				// The same cookie set is written for six host forms, with and without a leading
				// dot, before the dialog loads its page.
				Map<String, String> cookie = getCookieForPromotionView();
				CookieHelper.setCookies(activity, "vendor.example", cookie);
				CookieHelper.setCookies(activity, ".vendor.example", cookie);
				CookieHelper.setCookies(activity, "vendor-global.example", cookie);
				CookieHelper.setCookies(activity, ".vendor-global.example", cookie);
				CookieHelper.setCookies(activity, "vendor-cn.example", cookie);
				CookieHelper.setCookies(activity, ".vendor-cn.example", cookie);
				UiViewImpl.getInstance().setCommonCookie();

				noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						Log.v(TAG, "noticeDialog onDismiss");
					}
				});
				noticeDialog.show();
			}
		});
	}

	/**
	 * isRequestAtQueue is true only for a retry taken from the session queue. Such a retry fails
	 * if the session is still below INITIALIZED. A fresh call fails while isCalledNotice is set,
	 * and that failure also clears the flag. Nothing in this class clears isCalledNotice once the
	 * dialog is shown; setIsCalledNotice resets it.
	 */
	public void showNotice(final int noticeLocation, final String title, final UiView.ShowViewListener showViewListener, boolean isRequestAtQueue) {
		final SessionImpl session = SessionImpl.getInstance();
		SessionImpl.SessionStatus sessionStatus = session.getStatus();
		final Activity activity = session.getActivity();

		if (isRequestAtQueue && sessionStatus.compare(SessionImpl.SessionStatus.INITIALIZED) < 0) {
			Log.e(TAG, "Fail to get sdk constants");
			activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					showViewListener.onFailed();
				}
			});
			isCalledNotice = false;
		} else if (!isRequestAtQueue && isCalledNotice) {
			Log.e(TAG, "Already API called : showNotice");
			activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					showViewListener.onFailed();
				}
			});
			isCalledNotice = false;
		} else {
			isCalledNotice = true;
			// NONE: the call is queued and session initialization is started. INITIALIZING: the
			// call is only queued, because a start is already under way.
			if (SessionImpl.SessionStatus.NONE == sessionStatus) {
				Log.d(TAG, "session not initialized. waiting...");
				Runnable r = new Runnable() {
					@Override
					public void run() {
						showNotice(noticeLocation, title, showViewListener, true);
					}
				};
				session.getQueue().add(r);
				session.initialize();
			} else if (SessionImpl.SessionStatus.INITIALIZING == sessionStatus) {
				Log.d(TAG, "session initialing.. waiting...");
				Runnable r = new Runnable() {
					@Override
					public void run() {
						showNotice(noticeLocation, title, showViewListener, true);
					}
				};
				session.getQueue().add(r);
			} else {
				// Location 1 first asks the server how many notices exist. rtnCode 0 or -1 is
				// accepted, and a missing rtnCode defaults to -99, which counts as failure. A
				// totalCount of 0 closes at once through onClosed without showing a dialog.
				if(1 == noticeLocation){
					HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
						@Override
						public void onReceive(Result result, String response) {
							if (result.isSuccess()) {
								try {
									JSONObject responseDataJSONObject = new JSONObject(response);
									final int totalCount = responseDataJSONObject.optInt("totalCount");
									int rtnCode = responseDataJSONObject.optInt("rtnCode", -99);
									if (0 == rtnCode || -1 == rtnCode) {
										if(0 == totalCount) {
											showViewListener.onClosed();
											isCalledNotice = false;
										} else {
											showNotice(title, showViewListener);
										}
									} else {
										showViewListener.onFailed();
										isCalledNotice = false;
									}
								} catch (JSONException e){
									e.printStackTrace();
									showViewListener.onFailed();
									isCalledNotice = false;
								}
							} else {
								Log.w(TAG, "Fail to get notice count : " + result.getMessage());
								showViewListener.onFailed();
								isCalledNotice = false;
							}
						}
					};

					String webviewUrl = session.getUrl("webviewUrl");
					String gameCode = Configuration.getGameCode();
					String marketType = Configuration.getMarket();
					PopupNetwork.getNoticeCount(webviewUrl, gameCode, marketType, httpAsyncTaskListener);
				} else {
					showNotice(title, showViewListener);
				}
			}
		}
	}

	/**
	 * Dismisses any dialog still held, whether or not it is showing.
	 */
	public void onDestroy() {
		if (null != exitDialog) {
			exitDialog.dismiss();
		}
		if (null != noticeDialog) {
			noticeDialog.dismiss();
		}
		if (null != webViewDialog) {
			webViewDialog.dismiss();
		}
	}

	public void onResume() {
		if (null != exitDialog && exitDialog.isShowing()) {
			exitDialog.onResume();
		}
		if (null != noticeDialog && noticeDialog.isShowing()) {
			noticeDialog.onResume();
		}
		if (null != webViewDialog && webViewDialog.isShowing()) {
			webViewDialog.onResume();
		}
	}

	/**
	 * newConfig is not passed on; each showing dialog handles the change itself.
	 */
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		if (null != exitDialog && exitDialog.isShowing()) {
			exitDialog.onConfigurationChanged();
		}
		if (null != noticeDialog && noticeDialog.isShowing()) {
			noticeDialog.onConfigurationChanged();
		}
		if (null != webViewDialog && webViewDialog.isShowing()) {
			webViewDialog.onConfigurationChanged();
		}
	}

	public void showExit(final String gameLinkUrl, final View.OnClickListener closeGameListener) {
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = sessionImpl.getActivity();
		final String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				UiViewImpl.getInstance().setCommonCookie();
				// Passes exitView as JSON text from the last successful response, or "{}" before
				// one arrives.
				exitDialog = new ExitDialog(activity, closeGameListener, theme, exitView.toString(), gameInfoUrl, gameLinkUrl);
				exitDialog.show();
			}
		});
	}

	public void closeExit() {
		if (null == exitDialog) {
			Log.e(TAG, "exitDialog is null");
		} else {
			if (exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
		}
	}

	/**
	 * Same guard pattern as showNotice plus popup readiness. For example, with the session ready
	 * and popupStatus 0, the call is queued and initialize() starts the request. When the response
	 * comes, the queue runs this method again with isRequestAtQueue true. It then opens the dialog
	 * if popupStatus is 2, or calls onFailed if it is 0. Listener calls here are made on the
	 * calling thread.
	 */
	public void showWebView(final int webViewLocation, final boolean isFullScreen, final UiView.ShowViewListener showViewListener, boolean isRequestAtQueue) {
		SessionImpl session = SessionImpl.getInstance();
		SessionImpl.SessionStatus sessionStatus = session.getStatus();

		if (isRequestAtQueue && sessionStatus.compare(SessionImpl.SessionStatus.INITIALIZED) < 0) {
			Log.e(TAG, "Fail to get sdk constants");
			showViewListener.onFailed();
			isCalledPromotion = false;
		} else if ( isRequestAtQueue && 2 > popupStatus) {
			Log.e(TAG, "Fail to get popup Info");
			showViewListener.onFailed();
			isCalledPromotion = false;
		} else if (!isRequestAtQueue && isCalledPromotion) {
			Log.e(TAG, "Already API called : showPromotionView");
			showViewListener.onFailed();
			isCalledPromotion = false;
		} else {
			isCalledPromotion = true;
			if (SessionImpl.SessionStatus.NONE == sessionStatus) {
				Log.d(TAG, "session not initialized. waiting...");
				Runnable r = new Runnable() {
					@Override
					public void run() {
						showWebView(webViewLocation, isFullScreen, showViewListener, true);
					}
				};
				session.getQueue().add(r);
				session.initialize();
			} else if (SessionImpl.SessionStatus.INITIALIZING == sessionStatus) {
				Log.d(TAG, "session initialing.. waiting...");
				Runnable r = new Runnable() {
					@Override
					public void run() {
						showWebView(webViewLocation, isFullScreen, showViewListener, true);
					}
				};
				session.getQueue().add(r);
			} else if (0 == popupStatus) {
				Log.d(TAG, "popup not initialized. waiting...");
				Runnable r = new Runnable() {
					@Override
					public void run() {
						showWebView(webViewLocation, isFullScreen, showViewListener, true);
					}
				};
				queue.add(r);
				initialize();
			} else if (1 == popupStatus) {
				Log.d(TAG, "popup initialing.. waiting...");
				Runnable r = new Runnable() {
					@Override
					public void run() {
						showWebView(webViewLocation, isFullScreen, showViewListener, true);
					}
				};
				queue.add(r);
			} else {
				final Activity activity = session.getActivity();
				final String playerId = session.getPlayerID();
				final String gameInfoUrl = session.getUrl("gameInfoUrl");

				activity.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						final int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
						// showUrls is passed as the current list object; a later response replaces
						// the field with a new list rather than changing this one.
						webViewDialog = new WebViewDialog(activity, webViewLocation, isFullScreen, theme, showUrls, gameInfoUrl, playerId, showViewListener);
						webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								Log.v(TAG, "webViewDialog onDismiss");
								isCalledPromotion = false;
							}
						});

						Map<String, String> cookie = getCookieForPromotionView();
						CookieHelper.setCookies(activity, "vendor.example", cookie);
						CookieHelper.setCookies(activity, ".vendor.example", cookie);
						CookieHelper.setCookies(activity, "vendor-global.example", cookie);
						CookieHelper.setCookies(activity, ".vendor-global.example", cookie);
						CookieHelper.setCookies(activity, "vendor-cn.example", cookie);
						CookieHelper.setCookies(activity, ".vendor-cn.example", cookie);
						UiViewImpl.getInstance().setCommonCookie();

						String result = webViewDialog.open();
						// When there is nothing to show, the dialog is never dismissed, so the
						// flag is cleared here; otherwise the dismiss listener clears it.
						if (result.equals("There is no data to show WebView")) {
							isCalledPromotion = false;
						}
					}
				});
			}
		}
	}

	public void setIsCalledPromotion(boolean isCalledPromotion) {
		this.isCalledPromotion = isCalledPromotion;
	}

	public void setIsCalledNotice(boolean isCalledNotice) {
		this.isCalledNotice = isCalledNotice;
	}

	public String getActionScript(String url) {
		String closeAction = "receiverewardok";
		if (url.startsWith("http://receiveRewardOk")
				|| url.startsWith("http://" + closeAction)) {
			String pick = "action=";
			int idx = url.indexOf(pick);
			if (idx > -1) {
				String reload_url = url.substring(idx + pick.length());
				Log.v(TAG, "reload url : " + reload_url);
				return reload_url;
			}
		}
		return null;
	}

	public String getUserIDUrl(String url) {
		String userIdLink = "http://[userIdLink]";
		Log.i(TAG, "USERID WINDOW");
		String resultUrl = null;

		if(url.contains(userIdLink)){
			SessionImpl sessionImpl = SessionImpl.getInstance();
			String playerID = sessionImpl.getPlayerID();

			resultUrl = url.substring(userIdLink.length());
			if (resultUrl.contains("?")) {
				resultUrl += "&userId=" + playerID;
			} else {
				resultUrl += "?userId=" + playerID;
			}
		}
		return resultUrl;
	}

	public String getCurrentWindowUrl(String url) {
		String selfLink = "http://[selfLink]";

		if(url.contains(selfLink)){
			return url.substring(selfLink.length());
		}
		return null;
	}

	public void sendClosePromotionViewLog(int promotionID) {
		JSONObject webViewDataJsonObject = getWebViewData(promotionID);

		if (webViewDataJsonObject != null) {
			// Fields absent from the entry are logged as 0 for seq and -1 for the segment ids.
			int seq = webViewDataJsonObject.optInt("seq", 0);

			int csId = -1;
			long hId = -1;
			long sId = -1;

			JSONObject segmentInfoJsonObject = webViewDataJsonObject.optJSONObject("segmentInfo");
			if (segmentInfoJsonObject != null) {
				csId = segmentInfoJsonObject.optInt("csId", -1);
				hId = segmentInfoJsonObject.optLong("hId", -1);
				sId = segmentInfoJsonObject.optLong("sId", -1);
			}

			ZalvovanLog.closePopupView(currentLocation, seq, csId, hId, sId);
		}
	}

	/**
	 * Looks in the list for currentLocation and returns the first entry whose seq equals
	 * promotionID. It returns null when the location has no list or no entry matches. An entry
	 * with no integer seq throws JSONException, which aborts the whole search with null.
	 */
	private JSONObject getWebViewData(int promotionID) {
		JSONObject webViewDataJsonObject = null;

		if (!showUrlMap.containsKey(currentLocation)) {
			return null;
		}

		try {
			List<JSONObject> list = showUrlMap.get(currentLocation);

			for (JSONObject json : list) {
				int seq = json.getInt("seq");

				if (promotionID == seq){
					webViewDataJsonObject = json;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return webViewDataJsonObject;
	}
}
