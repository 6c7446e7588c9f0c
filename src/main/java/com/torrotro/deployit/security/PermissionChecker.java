package com.torrotro.deployit.security;

import com.torrotro.deployit.security.permission.Permission;

import java.util.List;
import java.util.Map;

import org.springframework.security.core.Authentication;

public interface PermissionChecker {

    /**
     * Callers use an empty item id for a global check; Permission.isApplicableTo treats "" and
     * "global" as global.
     */
    boolean checkPermission(List<Permission> permissions, String onConfigurationItem,
                            List<Role> withRoles);

    /**
     * Same check, with the Authentication given explicitly instead of taken from the caller's
     * context.
     */
    boolean checkPermission(List<Permission> permissions, String onConfigurationItem,
                            List<Role> withRoles, Authentication auth);

    /**
     * Check a given permission on several configurations items
     *
     * @return a map from configuration item id to the result of the check.
     */
    Map<String, Boolean> checkPermission(List<Permission> permissions, List<String> onConfigurationItems,
                                         List<Role> withRoles);

    /**
     * Explicit-authentication variant of the per-item check above.
     */
    Map<String, Boolean> checkPermission(List<Permission> permissions, List<String> onConfigurationItems,
                                         List<Role> withRoles, Authentication auth);
}
