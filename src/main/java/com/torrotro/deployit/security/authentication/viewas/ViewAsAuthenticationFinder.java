package com.torrotro.deployit.security.authentication.viewas;

import org.springframework.security.core.Authentication;

/**
 * Finds the authentication of a user to view the server as.
 */
public interface ViewAsAuthenticationFinder {

    /**
     * @return the user's authentication, or null when the user is not found.
     */
    Authentication search(String username);
}
