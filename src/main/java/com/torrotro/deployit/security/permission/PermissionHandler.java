package com.torrotro.deployit.security.permission;

import com.torrotro.deployit.security.PermissionEnforcer;

/**
 * Answers whether the logged-in user holds a permission on an item. Handlers are created while
 * permissions are defined, so the enforcer is set once at start rather than injected.
 */
public class PermissionHandler {

    public enum Level { GLOBAL, CI, BOTH }

    private static PermissionEnforcer permissionEnforcer;

    private Permission permission;

    public PermissionHandler() {
    }

    public PermissionHandler(Permission permission) {
        this.permission = permission;
    }

    public static void setPermissionEnforcer(PermissionEnforcer enforcer) {
        permissionEnforcer = enforcer;
    }

    protected static PermissionEnforcer getPermissionEnforcer() {
        return permissionEnforcer;
    }

    public boolean hasPermission(String id) {
        return permissionEnforcer.hasLoggedInUserPermission(permission, id);
    }
}
