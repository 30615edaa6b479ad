package net.zalvovan.uiview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.SessionImpl;

/**
 * JavaScript interface "ZalvovanS" of the cafe and customer support web views.
 * A page of the dialog's own host calls ZalvovanS.uploadImage(callback): the user picks an image, it is uploaded
 * to the image upload server and the page's callback gets (code, message).
 */
public class FileUploader {
    private static final String TAG = FileUploader.class.getName();

    private Activity activity;
    private WebView webView;
    private int requestCode;
    private String callback;
    private String host;

    /**
     * @param host the dialog's own host: only its pages may call uploadImage
     */
    public FileUploader(Activity activity, WebView webView, int requestCode, String host) {
        this.activity = activity;
        this.webView = webView;
        this.requestCode = requestCode;
        this.host = host;
    }

    /**
     * Called by the page: picks an image and uploads it, then calls the page's function named callback.
     * A page of another host is refused.
     *
     * @param callback name of the page's JavaScript function, called with (code, message)
     */
    @JavascriptInterface
    public void uploadImage(final String callback) {
        Log.d(TAG, "uploadImage callback : " + callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String pageHost = Uri.parse(String.valueOf(webView.getUrl())).getHost();
                if (host == null || !host.equalsIgnoreCase(pageHost)) {
                    Log.w(TAG, "uploadImage refused for the page of " + pageHost);
                    return;
                }
                FileUploader.this.callback = callback;
                openSelectImage();
            }
        });
    }

    /**
     * Opens the image picker. The result comes back to the dialog's onActivityResult with requestCode.
     */
    public void openSelectImage() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Uploads the picked image to imageUploadServerUrl and answers the page's callback.
     *
     * @param uri picked image
     */
    public void executeUpload(Uri uri) {
        if (uri == null) {
            Log.w(TAG, "uri is null");
            callJSCallback(String.valueOf(131073), "USER_CANCELED");
            return;
        }

        String filePath;
        try {
            filePath = getFilePath(uri);
        } catch (IOException e) {
            e.printStackTrace();
            callJSCallback(String.valueOf(196610), "Can not read file : " + uri);
            return;
        }
        Log.d(TAG, "executeUpload filePath : " + filePath);

        SessionImpl session = SessionImpl.getInstance();
        String url = session.getUrl("imageUploadServerUrl");

        Map<String, Object> values = new HashMap<String, Object>();
        values.put("gameCode", Configuration.getGameCode());
        values.put("playerID", session.getPlayerID());

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, HttpAsyncTask.POST);
        httpAsyncTask.excuteUpload(filePath, values, new HttpAsyncTask.HttpAsyncTaskUploadListener() {
            @Override
            public void onReceive(Result result, String statusCode, String response) {
                Log.d(TAG, "upload onReceive : " + result + ", statusCode : " + statusCode + ", response : " + response);
                if (result.isSuccess()) {
                    callJSCallback(statusCode, response);
                } else {
                    callJSCallback(String.valueOf(result.getCode()), result.getMessage());
                }
            }
        });
    }

    /**
     * Calls the page's callback with (code, message).
     */
    public void callJSCallback(String code, String message) {
        if (TextUtils.isEmpty(callback)) {
            Log.w(TAG, "callback is not set. code : " + code + ", message : " + message);
            return;
        }

        final String script = "javascript:" + callback + "('" + escape(code) + "','" + escape(message) + "')";
        Log.v(TAG, "callJSCallback : " + script);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    private String escape(String value) {
        if (value == null) {
            return "";
        }
        // keep the text inside the JS string literal
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * A file:// uri is used as it is; content is copied into the cache directory,
     * named with the extension of its type.
     */
    private String getFilePath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        ContentResolver contentResolver = activity.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
        String fileName = "upload_image";
        if (!TextUtils.isEmpty(extension)) {
            fileName = fileName + "." + extension;
        }
        File file = new File(activity.getCacheDir(), fileName);

        InputStream inputStream = contentResolver.openInputStream(uri);
        if (inputStream == null) {
            throw new IOException("openInputStream is null : " + uri);
        }
        OutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[2048];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        outputStream.close();

        return file.getAbsolutePath();
    }
}
