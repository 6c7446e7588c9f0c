/*
 * Holds the server's current mode as a plain string, written by XStream as server-state.
 */
package com.torrotro.deployit.engine.api.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("server-state")
public class ServerState {

    private String currentMode;

    public String getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(String currentMode) {
        this.currentMode = currentMode;
    }
}
