/*
 * Static helpers over Spring Security's SecurityContextHolder, read on each call, so results
 * follow whatever authentication the current context holds. authenticationToPrincipals flattens an
 * authentication into the strings roles are assigned to: the user name first, then the text of
 * each granted authority.
 */
package com.torrotro.deployit.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Access to the logged-in user and the principals (name and authorities) roles are assigned to.
 */
public final class Permissions {

    private Permissions() {
    }

    public static Authentication getAuthentication() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    public static Collection<String> authenticationToPrincipals(Authentication auth) {
        List<String> principals = new ArrayList<>();
        // With no authentication the result is an empty list, not null.
        if (auth != null) {
            principals.add(auth.getName());
            for (GrantedAuthority authority : auth.getAuthorities()) {
                principals.add(authority.getAuthority());
            }
        }
        return principals;
    }

    public static String getAuthenticatedUserName() {
        Authentication auth = getAuthentication();
        // Null when no one is authenticated in the current context.
        return auth != null ? auth.getName() : null;
    }
}
