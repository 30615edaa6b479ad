/*
 * A broadcast receiver, built around a listener, that decodes incoming SMS broadcasts and forwards
 * messages whose originating address was registered through addCatchSender. Every received PDU is
 * decoded and its fields are written to the error log, but the listener is called only for
 * registered senders. The sender list lives in memory per instance and starts empty, so nothing is
 * forwarded until at least one sender is added.
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * SMS 수신 정보를 수신하여 리스너에게 전달하는 리시버 클래스
 * 
 *
 */
public class SmsReceiver extends BroadcastReceiver{
	
	static final String TAG = "SmsReceiver";
    /**
     * Only intents with this action are processed; all others are ignored.
     */
    static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    
    private SmsReceiverListener mListener;
	/**
	 * Matching uses exact string equality, so a number registered in national format will not
	 * match the same number delivered in international format.
	 */
	private List<String> mSender = new ArrayList<String>();
    
    public SmsReceiver( SmsReceiverListener listener ) {
    	mListener = listener;
    }
    
    
    /**
     * 
     * SMS 수신 발송자 정보 설정
     * 
     * @param sender
     * 		확인하고자 하는 발송자 정보  설정
     */
    public void addCatchSender( String sender ) {
    	mSender.add(sender);
    }
 
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        if (intent.getAction().equals(ACTION)) { 
        	
            Bundle bundle = intent.getExtras();     // ---get the SMS message passed in--- 
            SmsMessage[] msgs = null;
            
            if (bundle != null){
            	
                // ---retrieve the SMS message received---
                Object[] pdus = (Object[]) bundle.get("pdus");
                
                // A broadcast without a "pdus" extra is ignored.
                if( null == pdus ) {
                	return;
                }
                
                msgs = new SmsMessage[pdus.length];
                
                for (int i = 0; i < pdus.length; i++){
                    
                	// A multipart message arrives as several PDUs, and each part is handled on its
                	// own, so the listener may be called once per part.
                	msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    Log.e(TAG, "NEW SMS " + i + "th");
                    Log.e(TAG, "DisplayOriginatingAddress : " + msgs[i].getDisplayOriginatingAddress());
                    Log.e(TAG, "DisplayMessageBody : " + msgs[i].getDisplayMessageBody());
                    Log.e(TAG, "EmailBody : " + msgs[i].getEmailBody());
                    Log.e(TAG, "EmailFrom : " + msgs[i].getEmailFrom());
                    Log.e(TAG, "OriginatingAddress : " + msgs[i].getOriginatingAddress());
                    Log.e(TAG, "MessageBody : " + msgs[i].getOriginatingAddress());
                    Log.e(TAG, "ServiceCenterAddress : " + msgs[i].getServiceCenterAddress());
                    Log.e(TAG, "TimestampMillis : " + msgs[i].getTimestampMillis());
                    
                    // The size check skips the lookup while the list is empty. The listener
                    // receives the originating address for both of its arguments.
                    if ( mSender.size() > 0 && mSender.contains(msgs[i].getOriginatingAddress()) == true ) {
                		mListener.onReceive( msgs[i].getOriginatingAddress() , msgs[i].getOriginatingAddress() );
                    }
                }

                
            }
        }
	}

}
