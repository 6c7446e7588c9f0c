/*
 * Carries the server's version, URL and per-plugin name and version, written by XStream under the
 * element server-info.
 */
package com.torrotro.deployit.engine.api.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("server-info")
public class ServerInfo {

    private String version;
    private String serverUrl;
    /**
     * Starts empty rather than null; with no setter, callers fill it through the getter, which
     * hands out this list itself.
     */
    private List<ServerPluginInfo> pluginsInfo = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public List<ServerPluginInfo> getPluginsInfo() {
        return pluginsInfo;
    }
}
