/*
 * Static logging front end over android.util.Log. The level methods d, i, w and v print only when
 * Configuration.getUseLog() is on, e prints always, and each appends the caller information from
 * LogImpl. APICalled, APIReturn and APICallback always print a fixed-width header at info level
 * and, while useTraceLog is set, also pass the header plus any details to LogImpl's trace log. The
 * Http methods do the same for requests and responses, but only when logging is on.
 */
package net.zalvovan;

import android.text.TextUtils;

import java.util.Map;

import net.zalvovan.impl.LogImpl;

public class Log {
	private static final String TAG = Log.class.getName();
	
	/**
	 * Public switch read on every addTraceLog call, so it can be flipped at run time; console
	 * output is unaffected by it.
	 */
	public static boolean useTraceLog = false;
	
	private static final String API = "ZalvovanS API";
	
    /**
     * Records the call in the API trace and echoes the parameters at debug level, then hands the
     * event to LogImpl; the forwarding happens whatever the logging settings are.
     */
    public static void sendGameLog(int logID, int detailID, String pcSeq, Map<String, Object> logDataMap) {
		final String methodName = "Log.sendGameLog()";
        
        String parameter = "Parameters\n"
        			+ "logID : " + logID + "\n"
        			+ "detailID : " + detailID + "\n"
        			+ "pcSeq : " + pcSeq + "\n"
        			+ "logDataMap : " + logDataMap;
    	APICalled(methodName, parameter);

    	d(TAG, parameter);
    	
    	LogImpl.getInstance().sendGameLog(logID, detailID, pcSeq, logDataMap);
    }
	
	//error 
    public static void e(String tag, String msg){
		// Unlike the other levels, errors are printed even when Configuration.getUseLog() is off.
		android.util.Log.e(tag, msg + LogImpl.getInstance().getCallingClassInfo());
	}
	
    //warning
	public static void w(String tag, String msg){
		if(Configuration.getUseLog()){
			android.util.Log.w(tag, msg + LogImpl.getInstance().getCallingClassInfo());
		}
	}

    //info
	public static void i(String tag, String msg){
		if(Configuration.getUseLog()){
			android.util.Log.i(tag, msg + LogImpl.getInstance().getCallingClassInfo());
		}
    }
	
	//debug
	public static void d(String tag, String msg){
		if(Configuration.getUseLog()){
			android.util.Log.d(tag, msg + LogImpl.getInstance().getCallingClassInfo());
		}
	}

    //verbose
	public static void v(String tag, String msg){
		if(Configuration.getUseLog()){
			android.util.Log.v(tag, msg + LogImpl.getInstance().getCallingClassInfo());
		}
	}
	
	//http start log
	private static String getHttpStartString(int taskNumber, String type, String url, Object headers, Object params){
		String format = "[%d] <Request-%s> %s\n======= Http Headers =======\n%s\n======= Http Params =======\n%s";
		return String.format(format, taskNumber, type, url, headers, params);
	}
	
	private static String getHttpEndSuccessString(int taskNumber, String type, String url, String data){
		String format = "[%d] <Response-%s> %s\nResponseData : %s";
		return String.format(format, taskNumber, type, url, data);
	}

	private static String getHttpEndFailString(int taskNumber, String type, String url, String error){
		String format = "[%d] <Response-%s> %s\nerror : %s";
		return String.format(format, taskNumber, type, url, error);
	}
	
	private static String getAPIString(String methodName, String postfix ){
		// Pads the method name to 25 columns, left-aligned, and the postfix to 10, right-aligned:
		// "Log.sendGameLog()" (17 characters) gets eight trailing spaces and "called" four leading
		// ones, so all headers line up.
		return String.format("[API] ===  %-25s %10s  ===", methodName, postfix);
	}
	
	private static void addTraceLog(String msg) {
		if(useTraceLog) {
			LogImpl.getInstance().addTraceLog(msg);	
		}
	}
	
	public static void APICalled(String methodName, String parameters){
		String msg = getAPIString(methodName, "called");
		android.util.Log.i(API, msg);
		// TextUtils.isEmpty treats null as empty, so callers that pass null parameters trace only
		// the header line.
		if(TextUtils.isEmpty(parameters)) {
			addTraceLog(msg);
		} else{
			addTraceLog(msg + "\n" + parameters);
		}
	}
	
	public static void APIReturn(String methodName, String returnValue){
		String msg = getAPIString(methodName, "return");
		android.util.Log.i(API, msg);
		if(TextUtils.isEmpty(returnValue)) {
			addTraceLog(msg);
		} else{
			addTraceLog(msg + "\n" + returnValue);
		}
	}
	
	public static void APICallback(String methodName, String callbackValue){
		String msg = getAPIString(methodName, "callback");
		android.util.Log.i(API, msg);
		if(TextUtils.isEmpty(callbackValue)) {
			addTraceLog(msg);
		} else{
			addTraceLog(msg + "\n" + callbackValue);
		}
	}
	
	
	public static void HttpStart(int taskNumber ,String type, String url, Object requestParams, Object postParams){
		if(Configuration.getUseLog()){
			String msg = getHttpStartString(taskNumber, type, url, requestParams, postParams);
			// The tag carries the task number, so a request and its later response or failure
			// share one tag.
			android.util.Log.d("ZalvovanS-Http-" + taskNumber, msg);
			addTraceLog(msg);
		}
	}
	
	public static void HttpEndSuccess(int taskNumber, String type, String url, String data){
		if(Configuration.getUseLog()){
			String msg = getHttpEndSuccessString(taskNumber, type, url, data);
			android.util.Log.d("ZalvovanS-Http-" + taskNumber, msg);
			addTraceLog(msg);
		}
	}
	
	public static void HttpEndFail(int taskNumber, String type, String url, String data){
		if(Configuration.getUseLog()){
			String msg = getHttpEndFailString(taskNumber, type, url, data);
			android.util.Log.w("ZalvovanS-Http-" + taskNumber, msg);
			addTraceLog(msg);
		}
	}
}
