package com.torrotro.deployit.engine.spi.command;

import java.util.List;

/**
 * A change of the repository, carrying the name and roles of the user who asked for it.
 */
public abstract class RepositoryBaseCommand {

    private String username;
    private List<String> roles;

    public void setSecurityContext(String username, List<String> roles) {
        this.username = username;
        this.roles = roles;
    }

    public String getUsername() {
        return username;
    }

    public List<String> getRoles() {
        return roles;
    }
}
