/*
 * Defines lookups that return, for given roles, a map from string keys to lists of permission
 * strings, with a separate lookup for global permissions. Each form takes an optional Paging. The
 * defaults without Paging delegate to the paged forms with null, leaving its meaning to the
 * implementation.
 */
package com.torrotro.deployit.security;

import com.torrotro.deployit.engine.api.dto.Paging;

import java.util.List;
import java.util.Map;

/**
 * Return a map of available role -> permission, encoded as String for given list of roles.
 */
public interface PermissionLister {

    Map<String, List<String>> listPermissions(Role role, Paging paging);
    Map<String, List<String>> listPermissions(List<Role> roles, Paging paging);
    Map<String, List<String>> listGlobalPermissions(List<Role> roles, Paging paging);

    default Map<String, List<String>> listPermissions(Role role) {
        return listPermissions(role, null);
    }

    default Map<String, List<String>> listPermissions(List<Role> roles) {
        return listPermissions(roles, null);
    }

    default Map<String, List<String>> listGlobalPermissions(List<Role> roles) {
        return listGlobalPermissions(roles, null);
    }
}
