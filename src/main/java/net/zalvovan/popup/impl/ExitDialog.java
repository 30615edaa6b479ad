/*
 * Shows an exit dialog that promotes one game image alongside buttons for closing the dialog,
 * opening more games and exiting the game. The constructor reads the promoted game's image URL,
 * link and sequence number from a JSON string. onCreate then calls adjustLayout, which inflates a
 * portrait or landscape layout sized to the display, wires the four click handlers and starts the
 * image download; adjustLayout runs again on every configuration change. Clicks are reported
 * through ZalvovanLog using the game's seq or the fixed codes -1 (more games), -2 (exit) and -3
 * (close).
 */
package net.zalvovan.popup.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.uiview.ZalvovanDialog;
import net.zalvovan.uiview.UiViewImpl;
import net.zalvovan.uiview.UiViewNetwork;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class ExitDialog extends ZalvovanDialog {

	private final static String TAG = ExitDialog.class.getName();

	private Activity activity;
	private String imageUrl = null;
	private String link = "";
	private String moreLink = "";
	private String gameUrl;

	private Button closeExitDialogButton;
	private Button moreGameButton;
	private Button closeGameButton;
	private ImageView gameButton;

	private View.OnClickListener closeGameListener;

	/**
	 * Sequence number of the promoted game, 0 when the data has none; it is reported when the
	 * dialog is created and on game clicks.
	 */
	private int seq = 0;
	/**
	 * Set in onCreate and used to look up the default game drawable, so image loading has to
	 * happen after that assignment.
	 */
	private String currentPackageName;

	public ExitDialog(Activity activity, View.OnClickListener clickListener, int flags, String exitViewData, String gameUrl,
			String moreUrl) {
		super(activity, flags);
		this.activity = activity;
		closeGameListener = clickListener;
		this.gameUrl = gameUrl;
		this.moreLink = moreUrl;

		setExitDialogInformation(exitViewData);
	}

	/**
	 * Malformed JSON or a missing "game" object leaves the defaults: imageUrl null, link empty and
	 * seq 0. optString with a null fallback keeps imageUrl null when absent, while link falls back
	 * to an empty string.
	 */
	private void setExitDialogInformation(String exitViewData) {
		if (exitViewData != null) {
			JSONObject allJson = null;
			try {
				allJson = new JSONObject(exitViewData);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			JSONObject gameJSONObject = allJson.optJSONObject("game");
			if (gameJSONObject != null) {
				imageUrl = gameJSONObject.optString("imgUrl", null);
				link = gameJSONObject.optString("link");
				seq = gameJSONObject.optInt("seq");
			}
		}
	}

	private void loadLayout(Context context, boolean isPortrait, float width, float height) {
		int layoutID;
		String layoutIDName;
		int margin;
		// Side margins are a share of display width, 5% in portrait and 10% in landscape; for
		// example, a 1080-wide portrait display gives 54 on each side.
		if (isPortrait) {
			layoutIDName = "marblepop_exitview_portrait";
			margin = (int) (width * 0.05);
		} else {
			layoutIDName = "marblepop_exitview_landscape";
			margin = (int) (width * 0.1);
		}
		layoutID = Utils.getResourceId(context, "layout", layoutIDName);
		setContentView(layoutID);

		int mainViewID = Utils.getResourceId(context, "id", "marblepop_exitview_mainview");
		View mainView = findViewById(mainViewID);
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) mainView.getLayoutParams();
		layout.leftMargin = margin;
		layout.rightMargin = margin;
		mainView.setLayoutParams(layout);

		int gameButtonID = Utils.getResourceId(context, "id", "marblepop_exitview_gamebutton");
		gameButton = (ImageView) findViewById(gameButtonID);

		LinearLayout.LayoutParams imagelayout = (LinearLayout.LayoutParams) gameButton.getLayoutParams();
		
		float portraitRatio = 0.25f;
		float landRatio = 0.4f;
		float ratio;
		// ratio is the long side over the short side for the expected orientation, so it measures
		// how elongated the screen is.
		if (isPortrait) {
			ratio = height/width;
		} else {
			ratio = width/height;
		}
		int layoutHeight;
		// Squarer screens (ratio under 1.4) get 25% of the height in portrait or 40% in landscape,
		// and longer ones get 20% or 50%. A 1080x1920 portrait display has a ratio of about 1.78,
		// so the image is 384 tall.
		if (ratio < 1.4) {
			layoutHeight = (int) (isPortrait ? height * portraitRatio : height * landRatio);
		} else {
			layoutHeight = (int) (isPortrait ? height * 0.2f : height * 0.5f);
		}
		imagelayout.height = layoutHeight;
		gameButton.setLayoutParams(imagelayout);

		int closeExitDialogButtonID = Utils.getResourceId(context, "id", "marblepop_exitview_closebutton");
		closeExitDialogButton = (Button) findViewById(closeExitDialogButtonID);

		int moreGameButtonID = Utils.getResourceId(context, "id", "marblepop_exitview_moregamebutton");
		moreGameButton = (Button) findViewById(moreGameButtonID);

		int closeGameButtonID = Utils.getResourceId(context, "id", "marblepop_exitview_exitbutton");
		closeGameButton = (Button) findViewById(closeGameButtonID);

		// Locale.toString gives forms such as language_COUNTRY, so these checks match substrings
		// of either part. They run in order, so a later match overrides an earlier size, and they
		// apply in portrait only.
		if (isPortrait && java.util.Locale.getDefault().toString().contains("JP")) {
			moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		}
		
		if (isPortrait && java.util.Locale.getDefault().toString().contains("RU")) {
			moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
			closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
		}
		
		if (isPortrait && java.util.Locale.getDefault().toString().contains("en")) {
			moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
			closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
		}
		
		moreGameButton.setShadowLayer(0.01f, 4, 4, Color.WHITE);
		closeGameButton.setShadowLayer(0.01f, 4, 4, Color.parseColor("#333333"));

		TextView centerTextView = ((TextView) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_centertextview")));
		centerTextView.setShadowLayer(0.01f, 4, 4, Color.WHITE);
	}

	/**
	 * Download Exit Dialog's image(Bitmap).
	 */
	private void downloadExitImageBitmap(String url) {
		if (!TextUtils.isEmpty(url)) {
			UiViewNetwork.GetBitmapListener listener = new UiViewNetwork.GetBitmapListener() {
				@Override
				public void onGet(int error, final Bitmap bitmap) {
					// A nonzero error shows the bundled default image instead of a downloaded one.
					if (0 != error) {
						int gameButtonID = activity.getResources().getIdentifier("marblepop_exit_default_game",
								"drawable", currentPackageName);
						Drawable drawable = activity.getResources().getDrawable(gameButtonID);
						gameButton.setImageDrawable(drawable);
						return;
					}

					// The bitmap is posted to the UI thread through runOnUiThread before it is set
					// on the view.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							gameButton.setImageBitmap(bitmap);
						}
					});
				}
			};
			UiViewNetwork.getBitmap(activity.getApplicationContext(), url, listener);
		} else {
			// With no image URL, the default drawable is set as the background rather than as the
			// image.
			int gameButtonID = activity.getResources().getIdentifier("marblepop_exit_default_game", "drawable", currentPackageName);
			gameButton.setBackgroundResource(gameButtonID);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede adjustLayout, whose image loading uses the package name.
		currentPackageName = activity.getPackageName();

		adjustLayout();
		ZalvovanLog.showExitView(seq);
	}

	private void adjustLayout() {
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int orientation = activity.getResources().getConfiguration().orientation;

		boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
		Context context = activity.getApplicationContext();
		// The current display width and height are passed, so the proportions follow whatever
		// orientation is active at this call.
		loadLayout(context, isPortrait, display.getWidth(), display.getHeight());

		closeExitDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ZalvovanLog.clickExitView(-3);
				cancel();
			}
		});

		closeGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, "User clicked : close game");
				ZalvovanLog.exitGame(-2);
				closeGameListener.onClick(view);
			}
		});

		gameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "User clicked : game button");
				// When link is empty, the click does nothing and is not logged.
				if (!TextUtils.isEmpty(link)) {
					ZalvovanLog.clickExitView(seq);
					if (link.contains("http://[run]")) {
						// RUN GAME
						String exitViewGameCode = link.substring("http://[run]".length());
						DialogUtility.showRunorInstallGame(activity, gameUrl, exitViewGameCode, 0, null);
					} else {
						// Open the link in an external viewer
						try {
							// Any other link goes to an app that handles ACTION_VIEW; if none can,
							// the exception is printed and nothing else happens.
							Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							activity.startActivity(goMarket);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		moreGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(TAG, "User clicked : more game button");
				ZalvovanLog.clickExitView(-1);

				// With no more-games URL, the free-charge view opens instead; its listener only
				// logs the callbacks.
				if (TextUtils.isEmpty(moreLink)) {
					UiView.ShowViewListener listener = new UiView.ShowViewListener() {
						
						@Override
						public void onRewarded() {
							Log.d(TAG, "showFreeCharge : onRewarded");
						}
						
						@Override
						public void onOpened() {
							Log.d(TAG, "showFreeCharge : onOpened");
						}
						
						@Override
						public void onFailed() {
							Log.d(TAG, "showFreeCharge : onFailed");
						}
						
						@Override
						public void onClosed() {
							Log.d(TAG, "showFreeCharge : onClosed");
						}
					};
					UiViewImpl.getInstance().showFreeCharge(activity, listener);
				} else {
					try {
						Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(moreLink));
						activity.startActivity(goMarket);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Started on every layout pass, so a configuration change downloads the image again.
		downloadExitImageBitmap(imageUrl);
	}

	@Override
	public void onConfigurationChanged() {
		super.onConfigurationChanged();
		adjustLayout();
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener);
		// Keeps link non-null for the game button's isEmpty and contains checks.
		if (link == null) {
			link = "";
		}
	}

	@Override
	public void show() {
		Log.d(TAG, "exitView opend");
		super.show();
	}

	@Override
	public void dismiss() {
		Log.d(TAG, "exitView closed");
		super.dismiss();
	}

}
