package net.zalvovan;

// Delivers the rewarded callback to the listener.
class UiViewClosure6x1 implements Runnable {
	final UiView.ShowViewListener outer  ;
	private final UiView.ShowViewListener listener;

	UiViewClosure6x1(final UiView.ShowViewListener uiview  , final UiView.ShowViewListener uiview_showviewlistener) 
	{
		super();
		this.outer= uiview;
		this.listener = uiview_showviewlistener;
	}

	public void run()
	{
		listener.onRewarded();
	}
}
