/*
 * Converts the security model's roles and permissions into the engine API DTOs that the REST layer
 * returns, keeping only each role's id and name in the DTO role.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.core.api.dto.RolePermissions;
import com.torrotro.deployit.engine.api.security.RolePrincipals;
import com.torrotro.deployit.security.Role;
import com.torrotro.deployit.security.permission.Permission;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Turns roles and permissions into the DTOs that the REST API writes.
 */
public class DtoWriter {

    public List<com.torrotro.deployit.engine.api.security.Role> writeRoles(List<Role> roles) {
        return roles.stream().map(DtoWriter::writeRole).collect(Collectors.toList());
    }

    /**
     * Produces one DTO per map entry, in the map's iteration order; the permission names inside
     * each DTO are sorted, so write and read give [read, write].
     */
    public List<RolePermissions> writeRolePermissions(Map<Role, Set<Permission>> rolePermissions) {
        return rolePermissions.entrySet().stream()
                .map(e -> new RolePermissions(writeRole(e.getKey()),
                        e.getValue().stream().map(Permission::getPermissionName).sorted().collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    public List<RolePrincipals> writeRoleAssignments(List<Role> roles) {
        // Principals are passed on as returned by getPrincipals; only the role is converted.
        return roles.stream().map(r -> new RolePrincipals(writeRole(r), r.getPrincipals())).collect(Collectors.toList());
    }

    /**
     * Each permission becomes its name, its level name and its root node name; a permission
     * without a root gets a null root.
     */
    public static List<com.torrotro.deployit.engine.api.security.Permission> writeReferenceDataPermissions(Collection<Permission> permissions) {
        return permissions.stream()
                .map(p -> new com.torrotro.deployit.engine.api.security.Permission(p.getPermissionName(), p.getLevel().name(),
                        p.getRoot() == null ? null : p.getRoot().getRootNodeName()))
                .collect(Collectors.toList());
    }

    private static com.torrotro.deployit.engine.api.security.Role writeRole(Role role) {
        return new com.torrotro.deployit.engine.api.security.Role(role.getId(), role.getName());
    }
}
