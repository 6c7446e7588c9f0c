/*
 * Loads roles and their principals from the database into Role objects and writes them back. Each
 * listing, count and lookup starts from a full getRoles load and then filters, sorts and pages it
 * in memory through select and matches. writeRoleAssignments reconciles a given list against that
 * load. getRolesFor picks the roles of the current or viewed-as user, and ViewAsData can replace
 * that result entirely.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.engine.api.dto.Ordering;
import com.torrotro.deployit.engine.api.dto.Paging;
import com.torrotro.deployit.security.authentication.viewas.ViewAsData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * Roles and their principals, kept in the roles and role_principals tables. Roles are global, so
 * the configuration item given to the listing methods does not narrow them.
 */
@Component
public class RoleService implements com.torrotro.deployit.engine.api.RoleService {

    private final JdbcTemplate jdbcTemplate;
    /**
     * Per-admin view-as state, consulted first by getRolesFor.
     */
    private final ViewAsData viewAsData;

    public RoleService(JdbcTemplate jdbcTemplate, ViewAsData viewAsData) {
        this.jdbcTemplate = jdbcTemplate;
        this.viewAsData = viewAsData;
    }

    public boolean roleExists(String name) {
        // COUNT(*) is read as a Long, so any matching row gives true, including when several rows
        // share the name.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM roles WHERE name = ?", Long.class, name) > 0;
    }

    /**
     * All roles with their principals, ordered by name.
     */
    public List<Role> getRoles() {
        // Keyed by the id column so the several joined rows of one role merge into one object;
        // insertion order keeps the name ordering of the query.
        Map<String, Role> roles = new LinkedHashMap<>();
        // The LEFT JOIN keeps a role without principals as one row with a null principal column,
        // and ordering by name then principal yields sorted principal lists.
        jdbcTemplate.query("SELECT r.id, r.name, p.principal FROM roles r LEFT JOIN role_principals p ON p.role_id = r.id ORDER BY r.name, p.principal",
                (RowCallbackHandler) rs -> {
                    Role role = roles.get(rs.getString(1));
                    if (role == null) {
                        role = new Role(rs.getString(1), rs.getString(2));
                        roles.put(role.getId(), role);
                    }
                    // Skips the null principal of a role that has none, leaving its principal list
                    // empty.
                    if (rs.getString(3) != null) {
                        role.getPrincipals().add(rs.getString(3));
                    }
                });
        return new ArrayList<>(roles.values());
    }

    /**
     * The configuration item is ignored; the class comment gives the reason.
     */
    public List<Role> getRoles(String onConfigurationItem) {
        return getRoles();
    }

    public List<Role> getRoles(String onConfigurationItem, String rolePattern, Paging paging, Ordering order) {
        return select(getRoles(), rolePattern, paging, order);
    }

    /**
     * Uses the same case-insensitive filter as select but no paging, so it gives the total across
     * all pages.
     */
    public long countRoles(String onConfigurationItem, String rolePattern) {
        return getRoles().stream().filter(role -> matches(role, rolePattern)).count();
    }

    /**
     * The item key is ignored in the same way as the item id.
     */
    public long countRoles(int ciPk, String rolePattern) {
        return countRoles((String) null, rolePattern);
    }

    public List<Role> readRoleAssignments() {
        return getRoles();
    }

    public List<Role> readRoleAssignments(String rolePattern, Paging paging, Ordering order) {
        return select(getRoles(), rolePattern, paging, order);
    }

    /**
     * Makes the given roles the stored ones: each is matched to a stored role by id, else by name
     * (new roles get a new id), its name and principals are written, and stored roles left out are
     * deleted with their principals and grants.
     */
    public void writeRoleAssignments(List<Role> roles) {
        // Loaded once before any write, so matching sees the state from before this call.
        List<Role> stored = getRoles();
        // For each index of roles, holds the stored role it maps to, or null for a new role; the
        // loop below relies on this index alignment.
        List<Role> matched = roles.stream().map(role -> match(stored, role)).collect(Collectors.toList());
        // Stored roles that no given role maps to are removed, with their permissions and
        // principals deleted before the role row they refer to.
        stored.stream().filter(role -> !matched.contains(role)).forEach(role -> {
            jdbcTemplate.update("DELETE FROM role_permissions WHERE role_id = ?", role.getId());
            jdbcTemplate.update("DELETE FROM role_principals WHERE role_id = ?", role.getId());
            jdbcTemplate.update("DELETE FROM roles WHERE id = ?", role.getId());
        });
        for (int i = 0; i < roles.size(); i++) {
            Role role = roles.get(i);
            String id;
            // Example: a given role with an unknown id and the name "ops", where "ops" is stored
            // under id r2, maps to r2, so it is updated in place and keeps r2. A name found
            // nowhere gets a fresh UUID.
            if (matched.get(i) == null) {
                id = UUID.randomUUID().toString();
                jdbcTemplate.update("INSERT INTO roles (id, name) VALUES (?, ?)", id, role.getName());
            } else {
                id = matched.get(i).getId();
                jdbcTemplate.update("UPDATE roles SET name = ? WHERE id = ?", role.getName(), id);
                // Principals are replaced wholesale: the old rows are deleted before the given
                // list is inserted.
                jdbcTemplate.update("DELETE FROM role_principals WHERE role_id = ?", id);
            }
            // distinct keeps a principal listed twice from being inserted twice.
            role.getPrincipals().stream().distinct().forEach(principal ->
                    jdbcTemplate.update("INSERT INTO role_principals (role_id, principal) VALUES (?, ?)", id, principal));
        }
    }

    /**
     * The roles holding one of the user's principals; while this user views as others, the chosen
     * roles or those of the viewed user.
     */
    public List<Role> getRolesFor(Authentication auth) {
        // Roles chosen for view-as take precedence over everything else, including a viewed user.
        List<Role> viewedRoles = viewAsData.getRoles(auth);
        if (viewedRoles != null) {
            return viewedRoles;
        }
        Authentication viewedUser = viewAsData.getUser(auth);
        Authentication user = viewedUser != null ? viewedUser : auth;
        // A role qualifies when any one of its principals is among the user's principals.
        Collection<String> principals = Permissions.authenticationToPrincipals(user);
        return getRoles().stream()
                .filter(role -> role.getPrincipals().stream().anyMatch(principals::contains))
                .collect(Collectors.toList());
    }

    @Override
    public List<String> listMyRoles(String rolePattern, Paging paging, Ordering order) {
        // Roles are filtered, sorted and paged as Role objects first, so ordering is by name, and
        // only then reduced to names.
        return select(getRolesFor(Permissions.getAuthentication()), rolePattern, paging, order).stream()
                .map(Role::getName)
                .collect(Collectors.toList());
    }

    /**
     * The stored role with the id of the given one, else the one with its name, else null.
     */
    static Role match(List<Role> stored, Role role) {
        // The id match is tried first so a renamed role keeps its id. A null id on the given role
        // never equals a stored id, so a new role falls through to the name search.
        return stored.stream().filter(r -> r.getId().equals(role.getId())).findFirst()
                .orElse(stored.stream().filter(r -> r.getName().equals(role.getName())).findFirst().orElse(null));
    }

    private static boolean matches(Role role, String rolePattern) {
        // Case-insensitive substring test: the pattern "adm" matches both "Admin" and "SysAdmins",
        // and a null pattern matches every role.
        return rolePattern == null || role.getName().toLowerCase().contains(rolePattern.toLowerCase());
    }

    private static List<Role> select(List<Role> roles, String rolePattern, Paging paging, Ordering order) {
        Comparator<Role> byName = Comparator.comparing(Role::getName);
        Stream<Role> selected = roles.stream()
                .filter(role -> matches(role, rolePattern))
                .sorted(order == null || order.isAscending() ? byName : byName.reversed());
        // With no paging, or with resultsPerPage of -1, all filtered roles are returned.
        if (paging != null && paging.resultsPerPage() != -1) {
            // Pages are 1-based: page 3 with 20 per page skips 40 roles and keeps up to 20; the
            // long cast keeps the skip count from overflowing int.
            selected = selected.skip((long) (paging.page() - 1) * paging.resultsPerPage()).limit(paging.resultsPerPage());
        }
        return selected.collect(Collectors.toList());
    }
}
