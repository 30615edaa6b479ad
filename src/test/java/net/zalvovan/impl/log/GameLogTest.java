package net.zalvovan.impl.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** Game logs: one reaching the log URL at once, one sent while the servers are down kept and sent by the log timer. */
@RunWith(RobolectricTestRunner.class)
public class GameLogTest {
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_signIn 2");
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * Scans every body the server has received; null means the log has not arrived yet, which the
     * polling loop below relies on.
     */
    private JSONObject gameLog(int logId) {
        for (JSONObject body : host.server().getLogs()) {
            JSONObject entry = body.optJSONArray("I_LogDes").optJSONObject(0);
            if (entry.optInt("I_LogId") == logId) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void aLogReachesTheServerAndAnUnansweredOneIsSentAgain() throws Exception {
        // The JSON is quoted so that it stays one argument despite its spaces.
        host.call("nm_log_sendGameLog 101 7 pc-1 '{\"Level\": 10, \"Stage\": \"1-1\"}'");
        JSONObject sent = gameLog(101);
        assertEquals(7, sent.getInt("I_LogDetailId"));
        assertEquals("pc-1", sent.getString("I_PCSeq"));
        assertEquals("1-1", sent.getJSONObject("I_LogDes").getString("Stage"));
        assertEquals(host.call("nm_session_getPlayerID"), sent.getString("I_PID"));

        // With the servers down the log cannot be delivered, so it is kept for the timer.
        host.serverUp(false);
        host.call("nm_log_sendGameLog 102 8 pc-2 '{\"Level\": 11}'");
        host.serverUp(true);
        // 90 seconds covers one whole one-minute timer period, with time to spare.
        long deadline = System.currentTimeMillis() + 90000; // the log timer runs each minute
        while (gameLog(102) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        assertTrue("the kept log came again", gameLog(102) != null);
        assertEquals(11, gameLog(102).getJSONObject("I_LogDes").getInt("Level"));
    }
}
