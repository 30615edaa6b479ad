package com.zalvovan.soulkingglobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import net.zalvovan.impl.SessionImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void createSessionThenSignInGivesThePlayer() throws Exception {
        assertEquals(Boolean.TRUE, host.call("nm_session_createSession NMUnityManager"));
        host.call("nm_session_signIn 2");
        assertEquals("2$15$ZALVOVAN_DOMAIN$0$7$Success$0$", UnityHost.lastMessage("nm_session_signIn_callback"));
        assertNotNull(host.call("nm_session_getGameToken"));
        assertEquals("US", host.call("nm_session_getJoinedCountryCode"));
    }

    @Test
    public void aBadGatewayForTheConstantsIsTriedOnceMore() throws Exception {
        host.server().failNext("/v2/commonCs/getKey", 502);
        assertEquals(Boolean.TRUE, host.call("nm_session_createSession NMUnityManager"));
        long deadline = System.currentTimeMillis() + 30000; // a cold first start can take its time
        while (SessionImpl.getInstance().getStatus() == SessionImpl.SessionStatus.INITIALIZING && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(SessionImpl.SessionStatus.INITIALIZED, SessionImpl.getInstance().getStatus());
    }

    @Test
    public void signInWithTheServerDownAnswersAnError() throws Exception {
        assertEquals(Boolean.TRUE, host.call("nm_session_createSession NMUnityManager"));
        host.close();
        host.call("nm_session_signIn 3");
        String message = UnityHost.lastMessage("nm_session_signIn_callback");
        assertTrue(message, message.startsWith("3$") && !message.startsWith("3$15$ZALVOVAN_DOMAIN$0$"));
    }
}
