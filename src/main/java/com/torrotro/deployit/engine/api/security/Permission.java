package com.torrotro.deployit.engine.api.security;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * A permission as reference data: its name, level and, for permissions limited to one root, that root.
 */
@XStreamAlias("permission")
public class Permission {

    @XStreamAsAttribute
    private final String permissionName;

    @XStreamAsAttribute
    private final String level;

    @XStreamAsAttribute
    private final String root;

    public Permission(String permissionName, String level, String root) {
        this.permissionName = permissionName;
        this.level = level;
        this.root = root;
    }

    public String getPermissionName() {
        return permissionName;
    }
}
