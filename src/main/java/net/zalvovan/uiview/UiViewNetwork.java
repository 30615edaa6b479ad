/*
 * Static helpers that build GET URLs and pass them to HttpAsyncTask, whose listener receives the
 * response. Bitmap loading keeps a file cache in the app's private files directory, keyed by the
 * last path segment of the URL. getBitmap reads the cached file when it exists; otherwise it
 * downloads the image, saves it and then returns it.
 */
package net.zalvovan.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

public class UiViewNetwork {
    private static final String TAG = UiViewNetwork.class.getName();

    /**
     * Sends a GET with the given cookies and an empty parameter map; the URL is used exactly as
     * passed.
     */
    public static void requestRewardApply(String url, Map<String, String> cookies, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "requestRewardApply");
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET", cookies);
        Map<String, String> params = new HashMap<String, String>();
        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * @desc 게임 정보 요청
     */
    public static void requestGameInfo(final String baseURL, final String gameCode, final HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        // Base URL B and code G give B/extend?gameCode=G; gameCode is appended as is.
        StringBuffer urlStringBuffer = new StringBuffer();
        urlStringBuffer.append(baseURL);
        urlStringBuffer.append("/extend?gameCode=");
        urlStringBuffer.append(gameCode);

        HashMap<String, String> params = new HashMap<>();
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlStringBuffer.toString(), "GET");

        net.zalvovan.Log.d(TAG, "requestGameInfo");

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    public static void requestRewardItemWebView(final String baseURL, final String gameCode, final List<String> rewardCodeList, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        StringBuffer urlStringBuffer = new StringBuffer();
        urlStringBuffer.append(baseURL);
        urlStringBuffer.append("/reward/item/webview");
        urlStringBuffer.append("?gameCode=");
        urlStringBuffer.append(gameCode);
        urlStringBuffer.append("&rewardCode=");

        // The reward codes are joined by commas; for example, ["a","b"] yields rewardCode=a,b, and
        // an empty list leaves rewardCode empty.
        for(int i=0; i<rewardCodeList.size(); i++) {
            if(i != 0) {
                urlStringBuffer.append(",");
            }

            String rewardCode = rewardCodeList.get(i);
            urlStringBuffer.append(rewardCode);
        }

        HashMap<String, String> params = new HashMap<>();
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlStringBuffer.toString(), "GET");

        net.zalvovan.Log.d(TAG, "requestRewardItemWebView");

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Writes the image as JPEG at quality 100 to the files directory under the given name,
     * replacing any existing file; any exception is printed and swallowed.
     */
    private static void saveBitmapToFile(Context context, String filename, Bitmap bitmap) {
        try {
            File file = new File(context.getFilesDir(), filename);
            OutputStream out = null;

            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * On success it saves the bitmap under the URL's last path segment, then reports code 0 with
     * the bitmap; on failure it reports -1 and null.
     */
    private static void requestBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
            @Override
            public void onReceive(Result result, Bitmap bitmap) {
                if (result.isSuccess() == true) {
                    int index = url.lastIndexOf('/');
                    String filename = url.substring(index+1);
                    saveBitmapToFile(context, filename, bitmap);
                    getBitmapListener.onGet(0, bitmap);
                } else {
                    getBitmapListener.onGet(-1, null);
                }
            }
        });
    }

    /**
     * Return codes used here: 0 when a bitmap was read or downloaded, -1 when the download failed.
     */
    public interface GetBitmapListener {
        void onGet(int returnCode, Bitmap bitmap);
    }

    /**
     * The filename is the text after the last '/'; for example, "x/y/icon.png" becomes "icon.png",
     * so URLs sharing a last segment share one cache file. On a cache hit, the listener runs
     * before getBitmap returns; otherwise it runs from the HttpAsyncTask callback.
     */
    public static void getBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener) {
        int index = url.lastIndexOf('/');
        String filename = url.substring(index+1);
        File file = new File(context.getFilesDir(), filename);
        Bitmap bitmap = null;

        if (file != null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename);
            getBitmapListener.onGet(0, bitmap);
        } else {
            requestBitmap(context, url, getBitmapListener);
        }
    }
}
