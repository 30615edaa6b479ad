/*
 * Tells the GCM receiver which intent service handles incoming messages. It first makes sure
 * Configuration has a context and runs the sender-id check, then returns the class named in the
 * net.zalvovan.push.custom meta-data, falling back to GCMIntentService when that is unset.
 */
package net.zalvovan.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

import net.zalvovan.Configuration;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.util.Utils;

public class PushBroadcastReceiver extends GCMBroadcastReceiver {

    final String TAG = "PushBroadcastReceiver";

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        if(Configuration.getContext() == null){
            Log.w(TAG, "Configuration.getContext is null");
            Configuration.setContext(context);
        }
        
        PushImpl.getInstance().checkSenderId(context);
        
        // check metadata
        String customGCMIntentService = Utils.getMetaDataString(context, "net.zalvovan.push.custom");
        // Any non-empty meta-data value is returned as given, without checking that such a class
        // exists.
        if (!TextUtils.isEmpty(customGCMIntentService)){
            net.zalvovan.Log.v(TAG, "return customeService : " + customGCMIntentService);
            return customGCMIntentService;
        }
        // default return
        return GCMIntentService.class.getName();
    }

}
