/*
 * Builds a fresh in-memory H2 database for each test instance from the repository schema, then
 * wires RoleService, PermissionEnforcer and PermissionEditor to it. The role readers has principal
 * deployers and read on Applications; the role admins has principal ops and global admin. The
 * tests check that admin rights pass every check, that a grant on an ancestor path applies to the
 * CIs below it, how permissions narrow search parameters, and how view-as data changes a user's
 * roles.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.repository.SearchParameters;
import com.torrotro.deployit.security.authentication.viewas.ViewAsData;
import com.torrotro.deployit.security.permission.*;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import java.util.*;

import static com.torrotro.deployit.security.permission.PlatformPermissions.*;
import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.Assert.*;

public class PermissionEnforcerTest {
    ViewAsData viewAs = new ViewAsData();
    RoleService roles;
    PermissionEnforcer enf;
    TestingAuthenticationToken dave = new TestingAuthenticationToken("dave", "", "deployers"),
            ops = new TestingAuthenticationToken("olga", "", "ops");
    String A = "Applications/app", E = "Environments/env";

    public PermissionEnforcerTest() {
        // nanoTime gives each instance its own database name, and DB_CLOSE_DELAY=-1 keeps the
        // in-memory database alive between connections.
        DriverManagerDataSource ds = new DriverManagerDataSource("jdbc:h2:mem:t1" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
        new ResourceDatabasePopulator(new ClassPathResource("com/torrotro/deployit/repository-schema.sql")).execute(ds);
        JdbcTemplate jdbc = new JdbcTemplate(ds);
        roles = new RoleService(jdbc, viewAs);
        enf = new PermissionEnforcer(new RolePermissionChecker(jdbc), roles);
        // Set statically so that permission handlers, such as READ's in grantOnAncestor, use this
        // enforcer.
        PermissionHandler.setPermissionEnforcer(enf);
        roles.writeRoleAssignments(asList(new Role(null, "readers", asList("deployers")), new Role(null, "admins", asList("ops"))));
        PermissionEditor ed = new PermissionEditor(jdbc, roles);
        ed.editPermissions("Applications", singletonMap(role(1), singleton(READ)));
        // The empty path "" is where the global admin grant is stored.
        ed.editPermissions("", singletonMap(role(0), singleton(ADMIN)));
    }

    Role role(int i) { // 0 admins, 1 readers
        return roles.getRoles().get(i);
    }

    @Test
    public void admins() {
        // The ROLE_ADMIN authority alone passes, without any stored role.
        assertTrue(enf.hasPermission(new TestingAuthenticationToken("root", "", "ROLE_ADMIN"), EDIT_SECURITY));
        assertTrue(enf.hasPermission(ops, EDIT_SECURITY));
        assertEquals(Map.of(A, true, E, true), enf.hasPermission(ops, asList(EDIT_REPO), asList(A, E)));
        SearchParameters sp = new SearchParameters();
        enf.applyPermission(sp, ops, asList(READ));
        // For an admin, no role filter is added, so the security roles stay null.
        assertNull(sp.getSecurityRoles());
    }

    @Test
    public void grantOnAncestor() {
        // Read is granted only on Applications, so the global check fails while the per-CI check
        // passes for Applications/app and fails for Environments/env.
        assertFalse(enf.hasPermission(dave, READ));
        assertEquals(Map.of(A, true, E, false), enf.hasPermission(dave, asList(READ), asList(A, E)));
        SecurityContextHolder.getContext().setAuthentication(dave);
        try {
            // The handler checks the logged-in user taken from SecurityContextHolder, here dave.
            assertTrue(READ.getPermissionHandler().hasPermission(A));
            assertFalse(enf.hasLoggedInUserPermission(READ, E));
        } finally {
            SecurityContextHolder.clearContext();
        }
        SearchParameters sp = new SearchParameters();
        enf.applyPermission(sp, dave, asList(READ, EDIT_REPO));
        // The search is narrowed to dave's role ids and to the permission names, e.g. "read" and
        // "repo#edit".
        assertEquals(asList(role(1).getId()), sp.getSecurityRoles());
        assertEquals(asList("read", "repo#edit"), sp.getSecurityPermissions());
    }

    @Test
    public void viewAs() {
        SecurityContextHolder.getContext().setAuthentication(dave);
        try {
            // With user ops set while dave is logged in, dave resolves to admins; dan, who is not
            // logged in, keeps readers.
            viewAs.setUser(ops);
            assertEquals(asList(role(0)), enf.getUserRoles(dave));
            assertEquals(asList(role(1)), enf.getUserRoles(new TestingAuthenticationToken("dan", "", "deployers")));
            SecurityContextHolder.getContext().setAuthentication(ops);
            // A role override to readers only takes EDIT_SECURITY away from ops; setting it back
            // to null restores it.
            viewAs.setRoles(asList(role(1)));
            assertFalse(enf.hasPermission(ops, EDIT_SECURITY));
            viewAs.setRoles(null);
            assertTrue(enf.hasPermission(ops, EDIT_SECURITY));
        } finally {
            SecurityContextHolder.clearContext();
        }
    }
}
