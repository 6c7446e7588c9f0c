/*
 * Immutable name and version of one plugin, listed in the server-info plugin list and written by
 * XStream as plugin-info.
 */
package com.torrotro.deployit.engine.api.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("plugin-info")
public class ServerPluginInfo {

    private final String name;
    private final String version;

    public ServerPluginInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
