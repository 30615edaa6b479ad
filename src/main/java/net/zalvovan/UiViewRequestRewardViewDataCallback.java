/*
 * Summarizes each reward view data result into one string and writes it to the debug log and the
 * API callback log. If a listener was given, the same result and list are then passed to it on the
 * activity's UI thread.
 */
package net.zalvovan;

import android.app.Activity;

import java.util.List;

// Logs the reward view data result and forwards it to the listener on the UI thread.
class  UiViewRequestRewardViewDataCallback implements UiView.RequestRewardViewDataListener{

	UiViewRequestRewardViewDataCallback(UiView.RequestRewardViewDataListener requestrewardviewdatalistener, final Activity _activity)
	{
		super();
		listener = requestrewardviewdatalistener;
		this.activity = _activity;
	}

	/**
	 * The parameters are final so the anonymous Runnable below can capture them. The logged string
	 * is built before the listener check, so it is written even when no listener is set.
	 */
	public void onReceived(final Result result, final List<UiView.RewardViewData> rewardViewDataList) {
		String s = result + "\nrewardViewDataList : " + rewardViewDataList;
		Log.d(UiView.TAG, "reqeustRewardViewData_callback " + s );
		Log.APICallback("void UiView.reqeustRewardViewData()", s);

		// A null listener turns this into log-only handling; the activity is still required for
		// delivery whenever a listener exists.
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onReceived(result, rewardViewDataList);
				}
			});
	}

	private final  UiView.RequestRewardViewDataListener listener;
	private final Activity activity;
}
