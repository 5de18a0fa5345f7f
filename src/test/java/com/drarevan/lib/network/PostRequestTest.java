/*
 * Sends PostRequests to the stub server with a listener that stores a response body in answer[0]
 * and an error message in answer[1], then waits on the matching slot after each request.
 */
package com.drarevan.lib.network;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostRequestTest {
    /**
     * Both slots start null and each is set only by its own callback, which is what the waitFor
     * calls poll.
     */
    private final String[] answer = new String[2];
    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onResponseReceived(String response) {
            answer[0] = response;
        }

        @Override
        public void onErrorReceived(String errorMsg) {
            answer[1] = errorMsg;
        }
    };

    @Test
    public void aBareScriptNameIsPostedToTheAppServerAndOnly2xxIsAResponse() throws Exception {
        // The space, ampersand and equals sign must survive form encoding, or the server looks up
        // a different name and does not answer "taken".
        server().addUser("post fay&=1", "", "");
        List<NameValuePair> form = Collections.<NameValuePair>singletonList(new BasicNameValuePair("username", "post fay&=1"));

        // Only a script name is given; the request builds the full address on the app's server
        // itself.
        new PostRequest("check-username", form, listener).execute();
        waitFor(() -> answer[0] != null);
        assertEquals("taken", new JSONObject(answer[0]).getString("message"));

        // An unknown script answers 404, which arrives through onErrorReceived as "HTTP 404" and
        // not as a response body.
        new PostRequest("no-such-script", form, listener).execute();
        waitFor(() -> answer[1] != null);
        assertEquals("HTTP 404", answer[1]);
    }
}
