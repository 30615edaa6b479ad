/*
 * Sends attribution events as HTTP GET requests. appClick and launch each append an endpoint path
 * and query fields from an AttributionData to the given base URL, then hand the URL and the
 * listener to an HttpAsyncTask. Values are appended as they are, without URL encoding, so a null
 * String field appears as the text null.
 */
package net.zalvovan.attribution;

import android.content.Context;

import net.zalvovan.Log;
import net.zalvovan.core.HttpAsyncTask;

public class AttributionNetwork {

	private static final String TAG = "Attribution";
	
	/**
	 * The endpoint paths are appended right after connectionUrl with no separator added.
	 */
	private static String APP_CLICK = "/ver1/app/click";
	private static String LAUNCH = "/ver1/launch";
	
	/**
	 * Mutable holder for request fields, filled in by the caller; adKey is sent only by appClick.
	 */
	public static class AttributionData{
		public String gameCode;
		public String deviceKey;
		public String platformAdId;
		public int adKey;
		public String channelUserId;
	}
	
	public static void appClick(Context context,String connectionUrl, AttributionData attributionData, HttpAsyncTask.HttpAsyncTaskListener listener ){
		StringBuffer urlStringBuffer = new StringBuffer();
		urlStringBuffer.append(connectionUrl);
		urlStringBuffer.append(APP_CLICK);
		urlStringBuffer.append("?targetGameCode=");
		urlStringBuffer.append(attributionData.gameCode);
		urlStringBuffer.append("&adKey=");
		urlStringBuffer.append(attributionData.adKey);
		urlStringBuffer.append("&deviceKey=");
		urlStringBuffer.append(attributionData.deviceKey);
		
		urlStringBuffer.append("&platformAdId=");
		urlStringBuffer.append(attributionData.platformAdId);
		
		urlStringBuffer.append("&channelUserId=");
		urlStringBuffer.append(attributionData.channelUserId);
		
		// channelUserId is sent twice, once under its own name and once as userId.
		urlStringBuffer.append("&userId=");
		urlStringBuffer.append(attributionData.channelUserId);
		
		HttpAsyncTask nmConnector = new HttpAsyncTask(urlStringBuffer.toString(), "GET");
        // This method returns nothing, so any result reaches the caller only through listener.
        nmConnector.execute(listener);
        
		Log.v(TAG, "appClick");
	}
	
	/**
	 * Builds the URL the same way as appClick but against the launch path, and leaves out adKey.
	 */
	public static void launch(Context context,String connectionUrl, AttributionData attributionData,HttpAsyncTask.HttpAsyncTaskListener listener){
		StringBuffer urlStringBuffer = new StringBuffer();
		urlStringBuffer.append(connectionUrl);
		urlStringBuffer.append(LAUNCH);
		urlStringBuffer.append("?targetGameCode=");
		urlStringBuffer.append(attributionData.gameCode);
		urlStringBuffer.append("&deviceKey=");
		urlStringBuffer.append(attributionData.deviceKey);
		
		urlStringBuffer.append("&userId=");
		urlStringBuffer.append(attributionData.channelUserId);
		
		urlStringBuffer.append("&platformAdId=");
		urlStringBuffer.append(attributionData.platformAdId);
		
		urlStringBuffer.append("&channelUserId=");
		urlStringBuffer.append(attributionData.channelUserId);
		
		
		HttpAsyncTask nmConnector = new HttpAsyncTask(urlStringBuffer.toString(), "GET");
        nmConnector.execute(listener);
        
        Log.d(TAG, "launch");
	}
	
	 
}
