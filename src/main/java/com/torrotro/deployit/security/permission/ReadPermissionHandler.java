package com.torrotro.deployit.security.permission;

/**
 * Read access is held through any of the permissions registered as implying read.
 */
public class ReadPermissionHandler extends PermissionHandler {

    @Override
    public boolean hasPermission(String id) {
        return getPermissionEnforcer().hasLoggedInUserPermission(Permission.getReadPermissions(), id);
    }
}
