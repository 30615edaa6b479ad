package net.zalvovan.customersupport.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static platform.UnityHost.lastMessage;

import android.widget.TextView;

import net.zalvovan.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.UnityHost;

/** The review put off: asked again every accessCount calls, then never (a class of its own: the SDK keeps the status). */
@RunWith(RobolectricTestRunner.class)
public class ReviewPutOffTest {
    private static final String REVIEW = "nm_uiview_showGameReviewView_callback";
    private UnityHost host;

    @Before
    public void start() throws Exception {
        host = new UnityHost().open();
        host.call("nm_session_createSession NMUnityManager");
        host.call("nm_session_signIn 1");
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void reviewPutOffComesBackEveryAccessCountThenNever() throws Exception {
        // Sign-in happened in start, so the view can show here. Later puts it off and answers 1.
        host.call("nm_uiview_showGameReviewView 30");
        host.click("dialog_later");
        assertEquals("30$1$", lastMessage(REVIEW));
        // the server's accessCount is 3: the next two calls show nothing, the third asks again
        host.call("nm_uiview_showGameReviewView 31");
        host.call("nm_uiview_showGameReviewView 32");
        // Call 31 is not checked, because 32's answer replaces it. Neither may open a dialog.
        assertEquals("32$2$", lastMessage(REVIEW));
        assertNull(host.frontDialog());
        host.call("nm_uiview_showGameReviewView 33");
        assertEquals("33$0$", lastMessage(REVIEW));
        // The view asks again with Never in place of Later, and choosing Never stops it for good.
        int later = Utils.getViewId(RuntimeEnvironment.getApplication(), "dialog_later");
        assertEquals("Never", ((TextView) host.frontDialog().findViewById(later)).getText().toString());
        host.click("dialog_later");

        // After Never, every call answers 2 with no dialog.
        host.call("nm_uiview_showGameReviewView 34");
        assertEquals("34$2$", lastMessage(REVIEW));
        assertNull(host.frontDialog());
    }
}
