/*
 * Keeps a persistent first-in, first-out queue of JSON records in a Tape FileObjectQueue, stored
 * as "Zalvovan_Fail_Log" in the app's files directory. init opens the queue lazily at the start of
 * add, size and peek, and tries again on later calls while no application context is available or
 * opening fails. JSONConvertor turns each record into UTF-8 JSON text for storage and parses it
 * back on read. One shared instance is reached through getInstance.
 */
package net.zalvovan.impl.log;

import android.content.Context;

import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.zalvovan.Log;
import net.zalvovan.impl.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueFile {
    private final String TAG = QueueFile.class.getSimpleName();

    /**
     * An opening failure (an IOException or a NullPointerException) is printed and leaves
     * fileObjectQueue null, so callers then see an empty queue and their adds are ignored.
     */
    private void init() {
        if (fileObjectQueue == null) {
            Context context = SessionImpl.getInstance().getApplicationContext();
            if (context == null) {
                Log.e(TAG, "context is null");
                return;
            }

            try {
                JSONConvertor convertor = new JSONConvertor();
                File file = new File(context.getFilesDir(), "Zalvovan_Fail_Log");
                fileObjectQueue = new FileObjectQueue<>(file, convertor);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Appends one record at the tail. A null record, or a call while the queue is unopened, is
     * logged and ignored; errors thrown by the queue itself reach the caller.
     */
    public void add(JSONObject jsonObject) throws Exception {
        init();

        if (jsonObject == null) {
            Log.e(TAG, "jsonObject is null");
            return;
        }

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
            return;
        }

        fileObjectQueue.add(jsonObject);
    }

    /**
     * Returns the number of stored records, or 0 when the queue could not be opened.
     */
    public int size() {
        init();
        int size = 0;
        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
        } else {
            size = fileObjectQueue.size();
        }

        return size;
    }

    /**
     * Returns the head record and removes it from the file, so each call consumes one entry.
     * Returns null when the queue is empty or unopened, and also when the stored bytes do not
     * parse as JSON.
     */
    public JSONObject peek() throws Exception {
        JSONObject jsonObject = null;

        init();

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
        } else {
            int size = fileObjectQueue.size();
            Log.v(TAG, "fileObjectQueue.size() " + size);

            if(size != 0) {
                jsonObject = fileObjectQueue.peek();
                fileObjectQueue.remove();
            }
        }

        return jsonObject;
    }

    private QueueFile() {
    }

    /**
     * The JVM initializes the holder only on the first getInstance call, so the single instance is
     * created lazily.
     */
    private static class QueueFileHolder {
        static final QueueFile instance = new QueueFile();
    }

    public static QueueFile getInstance() {
        return QueueFileHolder.instance;
    }
    /**
     * Stays null until init succeeds, and is shared by every method of the single instance.
     */
    com.squareup.tape.FileObjectQueue<JSONObject> fileObjectQueue;

    public class JSONConvertor implements com.squareup.tape.FileObjectQueue.Converter<JSONObject> {
        @Override
        public JSONObject from(byte[] bytes) throws IOException {
            JSONObject jsonObject = null;

            if (bytes == null) {
                Log.e(TAG, "bytes is null");
                return jsonObject;
            }

            try {
                jsonObject = new JSONObject(new String(bytes));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public void toStream(JSONObject jsonObject, OutputStream outputStream) throws IOException {
            if (jsonObject == null) {
                Log.e(TAG, "jsonObject is null");
                return;
            }

            if (outputStream == null) {
                Log.e(TAG, "outputStream is null");
            } else {
                try {
                    byte[] bytes = jsonObject.toString().getBytes("UTF-8");
                    outputStream.write(bytes);
                    outputStream.close();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
