/*
 * Shows a square reward dialog scaled to the screen's shorter side. onCreate checks the reward
 * data, measures the display into referenceValue, inflates a layout looked up by name and then
 * runs the setters. Each setter finds its view by resource name, sizes it and its text as
 * fractions of referenceValue, and logs an error and skips the view when the id resolves to 0. The
 * item image is fetched through UiViewNetwork; its callback hides the progress bar and posts the
 * bitmap through activity, which dismiss clears to null.
 */
package net.zalvovan.uiview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.util.Utils;

class RewardDialog extends ZalvovanDialog {

	private final String TAG = "RewardDialog";
	
	private Activity activity;
	private UiView.RewardViewData rewardViewData;
	
	/**
	 * Each scale is a fraction of referenceValue. For a 1080 px short side: main view 756 px
	 * square, content width 604 px, button height 151 px, item image 181 px square, OK and game
	 * name text 60.48 px, description text 45.36 px.
	 */
	private final float SCALE_MAIN_VIEW = 0.7f;
	private final float SCALE_CONTENT_VIEW = 0.56f;
	private final float SCALE_BUTTON = 0.14f;
	private final float SCALE_CHARACTER_SPACING = 0.028f;
	private final float SCALE_ITEM_IMAGE = 0.16800001f;
	private final float SCALE_OK_TEXT = 0.056f;
	private final float SCALE_GAME_NAME_TEXT = 0.056f;
	private final float SCALE_DESCRIPTION_TEXT = 0.042000003f;
	
	/**
	 * Stays 0 until onCreate measures the display, and every size derives from it, so setters must
	 * run only after that measurement.
	 */
	private int referenceValue = 0;
	
	public RewardDialog(Activity activity, UiView.RewardViewData rewardViewData) {
		super(activity);
		
		this.activity = activity;
		this.rewardViewData = rewardViewData;
	}
	
	/**
	 * 기기 해상도 중 가로 혹은 세로 중 작은 값을 기준으로 반환한다.
	 * @return 해상도 가로/세로 중 작은 수를 반환한다.
	 */
	private int getReferenceValue() {
		// Taking the smaller of width and height gives the same dialog size in portrait and
		// landscape. For example, 1080x1920 gives 1080.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		
    	int displayWidth = display.getWidth();
    	int displayHeight = display.getHeight();
    	Log.v(TAG, "display width : " + displayWidth + ", height : " + displayHeight);
    	
    	int resultValue = (displayWidth < displayHeight) ? displayWidth : displayHeight;
    	
    	return resultValue;
	}
	
	/**
	 * 다이얼로그의 전체 View 를 해상도에 맞추어 크기를 지정한다.
	 */
	private void setMainViewSize() {
		
		// The code treats a returned 0 as a missing resource. Lookup is by name, so the layout
		// must declare these ids.
		int mainViewResourceId = Utils.getResourceId(activity.getApplicationContext(),
				"id", "nm_achievement_main_view");
		
		if (mainViewResourceId == 0) {
			
			Log.e(TAG, "Wrong mainViewResourceId. R.id.nm_achievement_main_view is not exist.");
			
		} else {
			
			View mainView = findViewById(mainViewResourceId);
			
			LayoutParams mainViewLayoutParams = mainView.getLayoutParams();
						
			mainViewLayoutParams.height = (int) (referenceValue * SCALE_MAIN_VIEW);
			// Width copies the height so the main view stays square whatever the layout declared.
			mainViewLayoutParams.width = mainViewLayoutParams.height;
			
			mainView.setLayoutParams(mainViewLayoutParams);
			
			Log.v(TAG, "mainViewLayoutParams.height : " + mainViewLayoutParams.height);
			Log.v(TAG, "mainViewLayoutParams.width : " + mainViewLayoutParams.width);
			
			int contentViewResourceId = Utils.getResourceId(activity.getApplicationContext(),
					"id", "nm_achievement_content_view");
			
			if (contentViewResourceId == 0) {
				
				Log.e(TAG, "Wrong contentViewResourceId. R.id.nm_achievement_content_view is not exist.");
				
			} else {
				
				View contentView = findViewById(contentViewResourceId);
				
				LayoutParams contentViewLayoutParams = contentView.getLayoutParams();
				
				// Only the width is overridden, and the height keeps the layout's value. At 1080
				// px this leaves (756 - 604) / 2 = 76 px on each side inside the main view.
				contentViewLayoutParams.width = (int) (referenceValue * SCALE_CONTENT_VIEW);
				
				contentView.setLayoutParams(contentViewLayoutParams);
				
				Log.v(TAG, "contentViewLayoutParams.width : " + contentViewLayoutParams.width);
				
			}
		}
		
	}
	
	/**
	 * 게임명을 출력하는 TextView 의 값 및 레이아웃 설정.
	 */
	private void setGameNameTextView() {
		
		int gameNameResourceId = Utils.getResourceId(activity.getApplicationContext(),
				"id", "nm_achievement_reward_game_name");
		
		if (gameNameResourceId == 0) {
			
			Log.e(TAG, "Wrong gameNameResourceId. R.id.nm_achievement_reward_game_name is not exist.");
			
		} else {
			
			TextView gameName = (TextView)findViewById(gameNameResourceId);
			
			// The cast requires the TextView's parent to be a LinearLayout, or it throws
			// ClassCastException.
			LinearLayout.LayoutParams gameNameLayoutParams = (LinearLayout.LayoutParams)gameName.getLayoutParams();
			
			// The same spacing above and below the name: 1080 * 0.028 = 30.24, truncated to 30 px.
			gameNameLayoutParams.topMargin = (int) (referenceValue * SCALE_CHARACTER_SPACING);
			
			gameNameLayoutParams.bottomMargin = (int) (referenceValue * SCALE_CHARACTER_SPACING);
			
			gameName.setLayoutParams(gameNameLayoutParams);
			
			Log.v(TAG, "gameNameLayoutParams.topMargin : " + gameNameLayoutParams.topMargin);
			Log.v(TAG, "gameNameLayoutParams.bottomMargin : " + gameNameLayoutParams.bottomMargin);
			
			float gameNameSize = referenceValue * SCALE_GAME_NAME_TEXT;
			
			Log.v(TAG, "gameNameSize : " + gameNameSize);
			
			// Pixel units make the text follow the screen-based scale instead of the user's font
			// scale.
			gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameNameSize);
			
			gameName.setText(rewardViewData.getGameName());
			
		}
		
	}
	
	/**
	 * 보상 설명을 출력하는 TextView 의 값 및 레이아웃 설정.
	 */
	private void setDescriptionTextView() {
		
		int descriptionResourceId = Utils.getResourceId(activity.getApplicationContext(),
				"id", "nm_achievement_reward_description");
		
		if (descriptionResourceId == 0) {
			
			Log.e(TAG, "Wrong gameNameResourceId. R.id.nm_achievement_reward_description is not exist.");
			
		} else {
			
			TextView description = (TextView)findViewById(descriptionResourceId);
						
			float descriptionSize = referenceValue * SCALE_DESCRIPTION_TEXT;
			
			Log.v(TAG, "descriptionSize : " + descriptionSize);
			
			// The description has no margin or size change, only its text size and content.
			description.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);
			
			description.setText(rewardViewData.getRewardDescription());
			
		}
		
	}

	/**
	 * OK 버튼의 클릭 이벤트 처리 및 레이아웃 설정.
	 */
	private void setOkButton() {
		
		int okResourceId = Utils.getResourceId(activity.getApplicationContext(),
				"id", "nm_achievement_reward_ok");
		
		if (okResourceId == 0) {
			
			Log.e(TAG, "Wrong okResourceId. R.id.nm_achievement_reward_ok is not exist.");
			
		} else {
			
			Button ok = (Button)findViewById(okResourceId);
			
			LayoutParams okLayoutParams = ok.getLayoutParams();
			
			okLayoutParams.height = (int)(referenceValue * SCALE_BUTTON);
			
			ok.setLayoutParams(okLayoutParams);
			
			float okTextSize = referenceValue * SCALE_OK_TEXT;
			
			Log.v(TAG, "okTextSize : " + okTextSize);
			
			ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, okTextSize);
			
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A tap both cancels and dismisses. The overridden dismiss then clears
					// activity, so a late image callback finds it null.
					cancel();
					
					dismiss();
					
				}
			});
			
		}
		
	}
	
	/**
	 * 프로그레스바 OFF
	 */
	private void setProgressbarDisable() {
		// This can be reached from the bitmap callback after dismiss has set activity to null. In
		// that case the progress bar is left alone.
		if(null == activity) {
			Log.e(TAG, "activity is null");
		} else {
			final int progressBarResourceId = Utils.getResourceId(activity.getApplicationContext(),
					"id", "nm_achievement_reward_item_progressbar");
		
			if (progressBarResourceId == 0) {
			
				Log.e(TAG, "Wrong progressBarResourceId. R.id.nm_achievement_reward_item_progressbar is not exist.");
			
			} else {
				
				// Hiding is posted to the UI thread because the caller may be the network callback
				// rather than onCreate.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						ProgressBar progressBar = (ProgressBar)findViewById(progressBarResourceId);
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	/**
	 * 아이템 이미지 표시를 위한 ImageView 설정
	 */
	private void setItemImageView() {
			
		int itemResourceId = Utils.getResourceId(activity.getApplicationContext(), 
				"id", "nm_achievement_reward_item");
		
		if (itemResourceId == 0) {
			
			Log.e(TAG, "Wrong itemResourceId. R.id.nm_achievement_reward_item is not exist.");
			
		} else {
			
			final ImageView item = (ImageView)findViewById(itemResourceId);
			
			LayoutParams itemLayoutParams = item.getLayoutParams();
			
			itemLayoutParams.height = (int)(referenceValue * SCALE_ITEM_IMAGE);
			// The item image is kept square: 1080 * 0.16800001 truncates to 181 px for both sides.
			itemLayoutParams.width = itemLayoutParams.height;
			
			item.setLayoutParams(itemLayoutParams);
			
			Log.v(TAG, "itemLayoutParams.height : " + itemLayoutParams.height);
			Log.v(TAG, "itemLayoutParams.width : " + itemLayoutParams.width);
			
			String itemImageUrl = rewardViewData.getItemImageUrl();
			
	        if (TextUtils.isEmpty(itemImageUrl)) {
	            
	        	Log.w(TAG, "itemImageUrl is null or empty.");
	        	
	        	// Without a URL no request is made, so the spinner is hidden at once and the image
	        	// keeps its layout default.
	        	setProgressbarDisable();
	            
	        } else {
	            
	        	UiViewNetwork.GetBitmapListener getBitmapListener = new UiViewNetwork.GetBitmapListener() {
                    
					public void onGet(int resultCode, final Bitmap bitmap) {
                        
						// The spinner is hidden whatever the result code, so a failed request does
						// not leave it spinning.
						setProgressbarDisable();
						
						// 0 means the bitmap was received successfully
						if (resultCode == 0) {
							
							// The dialog may have been dismissed while the request was in flight.
							// The bitmap is then dropped.
							if(null == activity) {
								Log.e(TAG, "activity is null");
							} else {
							
								// The bitmap is set on the UI thread because the callback's thread
								// is not assumed.
								activity.runOnUiThread(new Runnable() {
						        	public void run() {
						        		item.setImageBitmap(bitmap);
						        	}
						        });
							}
                            
                        } else {
                            
                            Log.e(TAG, "request bitmap error");
                            
                        }
                    }
                    
                };
                
                // The application context is passed so the request does not depend on the
                // activity, which may be cleared.
                UiViewNetwork.getBitmap(activity.getApplicationContext(), itemImageUrl, getBitmapListener);
	        	
	        }
	        
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The alpha byte is 0, so the window background is fully transparent and only the layout's
		// own views show.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
		
		// Each failure path cancels and then dismisses before any layout is inflated, so no setter
		// runs.
		if (rewardViewData == null) {
			
			Log.e(TAG, "rewardViewData is null. close dialog");
			
			cancel();
			
			dismiss();
			
		} else {
			
			referenceValue = getReferenceValue();
		    	
	    	Log.v(TAG, "referenceValue : " + referenceValue);
	    	
	    	// A zero short side would make every size and text size zero, so the dialog closes
	    	// instead.
	    	if (referenceValue == 0) {
	    		
	    		Log.e(TAG, "Exeption is occured. referenceValue is 0. close dialog");
	    		
	    		cancel();
				
				dismiss();
				
	    	} else {
			
				int layoutResourceId = Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_achievement_reward");
				
				if (layoutResourceId == 0) {
					
					Log.e(TAG, "Exeption is occured. layoutResourceId not exist. close dialog");
					
		    		cancel();
					
					dismiss();
					
				} else {
					
					// The layout must be inflated first because every setter calls findViewById.
					// The image request is started last, after all sizes are set.
					setContentView(layoutResourceId);
					
					setMainViewSize();
					
					setGameNameTextView();
					
					setDescriptionTextView();
					
					setOkButton();
					        
					setItemImageView();
					
				}
				
	    	}
			
		}
		
	}
	
	@Override
	public void dismiss() {
		
		// Clearing activity before the base dismiss lets pending image callbacks see null and skip
		// their UI work.
		activity = null;
		
		super.dismiss();
	}

}
