// Stand-in for the sign-in server's user details service: a user's authorities are its group names.
package com.atlassian.crowd.integration.springsecurity.user;

import com.atlassian.crowd.service.client.CrowdClient;

import java.util.stream.Collectors;

import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Loads a user by name through the client; an unknown name throws UsernameNotFoundException, and
 * the user gets an empty password and its group names as authorities.
 */
public class CrowdUserDetailsService implements UserDetailsService {

    private final CrowdClient client;

    public CrowdUserDetailsService(CrowdClient client) {
        this.client = client;
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        if (!client.userExists(username)) {
            throw new UsernameNotFoundException("Unknown user: " + username);
        }
        return new User(username, "", client.getGroupNames(username).stream()
                .map(SimpleGrantedAuthority::new)
                .collect(Collectors.toList()));
    }
}
