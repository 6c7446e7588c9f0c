/*
 * Equality and hash use only id and name, so two roles that differ only in their principals are
 * equal. A role therefore keeps working as a map key, as in PermissionEditor, while its principal
 * list changes.
 */
package com.torrotro.deployit.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A global role: an id, a name and the principals (user or group names) assigned to it.
 */
public class Role {

    private final String id;
    private final String name;
    private final List<String> principals;

    public Role(String id, String name) {
        this(id, name, new ArrayList<>());
    }

    public Role(String id, String name, List<String> principals) {
        this.id = id;
        this.name = name;
        // Copies the given list, so the caller's later changes don't reach this role;
        // getPrincipals returns this copy itself, which callers can still change.
        this.principals = new ArrayList<>(principals);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getPrincipals() {
        return principals;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Role)) {
            return false;
        }
        Role role = (Role) other;
        // For example, Role("1", "admins") equals Role("1", "admins", [alice]); Objects.equals
        // lets two null ids or names match.
        return Objects.equals(id, role.id) && Objects.equals(name, role.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "Role[id=" + id + ", name=" + name + ", principals=" + principals + "]";
    }
}
