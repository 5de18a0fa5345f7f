/*
 * Logs in a stub-server user, opens the map screen, and feeds two location fixes in turn. After
 * each fix it waits until the server's record of that user holds exactly those coordinates. This
 * shows that each later fix is posted, not only the first one.
 */
package com.fennenia.yoddle.managers;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;

import com.fennenia.yoddle.Device;
import com.fennenia.yoddle.activities.main.TheKnowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyLocationManagerTest {
    private final StubServer server = server();

    @Before
    @After
    public void freshApp() throws Exception {
        Device.freshApp();
    }

    @Test
    public void postsEachFixAsTheUsersLocation() {
        final StubServer.User lou = server.addUser("moving_lou", "pw", "moving_lou@example.com");
        Device.logIn("moving_lou", "pw");
        Robolectric.buildActivity(TheKnowActivity.class).setup();

        Device.locate(30.2672, -97.7431);
        // Coordinates are compared with ==, so the posted values must equal these literals
        // exactly.
        waitFor(() -> lou.latitude == 30.2672 && lou.longitude == -97.7431);
        Device.locate(30.5083, -97.6789);
        waitFor(() -> lou.latitude == 30.5083 && lou.longitude == -97.6789);
    }
}
