package com.zalvovan.soulkingglobal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;

import net.zalvovan.push.GCMIntentService;

public class GCMCustomIntentService extends GCMIntentService {
	private static final String TAG = "GCMCustomIntentService";
	
	/**
	 * Percent-decodes as UTF-8, so "%20" and "+" both become a space. If decoding throws, for
	 * example on a malformed "%" sequence, the original text is returned unchanged.
	 */
	private String decodeString(String text) {
		String returnValue = new String();
		
		try
		{
			returnValue = URLDecoder.decode(text, "UTF-8");
		}
		catch (Exception e)
		{
			returnValue = text;
		}
		
		return returnValue;
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		
		boolean gameData = isInGamePush(intent);
		if (gameData) {
			Log.i(TAG, "On Message");
			Bundle bundle = intent.getExtras();
			String text = bundle.getString("alert");

			Log.i(TAG, "Alert: " + decodeString(text));
		}
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("registrationId", registrationId);
		super.onRegistered(context, registrationId);
		
		// Unity receives the id only after the base class has handled the registration.
		UnityPlayer.UnitySendMessage("NativeUtil" , "SetPushRegistrationID", registrationId);
	}
}
