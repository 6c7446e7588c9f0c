/*
 * Looks up a user by name through the Crowd user details service and wraps the result as an
 * authentication carrying that user's authorities. An unknown name gives null.
 */
package com.torrotro.deployit.security.authentication.viewas;

import com.atlassian.crowd.integration.springsecurity.user.CrowdUserDetailsService;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Finds view-as users in the sign-in service.
 */
public class CrowdViewAsAuthenticationFinder implements ViewAsAuthenticationFinder {

    private final CrowdUserDetailsService userDetailsService;

    public CrowdViewAsAuthenticationFinder(CrowdUserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }

    @Override
    public Authentication search(String username) {
        try {
            UserDetails user = userDetailsService.loadUserByUsername(username);
            // The three-argument token constructor marks the token as authenticated; credentials
            // are null because no password is known here.
            return new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
        } catch (UsernameNotFoundException e) {
            return null;
        }
    }
}
