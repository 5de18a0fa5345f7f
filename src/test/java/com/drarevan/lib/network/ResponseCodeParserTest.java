/*
 * Checks how ResponseCodeParser classifies server JSON replies: an error_code key marks an error,
 * a success_code key marks a success, and other reply shapes are neither. The overloads taking a
 * flag and a context also show the reply's message as a toast, but only when the flag is true and
 * the kind matches.
 */
package com.drarevan.lib.network;

import static com.drarevan.lib.network.ResponseCodeParser.hasErrorCode;
import static com.drarevan.lib.network.ResponseCodeParser.hasSuccessCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResponseCodeParserTest {
    /**
     * Robolectric's application context, which the parser needs to show its toasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void errorAndSuccessRepliesAreToldApartAndShownOnlyWhenAsked() throws Exception {
        JSONObject error = new JSONObject("{\"error_code\":1,\"error_name\":\"INVALID_LOGIN\",\"error_message\":\"Wrong password.\"}");
        JSONObject success = new JSONObject("{\"success_code\":1,\"success_message\":\"Link sent.\"}");

        // The one-argument overload only classifies, with no context to toast with.
        assertTrue(hasErrorCode(error));
        assertFalse(hasSuccessCode(error, false, context));
        // Nothing was shown: the flag was false and the reply is not a success anyway.
        assertEquals(0, ShadowToast.shownToastCount());
        // With the flag true, the reply's error_message text becomes the toast.
        assertTrue(hasErrorCode(error, true, context));
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());

        // A success reply is no error, so no toast is added here.
        assertFalse(hasErrorCode(success, true, context));
        assertTrue(hasSuccessCode(success, true, context));
        assertEquals("Link sent.", ShadowToast.getTextOfLatestToast());
        // Two toasts in all: the error's message and the success's message.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void dataAndMessageRepliesAreNeither() throws Exception {
        // Reply shapes other scripts send: a plain message, suggested usernames, a new-user flag
        // and a user record, none with either code key.
        for (String reply : new String[] {"{\"message\":\"ok\"}",
                "{\"message\":\"taken\",\"suggested usernames\":[\"ann1\"]}",
                "{\"isNewUser\":true}", "{\"user_id\":3,\"username\":\"ann\"}"}) {
            JSONObject json = new JSONObject(reply);
            assertFalse(reply, hasErrorCode(json, true, context));
            assertFalse(reply, hasSuccessCode(json, true, context));
        }
        // Even with the flag true, a reply that is neither kind shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
