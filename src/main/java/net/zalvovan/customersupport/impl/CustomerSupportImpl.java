/*
 * Shows a customer-support web page in a full-screen dialog and runs a review-for-reward flow,
 * through one shared instance. For the consult page, showConsult checks permissions in
 * initializeConsult, builds a query URL in getConsultUrl and opens it in showWebViewDialog. For
 * reviews, showReview checks permission and local status, asks the server for review info, and may
 * open the ask-review dialog. The host then calls onActivityResult with REQUEST_CODE and
 * RESULT_CANCELED to request the reward, which opens a reward or error dialog. Fields such as
 * activity, showViewListener, pinId, gameCode, market and reviewInfo carry state between these
 * calls, so the review steps must run in that order.
 */
package net.zalvovan.customersupport.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.UiView.CustomerSupportPage;
import net.zalvovan.UiView.ShowViewListener;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.uiview.UiViewImpl;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance, reached through getInstance, holds the state of both flows; the host must forward
 * onActivityResult, onResume, onConfigurationChanged and onDestroy to it.
 */
public class CustomerSupportImpl {
	/**
	 * Texts for the review and reward dialogs, read from a successful review-info response; any
	 * missing text key becomes an empty string.
	 */
	public class ReviewInformation {
		String title;
		String description;
		String buttonMarket;
		String buttonOpinion;
		String buttonLater1;
		String buttonLater2;
		String rewardTitle;
		String rewardDesc;
		String buttonClose;
		String marketUrl;
		
		/**
		 * Being an inner class, it calls the outer getMarketUrl, which reads market, so
		 * initializeRewardReview must have set market before this runs.
		 */
		public ReviewInformation(JSONObject jsonObject) {
			title = jsonObject.optString("title", "");
			description = jsonObject.optString("description", "");
			buttonMarket = jsonObject.optString("buttonMarket", "");
			buttonOpinion = jsonObject.optString("buttonOpinion", "");
			buttonLater1 = jsonObject.optString("buttonLater1", "");
			buttonLater2 = jsonObject.optString("buttonLater2", "");
			rewardTitle = jsonObject.optString("rewardTitle", "");
			rewardDesc = jsonObject.optString("rewardDesc", "");
			buttonClose = jsonObject.optString("buttonClose", "");
			
			// The store-specific URL is picked from the nested "marketUrl" object according to the
			// configured market.
			JSONObject marketJsonObject = jsonObject.optJSONObject("marketUrl");
			marketUrl = getMarketUrl(marketJsonObject);
		}
	}
	
	private static final String TAG = CustomerSupportImpl.class.getName();
	
	/**
	 * These three codes are sent as fixed query parameters of the consult URL.
	 */
	private final String osType = "DVTY0001";
	private String partnerCode = "zalvovan";
	private String consultType = "SDTY0003";
	
	/**
	 * Activity of the review flow, kept so dialogs can run on its UI thread; it is cleared when
	 * the reward or error dialog is dismissed and in onDestroy.
	 */
	private Activity activity;
	private String reviewInfoUrl;
	private String reviewUrl;
	/**
	 * Player ID taken from the session during initialization; it keys the locally stored review
	 * count and status and is sent as several consult parameters.
	 */
	private String pinId;
	private String gameCode;
	private String userEmail;
	private String userSms;
	private String mobileNumber;
	private String consultUserId;
	private String consultUserName;
	private String consultCn;
	private String channelUserId;
	private String market;
	/**
	 * Set only when the review-info response has errorCode 0; the ask-review and reward dialogs
	 * read their texts from it.
	 */
	private ReviewInformation reviewInfo;
	
	/**
	 * Dialog references are kept so the lifecycle methods at the end can reach whichever dialogs
	 * were created.
	 */
	private CustomerSupportDialog customerSupportDialog;
	private CustomerSupportAskReviewDialog askReviewDialog;
	private CustomerSupportRewardReviewDialog rewardReviewDialog;
	private CustomerSupportReviewDialog reviewDialog;
	private CustomerSupportErrorDialog errorDialog;
	
	private ShowViewListener showViewListener;
	
	/**
	 * onActivityResult routes on these codes: the upload code goes to the consult dialog,
	 * REQUEST_CODE starts the reward request.
	 */
	public static final int REQUEST_CODE = 20140407;
	public static final int UPLOAD_FILE_REQUEST_CODE = 20140828;
	
	/**
	 * Private so that the holder class creates the only instance.
	 */
	private CustomerSupportImpl() {
		
	}

    /**
     * The holder class is initialized on its first use here, so the single instance is created
     * then and reused afterwards.
     */
    public static CustomerSupportImpl getInstance() {
        return CustomerSupportImplHolder.instance;
    }
	
	/**
	 * Builds a JSON-style object of channel value to channel user ID, skipping channels whose ID
	 * is empty. For channels A with ID "1" and B with ID "2" the first match adds {" then A":"1,
	 * the second adds ","B":"2, and the close gives {"A":"1","B":"2"}. With no IDs it returns an
	 * empty string, not {}.
	 */
	private String getChannelUserIDList() {
		StringBuilder stringBuilder = new StringBuilder();
		Channel[] channelItems = Channel.class.getEnumConstants();
		for (Channel channel : channelItems) {
			String channelUserID = SessionImpl.getInstance().getChannelID(channel);
			if (!TextUtils.isEmpty(channelUserID)) {
				if (stringBuilder.length() == 0) {
					stringBuilder.append("{\"");
				} else {
					stringBuilder.append("\",\"");
				}
				
				stringBuilder.append(channel.getValue());
				stringBuilder.append("\":\"");
				stringBuilder.append(channelUserID);
			}
		}
		
		// The closing quote and brace are added only when something was opened.
		if (stringBuilder.length() != 0) {
			stringBuilder.append("\"}");
		}
		
		return stringBuilder.toString();
	}
	
	/**
	 * Reads gameCode, pinId and the optional user fields, so initializeConsult must run first; a
	 * field never set is appended as the text "null". The same pinId is sent as consultUserPinId,
	 * pinId, nickName and userId.
	 */
	private String getConsultUrl(Context context, String baseUrl, CustomerSupportPage page) {
		String lcCountry = SessionImpl.getInstance().getCountryCode();
		String lcLocale = Locale.getDefault().getLanguage();
		String osVersion = Build.VERSION.RELEASE;
		String gameVersion = Utils.getAppVersion(context);
		String device = Build.MODEL;
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(baseUrl);
		stringBuffer.append("?urlparam=");
		stringBuffer.append(page.getPageName());
		stringBuffer.append("&gameCode=");
		stringBuffer.append(gameCode);
		stringBuffer.append("&consultType=");
		stringBuffer.append(consultType);
		stringBuffer.append("&consultUserPinId=");
		stringBuffer.append(pinId);
		stringBuffer.append("&pinId=");
		stringBuffer.append(pinId);
		stringBuffer.append("&nickName=");
		stringBuffer.append(pinId);
		stringBuffer.append("&userId=");
		stringBuffer.append(pinId);
		stringBuffer.append("&partnerCode=");
		stringBuffer.append(partnerCode);
		stringBuffer.append("&osType="); 
		stringBuffer.append(osType);
		stringBuffer.append("&osVersion="); 
		stringBuffer.append(osVersion);
		stringBuffer.append("&gameVersion="); 
		stringBuffer.append(gameVersion);
		
		stringBuffer.append("&lcCountry=");
		stringBuffer.append(lcCountry);
		stringBuffer.append("&lcLocale="); 
		stringBuffer.append(lcLocale);
		
		stringBuffer.append("&device=");
		// Only device, consultUserName, userSms and mobileNumber are URL-encoded; UTF-8 is a
		// charset every Java platform must support, so the raw fallbacks are not expected to run.
		try {
			String encodeValue = java.net.URLEncoder.encode(device, "UTF-8");
			stringBuffer.append(encodeValue);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stringBuffer.append(device);
		}
		
		stringBuffer.append("&channelUserId=");
		stringBuffer.append(getChannelUserIDList());
		stringBuffer.append("&nickNameOpenFlag=1");
		
		// Each optional parameter below is added only when its field is non-empty.
		if(!TextUtils.isEmpty(consultCn)) {
			stringBuffer.append("&consultCn=");
			stringBuffer.append(consultCn);
		}
		
		if(!TextUtils.isEmpty(consultUserId)) {
			stringBuffer.append("&consultUserId=");
			stringBuffer.append(consultUserId);
		}
		
		if(!TextUtils.isEmpty(channelUserId)) {
			stringBuffer.append("&channelUserId=");
			stringBuffer.append(channelUserId);
		}
		
		if(!TextUtils.isEmpty(consultUserName)) {
			stringBuffer.append("&consultUserName=");
			try {
				String encodeValue = java.net.URLEncoder.encode(consultUserName, "UTF-8");
				stringBuffer.append(encodeValue);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				stringBuffer.append(consultUserName);
			}
		}
		
		if(!TextUtils.isEmpty(userEmail)) {
			stringBuffer.append("&userEmail=");
			stringBuffer.append(userEmail);
		}
		
		if(!TextUtils.isEmpty(userSms)) {
			stringBuffer.append("&userSms=");
			try {
				String encodeValue = java.net.URLEncoder.encode(userSms, "UTF-8");
				stringBuffer.append(encodeValue);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				stringBuffer.append(userSms);
			}
		}
		
		if(!TextUtils.isEmpty(mobileNumber)) {
			stringBuffer.append("&mobileNumber=");
			try {
				String encodeValue = java.net.URLEncoder.encode(mobileNumber, "UTF-8");
				stringBuffer.append(encodeValue);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				stringBuffer.append(mobileNumber);
			}
		}
		
		// Store, SDK version and localization level come from Configuration on every call, not
		// from the fields.
		stringBuffer.append("&store="); 
		stringBuffer.append(Configuration.getMarket());
		stringBuffer.append("&sdkVer="); 
		stringBuffer.append(Configuration.getSDKVersion());
		stringBuffer.append("&nmlocalizedlevel="); 
		stringBuffer.append(Configuration.getLocalizedLevel());
		
		return stringBuffer.toString();
	}
	
	/**
	 * Returns false only when INTERNET is missing; a missing READ_PHONE_STATE just logs a warning
	 * and skips the phone number. Fields are filled only on success.
	 */
	private boolean initializeConsult(Context context) {
		boolean isPermissionGranted = true;
		
		boolean isInternetPermission = Utils.checkPermission(context, Manifest.permission.INTERNET);
		boolean isReadPhoneState = Utils.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
		
		StringBuffer stringBuffer = new StringBuffer();
		
		if (!isInternetPermission) {
			stringBuffer.append("Permission Denied\n");
			stringBuffer.append("Please Check AndroidManifest\n");
			stringBuffer.append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
			
			isPermissionGranted = false;
		}
		
		if (!isReadPhoneState) {
			StringBuffer waringStringBuffer = new StringBuffer();
			waringStringBuffer.append("Permission Denied\n");
			waringStringBuffer.append("Please Check AndroidManifest\n");
			waringStringBuffer.append("<uses-permission android:name=\"android.permission.READ_PHONE_STATE\"/>\n");
			
			Log.w(TAG, waringStringBuffer.toString());
		}
		
		// On failure the collected message is logged and gameCode, pinId and mobileNumber keep
		// their earlier values.
		if (!isPermissionGranted) {
			Log.i(TAG, stringBuffer.toString());
		} else {
			gameCode = Configuration.getGameCode();
			
			SessionImpl session = SessionImpl.getInstance();
			pinId = session.getPlayerID();
			
			if(isReadPhoneState) {
				mobileNumber = Utils.getMobileNumber(context);
				// The phone number read by Utils is reformatted by PhoneNumberUtils with the given
				// type-of-address value before it is sent.
				mobileNumber = PhoneNumberUtils.stringFromStringAndTOA(mobileNumber, 145);
			}
		}
		
		return isPermissionGranted;
	}
	
	/**
	 * The dialog is built and shown on the UI thread; the consult URL is built inside the
	 * runnable, so it uses the field values present when it runs.
	 */
	private void showWebViewDialog(final Activity activity, final String baseUrl, final CustomerSupportPage page, final ShowViewListener showViewListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				customerSupportDialog = null;
				
				String consultUrl = getConsultUrl(activity.getApplicationContext(), baseUrl, page);
				int theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
				
				Log.d(TAG, "consultUrl : " + consultUrl);
				
				int currentOrientation = activity.getRequestedOrientation();
				customerSupportDialog = new CustomerSupportDialog(activity, theme, consultUrl);
				
				// onClosed is sent when the dialog is dismissed for any reason.
				customerSupportDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (showViewListener != null) {
							showViewListener.onClosed();
                        }
					}
				});
				
				customerSupportDialog.show();
				
				// onOpened follows show(), so a listener sees opened before any closed.
				if (showViewListener != null) {
					showViewListener.onOpened();
	 			}
			}
		});
	}
	
	/**
	 * Show Consult(CS) view 
	 * @param activity 
	 * @param page : Consult View Page
	 */
	public void showConsult(Activity activity, CustomerSupportPage page, final ShowViewListener showViewListener) {
		// Each failure path ends in onFailed; the listener may be null, and every callback is
		// guarded for that.
		if (activity == null) {
			if (showViewListener != null) {
				showViewListener.onFailed();
			}
		} else {
			final Context context = activity.getApplicationContext();
			
			boolean result = initializeConsult(context);
			if (!result) {
				if (showViewListener != null) {
					showViewListener.onFailed();
				}
			} else {
				// The base URL comes from the session; a null value means the page cannot be
				// opened.
				String consultUrl = SessionImpl.getInstance().getUrl("consultUrl");
				if(consultUrl == null) {
					Log.e(TAG, "consultUrl: " + consultUrl);
					
					if (showViewListener != null) {
						showViewListener.onFailed();
					}
				} else {
					Log.d(TAG, "consultUrl: " + consultUrl);
					
					// Common cookies are set before the web dialog opens, and the view event is
					// logged after the dialog is posted to the UI thread.
					UiViewImpl.getInstance().setCommonCookie();
					showWebViewDialog(activity, consultUrl, page, showViewListener);
					ZalvovanLog.showConsultView();
				}
			}
		}
	}
	
	/**
	 * Needs only INTERNET. On success it also records market, which getMarketUrl and the Google
	 * check in showReview rely on.
	 */
	private boolean initializeRewardReview(Context context) {
		boolean result = true;
		boolean isPermissionGranted = Utils.checkPermission(context, Manifest.permission.INTERNET);
		
		if (!isPermissionGranted) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("Permission Denied\n");
			stringBuffer.append("Please Check AndroidManifest\n");
			stringBuffer.append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
			Log.e(TAG, stringBuffer.toString());
			
			result = false;
		} else {
			gameCode = Configuration.getGameCode();
			
			SessionImpl session = SessionImpl.getInstance();
			pinId = session.getPlayerID();
			
			market = net.zalvovan.Configuration.getMarket();
		}
		
		return result;
	}
	
	private String getMarketUrl(JSONObject marketJsonObject) {
		String marketUrl = "";
		if(market.equalsIgnoreCase("google")) {
			marketUrl = marketJsonObject.optString("googlePackage");
			if(!marketUrl.contains("market://details?id=")) {
				marketUrl = "market://details?id=" + marketUrl;
			}
		} else if(market.equalsIgnoreCase("olleh")) {
			marketUrl = marketJsonObject.optString("ollehPackage");
		} else if(market.equalsIgnoreCase("tStore")) {
			marketUrl = marketJsonObject.optString("tStorePackage");
		} else if(market.equalsIgnoreCase("nStore")) {
			marketUrl = marketJsonObject.optString("nStorePackage");
		} else {
			Log.i(TAG, "Market not supported : " + market);
		}
		
		return marketUrl;
	}
	
	/**
	 * Get the information of user who are available to review and reward
	 * @param activity
	 * @param showViewListener
	 */
	public void showReview(Activity activity, final ShowViewListener showViewListener) {
		// Stores the activity and listener, checks permission and the stored review status, then
		// requests review info; the response handler decides whether the ask-review dialog opens.
		if (activity == null) {
			Log.e(TAG, "Show review failed - Activity is null");
			if (showViewListener != null) {
				showViewListener.onFailed();
			}
		} else {
			// Kept in fields because the dialogs and onActivityResult use them after this method
			// returns.
			this.activity = activity;
			this.showViewListener = showViewListener;
			
			final Context context = activity.getApplicationContext();
			
			// Defined first but runs only after the network request completes.
			HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String message) {
					if (result.isSuccess()) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(message);
						} catch (JSONException e) {
							e.printStackTrace();
							
							if (showViewListener != null) {
								showViewListener.onFailed();
							}
							return;
						}
						// A missing errorCode defaults to -1 and is treated as a server error.
						int errorCode = jsonObject.optInt("errorCode", -1);
						String errorMessage = jsonObject.optString("errorMessage", "");
						
						if (errorCode == 0) {
							reviewInfo = new ReviewInformation(jsonObject);
							
							// A Google URL that is only the bare prefix means the package name was
							// missing from the response.
							if (market.equalsIgnoreCase("google") && 
								TextUtils.isEmpty(reviewInfo.marketUrl.replace("market://details?id=", ""))) {
								Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");
								
								if (showViewListener != null) {
									showViewListener.onFailed();
								}
								return;
							}
							
							// The dialog is offered only if Utils reports that the market URL can
							// be opened on this device.
							boolean isAvailable = Utils.isAvailableIntent(context, reviewInfo.marketUrl);
							if (!isAvailable) {
								Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");
								
								if (showViewListener != null) {
									showViewListener.onFailed();
								}
								return;
							}
		
							// A missing accessCount is 0, which later limits the dialog to the
							// very first call.
							int serverAccessCount = jsonObject.optInt("accessCount", 0);
							boolean opened = jsonObject.optBoolean("open", false);
							
							if (!opened) {
								Log.w(TAG, "Not Opend : Please check your game config");
								
								if (showViewListener != null) {
									showViewListener.onFailed();
								}
								return;
							}
							
							boolean rewarded = jsonObject.optBoolean("rewarded", false);
							// Saving status 3 lets the next showReview stop before any network
							// request.
							if (rewarded) {
								CustomerSupportDataManager.saveReviewStatus(context, pinId, 3);
								Log.d(TAG, "User already rewarded");
								
								if (showViewListener != null) {
									showViewListener.onFailed();
								}
								return;
							}
							
							int reviewCount = CustomerSupportDataManager.loadReviewCount(context, pinId);
							// The popup is shown on the first call and then on every serverAccessCount-th call
							if (reviewCount == 0) {
								showReviewDialog(reviewCount);
							} else if (serverAccessCount != 0 && reviewCount % serverAccessCount == 0) {
								showReviewDialog(reviewCount);
							} else {
								// A skipped call still counts, so the spacing between dialogs
								// advances.
								CustomerSupportDataManager.saveReviewCount(context, pinId, reviewCount + 1);
								
								Log.d(TAG, "Server Access Count : " + serverAccessCount + " review open Count : " + reviewCount);
								
								if (showViewListener != null) {
									showViewListener.onFailed();
								}
							}
						} else {
							Log.e(TAG, "CustomerSupport error code : " + errorCode + ", server error message : " + errorMessage);
							
							if (showViewListener != null) {
								showViewListener.onFailed();
							}
						}
					} else {
						if (showViewListener != null) {
							showViewListener.onFailed();
						}
					}
				}
			};
			
			boolean result = initializeRewardReview(context);
			if (!result) {
				if (showViewListener != null) {
					showViewListener.onFailed();
				}
			} else {
				// Status 2 is logged as the user choosing not to see the review again, status 3 as
				// already rewarded; either stops the flow with onFailed.
				int reviewStatus = CustomerSupportDataManager.loadReviewStatus(context, pinId);
				if (reviewStatus == 2) {
					Log.d(TAG, "User clicked \"Do not show review\"");
					
					if (showViewListener != null) {
						showViewListener.onFailed();
					}
					return;
				} else if (reviewStatus == 3) {
					Log.d(TAG, "User already rewarded");
					
					if (showViewListener != null) {
						showViewListener.onFailed();
					}
					return;
				}
				
				SessionImpl session = SessionImpl.getInstance();
				
				// Both URLs are needed: reviewInfoUrl for the info and reward requests, reviewUrl
				// for the reply page set on the ask dialog.
				reviewInfoUrl = session.getUrl("reviewInfoUrl");
				reviewUrl = session.getUrl("reviewUrl");
				if(reviewInfoUrl == null || reviewUrl == null) {
					Log.e(TAG, "GMC2 not contains review_info_url or review_url");
					
					if (showViewListener != null) {
						showViewListener.onFailed();
					}
				} else {
					String playerId = session.getPlayerID();
					String gameToken = session.getGameToken();
					// Without a game token neither request can be sent, so the flow stops here.
					if(gameToken == null) {
						String errorMessage = "gameToken is null";
						Log.e(TAG, errorMessage);
						
						if (showViewListener != null) {
							showViewListener.onFailed();
						}
						return;
					} else {
						CustomerSupportNetwork.requestGoodReview(reviewInfoUrl, playerId, gameToken, httpAsyncTaskListener);
					}
				}
			}
		}
	}
	
    /**
     * Set Cookie 
     * @param context 
     * @param url : Consult page url
     */
	public void setCookie(Context context, String url) {
		String device = Build.MODEL;
		String osType = "ANDROID";
		String gameVersion = Utils.getAppVersion(context);
		
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("pinId=");
		strBuffer.append(pinId);
		strBuffer.append(";device=");
		strBuffer.append(device);
		strBuffer.append(";osType=");
		strBuffer.append(osType);
		strBuffer.append(";gameVersion=");
		strBuffer.append(gameVersion);
		strBuffer.append(";nickName=");
		strBuffer.append(pinId);
		strBuffer.append(";nickNameOpenFlag=");
		strBuffer.append("1");
		strBuffer.append(";gameCode=");
		strBuffer.append(gameCode);
		strBuffer.append(";userId=");
		strBuffer.append(pinId);
		strBuffer.append(";NS_Lang=");
		strBuffer.append(Locale.getDefault().toString());
		
		// Splitting on ";" turns the built text into one name=value pair per cookie.
		String[] cookieList = strBuffer.toString().split(";");
		
		// CookieSyncManager.getInstance at the end requires createInstance to have been called
		// first.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String strCookie = cookieManager.getCookie(url);
		
		// When cookies exist for the URL, the name of the first one is rewritten with a past
		// expiry date and expired cookies are removed; the loop breaks after that first cookie.
		if (strCookie != null) {
		    String[] tempCookies = strCookie.split(";");
		    
		    for (String tempCookie : tempCookies) {
		        String [] temp = tempCookie.split("=");
		        
		        if (temp.length > 0) {
		            StringBuffer buffer = new StringBuffer();
		            buffer.append(temp[0].trim() + "=");
		            buffer.append(";expires=Sat, 1 Jan 2000 00:00:01 UTC;");
		            cookieManager.setCookie(url, buffer.toString());
		            cookieManager.removeExpiredCookie();
		            break;
		        }
		    }
		}
		
		// Each pair is set separately, since setCookie takes one cookie per call.
		for (String cookie : cookieList) {
			cookieManager.setCookie(url, cookie);
		}
		
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Runs on the stored activity's UI thread; the reply URL is reviewUrl + "/reply/" + gameCode +
	 * "/99", for example R/reply/G/99 for reviewUrl R and gameCode G.
	 */
	private void showReviewDialog(final int reviewCount) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				askReviewDialog = new CustomerSupportAskReviewDialog(activity);
				askReviewDialog.setReviewInformation(reviewInfo);
				// A local copy of the player ID is read here and used both for the dialog and for
				// saving the count below.
				String pinId = CustomerSupportImpl.this.pinId;
				askReviewDialog.setPinId(pinId);
				StringBuffer sbUrl = new StringBuffer();
				sbUrl.append(reviewUrl);
				sbUrl.append("/reply/");
				sbUrl.append(gameCode);
				sbUrl.append("/99");
				askReviewDialog.setReviewUrl(sbUrl.toString());
	
				// Later, close and back-press dismissals report onClosed; a market click only
				// logs, leaving the result to onActivityResult; a dismissal after a sent review
				// reports nothing here.
				DialogInterface.OnDismissListener onDismissListsner = new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (askReviewDialog.getIsUserClickLater()) {
							Log.i(TAG, "User clicked later button");
							
							if (showViewListener != null) {
								showViewListener.onClosed();
							}
						} else if (askReviewDialog.getIsUserClickClose()) {
							Log.i(TAG, "User clicked close button");
							
							if (showViewListener != null) {
								showViewListener.onClosed();
							}
						} else if (askReviewDialog.getIsUserClickMarket()) {
							Log.i(TAG, "User clicked market button");
						} else if (!askReviewDialog.getIsSendReview()) {
							Log.i(TAG, "User clicked backpressed button");
							
							if (showViewListener != null) {
								showViewListener.onClosed();
							}
						}
					}
				};
				askReviewDialog.setOnDismissListener(onDismissListsner);
				askReviewDialog.show();
				
				ZalvovanLog.showReviewView();
				
				// Saved after showing, so the next showReview sees the incremented count.
				CustomerSupportDataManager.saveReviewCount(activity.getApplicationContext(), pinId, reviewCount + 1);
				
				if (showViewListener != null) {
					showViewListener.onOpened();
				}
			}
		});
	}
	
	/**
	 * Shown after a successful reward; setCancelable(false) stops back and outside taps from
	 * cancelling it.
	 */
	private void showRewardReviewDialog() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnDismissListener onDismissListsner = new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The activity guard makes the dismissal work happen once, because the
							// fields are cleared right after.
							if(activity != null) {
								Log.i(TAG, "User clicked : rewardReView Button");
								
								// Status 3 makes every later showReview stop early as already
								// rewarded.
								CustomerSupportDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, 3);
								
								if (showViewListener != null) {
									showViewListener.onClosed();
								}
								
								activity = null;
								showViewListener = null;
							}
						}
					};
					
					rewardReviewDialog = new CustomerSupportRewardReviewDialog(activity);
					rewardReviewDialog.setRewardTitle(reviewInfo.rewardTitle);
					rewardReviewDialog.setRewardDesc(reviewInfo.rewardDesc);
					rewardReviewDialog.setButtonClose(reviewInfo.buttonClose);
					rewardReviewDialog.setCancelable(false);
					rewardReviewDialog.setOnDismissListener(onDismissListsner);
					rewardReviewDialog.show();
				}
			});
		}
	}
	
	/**
	 * Shown when the reward request fails; unlike the reward dialog it saves no status, so a later
	 * showReview still reaches the server.
	 */
	private void showErrorDialog() {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OnDismissListener onDismissListsner = new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Log.d(TAG, "User clicked : error reward confirm Button");
							
							if (showViewListener != null) {
								showViewListener.onClosed();
							}
							
							// Clearing these ends the review flow; later dialogs need a new
							// showReview call.
							activity = null;
							showViewListener = null;
						}
					};
					
					errorDialog = new CustomerSupportErrorDialog(activity);
					errorDialog.setCancelable(false);
					errorDialog.setOnDismissListener(onDismissListsner);
					errorDialog.show();
					
					ZalvovanLog.rewardFail();
				}
			});
		}
	}
	
	/**
	 * Upload results go to the consult dialog; for REQUEST_CODE only a cancelled result starts the
	 * reward request, any other result code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UPLOAD_FILE_REQUEST_CODE) {
			if(customerSupportDialog != null) {
				customerSupportDialog.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
			Log.i(TAG, "Comeback : review popup");
			
			// The ask dialog is closed first so the reward or error dialog replaces it.
			if(askReviewDialog.isShowing()) {
				askReviewDialog.dismiss();
			}
			
			HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String message) {
					if (result.isSuccess()) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(message);
							
							int errorCode = jsonObject.optInt("errorCode", -1);
			   	    		String errorMessage = jsonObject.optString("errorMessage", "");
			   	    		String rewardCode = jsonObject.optString("rewardCode", "");
			   	    		
			   	    		// On success the reward dialog is posted and onRewarded is sent now;
			   	    		// onClosed follows later when that dialog is dismissed.
			   	    		if (errorCode == 0) {
			   	    			showRewardReviewDialog();
			   	    			
			   	    			ZalvovanLog.rewardSuccess(rewardCode);
			   	    			
			   	    			if (showViewListener != null) {
			   	    				showViewListener.onRewarded();
			   	     			}
			   	    		} else {
								Log.e(TAG, "CustomerSupport error code : " + errorCode + ", error message : " + errorMessage);
								
			   	    			showErrorDialog();
			   	    		}
						} catch (JSONException e) {
							e.printStackTrace();
							
							if (showViewListener != null) {
	     	    				showViewListener.onClosed();
	     	     			}
							return;
						}
					} else {
						// A failed request shows the error dialog, whose dismissal reports
						// onClosed.
						showErrorDialog();
					}
				}
			};
			
			SessionImpl session = SessionImpl.getInstance();
			String playerId = session.getPlayerID();
			String gameToken = session.getGameToken();
			if(gameToken == null) {
				String errorMessage = "gameToken is null";
				Log.e(TAG, errorMessage);
				
				if (showViewListener != null) {
					showViewListener.onFailed();
				}
			} else {
				// Uses reviewInfoUrl saved by the last showReview.
				CustomerSupportNetwork.requestRewardGoodReview(reviewInfoUrl, playerId, gameToken, httpAsyncTaskListener);
			}
		}
	}
	
	/**
	 * Dismisses every dialog that was created and drops the activity and listener; the dialog
	 * fields stay set, so later lifecycle calls check isShowing.
	 */
	public void onDestroy() {
		if(customerSupportDialog != null) {
			customerSupportDialog.dismiss();
		}
		
		if(askReviewDialog != null) {
			askReviewDialog.dismiss();
		}
		
		if (rewardReviewDialog != null) {
			rewardReviewDialog.dismiss();
		}
		
		if (reviewDialog != null) {
			reviewDialog.dismiss();
		}
		
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		
		activity = null;
		showViewListener = null;
	}
	
	/**
	 * Passes the resume only to dialogs that are currently showing.
	 */
	public void onResume() {
		if (customerSupportDialog != null) {
			if (customerSupportDialog.isShowing()) {
				customerSupportDialog.onResume();
			}
		}
		
        if (askReviewDialog != null) {
        	if (askReviewDialog.isShowing()) {
        		askReviewDialog.onResume();
        	}
        }
        
        if (rewardReviewDialog != null) {
        	if (rewardReviewDialog.isShowing()) {
        		rewardReviewDialog.onResume();
        	}
        }
        
        if (reviewDialog != null) {
        	if (reviewDialog.isShowing()) {
        		reviewDialog.onResume();
        	}
        }
        
        if (errorDialog != null) {
        	if (errorDialog.isShowing()) {
        		errorDialog.onResume();
        	}
        }
	}
	
	/**
	 * Each showing dialog is told to refresh its layout; newConfig itself is not passed on.
	 */
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		if (customerSupportDialog != null) {
			if (customerSupportDialog.isShowing()) {
				customerSupportDialog.onConfigurationChanged();
			}
		}
		
        if (askReviewDialog != null) {
        	if (askReviewDialog.isShowing()) {
        		askReviewDialog.onConfigurationChanged();
        	}
        }
        
        if (rewardReviewDialog != null) {
        	if (rewardReviewDialog.isShowing()) {
        		rewardReviewDialog.onConfigurationChanged();
        	}
        }
        
        if (reviewDialog != null) {
        	if (reviewDialog.isShowing()) {
        		reviewDialog.onConfigurationChanged();
        	}
        }
        
        if (errorDialog != null) {
        	if (errorDialog.isShowing()) {
        		errorDialog.onConfigurationChanged();
        	}
        }
	}

    /**
     * Holds the single instance so that it is created only when getInstance first runs.
     */
    private static class CustomerSupportImplHolder {
        static final CustomerSupportImpl instance = new CustomerSupportImpl();
    }
}
