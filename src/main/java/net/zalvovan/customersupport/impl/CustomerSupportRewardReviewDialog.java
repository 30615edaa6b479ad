/*
 * Shows a reward notice as a dialog. The caller sets title, description and button text before
 * showing it. onCreate makes the window background transparent (alpha byte 0), and adjustLayout
 * inflates the layout for the current orientation and copies the three strings into its views.
 * adjustLayout runs again on every configuration change, and dismiss clears the activity
 * reference.
 */
package net.zalvovan.customersupport.impl;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zalvovan.uiview.ZalvovanDialog;
import net.zalvovan.util.Utils;

@SuppressWarnings("ResourceType")
class CustomerSupportRewardReviewDialog extends ZalvovanDialog {
	private Activity activity;

	/**
	 * These three strings are read only inside adjustLayout, so changes made after the dialog is
	 * shown appear only after the next configuration change. An unset value is null and shows as
	 * empty text.
	 */
	private String rewardTitle;
	private String rewardDesc;
	private String buttonClose;

	public CustomerSupportRewardReviewDialog(Activity activity) {
		super(activity, 0);

		this.activity = activity;
	}

	public void setRewardTitle(String rewardTitle) {
		this.rewardTitle = rewardTitle;
	}

	public void setRewardDesc(String rewardDesc) {
		this.rewardDesc = rewardDesc;
	}

	public void setButtonClose(String buttonClose) {
		this.buttonClose = buttonClose;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Alpha byte 0 makes the window background fully transparent, so only the inflated layout
		// is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

		adjustLayout();
	}

	/**
	 * Each call inflates a new layout, so the texts and the click listener are applied again after
	 * every rotation.
	 */
	private void adjustLayout() {
		Configuration mConfiguration = activity.getApplicationContext().getResources().getConfiguration();

		//현재 화면의 방향 얻어오기 - 세로
		if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_portrait"));
		} else { // 현재 화면의 방향 - 가로
			setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_landscape"));
		}

		TextView title = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_title"));
		title.setText(rewardTitle);

		TextView message = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_message"));
		message.setText(rewardDesc);

		Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_confirm"));
		closeButton.setText(this.buttonClose);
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
	 * Rebuilds the content for the new orientation after the superclass's handling.
	 */
	@Override
	public void onConfigurationChanged() {
		super.onConfigurationChanged();
		adjustLayout();
	}

	/**
	 * Clears the activity reference before closing; adjustLayout needs it, so the layout cannot be
	 * rebuilt after this.
	 */
	@Override
	public void dismiss() {
		activity = null;

		super.dismiss();
	}
}
