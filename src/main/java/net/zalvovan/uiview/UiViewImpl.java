/*
 * Singleton that opens the SDK's web-based screens inside dialogs for rewards, free charge, cafe,
 * coupon, terms of service, quick menu and fan page, and writes the cookies those screens receive.
 * Each show method checks its inputs, then posts its work to the activity's UI thread and reports
 * the outcome through a ShowViewListener with onOpened, onClosed or onFailed. The last dialog of
 * each kind is kept in a field so the host's onResume, onConfigurationChanged, onActivityResult
 * and onDestroy calls can be forwarded to it. Session data, configuration and the locale supply
 * the cookie values, which are written for three fixed domain families, each with and without a
 * leading dot.
 */
package net.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.UiView;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.CookieHelper;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiViewImpl {
	
	/**
	 * Compile-time flag, fixed at false.
	 */
	public static final boolean USE_ROTATE_UIVIEW = false;
	/**
	 * Log tag used by every log call in this class.
	 */
	public static String TAG = "UiView";
	/**
	 * Server resultCode meaning the player has no rewards; requestRewardItemWebView reports it as
	 * success with an empty list.
	 */
	public static final int NO_DATA = 1;
	
	/**
	 * Path segment placed after the free-charge base URL, giving for example "base/v1/freecharge"
	 * and "base/v1/reward/apply".
	 */
	private final String FREE_CHARGE_VERSION = "v1"; 
	/**
	 * Prefix of the per-player SharedPreferences key that marks the terms-of-service screen as
	 * already shown.
	 */
	private final String TERMS_OF_SERVICE = "TERMS_OF_SERVICE";
	
	/**
	 * The four dialog fields hold the most recent dialog of each kind, replaced on every show
	 * call, so lifecycle events can be forwarded to it later.
	 */
	private CouponDialog couponDialog;
	private CafeDialog cafeDialog;
	private FreeChargeDialog freeChargeDialog;
	private TermsOfServiceDialog termsOfServiceDialog;
	/**
	 * Non-null while a quick menu is on screen; showQuickMenuView refuses to build a second one
	 * until hideQuickMenuView clears it.
	 */
	private QuickMenuView quickMenuView;
	
	/**
	 * Private so getInstance is the only way to get an instance.
	 */
	private UiViewImpl() {
	}
	
	public FreeChargeDialog getFreeChargeDialog() {
		return freeChargeDialog;
	}
	
	public CafeDialog getCafeDialog() {
		return cafeDialog;
	}
	
	public CouponDialog getCouponDialog() {
		return couponDialog;
	}
	
	public TermsOfServiceDialog getTermsOfServiceDialog() {
		return termsOfServiceDialog;
	}
	
	/**
	 * The nested holder class is initialized by the JVM on the first getInstance call, so the
	 * single instance is created once and only when needed.
	 */
	private static class UiViewImplHolder { 
        static final UiViewImpl instance = new UiViewImpl();
    }
	
	public static UiViewImpl getInstance() { 
        return UiViewImplHolder.instance; 
    }

	/**
	 * Fetches reward display data for the given reward codes from the achievement server URL and
	 * hands a Result plus a list (empty on any failure) to the listener. When there is no session
	 * activity the listener is called at once on the calling thread; every other outcome is posted
	 * to the UI thread. Each failure kind carries its own result code.
	 */
	public void requestRewardItemWebView(List<String> rewardsList, UiView.RequestRewardViewDataListener listener) {
		SessionImpl session = SessionImpl.getInstance();
		Activity activity = session.getActivity();
		
		if (null == activity) {
			String errorMessage = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
			Log.e(TAG, errorMessage);
			
			if (null != listener) {
				Result r = new Result(196609, errorMessage);
				listener.onReceived(r, new ArrayList<UiView.RewardViewData>());
			}
			return;
		}
		
		// An empty list is rejected before any network call, so the server is never asked about
		// zero rewards.
		if (null == rewardsList || rewardsList.size() == 0) {
			String errorMessage = "rewardsList null or empty";
			Log.e(TAG, errorMessage);
			
			if (null != listener) {
				final String _errorMessage = errorMessage;
				final UiView.RequestRewardViewDataListener _listener = listener;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						final Result r = new Result(196610, _errorMessage);
						_listener.onReceived(r, new ArrayList<UiView.RewardViewData>());
					}
				});
			}
			return;
		}

		final UiView.RequestRewardViewDataListener finalListener = listener;
		
		final Activity _activity = activity;
		// Sorts the response by its JSON resultCode: NO_DATA yields success with an empty list, 0
		// parses the rewards array, and any other value, including the -1 default when the field
		// is missing, becomes an error result that quotes the code.
		HttpAsyncTask.HttpAsyncTaskListener httpTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
					try {
						JSONObject obj = new JSONObject(response);

						int errorCode = obj.optInt("resultCode", -1);
						
						if (NO_DATA == errorCode) {
							Log.d(TAG,"Achievement server response : No data");
								if (null != listener) {
									_activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Result r = new Result(0, "Success");
											listener.onReceived(r, new ArrayList<UiView.RewardViewData>());
										}
									});
								}
						} else if (0 == errorCode) {
								// Each array entry becomes one RewardViewData; a missing field is
								// stored as null because optString is given a null fallback.
								final List<UiView.RewardViewData> rewardReportList = new ArrayList<UiView.RewardViewData>();
								JSONArray reportArray = obj.getJSONArray("rewards");

								for(int i = 0; i < reportArray.length(); i++) {
									JSONObject jobHis = reportArray.getJSONObject(i);										
									
									String rewardTitle = jobHis.optString("rewardTitle",null);
									String gameName = jobHis.optString("gameName",null);
									String rewardCode = jobHis.optString("rewardCode",null);
									String rewardImageUrl = jobHis.optString("rewardImageUrl",null);
									
									UiView.RewardViewData r = new UiView.RewardViewData(rewardCode, gameName, rewardTitle, rewardImageUrl);
									rewardReportList.add(r);
								}
							
							if (null != finalListener) {
								_activity.runOnUiThread(new Runnable() {
									public void run() {
										// The HTTP success result is passed on unchanged together
										// with the parsed list.
										finalListener.onReceived(result, rewardReportList);
									}
								});
							}
						} else {
							if (null != listener) {
								final int _errorCode = errorCode;
								_activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Result r = new Result(65538, "Achievement Server error. errorCode : " + _errorCode);
										listener.onReceived(r, new ArrayList<UiView.RewardViewData>());
									}
								});
							}
						}

					} catch (final JSONException e) {
						e.printStackTrace();
						if (null != listener) {
							_activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Result r = new Result(196613, e.getMessage());
									listener.onReceived(r, new ArrayList<UiView.RewardViewData>());
								}
							});
						}
					}
				} else {
					// A failed HTTP result is forwarded as is, with an empty list.
					if (null != finalListener) {
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finalListener.onReceived(result, new ArrayList<UiView.RewardViewData>());
							}
						});
					}
				}
			}
		};

		String url = SessionImpl.getInstance().getUrl("achievementViewUrl");
		String gameCode = Configuration.getGameCode();
		UiViewNetwork.requestRewardItemWebView(url, gameCode, rewardsList, httpTaskListener);
	}
	
	/**
	 * These two counters are shared by every reward dialog opened by one showRewardView call and
	 * are reset at its start, so a second call restarts the count.
	 */
	private volatile boolean isrewardDialogFirstOpen = false;
	private volatile int  rewardDialogCloseCount = 0;
	
	/**
	 * Loads reward data through requestRewardItemWebView, then opens one RewardDialog per reward
	 * at the same time. A failed result or an empty reward list both end in onFailed. onOpened
	 * fires once, after the first dialog is shown, and onClosed fires once the number of
	 * dismissals equals the number of rewards.
	 */
	public void showRewardView(List<String> rewardsList, final UiView.ShowViewListener listener) {
		isrewardDialogFirstOpen = false;
		rewardDialogCloseCount = 0;
		final UiView.ShowViewListener finalListener = listener;
		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		
		if (null == activity) {
			String errorMessage = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
			Log.e(TAG, errorMessage);
			
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		UiView.RequestRewardViewDataListener reqListener = new UiView.RequestRewardViewDataListener() {
			@Override
			public void onReceived(Result result, final List<UiView.RewardViewData> rewards) {
				if (!result.isSuccess()) {
					if (null != finalListener) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finalListener.onFailed();
							}
						});
					}
					return;
				}

				if (null == rewards || rewards.size() == 0) {
					if (null != finalListener) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finalListener.onFailed();
							}
						});
					}
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						
						// Captured once so every dismiss listener compares against the same total;
						// for 3 rewards, onClosed runs on the third dismissal only.
						final int rewardViewDataSize = rewards.size();
						for (UiView.RewardViewData r : rewards) {
							RewardDialog rewardDialog = new RewardDialog(activity, r);
							rewardDialog.show();
							
							if (isrewardDialogFirstOpen == false) {
								isrewardDialogFirstOpen = true;
								if (null != finalListener) {
									finalListener.onOpened();
								}
							}
							
							rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									rewardDialogCloseCount += 1;
									if (rewardViewDataSize == rewardDialogCloseCount) {
										if (null != finalListener) {
											finalListener.onClosed();
										}
									}
								}
							});
						}
						
					}
				});
			}
		};
		requestRewardItemWebView(rewardsList, reqListener);
	}
	
	/**
	 * Builds the base cookie map shared by the free-charge screen and the reward-apply request:
	 * fixed channeling code "100", game code, market, country, player ID and the default locale
	 * string such as "en_US".
	 */
	private Map<String, String> makeFreeChargeCookie() {
		Map<String, String> values = new HashMap<String, String>();
		
		SessionImpl session = SessionImpl.getInstance();
		
		String channelingCode = "100";
		String gameCode = Configuration.getGameCode();
		String market = Configuration.getMarket();
		String countryCode = session.getCountryCode();
		String userId = session.getPlayerID();
		String language = Locale.getDefault().toString();
		
		values.put("channelingCode", channelingCode);
		values.put("gameCode", gameCode);
		values.put("marketType", market);
		values.put("countryCode", countryCode);
		values.put("PlayerID", userId);
		values.put("NS_Lang", language);
		
		return values;
	}
	
	/** Set cookies in webview of FreeCharge view. **/
	private void setFreeChargeCookie(Context context, String url) {
		SessionImpl session = SessionImpl.getInstance();
		
		Map<String, String> values = makeFreeChargeCookie();
		
		String channelUserID = session.getChanneluserIDJsonString();
		values.put("channelUserID", channelUserID);
		
		String nmSDKVersion = Configuration.getSDKVersion();
		values.put("NMSDKVersion", nmSDKVersion);
		values.put("NMPlatform", "android");
		values.put("NMOSVersion", Build.VERSION.RELEASE);
		
		String gameToken = session.getGameToken();
		// TextUtils.isEmpty is true for null as well, so a missing token or region is stored as an
		// empty string rather than null.
		if (TextUtils.isEmpty(gameToken)) {
			gameToken = new String();
		}
		values.put("gameToken", gameToken);

		String region = session.getRegion();
		if (TextUtils.isEmpty(region)) {
			region = new String();
		}
		values.put("NS_Region", region);

		CookieHelper.setCookies(context, "zalvovan.net", values);
		CookieHelper.setCookies(context, ".zalvovan.net", values);
		
		CookieHelper.setCookies(context, "zalvovan.com", values);
		CookieHelper.setCookies(context, ".zalvovan.com", values);
		
		CookieHelper.setCookies(context, "zalvovan.com.cn", values);
		CookieHelper.setCookies(context, ".zalvovan.com.cn", values);
	}
	

	private String getUrlWithoutProtocol(String url) {
		String urlRet = url;
		
		if (null == url)
			return null;
		
		int idx = urlRet.indexOf(':');
		if (idx != -1) {
			// The +3 skips ':' and the two slashes of "://".
			idx += 3;
			try {
				urlRet = urlRet.substring(idx);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		
		return urlRet;
	}
	
	/**
	 * Builds the cafe cookie map (token, game, player, SDK version, locale, region, channeling
	 * code, market and cafe ID) and writes it to the host taken from the cafe URL, both bare and
	 * with a leading dot.
	 */
	private void setCafeCookie(Context context, String cafeId, String url) {
		SessionImpl session = SessionImpl.getInstance();
		
		Map<String, String> values = new HashMap<String, String>();
		String gameToken = session.getGameToken();
		values.put("gameToken", gameToken);

		String gameCode = Configuration.getGameCode();
		values.put("gameCode", gameCode);

		String playerId = session.getPlayerID();
		values.put("playerId", playerId);

		String nmSDKVersion = Configuration.getSDKVersion();
		values.put("NMSDKVersion", nmSDKVersion);

		String language = Locale.getDefault().toString();
		values.put("NS_Lang", language);

		String region = session.getRegion();
		if (TextUtils.isEmpty(region)) {
			region = new String();
		}
		values.put("NS_Region", region);

		String channelingCode = "100";
		values.put("channelingCode", channelingCode);

		String marketType = Configuration.getMarket();
		values.put("marketType", marketType);
		
		// A null or empty cafe ID is stored as an empty string.
		if (TextUtils.isEmpty(cafeId)) {
			cafeId = new String();
		}
		values.put("cafeId", cafeId);
		
		String domain = getUrlWithoutProtocol(url);
		
		// With no usable host no cookie is written at all, yet showCafe still opens the dialog.
		if (TextUtils.isEmpty(domain)) {
			Log.w(TAG, "domain is null or empty");
			return;
		} else {
			Log.v(TAG, "domain : " + domain);
		}

		CookieHelper.setCookies(context, domain, values);
		CookieHelper.setCookies(context, "." + domain, values);
	}

	/**
	 * Forwards resume only to dialogs that exist and are currently showing.
	 */
	public void onResume() {
		if (null != freeChargeDialog && freeChargeDialog.isShowing()) {
			freeChargeDialog.onResume();
		}

		if (null != cafeDialog && cafeDialog.isShowing()) {
			cafeDialog.onResume();
		}

		if (null != couponDialog && couponDialog.isShowing()) {
			couponDialog.onResume();
		}
		
		if (null != termsOfServiceDialog && termsOfServiceDialog.isShowing()) {
			termsOfServiceDialog.onResume();
		}
	}
	
	/**
	 * Same gating as onResume; the new configuration object itself is not passed on.
	 */
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		if (null != freeChargeDialog && freeChargeDialog.isShowing()) {
			freeChargeDialog.onConfigurationChanged();
		}

		if (null != cafeDialog && cafeDialog.isShowing()) {
			cafeDialog.onConfigurationChanged();
		}

		if (null != couponDialog && couponDialog.isShowing()) {
			couponDialog.onConfigurationChanged();
		}
		
		if (null != termsOfServiceDialog && termsOfServiceDialog.isShowing()) {
			termsOfServiceDialog.onConfigurationChanged();
		}
	}

	/**
	 * Dismisses every dialog that was ever created, showing or not; the fields keep their
	 * references.
	 */
	public void onDestroy() {
		if (null != freeChargeDialog) {
			freeChargeDialog.dismiss();
		}
		if (null != cafeDialog) {
			cafeDialog.dismiss();
		}
		if (null != couponDialog) {
			couponDialog.dismiss();
		}
		if (null != termsOfServiceDialog) {
			termsOfServiceDialog.dismiss();
		}
	}

	
	
	// return : send or not
	private boolean isRequestRewardApply() {
		
		String freeChargeUrlChance = SessionImpl.getInstance().getUrl("freeChargeUrlChance");
		Log.v(TAG, "freeChargeUrlChance : " + freeChargeUrlChance);
		if (TextUtils.isEmpty(freeChargeUrlChance)) {
			Log.e(TAG, "freeChargeUrlChance is null or empty");
			return false;
		}
		
		if (TextUtils.isDigitsOnly(freeChargeUrlChance) == false) {
			Log.e(TAG, "freeChargeUrlChance is not integer value");
			return false;
		}
		
		int percent = Integer.valueOf(freeChargeUrlChance);
		if (percent <= 0) {
			Log.v(TAG, "freeChargeUrlChance is < 0");
			return false;
		}
		
		// Values above 100 are clamped so the next check treats them as a certain send.
		if (100 <= percent) {
			percent = 100;
		}
		
		if (100 == percent) {
			Log.v(TAG, "send");
			return true;
		}
		
		Random random = new Random();
		// 0 to 99 random integer
		int randomInteger = random.nextInt(100);
		Log.v(TAG, "randomInteger : " + randomInteger);
		
		// For percent 30 the draw is 0 to 99 and the request is sent when the draw is at most 30,
		// that is for 31 of the 100 possible values.
		if (percent >= randomInteger) {
			Log.v(TAG, "send");
			return true;
		} else {
			Log.v(TAG, "don't send. cause of percent");
			return false;
		}
	}
	
	/**
	 * Fire-and-forget: when the random gate passes, posts the base free-charge cookie map to
	 * "freeChargeUrl/v1/reward/apply" and only logs the response.
	 */
	public void requestRewardApply() {
		
		boolean success = isRequestRewardApply();
		if (!success)
			return;
		
		String freeChargeUrl = SessionImpl.getInstance().getUrl("freeChargeUrl");
		String url = String.format("%s/%s/reward/apply", freeChargeUrl, FREE_CHARGE_VERSION);
		
		Map<String, String> values = makeFreeChargeCookie();
		UiViewNetwork.requestRewardApply(url, values, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				Log.v(TAG, "requestRewardApply onReceive : " + result + ", response : " + response);
			}
		});
	}
	
	/**
	 * Writes the free-charge and common cookies, then builds and shows the fullscreen free-charge
	 * dialog on the UI thread. Dismissal logs the close event and reports onClosed; onOpened is
	 * called right after show.
	 */
	public void showFreeCharge(final Activity activity, final UiView.ShowViewListener listener) {
		
		if (null == activity) {
			Log.e(TAG, "Activity is null");
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SessionImpl session = SessionImpl.getInstance();
				
				String freeChargeUrl = session.getUrl("freeChargeUrl");
				
				// Cookies are written before the dialog is constructed and shown.
				setFreeChargeCookie(activity.getApplicationContext(), freeChargeUrl);
				setCommonCookie();
				
				String url = String.format("%s/%s/freecharge", freeChargeUrl, FREE_CHARGE_VERSION);
				
				String cloudUrl = session.getUrl("gameInfoUrl");
				
				int requestedOrientation = activity.getRequestedOrientation();
				
				int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				freeChargeDialog = new FreeChargeDialog(activity, theme, url, cloudUrl, listener);
				freeChargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ZalvovanLog.closeFreeChargeView();
						
						if (null != listener) {
							listener.onClosed();
						}
					}
				});
				freeChargeDialog.show();
				ZalvovanLog.showFreeChargeView();
				
				if (null != listener) {
					listener.onOpened();
				}
			}
			
		});
		
	}


	/**
	 * Opens the cafe login page "cafeUrl/gateway/login" in a fullscreen dialog on the UI thread,
	 * after writing the cafe and common cookies.
	 */
	public void showCafe(final Activity activity, final String cafeId, final UiView.ShowViewListener listener) {
		
		if (null == activity) {
			Log.e(TAG, "Activity is null");
			
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			public void run(){
				
				String cafeUrl = SessionImpl.getInstance().getUrl("cafeUrl");
				setCafeCookie(activity.getApplicationContext(), cafeId, cafeUrl);
				setCommonCookie();
				
				String url = String.format("%s/gateway/login", cafeUrl);
				
				int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				// The activity's current orientation is saved, sensor rotation is allowed while
				// the cafe is open, and the dismiss listener puts the saved value back.
				final int requestedOrientation = activity.getRequestedOrientation();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				cafeDialog = new CafeDialog(activity, theme, url);
				
				cafeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.setRequestedOrientation(requestedOrientation);

						if (null != listener) {
							listener.onClosed();
						}
					}
				});
				cafeDialog.show();

				if (null != listener) {
					listener.onOpened();
				}
			}
		});
		
	}
	
	/**
	 * Maps a market name, case-insensitively, to its three-digit code, for example "Tstore" to
	 * "003"; unknown names fall back to "001", and name must not be null because equalsIgnoreCase
	 * is called on it.
	 */
	private String convertMarketType(String name) {
		String marketType = "001";
		
		if (name.equalsIgnoreCase("google")) {
			marketType = "001";
		} else if (name.equalsIgnoreCase("nstore")) {
			marketType = "005";
		} else if (name.equalsIgnoreCase("olleh")) {
			marketType = "004";
		} else if (name.equalsIgnoreCase("tstore")) {
			marketType = "003";
		} else if (name.equalsIgnoreCase("uplus")) {
			marketType = "006";
		}
		
		return marketType;
	}

	/** Set cookies in webview of Coupon view. **/
	private void setCouponCookie(Context context, String url) {
		SessionImpl session = SessionImpl.getInstance();
		Map<String, String> values = new HashMap<String, String>();
		
		String marketType = convertMarketType(Configuration.getMarket());
		values.put("marketType", marketType);

		String gameCode = Configuration.getGameCode();
		values.put("gameCode", gameCode);
		
		String gameToken = session.getGameToken();
		values.put("gameToken", gameToken);
		
		String channelingCode = "100";
		values.put("channelingCode", channelingCode);
		
		String playerId = session.getPlayerID();
		values.put("userId", playerId);
		
		values.put("reference", url);
		
		String couponVersion = Configuration.getSDKVersion();
		values.put("couponVersion", couponVersion);
		
		String timezone = Utils.getTimeZone();
		values.put("timeZone", timezone);
		
		String language = Locale.getDefault().toString();
		values.put("NS_Lang", language);
		
		String region = session.getRegion();
		values.put("NS_Region", region);
		
		CookieHelper.setCookies(context, "zalvovan.net", values);
		CookieHelper.setCookies(context, ".zalvovan.net", values);
		
		CookieHelper.setCookies(context, "zalvovan.com", values);
		CookieHelper.setCookies(context, ".zalvovan.com", values);
		
		CookieHelper.setCookies(context, "zalvovan.com.cn", values);
		CookieHelper.setCookies(context, ".zalvovan.com.cn", values);
	}
	
	/**
	 * Writes the coupon and common cookies, then shows the coupon dialog on the UI thread; unlike
	 * the free-charge and cafe dialogs its theme is not fullscreen.
	 */
	public void showCoupon(final Activity activity, final UiView.ShowViewListener listener) {

		if (null == activity) {
			Log.e(TAG, "Activity is null");
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				SessionImpl session = SessionImpl.getInstance();
				
				String couponUrl = session.getUrl("couponUrl");
				setCouponCookie(activity.getApplicationContext(), couponUrl);
				setCommonCookie();

				String cloudUrl = session.getUrl("gameInfoUrl");
				
				int theme = android.R.style.Theme_Translucent_NoTitleBar;
				int requestedOrientation = activity.getRequestedOrientation();

				couponDialog = new CouponDialog(activity, theme, couponUrl, cloudUrl, listener);
				couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (null != listener) {
							listener.onClosed();
						}
					}
				});
				couponDialog.show();
				ZalvovanLog.showCoupon();
				
				if (null != listener) {
					listener.onOpened();
				}
			}
			
		});
		
	}

	/**
	 * Validates the options in order (session activity present, no quick menu already shown,
	 * non-negative size, positions within 0 to 100 inclusive, a cafe ID when the cafe view is
	 * enabled, a non-empty fan-page URL when the fan-page view is enabled), calling onFailed and
	 * stopping at the first failure. The menu is then created and shown on the UI thread.
	 */
	public void showQuickMenuView(final UiView.QuickMenuOptions options, final UiView.ShowViewListener listener) {
		  
		SessionImpl session   = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		
		if(null == activity)
		{
		  String errorMessage = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
		  Log.e(TAG, errorMessage);
		  if (null != listener) {
			  listener.onFailed();
		  }
		  return;
		}
		
		if(null != quickMenuView){
			String errorMessage = "QuickMenuView was aleady created.";
			Log.e(TAG, errorMessage);
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		if(options.getWidth() < 0 || options.getHeight() < 0){
			String errorMessage = "width or height can not have a minus value";
			Log.e(TAG, errorMessage);
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		if(options.getPositionXPercent() < 0 || options.getPositionYPercent() < 0 
				|| options.getPositionXPercent() > 100 || options.getPositionYPercent() > 100){
			String errorMessage = "Check Parameter Position. \nPosition value can be between 0 to 100";
			Log.e(TAG, errorMessage);
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		if(options.isEnableCafeView() && options.getCafeID() == null){
			String errorMessage = "Check Parameter CafeId. \nCafeView was enabled but cafeId  was not set";
			Log.e(TAG, errorMessage);
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		if(options.isEnableFanPageView() && (options.getFacebookFanPageUrl() == null || options.getFacebookFanPageUrl().isEmpty())){
			String errorMessage = "Check Parameter FanPageUrl. \nFanPageView was enabled but FanPageUrl was not set";
			Log.e(TAG, errorMessage);
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		  activity.runOnUiThread(new Runnable() {
			  public void run() {
				  getInstance().setCommonCookie();
				  
				  // Stored in the field so hideQuickMenuView can reach it and later show calls are
				  // refused.
				  quickMenuView = new QuickMenuView(activity, options, listener);
				  quickMenuView.showQuickMenuView();
				  if (null != listener) {
					  listener.onOpened();
				  }
		      }
		});
	}
	
	/**
	 * Hides the current quick menu on the UI thread and clears the field, after which
	 * showQuickMenuView may build a new one; without a menu it only logs.
	 */
	public void hideQuickMenuView(){
		  
	  SessionImpl session   = SessionImpl.getInstance();
	  final Activity activity = session.getActivity();
	  if(null == quickMenuView)
	  {
		  String errorMessage = "QuickMenuView was not created.";
		  Log.e(TAG, errorMessage);
		  return;
	  }
  
	  activity.runOnUiThread(new Runnable() {
	      public void run() {
	    	  quickMenuView.hideQuickMenuView();
	    	  quickMenuView = null;
	      }
	  });
	}
	
	public void showFanPage(final String facebookFanPageID, final String facebookFanPageUrl)
	{
	  SessionImpl session   = SessionImpl.getInstance();
	  final Activity activity = session.getActivity();
	  if(null == activity)
	  {
	    Log.e(TAG, "Activity is null");
	    return;
	  }
	  
	  activity.runOnUiThread(new Runnable() {
	      public void run() {
	    	  
			  if (Utils.isAvailableIntent(activity.getApplicationContext(), "fb://page/" + facebookFanPageID)) {					
				Uri uri = Uri.parse("fb://page/" + facebookFanPageID);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
				
			} else{
				int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				FanpageDialog fd = new FanpageDialog(activity, theme, facebookFanPageUrl);
				fd.show();
				
			}  
	      }
	  });
	}

	/**
	 * Only the cafe dialog receives activity results.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);
		
		if (null != cafeDialog) {
			cafeDialog.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The session counts as ready in every status except NONE and INITIALIZING.
	 */
	private boolean isSessionInitialized() {
		SessionImpl session = SessionImpl.getInstance();
		SessionImpl.SessionStatus status = session.getStatus();
		
		if (SessionImpl.SessionStatus.NONE == status || SessionImpl.SessionStatus.INITIALIZING == status) {
			Log.d(TAG, "session not initialized. waiting..." + status);
			return false;
		}
		return true;
	}
	/**
	 * True while a deferred showTermsOfServiceView call waits in the session queue; a second call
	 * in that window gets onFailed.
	 */
	private boolean isAddedTermsOfServiceView = false;
	
	/**
	 * Shows the terms-of-service dialog once per player. A stored flag for the current player ID
	 * ends with onClosed without showing anything. If the session is not ready yet, the call is
	 * queued on the session and repeated later. Both URLs empty also ends with onClosed. This
	 * method never writes the flag; saveShowedTermsOfServiceView does.
	 */
	public void showTermsOfServiceView(final Activity activity, final UiView.ShowViewListener listener) {
		if (null == activity) {
			Log.e(TAG, "Activity is null");
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		String key = TERMS_OF_SERVICE + SessionImpl.getInstance().getPlayerID();

		String value = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
		.getString(key, null);
		if (!TextUtils.isEmpty(value)) {
			Log.e(TAG, "TermsOfService View is show only once.");
			if (null != listener) {
				listener.onClosed();
			}
			return;            
		}
		
		if (isAddedTermsOfServiceView) {
			Log.e(TAG, "Terms of service is progress.");
			if (null != listener) {
				listener.onFailed();
			}
			return;
		}
		
		boolean isInitialized = isSessionInitialized();
		if (isInitialized == false) {
			// wait for initialized.
			isAddedTermsOfServiceView = true;
			final UiView.ShowViewListener finalListener = listener;
			Runnable r = new Runnable() {
				@Override
				public void run() {
					isAddedTermsOfServiceView = false;
					showTermsOfServiceView(activity, finalListener);
				}
			};

			SessionImpl session = SessionImpl.getInstance();
			session.getQueue().add(r);

			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SessionImpl session = SessionImpl.getInstance();
				
				String termsOfServiceUrl = session.getUrl("termsOfServiceURL");
				String privacyPolicyURL  = session.getUrl("privacyPolicyURL");

				if (TextUtils.isEmpty(termsOfServiceUrl) && TextUtils.isEmpty(privacyPolicyURL)) {
					Log.e(TAG, "termsOfServiceURL is null or privacyPolicyURL is null");
					if (null != listener) {
						listener.onClosed();
					}
					return;
				}
				
				termsOfServiceDialog = new TermsOfServiceDialog(activity, termsOfServiceUrl, privacyPolicyURL);
				
				termsOfServiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (null != listener) {
							// Only when both choices were selected is the outcome onClosed; any
							// other dismissal reports onFailed.
							if (termsOfServiceDialog.isSelectedTermsOfService && termsOfServiceDialog.isSelectedPersonal) {
								listener.onClosed();
							} else {
								listener.onFailed();
							}
						}
					}
				});
				termsOfServiceDialog.show();
				if (null != listener) {
					listener.onOpened();
				}
			}
			
		});
	}
	
	/**
	 * Stores "TRUE" under the prefix plus the given user ID; the later skip only happens when this
	 * ID matches the player ID read by showTermsOfServiceView. Needs a session activity for its
	 * context, and commit writes synchronously.
	 */
	public void saveShowedTermsOfServiceView(String userId) {
		
		SessionImpl session   = SessionImpl.getInstance();
		Activity app   = session.getActivity();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.getApplicationContext());

		String key = TERMS_OF_SERVICE + userId;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, "TRUE");
		editor.commit();
	}
	
	/**
	 * Adds the game token as "NMGameToken" to the session's device-info map and writes that map to
	 * all six fixed domains, using the session's application context rather than an activity.
	 */
	public void setCommonCookie() {
		SessionImpl session = SessionImpl.getInstance();
		
		Map<String, String> xmlConfigValues = session.getZalvovanSDeviceInfo();
		String gameToken     = session.getGameToken();
		xmlConfigValues.put("NMGameToken", gameToken);
		
		Context context = session.getApplicationContext();
        
        CookieHelper.setCookies(context, "zalvovan.net", xmlConfigValues);
        CookieHelper.setCookies(context, ".zalvovan.net", xmlConfigValues);
        
        CookieHelper.setCookies(context, "zalvovan.com", xmlConfigValues);
        CookieHelper.setCookies(context, ".zalvovan.com", xmlConfigValues);
        
        CookieHelper.setCookies(context, "zalvovan.com.cn", xmlConfigValues);
        CookieHelper.setCookies(context, ".zalvovan.com.cn", xmlConfigValues);
	}
}
