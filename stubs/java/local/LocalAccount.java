// Shared reader for the sign-in stand-ins (Facebook, Kakao, Google Play services, Naver, CO, Tencent MSDK):
// the local account every stand-in signs in as. Its data (id, name, email, gender, profileImage, friends)
// come from the JSON file named by system property "signin.account"
// (default stubs/host/signin-account.json, relative to the working directory); a run can replace it.
// A friend with a "playerId" plays the game: the platform stand-in (platform.PlatformServer) knows that player.
// A test may set system property "signin.cancel" to "true" so that the user cancels sign-in and SDK dialogs.
package local;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalAccount {
    public static final String PROPERTY = "signin.account";
    public static final String DEFAULT_PATH = "stubs/host/signin-account.json";
    public static final String CANCEL_PROPERTY = "signin.cancel";

    /** True when a test has asked that the user cancel sign-in and SDK dialogs. */
    public static boolean cancelled() {
        return Boolean.getBoolean(CANCEL_PROPERTY);
    }

    /** Reads the account file anew on each call. */
    public static JSONObject get() {
        String path = System.getProperty(PROPERTY, DEFAULT_PATH);
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException("cannot read sign-in account file " + path, e);
        } catch (JSONException e) {
            throw new RuntimeException("bad sign-in account file " + path, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
