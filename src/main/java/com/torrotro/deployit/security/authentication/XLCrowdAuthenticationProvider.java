/*
 * Narrows the Crowd remote authentication provider to username and password logins, which it hands
 * to the inherited username/password authentication.
 */
package com.torrotro.deployit.security.authentication;

import com.atlassian.crowd.integration.http.CrowdHttpAuthenticator;
import com.atlassian.crowd.integration.springsecurity.RemoteCrowdAuthenticationProvider;
import com.atlassian.crowd.integration.springsecurity.user.CrowdUserDetailsService;
import com.atlassian.crowd.service.client.CrowdClient;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

public class XLCrowdAuthenticationProvider extends RemoteCrowdAuthenticationProvider {

    public XLCrowdAuthenticationProvider(CrowdClient authenticationManager, CrowdHttpAuthenticator httpAuthenticator, CrowdUserDetailsService crowdUserDetailsService) {
        super(authenticationManager, httpAuthenticator, crowdUserDetailsService);
    }

    /**
     * Returning null follows Spring's provider contract: the provider manager then tries the next
     * configured provider instead of failing the login. Both supports and the instanceof test must
     * pass, and the instanceof test also makes the cast below valid.
     */
    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // Only username/password tokens are handled by crowd; for anything else return null
        // so that other providers can try.
        if (supports(authentication.getClass()) && authentication instanceof UsernamePasswordAuthenticationToken) {
            return authenticateUsernamePassword((UsernamePasswordAuthenticationToken) authentication);
        }
        return null;
    }

}
