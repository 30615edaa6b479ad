/*
 * Holds shared string constants for the popup module: notice URL path parts, preference and URL
 * keys, log category codes, link markers and WebView status messages.
 */
package net.zalvovan.popup.impl;

public class MarblePopConstant {
	static public final String NOTICE_KEY = "notice_url";
	static public final String NOTICE_URL_FIRST = "/mobileNotice";
	static public final String NOTICE_URL_END = "/list";
	static public final String WEBVIEW_FAIL = "There is no data to show WebView";
	
	static public final String EXIT_LINK_DEFAULT = "http://m.games.example/smart?market=";
	static public final String GOOGLE_MARKET_BASE_URL = "market://details?id=";
	
	/**
	 * Category and subcategory codes identifying popup kinds; the category is a numeric code kept
	 * as a string.
	 */
	static public final String DomainCategoryPopup		= "2";
	static public final String DomainSubCategoryNotice 	= "notice";
	static public final String DomainSubCategoryWebView	= "webview";
	static public final String DomainSubCategoryExit	= "exit";
	
	static public final String URL_KEY = "marblepop_url";
	static public final String GAME_KEY = "game_info_url";
	static public final String WEBVIEW_URL = "webview_url";
	
	static public final String WEBVIEW_SUCCESS = "WebView has been opened successfully";
	
	/**
	 * Markers embedded in link URLs; the run marker is the same text ExitDialog checks for when a
	 * game link should launch or install a game instead of opening in a viewer.
	 */
	static public final String WEBVIEW_LINK_RUN = "http://[run]";
	static public final String WEBVIEW_LINK_NEED_USERID = "http://[userIdLink]";
	static public final String WEBVIEW_LINK_NEW_WINDOW = "http://[blankLink]";
	static public final String WEBVIEW_LINK_CURRENT_WINDOW = "http://[selfLink]";

	static public final String GET_NOTICE_COUNT = "/getNoticeCount";
	
	static public final String LOGTYPE = "cms";
}
