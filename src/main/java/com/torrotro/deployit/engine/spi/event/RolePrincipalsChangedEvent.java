package com.torrotro.deployit.engine.spi.event;

import java.util.List;

/**
 * The principals of roles were written; each entry reads "role => [principals]".
 */
public class RolePrincipalsChangedEvent {

    private final List<String> rolePrincipals;

    public RolePrincipalsChangedEvent(List<String> rolePrincipals) {
        this.rolePrincipals = rolePrincipals;
    }

    public List<String> getRolePrincipals() {
        return rolePrincipals;
    }
}
