package nmss.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/*
* A Handler subclass that can be used to fetch the advertising id for the device
* */
class AdvertisingIdHandler extends Handler {
    /*
    interface for when the advertising id has been fetched
    */
    public interface AdvertisingIdCallback {
        void onReceived(String advertisingId, boolean limitAdTracking);
    }
    //context used to query the advertising id
    Context context;
    //callback for the advertising id request.
    AdvertisingIdCallback advertisingIdCallback;
    /**
     * The looper should belong to a background thread, since getAdvertisingIdInfo blocks and
     * throws on the main thread, which would report a null id.
     */
    public AdvertisingIdHandler(Looper looper, Context context, AdvertisingIdCallback advertisingIdCallback) {
        super(looper);
        this.context = context;
        this.advertisingIdCallback = advertisingIdCallback;
    }
    /**
     * Every message causes one fetch; its what, arg and obj fields are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        //get advertising id on this handler's thread
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            //call callback on this handler's thread
            if(this.advertisingIdCallback != null)
                this.advertisingIdCallback.onReceived(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            // Exceptions thrown by the callback also land here, so it can run twice.
            e.printStackTrace();
            //if error occurs, id is null. limit ad tracking is false since we dont know.
            if(this.advertisingIdCallback != null)
                this.advertisingIdCallback.onReceived(null, false);
        }
    }
}
