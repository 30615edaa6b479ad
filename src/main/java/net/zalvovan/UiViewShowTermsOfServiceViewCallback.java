/*
 * Wraps a ShowViewListener for the terms of service view. Each event is logged and then, if a
 * listener exists, passed to it on the activity's UI thread. Debug messages use the
 * showTermsOfUseView_callback prefix, while API callback entries use the showTermsOfServiceView
 * label, so tracing this view means searching for both.
 */
package net.zalvovan;

import android.app.Activity;

// Logs terms-of-service view callbacks and forwards them to the listener on the UI thread.
class UiViewShowTermsOfServiceViewCallback implements UiView.ShowViewListener {

	/**
	 * A null listener is allowed and turns every event into logging only.
	 */
	UiViewShowTermsOfServiceViewCallback(UiView.ShowViewListener showviewlistener, final Activity _activity) {
		super();
		this.listener = showviewlistener;
		this.activity =_activity;
	}

	public void onRewarded()
	{	
		Log.d(UiView.TAG, "showTermsOfUseView_callback onRewarded");
		Log.APICallback("void UiView.showTermsOfServiceView()", "onRewarded");
		// The braces here act the same as the unbraced if in the other wrappers.
		if(listener != null) {
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onRewarded();
				}
			});
		}
	}

	public void onOpened() {
		Log.d(UiView.TAG, "showTermsOfUseView_callback onOpened");
		Log.APICallback("void UiView.showTermsOfServiceView()", "onOpened");
		if(listener != null) {
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onOpened();
				}
			});

		}
	}

	public void onFailed() {
		Log.d(UiView.TAG, "showTermsOfUseView_callback onFailed");
		Log.APICallback("void UiView.showTermsOfServiceView()", "onFailed");
		if(listener != null) {
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onFailed();
				}
			});
		}
	}

	public void onClosed() {
		Log.d(UiView.TAG, "showTermsOfUseView_callback onClosed");
		Log.APICallback("void UiView.showTermsOfServiceView()", "onClosed");
		if(listener != null) {
			// runOnUiThread runs the Runnable immediately on the UI thread and queues it
			// otherwise.
			activity.runOnUiThread(new Runnable() {
				public void run()
				{
					listener.onClosed();
				}
			});
		}
	}

	/**
	 * Shared by all four methods and never reassigned after construction.
	 */
	private final  UiView.ShowViewListener listener;
	private final Activity activity;
}
