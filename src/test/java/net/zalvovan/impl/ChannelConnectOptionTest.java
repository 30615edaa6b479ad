package net.zalvovan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.UnityHost;

/** Channel connect options: a channel held by another player, and each choice. */
@RunWith(RobolectricTestRunner.class)
public class ChannelConnectOptionTest {
    private static final String SUCCESS = "$15$ZALVOVAN_DOMAIN$0$7$Success$";
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_setChannelSignIn 1");
        host.call("nm_session_signIn 2");
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void aChannelHeldByAnotherPlayerOffersCancelUpdateAndLoad() throws Exception {
        // The first player takes channel 1. A reset and a new sign-in give a second player, who
        // then asks for the same channel.
        host.call("nm_session_connectToChannel 1 3");
        String first = (String) host.call("nm_session_getPlayerID");
        host.call("nm_session_resetSession");
        host.call("nm_session_signIn 4");
        String second = (String) host.call("nm_session_getPlayerID");

        host.call("nm_session_connectToChannel 1 5");
        String options = UnityHost.lastMessage("nm_session_connectToChannel_callback");
        // Three options follow, numbered 0 to 2, each with a 32-character player ID and america. 0
        // and 1 name the second player, and 2 names the first.
        assertTrue(options, options.startsWith("5$15$ZALVOVAN_DOMAIN$327682$"));
        assertTrue(options, options.endsWith("$3$0$32$" + second + "$1$0$$7$america$1$32$" + second
                + "$1$10$1000000001$7$america$2$32$" + first + "$1$10$1000000001$7$america$"));

        // Option 0 answers success but leaves this player with no channel ID.
        host.call("nm_session_selectChannelConnectOption 0 1 " + second + " null america 6");
        assertEquals("6" + SUCCESS, UnityHost.lastMessage("nm_session_selectChannelConnectOption_callback"));
        assertNull(host.call("nm_session_getChannelID 1"));

        host.call("nm_session_connectToChannel 1 7");
        // Option 2 switches the session to the first player.
        host.call("nm_session_selectChannelConnectOption 2 1 " + first + " 1000000001 america 8");
        assertEquals("8" + SUCCESS, UnityHost.lastMessage("nm_session_selectChannelConnectOption_callback"));
        assertEquals(first, host.call("nm_session_getPlayerID"));
    }

    @Test
    public void updateMovesTheChannelAndCreateGivesItToANewPlayer() throws Exception {
        host.call("nm_session_connectToChannel 1 3");
        host.call("nm_session_resetSession");
        host.call("nm_session_signIn 4");
        String second = (String) host.call("nm_session_getPlayerID");
        host.call("nm_session_connectToChannel 1 5");
        // Option 1 moves the channel to the current player.
        host.call("nm_session_selectChannelConnectOption 1 1 " + second + " 1000000001 america 6");
        assertEquals("6" + SUCCESS, UnityHost.lastMessage("nm_session_selectChannelConnectOption_callback"));
        // the channel now belongs to this player: connecting again needs no choice
        host.call("nm_session_connectToChannel 1 7");
        assertEquals("7" + SUCCESS + "0$", UnityHost.lastMessage("nm_session_connectToChannel_callback"));

        // Option 3, with null player and region, creates a new player who holds the channel. A
        // later player is offered that player as option 2.
        host.call("nm_session_selectChannelConnectOption 3 1 null 1000000001 null 8");
        assertEquals("8" + SUCCESS, UnityHost.lastMessage("nm_session_selectChannelConnectOption_callback"));
        String third = (String) host.call("nm_session_getPlayerID");
        assertNotEquals(second, third);
        host.call("nm_session_resetSession");
        host.call("nm_session_signIn 9");
        host.call("nm_session_connectToChannel 1 10");
        assertTrue(UnityHost.lastMessage("nm_session_connectToChannel_callback").endsWith("$2$32$" + third + "$1$10$1000000001$7$america$"));
    }
}
