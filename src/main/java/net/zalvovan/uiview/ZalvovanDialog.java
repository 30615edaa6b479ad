/*
 * A base dialog that keeps its window full screen and watches the layout so it can leave full
 * screen while a soft keyboard is showing. calculateSize runs from onCreate, onResume and
 * onConfigurationChanged. It sets the full-screen flag and registers a global-layout listener on
 * the decor view. On each layout pass the listener measures the gap below the visible frame and
 * switches between resize mode and full screen. Nothing happens when
 * Configuration.IS_CLEAR_FULLSCREEN is false, and because no listener is ever removed, each call
 * adds another one.
 */
package net.zalvovan.uiview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import net.zalvovan.Configuration;

public class ZalvovanDialog extends Dialog {
	private String TAG = ZalvovanDialog.class.getSimpleName();
	
	public ZalvovanDialog(Context context) {
		super(context);
	}
	
	public ZalvovanDialog(Context context, int themeResId) {
		super(context, Configuration.UIVIEW_DEFAULT_THEME);
	}
	
	/**
	 * Leaves full screen and sets the window to resize while the soft keyboard is shown.
	 */
	private void keyboradOn() {
		Window window = getWindow();
		if(window == null) {
			Log.e(TAG, "window is null");
			return;
		}
		
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	
	}
	
	/**
	 * Clears and then sets the flag, which restores full screen. The soft input mode stays as
	 * keyboradOn left it.
	 */
	private void keyboardOff() {
		Window window = getWindow();
		if(window == null) {
			Log.e(TAG, "window is null");
			return;
		}
		
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	private void calculateSize() {
		// Configuration switch: when it is false, no flag is set and no listener is attached.
		if(Configuration.IS_CLEAR_FULLSCREEN == false) {
			Log.e(TAG, "Configuration.IS_CLEAR_FULLSCREEN is changed : "+Configuration.IS_CLEAR_FULLSCREEN);
			return;
		}
		
		Window window = getWindow();
		if(window == null) {
			Log.e(TAG, "window is null");
			return;
		}
		
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		final View decordView = window.getDecorView();
		if(decordView == null) {
			Log.e(TAG, "decordView is null");
			return;
		}
		
		ViewTreeObserver viewTreeObserver = decordView.getViewTreeObserver();
		if(viewTreeObserver == null) {
			Log.e(TAG, "decordView is null");
			return;
		}
		
		ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				Rect r = new Rect();
				decordView.getWindowVisibleDisplayFrame(r);

				int screenHeight = decordView.getRootView().getHeight();

				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - r.bottom;

				// Example: with a 1920-pixel root and r.bottom at 1100, the gap is 820, which is
				// above 288 (15%), so the keyboard counts as shown. A 126-pixel button bar stays
				// under the limit.
				if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height. 
					keyboradOn();
				} else {		
					keyboardOff();
				}
			}
		};
		
		// An IllegalStateException from an observer that is no longer alive is only printed, and
		// the dialog is left without keyboard handling.
		try {
			viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener); 
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dialog has no onResume of its own, so this runs only when the owner calls it. Each call adds
	 * one more listener.
	 */
	public void onResume() {
		calculateSize();
	}
	
	public void onConfigurationChanged() {
		calculateSize();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which subclasses such as FreeChargeDialog call
		// after this super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		calculateSize();
	}
}
