/*
 * Robolectric tests of the failure path of ApiClient, run against a TestServer started once for
 * the class. Each callback copies its action, object and error into reply, and the test polls
 * until the action arrives. A call refused for lack of credentials and a reply that can't be read
 * as the asked type must both give a null object and a non-null error.
 */
package api;

import com.evvodor.chess.TestServer;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.data.UserInformation;
import com.evvodor.chess.common.model.ProfileRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helpers.ApiConstants.ApiAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void refusedOrUnreadableRepliesComeBackAsApiError() throws Exception {
        // reply is an array so that the lambdas can write into it. reply[0] is reset before the
        // second call, so waitFor waits for the new callback.
        Object[] reply = new Object[3];
        // Logged out: no credentials, and the server refuses.
        ApiClient.getLastPlayed(RuntimeEnvironment.getApplication(), UserInformation[].class,
                (action, object, error) -> { reply[0] = action; reply[1] = object; reply[2] = error; });
        TestServer.waitFor(() -> reply[0] != null);
        assertEquals(ApiAction.LASTPLAYED, reply[0]);
        assertNull(reply[1]);
        assertNotNull(reply[2]);

        // A profile reply is not a number.
        User user = TestServer.signUpGuest(RuntimeEnvironment.getApplication());
        ProfileRequest request = new ProfileRequest();
        request.setUsername(user.getUsername());
        request.setPassword(user.getPassword());
        reply[0] = null;
        // Asking for Integer makes a valid profile reply unreadable, which must come back as an
        // error.
        ApiClient.getProfile(RuntimeEnvironment.getApplication(), request, Integer.class,
                (action, object, error) -> { reply[0] = action; reply[1] = object; reply[2] = error; });
        TestServer.waitFor(() -> reply[0] != null);
        assertNull(reply[1]);
        assertNotNull(reply[2]);
    }
}
