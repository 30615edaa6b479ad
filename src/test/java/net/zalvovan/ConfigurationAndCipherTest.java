package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import net.zalvovan.util.crypto.CryptoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import platform.UnityHost;

/** nm_configuration_* settings as the session uses them, nm_cipher_* with the keys sign-in delivered, nm_util_*. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationAndCipherTest {
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void settingsComeBackAndReachTheSession() throws Exception {
        // Every language value from 0 to 15 must read back unchanged.
        for (int language = 0; language <= 15; language++) {
            NMUnityPlayerActivity.nm_configuration_setLanguage(language);
            assertEquals(language, NMUnityPlayerActivity.nm_configuration_getLanguage());
        }

        NMUnityPlayerActivity.nm_configuration_setGameCode("soulkingtest");
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_signIn 2");
        // The game code set before createSession must reach the game log. The check uses the last
        // log the server received.
        host.call("nm_log_sendGameLog 1 1 pc-1 '{}'");
        assertEquals("soulkingtest", host.server().getLogs().get(host.server().getLogs().size() - 1)
                .getJSONArray("I_LogDes").getJSONObject(0).getString("I_GameCode"));

        // The device key is the platform's ANDROID_ID.
        assertEquals(Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID),
                NMUnityPlayerActivity.nm_util_getNMDeviceKey());
        // The offset has a sign, hours and minutes, e.g. +09:00 or -05:00.
        assertTrue(NMUnityPlayerActivity.nm_util_getTimeZone().matches("[+-]\\d\\d:\\d\\d"));
    }

    @Test
    public void bothCiphersUseTheSignInKeysAndRoundTrip() throws Exception {
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_signIn 2");
        String text = "level 10, 세계";

        // The cipher data is $-separated. Field 2 is the hex key, and for type 1 field 4 is the
        // hex IV.
        String[] aes = NMUnityPlayerActivity.nm_session_getCipherData(1).split("\\$");
        // A separate AES/CBC/PKCS5Padding encryption with the same key and IV must give the same
        // hex text. This proves the output is standard and not only able to round-trip with
        // itself.
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoUtil.hex2Bytes(aes[2]), "AES"),
                new IvParameterSpec(CryptoUtil.hex2Bytes(aes[4])));
        String encrypted = NMUnityPlayerActivity.nm_cipher_encrypt(text, 1);
        assertEquals(CryptoUtil.bytes2Hex(cipher.doFinal(text.getBytes("UTF-8"))), encrypted);
        assertEquals(text, NMUnityPlayerActivity.nm_cipher_decrypt(encrypted, 1));

        // Type 0 is RC4, so only the key field is read and there is no IV.
        String[] rc4 = NMUnityPlayerActivity.nm_session_getCipherData(0).split("\\$");
        cipher = javax.crypto.Cipher.getInstance("RC4");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoUtil.hex2Bytes(rc4[2]), "RC4"));
        encrypted = NMUnityPlayerActivity.nm_cipher_encrypt(text, 0);
        assertEquals(CryptoUtil.bytes2Hex(cipher.doFinal(text.getBytes("UTF-8"))), encrypted);
        assertEquals(text, NMUnityPlayerActivity.nm_cipher_decrypt(encrypted, 0));

        // a reset session holds no keys: no cipher text, and the call goes on
        host.call("nm_session_resetSession");
        // After the reset, encrypt returns null instead of throwing.
        assertNull(NMUnityPlayerActivity.nm_cipher_encrypt(text, 1));
    }
}
