/*
 * Keeps, for each notice URL, the day its record was saved, in one SharedPreferences file, and
 * stores HTML content as files in the app's private files directory. saveTransaction first prunes
 * every record not dated today and then writes the new one, so only today's records survive each
 * save. loadTransactions returns the stored date for a key, or an empty string.
 */
package net.zalvovan.popup.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class DataManager {
	static public final String SETTING_FILENAME = "MarblePop";
	static public final String KEY_DONOTSHOWTODAY = "DoNotShowToday";
	
	/**
	 * Opened once from the first context passed in and shared afterwards.
	 */
	private static SharedPreferences preference = null; 

	private static void createPreference(final Context context) {
		if (preference == null) {
			preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	public static void saveTransaction(Context context, JSONObject json) {
		if (context == null || json.length() <= 0) {
			return;
		}

		createPreference(context);
		// Pruning runs before the put, so the new record survives the next save only if its date
		// matches that day's yyyyMMdd string.
		removeNotUse();
		// Missing fields become empty strings, so a JSON lacking noticeUrl is written under the
		// empty key.
		String saveDate = json.optString("date");
		String key = json.optString("noticeUrl");

		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, saveDate);
		editor.commit();
	}

	public static String loadTransactions(Context context, String key) {
		String jsonString = "";
		if (TextUtils.isEmpty(key)) return jsonString; 
		
		createPreference(context);
		
		jsonString = preference.getString(key, "");
		return jsonString;
	}

	private static void removeNotUse() {
		Map<String, ?> allKey = preference.getAll();
		Iterator<String> it = allKey.keySet().iterator();

		String key;
		String saveDate;
		SimpleDateFormat dfMain = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date currentDate = new Date();
		String currentDateString = dfMain.format(currentDate);

		while (it.hasNext()) {
			key = it.next();
			saveDate = preference.getString(key, "");
			// Only values equal to today's date in yyyyMMdd form, formatted with the default
			// locale, are kept; every other entry is removed with its own commit.
			if (!saveDate.equals(currentDateString)) {
				// 지워야할 데이터
				System.out.println("Delete not use data");
				SharedPreferences.Editor editor = preference.edit();
				editor.remove(key);
				editor.commit();
			}
		}
	}
	
	public static void insertHtmlToDB(Context context, String key, String content) {
		try {
			// The key is used directly as the file name; an existing file is overwritten, and the
			// bytes use the platform default charset.
			File file = new File(context.getFilesDir(), key);
			FileOutputStream fileoutputstream = new FileOutputStream(file);
			fileoutputstream.write(content.getBytes());
			fileoutputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getFileData(Context context, String key) {
		File file = new File(context.getFilesDir(), key);
		String conent = null;
		if (file != null && file.exists()) {
			try {
				FileInputStream fileinputstream = new FileInputStream(file);
				// The buffer is sized from the file length and filled by a single read; null is
				// returned for a missing file or on any exception.
				int size = (int) file.length();
				byte[] buffer = new byte[size];
				fileinputstream.read(buffer);
				fileinputstream.close();
				conent = new String(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return conent;
	}
}
