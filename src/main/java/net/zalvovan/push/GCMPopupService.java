/*
 * Shows an incoming push as a popup drawn over other apps, or opens its target at once when the
 * push asks for no popup. onStartCommand copies the push extras into fields. It then either calls
 * startActivity(int) directly, or inflates a host-supplied layout, wires its close and run
 * buttons, fills in the text or a remotely fetched image, and adds the layout to the
 * WindowManager. startActivity(int) later reads those same fields to log the receipt, using a game
 * code parsed from an XML resource, and to launch either the app or a URL.
 */
package net.zalvovan.push;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.Set;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.push.impl.PushNetwork;
import net.zalvovan.util.AlarmWakeLock;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class GCMPopupService extends Service {
    private static final String TAG = "net.zalvovan.push.GCMPopupService";
    private WindowManager windowManager;
    private View pushLayout;

    private String title;
    private String message;
    private String imageUrl;
    private String pushId;
    /**
     * The segment ids start at -1 and are only overwritten when segmentInfo is present and parses;
     * otherwise they keep whatever an earlier command on this instance set.
     */
    private long csId = -1;
    private long hId = -1;
    private long sId = -1;

    private String url;

    @Override
    public IBinder onBind(Intent args0) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Does nothing before the first layout is inflated.
     */
    private void removePushLayout() {
        if (null != pushLayout)
            windowManager.removeView(pushLayout);
    }
    
    /**
     * Walks the XML events, remembering the name of the latest start tag. Each text event seen
     * while that name is gameCode, in any letter case, overwrites the result, so the last such
     * text wins. Any exception ends the walk and returns what was found so far, or the empty
     * string.
     */
    private String loadGameCode(XmlPullParser parser) {
		int currentEventType;
		String currentTagName = null;
		String retGameCode = "";

		/** 해당 XML파일에서 값을 파싱하면서 그 값을 리턴한다 **/
		try {
			currentEventType = parser.getEventType();

			while (currentEventType != XmlPullParser.END_DOCUMENT) {
				if (currentEventType == XmlPullParser.START_TAG) {
					currentTagName = parser.getName();
				} 
				else if (currentEventType == XmlPullParser.TEXT) {
					if (currentTagName.equalsIgnoreCase("gameCode")) {
						retGameCode = parser.getText();
					}
				}

				currentEventType = parser.next();
			}
		} catch (Exception e) {
			Log.w(TAG, "nmconfiguration.xml file parsing fail. Send log with no gameCode.");
			e.printStackTrace();
		}

		return retGameCode;
	}
    
    /**
     * The receipt log is sent only when an nmconfiguration XML resource exists, because the game
     * code comes from it; getIdentifier returns 0 when it is missing.
     */
    private void startActivity(int notificationID) {
        Log.v(TAG, "startActivity : " + notificationID);
        
        int resourceID = getResources().getIdentifier("nmconfiguration", "xml", getPackageName());		
        if (resourceID == 0) {
        	Log.w(TAG, "nmconfiguration.xml file is not found.");
        }
        else {
        	XmlResourceParser parser = getResources().getXml(resourceID);
        	String gameCode = loadGameCode(parser);
        	
        	// 수신 로그 불러드리기.
            ZalvovanLog.receivedPushExecute(this, gameCode, pushId, csId, hId, sId);
        }
        
        Intent startIntent;
        // An empty url opens the app itself, and SINGLE_TOP reuses its launch activity if that is
        // already on top. NEW_TASK is required in both branches because the activity is started
        // from a service rather than from an activity.
        if(TextUtils.isEmpty(url)) {
            // 게임 실행
            String packageName = getPackageName();
            startIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            // 인터넷 연결
            startIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(startIntent);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationID);
        stopSelf();
    }
    
    /**
     * URL-decodes as UTF-8, e.g. "Big%20Sale+Today" becomes "Big Sale Today". If decoding throws,
     * as on a malformed escape like "%G1", the input is returned unchanged.
     */
    private String decodeString(String orgStr) {
        String retString = new String();
        
        try {
            retString = URLDecoder.decode(orgStr, "UTF-8");
        } catch (Exception e) {
            retString = orgStr;
        }   
        
        return retString;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if(Configuration.getContext() == null){
    		android.util.Log.w(TAG, "Configuration.getContext is null");
    		Configuration.setContext(getApplicationContext());
        }
    	
        Log.d(TAG, "GCMPopupService onStartCommand");

        // A null intent or an intent without extras carries no push, so the service stops without
        // showing anything.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        Bundle extras = intent.getExtras();

        if (null == extras) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        else{
            StringBuffer buf = new StringBuffer();
            buf.append("Push data : ");
            buf.append(extras.toString());
            
            Set<String> keys = extras.keySet();
            for(String key : keys) {
                buf.append("\n");
                buf.append(key);
                buf.append(" : ");
                buf.append(extras.get(key));
            }
            Log.d(TAG, buf.toString());
        }

        title = extras.getString("title");
        message = extras.getString("alert");
        
        title = decodeString(title);
        message = decodeString(message);
        
        imageUrl = extras.getString("pushPopupImageFilePath");
        url = extras.getString("url");
        pushId = extras.getString("pushId");
		if(TextUtils.isEmpty(pushId))
			pushId = "0";

        // segmentInfo is a JSON object string such as {"csId":3,"hId":10,"sId":7}, and any id
        // missing from it becomes -1. A parse failure is only printed and leaves the ids
        // unchanged.
        String segmentInfo = extras.getString("segmentInfo");
        if (!TextUtils.isEmpty(segmentInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(segmentInfo);
                csId = jsonObject.optInt("csId", -1);
                hId = jsonObject.optLong("hId", -1);
                sId = jsonObject.optLong("sId", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Should show popup?
        boolean isShowPopup = extras.getBoolean("isShowPopup", true);
        // isShowPopup defaults to true. When it is false, the target opens immediately and the
        // notification with the notificationID extra is cancelled, or id 0 when that extra is
        // absent.
        if (!isShowPopup) {
            int notificationID = extras.getInt("notificationID");
            startActivity(notificationID);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        
        // Without overlay permission the system alert window cannot be added, so the push is
        // dropped.
        boolean isGrantedSystemAlertWindow = Utils.checkPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW);
        if(isGrantedSystemAlertWindow == false){
        	stopSelf();
        	return super.onStartCommand(intent, flags, startId);
        }
        
        AlarmWakeLock.releaseWakeLock();
        
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // remove current pushLayout
        removePushLayout();        

        // The layout and its view ids are resolved by name at runtime, so the host app must supply
        // nm_push_layout containing nm_push_close, nm_push_run, nm_push_title, nm_push_message and
        // nm_push_image.
        int layoutId = Utils.getResourceId(getApplicationContext(), "layout", "nm_push_layout");

        if (0 == layoutId) {
            Log.e("ZalvovanS.Push", "Layout not found : " + "nm_push_layout" + ".xml");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        pushLayout = LayoutInflater.from(getApplicationContext()).inflate(layoutId, null);
        
        int resId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_close");
        Button pushCloseButton = (Button)pushLayout.findViewById(resId);
        // The popup closes only when the touch is released; returning true then consumes the
        // event.
        pushCloseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                int action = event.getAction();
                if( MotionEvent.ACTION_UP == action ) {
                    removePushLayout();
                    stopSelf();
                    ret = true;
                } else {
                    stopSelf();
                }
                return ret;
            }
        });
        
        resId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_run");
        Button pushRunButton = (Button)pushLayout.findViewById(resId);
        pushRunButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                int action = event.getAction();
                if( MotionEvent.ACTION_UP == action ) {
                    removePushLayout();
                    stopSelf();
                    // Id 0 is passed as the notification to cancel.
                    startActivity(0);
                    ret = true;
                } else {
                    stopSelf();
                }
                return ret;
            }
        });
           
        
        resId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_title");
        TextView titleView = (TextView)pushLayout.findViewById(resId);

        if(TextUtils.isEmpty(title)){
            titleView.setVisibility(View.GONE);
        }
        else{
        	titleView.setText(Html.fromHtml(title));
        }
        
        resId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_message");
        TextView messageView = (TextView) pushLayout.findViewById(resId);

        if(TextUtils.isEmpty(message)){
            messageView.setVisibility(View.GONE);
        }
        else{
        	messageView.setText(Html.fromHtml(message));
        }
        
        resId = Utils.getResourceId(getApplicationContext(), "id", "nm_push_image");
		final ImageView imageView = (ImageView)pushLayout.findViewById(resId);
		// An image replaces the text, so the title and message are hidden while the bitmap loads
		// asynchronously. errCode 0 means it loaded; any other code hides the image view.
		if(TextUtils.isEmpty(imageUrl)) {
			imageView.setVisibility(View.GONE);
		} else{
		    titleView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
			PushNetwork.getBitmap(getApplicationContext(), imageUrl, new PushNetwork.GetBitmapListener() {
                @Override
                public void onGet(int errCode, Bitmap bitmap) {
                    if(0 == errCode) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            });
        }

        
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        
        WindowManager.LayoutParams params;
        // TYPE_SYSTEM_ALERT draws above other apps, which is why the permission check above is
        // needed. FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and TRANSLUCENT
        // keeps the transparent parts of the layout see-through.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(pushLayout, params);

        // The service stops right after adding the overlay, and onDestroy does not remove the
        // view, so it stays on screen until a button takes it down.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
