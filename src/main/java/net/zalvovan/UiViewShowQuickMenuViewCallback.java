/*
 * Wraps a ShowViewListener for the quick menu view. Each event is logged under TAG and under the
 * showQuickMenuView API label, then passed to the wrapped listener on the activity's UI thread if
 * one exists. The methods are declared in a different order from the other wrappers, but the order
 * in which events arrive is set by the caller.
 */
package net.zalvovan;

import android.app.Activity;

// Logs showQuickMenuView callbacks and forwards them to the listener on the UI thread.
class UiViewShowQuickMenuViewCallback implements UiView.ShowViewListener {

	/**
	 * The listener may be null; the activity is then never used.
	 */
	UiViewShowQuickMenuViewCallback(UiView.ShowViewListener showviewlistener, final Activity _activity) {
		super();
		this.listener = showviewlistener;
		this.activity =_activity;
	}

	public void onOpened()
	{
		Log.d(UiView.TAG, "showQuickMenuView_callback onOpened");
		Log.APICallback("void UiView.showQuickMenuView()", "onOpened");
		// If the listener is null, onOpened is logged and nothing is forwarded.
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onOpened();
				}
			});
	}

	public void onClosed()
	{
		Log.d(UiView.TAG, "showQuickMenuView_callback onClosed");
		Log.APICallback("void UiView.showQuickMenuView()", "onClosed");
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onClosed();
				}
			});
	}

	public void onFailed()
	{
		Log.d(UiView.TAG, "showQuickMenuView_callback onFailed");
		Log.APICallback("void UiView.showQuickMenuView()", "onFailed");
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onFailed();
				}
			});
	}

	public void onRewarded()
	{
		Log.d(UiView.TAG, "showQuickMenuView_callback onRewarded");
		Log.APICallback("void UiView.showQuickMenuView()", "onRewarded");
		if (listener != null)
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onRewarded();
				}
			});
	}

	/**
	 * Captured through this by each anonymous Runnable, so it is read at the time the Runnable
	 * runs.
	 */
	private final  UiView.ShowViewListener listener;
	private final Activity activity;
}
