package com.torrotro.deployit.core.rest.secured;

import com.torrotro.deployit.security.PermissionDeniedException;
import com.torrotro.deployit.security.permission.Permission;

import java.util.Arrays;

/**
 * Resources whose calls need global permissions of the logged-in user.
 */
public abstract class AbstractSecuredResource {

    protected void checkPermission(Permission permission) {
        if (!permission.getPermissionHandler().hasPermission("")) {
            throw PermissionDeniedException.forPermission(permission, (String) null);
        }
    }

    /**
     * Passes when the user holds any one of the permissions.
     */
    protected void checkPermissions(Permission... permissions) {
        if (Arrays.stream(permissions).noneMatch(p -> p.getPermissionHandler().hasPermission(""))) {
            throw PermissionDeniedException.forPermissions(Arrays.asList(permissions), null);
        }
    }
}
