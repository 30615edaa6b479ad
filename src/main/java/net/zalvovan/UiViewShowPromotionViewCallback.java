/*
 * Wraps a ShowViewListener for the promotion view. Each event is logged to the debug log and to
 * the API callback log under the showPromotionView label. If a listener exists, the event is then
 * passed to it on the activity's UI thread. The listener and activity are final and shared across
 * every method.
 */
package net.zalvovan;

import android.app.Activity;

// Logs showPromotionView callbacks and forwards them to the listener on the UI thread.
class UiViewShowPromotionViewCallback implements UiView.ShowViewListener {

	/**
	 * A null listener makes every event log-only.
	 */
	UiViewShowPromotionViewCallback(UiView.ShowViewListener showviewlistener, final Activity _activity ) {
		super();
		this.listener = showviewlistener;
		this.activity =_activity;
	}

	public void onRewarded()
	{
		Log.d(UiView.TAG, "showPromotionView_callback onRewarded");
		Log.APICallback("void UiView.showPromotionView()", "onRewarded");
		// The check runs on the calling thread; only the listener call itself moves to the UI
		// thread.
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
		Log.d(UiView.TAG, "showPromotionView_callback onOpened");
		Log.APICallback("void UiView.showPromotionView()", "onOpened");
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
		Log.d(UiView.TAG, "showPromotionView_callback onFailed");
		Log.APICallback("void UiView.showPromotionView()", "onFailed");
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
		Log.d(UiView.TAG, "showPromotionView_callback onClosed");
		Log.APICallback("void UiView.showPromotionView()", "onClosed");
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onClosed();
				}
			});
	}

	private final  UiView.ShowViewListener listener;
	private final Activity activity;
}
