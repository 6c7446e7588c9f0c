/*
 * Starts the server in-process in a temporary folder and checks authentication, authorization and
 * shutdown over HTTP. Both users get 200 on the state call with their own passwords and 401 with a
 * wrong one. The deployer gets 403 on gc. An admin shutdown answers 200 with this process's id,
 * and the test then waits for the context to close.
 */
package com.torrotro.deployit;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class DeployServerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void servesUsersByRoleAndShutsDown() throws Exception {
        TestServer s = new TestServer(tmp.newFolder(), false).start();
        try {
            for (String user : new String[] {"admin", "deployer"}) {
                assertEquals(200, s.call("GET", "server/state", user, null).statusCode());
                // Built by hand because call always sends the user name as the password.
                HttpRequest bad = HttpRequest.newBuilder(URI.create("http://localhost:" + s.port + "/deployit/server/state"))
                        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":wrong").getBytes())).build();
                assertEquals(401, HttpClient.newHttpClient().send(bad, HttpResponse.BodyHandlers.discarding()).statusCode());
            }
            // The deployer authenticates but lacks the right for gc, so the answer is 403, not
            // 401.
            assertEquals(403, s.call("POST", "server/gc", "deployer", null).statusCode());
            HttpResponse<String> r = s.call("POST", "server/shutdown", "admin", null);
            assertEquals(200, r.statusCode());
            // The body is passed as the assertion message so that a failure shows what came back.
            assertTrue(r.body(), r.body().contains(String.valueOf(ProcessHandle.current().pid())));
            // Polls for up to 100 times 100 ms, about ten seconds, since the context can still be
            // active when the response arrives.
            for (int i = 0; i < 100 && s.context.isActive(); i++) {
                Thread.sleep(100);
            }
            assertFalse(s.context.isActive());
        } finally {
            // Stops the server even when an assertion fails.
            s.stop();
        }
    }
}
