/*
 * Shows confirm dialogs and sends the user either to launch an installed game or to its app store
 * page. The volatile isShowPopup flag lets only one such flow run at a time. Each public entry
 * point returns early while it is set, sets it, and clears it when the flow ends on dismiss, on
 * store launch or on error. isPositive records which button closed a dialog, so the dismiss
 * listener calls the matching listener. The network entry point asks UiViewNetwork for game info
 * and then uses the JSON reply to choose a package name and a store URL.
 */
package net.zalvovan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.analytics.ReferralReceiver;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.uiview.UiViewNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtility {

	private static final String TAG = DialogUtility.class.getName();

	// package base url
	private static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

	/**
	 * The guard is a plain check followed by a set, not an atomic step. It is cleared by the
	 * dismiss listeners, by the store-launch paths and by the error paths.
	 */
	public static volatile boolean isShowPopup = false;

	//dialog button click
	public static volatile boolean isPositive = false;

	/**
	 * Show error.
	 */
	private static void showErrorToast(final Activity activity) {

		// Posts to the UI thread so this can be called from the network listener as well as from
		// UI code.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				int res_id = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_network_error");
				String msg = activity.getApplicationContext().getResources().getString(res_id);
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * The buttons only set isPositive and cancel the dialog. Cancelling leads to dismiss, where
	 * the listener is chosen. A dismissal by any other means, such as the back key, leaves
	 * isPositive false and so runs negativeListener.
	 */
	private static void showAskDialog(Activity activity, String msg, String positive, String negative,
			final DialogInterface.OnClickListener positiveListener,
			final DialogInterface.OnClickListener negativeListener)
	{
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int res_id = Utils.getLayoutId(activity.getApplicationContext(), "nm_confirm_dialog_no_titlebar");
		dialog.setContentView(res_id);
		// An ARGB color with zero alpha gives a fully transparent window background, so only the
		// layout's own drawing is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		res_id = Utils.getViewId(activity, "dialog_message_text");
		TextView message = (TextView) dialog.findViewById(res_id);
		message.setText(msg);

		res_id = Utils.getViewId(activity, "dialog_right_button");//right button
		Button PositiveButton = (Button) dialog.findViewById(res_id);
		PositiveButton.setText(positive);

		PositiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogUtility.isPositive = true;
				dialog.cancel();
			}
		});

		res_id = Utils.getViewId(activity, "dialog_left_button");//left button
		Button NegativeButton = (Button) dialog.findViewById(res_id);
		NegativeButton.setText(negative);

		NegativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogUtility.isPositive = false;
				dialog.cancel();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface tmpDialog) {
				if (DialogUtility.isPositive)	{
					positiveListener.onClick(tmpDialog, 0);
				} else {
					negativeListener.onClick(tmpDialog, 0);
				}

				// Both flags are reset after the callback so the next dialog starts from
				// "negative, nothing showing".
				DialogUtility.isPositive = false;
				DialogUtility.isShowPopup = false;
			}
		});

		dialog.show();
	}

	private static void showStartGameDialog(final Activity activity, final String packageName, final Runnable runnable){
		final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PackageManager manager = activity.getApplicationContext().getPackageManager();
				// Returns null when the package has no launchable activity, in which case the
				// dialog just closes.
				Intent i = manager.getLaunchIntentForPackage(packageName);
				if (i != null)
				{
					activity.startActivity(i);
				}
				DialogUtility.isShowPopup = false;
			}
		};

		final DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// The runnable runs only on the cancel path and may be null, as when called from
				// showRunOrInstallGame.
				if(runnable != null)
					runnable.run();

				DialogUtility.isShowPopup = false;
			}
		};

		// The strings are loaded by resource name through Utils, and the dialog is built on the UI
		// thread because Dialog must be created and shown there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int res_id = 0;

				res_id = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_start_game_desc");
				String msg = activity.getApplicationContext().getResources().getString(res_id);

				res_id = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_start_game_confirm");
				String dialogPositiveTitle = activity.getApplicationContext().getResources().getString(res_id);

				res_id = Utils.getResourceId(activity.getApplicationContext(), "string", "nm_uiview_start_game_cancle");
				String dialogNegativeTitle = activity.getApplicationContext().getResources().getString(res_id);

				showAskDialog(activity, msg, dialogPositiveTitle, dialogNegativeTitle,  positiveListener, negativeListener);
				DialogUtility.isShowPopup = true;
			}
		});
	}

	/**
	 * Show run or install a game dialog.
	 */
	public static void showRunOrInstallGame(final Activity activity, final String packageName, final int adKey){
		// When the package is installed, a confirm dialog opens and its dismiss clears the flag.
		// Otherwise the store page opens at once and the flag is cleared right away, since no
		// dialog stays up.
		if ( isShowPopup ) {
			Log.d(TAG, "Already popup is showing");
			return;
		}
		isShowPopup = true;
		boolean isInstalled = Utils.isInstalledPackage(activity.getApplicationContext(), packageName);
		if (isInstalled) {
			showStartGameDialog(activity, packageName, null);
		} else {
			try {
				String referralURL = GOOGLE_MARKET_BASE_URL + packageName;
				// The plain market URL is passed with adKey to ReferralReceiver.makeReferralUrl
				// before the view intent is started.
				String referralMarketUrl = ReferralReceiver.makeReferralUrl(referralURL, adKey);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referralMarketUrl));
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			isShowPopup = false;
		}
	}

	/**
	 * Show run or install a game dialog.
	 */
	public static void showRunorInstallGame(final Activity activity, String gameHostUrl, String gameCode, final int adKey, final Runnable runnable){
		// The flag stays set for the whole network round trip, so repeated taps during the request
		// are ignored until onReceive clears it.
		if ( isShowPopup ) {
			Log.d(TAG, "Already popup is showing");
			return;
		}
		isShowPopup = true;

		HttpAsyncTask.HttpAsyncTaskListener mListener = new HttpAsyncTask.HttpAsyncTaskListener(){
			@Override
			public void onReceive(Result result, String response) {
				// A failed request ends the flow with a network-error toast.
				if(!result.isSuccess()) {
					showErrorToast(activity);
					isShowPopup = false;
				}
				else{
					try{
						JSONObject json = new JSONObject(response);
						JSONArray games = json.getJSONArray("games");
						// Only the first game is used. An empty array throws JSONException, which
						// is caught below and shown as an error.
						JSONObject gameData = games.getJSONObject(0);

						String packageName = null;

						//get Package name
						JSONObject objPackage = gameData.getJSONObject("packageName");
						// The package key is built from the market name. For example "tStore"
						// looks up "tStorePackage", and a missing or empty entry falls back to
						// "googlePackage".
						String storeKey = Configuration.getMarket();
						String targetMarket = storeKey;
						storeKey = storeKey + "Package";
						if (objPackage.has(storeKey)) {
							packageName = objPackage.getString(storeKey);
						}

						//google java fallback
						if (TextUtils.isEmpty(packageName)){
							packageName = objPackage.getString("googlePackage");
						}

						boolean isInstalled = Utils.isInstalledPackage(activity.getApplicationContext(), packageName);

						//get appstore url
						String marketURL = null;
						JSONArray appStoreList = gameData.getJSONArray("appStores");
						// The "tStore" market name is lowercased to "tstore" for the store-type
						// match. The first entry whose type contains both the target name and
						// "Mobile" wins, and marketURL stays null if none matches.
						if ( !TextUtils.isEmpty(targetMarket) && targetMarket.equals("tStore") ) {
							targetMarket = "tstore";
						}
						for ( int i = 0; i < appStoreList.length(); i++ ) {
							JSONObject objStore = appStoreList.getJSONObject(i);

							String market = objStore.getString("appStoreType");
							String url = objStore.getString("appStoreUrl");
							if ( market.contains(targetMarket) && market.contains("Mobile") ) {
								marketURL = url;
								break;
							}
						}

						//package 가 없으면 NPE 처리 함.
						if(TextUtils.isEmpty(packageName) ){
							showErrorToast(activity);
							isShowPopup = false;
						}
						else{
							if ( isInstalled ) {
								showStartGameDialog(activity, packageName, runnable);
							} else {
								// With no matching store entry, the Google Play market URL for the
								// package is used.
								if(TextUtils.isEmpty(marketURL)){
									marketURL = GOOGLE_MARKET_BASE_URL + packageName;
								}

								try {
									String referralMarketUrl = ReferralReceiver.makeReferralUrl(marketURL, adKey);
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referralMarketUrl));
									activity.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}

								isShowPopup = false;
							}
						}
					} catch(JSONException e) {
						e.printStackTrace();
						showErrorToast(activity);
						isShowPopup = false;
					}

				}
			}
		};

		// Starts the request. All further work, including clearing isShowPopup, happens in
		// mListener.onReceive.
		UiViewNetwork.requestGameInfo(gameHostUrl, gameCode, mListener);
	}



	/**
	 * Show alert dialog
	 */
	public static void showAlertDialog(final Activity activity, String content, String positive, String negative,
			final DialogInterface.OnClickListener positiveListener,
			final DialogInterface.OnClickListener negativeListener)
	{

		// Does the same as showAskDialog, but with the single-popup guard. It sets the flag here,
		// and the dismiss listener clears it after exactly one of the two listeners runs.
		if ( isShowPopup ) {
			Log.d(TAG, "Already popup is showing");
			return;
		}
		isShowPopup = true;

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int res_id = Utils.getLayoutId(activity.getApplicationContext(), "nm_confirm_dialog_no_titlebar");
		dialog.setContentView(res_id);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		res_id = Utils.getViewId(activity, "dialog_message_text");
		TextView message = (TextView) dialog.findViewById(res_id);
		message.setText(content);

		res_id = Utils.getViewId(activity, "dialog_right_button");//right button
		Button PositiveButton = (Button) dialog.findViewById(res_id);
		PositiveButton.setText(positive);

		PositiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogUtility.isPositive = true;
				dialog.cancel();
			}
		});

		res_id = Utils.getViewId(activity, "dialog_left_button");//left button
		Button NegativeButton = (Button) dialog.findViewById(res_id);
		NegativeButton.setText(negative);

		NegativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogUtility.isPositive = false;
				dialog.cancel();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface tmpDialog) {
				if (DialogUtility.isPositive)	{
					positiveListener.onClick(tmpDialog, 0);
				} else {
					negativeListener.onClick(tmpDialog, 0);
				}

				DialogUtility.isPositive = false;
				DialogUtility.isShowPopup = false;
			}
		});

		dialog.show();
	}



}
