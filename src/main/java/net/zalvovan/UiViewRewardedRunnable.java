/*
 * Wraps a listener's onRewarded call as a Runnable so it can be posted to a thread or handler and
 * run later.
 */
package net.zalvovan;

// Delivers the rewarded callback to the listener.
class UiViewRewardedRunnable implements Runnable {
	final UiView.ShowViewListener outer  ;
	private final UiView.ShowViewListener listener;

	UiViewRewardedRunnable(final UiView.ShowViewListener outer  , final UiView.ShowViewListener listener) 
	{
		super();
		this.outer= outer;
		this.listener = listener;
	}

	public void run()
	{
		// The stored listener is called without a null check.
		listener.onRewarded();
	}
}
