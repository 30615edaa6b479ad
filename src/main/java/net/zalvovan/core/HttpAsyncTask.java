/*
 * Builds and sends asynchronous HTTP requests with OkHttp, returning the outcome to one of three
 * listener types: text, bitmap or upload. Each constructor stores the URL, method and encoding and
 * runs initialize, which fills the shared header map with device, session and cookie headers. Each
 * execute variant then copies those headers into a request builder and attaches a body or query
 * string. It passes the built request to request, which enqueues it and handles the callback. On
 * each response or failure, the callback records latency and may send latency or timeout reports
 * through ZalvovanLog. It also adjusts the log-request timeout held statically in LogManager, so
 * every instance sees the same value.
 */
package net.zalvovan.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.impl.log.LogManager;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAsyncTask {
    private static final String TAG = HttpAsyncTask.class.getName();

    /**
     * Target URL; makeUrl appends query parameters to it in place, and getDomain, getUri and
     * getProtocol all parse this current value.
     */
    protected String url;
    /**
     * Matched with a string switch against the four method constants; any other value makes the
     * execute methods report code 65538 without sending.
     */
    protected String method;
    protected String encoding;
    /**
     * Headers collected by initialize and addHeader; a later put with the same key replaces the
     * earlier value, and setHeader copies them into every request except uploads.
     */
    protected Map<String, String> headers;
    /**
     * Set from System.nanoTime just before enqueue and read in the callback, so it belongs to the
     * most recent request on this instance.
     */
    protected long startTime;
    /**
     * Elapsed milliseconds of the last response, truncated by integer division; it is reported in
     * latency logs and read by sendGlobalLatencyLog.
     */
    protected long latency;

    public static final String ENCODING_DEFAULT = "UTF-8";
    public static final String METHOD_DEFAULT   = "POST";

    public static final String GET              = "GET";
    public static final String POST             = "POST";
    public static final String PUT              = "PUT";
    public static final String DELETE           = "DELETE";

    /**
     * Receives a Result plus the decoded body text, or null on failure or argument errors.
     */
    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String response);
    }

    public interface HttpAsyncTaskBitmapListener {
        void onReceive(Result result, Bitmap bitmap);
    }

    /**
     * Receives the HTTP status as a decimal string and the raw body text; both are null on
     * failure.
     */
    public interface HttpAsyncTaskUploadListener {
        void onReceive(Result result, String statusCode, String response);
    }

    /**
     * All constructors create the header map before initialize, because initialize adds headers
     * through addHeader and would otherwise hit a null map.
     */
    public HttpAsyncTask(String url) {
        headers = new HashMap<String, String>();

        initialize(url, METHOD_DEFAULT, ENCODING_DEFAULT, null);
    }

    public HttpAsyncTask(String url, String method) {
        headers = new HashMap<String, String>();

        initialize(url, method, ENCODING_DEFAULT, null);
    }

    public HttpAsyncTask(String url, String method, Map<String, String> cookies) {
        headers = new HashMap<String, String>();

        initialize(url, method, ENCODING_DEFAULT, cookies);
    }

    public HttpAsyncTask(String url, String method, String encoding) {
        headers = new HashMap<String, String>();

        initialize(url, method, encoding, null);
    }

    /**
     * Accepts a value only when every character lies between 0x20 and 0x7E, so a tab or an
     * accented letter drops the whole header; an empty value is stored but later skipped by
     * setHeader.
     */
    public void addHeader(String key, String value) {
        // values with control or non-ASCII characters are dropped
        int len = value.length();
        for(int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            if(!(ch > 0x1F && ch < 0x7F)) {
                return;
            }
        }
        headers.put(key, value);
    }

    /**
     * Builds a bodiless request for any of the four methods and decodes the response into a Bitmap
     * in the callback; an empty URL or unknown method reports code 65538 synchronously, on the
     * caller's thread.
     */
    public void executeBitmap(final HttpAsyncTaskBitmapListener listener) {
        Result result;
        
        if(TextUtils.isEmpty(url)) {
            result = new Result(65538, "url is null or empty");
            listener.onReceive(result, null);
            return;
        }

        Request.Builder builder = new Request.Builder();
        setHeader(builder);

        switch(method) {
            case GET:
            case POST:
            case PUT:
            case DELETE:
                // Requests to the log server are not traced through Log.HttpStart, the same rule
                // every execute path follows.
                if(!isGameLogUrl()) {
                    Log.HttpStart(hashCode(), method, url, headers, null);
                }
                request(builder.url(url).build(), listener);
                break;

            default:
                result = new Result(65538, "wrong method :  " + method);

                Log.e(TAG, "wrong method :  " + method);
                listener.onReceive(result, null);
                break;
        }
    }

    /**
     * Sends a multipart form with the file under the part name "files" and one text part per map
     * entry; only an Accept-Encoding header is set, so the headers gathered by initialize are not
     * attached here, and the method is always POST regardless of the method field.
     */
    public void excuteUpload(String imgePath, Map<String, Object> values, final HttpAsyncTaskUploadListener listener) {
        Result result;

        if(TextUtils.isEmpty(url)) {
            result = new Result(65538, "url is null or empty");
            listener.onReceive(result, null, null);
            return;
        }

        File file = new File(imgePath);
        // The MIME type comes only from the path's extension, so "a/b.png" becomes image/png,
        // while a path with no known extension falls back to application/octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(imgePath);
        String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if(contentType == null) {
            contentType = "application/octet-stream";
        }

        MediaType mediaType = MediaType.parse(contentType);
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        builder.addFormDataPart("files", file.getName(), RequestBody.create(mediaType, file));
        Set<String> keys = values.keySet();

        // String.valueOf turns a null map value into the text "null" rather than skipping the
        // entry.
        for(String key : keys) {
            builder.addFormDataPart(key, String.valueOf(values.get(key)));
        }
        Request request = new Request.Builder()
                .addHeader("Accept-Encoding", "gzip, deflate")
                .url(url)
                .post(builder.build())
                .build();

        request(request, listener);
    }

    /**
     * Equivalent to passing a null parameter map: GET sends the URL unchanged and other methods
     * send an empty body.
     */
    public void execute(final HttpAsyncTaskListener listener) {
        execute((Map<String, String>)null, listener);
    }

    /**
     * Sends the bytes as an octet-stream body; a null array falls back to the parameter-map path
     * with no parameters.
     */
    public void execute(byte[] data, final HttpAsyncTaskListener listener) {
        if(data == null) {
            execute((Map<String, String>)null, listener);
        } else {
            if(!isGameLogUrl()) {
                Log.HttpStart(hashCode(), method, url, headers, data);
            }
            MediaType type = MediaType.parse("application/octet-stream; charset=utf-8");
            RequestBody body = RequestBody.create(type, data);

            execute(body, listener);
        }
    }

    /**
     * Serialises the object with toString into a UTF-8 JSON body; a null object falls back to the
     * parameter-map path.
     */
    public void execute(JSONObject object, final HttpAsyncTaskListener listener) {
        if(object == null) {
            execute((Map<String, String>)null, listener);
        } else {
            if(!isGameLogUrl()) {
                Log.HttpStart(hashCode(), method, url, headers, object);
            }
            MediaType type = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(type, object.toString());
            execute(body, listener);
        }
    }

    /**
     * Common path for the byte and JSON overloads; a GET ignores the body entirely, while POST,
     * PUT and DELETE attach it with builder.method.
     */
    public void execute(RequestBody body, final HttpAsyncTaskListener listener) {
        Result result;
        
        if(TextUtils.isEmpty(url)) {
            result = new Result(65538, "url is null or empty");
            listener.onReceive(result, null);
            return;
        }

        Request.Builder builder = new Request.Builder();
        setHeader(builder);

        switch(method) {
            case GET:
                request(builder.url(url).build(), listener);
                break;

            case POST:
            case PUT:
            case DELETE:
                builder.method(method, body);
                request(builder.url(url).build(), listener);
                break;

            default:
                result = new Result(65538, "wrong method :  " + method);

                Log.e(TAG, "wrong method :  " + method);
                listener.onReceive(result, null);
                break;
        }
    }

    /**
     * Only overload that tolerates a null listener: with none, argument errors are silently
     * dropped and a response body is only read and logged.
     */
    public void execute(Map<String, String> values, final HttpAsyncTaskListener listener) {
        Result result;

        if(TextUtils.isEmpty(url)) {
            if(listener != null) {
                result = new Result(65538, "url is null or empty");

                listener.onReceive(result, null);
            }
            return;
        }

        Request.Builder builder = new Request.Builder();
        setHeader(builder);

        switch(method) {
            case GET:
                // For GET the parameters go into the URL; the request builder below then takes the
                // updated url field.
                makeUrl(values);
                break;

            case POST:
            case PUT:
            case DELETE:
                setFromBody(method, builder, values);
                break;

            default:
                String errorMessage = "wrong method :  " + method;

                Log.e(TAG, errorMessage);

                if(listener != null) {
                    result = new Result(65538, errorMessage);
                    listener.onReceive(result, null);
                }
                return;
        }

        // Logging happens after the switch so a rejected method is never traced as started.
        if(!isGameLogUrl()) {
            Log.HttpStart(hashCode(), method, url, headers, values);
        }

        Request request = builder.url(url).build();
        request(request, listener);
    }

    /**
     * Called on socket timeouts: doubles the shared log timeout while it is below the maximum,
     * then clamps it, so with a maximum of 60000 a value of 40000 becomes 80000 and is then cut
     * back to 60000.
     */
    private void checkLogTimeOutIncrease() {
        if(true == isGameLogUrl()) {
            int defaultTimeOutMilliSec = LogManager.logTimeoutMilliseconds;

            if(LogManager.MAX_LOG_TIMEOUT_MILLISECONDS > defaultTimeOutMilliSec) {
                defaultTimeOutMilliSec = defaultTimeOutMilliSec * 2;
                LogManager.logTimeoutMilliseconds = defaultTimeOutMilliSec;
            }
            if(LogManager.MAX_LOG_TIMEOUT_MILLISECONDS < defaultTimeOutMilliSec) {
                // over MAX_LOG_TIMEOUT_MILLISECONDS
                LogManager.logTimeoutMilliseconds = LogManager.MAX_LOG_TIMEOUT_MILLISECONDS;
            }
        }
    }

    /**
     * Called on every response: pulls the shared log timeout back to twice the configured timeout,
     * so after earlier doubling to 80000 with a 10 s configuration it returns to 20000; lower
     * values are left alone.
     */
    private void checkLogTimeOutDecrease() {
        if(true == isGameLogUrl()) {
            int defaultTimeOutMilliSec = LogManager.logTimeoutMilliseconds;
            // 2 times is default max value.
            int maxTimeOutMilliSec = Configuration.getHttpTimeOutSec()* 1000 * 2;

            if(maxTimeOutMilliSec < defaultTimeOutMilliSec) {
                LogManager.logTimeoutMilliseconds = maxTimeOutMilliSec;
            }
        }
    }

    /**
     * Applies one value to connect, read and write timeouts; normal URLs use the configured
     * seconds times 1000, while log URLs use the shared LogManager value.
     */
    private void setTimeOut(OkHttpClient httpClient) {
        if(null == httpClient) {
            Log.e(TAG, "okHttpClient is null");
            return;
        }

        int defaultTimeOutMilliSec = Configuration.getHttpTimeOutSec()* 1000;

        if(true == isGameLogUrl()) {
            defaultTimeOutMilliSec = LogManager.logTimeoutMilliseconds;
            // Zero means the shared value has not been set yet; it is initialised to twice the
            // configured timeout, for example 20000 ms for a 10 s setting.
            if(0 == defaultTimeOutMilliSec) {
                defaultTimeOutMilliSec = Configuration.getHttpTimeOutSec()* 1000 * 2;
                LogManager.logTimeoutMilliseconds = defaultTimeOutMilliSec;
            }

            // Guards against a shared value that grew past the maximum, writing the clamped value
            // back so later requests start from it.
            if(LogManager.MAX_LOG_TIMEOUT_MILLISECONDS < defaultTimeOutMilliSec) {
                Log.w(TAG, "log timeout too long " + defaultTimeOutMilliSec);
                defaultTimeOutMilliSec  = LogManager.MAX_LOG_TIMEOUT_MILLISECONDS;
                LogManager.logTimeoutMilliseconds = defaultTimeOutMilliSec;
            }
            Log.v(TAG, "gameLog timeout " + defaultTimeOutMilliSec);
        }

        httpClient.setConnectTimeout(defaultTimeOutMilliSec, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(defaultTimeOutMilliSec, TimeUnit.MILLISECONDS);
        httpClient.setWriteTimeout(defaultTimeOutMilliSec, TimeUnit.MILLISECONDS);
    }

    private void setStartTime() {
        startTime = System.nanoTime();
    }
    /**
     * Converts nanoseconds to milliseconds by dividing by one million, so 250,400,000 ns gives 250
     * ms and anything under 1 ms gives 0.
     */
    private void setLatency() {
        long currentTime = System.nanoTime();

        latency = (currentTime - startTime) / 1000000;
        Log.v(TAG, url + " : " + latency + "ms");
    }

    private void httpEndSuccess(String body) {
        if(!isGameLogUrl()) {
            Log.HttpEndSuccess(hashCode(), method, url, body);
        }
    }

    /**
     * Listener is typed as Object so one callback can serve all three listener interfaces,
     * dispatched by instanceof; a fresh OkHttpClient is built per call so setTimeOut can give each
     * request its own timeouts.
     */
    private void request(final Request request, final Object listener) {
        OkHttpClient httpClient = new OkHttpClient();

        setTimeOut(httpClient);

        // OkHttp runs these callbacks on its own worker thread, so listeners are invoked off the
        // caller's thread.
        final Callback callback = new Callback() {

            @Override
            public void onResponse(Response response) throws IOException {
                // Latency must be computed first because sendLatencyLog and sendGlobalLatencyLog
                // both read the latency field.
                setLatency();
                checkLogTimeOutDecrease();
                sendLatencyLog();

                // When the URL belongs to the latency endpoint, that method consumes the body, so
                // the callback returns without calling any listener.
                boolean isSendGlobalLatencyLog = sendGlobalLatencyLog(response);

                if(isSendGlobalLatencyLog == true) {
                    Log.v(TAG, "isSendGlobalLatencyLog true. return");
                    return;
                }

                // Without a listener the body is still read to the end so it can be logged and the
                // response released.
                if(listener == null) {
                    String body = response.body().string();

                    httpEndSuccess(body);
                } else if(listener instanceof HttpAsyncTaskListener) {
                    String body = "";
                    String contentEncoding = response.header("Content-Encoding");

                    if(TextUtils.isEmpty(contentEncoding)) {
                        body = response.body().string();
                    } else {
                        // Only deflate is decoded here; any other Content-Encoding value, or none,
                        // reads the body as text as OkHttp delivers it.
                        if(contentEncoding.equals("deflate")) {
                            BufferedInputStream bin = new BufferedInputStream(response.body().byteStream());
                            ByteArrayOutputStream bout = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len;

                            // Buffers the whole compressed body in memory before inflating,
                            // reading 1 KB at a time until read returns -1.
                            while(true) {
                                len = bin.read(buffer);
                                if(len == -1) {
                                    break;
                                }
                                bout.write(buffer, 0, len);
                            }

                            bout.flush();

                            // raw deflate stream without zlib header
                            ByteArrayOutputStream unzipbody = new ByteArrayOutputStream();
                            Inflater inflater = new Inflater(true);
                            InflaterOutputStream inflaterOutputStream = new InflaterOutputStream(unzipbody, inflater);
                            try {
                                inflaterOutputStream.write(bout.toByteArray());
                                inflaterOutputStream.close();
                                // The decoded bytes use the platform default charset; if inflating
                                // throws, body stays the empty string and the listener still
                                // receives it.
                                body = new String(unzipbody.toByteArray());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            body = response.body().string();
                        }
                    }

                    httpEndSuccess(body);

                    // A 2xx response becomes code 0, while other statuses carry the HTTP code and
                    // message, such as 404 with "Not Found"; the body is passed either way.
                    Result result = response.isSuccessful() ? new Result(0, "Success") : new Result(response.code(), response.message());
                    ((HttpAsyncTaskListener)listener).onReceive(result, body);
                } else if(listener instanceof HttpAsyncTaskBitmapListener) {
                    // decodeStream returns null when the bytes are not a decodable image, and that
                    // null is passed to the listener.
                    Bitmap body = BitmapFactory.decodeStream(response.body().byteStream());

                    httpEndSuccess("bitmap");

                    Result result = response.isSuccessful() ? new Result(0, "Success") : new Result(response.code(), response.message());
                    ((HttpAsyncTaskBitmapListener)listener).onReceive(result, body);
                } else if(listener instanceof HttpAsyncTaskUploadListener) {
                    // Upload listeners always get code 0 here; the HTTP status travels separately
                    // as a string such as "201".
                    Result result = new Result(0, "Success");

                    ((HttpAsyncTaskUploadListener)listener).onReceive(result, Integer.toString(response.code()),
                            response.body().string());
                } else {
                    Log.e(TAG, "wrong listner " + listener);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();

                String message = e.getMessage();
                Class<?> exceptionClass = e.getClass();

                if(!isGameLogUrl()) {
                    Log.HttpEndFail(hashCode(), method, url, e.getMessage());
                }

                if(listener != null) {
                    Result result;
                    
                    // Compares the exact class, so a subclass of SocketTimeoutException takes the
                    // 65539 branch.
                    if(exceptionClass == SocketTimeoutException.class) {
                        sendTimeoutLog();
                        checkLogTimeOutIncrease();
                        result = new Result(65540, message);
                    } else {
                        result = new Result(65539, message);
                    }

                    if(listener instanceof HttpAsyncTaskListener) {
                        ((HttpAsyncTaskListener)listener).onReceive(result, null);
                    } else if(listener instanceof HttpAsyncTaskBitmapListener) {
                        ((HttpAsyncTaskBitmapListener)listener).onReceive(result, null);
                    } else if(listener instanceof HttpAsyncTaskUploadListener) {
                        ((HttpAsyncTaskUploadListener)listener).onReceive(result, null, null);
                    } else {
                        Log.e(TAG, "wrong listner " + listener);
                    }
                }
            }
        };
        // The start time is taken immediately before enqueue so queueing inside this method is
        // excluded from the latency.
        setStartTime();
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Appends "key=value" for each caller cookie; empty keys and the NS_Lang and NS_Region names,
     * matched without regard to case, are skipped because initialize already placed them first in
     * the list.
     */
    private void setCookies(Map<String, String> values, List<String> cookies) {
        if(values != null) {
            Set<String> keys = values.keySet();

            for(String key : keys) {
                String value;

                if(TextUtils.isEmpty(key)) {
                    Log.w(TAG, "key is null or empty");
                    continue;
                } else {
                    if(key.equalsIgnoreCase("NS_Lang")) {
                        Log.v(TAG, "already contains : NS_Lang");
                        continue;
                    }
                    if(key.equalsIgnoreCase("NS_Region")) {
                        Log.v(TAG, "already contains : NS_Region");
                        continue;
                    }
                }

                value = values.get(key);
                // A null value yields "key=" rather than dropping the cookie.
                if(value == null) {
                    value = new String();
                }

                cookies.add(key + "=" + value);
            }
        }
    }

    /**
     * Joins the entries into one Cookie header, each followed by "; ", so ["NS_Lang=en_US",
     * "NS_Region=KR"] becomes "NS_Lang=en_US; NS_Region=KR; ".
     */
    private void addCookie(List<String> cookies) {
        if(cookies != null) {
            StringBuilder builder = new StringBuilder();

            for(String str : cookies) {
                builder.append(str.concat("; "));
            }
            // Passing through addHeader means one non-ASCII character in any cookie discards the
            // whole Cookie header.
            addHeader("Cookie", builder.toString());
        }
    }

    /**
     * Gathers headers in three groups from the SessionImpl singleton: common device headers,
     * per-device info, then language and region headers with cookies; later puts of the same key
     * overwrite earlier ones.
     */
    protected void initialize(String url, String method, String encoding, Map<String, String> cookies) {
        this.url        = url;
        this.method     = method;
        this.encoding   = encoding;

        // #1. Common headers
        SessionImpl session = SessionImpl.getInstance();
        Context context     = session.getApplicationContext();
        String geoLocation  = session.getCountryCode();

        // When the country code is missing, GeoLocation is stored empty and setHeader will not
        // send it, and countryCode is not added at all.
        if( geoLocation != null) {
            addHeader("countryCode", geoLocation);
            addHeader("GeoLocation", geoLocation);
        } else {
            addHeader("GeoLocation", new String());
        }
        addHeader("DeviceModel", Utils.getDeviceModelName());
        addHeader("TimeZone", Utils.getTimeZoneOnLog());
        addHeader("NetworkStatus", Utils.getNetwork(context));
        addHeader("ScreenSize", Utils.getScreenSize(context));

        String locale = Locale.getDefault().toString();
        addHeader("locale", locale);

        addHeader("platform", "android");
        addHeader("version", Configuration.getSDKVersion());
        addHeader("module", "sdk");

        // #2. ZalvovanSDeviceInfo headers
        String region               = session.getRegion();
        // Every device-info entry becomes a header, so an entry whose key matches a common header
        // replaces it.
        Map<String, String> info    = session.getZalvovanSDeviceInfo();
        if(info != null) {
            Set<String> keys = info.keySet();

            for(String key : keys) {
                String value = info.get(key);
                if(value == null) {
                    value = new String();
                }
                addHeader(key, value);
            }
        }

        // #3. Cookie
        addHeader("NMLanguage", locale);
        if( region != null) {
            addHeader("NMRegion", region);
        } else {
            addHeader("NMRegion", new String());
        }
        // NS_Lang and NS_Region are always the first two cookies, with NS_Region empty when no
        // region is known; caller cookies follow them.
        List<String> cookieList = new ArrayList<String>();

        String tmpStr = "NS_Lang=" + locale;
        cookieList.add(tmpStr);

        if(region != null) {
            tmpStr = "NS_Region=" + region;
        } else {
            tmpStr = "NS_Region=";
        }
        cookieList.add(tmpStr);

        setCookies(cookies, cookieList);
        addCookie(cookieList);
    }

    protected void makeUrl(Map<String, String> values) {
        if(values != null) {
            Set<String> keys = values.keySet();
            String key;
            for(Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
                key = iterator.next();
                Object object = values.get(key);
                if( !(object instanceof String) ) {
                    object = String.valueOf(object);
                }
                if( !url.contains("?") ) {
                    url += "?" + key + "=" + object;
                } else {
                    url += "&" + key + "=" + object;
                }
            }
        }
    }

    /**
     * Builds a URL-encoded form from the map; a null map sends a zero-length body, so POST, PUT
     * and DELETE still carry a body.
     */
    private void setFromBody(String method, Request.Builder builder, Map<String, String> values) {
        if(values != null) {
            FormEncodingBuilder fbuilder = new FormEncodingBuilder();
            Set<String> keys = values.keySet();

            for(String key : keys) {
                Object object = values.get(key);
                if( !(object instanceof String) ) {
                    object = String.valueOf(object);
                }
                fbuilder.add(key, (String)object);
            }
            RequestBody body = fbuilder.build();
            builder.method(method, body);
        } else {
            builder.method(method, RequestBody.create(null, new byte[0]));
        }
    }

    /**
     * Copies only non-empty header values into the builder, so headers stored as empty strings by
     * initialize are omitted from requests.
     */
    protected void setHeader(Request.Builder builder) {
        Set<String> keys = headers.keySet();

        for(String key : keys) {
            String value = headers.get(key);
            if(!TextUtils.isEmpty(value)) {
                builder.addHeader(key, value);
            }
        }
    }

    protected String getDomain() {
        int start = -1;
        int dividerIndex = 0;
        String host = null;
        String subHost = null;

        if(TextUtils.isEmpty(url)) {
            return host;
        } else {
            start = url.indexOf("://");
            if(-1 == start) {
                return host;
            }
            subHost = url.substring(start + "://".length());
        }

        // A slash is looked for first, so a "?" appearing after the path does not shorten the
        // host.
        dividerIndex = subHost.indexOf("/");

        if(-1 == dividerIndex) {
            dividerIndex = subHost.indexOf("?");
            if(-1 != dividerIndex) {
                host = subHost.substring(0, dividerIndex);
            } else {
                host = subHost;
            }
        } else {
            host = subHost.substring(0, dividerIndex);
        }

        return host;
    }

    /**
     * Treats the request as a log request when the configured logUrl contains this URL's host as a
     * substring; an empty host or missing logUrl gives false.
     */
    protected boolean isGameLogUrl() {
        String domain = getDomain();
        boolean isGameLog = false;

        if(!TextUtils.isEmpty(domain)) {
            String logUrl = SessionImpl.getInstance().getUrl("logUrl");

            if ((logUrl != null) && logUrl
                    .contains(domain)) {
                isGameLog = true;
            }
        }

        return isGameLog;
    }

    private String getUri() {
        int start;
        String uri = null;

        if(TextUtils.isEmpty(url)) {
            return uri;
        } else {
            start = url.indexOf("://");
            if(-1 == start) {
                return uri;
            }
            uri = url.substring(start + "://".length());
        }

        start = uri.indexOf("/");

        if(-1 == start) {
            return "";
        } else if(start >= uri.length()) {
            return "";
        }

        // The "?" position is searched in the same string as the slash, so a "?" that sits before
        // the first "/" would not be caught by this path split.
        int middle = uri.indexOf("?");

        if(-1 == middle) {
            return uri.substring(start);
        }

        return uri.substring(start, middle);
    }

    /**
     * Returns the scheme before "://", for example "https", or null when the separator is absent.
     */
    private String getProtocol() {
        int start = url.indexOf("://");

        if(-1 == start) {
            return null;
        }
        return url.substring(0, start);
    }

    /**
     * Reports a timeout as latency type 2 with request details, skipping log-server URLs and the
     * case with no application context.
     */
    private void sendTimeoutLog() {
        SessionImpl session = SessionImpl.getInstance();

        String logUrl   = session.getUrl("logUrl");
        String domain   = getDomain();

        if((logUrl != null) && logUrl.contains(domain)) {
            Log.v(TAG, "Url is logUrl. don't send.");
            return;
        }

        Context context = session.getApplicationContext();

        if(context == null) {
            Log.v(TAG, "context is null. don't send");
            return;
        }

        Map<String, Object> description = new HashMap<>();
        description.put("GameCode", Configuration.getGameCode());
        description.put("Network", Utils.getNetwork(context));
        description.put("Protocol", getProtocol());
        description.put("Domain", getDomain());
        description.put("Uri", getUri());
        description.put("Method", method);

        String countryCode
                = SessionDataManager.getCountryCode(context.getApplicationContext());

        // Without a stored country code the record is saved for later, replacing any record
        // already saved; the current report is still sent below.
        if(TextUtils.isEmpty(countryCode)) {
            Log.d(TAG, "countryCode is null save log...");
            description.put("Type", 2);
            JSONObject savedJson = (JSONObject)Utils.toJSON(description);

            SessionDataManager.saveLatencyLog(
                    context.getApplicationContext(), savedJson.toString());
        } else {
            // Once a country code exists, a previously saved record is sent with its stored Type
            // and then cleared, before the current report goes out.
            String savedLog
                    = SessionDataManager.getLatencyLog(context.getApplicationContext());

            if(!TextUtils.isEmpty(savedLog)) {
                Log.d(TAG, "savedLog exist. send Log");

                try {
                    JSONObject savedJson = new JSONObject(savedLog);
                    Map<String, Object> data = Utils.toMap(savedJson);
                    int type = (int) data.get("Type");
                    ZalvovanLog.sendLatency(type, data);
                    SessionDataManager.saveLatencyLog(
                            context.getApplicationContext(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Sent in both branches, after any saved record has been handled.
        ZalvovanLog.sendLatency(2, description);
    }

    /**
     * Returns true whenever the URL's host is part of the latencyUrl setting and a context exists;
     * a body that cannot be read or parsed also returns true, so the normal listener dispatch is
     * skipped for those responses.
     */
    private boolean sendGlobalLatencyLog(Response response) {
        SessionImpl session = SessionImpl.getInstance();
        String latencyUrl   = session.getUrl("latencyUrl");
        String domain       = getDomain();

        if(TextUtils.isEmpty(latencyUrl)) {
            Log.v(TAG, "latencyUrl is null or empty");
            return false;
        }

        if( !latencyUrl.contains(domain) ) {
            Log.v(TAG, "Url is not latencyUrl.");
            return false;
        }

        Context context = session.getApplicationContext();

        if(context == null) {
            Log.v(TAG, "Activity is null. don't send");
            return false;
        }

        JSONObject object;
        String serverIp;

        try {
            // Consumes the response body, which is why the caller must not dispatch to a listener
            // afterwards.
            object = new JSONObject(response.body().string());
            serverIp = object.optString("serverIp", "0");
        } catch(JSONException e) {
            e.printStackTrace();
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            return true;
        }

        Map<String, Object> description = new HashMap<>();
        description.put("serverIp", serverIp);
        String clientIp = SessionDataManager.getClientIP(context.getApplicationContext());
        if(TextUtils.isEmpty(clientIp)) {
            clientIp = "0";
        }
        description.put("clientIp", clientIp);
        description.put("decimalTimestamp", System.currentTimeMillis());
        description.put("latency", latency);
        description.put("networkKind", Utils.getNetwork(context));
        String operator = Utils.getNetworkOperater(context);
        if( !TextUtils.isEmpty(operator) ) {
            description.put("carrier", operator);
        } else {
            description.put("carrier", "NONE");
        }
        // Type 3 carries server and client IPs, wall-clock time, latency and network details, with
        // "0" or "NONE" filled in for unknown values.
        ZalvovanLog.sendLatency(3, description);
        return true;
    }

    /**
     * Decides sampling from the latencyChance setting: empty or non-digit text and 0 never send,
     * 100 or more always sends, and other values are compared with a random number from 0 to 99.
     */
    private boolean isSendLatencyLog() {
        SessionImpl session = SessionImpl.getInstance();
        String latencyPercent = session.getUrl("latencyChance");

        boolean send = false;

        Log.v(TAG, "latencyChance : " + latencyPercent);
        if(TextUtils.isEmpty(latencyPercent)) {
            Log.e(TAG, "latencyChance is null or empty");
        } else if( !TextUtils.isDigitsOnly(latencyPercent) ) {
            Log.e(TAG, "latencyChance is not integer value");
        } else {
            // isDigitsOnly already rejects a minus sign, so the non-positive branch below is
            // reached only by zero.
            int latencyChance = Integer.valueOf(latencyPercent);

            if(latencyChance <= 0) {
                Log.v(TAG, "latencyChance is < 0");
            } else {
                if(100 <= latencyChance) {
                    latencyChance = 100;
                }

                if(100 == latencyChance) {
                    Log.v(TAG, "send");
                    send = true;
                } else {
                    Random rand = new Random();

                    int randomInt = rand.nextInt(100);
                    Log.v(TAG, "randomInteger : " + randomInt);

                    // Sends when the random number is at most the chance, so a chance of 30 sends
                    // for 31 of the 100 possible draws.
                    if(latencyChance < randomInt) {
                        Log.v(TAG, "don't send. cause of percent");
                    } else {
                        Log.v(TAG, "send");
                        send = true;
                    }
                }
            }
        }

        return send;
    }

    /**
     * Reports per-request latency as type 1 after sampling; a latency of 0 ms, a log-server URL or
     * a missing context stops the report.
     */
    private void sendLatencyLog() {
        boolean isSendTest = isSendLatencyLog();

        if(isSendTest == false) {
            Log.v(TAG, "don't send latencyLog");
            return;
        }
        // Responses faster than 1 ms truncate to 0 and are never reported.
        if(0 == latency) {
            Log.v(TAG, "latency is 0. don't send");
            return;
        }

        String domain       = getDomain();
        SessionImpl session = SessionImpl.getInstance();
        String logUrl       = session.getUrl("logUrl");

        if((logUrl != null) && logUrl.contains(domain)) {
            Log.v(TAG, "Url is logUrl. don't send. latency : " + latency);
            return;
        }

        Context context = session.getApplicationContext();

        if(context == null) {
            Log.v(TAG, "Activity is null. don't send");
            return;
        }

        String countryCode
                = SessionDataManager.getCountryCode(context.getApplicationContext());

        Map<String, Object> description = new HashMap<>();
        description.put("Latency", latency);
        description.put("GameCode", Configuration.getGameCode());
        description.put("Network", Utils.getNetwork(context));
        description.put("Protocol", getProtocol());
        description.put("Domain", getDomain());
        description.put("Uri", getUri());
        description.put("Method", method);

        // Same save-or-flush handling as sendTimeoutLog, but the saved record is marked Type 1.
        if(TextUtils.isEmpty(countryCode)) {
            Log.d(TAG, "countryCode is null save log...");
            description.put("Type", 1);
            JSONObject savedJson = (JSONObject)Utils.toJSON(description);

            SessionDataManager.saveLatencyLog(
                    context.getApplicationContext(), savedJson.toString());
        } else {
            String savedLog
                    = SessionDataManager.getLatencyLog(context.getApplicationContext());

            if(!TextUtils.isEmpty(savedLog)) {
                Log.d(TAG, "savedLog exist. send Log");

                try {
                    JSONObject savedJson = new JSONObject(savedLog);
                    Map<String, Object> data = Utils.toMap(savedJson);
                    int type = (int) data.get("Type");
                    ZalvovanLog.sendLatency(type, data);
                    SessionDataManager.saveLatencyLog(
                            context.getApplicationContext(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The current report is sent even when it was also just saved for later.
        ZalvovanLog.sendLatency(1, description);
    }
}
