// Host example: plays the Unity side of the game (the Unity engine and the game's C# code are hosts, not
// rebuilt here) with Robolectric playing Android. It starts the platform stand-in (platform.PlatformServer),
// launches MainActivity on a device set up as an install would leave it (requested permissions granted, on
// Wi-Fi, an ANDROID_ID, the Play Store, KakaoStory), then performs the Unity calls listed in the file named by -Dcalls=<file> (default
// stubs/host/example-calls.txt): one call a line, the static method name (nm_* on NMUnityPlayerActivity,
// Soulking_Native_* on MainActivity, NativeProxy.* on NativeProxy) and its arguments separated by spaces or
// tabs ("..." or '...' for arguments with spaces, a bare null for null; Activity parameters get the current
// activity and are left out of the line; # starts a comment; the line "wait <ms>" lets the app run at least
// that long; "device <event>" plays what Android does: pause, resume, lock/unlock the keyguard, trimMemory <level>;
// "click <view id name>" taps that view in the front dialog, or the activity when no dialog shows;
// "link <url or /path>" follows a link in the front dialog's web view, as a user would; "back" presses Back on the
// activity in front (as a player leaving a store's payment screen); "gcm <json>" sends this device a GCM message with
// those data, as the platform's push console would; "tap <id>" taps the notification with that id, as NOTIFICATION
// lines show it); "submit" submits the form of the page in the shown activity's web view; "server stop|start" takes
// the platform stand-in down or up; "NAME = <call>" keeps a call's value and "NAME = message <method> <n>" field n
// of Unity's last message to method, for "$NAME" in later lines; "press <text>" taps the button with that text in
// the app's activity in front, and "browse <url or /path>" goes there in its web view, as a user would).
// Permissions listed in -Dpermissions.ask (comma-separated) are not granted at install and the user grants them
// when asked; those in -Dpermissions.deny are not granted and the user denies them. Between calls it runs the
// main looper, started services, due alarms and broadcasts to the
// manifest's receivers while the HTTP replies come, until no UnitySendMessage has come for QUIET_MS, and
// prints each call's return value, each UnitySendMessage (UnityPlayer prints them), and each dialog,
// activity (with the URLs their web views loaded), overlay, toast, broadcast and notification shown.
// Run: mvn -q test -Dtest=UnityHost -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=<file>
package platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.soulkingglobal.MainActivity;

import net.zalvovan.NMUnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    private static final long STEP_MS = 50;
    private static final long QUIET_MS = 1500;
    private static final long MAX_WAIT_MS = 30000;

    private Application application;
    private Activity mainActivity;
    private ActivityController<MainActivity> controller;
    private Activity shownActivity;
    private Intent shownIntent;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
    private final Map<Object, String> reported = new IdentityHashMap<Object, String>();
    private final Map<Intent, Activity> requesters = new IdentityHashMap<Intent, Activity>();
    private final List<Activity> opened = new ArrayList<Activity>();
    private final List<Intent> startedActivities = new ArrayList<Intent>();
    private Toast lastToast;
    private int broadcastCount;
    private int overlays = -1;
    private int startId;

    private PlatformServer server;

    @Test
    public void run() throws Exception {
        String callsFile = System.getProperty("calls", "stubs/host/example-calls.txt");
        List<String> lines = Files.readAllLines(Paths.get(callsFile), StandardCharsets.UTF_8);

        Map<String, String> variables = new HashMap<String, String>();
        open();
        try {
            for (String line : lines) {
                // "NAME = call ..." keeps the call's value; "$NAME" in a later line stands for it
                java.util.regex.Matcher assignment = java.util.regex.Pattern.compile("^\\s*(\\w+)\\s*=(.*)").matcher(line);
                String variable = assignment.matches() ? assignment.group(1) : null;
                line = variable != null ? assignment.group(2) : line;
                java.util.regex.Matcher use = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(line);
                StringBuffer substituted = new StringBuffer();
                while (use.find()) {
                    String value = variables.get(use.group(1));
                    use.appendReplacement(substituted, java.util.regex.Matcher.quoteReplacement(value != null ? value : use.group()));
                }
                line = use.appendTail(substituted).toString();
                List<String> tokens = tokenize(line);
                if (tokens.isEmpty()) {
                    continue;
                }
                System.out.println("CALL " + line.trim());
                if (tokens.get(0).equals("wait")) {
                    settle(Long.parseLong(tokens.get(1)));
                    continue;
                }
                if (tokens.get(0).equals("back")) {
                    back();
                    continue;
                }
                if (tokens.get(0).equals("device")) {
                    device(tokens.get(1), tokens.size() > 2 ? Integer.parseInt(tokens.get(2)) : 0);
                    continue;
                }
                if (tokens.get(0).equals("click") || tokens.get(0).equals("link")) {
                    try {
                        if (tokens.get(0).equals("click")) {
                            click(tokens.get(1));
                        } else {
                            link(tokens.get(1));
                        }
                    } catch (IllegalArgumentException e) {
                        System.out.println("ERROR " + e);
                    }
                    continue;
                }
                if (tokens.get(0).equals("submit")) {
                    submit();
                    continue;
                }
                if (tokens.get(0).equals("server")) {
                    serverUp(tokens.get(1).equals("start"));
                    continue;
                }
                if (variable != null && tokens.get(0).equals("message")) {
                    // NAME = message <method> <n>: field n of the last message Unity got for method ($-separated)
                    variables.put(variable, lastMessage(tokens.get(1)).split("\\$")[Integer.parseInt(tokens.get(2))]);
                    System.out.println("VALUE " + variables.get(variable));
                    continue;
                }
                try {
                    if (tokens.get(0).equals("gcm") || tokens.get(0).equals("tap")) {
                        System.out.println("RETURN " + call(line));
                        continue;
                    }
                    if (tokens.get(0).equals("press") || tokens.get(0).equals("browse")) {
                        call(line);
                        continue;
                    }
                    Method method = findMethod(tokens.get(0), tokens.size() - 1);
                    Object result = call(line);
                    if (variable != null) {
                        variables.put(variable, String.valueOf(result));
                    }
                    System.out.println(method.getReturnType() == void.class ? "RETURN (void)" : "RETURN " + result);
                } catch (InvocationTargetException e) {
                    System.out.println("EXCEPTION " + e.getCause());
                    e.getCause().printStackTrace(System.out);
                } catch (Exception e) {
                    System.out.println("ERROR " + e);
                }
            }
        } finally {
            close();
        }
    }

    /** Starts the platform stand-in, sets the device up as an install would and launches MainActivity (tests use it too). */
    public UnityHost open() throws Exception {
        server = PlatformServer.start(PlatformServer.PORT);
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear(); // a former test's
        }
        application = RuntimeEnvironment.getApplication();
        // frames come as the clock moves, as on a device (a view that asks for a new layout from every
        // layout otherwise keeps Robolectric's main looper busy at one instant)
        ShadowChoreographer.setPaused(true);
        grantRequestedPermissions();
        connectWifi();
        // a device has an ANDROID_ID (Robolectric's is empty)
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0b1a6d3c9f27");
        // and a phone's IMEI (Robolectric's is null)
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("353627071234567");
        installPlayStore();
        installKakaoStory();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        mainActivity = controller.get();
        System.out.println("ACTIVITY " + MainActivity.class.getName() + " launched");
        settle(QUIET_MS);
        return this;
    }

    public PlatformServer server() {
        return server;
    }

    /** Every activity intent the app started, in order. */
    public List<Intent> startedActivities() {
        return startedActivities;
    }

    /** The platform's servers go down, or come back up (with fresh state). */
    public void serverUp(boolean up) {
        if (up) {
            server = PlatformServer.start(PlatformServer.PORT);
        } else {
            close();
        }
    }

    public void close() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Performs one Unity call, written as a calls file's line, lets the app run until it is quiet, and returns the call's value. */
    public Object call(String line) throws Exception {
        List<String> tokens = tokenize(line);
        try {
            if (tokens.get(0).equals("gcm")) {
                return GcmServer.deliver(new JSONObject(tokens.get(1)));
            }
            if (tokens.get(0).equals("tap")) {
                NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = shadowOf(notificationManager).getNotification(Integer.parseInt(tokens.get(1)));
                if (notification == null) {
                    return false;
                }
                notification.contentIntent.send();
                return true;
            }
            if (tokens.get(0).equals("press")) {
                return press(tokens.get(1));
            } else if (tokens.get(0).equals("browse")) {
                return browse(tokens.get(1));
            }
            Method method = findMethod(tokens.get(0), tokens.size() - 1);
            return method.invoke(null, arguments(method, tokens.subList(1, tokens.size())));
        } finally {
            settle(QUIET_MS);
        }
    }

    /** Presses Back on the activity in front (the last one shown that has not finished, else MainActivity) and lets the app run. */
    public void back() throws Exception {
        Activity front = mainActivity;
        for (Activity activity : opened) {
            front = activity.isFinishing() ? front : activity;
        }
        System.out.println("BACK " + front.getClass().getName());
        // Back reaches the activity's dispatchKeyEvent even while a dialog shows, unlike Android,
        // where the shown dialog's window takes the key first and usually just closes itself.
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(QUIET_MS);
    }

    /** What Android does to the app: "pause", "resume", "lock"/"unlock" (the keyguard; unlock sends ACTION_USER_PRESENT), "trimMemory" level. */
    public void device(String event, int level) throws Exception {
        KeyguardManager keyguardManager = (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
        if (event.equals("pause")) {
            controller.pause();
        } else if (event.equals("resume")) {
            controller.resume();
        } else if (event.equals("lock") || event.equals("unlock")) {
            shadowOf(keyguardManager).setinRestrictedInputMode(event.equals("lock"));
            if (event.equals("unlock")) {
                application.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            }
        } else if (event.equals("trimMemory")) {
            mainActivity.onTrimMemory(level);
        } else {
            throw new IllegalArgumentException("not a device event: " + event);
        }
        settle(QUIET_MS);
    }

    /** The user taps the view with this id name in the front dialog, or in the activity when no dialog shows. */
    public void click(String idName) throws Exception {
        int id = application.getResources().getIdentifier(idName, "id", application.getPackageName());
        View view = id == 0 ? null : frontWindow().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " shown");
        }
        view.performClick();
        settle(QUIET_MS);
    }

    /**
     * The user follows a link to url (a path: on the page's host) in the front dialog's web view: its WebViewClient
     * decides, else the web view loads it.
     */
    public void link(String url) throws Exception {
        WebView webView = loadedWebView(frontWindow());
        if (webView == null) {
            throw new IllegalArgumentException("no web view shown");
        }
        if (url.startsWith("/")) {
            Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
            url = page.getScheme() + "://" + page.getEncodedAuthority() + url;
        }
        WebViewClient client = shadowOf(webView).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(webView, url)) {
            webView.loadUrl(url);
        }
        settle(QUIET_MS);
    }

    /** The dialog in front, or null when none shows. */
    public Dialog frontDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** The user taps the button with this text in the activity in front; returns its text. */
    private Object press(String text) {
        View button = shownActivity == null ? null : findText(shownActivity.getWindow().getDecorView(), text);
        if (button == null) {
            throw new IllegalArgumentException("no button " + text + " shown");
        }
        System.out.println("PRESS " + text + " in " + shownActivity.getClass().getName());
        button.performClick();
        return text;
    }

    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page the front dialog's web view loaded last, or null. */
    public String frontPage() {
        WebView webView = frontDialog() == null ? null : loadedWebView(frontWindow());
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    private View frontWindow() {
        Dialog dialog = frontDialog();
        return (dialog != null ? dialog.getWindow() : mainActivity.getWindow()).getDecorView();
    }

    /** The last web view in view's tree that has loaded a page. */
    private static WebView loadedWebView(View view) {
        WebView found = view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null ? (WebView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView child = loadedWebView(((ViewGroup) view).getChildAt(i));
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /**
     * The user goes to url (a /path: on the last page's host) in the web view of the activity in front, as its
     * browser would: each page is fetched with the CookieManager's cookies, its Set-Cookie kept there, redirects
     * followed, and the web view's WebViewClient told of each page. Returns the last page's URL.
     */
    private Object browse(String url) throws Exception {
        View decor = shownActivity == null ? null : shownActivity.getWindow().getDecorView();
        WebView webView = decor == null ? null : findWebView(decor);
        if (webView == null) {
            throw new IllegalArgumentException("no web view shown");
        }
        WebViewClient client = shadowOf(webView).getWebViewClient();
        URL page = new URL(new URL(shadowOf(webView).getLastLoadedUrl()), url);
        for (int hops = 0; page != null && hops < 10 && client != null && !client.shouldOverrideUrlLoading(webView, page.toString()); hops++) {
            System.out.println("BROWSE " + page);
            client.onPageStarted(webView, page.toString(), null);
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            connection.setInstanceFollowRedirects(false);
            String cookie = CookieManager.getInstance().getCookie(page.toString());
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                for (int i = 0; "Set-Cookie".equalsIgnoreCase(header.getKey()) && i < header.getValue().size(); i++) {
                    CookieManager.getInstance().setCookie(page.toString(), header.getValue().get(i));
                }
            }
            String location = status / 100 == 3 ? connection.getHeaderField("Location") : null;
            connection.disconnect();
            client.onPageFinished(webView, page.toString());
            url = page.toString();
            page = location == null || shownActivity == null || shownActivity.isFinishing() ? null : new URL(page, location);
        }
        return url;
    }

    /** The last message Unity got for this method, or null. */
    public static String lastMessage(String method) {
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.messages.get(i)[1].equals(method)) {
                    return UnityPlayer.messages.get(i)[2];
                }
            }
        }
        return null;
    }

    /** The text of the notification posted under this id, or null. */
    public static String notificationText(int id) {
        NotificationManager notificationManager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notificationManager).getNotification(id);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Grants what the manifest's uses-permission lines ask for, as an install would. */
    private void grantRequestedPermissions() throws Exception {
        String[] permissions = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String permission : permissions == null ? new String[0] : permissions) {
            if (!listed("permissions.ask", permission) && !listed("permissions.deny", permission)) {
                shadowOf(application).grantPermissions(permission);
            }
        }
    }

    private static boolean listed(String property, String permission) {
        return Arrays.asList(System.getProperty(property, "").split(",")).contains(permission);
    }

    /** The user answers Android's permission dialog: grants unless the permission is in -Dpermissions.deny. */
    private void answerPermissions(Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            boolean deny = listed("permissions.deny", names[i]);
            if (!deny) {
                shadowOf(application).grantPermissions(names[i]);
            }
            results[i] = deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        System.out.println("PERMISSION asked " + Arrays.toString(names) + ", answered " + Arrays.toString(results));
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(mainActivity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The Play Store, as a device has it: it opens market:// links. */
    private void installPlayStore() throws Exception {
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /** KakaoStory, which takes the stories the game shares (ACTION_SEND text/plain). */
    private void installKakaoStory() throws Exception {
        android.content.ComponentName story = new android.content.ComponentName("com.kakao.story", "com.kakao.story.ui.SharingActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(story);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(story, filter);
    }

    /** A device on Wi-Fi (Robolectric's default network has no type name, which a device's always has). */
    private void connectWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(wifi);
    }

    // ---- the calls

    private Method findMethod(String name, int argCount) throws Exception {
        Class<?> target;
        String methodName = name;
        if (name.startsWith("NativeProxy.")) {
            // by name: the billing classes may be left out of the build
            target = Class.forName("net.zalvovan.m.billing.raven.ext.NativeProxy");
            methodName = name.substring("NativeProxy.".length());
        } else if (name.startsWith("Soulking_Native_")) {
            target = MainActivity.class;
        } else if (name.startsWith("nm_")) {
            target = NMUnityPlayerActivity.class;
        } else {
            throw new IllegalArgumentException("not a Unity call: " + name);
        }
        for (Method method : target.getMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())) {
                int count = 0;
                for (Class<?> type : method.getParameterTypes()) {
                    if (!Activity.class.isAssignableFrom(type)) {
                        count++;
                    }
                }
                if (count == argCount) {
                    return method;
                }
            }
        }
        throw new IllegalArgumentException("no static " + target.getSimpleName() + "." + methodName + " with " + argCount + " arguments");
    }

    private Object[] arguments(Method method, List<String> args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (Activity.class.isAssignableFrom(types[i])) {
                values[i] = UnityPlayer.currentActivity;
            } else {
                values[i] = convert(args.get(next++), types[i]);
            }
        }
        return values;
    }

    private static Object convert(String arg, Class<?> type) {
        if (arg == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for a " + type);
            }
            return null;
        }
        if (type == String.class) {
            return arg;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(arg);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(arg);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (!arg.equals("true") && !arg.equals("false")) {
                throw new IllegalArgumentException("not a boolean: " + arg);
            }
            return Boolean.valueOf(arg);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(arg);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(arg);
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(arg);
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(arg);
        }
        throw new IllegalArgumentException("cannot pass an argument of type " + type.getName());
    }

    /** Words split at spaces and tabs; "..." (with \" \\ \n \t) and '...' keep spaces; a bare null is null; # starts a comment. */
    static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<String>();
        int i = 0;
        int n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
            } else if (c == '#') {
                break;
            } else if (c == '"') {
                StringBuilder token = new StringBuilder();
                i++;
                while (i < n && line.charAt(i) != '"') {
                    char d = line.charAt(i);
                    if (d == '\\' && i + 1 < n) {
                        i++;
                        d = line.charAt(i);
                        d = d == 'n' ? '\n' : d == 't' ? '\t' : d;
                    }
                    token.append(d);
                    i++;
                }
                i++;
                tokens.add(token.toString());
            } else if (c == '\'') {
                int end = line.indexOf('\'', i + 1);
                end = end < 0 ? n : end;
                tokens.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int start = i;
                while (i < n && line.charAt(i) != ' ' && line.charAt(i) != '\t') {
                    i++;
                }
                String word = line.substring(start, i);
                tokens.add(word.equals("null") ? null : word);
            }
        }
        return tokens;
    }

    // ---- letting the app run

    /**
     * Runs the main looper (its clock moving with real time), started services and due alarms, and reports
     * what the app shows, until no UnitySendMessage has come for quietMs (at most MAX_WAIT_MS).
     */
    private void settle(long quietMs) throws Exception {
        long start = System.currentTimeMillis();
        long lastMessage = start;
        int seen = messageCount();
        while (true) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
                runStartedServices();
                fireDueAlarms();
                deliverBroadcasts();
                reportActivities();
                reportFinished();
                reportDialogs();
                reportOverlays();
                reportToastsAndNotifications();
            } catch (RuntimeException e) {
                // the app's main thread died: the run ends here, as the app would
                System.out.println("CRASH " + e);
                e.printStackTrace(System.out);
                throw e;
            }

            long now = System.currentTimeMillis();
            int count = messageCount();
            if (count != seen) {
                seen = count;
                lastMessage = now;
            }
            if (now - lastMessage >= quietMs || now - start >= Math.max(MAX_WAIT_MS, quietMs)) {
                break;
            }
            Thread.sleep(STEP_MS);
        }
    }

    private static int messageCount() {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.size();
        }
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        ShadowApplication shadowApplication = shadowOf(application);
        Intent intent;
        while ((intent = shadowApplication.getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                System.out.println("SERVICE " + intent + " (no component, not run)");
                continue;
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                System.out.println("SERVICE " + type.getName() + " " + intent);
                ServiceController<? extends Service> controller = services.get(type);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                System.out.println("SERVICE " + intent.getComponent().getClassName() + " not found");
            }
        }
    }

    private void fireDueAlarms() {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarmManager = shadowOf(alarmManager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(shadowAlarmManager.getScheduledAlarms())) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                System.out.println("ALARM fired " + alarm.operation);
                shadowAlarmManager.fireAlarm(alarm);
            }
        }
    }

    /**
     * Prints each broadcast sent and hands it to the manifest's receivers that match it, as Android would
     * (Robolectric delivers only to receivers registered in code).
     */
    private void deliverBroadcasts() throws Exception {
        List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
        while (broadcastCount < broadcasts.size()) {
            Intent intent = broadcasts.get(broadcastCount++);
            System.out.println("BROADCAST " + intent + " " + intent.getExtras());
            List<BroadcastReceiver> registered = shadowOf(application).getReceiversForIntent(intent);
            for (ResolveInfo resolveInfo : application.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                Class<?> type = Class.forName(resolveInfo.activityInfo.name);
                boolean delivered = false;
                for (BroadcastReceiver receiver : registered) {
                    delivered |= receiver.getClass() == type;
                }
                if (delivered) {
                    continue;
                }
                System.out.println("RECEIVER " + type.getName());
                BroadcastReceiver receiver = (BroadcastReceiver) type.getDeclaredConstructor().newInstance();
                receiver.onReceive(application, new Intent(intent));
            }
        }
    }

    // ---- what the app shows

    private void reportActivities() {
        ShadowApplication shadowApplication = shadowOf(application);
        List<Intent> pending = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowApplication.getNextStartedActivity()) != null) {
            pending.add(intent);
        }
        while (!pending.isEmpty()) {
            intent = pending.remove(0);
            System.out.println("ACTIVITY started " + intent);
            startedActivities.add(intent);
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                answerPermissions(intent);
                continue;
            }
            Class<?> type = null;
            if (intent.getComponent() != null) {
                try {
                    type = Class.forName(intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    type = null;
                }
            }
            if (type == null || !Activity.class.isAssignableFrom(type) || type == MainActivity.class) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup().get();
            // what it started as it was set up answers to it (Android hands a result to the activity that asked)
            Intent started;
            while ((started = shadowApplication.getNextStartedActivity()) != null) {
                requesters.put(started, activity);
                pending.add(started);
            }
            opened.add(activity);
            System.out.println("ACTIVITY " + type.getName() + webViewUrls(activity.getWindow().getDecorView()));
            shownActivity = activity;
            shownIntent = intent;
            reportFinished();
        }
    }

    /** Hands the result of the shown activity, once it finishes, to the activity that asked for it. */
    private void reportFinished() {
        if (shownActivity == null || !shownActivity.isFinishing()) {
            return;
        }
        ShadowActivity shadowActivity = shadowOf(shownActivity);
        String name = shownActivity.getClass().getName();
        System.out.println("ACTIVITY " + name + " finished, result " + shadowActivity.getResultCode());
        shownActivity = null;
        try {
            Activity requester = requesters.containsKey(shownIntent) ? requesters.remove(shownIntent) : mainActivity;
            shadowOf(requester).receiveResult(shownIntent, shadowActivity.getResultCode(), shadowActivity.getResultIntent());
        } catch (RuntimeException e) {
            System.out.println("ACTIVITY " + name + " was not started for a result");
        }
    }

    /**
     * The user submits the form of the page in the shown activity's web view (Robolectric's web view loads
     * nothing): the host plays the browser, fetching the page, sending the form with its fields' values and
     * following redirects with the cookies kept in CookieManager, and tells the web view's client each page it starts.
     */
    public void submit() throws Exception {
        WebView webView = shownActivity == null ? null : findWebView(shownActivity.getWindow().getDecorView());
        if (webView == null) {
            System.out.println("SUBMIT no web view shown");
            return;
        }
        String page = new String(fetch(shadowOf(webView).getLastLoadedUrl()).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        java.util.regex.Matcher form = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
        if (!form.find()) {
            System.out.println("SUBMIT no form on the page");
            return;
        }
        StringBuilder url = new StringBuilder(unescape(form.group(1)));
        java.util.regex.Matcher input = java.util.regex.Pattern.compile("<input[^>]*name=\"([^\"]*)\"[^>]*value=\"([^\"]*)\"").matcher(page);
        for (char separator = '?'; input.find(); separator = '&') {
            url.append(separator).append(java.net.URLEncoder.encode(unescape(input.group(1)), "UTF-8"))
                    .append('=').append(java.net.URLEncoder.encode(unescape(input.group(2)), "UTF-8"));
        }
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        String next = url.toString();
        while (next != null && !shownActivity.isFinishing()) {
            System.out.println("SUBMIT page " + next);
            client.onPageStarted(webView, next, null);
            if (shownActivity.isFinishing()) {
                break;
            }
            java.net.HttpURLConnection connection = fetch(next);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                for (String cookie : "Set-Cookie".equalsIgnoreCase(header.getKey()) ? header.getValue() : new ArrayList<String>()) {
                    android.webkit.CookieManager.getInstance().setCookie(next, cookie);
                }
            }
            String location = connection.getHeaderField("Location");
            if (location == null) {
                client.onPageFinished(webView, next);
            }
            next = location;
        }
        reportFinished();
        settle(QUIET_MS);
    }

    private static java.net.HttpURLConnection fetch(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        connection.getResponseCode();
        return connection;
    }

    private static String unescape(String html) {
        return html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void reportDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            String description = dialog.getClass().getName();
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null) {
                description += " message=" + shadowOf((AlertDialog) dialog).getMessage();
            }
            if (dialog.getWindow() != null) {
                description += webViewUrls(dialog.getWindow().getDecorView());
            }
            if (!description.equals(reported.get(dialog))) {
                reported.put(dialog, description);
                System.out.println("DIALOG " + description);
            }
        }
    }

    /** Views the app adds over the activity's content (addContentView), and their removal. */
    private void reportOverlays() {
        ViewGroup content = (ViewGroup) mainActivity.findViewById(android.R.id.content);
        int count = content == null ? 0 : content.getChildCount();
        if (overlays >= 0 && count > overlays) {
            System.out.println("OVERLAY " + content.getChildAt(count - 1).getClass().getName() + " added to the activity");
        } else if (overlays >= 0 && count < overlays) {
            System.out.println("OVERLAY removed from the activity");
        }
        overlays = count;
    }

    private static String webViewUrls(View view) {
        StringBuilder urls = new StringBuilder();
        if (view instanceof WebView) {
            urls.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                urls.append(webViewUrls(group.getChildAt(i)));
            }
        }
        return urls.toString();
    }

    private void reportToastsAndNotifications() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : notificationManager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (!reported.containsKey(notification)) {
                reported.put(notification, "");
                System.out.println("NOTIFICATION " + posted.getId() + " " + notification.extras.get(Notification.EXTRA_TITLE) + ": "
                        + notification.extras.get(Notification.EXTRA_TEXT));
            }
        }
    }
}
