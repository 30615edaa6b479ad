/*
 * Wraps a ShowViewListener for the reward view. Each of the four events is logged under TAG and
 * under the showRewardView API label. When a listener exists, the event is then passed to it on
 * the activity's UI thread. The listener and activity are assigned once and shared by every
 * method.
 */
package net.zalvovan;

import android.app.Activity;

// Logs showRewardView callbacks and forwards them to the listener on the UI thread.
class UiViewShowRewardViewCallback implements UiView.ShowViewListener {

	/**
	 * A null listener is accepted; events are still logged.
	 */
	UiViewShowRewardViewCallback(UiView.ShowViewListener showviewlistener, final Activity _activity) {
		super();
		this.listener = showviewlistener;
		this.activity =_activity;
	}

	public void onRewarded()
	{
		Log.d(UiView.TAG, "showRewardView_callback onRewarded");
		Log.APICallback("void UiView.showRewardView()", "onRewarded");
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onRewarded();
				}
			});
	}

	public void onOpened()
	{
		Log.d(UiView.TAG, "showRewardView_callback onOpened");
		Log.APICallback("void UiView.showRewardView()", "onOpened");
		// When called on the UI thread, onOpened reaches the listener before this method returns;
		// otherwise it arrives later.
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onOpened();
				}
			});
	}

	public void onFailed()
	{
		Log.d(UiView.TAG, "showRewardView_callback onFailed");
		Log.APICallback("void UiView.showRewardView()", "onFailed");
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onFailed();
				}
			});
	}

	public void onClosed()
	{
		Log.d(UiView.TAG, "showRewardView_callback onClosed");
		Log.APICallback("void UiView.showRewardView()", "onClosed");
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onClosed();
				}
			});
	}

	/**
	 * Final, so events delivered through this wrapper can only ever reach one listener.
	 */
	private final  UiView.ShowViewListener listener;
	private final Activity activity;
}
