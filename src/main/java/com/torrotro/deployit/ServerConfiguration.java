package com.torrotro.deployit;

/**
 * The server's settings that its API reports.
 */
public class ServerConfiguration {

    private final String serverUrl;

    public ServerConfiguration(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
