// Stand-in for the sign-in server's HTTP authenticator: it only holds the client.
package com.atlassian.crowd.integration.http;

import com.atlassian.crowd.service.client.CrowdClient;

public class CrowdHttpAuthenticator {

    private final CrowdClient client;

    public CrowdHttpAuthenticator(CrowdClient client) {
        this.client = client;
    }
}
