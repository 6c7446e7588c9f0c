/*
 * Converts incoming security DTOs into the domain Role objects and role-to-permission maps that
 * the role service and permission editor store. It also offers three converter functions between
 * configuration items, their data records and id/type pairs. readRolePermissions relies on a
 * caller-supplied list of existing roles to complete roles that arrive with only an id or only a
 * name.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.core.api.dto.RolePermissions;
import com.torrotro.deployit.engine.api.dto.ConfigurationItemId;
import com.torrotro.deployit.engine.api.security.RolePrincipals;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.deployit.repository.ConfigurationItemData;
import com.torrotro.deployit.security.Role;
import com.torrotro.deployit.security.permission.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class DtoReader {

    /**
     * Each converter copies only the id and type, so no other property of the source is carried
     * over.
     */
    public static final Function<ConfigurationItem, ConfigurationItemId> ciToCiId = ci -> new ConfigurationItemId(ci.getId(), ci.getType());

    public static final Function<ConfigurationItemData, ConfigurationItemId> ciDataToCiId = (cid) -> new ConfigurationItemId(cid.getId(), cid.getType());

    public static final Function<ConfigurationItemId, ConfigurationItemData> ciIdToCiData = (input) -> new ConfigurationItemData(input.getId(), input.getType());

    /**
     * Builds one new Role per entry, keeping the input order and any duplicates, and adds the
     * entry's principals to the role's own principal collection.
     */
    public List<Role> readRoleAssignments(List<RolePrincipals> assignments) {
        List<Role> roles = new ArrayList<>();
        for (RolePrincipals roleAssignment : assignments) {
            Role role = asRole(roleAssignment.getRole());
            role.getPrincipals().addAll(roleAssignment.getPrincipals());
            roles.add(role);
        }
        return roles;
    }

    private static Role asRole(com.torrotro.deployit.engine.api.security.Role roleDto) {
        return new Role(roleDto.getId(), roleDto.getName());
    }

    /**
     * A role missing its id or its name is replaced by the matching existing role. Permission
     * names that Permission.find does not resolve are dropped rather than reported. Because
     * results go into a HashMap, a later entry for an equal role overwrites the earlier one.
     */
    public Map<Role, Set<Permission>> readRolePermissions(List<RolePermissions> permissions, List<Role> roles) {
        Map<Role, Set<Permission>> map = new HashMap<>();
        for (RolePermissions rolePermission : permissions) {
            Role role = asRole(rolePermission.getRole());
            if (role.getId() == null || role.getName() == null) {
                role = findRole(role, roles);
            }
            Set<com.torrotro.deployit.security.permission.Permission> grantedPermissions = rolePermission.getPermissions()
                    .stream()
                    .map(com.torrotro.deployit.security.permission.Permission::find)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toSet());
            map.put(role, grantedPermissions);
        }
        return map;
    }

    /**
     * Returns the first existing role whose name or id matches. When none matches, the error
     * quotes the id if the lookup had no name, and the name otherwise.
     */
    private static Role findRole(Role role, List<Role> roles) {
        for (Role r : roles) {
            if (r.getName().equals(role.getName()) || r.getId().equals(role.getId())) {
                return r;
            }
        }
        if(role.getName() == null) {
            throw new IllegalArgumentException(String.format("Couldn't find role with id [%s]", role.getId()));
        }
        throw new IllegalArgumentException(String.format("Couldn't find role with name [%s]", role.getName()));
    }

}
