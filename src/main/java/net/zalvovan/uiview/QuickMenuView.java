/*
 * Builds and shows a collapsible quick menu over an Activity's content: a home button that slides
 * a row or column of shortcut buttons in and out along one of four directions. The constructor
 * copies the options and measures the window's visible area. showQuickMenuView then builds the
 * view tree with createQuickMenuView, which also fills menuList through addMenu, and lays out
 * those buttons with dividers in createMenuList. It then places the result using padding derived
 * from the position percentages. The shortcuts that open a UiView screen forward only their reward
 * callback to the caller's listener. hideQuickMenuView detaches the overlay, drops the view
 * references and reports onClosed.
 */
package net.zalvovan.uiview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.UiView.QuickMenutype;
import net.zalvovan.util.Utils;

public class QuickMenuView {
	private final String TAG = "QuickMenuView";
	
	private Activity activity;
	/**
	 * Caller's callbacks: onRewarded is forwarded from the shortcuts that open a UiView screen,
	 * and onClosed is sent from hideQuickMenuView, which clears this reference right after.
	 */
	private UiView.ShowViewListener listener;
	
	/**
	 * Root overlay added to the activity content; its padding carries the computed margins, so the
	 * whole menu sits at the configured position.
	 */
	private FrameLayout menuLayout;
	private LinearLayout homeLayout;
	private ImageButton homeButton;
	/**
	 * Only one of the two scroll containers is used per instance: the vertical one for
	 * TOP_TO_BOTTOM and BOTTOM_TO_TOP, the horizontal one for the two sideways types.
	 */
	private ScrollView menuVScrollLayout;
	private HorizontalScrollView menuHScrollLayout;
	/**
	 * Wraps the scroll container; its padding on the home-button side reserves room for the home
	 * stack, so the list starts just past it.
	 */
	private FrameLayout menuListFrame;
	private LinearLayout menuListLayout;
	/**
	 * Built per type in createQuickMenuView with RELATIVE_TO_SELF offsets, so a value of 1.0 moves
	 * the list by its own full width or height.
	 */
	private TranslateAnimation openAnimation;
	private TranslateAnimation closeAnimation;
	
	/**
	 * Rotated corner background shown on the home button while the menu is closed; it is restored
	 * when the close animation ends.
	 */
	private Drawable logoBackground;
	private Drawable menuBackground;
	private Drawable menuBackgroundPressed;
	
	/**
	 * Filled only by addMenu, in the order createQuickMenuView calls it; createMenuList reads it
	 * afterwards to build the visible list.
	 */
	private ArrayList<ImageButton> menuList; //퀵메뉴에 등록되는 메뉴 아이템 리스트
	/**
	 * Sizes are pixels used directly as LayoutParams dimensions; the bar and divider together add
	 * barSize + dividerSize to the home stack along the sliding axis.
	 */
	private int barSize = 8; // neon바 크기
	private int dividerSize = 2; // 구분선 크기
	private int menuDividerSize = 2; // 메뉴 사이 구분선 크기
	
	/**
	 * Flipped on every home button click; it starts false, so the first click opens the list.
	 */
	private boolean isQuickmenuOpend; //퀵메뉴 오픈 여부
	/**
	 * Set per type in createQuickMenuView and applied as menuLayout padding by showQuickMenuView;
	 * in every branch at most two of the four margins are nonzero.
	 */
	private int leftMargin; //왼쪽 여백
	private int rightMargin; //오른쪽 여백
	private int topMargin; //상단 여백
	private int bottomMargin; //하단 여백
	
	private Drawable cornerMenuBackground; // 모서리에 위치한 메뉴 아이템 배경 리소스
	private Drawable cornerMenuBackgroundPressed; // 모서리에 위치한 메뉴 아이템 눌린 상태 백그라운드 리소스
	
	/**
	 * Read once in the constructor; it stays all zero if the activity, window or decor view is
	 * missing, and the margins are then computed from a zero width and height.
	 */
	private Rect windowVisibleDisplayFrame = new Rect(); // 현재 화면의 보이는 영역
	
	private UiView.QuickMenutype type;
	private int width;
	private int height;
	/**
	 * Percent of the free space (window extent minus button size) along each axis; see the margin
	 * math in createQuickMenuView.
	 */
	private int positionXPercent;
	private int positionYPercent;
	private boolean enableCustomerSupportView;
	private boolean enableNoticeView;
	private boolean enableCafeView;
	private boolean enableMoreGamesView;
	private boolean enableFanPageView;
	private String cafeID;
	private String facebookFanPageUrl;
	private String facebookFanPageID;
	
	/**
	 * Copies every option into fields up front and builds no views; the view tree is only created
	 * when showQuickMenuView runs.
	 */
	public QuickMenuView(Activity activity, UiView.QuickMenuOptions quickMenuOption, UiView.ShowViewListener listener) {
		this.activity = activity;
		this.listener = listener;
		
		type = quickMenuOption.getMenuType();
		width = quickMenuOption.getWidth();
		height = quickMenuOption.getHeight();
		positionXPercent = quickMenuOption.getPositionXPercent();
		positionYPercent = quickMenuOption.getPositionYPercent();
		cafeID = quickMenuOption.getCafeID();
		facebookFanPageUrl = quickMenuOption.getFacebookFanPageUrl();
		facebookFanPageID = quickMenuOption.getFacebookFanPageID();
		enableCustomerSupportView = quickMenuOption.isEnableCustomerSupportView();
		enableNoticeView = quickMenuOption.isEnableNoticeView();
		enableCafeView = quickMenuOption.isEnableCafeView();
		enableMoreGamesView = quickMenuOption.isEnableMoreGamesView();
		enableFanPageView = quickMenuOption.isEnableFanPageView();

		// Starts empty here; it is filled during showQuickMenuView.
		menuList = new ArrayList<ImageButton>();
		isQuickmenuOpend = false;
		
		// Each null check only logs, so construction still succeeds and windowVisibleDisplayFrame
		// is left empty.
		if (activity == null) {
			Log.e(TAG, "activity is null");
		} else {
			Window window = activity.getWindow();
			if (window == null) {
				Log.e(TAG, "window is null");
			} else {
				View decorView = window.getDecorView();
				if (decorView == null) {
					Log.e(TAG, "decorView is null");
				} else {
					// Fills the Rect with the part of the window not covered by system
					// decorations; its size is the base for all position percentages.
					decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
					Log.v(TAG, "windowVisibleDisplayFrame.height() : " + windowVisibleDisplayFrame.height());
				}
			}
		}
	}
	
	// 퀵메뉴 UI를 생성하는 메소드
	// menuLayout(FrameLayout) 안에 메뉴 리스트 프레임(스크롤 레이아웃 + menuListLayout)과 homeLayout(neon바, 홈버튼, 구분선)을 담는다.
	private void createQuickMenuView() {
		menuLayout = new FrameLayout(activity);
		// MATCH_PARENT lets the padding-based margins be measured against the whole content area.
		FrameLayout.LayoutParams menuLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		menuLayoutParams.gravity = Gravity.RIGHT;
		menuLayout.setLayoutParams(menuLayoutParams);

		// 토글 버튼 생성
		homeLayout = new LinearLayout(activity);
		// Gravity is set per type below, pinning the home stack to its anchor edge.
		FrameLayout.LayoutParams homeLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		homeButton = new ImageButton(activity);
		homeButton.setImageResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_logo_home_drawable"));
		homeButton.setScaleType(ScaleType.FIT_CENTER);
		homeButton.setPadding(0,0,0,0);
		// The home button and every menu button share the option width and height, which keeps the
		// row or column aligned.
		FrameLayout.LayoutParams homeButtonParams = new FrameLayout.LayoutParams(width, height);
		homeButton.setLayoutParams(homeButtonParams);

		// 메뉴들을 추가할 레이아웃 생성
		menuVScrollLayout = new ScrollView(activity);
		FrameLayout.LayoutParams menuVScrollLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		menuVScrollLayout.setLayoutParams(menuVScrollLayoutParams);
		
		menuHScrollLayout = new HorizontalScrollView(activity);
		FrameLayout.LayoutParams menuHScrollLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		menuHScrollLayout.setLayoutParams(menuHScrollLayoutParams);
		
		menuListLayout = new LinearLayout(activity);
		FrameLayout.LayoutParams menulistLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		menuListLayout.setLayoutParams(menulistLayoutParams);
		
		menuListFrame = new FrameLayout(activity);
		// These params get their gravity and are applied inside the type branch, where the
		// direction is known.
		FrameLayout.LayoutParams menuListFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// 홈버튼에서 사용될 neon바, 구분선 초기화
		View bar = new View(activity);
		bar.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_bar"));
		// Starts as a barSize square; each branch stretches one side to the button width or
		// height, so the bar spans the full edge of the button.
		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(barSize, barSize);
	    
		View divider = new View(activity);
		// The home divider starts transparent and takes the visible divider color only while the
		// menu is open.
		divider.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider_transparent"));
		FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(dividerSize, dividerSize);
	    
		// Each branch sets the same pieces for one direction: slide animations, margins, rotated
		// logo background, bar/button/divider order, container orientation and list padding. A
		// type outside these four leaves all of them unset.
		if (type == QuickMenutype.TOP_TO_BOTTOM) {
			// Open starts the list one full list height above its place (Y from -1.0 to 0) and
			// slides it down; close runs the reverse.
			openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		
			// Worked example: visible width 1080, width 100 and positionXPercent 50 give (1080 -
			// 100) * 0.5 = 490 px. Dividing by a float keeps percents below 100 from truncating to
			// zero.
			leftMargin = (int) ((windowVisibleDisplayFrame.width()-width) * (positionXPercent/(float)100));
			rightMargin = 0;
			topMargin = (int) ((windowVisibleDisplayFrame.height()-height) * (positionYPercent/(float)100));
			bottomMargin = 0;
			
			// The four types rotate the same image by 0, 90, 180 and 270 degrees to match their
			// sliding direction.
			logoBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 0);
			homeButton.setBackgroundDrawable(logoBackground);
			
			barParams.width = width;
			bar.setLayoutParams(barParams);
			dividerParams.width = width;
			divider.setLayoutParams(dividerParams);
			
			// Stacks bar, button and divider from the top down: the bar sits on the outer edge and
			// the divider between the button and the list.
			homeLayout.addView(bar);
			homeLayout.addView(homeButton);
			homeLayout.addView(divider);
			
			// The vertical types wrap the list in the ScrollView, so a list longer than the window
			// can scroll.
			menuVScrollLayout.addView(menuListLayout);
			menuListFrame.addView(menuVScrollLayout);
			// menuListFrame is added before homeLayout, so the home stack is drawn on top where
			// the two overlap in the FrameLayout.
			menuLayout.addView(menuListFrame);
			menuLayout.addView(homeLayout);
			
			homeLayout.setOrientation(LinearLayout.VERTICAL);
			homeLayoutParams.gravity = Gravity.TOP;
			homeLayout.setLayoutParams(homeLayoutParams);
			
			menuListLayout.setOrientation(LinearLayout.VERTICAL);
			// Top padding of height + barSize + dividerSize, for example 100 + 8 + 2 = 110 px,
			// pushes the list just below the home stack.
			menuListFrame.setPadding(0, (height + barSize + dividerSize), 0, 0);
			menuListFrameParams.gravity = Gravity.TOP;
			menuListFrame.setLayoutParams(menuListFrameParams);
		} else if (type == QuickMenutype.RIGHT_TO_LEFT) {
			// Slides in from one full list width to the right (X from 1.0 to 0) and back out the
			// same way.
			openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		
			leftMargin = 0;
			// Uses 100 - positionXPercent on the right side so the percent still counts from the
			// left edge. Width 1080, button 100 and percent 20 give 980 * 0.8 = 784 px of right
			// padding.
			rightMargin = (int) ((windowVisibleDisplayFrame.width()-width) * ((100-positionXPercent)/(float)100));
			topMargin = (int) ((windowVisibleDisplayFrame.height()-height) * (positionYPercent/(float)100));
			bottomMargin = 0;

			logoBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 90);			
			homeButton.setBackgroundDrawable(logoBackground);
			
			barParams.height = height;
			bar.setLayoutParams(barParams);
			dividerParams.height = height;
			divider.setLayoutParams(dividerParams);
			
			// Reversed order for this direction: the divider faces the list on the left and the
			// bar stays on the outer right edge.
			homeLayout.addView(divider);
			homeLayout.addView(homeButton);
			homeLayout.addView(bar);
			
			menuHScrollLayout.addView(menuListLayout);
			menuListFrame.addView(menuHScrollLayout);
			menuLayout.addView(menuListFrame);
			menuLayout.addView(homeLayout);
			
			homeLayout.setOrientation(LinearLayout.HORIZONTAL);
			homeLayoutParams.gravity = Gravity.RIGHT;
			homeLayout.setLayoutParams(homeLayoutParams);
			
			menuListLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Right padding of width + barSize + dividerSize keeps the list to the left of the
			// home stack.
			menuListFrame.setPadding(0, 0, (width + barSize + dividerSize), 0);
			menuListFrameParams.gravity = Gravity.RIGHT;
			menuListFrame.setLayoutParams(menuListFrameParams);
		} else if (type == QuickMenutype.BOTTOM_TO_TOP) {
			// Starts one list height below its place (Y from 1.0 to 0) and slides up.
			openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		
			leftMargin = (int) ((windowVisibleDisplayFrame.width()-width) * (positionXPercent/(float)100));
			rightMargin = 0;
			topMargin = 0;
			// 100 - positionYPercent mirrors the right-to-left case on the vertical axis, so
			// positionYPercent still counts from the top.
			bottomMargin = (int) ((windowVisibleDisplayFrame.height()-height) * ((100-positionYPercent)/(float)100));

			logoBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 180);
			homeButton.setBackgroundDrawable(logoBackground);
			
			barParams.width = width;
			bar.setLayoutParams(barParams);
			dividerParams.width = width;
			divider.setLayoutParams(dividerParams);
			
			// Puts the divider above the button and the bar at the bottom, mirroring the
			// top-to-bottom stack.
			homeLayout.addView(divider);
			homeLayout.addView(homeButton);
			homeLayout.addView(bar);
			
			menuVScrollLayout.addView(menuListLayout);
			menuListFrame.addView(menuVScrollLayout);
			menuLayout.addView(menuListFrame);
			menuLayout.addView(homeLayout);
			
			homeLayout.setOrientation(LinearLayout.VERTICAL);
			homeLayoutParams.gravity = Gravity.BOTTOM;
			homeLayout.setLayoutParams(homeLayoutParams);
			
			menuListLayout.setOrientation(LinearLayout.VERTICAL);
			// Bottom padding of the same sum keeps the list above the home stack.
			menuListFrame.setPadding(0, 0, 0, (height + barSize + dividerSize));
			menuListFrameParams.gravity = Gravity.BOTTOM;
			menuListFrame.setLayoutParams(menuListFrameParams);
		} else if (type == QuickMenutype.LEFT_TO_RIGHT) {
			// Starts one list width to the left (X from -1.0 to 0) and slides right.
			openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		
			// Same left/top margin math as the top-to-bottom type.
			leftMargin = (int) ((windowVisibleDisplayFrame.width()-width) * (positionXPercent/(float)100));
			rightMargin = 0;
			topMargin = (int) ((windowVisibleDisplayFrame.height()-height) * (positionYPercent/(float)100));
			bottomMargin = 0;

			logoBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 270);
			homeButton.setBackgroundDrawable(logoBackground);
			
			barParams.height = height;
			bar.setLayoutParams(barParams);
			dividerParams.height = height;
			divider.setLayoutParams(dividerParams);
			
			homeLayout.addView(bar);
			homeLayout.addView(homeButton);
			homeLayout.addView(divider);
			
			menuHScrollLayout.addView(menuListLayout);
			menuListFrame.addView(menuHScrollLayout);
			menuLayout.addView(menuListFrame);
			menuLayout.addView(homeLayout);
			
			homeLayout.setOrientation(LinearLayout.HORIZONTAL);
			homeLayoutParams.gravity = Gravity.LEFT;
			homeLayout.setLayoutParams(homeLayoutParams);
			
			menuListLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Left padding of width + barSize + dividerSize keeps the list to the right of the
			// home stack.
			menuListFrame.setPadding((width + barSize + dividerSize), 0, 0, 0);
			menuListFrameParams.gravity = Gravity.LEFT;
			menuListFrame.setLayoutParams(menuListFrameParams);
		}
		
		// 퀵메뉴 버튼 클릭 이벤트 설정
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips isQuickmenuOpend, and the list visibility, divider color,
				// button background and selected state are all driven from it.
				Log.d(TAG, "QuickMenu Clicked");
				isQuickmenuOpend = !isQuickmenuOpend;
				
				if(isQuickmenuOpend) { //퀵메뉴 오픈!
					Log.d(TAG, "QuickMenu Open");
					// While open, the home button uses the plain unrotated menu background instead
					// of the corner image.
					homeButton.setBackgroundResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background"));
					divider.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider"));
					// Made visible before the animation starts so the slide-in is drawn, since
					// createMenuList left the list GONE.
					menuListLayout.setVisibility(View.VISIBLE);
					// Opens over 500 ms; closing below takes 300 ms.
					openAnimation.setDuration(500);
					menuListLayout.startAnimation(openAnimation);
				} else { //퀵메뉴 닫음!
					Log.d(TAG, "QuickMenu Close");
					divider.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider_transparent"));
					closeAnimation.setDuration(300);
					menuListLayout.startAnimation(closeAnimation);
					// The list is hidden and the logo background restored only in onAnimationEnd,
					// so the slide-out stays visible until it finishes.
					closeAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							homeButton.setBackgroundDrawable(logoBackground);
							menuListLayout.setVisibility(View.GONE);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationStart(Animation animation) {}
					});
				}
				homeButton.setSelected(isQuickmenuOpend);
			}
		});
		
		// Loaded before any addMenu call because addMenu puts menuBackground on each new button;
		// moving it below the menu blocks would give those buttons a null background.
		menuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background"), 0);
		menuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background_pressed"), 0);
		
		// 퀵메뉴에 표시될 메뉴들을 초기화처리
		if(enableMoreGamesView){
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_moregames"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showFreeChargeView Clicked");
					// Only onRewarded is forwarded to the caller's listener; open, fail and close
					// of the inner view are just logged.
					UiView.showFreeChargeView(new UiView.ShowViewListener() {
						@Override
						public void onRewarded() {
							Log.d(TAG, "showFreeChargeView onRewarded");
							listener.onRewarded();
						}
						@Override
						public void onOpened() {
							Log.d(TAG, "showFreeChargeView onOpened");
						}
						@Override
						public void onFailed() {
							Log.d(TAG, "showFreeChargeView onFailed");
						}
						@Override
						public void onClosed() {
							Log.d(TAG, "showFreeChargeView onClosed");
						}
					});
				}
			});
		}
		
		if(enableNoticeView)
		{
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_notice"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showNoticeView Clicked");
					UiView.showNoticeView(2, new UiView.ShowViewListener() {
						@Override
						public void onRewarded() {
							Log.d(TAG, "showNoticeView onRewarded");
							listener.onRewarded();
						}
						@Override
						public void onOpened() {
							Log.d(TAG, "showNoticeView onOpened");
						}
						@Override
						public void onFailed() {
							Log.d(TAG, "showNoticeView onFailed");
						}
						@Override
						public void onClosed() {
							Log.d(TAG, "showNoticeView onClosed");
						}
					});
				}
			});
		}
		
		if(enableCustomerSupportView)
		{
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_helpdesk"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showCustomerSupportView Clicked");
					UiView.showCustomerSupportView(UiView.CustomerSupportPage.Home, new UiView.ShowViewListener() {
						@Override
						public void onRewarded() {
							Log.d(TAG, "showCustomerSupportView onRewarded");
							listener.onRewarded();
						}
						@Override
						public void onOpened() {
							Log.d(TAG, "showCustomerSupportView onOpened");
						}
						@Override
						public void onFailed() {
							Log.d(TAG, "showCustomerSupportView onFailed");
						}
						@Override
						public void onClosed() {
							Log.d(TAG, "showCustomerSupportView onClosed");
						}
					});
				}
			});
		}
		
		if(enableCafeView){
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_cafe"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showCafeView Clicked");
					// cafeID from the options is passed straight to UiView.showCafeView.
					UiView.showCafeView(cafeID, new UiView.ShowViewListener() {
						@Override
						public void onRewarded() {
							Log.d(TAG, "showCafeView onRewarded");
							listener.onRewarded();
						}
						@Override
						public void onOpened() {
							Log.d(TAG, "showCafeView onOpened");
						}
						@Override
						public void onFailed() {
							Log.d(TAG, "showCafeView onFailed");
						}
						@Override
						public void onClosed() {
							Log.d(TAG, "showCafeView onClosed");
						}
					});
				}
			});
		}
		
		if(enableFanPageView){
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_fanpage"), new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showFanpageView Clicked");
					if(Utils.isAvailableIntent(activity.getApplicationContext(), "fb://page/"+facebookFanPageID)){
						Uri uri = Uri.parse("fb://page/"+facebookFanPageID);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					}
					else
					{
						FanpageDialog fanpageDialog = new FanpageDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, facebookFanPageUrl);
						fanpageDialog.show();
					}
				}
			});
		}
	}
	
	/**
	 * 퀵메뉴 리스트에 추가될 메뉴 버튼 개별 생성을 위한 메소드 입니다.
	 * @param idopt(int) : 보여질 이미지
	 * @param listener(OnClickListener) : OnClick 이벤트가 발생됐을 때 동작할 것에 대한 리스너
	 */
	private void addMenu(int idopt, OnClickListener listener) {
		// Creates one menu button sized like the home button, with the plain background and a
		// press effect, and appends it to menuList; it joins a layout only in createMenuList.
		ImageButton menu = new ImageButton(activity);
		menu.setImageResource(idopt);
		menu.setScaleType(ScaleType.FIT_CENTER);
		menu.setPadding(0,0,0,0);
		menu.setBackgroundDrawable(menuBackground);
		FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(width, height);
		menu.setLayoutParams(menuParams);
		menu.setOnClickListener(listener);
		// Swaps to the pressed background on down and back on up or cancel; returning false leaves
		// the event unconsumed, so the click listener still fires.
		menu.setOnTouchListener(new OnTouchListener() { //이미지 버튼 Press시 이벤트 오버라이드
    		@Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                    	v.setBackgroundDrawable(menuBackgroundPressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    	v.setBackgroundDrawable(menuBackground);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    	v.setBackgroundDrawable(menuBackground);
                        break;
                    default:// Down, Up, Cancel을 제외한 나머지
                    break;
                }
                return false;
            }
    	});
		
		// Appended in call order; createMenuList may later replace the touch listener on the first
		// or last entry.
		menuList.add(menu);
	}
	
	//백그라운드 이미지 회전시키는 메소드
	private Drawable getRotateDrawable(int imageResourceID, int angle)
	{
		// Returns the resource unchanged for angle 0 or 360; any other angle copies its bitmap
		// through a rotation Matrix with filtering, so 90 or 270 swaps the bitmap's width and
		// height. For those angles the resource must load as a BitmapDrawable, or the cast throws
		// ClassCastException.
		Bitmap sourceImage;
		Drawable d;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
			
		d = activity.getApplicationContext().getResources().getDrawable(imageResourceID);
		if (angle != 0 && angle != 360)
		{
			sourceImage = ((BitmapDrawable) d).getBitmap();
			Bitmap rotatedImage = Bitmap.createBitmap(sourceImage, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), matrix, true);
			d = new BitmapDrawable(activity.getResources(), rotatedImage);
			}
		return d;
	}
	
	//퀵메뉴의 타입에 따라 메뉴 버튼과 구분선을 쌓아 메뉴 리스트를 구성하는 메소드
	private void createMenuList() {
		// Lays out menuList with a divider between each pair and gives the entry farthest from the
		// home button the corner background. It needs createQuickMenuView to have run, so that
		// menuListLayout exists and menuList is filled.
		int menuCount = menuList.size();
		if(menuCount == 0) { //표시할 메뉴가 없으면 홈버튼만 보인다.
			// The early return is needed because every branch below reads menuList.get(0) or
			// get(menuCount - 1), which an empty list cannot supply.
			menuListLayout.setVisibility(View.GONE);
			return;
		}
		if(type == QuickMenutype.TOP_TO_BOTTOM) { //Top to Bottom: 마지막 메뉴가 모서리 배경을 가진다.
			// Worked example: three menus add menu0, divider, menu1, divider, then the
			// corner-styled menu2 at the bottom, farthest from the home button above.
			for(int i=0; i<menuCount-1; i++) {
				menuListLayout.addView(menuList.get(i));
				View divider = createHorizontalDivider(menuDividerSize);
				menuListLayout.addView(divider);
	        }
		    // This touch listener replaces the one addMenu set, so the pressed image keeps the
		    // corner shape too.
		    ImageButton last = menuList.get(menuCount-1);
		    cornerMenuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 0);
			cornerMenuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background_pressed"), 0);
		    last.setBackgroundDrawable(cornerMenuBackground);
		    last.setOnTouchListener(new OnTouchListener() { //이미지 버튼 Press시 이벤트 오버라이드
	    		@Override
	            public boolean onTouch(View v, MotionEvent event)
	            {
	                switch (event.getAction())
	                {
	                    case MotionEvent.ACTION_DOWN:
	                    	v.setBackgroundDrawable(cornerMenuBackgroundPressed);
	                        break;
	                    case MotionEvent.ACTION_UP:
	                    	v.setBackgroundDrawable(cornerMenuBackground);
	                        break;
	                    case MotionEvent.ACTION_CANCEL:
	                    	v.setBackgroundDrawable(cornerMenuBackground);
	                        break;
	                    default:// Down, Up, Cancel을 제외한 나머지
	                    break;
	                }
	                return false;
	            }
	    	});
		    menuListLayout.addView(last);
		} else if (type == QuickMenutype.RIGHT_TO_LEFT) { //Right to Left: 첫 번째 메뉴가 모서리 배경을 가진다.
		    // In this horizontal list the first entry sits leftmost, the end farthest from the
		    // home button on the right; the loop then puts a divider before each later entry.
		    ImageButton first = menuList.get(0);
		    cornerMenuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 90);
			cornerMenuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background_pressed"), 90);
		    first.setBackgroundDrawable(cornerMenuBackground);
		    first.setOnTouchListener(new OnTouchListener() { //이미지 버튼 Press시 이벤트 오버라이드
	    		@Override
	            public boolean onTouch(View v, MotionEvent event)
	            {
	                switch (event.getAction())
	                {
	                    case MotionEvent.ACTION_DOWN:
	                    	v.setBackgroundDrawable(cornerMenuBackgroundPressed);
	                        break;
	                    case MotionEvent.ACTION_UP:
	                    	v.setBackgroundDrawable(cornerMenuBackground);
	                        break;
	                    case MotionEvent.ACTION_CANCEL:
	                    	v.setBackgroundDrawable(cornerMenuBackground);
	                        break;
	                    default:// Down, Up, Cancel을 제외한 나머지
	                    break;
	                }
	                return false;
	            }
	    	});
		    menuListLayout.addView(first);
			for(int i=1; i<menuCount; i++) {
				View divider = createVerticalDivider(menuDividerSize);
				menuListLayout.addView(divider);
				menuListLayout.addView(menuList.get(i));
	        }
		} else if (type == QuickMenutype.BOTTOM_TO_TOP) { //Bottom to Top: 첫 번째 메뉴가 모서리 배경을 가진다.
		    // With the home button at the bottom, the first entry is at the top of the column,
		    // farthest from it.
		    ImageButton first = menuList.get(0);
		    cornerMenuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 180);
			cornerMenuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background_pressed"), 180);
		    first.setBackgroundDrawable(cornerMenuBackground);
		    first.setOnTouchListener(new OnTouchListener() { //이미지 버튼 Press시 이벤트 오버라이드
	    		@Override
	            public boolean onTouch(View v, MotionEvent event)
	            {
	                switch (event.getAction())
	                {
	                    case MotionEvent.ACTION_DOWN:
	                    	v.setBackgroundDrawable(cornerMenuBackgroundPressed);
	                        break;
	                    case MotionEvent.ACTION_UP:
	                    	v.setBackgroundDrawable(cornerMenuBackground);
	                        break;
	                    case MotionEvent.ACTION_CANCEL:
	                    	v.setBackgroundDrawable(cornerMenuBackground);
	                        break;
	                    default:// Down, Up, Cancel을 제외한 나머지
	                    break;
	                }
	                return false;
	            }
	    	});
		    menuListLayout.addView(first);
			for(int i=1; i<menuCount; i++) {
				View divider = createHorizontalDivider(menuDividerSize);
				menuListLayout.addView(divider);
				menuListLayout.addView(menuList.get(i));
	        }
		} else if (type == QuickMenutype.LEFT_TO_RIGHT) { //Left to Right: 마지막 메뉴가 모서리 배경을 가진다.
			for(int i=0; i<menuCount-1; i++) {
				menuListLayout.addView(menuList.get(i));
				View divider = createVerticalDivider(menuDividerSize);
				menuListLayout.addView(divider);
	        }
		    // The last entry ends up rightmost, farthest from the home button on the left.
		    ImageButton last = menuList.get(menuCount-1);
		    cornerMenuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 270);
			cornerMenuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background_pressed"), 270);
		    last.setBackgroundDrawable(cornerMenuBackground);
		    last.setOnTouchListener(new OnTouchListener() { //이미지 버튼 Press시 이벤트 오버라이드
	    		@Override
	            public boolean onTouch(View v, MotionEvent event)
	            {
	                switch (event.getAction())
	                {
	                    case MotionEvent.ACTION_DOWN:
	                    	v.setBackgroundDrawable(cornerMenuBackgroundPressed);
	                        break;
	                    case MotionEvent.ACTION_UP:
	                    	v.setBackgroundDrawable(cornerMenuBackground);
	                        break;
	                    case MotionEvent.ACTION_CANCEL:
	                    	v.setBackgroundDrawable(cornerMenuBackground);
	                        break;
	                    default:// Down, Up, Cancel을 제외한 나머지
	                    break;
	                }
	                return false;
	            }
	    	});
		    menuListLayout.addView(last);
		}
		// Hidden after building, so only the home button shows until the first click opens the
		// list.
		menuListLayout.setVisibility(View.GONE); //쌓여진 메뉴들이 보이지 않도록 설정
	}
	
	//퀵메뉴 생성시 가로 구분선을 만들기 위한 메소드
	private View createHorizontalDivider(int height){
		// The height parameter is the divider thickness and hides the height field. The line is
		// width - 20 px long, for example 80 px for a 100 px button, and is centered on a
		// full-width strip painted with the menu background so the gap matches the buttons.
		View line = new View(activity);
		line.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider"));
		FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(width-20, height);
		line.setLayoutParams(lineParams);
		LinearLayout divider = new LinearLayout(activity);
		divider.setGravity(Gravity.CENTER);
		divider.setBackgroundResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background"));
		FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(width, height);
		divider.setLayoutParams(dividerParams);
		divider.addView(line);
		
		return divider;
	}
	
	//퀵메뉴 생성시 세로 구분선을 만들기 위한 메소드
	private View createVerticalDivider(int width){
		// Mirror of createHorizontalDivider for horizontal lists. The width parameter is the
		// thickness and hides the width field, while the line is the height field minus 20 px,
		// centered in a strip as tall as a button.
		View line = new View(activity);
		line.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider"));
		FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(width, height-20);
		line.setLayoutParams(lineParams);
		LinearLayout divider = new LinearLayout(activity);
		divider.setGravity(Gravity.CENTER);
		divider.setBackgroundResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background"));
		FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(width, height);
		divider.setLayoutParams(dividerParams);
		divider.addView(line);
		
		return divider;
	}
	
	/**
	 * 퀵메뉴 화면에서 표시하는 메소드 입니다.
	 */
	public void showQuickMenuView() {
		// Order matters: createMenuList reads the menuList and menuListLayout that
		// createQuickMenuView fills in.
		createQuickMenuView(); //퀵메뉴 생성
		createMenuList(); // 퀵메뉴 리스트 생성
		
		// The margins become padding on the full-size root, offsetting the menu inside the content
		// area.
		menuLayout.setPadding(leftMargin, topMargin, rightMargin, bottomMargin); //좌,상,우,하 순서
		// addContentView adds the overlay over the activity's existing content instead of
		// replacing it.
		activity.addContentView(menuLayout, menuLayout.getLayoutParams()); //컨텐츠 최상위에 추가
	}
	
	/*퀵메뉴 화면에서 사라지게 하는 메소드 입니다.*/
	public void hideQuickMenuView() {
		// Requires a prior showQuickMenuView: menuLayout must still be attached, because its
		// parent is cast straight to ViewGroup.
		ViewGroup viewGroup = (ViewGroup) menuLayout.getParent();
		viewGroup.removeView(menuLayout);

		// Clearing the fields releases the activity and views; with activity null, this instance
		// cannot be shown again.
		menuLayout = null;
		activity = null;
		menuLayout = null;
		homeLayout = null;
		homeButton = null;
		menuVScrollLayout = null;
		menuHScrollLayout = null;
		menuListFrame = null;
		menuListLayout = null;
		openAnimation = null;
		closeAnimation = null;
		logoBackground = null;
		menuBackground = null;
		menuBackgroundPressed = null;
		cornerMenuBackground = null;
		cornerMenuBackgroundPressed = null;
		
		// onClosed is delivered at most once per instance, because the listener is cleared right
		// after.
		if (listener != null) {
			listener.onClosed();
			listener = null;
		}
	}
}
