/*
 * Wraps a ShowViewListener for the free charge view. Each event (rewarded, opened, failed, closed)
 * is logged twice, once under TAG and once under the showFreeChargeView API label. If a listener
 * was supplied, the event is then passed to it on the activity's UI thread. Both fields are set
 * once in the constructor.
 */
package net.zalvovan;

import android.app.Activity;

// Logs showFreeChargeView callbacks and forwards them to the listener on the UI thread.
class  UiViewShowFreeChargeViewCallback implements UiView.ShowViewListener {

	/**
	 * A null listener is allowed and leaves only the logging.
	 */
	UiViewShowFreeChargeViewCallback(UiView.ShowViewListener showviewlistener, final Activity activity_) {
		super();
		listener = showviewlistener;
		this.activity= activity_;
	}

	public void onRewarded() {
		Log.d(UiView.TAG, "showFreeChargeView_callback onRewarded");
		Log.APICallback("void UiView.showFreeChargeView()", "onRewarded");
		// Posting through the activity means the wrapped listener can touch views no matter which
		// thread raised the event.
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
		Log.d(UiView.TAG, "showFreeChargeView_callback onOpened");
		Log.APICallback("void UiView.showFreeChargeView()", "onOpened");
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
		Log.d(UiView.TAG, "showFreeChargeView_callback onFailed");
		Log.APICallback("void UiView.showFreeChargeView()", "onFailed");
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
		Log.d(UiView.TAG, "showFreeChargeView_callback onClosed");
		Log.APICallback("void UiView.showFreeChargeView()", "onClosed");
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onClosed();
				}
			});
	}

	/**
	 * This is read inside each posted Runnable, so it must stay the listener given at
	 * construction.
	 */
	private final  UiView.ShowViewListener listener;
	private final Activity activity;
}
