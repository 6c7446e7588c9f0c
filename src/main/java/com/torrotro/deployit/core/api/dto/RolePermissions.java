/*
 * XML data object pairing one role with the names of the permissions it holds, read and written by
 * XStream.
 */
package com.torrotro.deployit.core.api.dto;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.torrotro.deployit.engine.api.security.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialized under the element name rolePermissions.
 */
@XStreamAlias("rolePermissions")
public class RolePermissions {

    private Role role;
    private List<String> permissions = new ArrayList<>();

    public RolePermissions(Role role, List<String> permissions) {
        this.role = role;
        // Copies the given list, so later changes to the caller's list do not reach this object.
        this.permissions = new ArrayList<>(permissions);
    }

    public Role getRole() {
        return role;
    }

    /**
     * XStream skips field initializers: a role read without its list gets an empty one.
     */
    private Object readResolve() {
        if (permissions == null) {
            permissions = new ArrayList<>();
        }
        return this;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
