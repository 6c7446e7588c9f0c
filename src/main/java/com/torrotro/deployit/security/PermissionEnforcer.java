/*
 * Decides what an authentication may do. It first turns the authentication into principal names
 * and into roles from the role service, then short-circuits for administrators and otherwise
 * delegates to the permission checker. An authentication counts as admin when its principals
 * include ROLE_ADMIN or the checker grants the global admin permission for its roles. The same
 * pattern serves three forms: a yes/no answer for one item, a per-item map for several items, and
 * search parameters narrowed to the user's role ids and permission names. The logged-in variants
 * fetch the authentication from Permissions before taking this path.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.repository.SearchParameters;
import com.torrotro.deployit.security.permission.Permission;
import com.torrotro.deployit.security.permission.PlatformPermissions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * Class use to enforce security policy (get roles from a {@link RoleService}
 * and use a {@link PermissionChecker} to check permission for each CI.
 *
 * Also allows to apply security in needed search queries.
 *
 * A user is admin when it has the ROLE_ADMIN principal or the admin permission;
 * admins are granted every permission.
 */
@Component
public class PermissionEnforcer {

    public static final String ROLE_ADMIN = "ROLE_ADMIN";

    private PermissionChecker checker;
    private final RoleService roleService;

    @Autowired
    public PermissionEnforcer(PermissionChecker checker, RoleService roleService) {
        this.checker = checker;
        this.roleService = roleService;
    }

    /**
     * Use spring security mechanism to find users permission.
     * Only check if user has one of the given permission at a global level.
     * @return a boolean indicating whether the user has the permission or not.
     */
    public boolean hasPermission(Authentication auth, Permission... permissions){
        // The empty string is the global item id, so only permissions applicable at global level
        // can match.
        return hasPermission(auth, Arrays.asList(permissions), "");
    }


    public boolean hasLoggedInUserPermission(Permission... permissions) {
        Authentication authentication = Permissions.getAuthentication();
        return hasPermission(authentication, Arrays.asList(permissions), "");
    }

    public boolean hasLoggedInUserPermission(Permission permission, String onConfigurationItem) {
        return hasLoggedInUserPermission(Collections.singletonList(permission), onConfigurationItem);
    }

    public boolean hasLoggedInUserPermission(List<Permission> permissions, String onConfigurationItem) {
        return hasPermission(Permissions.getAuthentication(), permissions, onConfigurationItem);
    }

    public Map<String, Boolean> hasLoggedInUserPermission(Permission permission, List<String> onConfigurationItems) {
        return hasLoggedInUserPermission(Collections.singletonList(permission), onConfigurationItems);
    }

    public Map<String, Boolean> hasLoggedInUserPermission(List<Permission> permissions, List<String> onConfigurationItems) {
        return hasPermission(Permissions.getAuthentication(), permissions, onConfigurationItems);
    }

    public void applyLoggedInUserPermission(SearchParameters parameters, Permission permission) {
        applyLoggedInUserPermission(parameters, Collections.singletonList(permission));
    }

    public void applyLoggedInUserPermission(SearchParameters parameters, List<Permission> permissions) {
        applyPermission(parameters, Permissions.getAuthentication(), permissions);
    }

    // ----------------------------------
    // First part is helper method to get rid of role technical details
    // how managed permission/role
    // ----------------------------------
    public boolean hasPermission(Authentication auth, List<Permission> permissions, String onConfigurationItem) {
        // Admin is tested before the checker, so an admin gets true even for permissions the
        // checker would refuse or that do not apply to the item.
        Collection<String> allPrincipals = Permissions.authenticationToPrincipals(auth);
        List<Role> allRoles = getUserRoles(auth);
        return isAdmin(allPrincipals, allRoles) || hasPermission(allRoles, permissions, onConfigurationItem);
    }


    public Map<String, Boolean> hasPermission(Authentication auth, List<Permission> permissions, List<String> onConfigurationItems) {
        Collection<String> allPrincipals = Permissions.authenticationToPrincipals(auth);
        List<Role> allRoles = getUserRoles(auth);
        if (isAdmin(allPrincipals, allRoles)) {
            // Every item maps to true without consulting the checker; duplicate ids in the list
            // make Collectors.toMap throw IllegalStateException.
            return onConfigurationItems.stream().collect(Collectors.toMap(ci -> ci, ci -> true));
        }
        return hasPermission(allRoles, permissions, onConfigurationItems);
    }

    public void applyPermission(SearchParameters parameters, Authentication auth, List<Permission> permissions) {
        Collection<String> allPrincipals = Permissions.authenticationToPrincipals(auth);
        List<Role> allRoles = getUserRoles(auth);
        // Admins get no security parameters, so their search stays unfiltered; for everyone else
        // the search is narrowed by their roles and the requested permissions.
        if (!isAdmin(allPrincipals, allRoles)) {
            applyPermission(parameters, allRoles, permissions);
        }
    }

    public List<Role> getUserRoles(Authentication auth) {
        return roleService.getRolesFor(auth);
    }

    /**
     * Skips the admin shortcut, so callers that already hold roles get only the checker's answer.
     */
    public boolean hasPermission(List<Role> roles, List<Permission> permissions, String onConfigurationItem) {
        return checker.checkPermission(permissions, onConfigurationItem, roles);
    }

    public Map<String, Boolean> hasPermission(List<Role> roles, List<Permission> permissions, List<String> onConfigurationItems) {
        return checker.checkPermission(permissions, onConfigurationItems, roles);
    }

    /**
     * Passes role ids and permission names rather than the objects, both in input order. For
     * example, roles r1 and r2 with READ give [r1, r2] and [read].
     */
    public void applyPermission(SearchParameters parameters, List<Role> roles, List<Permission> permissions) {
        parameters.setSecurityParameters(roles.stream().map(Role::getId).collect(Collectors.toList()),
                permissions.stream().map(Permission::getPermissionName).collect(Collectors.toList()));
    }


    // ------------
    // Last part is Utility methods
    // ------------

    boolean isAdmin(Collection<String> allPrincipals, List<Role> allRoles, Authentication auth) {
        // ROLE_ADMIN is tested first, so the checker is called only when that principal is absent.
        // The admin permission is then asked for on the empty, global item id.
        boolean isAdmin = allPrincipals.contains(ROLE_ADMIN) || checker.checkPermission(Collections.singletonList(PlatformPermissions.ADMIN), "", allRoles, auth);
        logger.trace("Admin privileges [{}] granted to {}", isAdmin ? "are" : "are not", allPrincipals);
        return isAdmin;
    }

    /**
     * Takes the authentication from Permissions rather than from an argument, so the checker is
     * given the logged-in user's authentication.
     */
    public boolean isAdmin(Collection<String> allPrincipals, List<Role> allRoles) {
        return isAdmin(allPrincipals, allRoles, Permissions.getAuthentication());
    }

    private static final Logger logger = LoggerFactory.getLogger(PermissionEnforcer.class);

    public boolean isCurrentUserAdmin() {
        return isAdmin(Permissions.getAuthentication());
    }

    /**
     * Resolves principals and roles itself, so callers need no precomputed roles.
     */
    public boolean isAdmin(Authentication auth) {
        Collection<String> principals = Permissions.authenticationToPrincipals(auth);
        List<Role> allRoles = roleService.getRolesFor(auth);
        return isAdmin(principals, allRoles,auth);
    }
}
