// Stand-in for nmss.app.NmssSa, the game's security module (not available here).
// It keeps the state the game sets and computes the certificate value from the token it gets (SHA-256);
// it does no real tamper detection.
package nmss.app;

import android.app.Activity;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NmssSa {
    private static final String TAG = "NmssSa";

    private static NmssSa instance;

    private String userID;
    private boolean isPaused;

    private NmssSa() {
    }

    public static synchronized NmssSa getInstObj() {
        if (instance == null) {
            instance = new NmssSa();
        }
        return instance;
    }

    /**
     * @param activity the game's activity
     * @param callback not used by the stand-in (the game passes null)
     */
    public void init(Activity activity, Object callback) {
        Log.i(TAG, "init : " + activity);
    }

    public void onPause() {
        isPaused = true;
        Log.v(TAG, "onPause");
    }

    public void onResume() {
        isPaused = false;
        Log.v(TAG, "onResume");
    }

    /**
     * Starts watching for the signed-in user.
     */
    public void run(String userID) {
        this.userID = userID;
        Log.i(TAG, "run : " + userID);
    }

    /**
     * @return hex SHA-256 of the token
     */
    public String getCertValue(String token) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(token.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getCertValue : " + e);
            return "";
        }
    }

    /**
     * Checks the app's integrity; the stand-in finds nothing and only logs the request.
     */
    public void detectApkIntgError(boolean checkSignature, boolean checkFiles) {
        Log.i(TAG, "detectApkIntgError signature:" + checkSignature + " files:" + checkFiles
                + " user:" + userID + " paused:" + isPaused + " -> no error");
    }
}
