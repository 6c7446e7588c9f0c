/*
 * Builds the exception raised when a permission or privilege check fails; the class annotations
 * mark it for an HTTP 403 result with its stack trace suppressed. The static factories create an
 * empty exception and add one formatted message describing the missing permission. When no
 * configuration item is given, they use a shorter wording. The constructors instead take a ready
 * message and an optional cause.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.engine.spi.exception.DeployitException;
import com.torrotro.deployit.engine.spi.exception.HttpResponseCodeResult;
import com.torrotro.deployit.engine.spi.exception.SuppressStackTrace;
import com.torrotro.deployit.security.permission.Permission;

import java.util.List;
import java.util.stream.Collectors;

@HttpResponseCodeResult(statusCode = 403)
@SuppressStackTrace(suppressStackTrace = true)
public class PermissionDeniedException extends DeployitException {

    /**
     * Hands the cause first and the message second to the superclass, the reverse of this
     * constructor's own parameter order.
     */
    public PermissionDeniedException(String msg, Exception cause) {
        super(cause, msg);
    }

    public PermissionDeniedException() {
        super();
    }

    public PermissionDeniedException(String message) {
        super(message);
    }

    public static PermissionDeniedException withMessage(String msg, Exception cause) {
        return new PermissionDeniedException(msg, cause);
    }

    public static PermissionDeniedException withMessage(String msg) {
        return new PermissionDeniedException(msg);
    }

    /**
     * Takes the privilege as a plain string rather than a Permission, and formats the id as given,
     * with no null check.
     */
    public static PermissionDeniedException forNodeAndPrivilege(String id, String privilege) {
        PermissionDeniedException deniedException = new PermissionDeniedException();
        deniedException.add("You do not have %s privilege on %s", privilege, id);
        return deniedException;
    }

    /**
     * The whole list is formatted as one value, so the message shows the list's own text form,
     * such as "[a, b]", not one phrase per item.
     */
    public static PermissionDeniedException forPermission(Permission permission, List<String> onConfigurationItems) {
        PermissionDeniedException deniedException = new PermissionDeniedException();
        deniedException.add("You do not have %s permission on %s", permission, onConfigurationItems);
        return deniedException;
    }

    public static PermissionDeniedException forPermission(Permission permission, String onConfigurationItem) {
        PermissionDeniedException deniedException = new PermissionDeniedException();
        // A null item means a check at global level, so the message leaves out the "on" part.
        if (onConfigurationItem == null) {
            deniedException.add("You do not have %s permission", permission);
        } else {
            deniedException.add("You do not have %s permission on %s", permission, onConfigurationItem);
        }
        return deniedException;
    }

    public static PermissionDeniedException forPermissions(List<Permission> permissions, String onConfigurationItem) {
        PermissionDeniedException deniedException = new PermissionDeniedException();
        // As with the single-permission form, a null item drops the "on" part of the message.
        if (onConfigurationItem == null) {
            deniedException.add("You do not have any of the %s permissions", joinPermissions(permissions));
        } else {
            deniedException.add("You do not have any of the %s permissions on %s", joinPermissions(permissions), onConfigurationItem);
        }
        return deniedException;
    }

    /**
     * Uses each permission's toString, which appends " on " and the root only for non-global
     * permissions that have one. READ and EDIT_REPO give "read, repo#edit", and an empty list
     * gives an empty string.
     */
    private static String joinPermissions(List<Permission> permissions) {
        return permissions.stream().map(Permission::toString).collect(Collectors.joining(", "));

    }
}
