package com.torrotro.deployit.engine.spi.event;

import java.util.List;

/**
 * The permissions of roles on a configuration item (or globally) were written; each entry reads "role => [permissions]".
 */
public class RolePermissionsChangedEvent {

    private final String id;
    private final List<String> permissions;

    public RolePermissionsChangedEvent(String id, List<String> permissions) {
        this.id = id;
        this.permissions = permissions;
    }

    public String getId() {
        return id;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
