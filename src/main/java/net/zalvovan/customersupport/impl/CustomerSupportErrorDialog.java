/*
 * Shows an error notice as a dialog whose layout depends on screen orientation. onCreate makes the
 * window background transparent (alpha byte 0) and calls adjustLayout. adjustLayout inflates the
 * portrait or landscape layout and wires the confirm button to cancel and dismiss. The same method
 * runs again on configuration changes, and dismiss clears the activity reference.
 */
package net.zalvovan.customersupport.impl;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.zalvovan.uiview.ZalvovanDialog;
import net.zalvovan.util.Utils;

@SuppressWarnings("ResourceType")
class CustomerSupportErrorDialog extends ZalvovanDialog {
	private Activity activity;

	public CustomerSupportErrorDialog(Activity activity) {
		super(activity, 0);

		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		adjustLayout();
	}

	/**
	 * Each call inflates a fresh layout and re-attaches the click listener, so the button keeps
	 * working after a rotation. Orientation is read from the application context's current
	 * configuration.
	 */
	private void adjustLayout() {
		Configuration mConfiguration = activity.getApplicationContext().getResources().getConfiguration();

		//현재 화면의 방향 얻어오기 - 세로
		if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_error_portrait"));
		} else { // 현재 화면의 방향 - 가로
			setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_error_landscape"));
		}

		Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_confirm"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 다이얼로그 닫기(CancelListener 동작시키기)
				cancel();
				dismiss();
			}
		});
	}

	/**
	 * Runs after the superclass's handling and rebuilds the content for the new orientation.
	 */
	@Override
	public void onConfigurationChanged() {
		super.onConfigurationChanged();
		adjustLayout();
	}

	/**
	 * Clears the activity reference before closing; adjustLayout dereferences activity, so it must
	 * not run after this.
	 */
	@Override
	public void dismiss() {
		activity = null;
		super.dismiss();
	}
}
