/*
 * Static entry points for MSDK calls: each method records its call in the API trace through Log,
 * then delegates to the MSDKImpl singleton. The two setters first require SessionImpl to hold an
 * activity; otherwise they log an error and return without forwarding. The three getters skip that
 * check, log the value under an APIReturn header, and return it as MSDKImpl gave it.
 */
package net.zalvovan;

import android.app.Activity;

import com.tencent.msdk.api.WGPlatformObserver;

import net.zalvovan.impl.MSDKImpl;
import net.zalvovan.impl.SessionImpl;

public class MSDK {
	private static final String TAG = MSDK.class.getSimpleName();
	
    public static void setWGPlatformObserver(WGPlatformObserver wgPlatformObserver) {
        String methodName = "void MSDK.setWGPlatformObserver()"; 
        
        String parameter = "Parameters\n"
        			+ "lwgPlatformObserver : " + wgPlatformObserver;
        
    	Log.APICalled(methodName, parameter);
    
    	Log.d(TAG, parameter);
    	
        SessionImpl session = SessionImpl.getInstance();
        Activity activity = session.getActivity();
		// A null activity means the session has not been created yet; the observer is dropped
		// rather than stored.
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			return;
		}
		
		MSDKImpl.getInstance().setWGPlatformObserver(wgPlatformObserver);
    }

    public static void setWGSetPermission(int permissions) {
    	String methodName = "void MSDK.setWGSetPermission()"; 
        
        String parameter = "Parameters\n"
        			+ "permissions : " + permissions;
        
    	Log.APICalled(methodName, parameter);
    
    	Log.d(TAG, parameter);
    	
        SessionImpl session = SessionImpl.getInstance();
        Activity activity = session.getActivity();
		// Same guard as in setWGPlatformObserver: without an activity, the permissions value is
		// not forwarded.
		if(activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			return;
		}
		
		MSDKImpl.getInstance().setWGSetPermission(permissions);
    }
    
    public static String getPayToken() {
    	String methodName = "String MSDK.getPayToken()";
        Log.APICalled(methodName, null);

        String payToken = MSDKImpl.getInstance().getPayToken();
		
        // The labelled value goes both to the debug log and to the return trace below.
        String returnValue = "payToken : " + payToken;
        Log.d(TAG, returnValue);
        
        Log.APIReturn(methodName, returnValue);
        
		return payToken;
    }
    
    public static String getPfKey() {
    	String methodName = "String MSDK.getPfKey()";
        Log.APICalled(methodName, null);
        
        String pfKey = MSDKImpl.getInstance().getPfKey();
        
        String returnValue = "pfKey : " + pfKey;        
        Log.d(TAG, returnValue);
        
        Log.APIReturn(methodName, returnValue);
        
		return pfKey;
    }
    
    public static String getPf(String gameCustomInfo) {
    	String methodName = "String MSDK.getPf()";
        // gameCustomInfo is not written to the trace, since null is passed as the parameters.
        Log.APICalled(methodName, null);
        
        String pf = MSDKImpl.getInstance().getPf(gameCustomInfo);
        
        String returnValue = "pf : " + pf;        
        Log.d(TAG, returnValue);
        
        Log.APIReturn(methodName, returnValue);
        
		return pf;
    }
}
