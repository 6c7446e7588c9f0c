/*
 * Tests DtoReader, which turns role-permission DTOs into a map from known Role objects to
 * permission sets and turns role-principal DTOs into Roles that carry their principals. A DTO role
 * is matched by name when only a name is given and by id when only an id is given. Permission
 * names that match nothing are dropped. A role that matches no known role raises
 * IllegalArgumentException naming the missing name or id.
 */
package com.torrotro.deployit.core.rest.api;

import com.torrotro.deployit.core.api.dto.RolePermissions;
import com.torrotro.deployit.engine.api.security.RolePrincipals;
import com.torrotro.deployit.security.Role;
import com.torrotro.deployit.security.permission.Permission;
import com.torrotro.deployit.security.permission.PlatformPermissions;
import java.util.*;
import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

public class DtoReaderTest {

    private final DtoReader reader = new DtoReader();
    /**
     * Roles the reader resolves DTOs against: index 0 has id "1" and name "a", index 1 has id "2"
     * and name "b".
     */
    private final List<Role> roles = asList(new Role("1", "a"), new Role("2", "b"));

    @Test
    public void readsRolePermissionsAgainstKnownRoles() {
        // Called first so that "login" and "admin" resolve to PlatformPermissions constants;
        // "nope" matches nothing, so role "b" ends up with LOGIN only.
        PlatformPermissions.init();
        Map<Role, Set<Permission>> map = reader.readRolePermissions(asList(
                rp(null, "b", "login", "nope"), rp("1", null, "admin")), roles);
        assertEquals(Set.of(PlatformPermissions.LOGIN), map.get(roles.get(1)));
        assertEquals(Set.of(PlatformPermissions.ADMIN), map.get(roles.get(0)));
        assertEquals(2, map.size());
        assertUnknown(rp(null, "zz"), "Couldn't find role with name [zz]");
        assertUnknown(rp("9", null), "Couldn't find role with id [9]");
    }

    @Test
    public void readsRoleAssignments() {
        List<Role> read = reader.readRoleAssignments(List.of(new RolePrincipals(
                new com.torrotro.deployit.engine.api.security.Role("1", "a"), asList("u", "g"))));
        // The engine-side role with id "1" and name "a" is read back equal to the first known
        // role, and it keeps the principals in the order given.
        assertEquals(roles.subList(0, 1), read);
        assertEquals(asList("u", "g"), read.get(0).getPrincipals());
    }

    private void assertUnknown(RolePermissions rp, String message) {
        try {
            reader.readRolePermissions(List.of(rp), roles);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * Either the id or the name of the engine-side role may be null, which lets a test pick
     * whether the lookup goes by id or by name.
     */
    private static RolePermissions rp(String id, String name, String... permissions) {
        return new RolePermissions(new com.torrotro.deployit.engine.api.security.Role(id, name), asList(permissions));
    }
}
