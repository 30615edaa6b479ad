package net.zalvovan.impl;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.impl.log.LogManager;

/**
 * Game logs (sent for the game), platform logs (the SDK's own) and the trace log
 * (API calls and HTTP traffic kept in a file, read through ZalvovanContentProvider).
 */
public class LogImpl {
    private static final String TAG = "LogImpl";
    private static final String TRACE_LOG_FILE_NAME = "Zalvovan_Trace_Log";
    private static final String PLATFORM_GAME_CODE = "netmarbles";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Object traceLogLock = new Object();

    private LogImpl() {
    }

    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }

    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    /**
     * @return " [at class.method(file:line)]" of the code that called net.zalvovan.Log, or ""
     */
    public String getCallingClassInfo() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String logClassName = net.zalvovan.Log.class.getName();

        int callerIndex = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            if (stackTrace[i].getClassName().equals(logClassName)) {
                callerIndex = i + 1;
            }
        }

        if (callerIndex < 0 || callerIndex >= stackTrace.length) {
            return "";
        }
        return " [at " + stackTrace[callerIndex] + "]";
    }

    /**
     * Sends a log of the game at once (kept in the fail-log queue if sending fails).
     */
    public void sendGameLog(int logID, int detailID, String pcSeq, Map<String, Object> logDataMap) {
        Map<String, Object> gameLogData = new HashMap<String, Object>();
        gameLogData.put("I_LogId", logID);
        gameLogData.put("I_LogDetailId", detailID);
        gameLogData.put("I_PCSeq", pcSeq);
        gameLogData.put("I_GameCode", Configuration.getGameCode());
        gameLogData.put("I_LogDes", logDataMap);

        LogManager.getInstance().addGameLogData(gameLogData);
    }

    /**
     * Sends a log of the SDK at once (kept in the fail-log queue if sending fails).
     */
    public void sendPlatformLog(int logID, int detailID, Map<String, Object> logDesc) {
        LogManager.getInstance().addGameLogData(makePlatformLogData(logID, detailID, logDesc));
    }

    /**
     * Keeps a log of the SDK in the fail-log queue; the log timer sends it later.
     */
    public void savePlatformLog(Context context, int logID, int detailID, Map<String, Object> logDesc) {
        LogManager.getInstance().saveGameLogData(context, makePlatformLogData(logID, detailID, logDesc));
    }

    private Map<String, Object> makePlatformLogData(int logID, int detailID, Map<String, Object> logDesc) {
        Map<String, Object> platformLogData = new HashMap<String, Object>();
        platformLogData.put("I_LogId", logID);
        platformLogData.put("I_LogDetailId", detailID);
        platformLogData.put("I_GameCode", PLATFORM_GAME_CODE);
        platformLogData.put("I_LogDes", logDesc);
        return platformLogData;
    }

    /**
     * Appends a message to the trace log file.
     */
    public void addTraceLog(String msg) {
        Context context = Configuration.getContext();
        if (context == null) {
            context = SessionImpl.getInstance().getApplicationContext();
        }
        if (context == null) {
            Log.w(TAG, "addTraceLog. context is null");
            return;
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        String line = "[" + dateFormat.format(new Date()) + "] " + msg + "\n";

        synchronized (traceLogLock) {
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(getTraceLogFile(context), true);
                outputStream.write(line.getBytes(UTF8));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(outputStream);
            }
        }
    }

    /**
     * @return the whole trace log ("" when there is none)
     */
    public String readTraceLog(Context context) {
        synchronized (traceLogLock) {
            File file = getTraceLogFile(context);
            if (!file.exists()) {
                return "";
            }

            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                return new String(outputStream.toByteArray(), UTF8);
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                close(inputStream);
            }
        }
    }

    /**
     * Replaces the trace log with traceLog; null removes it.
     */
    public void writeTraceLog(Context context, String traceLog) {
        synchronized (traceLogLock) {
            File file = getTraceLogFile(context);
            if (traceLog == null) {
                if (file.exists() && !file.delete()) {
                    Log.w(TAG, "fail to delete trace log");
                }
                return;
            }

            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file, false);
                outputStream.write(traceLog.getBytes(UTF8));
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(outputStream);
            }
        }
    }

    private File getTraceLogFile(Context context) {
        return new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);
    }

    private void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }
}
