/*
 * Answers debug requests sent through insert: the URI path picks one of six commands, and the
 * reply comes back as the returned Uri, not as a row. Read commands (SDK version, configuration,
 * trace log) gather text, Base64-encode it and parse it as a Uri. Write commands store or clear
 * the custom configuration or the trace log through SessionDataManager and LogImpl, and reply with
 * a plain "Success" or "Fail..." Uri. When Configuration has no context yet, it gets the
 * provider's context, so the helpers can read static configuration before the host app sets it.
 */
package net.zalvovan.contentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.Settings;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.impl.LogImpl;
import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.util.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Method;

public class ZalvovanContentProvider extends ContentProvider {

	private String TAG = ZalvovanContentProvider.class.getSimpleName();

	/**
	 * Paths are matched case-insensitively against uri.getPath(), so "/Configuration/GET" selects
	 * the same command as this one.
	 */
	private final String CONFIGURATION_RESET = "/configuration/reset";
	private final String CONFIGURATION_SET = "/configuration/set";
	private final String CONFIGURATION_GET = "/configuration/get";
	private final String SDKVERSION_GET = "/sdkVersion/get";
	private final String TRACELOG_GET = "/traceLog/get";
	private final String TRACELOG_RESET = "/traceLog/reset";

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Insert is used as a request/response call. The values are ignored, and the result is null
	 * when the uri is null, its path is empty, or the path matches none of the six commands.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Done before dispatch so the Configuration getters called by the helpers see a context.
		if (Configuration.getContext() == null) {
			android.util.Log.w(TAG, "Configuration.getContext is null");
			Configuration.setContext(getContext());
		}
		Uri returnUri = null;
		if (uri == null) {
			Log.w(TAG, "uri is null");
		} else {
			String path = uri.getPath();
			Log.d(TAG, "path "+path);
			if (TextUtils.isEmpty(path)) {
				Log.w(TAG, "path is null or emphy");
			} else {
				if (path.equalsIgnoreCase(SDKVERSION_GET)) {
					Log.v(TAG, "Request get sdkVersion");
					returnUri = makeSDKVersionUri();
				} else if (path.equalsIgnoreCase(CONFIGURATION_GET)) {
					Log.v(TAG, "Request get congifuration");
					returnUri = makeConfigurationUri();
				} else if (path.equalsIgnoreCase(TRACELOG_GET)) {
					Log.v(TAG, "Request get traceLog");
					returnUri = getTraceLog();
				} else if (path.equalsIgnoreCase(CONFIGURATION_RESET)) {
					Log.v(TAG, "Request congifuration reset");
					returnUri = resetConfiguration();
				} else if (path.equalsIgnoreCase(TRACELOG_RESET)) {
					Log.v(TAG, "Request traceLog reset");
					returnUri = resetTraceLog();
				} else if (path.equalsIgnoreCase(CONFIGURATION_SET)) {
					Log.v(TAG, "Request set congifuration");
					// The configuration to store is the raw query string, e.g. the part after "?"
					// in ".../configuration/set?zone=...&useLog=...&useTraceLog=...", and
					// setConfiguration validates it.
					String data = uri.getQuery();
					returnUri = setConfiguration(data);
				}
			}
		}
		return returnUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return -1;
	}

	/**
	 * Builds a newline-separated "label:value" report and returns it Base64-encoded as a Uri. Each
	 * optional section is appended only when its probe succeeds, so an absent library just drops
	 * its line.
	 */
	private Uri makeSDKVersionUri() {
		Context context = getContext();
		if (Configuration.getContext() == null) {
			android.util.Log.w(TAG, "Configuration.getContext is null");
			Configuration.setContext(context);
		}
		StringBuilder sdkBuilder = new StringBuilder();
		sdkBuilder.append("netmarbles:");
		sdkBuilder.append(Configuration.getSDKVersion());
		sdkBuilder.append("\ngameCode:");
		sdkBuilder.append(Configuration.getGameCode());

		// A failed package lookup only skips the package lines; the SDK and game code lines
		// already appended stay.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sdkBuilder.append("\npackageName:");
			sdkBuilder.append(packageInfo.packageName);
			sdkBuilder.append("\nversionCode:");
			sdkBuilder.append(String.valueOf(packageInfo.versionCode));
			sdkBuilder.append("\nversionName:");
			sdkBuilder.append(String.valueOf(packageInfo.versionName));
		} catch (Exception e) {
			System.out.println("versionName Fail - " + e.getMessage());
		}

		// The billing class is reached by reflection, so if the class is absent or its static
		// getVersion call fails, the exception is swallowed and the line is omitted.
		try {
			Class<?> cls = Class.forName("net.zalvovan.m.billing.raven.refer.IAP");
			Method method = cls.getDeclaredMethod("getVersion");
			String version = (String) method.invoke(null);
			sdkBuilder.append("\nIAP:");
			sdkBuilder.append(version);
		} catch (Exception e) {
		}

		// Each channel block uses Class.forName as a presence check: the label and a fixed version
		// text are written only when the class loads.
		try {
			Class.forName(Channel.Naver.getPackageName());
			sdkBuilder.append("\nnaver:");
			sdkBuilder.append("4.1.3");
		} catch (ClassNotFoundException e) {
		}

		try {
			Class.forName(Channel.Kakao.getPackageName());
			sdkBuilder.append("\nkakao:");
			sdkBuilder.append("1.3.2");
		} catch (ClassNotFoundException e) {
		}

		try {
			Class.forName(Channel.GooglePlus.getPackageName());
			// A zero id is treated as the resource being absent, and then no line is written even
			// though the class loaded.
			int gpsVersionResId = Utils.getResourceId(context, "integer", "google_play_services_version");
			if (gpsVersionResId != 0) {
				sdkBuilder.append("\ngooglePlus:");
				sdkBuilder.append(context.getResources().getInteger(gpsVersionResId));
			}
		} catch (ClassNotFoundException e) {
		}

		try {
			Class.forName(Channel.Facebook.getPackageName());
			sdkBuilder.append("\nfacebook:");
			sdkBuilder.append(Settings.getSdkVersion());
		} catch (ClassNotFoundException e) {
		}

		Log.v(TAG, "sdk version : "+sdkBuilder);
		String sdkString = sdkBuilder.toString();
		// Base64.DEFAULT wraps the output with line breaks, so the caller must decode the Uri's
		// string form to read the report.
		return Uri.parse(Base64.encodeToString(sdkString.getBytes(), Base64.DEFAULT));
	}

	/**
	 * Flattens a flat XML file into "key=text" lines. Every start tag other than the properties
	 * root starts a new line with its name, and text events are appended after the "=". For
	 * example, <properties><zone>x</zone><useLog>true</useLog></properties> gives
	 * "zone=x\nuseLog=true". A parse error is logged and whatever was built so far is returned.
	 */
	private String loadXml(XmlPullParser xmlParser) {
		StringBuilder sb = new StringBuilder();
		try {
			int eventType = xmlParser.getEventType();
			String key;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					key = xmlParser.getName();
					if (!key.equalsIgnoreCase("properties")) {
						if (sb.length() != 0) {
							sb.append("\n");
						}
						sb.append(key);
						sb.append("=");
					}
				} else if (eventType == XmlPullParser.TEXT) {
					sb.append(xmlParser.getText());
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			Log.w(TAG, "nmconfiguration.xml file parsing fail.");
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * The reply has a header and the bundled XML section. Only when a custom configuration is
	 * stored does a second section follow, with its "&" separators turned into line breaks so both
	 * sections read as key=value lines.
	 */
	private Uri makeConfigurationUri() {
		Context context = getContext();
		StringBuilder sb = new StringBuilder();
		sb.append("at res/xml/nmconfiguration.xml");
		sb.append("\n\n");
		int resourceId = context.getResources().getIdentifier("nmconfiguration", "xml", context.getPackageName());
		// A missing resource leaves only the header, and the custom section is still added.
		if (resourceId == 0) {
			Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
		} else {
			XmlResourceParser xmlParser = context.getResources().getXml(resourceId);
			sb.append(loadXml(xmlParser));
		}

		String customString = SessionDataManager.getCustomConfiguration(context);
		if (!TextUtils.isEmpty(customString)) {
			sb.append("\n\n");
			sb.append("at custom configuration");
			sb.append("\n\n");
			sb.append(customString.replaceAll("&", "\n"));
		}
		return Uri.parse(Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT));
	}

	/**
	 * If reading the trace log fails, the reply carries the encoded exception message instead of
	 * the log. String.valueOf turns a null message into "null", so a reply Uri is returned in
	 * either case.
	 */
	private Uri getTraceLog() {
		Uri returnUri = null;
		try {
			String traceLog = LogImpl.getInstance().readTraceLog(getContext());
			returnUri = Uri.parse(Base64.encodeToString(traceLog.getBytes(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			returnUri = Uri.parse(Base64.encodeToString(String.valueOf(e.getMessage()).getBytes(), Base64.DEFAULT));
		}
		return returnUri;
	}

	private Uri resetTraceLog() {
		// Writing null is how the trace log is cleared, and the reply is "Success" without any
		// check of the write.
		LogImpl.getInstance().writeTraceLog(getContext(), null);
		return Uri.parse("Success");
	}

	/**
	 * Validation only checks that the text contains the substrings zone, useLog and useTraceLog
	 * somewhere, not their values or order. For example, "zone=a&useLog=true&useTraceLog=false" is
	 * stored as given, and makeConfigurationUri later shows it split on "&".
	 */
	private Uri setConfiguration(String data) {
		Log.v(TAG, "data : "+ data);
		Uri returnUri = null;
		if (TextUtils.isEmpty(data)) {
			Log.w(TAG, "data is null or empty");
			returnUri = Uri.parse("Fail. cause of data is null or empty");
		} else if (!(data.contains("zone") && data.contains("useLog") && data.contains("useTraceLog"))) {
			Log.w(TAG, "data is wrong : "+ data);
			returnUri = Uri.parse("Fail. cause of data is wrong : "+ data);
		} else {
			SessionDataManager.setCustomConfiguration(getContext(), data);
			returnUri = Uri.parse("Success");
		}
		return returnUri;
	}

	/**
	 * Storing null clears the custom configuration, so makeConfigurationUri afterwards shows only
	 * the XML section.
	 */
	private Uri resetConfiguration() {
		SessionDataManager.setCustomConfiguration(getContext(), null);
		return Uri.parse("Success");
	}

}
