package com.zalvovan.soulkingglobal;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import net.zalvovan.GooglePlus;
import net.zalvovan.NMUnityPlayerActivity;
import net.zalvovan.Session;

import nmss.app.NmssSa;

public class MainActivity extends NMUnityPlayerActivity {
	private static MainActivity mainActivity;
	
	private static ActionReceiver actionReceiver;
	private static final int REQUEST_CODE_GET_ACCOUNTS	= 1000;
	private static final int REQUEST_CODE_CAMERA		= 1001;
	private static final int REQUEST_CODE_RECORD_AUDIO	= 1002;
	private static final int REQUEST_CODE_GOOGLE_RECORDING = 777;
	private static final int REQUEST_CODE_ACHIEVEMENTS	= 1500;
	private static final int REQUEST_CODE_LEADERBOARD	= 1501;
	private Handler m_messageHandler = new Handler();
	private HashMap<Integer, String> m_permissionDeniedMessages = new HashMap<Integer, String>();
	private HashMap<Integer, Integer> m_permissionCallbackIds = new HashMap<Integer, Integer>();
	
	/**
	 * Unity callback payload "id&success&text". For example, (7, true, "1001") gives
	 * "7&true&1001". An "&" inside resultString is not escaped.
	 */
	public static String GetCallbackResultString(int callbackId, boolean isSucceed, String resultString)
	{
		return callbackId + "&" + isSucceed + "&" + resultString;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		// Static entry points called from Unity reach the activity only through this field, so
		// they depend on onCreate having run.
		mainActivity = this;
		
		NmssSa.getInstObj().init(this, null);

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override 
	protected void onDestroy()
	{
		if (Session.getInstance() != null) {
			Session.getInstance().onDestroy();
		}
		// Closes any activity still open that was started for result with code 777.
		mainActivity.finishActivity(REQUEST_CODE_GOOGLE_RECORDING);
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause()
	{
		if (Session.getInstance() != null) {
			Session.getInstance().onPause();
		}

		NmssSa.getInstObj().onPause();

		// Unity is told it lost focus before the base activity pauses.
		UnityPlayer.UnitySendMessage("SoundManager" , "SetApplicationFocus", "false");
		super.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onResume()
	{
		if (Session.getInstance() != null) {
			Session.getInstance().onResume();
		}

		NmssSa.getInstObj().onResume();

		AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.app_id));
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean inKeyguardRestrictedInputMode = km.inKeyguardRestrictedInputMode();
		// While the lock screen is up the game stays unfocused. ActionReceiver restores focus on
		// ACTION_USER_PRESENT. The static field means it is registered at most once and stays
		// registered across resumes.
		if(inKeyguardRestrictedInputMode){
			Log.d("Unity", "inKeyguardRestrictedInputMode : true");
			if(actionReceiver == null){
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_USER_PRESENT);
				actionReceiver = new ActionReceiver();
				registerReceiver(actionReceiver, filter);
			}
			UnityPlayer.UnitySendMessage("SoundManager" , "SetApplicationFocus", "false");
		}else{
			Log.d("Unity", "inKeyguardRestrictedInputMode : false");
			UnityPlayer.UnitySendMessage("SoundManager" , "SetApplicationFocus", "true");
		}

		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override 
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the three permission codes report to Unity. Any other code still clears its pending
		// entry and is passed on to Session.
		if(
				(REQUEST_CODE_GET_ACCOUNTS == requestCode) ||
				(REQUEST_CODE_CAMERA == requestCode) ||
				(REQUEST_CODE_RECORD_AUDIO == requestCode)
		){
			// Success needs exactly one result and it must be granted. An empty array, as from a
			// cancelled dialog, counts as a denial.
			if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				if(m_permissionCallbackIds.containsKey(requestCode)){
					UnityPlayer.UnitySendMessage("NativeUtil" , "OnGetPermission", GetCallbackResultString(m_permissionCallbackIds.get(requestCode), true, Integer.toString(requestCode)));
				}
			}else{
				if(m_permissionCallbackIds.containsKey(requestCode)){
					if(m_permissionDeniedMessages.containsKey(requestCode)){
						displayMessage(m_permissionDeniedMessages.get(requestCode));
					}
					UnityPlayer.UnitySendMessage("NativeUtil" , "OnGetPermission", GetCallbackResultString(m_permissionCallbackIds.get(requestCode), false, Integer.toString(requestCode)));
				}
			}
		}
		
		// Clearing the pending id lets requestPermission accept a new request for this code.
		m_permissionCallbackIds.remove(requestCode);
		
		if (Session.getInstance() != null) {
			Session.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		Log.d("Unity", "onActivityResult");
		Log.d("Unity", "requestCode" + requestCode);
		Log.d("Unity", "resultCode" + resultCode);

		switch(requestCode) {
			case REQUEST_CODE_ACHIEVEMENTS:
			case REQUEST_CODE_LEADERBOARD:
				// RESULT_RECONNECT_REQUIRED from the Games UIs means the client must reconnect, so
				// Unity treats it as a logout.
				if(resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
					UnityPlayer.UnitySendMessage("NativeUtil" , "OnGooglePlusLogout", "");
				}
				break;
		}

		if (Session.getInstance() != null) {
			Session.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult (requestCode, resultCode, data);		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (Session.getInstance() != null) {
			Session.getInstance().onConfigurationChanged(newConfig);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	public static void Soulking_Native_ShowVideoOverlay() {
		
	}
	
	public static void Soulking_Native_SecurityRun(String channelUserID)
	{
		NmssSa.getInstObj().run(channelUserID);
	}
	
	public static void Soulking_Native_SecurityVerifyCertValue(String token)
	{
		UnityPlayer.UnitySendMessage("NativeUtil" , "OnVerifyCertValue", NmssSa.getInstObj().getCertValue(token));
	}

	public static void Soulking_Native_DetectAppIntgError()
	{
		NmssSa.getInstObj().detectApkIntgError(true, true);
	}
	
	/**
	 * With no connected client the failure is reported at once, echoing the requested id.
	 * Otherwise the result arrives asynchronously and carries the id from the result.
	 */
	public static void Soulking_Native_AchievementReport(final int callbackId, String achievementId) {
		final int r_callbackId = callbackId;
		GoogleApiClient googleAPIClient = GooglePlus.getGoogleAPIClient();

		if(googleAPIClient == null || !googleAPIClient.isConnected())
		{
			UnityPlayer.UnitySendMessage("NativeUtil" , "OnAchievementReport", GetCallbackResultString(r_callbackId, false, achievementId));
			return;
		}

		Log.d("Unity", "Soulking_Native_AchievementReport : " + r_callbackId);

		Games.Achievements.unlockImmediate(googleAPIClient, achievementId).setResultCallback(
				new ResultCallback<Achievements.UpdateAchievementResult>() {
					@Override
					public void onResult(Achievements.UpdateAchievementResult result) {
						UnityPlayer.UnitySendMessage("NativeUtil" , "OnAchievementReport", GetCallbackResultString(r_callbackId, result.getStatus().isSuccess(), result.getAchievementId()));
					}
				});
	}
	
	/**
	 * Same contract as the achievement report. On success the reported id comes from the score
	 * data.
	 */
	public static void Soulking_Native_LeaderboardReport(final int callbackId, String leaderboardId, int score) {
		final int r_callbackId = callbackId;
		GoogleApiClient googleAPIClient = GooglePlus.getGoogleAPIClient();

		if(googleAPIClient == null || !googleAPIClient.isConnected())
		{
			UnityPlayer.UnitySendMessage("NativeUtil" , "OnLeaderboardReport", GetCallbackResultString(r_callbackId, false, leaderboardId));
			return;
		}
		Log.d("Unity", "Soulking_Native_LeaderboardReport : " + r_callbackId);

		Games.Leaderboards.submitScoreImmediate(googleAPIClient, leaderboardId, score).setResultCallback(
				new ResultCallback<Leaderboards.SubmitScoreResult>() {
					@Override
					public void onResult(Leaderboards.SubmitScoreResult result) {
						UnityPlayer.UnitySendMessage("NativeUtil" , "OnLeaderboardReport", GetCallbackResultString(r_callbackId, result.getStatus().isSuccess(), result.getScoreData().getLeaderboardId()));
					}
				});
	}

	/**
	 * Returns silently with no Unity callback when not connected.
	 */
	public static void Soulking_Native_ShowAchievementUI() {
		GoogleApiClient googleAPIClient = GooglePlus.getGoogleAPIClient();

		if(googleAPIClient == null || !googleAPIClient.isConnected())
			return;

		mainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(googleAPIClient), REQUEST_CODE_ACHIEVEMENTS);
	}

	public static void Soulking_Native_ShowLeaderboardUI() {
		GoogleApiClient googleAPIClient = GooglePlus.getGoogleAPIClient();

		if(googleAPIClient == null || !googleAPIClient.isConnected())
			return;

		mainActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleAPIClient), REQUEST_CODE_LEADERBOARD);
	}
	
	/**
	 * "permission" must be one of the REQUEST_CODE_* values (1000 to 1002). It is used directly as
	 * the request code.
	 */
	public static void Soulking_Native_RequestPermission(int callbackId, int permission, String permissionRationale, String permissionDenied) {
		mainActivity.requestPermission(callbackId, permission, permissionRationale, permissionDenied);
	}
	
	public static void Soulking_Native_SetIconBadgeNumber(int number) {
		mainActivity.setIconBadgeNumber(number);
	}

	/**
	 * Only the first denied message stored for a code is kept. Only one request per code may be
	 * pending; a second request is answered false at once. An unknown code sends no callback at
	 * all.
	 */
	private void requestPermission(int callbackId, int requestCode, String permissionRationale, String permissionDenied){

		if(false == m_permissionDeniedMessages.containsKey(requestCode)){
			m_permissionDeniedMessages.put(requestCode, permissionDenied);
		}

		// A request for this code is already pending
		if(m_permissionCallbackIds.containsKey(requestCode)){
			UnityPlayer.UnitySendMessage("NativeUtil" , "OnGetPermission", GetCallbackResultString(callbackId, false, Integer.toString(requestCode)));
			return;
		}

		String permission = "";
		switch(requestCode){
		case REQUEST_CODE_GET_ACCOUNTS:
			permission = android.Manifest.permission.GET_ACCOUNTS;
			break;
		case REQUEST_CODE_CAMERA:
			permission = android.Manifest.permission.CAMERA;
			break;
		case REQUEST_CODE_RECORD_AUDIO:
			permission = android.Manifest.permission.RECORD_AUDIO;
			break;
		}

		if(permission.length() > 0){
			// Recorded before asking so onRequestPermissionsResult can find the callback id.
			m_permissionCallbackIds.put(requestCode, callbackId);
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale( this, permission )){
					// Shows the rationale toast, then waits 1.5 s before the system dialog.
					displayMessage(permissionRationale);

					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {}
				}
				ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
			}
			else{
				// Already granted: answered true at once and no request stays pending.
				UnityPlayer.UnitySendMessage("NativeUtil" , "OnGetPermission", GetCallbackResultString(callbackId, true, Integer.toString(requestCode)));
				m_permissionCallbackIds.remove(requestCode);
			}
		}
	}

	private void setIconBadgeNumber(int number){
		final String BADGE_COUNT_UPDATE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
		final String BADGE_COUNT_PACKAGE_NAME  = "badge_count_package_name";
		final String BADGE_COUNT_CLASS_NAME    = "badge_count_class_name";
		final String BADGE_COUNT               = "badge_count";

		// Broadcast picked up by launchers that listen for this action. The package and class name
		// identify which icon gets the count.
		Intent intent = new Intent(BADGE_COUNT_UPDATE_ACTION);
		intent.putExtra(BADGE_COUNT_PACKAGE_NAME, getComponentName().getPackageName());
		intent.putExtra(BADGE_COUNT_CLASS_NAME, getComponentName().getClassName());
		intent.putExtra(BADGE_COUNT, number);
		sendBroadcast(intent);
	}
	
	public void displayMessage(final String message) {	
		Runnable doDisplayMessage = new Runnable() {
			public void run() {
				 Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		};
		
		// The Handler was created with the activity, so the toast is shown on the main looper
		// whatever thread calls this.
		m_messageHandler.post(doDisplayMessage);
    }
	
	@Override
	public void onTrimMemory(int level)
	{
		// Only the critical level is forwarded; all other trim levels are ignored.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
			UnityPlayer.UnitySendMessage("NativeUtil" , "ReceivedMemoryWarning", "");
	}

	/**
	 * Registered in onResume while the keyguard is up: gives the game its focus back once the user unlocks.
	 */
	public static class ActionReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				Log.d("Unity", "ACTION_USER_PRESENT");
				UnityPlayer.UnitySendMessage("SoundManager" , "SetApplicationFocus", "true");
			}
		}
	}
}
