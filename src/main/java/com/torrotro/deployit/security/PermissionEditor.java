/*
 * Grants of permissions to roles are stored as role_permissions rows of role id, scope and
 * permission name. editPermissions matches each given role against the roles RoleService has
 * stored, then rewrites that role's rows in the single scope of the id. The readPermissions
 * overloads take their roles from RoleService and use RolePermissionChecker.scopes to pick the
 * scopes to read, optionally with ancestors.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.engine.api.dto.Ordering;
import com.torrotro.deployit.engine.api.dto.Paging;
import com.torrotro.deployit.security.permission.Permission;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Reads and replaces the permissions granted to roles on a configuration item or globally.
 */
@Component
public class PermissionEditor {

    private final JdbcTemplate jdbcTemplate;
    private final RoleService roleService;

    public PermissionEditor(JdbcTemplate jdbcTemplate, RoleService roleService) {
        this.jdbcTemplate = jdbcTemplate;
        this.roleService = roleService;
    }

    public Map<Role, Set<Permission>> readPermissions(String id, Boolean includeInherited) {
        // Every role RoleService returns for the id appears in the result, with an empty set when
        // it has no grant.
        return readPermissions(roleService.getRoles(id), id, includeInherited);
    }

    public Map<Role, Set<Permission>> readPermissions(String id, String rolePattern, Paging paging, Ordering order, Boolean includeInherited) {
        // As above, but RoleService filters, pages and orders the roles, and the result keeps that
        // order.
        return readPermissions(roleService.getRoles(id, rolePattern, paging, order), id, includeInherited);
    }

    /**
     * Replaces the grants on the id of each given role, found by id, else by name.
     */
    public void editPermissions(String id, Map<Role, Set<Permission>> permissions) {
        // Writes go to the id's own scope only, without ancestors; a null, empty or global id maps
        // to the global scope ''.
        String scope = RolePermissionChecker.scopes(id, false).get(0);
        // Loaded once before the loop, so every entry is matched against the same stored list.
        List<Role> stored = roleService.getRoles();
        for (Map.Entry<Role, Set<Permission>> entry : permissions.entrySet()) {
            Role role = RoleService.match(stored, entry.getKey());
            // When this throws, the entries handled before the unknown role have already been
            // rewritten.
            if (role == null) {
                throw new IllegalArgumentException(String.format("Unknown role [%s]", entry.getKey().getName()));
            }
            // Delete-then-insert makes the given set the whole grant in this scope: an empty set
            // removes every grant the role has here, and grants in other scopes stay untouched.
            jdbcTemplate.update("DELETE FROM role_permissions WHERE role_id = ? AND ci_id = ?", role.getId(), scope);
            for (Permission permission : entry.getValue()) {
                jdbcTemplate.update("INSERT INTO role_permissions (role_id, ci_id, permission) VALUES (?, ?, ?)",
                        role.getId(), scope, permission.getPermissionName());
            }
        }
    }

    /**
     * Each role, in the given order, with the permissions granted to it on the id (and its
     * ancestors when inherited ones are included). Stored names no longer defined are skipped.
     */
    private Map<Role, Set<Permission>> readPermissions(List<Role> roles, String id, Boolean includeInherited) {
        Map<String, Set<Permission>> granted = new HashMap<>();
        // One query covers all scopes; with inherited grants included, the id a/b/c reads rows for
        // a, a/b and a/b/c, so a grant on any ancestor shows up.
        new NamedParameterJdbcTemplate(jdbcTemplate).query("SELECT role_id, permission FROM role_permissions WHERE ci_id IN (:scopes)",
                Collections.singletonMap("scopes", RolePermissionChecker.scopes(id, Boolean.TRUE.equals(includeInherited))),
                (RowCallbackHandler) rs -> {
                    Permission permission = Permission.find(rs.getString(2));
                    if (permission != null) {
                        // Grants from every scope read merge into one set per role id.
                        granted.computeIfAbsent(rs.getString(1), roleId -> new HashSet<>()).add(permission);
                    }
                });
        // LinkedHashMap keeps the order of the roles list, which is the order RoleService
        // returned.
        Map<Role, Set<Permission>> result = new LinkedHashMap<>();
        for (Role role : roles) {
            // Looked up by role id, so the role's name plays no part; a role without rows gets its
            // own new empty set, not a shared one.
            result.put(role, granted.getOrDefault(role.getId(), new HashSet<>()));
        }
        return result;
    }
}
