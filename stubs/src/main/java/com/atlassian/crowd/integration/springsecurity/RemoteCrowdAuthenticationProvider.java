// Stand-in for the sign-in server's Spring Security provider: checks passwords against the client.
package com.atlassian.crowd.integration.springsecurity;

import com.atlassian.crowd.integration.http.CrowdHttpAuthenticator;
import com.atlassian.crowd.integration.springsecurity.user.CrowdUserDetailsService;
import com.atlassian.crowd.service.client.CrowdClient;

import java.util.Objects;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Authenticates a username-and-password token by asking the client to check the name and password,
 * throwing BadCredentialsException on refusal, then returns a new token holding the loaded user
 * details and their authorities; the httpAuthenticator argument is ignored in this stub.
 */
public class RemoteCrowdAuthenticationProvider implements AuthenticationProvider {

    private final CrowdClient client;
    private final CrowdUserDetailsService userDetailsService;

    public RemoteCrowdAuthenticationProvider(CrowdClient client, CrowdHttpAuthenticator httpAuthenticator, CrowdUserDetailsService userDetailsService) {
        this.client = client;
        this.userDetailsService = userDetailsService;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        return authenticateUsernamePassword((UsernamePasswordAuthenticationToken) authentication);
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }

    protected Authentication authenticateUsernamePassword(UsernamePasswordAuthenticationToken token) {
        if (!client.authenticate(token.getName(), Objects.toString(token.getCredentials(), null))) {
            throw new BadCredentialsException("Bad credentials");
        }
        UserDetails user = userDetailsService.loadUserByUsername(token.getName());
        return new UsernamePasswordAuthenticationToken(user, token.getCredentials(), user.getAuthorities());
    }
}
