/*
 * Answers whether any of the given roles holds any of the given permissions on an item, using one
 * COUNT query over role_permissions per item. The permissions are first narrowed to those
 * applicable to the item. scopes supplies the item's own scope plus its ancestors, or the global
 * scope. The overloads that take an Authentication ignore it, and the list forms check each item
 * in turn.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.security.permission.Permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * Checks the grants stored in role_permissions: a role holds a permission on an item when it is
 * granted on the item or one of its ancestors, or in the global scope ('') for a global check.
 */
@Component
public class RolePermissionChecker implements PermissionChecker {

    /**
     * Grants stored under this empty ci_id count globally; scopes maps null, empty and global ids
     * to it.
     */
    private static final String GLOBAL_SCOPE = "";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public RolePermissionChecker(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
    }

    @Override
    public boolean checkPermission(List<Permission> permissions, String onConfigurationItem, List<Role> withRoles) {
        // Only the names of permissions that report being applicable to this item take part in the
        // query.
        List<String> names = permissions.stream()
                .filter(permission -> permission.isApplicableTo(onConfigurationItem))
                .map(Permission::getPermissionName)
                .collect(Collectors.toList());
        // With no names or no roles nothing can match, so this answers false without building an
        // empty IN list.
        if (names.isEmpty() || withRoles.isEmpty()) {
            return false;
        }
        Map<String, Object> params = new HashMap<>();
        // Roles match by id only; their names play no part in the query.
        params.put("roles", withRoles.stream().map(Role::getId).collect(Collectors.toList()));
        // Ancestors are always included here, so a grant on a also covers a/b/c.
        params.put("scopes", scopes(onConfigurationItem, true));
        params.put("permissions", names);
        // Role, scope and permission are each matched by membership, so one row for any role, any
        // applicable permission and any of the scopes is enough to answer true.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM role_permissions WHERE role_id IN (:roles) AND ci_id IN (:scopes) AND permission IN (:permissions)",
                params, Long.class) > 0;
    }

    @Override
    public boolean checkPermission(List<Permission> permissions, String onConfigurationItem, List<Role> withRoles, Authentication auth) {
        // The authentication is not consulted; the result depends only on the roles given.
        return checkPermission(permissions, onConfigurationItem, withRoles);
    }

    @Override
    public Map<String, Boolean> checkPermission(List<Permission> permissions, List<String> onConfigurationItems, List<Role> withRoles) {
        // Keeps the input order; a repeated id is checked again but stays at the position of its
        // first occurrence.
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (String id : onConfigurationItems) {
            // Runs one query per item, so the cost grows with the number of ids.
            result.put(id, checkPermission(permissions, id, withRoles));
        }
        return result;
    }

    @Override
    public Map<String, Boolean> checkPermission(List<Permission> permissions, List<String> onConfigurationItems, List<Role> withRoles, Authentication auth) {
        return checkPermission(permissions, onConfigurationItems, withRoles);
    }

    /**
     * The stored ci_id values for an id: '' for "", "global" and null; else the id, preceded by
     * its ancestors ("a", "a/b" for "a/b/c") when asked.
     */
    static List<String> scopes(String id, boolean withAncestors) {
        // Only the exact lower-case global is mapped; an id such as Global counts as an ordinary
        // item.
        if (id == null || id.isEmpty() || id.equals("global")) {
            return Collections.singletonList(GLOBAL_SCOPE);
        }
        List<String> scopes = new ArrayList<>();
        if (withAncestors) {
            // The search starts at index 1 so a leading slash adds no empty scope; for a/b/c the
            // slashes at 1 and 3 add a and a/b, then indexOf returns -1 and the loop ends.
            for (int i = id.indexOf('/', 1); i != -1; i = id.indexOf('/', i + 1)) {
                scopes.add(id.substring(0, i));
            }
        }
        // The id itself comes last, so the list runs from the outermost ancestor inward.
        scopes.add(id);
        return scopes;
    }
}
